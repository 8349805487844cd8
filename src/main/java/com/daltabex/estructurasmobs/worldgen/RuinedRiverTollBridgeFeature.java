/*
 * Builds a ruined stone toll bridge over shallow water, either during world generation through
 * place or by direct calls to placeAtSurface. Unless manual placement is forced, inspectSite
 * checks both horizontal orientations over a 17 by 7 footprint and returns a Site holding deck
 * height, orientation, score and ground heights, or null to reject the spot. The build steps then
 * run in a fixed order, each writing through local with bridge-relative coordinates, so later
 * steps overwrite blocks from earlier ones. Mobs are spawned last, and only when the config
 * allows.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Exposes the surface placement through ManuallyPlaceableStructure so the same build path serves
 * both natural and manual placement.
 */
public final class RuinedRiverTollBridgeFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half extents around the origin: 8 gives a span 17 blocks long and 3 gives a width of 7, so
     * 119 columns are sampled and built on.
     */
    private static final int HALF_LENGTH = 8;
    private static final int HALF_WIDTH = 3;

    public RuinedRiverTollBridgeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // With the feature disabled in config, nothing is written and generation reports failure.
        if (!ModConfig.ENABLE_RUINED_RIVER_TOLL_BRIDGE.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement skips terrain checks: the deck sits at origin Y, orientation is a coin
        // flip, score is 0, and ground heights come from flatHeights seeded with a level four
        // blocks below the deck.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY(), random.nextBoolean(), 0, ManualStructurePlacement.flatHeights(HALF_LENGTH, HALF_WIDTH, origin.getY() - 4))
                : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // Keeps the origin's X and Z but moves Y to the deck level, which is local y 0 for every
        // later step.
        BlockPos base = new BlockPos(origin.getX(), site.deckY(), origin.getZ());
        // Clearing must come first, because it covers local y 0 to 8 over the whole footprint and
        // would erase anything built before it.
        clearBridgeSpace(level, base, site);
        buildPiers(level, random, base, site);
        buildFloodedCell(level, random, base, site);
        buildDeck(level, random, base, site);
        // Gatehouses centred at -6 and +6 each span four blocks of length, so their outer walls
        // land on the bridge ends at -8 and +8.
        buildGatehouse(level, random, base, site, -6);
        buildGatehouse(level, random, base, site, 6);
        decorate(level, base, site);
        placeLoot(level, random, local(base, site.alongX(), -6, 1, -2));
        // The spawner sits in the middle of the flooded cell's water, replacing the water block at
        // local (0, -3, 0).
        StructureSpawnerSupport.place(level, random, local(base, site.alongX(), 0, -3, 0), EntityType.DROWNED);

        if (ModConfig.RIVER_BRIDGE_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base, site);
        }
        return true;
    }

    /**
     * Both orientations are always evaluated. On equal scores, the X orientation wins because of
     * the >= comparison.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        Site alongX = inspectOrientation(level, origin, true);
        Site alongZ = inspectOrientation(level, origin, false);
        if (alongX == null) {
            return alongZ;
        }
        if (alongZ == null) {
            return alongX;
        }
        return alongX.score() >= alongZ.score() ? alongX : alongZ;
    }

    private static Site inspectOrientation(WorldGenLevel level, BlockPos origin, boolean alongX) {
        // Plain ServerLevel access uses the live heightmaps; any other WorldGenLevel uses the _WG
        // variants kept during chunk generation.
        Heightmap.Types groundHeightmap = level instanceof ServerLevel ? Heightmap.Types.OCEAN_FLOOR : Heightmap.Types.OCEAN_FLOOR_WG;
        Heightmap.Types surfaceHeightmap = level instanceof ServerLevel ? Heightmap.Types.WORLD_SURFACE : Heightmap.Types.WORLD_SURFACE_WG;
        int minSurfaceY = Integer.MAX_VALUE;
        int maxSurfaceY = Integer.MIN_VALUE;
        int waterCount = 0;
        int dryEndpointCount = 0;
        // Filled in longitudinal-major order, the same order Site.heightAt uses to read it back.
        int[] groundHeights = new int[(HALF_LENGTH * 2 + 1) * (HALF_WIDTH * 2 + 1)];
        int index = 0;

        for (int longitudinal = -HALF_LENGTH; longitudinal <= HALF_LENGTH; longitudinal++) {
            for (int transverse = -HALF_WIDTH; transverse <= HALF_WIDTH; transverse++) {
                int dx = alongX ? longitudinal : transverse;
                int dz = alongX ? transverse : longitudinal;
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                // getHeight returns the Y just above the top block, so the blocks inspected are
                // one lower.
                int groundY = level.getHeight(groundHeightmap, x, z);
                int surfaceY = level.getHeight(surfaceHeightmap, x, z);
                BlockPos groundPos = new BlockPos(x, groundY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                BlockState surface = level.getBlockState(new BlockPos(x, surfaceY - 1, z));
                boolean water = surface.getFluidState().is(FluidTags.WATER);

                // Any sampled column whose ground is air, fluid or not a full solid cube rejects
                // the whole orientation right away.
                if (ground.isAir() || !ground.getFluidState().isEmpty()) {
                    return null;
                }
                if (!ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }
                // Water deeper than 7 blocks between floor and surface is rejected.
                if (surfaceY - groundY > 7) {
                    return null;
                }

                groundHeights[index++] = groundY;
                minSurfaceY = Math.min(minSurfaceY, surfaceY);
                maxSurfaceY = Math.max(maxSurfaceY, surfaceY);
                if (water) {
                    waterCount++;
                } else if (Math.abs(longitudinal) >= 6) {
                    dryEndpointCount++;
                }
            }
        }

        // The deck floats two blocks above the highest surface in the footprint.
        int deckY = maxSurfaceY + 2;
        // At least 24 of the 119 columns must be water, and the surface may vary by at most 5.
        // There must also be 8 blocks of headroom above and below the deck within build limits.
        if (waterCount < 24 || maxSurfaceY - minSurfaceY > 5 || deckY + 8 >= level.getMaxBuildHeight() || deckY - 8 <= level.getMinBuildHeight()) {
            return null;
        }
        // Banks weigh more than water. For example, 40 water columns and 20 dry end columns score
        // 40*2 + 20*5 = 180.
        int score = waterCount * 2 + dryEndpointCount * 5;
        return new Site(deckY, alongX, score, groundHeights);
    }

    private static void clearBridgeSpace(WorldGenLevel level, BlockPos base, Site site) {
        for (int longitudinal = -HALF_LENGTH; longitudinal <= HALF_LENGTH; longitudinal++) {
            for (int transverse = -HALF_WIDTH; transverse <= HALF_WIDTH; transverse++) {
                for (int y = 0; y <= 8; y++) {
                    setBlock(level, local(base, site.alongX(), longitudinal, y, transverse), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Eight pier columns stand at four positions along the span and two across it. Each runs from
     * the top ground block (groundY - 1) up to just below the deck; with groundY 60 and deck 66,
     * stone fills Y 59 to 65.
     */
    private static void buildPiers(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        for (int longitudinal : new int[] {-6, -2, 2, 6}) {
            for (int transverse : new int[] {-2, 2}) {
                int groundY = site.heightAt(longitudinal, transverse);
                BlockPos column = local(base, site.alongX(), longitudinal, 0, transverse);
                for (int y = groundY - 1; y < base.getY(); y++) {
                    setBlock(level, new BlockPos(column.getX(), y, column.getZ()), bridgeStone(random));
                }
            }

            // A five-wide crossbeam two blocks deep ties each pair of pier columns together just
            // under the deck.
            for (int transverse = -2; transverse <= 2; transverse++) {
                setBlock(level, local(base, site.alongX(), longitudinal, -2, transverse), bridgeStone(random));
                setBlock(level, local(base, site.alongX(), longitudinal, -1, transverse), bridgeStone(random));
            }
        }
    }

    /**
     * Builds a 3 by 5 cell under the deck centre with a stone floor at y -4. From y -3 to -1 the
     * outer ring is iron bars and the 1 by 3 interior along the centre line is water.
     */
    private static void buildFloodedCell(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        for (int longitudinal = -1; longitudinal <= 1; longitudinal++) {
            for (int transverse = -2; transverse <= 2; transverse++) {
                setBlock(level, local(base, site.alongX(), longitudinal, -4, transverse), bridgeStone(random));
                for (int y = -3; y <= -1; y++) {
                    boolean boundary = Math.abs(longitudinal) == 1 || Math.abs(transverse) == 2;
                    setBlock(level, local(base, site.alongX(), longitudinal, y, transverse), boundary ? Blocks.IRON_BARS.defaultBlockState() : Blocks.WATER.defaultBlockState());
                }
            }
        }
        // Opens the middle of each long side at y -2 by swapping its bars for water. decorate
        // later replaces the bars at y -1 on those sides with chains.
        setBlock(level, local(base, site.alongX(), 0, -2, -2), Blocks.WATER.defaultBlockState());
        setBlock(level, local(base, site.alongX(), 0, -2, 2), Blocks.WATER.defaultBlockState());
    }

    private static void buildDeck(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        for (int longitudinal = -HALF_LENGTH; longitudinal <= HALF_LENGTH; longitudinal++) {
            for (int transverse = -HALF_WIDTH; transverse <= HALF_WIDTH; transverse++) {
                // The three centre lanes use road blocks and the outer two lanes on each side use
                // bridge stone.
                BlockState floor = Math.abs(transverse) <= 1 ? roadBlock(random) : bridgeStone(random);
                setBlock(level, local(base, site.alongX(), longitudinal, 0, transverse), floor);
            }
        }

        for (int longitudinal = -3; longitudinal <= 3; longitudinal++) {
            // Skipping offsets -1 and 2 leaves gaps in both parapets.
            if (longitudinal == -1 || longitudinal == 2) {
                continue;
            }
            setBlock(level, local(base, site.alongX(), longitudinal, 1, -HALF_WIDTH), parapet(random));
            setBlock(level, local(base, site.alongX(), longitudinal, 1, HALF_WIDTH), parapet(random));
        }

        // The trapdoor replaces the deck block directly above the flooded cell.
        setBlock(level, local(base, site.alongX(), 0, 0, 0), Blocks.IRON_TRAPDOOR.defaultBlockState());
        setBlock(level, local(base, site.alongX(), -2, 1, -2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, local(base, site.alongX(), 2, 1, 2), Blocks.COBWEB.defaultBlockState());
    }

    /**
     * Builds a hollow tower on the deck from local y 1 to 6 around the given longitudinal centre.
     */
    private static void buildGatehouse(WorldGenLevel level, RandomSource random, BlockPos base, Site site, int center) {
        int minimum = center - 2;
        int maximum = center + 2;

        for (int y = 1; y <= 4; y++) {
            for (int transverse = -HALF_WIDTH; transverse <= HALF_WIDTH; transverse++) {
                // Leaves a doorway three wide and three tall in both end walls so the road passes
                // through.
                boolean doorway = Math.abs(transverse) <= 1 && y <= 3;
                if (doorway) {
                    continue;
                }
                setBlock(level, local(base, site.alongX(), minimum, y, transverse), bridgeStone(random));
                setBlock(level, local(base, site.alongX(), maximum, y, transverse), bridgeStone(random));
            }

            for (int longitudinal = minimum + 1; longitudinal < maximum; longitudinal++) {
                setBlock(level, local(base, site.alongX(), longitudinal, y, -HALF_WIDTH), bridgeStone(random));
                setBlock(level, local(base, site.alongX(), longitudinal, y, HALF_WIDTH), bridgeStone(random));
            }
        }

        setBlock(level, local(base, site.alongX(), center, 2, -HALF_WIDTH), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, local(base, site.alongX(), center, 2, HALF_WIDTH), Blocks.IRON_BARS.defaultBlockState());

        for (int longitudinal = minimum; longitudinal <= maximum; longitudinal++) {
            for (int transverse = -HALF_WIDTH; transverse <= HALF_WIDTH; transverse++) {
                // About 10 percent of roof slabs are left out, and about a quarter of the rest are
                // mossy.
                if (random.nextFloat() <= 0.10F) {
                    continue;
                }
                setBlock(level, local(base, site.alongX(), longitudinal, 5, transverse), random.nextFloat() < 0.25F ? Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState() : Blocks.STONE_BRICK_SLAB.defaultBlockState());
            }
        }

        for (int longitudinal = minimum; longitudinal <= maximum; longitudinal++) {
            for (int transverse : new int[] {-HALF_WIDTH, HALF_WIDTH}) {
                // Battlements alternate along the perimeter by the parity of longitudinal plus
                // transverse. With centre -6 at transverse -3, offsets -7 and -5 get stone and -8,
                // -6 and -4 do not. The & 1 test also works for negative sums in two's complement.
                if (((longitudinal + transverse) & 1) == 0) {
                    setBlock(level, local(base, site.alongX(), longitudinal, 6, transverse), bridgeStone(random));
                }
            }
        }
        // This loop covers only interior transverse offsets, so the corners already handled by the
        // loop above are not visited twice.
        for (int transverse = -HALF_WIDTH + 1; transverse < HALF_WIDTH; transverse++) {
            for (int longitudinal : new int[] {minimum, maximum}) {
                if (((longitudinal + transverse) & 1) == 0) {
                    setBlock(level, local(base, site.alongX(), longitudinal, 6, transverse), bridgeStone(random));
                }
            }
        }
        // The lantern hangs at y 4, just under the roof slab layer at y 5.
        setBlock(level, local(base, site.alongX(), center, 4, 0), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    private static void decorate(WorldGenLevel level, BlockPos base, Site site) {
        // Runs after both gatehouses, so these blocks land inside the towers and on the deck; the
        // chains overwrite bars of the flooded cell.
        setBlock(level, local(base, site.alongX(), -6, 1, 2), Blocks.BARREL.defaultBlockState());
        setBlock(level, local(base, site.alongX(), -5, 1, 2), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, local(base, site.alongX(), 6, 1, -2), Blocks.BARREL.defaultBlockState());
        setBlock(level, local(base, site.alongX(), 5, 1, -2), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, local(base, site.alongX(), -1, 1, 0), Blocks.BELL.defaultBlockState());
        setBlock(level, local(base, site.alongX(), 1, 1, 0), Blocks.CAMPFIRE.defaultBlockState());
        setBlock(level, local(base, site.alongX(), 0, -1, -2), Blocks.CHAIN.defaultBlockState());
        setBlock(level, local(base, site.alongX(), 0, -1, 2), Blocks.CHAIN.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.SHIPWRECK_SUPPLY, StructureLootSupport.LootProfile.RIVER_TOLL_BRIDGE);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        // Drowned positions are all inside the flooded cell's water. Skeletons go inside each
        // gatehouse, on each gatehouse roof and on the deck.
        List<BlockPos> drownedPositions = List.of(
                local(base, site.alongX(), 0, -3, 1),
                local(base, site.alongX(), 0, -3, -1),
                local(base, site.alongX(), 0, -2, 0),
                local(base, site.alongX(), 0, -2, 1)
        );
        List<BlockPos> skeletonPositions = List.of(
                local(base, site.alongX(), -6, 1, 0),
                local(base, site.alongX(), 6, 1, 0),
                local(base, site.alongX(), -6, 6, 0),
                local(base, site.alongX(), 6, 6, 0),
                local(base, site.alongX(), 0, 1, 2)
        );

        spawnGroup(level, random, EntityType.DROWNED, drownedPositions, ModConfig.RIVER_BRIDGE_DROWNED_COUNT.get());
        spawnGroup(level, random, EntityType.SKELETON, skeletonPositions, ModConfig.RIVER_BRIDGE_SKELETON_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Positions are reused in a cycle. A count of 6 with four drowned positions puts mobs
            // 5 and 6 on the first two spots again, and a count of zero or less spawns nothing.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // A type that fails to create an entity is skipped, and the loop goes on with the next
            // index.
            if (mob == null) {
                continue;
            }
            // Centres the mob on the block and gives it a random facing.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Runs the Forge spawn finalisation as a structure spawn with no extra group data
            // before the mob joins the level.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Marks the mob persistent so the normal despawn rules do not remove it.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * Maps bridge-local axes to world axes. With alongX, longitudinal 6 and transverse -2 become
     * x+6, z-2; otherwise they become x-2, z+6.
     */
    private static BlockPos local(BlockPos base, boolean alongX, int longitudinal, int y, int transverse) {
        return alongX ? base.offset(longitudinal, y, transverse) : base.offset(transverse, y, longitudinal);
    }

    /**
     * Road mix: 22 percent gravel, 20 percent cobblestone and 58 percent stone bricks.
     */
    private static BlockState roadBlock(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * Stone mix: 20 percent mossy, 18 percent cracked, 14 percent cobblestone and 48 percent plain
     * stone bricks.
     */
    private static BlockState bridgeStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.20F) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.38F) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.52F) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static BlockState parapet(RandomSource random) {
        // About 28 percent of parapet posts are mossy walls.
        return random.nextFloat() < 0.28F ? Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState() : Blocks.STONE_BRICK_WALL.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Passes only the UPDATE_CLIENTS flag, so clients are sent the change without the
        // neighbour-notify flag.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Holds the chosen deck height, orientation, score and sampled ground heights. The array is
     * stored as given.
     */
    private record Site(int deckY, boolean alongX, int score, int[] groundHeights) {
        private int heightAt(int longitudinal, int transverse) {
            int width = HALF_WIDTH * 2 + 1;
            // Converts offsets to a row-major index: longitudinal -6 and transverse -2 give (2) *
            // 7 + 1 = 15.
            return groundHeights[(longitudinal + HALF_LENGTH) * width + transverse + HALF_WIDTH];
        }
    }
}
