/*
 * Builds a walled Nether fortress of blackstone and basalt around a central lava pool, either as a
 * world-generation feature or through the manual placement interface. place checks a config flag
 * and the Nether dimension, then hands off to placeAtSurface. That method picks a base height,
 * rejects heights near the build limits, and runs the builders in a fixed order: clear,
 * foundation, walls, towers, halls, caldera, chimneys, decoration. Later builders overwrite blocks
 * laid by earlier ones. It finishes with two loot chests and two spawners, plus persistent guard
 * mobs when configured.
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
 * Stateless apart from its constants, so every builder takes the same base position and works in
 * offsets from it; base Y is the first air layer above the chosen floor.
 */
public final class BasaltCalderaFortressFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-width of the square footprint: offsets run from -9 to 9, giving 19 by 19 columns.
     */
    private static final int RADIUS = 9;
    /**
     * Height of the cleared space above the base; also used as the headroom needed below the
     * world's top.
     */
    private static final int MAX_HEIGHT = 16;

    public BasaltCalderaFortressFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns false without touching the world when the fortress is disabled in config or the
     * level is not the Nether.
     */
    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModConfig.ENABLE_BASALT_CALDERA_FORTRESS.get()
                || !Level.NETHER.equals(context.level().getLevel().dimension())) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    /**
     * Returns true only after the whole structure is built; a failed site check or a height too
     * close to either build limit returns false with no blocks changed.
     */
    @Override
    public boolean placeAtSurface(final WorldGenLevel level, final RandomSource random, final BlockPos origin) {
        // When ManualStructurePlacement.isForced() returns true, the origin's own Y is used and no
        // terrain survey is done.
        final int baseY = ManualStructurePlacement.isForced() ? origin.getY() : inspectSite(level, origin);
        // Integer.MIN_VALUE is the survey's no-site result. The other two tests keep the cleared
        // space (up to base+16) under the top limit and keep the lowest foundation layer (base-4)
        // clear of the bottom limit.
        if (baseY == Integer.MIN_VALUE
                || baseY + MAX_HEIGHT >= level.getMaxBuildHeight()
                || baseY - 5 <= level.getMinBuildHeight()) {
            return false;
        }

        final BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        // Clearing must come first; each later builder assumes air and may overwrite what an
        // earlier builder placed, so reordering these calls changes the result.
        clearVolume(level, base);
        buildFoundation(level, random, base);
        buildRamparts(level, random, base);
        buildCornerTowers(level, random, base);
        buildFurnaceHalls(level, random, base);
        buildCaldera(level, random, base);
        buildChimneys(level, random, base);
        decorate(level, random, base);

        // Both chests sit inside the furnace halls at x = -6 and x = 6, each drawing from a
        // different vanilla loot table.
        placeLoot(level, random, base.offset(-6, 2, 3), BuiltInLootTables.NETHER_BRIDGE);
        placeLoot(level, random, base.offset(6, 2, 3), BuiltInLootTables.BASTION_TREASURE);

        // Spawners share the hall interiors with the chests, three blocks from them along z.
        StructureSpawnerSupport.place(level, random, base.offset(-6, 2, 0), EntityType.MAGMA_CUBE);
        StructureSpawnerSupport.place(level, random, base.offset(6, 2, 0), EntityType.BLAZE);
        // Guards are spawned on top of the spawners, not instead of them, and only when this
        // config flag is on.
        if (ModConfig.BASALT_CALDERA_FORTRESS_SPAWN_MOBS.get()) {
            spawnGuards(level, random, base);
        }
        return true;
    }

    // Scans downward for an open floor whose surrounding samples are mostly present and fairly level.
    private static int inspectSite(final WorldGenLevel level, final BlockPos origin) {
        // The scan window runs from 20 above to 34 below the origin, clipped so the structure
        // still fits under the top and the sample spots stay at least RADIUS above the bottom.
        final int highestStart = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 20);
        final int lowestEnd = Math.max(level.getMinBuildHeight() + RADIUS, origin.getY() - 34);
        // Scanning downward means the highest qualifying floor in the window wins.
        for (int y = highestStart; y >= lowestEnd; y--) {
            if (!isOpenFloor(level, origin.getX(), y, origin.getZ())) {
                continue;
            }

            int validSamples = 0;
            int minimum = Integer.MAX_VALUE;
            int maximum = Integer.MIN_VALUE;
            // Offsets -8, -4, 0, 4 and 8 on each axis give a 5 by 5 grid of 25 sample columns,
            // including the centre.
            for (int dx = -RADIUS + 1; dx <= RADIUS - 1; dx += 4) {
                for (int dz = -RADIUS + 1; dz <= RADIUS - 1; dz += 4) {
                    final int floor = findNearbyFloor(level, origin.getX() + dx, y, origin.getZ() + dz);
                    if (floor == Integer.MIN_VALUE) {
                        continue;
                    }
                    validSamples++;
                    minimum = Math.min(minimum, floor);
                    maximum = Math.max(maximum, floor);
                }
            }
            // At least 19 of 25 samples must find a floor, and those floors may differ by at most
            // 5. Example: floors from 60 to 65 pass and return 65; 60 to 66 fail and the scan
            // moves one block down.
            if (validSamples >= 19 && maximum - minimum <= 5) {
                // Building on the highest sampled floor means the foundation fills down into lower
                // spots instead of cutting into higher ones.
                return maximum;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Searches from 3 above to 5 below centerY, top first, so the highest open floor in that
     * nine-block band is returned; Integer.MIN_VALUE means none.
     */
    private static int findNearbyFloor(final WorldGenLevel level, final int x, final int centerY, final int z) {
        for (int offset = 3; offset >= -5; offset--) {
            final int y = centerY + offset;
            if (isOpenFloor(level, x, y, z)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * y is the feet level: the block below it must be a solid full cube with no fluid, and y and
     * y+1 must both be air, giving a two-block-high opening.
     */
    private static boolean isOpenFloor(final WorldGenLevel level, final int x, final int y, final int z) {
        final BlockPos floor = new BlockPos(x, y - 1, z);
        final BlockPos feet = floor.above();
        final BlockPos head = feet.above();
        final BlockState ground = level.getBlockState(floor);
        return ground.getFluidState().isEmpty()
                && ground.isCollisionShapeFullBlock(level, floor)
                && level.getBlockState(feet).isAir()
                && level.getBlockState(head).isAir();
    }

    /**
     * Empties a 19 x 19 x 16 box (5,776 blocks) from base+1 upward; the base layer itself is left
     * for the foundation.
     */
    private static void clearVolume(final WorldGenLevel level, final BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int y = 1; y <= MAX_HEIGHT; y++) {
                    setBlock(level, base.offset(dx, y, dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static void buildFoundation(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Skips the outermost corner columns, where |dx|+|dz| is 17 or 18, such as (9,8),
                // (8,9) and (9,9), so the slab has clipped corners.
                if (Math.abs(dx) + Math.abs(dz) > RADIUS + 7) {
                    continue;
                }
                for (int y = -4; y <= 0; y++) {
                    // The top layer (y = 0) is always solid; each of the four layers below has an
                    // 18% chance to be left as it was, giving a ragged underside.
                    if (y == 0 || random.nextFloat() > 0.18F) {
                        setBlock(level, base.offset(dx, y, dz), foundationStone(random));
                    }
                }
                // Floor layer at base+1: 16% magma, otherwise polished blackstone. The caldera and
                // halls later replace parts of it.
                setBlock(
                        level,
                        base.offset(dx, 1, dz),
                        random.nextFloat() < 0.16F
                                ? Blocks.MAGMA_BLOCK.defaultBlockState()
                                : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
    }

    /**
     * Walls run along offsets -7 to 7 on each of the four edges at distance RADIUS; the north edge
     * (negative z) is two blocks high with a gateway, the other three are one block high.
     */
    private static void buildRamparts(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos base) {
        for (int offset = -RADIUS + 2; offset <= RADIUS - 2; offset++) {
            // Offsets -1, 0 and 1 leave a three-wide opening in the north wall.
            final boolean northGate = Math.abs(offset) <= 1;
            if (!northGate) {
                setBlock(level, base.offset(offset, 2, -RADIUS), rampartStone(random));
                setBlock(level, base.offset(offset, 3, -RADIUS), rampartStone(random));
            }
            setBlock(level, base.offset(offset, 2, RADIUS), rampartStone(random));
            setBlock(level, base.offset(-RADIUS, 2, offset), rampartStone(random));
            setBlock(level, base.offset(RADIUS, 2, offset), rampartStone(random));
        }
        // Stepping by 2 from -7 puts wall posts at odd offsets; on the north side the |offset| > 1
        // test drops -1 and 1 so the gateway stays open, and those posts sit one level higher on
        // the taller wall.
        for (int offset = -RADIUS + 2; offset <= RADIUS - 2; offset += 2) {
            if (Math.abs(offset) > 1) {
                setBlock(level, base.offset(offset, 4, -RADIUS),
                        Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            }
            setBlock(level, base.offset(offset, 3, RADIUS),
                    Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            setBlock(level, base.offset(-RADIUS, 3, offset), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            setBlock(level, base.offset(RADIUS, 3, offset), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
        }
    }

    /**
     * Each tower is a 3 by 3 column centred on (±7, ±7): a hollow shell from y 2 to 10 with a
     * solid polished basalt cap at y 11.
     */
    private static void buildCornerTowers(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos base) {
        final int[][] corners = {{-7, -7}, {7, -7}, {-7, 7}, {7, 7}};
        for (final int[] corner : corners) {
            for (int x = corner[0] - 1; x <= corner[0] + 1; x++) {
                for (int z = corner[1] - 1; z <= corner[1] + 1; z++) {
                    for (int y = 2; y <= 10; y++) {
                        // A cell is shell when it lies on any edge of the 3 by 3, so 8 of the 9
                        // cells are walls and only the centre stays open.
                        final boolean shell = x == corner[0] - 1 || x == corner[0] + 1
                                || z == corner[1] - 1 || z == corner[1] + 1;
                        if (shell) {
                            setBlock(level, base.offset(x, y, z), towerStone(random));
                        }
                    }
                    // Placed inside the z loop, so it caps all nine cells including the hollow
                    // centre.
                    setBlock(level, base.offset(x, 11, z), Blocks.POLISHED_BASALT.defaultBlockState());
                }
            }
            setBlock(level, base.offset(corner[0], 3, corner[1]), Blocks.SHROOMLIGHT.defaultBlockState());
            // The soul fire sits on top of the cap, one block above the tower's centre.
            setBlock(level, base.offset(corner[0], 12, corner[1]), Blocks.SOUL_FIRE.defaultBlockState());
        }
    }

    /**
     * Builds two mirrored rooms, x -8..-4 and x 4..8, each spanning z -3..4: a brick floor,
     * perimeter walls three blocks high, and a roof at y 6 over the full footprint.
     */
    private static void buildFurnaceHalls(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos base) {
        for (final int side : new int[] {-1, 1}) {
            // side -1 gives the west room, side 1 the east room; the inner edge of each is at x =
            // side * 4.
            final int minX = side < 0 ? -8 : 4;
            final int maxX = side < 0 ? -4 : 8;
            for (int x = minX; x <= maxX; x++) {
                for (int z = -3; z <= 4; z++) {
                    setBlock(level, base.offset(x, 1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                    // The doorway is the three cells z -1..1 on the inner wall facing the centre,
                    // for example x = -4 for the west room.
                    final boolean doorway = x == side * 4 && Math.abs(z) <= 1;
                    if ((x == minX || x == maxX || z == -3 || z == 4) && !doorway) {
                        setBlock(level, base.offset(x, 2, z), hallWall(random));
                        setBlock(level, base.offset(x, 3, z), hallWall(random));
                        setBlock(level, base.offset(x, 4, z), hallWall(random));
                    }
                    // Roof cells are 18% gilded blackstone, otherwise plain blackstone, chosen per
                    // cell.
                    setBlock(
                            level,
                            base.offset(x, 6, z),
                            random.nextFloat() < 0.18F
                                    ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                                    : Blocks.BLACKSTONE.defaultBlockState());
                }
            }
            // x = ±6 is the middle column of each room, where the furnace, cauldron and overhead
            // light are placed.
            final int workX = side * 6;
            setBlock(level, base.offset(workX, 2, -2), Blocks.BLAST_FURNACE.defaultBlockState());
            setBlock(level, base.offset(workX, 2, 2), Blocks.LAVA_CAULDRON.defaultBlockState());
            setBlock(level, base.offset(workX, 5, 0), Blocks.SHROOMLIGHT.defaultBlockState());
        }
    }

    /**
     * A 7 by 7 square centred on the base: the outer ring is a stone rim, the inner 5 by 5 is lava
     * over magma. A bridge then crosses it north to south.
     */
    private static void buildCaldera(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos base) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // The rim is the ring where the larger of |dx| and |dz| equals 3, which is 24
                // cells.
                final boolean rim = Math.max(Math.abs(dx), Math.abs(dz)) == 3;
                if (rim) {
                    setBlock(level, base.offset(dx, 2, dz), rampartStone(random));
                    // Rim cells have |dx|+|dz| between 3 and 6; only 3 and 6 divide by 3, so posts
                    // appear at the four edge midpoints and the four corners, eight in all.
                    if ((Math.abs(dx) + Math.abs(dz)) % 3 == 0) {
                        setBlock(level, base.offset(dx, 3, dz), Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
                    }
                } else {
                    // Magma replaces the floor under the lava, one level below the rim's stone.
                    setBlock(level, base.offset(dx, 1, dz), Blocks.MAGMA_BLOCK.defaultBlockState());
                    setBlock(level, base.offset(dx, 2, dz), Blocks.LAVA.defaultBlockState());
                }
            }
        }
        // Runs after the pool, so this three-wide strip from z -4 to 4 overwrites lava and rim at
        // y 2 and splits the pool into east and west halves.
        for (int z = -4; z <= 4; z++) {
            setBlock(level, base.offset(0, 2, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            setBlock(level, base.offset(-1, 2, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            setBlock(level, base.offset(1, 2, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        }
        // The magma block at the centre of the bridge is the anchor for the chain column rising
        // from y 4 to 9.
        setBlock(level, base.offset(0, 3, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
        for (int y = 4; y <= 9; y++) {
            setBlock(level, base.offset(0, y, 0), Blocks.CHAIN.defaultBlockState());
        }
    }

    /**
     * Four single-block columns at x = ±4, z = -5 and z = 6, each seven blocks tall.
     */
    private static void buildChimneys(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos base) {
        final int[][] points = {{-4, -5}, {4, -5}, {-4, 6}, {4, 6}};
        for (final int[] point : points) {
            for (int y = 2; y <= 8; y++) {
                // Polished basalt at y 3 and 6 (the multiples of 3) bands the column; the other
                // levels are plain basalt.
                setBlock(level, base.offset(point[0], y, point[1]),
                        y % 3 == 0 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.BASALT.defaultBlockState());
            }
            // The campfire caps the column, with iron bars or a chain, chosen 50/50, above it.
            setBlock(level, base.offset(point[0], 9, point[1]), Blocks.CAMPFIRE.defaultBlockState());
            setBlock(level, base.offset(point[0], 10, point[1]),
                    random.nextBoolean() ? Blocks.IRON_BARS.defaultBlockState() : Blocks.CHAIN.defaultBlockState());
        }
    }

    private static void decorate(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos base) {
        final int[][] lanterns = {{-2, -6}, {2, -6}, {-2, 6}, {2, 6}};
        for (final int[] point : lanterns) {
            setBlock(level, base.offset(point[0], 2, point[1]), Blocks.SOUL_LANTERN.defaultBlockState());
        }
        // Five floor cells just inside the north gateway at z = -8, each 50/50 gilded blackstone
        // or polished bricks.
        for (int x = -2; x <= 2; x++) {
            setBlock(level, base.offset(x, 1, -RADIUS + 1),
                    random.nextBoolean()
                            ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                            : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        setBlock(level, base.offset(-3, 2, 5), Blocks.ANVIL.defaultBlockState());
        setBlock(level, base.offset(3, 2, 5), Blocks.SMITHING_TABLE.defaultBlockState());
    }

    /**
     * Places a chest and passes its position, the loot table and the fortress loot profile to
     * StructureLootSupport.configure.
     */
    private static void placeLoot(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos pos,
            final ResourceKey<LootTable> lootTable) {
        // The chest is set first so the position holds a chest when configure runs on it.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(
                level,
                random,
                pos,
                lootTable,
                StructureLootSupport.LootProfile.BASALT_CALDERA_FORTRESS);
    }

    /**
     * Guard counts come from config, and each group has its own fixed set of spots inside the
     * walls.
     */
    private static void spawnGuards(
            final WorldGenLevel level,
            final RandomSource random,
            final BlockPos base) {
        spawnGroup(
                level, random, EntityType.MAGMA_CUBE,
                List.of(base.offset(-4, 2, -4), base.offset(4, 2, -4),
                        base.offset(-4, 2, 5), base.offset(4, 2, 5), base.offset(0, 2, -6)),
                ModConfig.BASALT_CALDERA_FORTRESS_MAGMA_CUBE_COUNT.get());
        spawnGroup(
                level, random, EntityType.BLAZE,
                List.of(base.offset(-5, 2, -1), base.offset(5, 2, -1),
                        base.offset(-5, 2, 3), base.offset(5, 2, 3)),
                ModConfig.BASALT_CALDERA_FORTRESS_BLAZE_COUNT.get());
        spawnGroup(
                level, random, EntityType.WITHER_SKELETON,
                List.of(base.offset(0, 2, -RADIUS + 2), base.offset(-2, 2, RADIUS - 2),
                        base.offset(2, 2, RADIUS - 2)),
                ModConfig.BASALT_CALDERA_FORTRESS_WITHER_SKELETON_COUNT.get());
    }

    /**
     * Spawns count mobs of the given type, cycling through positions; a count of zero or less
     * spawns nothing. positions must be non-empty, or the modulo divides by zero.
     */
    private static <T extends Mob> void spawnGroup(
            final WorldGenLevel level,
            final RandomSource random,
            final EntityType<T> type,
            final List<BlockPos> positions,
            final int count) {
        for (int index = 0; index < count; index++) {
            // Positions are reused in order. Example: 7 magma cubes over the 5 spots put the sixth
            // and seventh on the first two spots again.
            final BlockPos pos = positions.get(index % positions.size());
            final T mob = type.create(level.getLevel());
            // If create returns null, that index is skipped and no replacement mob is tried, so
            // fewer than count may appear.
            if (mob == null) {
                continue;
            }
            // Centres the mob in the block, gives it a random yaw from 0 to 360 degrees and a
            // level pitch.
            mob.moveTo(
                    pos.getX() + 0.5,
                    pos.getY(),
                    pos.getZ() + 0.5,
                    random.nextFloat() * 360.0F,
                    0.0F);
            // Finalises the spawn through Forge's event hook with the STRUCTURE spawn type and the
            // local difficulty, before the mob is added to the world.
            ForgeEventFactory.onFinalizeSpawn(
                    mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Marks the guard persistent so it is not removed by normal despawning.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * Roll bands: basalt 30%, blackstone 25%, smooth basalt 23%, polished blackstone bricks 22%.
     */
    private static BlockState foundationStone(final RandomSource random) {
        final float roll = random.nextFloat();
        if (roll < 0.30F) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (roll < 0.55F) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.78F) {
            return Blocks.SMOOTH_BASALT.defaultBlockState();
        }
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * 30% cracked bricks, 70% plain polished blackstone bricks.
     */
    private static BlockState rampartStone(final RandomSource random) {
        return random.nextFloat() < 0.30F
                ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Roll bands: polished basalt 24%, cracked bricks 18%, plain bricks 58%.
     */
    private static BlockState towerStone(final RandomSource random) {
        final float roll = random.nextFloat();
        if (roll < 0.24F) {
            return Blocks.POLISHED_BASALT.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * 25% chiseled; otherwise rampartStone draws a second roll, so overall 25% chiseled, 22.5%
     * cracked and 52.5% plain bricks.
     */
    private static BlockState hallWall(final RandomSource random) {
        return random.nextFloat() < 0.25F
                ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                : rampartStone(random);
    }

    private static void setBlock(
            final WorldGenLevel level,
            final BlockPos pos,
            final BlockState state) {
        // Flag 2 is Block.UPDATE_CLIENTS: the change is sent to clients, but the neighbour-update
        // bit (1) is not set.
        level.setBlock(pos, state, 2);
    }
}
