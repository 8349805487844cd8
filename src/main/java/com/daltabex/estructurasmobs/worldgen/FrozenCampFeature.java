/*
 * Builds a fenced snowy camp on the surface: three wool tents, a campfire, a loot chest, a stray
 * spawner, and optionally persistent strays and skeletons. place checks a config toggle and hands
 * off to placeAtSurface. That method either takes flat heights when manual placement is forced, or
 * surveys the footprint through inspectSite, and stops if that returns no Site. The Site carries
 * the base Y plus one surface height per column, stored in the same dx-outer, dz-inner order that
 * buildSnowfield reads them back. The build steps run in a fixed order, so later blocks replace
 * earlier ones wherever they overlap.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class FrozenCampFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the square footprint: dx and dz run from -7 to 7, giving 15x15 = 225 columns.
     * Tents centred at x = ±4 reach x = ±6, which stays inside the fence line at ±7.
     */
    private static final int RADIUS = 7;

    public FrozenCampFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModConfig.ENABLE_FROZEN_CAMP.get()) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // When placement is forced, the origin Y becomes the base and the air and fluid checks in
        // inspectSite are skipped entirely.
        Site site = ManualStructurePlacement.isForced()
            ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(RADIUS, RADIUS, origin.getY()))
            : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        // The snowfield goes first so that tent floors, the ice strip and other level-0 blocks
        // placed afterwards overwrite the snow.
        buildSnowfield(level, random, base, site);
        buildBoundary(level, random, base);
        buildTent(level, random, base, -4, -3);
        buildTent(level, random, base, 4, -3);
        buildTent(level, random, base, 0, 3);
        decorateCamp(level, base);
        // The chest sits at the centre of the south tent (centre 0,3), between its barrel and its
        // hay bale.
        placeLoot(level, random, base.offset(0, 1, 3));
        // The spawner at (0,1,-4) lies on the clear lane between the two north tents, which span x
        // -6..-2 and 2..6.
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, -4), EntityType.STRAY);
        if (ModConfig.FROZEN_CAMP_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A live ServerLevel uses its gameplay heightmap. Any other WorldGenLevel uses the surface
        // heightmap that is available during world generation.
        Heightmap.Types heightmap = level instanceof ServerLevel
            ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
            : Heightmap.Types.WORLD_SURFACE_WG;

        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int[] heights = new int[(RADIUS * 2 + 1) * (RADIUS * 2 + 1)];
        int index = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                // The height returned is the first free Y above the column, so the ground block is
                // one below it.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // Any air or fluid-bearing ground block under any column rejects the whole site at
                // once.
                if (ground.isAir() || !ground.getFluidState().isEmpty()) {
                    return null;
                }

                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // The spread between columns may be at most 3: heights 64..67 pass, 64..68 fail. The
        // highest column also needs at least 8 blocks of headroom below the build limit.
        if (maxY - minY > 3 || maxY + 8 >= level.getMaxBuildHeight()) {
            return null;
        }

        // The base is the highest surface, so every lower column is filled up to it.
        return new Site(maxY, heights);
    }

    private static void buildSnowfield(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                // For surface 65 and base 67 this fills Y 64 to 67, four blocks, replacing the top
                // ground block. Each block independently has a 10% chance to be packed ice.
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    BlockState ground = random.nextFloat() < 0.10F
                        ? Blocks.PACKED_ICE.defaultBlockState()
                        : Blocks.SNOW_BLOCK.defaultBlockState();
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), ground);
                }
            }
        }
    }

    /**
     * The north row (z = -7) is complete. The south row skips |x| <= 1, leaving a three-wide gap
     * at x -1..1. Side rows cover z -6..6 so they do not repeat the corners.
     */
    private static void buildBoundary(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            placeFence(level, random, base.offset(x, 1, -RADIUS));
            if (Math.abs(x) > 1) {
                placeFence(level, random, base.offset(x, 1, RADIUS));
            }
        }
        for (int z = -RADIUS + 1; z < RADIUS; z++) {
            placeFence(level, random, base.offset(-RADIUS, 1, z));
            placeFence(level, random, base.offset(RADIUS, 1, z));
        }

        // The corners overwrite any fence placed there with a stripped log topped by a soul
        // lantern.
        for (int x : new int[] {-RADIUS, RADIUS}) {
            for (int z : new int[] {-RADIUS, RADIUS}) {
                setBlock(level, base.offset(x, 1, z), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                setBlock(level, base.offset(x, 2, z), Blocks.SOUL_LANTERN.defaultBlockState());
            }
        }
    }

    /**
     * Builds a 5x5 tent around (centerX, centerZ): a plank floor at base level, wool walls at
     * heights 1-2, corner posts, a roof at height 3 and a ridge at height 4.
     */
    private static void buildTent(WorldGenLevel level, RandomSource random, BlockPos base, int centerX, int centerZ) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(centerX + x, 0, centerZ + z), Blocks.SPRUCE_PLANKS.defaultBlockState());
            }
        }

        for (int y = 1; y <= 2; y++) {
            for (int x = -2; x <= 2; x++) {
                setBlock(level, base.offset(centerX + x, y, centerZ - 2), tentWool(random));
                // The doorway faces +z: for the north tents it opens toward the campfire row at z
                // = -1, and for the south tent it opens toward the fence gap.
                boolean entrance = x == 0;
                if (!entrance) {
                    setBlock(level, base.offset(centerX + x, y, centerZ + 2), tentWool(random));
                }
            }
            // Side walls cover only z -1..1, because the front and back rows already fill z = ±2.
            for (int z = -1; z < 2; z++) {
                setBlock(level, base.offset(centerX - 2, y, centerZ + z), tentWool(random));
                setBlock(level, base.offset(centerX + 2, y, centerZ + z), tentWool(random));
            }
        }

        // The posts reach height 3, but the roof loop below runs afterwards, so roof wool takes
        // precedence at the post tops.
        for (int x : new int[] {-2, 2}) {
            for (int z : new int[] {-2, 2}) {
                for (int y = 1; y <= 3; y++) {
                    setBlock(level, base.offset(centerX + x, y, centerZ + z), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                }
            }
        }
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(centerX + x, 3, centerZ + z), tentWool(random));
            }
        }
        for (int z = -2; z <= 2; z++) {
            setBlock(level, base.offset(centerX, 4, centerZ + z), Blocks.LIGHT_BLUE_WOOL.defaultBlockState());
        }

        setBlock(level, base.offset(centerX - 1, 1, centerZ), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(centerX + 1, 1, centerZ), Blocks.HAY_BLOCK.defaultBlockState());
    }

    private static void decorateCamp(WorldGenLevel level, BlockPos base) {
        // The campfire sits at the camp centre between two slab seats. The ice strip at z = -5
        // replaces snow at floor level just north of the spawner.
        setBlock(level, base.offset(0, 1, -1), Blocks.CAMPFIRE.defaultBlockState());
        setBlock(level, base.offset(-1, 1, -1), Blocks.SPRUCE_SLAB.defaultBlockState());
        setBlock(level, base.offset(1, 1, -1), Blocks.SPRUCE_SLAB.defaultBlockState());
        setBlock(level, base.offset(-1, 0, -5), Blocks.BLUE_ICE.defaultBlockState());
        setBlock(level, base.offset(0, 0, -5), Blocks.PACKED_ICE.defaultBlockState());
        setBlock(level, base.offset(1, 0, -5), Blocks.BLUE_ICE.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 3), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(5, 1, 3), Blocks.CRAFTING_TABLE.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.IGLOO_CHEST,
            StructureLootSupport.LootProfile.FROZEN_CAMP);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Stray spots are the camp centre, beside the north tents and near the south fence.
        // Skeleton spots are the two north tent centres and two cells inside the south tent.
        List<BlockPos> strayPositions = List.of(
            base.offset(0, 1, 0),
            base.offset(-5, 1, 1),
            base.offset(5, 1, 1),
            base.offset(-3, 1, 6),
            base.offset(3, 1, 6),
            base.offset(0, 1, -6));
        List<BlockPos> skeletonPositions = List.of(
            base.offset(-4, 1, -3),
            base.offset(4, 1, -3),
            base.offset(-1, 1, 2),
            base.offset(1, 1, 2));
        spawnGroup(level, random, EntityType.STRAY, strayPositions, ModConfig.FROZEN_CAMP_STRAY_COUNT.get());
        spawnGroup(level, random, EntityType.SKELETON, skeletonPositions, ModConfig.FROZEN_CAMP_SKELETON_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random,
        EntityType<T> type, List<BlockPos> positions, int count) {
        // The count comes from config. Index modulo list size wraps around, so 8 strays use
        // positions 0-5 and then 0 and 1 again. A count of zero or less spawns nothing.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            // create can return null, in which case that spawn is skipped silently.
            T mob = type.create(level.getLevel());
            if (mob != null) {
                // Adding 0.5 centres the mob in its block, and the yaw is random in 0-360 degrees.
                mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE, null);
                // The helmet is set after finalize, so it replaces any head item that finalize
                // gave the mob. A drop chance of zero means it never drops.
                mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
                mob.setDropChance(EquipmentSlot.HEAD, 0.0F);
                // Persistence keeps these structure mobs from despawning once players are far
                // away.
                mob.setPersistenceRequired();
                level.addFreshEntityWithPassengers(mob);
            }
        }
    }

    private static void placeFence(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // Each fence post has an 18% chance to be missing, which gives the boundary a broken look.
        if (random.nextFloat() >= 0.18F) {
            setBlock(level, pos, Blocks.SPRUCE_FENCE.defaultBlockState());
        }
    }

    private static BlockState tentWool(RandomSource random) {
        // The roll splits into bands: below 0.18 gives light blue (18%), 0.18-0.30 gives light
        // gray (12%), and the remaining 70% gives white.
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.LIGHT_BLUE_WOOL.defaultBlockState();
        }
        if (roll < 0.30F) {
            return Blocks.LIGHT_GRAY_WOOL.defaultBlockState();
        }
        return Blocks.WHITE_WOOL.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Only the client-update flag is passed, so neighbours are not notified and each block
        // keeps exactly the state given here.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * baseY is the floor level of the camp. surfaceHeights holds one value per column, in the loop
     * order shared by inspectSite and buildSnowfield.
     */
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
