/*
 * Builds a blackstone fortress in the Nether: a walled 19 by 19 yard with four corner towers, a
 * lava-ringed forge hall at the centre, workshop strips, decorations, chests, spawners and
 * optional defenders. place checks the config switch and the dimension, then hands off to
 * placeAtSurface. placeAtSurface picks a base height, either the origin's own Y when
 * ManualStructurePlacement reports a forced placement or a scanned flat site. It then runs the
 * builders in a fixed order. Later builders overwrite blocks set by earlier ones, such as the
 * forge floor over the central path, so reordering the calls changes the result.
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
 * Holds no state; every helper is static and works only through the level, random source and base
 * position passed in.
 */
public final class InfernalForgeBastionFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the footprint: offsets -9 to 9 give a 19 by 19 yard, and the rampart walls
     * stand on the plus and minus 9 lines.
     */
    private static final int RADIUS = 9;
    /**
     * Distance from the centre to each tower centre on both axes; the workshops reuse it as their
     * x position.
     */
    private static final int TOWER_OFFSET = 7;
    /**
     * A radius of 2 gives 5 by 5 towers whose ring spans centre plus or minus 2.
     */
    private static final int TOWER_RADIUS = 2;
    /**
     * Height cleared above the base, also used to reject sites too near the build ceiling; the
     * tallest pieces (basalt pillars at 11, tower tops at 10) fit under it.
     */
    private static final int MAX_HEIGHT = 13;

    public InfernalForgeBastionFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Returns false without touching the world when the structure is disabled or the level is
        // not the Nether.
        if (!ModConfig.ENABLE_INFERNAL_FORGE_BASTION.get() || !Level.NETHER.equals(context.level().getLevel().dimension())) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Integer.MIN_VALUE from inspectSite means no suitable floor was found.
        int baseY = ManualStructurePlacement.isForced() ? origin.getY() : inspectSite(level, origin);
        // The build needs MAX_HEIGHT above the base, and the foundation goes 3 below it, so the
        // base must also sit more than 4 above the minimum build height.
        if (baseY == Integer.MIN_VALUE || baseY + MAX_HEIGHT >= level.getMaxBuildHeight() || baseY - 4 <= level.getMinBuildHeight()) {
            return false;
        }

        BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        // Clearing comes first so the builders start from air inside the footprint.
        clearVolume(level, base);
        buildFoundation(level, random, base);
        buildOuterRampart(level, random, base);
        buildCornerTowers(level, random, base);
        buildCentralForge(level, random, base);
        buildWorkshops(level, random, base);
        decorate(level, random, base);

        // This chest sits between the west workshop blocks; the treasure chest goes inside the
        // forge hall just south of its north doorway.
        placeLoot(level, random, base.offset(-6, 2, -1), BuiltInLootTables.BASTION_OTHER);
        placeLoot(level, random, base.offset(0, 2, -3), BuiltInLootTables.BASTION_TREASURE);
        // The blaze spawner sits on the polished blackstone block in the middle of the lava ring;
        // the wither skeleton spawner sits inside the north-west tower.
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, 0), EntityType.BLAZE);
        StructureSpawnerSupport.place(level, random, base.offset(-7, 2, -7), EntityType.WITHER_SKELETON);

        if (ModConfig.INFERNAL_FORGE_BASTION_SPAWN_MOBS.get()) {
            spawnDefenders(level, random, base);
        }
        return true;
    }

    /**
     * Scans downward for a Y where the origin column is open floor and the terrain around it is
     * roughly level, and returns the highest floor among the samples. The range runs from 20 above
     * the origin to 32 below it, clamped to the build limits. For example, with origin Y 70, a
     * minimum build height of 0 and a maximum of 128, the scan runs from min(114, 90) = 90 down to
     * max(8, 38) = 38.
     */
    private static int inspectSite(WorldGenLevel level, BlockPos origin) {
        int highestStart = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 20);
        int lowestEnd = Math.max(level.getMinBuildHeight() + 8, origin.getY() - 32);
        for (int y = highestStart; y >= lowestEnd; y--) {
            if (!isOpenFloor(level, origin.getX(), y, origin.getZ())) {
                continue;
            }

            int validSamples = 0;
            int minimum = Integer.MAX_VALUE;
            int maximum = Integer.MIN_VALUE;
            // Samples a 5 by 5 grid at offsets -8, -4, 0, 4 and 8, which is 25 columns covering
            // most of the footprint.
            for (int dx = -8; dx <= 8; dx += 4) {
                for (int dz = -8; dz <= 8; dz += 4) {
                    int floor = findNearbyFloor(level, origin.getX() + dx, y, origin.getZ() + dz);
                    if (floor != Integer.MIN_VALUE) {
                        validSamples++;
                        minimum = Math.min(minimum, floor);
                        maximum = Math.max(maximum, floor);
                    }
                }
            }
            // At least 19 of the 25 samples must find a floor, and their heights may differ by at
            // most 4. For floors between 60 and 64 the check passes and 64 is returned; a spread
            // of 5 moves the scan on to the next lower y.
            if (validSamples >= 19 && maximum - minimum <= 4) {
                return maximum;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Searches from 3 above to 4 below centerY, top down, so it returns the highest open floor in
     * that window, or Integer.MIN_VALUE when there is none.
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
     * Here y is the feet position. The block below must be a full collision block with no fluid,
     * so lava and partial blocks don't count, and the two blocks above it must be air.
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

    private static void clearVolume(WorldGenLevel level, BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int y = 1; y <= MAX_HEIGHT; y++) {
                    setBlock(level, base.offset(dx, y, dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // Skips only the extreme corners where |dx| + |dz| exceeds 16, such as (9, 8) or
                // (9, 9), which trims the square slightly.
                boolean cornerCut = Math.abs(dx) + Math.abs(dz) > 16;
                if (cornerCut) {
                    continue;
                }
                for (int y = -3; y <= 0; y++) {
                    // Level 0 is always solid. Each block at levels -3 to -1 is placed with a 78
                    // percent chance, so the underside is ragged.
                    if (y == 0 || random.nextFloat() > 0.22F) {
                        setBlock(level, base.offset(dx, y, dz), bastionStone(random));
                    }
                }
            }
        }

        // This three-wide path runs north to south at level 1; the forge floor later overwrites
        // its middle section.
        for (int z = -8; z <= 8; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(x, 1, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
    }

    private static void buildOuterRampart(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 1; y <= 4; y++) {
            for (int x = -RADIUS; x <= RADIUS; x++) {
                // The south wall keeps a 3-wide, 3-high gate at x from -1 to 1, and the north wall
                // has a 2-high gap at x from 4 to 6.
                boolean southGate = Math.abs(x) <= 1 && y <= 3;
                boolean northBreach = x >= 4 && x <= 6 && y <= 2;
                setBlock(level, base.offset(x, y, -RADIUS),
                        northBreach ? Blocks.AIR.defaultBlockState() : bastionStone(random));
                setBlock(level, base.offset(x, y, RADIUS),
                        southGate ? Blocks.AIR.defaultBlockState() : bastionStone(random));
            }
            // The east and west walls stop one short of the corners, because the north and south
            // loops already filled them.
            for (int z = -RADIUS + 1; z < RADIUS; z++) {
                setBlock(level, base.offset(-RADIUS, y, z), bastionStone(random));
                setBlock(level, base.offset(RADIUS, y, z), bastionStone(random));
            }
        }

        // Offsets step by 2 from -9, so they are always odd. The merlons at level 5 skip only
        // offsets -1 and 1 on the south wall, keeping the gate open above.
        for (int offset = -RADIUS; offset <= RADIUS; offset += 2) {
            setBlock(level, base.offset(offset, 5, -RADIUS), bastionStone(random));
            if (Math.abs(offset) > 1) {
                setBlock(level, base.offset(offset, 5, RADIUS), bastionStone(random));
            }
            setBlock(level, base.offset(-RADIUS, 5, offset), bastionStone(random));
            setBlock(level, base.offset(RADIUS, 5, offset), bastionStone(random));
        }

        // These chains replace the wall blocks at levels 1 and 2 beside the gate.
        setBlock(level, base.offset(-2, 2, RADIUS), Blocks.CHAIN.defaultBlockState());
        setBlock(level, base.offset(2, 2, RADIUS), Blocks.CHAIN.defaultBlockState());
        setBlock(level, base.offset(-2, 1, RADIUS), Blocks.CHAIN.defaultBlockState());
        setBlock(level, base.offset(2, 1, RADIUS), Blocks.CHAIN.defaultBlockState());
    }

    private static void buildCornerTowers(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int centerX : new int[] {-TOWER_OFFSET, TOWER_OFFSET}) {
            for (int centerZ : new int[] {-TOWER_OFFSET, TOWER_OFFSET}) {
                for (int y = 1; y <= 9; y++) {
                    for (int dx = -TOWER_RADIUS; dx <= TOWER_RADIUS; dx++) {
                        for (int dz = -TOWER_RADIUS; dz <= TOWER_RADIUS; dz++) {
                            boolean wall = Math.abs(dx) == TOWER_RADIUS || Math.abs(dz) == TOWER_RADIUS;
                            // Only ring blocks are walls, leaving a hollow 3 by 3 shaft. At levels
                            // 8 and 9 each wall block is skipped with a 12 percent chance, which
                            // crumbles the tops.
                            if (!wall || (y >= 8 && random.nextFloat() < 0.12F)) {
                                continue;
                            }
                            setBlock(level, base.offset(centerX + dx, y, centerZ + dz), bastionStone(random));
                        }
                    }
                }
                for (int dx = -TOWER_RADIUS; dx <= TOWER_RADIUS; dx++) {
                    for (int dz = -TOWER_RADIUS; dz <= TOWER_RADIUS; dz++) {
                        if (Math.abs(dx) == TOWER_RADIUS || Math.abs(dz) == TOWER_RADIUS) {
                            // Ring positions with an even dx + dz get a chiseled block at level
                            // 10, which alternates around the ring; all four ring corners have an
                            // even sum, so they are always filled.
                            if (((dx + dz) & 1) == 0) {
                                setBlock(level, base.offset(centerX + dx, 10, centerZ + dz),
                                        Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
                            }
                        } else {
                            // The interior 3 by 3 at level 6 forms an upper floor that the soul
                            // lantern at level 7 stands on.
                            setBlock(level, base.offset(centerX + dx, 6, centerZ + dz),
                                    Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                        }
                    }
                }

                // Picks the ring side facing x = 0; for example, centre -7 gives -5 and centre 7
                // gives 5, and that spot gets a 2-high doorway.
                int inwardX = centerX + (centerX < 0 ? TOWER_RADIUS : -TOWER_RADIUS);
                setBlock(level, base.offset(inwardX, 1, centerZ), Blocks.AIR.defaultBlockState());
                setBlock(level, base.offset(inwardX, 2, centerZ), Blocks.AIR.defaultBlockState());
                setBlock(level, base.offset(centerX, 7, centerZ), Blocks.SOUL_LANTERN.defaultBlockState());
            }
        }
    }

    private static void buildCentralForge(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                setBlock(level, base.offset(dx, 1, dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }

        for (int y = 2; y <= 6; y++) {
            for (int offset = -4; offset <= 4; offset++) {
                // The same offset drives all four walls, so each side gets a 3-wide, 3-high
                // doorway at its middle.
                boolean doorway = Math.abs(offset) <= 1 && y <= 4;
                if (!doorway) {
                    setBlock(level, base.offset(offset, y, -4), forgeStone(random));
                    setBlock(level, base.offset(offset, y, 4), forgeStone(random));
                    setBlock(level, base.offset(-4, y, offset), forgeStone(random));
                    setBlock(level, base.offset(4, y, offset), forgeStone(random));
                }
            }
        }

        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                boolean border = Math.abs(dx) == 4 || Math.abs(dz) == 4;
                // The roof border is always placed, while each interior roof block is left out
                // with an 18 percent chance.
                if (border || !(random.nextFloat() < 0.18F)) {
                    setBlock(level, base.offset(dx, 7, dz), forgeStone(random));
                }
            }
        }

        // The basalt pillars stand inside the hall corners and rise through the roof at 7 up to
        // 11.
        for (int y = 2; y <= 11; y++) {
            for (int[] corner : new int[][] {{-3, -3}, {-3, 3}, {3, -3}, {3, 3}}) {
                setBlock(level, base.offset(corner[0], y, corner[1]), Blocks.POLISHED_BASALT.defaultBlockState());
            }
        }

        // Overwrites the middle of the forge floor with lava around a single polished blackstone
        // block, the one the blaze spawner later stands on.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockState state = x == 0 && z == 0
                        ? Blocks.POLISHED_BLACKSTONE.defaultBlockState()
                        : Blocks.LAVA.defaultBlockState();
                setBlock(level, base.offset(x, 1, z), state);
            }
        }

        // The iron bar column rises from the roof level above the lava ring.
        setBlock(level, base.offset(0, 8, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(0, 9, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(0, 10, 0), Blocks.IRON_BARS.defaultBlockState());
    }

    private static void buildWorkshops(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Lays 3 by 7 floor strips centred on x -7 and 7 for z from -3 to 3, which lies between
        // the towers at z plus and minus 7.
        for (int x : new int[] {-TOWER_OFFSET, TOWER_OFFSET}) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    setBlock(level, base.offset(x + dx, 1, dz), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                }
            }
        }

        setBlock(level, base.offset(-TOWER_OFFSET, 2, -3), Blocks.BLAST_FURNACE.defaultBlockState());
        setBlock(level, base.offset(-TOWER_OFFSET, 2, 0), Blocks.ANVIL.defaultBlockState());
        setBlock(level, base.offset(-TOWER_OFFSET, 2, 3), Blocks.SMITHING_TABLE.defaultBlockState());
        setBlock(level, base.offset(TOWER_OFFSET, 2, -3), Blocks.LODESTONE.defaultBlockState());
        setBlock(level, base.offset(TOWER_OFFSET, 2, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
        setBlock(level, base.offset(TOWER_OFFSET, 2, 3), Blocks.CAULDRON.defaultBlockState());

        // z takes the values -3, 0 and 3, putting one block beside each workshop block on the side
        // facing the forge.
        for (int z = -3; z <= 3; z += 3) {
            setBlock(level, base.offset(-6, 2, z),
                    random.nextBoolean() ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState());
            setBlock(level, base.offset(6, 2, z), Blocks.IRON_BARS.defaultBlockState());
        }
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int[] location : new int[][] {{-5, 1, 6}, {5, 1, 6}, {-5, 1, -6}, {5, 1, -6}}) {
            setBlock(level, base.offset(location[0], location[1], location[2]), Blocks.SOUL_SAND.defaultBlockState());
            setBlock(level, base.offset(location[0], location[1] + 1, location[2]), Blocks.SOUL_FIRE.defaultBlockState());
        }

        // z runs over the odd values from -7 to 7, placing single blocks at level 1 on either side
        // of the central path. Inside the forge they overwrite floor bricks; outside they sit on
        // top of the foundation.
        for (int z = -7; z <= 7; z += 2) {
            setBlock(level, base.offset(-2, 1, z),
                    random.nextFloat() < 0.25F ? Blocks.GILDED_BLACKSTONE.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState());
            setBlock(level, base.offset(2, 1, z), Blocks.BLACKSTONE.defaultBlockState());
        }

        // These sit beside a soul sand/fire pair from the loop above. Soul sand goes underneath so
        // the nether wart and wither rose have it to stand on.
        setBlock(level, base.offset(-4, 1, 6), Blocks.SOUL_SAND.defaultBlockState());
        setBlock(level, base.offset(-4, 2, 6), Blocks.NETHER_WART.defaultBlockState());
        setBlock(level, base.offset(4, 1, -6), Blocks.SOUL_SAND.defaultBlockState());
        setBlock(level, base.offset(4, 2, -6), Blocks.WITHER_ROSE.defaultBlockState());
    }

    /**
     * Sets the chest first, then passes the position to StructureLootSupport.configure with the
     * table and this structure's loot profile.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable, StructureLootSupport.LootProfile.INFERNAL_FORGE_BASTION);
    }

    private static void spawnDefenders(WorldGenLevel level, RandomSource random, BlockPos base) {
        spawnGroup(level, random, EntityType.PIGLIN_BRUTE, List.of(
                base.offset(-4, 2, 5),
                base.offset(4, 2, 5),
                base.offset(-5, 2, 0),
                base.offset(5, 2, 0)
        ), ModConfig.INFERNAL_FORGE_BASTION_PIGLIN_BRUTE_COUNT.get());
        spawnGroup(level, random, EntityType.WITHER_SKELETON, List.of(
                base.offset(-6, 2, -7),
                base.offset(7, 2, -7),
                base.offset(-5, 2, -3),
                base.offset(5, 2, -3)
        ), ModConfig.INFERNAL_FORGE_BASTION_WITHER_SKELETON_COUNT.get());
        spawnGroup(level, random, EntityType.BLAZE, List.of(
                base.offset(-2, 3, 0),
                base.offset(2, 3, 0),
                base.offset(0, 3, -2),
                base.offset(0, 3, 2)
        ), ModConfig.INFERNAL_FORGE_BASTION_BLAZE_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        // The count comes from config and cycles through the four positions with i % size, so a
        // count of 6 uses positions 0, 1, 2, 3, 0, 1, and a count of 0 spawns nothing.
        for (int i = 0; i < count; i++) {
            BlockPos pos = positions.get(i % positions.size());
            T mob = type.create(level.getLevel());
            // Skips a spawn when EntityType.create returns null instead of failing.
            if (mob == null) {
                continue;
            }
            // Adding 0.5 centres the mob in its block; its yaw is random, from 0 to 360 degrees.
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            // Runs Forge's finalize-spawn hook with the STRUCTURE spawn type and no prior spawn
            // data, so equipment and difficulty scaling are applied before the mob is added.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Persistence keeps the defenders from despawning once players move away.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * The thresholds are cumulative, giving 12 percent gilded, 20 percent cracked bricks, 26
     * percent bricks and 42 percent plain blackstone.
     */
    private static BlockState bastionStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.12F) {
            return Blocks.GILDED_BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.32F) {
            return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.58F) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    /**
     * Returns cracked bricks 28 percent of the time and plain bricks otherwise.
     */
    private static BlockState forgeStone(RandomSource random) {
        return random.nextFloat() < 0.28F
                ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without neighbour updates, so neighbouring blocks are
        // not notified of each placement.
        level.setBlock(pos, state, 2);
    }
}
