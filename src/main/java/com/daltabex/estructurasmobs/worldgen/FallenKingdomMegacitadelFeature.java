/*
 * Generates a walled ruined citadel in the Overworld, either as a world-generation feature or
 * through the ManuallyPlaceableStructure entry point. placeAtSurface picks a base height, from a
 * flatness survey of the ground or by clamping a requested Y when
 * ManualStructurePlacement.isForced() is true. It then runs a fixed sequence of builders, each
 * writing blocks at offsets from that base. Later builders overwrite earlier ones, so the call
 * order shapes the result: the volume is cleared first, the dungeon is carved after the foundation
 * columns, and loot chests come after the rooms they sit in. Every block write goes through
 * setBlock, which skips positions ManualStructurePlacement.canWrite rejects, and mobs are spawned
 * last when the config allows it.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Coordinates in every builder are offsets from the base block, the centre of the platform layer.
 * Positive Z is south, so the keep entrance and the fountain lie on the south side.
 */
public final class FallenKingdomMegacitadelFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-width of the cleared and paved square. Offsets -31..31 give a 63x63 footprint, one
     * block wider than the wall line, so the corner tower shells (centres ±26, half-width 5) fit
     * inside it.
     */
    private static final int BUILD_RADIUS = 31;
    /**
     * Offset of the outer face of the curtain wall. The wall is two blocks thick, so its inner
     * face is at ±29, which is also where the roads end.
     */
    private static final int WALL_LINE = 30;
    /**
     * Highest relative Y that is cleared. The keep turret crenels at y=43 are the tallest blocks,
     * and both height checks keep base+44 below the world's maximum build height.
     */
    private static final int MAX_HEIGHT = 44;
    /**
     * Depth of the dungeon floor below the base (y=-8). Both height checks keep that floor above
     * the minimum build height.
     */
    private static final int DUNGEON_DEPTH = 8;

    public FallenKingdomMegacitadelFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Refuses to place when the config switch is off or the level is not the Overworld;
        // returning false reports that nothing was placed.
        if (!ModConfig.ENABLE_FALLEN_KINGDOM_MEGACITADEL.get()
                || !Level.OVERWORLD.equals(context.level().getLevel().dimension())) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // In forced placement the requested Y is used after clamping, and the terrain survey is
        // skipped. Otherwise inspectSite picks the height, or returns Integer.MIN_VALUE to reject
        // the site.
        int baseY = ManualStructurePlacement.isForced()
                ? clampManualHeight(level, origin.getY())
                : inspectSite(level, origin);
        if (baseY == Integer.MIN_VALUE) {
            return false;
        }

        // Only the height changes; X and Z stay at the origin, which becomes the centre of the
        // square.
        BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        // Order matters because later steps overwrite earlier ones. Clearing runs first so no
        // terrain survives above the platform, and gatehouses replace wall blocks inside their
        // footprint. buildDungeon must follow buildPlatform and the roads: it hollows out the
        // support columns crossing its volume, such as those at x and z of ±2 and ±6, and it
        // rewrites the y=0 layer under the keep.
        clearBuildVolume(level, base);
        buildPlatform(level, random, base);
        buildOuterWalls(level, random, base);
        buildCornerTowers(level, random, base);
        buildGatehouses(level, random, base);
        buildRoadsAndCourtyards(level, random, base);
        buildCentralKeep(level, random, base);
        buildDistricts(level, random, base);
        buildDungeon(level, random, base);
        decorateCitadel(level, base);
        placeEncounters(level, random, base);

        // Mobs are optional; the structure, including the encounter placements above, is built
        // either way.
        if (ModConfig.FALLEN_KINGDOM_MEGACITADEL_SPAWN_MOBS.get()) {
            spawnGarrison(level, random, base);
        }
        return true;
    }

    private static int clampManualHeight(WorldGenLevel level, int requestedY) {
        // Keeps the dungeon floor at base-8 at least two blocks above the minimum build height,
        // and the top cleared layer at base+44 below the maximum. With a world from -64 to 320 the
        // allowed range is -54..275, so a request for y=300 becomes 275.
        int minimum = level.getMinBuildHeight() + DUNGEON_DEPTH + 2;
        int maximum = level.getMaxBuildHeight() - MAX_HEIGHT - 1;
        return Math.max(minimum, Math.min(maximum, requestedY));
    }

    /**
     * Surveys a 13x13 grid of ground heights, every 5 blocks from -30 to 30 on both axes (169
     * samples), and returns the highest as the base Y. It returns Integer.MIN_VALUE when any
     * sample hits fluid or finds no ground, when the ground varies by more than 6 blocks, or when
     * the structure would leave the build height. Using the highest sample puts the platform on
     * top of the terrain, with lower ground under it reached only by the support columns.
     */
    private static int inspectSite(WorldGenLevel level, BlockPos origin) {
        // A ServerLevel has the live MOTION_BLOCKING_NO_LEAVES heightmap; any other WorldGenLevel
        // uses WORLD_SURFACE_WG, the heightmap kept during world generation.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int dx = -WALL_LINE; dx <= WALL_LINE; dx += 5) {
            for (int dz = -WALL_LINE; dz <= WALL_LINE; dz += 5) {
                int surfaceY = findGroundSurface(level, heightmap, origin.getX() + dx, origin.getZ() + dz);
                if (surfaceY == Integer.MIN_VALUE) {
                    return Integer.MIN_VALUE;
                }
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }
        // Samples between 64 and 70 give a spread of 6 and pass with base 70; a spread of 7
        // rejects the site. The support columns under the platform reach 12 and 14 blocks down,
        // deeper than this allowed spread.
        if (maxY - minY > 6) {
            return Integer.MIN_VALUE;
        }
        // Same limits as clampManualHeight, except the lower one is one block looser: the dungeon
        // floor at maxY-8 must be above the minimum build height, and maxY+44 below the maximum.
        if (maxY - DUNGEON_DEPTH <= level.getMinBuildHeight()
                || maxY + MAX_HEIGHT >= level.getMaxBuildHeight()) {
            return Integer.MIN_VALUE;
        }
        return maxY;
    }

    /**
     * Scans one column downward from the top block under the heightmap, through at most 25 blocks
     * and never below the minimum build height. It returns the Y just above the first
     * full-collision block, so grass at 63 with heightmap 64 returns 64. Air, leaves and logs are
     * skipped so canopies and trunks do not count as ground, and blocks without a full collision
     * box are passed over. Any fluid returns Integer.MIN_VALUE, keeping the citadel off water and
     * waterlogged blocks, and so does a column with no solid block in the window.
     */
    private static int findGroundSurface(WorldGenLevel level, Heightmap.Types heightmap, int x, int z) {
        int startY = level.getHeight(heightmap, x, z) - 1;
        int minimum = Math.max(level.getMinBuildHeight(), startY - 24);
        for (int y = startY; y >= minimum; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.getFluidState().isEmpty()) {
                return Integer.MIN_VALUE;
            }
            if (state.isAir() || state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)) {
                continue;
            }
            if (state.isCollisionShapeFullBlock(level, pos)) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Sets every block from y=1 to y=44 in the 63x63 square to air, 174,636 writes. y=0 is left
     * for buildPlatform to overwrite.
     */
    private static void clearBuildVolume(WorldGenLevel level, BlockPos base) {
        for (int x = -BUILD_RADIUS; x <= BUILD_RADIUS; x++) {
            for (int z = -BUILD_RADIUS; z <= BUILD_RADIUS; z++) {
                for (int y = 1; y <= MAX_HEIGHT; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Lays the y=0 floor across the whole footprint, then hangs foundation columns below it. A
     * 12-deep grid runs every 4 blocks from -30 to 30 (16x16 = 256 columns), and a denser 14-deep
     * row runs under each wall line.
     */
    private static void buildPlatform(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -BUILD_RADIUS; x <= BUILD_RADIUS; x++) {
            for (int z = -BUILD_RADIUS; z <= BUILD_RADIUS; z++) {
                setBlock(level, base.offset(x, 0, z), citadelStone(random));
            }
        }
        for (int x = -WALL_LINE; x <= WALL_LINE; x += 4) {
            for (int z = -WALL_LINE; z <= WALL_LINE; z += 4) {
                buildSupport(level, random, base, x, z, 12);
            }
        }
        // Coordinates -30..30 in steps of 2 give 31 columns per side, all lying under the outer
        // row of the curtain wall.
        for (int coordinate = -WALL_LINE; coordinate <= WALL_LINE; coordinate += 2) {
            buildSupport(level, random, base, coordinate, -WALL_LINE, 14);
            buildSupport(level, random, base, coordinate, WALL_LINE, 14);
            buildSupport(level, random, base, -WALL_LINE, coordinate, 14);
            buildSupport(level, random, base, WALL_LINE, coordinate, 14);
        }
    }

    /**
     * Fills from y=-1 down to y=-depth inclusive, so a depth of 12 writes 12 blocks.
     */
    private static void buildSupport(WorldGenLevel level, RandomSource random, BlockPos base, int x, int z,
            int depth) {
        for (int y = -1; y >= -depth; y--) {
            setBlock(level, base.offset(x, y, z), citadelStone(random));
        }
    }

    /**
     * Raises the two-thick curtain wall from y=1 to y=9 on all four sides, leaving a 7-wide,
     * 5-high gate gap at the centre of each side, then adds crenels at y=10 on even coordinates.
     */
    private static void buildOuterWalls(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 1; y <= 9; y++) {
            for (int coordinate = -WALL_LINE; coordinate <= WALL_LINE; coordinate++) {
                placeWallLine(level, random, base, coordinate, y, -WALL_LINE, true);
                placeWallLine(level, random, base, coordinate, y, WALL_LINE, true);
                placeWallLine(level, random, base, -WALL_LINE, y, coordinate, false);
                placeWallLine(level, random, base, WALL_LINE, y, coordinate, false);
            }
        }

        for (int coordinate = -WALL_LINE; coordinate <= WALL_LINE; coordinate++) {
            // (coordinate & 1) tests evenness and works for negatives in two's complement; -30 & 1
            // is 0, so crenels sit at -30, -28 ... 30.
            if ((coordinate & 1) == 0) {
                setBlock(level, base.offset(coordinate, 10, -WALL_LINE), citadelStone(random));
                setBlock(level, base.offset(coordinate, 10, WALL_LINE), citadelStone(random));
                setBlock(level, base.offset(-WALL_LINE, 10, coordinate), citadelStone(random));
                setBlock(level, base.offset(WALL_LINE, 10, coordinate), citadelStone(random));
            }
        }
    }

    /**
     * Places one block on the wall line and the block one step toward the centre. North and south
     * walls run along X, so X decides the gate gap and Z steps inward; east and west walls swap
     * the roles. On the east wall, x=30, z=5 places (30,5) and (29,5).
     */
    private static void placeWallLine(WorldGenLevel level, RandomSource random, BlockPos base, int x, int y, int z,
            boolean northSouthWall) {
        int gateCoordinate = northSouthWall ? x : z;
        // |coordinate| <= 3 is a 7-wide opening, the 5-wide road plus one block on each side, and
        // y <= 5 makes it 5 high.
        if (Math.abs(gateCoordinate) <= 3 && y <= 5) {
            return;
        }
        setBlock(level, base.offset(x, y, z), citadelStone(random));
        int innerX = northSouthWall ? x : x + (x < 0 ? 1 : -1);
        int innerZ = northSouthWall ? z + (z < 0 ? 1 : -1) : z;
        setBlock(level, base.offset(innerX, y, innerZ), citadelStone(random));
    }

    /**
     * Four towers centred at (±26, ±26). Each 11-block shell spans 21 to 31 from the centre on
     * both axes, so it wraps the wall corner and reaches the footprint edge.
     */
    private static void buildCornerTowers(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int centerX : new int[] {-26, 26}) {
            for (int centerZ : new int[] {-26, 26}) {
                buildCornerTower(level, random, base, centerX, centerZ);
            }
        }
    }

    /**
     * Builds a hollow 11x11 shell from y=1 to y=17, with iron-bar slits mid-face at y=5 and y=12.
     * It adds floors at y=8 and y=15, a doorway on each face toward the citadel centre, a ladder,
     * crenels at y=18 and a lantern.
     */
    private static void buildCornerTower(WorldGenLevel level, RandomSource random, BlockPos base, int centerX,
            int centerZ) {
        for (int y = 1; y <= 17; y++) {
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    boolean edge = Math.abs(x) == 5 || Math.abs(z) == 5;
                    if (edge) {
                        boolean arrowSlit = (y == 5 || y == 12)
                                && ((Math.abs(x) == 5 && z == 0) || (Math.abs(z) == 5 && x == 0));
                        setBlock(level, base.offset(centerX + x, y, centerZ + z),
                                arrowSlit ? Blocks.IRON_BARS.defaultBlockState() : citadelStone(random));
                    }
                }
            }
        }
        fillFloor(level, random, base, centerX - 4, centerX + 4, 8, centerZ - 4, centerZ + 4);
        fillFloor(level, random, base, centerX - 4, centerX + 4, 15, centerZ - 4, centerZ + 4);
        // inwardX and inwardZ are the shell faces nearer the centre; centre -26 gives -21.
        // Clearing y=1..3 there cuts one 3-high doorway in each of those two faces.
        int inwardX = centerX + (centerX < 0 ? 5 : -5);
        int inwardZ = centerZ + (centerZ < 0 ? 5 : -5);
        for (int y = 1; y <= 3; y++) {
            setBlock(level, base.offset(inwardX, y, centerZ), Blocks.AIR.defaultBlockState());
            setBlock(level, base.offset(centerX, y, inwardZ), Blocks.AIR.defaultBlockState());
        }
        // Runs after fillFloor, so the ladder overwrites one block of the y=8 and y=15 floors and
        // leaves a hatch in each. It rests on the inward tower wall two blocks beside the doorway,
        // since the curtain wall fills the outward half of the tower.
        int ladderX = centerX + (centerX < 0 ? 4 : -4);
        Direction ladderFacing = centerX < 0 ? Direction.WEST : Direction.EAST;
        for (int y = 1; y <= 16; y++) {
            setBlock(level, base.offset(ladderX, y, centerZ + 2), Blocks.LADDER.defaultBlockState()
                    .setValue(LadderBlock.FACING, ladderFacing));
        }
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                // (x + z) & 1 alternates along each face, so every other shell block at y=18 is a
                // crenel. Corners, where x+z is 10, 0 or -10, always get one.
                if ((Math.abs(x) == 5 || Math.abs(z) == 5) && ((x + z) & 1) == 0) {
                    setBlock(level, base.offset(centerX + x, 18, centerZ + z), citadelStone(random));
                }
            }
        }
        // The top is open, so the lantern hangs from the y=15 floor.
        hangingLantern(level, base.offset(centerX, 14, centerZ));
    }

    /**
     * One gatehouse straddles each wall: alongX=true puts it across the north (z=-28) and south
     * (z=28) walls, false across the west and east walls. Its depth of ±3 around 28 spans 25 to
     * 31, covering the wall at 29 and 30 and projecting past it.
     */
    private static void buildGatehouses(WorldGenLevel level, RandomSource random, BlockPos base) {
        buildGatehouse(level, random, base, true, -28);
        buildGatehouse(level, random, base, true, 28);
        buildGatehouse(level, random, base, false, -28);
        buildGatehouse(level, random, base, false, 28);
    }

    /**
     * Builds a 13x7 hollow shell from y=1 to y=12 around a 5-wide, 5-high passage, with a plank
     * ceiling at y=6, a stone roof at y=13, crenels at y=14 and chains by the passage. 'across'
     * runs along the wall and 'depth' through it; alongX chooses which world axis each maps to.
     */
    private static void buildGatehouse(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX,
            int fixed) {
        for (int y = 1; y <= 12; y++) {
            for (int across = -6; across <= 6; across++) {
                for (int depth = -3; depth <= 3; depth++) {
                    int x = alongX ? across : fixed + depth;
                    int z = alongX ? fixed + depth : across;
                    boolean edge = Math.abs(across) == 6 || Math.abs(depth) == 3;
                    // The passage (|across| <= 2) is narrower than the wall's 7-wide gap, so the
                    // end faces at depth ±3 keep stone at across ±3 and frame the opening.
                    boolean passage = Math.abs(across) <= 2 && y <= 5;
                    if (edge && !passage) {
                        // Windows appear only on the end faces, because the side faces have
                        // |across| = 6 and never hit -3, 0 or 3.
                        boolean window = y == 9 && (across == -3 || across == 0 || across == 3);
                        setBlock(level, base.offset(x, y, z), window
                                ? Blocks.IRON_BARS.defaultBlockState() : citadelStone(random));
                    }
                }
            }
        }
        for (int across = -6; across <= 6; across++) {
            for (int depth = -3; depth <= 3; depth++) {
                int x = alongX ? across : fixed + depth;
                int z = alongX ? fixed + depth : across;
                // The y=6 plank layer spans the whole footprint and replaces wall blocks at that
                // height, giving the passage a ceiling and the upper room a floor.
                setBlock(level, base.offset(x, 6, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
                setBlock(level, base.offset(x, 13, z), citadelStone(random));
                if ((Math.abs(across) == 6 || Math.abs(depth) == 3) && ((across + depth) & 1) == 0) {
                    setBlock(level, base.offset(x, 14, z), citadelStone(random));
                }
            }
        }
        // Chains at across ±3 on the wall line (depth 0) fill y=2..5, hanging from the plank
        // ceiling just outside the passage width.
        BlockPos chainLeft = alongX ? base.offset(-3, 5, fixed) : base.offset(fixed, 5, -3);
        BlockPos chainRight = alongX ? base.offset(3, 5, fixed) : base.offset(fixed, 5, 3);
        for (int y = -3; y <= 0; y++) {
            setBlock(level, chainLeft.offset(0, y, 0), Blocks.CHAIN.defaultBlockState());
            setBlock(level, chainRight.offset(0, y, 0), Blocks.CHAIN.defaultBlockState());
        }
    }

    /**
     * Paves at y=0 two 5-wide roads that cross at the centre and run from -29 to 29 along both
     * axes, a 3-wide ring around the keep, and a plaza south of it.
     */
    private static void buildRoadsAndCourtyards(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int coordinate = -29; coordinate <= 29; coordinate++) {
            for (int width = -2; width <= 2; width++) {
                setBlock(level, base.offset(width, 0, coordinate), roadStone(random));
                setBlock(level, base.offset(coordinate, 0, width), roadStone(random));
            }
        }
        for (int x = -13; x <= 13; x++) {
            for (int z = -13; z <= 13; z++) {
                // Paves Chebyshev distance 11..13 from the centre, the square -13..13 minus the
                // keep's footprint inside 10. (12, 3) has a maximum of 12 and is paved; (9, 9) is
                // skipped.
                if (Math.max(Math.abs(x), Math.abs(z)) > 10) {
                    setBlock(level, base.offset(x, 0, z), roadStone(random));
                }
            }
        }
        // x -4..4, z 14..22 is the square under the fountain, whose rim spans z 15..21 around its
        // centre at 18.
        for (int x = -4; x <= 4; x++) {
            for (int z = 14; z <= 22; z++) {
                setBlock(level, base.offset(x, 0, z), roadStone(random));
            }
        }
    }

    /**
     * Builds a 21x21 deepslate keep from y=1 to y=35 with an entrance on the south face and one
     * row of barred windows per storey. It adds floors at 9, 18 and 27, a roof at 36, four corner
     * turrets, an inside ladder and crenels at y=37. A throne goes on the top storey and a war
     * table on the first.
     */
    private static void buildCentralKeep(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 1; y <= 35; y++) {
            for (int x = -10; x <= 10; x++) {
                for (int z = -10; z <= 10; z++) {
                    boolean edge = Math.abs(x) == 10 || Math.abs(z) == 10;
                    if (edge) {
                        // The 5-wide, 5-high entrance is cut from the z=10 face toward the
                        // fountain plaza. It is tested before the window, so no bars land in the
                        // doorway.
                        boolean entrance = z == 10 && Math.abs(x) <= 2 && y <= 5;
                        // Window rows at 5, 14, 23 and 32 sit five blocks above floor levels 0, 9,
                        // 18 and 27. z % 5 == 0 holds for -10, -5, 0, 5 and 10, since Java's % of
                        // a negative multiple is 0.
                        boolean window = (y == 5 || y == 14 || y == 23 || y == 32)
                                && ((Math.abs(x) == 10 && z % 5 == 0) || (Math.abs(z) == 10 && x % 5 == 0));
                        if (!entrance) {
                            setBlock(level, base.offset(x, y, z), window
                                    ? Blocks.IRON_BARS.defaultBlockState() : royalStone(random));
                        }
                    }
                }
            }
        }
        for (int floorY : new int[] {9, 18, 27, 36}) {
            fillFloor(level, random, base, -9, 9, floorY, -9, 9);
        }
        // Turrets are built after the floors, so their shells replace floor blocks where they
        // cross. Each 7x7 turret at (±8, ±8) spans 5 to 11 and sticks one block out past the keep
        // wall.
        for (int centerX : new int[] {-8, 8}) {
            for (int centerZ : new int[] {-8, 8}) {
                buildKeepTurret(level, random, base, centerX, centerZ);
            }
        }
        // Placed after the floors, so it cuts through y=9, 18 and 27. It stops at 35, which keeps
        // the y=36 roof closed. It faces east against the wall at x=-10, beside the z=0 windows.
        for (int y = 1; y <= 35; y++) {
            setBlock(level, base.offset(-9, y, 1), Blocks.LADDER.defaultBlockState()
                    .setValue(LadderBlock.FACING, Direction.EAST));
        }
        for (int coordinate = -10; coordinate <= 10; coordinate++) {
            if ((coordinate & 1) == 0) {
                setBlock(level, base.offset(coordinate, 37, -10), royalStone(random));
                setBlock(level, base.offset(coordinate, 37, 10), royalStone(random));
                setBlock(level, base.offset(-10, 37, coordinate), royalStone(random));
                setBlock(level, base.offset(10, 37, coordinate), royalStone(random));
            }
        }
        // The throne sits on the y=27 floor near the north wall, with its back blocks one row
        // further north; the war table sits on the y=9 floor.
        buildThrone(level, base.offset(0, 28, -7));
        buildWarTable(level, base.offset(0, 10, 0));
    }

    /**
     * Hollow 7x7 shell from y=1 to y=42 with alternating crenels at y=43, the highest blocks the
     * structure places.
     */
    private static void buildKeepTurret(WorldGenLevel level, RandomSource random, BlockPos base, int centerX,
            int centerZ) {
        for (int y = 1; y <= 42; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    if (Math.abs(x) == 3 || Math.abs(z) == 3) {
                        setBlock(level, base.offset(centerX + x, y, centerZ + z), royalStone(random));
                    }
                }
            }
        }
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if ((Math.abs(x) == 3 || Math.abs(z) == 3) && ((x + z) & 1) == 0) {
                    setBlock(level, base.offset(centerX + x, 43, centerZ + z), royalStone(random));
                }
            }
        }
    }

    /**
     * Four 13x11 halls sit at (±19, ±18), one per quarter between the keep and the walls, with
     * accent wool colouring each roof. The decorate methods then furnish them: barracks
     * north-west, forge north-east, archive south-west, prison south-east.
     */
    private static void buildDistricts(WorldGenLevel level, RandomSource random, BlockPos base) {
        buildHall(level, random, base, -19, -18, 6, 5, Blocks.RED_WOOL.defaultBlockState());
        buildHall(level, random, base, 19, -18, 6, 5, Blocks.ORANGE_WOOL.defaultBlockState());
        buildHall(level, random, base, -19, 18, 6, 5, Blocks.BLUE_WOOL.defaultBlockState());
        buildHall(level, random, base, 19, 18, 6, 5, Blocks.GRAY_WOOL.defaultBlockState());
        decorateBarracks(level, base);
        decorateForge(level, base);
        decorateArchive(level, base);
        decoratePrison(level, base);
    }

    /**
     * Walls run from y=1 to y=8 with barred windows at y=4 wherever the coordinate along a face is
     * a multiple of 3. The hall gets a 1-wide, 3-high door on the face toward X=0, a patterned
     * roof at y=9 and accent trim at y=10 on the north and south edges.
     */
    private static void buildHall(WorldGenLevel level, RandomSource random, BlockPos base, int centerX,
            int centerZ, int halfX, int halfZ, BlockState accent) {
        for (int y = 1; y <= 8; y++) {
            for (int x = -halfX; x <= halfX; x++) {
                for (int z = -halfZ; z <= halfZ; z++) {
                    boolean edge = Math.abs(x) == halfX || Math.abs(z) == halfZ;
                    if (edge) {
                        boolean window = y == 4 && ((Math.abs(x) == halfX && z % 3 == 0)
                                || (Math.abs(z) == halfZ && x % 3 == 0));
                        setBlock(level, base.offset(centerX + x, y, centerZ + z), window
                                ? Blocks.IRON_BARS.defaultBlockState() : citadelStone(random));
                    }
                }
            }
        }
        // A hall at x=19 with halfX 6 gets its door at x=13, and one at x=-19 at x=-13, the face
        // nearer the centre.
        int doorX = centerX + (centerX > 0 ? -halfX : halfX);
        for (int y = 1; y <= 3; y++) {
            setBlock(level, base.offset(doorX, y, centerZ), Blocks.AIR.defaultBlockState());
        }
        for (int x = -halfX; x <= halfX; x++) {
            for (int z = -halfZ; z <= halfZ; z++) {
                // (x+z) & 3 == 0 picks every fourth diagonal of local offsets, negatives included:
                // x=-6, z=2 gives -4, whose low two bits are 0, so that block is accent wool.
                setBlock(level, base.offset(centerX + x, 9, centerZ + z), ((x + z) & 3) == 0
                        ? accent : Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }
        for (int x = -halfX; x <= halfX; x++) {
            if ((x & 1) == 0) {
                setBlock(level, base.offset(centerX + x, 10, centerZ - halfZ), accent);
                setBlock(level, base.offset(centerX + x, 10, centerZ + halfZ), accent);
            }
        }
    }

    /**
     * Furnishes the barracks hall at (-19,-18): three two-block beds along x=-23, chests along
     * x=-19 and two targets at x=-16.
     */
    private static void decorateBarracks(WorldGenLevel level, BlockPos base) {
        for (int z : new int[] {-21, -18, -15}) {
            setBlock(level, base.offset(-23, 1, z), Blocks.RED_BED.defaultBlockState());
            // A bed faces north by default, so its head half lies one block north of the foot.
            setBlock(level, base.offset(-23, 1, z - 1), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
            setBlock(level, base.offset(-19, 1, z), Blocks.CHEST.defaultBlockState());
        }
        setBlock(level, base.offset(-16, 1, -21), Blocks.TARGET.defaultBlockState());
        setBlock(level, base.offset(-16, 1, -15), Blocks.TARGET.defaultBlockState());
    }

    /**
     * Forge hall at (19,-18): workstations on its centre row, and iron blocks every two blocks
     * along x=16 from z=-21 to -15.
     */
    private static void decorateForge(WorldGenLevel level, BlockPos base) {
        setBlock(level, base.offset(17, 1, -18), Blocks.ANVIL.defaultBlockState());
        setBlock(level, base.offset(20, 1, -18), Blocks.BLAST_FURNACE.defaultBlockState());
        setBlock(level, base.offset(23, 1, -18), Blocks.SMITHING_TABLE.defaultBlockState());
        for (int z = -21; z <= -15; z += 2) {
            setBlock(level, base.offset(16, 1, z), Blocks.IRON_BLOCK.defaultBlockState());
        }
    }

    /**
     * Archive hall at (-19,18): two rows of four bookshelves at z=15, 17, 19 and 21, plus a
     * lectern and an enchanting table.
     */
    private static void decorateArchive(WorldGenLevel level, BlockPos base) {
        for (int z = 15; z <= 21; z += 2) {
            setBlock(level, base.offset(-23, 1, z), Blocks.BOOKSHELF.defaultBlockState());
            setBlock(level, base.offset(-19, 1, z), Blocks.BOOKSHELF.defaultBlockState());
        }
        setBlock(level, base.offset(-16, 1, 18), Blocks.LECTERN.defaultBlockState());
        setBlock(level, base.offset(-16, 1, 20), Blocks.ENCHANTING_TABLE.defaultBlockState());
    }

    /**
     * Prison hall at (19,18): five-high columns of bars at x=16, 19 and 22 stand in a line along
     * z=18, with a cauldron and cobwebs on either side.
     */
    private static void decoratePrison(WorldGenLevel level, BlockPos base) {
        for (int x = 16; x <= 23; x += 3) {
            for (int y = 1; y <= 5; y++) {
                setBlock(level, base.offset(x, y, 18), Blocks.IRON_BARS.defaultBlockState());
            }
        }
        setBlock(level, base.offset(22, 1, 21), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(17, 1, 15), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(22, 1, 15), Blocks.COBWEB.defaultBlockState());
    }

    /**
     * Hollows a 15x15 room, 7 high (y=-7..-1), below the keep, with a floor at y=-8, a ceiling at
     * y=0 and walls at ±8. Bars at x=±3 from z=-7 to -2 fence off two side cells in its north
     * half.
     */
    private static void buildDungeon(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = -7; y <= -1; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
                setBlock(level, base.offset(x, -8, z), royalStone(random));
                setBlock(level, base.offset(x, 0, z), royalStone(random));
            }
        }
        for (int y = -7; y <= -1; y++) {
            for (int coordinate = -8; coordinate <= 8; coordinate++) {
                setBlock(level, base.offset(coordinate, y, -8), royalStone(random));
                setBlock(level, base.offset(coordinate, y, 8), royalStone(random));
                setBlock(level, base.offset(-8, y, coordinate), royalStone(random));
                setBlock(level, base.offset(8, y, coordinate), royalStone(random));
            }
            for (int z = -7; z <= -2; z++) {
                setBlock(level, base.offset(-3, y, z), Blocks.IRON_BARS.defaultBlockState());
                setBlock(level, base.offset(3, y, z), Blocks.IRON_BARS.defaultBlockState());
            }
        }
        // The stone column at z=8 rises to y=2, and the north-facing ladder at z=7 rests against
        // it. The ladder replaces the ceiling block at (0,0,7), opening a shaft into the keep's
        // ground floor.
        for (int y = -7; y <= 2; y++) {
            setBlock(level, base.offset(0, y, 8), royalStone(random));
            setBlock(level, base.offset(0, y, 7), Blocks.LADDER.defaultBlockState()
                    .setValue(LadderBlock.FACING, Direction.NORTH));
        }
        setBlock(level, base.offset(-6, -7, -5), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(6, -7, -5), Blocks.COBWEB.defaultBlockState());
        // The lantern hangs from the y=0 ceiling at the room's centre.
        hangingLantern(level, base.offset(0, -1, 0));
    }

    /**
     * Adds the fountain on the plaza, and seven lamp posts at the ring corners and on the north,
     * west and east roads. Hay bales go at (±7, 13) and barrels at (±7, 23).
     */
    private static void decorateCitadel(WorldGenLevel level, BlockPos base) {
        buildFountain(level, base.offset(0, 0, 18));
        for (BlockPos lamp : List.of(
                base.offset(-13, 0, -13), base.offset(13, 0, -13),
                base.offset(-13, 0, 13), base.offset(13, 0, 13),
                base.offset(0, 0, -23), base.offset(-23, 0, 0),
                base.offset(23, 0, 0))) {
            buildLampPost(level, lamp);
        }
        for (int x : new int[] {-7, 7}) {
            setBlock(level, base.offset(x, 1, 13), Blocks.HAY_BLOCK.defaultBlockState());
            setBlock(level, base.offset(x, 2, 13), Blocks.HAY_BLOCK.defaultBlockState());
            setBlock(level, base.offset(x, 1, 23), Blocks.BARREL.defaultBlockState());
        }
    }

    /**
     * A 7x7 rim of stone bricks around 5x5 water at y=1. A chiselled column from y=1 to 5 replaces
     * the centre water, and one water block sits on top at y=6.
     */
    private static void buildFountain(WorldGenLevel level, BlockPos center) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (Math.abs(x) == 3 || Math.abs(z) == 3) {
                    setBlock(level, center.offset(x, 1, z), Blocks.STONE_BRICKS.defaultBlockState());
                } else {
                    setBlock(level, center.offset(x, 1, z), Blocks.WATER.defaultBlockState());
                }
            }
        }
        for (int y = 1; y <= 5; y++) {
            setBlock(level, center.offset(0, y, 0), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        }
        setBlock(level, center.offset(0, 6, 0), Blocks.WATER.defaultBlockState());
    }

    /**
     * Four fence blocks with a standing lantern on top at y=5.
     */
    private static void buildLampPost(WorldGenLevel level, BlockPos base) {
        for (int y = 1; y <= 4; y++) {
            setBlock(level, base.offset(0, y, 0), Blocks.DARK_OAK_FENCE.defaultBlockState());
        }
        setBlock(level, base.offset(0, 5, 0), Blocks.LANTERN.defaultBlockState());
    }

    /**
     * A stair seat flanked by blackstone walls, with gilded blackstone and a gold block stacked
     * one block behind it.
     */
    private static void buildThrone(WorldGenLevel level, BlockPos throne) {
        setBlock(level, throne, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState());
        setBlock(level, throne.offset(-1, 0, 0), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
        setBlock(level, throne.offset(1, 0, 0), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
        setBlock(level, throne.offset(0, 1, -1), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        setBlock(level, throne.offset(0, 2, -1), Blocks.GOLD_BLOCK.defaultBlockState());
    }

    /**
     * Five slabs at the given height, with two fence legs one block lower. With the centre at y=10
     * the legs replace blocks of the y=9 floor.
     */
    private static void buildWarTable(WorldGenLevel level, BlockPos center) {
        for (int x = -2; x <= 2; x++) {
            setBlock(level, center.offset(x, 0, 0), Blocks.DARK_OAK_SLAB.defaultBlockState());
        }
        setBlock(level, center.offset(-2, -1, 0), Blocks.DARK_OAK_FENCE.defaultBlockState());
        setBlock(level, center.offset(2, -1, 0), Blocks.DARK_OAK_FENCE.defaultBlockState());
    }

    /**
     * Places six loot chests: one in each hall, one on the throne storey at y=28 and one in the
     * dungeon. Four StructureSpawnerSupport placements follow: pillagers above the north
     * gatehouse's plank floor, vindicators in the barracks, an evoker on the throne storey and
     * skeletons in the dungeon.
     */
    private static void placeEncounters(WorldGenLevel level, RandomSource random, BlockPos base) {
        placeLoot(level, random, base.offset(-22, 1, -20), BuiltInLootTables.PILLAGER_OUTPOST);
        placeLoot(level, random, base.offset(22, 1, -20), BuiltInLootTables.VILLAGE_WEAPONSMITH);
        placeLoot(level, random, base.offset(-22, 1, 20), BuiltInLootTables.STRONGHOLD_LIBRARY);
        placeLoot(level, random, base.offset(22, 1, 20), BuiltInLootTables.VILLAGE_ARMORER);
        placeLoot(level, random, base.offset(-5, 28, -6), BuiltInLootTables.WOODLAND_MANSION);
        placeLoot(level, random, base.offset(5, -7, -5), BuiltInLootTables.SIMPLE_DUNGEON);

        StructureSpawnerSupport.place(level, random, base.offset(0, 7, -28), EntityType.PILLAGER);
        StructureSpawnerSupport.place(level, random, base.offset(-19, 1, -18), EntityType.VINDICATOR);
        StructureSpawnerSupport.place(level, random, base.offset(0, 28, 0), EntityType.EVOKER);
        StructureSpawnerSupport.place(level, random, base.offset(0, -7, 0), EntityType.SKELETON);
    }

    /**
     * The chest block is placed first, then StructureLootSupport.configure is called for that
     * position with the table and the FALLEN_KINGDOM_MEGACITADEL profile.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> lootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable,
                StructureLootSupport.LootProfile.FALLEN_KINGDOM_MEGACITADEL);
    }

    /**
     * Pillagers stand on the gatehouse upper floors, beside the keep and in the tower top rooms,
     * and vindicators around the barracks and on the keep's first floor. Evokers stand by the
     * throne, ravagers on the east-west road and skeletons in the dungeon, two inside the barred
     * cells. Each count comes from config.
     */
    private static void spawnGarrison(WorldGenLevel level, RandomSource random, BlockPos base) {
        List<BlockPos> pillagers = List.of(
                base.offset(-28, 7, 0), base.offset(28, 7, 0),
                base.offset(4, 7, -28), base.offset(4, 7, 28),
                base.offset(-14, 1, -8), base.offset(14, 1, -8),
                base.offset(-14, 1, 8), base.offset(14, 1, 8),
                base.offset(-26, 16, -26), base.offset(26, 16, -26),
                base.offset(-26, 16, 26), base.offset(26, 16, 26));
        List<BlockPos> vindicators = List.of(
                base.offset(-21, 1, -18), base.offset(-17, 1, -18),
                base.offset(-19, 1, -16), base.offset(-19, 1, -20),
                base.offset(-4, 10, -6), base.offset(4, 10, -6));
        List<BlockPos> evokers = List.of(base.offset(-3, 28, -4), base.offset(3, 28, -4));
        List<BlockPos> ravagers = List.of(base.offset(-15, 1, 0), base.offset(15, 1, 0));
        List<BlockPos> skeletons = List.of(
                base.offset(-5, -7, 4), base.offset(5, -7, 4),
                base.offset(-5, -7, -4), base.offset(5, -7, -4));

        spawnGroup(level, random, EntityType.PILLAGER, pillagers,
                ModConfig.FALLEN_KINGDOM_MEGACITADEL_PILLAGER_COUNT.get());
        spawnGroup(level, random, EntityType.VINDICATOR, vindicators,
                ModConfig.FALLEN_KINGDOM_MEGACITADEL_VINDICATOR_COUNT.get());
        spawnGroup(level, random, EntityType.EVOKER, evokers,
                ModConfig.FALLEN_KINGDOM_MEGACITADEL_EVOKER_COUNT.get());
        spawnGroup(level, random, EntityType.RAVAGER, ravagers,
                ModConfig.FALLEN_KINGDOM_MEGACITADEL_RAVAGER_COUNT.get());
        spawnGroup(level, random, EntityType.SKELETON, skeletons,
                ModConfig.FALLEN_KINGDOM_MEGACITADEL_SKELETON_COUNT.get());
    }

    /**
     * Spawns count mobs, cycling through positions with index % size, so a count above the list
     * length reuses spots. With the 12 pillager positions and a count of 15, the last three join
     * positions 0, 1 and 2. A count of zero or less spawns nothing; every list passed here is
     * non-empty, which the modulo requires.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random,
            EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            // The yaw is drawn before the canWrite check, so the random sequence advances once per
            // index whether or not that position is skipped.
            float yaw = random.nextFloat() * 360.0F;
            if (!ManualStructurePlacement.canWrite(pos)) {
                continue;
            }
            // A null from create skips that index without retrying.
            T mob = type.create(level.getLevel());
            if (mob == null) {
                continue;
            }
            // Centres the mob on the block, with pitch 0.
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
            // Gives the mob its finalize-spawn setup with the STRUCTURE spawn type and no spawn
            // data, passing through Forge's event hook, before it enters the world.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE, null);
            // Persistent mobs are not despawned by distance.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * (x+z) & 7 uses offsets from base, not from the floor's corner. In a tower centred at
     * (-26,-26), (-26,-22) sums to -48, a multiple of 8, so that block is planked.
     */
    private static void fillFloor(WorldGenLevel level, RandomSource random, BlockPos base, int minX, int maxX,
            int y, int minZ, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                setBlock(level, base.offset(x, y, z), ((x + z) & 7) == 0
                        ? Blocks.DARK_OAK_PLANKS.defaultBlockState() : citadelStone(random));
            }
        }
    }

    /**
     * Sets HANGING so the lantern attaches to the block above it.
     */
    private static void hangingLantern(WorldGenLevel level, BlockPos pos) {
        setBlock(level, pos, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /**
     * Weathered wall mix from one roll: below 0.10 mossy (10%), below 0.25 cracked (15%), below
     * 0.33 cobblestone (8%), otherwise stone bricks (67%). Each call advances the shared random,
     * so placing more or fewer blocks shifts every later roll.
     */
    private static BlockState citadelStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.10f) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.25f) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.33f) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * 18% cracked deepslate bricks, the rest deepslate bricks, used for the keep, its turrets and
     * the dungeon.
     */
    private static BlockState royalStone(RandomSource random) {
        return random.nextFloat() < 0.18f
                ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState()
                : Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    }

    /**
     * Roll below 0.18 gives mossy cobblestone (18%), below 0.44 polished andesite (26%), otherwise
     * stone bricks (56%).
     */
    private static BlockState roadStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18f) {
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.44f) {
            return Blocks.POLISHED_ANDESITE.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * Single write path for the whole structure. Positions ManualStructurePlacement.canWrite
     * rejects are left untouched, and flag 2 sends the change to clients without neighbour block
     * updates.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        if (!ManualStructurePlacement.canWrite(pos)) {
            return;
        }
        level.setBlock(pos, state, 2);
    }
}
