/*
 * Builds a walled citadel of End stone, purpur and obsidian on an End island, either during world
 * generation or when placed by hand. place checks a config switch and the End dimension, then
 * hands off to placeAtSurface. placeAtSurface picks a base height: the origin Y when
 * ManualStructurePlacement reports a forced placement, otherwise a terrain scan by inspectSite. It
 * then runs the builders in a fixed order: clearing, foundation, walls, gateways, towers, keep,
 * spire, courtyard, and finally chests, spawners and optional mobs. Every block write goes through
 * setBlock, and a later builder replaces whatever an earlier one put at the same position, so this
 * order decides which blocks survive.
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

/**
 * Usable both as a world-generation feature and through the ManuallyPlaceableStructure entry point
 * placeAtSurface.
 */
public final class ShatteredEndCitadelFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-width of the cleared cube, which spans 31 by 31 blocks. inspectSite samples its columns
     * from -12 to 12, which is RADIUS minus 3.
     */
    private static final int RADIUS = 15;
    /**
     * Height cleared above the base, from y+1 to y+27. The spire's top end rod at y+26 stays
     * inside it, and the build-height checks use it to keep the whole structure in the world.
     */
    private static final int MAX_HEIGHT = 27;

    public ShatteredEndCitadelFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Both the config flag and the End dimension must hold, so the citadel never generates in
        // the Overworld or the Nether, even if it is registered there.
        if (!ModConfig.ENABLE_SHATTERED_END_CITADEL.get()
                || !Level.END.equals(context.level().getLevel().dimension())) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // A forced placement trusts the origin Y and skips the flatness scan. Bounds are still
        // checked below.
        int y = ManualStructurePlacement.isForced() ? origin.getY() : inspectSite(level, origin);
        // Rejects sites with no valid floor or too close to the build limits. The foundation's
        // corner pillars reach y-6. With a minimum build height of 0 and a maximum of 256, y must
        // lie between 7 and 228 inclusive.
        if (y == Integer.MIN_VALUE || y + MAX_HEIGHT >= level.getMaxBuildHeight()
                || y - 6 <= level.getMinBuildHeight()) {
            return false;
        }
        // Only the height changes; the structure stays centred on the origin column.
        BlockPos base = new BlockPos(origin.getX(), y, origin.getZ());
        clearVolume(level, base);
        buildFoundation(level, random, base);
        buildOuterWalls(level, random, base);
        buildGateways(level, random, base);
        buildCornerTowers(level, random, base);
        buildCentralKeep(level, random, base);
        buildRiftSpire(level, random, base);
        buildCourtyard(level, random, base);
        placeEncounters(level, random, base);
        return true;
    }

    // Returns the highest floor of a flat enough End stone site, or Integer.MIN_VALUE if none is found.
    private static int inspectSite(WorldGenLevel level, BlockPos origin) {
        // Scans downward from origin+24 to origin-32, clamped so the structure fits under the
        // build limit and stays 10 blocks above the bottom. For example, an origin at y=60 with a
        // maximum height of 256 gives a top attempt of min(228, 84) = 84.
        int topAttempt = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 24);
        int bottomAttempt = Math.max(level.getMinBuildHeight() + 10, origin.getY() - 32);
        for (int attempt = topAttempt; attempt >= bottomAttempt; attempt--) {
            // The centre column must itself be a standing floor before the slower 49-column
            // sampling is run.
            if (!isEndFloor(level, origin.getX(), attempt, origin.getZ())) {
                continue;
            }
            int samples = 0;
            int minFloor = Integer.MAX_VALUE;
            int maxFloor = Integer.MIN_VALUE;
            // The steps -12, -8, -4, 0, 4, 8 and 12 give 7 offsets per axis, so 49 columns are
            // sampled across the footprint.
            for (int dx = -RADIUS + 3; dx <= RADIUS - 3; dx += 4) {
                for (int dz = -RADIUS + 3; dz <= RADIUS - 3; dz += 4) {
                    int floor = findNearbyEndFloor(level, origin.getX() + dx, attempt, origin.getZ() + dz);
                    if (floor != Integer.MIN_VALUE) {
                        samples++;
                        minFloor = Math.min(minFloor, floor);
                        maxFloor = Math.max(maxFloor, floor);
                    }
                }
            }
            // Needs at least 34 of the 49 columns to have a floor near this height, with at most 5
            // blocks between the lowest and highest. Because attempts descend, the first
            // acceptable height is returned. It returns the highest sampled floor, and the
            // foundation fills down beneath it. For example, floors from 60 to 64 pass and give
            // base 64.
            if (samples >= 34 && maxFloor - minFloor <= 5) {
                return maxFloor;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Searches from 4 above to 6 below baseY and returns the highest standing level found within
     * those 11 heights, or Integer.MIN_VALUE if there is none.
     */
    private static int findNearbyEndFloor(WorldGenLevel level, int x, int baseY, int z) {
        for (int dy = 4; dy >= -6; dy--) {
            if (isEndFloor(level, x, baseY + dy, z)) {
                return baseY + dy;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Here y is the level a mob would stand on. The block below must be dry End stone and the two
     * blocks at y and y+1 must be air, so the returned height is the first air block above the
     * stone.
     */
    private static boolean isEndFloor(WorldGenLevel level, int x, int y, int z) {
        BlockPos floorPos = new BlockPos(x, y - 1, z);
        BlockState floor = level.getBlockState(floorPos);
        return floor.is(Blocks.END_STONE)
                && floor.getFluidState().isEmpty()
                && level.getBlockState(floorPos.above()).isAir()
                && level.getBlockState(floorPos.above(2)).isAir();
    }

    /**
     * Clears y+1 to y+27 over the full 31 by 31 square, which is 25,947 writes. Level 0 is left
     * alone because buildFoundation replaces it anyway.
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

    /**
     * Lays a 29 by 29 floor at base level. Below it, the foundation gets shallower toward the rim
     * to form a rough underside.
     */
    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -14; dx <= 14; dx++) {
            for (int dz = -14; dz <= 14; dz++) {
                // Chebyshev distance, so each ring of the square has a single distance value.
                int distance = Math.max(Math.abs(dx), Math.abs(dz));
                setBlock(level, base.offset(dx, 0, dz), floorPalette(random));
                // The fill depth is 5 up to distance 9, then 4, 3 and 2 at distances 10 to 12, and
                // 1 at distances 13 and 14, where max(1, …) keeps at least the layer just under
                // the floor.
                int drop = Math.max(1, 5 - Math.max(0, distance - 9));
                for (int y = -1; y >= -drop; y--) {
                    if (distance < 13 || y == -1 || random.nextFloat() > 0.28F) {
                        setBlock(level, base.offset(dx, y, dz), foundationPalette(random));
                    }
                }
            }
        }
        // Four pillars at (±11, ±11) run from y-6 to y-1, alternating obsidian at even y (-6, -4,
        // -2) with End stone bricks at odd y.
        for (int[] corner : new int[][] {{-11, -11}, {11, -11}, {-11, 11}, {11, 11}}) {
            for (int y = -6; y <= -1; y++) {
                setBlock(level, base.offset(corner[0], y, corner[1]), y % 2 == 0
                        ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.END_STONE_BRICKS.defaultBlockState());
            }
        }
    }

    /**
     * Raises a 5-high ring at ±14 with a slab course at y6 and pillar merlons at y7. Corner
     * columns are written by two of the four wall calls.
     */
    private static void buildOuterWalls(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int offset = -14; offset <= 14; offset++) {
            for (int y = 1; y <= 5; y++) {
                // Leave five-block-wide openings in the middle of each wall for the gateways.
                boolean gateOpening = Math.abs(offset) <= 2 && y <= 3;
                if (!gateOpening) {
                    setBlock(level, base.offset(offset, y, -14), wallPalette(random));
                    setBlock(level, base.offset(offset, y, 14), wallPalette(random));
                }
                if (!gateOpening) {
                    setBlock(level, base.offset(-14, y, offset), wallPalette(random));
                    setBlock(level, base.offset(14, y, offset), wallPalette(random));
                }
            }
            setBlock(level, base.offset(offset, 6, -14), Blocks.PURPUR_SLAB.defaultBlockState());
            setBlock(level, base.offset(offset, 6, 14), Blocks.PURPUR_SLAB.defaultBlockState());
            setBlock(level, base.offset(-14, 6, offset), Blocks.PURPUR_SLAB.defaultBlockState());
            setBlock(level, base.offset(14, 6, offset), Blocks.PURPUR_SLAB.defaultBlockState());
            // Merlons go at even offsets from 4 to 14 on both sides, which is 12 per wall. None go
            // above the gate gap.
            if ((offset & 1) == 0 && Math.abs(offset) > 2) {
                setBlock(level, base.offset(offset, 7, -14), Blocks.PURPUR_PILLAR.defaultBlockState());
                setBlock(level, base.offset(offset, 7, 14), Blocks.PURPUR_PILLAR.defaultBlockState());
                setBlock(level, base.offset(-14, 7, offset), Blocks.PURPUR_PILLAR.defaultBlockState());
                setBlock(level, base.offset(14, 7, offset), Blocks.PURPUR_PILLAR.defaultBlockState());
            }
        }
    }

    /**
     * Rotations 0 and 1 are the north and south walls (z = -14 and +14). Rotations 2 and 3 are the
     * west and east walls (x = -14 and +14).
     */
    private static void buildGateways(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int rotation = 0; rotation < 4; rotation++) {
            boolean northOrSouth = rotation < 2;
            int outward = (rotation & 1) == 0 ? -1 : 1;
            for (int face = -3; face <= 3; face++) {
                for (int y = 1; y <= 9; y++) {
                    boolean doorway = Math.abs(face) <= 1 && y <= 4;
                    boolean frame = Math.abs(face) == 3 || y == 9;
                    // Only the frame is written: side columns at face ±3 from y1 to y8, plus an
                    // obsidian lintel at y9 across faces -3 to 3. All other cells keep whatever
                    // the walls and clearing left.
                    if (doorway || !frame) {
                        continue;
                    }
                    BlockPos place = northOrSouth
                            ? base.offset(face, y, outward * 14)
                            : base.offset(outward * 14, y, face);
                    setBlock(level, place, y == 9 ? Blocks.OBSIDIAN.defaultBlockState() : wallPalette(random));
                }
            }
            // Each gateway is crowned by crying obsidian at y10 with an end rod on top.
            BlockPos crown = northOrSouth ? base.offset(0, 10, outward * 14) : base.offset(outward * 14, 10, 0);
            setBlock(level, crown, Blocks.CRYING_OBSIDIAN.defaultBlockState());
            setBlock(level, crown.above(), Blocks.END_ROD.defaultBlockState());
        }
        // Builds four 5-wide causeways from distance 5 out to 17. They lie at base level up to the
        // wall line, then step down one block per block beyond it: distance 15, 16 and 17 give y
        // -1, -2 and -3. Keep floors and courtyard paths are placed later and replace the inner
        // parts.
        for (int distance = 5; distance <= 17; distance++) {
            int bridgeY = distance <= 14 ? 0 : 14 - distance;
            for (int offset = -2; offset <= 2; offset++) {
                // Obsidian marks every cell where distance plus offset is a multiple of 5, which
                // gives diagonal stripes. The sum is at least 3, so the remainder is never
                // negative.
                BlockState plank = (distance + offset) % 5 == 0
                        ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState();
                setBlock(level, base.offset(offset, bridgeY, distance), plank);
                setBlock(level, base.offset(offset, bridgeY, -distance), plank);
                setBlock(level, base.offset(distance, bridgeY, offset), plank);
                setBlock(level, base.offset(-distance, bridgeY, offset), plank);
            }
        }
    }

    /**
     * The towers span 7 to 13 on each axis, just inside the walls at ±14.
     */
    private static void buildCornerTowers(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int[] center : new int[][] {{-10, -10}, {10, -10}, {-10, 10}, {10, 10}}) {
            buildTower(level, random, base, center[0], center[1]);
        }
    }

    private static void buildTower(WorldGenLevel level, RandomSource random, BlockPos base,
            int centerX, int centerZ) {
        // The door offsets point toward the citadel centre. For example, the tower at (-10, -10)
        // gets doorDx = doorDz = 3, so its doors open on its +x and +z faces.
        int doorDx = -Integer.signum(centerX) * 3;
        int doorDz = -Integer.signum(centerZ) * 3;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int x = centerX + dx;
                int z = centerZ + dz;
                boolean edge = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                setBlock(level, base.offset(x, 0, z), Blocks.PURPUR_BLOCK.defaultBlockState());
                setBlock(level, base.offset(x, 6, z), Blocks.PURPUR_BLOCK.defaultBlockState());
                setBlock(level, base.offset(x, 12, z), Blocks.PURPUR_SLAB.defaultBlockState());
                // Interior columns get only the floors at y0 and y6 and the slab roof at y12.
                // Walls from y1 to y11 are built on the perimeter alone.
                if (!edge) {
                    continue;
                }
                for (int y = 1; y <= 11; y++) {
                    // Each door is a single column, three blocks high, at the middle of an inward
                    // face.
                    boolean door = y <= 3 && ((x == centerX && z == centerZ + doorDz)
                            || (z == centerZ && x == centerX + doorDx));
                    // Windows sit at y4 and y9 at the middle of all four faces. At a door face,
                    // the y4 window sits just above the doorway.
                    boolean window = (y == 4 || y == 9)
                            && ((x == centerX && Math.abs(z - centerZ) == 3)
                            || (z == centerZ && Math.abs(x - centerX) == 3));
                    if (door) {
                        setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    } else if (window) {
                        setBlock(level, base.offset(x, y, z), Blocks.PURPLE_STAINED_GLASS.defaultBlockState());
                    } else {
                        setBlock(level, base.offset(x, y, z), towerPalette(random));
                    }
                }
            }
        }
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                boolean parapet = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                // Merlons go on perimeter cells where dx+dz is even, which includes all four
                // corners (for example 3+3 = 6).
                if (parapet && ((dx + dz) & 1) == 0) {
                    setBlock(level, base.offset(centerX + dx, 13, centerZ + dz), Blocks.PURPUR_PILLAR.defaultBlockState());
                }
            }
        }
        setBlock(level, base.offset(centerX, 13, centerZ), Blocks.OBSIDIAN.defaultBlockState());
        setBlock(level, base.offset(centerX, 14, centerZ), Blocks.END_ROD.defaultBlockState());
        setBlock(level, base.offset(centerX, 15, centerZ), Blocks.MAGENTA_STAINED_GLASS.defaultBlockState());
    }

    /**
     * An 11 by 11 keep with storeys at y0, y6 and y12 and a slab roof at y18. Its floor at y0
     * replaces the inner five blocks of each causeway.
     */
    private static void buildCentralKeep(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                boolean edge = Math.abs(x) == 5 || Math.abs(z) == 5;
                for (int floor : new int[] {0, 6, 12, 18}) {
                    setBlock(level, base.offset(x, floor, z), floor == 18
                            ? Blocks.PURPUR_SLAB.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState());
                }
                if (!edge) {
                    continue;
                }
                for (int y = 1; y <= 17; y++) {
                    // The entrances are 3 wide and 4 high, only on the north and south faces (|z|
                    // == 5). The entrance test comes first, so at y4 a window position on those
                    // faces stays air.
                    boolean entrance = y <= 4 && Math.abs(x) <= 1 && Math.abs(z) == 5;
                    boolean window = (y == 4 || y == 10 || y == 16)
                            && ((x == 0 && Math.abs(z) == 5) || (z == 0 && Math.abs(x) == 5));
                    if (entrance) {
                        setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    } else if (window) {
                        setBlock(level, base.offset(x, y, z), Blocks.MAGENTA_STAINED_GLASS.defaultBlockState());
                    } else {
                        setBlock(level, base.offset(x, y, z), keepPalette(random));
                    }
                }
            }
        }
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                boolean parapet = Math.abs(x) == 5 || Math.abs(z) == 5;
                if (parapet && ((x + z) & 1) == 0) {
                    setBlock(level, base.offset(x, 19, z), Blocks.PURPUR_PILLAR.defaultBlockState());
                }
            }
        }
        // End rods stand at the inner corners (±4) at y3, y9 and y15, halfway up each storey.
        for (int y : new int[] {3, 9, 15}) {
            for (int[] corner : new int[][] {{-4, y, -4}, {4, y, -4}, {-4, y, 4}, {4, y, 4}}) {
                setBlock(level, base.offset(corner[0], corner[1], corner[2]), Blocks.END_ROD.defaultBlockState());
            }
        }
    }

    /**
     * The spire narrows upward on the keep roof: radius 3 for y19 to y21, 2 for y22 and y23, and 1
     * for y24 and y25. Only the shell of each ring is written.
     */
    private static void buildRiftSpire(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 19; y <= 25; y++) {
            int radius = y <= 21 ? 3 : y <= 23 ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    boolean shell = Math.abs(dx) == radius || Math.abs(dz) == radius;
                    // Above y19, each shell block is skipped with 16 percent chance, which leaves
                    // gaps. The bottom ring at y19 is always complete.
                    if (shell && (random.nextFloat() > 0.16F || y == 19)) {
                        setBlock(level, base.offset(dx, y, dz), riftPalette(random));
                    }
                }
            }
        }
        // The core stack of tinted glass, amethyst and crying obsidian sits inside the radius-3
        // rings. The end rod at y26 tops the spire one block above its narrowest ring.
        setBlock(level, base.offset(0, 20, 0), Blocks.TINTED_GLASS.defaultBlockState());
        setBlock(level, base.offset(0, 21, 0), Blocks.AMETHYST_BLOCK.defaultBlockState());
        setBlock(level, base.offset(0, 22, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        setBlock(level, base.offset(0, 26, 0), Blocks.END_ROD.defaultBlockState());
    }

    private static void buildCourtyard(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int line = -14; line <= 14; line++) {
            for (int width = -1; width <= 1; width++) {
                // Skips |line| up to 5 so the keep floor is untouched. The paths are 3 wide and
                // run from 6 to 14 along both axes, replacing the causeway blocks there.
                if (Math.abs(line) > 5) {
                    setBlock(level, base.offset(width, 0, line), pathPalette(random));
                    setBlock(level, base.offset(line, 0, width), pathPalette(random));
                }
            }
        }
        // Eight markers sit in pairs beside the paths. Each is End stone with either a chorus
        // flower or an end rod, chosen by a coin flip.
        for (int[] beacon : new int[][] {
                {-8, -3}, {8, -3}, {-8, 3}, {8, 3}, {-3, -8}, {3, -8}, {-3, 8}, {3, 8}
        }) {
            setBlock(level, base.offset(beacon[0], 0, beacon[1]), Blocks.END_STONE.defaultBlockState());
            setBlock(level, base.offset(beacon[0], 1, beacon[1]),
                    random.nextBoolean() ? Blocks.CHORUS_FLOWER.defaultBlockState() : Blocks.END_ROD.defaultBlockState());
        }
        // These columns at (±7, ±7) fall on the inner corner of each corner tower. Because the
        // courtyard runs after the towers, they replace that corner's blocks from y1 to y5.
        for (int[] pillar : new int[][] {{-7, -7}, {7, -7}, {-7, 7}, {7, 7}}) {
            for (int y = 1; y <= 4; y++) {
                setBlock(level, base.offset(pillar[0], y, pillar[1]), y == 3
                        ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
            }
            setBlock(level, base.offset(pillar[0], 5, pillar[1]), Blocks.END_ROD.defaultBlockState());
        }
    }

    private static void placeEncounters(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The two northern chests sit on the ground floor of their towers and the two southern
        // ones on the first upper floor (the floor is at y6), all at the tower centre.
        placeLoot(level, random, base.offset(-10, 1, -10), BuiltInLootTables.END_CITY_TREASURE);
        placeLoot(level, random, base.offset(10, 1, -10), BuiltInLootTables.END_CITY_TREASURE);
        placeLoot(level, random, base.offset(-10, 7, 10), BuiltInLootTables.END_CITY_TREASURE);
        placeLoot(level, random, base.offset(10, 7, 10), BuiltInLootTables.END_CITY_TREASURE);
        // One spawner each: endermen on the south path at (0, 1, 8), shulkers at the centre of the
        // keep's second storey, and endermites on its third storey.
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, 8), EntityType.ENDERMAN);
        StructureSpawnerSupport.place(level, random, base.offset(0, 7, 0), EntityType.SHULKER);
        StructureSpawnerSupport.place(level, random, base.offset(0, 13, 0), EntityType.ENDERMITE);
        if (ModConfig.SHATTERED_END_CITADEL_SPAWN_MOBS.get()) {
            spawnDefenders(level, random, base);
        }
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> lootTable) {
        // The chest goes in first so that the position already holds a chest when
        // StructureLootSupport.configure is applied with the table and the citadel profile.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable,
                StructureLootSupport.LootProfile.SHATTERED_END_CITADEL);
    }

    private static void spawnDefenders(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Each group's count comes from config and is spread over that group's fixed positions.
        // The shulker positions at x = ±12 are inside the corner towers.
        spawnGroup(level, random, EntityType.ENDERMAN, List.of(
                base.offset(-8, 1, 0), base.offset(8, 1, 0), base.offset(0, 1, -9),
                base.offset(0, 1, 9), base.offset(-6, 1, 6), base.offset(6, 1, -6)),
                ModConfig.SHATTERED_END_CITADEL_ENDERMAN_COUNT.get());
        spawnGroup(level, random, EntityType.SHULKER, List.of(
                base.offset(-12, 1, -10), base.offset(12, 1, -10),
                base.offset(-12, 7, 10), base.offset(12, 7, 10)),
                ModConfig.SHATTERED_END_CITADEL_SHULKER_COUNT.get());
        spawnGroup(level, random, EntityType.ENDERMITE, List.of(
                base.offset(-3, 1, -3), base.offset(3, 1, -3),
                base.offset(-3, 7, 3), base.offset(3, 13, 3)),
                ModConfig.SHATTERED_END_CITADEL_ENDERMITE_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random,
            EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Positions are reused in a cycle. For example, a count of 8 over 6 positions puts
            // mobs on positions 0 to 5 and then again on 0 and 1, so two positions hold two mobs
            // each. A count of zero or less spawns nothing.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // When type.create returns null for this level, that mob is skipped and the loop
            // continues with the next index.
            if (mob == null) {
                continue;
            }
            // Centres the mob on the block with a random yaw from 0 to 360 degrees and level
            // pitch.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                    random.nextFloat() * 360.0F, 0.0F);
            // Fires Forge's finalize-spawn hook with the STRUCTURE spawn reason and no extra spawn
            // data, using the local difficulty at the spawn position.
            ForgeEventFactory.onFinalizeSpawn(mob, level,
                    level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Marked persistent so these defenders are not removed by normal despawning.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * Each palette draws one float and compares it with rising thresholds. Here that gives 18
     * percent obsidian, 24 percent End stone (0.18 to 0.42) and 58 percent End stone bricks.
     */
    private static BlockState foundationPalette(RandomSource random) {
        float value = random.nextFloat();
        if (value < 0.18F) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (value < 0.42F) {
            return Blocks.END_STONE.defaultBlockState();
        }
        return Blocks.END_STONE_BRICKS.defaultBlockState();
    }

    /**
     * 18 percent purpur, 7 percent obsidian and 75 percent End stone bricks.
     */
    private static BlockState floorPalette(RandomSource random) {
        float value = random.nextFloat();
        if (value < 0.18F) {
            return Blocks.PURPUR_BLOCK.defaultBlockState();
        }
        if (value < 0.25F) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        return Blocks.END_STONE_BRICKS.defaultBlockState();
    }

    /**
     * 18 percent purpur pillar, 10 percent obsidian and 72 percent End stone bricks.
     */
    private static BlockState wallPalette(RandomSource random) {
        float value = random.nextFloat();
        if (value < 0.18F) {
            return Blocks.PURPUR_PILLAR.defaultBlockState();
        }
        if (value < 0.28F) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        return Blocks.END_STONE_BRICKS.defaultBlockState();
    }

    /**
     * 22 percent End stone bricks, 12 percent obsidian and 66 percent purpur.
     */
    private static BlockState towerPalette(RandomSource random) {
        float value = random.nextFloat();
        if (value < 0.22F) {
            return Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        if (value < 0.34F) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    /**
     * 18 percent End stone bricks, 14 percent purpur pillar and 68 percent purpur.
     */
    private static BlockState keepPalette(RandomSource random) {
        float value = random.nextFloat();
        if (value < 0.18F) {
            return Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        if (value < 0.32F) {
            return Blocks.PURPUR_PILLAR.defaultBlockState();
        }
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    /**
     * 24 percent crying obsidian, 14 percent amethyst and 62 percent obsidian.
     */
    private static BlockState riftPalette(RandomSource random) {
        float value = random.nextFloat();
        if (value < 0.24F) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (value < 0.38F) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * 28 percent obsidian and 72 percent purpur.
     */
    private static BlockState pathPalette(RandomSource random) {
        return random.nextFloat() < 0.28F
                ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.setBlock(pos, state, 2);
    }
}
