/*
 * Builds a floating apiary in the air above a patch of terrain: a tapered stone-and-dirt island
 * with a hollow chamber under its top layer, a birch deck ring, a glass greenhouse with a flower
 * garden, a ladder between the chamber and the greenhouse, a loot chest, a spawner and optional
 * bees and cave spiders. Both natural generation (through place, gated by config) and manual
 * placement run through placeAtSurface. Unless ManualStructurePlacement reports a forced
 * placement, it first samples the terrain and lifts the base high above it. The build steps then
 * run in a fixed order, and later steps overwrite blocks written by earlier ones, so reordering
 * them changes the result.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Every block is placed at an offset from one base position, where y=0 is the island's top layer,
 * y=1 the floors and y=2 the ground level inside the greenhouse.
 */
public final class FloatingAbandonedApiaryFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-width of the sampled terrain square, so 9 by 9 columns (81 samples) are checked.
     */
    private static final int SITE_RADIUS = 4;
    /**
     * Radius of the island's top two layers; lower layers shrink from it.
     */
    private static final int ISLAND_RADIUS = 8;

    public FloatingAbandonedApiaryFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Returning false when the config flag is off leaves the world untouched for this
        // placement.
        if (!ModConfig.ENABLE_FLOATING_ABANDONED_APIARY.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // A forced placement skips the terrain check and builds with its base exactly at the
        // origin.
        boolean forced = ManualStructurePlacement.isForced();
        Site site = forced ? new Site(origin.getY()) : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // The base is set 36 to 47 blocks above the highest sampled surface; for example, a
        // highest surface of 70 gives an altitude of 106 to 117.
        int altitude = forced ? origin.getY() : site.highestSurfaceY() + 36 + random.nextInt(12);
        BlockPos base = new BlockPos(origin.getX(), altitude, origin.getZ());
        // Order matters here: the chamber carves out island blocks, and the access step replaces
        // chamber wall and island blocks.
        buildIsland(level, random, base);
        // decorate and placeLoot run after buildGarden and replace any flowers at their positions.
        buildInfestedChamber(level, random, base);
        buildOuterDeck(level, random, base);
        buildGreenhouse(level, random, base);
        buildGarden(level, random, base);
        buildAccess(level, base);
        decorate(level, base);

        placeLoot(level, random, base.offset(3, 2, -3));
        // The spawner sits in the middle of the chamber's air space.
        StructureSpawnerSupport.place(level, random, base.offset(0, -3, 0), EntityType.CAVE_SPIDER);
        if (ModConfig.FLOATING_APIARY_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // Picks MOTION_BLOCKING_NO_LEAVES when the level is a live ServerLevel, and the
        // worldgen-only WORLD_SURFACE_WG heightmap otherwise.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int dx = -SITE_RADIUS; dx <= SITE_RADIUS; dx++) {
            for (int dz = -SITE_RADIUS; dz <= SITE_RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                // The heightmap value is the first free Y above the top block, so the ground block
                // is the one just below it.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A snow layer on top is stepped over, so surfaceY again means the first position
                // above the solid block beneath the snow.
                if (ground.is(Blocks.SNOW)) {
                    surfaceY--;
                    groundPos = groundPos.below();
                    ground = level.getBlockState(groundPos);
                }
                // Any single column with fluid, or with ground that isn't a full collision cube,
                // rejects the whole site.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }
        // Rejects sites whose surface span exceeds 10 blocks. It also rejects sites too close to
        // the build limit: the highest block (the bee nest at base+9) can reach maxY+56, which the
        // 60-block margin keeps below the limit.
        if (maxY - minY > 10 || maxY + 60 >= level.getMaxBuildHeight()) {
            return null;
        }
        return new Site(maxY);
    }

    private static void buildIsland(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Builds eight layers from y=0 down to y=-7, with the radius shrinking from 8 to 1 so the
        // underside tapers to a point.
        for (int depth = 0; depth <= 7; depth++) {
            int radius = switch (depth) {
                case 0, 1 -> ISLAND_RADIUS;
                case 2 -> 7;
                case 3 -> 6;
                case 4 -> 5;
                case 5 -> 4;
                case 6 -> 2;
                default -> 1;
            };
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // The random term of up to 2 roughens the edge; at radius 8, cell (8,1) gives
                    // 65, so it is placed only when the roll adds at least 1.
                    if (x * x + z * z <= radius * radius + random.nextDouble() * 2.0D) {
                        setBlock(level, base.offset(x, -depth, z), islandBlock(random, depth));
                    }
                }
            }
        }
        // Four stone tendrils hang 2 to 6 blocks down, one from the island tip and three from its
        // mid layers; the first block of each overwrites its starting position.
        for (BlockPos root : List.of(new BlockPos(0, -7, 0), new BlockPos(4, -4, 1),
                new BlockPos(-4, -4, -2), new BlockPos(1, -4, 4))) {
            int length = 2 + random.nextInt(5);
            for (int y = 0; y < length; y++) {
                setBlock(level, base.offset(root.getX(), root.getY() - y, root.getZ()), islandStone(random));
            }
        }
    }

    private static void buildInfestedChamber(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Builds a 7x7 floor at y=-4 and a ring wall from y=-3 to y=-1, clearing a 5x5x3 air
        // pocket inside the island. The island's y=0 layer stays on top as the roof.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                setBlock(level, base.offset(x, -4, z), chamberStone(random));
                for (int y = -3; y <= -1; y++) {
                    boolean wall = Math.abs(x) == 3 || Math.abs(z) == 3;
                    setBlock(level, base.offset(x, y, z), wall ? chamberStone(random) : Blocks.AIR.defaultBlockState());
                }
            }
        }
        // The cobwebs sit in the four interior corners at staggered heights, and the honey blocks
        // sit against the west and east walls.
        setBlock(level, base.offset(-2, -3, -2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(2, -2, -2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-2, -2, 2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(2, -3, 2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-2, -3, 0), Blocks.HONEYCOMB_BLOCK.defaultBlockState());
        setBlock(level, base.offset(2, -3, 0), Blocks.HONEY_BLOCK.defaultBlockState());
    }

    private static void buildOuterDeck(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                int distance = x * x + z * z;
                // Keeps only cells with a squared distance from 45 to 68, a ring at y=1 outside
                // the 9x9 greenhouse floor. For example, (6,3)=45 and (8,2)=68 are kept, while
                // (6,2)=40 and (8,3)=73 are not.
                if (distance >= 45 && distance <= 68) {
                    setBlock(level, base.offset(x, 1, z), random.nextFloat() < 0.22F
                            ? Blocks.STRIPPED_BIRCH_WOOD.defaultBlockState()
                            : Blocks.BIRCH_PLANKS.defaultBlockState());
                }
            }
        }
        for (int x = -7; x <= 7; x++) {
            // Leaves the three middle cells of the north and south rails (x from -1 to 1) open as
            // gaps.
            if (Math.abs(x) > 1) {
                setBlock(level, base.offset(x, 2, -7), Blocks.BIRCH_FENCE.defaultBlockState());
                setBlock(level, base.offset(x, 2, 7), Blocks.BIRCH_FENCE.defaultBlockState());
            }
        }
        for (int z = -6; z <= 6; z++) {
            setBlock(level, base.offset(-7, 2, z), Blocks.BIRCH_FENCE.defaultBlockState());
            setBlock(level, base.offset(7, 2, z), Blocks.BIRCH_FENCE.defaultBlockState());
        }
        // A chain of four blocks drops from each of the four points at (±5,±5), overwriting island
        // blocks in that column, and ends in a hanging lantern at y=-5.
        for (BlockPos anchor : List.of(new BlockPos(-5, 0, -5), new BlockPos(5, 0, -5),
                new BlockPos(-5, 0, 5), new BlockPos(5, 0, 5))) {
            for (int y = -1; y >= -4; y--) {
                setBlock(level, base.offset(anchor.getX(), y, anchor.getZ()), Blocks.CHAIN.defaultBlockState());
            }
            setBlock(level, base.offset(anchor.getX(), -5, anchor.getZ()),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
    }

    private static void buildGreenhouse(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // The 9x9 floor at y=1 lies inside the deck ring, so the two steps never write the
                // same cell.
                setBlock(level, base.offset(x, 1, z), random.nextFloat() < 0.28F
                        ? Blocks.MOSS_BLOCK.defaultBlockState()
                        : Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        for (int x : new int[] {-4, 4}) {
            for (int z : new int[] {-4, 4}) {
                for (int y = 2; y <= 6; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.STRIPPED_BIRCH_LOG.defaultBlockState());
                }
            }
        }
        // The wall loops also cover the four corner columns, and the roof layer below covers their
        // tops, so both replace the corner logs placed just above.
        for (int y = 2; y <= 5; y++) {
            for (int x = -4; x <= 4; x++) {
                // Leaves a doorway 3 wide and 2 high in the south wall (z=4).
                boolean doorway = Math.abs(x) <= 1 && y <= 3;
                if (!doorway) {
                    setBlock(level, base.offset(x, y, 4), greenhouseWall(random));
                }
                setBlock(level, base.offset(x, y, -4), greenhouseWall(random));
            }
            for (int z = -3; z <= 3; z++) {
                setBlock(level, base.offset(-4, y, z), greenhouseWall(random));
                setBlock(level, base.offset(4, y, z), greenhouseWall(random));
            }
        }
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Each roof cell has about a 90% chance of glass at y=6, and the inner 7x7 cap at
                // y=7 about 92%, so a few holes remain.
                if (random.nextFloat() > 0.10F) {
                    setBlock(level, base.offset(x, 6, z), Blocks.GLASS.defaultBlockState());
                }
            }
        }
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (random.nextFloat() > 0.08F) {
                    setBlock(level, base.offset(x, 7, z), Blocks.GLASS.defaultBlockState());
                }
            }
        }
        // Sets the corner pillars again from y=2 to y=6, putting back the logs that the walls and
        // the y=6 roof replaced.
        for (int x : new int[] {-4, 4}) {
            for (int z : new int[] {-4, 4}) {
                for (int y = 2; y <= 6; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.STRIPPED_BIRCH_LOG.defaultBlockState());
                }
            }
        }
        // A 3x3 honeycomb pad at y=8 carries a bee nest at y=9, the highest block of the
        // structure.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                setBlock(level, base.offset(x, 8, z), Blocks.HONEYCOMB_BLOCK.defaultBlockState());
            }
        }
        setBlock(level, base.offset(0, 9, 0), Blocks.BEE_NEST.defaultBlockState());
    }

    private static void buildGarden(WorldGenLevel level, RandomSource random, BlockPos base) {
        List<BlockState> flowers = List.of(
                Blocks.DANDELION.defaultBlockState(),
                Blocks.POPPY.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState(),
                Blocks.CORNFLOWER.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(),
                Blocks.PINK_TULIP.defaultBlockState(),
                Blocks.WHITE_TULIP.defaultBlockState());
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Only the ring between the centre and the edge of the 7x7 area gets flowers; the
                // central 3x3 is skipped.
                if (Math.abs(x) > 1 || Math.abs(z) > 1) {
                    // About 42% of the ring cells are left empty, and each of the others gets one
                    // of the seven flowers, chosen evenly.
                    if (random.nextFloat() < 0.42F) {
                        continue;
                    }
                    setBlock(level, base.offset(x, 2, z), flowers.get(random.nextInt(flowers.size())));
                }
            }
        }
        // The two beehives and two bee nests sit one block above the flower level at the four
        // corners of the garden area.
        setBlock(level, base.offset(-3, 3, -3), Blocks.BEEHIVE.defaultBlockState());
        setBlock(level, base.offset(3, 3, -3), Blocks.BEE_NEST.defaultBlockState());
        setBlock(level, base.offset(-3, 3, 3), Blocks.BEE_NEST.defaultBlockState());
        setBlock(level, base.offset(3, 3, 3), Blocks.BEEHIVE.defaultBlockState());
        setBlock(level, base.offset(-2, 2, 0), Blocks.FLOWERING_AZALEA.defaultBlockState());
        setBlock(level, base.offset(2, 2, 0), Blocks.FLOWERING_AZALEA.defaultBlockState());
    }

    private static void buildAccess(WorldGenLevel level, BlockPos base) {
        // A ladder facing south is held by the block to its north, which is the deepslate column
        // at z=-3 set in the same loop.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        // The column and ladder run from the chamber's lower level up through the island's top
        // layer. The deepslate replaces the chamber's north wall in that column.
        for (int y = -3; y <= 0; y++) {
            setBlock(level, base.offset(0, y, -3), Blocks.COBBLED_DEEPSLATE.defaultBlockState());
            setBlock(level, base.offset(0, y, -2), ladder);
        }
        // The trapdoor replaces a greenhouse floor block, so the ladder opens into the greenhouse.
        setBlock(level, base.offset(0, 1, -2), Blocks.OAK_TRAPDOOR.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, BlockPos base) {
        // These sit at the garden level (y=2) and replace any flower chosen there; the lantern
        // hangs just inside the north wall.
        setBlock(level, base.offset(-3, 2, 1), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(3, 2, 1), Blocks.COMPOSTER.defaultBlockState());
        setBlock(level, base.offset(-1, 2, -3), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(1, 2, -3), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(0, 5, -3),
                Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // The chest is set before StructureLootSupport gets its position, and it replaces any
        // flower at that spot.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos,
                BuiltInLootTables.VILLAGE_PLAINS_HOUSE,
                StructureLootSupport.LootProfile.FLOATING_ABANDONED_APIARY);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The bee points lie inside the greenhouse, between y=3 and y=5.
        List<BlockPos> beePositions = List.of(
                base.offset(-2, 3, -1),
                base.offset(2, 3, -1),
                base.offset(-2, 4, 2),
                base.offset(2, 4, 2),
                base.offset(0, 5, 0),
                base.offset(0, 3, 3));
        // The spider points are the four inner corners of the chamber's 3x3 middle at its lower
        // level.
        List<BlockPos> spiderPositions = List.of(
                base.offset(-1, -3, -1),
                base.offset(1, -3, -1),
                base.offset(-1, -3, 1),
                base.offset(1, -3, 1));
        spawnGroup(level, random, EntityType.BEE, beePositions, ModConfig.FLOATING_APIARY_BEE_COUNT.get());
        spawnGroup(level, random, EntityType.CAVE_SPIDER, spiderPositions,
                ModConfig.FLOATING_APIARY_CAVE_SPIDER_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type,
            List<BlockPos> positions, int count) {
        // Positions are reused in turn: with six bee points and a count of 8, the first two points
        // each get two bees. A count of zero or less spawns nothing.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // type.create can return null; that mob is skipped, but the loop still moves on to the
            // next index.
            if (mob != null) {
                // Centres the mob on the block with a random yaw and zero pitch.
                mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                        MobSpawnType.STRUCTURE, null);
                // Marked persistent so the mob is not removed by natural despawning.
                mob.setPersistenceRequired();
                level.addFreshEntityWithPassengers(mob);
            }
        }
    }

    private static BlockState islandBlock(RandomSource random, int depth) {
        // On the top layer, a roll gives moss 38%, grass 42% or rooted dirt 20%.
        if (depth == 0) {
            float roll = random.nextFloat();
            if (roll < 0.38F) return Blocks.MOSS_BLOCK.defaultBlockState();
            if (roll < 0.80F) return Blocks.GRASS_BLOCK.defaultBlockState();
            return Blocks.ROOTED_DIRT.defaultBlockState();
        }
        // Layers 1 and 2 are dirt 58% of the time; every other case falls through to the stone
        // mix.
        if (depth <= 2 && random.nextFloat() < 0.58F) {
            return Blocks.DIRT.defaultBlockState();
        }
        return islandStone(random);
    }

    private static BlockState islandStone(RandomSource random) {
        // Gives calcite 20%, andesite 22%, tuff 18% or stone 40%.
        float roll = random.nextFloat();
        if (roll < 0.20F) return Blocks.CALCITE.defaultBlockState();
        if (roll < 0.42F) return Blocks.ANDESITE.defaultBlockState();
        if (roll < 0.60F) return Blocks.TUFF.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    private static BlockState chamberStone(RandomSource random) {
        // Gives mossy cobblestone 22%, cobbled deepslate 20% or cobblestone 58%.
        float roll = random.nextFloat();
        if (roll < 0.22F) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        if (roll < 0.42F) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        return Blocks.COBBLESTONE.defaultBlockState();
    }

    private static BlockState greenhouseWall(RandomSource random) {
        // Two rolls: 13% of wall cells are gaps. The rest split into planks (22%) and panes, about
        // 19% planks and 68% panes overall.
        if (random.nextFloat() < 0.13F) {
            return Blocks.AIR.defaultBlockState();
        }
        return random.nextFloat() < 0.22F
                ? Blocks.BIRCH_PLANKS.defaultBlockState()
                : Blocks.GLASS_PANE.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Only the client-update flag is passed, so writing a block triggers no neighbour updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Holds the highest sampled surface Y, or the origin Y for a forced placement.
     */
    private record Site(int highestSurfaceY) {
    }
}
