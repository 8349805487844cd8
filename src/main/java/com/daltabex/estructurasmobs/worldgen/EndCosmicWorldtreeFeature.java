/*
 * Builds a large tree-shaped structure in the End. place checks a config switch and the dimension.
 * placeAtSurface then either takes the origin height as given, when placement is forced, or
 * searches for a level end stone site and checks that the trunk line and branch tips are open air.
 * It then runs the build steps in a fixed order, and each later step overwrites what earlier ones
 * laid. The helpers trunkX, trunkZ, trunkRadius, branchMaximum and branchHeight are shared by the
 * trunk, stair, branch, canopy, pod and encounter steps, which keeps them aligned. Persistent mobs
 * are added last when the config allows.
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
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

public final class EndCosmicWorldtreeFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    private static final int RADIUS = 32;
    /**
     * Vertical reach above the base: the crown's end rod tops out at 59 and the highest phantom
     * spot is at 60. Clearance, the cleared column and the build-limit checks all use this value.
     */
    private static final int MAX_HEIGHT = 60;
    /**
     * Indices 0 to 3 are +x, -x, +z and -z, and 4 to 7 are the diagonals. Pod, encounter and
     * shulker loops walk only the first four, and branchHeight takes the index modulo 4, so this
     * order matters.
     */
    private static final int[][] DIRECTIONS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {-1, 1}, {1, -1}, {-1, -1}
    };
    /**
     * The 16 cells of a square ring two blocks out from the trunk center, each one block from the
     * next, with the last next to the first. buildInteriorSpiral climbs one cell per block of
     * height, so it goes round once every 16 blocks.
     */
    private static final int[][] SPIRAL_PATH = {
            {-2, -2}, {-1, -2}, {0, -2}, {1, -2}, {2, -2},
            {2, -1}, {2, 0}, {2, 1}, {2, 2},
            {1, 2}, {0, 2}, {-1, 2}, {-2, 2},
            {-2, 1}, {-2, 0}, {-2, -1}
    };

    public EndCosmicWorldtreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public int manualClearanceBelow() {
        // Foundation columns start one block under the base floor and run 11 blocks down, to base
        // - 11.
        return 13;
    }

    @Override
    public int manualClearanceAbove() {
        return MAX_HEIGHT;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Places nothing and returns false when the config switch is off or the level is not the
        // End.
        if (!ModConfig.ENABLE_END_COSMIC_WORLDTREE.get()
                || !Level.END.equals(context.level().getLevel().dimension())) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement builds at the origin's own height and skips both the site survey and
        // the air checks.
        boolean force = ManualStructurePlacement.isForced();
        int groundY = force
                ? origin.getY()
                : inspectSite(level, origin);
        // Integer.MIN_VALUE is the survey's no-site result. The other tests reject a base whose
        // 60-block top would reach the build limit, or one too near the world's minimum height for
        // the foundation columns.
        if (groundY == Integer.MIN_VALUE
                || groundY + MAX_HEIGHT >= level.getMaxBuildHeight()
                || groundY - 12 <= level.getMinBuildHeight()) {
            return false;
        }

        // Keeps the origin's x and z and takes only the height from the survey.
        BlockPos base = new BlockPos(origin.getX(), groundY, origin.getZ());
        if (!force && !hasCrownClearance(level, base)) {
            return false;
        }

        // Clearing runs first so the build sits in empty space. The spiral must follow the trunk
        // because it cuts openings in the trunk's floors. Encounters go last so chests and
        // spawners replace whatever occupied their spots.
        clearStructureSpace(level, base);
        buildRootNetwork(level, random, base);
        buildTrunk(level, random, base);
        buildInteriorSpiral(level, base);
        buildGreatBranches(level, random, base);
        buildCrystalCanopy(level, random, base);
        buildHangingPods(level, random, base);
        buildCrownBloom(level, random, base);
        decorateBase(level, random, base);
        placeEncounters(level, random, base);
        return true;
    }

    // Samples a 7x7 grid of end stone surfaces; the site needs nearly full coverage and at most 10 blocks of relief.
    private static int inspectSite(WorldGenLevel level, BlockPos origin) {
        // The window runs from at most 30 above the origin down to at most 52 below it. The top is
        // capped so a base found there leaves MAX_HEIGHT under the build limit, and the bottom
        // stays at least 14 above the world's minimum. If the caps push maxY below minY, every
        // sample fails.
        int maxY = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 30);
        int minY = Math.max(level.getMinBuildHeight() + 14, origin.getY() - 52);
        int samples = 0;
        int minGround = Integer.MAX_VALUE;
        int maxGround = Integer.MIN_VALUE;

        // Offsets -24 to 24 in steps of 8 give a 7 by 7 grid, so 49 samples.
        for (int xOffset = -24; xOffset <= 24; xOffset += 8) {
            for (int zOffset = -24; zOffset <= 24; zOffset += 8) {
                int groundY = findEndStoneSurface(level, origin.getX() + xOffset, origin.getZ() + zOffset, maxY, minY);
                if (groundY != Integer.MIN_VALUE) {
                    samples++;
                    minGround = Math.min(minGround, groundY);
                    maxGround = Math.max(maxGround, groundY);
                }
            }
        }

        // A site needs a surface at 28 or more of the 49 samples, with a spread of 10 or less. The
        // highest sample is returned: for samples from 60 to 68 the base is at 68, and lower
        // ground lies below it.
        if (samples < 28 || maxGround - minGround > 10) {
            return Integer.MIN_VALUE;
        }
        return maxGround;
    }

    /**
     * Scans down from maxY for the first end stone block with two air blocks over it and returns
     * the y of the first air block, where the base floor will go. End stone at 60 with air at 61
     * and 62 gives 61. Returns Integer.MIN_VALUE when nothing in the window qualifies.
     */
    private static int findEndStoneSurface(WorldGenLevel level, int x, int z, int maxY, int minY) {
        for (int y = maxY; y >= minY; y--) {
            BlockPos ground = new BlockPos(x, y, z);
            if (level.getBlockState(ground).is(Blocks.END_STONE)
                    && level.getBlockState(ground.above()).isAir()
                    && level.getBlockState(ground.above(2)).isAir()) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean hasCrownClearance(WorldGenLevel level, BlockPos base) {
        // Samples the trunk's centerline at 8, 16 and so on up to 56, shifting with trunkX and
        // trunkZ as the trunk leans. Any non-air sample rejects the site.
        for (int y = 8; y <= MAX_HEIGHT; y += 8) {
            if (!level.getBlockState(base.offset(trunkX(y), y, trunkZ(y))).isAir()) {
                return false;
            }
        }
        // Each tip is probed at three heights around where its crystal cluster will sit. For the
        // east branch (tip 26, height 35) that is y 30, 37 and 44 at x 26. Only these sparse
        // points are tested, so blocks between them do not stop placement.
        for (int directionIndex = 0; directionIndex < DIRECTIONS.length; directionIndex++) {
            int[] direction = DIRECTIONS[directionIndex];
            int tip = branchMaximum(direction);
            int x = direction[0] * tip;
            int z = direction[1] * tip;
            int y = branchHeight(directionIndex, tip, tip) + 2;
            for (int yOffset = -7; yOffset <= 7; yOffset += 7) {
                if (!level.getBlockState(base.offset(x, y + yOffset, z)).isAir()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears in three parts and keeps the base layer: a 17 by 17 column over the trunk from 1 to
     * 60 up, a 5-wide tunnel from 3 below to 6 above each branch from step 4 to its tip, and a box
     * around each cardinal pod.
     */
    private static void clearStructureSpace(WorldGenLevel level, BlockPos base) {
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (int dy = 1; dy <= MAX_HEIGHT; dy++) {
                    clearBlock(level, base.offset(dx, dy, dz));
                }
            }
        }

        for (int directionIndex = 0; directionIndex < DIRECTIONS.length; directionIndex++) {
            int[] direction = DIRECTIONS[directionIndex];
            int tip = branchMaximum(direction);
            for (int step = 4; step <= tip; step++) {
                int x = direction[0] * step;
                int z = direction[1] * step;
                int y = branchHeight(directionIndex, step, tip);
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        for (int dy = -3; dy <= 6; dy++) {
                            clearBlock(level, base.offset(x + dx, y + dy, z + dz));
                        }
                    }
                }
            }
        }

        for (int directionIndex = 0; directionIndex < 4; directionIndex++) {
            int[] direction = DIRECTIONS[directionIndex];
            int tip = branchMaximum(direction);
            int centerX = direction[0] * tip;
            int centerZ = direction[1] * tip;
            // The box spans 11 by 13 by 11 around the pod center, 10 below the tip. That is one
            // block wider each way than the shell built in buildHangingPods.
            int centerY = branchHeight(directionIndex, tip, tip) - 10;
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    for (int dy = -6; dy <= 6; dy++) {
                        clearBlock(level, base.offset(centerX + dx, centerY + dy, centerZ + dz));
                    }
                }
            }
        }
    }

    /**
     * Lays eight root arms, each block resting on a support column, then a solid disc of radius 7
     * as the trunk's ground floor.
     */
    private static void buildRootNetwork(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int[] direction : DIRECTIONS) {
            // Diagonal arms are 21 steps and cardinal ones 30. The side vector is the direction
            // turned a quarter turn, so an arm's width runs across it.
            int length = direction[0] != 0 && direction[1] != 0 ? 21 : 30;
            int sideX = -direction[1];
            int sideZ = direction[0];
            for (int step = 1; step <= length; step++) {
                // Arms narrow and sink with distance. Width is 5 for steps 1 to 6 and 4 for 7 to
                // 13, reaching 1 from step 28. Height falls from 4 at steps 1 to 5 to 0 from step
                // 24; at step 12, width is 4 and height 2.
                int width = Math.max(1, 5 - step / 7);
                int y = Math.max(0, 4 - step / 6);
                for (int side = -width; side <= width; side++) {
                    int x = direction[0] * step + sideX * side;
                    int z = direction[1] * step + sideZ * side;
                    // Inside the trunk's radius 7 the floor below builds the ground, so the arms
                    // leave its ground floor and doorway open.
                    if (x * x + z * z <= 49) {
                        continue;
                    }
                    BlockPos root = base.offset(x, y, z);
                    setBlock(level, root, rootPalette(random));
                    // Arms 3 or more wide get a raised spine over their middle three columns, so
                    // at step 12 the arm's top is at 3.
                    if (width >= 3 && Math.abs(side) <= 1) {
                        setBlock(level, root.above(), trunkPalette(random));
                    }
                    // Every root block gets a column under it, so a root at height 4 is backed
                    // down to 7 below base.
                    supportRoot(level, random, root.below());
                }
            }
        }

        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                if (dx * dx + dz * dz <= 49) {
                    BlockPos floor = base.offset(dx, 0, dz);
                    setBlock(level, floor, rootPalette(random));
                    supportRoot(level, random, floor.below());
                }
            }
        }
    }

    /**
     * Writes 11 blocks straight down whatever is there, so roots over a drop become pillars. The
     * top three use the root palette and the rest the foundation palette.
     */
    private static void supportRoot(WorldGenLevel level, RandomSource random, BlockPos start) {
        BlockPos.MutableBlockPos mutable = start.mutable();
        for (int depth = 0; depth < 11; depth++) {
            setBlock(level, mutable.immutable(), depth < 3 ? rootPalette(random) : foundationPalette(random));
            mutable.move(Direction.DOWN);
        }
    }

    /**
     * Builds the hollow trunk from base level to 41 up, one ring per layer around a center that
     * shifts with trunkX and trunkZ. A solid floor goes in every 10 layers.
     */
    private static void buildTrunk(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 0; y <= 41; y++) {
            int centerX = trunkX(y);
            int centerZ = trunkZ(y);
            int radius = trunkRadius(y);
            // The wall is the band between radius - 2 and radius. Below 8 that is squared
            // distances 25 to 49, a 3-thick ring around a 9-wide hollow.
            int innerRadius = Math.max(1, radius - 2);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distance = dx * dx + dz * dz;
                    boolean wall = distance <= radius * radius && distance >= innerRadius * innerRadius;
                    // This leaves a 3-wide, 4-high doorway through the whole wall on the +z side
                    // at y 1 to 4, leading toward the spawner at (0, 1, 3).
                    boolean habitableEntrance = y >= 1 && y <= 4 && dz >= innerRadius && Math.abs(dx) <= 1;
                    if (wall && !habitableEntrance) {
                        // On layers divisible by 3, crying obsidian gets an extra 12 percent
                        // chance on top of the trunk palette's own share.
                        BlockState state = random.nextFloat() < 0.12F && y % 3 == 0
                                ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                                : trunkPalette(random);
                        setBlock(level, base.offset(centerX + dx, y, centerZ + dz), state);
                    }
                }
            }

            // Floors at 0, 10, 20, 30 and 40 fill the hollow. The one at 0 replaces the disc laid
            // by buildRootNetwork.
            if (y % 10 == 0) {
                for (int dx = -innerRadius; dx <= innerRadius; dx++) {
                    for (int dz = -innerRadius; dz <= innerRadius; dz++) {
                        if (dx * dx + dz * dz <= innerRadius * innerRadius) {
                            setBlock(level, base.offset(centerX + dx, y, centerZ + dz), interiorPalette(random));
                        }
                    }
                }
            }
        }

        // Glass goes 3 blocks out from the shifted center on each axis at 8, 18, 28 and 38. With
        // radii 6, 6, 5 and 4 there, the first two fall inside the hollow and the last two in the
        // wall.
        for (int y : new int[]{8, 18, 28, 38}) {
            int centerX = trunkX(y);
            int centerZ = trunkZ(y);
            for (int[] opening : new int[][]{{3, 0}, {-3, 0}, {0, 3}, {0, -3}}) {
                setBlock(level, base.offset(centerX + opening[0], y, centerZ + opening[1]),
                        Blocks.MAGENTA_STAINED_GLASS.defaultBlockState());
            }
        }
    }

    /**
     * Places one stair per height from 1 to 40 along SPIRAL_PATH around the current trunk center,
     * each facing the next cell so it climbs toward it. At y 1 the stair is at (-2, -2), facing
     * east toward (-1, -2).
     */
    private static void buildInteriorSpiral(WorldGenLevel level, BlockPos base) {
        for (int y = 1; y <= 40; y++) {
            int[] current = SPIRAL_PATH[(y - 1) % SPIRAL_PATH.length];
            int[] next = SPIRAL_PATH[y % SPIRAL_PATH.length];
            int centerX = trunkX(y);
            int centerZ = trunkZ(y);
            BlockPos stair = base.offset(centerX + current[0], y, centerZ + current[1]);
            Direction facing = horizontalDirection(next[0] - current[0], next[1] - current[1]);
            setBlock(level, stair, Blocks.PURPUR_STAIRS.defaultBlockState().setValue(StairBlock.FACING, facing));
            // Clearing above each stair, and one up and inward, gives headroom and cuts through
            // the floor above. The stair at 9 sits at (2, 2) and clears (2, 10, 2) and (1, 10, 1)
            // in the floor at 10.
            clearBlock(level, stair.above());
            // Integer.compare against 0 gives the sign, so the inward step moves one block toward
            // the center on each off-center axis; for (-2, -2) it is (1, 1).
            int inwardX = Integer.compare(-current[0], 0);
            int inwardZ = Integer.compare(-current[1], 0);
            clearBlock(level, stair.offset(inwardX, 1, inwardZ));
        }
    }

    /**
     * Ties go to the x axis, and a zero vector gives EAST. Positive x is east and positive z is
     * south.
     */
    private static Direction horizontalDirection(int x, int z) {
        if (Math.abs(x) >= Math.abs(z)) {
            return x >= 0 ? Direction.EAST : Direction.WEST;
        }
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Lays each branch as a flat strip from step 2 to its tip at branchHeight. It adds an
     * under-layer below the middle and amethyst studs on top.
     */
    private static void buildGreatBranches(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int directionIndex = 0; directionIndex < DIRECTIONS.length; directionIndex++) {
            int[] direction = DIRECTIONS[directionIndex];
            int tip = branchMaximum(direction);
            int sideX = -direction[1];
            int sideZ = direction[0];
            for (int step = 2; step <= tip; step++) {
                int x = direction[0] * step;
                int z = direction[1] * step;
                int y = branchHeight(directionIndex, step, tip);
                // For the east branch (tip 26) the strip is 7 wide for steps 2 to 8, 5 wide for 9
                // to 19, and one block for 20 to 26. The under-layer stops after step 21.
                int width = step < 9 ? 3 : (step < tip - 6 ? 2 : 1);
                for (int side = -width; side <= width; side++) {
                    BlockPos branch = base.offset(x + sideX * side, y, z + sideZ * side);
                    setBlock(level, branch, branchPalette(random));
                    if (Math.abs(side) <= 1 && step < tip - 4) {
                        setBlock(level, branch.below(), trunkPalette(random));
                    }
                }
                // Studs sit on the center line at steps 6, 12, 18 and 24.
                if (step % 6 == 0) {
                    setBlock(level, base.offset(x, y + 1, z), Blocks.AMETHYST_BLOCK.defaultBlockState());
                }
            }
        }
    }

    private static void buildCrystalCanopy(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int directionIndex = 0; directionIndex < DIRECTIONS.length; directionIndex++) {
            int[] direction = DIRECTIONS[directionIndex];
            int tip = branchMaximum(direction);
            int x = direction[0] * tip;
            int z = direction[1] * tip;
            // Each cluster is centered 3 above its tip, 38 for the east branch, inside the range
            // hasCrownClearance probed.
            int y = branchHeight(directionIndex, tip, tip) + 3;
            buildCrystalCluster(level, random, base.offset(x, y, z), 6, 5, 6);
        }
    }

    /**
     * Fills an ellipsoid whose cells have normalized squared distance of 1 or less. The center
     * amethyst and end rod are written after the loop, so nothing in it replaces them.
     */
    private static void buildCrystalCluster(WorldGenLevel level, RandomSource random, BlockPos center,
                                            int radiusX, int radiusY, int radiusZ) {
        for (int dx = -radiusX; dx <= radiusX; dx++) {
            for (int dy = -radiusY; dy <= radiusY; dy++) {
                for (int dz = -radiusZ; dz <= radiusZ; dz++) {
                    // With radii 6, 5, 6, cell (3, 0, 3) has density 0.5 and is always filled,
                    // while (2, 0, 2) at about 0.22 is core. The core roll draws from random only
                    // for core cells, because the density test runs first.
                    double density = ((double) (dx * dx)) / (radiusX * radiusX)
                            + ((double) (dy * dy)) / (radiusY * radiusY)
                            + ((double) (dz * dz)) / (radiusZ * radiusZ);
                    if (density > 1.0D) {
                        continue;
                    }
                    // The core stays mostly hollow; only a few scattered blocks fill it.
                    if (density < 0.48D && random.nextFloat() > 0.18F) {
                        continue;
                    }
                    setBlock(level, center.offset(dx, dy, dz), canopyPalette(random));
                }
            }
        }
        setBlock(level, center, Blocks.AMETHYST_BLOCK.defaultBlockState());
        setBlock(level, center.above(), Blocks.END_ROD.defaultBlockState());
    }

    /**
     * Hangs a pod from each cardinal tip: a chain, a hollow ellipsoid shell, a floor and an end
     * rod. For the east branch at 35, the pod center is 25, the chain is written from 34 down to
     * 30, and the floor is at 22.
     */
    private static void buildHangingPods(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int directionIndex = 0; directionIndex < 4; directionIndex++) {
            int[] direction = DIRECTIONS[directionIndex];
            int tip = branchMaximum(direction);
            int branchX = direction[0] * tip;
            int branchZ = direction[1] * tip;
            int branchY = branchHeight(directionIndex, tip, tip);
            int podCenterY = branchY - 10;
            for (int y = branchY - 1; y >= podCenterY + 5; y--) {
                setBlock(level, base.offset(branchX, y, branchZ), Blocks.CHAIN.defaultBlockState());
            }

            for (int dx = -4; dx <= 4; dx++) {
                for (int dy = -5; dy <= 5; dy++) {
                    for (int dz = -4; dz <= 4; dz++) {
                        double density = dx * dx / 16.0D
                                + dy * dy / 25.0D
                                + dz * dz / 16.0D;
                        // Shell cells have normalized squared distance between 0.56 and 1 in a 9
                        // by 11 by 9 box, which leaves a hollow inside.
                        boolean shell = density <= 1.0D && density >= 0.56D;
                        boolean doorway = dy >= -3 && dy <= -1 && Math.abs(dx) <= 1 && Math.abs(dz) <= 1
                                && (dx * direction[0] + dz * direction[1]) < 0;
                        if (shell && !doorway) {
                            setBlock(level, base.offset(branchX + dx, podCenterY + dy, branchZ + dz), podPalette(random));
                        }
                    }
                }
            }

            // The radius 3 floor, 3 below the center, is written after the shell, so it replaces
            // the shell blocks it overlaps on that layer.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    if (dx * dx + dz * dz <= 9) {
                        setBlock(level, base.offset(branchX + dx, podCenterY - 3, branchZ + dz), interiorPalette(random));
                    }
                }
            }
            setBlock(level, base.offset(branchX, podCenterY + 3, branchZ), Blocks.END_ROD.defaultBlockState());
        }
    }

    /**
     * Builds a solid bulb from 42 to 57 up, centered on the base column rather than the leaning
     * trunk, then eight petal arms and a tip.
     */
    private static void buildCrownBloom(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 42; y <= 57; y++) {
            int layer = y - 42;
            // The radius grows one every two layers, from 2 at 42 to 5 at 49, jumps to 6 at 50 and
            // shrinks back to 2 at 57. The sum test trims corners: at radius 6, (6, 6) is cut but
            // (6, 1) is kept.
            int radius = layer <= 7 ? 2 + layer / 2 : Math.max(1, 6 - (layer - 7) / 2);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1) {
                        setBlock(level, base.offset(dx, y, dz), crownPalette(random));
                    }
                }
            }
        }

        for (int[] direction : DIRECTIONS) {
            int length = direction[0] != 0 && direction[1] != 0 ? 7 : 10;
            for (int step = 1; step <= length; step++) {
                int x = direction[0] * step;
                int z = direction[1] * step;
                // Petals rise one block every two steps from 46, so a cardinal petal ends at 51
                // and a diagonal one at 49. Each block gets glass above it, and every third step
                // gets amethyst two above.
                int y = 46 + step / 2;
                setBlock(level, base.offset(x, y, z), crownPalette(random));
                setBlock(level, base.offset(x, y + 1, z), random.nextBoolean()
                        ? Blocks.MAGENTA_STAINED_GLASS.defaultBlockState()
                        : Blocks.PURPLE_STAINED_GLASS.defaultBlockState());
                if (step % 3 == 0) {
                    setBlock(level, base.offset(x, y + 2, z), Blocks.AMETHYST_BLOCK.defaultBlockState());
                }
            }
        }

        // The tip sits just above the bulb's top layer at 57.
        setBlock(level, base.offset(0, 58, 0), Blocks.AMETHYST_BLOCK.defaultBlockState());
        setBlock(level, base.offset(0, 59, 0), Blocks.END_ROD.defaultBlockState());
    }

    /**
     * Puts crying obsidian, topped by an end rod or amethyst cluster, at eight points about 12
     * out. End stone with a chorus flower goes at four points 9 out along the axes.
     */
    private static void decorateBase(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int[] pillar : new int[][]{
                {-11, -5}, {-11, 5}, {11, -5}, {11, 5},
                {-5, -11}, {5, -11}, {-5, 11}, {5, 11}
        }) {
            setBlock(level, base.offset(pillar[0], 1, pillar[1]), Blocks.CRYING_OBSIDIAN.defaultBlockState());
            setBlock(level, base.offset(pillar[0], 2, pillar[1]), random.nextBoolean()
                    ? Blocks.END_ROD.defaultBlockState()
                    : Blocks.AMETHYST_CLUSTER.defaultBlockState());
        }

        for (int[] flower : new int[][]{{-9, 0}, {9, 0}, {0, -9}, {0, 9}}) {
            setBlock(level, base.offset(flower[0], 0, flower[1]), Blocks.END_STONE.defaultBlockState());
            setBlock(level, base.offset(flower[0], 1, flower[1]), Blocks.CHORUS_FLOWER.defaultBlockState());
        }
    }

    private static void placeEncounters(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The first chest is on the ground floor, opposite the +z doorway. The others sit above
        // the floors at 20 and 40, and one goes in each pod one above its floor, using the pod
        // height from buildHangingPods.
        placeLoot(level, random, base.offset(0, 1, -3), BuiltInLootTables.SIMPLE_DUNGEON);
        placeLoot(level, random, base.offset(2, 21, 0), BuiltInLootTables.STRONGHOLD_LIBRARY);
        placeLoot(level, random, base.offset(0, 41, 0), BuiltInLootTables.END_CITY_TREASURE);
        for (int directionIndex = 0; directionIndex < 4; directionIndex++) {
            int[] direction = DIRECTIONS[directionIndex];
            int tip = branchMaximum(direction);
            int branchX = direction[0] * tip;
            int branchZ = direction[1] * tip;
            int podCenterY = branchHeight(directionIndex, tip, tip) - 10;
            placeLoot(level, random, base.offset(branchX, podCenterY - 2, branchZ), BuiltInLootTables.END_CITY_TREASURE);
        }

        // Spawner sites: the ground floor toward the doorway, the level of the chest at 21, the
        // east pod, and above the top floor.
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, 3), EntityType.ENDERMAN);
        StructureSpawnerSupport.place(level, random, base.offset(-1, 21, 0), EntityType.ENDERMITE);
        int eastTip = branchMaximum(DIRECTIONS[0]);
        int podCenterY = branchHeight(0, eastTip, eastTip) - 10;
        // This is on the same floor as the east pod's chest, two blocks to its +x side, clear of
        // the two shulker spots.
        StructureSpawnerSupport.place(level, random, base.offset(eastTip + 2, podCenterY - 2, 0), EntityType.SHULKER);
        StructureSpawnerSupport.place(level, random, base.offset(2, 41, 2), EntityType.PHANTOM);

        if (ModConfig.END_COSMIC_WORLDTREE_SPAWN_MOBS.get()) {
            spawnGuardians(level, random, base);
        }
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos chestPos,
                                  ResourceKey<LootTable> lootTable) {
        setBlock(level, chestPos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, chestPos, lootTable,
                StructureLootSupport.LootProfile.END_COSMIC_WORLDTREE);
    }

    /**
     * Spawns four groups with counts from config, each cycling through fixed spots. Endermites
     * stand on the floors at 10, 20 and 30, shulkers in the pods, and phantoms in the air around
     * the crown.
     */
    private static void spawnGuardians(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Endermen stand on top of the root arms, whose height falls with the distance out.
        spawnGroup(level, random, EntityType.ENDERMAN, List.of(
                base.offset(-12, 4, 0), base.offset(12, 4, 0),
                base.offset(0, 4, -12), base.offset(0, 4, 12),
                base.offset(-8, 5, -8), base.offset(8, 5, 8),
                base.offset(-8, 5, 8), base.offset(8, 5, -8),
                base.offset(-20, 3, 0), base.offset(20, 3, 0)
        ), ModConfig.END_COSMIC_WORLDTREE_ENDERMAN_COUNT.get());

        spawnGroup(level, random, EntityType.ENDERMITE, List.of(
                base.offset(-1, 11, 0), base.offset(1, 11, 0),
                base.offset(0, 21, 0), base.offset(1, 21, 0),
                base.offset(-1, 31, 1), base.offset(1, 31, 1)
        ), ModConfig.END_COSMIC_WORLDTREE_ENDERMITE_COUNT.get());

        spawnGroup(level, random, EntityType.SHULKER, podInteriorPositions(base),
                ModConfig.END_COSMIC_WORLDTREE_SHULKER_COUNT.get());

        spawnGroup(level, random, EntityType.PHANTOM, List.of(
                base.offset(-18, 50, 0), base.offset(18, 50, 0),
                base.offset(0, 53, -18), base.offset(0, 53, 18),
                base.offset(0, 60, 0)
        ), ModConfig.END_COSMIC_WORLDTREE_PHANTOM_COUNT.get());
    }

    /**
     * Returns eight spots, two per cardinal pod, 2 to either side of its center line one above its
     * floor. For the east pod they are (26, 23, 2) and (26, 23, -2), on either side of the spawner
     * at (28, 23, 0).
     */
    private static List<BlockPos> podInteriorPositions(BlockPos base) {
        BlockPos[] positions = new BlockPos[8];
        for (int directionIndex = 0; directionIndex < 4; directionIndex++) {
            int[] direction = DIRECTIONS[directionIndex];
            int tip = branchMaximum(direction);
            int branchX = direction[0] * tip;
            int branchZ = direction[1] * tip;
            int podCenterY = branchHeight(directionIndex, tip, tip) - 10;
            int sideX = -direction[1];
            int sideZ = direction[0];
            positions[directionIndex * 2] = base.offset(branchX + sideX * 2, podCenterY - 2, branchZ + sideZ * 2);
            positions[directionIndex * 2 + 1] = base.offset(branchX - sideX * 2, podCenterY - 2, branchZ - sideZ * 2);
        }
        return List.of(positions);
    }

    /**
     * Reuses positions round-robin: with 10 spots and a count of 12, spots 0 and 1 get two each. A
     * count of 0 or less spawns none, and an empty list with a positive count throws
     * ArithmeticException from the modulo.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random,
                                                   EntityType<T> type, List<BlockPos> positions, int count) {
        for (int i = 0; i < count; i++) {
            BlockPos pos = positions.get(i % positions.size());
            // The yaw is drawn before the write check, so each iteration uses one random value
            // whether or not its spot is skipped.
            float yaw = random.nextFloat() * 360.0F;
            if (!ManualStructurePlacement.canWrite(pos)) {
                continue;
            }
            T mob = type.create(level.getLevel());
            if (mob == null) {
                continue;
            }
            // Mobs stand centered on the block, then are finalized through Forge with the
            // STRUCTURE spawn type and made persistent so they do not despawn.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE, null);
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static int branchMaximum(int[] direction) {
        // Diagonal tips at 18 steps lie about 25 blocks out, close to the cardinal tips at 26.
        return direction[0] != 0 && direction[1] != 0 ? 18 : 26;
    }

    // Branches rise gently along their length and droop over the last few blocks before the tip.
    private static int branchHeight(int directionIndex, int step, int tip) {
        // Diagonal indices 4 to 7 repeat the base heights of 0 to 3. For example, the east branch
        // (index 0, tip 26) at its tip is 32 + min(6, 5) - (26 - 21) / 2 = 35. Diagonal index 4
        // (tip 18) at its tip is 32 + 3 - 2 = 33. Droop is non-zero only over the last four
        // steps.
        int baseHeight = 32 + (directionIndex % 4) * 2;
        // The rise is one per 5 steps, capped at 6, but it reaches at most 5 with these tips. Java
        // integer division truncates toward zero, so before the droop zone the droop term is zero
        // or negative and max clamps it to 0; at east step 10 the height is 34.
        int rise = Math.min(6, step / 5);
        int droop = Math.max(0, (step - (tip - 5)) / 2);
        return baseHeight + rise - droop;
    }

    /**
     * Together with trunkZ, which moves 0, 1, 2 at 18 and 30, the trunk shifts one block in x
     * between 12 and 33 and leans toward +z as it rises.
     */
    private static int trunkX(int y) {
        if (y < 12) {
            return 0;
        }
        if (y < 34) {
            return 1;
        }
        return 0;
    }

    private static int trunkZ(int y) {
        if (y < 18) {
            return 0;
        }
        if (y < 30) {
            return 1;
        }
        return 2;
    }

    /**
     * At the top floor at 40, radius 4 gives an inner radius of 2.
     */
    private static int trunkRadius(int y) {
        if (y < 8) {
            return 7;
        }
        if (y < 24) {
            return 6;
        }
        if (y < 35) {
            return 5;
        }
        return 4;
    }

    /**
     * Each palette maps one uniform roll onto cumulative thresholds. Here that is 22 percent end
     * stone, 18 bricks, 18 crying obsidian and 42 obsidian.
     */
    private static BlockState rootPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.END_STONE.defaultBlockState();
        }
        if (roll < 0.40F) {
            return Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.58F) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    private static BlockState foundationPalette(RandomSource random) {
        return random.nextFloat() < 0.32F ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.END_STONE.defaultBlockState();
    }

    private static BlockState trunkPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (roll < 0.34F) {
            return Blocks.PURPUR_PILLAR.defaultBlockState();
        }
        if (roll < 0.52F) {
            return Blocks.PURPUR_BLOCK.defaultBlockState();
        }
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    private static BlockState interiorPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    private static BlockState branchPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.20F) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (roll < 0.40F) {
            return Blocks.PURPUR_PILLAR.defaultBlockState();
        }
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    private static BlockState canopyPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.MAGENTA_STAINED_GLASS.defaultBlockState();
        }
        if (roll < 0.64F) {
            return Blocks.PURPLE_STAINED_GLASS.defaultBlockState();
        }
        if (roll < 0.82F) {
            return Blocks.PURPUR_BLOCK.defaultBlockState();
        }
        return Blocks.CRYING_OBSIDIAN.defaultBlockState();
    }

    private static BlockState podPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.MAGENTA_STAINED_GLASS.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (roll < 0.68F) {
            return Blocks.PURPUR_BLOCK.defaultBlockState();
        }
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    private static BlockState crownPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.24F) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (roll < 0.48F) {
            return Blocks.MAGENTA_STAINED_GLASS.defaultBlockState();
        }
        if (roll < 0.68F) {
            return Blocks.PURPLE_STAINED_GLASS.defaultBlockState();
        }
        if (roll < 0.84F) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    private static void clearBlock(WorldGenLevel level, BlockPos pos) {
        setBlock(level, pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Each block this class sets or clears directly passes through here, so a position canWrite
     * refuses keeps its block. Flag 2 sends the change to clients without neighbor updates.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        if (!ManualStructurePlacement.canWrite(pos)) {
            return;
        }
        level.setBlock(pos, state, 2);
    }
}
