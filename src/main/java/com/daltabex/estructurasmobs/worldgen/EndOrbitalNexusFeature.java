/*
 * Builds a floating End structure: a central island with a walled sanctum, a segmented ring at
 * base+8 joined to the sanctum by four ramps, four satellite shrines, a tapering obelisk, then
 * chests, spawners and optional mob groups. place only acts in the End with the config toggle on,
 * and hands off to placeAtSurface. placeAtSurface picks a base height from sampled end-stone
 * surfaces (or the origin when placement is forced), checks build limits and clearance, empties a
 * 41×41×33 box and runs the builders in a fixed order. Every block write goes through setBlock,
 * which consults ManualStructurePlacement.canWrite, and spawnGroup checks the same gate. Each
 * palette helper picks a block state from a single random roll.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

public final class EndOrbitalNexusFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the square footprint: clearVolume empties x and z from -20 to 20 (41 blocks),
     * and hasClearance samples the same span. The shrines reach 19 from centre (shrine centre 16
     * plus 3).
     */
    private static final int RADIUS = 20;
    /**
     * Height above base the structure may occupy; the obelisk's end rod tops out at base+23. Used
     * in the build-limit check, the clearance and clearing loops, and to cap the site scan.
     */
    private static final int MAX_HEIGHT = 24;

    public EndOrbitalNexusFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Both conditions must hold; otherwise nothing is placed and false is reported.
        if (ModConfig.ENABLE_END_ORBITAL_NEXUS.get() && Level.END.equals(context.level().getLevel().dimension())) {
            return this.placeAtSurface(context.level(), context.random(), context.origin());
        }
        return false;
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // In forced mode the origin height is used as is: no surface scan, no random lift and no
        // clearance test, though the build-limit check below still applies.
        final boolean forced = ManualStructurePlacement.isForced();
        final int surfaceY = forced ? origin.getY() : inspectSite(level, origin);
        if (surfaceY == Integer.MIN_VALUE) {
            return false;
        }

        // The base floats 34 to 44 blocks above the highest sampled surface (nextInt(11) yields
        // 0..10); e.g. surface 60 gives a base between 94 and 104. The limit check keeps base+24
        // below max height and the island core (down to base-8) above min height.
        final int baseY = forced ? origin.getY() : surfaceY + 34 + random.nextInt(11);
        if (baseY + MAX_HEIGHT >= level.getMaxBuildHeight() || baseY - 9 <= level.getMinBuildHeight()) {
            return false;
        }

        final BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        if (!forced && !hasClearance(level, base)) {
            return false;
        }

        // Order matters: the volume is emptied first so every builder writes into air, and later
        // builders overwrite earlier ones where they overlap (garden spots replace floor tiles,
        // the obelisk stands on the sanctum roof). Chests and spawners go last so no structure
        // block replaces them.
        clearVolume(level, base);
        buildCentralIsland(level, random, base);
        buildSanctum(level, random, base);
        buildOrbitalRing(level, random, base);
        buildCardinalRamps(level, random, base);
        buildSatelliteShrines(level, random, base);
        buildCentralObelisk(level, random, base);
        decorate(level, random, base);
        placeEncounters(level, random, base);
        return true;
    }

    /**
     * Samples a 5×5 grid at offsets -12, -6, 0, 6, 12 on both axes (25 columns) and returns the
     * highest end-stone surface found. Fewer than 10 hits yields Integer.MIN_VALUE, which rejects
     * sites over void or thin island edges.
     */
    private static int inspectSite(WorldGenLevel level, BlockPos origin) {
        // Scan window is 28 above origin to 60 below, clamped to the world. A surface is at most
        // topY + 1, so the later lift of at most 44 keeps baseY at or below maxBuildHeight -
        // MAX_HEIGHT. E.g. max 256, min 0 and origin 64 give topY min(187, 92) = 92 and bottomY
        // max(16, 4) = 16.
        int topY = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 45, origin.getY() + 28);
        int bottomY = Math.max(level.getMinBuildHeight() + 16, origin.getY() - 60);
        int validSamples = 0;
        int highestSurface = Integer.MIN_VALUE;

        for (int dx = -RADIUS + 8; dx <= RADIUS - 8; dx += 6) {
            for (int dz = -RADIUS + 8; dz <= RADIUS - 8; dz += 6) {
                int surface = findEndStoneSurface(level, origin.getX() + dx, origin.getZ() + dz, topY, bottomY);
                if (surface != Integer.MIN_VALUE) {
                    validSamples++;
                    highestSurface = Math.max(highestSurface, surface);
                }
            }
        }
        return validSamples >= 10 ? highestSurface : Integer.MIN_VALUE;
    }

    /**
     * Scans downward and returns the Y just above the first end stone with air on top, so the
     * result is the topmost exposed end stone in the column.
     */
    private static int findEndStoneSurface(WorldGenLevel level, int x, int z, int topY, int bottomY) {
        for (int y = topY; y >= bottomY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.getBlockState(pos).is(Blocks.END_STONE) && level.getBlockState(pos.above()).isAir()) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Coarse check: probes every 5 blocks horizontally (9×9 columns) and every 4 vertically from
     * -8 to 24 (9 heights), 729 probes in all; any non-air probe rejects the site. Blocks between
     * probes are not examined.
     */
    private static boolean hasClearance(WorldGenLevel level, BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx += 5) {
            for (int dz = -RADIUS; dz <= RADIUS; dz += 5) {
                for (int y = -8; y <= MAX_HEIGHT; y += 4) {
                    if (!level.getBlockState(base.offset(dx, y, dz)).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sets every block of the 41×41×33 box to air, from base-8 (the core's lowest layer) to
     * base+24.
     */
    private static void clearVolume(WorldGenLevel level, BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int y = -8; y <= MAX_HEIGHT; y++) {
                    setBlock(level, base.offset(dx, y, dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * The floor at base level fills the disc dx²+dz² ≤ 100. Below it, depth = max(1, 6 -
     * floor(distance)/2): 6 at the centre, 2 at distance 9, 1 at distance 10, giving an inverted
     * dome.
     */
    private static void buildCentralIsland(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                int distanceSquared = dx * dx + dz * dz;
                if (distanceSquared <= 100) {
                    setBlock(level, base.offset(dx, 0, dz), floorPalette(random));
                    int distance = (int) Math.sqrt(distanceSquared);
                    int depth = Math.max(1, 6 - distance / 2);
                    for (int y = -1; y >= -depth; y--) {
                        // Inner blocks (distance < 8) and the layer right under the floor are
                        // placed unconditionally; deeper outer blocks are kept only when the roll
                        // exceeds 0.22, about 78% of the time, roughening the edge. Because of
                        // short-circuiting, random is drawn only for those outer deeper blocks.
                        if (distance < 8 || y == -1 || random.nextFloat() > 0.22F) {
                            setBlock(level, base.offset(dx, y, dz), foundationPalette(random));
                        }
                    }
                }
            }
        }

        // Core hanging under the dome: at y -6 a 5×5 square minus its corners (|dx|+|dz| ≤ 3, 21
        // blocks) replaces the foundation's deepest centre layer; at -7 and -8 the test |dx|+|dz|
        // ≤ 2 keeps the full 3×3.
        for (int y = -6; y >= -8; y--) {
            int radius = y == -6 ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1) {
                        setBlock(level, base.offset(dx, y, dz), corePalette(random));
                    }
                }
            }
        }
    }

    private static void buildSanctum(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Walls stand only where the larger of |dx| and |dz| is 5, the outline of an 11×11
                // square.
                boolean edge = Math.max(Math.abs(dx), Math.abs(dz)) == 5;
                if (edge) {
                    for (int y = 1; y <= 6; y++) {
                        // Each face gets a centred opening three wide (offsets -1..1) and three
                        // high (y 1..3); the cardinal ramps later set their first step at y 1
                        // inside this gap. Windows sit at y 4, two per face, at offset ±3.
                        boolean doorway = ((Math.abs(dx) <= 1 && Math.abs(dz) == 5) || (Math.abs(dz) <= 1 && Math.abs(dx) == 5)) && y <= 3;
                        boolean window = y == 4 && ((Math.abs(dx) == 5 && Math.abs(dz) == 3) || (Math.abs(dz) == 5 && Math.abs(dx) == 3));
                        if (!doorway) {
                            setBlock(level, base.offset(dx, y, dz), window ? Blocks.PURPLE_STAINED_GLASS.defaultBlockState() : sanctumPalette(random));
                        }
                    }
                }
            }
        }

        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Radius-squared 32 rounds the roof: (4,4) and (5,2) are covered, while (5,3) and
                // the corners are left for the corner pillars.
                if (dx * dx + dz * dz <= 32) {
                    setBlock(level, base.offset(dx, 7, dz), roofPalette(random));
                }
            }
        }

        // Corner pillars overwrite the wall corners up to y 6 and rise to y 8, with crying
        // obsidian at y 3 and 6 and an end rod cap at y 9.
        for (int[] corner : new int[][]{{-5, -5}, {-5, 5}, {5, -5}, {5, 5}}) {
            for (int y = 1; y <= 8; y++) {
                setBlock(level, base.offset(corner[0], y, corner[1]), y % 3 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.PURPUR_PILLAR.defaultBlockState());
            }
            setBlock(level, base.offset(corner[0], 9, corner[1]), Blocks.END_ROD.defaultBlockState());
        }
    }

    private static void buildOrbitalRing(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -18; dx <= 18; dx++) {
            for (int dz = -18; dz <= 18; dz++) {
                int distanceSquared = dx * dx + dz * dz;
                // Annulus at base+8 between radius² 210 and 306 (about 14.5 to 17.5 blocks); on an
                // axis it covers offsets 15, 16 and 17.
                if (distanceSquared >= 210 && distanceSquared <= 306) {
                    // Columns where both |dx| and |dz| are at least 10 are skipped, cutting the
                    // ring into four arcs centred on the axes.
                    boolean diagonalGap = Math.abs(dx) >= 10 && Math.abs(dz) >= 10;
                    if (!diagonalGap) {
                        setBlock(level, base.offset(dx, 8, dz), ringPalette(random));
                        // Wall posts go only on the inner (radius² < 230) and outer (> 282) edges,
                        // every third block by Manhattan distance; on the +Z axis (0,15) gets one
                        // and (0,17) does not, since 17 is not a multiple of 3.
                        if ((distanceSquared < 230 || distanceSquared > 282) && (Math.abs(dx) + Math.abs(dz)) % 3 == 0) {
                            setBlock(level, base.offset(dx, 9, dz), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
                        }
                        // Rods stand wherever |dx|+|dz| is a multiple of 11, e.g. (6,16) with sum
                        // 22.
                        if ((Math.abs(dx) + Math.abs(dz)) % 11 == 0) {
                            setBlock(level, base.offset(dx, 10, dz), Blocks.END_ROD.defaultBlockState());
                        }
                    }
                }
            }
        }

        // Each arc is three core blocks climbing from base+10 to base+12 as they step outward
        // along a diagonal, inside the gaps the ring leaves; e.g. (-12,-12) has radius² 288 but
        // both coordinates are at least 10.
        for (int[][] arc : List.of(
                new int[][]{{-12, -12}, {-11, -13}, {-10, -14}},
                new int[][]{{12, -12}, {11, -13}, {10, -14}},
                new int[][]{{-12, 12}, {-11, 13}, {-10, 14}},
                new int[][]{{12, 12}, {11, 13}, {10, 14}})) {
            for (int index = 0; index < arc.length; index++) {
                int[] point = arc[index];
                setBlock(level, base.offset(point[0], 10 + index, point[1]), corePalette(random));
            }
        }
    }

    private static void buildCardinalRamps(WorldGenLevel level, RandomSource random, BlockPos base) {
        // (sideX, sideZ) is the direction turned 90°, used for the ramp's width and its railings.
        for (int[] direction : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            int sideX = -direction[1];
            int sideZ = direction[0];
            for (int distance = 5; distance <= 15; distance++) {
                // Linear rise from y 1 at distance 5 (the sanctum doorway) to y 8 at distance 15
                // (ring level) with integer division: distance 10 gives 1 + 35/10 = 4, distance 14
                // gives 1 + 63/10 = 7.
                int y = 1 + ((distance - 5) * 7) / 10;
                for (int side = -1; side <= 1; side++) {
                    int x = direction[0] * distance + sideX * side;
                    int z = direction[1] * distance + sideZ * side;
                    setBlock(level, base.offset(x, y, z), rampPalette(random));
                }
                // Railing posts one block above the ramp, two blocks to each side, at distances 6,
                // 9, 12 and 15.
                if (distance % 3 == 0) {
                    setBlock(level, base.offset(direction[0] * distance + sideX * 2, y + 1, direction[1] * distance + sideZ * 2), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
                    setBlock(level, base.offset(direction[0] * distance - sideX * 2, y + 1, direction[1] * distance - sideZ * 2), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
                }
            }
        }
    }

    private static void buildSatelliteShrines(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int[] direction : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // Shrines are centred 16 blocks out on each axis, in the ring's middle band.
            int centerX = direction[0] * 16;
            int centerZ = direction[1] * 16;
            int sideX = -direction[1];
            int sideZ = direction[0];

            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // Diamond platform at base+8, |dx|+|dz| ≤ 4 clipped to the 7×7 square (37
                    // blocks), merging with the ring.
                    if (Math.abs(dx) + Math.abs(dz) <= 4) {
                        setBlock(level, base.offset(centerX + dx, 8, centerZ + dz), satellitePalette(random));
                    }
                }
            }

            // Two pillars three blocks to either side across the axis, y 9 to 13, crying obsidian
            // at 11 and an end rod on top at 14.
            for (int side : new int[]{-3, 3}) {
                int pillarX = centerX + sideX * side;
                int pillarZ = centerZ + sideZ * side;
                for (int y = 9; y <= 13; y++) {
                    setBlock(level, base.offset(pillarX, y, pillarZ), y == 11 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.PURPUR_PILLAR.defaultBlockState());
                }
                setBlock(level, base.offset(pillarX, 14, pillarZ), Blocks.END_ROD.defaultBlockState());
            }

            for (int side = -2; side <= 2; side++) {
                // A lintel across the pillar tops; the centre rod below then replaces its middle
                // block.
                setBlock(level, base.offset(centerX + sideX * side, 13, centerZ + sideZ * side), Blocks.END_STONE_BRICKS.defaultBlockState());
            }

            // Central crystal column above the platform, amethyst at y 10 and crying obsidian
            // elsewhere.
            for (int y = 9; y <= 12; y++) {
                BlockState crystal = y == 10 ? Blocks.AMETHYST_BLOCK.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState();
                setBlock(level, base.offset(centerX, y, centerZ), crystal);
            }
            setBlock(level, base.offset(centerX, 13, centerZ), Blocks.END_ROD.defaultBlockState());
            // A pendant below the platform from y 7 down to 4, amethyst at 5, ending in an end rod
            // hanging at y 3.
            for (int y = 7; y >= 4; y--) {
                setBlock(level, base.offset(centerX, y, centerZ), y == 5 ? Blocks.AMETHYST_BLOCK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
            }
            setBlock(level, base.offset(centerX, 3, centerZ), Blocks.END_ROD.defaultBlockState());
        }
    }

    private static void buildCentralObelisk(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Tapers with height: radius 3 for y 8–11, 2 for 12–16, 1 for 17–21. The shell is the
        // square outline at that radius; the inside stays open for y ≤ 12, leaving a hollow
        // chamber from y 8 to 12, and is filled with core above.
        for (int y = 8; y <= 21; y++) {
            int radius = y <= 11 ? 3 : y <= 16 ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    boolean shell = Math.max(Math.abs(dx), Math.abs(dz)) == radius;
                    boolean hollow = y <= 12 && Math.max(Math.abs(dx), Math.abs(dz)) < radius;
                    if (shell) {
                        // Eyes are the four axis points of the outline at y 15, where the radius
                        // is 2: (±2,0) and (0,±2).
                        boolean eye = y == 15 && (dx == 0 || dz == 0) && Math.abs(dx) + Math.abs(dz) == radius;
                        setBlock(level, base.offset(dx, y, dz), eye ? Blocks.MAGENTA_STAINED_GLASS.defaultBlockState() : obeliskPalette(random));
                    } else if (!hollow) {
                        setBlock(level, base.offset(dx, y, dz), corePalette(random));
                    }
                }
            }
        }

        setBlock(level, base.offset(0, 22, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        setBlock(level, base.offset(0, 23, 0), Blocks.END_ROD.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Eight garden spots just outside the sanctum walls (8 out on one axis, ±3 on the other):
        // the floor becomes end stone, topped 50/50 by a chorus flower or an end rod.
        for (int[] garden : new int[][]{{-8, -3}, {-8, 3}, {8, -3}, {8, 3}, {-3, -8}, {3, -8}, {-3, 8}, {3, 8}}) {
            setBlock(level, base.offset(garden[0], 0, garden[1]), Blocks.END_STONE.defaultBlockState());
            setBlock(level, base.offset(garden[0], 1, garden[1]), random.nextBoolean() ? Blocks.CHORUS_FLOWER.defaultBlockState() : Blocks.END_ROD.defaultBlockState());
        }
        // Four lamps inside the sanctum, one block in from each doorway's centre.
        for (int[] lamp : new int[][]{{-4, 0}, {4, 0}, {0, -4}, {0, 4}}) {
            setBlock(level, base.offset(lamp[0], 1, lamp[1]), Blocks.CRYING_OBSIDIAN.defaultBlockState());
            setBlock(level, base.offset(lamp[0], 2, lamp[1]), Blocks.END_ROD.defaultBlockState());
        }
    }

    private static void placeEncounters(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int[] direction : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // Chests sit 14 out on each axis at y 9, resting on the shrine platform, which reaches
            // 2 blocks inward of its centre at 16.
            int chestX = direction[0] * 14;
            int chestZ = direction[1] * 14;
            placeLoot(level, random, base.offset(chestX, 9, chestZ), BuiltInLootTables.END_CITY_TREASURE);
        }

        // Spawner spots: the sanctum floor centre, the lowest layer of the obelisk's hollow
        // chamber, and (0,9,16), the coordinate of the +Z shrine's lowest crystal block.
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, 0), EntityType.ENDERMAN);
        StructureSpawnerSupport.place(level, random, base.offset(0, 8, 0), EntityType.ENDERMITE);
        StructureSpawnerSupport.place(level, random, base.offset(0, 9, 16), EntityType.SHULKER);

        // Mob groups come on top of the spawners and only when this config option allows.
        if (ModConfig.END_ORBITAL_NEXUS_SPAWN_MOBS.get()) {
            spawnDefenders(level, random, base);
        }
    }

    /**
     * The chest goes through setBlock and is skipped when canWrite refuses pos; the loot call runs
     * either way.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable, StructureLootSupport.LootProfile.END_ORBITAL_NEXUS);
    }

    private static void spawnDefenders(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Endermen stand on the sanctum floor, shulkers on the four shrine platforms two blocks
        // either side of centre, endermites near the centre plus one in the obelisk chamber; each
        // group's size comes from its own config count.
        spawnGroup(level, random, EntityType.ENDERMAN, List.of(base.offset(-7, 1, -2), base.offset(7, 1, 2), base.offset(2, 1, -7), base.offset(-2, 1, 7), base.offset(-4, 1, -4), base.offset(4, 1, 4)), ModConfig.END_ORBITAL_NEXUS_ENDERMAN_COUNT.get());
        spawnGroup(level, random, EntityType.SHULKER, List.of(base.offset(-16, 9, -2), base.offset(-16, 9, 2), base.offset(16, 9, -2), base.offset(16, 9, 2), base.offset(-2, 9, -16), base.offset(2, 9, -16), base.offset(-2, 9, 16), base.offset(2, 9, 16)), ModConfig.END_ORBITAL_NEXUS_SHULKER_COUNT.get());
        spawnGroup(level, random, EntityType.ENDERMITE, List.of(base.offset(-2, 1, -2), base.offset(2, 1, -2), base.offset(-2, 1, 2), base.offset(2, 1, 2), base.offset(0, 9, 0)), ModConfig.END_ORBITAL_NEXUS_ENDERMITE_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        // Positions are reused via index % size: a shulker count of 10 over 8 spots puts second
        // mobs on the first two. A count of 0 or less spawns nothing.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            // Yaw is drawn before the write check, so each iteration consumes one random value
            // whether or not a mob is spawned.
            float yaw = random.nextFloat() * 360.0F;
            if (!ManualStructurePlacement.canWrite(pos)) {
                continue;
            }
            // create can return null, in which case that slot is skipped.
            T mob = type.create(level.getLevel());
            if (mob != null) {
                // Centred on the block in x and z, facing the random yaw.
                mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
                // Persistent, so these defenders are exempt from normal despawning.
                mob.setPersistenceRequired();
                level.addFreshEntityWithPassengers(mob);
            }
        }
    }

    /**
     * Palettes read their thresholds cumulatively from one roll: here 22% obsidian, 20% end stone
     * (0.22–0.42) and 58% end stone bricks.
     */
    private static BlockState foundationPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) return Blocks.OBSIDIAN.defaultBlockState();
        if (roll < 0.42F) return Blocks.END_STONE.defaultBlockState();
        return Blocks.END_STONE_BRICKS.defaultBlockState();
    }

    /**
     * 18% purpur, 9% crying obsidian, 73% end stone bricks.
     */
    private static BlockState floorPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) return Blocks.PURPUR_BLOCK.defaultBlockState();
        if (roll < 0.27F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        return Blocks.END_STONE_BRICKS.defaultBlockState();
    }

    /**
     * 18% purpur pillar, 12% obsidian, 70% purpur block.
     */
    private static BlockState sanctumPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) return Blocks.PURPUR_PILLAR.defaultBlockState();
        if (roll < 0.30F) return Blocks.OBSIDIAN.defaultBlockState();
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    private static BlockState roofPalette(RandomSource random) {
        return random.nextFloat() < 0.24F ? Blocks.END_STONE_BRICKS.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    /**
     * 16% crying obsidian, 18% end stone bricks, 66% purpur.
     */
    private static BlockState ringPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.16F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        if (roll < 0.34F) return Blocks.END_STONE_BRICKS.defaultBlockState();
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    private static BlockState rampPalette(RandomSource random) {
        return random.nextFloat() < 0.22F ? Blocks.END_STONE_BRICKS.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    /**
     * 20% obsidian, 22% end stone bricks, 58% purpur.
     */
    private static BlockState satellitePalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.20F) return Blocks.OBSIDIAN.defaultBlockState();
        if (roll < 0.42F) return Blocks.END_STONE_BRICKS.defaultBlockState();
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    /**
     * 24% crying obsidian, 18% purpur pillar, 58% obsidian.
     */
    private static BlockState obeliskPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.24F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        if (roll < 0.42F) return Blocks.PURPUR_PILLAR.defaultBlockState();
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * 30% amethyst, 28% crying obsidian, 42% obsidian.
     */
    private static BlockState corePalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.30F) return Blocks.AMETHYST_BLOCK.defaultBlockState();
        if (roll < 0.58F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * Single gate for all block writes: positions refused by ManualStructurePlacement.canWrite are
     * skipped without notice. Only UPDATE_CLIENTS is passed, so neighbours receive no block update
     * as pieces are placed.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        if (!ManualStructurePlacement.canWrite(pos)) {
            return;
        }
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
