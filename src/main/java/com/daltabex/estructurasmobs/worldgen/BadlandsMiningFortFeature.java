/*
 * Builds a walled badlands mining camp on levelled ground: a bunkhouse, a stone-lined mine shaft
 * under a timber headframe, a corner watchtower, a yard with rails and clutter, a loot chest, a
 * mob spawner and, optionally, persistent husks and skeletons. Normal placement first samples
 * every column of a 15 by 15 footprint and may reject the site. Forced manual placement skips that
 * check. The build then runs in a fixed order: terrace fill, clearing the air above it, each
 * building in turn, the yard scatter (which reads the blocks already placed), then loot, spawner
 * and mobs. All offsets are relative to a base whose Y is the terrace top, and a Site record
 * carries the base height and per-column surface heights from inspection to terracing. Config
 * values gate generation and mob spawning and set the mob counts.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Serves both as a registered worldgen feature through place and as a manually placed structure
 * through placeAtSurface; it has only static fields, so one instance can serve every placement.
 */
public final class BadlandsMiningFortFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the square footprint: site checks, terrace and clearing cover 15 by 15 columns
     * centred on the origin, the perimeter ring sits at ±7, and the builders' hard-coded offsets
     * assume this value.
     */
    private static final int RADIUS = 7;
    /** The ladder's foot and the mob spots at y 1, which the yard scatter leaves clear. */
    private static final List<BlockPos> YARD_KEPT_CLEAR = List.of(new BlockPos(-5, 1, -5), new BlockPos(1, 1, 1),
            new BlockPos(5, 1, 5), new BlockPos(-2, 1, -4), new BlockPos(5, 1, 1), new BlockPos(-2, 1, 5));

    public BadlandsMiningFortFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When the config flag is off, the feature reports failure and writes no blocks.
        if (!ModConfig.ENABLE_BADLANDS_MINING_FORT.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    /**
     * Returns false without writing anything when the site is rejected, and true once the whole
     * camp has been built.
     */
    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement skips the terrain checks and builds at the origin's own Y, taking
        // column heights from ManualStructurePlacement.flatHeights instead of sampling them;
        // normal placement may yield a null site.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(RADIUS, RADIUS, origin.getY()))
                : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // Only the Y comes from the site; X and Z stay at the origin, so the footprint is centred
        // on it.
        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        // Order matters: the terrace comes first, clearSite then empties y 1 to 9, each builder
        // overwrites cells left by earlier ones, and decorateYard runs after the buildings because
        // it tests which cells are still air.
        buildTerrace(level, random, base, site);
        clearSite(level, base);
        buildPerimeter(level, random, base);
        buildBunkhouse(level, random, base);
        buildMineShaft(level, random, base);
        buildHeadframe(level, base);
        buildWatchtower(level, base);
        decorateYard(level, random, base);
        // The chest sits inside the bunkhouse (x -6 to -1, z -2 to 4) and is placed after all
        // building and decorating, so nothing later overwrites it.
        placeLoot(level, random, base.offset(-4, 1, 2));
        // This offset lies in the shaft's hollow core, one block above its floor at y -6.
        StructureSpawnerSupport.place(level, random, base.offset(5, -5, -2), EntityType.HUSK);

        if (ModConfig.BADLANDS_FORT_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // On a live ServerLevel the leaf-ignoring motion-blocking heightmap is used; in a
        // generation region the worldgen surface heightmap is used instead.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Holds one entry per column, 15 × 15 = 225, filled with dx in the outer loop and dz in
        // the inner one. buildTerrace reads them back in the same order, so a column's index is
        // (dx + 7) * 15 + (dz + 7).
        int[] heights = new int[(RADIUS * 2 + 1) * (RADIUS * 2 + 1)];
        int index = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                // The heightmap gives the first Y above the top block, so the ground itself is at
                // surfaceY - 1.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A single column whose ground holds fluid, or is not a full collision cube
                // (water, waterlogged blocks, slabs and the like), rejects the whole site at once,
                // without sampling the remaining columns.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // Reject uneven ground and sites too close to the build height limits.
        if (maxY - minY > 4 || maxY + 9 >= level.getMaxBuildHeight() || maxY - RADIUS <= level.getMinBuildHeight()) {
            // Example: surfaces ranging from 66 to 70 have a spread of 4 and pass, while 66 to 71
            // fails. The top check keeps base + 9, the highest cleared layer, below the build
            // limit, and the bottom check leaves room for the shaft floor at base - 6.
            return null;
        }
        // The base is the highest sampled surface, so the terrace only raises columns up to it and
        // never lowers any.
        return new Site(maxY, heights);
    }

    private static void buildTerrace(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                // Starts at the existing ground block, so every column gets at least two layers.
                // With base 70, a column whose surface is 67 gets fill at 66 to 69 and yard ground
                // at 70; a column at 70 gets fill at 69 and ground at 70.
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    BlockState state = y == base.getY() ? fortGround(random) : badlandsFill(random);
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), state);
                }
            }
        }
    }

    /**
     * Empties y 1 to 9 over the whole footprint so trees, plants and overhangs do not poke into
     * the camp; the terrace top at y 0 is kept.
     */
    private static void clearSite(WorldGenLevel level, BlockPos base) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                for (int y = 1; y <= 9; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * The north row at z -7 spans the full width, corners included. The south row skips x -1 to 1
     * for the gate. The west and east columns cover only z -6 to 6, since the corners are already
     * placed, and the east side also leaves z 3 and 4 open.
     */
    private static void buildPerimeter(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            placeWallSection(level, random, base, x, -RADIUS);
            if (Math.abs(x) > 1) {
                placeWallSection(level, random, base, x, RADIUS);
            }
        }
        for (int z = -RADIUS + 1; z < RADIUS; z++) {
            placeWallSection(level, random, base, -RADIUS, z);
            if (z != 3 && z != 4) {
                placeWallSection(level, random, base, RADIUS, z);
            }
        }

        // Gate frame: posts at x -2 and 2 reach y 4, then a crossbeam along y 4 from x -2 to 2
        // replaces the post tops, and a hanging lantern sits under its middle.
        for (int x : new int[]{-2, 2}) {
            for (int y = 1; y <= 4; y++) {
                setBlock(level, base.offset(x, y, RADIUS), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            }
        }
        for (int x = -2; x <= 2; x++) {
            setBlock(
                    level,
                    base.offset(x, 4, RADIUS),
                    Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X)
            );
        }
        setBlock(level, base.offset(0, 3, RADIUS), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        // A three-wide path runs inward from the gate over z 4 to 7 and replaces the terrace top
        // at y 0. It alternates by z parity: z 4 and 6 get red sandstone, z 5 and 7 coarse dirt.
        for (int z = 4; z <= RADIUS; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(x, 0, z), z % 2 == 0
                        ? Blocks.RED_SANDSTONE.defaultBlockState()
                        : Blocks.COARSE_DIRT.defaultBlockState());
            }
        }
    }

    private static void placeWallSection(WorldGenLevel level, RandomSource random, BlockPos base, int x, int z) {
        // 9% of ring cells are left empty as gaps; 72% of the rest also get a wall block on top,
        // so about 65.5% of cells reach full height.
        if (random.nextFloat() < 0.09F) {
            return;
        }
        setBlock(level, base.offset(x, 1, z), fortStone(random));
        if (random.nextFloat() > 0.28F) {
            setBlock(level, base.offset(x, 2, z), Blocks.RED_SANDSTONE_WALL.defaultBlockState());
        }
    }

    private static void buildBunkhouse(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The bunkhouse floor is dark oak planks laid over the terrace at y 0, across x -6 to -1
        // and z -2 to 4.
        for (int x = -6; x <= -1; x++) {
            for (int z = -2; z <= 4; z++) {
                setBlock(level, base.offset(x, 0, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }

        for (int y = 1; y <= 4; y++) {
            for (int x = -6; x <= -1; x++) {
                placeBunkhouseWall(level, random, base, x, y, -2);
                placeBunkhouseWall(level, random, base, x, y, 4);
            }
            for (int z = -1; z <= 3; z++) {
                placeBunkhouseWall(level, random, base, -6, y, z);
                // Leaves a two-high doorway in the east wall at z 1 (y 1 and 2); the wall resumes
                // above it at y 3 and 4.
                if (z != 1 || y > 2) {
                    placeBunkhouseWall(level, random, base, -1, y, z);
                }
            }
        }

        // The corner posts run to y 5, but the roof loop afterwards covers y 5 across the whole
        // footprint, so only y 1 to 4 of each post stays as log.
        for (int x : new int[]{-6, -1}) {
            for (int z : new int[]{-2, 4}) {
                for (int y = 1; y <= 5; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                }
            }
        }
        for (int x = -6; x <= -1; x++) {
            for (int z = -2; z <= 4; z++) {
                // A checkerboard by the parity of x + z. Here & 1 gives 0 or 1 even for negative
                // sums, where Java's % would give -1: x -6, z -1 gives -7, and -7 & 1 is 1, a
                // sandstone slab.
                BlockState roof = ((x + z) & 1) == 0
                        ? Blocks.DARK_OAK_SLAB.defaultBlockState()
                        : Blocks.SMOOTH_RED_SANDSTONE_SLAB.defaultBlockState();
                setBlock(level, base.offset(x, 5, z), roof);
            }
        }
        // The iron bars replace wall blocks as windows in the west wall (x -6) and north wall (z
        // -2); the props that follow sit at y 1 inside the walls.
        setBlock(level, base.offset(-6, 2, 1), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(-3, 2, -2), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(-2, 1, 3), Blocks.FURNACE.defaultBlockState());
        setBlock(level, base.offset(-5, 1, -1), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 3), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-2, 1, -1), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-3, 4, 1), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    private static void placeBunkhouseWall(WorldGenLevel level, RandomSource random, BlockPos base, int x, int y, int z) {
        // Each wall block is rolled on its own: about 18% become orange terracotta, the rest red
        // sandstone.
        BlockState state = random.nextFloat() < 0.18F
                ? Blocks.ORANGE_TERRACOTTA.defaultBlockState()
                : Blocks.RED_SANDSTONE.defaultBlockState();
        setBlock(level, base.offset(x, y, z), state);
    }

    /**
     * Shaft footprint is x 2 to 6, z -5 to -1: a stone floor at y -6, then y -5 to 0 with stone on
     * the outer ring and air in the 3 by 3 core. The air core at y 0 opens the shaft through the
     * terrace.
     */
    private static void buildMineShaft(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = 2; x <= 6; x++) {
            for (int z = -5; z <= -1; z++) {
                setBlock(level, base.offset(x, -6, z), fortStone(random));
                for (int y = -5; y <= 0; y++) {
                    boolean wall = x == 2 || x == 6 || z == -5 || z == -1;
                    setBlock(level, base.offset(x, y, z), wall ? fortStone(random) : Blocks.AIR.defaultBlockState());
                }
            }
        }

        // A ladder facing east hangs on the block to its west, so the x 2 column beside each
        // ladder at x 3 is set to stone at every height from y -5 to 0.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST);
        for (int y = -5; y <= 0; y++) {
            setBlock(level, base.offset(2, y, -3), fortStone(random));
            setBlock(level, base.offset(3, y, -3), ladder);
        }
        // These props sit in the core, except the iron bars at (4, -3, -1), which replace one
        // block of the south wall as a window.
        setBlock(level, base.offset(4, -5, -4), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(5, -4, -4), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(3, -5, -2), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(5, -5, -4), Blocks.RAW_GOLD_BLOCK.defaultBlockState());
        setBlock(level, base.offset(4, -3, -1), Blocks.IRON_BARS.defaultBlockState());
    }

    /**
     * Posts stand on the shaft's four corners from y 1 to 6. A ring of beams at y 6 joins them:
     * X-axis logs along z -5 and -1, Z-axis logs along x 2 and 6.
     */
    private static void buildHeadframe(WorldGenLevel level, BlockPos base) {
        for (int x : new int[]{2, 6}) {
            for (int z : new int[]{-5, -1}) {
                for (int y = 1; y <= 6; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                }
            }
        }

        BlockState xBeam = Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        BlockState zBeam = Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        for (int x = 2; x <= 6; x++) {
            setBlock(level, base.offset(x, 6, -5), xBeam);
            setBlock(level, base.offset(x, 6, -1), xBeam);
        }
        for (int z = -4; z <= -2; z++) {
            setBlock(level, base.offset(2, 6, z), zBeam);
            setBlock(level, base.offset(6, 6, z), zBeam);
        }
        // Two chain blocks hang on the shaft's centre line at x 4, z -3, with a hanging lantern
        // below them at y 4, above the open core.
        setBlock(level, base.offset(4, 6, -3), Blocks.CHAIN.defaultBlockState());
        setBlock(level, base.offset(4, 5, -3), Blocks.CHAIN.defaultBlockState());
        setBlock(level, base.offset(4, 4, -3), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /**
     * The tower fills the north-west corner, x and z from -7 to -4, overlapping the perimeter on
     * its two outer sides. Each corner post is placed before the y 5 plank in the same iteration,
     * so the platform replaces the post at y 5.
     */
    private static void buildWatchtower(WorldGenLevel level, BlockPos base) {
        for (int x = -7; x <= -4; x++) {
            for (int z = -7; z <= -4; z++) {
                if ((x == -7 || x == -4) && (z == -7 || z == -4)) {
                    for (int y = 1; y <= 6; y++) {
                        setBlock(level, base.offset(x, y, z), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                    }
                }
                setBlock(level, base.offset(x, 5, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }
        // The railing at y 6 runs round the platform edge, corners included, so the corner posts
        // keep log only from y 1 to 4.
        for (int x = -7; x <= -4; x++) {
            setBlock(level, base.offset(x, 6, -7), Blocks.DARK_OAK_FENCE.defaultBlockState());
            setBlock(level, base.offset(x, 6, -4), Blocks.DARK_OAK_FENCE.defaultBlockState());
        }
        for (int z = -6; z <= -5; z++) {
            setBlock(level, base.offset(-7, 6, z), Blocks.DARK_OAK_FENCE.defaultBlockState());
            setBlock(level, base.offset(-4, 6, z), Blocks.DARK_OAK_FENCE.defaultBlockState());
        }
        // A ladder facing south hangs on the log column at z -7 behind it. The top ladder at y 5
        // replaces a platform plank, leaving the hatch to climb through, and the logs at y 1 and 2
        // replace the perimeter wall there.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = 1; y <= 5; y++) {
            setBlock(level, base.offset(-5, y, -7), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            setBlock(level, base.offset(-5, y, -6), ladder);
        }
        setBlock(level, base.offset(-5, 6, -5), Blocks.LANTERN.defaultBlockState());
    }

    private static void decorateYard(WorldGenLevel level, RandomSource random, BlockPos base) {
        // A rail line at y 1 along x 4 from z -1 to 6; its first cell sits on the shaft's south
        // wall.
        for (int z = -1; z <= 6; z++) {
            setBlock(level, base.offset(4, 1, z), Blocks.RAIL.defaultBlockState());
        }
        setBlock(level, base.offset(5, 1, 3), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(6, 1, 3), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(5, 1, 4), Blocks.GRAVEL.defaultBlockState());
        setBlock(level, base.offset(6, 1, 4), Blocks.YELLOW_TERRACOTTA.defaultBlockState());
        setBlock(level, base.offset(2, 1, 4), Blocks.CAMPFIRE.defaultBlockState());
        setBlock(level, base.offset(1, 1, 2), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(-1, 1, -5), Blocks.TARGET.defaultBlockState());
        for (int i = 0; i < 7; i++) {
            // nextInt(11) - 5 gives -5 to 5 (a roll of 0 gives -5, a roll of 10 gives 5), so
            // scattered items land inside the walls at ±7.
            int x = random.nextInt(11) - 5;
            int z = random.nextInt(11) - 5;
            // Only air cells over ground are decorated, so occupied cells, the open shaft top and
            // YARD_KEPT_CLEAR are skipped and fewer than 7 items may appear.
            if (level.getBlockState(base.offset(x, 1, z)).isAir() && !level.getBlockState(base.offset(x, 0, z)).isAir()
                    && !YARD_KEPT_CLEAR.contains(new BlockPos(x, 1, z))) {
                // Each placed item is a dead bush or a bone block with even odds.
                setBlock(level, base.offset(x, 1, z), random.nextBoolean()
                        ? Blocks.DEAD_BUSH.defaultBlockState()
                        : Blocks.BONE_BLOCK.defaultBlockState());
            }
        }
    }

    /**
     * The chest is placed first, then StructureLootSupport.configure is called on the same
     * position with the vanilla abandoned mineshaft table and this camp's own loot profile.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(
                level,
                random,
                pos,
                BuiltInLootTables.ABANDONED_MINESHAFT,
                StructureLootSupport.LootProfile.BADLANDS_MINING_FORT
        );
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Three husk spots are in the yard and two are on the shaft floor at y -5; the yard spots
        // appear in YARD_KEPT_CLEAR, so the scatter never fills them.
        List<BlockPos> huskPositions = List.of(
                base.offset(1, 1, 1),
                base.offset(5, 1, 5),
                base.offset(-2, 1, -4),
                base.offset(4, -5, -3),
                base.offset(3, -5, -4)
        );
        // One skeleton stands on the watchtower platform, above the y 5 planks, two are in the
        // yard and one is on the shaft floor.
        List<BlockPos> skeletonPositions = List.of(
                base.offset(-6, 6, -5),
                base.offset(5, 1, 1),
                base.offset(-2, 1, 5),
                base.offset(5, -5, -3)
        );
        spawnMiners(level, random, huskPositions, ModConfig.BADLANDS_FORT_HUSK_COUNT.get());
        spawnGroup(level, random, EntityType.SKELETON, skeletonPositions, ModConfig.BADLANDS_FORT_SKELETON_COUNT.get());
    }

    private static void spawnMiners(WorldGenLevel level, RandomSource random, List<BlockPos> positions, int count) {
        // When count exceeds the list, spots are reused in order: with 7 husks and 5 spots,
        // indexes 0 to 4 get one husk each and 5 and 6 wrap to the first two spots. A count of 0
        // or less spawns none.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            Mob mob = createMob(level, random, EntityType.HUSK, pos);
            if (mob != null) {
                // The pickaxe is set after createMob has run the finalize-spawn hook, so it
                // replaces any main-hand item chosen there; a drop chance of 0 stops it dropping
                // on death.
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
                mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
                finishSpawn(level, mob);
            }
        }
    }

    private static <T extends Mob> void spawnGroup(
            WorldGenLevel level,
            RandomSource random,
            EntityType<T> type,
            List<BlockPos> positions,
            int count
    ) {
        // Uses the same wrap-around over positions as spawnMiners, without extra equipment.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = createMob(level, random, type, pos);
            if (mob != null) {
                finishSpawn(level, mob);
            }
        }
    }

    /**
     * Returns null when the entity type yields no entity, and callers then skip that slot.
     * Otherwise the mob is positioned and initialised but not yet added to the world.
     */
    private static <T extends Mob> T createMob(WorldGenLevel level, RandomSource random, EntityType<T> type, BlockPos pos) {
        // level.getLevel() supplies the ServerLevel behind the generation level, which entity
        // construction takes.
        T mob = type.create(level.getLevel());
        if (mob == null) {
            return null;
        }
        // Centres the mob in the block with +0.5 on X and Z and puts its feet at the block's Y,
        // with a random yaw from 0 to 360 degrees and level pitch.
        mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
        // Runs Forge's finalize-spawn path with the STRUCTURE reason and the local difficulty at
        // the spot, before any equipment override and before the mob is added.
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        return mob;
    }

    private static void finishSpawn(WorldGenLevel level, Mob mob) {
        // Persistence stops the mob despawning when players are far away; adding it with
        // passengers also brings in any riders attached during finalization.
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
    }

    private static BlockState fortGround(RandomSource random) {
        // A single roll decides the yard top layer: below 0.20 coarse dirt (20%), below 0.42
        // gravel (22%), below 0.68 red sand (26%), otherwise terracotta (32%).
        float roll = random.nextFloat();
        if (roll < 0.20F) {
            return Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        if (roll < 0.68F) {
            return Blocks.RED_SAND.defaultBlockState();
        }
        return Blocks.TERRACOTTA.defaultBlockState();
    }

    private static BlockState badlandsFill(RandomSource random) {
        // The fill odds are 20% red terracotta, 22% orange terracotta and 58% plain terracotta.
        float roll = random.nextFloat();
        if (roll < 0.20F) {
            return Blocks.RED_TERRACOTTA.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.ORANGE_TERRACOTTA.defaultBlockState();
        }
        return Blocks.TERRACOTTA.defaultBlockState();
    }

    private static BlockState fortStone(RandomSource random) {
        // The masonry odds are 18% chiseled, 30% cut and 52% plain red sandstone.
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.CHISELED_RED_SANDSTONE.defaultBlockState();
        }
        if (roll < 0.48F) {
            return Blocks.CUT_RED_SANDSTONE.defaultBlockState();
        }
        return Blocks.RED_SANDSTONE.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without neighbour block updates, so adjacent blocks
        // are not re-checked while the camp is written.
        level.setBlock(pos, state, 2);
    }

    // Terrace base height plus the surface heights sampled row by row over the footprint.
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
