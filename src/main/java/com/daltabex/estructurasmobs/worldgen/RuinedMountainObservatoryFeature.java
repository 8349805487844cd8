/*
 * Builds a ruined stone observatory tower on a 13-by-13 footprint centred on the origin, used both
 * by world generation and by direct calls to placeAtSurface. Terrain is first either surveyed by
 * inspectSite or, when ManualStructurePlacement reports forced placement, treated as flat at the
 * origin's Y. The resulting Site holds the base height and one surface height per column, which
 * buildTerrace reads back in the same dx-outer, dz-inner order inspectSite wrote them. The build
 * steps then run in a fixed order in which later steps overwrite blocks placed by earlier ones:
 * terrace, clearing, ruins, tower, ladder, telescope, furnishings, loot, spawner and optional
 * mobs.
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class RuinedMountainObservatoryFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the square footprint: 6 gives 13 columns per side, 169 sampled columns, and
     * puts the corner pillars at offsets of plus or minus 6.
     */
    private static final int RADIUS = 6;

    public RuinedMountainObservatoryFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When the config toggle is off, nothing is placed and the feature reports failure.
        if (!ModConfig.ENABLE_RUINED_MOUNTAIN_OBSERVATORY.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement skips the terrain checks entirely, so the base sits at the origin's Y
        // whatever the ground looks like.
        Site site = ManualStructurePlacement.isForced()
            ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(RADIUS, RADIUS, origin.getY()))
            : inspectSite(level, origin);
        // Only the survey returns null, when it rejects the terrain.
        if (site == null) {
            return false;
        }

        // The base Y is the highest sampled surface, so lower columns are raised up to it by the
        // terrace rather than the structure being sunk into the slope.
        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        buildTerrace(level, random, base, site);
        // Clearing must come after the terrace and before every structure step. It only touches
        // base+1 to base+12, so it never erases the terrace, but run any later it would wipe the
        // ruins and tower.
        clearSite(level, base);
        buildOuterRuins(level, random, base);
        buildTower(level, random, base);
        buildAccessLadder(level, random, base);
        buildTelescope(level, base);
        decorateArchive(level, base);
        // The chest sits on the tower's ground floor, and the silverfish spawner goes on the
        // opposite side of that floor.
        placeLoot(level, random, base.offset(-2, 1, -1));
        StructureSpawnerSupport.place(level, random, base.offset(2, 1, 1), EntityType.SILVERFISH);
        if (ModConfig.OBSERVATORY_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A live ServerLevel has fully computed heightmaps, so leaves are ignored there; during
        // chunk generation the worldgen surface heightmap is used instead.
        Heightmap.Types heightmap = level instanceof ServerLevel
            ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
            : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        // One height per footprint column, 169 entries, filled in the same loop order that
        // buildTerrace reads.
        int[] heights = new int[(RADIUS * 2 + 1) * (RADIUS * 2 + 1)];
        int index = 0;

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                // The heightmap gives the first free Y above the top block, so the ground block
                // itself is one below.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A snow layer is stepped through so that the block beneath it is tested and used
                // as the surface.
                if (ground.is(Blocks.SNOW)) {
                    surfaceY--;
                    groundPos = groundPos.below();
                    ground = level.getBlockState(groundPos);
                }
                // A single column with liquid or a block that is not a full collision cube, such
                // as a slab or plant, rejects the whole site.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // Rejects a spread above 6 (heights 70 to 77 give 7, which is rejected) and sites too
        // close to the build limit. For example, with a limit of 320, maxY 307 gives 320 and is
        // rejected, while maxY 306 passes, and its clearing reaches 318.
        if (maxY - minY > 6 || maxY + 13 >= level.getMaxBuildHeight()) {
            return null;
        }
        return new Site(maxY, heights);
    }

    private static void buildTerrace(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                // Starts at the ground block itself and fills up to and including base Y, which
                // becomes the floor. For example, surface 70 under base 74 fills Y 69 to 74.
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), mountainStone(random));
                }
            }
        }
    }

    private static void clearSite(WorldGenLevel level, BlockPos base) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                for (int y = 1; y <= 12; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * The andesite path covers z 4 to 6, but the tower floor later overwrites the z=4 row, so only
     * z 5 and 6 stay visible outside the entrance.
     */
    private static void buildOuterRuins(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z = 4; z <= 6; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(x, 0, z), Blocks.POLISHED_ANDESITE.defaultBlockState());
            }
        }

        for (BlockPos offset : List.of(
            new BlockPos(-6, 1, -6),
            new BlockPos(6, 1, -6),
            new BlockPos(-6, 1, 6),
            new BlockPos(6, 1, 6)
        )) {
            // Each corner pillar gets a random height of 3 to 5 blocks, with a chiseled cap on the
            // top block.
            int height = 3 + random.nextInt(3);
            BlockPos column = base.offset(offset.getX(), offset.getY(), offset.getZ());
            for (int y = 0; y < height; y++) {
                setBlock(level, column.above(y), y == height - 1 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : mountainStone(random));
            }
        }

        setBlock(level, base.offset(-5, 1, 0), Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState());
        setBlock(level, base.offset(-5, 2, 0), Blocks.LANTERN.defaultBlockState());
        setBlock(level, base.offset(5, 1, 0), Blocks.COBBLESTONE_WALL.defaultBlockState());
        setBlock(level, base.offset(5, 2, 0), Blocks.LANTERN.defaultBlockState());
    }

    private static void buildTower(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (insideTower(x, z)) {
                    setBlock(level, base.offset(x, 0, z), mountainStone(random));
                }
            }
        }

        // Walls run from Y 1 to 7. Each cell of the cut-corner square becomes wall, interior air
        // or, for damaged wall cells, is left as it is.
        for (int y = 1; y <= 7; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    if (!insideTower(x, z)) {
                        continue;
                    }
                    // A cell is wall when any of its four neighbours is outside the shape. For
                    // example, (3,4) borders the cut corner (4,4) and is wall, while (3,3) has all
                    // four neighbours inside and is interior.
                    boolean wall = !insideTower(x - 1, z) || !insideTower(x + 1, z) || !insideTower(x, z - 1) || !insideTower(x, z + 1);
                    boolean entrance = z == 4 && x == 0 && y <= 2;
                    // Damage only affects Y 6 and 7, at 16% per wall cell. A damaged cell matches
                    // neither branch, so the air left by clearSite stays and leaves a gap.
                    boolean damaged = y >= 6 && random.nextFloat() < 0.16F;
                    if (wall && !entrance && !damaged) {
                        setBlock(level, base.offset(x, y, z), mountainStone(random));
                    } else if (!wall || entrance) {
                        setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        // The iron bars replace the wall stone to form windows in the east and west walls.
        setBlock(level, base.offset(-4, 3, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(4, 3, 0), Blocks.IRON_BARS.defaultBlockState());

        // Fills the 7-by-7 interior at Y 4 and Y 8, giving an upper floor and a roof; Y 8 sits
        // just above the wall top.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                setBlock(level, base.offset(x, 4, z), mountainStone(random));
                setBlock(level, base.offset(x, 8, z), mountainStone(random));
            }
        }

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (!insideTower(x, z)) {
                    continue;
                }
                boolean edge = !insideTower(x - 1, z) || !insideTower(x + 1, z) || !insideTower(x, z - 1) || !insideTower(x, z + 1);
                // Battlements alternate along the edge by parity, so (4,0) gets stone and copper
                // while (4,1) is skipped. The bitwise test also works for negative sums, for
                // example -3 & 1 is 1.
                if (edge && ((x + z) & 1) == 0) {
                    setBlock(level, base.offset(x, 8, z), mountainStone(random));
                    setBlock(level, base.offset(x, 9, z), Blocks.CUT_COPPER.defaultBlockState());
                }
            }
        }
    }

    private static boolean insideTower(int x, int z) {
        // The footprint is the 9-by-9 square minus its four corner cells.
        return Math.abs(x) <= 4 && Math.abs(z) <= 4 && !(Math.abs(x) == 4 && Math.abs(z) == 4);
    }

    private static void buildAccessLadder(WorldGenLevel level, RandomSource random, BlockPos base) {
        // A south-facing ladder hangs on the block to its north, so each ladder at z=-3 rests on
        // the stone placed at z=-4. Because it runs after buildTower, the ladder column also
        // replaces the Y 4 and Y 8 floor blocks, opening hatches through both floors.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = 1; y <= 8; y++) {
            setBlock(level, base.offset(0, y, -4), mountainStone(random));
            setBlock(level, base.offset(0, y, -3), ladder);
        }
    }

    private static void buildTelescope(WorldGenLevel level, BlockPos base) {
        // The telescope stands on the roof: a copper mount at Y 9, a tube along the Z axis at Y 10
        // from z=1 to z=-3, and a lightning rod on top.
        setBlock(level, base.offset(0, 9, 1), Blocks.CUT_COPPER.defaultBlockState());
        setBlock(level, base.offset(0, 10, 1), Blocks.WAXED_WEATHERED_COPPER.defaultBlockState());
        BlockState tube = Blocks.POLISHED_BASALT.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        setBlock(level, base.offset(0, 10, 0), tube);
        setBlock(level, base.offset(0, 10, -1), Blocks.CUT_COPPER.defaultBlockState());
        setBlock(level, base.offset(0, 10, -2), tube);
        setBlock(level, base.offset(0, 10, -3), Blocks.AMETHYST_BLOCK.defaultBlockState());
        setBlock(level, base.offset(0, 11, 1), Blocks.LIGHTNING_ROD.defaultBlockState());
    }

    private static void decorateArchive(WorldGenLevel level, BlockPos base) {
        // Furnishings go on the ground floor (Y 1) and on the upper floor (Y 5, on top of the Y 4
        // slab).
        setBlock(level, base.offset(-3, 1, 0), Blocks.BOOKSHELF.defaultBlockState());
        setBlock(level, base.offset(-3, 2, 0), Blocks.BOOKSHELF.defaultBlockState());
        setBlock(level, base.offset(0, 1, -1), Blocks.ENCHANTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(3, 1, -1), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-1, 5, 1), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        setBlock(level, base.offset(1, 5, 1), Blocks.LECTERN.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // The chest block is placed first, so a container exists at pos before the loot setup call
        // for it.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.STRONGHOLD_LIBRARY, StructureLootSupport.LootProfile.MOUNTAIN_OBSERVATORY);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Skeletons and silverfish are split between the ground floor (Y 1) and the upper floor (Y
        // 5).
        List<BlockPos> skeletonPositions = List.of(
            base.offset(-1, 1, 1),
            base.offset(1, 1, -1),
            base.offset(0, 5, 1),
            base.offset(2, 5, -1)
        );
        List<BlockPos> silverfishPositions = List.of(
            base.offset(-2, 1, 2),
            base.offset(2, 1, 2),
            base.offset(-2, 5, -2),
            base.offset(2, 5, -2)
        );

        spawnGroup(level, random, EntityType.SKELETON, skeletonPositions, ModConfig.OBSERVATORY_SKELETON_COUNT.get());
        spawnGroup(level, random, EntityType.SILVERFISH, silverfishPositions, ModConfig.OBSERVATORY_SILVERFISH_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(
        WorldGenLevel level,
        RandomSource random,
        EntityType<T> type,
        List<BlockPos> positions,
        int count
    ) {
        // Positions are reused cyclically. For example, a count of 6 over 4 positions uses slots
        // 0, 1, 2, 3, 0, 1. A count of zero or less spawns nothing.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            // Entities are created against the server level behind the generation level. A null
            // result is skipped, and the remaining spawns still go ahead.
            T mob = type.create(level.getLevel());
            if (mob == null) {
                continue;
            }
            // Each mob is centred on its block with a random yaw.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Spawned mobs are marked persistent so they are not removed by despawning.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static BlockState mountainStone(RandomSource random) {
        // Resulting odds are 22% andesite, 18% cobblestone, 15% cracked bricks, 11% mossy bricks
        // and 34% plain stone bricks.
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.ANDESITE.defaultBlockState();
        }
        if (roll < 0.40F) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.55F) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.66F) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // The flag sends each change to clients but leaves out the neighbour-update bit, so a
        // placed block does not notify the blocks around it.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * baseY is the floor level. surfaceHeights must hold (2*RADIUS+1)^2 entries in dx-outer,
     * dz-inner order.
     */
    private record Site(int baseY, int[] surfaceHeights) {}
}
