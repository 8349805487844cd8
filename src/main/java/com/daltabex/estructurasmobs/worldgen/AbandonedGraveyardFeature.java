/*
 * Builds a small ruined graveyard: an 11 by 9 walled plot with a stone mausoleum at the north
 * (negative z) end, three pairs of graves, a loot chest and a StructureSpawnerSupport skeleton
 * spawner, plus optional persistent zombie and skeleton guards. World generation enters through
 * place, which checks a config toggle, while other callers use placeAtSurface directly.
 * placeAtSurface builds a Site, either by inspecting the terrain or from
 * ManualStructurePlacement's flat heights in forced mode. It then runs the builders in a fixed
 * order, ground first, so later pieces overwrite the top ground layer.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class AbandonedGraveyardFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-extents of the footprint: x runs -5..5 and z runs -4..4 around the origin, giving 99
     * columns; the boundary wall sits on the outer edges.
     */
    private static final int X_RADIUS = 5;
    private static final int Z_RADIUS = 4;

    public AbandonedGraveyardFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Only this world-generation entry checks the toggle; direct callers of placeAtSurface
        // skip it.
        if (!ModConfig.ENABLE_ABANDONED_GRAVEYARD.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // In forced mode the origin's own Y becomes the base and flatHeights supplies the column
        // heights; otherwise inspectSite may reject the terrain.
        Site site = ManualStructurePlacement.isForced() ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(X_RADIUS, Z_RADIUS, origin.getY())) : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // base is the top layer of ground: buildGround raises every column up to baseY, and walls,
        // graves, the chest and mobs stand at base+1 and above.
        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        buildGround(level, random, base, site);
        buildBoundary(level, random, base);
        buildMausoleum(level, random, base);
        buildGraves(level, random, base);
        placeLoot(level, random, base.offset(0, 1, -3));
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, -1), EntityType.SKELETON);
        if (ModConfig.GRAVEYARD_SPAWN_GUARDS.get()) {
            spawnGuards(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A ServerLevel uses the heightmap that ignores leaves; any other level uses the worldgen
        // surface heightmap.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;

        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int[] heights = new int[(X_RADIUS * 2 + 1) * (Z_RADIUS * 2 + 1)];
        int index = 0;

        for (int dx = -X_RADIUS; dx <= X_RADIUS; dx++) {
            for (int dz = -Z_RADIUS; dz <= Z_RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A single column whose top block holds fluid or lacks a full collision box, such
                // as water or a slab, rejects the whole site.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }

                // Heights are stored in dx-outer, dz-inner order, the same order buildGround reads
                // them back.
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // A spread over 2 is rejected: heights 64 and 66 pass, but 64 and 67 fail. The site also
        // needs maxY+7 below the build limit, so with a limit of 320, maxY can be at most 312.
        if (maxY - minY > 2 || maxY + 7 >= level.getMaxBuildHeight()) {
            return null;
        }

        return new Site(maxY, heights);
    }

    private static void buildGround(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -X_RADIUS; dx <= X_RADIUS; dx++) {
            for (int dz = -Z_RADIUS; dz <= Z_RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                // Fills from each column's top block up to baseY inclusive: with baseY 66, a
                // column whose heightmap reads 64 gets blocks at 63 through 66, about 18% of them
                // podzol.
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    BlockState ground = random.nextFloat() < 0.18F
                            ? Blocks.PODZOL.defaultBlockState()
                            : Blocks.COARSE_DIRT.defaultBlockState();
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), ground);
                }
            }
        }

        // The gravel path replaces the top ground layer on the centre column from just outside the
        // mausoleum (z=-1) to the south gate (z=4). From z=0 it has a 50% chance per block of
        // widening one block west.
        for (int z = -1; z <= Z_RADIUS; z++) {
            setBlock(level, base.offset(0, 0, z), Blocks.GRAVEL.defaultBlockState());
            if (z >= 0 && random.nextBoolean()) {
                setBlock(level, base.offset(-1, 0, z), Blocks.GRAVEL.defaultBlockState());
            }
        }
    }

    private static void buildBoundary(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -X_RADIUS; dx <= X_RADIUS; dx++) {
            placeBoundaryBlock(level, random, base.offset(dx, 1, -Z_RADIUS));
            // The south row skips dx -1..1, leaving a three-wide gate, which the iron bars set
            // below at dx ±2 flank.
            if (Math.abs(dx) > 1) {
                placeBoundaryBlock(level, random, base.offset(dx, 1, Z_RADIUS));
            }
        }
        // The side walls run from z -3 to 3 because the north and south rows already cover the
        // z=±4 corners.
        for (int dz = -3; dz < Z_RADIUS; dz++) {
            placeBoundaryBlock(level, random, base.offset(-X_RADIUS, 1, dz));
            placeBoundaryBlock(level, random, base.offset(X_RADIUS, 1, dz));
        }

        // The corner posts get a block at y+2 every time, while each y+1 boundary block may be
        // left out.
        for (int dx : new int[] {-X_RADIUS, X_RADIUS}) {
            for (int dz : new int[] {-Z_RADIUS, Z_RADIUS}) {
                setBlock(level, base.offset(dx, 2, dz), ruinStone(random));
            }
        }

        setBlock(level, base.offset(-2, 1, Z_RADIUS), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(2, 1, Z_RADIUS), Blocks.IRON_BARS.defaultBlockState());
    }

    private static void buildMausoleum(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -4; dz <= -2; dz++) {
                setBlock(level, base.offset(dx, 0, dz), ruinStone(random));
            }
        }

        for (int y = 1; y <= 3; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                setBlock(level, base.offset(dx, y, -4), ruinStone(random));
                // Leaves a 1 by 2 opening at the centre of the mausoleum's south face (z=-2),
                // facing the path.
                boolean doorway = dx == 0 && y <= 2;
                if (!doorway) {
                    setBlock(level, base.offset(dx, y, -2), ruinStone(random));
                }
            }
            for (int dz = -3; dz <= -2; dz++) {
                setBlock(level, base.offset(-2, y, dz), ruinStone(random));
                setBlock(level, base.offset(2, y, dz), ruinStone(random));
            }
        }

        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -4; dz <= -2; dz++) {
                // About 12% of roof blocks are skipped, which leaves holes.
                if (random.nextFloat() < 0.12F) {
                    continue;
                }
                setBlock(level, base.offset(dx, 4, dz), ruinStone(random));
            }
        }

        setBlock(level, base.offset(-1, 1, -3), Blocks.SOUL_TORCH.defaultBlockState());
        setBlock(level, base.offset(1, 1, -3), Blocks.SOUL_TORCH.defaultBlockState());
        setBlock(level, base.offset(-1, 3, -3), Blocks.COBWEB.defaultBlockState());
    }

    private static void buildGraves(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Graves sit at z -1, 1 and 3, mirrored on the west (side -1) and east (side 1).
        for (int z : new int[] {-1, 1, 3}) {
            buildGrave(level, random, base, -1, z);
            buildGrave(level, random, base, 1, z);
        }
    }

    private static void buildGrave(WorldGenLevel level, RandomSource random, BlockPos base, int side, int z) {
        // For side 1 the headstone is at x=4, next to the east wall, and the slabs are at x=3 and
        // x=2.
        int headstoneX = side * 4;
        setBlock(level, base.offset(headstoneX, 1, z), ruinStone(random));
        if (random.nextFloat() >= 0.25F) {
            setBlock(level, base.offset(headstoneX, 2, z), Blocks.STONE_BRICK_WALL.defaultBlockState());
        }
        setBlock(level, base.offset(side * 3, 1, z), graveSlab(random));
        setBlock(level, base.offset(side * 2, 1, z), graveSlab(random));

        if (random.nextFloat() < 0.35F) {
            setBlock(level, base.offset(side * 3, 2, z), Blocks.COBWEB.defaultBlockState());
        }
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.ABANDONED_MINESHAFT, StructureLootSupport.LootProfile.GRAVEYARD);
    }

    /**
     * Zombies stand on the path and just south of the mausoleum door; skeletons stand between the
     * graves at z=1 and z=3.
     */
    private static void spawnGuards(WorldGenLevel level, RandomSource random, BlockPos base) {
        List<BlockPos> zombiePositions = List.of(
                base.offset(0, 1, 1),
                base.offset(0, 1, 2),
                base.offset(-1, 1, 0),
                base.offset(1, 1, 0)
        );
        List<BlockPos> skeletonPositions = List.of(
                base.offset(-1, 1, 1),
                base.offset(1, 1, 1),
                base.offset(-1, 1, 3),
                base.offset(1, 1, 3)
        );

        spawnGroup(level, random, EntityType.ZOMBIE, zombiePositions, ModConfig.GRAVEYARD_ZOMBIE_COUNT.get());
        spawnGroup(level, random, EntityType.SKELETON, skeletonPositions, ModConfig.GRAVEYARD_SKELETON_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Positions are reused round-robin: a count of 6 over 4 positions uses indices
            // 0,1,2,3,0,1, so two spots get two mobs. A count of 0 or less spawns none, and a null
            // from create skips that slot without a retry.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            if (mob == null) {
                continue;
            }

            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Finalization runs before the helmet is set, so the chainmail helmet replaces any
            // head item it gave, and a drop chance of 0 keeps the helmet from dropping.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
            mob.setDropChance(EquipmentSlot.HEAD, 0.0F);
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static void placeBoundaryBlock(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // Places with a chance of 84%, so about one boundary block in six is missing.
        if (random.nextFloat() >= 0.16F) {
            setBlock(level, pos, ruinStone(random));
        }
    }

    private static BlockState graveSlab(RandomSource random) {
        return random.nextBoolean()
                ? Blocks.STONE_BRICK_SLAB.defaultBlockState()
                : Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState();
    }

    private static BlockState ruinStone(RandomSource random) {
        // Roll bands: under 0.25 gives mossy cobblestone (25%), under 0.48 cobblestone (23%),
        // under 0.68 cracked stone bricks (20%), and the rest stone bricks (32%).
        float roll = random.nextFloat();
        if (roll < 0.25F) {
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.48F) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.68F) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without causing neighbour block updates.
        level.setBlock(pos, state, 2);
    }

    /**
     * surfaceHeights holds one heightmap value per footprint column, 99 entries in dx-outer order;
     * baseY is the layer the ground is raised to.
     */
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
