/*
 * Builds a ruined fishing platform standing on open ocean water, with a flooded cage under the
 * deck, two huts, a crane, two loot chests, a spawner and optional mobs. In normal world
 * generation, place checks the config flag and calls placeAtSurface, which surveys the footprint
 * with inspectSite before writing any block. When ManualStructurePlacement is forced, the survey
 * is skipped and flatHeights supplies the ground heights. The resulting Site carries the water
 * surface Y and a per-column ground-height array, which only buildPilings reads. The builders then
 * write blocks in a fixed order, and later steps overwrite some blocks from earlier ones.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

public final class AbandonedOceanFishingPlatformFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * The survey covers 19 columns on X and 15 on Z, 285 in all, which is one block wider on each
     * side than the 17 by 13 deck.
     */
    private static final int SITE_X_RADIUS = 9;
    private static final int SITE_Z_RADIUS = 7;
    /**
     * Each surveyed column needs at least this many blocks between the ocean floor height and the
     * world-surface height.
     */
    private static final int MINIMUM_WATER_DEPTH = 5;

    public AbandonedOceanFishingPlatformFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // With the structure disabled, the method returns false and writes nothing.
        if (!ModConfig.ENABLE_ABANDONED_OCEAN_FISHING_PLATFORM.get()) return false;
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY() - 1, ManualStructurePlacement.flatHeights(SITE_X_RADIUS, SITE_Z_RADIUS, origin.getY() - 4))
                : inspectSite(level, origin);
        // A null site means a surveyed column failed a check; since no block has been written yet,
        // rejection leaves the world untouched.
        if (site == null) return false;

        // The deck sits one block above the top water block: a WORLD_SURFACE height of 63 gives
        // waterSurfaceY 62 and a deck at Y 63.
        BlockPos base = new BlockPos(origin.getX(), site.waterSurfaceY() + 1, origin.getZ());

        buildPilings(level, random, base, site);
        buildMainDeck(level, random, base);
        // The cage runs after the pilings, so it replaces the centre piling's log blocks between
        // Y-4 and Y-1 with floor, water and bars.
        buildFloodedCage(level, random, base);
        buildWestHut(level, random, base);
        buildEastHut(level, random, base);
        buildCrane(level, base);
        buildFishingGear(level, random, base);

        // Both chests fall inside hut interiors: the first in the west hut and the second in the
        // east hut.
        placeLoot(level, random, base.offset(-5, 1, -3), BuiltInLootTables.SHIPWRECK_SUPPLY);
        placeLoot(level, random, base.offset(5, 1, 3), BuiltInLootTables.SHIPWRECK_MAP);
        // The spawner replaces the water at the centre of the flooded cage, so it has to come
        // after buildFloodedCage.
        StructureSpawnerSupport.place(level, random, base.offset(0, -2, 0), EntityType.DROWNED);
        if (ModConfig.OCEAN_FISHING_PLATFORM_SPAWN_MOBS.get()) spawnMobs(level, random, base);
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A ServerLevel reads the live heightmaps; any other WorldGenLevel reads the worldgen
        // (_WG) variants.
        Heightmap.Types groundHeightmap = level instanceof ServerLevel
                ? Heightmap.Types.OCEAN_FLOOR : Heightmap.Types.OCEAN_FLOOR_WG;
        Heightmap.Types surfaceHeightmap = level instanceof ServerLevel
                ? Heightmap.Types.WORLD_SURFACE : Heightmap.Types.WORLD_SURFACE_WG;
        int[] heights = new int[(SITE_X_RADIUS * 2 + 1) * (SITE_Z_RADIUS * 2 + 1)];
        int minimumGroundY = Integer.MAX_VALUE;
        int maximumGroundY = Integer.MIN_VALUE;
        int minimumSurfaceY = Integer.MAX_VALUE;
        int maximumSurfaceY = Integer.MIN_VALUE;
        int index = 0;

        // X is the outer loop and Z the inner one, so the index used to fill heights is
        // (xOffset+9)*15 + (zOffset+7), the same formula heightAt uses.
        for (int xOffset = -SITE_X_RADIUS; xOffset <= SITE_X_RADIUS; xOffset++) {
            for (int zOffset = -SITE_Z_RADIUS; zOffset <= SITE_Z_RADIUS; zOffset++) {
                int x = origin.getX() + xOffset;
                int z = origin.getZ() + zOffset;
                int groundY = level.getHeight(groundHeightmap, x, z);
                int surfaceY = level.getHeight(surfaceHeightmap, x, z);
                BlockPos groundPos = new BlockPos(x, groundY - 1, z);
                BlockPos waterPos = new BlockPos(x, groundY, z);
                BlockPos surfaceFluidPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A column is rejected if any of these fail: the floor block is solid and holds no
                // fluid (waterlogged blocks fail), water rests directly on it, the top block is
                // water, and the water is at least five deep. One failing column rejects the whole
                // site.
                if (ground.isAir() || !ground.getFluidState().isEmpty()
                        || !level.getFluidState(waterPos).is(FluidTags.WATER)
                        || !level.getFluidState(surfaceFluidPos).is(FluidTags.WATER)
                        || surfaceY - groundY < MINIMUM_WATER_DEPTH) {
                    return null;
                }
                heights[index++] = groundY;
                minimumGroundY = Math.min(minimumGroundY, groundY);
                maximumGroundY = Math.max(maximumGroundY, groundY);
                minimumSurfaceY = Math.min(minimumSurfaceY, surfaceY);
                maximumSurfaceY = Math.max(maximumSurfaceY, surfaceY);
            }
        }

        // Floor heights may vary by up to 12 and surface heights by only 1. The deck is placed at
        // the lowest surface Y and the crane reaches seven blocks above it, so the surface must
        // stay more than ten blocks below the build limit.
        if (maximumGroundY - minimumGroundY > 12 || maximumSurfaceY - minimumSurfaceY > 1
                || minimumSurfaceY + 10 >= level.getMaxBuildHeight()) {
            return null;
        }
        return new Site(minimumSurfaceY - 1, heights);
    }

    private static void buildPilings(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        // Fifteen pilings stand on a 5 by 3 grid. The outer ones sit at the deck corners and
        // edges, and each log reaches from the surveyed floor up to just below the deck.
        for (int x : new int[] {-8, -4, 0, 4, 8}) {
            for (int z : new int[] {-6, 0, 6}) {
                BlockState piling = random.nextFloat() < 0.28F
                        ? Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                        : Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
                // If a column's height is at or above the deck Y, as a flat forced height might
                // be, this loop places nothing and only the stub above the deck appears.
                for (int y = site.heightAt(x, z); y < base.getY(); y++) {
                    setBlock(level, new BlockPos(base.getX() + x, y, base.getZ() + z), piling);
                }
                // This one-block stub above the deck can later be replaced by rail fences or hut
                // walls.
                setBlock(level, base.offset(x, 1, z), piling);
            }
        }
        // The four corner pilings get iron bars and chain in their top two underwater blocks,
        // replacing the logs already there.
        for (int x : new int[] {-8, 8}) {
            for (int z : new int[] {-6, 6}) {
                setBlock(level, base.offset(x, -1, z), Blocks.IRON_BARS.defaultBlockState());
                setBlock(level, base.offset(x, -2, z), Blocks.CHAIN.defaultBlockState());
            }
        }
    }

    private static void buildMainDeck(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -6; z <= 6; z++) {
                boolean damagedEdge = (Math.abs(x) == 8 || Math.abs(z) == 6) && random.nextFloat() < 0.12F;
                // Every edge block satisfies the second test, so each perimeter plank is left out
                // with a 12% chance.
                if (damagedEdge && (Math.abs(x) > 6 || Math.abs(z) > 4)) continue;
                setBlock(level, base.offset(x, 0, z), deckPlank(random));
            }
        }
        for (int z : new int[] {-7, 7}) {
            for (int x = -1; x <= 1; x++) {
                // The random roll is drawn even for x = 0, so the middle gangway plank is always
                // placed and each side plank is skipped with an 18% chance.
                if (random.nextFloat() <= 0.18F && x != 0) continue;
                setBlock(level, base.offset(x, 0, z), deckPlank(random));
            }
        }

        for (int x = -8; x <= 8; x++) {
            // Rail posts sit at even x with |x| of 2 or more, leaving a gap at the gangways. One
            // roll decides the posts on both long sides at the same x.
            if (Math.abs(x) <= 1 || x % 2 != 0 || random.nextFloat() <= 0.15F) continue;
            setBlock(level, base.offset(x, 1, -6), Blocks.SPRUCE_FENCE.defaultBlockState());
            setBlock(level, base.offset(x, 1, 6), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
        for (int z = -4; z <= 4; z += 2) {
            // Each post on the short sides is rolled on its own and kept with an 88% chance.
            if (random.nextFloat() > 0.12F) setBlock(level, base.offset(-8, 1, z), Blocks.SPRUCE_FENCE.defaultBlockState());
            if (random.nextFloat() > 0.12F) setBlock(level, base.offset(8, 1, z), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
        setBlock(level, base.offset(-8, 2, -4), Blocks.SOUL_LANTERN.defaultBlockState());
        setBlock(level, base.offset(8, 2, 4), Blocks.LANTERN.defaultBlockState());
    }

    /**
     * The cage has a 5 by 5 floor and bar walls, with a 3 by 3 column of water inside from Y-3 to
     * Y-1.
     */
    private static void buildFloodedCage(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(x, -4, z), random.nextFloat() < 0.35F
                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : Blocks.DARK_PRISMARINE.defaultBlockState());
                for (int y = -3; y <= -1; y++) {
                    boolean wall = Math.abs(x) == 2 || Math.abs(z) == 2;
                    setBlock(level, base.offset(x, y, z), wall
                            ? Blocks.IRON_BARS.defaultBlockState() : Blocks.WATER.defaultBlockState());
                }
            }
        }
        setBlock(level, base.offset(-1, -4, 1), Blocks.MAGMA_BLOCK.defaultBlockState());
        setBlock(level, base.offset(1, -4, -1), Blocks.SOUL_SAND.defaultBlockState());
        // This water replaces the top bar of the south wall, making an opening beneath the
        // trapdoor that replaces the deck plank above.
        setBlock(level, base.offset(0, -1, 2), Blocks.WATER.defaultBlockState());
        setBlock(level, base.offset(0, 0, 2), Blocks.SPRUCE_TRAPDOOR.defaultBlockState());
        setBlock(level, base.offset(0, -1, 3), Blocks.CHAIN.defaultBlockState());
        setBlock(level, base.offset(0, -2, 3), Blocks.CHAIN.defaultBlockState());
    }

    private static void buildWestHut(WorldGenLevel level, RandomSource random, BlockPos base) {
        buildHut(level, random, base, -7, -2, -5, 0, -5, 0);
        setBlock(level, base.offset(-3, 1, -3), Blocks.SMOKER.defaultBlockState());
        setBlock(level, base.offset(-6, 1, -3), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-6, 2, -4), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-3, 2, -4), Blocks.LANTERN.defaultBlockState());
    }

    private static void buildEastHut(WorldGenLevel level, RandomSource random, BlockPos base) {
        buildHut(level, random, base, 2, 7, 1, 5, 4, 1);
        setBlock(level, base.offset(3, 1, 3), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(6, 1, 3), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(3, 2, 4), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(6, 2, 2), Blocks.SOUL_LANTERN.defaultBlockState());
    }

    /**
     * The hut walls are only the rectangle's perimeter, so the interior is left as it is.
     */
    private static void buildHut(
            WorldGenLevel level,
            RandomSource random,
            BlockPos base,
            int minX,
            int maxX,
            int minZ,
            int maxZ,
            int doorX,
            int doorZ) {
        for (int y = 1; y <= 3; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    boolean wall = x == minX || x == maxX || z == minZ || z == maxZ;
                    // The doorway removes the two lower blocks at the door cell. The west door
                    // sits in the z = 0 wall and the east door in the z = 1 wall.
                    boolean doorway = x == doorX && z == doorZ && y <= 2;
                    // Windows are centred on the west and east walls using truncating integer
                    // division: the west hut's -5 and 0 give z -2, and the east hut's 1 and 5 give
                    // z 3.
                    boolean window = y == 2 && (x == minX || x == maxX) && z == (minZ + maxZ) / 2;
                    // This roll is drawn for every cell in the top layer, not only for wall cells,
                    // so it changes the random sequence even where no wall is placed.
                    boolean ruined = y == 3 && random.nextFloat() < 0.08F;
                    if (!wall || doorway || ruined) continue;
                    setBlock(level, base.offset(x, y, z), window
                            ? Blocks.IRON_BARS.defaultBlockState() : hutWall(random));
                }
            }
        }
        BlockState roof = Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
        for (int x = minX - 1; x <= maxX + 1; x++) {
            for (int z = minZ - 1; z <= maxZ + 1; z++) {
                // && binds tighter than ||, so roof slabs over columns strictly between minX and
                // maxX are always placed, while the edge and overhang columns are each dropped
                // with a 9% chance.
                if (random.nextFloat() > 0.09F || x > minX && x < maxX) {
                    setBlock(level, base.offset(x, 4, z), roof);
                }
            }
        }
    }

    private static void buildCrane(WorldGenLevel level, BlockPos base) {
        BlockState verticalLog = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        BlockState horizontalLog = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // The mast stands at x 7 and z -4, and the boom runs back along X to x 1 at height 7,
        // where the chain hangs down to an iron bar and a cobweb.
        for (int y = 1; y <= 7; y++) {
            setBlock(level, base.offset(7, y, -4), verticalLog);
        }
        for (int x = 1; x <= 7; x++) {
            setBlock(level, base.offset(x, 7, -4), horizontalLog);
        }
        // These three fences make a diagonal brace between the mast and the boom.
        setBlock(level, base.offset(6, 3, -4), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, base.offset(5, 4, -4), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, base.offset(4, 5, -4), Blocks.SPRUCE_FENCE.defaultBlockState());
        for (int y = 3; y <= 6; y++) {
            setBlock(level, base.offset(1, y, -4), Blocks.CHAIN.defaultBlockState());
        }
        setBlock(level, base.offset(1, 2, -4), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(1, 1, -4), Blocks.COBWEB.defaultBlockState());
    }

    private static void buildFishingGear(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Each of these four spots gets a barrel or a trapdoor on a 50/50 roll.
        for (BlockPos pos : List.of(
                base.offset(-8, 1, 3), base.offset(-7, 1, 5),
                base.offset(7, 1, -1), base.offset(5, 1, -5))) {
            setBlock(level, pos, random.nextBoolean()
                    ? Blocks.BARREL.defaultBlockState() : Blocks.OAK_TRAPDOOR.defaultBlockState());
        }
        // The first four cobwebs replace deck edge planks at Y and the blocks under them; the last
        // two sit on the rail lines.
        for (BlockPos pos : List.of(
                base.offset(-8, 0, -2), base.offset(-8, -1, -2),
                base.offset(8, 0, 2), base.offset(8, -1, 2),
                base.offset(-2, 1, 6), base.offset(2, 1, -6))) {
            setBlock(level, pos, Blocks.COBWEB.defaultBlockState());
        }
        setBlock(level, base.offset(-1, 1, -6), Blocks.CAMPFIRE.defaultBlockState());
        setBlock(level, base.offset(0, 1, 5), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(1, 1, 5), Blocks.COMPOSTER.defaultBlockState());
        setBlock(level, base.offset(-1, 1, 7), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, base.offset(1, 1, 7), Blocks.SPRUCE_FENCE.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> vanillaLootTable) {
        // The chest is written before StructureLootSupport configures it with the vanilla table
        // and this structure's loot profile.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, vanillaLootTable,
                StructureLootSupport.LootProfile.OCEAN_FISHING_PLATFORM);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The first two drowned spots lie inside the cage water and the rest lie in open water
        // beneath the deck edges and the gangway.
        List<BlockPos> drownedPositions = List.of(
                base.offset(-1, -2, 0), base.offset(1, -2, 1), base.offset(-7, -2, 5),
                base.offset(7, -2, -5), base.offset(0, -2, 7));
        // Two pillager spots are inside the huts: (-4,1,-3) in the west hut and (4,1,3) in the
        // east hut.
        List<BlockPos> pillagerPositions = List.of(
                base.offset(0, 1, -2), base.offset(-4, 1, -3), base.offset(4, 1, 3),
                base.offset(0, 1, 4), base.offset(7, 1, 0));
        spawnGroup(level, random, EntityType.DROWNED, drownedPositions,
                ModConfig.OCEAN_FISHING_PLATFORM_DROWNED_COUNT.get());
        spawnGroup(level, random, EntityType.PILLAGER, pillagerPositions,
                ModConfig.OCEAN_FISHING_PLATFORM_PILLAGER_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(
            WorldGenLevel level,
            RandomSource random,
            EntityType<T> type,
            List<BlockPos> positions,
            int count
    ) {
        for (int index = 0; index < count; index++) {
            // A count larger than the list reuses spots by modulo: a count of 7 over 5 spots uses
            // 0 to 4 and then 0 and 1 again. A count of zero or less spawns nothing.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // A failed create is skipped without a retry, so fewer mobs than the count can appear.
            if (mob == null) continue;
            // The mob is centred on the block with a random yaw.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                    random.nextFloat() * 360.0F, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE, null);
            // Persistence keeps these structure mobs from despawning when players are far away.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static BlockState deckPlank(RandomSource random) {
        float roll = random.nextFloat();
        // The deck mix is 18% dark oak, 13% oak and 69% spruce planks.
        if (roll < 0.18F) return Blocks.DARK_OAK_PLANKS.defaultBlockState();
        if (roll < 0.31F) return Blocks.OAK_PLANKS.defaultBlockState();
        return Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    private static BlockState hutWall(RandomSource random) {
        float roll = random.nextFloat();
        // The wall mix is 20% dark oak, 14% stripped spruce logs and 66% spruce planks.
        if (roll < 0.20F) return Blocks.DARK_OAK_PLANKS.defaultBlockState();
        if (roll < 0.34F) return Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        return Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS alone leaves out the neighbour-update flag, so the blocks placed here
        // trigger no block updates in their neighbours.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    private record Site(int waterSurfaceY, int[] groundHeights) {
        private int heightAt(int x, int z) {
            // This expects offsets within -9..9 on X and -7..7 on Z. For example, (-8, -6) maps to
            // 1*15 + 1 = 16 and (0, 0) maps to 142.
            return groundHeights[(x + SITE_X_RADIUS) * (SITE_Z_RADIUS * 2 + 1) + z + SITE_Z_RADIUS];
        }
    }
}
