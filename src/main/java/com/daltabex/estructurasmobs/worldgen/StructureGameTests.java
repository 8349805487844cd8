/*
 * Game tests for the mod's registries, spawner and loot setup, and manual structure placement.
 * Each test builds a small fixture in the test area and calls a support class
 * (StructureSpawnerSupport, StructureLootSupport or ManualStructurePlacement) directly. It then
 * checks the result through the helper and ends with succeed. The tests share no state apart from
 * the constant loot table key, and they use fixed random seeds so their outcomes are repeatable.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.daltabex.estructurasmobs.EstructurasMobsMod;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.ForgeRegistries;

@GameTestHolder(value = "estructuras_mobs", namespace = "minecraft")
public final class StructureGameTests {
  /**
   * The third test expects this loot table to yield a diamond when it is filled with the opening
   * player in its context.
   */
  private static final ResourceKey<LootTable> PLAYER_CONTEXT_LOOT = ResourceKey.create(
      Registries.LOOT_TABLE,
      ResourceLocation.fromNamespaceAndPath("estructuras_mobs", "chests/gametest_player_context"));

  private StructureGameTests() {
  }

  @GameTest(template = "minecraft:bastion/mobs/empty")
  public static void registriesContainAllStructureFeaturesAndItems(final GameTestHelper helper) {
    // Features are filtered only by namespace, so every feature the mod registers is counted, not
    // only structures; adding or removing one means updating the literal below.
    final long features = ForgeRegistries.FEATURES.getKeys().stream()
        .filter(key -> key.getNamespace().equals("estructuras_mobs"))
        .count();
    // Spawner items are counted by the mod namespace plus the "_spawner" path suffix, so any mod
    // item with that suffix is included.
    final long spawnerItems = ForgeRegistries.ITEMS.getKeys().stream()
        .filter(key -> key.getNamespace().equals("estructuras_mobs"))
        .filter(key -> key.getPath().endsWith("_spawner"))
        .count();

    helper.assertTrue(features == 42L, "Expected 42 registered features, found " + features);
    helper.assertTrue(spawnerItems == 42L, "Expected 42 registered spawner items, found " + spawnerItems);
    helper.succeed();
  }

  @GameTest(template = "minecraft:bastion/mobs/empty")
  public static void spawnerConfigurationPersists(final GameTestHelper helper) {
    // absolutePos turns the template-relative (1,1,1) into world coordinates, which the support
    // classes expect.
    final BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
    StructureSpawnerSupport.place(helper.getLevel(), RandomSource.create(451L), pos, EntityType.ZOMBIE);

    helper.assertTrue(helper.getLevel().getBlockEntity(pos) instanceof SpawnerBlockEntity,
        "Spawner block entity was not created");
    final SpawnerBlockEntity spawner = (SpawnerBlockEntity) helper.getLevel().getBlockEntity(pos);
    // The spawner is read back through its saved NBT, so the test checks the values that would be
    // written to disk rather than its in-memory fields.
    final CompoundTag tag = spawner.getSpawner().save(new CompoundTag());
    final CompoundTag spawnData = tag.getCompound("SpawnData");

    helper.assertTrue("minecraft:zombie".equals(spawnData.getCompound("entity").getString("id")),
        "Spawner entity id was not persisted");
    helper.assertTrue(tag.getShort("MinSpawnDelay") > 0, "Spawner minimum delay must be positive");
    // A maximum delay below the minimum would make the spawner's random delay range invalid.
    helper.assertTrue(tag.getShort("MaxSpawnDelay") >= tag.getShort("MinSpawnDelay"),
        "Spawner delay range is invalid");
    helper.assertTrue(tag.getShort("SpawnCount") > 0, "Spawner count must be positive");
    helper.succeed();
  }

  @GameTest(template = "minecraft:bastion/mobs/empty")
  public static void lootTableReceivesTheOpeningPlayer(final GameTestHelper helper) {
    final BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
    // The chest goes in first so that a container block entity exists for configure to attach the
    // loot table to.
    helper.getLevel().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
    StructureLootSupport.configure(
        helper.getLevel(),
        RandomSource.create(90210L),
        pos,
        PLAYER_CONTEXT_LOOT,
        StructureLootSupport.LootProfile.WATCHTOWER);

    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    final PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(
        player,
        InteractionHand.MAIN_HAND,
        pos,
        new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    // The handler is called directly rather than through the event bus, so the test depends only
    // on the handler's own logic filling the chest.
    StructureLootSupport.addRewardsWhenOpened(event);

    final RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) helper.getLevel()
        .getBlockEntity(pos);
    // The loot can land in any slot, so the whole container is scanned and the results are ORed
    // together.
    boolean foundDiamond = false;
    for (int slot = 0; slot < container.getContainerSize(); slot++) {
      foundDiamond |= container.getItem(slot).is(Items.DIAMOND);
    }

    helper.assertTrue(foundDiamond, "Player-context loot table did not produce its diamond");
    helper.succeed();
  }

  @GameTest(template = "minecraft:bastion/mobs/empty")
  public static void manualPlacementUsesTheFullVerticalEnvelope(final GameTestHelper helper) {
    // The MIN_VALUE sentinel stays only if the probe's placeAtSurface is never called.
    final AtomicInteger placedAtY = new AtomicInteger(Integer.MIN_VALUE);
    final ManuallyPlaceableStructure probe = new ManuallyPlaceableStructure() {
      @Override
      public boolean placeAtSurface(final WorldGenLevel level, final RandomSource random, final BlockPos origin) {
        placedAtY.set(origin.getY());
        return true;
      }

      @Override
      public int manualClearanceBelow() {
        return 13;
      }

      @Override
      public int manualClearanceAbove() {
        return 60;
      }
    };

    // The request sits on the top buildable layer, so an upper clearance of 60 forces placement to
    // lower the origin. With a max build height of 320 the request is at 319 and the expected
    // origin is 320 - 61 = 259, whose 60-block envelope ends at 319.
    final BlockPos requested = new BlockPos(0, helper.getLevel().getMaxBuildHeight() - 1, 0);
    helper.assertTrue(ManualStructurePlacement.place(probe, helper.getLevel(), RandomSource.create(77L), requested),
        "Manual placement probe failed");
    helper.assertTrue(placedAtY.get() == helper.getLevel().getMaxBuildHeight() - 61,
        "Manual placement ignored the 60-block upper envelope");

    // This checks that the real worldtree feature still declares the same upper clearance that the
    // probe exercises.
    final EndCosmicWorldtreeFeature worldtree = EstructurasMobsMod.END_COSMIC_WORLDTREE.get();
    helper.assertTrue(worldtree.manualClearanceAbove() == 60,
        "Cosmic worldtree upper envelope regressed");
    helper.succeed();
  }

  @GameTest(template = "minecraft:bastion/mobs/empty")
  public static void megaPiecesClipWritesByChunkAndReuseTheLayoutSeed(final GameTestHelper helper) {
    final BlockPos origin = helper.absolutePos(new BlockPos(1, 2, 1));
    // Shifting right by 4 and back rounds down to the chunk's minimum block coordinate, including
    // for negatives: x = 37 gives 32 and x = -5 gives -16.
    final int firstChunkMinX = (origin.getX() >> 4) << 4;
    final int chunkMinZ = (origin.getZ() >> 4) << 4;
    // first and second share the same offset within two chunks that are adjacent along X, so
    // exactly one of them lies in each piece's bounds.
    final BlockPos first = new BlockPos(firstChunkMinX + 1, origin.getY(), chunkMinZ + 1);
    final BlockPos second = first.offset(16, 0, 0);
    // Both targets are cleared so that any non-air block afterwards can only come from the probe.
    helper.getLevel().setBlock(first, Blocks.AIR.defaultBlockState(), 3);
    helper.getLevel().setBlock(second, Blocks.AIR.defaultBlockState(), 3);

    // The probe draws its block from the supplied random and writes only where canWrite allows,
    // which makes the outcome depend on both the seed and the active piece bounds.
    final ManuallyPlaceableStructure probe = (level, random, ignored) -> {
      final Block block = random.nextBoolean() ? Blocks.DIAMOND_BLOCK : Blocks.EMERALD_BLOCK;
      if (ManualStructurePlacement.canWrite(first)) {
        level.setBlock(first, block.defaultBlockState(), 3);
      }
      if (ManualStructurePlacement.canWrite(second)) {
        level.setBlock(second, block.defaultBlockState(), 3);
      }
      return true;
    };

    // Both placePiece calls get this seed. If the piece reseeds from it, nextBoolean picks the
    // same block in each chunk.
    final long seed = 1_511_506_142L;
    // Each bounds box covers one full chunk column from the minimum to the maximum build height.
    final BoundingBox firstBounds = new BoundingBox(
        firstChunkMinX,
        helper.getLevel().getMinBuildHeight(),
        chunkMinZ,
        firstChunkMinX + 15,
        helper.getLevel().getMaxBuildHeight() - 1,
        chunkMinZ + 15);
    final BoundingBox secondBounds = new BoundingBox(
        firstChunkMinX + 16,
        helper.getLevel().getMinBuildHeight(),
        chunkMinZ,
        firstChunkMinX + 31,
        helper.getLevel().getMaxBuildHeight() - 1,
        chunkMinZ + 15);

    ManualStructurePlacement.placePiece(probe, helper.getLevel(), seed, origin, firstBounds);
    helper.assertTrue(!helper.getLevel().getBlockState(first).isAir(),
        "First chunk write was rejected");
    helper.assertTrue(helper.getLevel().getBlockState(second).isAir(),
        "Write escaped its first chunk piece");

    ManualStructurePlacement.placePiece(probe, helper.getLevel(), seed, origin, secondBounds);
    // The two blocks only match if the second piece reproduced the first one's random choice.
    helper.assertTrue(helper.getLevel().getBlockState(first).equals(helper.getLevel().getBlockState(second)),
        "Chunk pieces did not reproduce the same seeded layout");
    // The test requires canWrite to accept positions again once placePiece returns, meaning no
    // piece bounds stay in effect outside a placement.
    helper.assertTrue(ManualStructurePlacement.canWrite(first),
        "Piece bounds leaked after placement");
    helper.succeed();
  }
}
