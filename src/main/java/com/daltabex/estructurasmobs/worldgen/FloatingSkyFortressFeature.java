/*
 * Builds a floating fortress in the overworld sky: a tapering octagonal main island with four
 * small satellite islands on the axes, walls, towers, gatehouses, a central keep, four halls,
 * bridges, loot chests, spawners and an optional illager garrison. Natural generation enters
 * through place, which checks the config switch and the dimension. Both natural and manual
 * placement then run placeAtSurface, which picks the deck height and calls the builders in a fixed
 * order. Every builder writes through setBlock, so later steps overwrite earlier ones at shared
 * positions. All builders draw from one RandomSource, so reordering them changes every randomised
 * block for a given seed.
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

public final class FloatingSkyFortressFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the deck layer; deeper layers shrink from it. The clearing pass uses one more,
     * 30.
     */
    private static final int MAIN_ISLAND_RADIUS = 29;
    /**
     * Distance along each axis from the base to a satellite centre; the sky bridges run from
     * MAIN_ISLAND_RADIUS - 2 = 27 out to this value.
     */
    private static final int SATELLITE_DISTANCE = 38;
    private static final int TOTAL_RADIUS = SATELLITE_DISTANCE + 7;
    /**
     * Number of layers below the deck for the main island, depths 0 to 18, with the hanging roots
     * further down. It is also the lowest height sampled by hasOpenSky and part of the margin kept
     * above the minimum build height.
     */
    private static final int ISLAND_DEPTH = 18;
    /**
     * Highest offset above the deck that anything is built at: the lightning rod on the keep crown
     * sits at y = 44. Height checks and clearing treat it as the top of the structure.
     */
    private static final int MAX_HEIGHT = 44;

    public FloatingSkyFortressFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Natural generation runs only with the config switch on and in the overworld; returning
        // false tells the generator nothing was placed.
        if (!ModConfig.ENABLE_FLOATING_SKY_FORTRESS.get() || !Level.OVERWORLD.equals(context.level().getLevel().dimension())) return false;
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    /**
     * Shared by natural and manual placement. All coordinates below are offsets from base, whose
     * y = 0 is the island's deck layer.
     */
    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource rng, BlockPos origin) {
        // Integer.MIN_VALUE marks "no usable site". Forced manual placement clamps the requested y
        // and so always succeeds; natural placement surveys the terrain and may reject the spot.
        int baseY = ManualStructurePlacement.isForced()
                ? clampManualHeight(level, origin.getY())
                : findNaturalAltitude(level, origin, rng);
        if (baseY == Integer.MIN_VALUE) return false;

        BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        // Order matters here. Roads replace the island's top layer, bridges cut through the
        // satellite islands, and placeEncounters puts chests where the barracks barrel (-4, 1,
        // -16) and the armory anvil (16, 1, -4) were set.
        clearBuildVolume(level, base);
        buildMainIsland(level, rng, base);
        buildSatelliteIslands(level, rng, base);
        buildOuterWalls(level, rng, base);
        buildCornerBastions(level, rng, base);
        buildGatehouses(level, rng, base);
        buildRoads(level, rng, base);
        buildCentralKeep(level, rng, base);
        buildFortressHalls(level, rng, base);
        buildSatelliteBastions(level, rng, base);
        buildSkyBridges(level, rng, base);
        decorateCourtyards(level, base);
        placeEncounters(level, rng, base);
        // Mobs come last, once every floor and room they stand in exists.
        if (ModConfig.FLOATING_SKY_FORTRESS_SPAWN_MOBS.get()) spawnGarrison(level, rng, base);
        return true;
    }

    /**
     * Keeps the requested deck height inside the build limits. The island's lowest layer ends up
     * at least two above the minimum, and the top block at y + 44 is at most the highest buildable
     * layer. With limits -64 and 320, a request of 300 becomes 275 and one of -60 becomes -44.
     */
    private static int clampManualHeight(WorldGenLevel level, int requestedY) {
        int minimum = level.getMinBuildHeight() + ISLAND_DEPTH + 2;
        int maximum = level.getMaxBuildHeight() - MAX_HEIGHT - 1;
        return Math.max(minimum, Math.min(maximum, requestedY));
    }

    /**
     * Returns a deck height 64 to 76 above the highest ground around the origin. It returns
     * Integer.MIN_VALUE when the centre column holds a fluid or has no ground within the scan. It
     * also fails when the structure would leave the build limits or hasOpenSky finds a block in
     * the way.
     */
    private static int findNaturalAltitude(WorldGenLevel level, BlockPos origin, RandomSource rng) {
        // On a ServerLevel the motion-blocking map that ignores leaves is read, otherwise the
        // worldgen surface map; either way findGroundSurface still looks through air, leaves and
        // logs.
        Heightmap.Types surface = level instanceof ServerLevel ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : Heightmap.Types.WORLD_SURFACE_WG;
        // Only the centre sample rejects fluid, so the fortress is never centred over a fluid; the
        // grid samples below count a fluid surface as ground.
        int center = findGroundSurface(level, surface, origin.getX(), origin.getZ(), true);
        if (center == Integer.MIN_VALUE) return Integer.MIN_VALUE;
        int highest = center;
        int step = 7;
        // A 13 by 13 grid at steps of 7 (-42, -35, ..., 42). Columns where no ground is found are
        // skipped, so highest never drops below the centre's value.
        for (int dx = -42; dx <= 42; dx += step) {
            for (int dz = -42; dz <= 42; dz += step) {
                int y = findGroundSurface(level, surface, origin.getX() + dx, origin.getZ() + dz, false);
                if (y != Integer.MIN_VALUE) highest = Math.max(highest, y);
            }
        }
        // Example: highest ground 80 and nextInt giving 5 yield baseY 149, with the island bottom
        // at 131 and the top at 193.
        int baseY = highest + 64 + rng.nextInt(13);
        // The first two tests keep the island bottom above the minimum build height and the top
        // below the maximum.
        if (baseY - ISLAND_DEPTH <= level.getMinBuildHeight() || baseY + MAX_HEIGHT >= level.getMaxBuildHeight() || baseY - ISLAND_DEPTH < highest + 40) return Integer.MIN_VALUE;
        return hasOpenSky(level, origin.getX(), baseY, origin.getZ()) ? baseY : Integer.MIN_VALUE;
    }

    /**
     * Returns the y just above the first solid ground found scanning down, or Integer.MIN_VALUE.
     * The heightmap value is the first free y, so the scan starts one below it and covers at most
     * 25 positions, stopping at the minimum build height.
     */
    private static int findGroundSurface(WorldGenLevel level, Heightmap.Types surface, int x, int z, boolean rejectFluid) {
        int startY = level.getHeight(surface, x, z) - 1;
        int minimumY = Math.max(level.getMinBuildHeight(), startY - 24);
        for (int y = startY; y >= minimumY; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(p);
            // A fluid either rejects the column (centre sample) or counts as ground, giving the y
            // above the fluid block.
            if (!state.getFluidState().isEmpty()) return rejectFluid ? Integer.MIN_VALUE : y + 1;
            // Tree parts are looked through so a canopy does not raise the fortress. Any other
            // block without a full collision box, such as grass, is also passed over, because it
            // falls through to the next y.
            if (state.isAir() || state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)) continue;
            if (state.isCollisionShapeFullBlock(level, p)) return y + 1;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Spot-checks 13 columns at four heights: island bottom, deck, 20 up and the top. The columns
     * are the centre, eight points on the main island and the four satellite centres. One non-air
     * block rejects the site; the rest of the volume is not tested here.
     */
    private static boolean hasOpenSky(WorldGenLevel level, int cx, int baseY, int cz) {
        int[][] samples = {{0,0},{28,0},{-28,0},{0,28},{0,-28},{20,20},{20,-20},{-20,20},{-20,-20},{SATELLITE_DISTANCE,0},{-SATELLITE_DISTANCE,0},{0,SATELLITE_DISTANCE},{0,-SATELLITE_DISTANCE}};
        for (int[] s : samples) for (int y : new int[] {-ISLAND_DEPTH, 0, 20, MAX_HEIGHT}) if (!level.getBlockState(new BlockPos(cx + s[0], baseY + y, cz + s[1])).isAir()) return false;
        return true;
    }

    /**
     * Empties the space above the deck before building. It clears the main island footprint up to
     * MAX_HEIGHT and a radius-8 disc up to 14 over each satellite. It also clears 5-wide, 4-high
     * corridors for the four bridges from 27 to 38. The deck layer and below are not cleared.
     */
    private static void clearBuildVolume(WorldGenLevel level, BlockPos base) {
        for (int x = -MAIN_ISLAND_RADIUS - 1; x <= MAIN_ISLAND_RADIUS + 1; x++) for (int z = -MAIN_ISLAND_RADIUS - 1; z <= MAIN_ISLAND_RADIUS + 1; z++) if (insideIsland(x, z, MAIN_ISLAND_RADIUS + 1)) clearColumn(level, base, x, z, 1, MAX_HEIGHT);
        for (BlockPos center : satelliteCenters()) for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) if (dx * dx + dz * dz <= 64) clearColumn(level, base, center.getX() + dx, center.getZ() + dz, 1, 14);
        for (int distance = MAIN_ISLAND_RADIUS - 2; distance <= SATELLITE_DISTANCE; distance++) for (int width = -2; width <= 2; width++) {
            clearColumn(level, base, distance, width, 1, 4); clearColumn(level, base, -distance, width, 1, 4);
            clearColumn(level, base, width, distance, 1, 4); clearColumn(level, base, width, -distance, 1, 4);
        }
    }

    private static void clearColumn(WorldGenLevel level, BlockPos base, int x, int z, int minimum, int maximum) {
        for (int y = minimum; y <= maximum; y++) setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
    }

    /**
     * Stacks 19 layers whose radius is max(2, 29 - depth * 3 / 2): 29 at the deck, 28 at depth 1,
     * 26 at depth 2, 14 at depth 10 and 2 at depth 18. Each layer is the octagon from
     * insideIsland.
     */
    private static void buildMainIsland(WorldGenLevel level, RandomSource rng, BlockPos base) {
        for (int depth = 0; depth <= ISLAND_DEPTH; depth++) {
            int radius = Math.max(2, MAIN_ISLAND_RADIUS - depth * 3 / 2);
            for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
                if (!insideIsland(x, z, radius)) continue;
                boolean edge = !insideIsland(x + 1, z, radius) || !insideIsland(x - 1, z, radius) || !insideIsland(x, z + 1, radius) || !insideIsland(x, z - 1, radius);
                // Below depth 1, each edge block is left out with probability 0.08 to roughen the
                // underside; the deck and the layer under it stay whole. Because of the
                // short-circuit, the random draw happens only for those edge blocks.
                if (!edge || depth <= 1 || rng.nextFloat() >= 0.08F) setBlock(level, base.offset(x, -depth, z), islandStone(rng, depth == 0, x, z));
            }
        }
        // Five hanging roots, one under the island's bottom centre and four under lower layers.
        // Each is 3 to 8 blocks long and starts one block below its listed offset.
        for (BlockPos root : List.of(new BlockPos(0, -ISLAND_DEPTH, 0), new BlockPos(9, -12, 5), new BlockPos(-10, -11, -6), new BlockPos(6, -10, -11), new BlockPos(-7, -9, 12))) {
            int length = 3 + rng.nextInt(6);
            for (int y = 1; y <= length; y++) setBlock(level, base.offset(root.getX(), root.getY() - y, root.getZ()), islandStone(rng, false, root.getX(), root.getZ()));
        }
    }

    private static void buildSatelliteIslands(WorldGenLevel level, RandomSource rng, BlockPos base) {
        for (BlockPos center : satelliteCenters()) {
            // Ten round layers with radius max(1, 7 - depth * 2 / 3): 7 at the deck, 5 at depth 3,
            // 1 at depth 9.
            for (int depth = 0; depth <= 9; depth++) {
                int radius = Math.max(1, 7 - depth * 2 / 3);
                // x² + z² <= radius² + 1 rounds the disc slightly outward. islandStone gets local
                // coordinates, at most 7 from the centre, so satellite decks use the interior
                // stone mix, not the moss rim.
                for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) if (x * x + z * z <= radius * radius + 1) setBlock(level, base.offset(center.getX() + x, -depth, center.getZ() + z), islandStone(rng, depth == 0, x, z));
            }
            // A single-block spine continues from depth 10 to 13.
            for (int depth = 10; depth <= 13; depth++) setBlock(level, base.offset(center.getX(), -depth, center.getZ()), islandStone(rng, false, 0, 0));
        }
    }

    /**
     * The wall is the edge of an octagon of radius 25 with corners cut at |x| + |z| = 38, doubled
     * by the edge of the octagon one smaller. On a diagonal, cells at sum 38 touch only at
     * corners, and the inner ring at 37 fills between them. Example: (20, 18) is on the outer edge
     * and (19, 18) on the inner one.
     */
    private static void buildOuterWalls(WorldGenLevel level, RandomSource rng, BlockPos base) {
        for (int y = 1; y <= 9; y++) for (int x = -25; x <= 25; x++) for (int z = -25; z <= 25; z++) {
            boolean outer = isCitadelEdge(x, z, 25, 38); boolean inner = isCitadelEdge(x, z, 24, 37);
            // Gate openings are 7 wide and 5 high on each axis; the gatehouses built later stand
            // over them with 5-wide passages.
            if (!outer && !inner || isGateOpening(x, z, y)) continue;
            // Arrow slits sit only on the outer straight faces, every fifth block. Java's % also
            // gives 0 for negative multiples of 5, so both sides match.
            boolean slit = y == 5 && ((Math.abs(x) == 25 && z % 5 == 0) || (Math.abs(z) == 25 && x % 5 == 0));
            setBlock(level, base.offset(x, y, z), slit ? Blocks.IRON_BARS.defaultBlockState() : fortressStone(rng));
        }
        // Merlons on the outer ring where x + z is even. On the diagonal runs, x + z has the same
        // parity as |x| + |z| = 38, so those runs are solid.
        for (int x = -25; x <= 25; x++) for (int z = -25; z <= 25; z++) if (isCitadelEdge(x, z, 25, 38) && ((x + z) & 1) == 0) setBlock(level, base.offset(x, 10, z), fortressStone(rng));
    }

    /**
     * True in the lower five layers within three blocks of an axis where |x| or |z| is at least
     * 24, which covers both wall rings.
     */
    private static boolean isGateOpening(int x, int z, int y) { return y <= 5 && ((Math.abs(x) <= 3 && Math.abs(z) >= 24) || (Math.abs(z) <= 3 && Math.abs(x) >= 24)); }

    private static void buildCornerBastions(WorldGenLevel level, RandomSource rng, BlockPos base) {
        // One tower per quadrant, centred at (±19, ±19), covering offsets 14 to 24 on both axes.
        for (int cx : new int[] {-19, 19}) for (int cz : new int[] {-19, 19}) buildCornerBastion(level, rng, base, cx, cz);
    }

    private static void buildCornerBastion(WorldGenLevel level, RandomSource rng, BlockPos base, int cx, int cz) {
        // An 11 by 11 hollow tower 17 tall, with iron-bar windows mid-face at y 5 and 12.
        for (int y = 1; y <= 17; y++) for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            boolean wall = Math.abs(x) == 5 || Math.abs(z) == 5;
            if (!wall) continue;
            boolean window = (y == 5 || y == 12) && ((Math.abs(x) == 5 && z == 0) || (Math.abs(z) == 5 && x == 0));
            setBlock(level, base.offset(cx + x, y, cz + z), window ? Blocks.IRON_BARS.defaultBlockState() : fortressStone(rng));
        }
        fillFloor(level, rng, base, cx - 4, cx + 4, 7, cz - 4, cz + 4);
        fillFloor(level, rng, base, cx - 4, cx + 4, 14, cz - 4, cz + 4);
        // ix and iz are the faces nearer the fortress centre; for cx = -19 the x-face is at -14. A
        // 3-high doorway is cut in each of the two inward faces, on the tower's centre line.
        int ix = cx + (cx < 0 ? 5 : -5), iz = cz + (cz < 0 ? 5 : -5);
        for (int y = 1; y <= 3; y++) { setBlock(level, base.offset(ix, y, cz), Blocks.AIR.defaultBlockState()); setBlock(level, base.offset(cx, y, iz), Blocks.AIR.defaultBlockState()); }
        // The ladder stands against the inner face two blocks from its doorway, inside the walls'
        // diagonal cut. It is placed after the floors at 7 and 14, so it replaces one block of
        // each floor and leaves the climbing hole.
        for (int y = 1; y <= 16; y++) setBlock(level, base.offset(cx + (cx < 0 ? 4 : -4), y, cz + (cz < 0 ? 2 : -2)), Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, cx < 0 ? Direction.WEST : Direction.EAST));
        // Battlements at y = 18 on the wall ring where x + z is even.
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) if ((Math.abs(x) == 5 || Math.abs(z) == 5) && ((x + z) & 1) == 0) setBlock(level, base.offset(cx + x, 18, cz + z), fortressStone(rng));
        // The top is open, so the lantern hangs from the floor at 14.
        hangingLantern(level, base.offset(cx, 13, cz));
    }

    private static void buildGatehouses(WorldGenLevel level, RandomSource rng, BlockPos base) {
        // along = true builds over the z = ±24 walls with the passage running along z; along =
        // false does the same over the x = ±24 walls.
        buildGatehouse(level, rng, base, true, -24); buildGatehouse(level, rng, base, true, 24);
        buildGatehouse(level, rng, base, false, -24); buildGatehouse(level, rng, base, false, 24);
    }

    /**
     * Maps local (across, depth) to world offsets so one loop serves both axes: 13 blocks across,
     * 5 deep, centred on fixed.
     */
    private static void buildGatehouse(WorldGenLevel level, RandomSource rng, BlockPos base, boolean along, int fixed) {
        for (int y = 1; y <= 11; y++) for (int across = -6; across <= 6; across++) for (int depth = -2; depth <= 2; depth++) {
            // Walls are the outer ring of the 13 by 5 footprint; a 5-wide, 5-high passage stays
            // open through both depth faces.
            boolean wall = Math.abs(across) == 6 || Math.abs(depth) == 2, passage = Math.abs(across) <= 2 && y <= 5;
            if (!wall || passage) continue;
            int x = along ? across : fixed + depth, z = along ? fixed + depth : across;
            // Bars at y = 8 where across is -6, -3, 0, 3 or 6.
            setBlock(level, base.offset(x, y, z), y == 8 && across % 3 == 0 ? Blocks.IRON_BARS.defaultBlockState() : fortressStone(rng));
        }
        // Layer 6 is planks over the whole footprint and replaces the wall blocks there; it is the
        // passage ceiling and the floor of the room above. 12 is the roof and 13 a checkerboard
        // parapet.
        for (int across = -6; across <= 6; across++) for (int depth = -2; depth <= 2; depth++) {
            int x = along ? across : fixed + depth, z = along ? fixed + depth : across;
            setBlock(level, base.offset(x, 6, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            setBlock(level, base.offset(x, 12, z), fortressStone(rng));
            if ((Math.abs(across) == 6 || Math.abs(depth) == 2) && ((across + depth) & 1) == 0) setBlock(level, base.offset(x, 13, z), Blocks.CYAN_TERRACOTTA.defaultBlockState());
        }
    }

    private static void buildRoads(WorldGenLevel level, RandomSource rng, BlockPos base) {
        // Two 5-wide roads cross at the centre from -29 to 29, replacing the island's deck blocks.
        for (int i = -MAIN_ISLAND_RADIUS; i <= MAIN_ISLAND_RADIUS; i++) for (int w = -2; w <= 2; w++) { setBlock(level, base.offset(w, 0, i), roadStone(rng)); setBlock(level, base.offset(i, 0, w), roadStone(rng)); }
        // A 3-wide ring around the keep, Chebyshev distance 9 to 11; the keep walls stand at 8.
        for (int x = -11; x <= 11; x++) for (int z = -11; z <= 11; z++) if (Math.max(Math.abs(x), Math.abs(z)) >= 9) setBlock(level, base.offset(x, 0, z), roadStone(rng));
    }

    private static void buildCentralKeep(WorldGenLevel level, RandomSource rng, BlockPos base) {
        for (int y = 1; y <= 31; y++) for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) {
            if (Math.abs(x) != 8 && Math.abs(z) != 8) continue;
            // Door cells are skipped rather than set to air, so they stay as clearBuildVolume left
            // them.
            boolean door = y <= 4 && ((x == 0 && Math.abs(z) == 8) || (z == 0 && Math.abs(x) == 8));
            // Windows at y 5, 13, 21 and 29, every fourth block along a face (-8, -4, 0, 4, 8).
            boolean window = (y == 5 || y == 13 || y == 21 || y == 29) && ((Math.abs(x) == 8 && z % 4 == 0) || (Math.abs(z) == 8 && x % 4 == 0));
            if (!door) setBlock(level, base.offset(x, y, z), window ? Blocks.LIGHT_BLUE_STAINED_GLASS_PANE.defaultBlockState() : royalStone(rng));
        }
        // Floors at 8, 16 and 24 give four storeys of 7 each; 32 is the roof above the walls' top
        // at 31.
        for (int floor : new int[] {8, 16, 24, 32}) fillFloor(level, rng, base, -7, 7, floor, -7, 7);
        // Turrets centred on the inner corners (±7, ±7) reach from 4 to 10. They straddle the keep
        // walls at ±8 and replace the floor and wall blocks their rings cross.
        for (int tx : new int[] {-7, 7}) for (int tz : new int[] {-7, 7}) buildKeepTurret(level, rng, base, tx, tz);
        // Placed after the floors, the ladder replaces the floor block at (-7, y, 1) for y = 8, 16
        // and 24, opening a shaft. It stops at 31, so the roof at 32 stays closed. It rests on the
        // west wall beside the z = 0 door and windows.
        for (int y = 1; y <= 31; y++) setBlock(level, base.offset(-7, y, 1), Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST));
        buildKeepCrown(level, rng, base);
        // The throne stands on floor 24 and the war table on floor 8.
        buildThrone(level, base.offset(0, 25, -5));
        buildWarTable(level, base.offset(0, 9, 0));
    }

    /**
     * A 7 by 7 hollow tube up to 37, five layers above the keep roof, capped at 38 by a terracotta
     * checkerboard.
     */
    private static void buildKeepTurret(WorldGenLevel level, RandomSource rng, BlockPos base, int cx, int cz) {
        for (int y = 1; y <= 37; y++) for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) if (Math.abs(x) == 3 || Math.abs(z) == 3) setBlock(level, base.offset(cx + x, y, cz + z), royalStone(rng));
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) if ((Math.abs(x) == 3 || Math.abs(z) == 3) && ((x + z) & 1) == 0) setBlock(level, base.offset(cx + x, 38, cz + z), Blocks.CYAN_TERRACOTTA.defaultBlockState());
    }

    private static void buildKeepCrown(WorldGenLevel level, RandomSource rng, BlockPos base) {
        // A 7 by 7 tower on the keep roof from 33 to 40, with glass mid-face at 36 and a floor at
        // 41.
        for (int y = 33; y <= 40; y++) for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            if (Math.abs(x) != 3 && Math.abs(z) != 3) continue;
            boolean window = y == 36 && (x == 0 || z == 0);
            setBlock(level, base.offset(x, y, z), window ? Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState() : royalStone(rng));
        }
        fillFloor(level, rng, base, -3, 3, 41, -3, 3);
        // i takes -3, -1, 1 and 3, so gold blocks alternate along the rim at 42.
        for (int i = -3; i <= 3; i += 2) {
            setBlock(level, base.offset(i, 42, -3), Blocks.GOLD_BLOCK.defaultBlockState());
            setBlock(level, base.offset(i, 42, 3), Blocks.GOLD_BLOCK.defaultBlockState());
            setBlock(level, base.offset(-3, 42, i), Blocks.GOLD_BLOCK.defaultBlockState());
            setBlock(level, base.offset(3, 42, i), Blocks.GOLD_BLOCK.defaultBlockState());
        }
        // The centre stack of gold, beacon and lightning rod ends at 44, the MAX_HEIGHT that
        // height checks and clearing allow for.
        setBlock(level, base.offset(0, 42, 0), Blocks.GOLD_BLOCK.defaultBlockState());
        setBlock(level, base.offset(0, 43, 0), Blocks.BEACON.defaultBlockState());
        setBlock(level, base.offset(0, 44, 0), Blocks.LIGHTNING_ROD.defaultBlockState());
    }

    private static void buildFortressHalls(WorldGenLevel level, RandomSource rng, BlockPos base) {
        // Halls sit 16 out on each axis: barracks at z = -16, armory at x = 16, archive at z = 16
        // and prison at x = -16. The decorate calls use those centres.
        buildAxisHall(level, rng, base, true, -16, Blocks.BLUE_WOOL.defaultBlockState());
        buildAxisHall(level, rng, base, false, 16, Blocks.CYAN_WOOL.defaultBlockState());
        buildAxisHall(level, rng, base, true, 16, Blocks.WHITE_WOOL.defaultBlockState());
        buildAxisHall(level, rng, base, false, -16, Blocks.GRAY_WOOL.defaultBlockState());
        decorateBarracks(level, base); decorateArmory(level, base); decorateArchive(level, base); decoratePrison(level, base);
    }

    /**
     * along = true puts the hall's depth on z, so the entries face along z and line up with the
     * road on x = 0; along = false does the same on x.
     */
    private static void buildAxisHall(WorldGenLevel level, RandomSource rng, BlockPos base, boolean along, int fixed, BlockState carpet) {
        for (int y = 1; y <= 8; y++) for (int across = -6; across <= 6; across++) for (int depth = -5; depth <= 5; depth++) {
            // A 13x11 shell, 8 tall, with 3-wide, 3-high entries in both faces at depth = ±5.
            boolean wall = Math.abs(across) == 6 || Math.abs(depth) == 5, entry = Math.abs(across) <= 1 && Math.abs(depth) == 5 && y <= 3; if (!wall || entry) continue;
            int x = along ? across : fixed + depth, z = along ? fixed + depth : across;
            // Glass at y = 4 where across is a multiple of 3.
            boolean window = y == 4 && across % 3 == 0; setBlock(level, base.offset(x, y, z), window ? Blocks.LIGHT_BLUE_STAINED_GLASS_PANE.defaultBlockState() : fortressStone(rng));
        }
        // across + depth & 3 parses as (across + depth) & 3, so every fourth diagonal of the roof
        // is carpet.
        for (int across = -6; across <= 6; across++) for (int depth = -5; depth <= 5; depth++) { int x = along ? across : fixed + depth, z = along ? fixed + depth : across; setBlock(level, base.offset(x, 9, z), (across + depth & 3) == 0 ? carpet : Blocks.DARK_OAK_PLANKS.defaultBlockState()); }
        // Carpet tufts rest on the roof at y = 10, on every other block above the two entry faces.
        for (int across = -6; across <= 6; across += 2) { int x1 = along ? across : fixed - 5, z1 = along ? fixed - 5 : across; int x2 = along ? across : fixed + 5, z2 = along ? fixed + 5 : across; setBlock(level, base.offset(x1, 10, z1), carpet); setBlock(level, base.offset(x2, 10, z2), carpet); }
    }

    /**
     * Three beds with the foot at z = -19 and the head half one block north at -20, and a target
     * for each at -13.
     */
    private static void decorateBarracks(WorldGenLevel level, BlockPos base) { for (int x : new int[] {-4, 0, 4}) { setBlock(level, base.offset(x, 1, -19), Blocks.BLUE_BED.defaultBlockState()); setBlock(level, base.offset(x, 1, -20), Blocks.BLUE_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD)); setBlock(level, base.offset(x, 1, -13), Blocks.TARGET.defaultBlockState()); } setBlock(level, base.offset(-4, 1, -16), Blocks.BARREL.defaultBlockState()); }
    private static void decorateArmory(WorldGenLevel level, BlockPos base) { setBlock(level, base.offset(16, 1, -4), Blocks.ANVIL.defaultBlockState()); setBlock(level, base.offset(16, 1, 0), Blocks.SMITHING_TABLE.defaultBlockState()); setBlock(level, base.offset(16, 1, 4), Blocks.BLAST_FURNACE.defaultBlockState()); for (int z : new int[] {-4,4}) setBlock(level, base.offset(19, 1, z), Blocks.IRON_BLOCK.defaultBlockState()); }
    /**
     * Two-high bookshelves at x = -4, -2, 0, 2 and 4, all at z = 19.
     */
    private static void decorateArchive(WorldGenLevel level, BlockPos base) { for (int x = -4; x <= 4; x += 2) { setBlock(level, base.offset(x, 1, 19), Blocks.BOOKSHELF.defaultBlockState()); setBlock(level, base.offset(x, 2, 19), Blocks.BOOKSHELF.defaultBlockState()); } setBlock(level, base.offset(-3, 1, 14), Blocks.LECTERN.defaultBlockState()); setBlock(level, base.offset(3, 1, 14), Blocks.ENCHANTING_TABLE.defaultBlockState()); }

    private static void decoratePrison(WorldGenLevel level, BlockPos base) {
        // z takes -5, 0 and 5, giving three 5-high iron-bar posts on the hall's centre line x =
        // -16.
        for (int z = -5; z <= 5; z += 5) { for (int y = 1; y <= 5; y++) setBlock(level, base.offset(-16, y, z), Blocks.IRON_BARS.defaultBlockState()); }
        setBlock(level, base.offset(-19, 1, -3), Blocks.COBWEB.defaultBlockState()); setBlock(level, base.offset(-19, 1, 3), Blocks.CAULDRON.defaultBlockState());
    }

    /**
     * Each satellite gets a 7 by 7 tower 9 tall with mid-face bars at 5 and a door toward the main
     * island. It has a roof at 10 and a checkerboard parapet at 11 around a lightning rod.
     */
    private static void buildSatelliteBastions(WorldGenLevel level, RandomSource rng, BlockPos base) {
        for (BlockPos center : satelliteCenters()) {
            for (int y = 1; y <= 9; y++) for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
                if (Math.abs(x) != 3 && Math.abs(z) != 3) continue;
                setBlock(level, base.offset(center.getX() + x, y, center.getZ() + z), y == 5 && (x == 0 || z == 0) ? Blocks.IRON_BARS.defaultBlockState() : fortressStone(rng));
            }
            carveSatelliteDoor(level, base, center); fillFloor(level, rng, base, center.getX() - 3, center.getX() + 3, 10, center.getZ() - 3, center.getZ() + 3);
            for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) if ((Math.abs(x) == 3 || Math.abs(z) == 3) && ((x + z) & 1) == 0) setBlock(level, base.offset(center.getX() + x, 11, center.getZ() + z), Blocks.CYAN_TERRACOTTA.defaultBlockState());
            setBlock(level, base.offset(center.getX(), 11, center.getZ()), Blocks.LIGHTNING_ROD.defaultBlockState());
        }
    }

    private static void carveSatelliteDoor(WorldGenLevel level, BlockPos base, BlockPos center) {
        // center is an offset, not a world position, so the door is worked out relative to base.
        // It faces the main island and lines up with the bridge deck at z or x = 0.
        Direction toward = center.getX() > 0 ? Direction.WEST : center.getX() < 0 ? Direction.EAST : center.getZ() > 0 ? Direction.NORTH : Direction.SOUTH;
        BlockPos door = center.relative(toward, 3); for (int y = 1; y <= 3; y++) setBlock(level, base.offset(door.getX(), y, door.getZ()), Blocks.AIR.defaultBlockState());
    }

    private static void buildSkyBridges(WorldGenLevel level, RandomSource rng, BlockPos base) {
        // For each distance from 27, inside the main island's edge, to 38, the satellite centre,
        // all four bridges get a 3-wide deck at y = 0. Chain railings stand at width ±2, one block
        // up.
        for (int distance = MAIN_ISLAND_RADIUS - 2; distance <= SATELLITE_DISTANCE; distance++) for (int width = -1; width <= 1; width++) {
            // One deck state is drawn per (distance, width) and reused on all four bridges, so
            // they share one pattern of copper slabs (20%).
            BlockState deck = rng.nextFloat() < 0.2F ? Blocks.CUT_COPPER_SLAB.defaultBlockState() : Blocks.POLISHED_ANDESITE.defaultBlockState();
            setBlock(level, base.offset(distance, 0, width), deck); setBlock(level, base.offset(-distance, 0, width), deck); setBlock(level, base.offset(width, 0, distance), deck); setBlock(level, base.offset(width, 0, -distance), deck);
            setBlock(level, base.offset(distance, 1, -2), Blocks.CHAIN.defaultBlockState()); setBlock(level, base.offset(distance, 1, 2), Blocks.CHAIN.defaultBlockState()); setBlock(level, base.offset(-distance, 1, -2), Blocks.CHAIN.defaultBlockState()); setBlock(level, base.offset(-distance, 1, 2), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(-2, 1, distance), Blocks.CHAIN.defaultBlockState()); setBlock(level, base.offset(2, 1, distance), Blocks.CHAIN.defaultBlockState()); setBlock(level, base.offset(-2, 1, -distance), Blocks.CHAIN.defaultBlockState()); setBlock(level, base.offset(2, 1, -distance), Blocks.CHAIN.defaultBlockState());
        }
    }

    private static void decorateCourtyards(WorldGenLevel level, BlockPos base) {
        // Pillars of calcite, amethyst and a sea lantern at (±12, ±12).
        for (BlockPos p : List.of(new BlockPos(-12,0,-12), new BlockPos(12,0,-12), new BlockPos(-12,0,12), new BlockPos(12,0,12))) {
            setBlock(level, base.offset(p.getX(), 1, p.getZ()), Blocks.CALCITE.defaultBlockState()); setBlock(level, base.offset(p.getX(), 2, p.getZ()), Blocks.AMETHYST_BLOCK.defaultBlockState()); setBlock(level, base.offset(p.getX(), 3, p.getZ()), Blocks.SEA_LANTERN.defaultBlockState());
        }
        // Four 4-high fence posts 11 out on each axis, topped by lanterns in the next loop.
        for (BlockPos p : List.of(new BlockPos(-11,0,0), new BlockPos(11,0,0), new BlockPos(0,0,-11), new BlockPos(0,0,11))) for (int y = 1; y <= 4; y++) setBlock(level, base.offset(p.getX(), y, p.getZ()), Blocks.DARK_OAK_FENCE.defaultBlockState());
        for (BlockPos p : List.of(new BlockPos(-11,0,0), new BlockPos(11,0,0), new BlockPos(0,0,-11), new BlockPos(0,0,11))) setBlock(level, base.offset(p.getX(), 5, p.getZ()), Blocks.LANTERN.defaultBlockState());
    }

    private static void placeEncounters(WorldGenLevel level, RandomSource rng, BlockPos base) {
        // Six chests: four in the halls, one on keep floor 24 and one in the south satellite tower
        // at (2, 1, 38). Four spawner placements follow through StructureSpawnerSupport.
        placeLoot(level, rng, base.offset(-4, 1, -16), BuiltInLootTables.PILLAGER_OUTPOST); placeLoot(level, rng, base.offset(16, 1, -4), BuiltInLootTables.VILLAGE_WEAPONSMITH); placeLoot(level, rng, base.offset(4, 1, 16), BuiltInLootTables.STRONGHOLD_LIBRARY); placeLoot(level, rng, base.offset(-16, 1, 4), BuiltInLootTables.VILLAGE_ARMORER); placeLoot(level, rng, base.offset(-4, 25, -5), BuiltInLootTables.WOODLAND_MANSION); placeLoot(level, rng, base.offset(2, 1, SATELLITE_DISTANCE), BuiltInLootTables.END_CITY_TREASURE);
        StructureSpawnerSupport.place(level, rng, base.offset(4, 1, -16), EntityType.PILLAGER); StructureSpawnerSupport.place(level, rng, base.offset(16, 1, 4), EntityType.VINDICATOR); StructureSpawnerSupport.place(level, rng, base.offset(0, 25, 0), EntityType.EVOKER); StructureSpawnerSupport.place(level, rng, base.offset(0, 1, -SATELLITE_DISTANCE), EntityType.VEX);
    }

    /**
     * The chest is set before StructureLootSupport.configure runs on that position.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource rng, BlockPos p, ResourceKey<LootTable> table) { setBlock(level, p, Blocks.CHEST.defaultBlockState()); StructureLootSupport.configure(level, rng, p, table, StructureLootSupport.LootProfile.FLOATING_SKY_FORTRESS); }

    private static void spawnGarrison(WorldGenLevel level, RandomSource rng, BlockPos base) {
        // Pillagers go on the corner towers' upper floors, above the satellite towers and in the
        // courtyards. Vindicators go in the halls and evokers on the throne floor. Vexes go in the
        // corner towers' middle storey, the keep crown and the keep's third storey.
        List<BlockPos> pillagers = List.of(base.offset(-19,15,-19), base.offset(19,15,-19), base.offset(-19,15,19), base.offset(19,15,19), base.offset(SATELLITE_DISTANCE,12,0), base.offset(-SATELLITE_DISTANCE,12,0), base.offset(0,12,SATELLITE_DISTANCE), base.offset(0,12,-SATELLITE_DISTANCE), base.offset(-12,1,-8), base.offset(12,1,-8), base.offset(-12,1,8), base.offset(12,1,8));
        List<BlockPos> vindicators = List.of(base.offset(-3,1,-16), base.offset(3,1,-16), base.offset(16,1,-3), base.offset(16,1,3), base.offset(-16,1,-3), base.offset(-16,1,3));
        List<BlockPos> evokers = List.of(base.offset(-3,25,-3), base.offset(3,25,-3)); List<BlockPos> vexes = List.of(base.offset(-19,12,-19), base.offset(19,12,-19), base.offset(-19,12,19), base.offset(19,12,19), base.offset(0,35,0), base.offset(0,20,0));
        spawnGroup(level, rng, EntityType.PILLAGER, pillagers, ModConfig.FLOATING_SKY_FORTRESS_PILLAGER_COUNT.get()); spawnGroup(level, rng, EntityType.VINDICATOR, vindicators, ModConfig.FLOATING_SKY_FORTRESS_VINDICATOR_COUNT.get()); spawnGroup(level, rng, EntityType.EVOKER, evokers, ModConfig.FLOATING_SKY_FORTRESS_EVOKER_COUNT.get()); spawnGroup(level, rng, EntityType.VEX, vexes, ModConfig.FLOATING_SKY_FORTRESS_VEX_COUNT.get());
    }

    /**
     * Mobs are placed by cycling through options: with 6 spots and amount 8, spots 0 and 1 get two
     * mobs each. Zero or a negative amount spawns none.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource rng, EntityType<T> type, List<BlockPos> options, int amount) {
        // The yaw is drawn before the write check, so every iteration uses the same number of
        // random values whether or not it spawns.
        for (int i = 0; i < amount; i++) { BlockPos p = options.get(i % options.size()); float yaw = rng.nextFloat() * 360.0F; if (!ManualStructurePlacement.canWrite(p)) continue; T mob = type.create(level.getLevel()); if (mob == null) continue; mob.moveTo(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D, yaw, 0.0F);
            // setPersistenceRequired keeps the mob from despawning; addFreshEntityWithPassengers
            // adds it together with any passengers.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(p), MobSpawnType.STRUCTURE, null); mob.setPersistenceRequired(); level.addFreshEntityWithPassengers(mob); }
    }

    /**
     * The stair is the seat, wall pieces flank it on x, and a terracotta and gold back rises at z
     * - 1.
     */
    private static void buildThrone(WorldGenLevel level, BlockPos seat) { setBlock(level, seat, Blocks.POLISHED_DEEPSLATE_STAIRS.defaultBlockState()); setBlock(level, seat.offset(-1,0,0), Blocks.POLISHED_DEEPSLATE_WALL.defaultBlockState()); setBlock(level, seat.offset(1,0,0), Blocks.POLISHED_DEEPSLATE_WALL.defaultBlockState()); setBlock(level, seat.offset(0,1,-1), Blocks.CYAN_TERRACOTTA.defaultBlockState()); setBlock(level, seat.offset(0,2,-1), Blocks.GOLD_BLOCK.defaultBlockState()); }
    /**
     * Five slabs on x with fence legs one block below at both ends, in the floor layer, where they
     * replace floor blocks.
     */
    private static void buildWarTable(WorldGenLevel level, BlockPos center) { for (int x = -2; x <= 2; x++) setBlock(level, center.offset(x, 0, 0), Blocks.DARK_OAK_SLAB.defaultBlockState()); setBlock(level, center.offset(-2, -1, 0), Blocks.DARK_OAK_FENCE.defaultBlockState()); setBlock(level, center.offset(2, -1, 0), Blocks.DARK_OAK_FENCE.defaultBlockState()); }
    /**
     * (x + z & 7) parses as (x + z) & 7, so every eighth diagonal is planks. For negative sums &
     * still yields 0 to 7; x + z = -8 gives 0.
     */
    private static void fillFloor(WorldGenLevel level, RandomSource rng, BlockPos base, int x1, int x2, int y, int z1, int z2) { for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) setBlock(level, base.offset(x, y, z), (x + z & 7) == 0 ? Blocks.DARK_OAK_PLANKS.defaultBlockState() : fortressStone(rng)); }
    /**
     * A square of half-width radius with corners cut where |x| + |z| exceeds radius + max(2,
     * radius * 2 / 3). Radius 29 cuts at 48; radius 2 cuts at 4, which keeps the full 5 by 5
     * square.
     */
    private static boolean insideIsland(int x, int z, int radius) { int diagonalLimit = radius + Math.max(2, radius * 2 / 3); return Math.abs(x) <= radius && Math.abs(z) <= radius && Math.abs(x) + Math.abs(z) <= diagonalLimit; }
    private static boolean insideCitadel(int x, int z, int radius, int diagonalLimit) { return Math.abs(x) <= radius && Math.abs(z) <= radius && Math.abs(x) + Math.abs(z) <= diagonalLimit; }
    /**
     * A cell is on the edge when it is inside and one of its four side neighbours is not, giving a
     * one-block outline whose diagonal steps touch only at corners.
     */
    private static boolean isCitadelEdge(int x, int z, int radius, int diagonalLimit) { if (!insideCitadel(x, z, radius, diagonalLimit)) return false; return !insideCitadel(x + 1, z, radius, diagonalLimit) || !insideCitadel(x - 1, z, radius, diagonalLimit) || !insideCitadel(x, z + 1, radius, diagonalLimit) || !insideCitadel(x, z - 1, radius, diagonalLimit); }
    /**
     * Offsets from base at deck level, one per axis direction.
     */
    private static List<BlockPos> satelliteCenters() { return List.of(new BlockPos(SATELLITE_DISTANCE,0,0), new BlockPos(-SATELLITE_DISTANCE,0,0), new BlockPos(0,0,SATELLITE_DISTANCE), new BlockPos(0,0,-SATELLITE_DISTANCE)); }
    /**
     * HANGING attaches the lantern to the block above it.
     */
    private static void hangingLantern(WorldGenLevel level, BlockPos pos) { setBlock(level, pos, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true)); }
    /**
     * On the deck outside the walled area (Chebyshev distance over 25 or |x| + |z| over 40), the
     * surface is 55% moss. Everywhere else the mix is tuff 18%, cobbled deepslate 20%, calcite 14%
     * and stone 48%.
     */
    private static BlockState islandStone(RandomSource rng, boolean top, int x, int z) { if (top && (Math.max(Math.abs(x), Math.abs(z)) > 25 || Math.abs(x) + Math.abs(z) > 40)) return rng.nextFloat() < 0.55F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.STONE.defaultBlockState(); float r = rng.nextFloat(); if (r < 0.18F) return Blocks.TUFF.defaultBlockState(); if (r < 0.38F) return Blocks.COBBLED_DEEPSLATE.defaultBlockState(); if (r < 0.52F) return Blocks.CALCITE.defaultBlockState(); return Blocks.STONE.defaultBlockState(); }
    /**
     * Cumulative thresholds: mossy 12%, cracked 16%, polished andesite 10%, plain stone bricks
     * 62%; one random value per call.
     */
    private static BlockState fortressStone(RandomSource rng) { float r = rng.nextFloat(); if (r < 0.12F) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState(); if (r < 0.28F) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState(); if (r < 0.38F) return Blocks.POLISHED_ANDESITE.defaultBlockState(); return Blocks.STONE_BRICKS.defaultBlockState(); }
    /**
     * 18% cracked tiles, 16% polished deepslate, 66% deepslate tiles.
     */
    private static BlockState royalStone(RandomSource rng) { float r = rng.nextFloat(); if (r < 0.18F) return Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState(); if (r < 0.34F) return Blocks.POLISHED_DEEPSLATE.defaultBlockState(); return Blocks.DEEPSLATE_TILES.defaultBlockState(); }
    /**
     * 22% cut copper, 26% polished andesite, 52% smooth stone.
     */
    private static BlockState roadStone(RandomSource rng) { float r = rng.nextFloat(); if (r < 0.22F) return Blocks.CUT_COPPER.defaultBlockState(); if (r < 0.48F) return Blocks.POLISHED_ANDESITE.defaultBlockState(); return Blocks.SMOOTH_STONE.defaultBlockState(); }
    /**
     * Every block write passes through here; positions that ManualStructurePlacement.canWrite
     * rejects are left as they are. Flag 2 sends the change to clients without neighbour block
     * updates.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) { if (!ManualStructurePlacement.canWrite(pos)) return; level.setBlock(pos, state, 2); }
}
