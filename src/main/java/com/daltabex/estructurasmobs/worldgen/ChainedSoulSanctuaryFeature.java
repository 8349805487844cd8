/*
 * Builds a soul-themed Nether ruin of walls, bone arches, an altar, crypts and spires around a
 * base point, then adds two loot chests, two mob spawners and, if enabled, guardian mobs. Natural
 * generation enters through place, which checks a config flag and the Nether dimension and then
 * hands off to placeAtSurface. placeAtSurface picks the base height: it takes the origin's own Y
 * when ManualStructurePlacement.isForced() is true, and otherwise searches for flat floor. It
 * rejects heights too close to the build limits, then runs the build steps in a fixed order. Later
 * steps overwrite blocks written by earlier ones, so reordering them changes the result.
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
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

public final class ChainedSoulSanctuaryFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the footprint along X, so walls run from -8 to 8 (17 blocks); also the margin
     * kept above the minimum build height during the site search.
     */
    private static final int X_RADIUS = 8;
    /**
     * Half-depth along Z, so the footprint spans -9 to 9 (19 blocks).
     */
    private static final int Z_RADIUS = 9;
    /**
     * Number of layers cleared above the base; also the headroom checked against the maximum build
     * height.
     */
    private static final int MAX_HEIGHT = 14;

    public ChainedSoulSanctuaryFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Returns false without touching the world when the feature is disabled or the level is
        // not the Nether.
        if (!ModConfig.ENABLE_CHAINED_SOUL_SANCTUARY.get() || !Level.NETHER.equals(context.level().getLevel().dimension())) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Integer.MIN_VALUE is the sentinel inspectSite returns when no acceptable site exists.
        int baseY = ManualStructurePlacement.isForced() ? origin.getY() : inspectSite(level, origin);
        // The cleared volume reaches base+14 and the foundation reaches base-3, so both must stay
        // inside the world. For a level spanning 0 to 256, baseY must lie between 5 and 241.
        if (baseY == Integer.MIN_VALUE || baseY + MAX_HEIGHT >= level.getMaxBuildHeight() || baseY - 4 <= level.getMinBuildHeight()) {
            return false;
        }

        BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        // Clearing comes first so every builder writes into air. For example, the altar platform
        // later replaces part of the foundation's central path, and decorate then replaces the
        // altar corner at (±3, 1, -4).
        clearVolume(level, base);
        buildFoundation(level, random, base);
        buildOuterRuins(level, random, base);
        buildBoneVault(level, random, base);
        buildAltar(level, random, base);
        buildCrypts(level, random, base);
        buildSoulSpires(level, random, base);
        decorate(level, random, base);

        // The chests sit at y=2 on the crypt floors, at z=-2, between the skull posts at z=-4 and
        // z=-1, so no crypt block overwrites them.
        placeLoot(level, random, base.offset(-6, 2, -2), BuiltInLootTables.NETHER_BRIDGE);
        placeLoot(level, random, base.offset(6, 2, -2), BuiltInLootTables.BASTION_BRIDGE);

        // The second spawner at (0, 2, -5) replaces one shrine-stone block of the altar's upper
        // tier, directly under the crying obsidian.
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, 4), EntityType.SKELETON);
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, -5), EntityType.MAGMA_CUBE);

        // Mobs spawn only when this config flag is on; the spawners are placed either way.
        if (ModConfig.CHAINED_SOUL_SANCTUARY_SPAWN_MOBS.get()) {
            spawnGuardians(level, random, base);
        }

        return true;
    }

    // Scans downward for an open floor and accepts it when the sampled footprint is mostly flat.
    private static int inspectSite(WorldGenLevel level, BlockPos origin) {
        // The search starts at most 20 blocks above the origin and low enough for MAX_HEIGHT to
        // fit under the ceiling. It stops 32 below the origin or 8 above the minimum height,
        // whichever is higher.
        int highestStart = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 20);
        int lowestEnd = Math.max(level.getMinBuildHeight() + X_RADIUS, origin.getY() - 32);

        for (int y = highestStart; y >= lowestEnd; y--) {
            // The centre column must itself be open floor before the footprint is sampled at this
            // height.
            if (!isOpenFloor(level, origin.getX(), y, origin.getZ())) {
                continue;
            }

            int validSamples = 0;
            int minimum = Integer.MAX_VALUE;
            int maximum = Integer.MIN_VALUE;

            // The sample grid is dx in {-7,-4,-1,2,5} by dz in {-8,-4,0,4,8}, which gives 25
            // sample points.
            for (int dx = -X_RADIUS + 1; dx <= X_RADIUS - 1; dx += 3) {
                for (int dz = -Z_RADIUS + 1; dz <= Z_RADIUS - 1; dz += 4) {
                    int floor = findNearbyFloor(level, origin.getX() + dx, y, origin.getZ() + dz);
                    if (floor == Integer.MIN_VALUE) {
                        continue;
                    }

                    validSamples++;
                    minimum = Math.min(minimum, floor);
                    maximum = Math.max(maximum, floor);
                }
            }

            // At least 19 of the 25 samples must find floor, with heights spread over at most 4
            // blocks. The highest floor becomes the base; for example, 20 hits between 60 and 63
            // give a base of 63.
            if (validSamples >= 19 && maximum - minimum <= 4) {
                return maximum;
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Checks from 3 above to 4 below centerY, top down, so the highest open floor in that 8-block
     * window wins.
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
     * y is the standing level: the block below must be a full-collision block holding no fluid,
     * and the feet and head blocks must be air. A returned y is therefore one above solid ground.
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
     * Clears layers 1 to 14 over the full 17x19 rectangle; layer 0 is left for the foundation to
     * overwrite.
     */
    private static void clearVolume(WorldGenLevel level, BlockPos base) {
        for (int dx = -X_RADIUS; dx <= X_RADIUS; dx++) {
            for (int dz = -Z_RADIUS; dz <= Z_RADIUS; dz++) {
                for (int y = 1; y <= MAX_HEIGHT; y++) {
                    setBlock(level, base.offset(dx, y, dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -X_RADIUS; dx <= X_RADIUS; dx++) {
            for (int dz = -Z_RADIUS; dz <= Z_RADIUS; dz++) {
                // Skips corners where |dx|+|dz| exceeds 15, which cuts the rectangle into a rough
                // octagon: (8, 9) sums to 17 and is skipped, while (8, 7) sums to 15 and is kept.
                if (Math.abs(dx) + Math.abs(dz) > (X_RADIUS + Z_RADIUS - 2)) {
                    continue;
                }

                for (int y = -3; y <= 0; y++) {
                    // The top layer (y=0) is always filled; each of the three lower layers is
                    // filled with 80% chance, which leaves gaps in the underside.
                    if (y == 0 || random.nextFloat() > 0.2F) {
                        setBlock(level, base.offset(dx, y, dz), soulFoundation(random));
                    }
                }
            }
        }

        // A three-wide path at y=1 runs from z=-8 to 8, with polished basalt where z is a multiple
        // of 3 (-6, -3, 0, 3, 6). Java's % returns 0 for negative multiples as well.
        for (int z = -Z_RADIUS + 1; z <= Z_RADIUS - 1; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(x, 1, z), z % 3 == 0 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.SOUL_SOIL.defaultBlockState());
            }
        }
    }

    private static void buildOuterRuins(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 1; y <= 4; y++) {
            for (int x = -X_RADIUS; x <= X_RADIUS; x++) {
                // The +Z wall gets a 3-wide, 3-tall doorway, while y=4 above it stays solid. On
                // the -Z wall, x from -6 to -4 is open from y=2 upward.
                boolean entrance = Math.abs(x) <= 1 && y <= 3;
                boolean brokenNorth = x >= -6 && x <= -4 && y >= 2;
                setBlock(level, base.offset(x, y, -Z_RADIUS), brokenNorth ? Blocks.AIR.defaultBlockState() : shrineStone(random));
                setBlock(level, base.offset(x, y, Z_RADIUS), entrance ? Blocks.AIR.defaultBlockState() : shrineStone(random));
            }

            // The Z loop stops one short of each end because the two X-facing rows already fill
            // the corners. Only the -X wall has a breach, at z 4 to 6.
            for (int z = -Z_RADIUS + 1; z <= Z_RADIUS - 1; z++) {
                boolean sideBreach = z >= 4 && z <= 6 && y >= 2;
                setBlock(level, base.offset(-X_RADIUS, y, z), sideBreach ? Blocks.AIR.defaultBlockState() : shrineStone(random));
                setBlock(level, base.offset(X_RADIUS, y, z), shrineStone(random));
            }
        }

        // Crenellations at y=5 go on every second block starting at -8. On the +Z side x=0 is the
        // only hit column skipped, which keeps the doorway clear.
        for (int x = -X_RADIUS; x <= X_RADIUS; x += 2) {
            setBlock(level, base.offset(x, 5, -Z_RADIUS), shrineStone(random));
            if (Math.abs(x) > 1) {
                setBlock(level, base.offset(x, 5, Z_RADIUS), shrineStone(random));
            }
        }

        for (int z = -Z_RADIUS + 1; z <= Z_RADIUS - 1; z += 2) {
            setBlock(level, base.offset(-X_RADIUS, 5, z), shrineStone(random));
            setBlock(level, base.offset(X_RADIUS, 5, z), shrineStone(random));
        }

        // Forms a bone gable: spread=8-y gives pairs at x=±4 down to 0 for y=4 to 8. The y=4 pair
        // replaces wall blocks, and the single y=8 block is then replaced by chiseled blackstone.
        for (int y = 4; y <= 8; y++) {
            int spread = X_RADIUS - y;
            if (spread < 0) {
                continue;
            }

            setBlock(level, base.offset(-spread, y, Z_RADIUS), Blocks.BONE_BLOCK.defaultBlockState());
            setBlock(level, base.offset(spread, y, Z_RADIUS), Blocks.BONE_BLOCK.defaultBlockState());
        }

        setBlock(level, base.offset(0, 8, Z_RADIUS), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
    }

    private static void buildBoneVault(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Four arches at z -6, -2, 2 and 6, each standing on pillars at x=±5 with basalt at y=3
        // and 6.
        for (int z : new int[] {-6, -2, 2, 6}) {
            for (int y = 1; y <= 7; y++) {
                setBlock(level, base.offset(-5, y, z), y % 3 == 0 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
                setBlock(level, base.offset(5, y, z), y % 3 == 0 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
            }

            for (int x = -4; x <= 4; x++) {
                // Integer division shapes the curve: |x|=4 or 3 gives y=8, |x|=2 or 1 gives y=9,
                // and x=0 gives y=10. The next step then replaces the apex at y=10 with random
                // bone or basalt.
                int y = 8 + ((4 - Math.abs(x)) / 2);
                setBlock(level, base.offset(x, y, z), Blocks.BONE_BLOCK.defaultBlockState());
            }

            setBlock(level, base.offset(0, 10, z), random.nextBoolean() ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.POLISHED_BASALT.defaultBlockState());
        }

        for (int z = -6; z <= 6; z++) {
            // Selects the even z values from -6 to 6, seven ridge blocks in all; the bit test also
            // works for negative z.
            if ((z & 1) == 0) {
                setBlock(level, base.offset(0, 11, z), Blocks.POLISHED_BASALT.defaultBlockState());
            }
        }
    }

    private static void buildAltar(WorldGenLevel level, RandomSource random, BlockPos base) {
        // A 7x5 platform at y=1 replaces the central path over z -7 to -3, with a 5x3 tier on top
        // at y=2.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -7; dz <= -3; dz++) {
                setBlock(level, base.offset(dx, 1, dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }

        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -6; dz <= -4; dz++) {
                setBlock(level, base.offset(dx, 2, dz), shrineStone(random));
            }
        }

        setBlock(level, base.offset(0, 3, -5), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        setBlock(level, base.offset(-1, 3, -5), Blocks.SOUL_SAND.defaultBlockState());
        setBlock(level, base.offset(1, 3, -5), Blocks.SOUL_SAND.defaultBlockState());
        setBlock(level, base.offset(-1, 4, -5), Blocks.SOUL_FIRE.defaultBlockState());
        setBlock(level, base.offset(1, 4, -5), Blocks.SOUL_FIRE.defaultBlockState());
        // The chain spans y=7 to 10 and the lantern hangs at y=6, directly under its lowest link,
        // with HANGING set so it renders suspended.
        for (int y = 7; y <= 10; y++) {
            setBlock(level, base.offset(0, y, -5), Blocks.CHAIN.defaultBlockState());
        }
        setBlock(level, base.offset(0, 6, -5), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    private static void buildCrypts(WorldGenLevel level, RandomSource random, BlockPos base) {
        // One crypt per side, centred at x=±6, with a 3x7 floor at y=1 over z -4 to 2.
        for (int side : new int[] {-1, 1}) {
            int centerX = side * 6;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -4; dz <= 2; dz++) {
                    setBlock(level, base.offset(centerX + dx, 1, dz), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                }
            }

            // Posts stand at z=-4, -1 and 2, with iron bars on the inner side at x=±5. At z=2
            // those bars replace the vault pillar block at (±5, 2, 2).
            for (int z = -4; z <= 2; z += 3) {
                setBlock(level, base.offset(centerX, 2, z), Blocks.SOUL_SAND.defaultBlockState());
                setBlock(level, base.offset(centerX, 3, z), random.nextBoolean() ? Blocks.SKELETON_SKULL.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
                setBlock(level, base.offset(centerX - side, 2, z), Blocks.IRON_BARS.defaultBlockState());
            }
        }
    }

    private static void buildSoulSpires(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int[] point : new int[][] { {-6, -7}, {6, -7}, {-6, 7}, {6, 7} }) {
            // nextInt(3) yields 0 to 2, so spires are 7 to 9 tall; the fire on top reaches at most
            // y=11, within the cleared 14 layers.
            int height = 7 + random.nextInt(3);
            for (int y = 1; y <= height; y++) {
                BlockState state = y % 3 == 0 ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.POLISHED_BASALT.defaultBlockState();
                setBlock(level, base.offset(point[0], y, point[1]), state);
            }

            setBlock(level, base.offset(point[0], height + 1, point[1]), Blocks.SOUL_SAND.defaultBlockState());
            setBlock(level, base.offset(point[0], height + 2, point[1]), Blocks.SOUL_FIRE.defaultBlockState());
        }
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Four soul-fire braziers, each soul sand at y=1 with fire above, along x=±3.
        for (int[] point : new int[][] { {-3, 1, 5}, {3, 1, 5}, {-3, 1, 0}, {3, 1, 0} }) {
            setBlock(level, base.offset(point[0], point[1], point[2]), Blocks.SOUL_SAND.defaultBlockState());
            setBlock(level, base.offset(point[0], point[1] + 1, point[2]), Blocks.SOUL_FIRE.defaultBlockState());
        }

        // After the skip, z takes the values -8, -4, 4 and 8. The west row mixes soul soil and
        // blackstone, the east row soul sand and basalt.
        for (int z = -8; z <= 8; z += 4) {
            // z = 0 keeps the soul sand under the braziers above.
            if (z == 0) {
                continue;
            }
            setBlock(level, base.offset(-3, 1, z), random.nextBoolean() ? Blocks.SOUL_SOIL.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState());
            setBlock(level, base.offset(3, 1, z), random.nextBoolean() ? Blocks.SOUL_SAND.defaultBlockState() : Blocks.BASALT.defaultBlockState());
        }

        // Wither roses on soul soil flank the path just inside the doorway at z=7.
        setBlock(level, base.offset(-2, 1, 7), Blocks.SOUL_SOIL.defaultBlockState());
        setBlock(level, base.offset(2, 1, 7), Blocks.SOUL_SOIL.defaultBlockState());
        setBlock(level, base.offset(-2, 2, 7), Blocks.WITHER_ROSE.defaultBlockState());
        setBlock(level, base.offset(2, 2, 7), Blocks.WITHER_ROSE.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        // The chest is written before configure is called with the same position and the sanctuary
        // loot profile.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable, StructureLootSupport.LootProfile.CHAINED_SOUL_SANCTUARY);
    }

    private static void spawnGuardians(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Each group's size comes from config, and every listed spot is at y=2, one above the
        // floor layer.
        spawnGroup(level, random, EntityType.SKELETON, List.of(
                base.offset(-3, 2, 4),
                base.offset(3, 2, 4),
                base.offset(-5, 2, 1),
                base.offset(5, 2, 1),
                base.offset(0, 2, 7)
        ), ModConfig.CHAINED_SOUL_SANCTUARY_SKELETON_COUNT.get());

        spawnGroup(level, random, EntityType.WITHER_SKELETON, List.of(
                base.offset(-3, 2, -3),
                base.offset(3, 2, -3),
                base.offset(-4, 2, -6),
                base.offset(4, 2, -6)
        ), ModConfig.CHAINED_SOUL_SANCTUARY_WITHER_SKELETON_COUNT.get());

        spawnGroup(level, random, EntityType.MAGMA_CUBE, List.of(
                base.offset(-2, 2, -7),
                base.offset(2, 2, -7),
                base.offset(0, 2, 1)
        ), ModConfig.CHAINED_SOUL_SANCTUARY_MAGMA_CUBE_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Positions are reused round-robin: a count of 7 with 5 skeleton spots puts mobs 6 and
            // 7 on the first two spots, so they share space. A count of 0 or less spawns nothing.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // create can return null; that mob is skipped and the loop continues with the next
            // index.
            if (mob == null) {
                continue;
            }

            // Centres the mob in its block with a random yaw from 0 to 360 degrees and level
            // pitch.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Runs Forge's finalize-spawn hook with the STRUCTURE spawn type and no spawn data.
            // The mob is marked persistent so it does not despawn when players are far away.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static BlockState soulFoundation(RandomSource random) {
        // Cumulative thresholds give 22% soul sand, 26% soul soil, 24% basalt and 28% blackstone.
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.SOUL_SAND.defaultBlockState();
        }
        if (roll < 0.48F) {
            return Blocks.SOUL_SOIL.defaultBlockState();
        }
        if (roll < 0.72F) {
            return Blocks.BASALT.defaultBlockState();
        }
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    private static BlockState shrineStone(RandomSource random) {
        // Cumulative thresholds give 20% cracked bricks, 20% polished basalt, 18% bone and 42%
        // polished blackstone bricks.
        float roll = random.nextFloat();
        if (roll < 0.2F) {
            return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.4F) {
            return Blocks.POLISHED_BASALT.defaultBlockState();
        }
        if (roll < 0.58F) {
            return Blocks.BONE_BLOCK.defaultBlockState();
        }
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without triggering neighbour block updates.
        level.setBlock(pos, state, 2);
    }
}
