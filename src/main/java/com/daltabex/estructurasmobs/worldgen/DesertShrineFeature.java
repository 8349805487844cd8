/*
 * Builds a desert shrine: a sandstone platform under a ruined courtyard wall, four corner
 * obelisks, a roofed temple, campfire pedestals, a loot chest, a husk spawner and optional guard
 * mobs. Worldgen enters through place, which checks a config switch and then calls placeAtSurface,
 * the same entry manual placement uses. placeAtSurface first gets a Site, either by surveying the
 * footprint or, when placement is forced, from flat heights, then runs each builder around one
 * floor position. The builders write into the same blocks in a fixed order, so a later step
 * replaces what an earlier one put at the same spot, such as the temple floor replacing the
 * foundation's top layer.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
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

public final class DesertShrineFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the square footprint, so the survey and foundation cover 13 by 13 columns, 169
     * in all.
     */
    private static final int RADIUS = 6;

    public DesertShrineFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Only natural generation is gated here; placeAtSurface itself never reads this switch.
        if (!ModConfig.ENABLE_DESERT_SHRINE.get()) {
            return false;
        }

        return this.placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(final WorldGenLevel world, final RandomSource random, BlockPos surface) {
        // Forced placement skips the terrain survey, so it cannot be rejected, and takes the given
        // surface Y as the floor height.
        final Site site = ManualStructurePlacement.isForced()
                ? new Site(surface.getY(), ManualStructurePlacement.flatHeights(RADIUS, RADIUS, surface.getY()))
                : inspectSite(world, surface);
        if (site == null) {
            return false;
        }

        // The floor sits at the site's baseY, which is the highest heightmap value, one above the
        // tallest ground block, so no column pokes through the platform.
        final BlockPos floor = new BlockPos(surface.getX(), site.baseY(), surface.getZ());
        buildFoundation(world, random, floor, site);
        buildCourtyard(world, random, floor);
        buildObelisks(world, random, floor);
        buildTemple(world, random, floor);
        decorate(world, floor);
        // The chest goes at the back of the temple, behind the chiseled block at (0,1,-1), while
        // the spawner call receives the centre one block above the floor.
        placeLoot(world, random, floor.offset(0, 1, -3));
        StructureSpawnerSupport.place(world, random, floor.offset(0, 1, 0), EntityType.HUSK);
        if (ModConfig.SHRINE_SPAWN_GUARDS.get()) {
            spawnGuards(world, random, floor);
        }
        return true;
    }

    private static Site inspectSite(final WorldGenLevel world, final BlockPos surface) {
        // A live ServerLevel is read with MOTION_BLOCKING_NO_LEAVES, and any other WorldGenLevel
        // with the worldgen-stage WORLD_SURFACE_WG map.
        final Heightmap.Types heightmap = world instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        // Heights are stored in x-major, then z order; buildFoundation reads them back with the
        // same loop order, so the two loops must stay in step.
        final int[] heights = new int[(RADIUS * 2 + 1) * (RADIUS * 2 + 1)];
        int index = 0;

        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                final int worldX = surface.getX() + x;
                final int worldZ = surface.getZ() + z;
                final int y = world.getHeight(heightmap, worldX, worldZ);
                final BlockPos ground = new BlockPos(worldX, y - 1, worldZ);
                final BlockState state = world.getBlockState(ground);
                // Any column whose top block holds fluid or lacks a full collision box rejects the
                // whole site at once.
                if (!state.getFluidState().isEmpty() || !state.isCollisionShapeFullBlock(world, ground)) {
                    return null;
                }
                heights[index++] = y;
                lowest = Math.min(lowest, y);
                highest = Math.max(highest, y);
            }
        }

        // Accepts a spread of at most two blocks with headroom above the highest column; heights
        // 64 to 66 give baseY 66, while 64 to 67 is rejected.
        return highest - lowest <= 2 && highest + 10 < world.getMaxBuildHeight() ? new Site(highest, heights) : null;
    }

    private static void buildFoundation(final WorldGenLevel world, final RandomSource random,
                                        final BlockPos floor, final Site site) {
        int index = 0;
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                final int top = site.surfaceHeights()[index++];
                // The range starts at top - 1, the ground block itself, and runs to the floor; a
                // column at 64 under baseY 66 gets sandstone at 63 to 66.
                for (int y = top - 1; y <= floor.getY(); y++) {
                    setBlock(world, new BlockPos(floor.getX() + x, y, floor.getZ() + z), sandstone(random));
                }
            }
        }
    }

    private static void buildCourtyard(final WorldGenLevel world, final RandomSource random, final BlockPos floor) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            // The back wall at z = -RADIUS runs the full width; the front wall at z = +RADIUS
            // leaves a three-block gap where |x| <= 1 as the entrance.
            placeRuinedWall(world, random, floor.offset(x, 1, -RADIUS));
            if (Math.abs(x) > 1) {
                placeRuinedWall(world, random, floor.offset(x, 1, RADIUS));
            }
        }
        // Side walls stop one short of each end because the front and back loops already cover the
        // corner columns.
        for (int z = -RADIUS + 1; z < RADIUS; z++) {
            placeRuinedWall(world, random, floor.offset(-RADIUS, 1, z));
            placeRuinedWall(world, random, floor.offset(RADIUS, 1, z));
        }

        // Lays a three-wide cut sandstone path at floor level from the courtyard gap at z = 6 to
        // the temple door at z = 2.
        for (int z = 3; z <= RADIUS; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(world, floor.offset(x, 0, z), Blocks.CUT_SANDSTONE.defaultBlockState());
            }
        }
    }

    private static void buildObelisks(final WorldGenLevel world, final RandomSource random, final BlockPos floor) {
        for (final int x : new int[]{-5, 5}) {
            for (final int z : new int[]{-5, 5}) {
                // Each obelisk is 4 to 6 blocks tall, with chiseled sandstone at its bottom and
                // top.
                final int height = 4 + random.nextInt(3);
                for (int y = 1; y <= height; y++) {
                    final BlockState state = y == 1 || y == height
                            ? Blocks.CHISELED_SANDSTONE.defaultBlockState()
                            : Blocks.CUT_SANDSTONE.defaultBlockState();
                    setBlock(world, floor.offset(x, y, z), state);
                }
            }
        }
    }

    private static void buildTemple(final WorldGenLevel world, final RandomSource random, final BlockPos floor) {
        // The temple floor covers x -4 to 4 and z -4 to 2, inside the courtyard walls.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 2; z++) {
                setBlock(world, floor.offset(x, 0, z), sandstone(random));
            }
        }
        for (int y = 1; y <= 4; y++) {
            for (int x = -4; x <= 4; x++) {
                setBlock(world, floor.offset(x, y, -4), sandstone(random));
                // The front wall at z = 2 leaves a doorway three wide and three high, capped by a
                // full row at y = 4.
                if (Math.abs(x) > 1 || y > 3) {
                    setBlock(world, floor.offset(x, y, 2), sandstone(random));
                }
            }
            // Side walls span z -3 to 1, since the back and front loops already fill the corners.
            for (int z = -3; z < 2; z++) {
                setBlock(world, floor.offset(-4, y, z), sandstone(random));
                setBlock(world, floor.offset(4, y, z), sandstone(random));
            }
        }
        // These run after the walls, so each replaces one sandstone block to make a window.
        setBlock(world, floor.offset(-4, 2, -1), Blocks.IRON_BARS.defaultBlockState());
        setBlock(world, floor.offset(4, 2, -1), Blocks.IRON_BARS.defaultBlockState());

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 2; z++) {
                // Each roof block has a 7% chance of being left out; over the 63 roof blocks that
                // averages about four holes.
                if (random.nextFloat() < 0.07F) {
                    continue;
                }
                setBlock(world, floor.offset(x, 5, z), Blocks.SMOOTH_SANDSTONE.defaultBlockState());
            }
        }
        // Two smaller tiers step the roof up to a 3 by 3 chiseled cap at y = 7, the highest block
        // of the build.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 1; z++) {
                setBlock(world, floor.offset(x, 6, z), Blocks.CUT_SANDSTONE.defaultBlockState());
            }
        }
        for (int x = -1; x <= 1; x++) {
            for (int z = -2; z <= 0; z++) {
                setBlock(world, floor.offset(x, 7, z), Blocks.CHISELED_SANDSTONE.defaultBlockState());
            }
        }

        setBlock(world, floor.offset(0, 1, -1), Blocks.CHISELED_SANDSTONE.defaultBlockState());
        setBlock(world, floor.offset(-2, 1, -3), Blocks.COBWEB.defaultBlockState());
        setBlock(world, floor.offset(2, 3, -3), Blocks.COBWEB.defaultBlockState());
    }

    private static void decorate(final WorldGenLevel world, final BlockPos floor) {
        // Each offset gets a chiseled pedestal with a campfire on top: two flank the path near the
        // front, two stand in the back courtyard.
        for (final BlockPos offset : List.of(
                new BlockPos(-3, 1, 4), new BlockPos(3, 1, 4),
                new BlockPos(-3, 1, -5), new BlockPos(3, 1, -5))) {
            final BlockPos base = floor.offset(offset.getX(), offset.getY(), offset.getZ());
            setBlock(world, base, Blocks.CHISELED_SANDSTONE.defaultBlockState());
            setBlock(world, base.above(), Blocks.CAMPFIRE.defaultBlockState());
        }
    }

    private static void placeLoot(final WorldGenLevel world, final RandomSource random, final BlockPos pos) {
        setBlock(world, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(world, random, pos, BuiltInLootTables.DESERT_PYRAMID,
                StructureLootSupport.LootProfile.DESERT_SHRINE);
    }

    private static void spawnGuards(final WorldGenLevel world, final RandomSource random, final BlockPos floor) {
        final List<BlockPos> courtyard = List.of(
                floor.offset(-3, 1, 3), floor.offset(3, 1, 3),
                floor.offset(-5, 1, 0), floor.offset(5, 1, 0),
                floor.offset(-2, 1, 5), floor.offset(2, 1, 5));
        final List<BlockPos> temple = List.of(
                floor.offset(-2, 1, -2), floor.offset(2, 1, -2),
                floor.offset(-2, 1, 0), floor.offset(2, 1, 0));

        // Guard counts come from config; the position lists are fixed and non-empty, so the modulo
        // in spawnGroup cannot divide by zero.
        spawnGroup(world, random, EntityType.HUSK, courtyard, ModConfig.SHRINE_HUSK_COUNT.get());
        spawnGroup(world, random, EntityType.SKELETON, temple, ModConfig.SHRINE_SKELETON_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(final WorldGenLevel world, final RandomSource random,
                                                  final EntityType<T> type, final List<BlockPos> positions,
                                                  final int count) {
        // A count of zero or less spawns nothing.
        for (int index = 0; index < count; index++) {
            // Positions repeat in a cycle once the list runs out; 8 husks over 6 spots put two on
            // each of the first two spots.
            final BlockPos pos = positions.get(index % positions.size());
            // Entity creation needs the underlying Level; a null result skips that guard.
            final T entity = type.create(world.getLevel());
            if (entity == null) {
                continue;
            }
            // Centres the mob in the block and gives it a random yaw.
            entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(entity, world, world.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE, null);
            // Marks the mob persistent so it is not despawned while players are away.
            entity.setPersistenceRequired();
            world.addFreshEntityWithPassengers(entity);
        }
    }

    private static void placeRuinedWall(final WorldGenLevel world, final RandomSource random, final BlockPos pos) {
        // 18% of wall columns are left empty; of the rest, 30% get a second block, so about 25% of
        // all columns stand two high.
        if (random.nextFloat() < 0.18F) {
            return;
        }
        setBlock(world, pos, sandstone(random));
        if (random.nextFloat() < 0.3F) {
            setBlock(world, pos.above(), sandstone(random));
        }
    }

    private static BlockState sandstone(final RandomSource random) {
        // The roll splits as 18% chiseled, 32% cut, 18% smooth and 32% plain sandstone.
        final float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.CHISELED_SANDSTONE.defaultBlockState();
        }
        if (roll < 0.50F) {
            return Blocks.CUT_SANDSTONE.defaultBlockState();
        }
        if (roll < 0.68F) {
            return Blocks.SMOOTH_SANDSTONE.defaultBlockState();
        }
        return Blocks.SANDSTONE.defaultBlockState();
    }

    private static void setBlock(final WorldGenLevel world, final BlockPos pos, final BlockState state) {
        // UPDATE_CLIENTS alone sends the change to clients but does not notify neighbouring
        // blocks.
        world.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * baseY is the floor height; surfaceHeights holds one heightmap value per column in survey
     * order.
     */
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
