/*
 * Checks what loading the mod registers and how its common config file is written and read back.
 * The first test counts the mod's features, spawner items, creative tab entries, structure types,
 * piece type and game test class, then parses the written TOML and compares each value with its
 * spec default. The second edits the file on disk, reloads, and checks that valid edits are read
 * while an out-of-range count is reset in memory and in the file.
 */
package com.daltabex.estructurasmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.daltabex.estructurasmobs.config.ModConfig;
import com.daltabex.estructurasmobs.worldgen.StructureGameTests;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class LoadModTest {
    private static final String MOD_ID = EstructurasMobsMod.MOD_ID;

    /**
     * Reloads the host after the class, because the second test leaves an edited config file
     * behind.
     */
    @AfterAll
    static void restoreDefaults() {
        TestHost.load();
    }

    @Test
    void loadingTheModRegistersEverythingAndWritesTheConfig() throws Exception {
        Path gameDir = TestHost.load();

        Set<ResourceLocation> features = modKeys(ForgeRegistries.FEATURES.getKeys());
        Set<ResourceLocation> items = modKeys(ForgeRegistries.ITEMS.getKeys());
        // Both counts are 42, and every feature must have a "<path>_spawner" item; with distinct
        // features mapping to distinct names, the items are exactly the spawner items.
        assertEquals(42, features.size());
        assertEquals(42, items.size());
        for (ResourceLocation feature : features) {
            assertTrue(items.contains(ResourceLocation.fromNamespaceAndPath(MOD_ID, feature.getPath() + "_spawner")), feature.toString());
        }

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, "main"));
        List<ResourceLocation> shown = tab.getDisplayItems().stream()
            .map(stack -> ForgeRegistries.ITEMS.getKey(stack.getItem())).toList();
        // Set equality with no duplicates hidden is enforced by the size check that follows, since
        // the list could otherwise repeat an item.
        assertEquals(items, Set.copyOf(shown));
        assertEquals(42, shown.size());
        // Counts structure types registered under the mod's namespace; six are expected.
        assertEquals(6, modKeys(BuiltInRegistries.STRUCTURE_TYPE.keySet()).size());
        assertNotNull(BuiltInRegistries.STRUCTURE_PIECE.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, "procedural_mega_structure")));
        assertTrue(ModLoader.load(gameDir).getGameTestClasses().contains(StructureGameTests.class));

        // The file written on load is parsed as TOML, and each spec value's default must sit under
        // that value's path.
        CommentedConfig file = TomlFormat.instance().createParser().parse(Files.readString(configFile(gameDir)));
        for (ForgeConfigSpec.ConfigValue<?> value : configValues()) {
            assertEquals(value.getDefault(), file.get(value.getPath()), value.getPath().toString());
        }
    }

    @Test
    void editedValuesAreReadAndOutOfRangeCountsGoBackToTheirDefault() throws Exception {
        Path gameDir = TestHost.load();
        Path file = configFile(gameDir);
        String text = Files.readString(file);
        // Confirms the witch lodge keys appear in the default form, so the replacements below
        // actually change the file.
        assertTrue(text.contains("ENABLE_WITCH_LODGE = true") && text.contains("LODGE_WITCH_COUNT = 4"));
        Files.writeString(file, text.replace("ENABLE_WITCH_LODGE = true", "ENABLE_WITCH_LODGE = false")
            .replace("LODGE_SLIME_COUNT = 4", "LODGE_SLIME_COUNT = 2")
            .replace("LODGE_WITCH_COUNT = 4", "LODGE_WITCH_COUNT = 999"));

        ModLoader.load(gameDir);

        assertFalse(ModConfig.ENABLE_WITCH_LODGE.get());
        assertEquals(2, ModConfig.LODGE_SLIME_COUNT.get());
        assertEquals(4, ModConfig.LODGE_WITCH_COUNT.get());
        assertTrue(Files.readString(file).contains("LODGE_WITCH_COUNT = 4"));
    }

    private static Path configFile(Path gameDir) {
        return gameDir.resolve("config").resolve("estructuras_mobs-common.toml");
    }

    private static Set<ResourceLocation> modKeys(Set<ResourceLocation> keys) {
        return keys.stream().filter(key -> key.getNamespace().equals(MOD_ID)).collect(Collectors.toSet());
    }

    /**
     * Reads ModConfig's public fields statically and keeps those holding a ConfigValue; the fixed
     * count of 193 fails if a value is added or lost without updating the test.
     */
    private static List<ForgeConfigSpec.ConfigValue<?>> configValues() throws IllegalAccessException {
        List<ForgeConfigSpec.ConfigValue<?>> values = new java.util.ArrayList<>();
        for (Field field : ModConfig.class.getFields()) {
            if (field.get(null) instanceof ForgeConfigSpec.ConfigValue<?> value) {
                values.add(value);
            }
        }
        assertEquals(193, values.size());
        return values;
    }
}
