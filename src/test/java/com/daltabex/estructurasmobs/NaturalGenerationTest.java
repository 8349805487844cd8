/*
 * Places each plain feature of the mod, meaning every registered feature not in the six-id mega
 * set, through its Feature.place entry point in a flat test level, with origin at the surface of
 * 0, 0. Its dimension and terrain come from the id through the NETHER and OCEAN sets and a few
 * named cases. The tests check that each feature builds on suitable terrain, refuses unsuitable
 * sites, disabled configs and wrong dimensions without writing a block, and that the worldgen data
 * folders name exactly the plain features. Its place, dimension and terrain helpers are also used
 * by the spawner and loot tests.
 */
package com.daltabex.estructurasmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NaturalGenerationTest {
    private static final Set<String> MEGA = Set.of("fallen_kingdom_megacitadel", "floating_sky_fortress", "voidbound_end_galleon",
        "end_orbital_nexus", "ancient_end_dragon_ossuary", "end_cosmic_worldtree");
    private static final Set<String> OCEAN = Set.of("sunken_abyssal_temple", "sunken_ghost_galleon", "ruined_ocean_lighthouse",
        "abandoned_ocean_fishing_platform");
    private static final Set<String> NETHER = Set.of("infernal_forge_bastion", "chained_soul_sanctuary", "crimson_hunting_stockade",
        "warped_rift_observatory", "basalt_caldera_fortress", "ashen_gold_citadel", "infernal_lava_galley", "floating_infernal_tower");

    @BeforeAll
    static void load() {
        TestHost.load();
    }

    @AfterEach
    void restoreDefaults() {
        TestHost.load();
    }

    @Test
    void everyPlainFeatureBuildsOnTerrainThatSuitsItInItsOwnDimension() {
        Set<String> ids = plainFeatureIds();
        // 42 registered features minus the six mega ones leaves 36.
        assertEquals(36, ids.size());
        for (String id : ids) {
            ServerLevel level = new ServerLevel(dimension(id), terrain(id), 3L);
            assertTrue(place(id, level), id);
            assertTrue(level.getChangedBlockCount() > 100, id);
        }
    }

    @Test
    void siteChecksRejectTheVoidAndOpenAirWithoutWriting() {
        for (String id : plainFeatureIds()) {
            // The floating tower wants open air, so solid netherrack is what it rejects.
            FlatLevelGeneratorSettings rejected = id.equals("floating_infernal_tower")
                ? new FlatLevelGeneratorSettings(-1, FlatLevelGeneratorSettings.layer(Blocks.NETHERRACK, 0, 255))
                : FlatLevelGeneratorSettings.VOID;
            ServerLevel level = new ServerLevel(dimension(id), rejected, 3L);
            // A rejected site must return false and leave the level with no changed blocks at all.
            assertFalse(place(id, level), id);
            assertEquals(0, level.getChangedBlockCount(), id);
        }
        // Ground features reject water, and ocean features dry land.
        ServerLevel ocean = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.OCEAN, 3L);
        assertFalse(place("witch_lodge", ocean));
        ServerLevel ground = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 3L);
        assertFalse(place("sunken_abyssal_temple", ground));
        assertEquals(0, ocean.getChangedBlockCount() + ground.getChangedBlockCount());
    }

    @Test
    void aFeatureSwitchedOffInTheConfigPlacesNothing() {
        for (String id : plainFeatureIds()) {
            TestHost.loadWith("ENABLE_" + id.toUpperCase(), false);
            ServerLevel level = new ServerLevel(dimension(id), terrain(id), 3L);
            assertFalse(place(id, level), id);
            assertEquals(0, level.getChangedBlockCount(), id);
        }
    }

    @Test
    void dimensionCheckedFeaturesStayInTheirDimension() {
        for (String id : NETHER) {
            assertFalse(place(id, new ServerLevel(Level.OVERWORLD, terrain(id), 3L)), id);
        }
        assertFalse(place("shattered_end_citadel", new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.END_ISLAND, 3L)));
    }

    @Test
    void worldgenDataNamesRegisteredFeaturesAndCoversEachPlainOne() throws Exception {
        Path data = Path.of(NaturalGenerationTest.class.getResource("/data/estructuras_mobs").toURI());
        Map<String, String> folders = Map.of("worldgen/configured_feature", "type", "worldgen/placed_feature", "feature",
            "forge/biome_modifier", "features");
        for (Map.Entry<String, String> folder : folders.entrySet()) {
            Set<String> named;
            try (Stream<Path> files = Files.list(data.resolve(folder.getKey()))) {
                named = files.map(file -> {
                    JsonObject json = JsonParser.parseString(read(file)).getAsJsonObject();
                    ResourceLocation feature = ResourceLocation.parse(json.get(folder.getValue()).getAsString());
                    assertNotNull(ForgeRegistries.FEATURES.getValue(feature), file.toString());
                    assertEquals(file.getFileName().toString(), feature.getPath() + ".json");
                    return feature.getPath();
                }).collect(Collectors.toSet());
            }
            assertEquals(plainFeatureIds(), named, folder.getKey());
        }
    }

    @SuppressWarnings("unchecked")
    static boolean place(String id, ServerLevel level) {
        Feature<NoneFeatureConfiguration> feature = (Feature<NoneFeatureConfiguration>) ForgeRegistries.FEATURES
            .getValue(ResourceLocation.fromNamespaceAndPath(EstructurasMobsMod.MOD_ID, id));
        // The origin's y is the world-surface height at 0, 0, so placement starts on top of the
        // terrain.
        BlockPos origin = new BlockPos(0, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, 0, 0), 0);
        // The generator is always built from VOID settings and the random from seed 11, so only
        // the level carries the terrain.
        return feature.place(new FeaturePlaceContext<>(new WorldGenRegion(level), new ChunkGenerator(FlatLevelGeneratorSettings.VOID),
            RandomSource.create(11L), origin, NoneFeatureConfiguration.INSTANCE));
    }

    private static Set<String> plainFeatureIds() {
        return ForgeRegistries.FEATURES.getKeys().stream()
            .filter(key -> key.getNamespace().equals(EstructurasMobsMod.MOD_ID))
            .map(ResourceLocation::getPath)
            .filter(path -> !MEGA.contains(path))
            .collect(Collectors.toSet());
    }

    static ResourceKey<Level> dimension(String id) {
        // Nether ids map to the Nether and shattered_end_citadel to the End; every other id, mega
        // ids included, maps to the overworld.
        return NETHER.contains(id) ? Level.NETHER : id.equals("shattered_end_citadel") ? Level.END : Level.OVERWORLD;
    }

    static FlatLevelGeneratorSettings terrain(String id) {
        // infernal_lava_galley is also in NETHER, so it must be checked first to get LAVA_SEA
        // rather than NETHER terrain.
        return id.equals("infernal_lava_galley") ? FlatLevelGeneratorSettings.LAVA_SEA
            : NETHER.contains(id) ? FlatLevelGeneratorSettings.NETHER
            : id.equals("shattered_end_citadel") ? FlatLevelGeneratorSettings.END_ISLAND
            : id.equals("ruined_river_toll_bridge") ? FlatLevelGeneratorSettings.RIVER
            : OCEAN.contains(id) ? FlatLevelGeneratorSettings.OCEAN
            : FlatLevelGeneratorSettings.GROUND;
    }

    private static String read(Path file) {
        try {
            // Wrapping the IOException as unchecked lets this run inside the stream lambda, which
            // cannot throw checked exceptions.
            return Files.readString(file);
        } catch (java.io.IOException exception) {
            throw new java.io.UncheckedIOException(exception);
        }
    }
}
