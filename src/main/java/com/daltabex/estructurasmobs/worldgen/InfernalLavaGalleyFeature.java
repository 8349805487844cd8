/*
 * Builds a blackstone-and-crimson ship on a Nether lava sea, with a hold, raised end platforms, a
 * cabin, two sailed masts, oars, chests, spawners and optionally a persistent crew. place checks a
 * config flag and the Nether dimension, then hands off to placeAtSurface. placeAtSurface finds the
 * waterline, or takes the origin Y when ManualStructurePlacement marks a forced placement. It then
 * clears a box and runs the build steps in a fixed order, in which later steps overwrite earlier
 * blocks wherever parts overlap. All geometry is offsets from a base at the origin's X/Z and the
 * waterline Y.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

/** Galeón carmesí/negro anclado en la superficie del lava sea del Nether. */
public final class InfernalLavaGalleyFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half extents of the cleared box: X spans -8..8 and Z spans -12..12 around the base, while
     * the hull reaches only Z ±10 and the oars X ±7.
     */
    private static final int HALF_WIDTH = 8;
    private static final int HALF_LENGTH = 12;
    /**
     * Rows above the waterline that are cleared and checked; the highest block placed sits at +16.
     */
    private static final int MAX_HEIGHT = 18;

    public InfernalLavaGalleyFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModConfig.ENABLE_INFERNAL_LAVA_GALLEY.get()) return false;
        if (!Level.NETHER.equals(context.level().getLevel().dimension())) return false;
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placements use the caller's Y; otherwise the lava scan supplies it, or
        // Integer.MIN_VALUE when no row qualifies.
        int waterlineY = ManualStructurePlacement.isForced() ? origin.getY() : findLavaSea(level, origin);
        // Rejects a missing sea, a box whose 18 rows would reach the top of the world, and a base
        // within two rows of the bottom.
        if (waterlineY == Integer.MIN_VALUE || waterlineY + MAX_HEIGHT >= level.getMaxBuildHeight()
                || waterlineY - 2 <= level.getMinBuildHeight()) {
            return false;
        }
        BlockPos base = new BlockPos(origin.getX(), waterlineY, origin.getZ());
        // Clearing runs first so that every build step writes into air; run later, it would erase
        // them.
        clearVolume(level, base);
        buildHull(level, random, base);
        buildDecks(level, random, base);
        buildCabin(level, random, base);
        buildMastsAndSails(level, random, base);
        buildOarsAndRigging(level, base);
        decorate(level, random, base);
        // Both chests stand on the +Z platform inside the cabin and replace deck blocks there.
        placeLoot(level, random, base.offset(-2, 5, 7), BuiltInLootTables.BASTION_OTHER);
        placeLoot(level, random, base.offset(2, 5, 7), BuiltInLootTables.NETHER_BRIDGE);
        // Piglin spawner on the main deck between the masts; magma cube spawner down in the hold
        // at y2.
        StructureSpawnerSupport.place(level, random, base.offset(0, 5, 1), EntityType.PIGLIN);
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, -5), EntityType.MAGMA_CUBE);
        // Crew spawning is separate from the spawners and is skipped when its config flag is off.
        if (ModConfig.INFERNAL_LAVA_GALLEY_SPAWN_MOBS.get()) spawnCrew(level, random, base);
        return true;
    }

    /**
     * Scans downward from six rows above the origin to twelve below. The top is capped so the ship
     * fits under the build limit, and the bottom stays four rows above the floor. The first row
     * whose centre column is open lava is tested at 18 sample points, and at least 16 must pass,
     * so at most two may fail. It returns the row above the lava, where the hull floor goes.
     * Example: origin Y 40 in a 0..256 build range scans rows 46 down to 28.
     */
    private static int findLavaSea(WorldGenLevel level, BlockPos origin) {
        int scanTop = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 6);
        int scanBottom = Math.max(level.getMinBuildHeight() + 4, origin.getY() - 12);
        for (int y = scanTop; y >= scanBottom; y--) {
            if (!isLavaSurface(level, origin.getX(), y, origin.getZ())) continue;
            int valid = 0;
            // A step of HALF_WIDTH - 1 gives three columns, -7, 0 and 7, crossed with six rows dz
            // -10, -6, -2, 2, 6 and 10.
            for (int dx = -HALF_WIDTH + 1; dx <= HALF_WIDTH - 1; dx += HALF_WIDTH - 1) {
                for (int dz = -HALF_LENGTH + 2; dz <= HALF_LENGTH - 2; dz += 4) {
                    if (isLavaSurface(level, origin.getX() + dx, y, origin.getZ() + dz)
                            && hasClearance(level, origin.getX() + dx, y + 1, origin.getZ() + dz)) valid++;
                }
            }
            // A row that falls short does not end the scan; lower rows are still tried.
            if (valid >= 16) return y + 1;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Lava with air directly above, so only an exposed surface block counts.
     */
    private static boolean isLavaSurface(WorldGenLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        return level.getFluidState(pos).is(FluidTags.LAVA) && level.getBlockState(pos.above()).isAir();
    }

    /**
     * Checks only every fourth block from baseY to baseY+16, five checks in all, so an obstacle
     * between samples is not seen.
     */
    private static boolean hasClearance(WorldGenLevel level, int x, int baseY, int z) {
        for (int y = baseY; y <= baseY + MAX_HEIGHT - 2; y += 4) {
            if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) return false;
        }
        return true;
    }

    /**
     * Sets the whole 17×25×19 box to air, starting at the waterline so the lava below stays.
     */
    private static void clearVolume(WorldGenLevel level, BlockPos base) {
        for (int x = -HALF_WIDTH; x <= HALF_WIDTH; x++)
            for (int z = -HALF_LENGTH; z <= HALF_LENGTH; z++)
                for (int y = 0; y <= MAX_HEIGHT; y++) setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
    }

    /**
     * Tapers the hull toward both ends: |z| 0..7 gives 4, 8 gives 3, 9 gives 2, and 10 or more
     * gives 1; for example, z -9 spans x -2..2.
     */
    private static int hullHalfWidth(int z) {
        int az = Math.abs(z);
        if (az >= 10) return 1;
        if (az == 9) return 2;
        if (az == 8) return 3;
        return 4;
    }

    /**
     * Lays a floor at y0, side walls at y1..3 on each row's outermost x, and a full-width deck at
     * y4 over z -10..10. This leaves an empty hold between floor and deck, and is followed by
     * rails at y5 and a post at the -Z end.
     */
    private static void buildHull(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z = -HALF_LENGTH + 2; z <= HALF_LENGTH - 2; z++) {
            int halfWidth = hullHalfWidth(z);
            for (int x = -halfWidth; x <= halfWidth; x++) {
                setBlock(level, base.offset(x, 0, z), hullBottom(random));
                if (Math.abs(x) == halfWidth) {
                    for (int y = 1; y <= 3; y++) setBlock(level, base.offset(x, y, z), hullSide(random));
                }
                setBlock(level, base.offset(x, 4, z), random.nextFloat() < 0.18F ? Blocks.POLISHED_BLACKSTONE.defaultBlockState() : Blocks.CRIMSON_PLANKS.defaultBlockState());
            }
        }
        // Side rails stop at |z| 9 because the end rows at ±10 get a full-width rail in the next
        // loop.
        for (int z = -HALF_LENGTH + 3; z <= HALF_LENGTH - 3; z++) {
            int halfWidth = hullHalfWidth(z);
            setBlock(level, base.offset(-halfWidth, 5, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            setBlock(level, base.offset(halfWidth, 5, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
        }
        for (int z : new int[]{-HALF_LENGTH + 2, HALF_LENGTH - 2}) {
            int halfWidth = hullHalfWidth(z);
            for (int x = -halfWidth; x <= halfWidth; x++) setBlock(level, base.offset(x, 5, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
        }
        // Six-block post at x 0 on the -Z end row, gilded at even heights 2, 4 and 6 and bricks at
        // odd ones.
        for (int y = 1; y <= 6; y++) setBlock(level, base.offset(0, y, -HALF_LENGTH + 2), y % 2 == 0 ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
    }

    /**
     * The platforms at y5 cover z -9..-7 and z 6..9 and replace the y5 hull rails in those rows,
     * so their rails are set one row higher at y6.
     */
    private static void buildDecks(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z = -HALF_LENGTH + 3; z <= -HALF_LENGTH + 5; z++) {
            int halfWidth = hullHalfWidth(z);
            for (int x = -halfWidth; x <= halfWidth; x++) setBlock(level, base.offset(x, 5, z), Blocks.CRIMSON_PLANKS.defaultBlockState());
        }
        for (int z = HALF_LENGTH - 6; z <= HALF_LENGTH - 3; z++) {
            int halfWidth = hullHalfWidth(z);
            for (int x = -halfWidth; x <= halfWidth; x++) setBlock(level, base.offset(x, 5, z), random.nextFloat() < 0.18F ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.CRIMSON_PLANKS.defaultBlockState());
        }
        for (int z = -HALF_LENGTH + 3; z <= -HALF_LENGTH + 5; z++) {
            int halfWidth = hullHalfWidth(z);
            setBlock(level, base.offset(-halfWidth, 6, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            setBlock(level, base.offset(halfWidth, 6, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
        }
        for (int z = HALF_LENGTH - 6; z <= HALF_LENGTH - 3; z++) {
            int halfWidth = hullHalfWidth(z);
            setBlock(level, base.offset(-halfWidth, 6, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            setBlock(level, base.offset(halfWidth, 6, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
        }
        for (int z : new int[]{-HALF_LENGTH + 2, HALF_LENGTH - 2}) {
            int halfWidth = hullHalfWidth(z);
            for (int x = -halfWidth; x <= halfWidth; x++) setBlock(level, base.offset(x, 6, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
        }
        // Soul soil goes under the soul fire, which needs such a block beneath it.
        setBlock(level, base.offset(0, 6, -HALF_LENGTH + 3), Blocks.SOUL_SOIL.defaultBlockState());
        setBlock(level, base.offset(0, 7, -HALF_LENGTH + 3), Blocks.SOUL_FIRE.defaultBlockState());
        setBlock(level, base.offset(-2, 5, -HALF_LENGTH + 6), Blocks.SOUL_LANTERN.defaultBlockState());
        setBlock(level, base.offset(2, 5, -HALF_LENGTH + 6), Blocks.SOUL_LANTERN.defaultBlockState());
    }

    /**
     * Cabin over x -3..3 and z 5..9, with walls from y5 to y7 and a slab roof at y8 over the whole
     * footprint. Its front wall at z 5 stands on the main deck, one row ahead of the +Z platform,
     * and has a three-wide doorway at x -1..1.
     */
    private static void buildCabin(WorldGenLevel level, RandomSource random, BlockPos base) {
        int minZ = 5;
        int maxZ = HALF_LENGTH - 3;
        for (int x = -3; x <= 3; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean wall = x == -3 || x == 3 || z == minZ || z == maxZ;
                boolean doorway = z == minZ && Math.abs(x) <= 1;
                if (wall && !doorway) {
                    for (int y = 5; y <= 7; y++) setBlock(level, base.offset(x, y, z), cabinWall(random));
                }
                setBlock(level, base.offset(x, 8, z), Blocks.NETHER_BRICK_SLAB.defaultBlockState());
            }
        }
        setBlock(level, base.offset(0, 5, maxZ - 1), Blocks.SMITHING_TABLE.defaultBlockState());
        setBlock(level, base.offset(0, 6, maxZ), Blocks.SHROOMLIGHT.defaultBlockState());
    }

    private static void buildMastsAndSails(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Masts at z -3 and z 4 run from y5 to y15, with a gilded cap at y16.
        for (int zMast : new int[]{-3, 4}) {
            for (int y = 5; y <= 15; y++) setBlock(level, base.offset(0, y, zMast), Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState());
            for (int y = 9; y <= 13; y++) {
                // Integer division gives half-width 3 at y 9 and 13 and 4 at y 10..12; for
                // example, y 10 gives 4 - 1/2 = 4 and y 9 gives 4 - 2/2 = 3.
                int sailHalf = 4 - Math.abs(11 - y) / 2;
                for (int x = -sailHalf; x <= sailHalf; x++) {
                    // && binds before ||, so the mast column is always skipped and an outer edge
                    // block is dropped with 28% chance; the roll is drawn only on edge blocks.
                    if (x == 0 || Math.abs(x) == sailHalf && random.nextFloat() < 0.28F) continue;
                    setBlock(level, base.offset(x, y, zMast), random.nextFloat() < 0.2F ? Blocks.BLACK_WOOL.defaultBlockState() : Blocks.RED_WOOL.defaultBlockState());
                }
            }
            setBlock(level, base.offset(0, 16, zMast), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        }
    }

    private static void buildOarsAndRigging(WorldGenLevel level, BlockPos base) {
        // z takes -6, -3, 0 and 3, where the hull half-width is 4, so each oar is three fences at
        // x ±5..±7 on y2.
        for (int z = -6; z <= 5; z += 3) {
            int halfWidth = hullHalfWidth(z);
            for (int reach = 1; reach <= 3; reach++) {
                setBlock(level, base.offset(-halfWidth - reach, 2, z), Blocks.CRIMSON_FENCE.defaultBlockState());
                setBlock(level, base.offset(halfWidth + reach, 2, z), Blocks.CRIMSON_FENCE.defaultBlockState());
            }
        }
        // Chains at y 7, 9, 11 and 13 next to each mast; since this runs after the sails, the
        // chains at y 9..13 replace the wool there.
        for (int y = 7; y <= 13; y += 2) {
            setBlock(level, base.offset(-1, y, -3), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(1, y, 4), Blocks.CHAIN.defaultBlockState());
        }
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Barrels stand on the hold floor at y1, below the y4 deck.
        for (int[] pos : new int[][]{{-2,1,-6},{2,1,-6},{-2,1,1},{2,1,1}}) setBlock(level, base.offset(pos[0], pos[1], pos[2]), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-2, 5, 3), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        setBlock(level, base.offset(2, 5, 3), Blocks.GOLD_BLOCK.defaultBlockState());
        setBlock(level, base.offset(-1, 5, -1), Blocks.SOUL_LANTERN.defaultBlockState());
        setBlock(level, base.offset(1, 5, -1), Blocks.SOUL_LANTERN.defaultBlockState());
        // Half the time, a magma block goes into the hold under the main deck.
        if (random.nextBoolean()) setBlock(level, base.offset(0, 1, 3), Blocks.MAGMA_BLOCK.defaultBlockState());
    }

    /**
     * The chest is placed before its loot is configured, so the position already holds it.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> loot) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, loot, StructureLootSupport.LootProfile.INFERNAL_LAVA_GALLEY);
    }

    /**
     * Counts come from config: piglins on the main deck, brutes at y6 on the +Z platform inside
     * the cabin, and magma cubes in the hold.
     */
    private static void spawnCrew(WorldGenLevel level, RandomSource random, BlockPos base) {
        spawnGroup(level, random, EntityType.PIGLIN, List.of(base.offset(-2, 5, -5), base.offset(2, 5, -5), base.offset(-2, 5, 2), base.offset(2, 5, 2), base.offset(0, 5, 3)), ModConfig.INFERNAL_LAVA_GALLEY_PIGLIN_COUNT.get());
        spawnGroup(level, random, EntityType.PIGLIN_BRUTE, List.of(base.offset(-1, 6, 6), base.offset(1, 6, 6)), ModConfig.INFERNAL_LAVA_GALLEY_PIGLIN_BRUTE_COUNT.get());
        spawnMagmaCubes(level, random, List.of(base.offset(-2, 1, -2), base.offset(2, 1, -2), base.offset(0, 1, -7)), ModConfig.INFERNAL_LAVA_GALLEY_MAGMA_CUBE_COUNT.get());
    }

    /**
     * Same loop as spawnGroup, but setSize(1, true) runs after the finalize-spawn hook, so each
     * cube ends at size 1 regardless of what finalizing set.
     */
    private static void spawnMagmaCubes(WorldGenLevel level, RandomSource random, List<BlockPos> points, int count) {
        for (int i = 0; i < count; i++) {
            // Points are reused cyclically: with 3 points and a count of 5, cubes go to points 0,
            // 1, 2, 0 and 1; a count of 0 or less spawns none.
            BlockPos pos = points.get(i % points.size());
            MagmaCube mob = EntityType.MAGMA_CUBE.create(level.getLevel());
            if (mob != null) {
                mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
                mob.setSize(1, true);
                mob.setPersistenceRequired();
                level.addFreshEntityWithPassengers(mob);
            }
        }
    }

    /**
     * Centres each mob on its block with a random yaw and fires Forge's finalize-spawn hook as a
     * structure spawn. It marks the mob persistent so it stays, then adds it with any passengers.
     * A null from create skips that slot.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> points, int count) {
        for (int i = 0; i < count; i++) {
            BlockPos pos = points.get(i % points.size());
            T mob = type.create(level.getLevel());
            if (mob != null) {
                mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
                mob.setPersistenceRequired();
                level.addFreshEntityWithPassengers(mob);
            }
        }
    }

    /**
     * Floor mix: 25% blackstone, 23% polished basalt, 52% polished blackstone bricks.
     */
    private static BlockState hullBottom(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.25F) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 0.48F) return Blocks.POLISHED_BASALT.defaultBlockState();
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * 24% cracked nether bricks, 24% stripped crimson stem, 52% nether bricks.
     */
    private static BlockState hullSide(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.24F) return Blocks.CRACKED_NETHER_BRICKS.defaultBlockState();
        if (roll < 0.48F) return Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState();
        return Blocks.NETHER_BRICKS.defaultBlockState();
    }

    /**
     * 26% stripped stem, 26% blackstone bricks, 48% planks.
     */
    private static BlockState cabinWall(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.26F) return Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState();
        if (roll < 0.52F) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        return Blocks.CRIMSON_PLANKS.defaultBlockState();
    }

    /**
     * UPDATE_CLIENTS alone sends the change to clients without notifying neighbouring blocks.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
