/*
 * Builds a walled crimson and blackstone camp in the Nether with four watchtowers, a lodge, a
 * hoglin pen and open barracks, then adds two loot chests, two spawners and, if configured, groups
 * of piglins, brutes and hoglins. place checks the enable flag and the dimension, then hands off
 * to placeAtSurface, which manual placement can also call directly. placeAtSurface takes a ground
 * height, either the given Y when placement is forced or a downward terrain scan through
 * inspectSite, findNearbyFloor and isOpenFloor. It rejects heights too near the build limits, then
 * runs the build steps in a fixed order in which later steps overwrite earlier blocks where
 * footprints overlap. Every block write goes through setBlock with flag 2.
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

public final class CrimsonHuntingStockadeFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {

    /**
     * Half-width on the x axis, so the footprint spans x from -9 to 9, 19 blocks.
     */
    private static final int X_RADIUS = 9;
    /**
     * Half-depth on the z axis, so the footprint spans z from -8 to 8, 17 blocks; the north and
     * south walls sit on these outer rows.
     */
    private static final int Z_RADIUS = 8;
    /**
     * Height of the air volume cleared above the ground layer, also used as the headroom margin
     * when checking the top build limit.
     */
    private static final int MAX_HEIGHT = 12;

    public CrimsonHuntingStockadeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // context.level() is the world-generation view; getLevel() reaches the underlying level so
        // its dimension can be compared with the Nether key.
        if (!ModConfig.ENABLE_CRIMSON_HUNTING_STOCKADE.get() || !Level.NETHER.equals(context.level().getLevel().dimension())) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos basePos) {
        // inspectSite returns Integer.MIN_VALUE when no site fits, which the next check turns into
        // a failed placement.
        int surfaceY = ManualStructurePlacement.isForced() ? basePos.getY() : inspectSite(level, basePos);
        // Rejects sites whose 12-block clearance would reach the ceiling or whose 4-layer
        // foundation would reach the floor; for example, with a build range of 0 to 256, a
        // surfaceY of 244 fails because 244 + 12 >= 256, and a surfaceY of 4 fails because 4 - 4
        // <= 0.
        if (surfaceY == Integer.MIN_VALUE || surfaceY + MAX_HEIGHT >= level.getMaxBuildHeight() || surfaceY - 4 <= level.getMinBuildHeight()) {
            return false;
        }

        // Only the Y is replaced; the horizontal centre stays at basePos, and offset 0 is the top
        // ground layer while everything standing is built from offset 1 upward.
        BlockPos origin = new BlockPos(basePos.getX(), surfaceY, basePos.getZ());
        // Order matters because later steps overwrite earlier ones, e.g. the hoglin pen floor
        // replaces the tower corner posts at (6,1,5) and (8,1,5), and its fence replaces the post
        // at (8,2,5).
        clearVolume(level, origin);
        buildFoundation(level, random, origin);
        buildStockade(level, random, origin);
        buildWatchtowers(level, random, origin);
        buildHuntingLodge(level, random, origin);
        buildHoglinPen(level, random, origin);
        buildHunterBarracks(level, random, origin);
        decorate(level, random, origin);

        // Both chests sit at height 2 on built floors: the first inside the lodge and the second
        // inside the barracks.
        placeLoot(level, random, origin.offset(-2, 2, -4), BuiltInLootTables.BASTION_OTHER);
        placeLoot(level, random, origin.offset(-6, 2, 2), BuiltInLootTables.BASTION_HOGLIN_STABLE);

        // Spawner positions match the barracks and the hoglin pen footprints, each one block above
        // their floor.
        StructureSpawnerSupport.place(level, random, origin.offset(-5, 2, 4), EntityType.PIGLIN);
        StructureSpawnerSupport.place(level, random, origin.offset(5, 2, 4), EntityType.HOGLIN);
        // Live mobs are a separate switch from the spawners, which are always placed.
        if (ModConfig.CRIMSON_HUNTING_STOCKADE_SPAWN_MOBS.get()) {
            spawnHunters(level, random, origin);
        }
        return true;
    }

    // Scans downwards for a floor whose surrounding samples are mostly present and nearly level.
    private static int inspectSite(WorldGenLevel level, BlockPos basePos) {
        // Starts the scan 20 above the given Y, capped so the clearance still fits; with Y 64 and
        // a build range of 0 to 256 this gives min(243, 84) = 84.
        int startY = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, basePos.getY() + 20);
        // Stops 32 below the given Y but no lower than 8 above the bottom limit; for Y 64 that is
        // max(8, 32) = 32, so heights 84 down to 32 are tried.
        int minY = Math.max(level.getMinBuildHeight() + 8, basePos.getY() - 32);

        for (int candidateY = startY; candidateY >= minY; candidateY--) {
            // The centre column must itself be open before the more expensive area sampling is
            // done at this height.
            if (!isOpenFloor(level, basePos.getX(), candidateY, basePos.getZ())) {
                continue;
            }

            int samples = 0;
            int low = Integer.MAX_VALUE;
            int high = Integer.MIN_VALUE;
            // The grid samples x at -8, -4, 0, 4, 8 and z at -7, -4, -1, 2, 5, giving 25 points
            // across the footprint.
            for (int x = -8; x <= 8; x += 4) {
                for (int z = -7; z <= 7; z += 3) {
                    int floorY = findNearbyFloor(level, basePos.getX() + x, candidateY, basePos.getZ() + z);
                    if (floorY == Integer.MIN_VALUE) {
                        continue;
                    }
                    samples++;
                    low = Math.min(low, floorY);
                    high = Math.max(high, floorY);
                }
            }

            // At least 19 of the 25 points must find a floor and the floors may differ by at most
            // 4 blocks; e.g. 20 floors between 60 and 63 pass and return 63, so no sampled floor
            // lies above the ground layer.
            if (samples >= 19 && high - low <= 4) {
                return high;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Searches eight heights from 3 above to 4 below the preferred height, top first, so the
     * highest open floor in that band wins.
     */
    private static int findNearbyFloor(WorldGenLevel level, int x, int preferredY, int z) {
        for (int y = preferredY + 3; y >= preferredY - 4; y--) {
            if (isOpenFloor(level, x, y, z)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * floorY names the first air block: the block below must be a full, fluid-free collision cube
     * and floorY and the block above it must be air, which makes the returned height one above the
     * solid surface.
     */
    private static boolean isOpenFloor(WorldGenLevel level, int x, int floorY, int z) {
        BlockPos floor = new BlockPos(x, floorY - 1, z);
        BlockPos feet = floor.above();
        BlockPos head = feet.above();
        BlockState surface = level.getBlockState(floor);
        return surface.getFluidState().isEmpty()
                && surface.isCollisionShapeFullBlock(level, floor)
                && level.getBlockState(feet).isAir()
                && level.getBlockState(head).isAir();
    }

    /**
     * Clears 19 by 17 by 12 blocks above the ground layer; offset 0 is left for the foundation.
     */
    private static void clearVolume(WorldGenLevel level, BlockPos origin) {
        for (int x = -X_RADIUS; x <= X_RADIUS; x++) {
            for (int z = -Z_RADIUS; z <= Z_RADIUS; z++) {
                for (int y = 1; y <= MAX_HEIGHT; y++) {
                    setBlock(level, origin.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos origin) {
        for (int x = -X_RADIUS; x <= X_RADIUS; x++) {
            for (int z = -Z_RADIUS; z <= Z_RADIUS; z++) {
                // The sum |x| + |z| reaches 17 only at the four corner columns, so those are the
                // only ones left without foundation.
                if (Math.abs(x) + Math.abs(z) <= X_RADIUS + Z_RADIUS - 1) {
                    for (int y = -3; y <= 0; y++) {
                        // The top layer is always laid; each of the three layers below is laid
                        // with a 78% chance, and each laid block takes a second roll for its
                        // material.
                        if (y == 0 || random.nextFloat() > 0.22F) {
                            setBlock(level, origin.offset(x, y, z), stockadeGround(random));
                        }
                    }
                }
            }
        }

        // Central path three blocks wide from gate to gate; z values that are multiples of 4 (-4,
        // 0, 4) get gilded blackstone, and the lodge floor later overwrites the part from z -6 to
        // 0.
        for (int z = -7; z <= 7; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(
                        level,
                        origin.offset(x, 1, z),
                        z % 4 == 0 ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
    }

    private static void buildStockade(WorldGenLevel level, RandomSource random, BlockPos origin) {
        for (int y = 1; y <= 4; y++) {
            for (int x = -X_RADIUS; x <= X_RADIUS; x++) {
                // +Z is south, so the south gate is three wide and three tall, while the north
                // gate below is three wide and two tall.
                boolean southGate = Math.abs(x) <= 1 && y <= 3;
                boolean northGate = Math.abs(x) <= 1 && y <= 2;
                setBlock(level, origin.offset(x, y, -Z_RADIUS), northGate ? Blocks.AIR.defaultBlockState() : stockadeWall(random));
                setBlock(level, origin.offset(x, y, Z_RADIUS), southGate ? Blocks.AIR.defaultBlockState() : stockadeWall(random));
            }
            // The side walls run from z -7 to 7 because the corner columns at z ±8 are already set
            // by the north and south walls.
            for (int z = -7; z < Z_RADIUS; z++) {
                setBlock(level, origin.offset(-X_RADIUS, y, z), stockadeWall(random));
                setBlock(level, origin.offset(X_RADIUS, y, z), stockadeWall(random));
            }
        }

        // Posts on every other block from -9 to 9 give ten per wall; on the south wall, x -1 and 1
        // are skipped so the gate opening stays clear.
        for (int x = -X_RADIUS; x <= X_RADIUS; x += 2) {
            if (Math.abs(x) > 1) {
                setBlock(level, origin.offset(x, 5, Z_RADIUS), Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState());
            }
            setBlock(level, origin.offset(x, 5, -Z_RADIUS), Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState());
        }
        for (int z = -7; z < Z_RADIUS; z += 2) {
            setBlock(level, origin.offset(-X_RADIUS, 5, z), Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState());
            setBlock(level, origin.offset(X_RADIUS, 5, z), Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState());
        }

        // Chains at height 2 and shroomlights at height 3 replace wall blocks beside the south
        // gate.
        setBlock(level, origin.offset(-2, 2, Z_RADIUS), Blocks.CHAIN.defaultBlockState());
        setBlock(level, origin.offset(2, 2, Z_RADIUS), Blocks.CHAIN.defaultBlockState());
        setBlock(level, origin.offset(-2, 3, Z_RADIUS), Blocks.SHROOMLIGHT.defaultBlockState());
        setBlock(level, origin.offset(2, 3, Z_RADIUS), Blocks.SHROOMLIGHT.defaultBlockState());
    }

    private static void buildWatchtowers(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Towers stand at the four combinations of x ±7 and z ±6, each a 3 by 3 core reaching x 6
        // to 8 and z 5 to 7 on the positive sides.
        int[] towerX = {-7, 7};
        int[] towerZ = {-6, 6};
        for (int x : towerX) {
            for (int z : towerZ) {
                for (int y = 1; y <= 8; y++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            boolean corner = Math.abs(dx) == 1 && Math.abs(dz) == 1;
                            boolean platform = y == 5;
                            // Corner posts run the full eight levels; the other five cells get
                            // planks only at level 5 and otherwise stay air from clearing, leaving
                            // an open platform.
                            if (corner) {
                                setBlock(level, origin.offset(x + dx, y, z + dz), Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState());
                            } else if (platform) {
                                setBlock(level, origin.offset(x + dx, y, z + dz), Blocks.CRIMSON_PLANKS.defaultBlockState());
                            }
                        }
                    }
                }
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        // Only the 16 perimeter cells of a 5 by 5 ring get fence, forming a
                        // railing one level above the platform.
                        if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                            setBlock(level, origin.offset(x + dx, 6, z + dz), Blocks.NETHER_BRICK_FENCE.defaultBlockState());
                        }
                    }
                }
                setBlock(
                        level,
                        origin.offset(x, 7, z),
                        random.nextBoolean() ? Blocks.SHROOMLIGHT.defaultBlockState() : Blocks.GILDED_BLACKSTONE.defaultBlockState());
            }
        }
    }

    private static void buildHuntingLodge(WorldGenLevel level, RandomSource random, BlockPos origin) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -6; z <= 0; z++) {
                setBlock(level, origin.offset(x, 1, z), Blocks.CRIMSON_PLANKS.defaultBlockState());
            }
        }

        // Walls run from height 2 to 6 around a 7 by 7 floor; the front wall at z 0 has a door
        // three wide and two tall at heights 2 and 3.
        for (int y = 2; y <= 6; y++) {
            for (int x = -3; x <= 3; x++) {
                setBlock(level, origin.offset(x, y, -6), lodgeWall(random));
                boolean door = Math.abs(x) <= 1 && y <= 3;
                setBlock(level, origin.offset(x, y, 0), door ? Blocks.AIR.defaultBlockState() : lodgeWall(random));
            }
            for (int z = -5; z < 0; z++) {
                setBlock(level, origin.offset(-3, y, z), lodgeWall(random));
                setBlock(level, origin.offset(3, y, z), lodgeWall(random));
            }
        }

        for (int x = -4; x <= 4; x++) {
            for (int z = -7; z <= 1; z++) {
                // The roof overhangs the walls by one block; its border is always laid, while
                // interior slabs are laid with a 90% chance, leaving occasional gaps.
                if (Math.abs(x) == 4 || z == -7 || z == 1 || random.nextFloat() > 0.1F) {
                    setBlock(level, origin.offset(x, 7, z), Blocks.CRIMSON_SLAB.defaultBlockState());
                }
            }
        }
        // These three blocks replace wall blocks at height 4 on the back and side walls.
        setBlock(level, origin.offset(0, 4, -6), Blocks.SHROOMLIGHT.defaultBlockState());
        setBlock(level, origin.offset(-3, 4, -3), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        setBlock(level, origin.offset(3, 4, -3), Blocks.GILDED_BLACKSTONE.defaultBlockState());
    }

    private static void buildHoglinPen(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Pen floor of 6 by 6 blocks, each with a 25% chance of nether wart block instead of
        // nylium.
        for (int x = 3; x <= 8; x++) {
            for (int z = 1; z <= 6; z++) {
                setBlock(
                        level,
                        origin.offset(x, 1, z),
                        random.nextFloat() < 0.25F ? Blocks.NETHER_WART_BLOCK.defaultBlockState() : Blocks.CRIMSON_NYLIUM.defaultBlockState());
                boolean edge = x == 3 || x == 8 || z == 1 || z == 6;
                // The gate is the two fence gaps on the x 3 side at z 3 and 4, facing the centre
                // of the camp.
                boolean gate = x == 3 && (z == 3 || z == 4);
                if (edge && !gate) {
                    setBlock(level, origin.offset(x, 2, z), Blocks.CRIMSON_FENCE.defaultBlockState());
                }
            }
        }
        setBlock(level, origin.offset(7, 2, 2), Blocks.CRIMSON_FUNGUS.defaultBlockState());
        setBlock(level, origin.offset(7, 2, 5), Blocks.WARPED_FUNGUS.defaultBlockState());
        setBlock(level, origin.offset(6, 2, 2), Blocks.BONE_BLOCK.defaultBlockState());
    }

    private static void buildHunterBarracks(WorldGenLevel level, RandomSource random, BlockPos origin) {
        for (int x = -8; x <= -3; x++) {
            for (int z = 1; z <= 6; z++) {
                setBlock(level, origin.offset(x, 1, z), Blocks.CRIMSON_PLANKS.defaultBlockState());
            }
        }

        // Only the rows at z 1 and z 6 get walls, so the ends at x -8 and -3 stay open; the fence
        // goes on even x only (-8, -6, -4), and the bitwise test also holds for negative values.
        for (int z : new int[]{1, 6}) {
            for (int x = -8; x <= -3; x++) {
                setBlock(level, origin.offset(x, 2, z), Blocks.CRIMSON_STEM.defaultBlockState());
                if ((x & 1) == 0) {
                    setBlock(level, origin.offset(x, 3, z), Blocks.NETHER_BRICK_FENCE.defaultBlockState());
                }
            }
        }

        // The slab roof sits at height 5, leaving headroom of heights 2 to 4 above the floor.
        for (int x = -8; x <= -3; x++) {
            for (int z = 1; z <= 6; z++) {
                setBlock(level, origin.offset(x, 5, z), Blocks.CRIMSON_SLAB.defaultBlockState());
            }
        }
        setBlock(level, origin.offset(-7, 2, 4), Blocks.SMITHING_TABLE.defaultBlockState());
        setBlock(level, origin.offset(-4, 2, 2), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, origin.offset(-7, 2, 2), Blocks.BARREL.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos origin) {
        int[][] fireSlots = {
                {-2, 1, 4},
                {2, 1, 4},
                {-5, 1, -2},
                {5, 1, -2}
        };
        // Each fire slot places blackstone at height 1 with the campfire on top at height 2.
        for (int[] slot : fireSlots) {
            setBlock(level, origin.offset(slot[0], slot[1], slot[2]), Blocks.BLACKSTONE.defaultBlockState());
            setBlock(level, origin.offset(slot[0], slot[1] + 1, slot[2]), Blocks.CAMPFIRE.defaultBlockState());
        }

        setBlock(level, origin.offset(-2, 1, 6), Blocks.CRIMSON_NYLIUM.defaultBlockState());
        setBlock(level, origin.offset(2, 1, 6), Blocks.CRIMSON_NYLIUM.defaultBlockState());
        setBlock(level, origin.offset(-2, 2, 6), Blocks.CRIMSON_FUNGUS.defaultBlockState());
        setBlock(level, origin.offset(2, 2, 6), Blocks.CRIMSON_ROOTS.defaultBlockState());
        setBlock(level, origin.offset(-4, 2, -5), Blocks.CHAIN.defaultBlockState());
        setBlock(level, origin.offset(4, 2, -5), Blocks.CHAIN.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        // The chest goes down before configure is called, so a chest block entity exists at that
        // position when configure runs.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable, StructureLootSupport.LootProfile.CRIMSON_HUNTING_STOCKADE);
    }

    private static void spawnHunters(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Counts come from config and may exceed the number of listed positions, in which case
        // spawnGroup reuses them.
        spawnGroup(level, random, EntityType.PIGLIN, List.of(
                origin.offset(-7, 2, 3),
                origin.offset(-4, 2, 4),
                origin.offset(-2, 2, 3),
                origin.offset(0, 2, 5),
                origin.offset(2, 2, 3)
        ), ModConfig.CRIMSON_HUNTING_STOCKADE_PIGLIN_COUNT.get());
        spawnGroup(level, random, EntityType.PIGLIN_BRUTE, List.of(
                origin.offset(-2, 2, -2),
                origin.offset(2, 2, -2),
                origin.offset(0, 2, 6)
        ), ModConfig.CRIMSON_HUNTING_STOCKADE_PIGLIN_BRUTE_COUNT.get());
        spawnGroup(level, random, EntityType.HOGLIN, List.of(
                origin.offset(4, 2, 2),
                origin.offset(7, 2, 3),
                origin.offset(4, 2, 5),
                origin.offset(6, 2, 4)
        ), ModConfig.CRIMSON_HUNTING_STOCKADE_HOGLIN_COUNT.get());
    }

    /**
     * Positions are used in rotation; e.g. a count of 7 with the five piglin spots uses spots 0 to
     * 4, then 0 and 1 again. A count of zero or less spawns nothing, and positions must be
     * non-empty whenever count is positive, because index % size would otherwise divide by zero.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // create may return null, in which case that slot is skipped and not retried.
            if (mob == null) {
                continue;
            }
            // Centres the mob on the block with a random yaw from 0 to 360 and level pitch.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Runs Forge's finalize-spawn hook with the STRUCTURE spawn type and no group data,
            // before the mob enters the world.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Marked persistent so the mob does not despawn once the player moves away.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * A single roll splits into nylium 28%, netherrack 22%, blackstone 22% and basalt 28%.
     */
    private static BlockState stockadeGround(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.28F) {
            return Blocks.CRIMSON_NYLIUM.defaultBlockState();
        }
        if (roll < 0.50F) {
            return Blocks.NETHERRACK.defaultBlockState();
        }
        if (roll < 0.72F) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return Blocks.BASALT.defaultBlockState();
    }

    /**
     * A single roll splits into nether bricks 22%, blackstone 26%, crimson hyphae 22% and stripped
     * stem 30%.
     */
    private static BlockState stockadeWall(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.NETHER_BRICKS.defaultBlockState();
        }
        if (roll < 0.48F) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.70F) {
            return Blocks.CRIMSON_HYPHAE.defaultBlockState();
        }
        return Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState();
    }

    /**
     * 22% polished blackstone bricks; the remaining 78% is split by a second roll into about 39%
     * planks and 39% stripped stem.
     */
    private static BlockState lodgeWall(RandomSource random) {
        if (random.nextFloat() < 0.22F) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        return random.nextBoolean() ? Blocks.CRIMSON_PLANKS.defaultBlockState() : Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.setBlock(pos, state, 2);
    }
}
