/*
 * Builds a Nether platform structure: an obsidian-framed glass rift, four pylons, two side rooms,
 * a central walkway, two loot chests, two spawners and optional mobs. place checks the config flag
 * and the Nether dimension, then hands off to placeAtSurface. That method picks a base height,
 * either the forced origin Y or a terrain search through inspectSite, findNearbyFloor and
 * isOpenFloor, and rejects heights too close to the build limits. It then runs the builders in a
 * fixed order, so later pieces overwrite blocks set by earlier ones. Every block write goes
 * through setBlock.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

public final class WarpedRiftObservatoryFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the footprint: builders work in offsets -8..8, a 17x17 area. inspectSite also
     * uses it to keep its search 8 blocks above the minimum build height.
     */
    private static final int RADIUS = 8;
    /**
     * Height of the cleared volume above the base (y 1..15). The build-limit check and the
     * search's starting height both use it.
     */
    private static final int MAX_HEIGHT = 15;

    public WarpedRiftObservatoryFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Returns false without placing anything when the feature is disabled or the level is not
        // the Nether.
        if (!ModConfig.ENABLE_WARPED_RIFT_OBSERVATORY.get() || !Level.NETHER.equals(context.level().getLevel().dimension())) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Integer.MIN_VALUE is the sentinel for "no suitable site found".
        int surfaceY = ManualStructurePlacement.isForced() ? origin.getY() : inspectSite(level, origin);
        // The cleared volume reaches surfaceY + 15 and the foundation reaches surfaceY - 3, so
        // both ends must stay inside the build range. Example: with a max build height of 256,
        // surfaceY 241 gives 241 + 15 = 256, which is rejected.
        if (surfaceY == Integer.MIN_VALUE
                || surfaceY + MAX_HEIGHT >= level.getMaxBuildHeight()
                || surfaceY - 4 <= level.getMinBuildHeight()) {
            return false;
        }

        // Keeps the origin's X and Z and replaces only Y with the chosen surface height.
        BlockPos base = new BlockPos(origin.getX(), surfaceY, origin.getZ());
        // Clearing runs first so it cannot erase later work. Later builders overwrite the y=1
        // foundation floor where rooms, walkway and decorations sit.
        clearVolume(level, base);
        buildFoundation(level, random, base);
        buildPerimeter(level, random, base);
        buildRift(level, random, base);
        buildPylons(level, random, base);
        buildLaboratories(level, random, base);
        buildLensWalkway(level, random, base);
        decorate(level, random, base);

        // Both chests fall inside the side rooms, at (-6, 3) and (6, 3), away from the room walls.
        // They are placed after buildLaboratories so the rooms do not overwrite them.
        placeLoot(level, random, base.offset(-6, 2, 3), BuiltInLootTables.RUINED_PORTAL);
        placeLoot(level, random, base.offset(6, 2, 3), BuiltInLootTables.BASTION_BRIDGE);
        // The two spawners stand on the central walkway, one on each side of the rift plane at z =
        // -2.
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, -5), EntityType.ENDERMAN);
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, 5), EntityType.ZOMBIFIED_PIGLIN);

        // Mobs are added only when this config flag is on; the blocks, chests and spawners are
        // placed either way.
        if (ModConfig.WARPED_RIFT_OBSERVATORY_SPAWN_MOBS.get()) {
            spawnWatchers(level, random, base);
        }
        return true;
    }


    /**
     * Scans downward from up to 20 above the origin to at most 32 below it. At each y where the
     * centre column is open floor, it samples a 5x5 grid at offsets -7, -4, -1, 2, 5 on each axis,
     * 25 points. The site is accepted when at least 19 samples find a floor within y-4..y+3 and
     * those floors differ by at most 4. The highest sampled floor becomes the base. If no y
     * qualifies, it returns the sentinel.
     */
    private static int inspectSite(WorldGenLevel level, BlockPos origin) {
        int highestStart = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 20);
        int lowestEnd = Math.max(level.getMinBuildHeight() + RADIUS, origin.getY() - 32);

        // Going from high to low means the first acceptable level is the highest one in range.
        for (int y = highestStart; y >= lowestEnd; y--) {
            if (!isOpenFloor(level, origin.getX(), y, origin.getZ())) {
                continue;
            }

            int validSamples = 0;
            int minimum = Integer.MAX_VALUE;
            int maximum = Integer.MIN_VALUE;
            for (int dx = -RADIUS + 1; dx <= RADIUS - 1; dx += 3) {
                for (int dz = -RADIUS + 1; dz <= RADIUS - 1; dz += 3) {
                    int floor = findNearbyFloor(level, origin.getX() + dx, y, origin.getZ() + dz);
                    if (floor == Integer.MIN_VALUE) {
                        continue;
                    }
                    validSamples++;
                    minimum = Math.min(minimum, floor);
                    maximum = Math.max(maximum, floor);
                }
            }
            // Example: 20 valid samples with floors from 62 to 65 give a spread of 3, so 65 is
            // returned; a spread of 5 skips to the next lower y.
            if (validSamples >= 19 && maximum - minimum <= 4) {
                return maximum;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Checks eight heights, from centerY + 3 down to centerY - 4, and returns the highest open
     * floor. Returns Integer.MIN_VALUE if none qualifies.
     */
    private static int findNearbyFloor(WorldGenLevel level, int x, int centerY, int z) {
        for (int offset = 3; offset >= -4; offset--) {
            int y = centerY + offset;
            if (isOpenFloor(level, x, y, z)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * y is the standing height. The block below must be a full collision block with no fluid,
     * which excludes lava, and the two blocks above must be air for a standing-height gap.
     */
    private static boolean isOpenFloor(WorldGenLevel level, int x, int y, int z) {
        BlockPos floor = new BlockPos(x, y - 1, z);
        BlockPos feet = floor.above();
        BlockPos head = feet.above();
        BlockState ground = level.getBlockState(floor);
        return ground.getFluidState().isEmpty()
                && ground.isCollisionShapeFullBlock(level, floor)
                && level.getBlockState(feet).isAir()
                && level.getBlockState(head).isAir();
    }

    /**
     * Leaves layer y=0 intact; buildFoundation overwrites it afterwards.
     */
    private static void clearVolume(WorldGenLevel level, BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int y = 1; y <= MAX_HEIGHT; y++) {
                    setBlock(level, base.offset(dx, y, dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Skips cells with |dx| + |dz| > 14. In the 17x17 square this trims only three
                // cells per corner, for example (8, 7), (7, 8) and (8, 8).
                if (Math.abs(dx) + Math.abs(dz) > RADIUS + 6) {
                    continue;
                }
                for (int y = -3; y <= 0; y++) {
                    // Layer 0 is always written. Layers -3..-1 are each written with 80% chance,
                    // so existing terrain shows through the gaps.
                    if (y == 0 || random.nextFloat() > 0.20F) {
                        setBlock(level, base.offset(dx, y, dz), riftGround(random));
                    }
                }
                // Sets the walking floor at y=1: 15% warped nylium, otherwise polished blackstone.
                setBlock(level, base.offset(dx, 1, dz), random.nextFloat() < 0.15F
                        ? Blocks.WARPED_NYLIUM.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
    }

    private static void buildPerimeter(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Builds walls at y=2 along all four edges for offsets -6..6. The north and south walls
        // skip offsets -1..1, leaving 3-wide gates that line up with the walkway at x -1..1. The
        // east and west walls are unbroken.
        for (int offset = -6; offset <= 6; offset++) {
            boolean gate = Math.abs(offset) <= 1;
            if (!gate) {
                setBlock(level, base.offset(offset, 2, RADIUS), perimeterStone(random));
                setBlock(level, base.offset(offset, 2, -RADIUS), perimeterStone(random));
            }
            setBlock(level, base.offset(-RADIUS, 2, offset), perimeterStone(random));
            setBlock(level, base.offset(RADIUS, 2, offset), perimeterStone(random));
        }

        // Fence posts go on even offsets only. On the gated walls only offset 0 is skipped,
        // because ±1 are odd.
        for (int offset = -6; offset <= 6; offset += 2) {
            if (Math.abs(offset) > 1) {
                setBlock(level, base.offset(offset, 3, RADIUS), Blocks.WARPED_FENCE.defaultBlockState());
                setBlock(level, base.offset(offset, 3, -RADIUS), Blocks.WARPED_FENCE.defaultBlockState());
            }
            setBlock(level, base.offset(-RADIUS, 3, offset), Blocks.WARPED_FENCE.defaultBlockState());
            setBlock(level, base.offset(RADIUS, 3, offset), Blocks.WARPED_FENCE.defaultBlockState());
        }
    }

    /**
     * Everything here lies in the vertical plane z = -2. Posts at x = ±3 span y 2..9. The top bar
     * has a 50% gap at x = 1.
     */
    private static void buildRift(WorldGenLevel level, RandomSource random, BlockPos base) {
        int z = -2;
        for (int y = 2; y <= 9; y++) {
            setBlock(level, base.offset(-3, y, z), riftFrame(random));
            setBlock(level, base.offset(3, y, z), riftFrame(random));
        }
        for (int x = -3; x <= 3; x++) {
            setBlock(level, base.offset(x, 2, z), riftFrame(random));
            if (x != 1 || random.nextBoolean()) {
                setBlock(level, base.offset(x, 9, z), riftFrame(random));
            }
        }
        for (int x = -2; x <= 2; x++) {
            for (int y = 3; y <= 8; y++) {
                boolean fracture = (x + y) % 4 == 0 || (x == 0 && y >= 5);
                if (fracture) {
                    continue;
                }
                setBlock(level, base.offset(x, y, z), random.nextFloat() < 0.25F
                        ? Blocks.TINTED_GLASS.defaultBlockState()
                        : Blocks.PURPLE_STAINED_GLASS.defaultBlockState());
            }
        }
        setBlock(level, base.offset(0, 6, z), Blocks.AMETHYST_BLOCK.defaultBlockState());
        setBlock(level, base.offset(0, 7, z), Blocks.CRYING_OBSIDIAN.defaultBlockState());
    }

    private static void buildPylons(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Four columns at the inner corners. Heights 4 and 8 get crying obsidian, the other even
        // heights (2, 6, 10) get stripped stem, and odd heights get blackstone bricks. The columns
        // are capped by an end rod at 11 and a random top block at 12.
        int[][] positions = {{-6, -6}, {6, -6}, {-6, 6}, {6, 6}};
        for (int[] point : positions) {
            for (int y = 2; y <= 10; y++) {
                BlockState state;
                if (y % 4 == 0) {
                    state = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                } else if ((y & 1) == 0) {
                    state = Blocks.STRIPPED_WARPED_STEM.defaultBlockState();
                } else {
                    state = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                }
                setBlock(level, base.offset(point[0], y, point[1]), state);
            }
            setBlock(level, base.offset(point[0], 11, point[1]), Blocks.END_ROD.defaultBlockState());
            setBlock(level, base.offset(point[0], 12, point[1]), random.nextBoolean()
                    ? Blocks.WARPED_WART_BLOCK.defaultBlockState()
                    : Blocks.SHROOMLIGHT.defaultBlockState());
        }

        // Chain blocks at y = 4, 6 and 8 sit one block south of the two northern pylons, at z =
        // -5.
        for (int y = 4; y <= 8; y += 2) {
            setBlock(level, base.offset(-6, y, -5), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(6, y, -5), Blocks.CHAIN.defaultBlockState());
        }
    }

    private static void buildLaboratories(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Each room is 4 blocks wide (x -7..-4 or 4..7) and 5 deep (z 1..5). It has a plank floor
        // at y=1, two-high walls on its outer ring and a slab roof at y=6. Heights 4 and 5 are
        // left open between the wall tops and the roof.
        for (int side : new int[]{-1, 1}) {
            int minX = side < 0 ? -7 : 4;
            int maxX = side < 0 ? -4 : 7;
            for (int x = minX; x <= maxX; x++) {
                for (int z = 1; z <= 5; z++) {
                    setBlock(level, base.offset(x, 1, z), Blocks.WARPED_PLANKS.defaultBlockState());
                    if (x == minX || x == maxX || z == 1 || z == 5) {
                        setBlock(level, base.offset(x, 2, z), laboratoryWall(random));
                        setBlock(level, base.offset(x, 3, z), laboratoryWall(random));
                    }
                    setBlock(level, base.offset(x, 6, z), Blocks.WARPED_SLAB.defaultBlockState());
                }
            }

            // innerX is -5 or 5, a column inside each room clear of its walls. The shroomlight
            // hangs in the open air at y=4.
            int innerX = side * 5;
            setBlock(level, base.offset(innerX, 2, 2), Blocks.LECTERN.defaultBlockState());
            setBlock(level, base.offset(innerX, 2, 4), side < 0
                    ? Blocks.BREWING_STAND.defaultBlockState()
                    : Blocks.SMITHING_TABLE.defaultBlockState());
            setBlock(level, base.offset(innerX, 4, 3), Blocks.SHROOMLIGHT.defaultBlockState());
        }
    }

    private static void buildLensWalkway(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The 3-wide walkway runs z -7..7 at y=1 and overwrites the foundation floor; 20% of it is
        // gilded blackstone.
        for (int z = -7; z <= 7; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(x, 1, z), random.nextFloat() < 0.20F
                        ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }
        // The chain column stands above the end rod at (0, 2, 3), with amethyst clusters on either
        // side.
        for (int y = 3; y <= 7; y++) {
            setBlock(level, base.offset(0, y, 3), Blocks.CHAIN.defaultBlockState());
        }
        setBlock(level, base.offset(0, 2, 3), Blocks.END_ROD.defaultBlockState());
        setBlock(level, base.offset(-1, 2, 3), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        setBlock(level, base.offset(1, 2, 3), Blocks.AMETHYST_CLUSTER.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Each point sets nylium at y=1 and a 50/50 fungus or roots plant directly on top.
        int[][] roots = {{-4, 1, -5}, {4, 1, -5}, {-3, 1, 6}, {3, 1, 6}};
        for (int[] point : roots) {
            setBlock(level, base.offset(point[0], point[1], point[2]), Blocks.WARPED_NYLIUM.defaultBlockState());
            setBlock(level, base.offset(point[0], point[1] + 1, point[2]), random.nextBoolean()
                    ? Blocks.WARPED_FUNGUS.defaultBlockState()
                    : Blocks.WARPED_ROOTS.defaultBlockState());
        }
        setBlock(level, base.offset(-4, 2, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        setBlock(level, base.offset(4, 2, 0), Blocks.LODESTONE.defaultBlockState());
        setBlock(level, base.offset(-2, 2, -6), Blocks.SOUL_LANTERN.defaultBlockState());
        setBlock(level, base.offset(2, 2, -6), Blocks.SOUL_LANTERN.defaultBlockState());
    }

    /**
     * The chest block is set first; the helper then gets the same position, the table and this
     * structure's loot profile.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos,
                                  ResourceKey<LootTable> lootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable,
                StructureLootSupport.LootProfile.WARPED_RIFT_OBSERVATORY);
    }

    /**
     * Spawn counts come from config. Each mob type cycles through its own fixed list of positions.
     */
    private static void spawnWatchers(WorldGenLevel level, RandomSource random, BlockPos base) {
        spawnGroup(level, random, EntityType.ENDERMAN, List.of(
                base.offset(-4, 2, -5), base.offset(4, 2, -5),
                base.offset(-4, 2, -1), base.offset(4, 2, -1),
                base.offset(0, 2, 7)), ModConfig.WARPED_RIFT_OBSERVATORY_ENDERMAN_COUNT.get());
        spawnGroup(level, random, EntityType.ZOMBIFIED_PIGLIN, List.of(
                base.offset(-5, 2, 0), base.offset(5, 2, 0),
                base.offset(-3, 2, 5), base.offset(3, 2, 5)),
                ModConfig.WARPED_RIFT_OBSERVATORY_ZOMBIFIED_PIGLIN_COUNT.get());
        spawnGroup(level, random, EntityType.MAGMA_CUBE, List.of(
                base.offset(-2, 2, -4), base.offset(2, 2, -4),
                base.offset(0, 2, 0)), ModConfig.WARPED_RIFT_OBSERVATORY_MAGMA_CUBE_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random,
                                                   EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // The modulo wraps past the end of the list. Example: a count of 7 with 5 positions
            // uses indices 0..4, then 0 and 1 again. A count of zero or less spawns nothing.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // create can return null; that mob is skipped and the loop continues.
            if (mob == null) {
                continue;
            }
            // Centers the mob on the block with a random yaw in 0..360 and zero pitch.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Runs Forge's finalize-spawn hook with the STRUCTURE reason and no group data. The
            // mob is then marked persistent, so it is not despawned for distance, and added along
            // with any passengers.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * Cumulative thresholds: 26% nylium, 24% blackstone, 22% polished blackstone bricks, 28%
     * basalt.
     */
    private static BlockState riftGround(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.26F) {
            return Blocks.WARPED_NYLIUM.defaultBlockState();
        }
        if (roll < 0.50F) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.72F) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        return Blocks.BASALT.defaultBlockState();
    }

    /**
     * 28% cracked bricks, 72% plain polished blackstone bricks.
     */
    private static BlockState perimeterStone(RandomSource random) {
        return random.nextFloat() < 0.28F
                ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * 32% crying obsidian, 68% obsidian.
     */
    private static BlockState riftFrame(RandomSource random) {
        return random.nextFloat() < 0.32F
                ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                : Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * 25% stripped stem, 25% blackstone bricks, 50% warped planks.
     */
    private static BlockState laboratoryWall(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.25F) {
            return Blocks.STRIPPED_WARPED_STEM.defaultBlockState();
        }
        if (roll < 0.50F) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        return Blocks.WARPED_PLANKS.defaultBlockState();
    }

    /**
     * Flag 2 sends the change to clients without triggering neighbour block updates.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 2);
    }
}
