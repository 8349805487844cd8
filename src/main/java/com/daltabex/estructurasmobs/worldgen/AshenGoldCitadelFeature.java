/*
 * Builds a walled Nether citadel: a central shrine with an altar, two side barracks, four corner
 * watchtowers and a paved courtyard running to a south gate, plus loot chests, spawners and
 * optional resident mobs. The world-generation entry point runs only in the Nether when the config
 * flag is on, then hands off to placeAtSurface, which manual placement can also call directly.
 * Unless placement is forced, placeAtSurface first searches for a flat floor. It then applies
 * clearing and building passes in a fixed order over a 17 by 17 footprint centred on the origin,
 * where later passes overwrite earlier ones. All block writes go through one helper that uses a
 * single update flag.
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
import net.minecraft.world.entity.monster.MagmaCube;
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

public final class AshenGoldCitadelFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the footprint: block passes span -8..8 on X and Z, and the site check samples
     * inside that square.
     */
    private static final int RADIUS = 8;
    /**
     * Height of the air volume cleared above the base; it also reserves headroom when checking
     * build limits and choosing search heights.
     */
    private static final int MAX_HEIGHT = 15;

    public AshenGoldCitadelFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Returns false without touching the world in any other dimension or when the citadel is
        // disabled in config.
        if (!ModConfig.ENABLE_ASHEN_GOLD_CITADEL.get() || !Level.NETHER.equals(context.level().getLevel().dimension())) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // When forced, the origin's own Y is used as the floor level and no terrain check runs.
        int baseY = ManualStructurePlacement.isForced() ? origin.getY() : inspectSite(level, origin);
        // Integer.MIN_VALUE is the "no site found" sentinel. The bounds also keep the 15-block air
        // column below the ceiling and the foundation, which reaches 3 below base, above the
        // floor. For example, with a minimum build height of 0, baseY must be at least 5.
        if (baseY == Integer.MIN_VALUE
            || baseY + MAX_HEIGHT >= level.getMaxBuildHeight()
            || baseY - 4 <= level.getMinBuildHeight()) {
            return false;
        }

        // Base Y is the feet level of the chosen floor: the first air block above solid ground.
        // The foundation's top layer fills it.
        BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        // Clearing must come first so that every later pass writes into air. The courtyard, shrine
        // and barracks floors then replace the foundation's level-1 floor in their own areas.
        clearVolume(level, base);
        buildFoundation(level, random, base);
        buildWalls(level, random, base);
        buildWatchtowers(level, random, base);
        buildShrine(level, random, base);
        buildBarracks(level, random, base);
        buildCourtyard(level, random, base);
        decorate(level, random, base);
        // Both chests sit inside the shrine, on either side of the altar column at (0, -3).
        placeLoot(level, random, base.offset(-2, 2, -4), BuiltInLootTables.BASTION_OTHER);
        placeLoot(level, random, base.offset(2, 2, -4), BuiltInLootTables.RUINED_PORTAL);
        // One spawner stands just inside the shrine doorway and the other on the courtyard path.
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, -1), EntityType.PIGLIN);
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, 4), EntityType.ZOMBIFIED_PIGLIN);
        if (ModConfig.ASHEN_GOLD_CITADEL_SPAWN_MOBS.get()) {
            spawnOccupants(level, random, base);
        }
        return true;
    }

    // Scans downward for an open floor whose surrounding sample grid is mostly flat; returns its highest floor level.
    private static int inspectSite(WorldGenLevel level, BlockPos origin) {
        // The search starts at most 20 above the origin and leaves MAX_HEIGHT + 1 blocks below the
        // ceiling. For example, an origin at Y 64 with a ceiling of 256 starts at min(240, 84) =
        // 84.
        int highestStart = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 20);
        int lowestEnd = Math.max(level.getMinBuildHeight() + RADIUS, origin.getY() - 32);
        // Scanning top-down makes the first qualifying Y, the highest one, win.
        for (int y = highestStart; y >= lowestEnd; y--) {
            if (!isOpenFloor(level, origin.getX(), y, origin.getZ())) {
                continue;
            }

            int validSamples = 0;
            int minimum = Integer.MAX_VALUE;
            int maximum = Integer.MIN_VALUE;
            // Offsets -7, -4, -1, 2, 5 on each axis give a 5 by 5 grid of 25 samples.
            for (int dx = -RADIUS + 1; dx <= RADIUS - 1; dx += 3) {
                for (int dz = -RADIUS + 1; dz <= RADIUS - 1; dz += 3) {
                    int floor = findNearbyFloor(level, origin.getX() + dx, y, origin.getZ() + dz);
                    if (floor == Integer.MIN_VALUE) {
                        continue;
                    }
                    validSamples++;
                    minimum = Math.min(minimum, floor);
                    maximum = Math.max(maximum, floor);
                }
            }
            // At least 19 of the 25 samples must find a floor, and their heights may differ by at
            // most 4. The structure is then seated at the highest sampled floor.
            if (validSamples >= 19 && maximum - minimum <= 4) {
                return maximum;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Checks from 3 above to 4 below centerY, top-down, so it returns the highest open floor in
     * that 8-block window, or the sentinel if there is none.
     */
    private static int findNearbyFloor(WorldGenLevel level, int x, int centerY, int z) {
        for (int offset = 3; offset >= -4; offset--) {
            int y = centerY + offset;
            if (isOpenFloor(level, x, y, z)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * y is a feet level. The block under it must be a full collision cube with no fluid, which
     * excludes lava and waterlogged blocks. The feet and head blocks must both be air.
     */
    private static boolean isOpenFloor(WorldGenLevel level, int x, int y, int z) {
        BlockPos floor = new BlockPos(x, y - 1, z);
        BlockPos feet = floor.above();
        BlockPos head = feet.above();
        BlockState ground = level.getBlockState(floor);
        return ground.getFluidState().isEmpty()
            && ground.isCollisionShapeFullBlock(level, floor)
            && level.getBlockState(feet).isAir()
            && level.getBlockState(head).isAir();
    }

    /**
     * Replaces 17 x 17 x 15 = 4335 blocks, from base+1 to base+15, with air. The base layer itself
     * is left for the foundation.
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
     * Columns with |dx|+|dz| > 14 are skipped, trimming three cells per corner, e.g. (8,8), (8,7)
     * and (7,8). The layer at 0 is always filled. Layers -3..-1 are each filled with an 80%
     * chance, which leaves gaps underneath. Level 1 becomes the floor, 14% gilded blackstone.
     */
    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                if (Math.abs(dx) + Math.abs(dz) > 14) {
                    continue;
                }
                for (int y = -3; y <= 0; y++) {
                    if (y == 0 || random.nextFloat() > 0.20F) {
                        setBlock(level, base.offset(dx, y, dz), foundationStone(random));
                    }
                }
                setBlock(level, base.offset(dx, 1, dz),
                    random.nextFloat() < 0.14F ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.NETHER_BRICKS.defaultBlockState());
            }
        }
    }

    /**
     * The north (-Z), west and east walls are one block high at level 2. The south (+Z) wall is
     * two high, with a three-wide gate where |offset| <= 1.
     */
    private static void buildWalls(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int offset = -6; offset <= 6; offset++) {
            boolean southGate = Math.abs(offset) <= 1;
            setBlock(level, base.offset(offset, 2, -RADIUS), wallStone(random));
            if (!southGate) {
                setBlock(level, base.offset(offset, 2, RADIUS), wallStone(random));
                setBlock(level, base.offset(offset, 3, RADIUS), wallStone(random));
            }
            setBlock(level, base.offset(-RADIUS, 2, offset), wallStone(random));
            setBlock(level, base.offset(RADIUS, 2, offset), wallStone(random));
        }

        // The even offsets -6..6 give seven fence posts per side. Only offset 0 falls in the gate,
        // so one south post is skipped. South posts sit at level 4, on top of the taller wall.
        for (int offset = -6; offset <= 6; offset += 2) {
            setBlock(level, base.offset(offset, 3, -RADIUS), Blocks.NETHER_BRICK_FENCE.defaultBlockState());
            if (Math.abs(offset) > 1) {
                setBlock(level, base.offset(offset, 4, RADIUS), Blocks.NETHER_BRICK_FENCE.defaultBlockState());
            }
            setBlock(level, base.offset(-RADIUS, 3, offset), Blocks.NETHER_BRICK_FENCE.defaultBlockState());
            setBlock(level, base.offset(RADIUS, 3, offset), Blocks.NETHER_BRICK_FENCE.defaultBlockState());
        }
    }

    /**
     * Each tower is a 3 by 3 shell at (+-6, +-6), levels 2..9. A solid roof at level 10 covers all
     * nine columns, with a shroomlight inside at level 3 and a soul lantern on the roof.
     */
    private static void buildWatchtowers(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int[] center : new int[][]{{-6, -6}, {6, -6}, {-6, 6}, {6, 6}}) {
            for (int x = center[0] - 1; x <= center[0] + 1; x++) {
                for (int z = center[1] - 1; z <= center[1] + 1; z++) {
                    for (int y = 2; y <= 9; y++) {
                        // The shell is the ring of eight outer columns. The centre column stays
                        // hollow apart from the shroomlight.
                        boolean shell = x == center[0] - 1 || x == center[0] + 1
                            || z == center[1] - 1 || z == center[1] + 1;
                        // Leave a two-block entrance on the +Z side of each tower.
                        if (shell && (y > 3 || x != center[0] || z != center[1] + 1)) {
                            setBlock(level, base.offset(x, y, z), towerStone(random));
                        }
                    }
                    setBlock(level, base.offset(x, 10, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                }
            }
            setBlock(level, base.offset(center[0], 3, center[1]), Blocks.SHROOMLIGHT.defaultBlockState());
            setBlock(level, base.offset(center[0], 11, center[1]), Blocks.SOUL_LANTERN.defaultBlockState());
        }
    }

    /**
     * The shrine covers x -3..3, z -5..0. Its walls run from level 2 to 5 around the edge, with a
     * three-wide doorway on the z = 0 side facing the courtyard. The roof at level 6 is 18%
     * gilded.
     */
    private static void buildShrine(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -5; z <= 0; z++) {
                setBlock(level, base.offset(x, 1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                boolean doorway = z == 0 && Math.abs(x) <= 1;
                if ((x == -3 || x == 3 || z == -5 || z == 0) && !doorway) {
                    for (int y = 2; y <= 5; y++) {
                        setBlock(level, base.offset(x, y, z), shrineStone(random));
                    }
                }
                setBlock(level, base.offset(x, 6, z),
                    random.nextFloat() < 0.18F ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }
        // Altar column at (0, -3): chiseled blackstone, then gold, then crying obsidian. A chain
        // rises from level 7 to 11, above the roof.
        setBlock(level, base.offset(0, 2, -3), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
        setBlock(level, base.offset(0, 3, -3), Blocks.GOLD_BLOCK.defaultBlockState());
        setBlock(level, base.offset(0, 4, -3), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        for (int y = 7; y <= 11; y++) {
            setBlock(level, base.offset(0, y, -3), Blocks.CHAIN.defaultBlockState());
        }
        setBlock(level, base.offset(-2, 2, -2), Blocks.SOUL_LANTERN.defaultBlockState());
        setBlock(level, base.offset(2, 2, -2), Blocks.SOUL_LANTERN.defaultBlockState());
    }

    /**
     * side -1 builds the west hall over x -7..-4 and side 1 the east hall over x 4..7, both over z
     * 1..5. The doorway at x = side * 4, z = 3 is on the inner wall facing the path. Walls reach
     * level 3, and the slab roof sits at level 5.
     */
    private static void buildBarracks(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int side : new int[]{-1, 1}) {
            int minX = side < 0 ? -7 : 4;
            int maxX = side < 0 ? -4 : 7;
            for (int x = minX; x <= maxX; x++) {
                for (int z = 1; z <= 5; z++) {
                    setBlock(level, base.offset(x, 1, z), Blocks.CRIMSON_PLANKS.defaultBlockState());
                    boolean doorway = x == side * 4 && z == 3;
                    if ((x == minX || x == maxX || z == 1 || z == 5) && !doorway) {
                        setBlock(level, base.offset(x, 2, z), barracksWall(random));
                        setBlock(level, base.offset(x, 3, z), barracksWall(random));
                    }
                    setBlock(level, base.offset(x, 5, z), Blocks.NETHER_BRICK_SLAB.defaultBlockState());
                }
            }
            // The workstations sit at x = +-6, against the outer wall of each hall.
            int workX = side * 6;
            setBlock(level, base.offset(workX, 2, 2), Blocks.SMITHING_TABLE.defaultBlockState());
            setBlock(level, base.offset(workX, 2, 4), Blocks.BARREL.defaultBlockState());
            setBlock(level, base.offset(workX, 4, 3), Blocks.SHROOMLIGHT.defaultBlockState());
        }
    }

    /**
     * A three-wide path covers x -1..1, z 1..7, running from the shrine doorway to the south gate,
     * 22% gilded.
     */
    private static void buildCourtyard(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z = 1; z <= 7; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(x, 1, z),
                    random.nextFloat() < 0.22F ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
        // The two pillars at (+-3, 4) stand between the path and the barracks: gilded blackstone,
        // then gold, then iron bars.
        for (int[] point : new int[][]{{-3, 4}, {3, 4}}) {
            setBlock(level, base.offset(point[0], 2, point[1]), Blocks.GILDED_BLACKSTONE.defaultBlockState());
            setBlock(level, base.offset(point[0], 3, point[1]), Blocks.GOLD_BLOCK.defaultBlockState());
            setBlock(level, base.offset(point[0], 4, point[1]), Blocks.IRON_BARS.defaultBlockState());
        }
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Lanterns stand just inside the north and south walls.
        for (int[] point : new int[][]{{-3, -7}, {3, -7}, {-3, 7}, {3, 7}}) {
            setBlock(level, base.offset(point[0], 2, point[1]), Blocks.SOUL_LANTERN.defaultBlockState());
        }
        setBlock(level, base.offset(-4, 2, 0), Blocks.OBSIDIAN.defaultBlockState());
        setBlock(level, base.offset(4, 2, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        // Each of these two blocks is an independent 50/50 pick between netherrack and magma.
        setBlock(level, base.offset(-2, 2, 6), random.nextBoolean() ? Blocks.NETHERRACK.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState());
        setBlock(level, base.offset(2, 2, 6), random.nextBoolean() ? Blocks.NETHERRACK.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState());
    }

    /**
     * The chest block is set before the position is handed to the loot helper with the citadel's
     * loot profile.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable, StructureLootSupport.LootProfile.ASHEN_GOLD_CITADEL);
    }

    /**
     * Counts come from config, and each group has its own fixed list of standing spots.
     */
    private static void spawnOccupants(WorldGenLevel level, RandomSource random, BlockPos base) {
        spawnGroup(level, random, EntityType.PIGLIN, List.of(base.offset(-5, 2, 2), base.offset(5, 2, 2), base.offset(-5, 2, 4), base.offset(5, 2, 4), base.offset(0, 2, 2)), ModConfig.ASHEN_GOLD_CITADEL_PIGLIN_COUNT.get());
        spawnGroup(level, random, EntityType.ZOMBIFIED_PIGLIN, List.of(base.offset(-3, 2, 6), base.offset(3, 2, 6), base.offset(0, 2, 6)), ModConfig.ASHEN_GOLD_CITADEL_ZOMBIFIED_PIGLIN_COUNT.get());
        spawnMagmaCubes(level, random, List.of(base.offset(-4, 2, -6), base.offset(4, 2, -6), base.offset(0, 2, 5)), ModConfig.ASHEN_GOLD_CITADEL_MAGMA_CUBE_COUNT.get());
    }

    /**
     * Positions are reused cyclically: a count of 5 over 3 spots uses spots 0, 1, 2, 0, 1. A count
     * of 0 or less spawns nothing. Each mob is centred on its block with a random yaw.
     */
    private static void spawnMagmaCubes(WorldGenLevel level, RandomSource random, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            MagmaCube mob = EntityType.MAGMA_CUBE.create(level.getLevel());
            if (mob != null) {
                mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
                // Called after finalization, so the size fixed here replaces any size picked
                // during finalization.
                mob.setSize(1, true);
                // Persistence keeps these placed mobs from despawning like natural ones.
                mob.setPersistenceRequired();
                level.addFreshEntityWithPassengers(mob);
            }
        }
    }

    /**
     * Same cyclic placement as the magma cube loop, but without resizing, for any Mob type.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            if (mob != null) {
                mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
                mob.setPersistenceRequired();
                level.addFreshEntityWithPassengers(mob);
            }
        }
    }

    /**
     * The thresholds give 28% netherrack, 24% blackstone, 24% nether bricks and 24% polished
     * blackstone bricks.
     */
    private static BlockState foundationStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.28F) {
            return Blocks.NETHERRACK.defaultBlockState();
        }
        if (roll < 0.52F) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.76F) {
            return Blocks.NETHER_BRICKS.defaultBlockState();
        }
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Gives 24% cracked nether bricks, 24% blackstone and 52% nether bricks.
     */
    private static BlockState wallStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.24F) {
            return Blocks.CRACKED_NETHER_BRICKS.defaultBlockState();
        }
        if (roll < 0.48F) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return Blocks.NETHER_BRICKS.defaultBlockState();
    }

    /**
     * Gives 30% cracked and 70% plain polished blackstone bricks.
     */
    private static BlockState towerStone(RandomSource random) {
        return random.nextFloat() < 0.30F
            ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
            : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Gives 22% gilded and 24% chiseled. The remaining 54% draws a second float in towerStone,
     * giving about 16.2% cracked and 37.8% plain bricks overall.
     */
    private static BlockState shrineStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.GILDED_BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.46F) {
            return Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        }
        return towerStone(random);
    }

    /**
     * Gives 32% stripped crimson stem and 68% crimson planks.
     */
    private static BlockState barracksWall(RandomSource random) {
        return random.nextFloat() < 0.32F
            ? Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState()
            : Blocks.CRIMSON_PLANKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS alone sends the change to clients without triggering neighbour block
        // updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
