/*
 * Generates a ruined lighthouse on a small rock islet in open water, either during world
 * generation or by manual placement. A site check first samples ocean-floor and water-surface
 * heightmaps over a 15 by 15 square. It rejects land, shallow, uneven or too-high spots, and
 * passes the accepted floor heights and water level on in a Site record. The builders then run in
 * a fixed order: islet, underwater chamber, tower, lantern room, dock and decoration, each working
 * from one base position one block above the water surface. Chests, a spawner and optional
 * persistent mobs come last, so they sit in blocks that earlier steps have already shaped.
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
import net.minecraft.world.level.block.LadderBlock;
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

/**
 * Serves both as the world-generation feature entry point and as the manual placement interface;
 * every building step is static and takes the level, random source and base explicitly.
 */
public final class RuinedOceanLighthouseFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-width of the sampled square; 7 gives a 15 by 15 footprint of 225 columns, matching the
     * islet loops that run from -7 to 7.
     */
    private static final int SITE_RADIUS = 7;
    /**
     * Smallest accepted gap between the water heightmap and the floor heightmap in each sampled
     * column.
     */
    private static final int MINIMUM_WATER_DEPTH = 4;

    public RuinedOceanLighthouseFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When the config option is disabled, the feature reports failure without touching the
        // level.
        if (!ModConfig.ENABLE_RUINED_OCEAN_LIGHTHOUSE.get()) return false;
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced manual placement skips the terrain checks: the water surface is taken as origin Y
        // minus 1, so the base lands exactly on origin Y, and the floor heights come from
        // ManualStructurePlacement.flatHeights called with the radius twice and origin Y minus 5.
        var site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY() - 1,
                ManualStructurePlacement.flatHeights(SITE_RADIUS, SITE_RADIUS, origin.getY() - 5))
                : inspectSite(level, origin);
        if (site == null) return false;

        // Every later offset is relative to this base, one block above the top water block; a
        // water heightmap value of 63 gives a surface of 62 and a base Y of 63.
        BlockPos base = new BlockPos(origin.getX(), site.waterSurfaceY() + 1, origin.getZ());
        // Order matters: chamber carving overwrites part of the islet fill, and the tower, dock
        // and loot steps replace foundation and shell blocks placed before them.
        buildRockyIslet(level, random, base, site);
        carveFloodedChamber(level, base);
        buildTower(level, random, base);
        buildLanternRoom(level, random, base);
        buildBrokenDock(level, random, base);
        decorate(level, random, base);
        // The first chest replaces a block of the chamber's +x shell wall three below the base;
        // the second sits in the center column nine above the base, in the upper tower room.
        placeLoot(level, random, base.offset(2, -3, 0), BuiltInLootTables.UNDERWATER_RUIN_BIG);
        placeLoot(level, random, base.offset(0, 9, 0), BuiltInLootTables.SHIPWRECK_MAP);
        // The spawner takes the middle of the flooded chamber's water.
        StructureSpawnerSupport.place(level, random, base.offset(0, -3, 0), EntityType.DROWNED);
        if (ModConfig.OCEAN_LIGHTHOUSE_SPAWN_MOBS.get()) spawnMobs(level, random, base);
        return true;
    }

    /**
     * Returns null as soon as any sampled column fails; otherwise it packs the floor heights with
     * x as the outer loop, the same order Site.heightAt indexes.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A ServerLevel, as in manual placement, uses the final heightmaps; any other level, such
        // as a generation region, uses the _WG variants.
        var groundHeightmap = level instanceof ServerLevel
                ? Heightmap.Types.OCEAN_FLOOR
                : Heightmap.Types.OCEAN_FLOOR_WG;
        var waterHeightmap = level instanceof ServerLevel
                ? Heightmap.Types.WORLD_SURFACE
                : Heightmap.Types.WORLD_SURFACE_WG;

        int diameter = SITE_RADIUS * 2 + 1;
        int[] heights = new int[diameter * diameter];
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int minWater = Integer.MAX_VALUE;
        int maxWater = Integer.MIN_VALUE;
        int index = 0;

        for (int x = -SITE_RADIUS; x <= SITE_RADIUS; x++) {
            for (int z = -SITE_RADIUS; z <= SITE_RADIUS; z++) {
                int blockX = origin.getX() + x;
                int blockZ = origin.getZ() + z;
                int ground = level.getHeight(groundHeightmap, blockX, blockZ);
                int water = level.getHeight(waterHeightmap, blockX, blockZ);
                // One bad column rejects the whole site; for example, a floor at 58 with a water
                // heightmap of 61 gives a depth of 3, below the minimum of 4.
                if (onLand(level, blockX, ground, water, blockZ) || water - ground < MINIMUM_WATER_DEPTH) {
                    return null;
                }
                heights[index++] = ground;
                min = Math.min(min, ground);
                max = Math.max(max, ground);
                minWater = Math.min(minWater, water);
                maxWater = Math.max(maxWater, water);
            }
        }
        // Floor heights may differ by at most 8 and water levels by at most 1 across the square;
        // the last test keeps headroom, since the base equals minWater and the lightning rod goes
        // 21 above it.
        if (max - min > 8 || maxWater - minWater > 1 || minWater + 23 >= level.getMaxBuildHeight()) {
            return null;
        }
        // WORLD_SURFACE reports the Y above the highest block, so minWater minus 1 is the top
        // water block of the lowest sampled column.
        return new Site(minWater - 1, heights);
    }

    // True unless the column has a solid floor with water from the floor up to the surface.
    private static boolean onLand(WorldGenLevel level, int x, int groundY, int surfaceY, int z) {
        // Rejects the column when the block under the floor is air or holds fluid, so the islet
        // never rests on a gap or flooded pocket.
        var below = level.getBlockState(new BlockPos(x, groundY - 1, z));
        return below.isAir() || !below.getFluidState().isEmpty()
                || !level.getFluidState(new BlockPos(x, groundY, z)).is(FluidTags.WATER)
                || !level.getFluidState(new BlockPos(x, surfaceY - 1, z)).is(FluidTags.WATER);
    }

    /**
     * Fills a rough disc from each column's sampled floor up to a top that steps down outward.
     */
    private static void buildRockyIslet(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                int distance = x * x + z * z;
                // The squared distance limits the disc to radius 7; columns with squared distance
                // 37 to 49 are dropped 42 percent of the time, which roughens the edge.
                if (distance > 49 || (distance > 36 && random.nextFloat() < 0.42F)) continue;
                // Example: (3,1) has squared distance 10 and reaches base Y, (5,0) at 25 stops one
                // lower, and (6,2) at 40 stops two lower; a floor above the top leaves the column
                // unfilled.
                int top = distance <= 10 ? base.getY() : distance <= 27 ? base.getY() - 1 : base.getY() - 2;
                int ground = site.heightAt(x, z);
                for (int y = ground; y <= top; y++) {
                    // Only the topmost block of each column counts as exposed and may become moss.
                    setBlock(level, new BlockPos(base.getX() + x, y, base.getZ() + z), islandStone(random, y == top));
                }
            }
        }
        // The 9 by 9 square at base level replaces the islet top with brick and forms the tower's
        // ground floor.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                setBlock(level, base.offset(x, 0, z), foundationStone(random));
            }
        }
    }

    /**
     * Builds a 5 by 5 by 4 room below the base whose outer ring and bottom layer are mossy brick
     * and whose 3 by 3 by 3 inside is water.
     */
    private static void carveFloodedChamber(WorldGenLevel level, BlockPos base) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = -4; y <= -1; y++) {
                    boolean shell = Math.abs(x) == 2 || Math.abs(z) == 2 || y == -4;
                    setBlock(
                            level,
                            base.offset(x, y, z),
                            shell ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState() : Blocks.WATER.defaultBlockState());
                }
            }
        }
        // A water channel three wide and three high runs from z -6 to -3 on the dock side,
        // clearing islet stone there.
        for (int z = -6; z <= -3; z++) {
            for (int x = -1; x <= 1; x++) {
                for (int y = -3; y <= -1; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.WATER.defaultBlockState());
                }
            }
        }
        // Magma and soul sand replace two floor blocks of the chamber, and the iron bars replace
        // one block of its +z wall.
        setBlock(level, base.offset(-1, -4, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
        setBlock(level, base.offset(1, -4, 1), Blocks.SOUL_SAND.defaultBlockState());
        setBlock(level, base.offset(0, -1, 2), Blocks.IRON_BARS.defaultBlockState());
    }

    /**
     * Lower storey: a 9 by 9 ring of walls from base+1 to base+7, with windows at base+4 and
     * base+5 in the middle of each side.
     */
    private static void buildTower(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 1; y <= 7; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    boolean wall = Math.abs(x) == 4 || Math.abs(z) == 4;
                    // The doorway cuts a gap 3 wide and 3 high into the -z wall, which faces the
                    // dock.
                    boolean doorway = z == -4 && Math.abs(x) <= 1 && y <= 3;
                    boolean window = y >= 4 && y <= 5 && ((Math.abs(x) == 4 && z == 0) || (Math.abs(z) == 4 && x == 0));
                    // Only the top two layers can crumble; the random value is drawn for every x
                    // and z on those layers, wall or not.
                    boolean ruined = y >= 6 && random.nextFloat() < 0.14F;
                    if (!wall || doorway || ruined) continue;
                    setBlock(level, base.offset(x, y, z), window
                            ? Blocks.IRON_BARS.defaultBlockState()
                            : towerStone(random));
                }
            }
        }
        // The floor at base+7 fills the inside of the lower walls and leaves one gap at (0,3) for
        // the lower ladder.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (x != 0 || z != 3) setBlock(level, base.offset(x, 7, z), floorStone(random));
            }
        }
        // Upper storey: a narrower 7 by 7 ring from base+8 to base+14, with windows at base+10 and
        // base+11 and random gaps from base+12.
        for (int y = 8; y <= 14; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    boolean wall = Math.abs(x) == 3 || Math.abs(z) == 3;
                    boolean window = y >= 10 && y <= 11 && ((Math.abs(x) == 3 && z == 0) || (Math.abs(z) == 3 && x == 0));
                    boolean ruined = y >= 12 && random.nextFloat() < 0.12F;
                    if (!wall || ruined) {
                        continue;
                    }
                    setBlock(level, base.offset(x, y, z), window
                            ? Blocks.IRON_BARS.defaultBlockState()
                            : towerStone(random));
                }
            }
        }
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // The second floor leaves a gap at (0,2) for the upper ladder.
                if (x != 0 || z != 2) setBlock(level, base.offset(x, 14, z), floorStone(random));
            }
        }

        // North-facing ladders hang on the block on their +z side: the lower run rests on the z 4
        // wall and the upper run on the z 3 wall, and each ends just under its floor gap.
        var lowerLadder = Blocks.LADDER.defaultBlockState()
                .setValue(LadderBlock.FACING, Direction.NORTH);
        for (int y = 1; y <= 6; y++) setBlock(level, base.offset(0, y, 3), lowerLadder);
        var upperLadder = Blocks.LADDER.defaultBlockState()
                .setValue(LadderBlock.FACING, Direction.NORTH);
        for (int y = 8; y <= 13; y++) setBlock(level, base.offset(0, y, 2), upperLadder);
        setBlock(level, base.offset(-2, 1, 2), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(2, 1, 2), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(-2, 8, -2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(2, 13, 2), Blocks.COBWEB.defaultBlockState());
    }

    /**
     * Lantern room: a 5 by 5 shell four blocks high on the upper floor, with brick at the corners
     * and along the whole bottom layer and glass panes elsewhere.
     */
    private static void buildLanternRoom(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 15; y <= 18; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    boolean shell = Math.abs(x) == 2 || Math.abs(z) == 2;
                    boolean corner = Math.abs(x) == 2 && Math.abs(z) == 2;
                    if (shell) {
                        setBlock(level, base.offset(x, y, z), corner || y == 15
                                ? Blocks.STONE_BRICKS.defaultBlockState()
                                : Blocks.GLASS_PANE.defaultBlockState());
                    }
                }
            }
        }
        // The center column stacks chiseled brick, two sea lanterns and a chain directly under the
        // roof.
        setBlock(level, base.offset(0, 15, 0), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        setBlock(level, base.offset(0, 16, 0), Blocks.SEA_LANTERN.defaultBlockState());
        setBlock(level, base.offset(0, 17, 0), Blocks.SEA_LANTERN.defaultBlockState());
        setBlock(level, base.offset(0, 18, 0), Blocks.CHAIN.defaultBlockState());

        // Top-half slabs form the roof at base+19, and each of its 49 spots is kept with a 92
        // percent chance.
        var slab = Blocks.STONE_BRICK_SLAB.defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.TOP);
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                int ring = Math.max(Math.abs(x), Math.abs(z));
                if (ring <= 3 && random.nextFloat() > 0.08F) {
                    setBlock(level, base.offset(x, 19, z), slab);
                }
            }
        }
        // The wall post and lightning rod reach base+21, the height inspectSite leaves room for.
        setBlock(level, base.offset(0, 20, 0), Blocks.STONE_BRICK_WALL.defaultBlockState());
        setBlock(level, base.offset(0, 21, 0), Blocks.LIGHTNING_ROD.defaultBlockState());

        // Broken battlements around the top ring.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // On the outer ring at base+15, above the upper walls, posts go only where x+z is
                // even: (3,-3) yes, (3,-2) no. Java gives -1 as the remainder of an odd negative
                // sum, so those spots are skipped too. Each candidate survives with an 84 percent
                // chance.
                if (Math.max(Math.abs(x), Math.abs(z)) == 3 && ((x + z) % 2 == 0) && random.nextFloat() > 0.16F) {
                    setBlock(level, base.offset(x, 15, z), Blocks.COBBLESTONE_WALL.defaultBlockState());
                }
            }
        }
    }

    private static void buildBrokenDock(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The dock deck sits at base level from z -7 to -4 and is five blocks wide.
        for (int z = -7; z <= -4; z++) {
            for (int x = -2; x <= 2; x++) {
                // The z -4 row against the doorway is always laid, and other spots appear 84
                // percent of the time; the first random value is drawn even for that row, and 22
                // percent of laid planks are dark oak.
                if (random.nextFloat() > 0.16F || z == -4) {
                    setBlock(level, base.offset(x, 0, z), random.nextFloat() < 0.22F
                            ? Blocks.DARK_OAK_PLANKS.defaultBlockState()
                            : Blocks.SPRUCE_PLANKS.defaultBlockState());
                }
            }
        }
        // Four log piles at x ±2 and z -7 and -5 rise from base-4 through the deck, each topped by
        // a fence half the time.
        for (int x : new int[]{-2, 2}) {
            for (int z : new int[]{-7, -5}) {
                for (int y = -4; y <= 0; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                }
                if (random.nextBoolean()) {
                    setBlock(level, base.offset(x, 1, z), Blocks.SPRUCE_FENCE.defaultBlockState());
                }
            }
        }
        // The soul lantern replaces whatever stood on top of the (-2,-5) pile, fence or air.
        setBlock(level, base.offset(-2, 1, -5), Blocks.SOUL_LANTERN.defaultBlockState());
        setBlock(level, base.offset(1, 1, -6), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(2, 1, -4), Blocks.CHAIN.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Four fixed dead coral blocks sit just below base level on the islet's flanks, each brain
        // or fire at even odds.
        for (BlockPos pos : List.of(
                base.offset(-5, -1, -2), base.offset(5, -1, 1),
                base.offset(-3, -1, 5), base.offset(4, -1, -5))) {
            setBlock(level, pos, random.nextBoolean()
                    ? Blocks.DEAD_BRAIN_CORAL_BLOCK.defaultBlockState()
                    : Blocks.DEAD_FIRE_CORAL_BLOCK.defaultBlockState());
        }
        // Sixteen attempts at kelp or seagrass anywhere in the 15 by 15 square, one to three
        // blocks below the base; spots that are no longer water after earlier steps are skipped,
        // so fewer may appear.
        for (int i = 0; i < 16; i++) {
            int x = random.nextInt(15) - 7;
            int z = random.nextInt(15) - 7;
            BlockPos blockPos = base.offset(x, -1 - random.nextInt(3), z);
            if (level.getFluidState(blockPos).is(FluidTags.WATER)) {
                setBlock(level, blockPos, random.nextBoolean()
                        ? Blocks.KELP.defaultBlockState()
                        : Blocks.SEAGRASS.defaultBlockState());
            }
        }
    }

    private static void placeLoot(
            WorldGenLevel level,
            RandomSource random,
            BlockPos pos,
            ResourceKey<LootTable> vanillaLootTable) {
        // The chest is set first, so a block exists at the position passed to
        // StructureLootSupport.configure along with the vanilla table and the lighthouse profile.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(
                level,
                random,
                pos,
                vanillaLootTable,
                StructureLootSupport.LootProfile.OCEAN_LIGHTHOUSE);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Drowned positions lie in the chamber, the channel and the islet's x edges; skeleton
        // positions lie in the upper room, the lantern room and on the dock.
        var drownedSpawns = List.of(base.offset(-1, -2, 0), base.offset(1, -2, 1), base.offset(0, -2, -4),
                base.offset(-7, -1, 0), base.offset(7, -1, 1));
        var skeletonSpawns = List.of(base.offset(1, 8, 0), base.offset(1, 15, 0), base.offset(-1, 15, 1), base.offset(0, 1, -6));
        spawnGroup(level, random, EntityType.DROWNED, drownedSpawns, ModConfig.OCEAN_LIGHTHOUSE_DROWNED_COUNT.get());
        spawnGroup(level, random, EntityType.SKELETON, skeletonSpawns, ModConfig.OCEAN_LIGHTHOUSE_SKELETON_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(
            WorldGenLevel level,
            RandomSource random,
            EntityType<T> type,
            List<BlockPos> positions,
            int count) {
        // Cycles through the positions when the count exceeds them: a count of 7 with five spots
        // puts two mobs on each of the first two. A count of zero or less spawns nothing. The
        // lists passed here are never empty, which the modulo needs.
        for (int i = 0; i < count; i++) {
            BlockPos pos = positions.get(i % positions.size());
            // type.create gets the underlying ServerLevel; a null result skips that mob without
            // retrying.
            T mob = type.create(level.getLevel());
            if (mob == null) continue;
            // Centers the mob in its block and gives it a random yaw.
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            // Runs Forge's finalize-spawn hook as a structure spawn, then marks the mob persistent
            // so it is never despawned.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE, null);
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * When exposed, moss takes rolls below 0.22, which leaves only 0.22 to 0.26 for mossy
     * cobblestone; unexposed blocks get 26 percent mossy cobblestone, 22 percent andesite and 52
     * percent cobblestone.
     */
    private static BlockState islandStone(RandomSource random, boolean exposed) {
        float roll = random.nextFloat();
        if (exposed && roll < 0.22F) return Blocks.MOSS_BLOCK.defaultBlockState();
        if (roll < 0.26F) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        if (roll < 0.48F) return Blocks.ANDESITE.defaultBlockState();
        return Blocks.COBBLESTONE.defaultBlockState();
    }

    /**
     * Gives 22 percent mossy, 16 percent cracked and 62 percent plain stone bricks.
     */
    private static BlockState foundationStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (roll < 0.38F) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * Gives 18 percent mossy, 14 percent cracked, 10 percent cobblestone and 58 percent plain
     * brick.
     */
    private static BlockState towerStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (roll < 0.32F) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (roll < 0.42F) return Blocks.COBBLESTONE.defaultBlockState();
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * Draws twice when the first roll misses: 26 percent polished andesite, with the other 74
     * percent split by foundationStone, for example about 16 percent mossy brick overall.
     */
    private static BlockState floorStone(RandomSource random) {
        return random.nextFloat() < 0.26F
                ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                : foundationStone(random);
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS alone sends the change to clients without the neighbor-update flag.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * waterSurfaceY is the top water block's Y, and groundHeights holds the 225 floor heights of
     * the sampled square.
     */
    private record Site(int waterSurfaceY, int[] groundHeights) {
        private int heightAt(int x, int z) {
            int diameter = SITE_RADIUS * 2 + 1;
            // Maps offsets -7 to 7 to an index with x as the row: (0,0) gives 7*15+7 = 112, the
            // center, and (-7,-7) gives 0.
            return groundHeights[(x + SITE_RADIUS) * diameter + z + SITE_RADIUS];
        }
    }
}
