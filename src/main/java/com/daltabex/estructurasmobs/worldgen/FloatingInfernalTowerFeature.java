/*
 * Builds a floating Nether structure around a chosen centre: a tapered stone island with hanging
 * roots, four small satellite islets joined by slab bridges, a four-tier walled tower with a
 * central ladder shaft, and a crowned spire topped with soul fire. It then adds chests, spawners
 * and, if configured, persistent defender mobs. The place entry point gates on configuration and
 * the Nether dimension, then defers to placeAtSurface. placeAtSurface picks a base height and runs
 * the builders in a fixed sequence. Every block goes through one setBlock helper, and later
 * builders overwrite blocks written by earlier ones.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * All geometry is expressed as offsets from a single base position, with y=0 as the island's top
 * surface and the tower floors at y=1, 10, 19, 28 and 37.
 */
public final class FloatingInfernalTowerFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Horizontal half-width of the box emptied by clearBuildVolume, giving 33 by 33 columns.
     */
    private static final int BUILD_RADIUS = 16;
    /**
     * Lowest island layer lies this many blocks below base; also part of the lower bound in the
     * height clamp and in the candidate check.
     */
    private static final int ISLAND_DEPTH = 12;
    /**
     * Offset of the topmost block, the soul fire at base+47, so the structure spans y-12 to y+47.
     */
    private static final int MAX_HEIGHT = 47;

    public FloatingInfernalTowerFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModConfig.ENABLE_FLOATING_INFERNAL_TOWER.get() || !Level.NETHER.equals(context.level().getLevel().dimension())) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        boolean forced = ManualStructurePlacement.isForced();
        int baseY = forced ? clampManualHeight(level, origin.getY()) : findOpenAltitude(level, origin);
        if (baseY == Integer.MIN_VALUE) {
            return false;
        }

        BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        // Clearing must run first so existing terrain above base does not survive inside the
        // tower; the island layers below base are not cleared and simply overwrite whatever is
        // there.
        clearBuildVolume(level, base);
        buildMainIsland(level, random, base);
        buildSatelliteIslands(level, random, base);
        buildBridges(level, random, base);
        buildTower(level, random, base);
        buildButtresses(level, random, base);
        // The ladder runs after buildTower so its ladder blocks replace floor cells, opening a
        // hole through each upper floor.
        buildCentralLadder(level, base);
        buildCrown(level, random, base);
        decorateFloors(level, base);
        placeEncounters(level, random, base);
        // Mobs are spawned last, after every block and chest is in place.
        if (ModConfig.FLOATING_INFERNAL_TOWER_SPAWN_MOBS.get()) {
            spawnDefenders(level, random, base);
        }
        return true;
    }

    /**
     * Keeps the island's bottom at least two blocks above the minimum build height and the soul
     * fire below the maximum. With limits 0 and 256 the range is 14..208, so a request of 250
     * becomes 208. If the range is inverted, Math.max makes the minimum win.
     */
    private static int clampManualHeight(WorldGenLevel level, int requestedY) {
        int minimum = level.getMinBuildHeight() + ISLAND_DEPTH + 2;
        int maximum = level.getMaxBuildHeight() - MAX_HEIGHT - 1;
        return Math.max(minimum, Math.min(maximum, requestedY));
    }

    /**
     * Tries the origin height, then alternates upward and downward in steps of two up to 14
     * blocks: 0, +2, -2, +4, -4 … +14, -14, 15 heights in all. The upward candidate is preferred
     * at each distance. Integer.MIN_VALUE signals that none passed.
     */
    private static int findOpenAltitude(WorldGenLevel level, BlockPos origin) {
        for (int distance = 0; distance <= 14; distance += 2) {
            int above = origin.getY() + distance;
            if (isOpenCandidate(level, origin.getX(), above, origin.getZ())) {
                return above;
            }
            // At distance 0 above and below are the same height, so the second check is skipped.
            if (distance > 0) {
                int below = origin.getY() - distance;
                if (isOpenCandidate(level, origin.getX(), below, origin.getZ())) {
                    return below;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean isOpenCandidate(WorldGenLevel level, int centerX, int baseY, int centerZ) {
        // Rejects heights where the island bottom would reach the minimum build height or the
        // spire would reach the maximum.
        if (baseY - ISLAND_DEPTH <= level.getMinBuildHeight() || baseY + MAX_HEIGHT >= level.getMaxBuildHeight()) {
            return false;
        }

        // Sample the island footprint, the underside and every tower tier; all must be air.
        int[][] islandSamples = {
                {0, 0}, {10, 0}, {-10, 0}, {0, 10}, {0, -10},
                {7, 7}, {7, -7}, {-7, 7}, {-7, -7},
                {14, 0}, {-14, 0}, {0, 14}, {0, -14}
        };
        for (int[] sample : islandSamples) {
            if (!isAir(level, centerX + sample[0], baseY, centerZ + sample[1])) {
                return false;
            }
        }
        // Probes nine blocks below base at the centre and four points five blocks out, where the
        // island is narrowing.
        int[][] undersideSamples = {{0, 0}, {5, 0}, {-5, 0}, {0, 5}, {0, -5}};
        for (int[] sample : undersideSamples) {
            if (!isAir(level, centerX + sample[0], baseY - 9, centerZ + sample[1])) {
                return false;
            }
        }
        // Each pair is a height offset and a horizontal radius, sampling the middle of each tower
        // tier and the spire. The centre and four cardinal points are checked at each one.
        int[][] tierSamples = {{5, 8}, {14, 7}, {23, 6}, {32, 5}, {43, 3}};
        for (int[] tier : tierSamples) {
            int y = baseY + tier[0];
            int radius = tier[1];
            for (int[] offset : new int[][]{{0, 0}, {radius, 0}, {-radius, 0}, {0, radius}, {0, -radius}}) {
                if (!isAir(level, centerX + offset[0], y, centerZ + offset[1])) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isAir(WorldGenLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).isAir();
    }

    /**
     * Visits every position of the 33×33×48 box from base upward, 52,272 in all. It writes air
     * only where the block is not already air, which avoids redundant writes.
     */
    private static void clearBuildVolume(WorldGenLevel level, BlockPos base) {
        for (int x = -BUILD_RADIUS; x <= BUILD_RADIUS; x++) {
            for (int z = -BUILD_RADIUS; z <= BUILD_RADIUS; z++) {
                for (int y = 0; y <= MAX_HEIGHT; y++) {
                    BlockPos pos = base.offset(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        setBlock(level, pos, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }

    private static void buildMainIsland(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Layers shrink from radius 11 at the top two layers by one per layer down to radius 1 at
        // depths 11 and 12, giving an inverted cone.
        for (int depth = 0; depth <= ISLAND_DEPTH; depth++) {
            int radius = switch (depth) {
                case 0, 1 -> 11;
                case 2 -> 10;
                case 3 -> 9;
                case 4 -> 8;
                case 5 -> 7;
                case 6 -> 6;
                case 7 -> 5;
                case 8 -> 4;
                case 9 -> 3;
                case 10 -> 2;
                default -> 1;
            };
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // The random term adds up to 2.4 to the squared radius, so edge cells are
                    // ragged. At radius 11, cell (11,1) has 122 against 121 plus a jitter and is
                    // placed when the draw is at least about 0.42, roughly 58% of the time.
                    if (x * x + z * z <= radius * radius + random.nextDouble() * 2.4) {
                        setBlock(level, base.offset(x, -depth, z), islandStone(random, depth == 0));
                    }
                }
            }
        }

        // Five roots hang below the island. The one at (0,-11,0) continues from the cone's tip and
        // the others from the middle layers. Each is 3 to 8 blocks long, with every third block
        // from the top a chain.
        for (BlockPos root : List.of(new BlockPos(0, -11, 0), new BlockPos(4, -7, 3), new BlockPos(-4, -7, -3), new BlockPos(3, -6, -4), new BlockPos(-3, -6, 4))) {
            int length = 3 + random.nextInt(6);
            for (int y = 0; y < length; y++) {
                setBlock(level, base.offset(root.getX(), root.getY() - y, root.getZ()), y % 3 == 2 ? Blocks.CHAIN.defaultBlockState() : islandStone(random, false));
            }
        }
    }

    /**
     * Each islet is centred 14 blocks out along a cardinal direction. Its six layers have radii 3,
     * 2, 2, 1, 1 and 0. The radius-3 top reaches in to distance 11, the edge of the main island.
     */
    private static void buildSatelliteIslands(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos center = base.relative(direction, 14);
            for (int depth = 0; depth <= 5; depth++) {
                int radius = depth == 0 ? 3 : depth <= 2 ? 2 : depth <= 4 ? 1 : 0;
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (x * x + z * z <= radius * radius) {
                            setBlock(level, center.offset(x, -depth, z), islandStone(random, depth == 0));
                        }
                    }
                }
            }
            setBlock(level, center.above(), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
            setBlock(level, center.above(2), Blocks.SOUL_LANTERN.defaultBlockState());
            // The chain starts at depth 6, just under the islet's one-block tip at depth 5, and
            // hangs five blocks.
            for (int y = 6; y <= 10; y++) {
                setBlock(level, center.below(y), Blocks.CHAIN.defaultBlockState());
            }
        }
    }

    /**
     * Each bridge is three slabs wide at base+1, level with the first tower floor. It spans
     * distances 9 to 12 between the main island edge and the satellite islet. Each slab has a 22%
     * chance of blackstone instead of nether brick.
     */
    private static void buildBridges(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Direction side = direction.getClockWise();
            for (int distance = 9; distance <= 12; distance++) {
                for (int width = -1; width <= 1; width++) {
                    BlockPos pos = base.relative(direction, distance).relative(side, width).above();
                    BlockState bridge = random.nextFloat() < 0.22F ? Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState() : Blocks.NETHER_BRICK_SLAB.defaultBlockState();
                    setBlock(level, pos, bridge);
                }
            }
            // Two chains per bridge sit on the island surface layer, two blocks to either side of
            // the bridge's centre line.
            for (int distance = 10; distance <= 12; distance++) {
                setBlock(level, base.relative(direction, distance).relative(side, 2), Blocks.CHAIN.defaultBlockState());
                setBlock(level, base.relative(direction, distance).relative(side, -2), Blocks.CHAIN.defaultBlockState());
            }
        }
    }

    /**
     * Each tier's roof height is the next tier's floor, so floors at 10, 19 and 28 are written
     * twice. The later, narrower tier re-rolls the inner cells and leaves the outer ring of the
     * wider roof.
     */
    private static void buildTower(WorldGenLevel level, RandomSource random, BlockPos base) {
        buildTier(level, random, base, 1, 10, 7, true);
        buildTier(level, random, base, 10, 19, 6, false);
        buildTier(level, random, base, 19, 28, 5, false);
        buildTier(level, random, base, 28, 37, 4, false);
    }

    /**
     * Fills the whole footprint at both floorY and roofY, then builds walls only on boundary cells
     * for the rows strictly between them.
     */
    private static void buildTier(WorldGenLevel level, RandomSource random, BlockPos base, int floorY, int roofY, int radius, boolean entrance) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (!insideOctagon(x, z, radius)) {
                    continue;
                }
                setBlock(level, base.offset(x, floorY, z), floorStone(random));
                setBlock(level, base.offset(x, roofY, z), floorStone(random));
            }
        }

        for (int y = floorY + 1; y < roofY; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (!insideOctagon(x, z, radius) || !isBoundary(x, z, radius)) {
                        continue;
                    }
                    // Only the entrance tier gets a doorway. It is a two-high opening in the
                    // negative-z wall at x=0, covering floorY+1 and floorY+2.
                    boolean doorway = entrance && z == -radius && x == 0 && y <= floorY + 2;
                    // Iron-bar windows sit four blocks above the floor at the midpoint of each of
                    // the four walls.
                    boolean cardinalWindow = y == floorY + 4 && ((x == 0 && Math.abs(z) == radius) || (z == 0 && Math.abs(x) == radius));
                    if (doorway) {
                        setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    } else if (cardinalWindow) {
                        setBlock(level, base.offset(x, y, z), Blocks.IRON_BARS.defaultBlockState());
                    } else {
                        // The first and last wall rows use the reinforced mix, biased toward
                        // polished bricks.
                        setBlock(level, base.offset(x, y, z), towerStone(random, y == floorY + 1 || y == roofY - 1));
                    }
                }
            }
        }
    }

    /**
     * Each buttress steps down away from the tower: heights for distances 7 to 11 are 8, 6, 4, 2
     * and 1. At distance 11 the formula gives 0, so Math.max lifts it to 1. Because this runs
     * after buildTower, the distance-7 column replaces the first tier's wall cells at each wall
     * midpoint.
     */
    private static void buildButtresses(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int distance = 7; distance <= 11; distance++) {
                int height = Math.max(1, 8 - (distance - 7) * 2);
                BlockPos foot = base.relative(direction, distance);
                for (int y = 1; y <= height; y++) {
                    setBlock(level, foot.above(y), towerStone(random, y == 1 || y == height));
                }
            }
            // Chains sit one row above the tallest buttress step, at y=9.
            for (int distance = 8; distance <= 10; distance++) {
                setBlock(level, base.relative(direction, distance).above(9), Blocks.CHAIN.defaultBlockState());
            }
        }
    }

    private static void buildCentralLadder(WorldGenLevel level, BlockPos base) {
        // A south-facing ladder is supported by the block to its north, so each ladder at z=1
        // rests on the stone column at z=0.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = 2; y <= 38; y++) {
            // The column uses gilded blackstone at y=9, 18, 27 and 36, the rows just under each
            // roof.
            setBlock(level, base.offset(0, y, 0), y % 9 == 0 ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            setBlock(level, base.offset(0, y, 1), ladder);
        }
        // At each upper floor, the ladder has just cut a hole at (0,floor,1). Iron bars go into
        // the three floor cells bordering it on the east, west and south.
        for (int floor : new int[]{10, 19, 28, 37}) {
            setBlock(level, base.offset(1, floor, 1), Blocks.IRON_BARS.defaultBlockState());
            setBlock(level, base.offset(-1, floor, 1), Blocks.IRON_BARS.defaultBlockState());
            setBlock(level, base.offset(0, floor, 2), Blocks.IRON_BARS.defaultBlockState());
        }
    }

    private static void buildCrown(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Wall blocks stand on every other boundary cell of the radius-4 top roof,
                // alternating by the parity of x+z. The + is evaluated before &.
                if (insideOctagon(x, z, 4) && isBoundary(x, z, 4) && (x + z & 1) == 0) {
                    setBlock(level, base.offset(x, 38, z), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
                }
            }
        }

        // A hollow 5×5 ring of walls rises from y=39 to 44, with reinforced rows at its bottom and
        // top, and is capped by a solid slab at 45.
        for (int y = 39; y <= 44; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    if (Math.abs(x) == 2 || Math.abs(z) == 2) {
                        setBlock(level, base.offset(x, y, z), towerStone(random, y == 39 || y == 44));
                    }
                }
            }
        }
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(x, 45, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
        // Soul fire is placed on soul soil, the block that makes fire burn as soul fire in this
        // game.
        setBlock(level, base.offset(0, 46, 0), Blocks.SOUL_SOIL.defaultBlockState());
        setBlock(level, base.offset(0, 47, 0), Blocks.SOUL_FIRE.defaultBlockState());

        // Four chain arms stick out from the spire at y=42, at distances 3 to 5, each ending in a
        // soul lantern at distance 6.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int distance = 3; distance <= 5; distance++) {
                setBlock(level, base.relative(direction, distance).above(42), Blocks.CHAIN.defaultBlockState());
            }
            setBlock(level, base.relative(direction, 6).above(42), Blocks.SOUL_LANTERN.defaultBlockState());
        }
    }

    private static void decorateFloors(WorldGenLevel level, BlockPos base) {
        // Each lantern sits one row under a tier roof with HANGING set, so it is attached to the
        // roof above.
        BlockState hangingLantern = Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
        for (int roof : new int[]{9, 18, 27, 36}) {
            setBlock(level, base.offset(3, roof, 0), hangingLantern);
            setBlock(level, base.offset(-3, roof, 0), hangingLantern);
        }

        setBlock(level, base.offset(-4, 2, -3), Blocks.SMITHING_TABLE.defaultBlockState());
        setBlock(level, base.offset(4, 2, 3), Blocks.ANVIL.defaultBlockState());
        // This fence gate lands on the lower cell of the first tier's doorway at (0,2,-radius).
        setBlock(level, base.offset(0, 2, -7), Blocks.CRIMSON_FENCE_GATE.defaultBlockState());

        setBlock(level, base.offset(-3, 11, 3), Blocks.BREWING_STAND.defaultBlockState());
        setBlock(level, base.offset(3, 20, -3), Blocks.SOUL_SAND.defaultBlockState());
        setBlock(level, base.offset(-2, 29, -2), Blocks.LODESTONE.defaultBlockState());
        setBlock(level, base.offset(2, 29, -3), Blocks.GOLD_BLOCK.defaultBlockState());
    }

    /**
     * Each tier gets one chest and one spawner on the row above its floor (y=2, 11, 20 and 29),
     * with a loot table and mob type specific to that tier.
     */
    private static void placeEncounters(WorldGenLevel level, RandomSource random, BlockPos base) {
        placeLoot(level, random, base.offset(-4, 2, 3), BuiltInLootTables.BASTION_HOGLIN_STABLE);
        placeLoot(level, random, base.offset(3, 11, 2), BuiltInLootTables.NETHER_BRIDGE);
        placeLoot(level, random, base.offset(-2, 20, -2), BuiltInLootTables.BASTION_BRIDGE);
        placeLoot(level, random, base.offset(2, 29, -1), BuiltInLootTables.BASTION_TREASURE);
        StructureSpawnerSupport.place(level, random, base.offset(3, 2, -2), EntityType.ZOMBIFIED_PIGLIN);
        StructureSpawnerSupport.place(level, random, base.offset(-3, 11, -2), EntityType.BLAZE);
        StructureSpawnerSupport.place(level, random, base.offset(2, 20, 2), EntityType.WITHER_SKELETON);
        StructureSpawnerSupport.place(level, random, base.offset(-2, 29, 1), EntityType.MAGMA_CUBE);
    }

    /**
     * Places the chest, then hands its position, the table and this structure's loot profile to
     * StructureLootSupport.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable, StructureLootSupport.LootProfile.FLOATING_INFERNAL_TOWER);
    }

    /**
     * Spawns one configured-size group per tier, each standing on the row above that tier's floor.
     */
    private static void spawnDefenders(WorldGenLevel level, RandomSource random, BlockPos base) {
        spawnGroup(level, random, EntityType.ZOMBIFIED_PIGLIN, List.of(base.offset(-4, 2, -2), base.offset(4, 2, -2), base.offset(-3, 2, 3), base.offset(3, 2, 3), base.offset(0, 2, -4)), ModConfig.FLOATING_INFERNAL_TOWER_ZOMBIFIED_PIGLIN_COUNT.get());
        spawnGroup(level, random, EntityType.BLAZE, List.of(base.offset(-3, 12, -2), base.offset(3, 12, -2), base.offset(-2, 12, 3), base.offset(2, 12, 3)), ModConfig.FLOATING_INFERNAL_TOWER_BLAZE_COUNT.get());
        spawnGroup(level, random, EntityType.WITHER_SKELETON, List.of(base.offset(-3, 20, 0), base.offset(3, 20, 0), base.offset(0, 20, -3), base.offset(0, 20, 3)), ModConfig.FLOATING_INFERNAL_TOWER_WITHER_SKELETON_COUNT.get());
        spawnGroup(level, random, EntityType.PIGLIN_BRUTE, List.of(base.offset(-2, 29, 2), base.offset(2, 29, 2)), ModConfig.FLOATING_INFERNAL_TOWER_PIGLIN_BRUTE_COUNT.get());
    }

    /**
     * Cycles through the positions with index modulo size. Count 7 over 5 positions uses positions
     * 0 to 4, then 0 and 1 again, so several mobs can share a block. A count of zero or less
     * spawns nothing.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // Entity creation can return null, in which case that slot is skipped without
            // retrying.
            if (mob == null) {
                continue;
            }
            // Centres the mob on the block's x and z with a random yaw.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Runs the spawn finalisation through Forge with the STRUCTURE reason, so listeners
            // can adjust equipment and data before the mob is added.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Persistence stops the mob from despawning when players are far away.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * Accepts the (2r+1) square minus only its four corner cells. Radius 7 gives 225 − 4 = 221
     * cells.
     */
    private static boolean insideOctagon(int x, int z, int radius) {
        return Math.abs(x) <= radius && Math.abs(z) <= radius && (Math.abs(x) != radius || Math.abs(z) != radius);
    }

    /**
     * A cell is boundary if any of its four direct neighbours falls outside the shape. At radius
     * 7, (7,6) is boundary because (8,6) is outside, while (6,6) is not because all its neighbours
     * are inside.
     */
    private static boolean isBoundary(int x, int z, int radius) {
        return !insideOctagon(x - 1, z, radius) || !insideOctagon(x + 1, z, radius)
                || !insideOctagon(x, z - 1, radius) || !insideOctagon(x, z + 1, radius);
    }

    /**
     * Uses one roll against cumulative thresholds. Surface layers get 8% gilded blackstone, 10%
     * magma, 10% basalt, 22% blackstone, 18% polished blackstone and 32% netherrack. Lower layers
     * skip the first two, so rolls below 0.28 all give basalt.
     */
    private static BlockState islandStone(RandomSource random, boolean surface) {
        float roll = random.nextFloat();
        if (surface && roll < 0.08F) {
            return Blocks.GILDED_BLACKSTONE.defaultBlockState();
        }
        if (surface && roll < 0.18F) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (roll < 0.28F) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (roll < 0.5F) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.68F) {
            return Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        }
        return Blocks.NETHERRACK.defaultBlockState();
    }

    /**
     * Floor and roof mix: 18% cracked bricks, 18% nether bricks, 10% gilded blackstone and 54%
     * polished blackstone bricks.
     */
    private static BlockState floorStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.36F) {
            return Blocks.NETHER_BRICKS.defaultBlockState();
        }
        if (roll < 0.46F) {
            return Blocks.GILDED_BLACKSTONE.defaultBlockState();
        }
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Reinforced rows first take polished bricks with 56% chance. Otherwise a second roll uses the
     * normal mix of 18, 18, 14, 18 and 32%. Polished bricks overall come to 0.56 + 0.44 × 0.32 ≈
     * 70% for reinforced rows, against 32% for plain rows.
     */
    private static BlockState towerStone(RandomSource random, boolean reinforced) {
        if (reinforced && random.nextFloat() < 0.56F) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.36F) {
            return Blocks.RED_NETHER_BRICKS.defaultBlockState();
        }
        if (roll < 0.50F) {
            return Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.68F) {
            return Blocks.NETHER_BRICKS.defaultBlockState();
        }
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Flag 2 sends the change to clients without triggering neighbour block updates. Adjacent
     * blocks written during generation therefore do not react to each other mid-build.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 2);
    }
}
