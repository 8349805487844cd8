/*
 * JUnit tests that use the mod's spawner items on the top face of one ground block and check what
 * comes back: the interaction result, how many blocks the level reports changed, the chat text the
 * player received and the item cooldown. The mod is loaded once through TestHost before any test
 * runs. Each test builds its own server or client level and player, so the counts and messages
 * start empty. All tests but one go through use(), which fills the player's main hand and builds
 * the click context; the other builds a context with no player.
 */
package com.daltabex.estructurasmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpawnerItemTest {
    /**
     * Every click in these tests hits the top face of this block, and the sawmill check adds its y
     * of 63 to the roof heights.
     */
    private static final BlockPos GROUND = new BlockPos(0, 63, 0);

    @BeforeAll
    static void load() {
        // BeforeAll runs this once for the class, before any test looks up ForgeRegistries or the
        // mod's item fields.
        TestHost.load();
    }

    @Test
    void everySpawnerPlacesItsStructureWithItsMessageAndCooldown() {
        // Every item in the mod's namespace is treated as a spawner, so an item whose path does
        // not end in "_spawner" would break the structure name derived below.
        List<ResourceLocation> spawners = ForgeRegistries.ITEMS.getKeys().stream()
            .filter(key -> key.getNamespace().equals(EstructurasMobsMod.MOD_ID)).toList();
        // The expected count is fixed, so adding or removing a spawner item means changing this
        // number.
        assertEquals(42, spawners.size());
        for (ResourceLocation id : spawners) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // A fresh level and player for each item keeps the changed-block count, the first
            // message and the cooldown from carrying over between spawners.
            ServerLevel level = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 1L);
            Player player = new Player(level);

            assertEquals(InteractionResult.CONSUME, use(item, level, player), id.toString());
            assertTrue(level.getChangedBlockCount() > 0, id.toString());
            // Removes the 8-character suffix: an id path such as ruined_castle_spawner (21
            // characters) keeps its first 13 characters, ruined_castle, and so expects the key
            // message.estructuras_mobs.ruined_castle_placed.
            String structure = id.getPath().substring(0, id.getPath().length() - "_spawner".length());
            String message = player.getMessages().get(0).getString();
            // The check below would also pass if both sides were the same bare key, so a text that
            // still starts with the key prefix is rejected first.
            assertFalse(message.startsWith("message."), message);
            assertEquals(Component.translatable("message.estructuras_mobs." + structure + "_placed").getString(), message);
            assertTrue(player.getCooldowns().isOnCooldown(item), id.toString());
        }
    }

    @Test
    void tooltipFoilAndTabTitleShowText() {
        Item item = EstructurasMobsMod.RUINED_CASTLE_SPAWNER.get();
        List<Component> tooltip = new ArrayList<>();
        // With the empty context and the normal flag, the tooltip must hold exactly one line, and
        // that line must not be a bare key.
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);

        assertEquals(1, tooltip.size());
        assertFalse(tooltip.get(0).getString().startsWith("tooltip."));
        assertTrue(item.isFoil(new ItemStack(item)));
        assertEquals("Estructuras Mobs", EstructurasMobsMod.MAIN_TAB.get().getDisplayName().getString());
        // The item's default stack must not stack beyond one.
        assertEquals(1, item.getDefaultInstance().getMaxStackSize());
    }

    @Test
    void onTheClientNothingIsPlaced() {
        Item item = EstructurasMobsMod.RUINED_WATCHTOWER_SPAWNER.get();
        // This level is built as client-side, so a use here must report SUCCESS while changing no
        // block and sending no message.
        ClientLevel level = new ClientLevel(Level.OVERWORLD, DimensionType.OVERWORLD, FlatLevelGeneratorSettings.GROUND);
        Player player = new Player(level);

        assertEquals(InteractionResult.SUCCESS, use(item, level, player));
        assertEquals(0, level.getChangedBlockCount());
        assertTrue(player.getMessages().isEmpty());
    }

    @Test
    void aLevelTooShortForTheClearanceFailsWithTheUnsuitableTerrainText() {
        Item item = EstructurasMobsMod.RUINED_WATCHTOWER_SPAWNER.get();
        // The DimensionType built from 0 and 40 and the NETHER terrain replace the flat overworld
        // used elsewhere; the use must fail with no block changed.
        ServerLevel level = new ServerLevel(Level.OVERWORLD, new DimensionType(0, 40), FlatLevelGeneratorSettings.NETHER, 1L);
        Player player = new Player(level);

        assertEquals(InteractionResult.FAIL, use(item, level, player));
        assertEquals(0, level.getChangedBlockCount());
        // This compares against fixed English text rather than a translated key, so it breaks if
        // that entry's wording changes.
        assertEquals("The terrain here is unsuitable for this structure.", player.getMessages().get(0).getString());
        // A failed placement still puts the item on cooldown.
        assertTrue(player.getCooldowns().isOnCooldown(item));
    }

    @Test
    void withNoPlayerThereIsNoMessageAndNoCooldown() {
        Item item = EstructurasMobsMod.WITCH_LODGE_SPAWNER.get();
        ServerLevel level = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 1L);
        // The context is built from the level with a null player, so only the result and the
        // changed blocks can be checked.
        UseOnContext context = new UseOnContext(level, null, InteractionHand.MAIN_HAND, new ItemStack(item),
            new BlockHitResult(Vec3.atCenterOf(GROUND), Direction.UP, GROUND, false));

        assertEquals(InteractionResult.CONSUME, item.useOn(context));
        assertTrue(level.getChangedBlockCount() > 0);
    }

    @Test
    void theSawmillsGableEndsAreClosedUnderItsRoof() {
        ServerLevel level = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 1L);
        // The result is not checked here; the loops below read single blocks back from the level.
        use(EstructurasMobsMod.ABANDONED_TAIGA_SAWMILL_SPAWNER.get(), level, new Player(level));

        // The roof stairs step in one block a layer from z -5 and 4 at y 5, so each gable layer
        // spans the cells between them.
        for (int layer = 0; layer <= 3; layer++) {
            // The two x values are the gable walls; layer 0 needs z from -4 to 3 (8 cells) and
            // layer 3 only z -1 and 0.
            for (int x : new int[] {-6, 1}) {
                for (int z = -4 + layer; z <= 3 - layer; z++) {
                    // The heights run from 63 + 6 = 69 for layer 0 up to 72 for layer 3.
                    BlockPos gable = new BlockPos(x, GROUND.getY() + 6 + layer, z);
                    assertFalse(level.getBlockState(gable).isAir(), gable.toString());
                }
            }
        }
    }

    /**
     * The item goes into the main hand first, because the context built below is given no stack of
     * its own, only the player and the hand.
     */
    private static InteractionResult use(Item item, Level level, Player player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.atCenterOf(GROUND), Direction.UP, GROUND, false)));
    }
}
