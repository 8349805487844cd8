/*
 * Builds a floating storm-themed sky island topped by a ruined deepslate tower and copper spire,
 * either as a world-gen feature or through manual placement. `place` checks a config flag and
 * hands off to `placeAtSurface`. That method either takes the origin's Y directly when manual
 * placement is forced, or surveys a 9x9 grid of columns for flat, solid ground and lifts the base
 * 48 to 63 blocks above the highest sample. The build steps then run in a fixed order on one
 * shared `base` position, and later steps overwrite blocks from earlier ones. Ladders,
 * decorations, the loot chest, the spawner and optional mobs come last.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class FloatingStormAerieFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the surveyed square, so the survey covers 9x9 = 81 columns centred on the
     * origin.
     */
    private static final int SITE_RADIUS = 4;
    /**
     * Radius of the two widest island layers (depths 0 and 1); the deeper layers use smaller
     * literal radii.
     */
    private static final int ISLAND_RADIUS = 6;

    public FloatingStormAerieFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When the flag is off, world generation places nothing and reports failure.
        if (!ModConfig.ENABLE_FLOATING_STORM_AERIE.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        boolean forced = ManualStructurePlacement.isForced();
        // A forced placement skips the terrain survey, so it can never fail; the Site only exists
        // to pass the null check.
        Site site = forced ? new Site(origin.getY()) : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // Unforced example: a highest surface of 70 gives an altitude from 118 to 133, since
        // nextInt(16) yields 0 to 15.
        int altitude = forced ? origin.getY() : site.highestSurfaceY() + 48 + random.nextInt(16);
        BlockPos base = new BlockPos(origin.getX(), altitude, origin.getZ());
        // Each builder writes relative to base, where y 0 is the island top, y 1 the tower floor,
        // y 8 the tower roof and y 13 the spire roof.
        buildCentralIsland(level, random, base);
        buildSatelliteFragments(level, random, base);
        buildBrokenBridges(level, random, base);
        buildLowerTower(level, random, base);
        buildUpperSpire(level, random, base);
        // Runs after the tower and spire so its backing columns and ladders replace wall, roof and
        // doorway blocks placed earlier.
        buildAccessLadders(level, random, base);
        decorate(level, base);
        // Puts the chest at floor level inside the spire, one block east of its centre.
        placeLoot(level, random, base.offset(1, 9, 0));
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, 0), EntityType.PHANTOM);
        if (ModConfig.STORM_AERIE_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    /**
     * Returns null to reject the site, either because a column is not solid or because the height
     * spread or the ceiling fails the limits.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A ServerLevel has full runtime heightmaps; other WorldGenLevel instances use the
        // world-gen surface heightmap instead.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (int dx = -SITE_RADIUS; dx <= SITE_RADIUS; dx++) {
            for (int dz = -SITE_RADIUS; dz <= SITE_RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A snow layer is not a full block, so the check moves one block down to judge the
                // ground beneath it and counts that as the surface.
                if (ground.is(Blocks.SNOW)) {
                    surfaceY--;
                    groundPos = groundPos.below();
                    ground = level.getBlockState(groundPos);
                }
                // Any fluid or partial-collision block in even one of the 81 columns rejects the
                // whole site.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // Rejects spreads over 20 blocks. The 80-block ceiling margin covers the largest lift of
        // 63 plus the spire tip at base+15, 78 in total.
        if (maxY - minY > 20 || maxY + 80 >= level.getMaxBuildHeight()) {
            return null;
        }
        return new Site(maxY);
    }

    /**
     * Stacks eight roughly circular layers with radii 6, 6, 5, 4, 3, 2, 1, 1 from the top down.
     * Three hanging spikes follow.
     */
    private static void buildCentralIsland(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int depth = 0; depth <= 7; depth++) {
            int radius = switch (depth) {
                case 0, 1 -> ISLAND_RADIUS;
                case 2 -> 5;
                case 3 -> 4;
                case 4 -> 3;
                case 5 -> 2;
                default -> 1;
            };
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // The random slack of up to 1.8 roughens the edge. For radius 6 the limit is
                    // 36 to 37.8, so a cell at (6,1) with 37 is included only sometimes.
                    if (x * x + z * z <= radius * radius + random.nextDouble() * 1.8) {
                        // Only the top layer (depth 0) can roll moss.
                        setBlock(level, base.offset(x, -depth, z), stormStone(random, depth == 0));
                    }
                }
            }
        }

        // Spikes hang from the island bottom and from two off-centre points at depth 3. Each is 3
        // to 7 blocks long, and its first block is the root cell itself.
        for (BlockPos root : List.of(new BlockPos(0, -7, 0), new BlockPos(3, -3, 2), new BlockPos(-3, -3, -1))) {
            int length = 3 + random.nextInt(5);
            for (int y = 0; y < length; y++) {
                setBlock(level, base.offset(root.getX(), root.getY() - y, root.getZ()), stormStone(random, false));
            }
        }
    }

    /**
     * Adds four small islets 9 blocks out along the axes, each with a copper-capped post, a
     * lightning rod and a hanging chain.
     */
    private static void buildSatelliteFragments(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (BlockPos center : List.of(new BlockPos(9, 0, 0), new BlockPos(-9, 0, 0), new BlockPos(0, 0, 9), new BlockPos(0, 0, -9))) {
            for (int depth = 0; depth <= 4; depth++) {
                // Five layers with radii 2, 2, 1, 1, 0 give a cone that ends in a single block at
                // depth 4.
                int radius = depth <= 1 ? 2 : depth <= 3 ? 1 : 0;
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (x * x + z * z <= radius * radius) {
                            setBlock(level, base.offset(center.getX() + x, -depth, center.getZ() + z), stormStone(random, depth == 0));
                        }
                    }
                }
            }
            for (int y = 1; y <= 3; y++) {
                setBlock(level, base.offset(center.getX(), y, center.getZ()), y == 3 ? Blocks.CUT_COPPER.defaultBlockState() : Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            }
            setBlock(level, base.offset(center.getX(), 4, center.getZ()), Blocks.LIGHTNING_ROD.defaultBlockState());
            int chainLength = 3 + random.nextInt(4);
            // Starts at y -5, just below the islet's lowest block at depth 4, and hangs 3 to 6
            // chains.
            for (int y = 5; y < 5 + chainLength; y++) {
                setBlock(level, base.offset(center.getX(), -y, center.getZ()), Blocks.CHAIN.defaultBlockState());
            }
        }
    }

    /**
     * Runs four three-wide slab walkways at y 1 from 5 to 8 blocks out. Each cell is mirrored onto
     * all four arms with the same slab, so the gaps match on every side.
     */
    private static void buildBrokenBridges(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int distance = 5; distance <= 8; distance++) {
            for (int offset = -1; offset <= 1; offset++) {
                // The centre lane is always laid; each side lane cell is dropped with a 14%
                // chance.
                if (random.nextFloat() > 0.14F || offset == 0) {
                    BlockState bridge = random.nextFloat() < 0.26F ? Blocks.CUT_COPPER_SLAB.defaultBlockState() : Blocks.POLISHED_DEEPSLATE_SLAB.defaultBlockState();
                    setBlock(level, base.offset(distance, 1, offset), bridge);
                    setBlock(level, base.offset(-distance, 1, offset), bridge);
                    setBlock(level, base.offset(offset, 1, distance), bridge);
                    setBlock(level, base.offset(offset, 1, -distance), bridge);
                }
            }
        }

        // Chains sit one level below the slabs, on a different side lane for each arm, 6 to 8
        // blocks out.
        for (int distance = 6; distance <= 8; distance++) {
            setBlock(level, base.offset(distance, 0, -1), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(-distance, 0, 1), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(1, 0, distance), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(-1, 0, -distance), Blocks.CHAIN.defaultBlockState());
        }
    }

    /**
     * Builds a 9x9 octagonal room with a floor at y 1, walls from y 2 to 7, windows at y 4 and a
     * roof at y 8.
     */
    private static void buildLowerTower(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (insideOctagon(x, z, 4)) {
                    setBlock(level, base.offset(x, 1, z), towerStone(random));
                }
            }
        }

        for (int y = 2; y <= 7; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    if (!insideOctagon(x, z, 4)) {
                        continue;
                    }
                    // A cell is wall when any of its four axis neighbours falls outside the
                    // octagon. At (3,3) all four neighbours are inside, so that corner is interior
                    // and is closed only diagonally by (4,3) and (3,4).
                    boolean wall = !insideOctagon(x - 1, z, 4)
                            || !insideOctagon(x + 1, z, 4)
                            || !insideOctagon(x, z - 1, 4)
                            || !insideOctagon(x, z + 1, 4);
                    // Two-high openings sit at the four wall midpoints, for example (0, y, ±4) for
                    // y 2 and 3.
                    boolean doorway = y <= 3 && ((x == 0 && Math.abs(z) == 4) || (z == 0 && Math.abs(x) == 4));
                    // Damaged wall cells in the top two rows match neither branch, so they keep
                    // whatever was there before, giving a ragged parapet.
                    boolean damaged = y >= 6 && random.nextFloat() < 0.10F;
                    if (wall && !doorway && !damaged) {
                        setBlock(level, base.offset(x, y, z), towerStone(random));
                    } else if (!wall || doorway) {
                        setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        // Replaces the wall midpoints at y 4, directly above the doorways, with bars as windows.
        setBlock(level, base.offset(-4, 4, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(4, 4, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(0, 4, -4), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(0, 4, 4), Blocks.IRON_BARS.defaultBlockState());

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (insideOctagon(x, z, 4)) {
                    setBlock(level, base.offset(x, 8, z), random.nextFloat() < 0.18F ? Blocks.WEATHERED_CUT_COPPER.defaultBlockState() : towerStone(random));
                }
            }
        }
    }

    /**
     * Builds a 5x5 hollow chamber from y 9 to 12 on the tower roof, a copper roof at y 13, and a
     * rod-topped cap with four arms.
     */
    private static void buildUpperSpire(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 9; y <= 12; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    boolean wall = Math.abs(x) == 2 || Math.abs(z) == 2;
                    // A two-high opening on the north face at (0, y, -2) for y 9 and 10; the
                    // ladder backing later refills it.
                    boolean entrance = z == -2 && x == 0 && y <= 10;
                    if (wall && !entrance) {
                        // The y 11 midpoints of each face become barred windows.
                        setBlock(level, base.offset(x, y, z), y == 11 && (x == 0 || z == 0) ? Blocks.IRON_BARS.defaultBlockState() : towerStone(random));
                    } else if (!wall || entrance) {
                        setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(x, 13, z), random.nextFloat() < 0.35F ? Blocks.OXIDIZED_CUT_COPPER.defaultBlockState() : Blocks.CUT_COPPER.defaultBlockState());
            }
        }

        setBlock(level, base.offset(0, 14, 0), Blocks.COPPER_BLOCK.defaultBlockState());
        setBlock(level, base.offset(0, 15, 0), Blocks.LIGHTNING_ROD.defaultBlockState());
        // For each horizontal direction, a chain sits two blocks out at y 14 and a lightning rod
        // three blocks out, level with the central copper block.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos arm = base.relative(direction, 2).above(14);
            setBlock(level, arm, Blocks.CHAIN.defaultBlockState());
            setBlock(level, arm.relative(direction), Blocks.LIGHTNING_ROD.defaultBlockState());
        }
    }

    /**
     * A south-facing ladder hangs on the block to its north, so each run pairs a stone backing
     * column at z-1 with the ladder cell.
     */
    private static void buildAccessLadders(WorldGenLevel level, RandomSource random, BlockPos base) {
        BlockState lowerLadder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = 2; y <= 8; y++) {
            setBlock(level, base.offset(0, y, -4), towerStone(random));
            // The top rung at y 8 replaces a tower roof block, opening a hatch into the spire. The
            // backing at z -4 refills the north doorway at y 2 and 3.
            setBlock(level, base.offset(0, y, -3), lowerLadder);
        }
        BlockState upperLadder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = 9; y <= 13; y++) {
            setBlock(level, base.offset(0, y, -2), towerStone(random));
            // The top rung at y 13 replaces a spire roof block, giving access to the roof and the
            // rods.
            setBlock(level, base.offset(0, y, -1), upperLadder);
        }
        // The backing column filled the spire's original entrance at x 0, so these two cells
        // beside it are cleared to keep an opening.
        setBlock(level, base.offset(1, 9, -2), Blocks.AIR.defaultBlockState());
        setBlock(level, base.offset(1, 10, -2), Blocks.AIR.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, BlockPos base) {
        setBlock(level, base.offset(-2, 2, -1), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(2, 3, 1), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-2, 2, 2), Blocks.SOUL_CAMPFIRE.defaultBlockState());
        setBlock(level, base.offset(2, 2, -2), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        // Hangs from the tower roof centre at y 8, the block directly above.
        setBlock(level, base.offset(0, 7, 0), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        setBlock(level, base.offset(-1, 9, 1), Blocks.LECTERN.defaultBlockState());
        // Adds two more barred cells in the spire's y 11 window row, beside the ones placed there
        // by `buildUpperSpire`.
        setBlock(level, base.offset(-1, 11, -2), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(1, 11, 2), Blocks.IRON_BARS.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // The chest must be set before configuring, so the position already holds a chest when its
        // loot is assigned.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.STRONGHOLD_CROSSING, StructureLootSupport.LootProfile.FLOATING_STORM_AERIE);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Phantoms start inside the tower room, at y 4 and 5.
        List<BlockPos> phantomPositions = List.of(
                base.offset(-2, 4, 0),
                base.offset(2, 4, 0),
                base.offset(0, 5, -2),
                base.offset(0, 5, 2)
        );
        // The first four stray spots are on islet tops, next to each post; the last is on the
        // spire roof beside the copper block.
        List<BlockPos> strayPositions = List.of(
                base.offset(9, 1, 1),
                base.offset(-9, 1, -1),
                base.offset(1, 1, 9),
                base.offset(-1, 1, -9),
                base.offset(1, 14, 0)
        );
        spawnGroup(level, random, EntityType.PHANTOM, phantomPositions, ModConfig.STORM_AERIE_PHANTOM_COUNT.get());
        spawnStrays(level, random, strayPositions, ModConfig.STORM_AERIE_STRAY_COUNT.get());
    }

    private static void spawnStrays(WorldGenLevel level, RandomSource random, List<BlockPos> positions, int count) {
        // Positions cycle by index: with a count of 7, strays use slots 0 to 4, then 0 and 1
        // again. A count of zero or less spawns none.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            Mob mob = createMob(level, random, EntityType.STRAY, pos);
            if (mob != null) {
                mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
                // A drop chance of zero means the helmet is never dropped on death.
                mob.setDropChance(EquipmentSlot.HEAD, 0.0F);
                finishSpawn(level, mob);
            }
        }
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = createMob(level, random, type, pos);
            if (mob != null) {
                finishSpawn(level, mob);
            }
        }
    }

    private static <T extends Mob> T createMob(WorldGenLevel level, RandomSource random, EntityType<T> type, BlockPos pos) {
        // `create` can return null, so callers skip that mob and continue with the rest.
        T mob = type.create(level.getLevel());
        if (mob == null) {
            return null;
        }
        // Centres the mob on the block in x and z with a random yaw and zero pitch.
        mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
        // Passes the structure spawn reason through Forge's finalize-spawn hook with the local
        // difficulty before the mob is added.
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        return mob;
    }

    private static void finishSpawn(WorldGenLevel level, Mob mob) {
        // Marks the mob persistent so normal despawning does not remove it, then adds it with its
        // passengers.
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
    }

    private static boolean insideOctagon(int x, int z, int radius) {
        // A radius-4 square minus its four corner cells; for example (4,3) is inside and (4,4) is
        // not.
        return Math.abs(x) <= radius && Math.abs(z) <= radius && !(Math.abs(x) == radius && Math.abs(z) == radius);
    }

    /**
     * Surface cells are 22% moss first. Otherwise the odds are tuff 20%, cobbled deepslate 20%,
     * calcite 18% and deepslate 42%.
     */
    private static BlockState stormStone(RandomSource random, boolean surface) {
        if (surface && random.nextFloat() < 0.22F) {
            return Blocks.MOSS_BLOCK.defaultBlockState();
        }
        float roll = random.nextFloat();
        if (roll < 0.20F) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (roll < 0.40F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        if (roll < 0.58F) {
            return Blocks.CALCITE.defaultBlockState();
        }
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    private static BlockState towerStone(RandomSource random) {
        // The odds are cracked bricks 18%, tiles 18%, polished deepslate 16% and plain deepslate
        // bricks 48%.
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.36F) {
            return Blocks.DEEPSLATE_TILES.defaultBlockState();
        }
        if (roll < 0.52F) {
            return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without the neighbour-update bit, so placed blocks do
        // not trigger updates in their neighbours.
        level.setBlock(pos, state, 2);
    }

    /**
     * Holds the highest surface Y found by the survey; a forced placement fills it with the
     * origin's Y instead.
     */
    private record Site(int highestSurfaceY) {
    }
}
