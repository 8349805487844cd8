/*
 * Builds a floating illager airship high above open ground: a tapered wooden hull with a cargo
 * hold, a stern cabin, chain rigging, a wool balloon, a propeller and prow, deck props, a loot
 * chest, a pillager spawner and optional crew. The place method checks the config flag and
 * delegates to placeAtSurface, which surveys the ground to choose a hull axis and an altitude and
 * then calls the builder methods in a fixed order. Each builder works in ship-local coordinates
 * (longitudinal, height, transverse) that local() maps onto world X or Z. Later builders overwrite
 * earlier ones, so their order determines which block survives where parts overlap.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class IllagerSkyGalleonFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Surveyed footprint is 21 by 11 columns, one block larger than the hull, which spans ±9 along
     * its length and at most ±4 across.
     */
    private static final int SITE_HALF_LENGTH = 10;
    private static final int SITE_HALF_WIDTH = 5;
    /**
     * Shared by the hull loop, hullWidth and the bow railing, so changing it reshapes all three
     * together.
     */
    private static final int HULL_HALF_LENGTH = 9;

    public IllagerSkyGalleonFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns false without touching the world when the galleon is disabled in the config.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModConfig.ENABLE_ILLAGER_SKY_GALLEON.get()) return false;

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    /**
     * When the placement is forced, no survey runs and the ship is built at the origin's own Y;
     * otherwise the ground decides both the axis and the altitude.
     */
    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        boolean preferredAxis = random.nextBoolean();
        boolean forced = ManualStructurePlacement.isForced();
        Site site = forced ? new Site(origin.getY(), preferredAxis) : inspectSite(level, origin, preferredAxis);
        // The preferred axis is tried first and the perpendicular axis second, so a narrow valley
        // that rejects one orientation can still accept the other.
        if (!forced && site == null) {
            site = inspectSite(level, origin, !preferredAxis);
        }
        if (site == null) return false;

        // Altitude is 55 to 70 blocks above the highest surveyed surface; for a surface at 64 that
        // gives a deck Y between 119 and 134.
        int altitude = forced ? origin.getY() : site.highestSurfaceY() + 55 + random.nextInt(16);
        BlockPos base = new BlockPos(origin.getX(), altitude, origin.getZ());

        // The hull must be built before the cargo hold, because the hold carves air out of the
        // hull's interior rows.
        buildHull(level, random, base, site.alongX());
        buildCargoHold(level, random, base, site.alongX());
        buildCabin(level, random, base, site.alongX());
        // Rigging runs after the cabin, so its beam at longitudinal -4 and height 4 replaces part
        // of the cabin roof; the balloon that follows then replaces the top chain block at height
        // 7.
        buildRigging(level, base, site.alongX());
        buildBalloon(level, random, base, site.alongX());
        buildPropellerAndProw(level, base, site.alongX());
        // Decorations come after the rigging, so the barrel at (-4, 1, 2) takes the place of the
        // lowest chain block at that spot.
        decorateDeck(level, base, site.alongX());
        placeLoot(level, random, local(base, site.alongX(), -5, 1, -2));
        // The spawner sits in the hold directly under the deck hatch at (0, 0, 0) and is placed
        // regardless of the crew setting.
        StructureSpawnerSupport.place(level, random, local(base, site.alongX(), 0, -2, 0), EntityType.PILLAGER);
        if (ModConfig.SKY_GALLEON_SPAWN_MOBS.get()) {
            spawnCrew(level, random, base, site.alongX());
        }
        return true;
    }

    /**
     * Returns null when any column is unsuitable, when the terrain is too uneven, or when the
     * finished ship would reach too close to the build limit.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin, boolean alongX) {
        // A live ServerLevel (manual placement) is read through the no-leaves motion-blocking
        // heightmap, while a world-generation region uses the WORLD_SURFACE_WG heightmap.
        var heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (int longitudinal = -SITE_HALF_LENGTH; longitudinal <= SITE_HALF_LENGTH; longitudinal++) {
            for (int transverse = -SITE_HALF_WIDTH; transverse <= SITE_HALF_WIDTH; transverse++) {
                int dx = alongX ? longitudinal : transverse;
                int dz = alongX ? transverse : longitudinal;
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A snow layer on the ground is stepped past, so the solid block beneath it is
                // tested and its height is the one recorded.
                if (ground.is(Blocks.SNOW)) {
                    surfaceY--;
                    groundPos = groundPos.below();
                    ground = level.getBlockState(groundPos);
                }

                // A single column of water, lava or non-full-block ground (slabs, foliage, etc.)
                // rejects the whole axis.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }

                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // Worked check: the ship's top (balloon height 13) is at most maxY + 70 + 13 = maxY + 83,
        // so requiring maxY + 86 below the build limit leaves at least three blocks of headroom; a
        // height spread above 16 blocks also rejects the site.
        if (maxY - minY > 16 || maxY + 86 >= level.getMaxBuildHeight()) return null;
        return new Site(maxY, alongX);
    }

    /**
     * Each cross-section has a deck row at height 0, side walls at heights -1 and -2 (the lower
     * one pulled in by one), and a floor at -3. Railings and a bow rail sit at height 1.
     */
    private static void buildHull(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        BlockState keel = longitudinalLog(alongX, Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());

        for (int longitudinal = -HULL_HALF_LENGTH; longitudinal <= HULL_HALF_LENGTH; longitudinal++) {
            int width = hullWidth(longitudinal);

            for (int transverse = -width; transverse <= width; transverse++) {
                setBlock(level, local(base, alongX, longitudinal, 0, transverse), deckPlank(random));
            }

            // Only the two outer edges are set here; the interior at heights -1 and -2 stays as
            // whatever the world held until the cargo hold clears it.
            for (int transverse : new int[]{-width, width}) {
                setBlock(level, local(base, alongX, longitudinal, -1, transverse), hullPlank(random));
            }

            // Clamped to 1 so the narrow tips keep a wall at ±1; at longitudinal ±9, for example,
            // both rows sit at ±1.
            int lowerWidth = Math.max(1, width - 1);
            for (int transverse : new int[]{-lowerWidth, lowerWidth}) {
                setBlock(level, local(base, alongX, longitudinal, -2, transverse), hullPlank(random));
            }

            setBlock(level, local(base, alongX, longitudinal, -3, 0), keel);
        }

        // This floor also covers the centre column, so within -8..8 it replaces the keel log and
        // the log remains only at the two ends, ±9.
        for (int longitudinal = -8; longitudinal <= 8; longitudinal++) {
            int floorWidth = Math.max(1, hullWidth(longitudinal) - 1);
            for (int transverse = -floorWidth; transverse <= floorWidth; transverse++) {
                setBlock(level, local(base, alongX, longitudinal, -3, transverse), hullPlank(random));
            }
        }

        // Worked filter: width is at least 3 only for |longitudinal| ≤ 7, and -8 has width 2, so
        // railings stand at -1..7, leaving the cabin side and the area around -2 open.
        for (int longitudinal = -8; longitudinal <= 8; longitudinal++) {
            int width = hullWidth(longitudinal);
            if (width >= 3 && (longitudinal < -7 || longitudinal > -2)) {
                setBlock(level, local(base, alongX, longitudinal, 1, -width), Blocks.DARK_OAK_FENCE.defaultBlockState());
                setBlock(level, local(base, alongX, longitudinal, 1, width), Blocks.DARK_OAK_FENCE.defaultBlockState());
            }
        }

        // Short rail across the bow tip, one block in from the prow assembly at longitudinal 10.
        for (int transverse = -1; transverse <= 1; transverse++) {
            setBlock(level, local(base, alongX, HULL_HALF_LENGTH, 1, transverse), Blocks.DARK_OAK_FENCE.defaultBlockState());
        }
    }

    /**
     * The interior is cleared from -2 to 2 across and -6 to 6 along, keeping the side walls at ±3
     * (height -2) and ±4 (height -1).
     */
    private static void buildCargoHold(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        for (int longitudinal = -6; longitudinal <= 6; longitudinal++) {
            int width = Math.max(1, hullWidth(longitudinal) - 1);
            for (int transverse = -width + 1; transverse < width; transverse++) {
                setBlock(level, local(base, alongX, longitudinal, -2, transverse), Blocks.AIR.defaultBlockState());
                setBlock(level, local(base, alongX, longitudinal, -1, transverse), Blocks.AIR.defaultBlockState());
            }
        }

        // Bulkheads at height -1 divide the hold into two bays on each side of the centre and
        // leave a one-block gap in the middle as a passage.
        for (int longitudinal : new int[]{-6, 0, 6}) {
            int width = Math.max(1, hullWidth(longitudinal) - 1);
            for (int transverse = -width; transverse <= width; transverse++) {
                setBlock(level, local(base, alongX, longitudinal, -1, transverse), transverse == 0 ? Blocks.AIR.defaultBlockState() : hullPlank(random));
            }
        }

        setBlock(level, local(base, alongX, -3, -2, 1), Blocks.BARREL.defaultBlockState());
        setBlock(level, local(base, alongX, 3, -2, -1), Blocks.BARREL.defaultBlockState());
        setBlock(level, local(base, alongX, 5, -2, 1), Blocks.COBWEB.defaultBlockState());
        setBlock(level, local(base, alongX, -5, -1, -1), Blocks.COBWEB.defaultBlockState());
        // The trapdoor in the deck centre is the hatch above the hold and the spawner.
        setBlock(level, local(base, alongX, 0, 0, 0), Blocks.IRON_TRAPDOOR.defaultBlockState());
    }

    /**
     * The cabin occupies longitudinal -7..-3 and transverse -3..3 on the deck, with a slab roof at
     * height 4 and a fence rail at height 5.
     */
    private static void buildCabin(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        for (int y = 1; y <= 3; y++) {
            for (int transverse = -3; transverse <= 3; transverse++) {
                setBlock(level, local(base, alongX, -7, y, transverse), cabinPlank(random));
                // The doorway in the forward wall is three blocks wide and two high, facing the
                // open deck.
                boolean doorway = Math.abs(transverse) <= 1 && y <= 2;
                if (!doorway) setBlock(level, local(base, alongX, -3, y, transverse), cabinPlank(random));
            }

            for (int longitudinal = -6; longitudinal <= -4; longitudinal++) {
                setBlock(level, local(base, alongX, longitudinal, y, -3), cabinPlank(random));
                setBlock(level, local(base, alongX, longitudinal, y, 3), cabinPlank(random));
            }
        }

        // Iron bars replace one wall block on each side as windows and are placed after the walls
        // so that they overwrite them.
        setBlock(level, local(base, alongX, -5, 2, -3), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, local(base, alongX, -5, 2, 3), Blocks.IRON_BARS.defaultBlockState());

        // Roof slabs are mostly spruce, with an 18 percent chance of dark oak for each block.
        for (int longitudinal = -7; longitudinal <= -3; longitudinal++) {
            for (int transverse = -3; transverse <= 3; transverse++) {
                setBlock(level, local(base, alongX, longitudinal, 4, transverse),
                        random.nextFloat() < 0.18F ? Blocks.DARK_OAK_SLAB.defaultBlockState() : Blocks.SPRUCE_SLAB.defaultBlockState());
            }
        }

        for (int longitudinal = -7; longitudinal <= -3; longitudinal++) {
            setBlock(level, local(base, alongX, longitudinal, 5, -3), Blocks.DARK_OAK_FENCE.defaultBlockState());
            setBlock(level, local(base, alongX, longitudinal, 5, 3), Blocks.DARK_OAK_FENCE.defaultBlockState());
        }

        // Hanging lantern under the centre of the roof slab at height 4.
        setBlock(level, local(base, alongX, -5, 3, 0),
                Blocks.LANTERN.defaultBlockState()
                        .setValue(LanternBlock.HANGING, true));
    }

    /**
     * Four chain pillars at longitudinal ±4 and transverse ±2 connect the deck to the balloon. A
     * spruce beam crosses each pair at height 4.
     */
    private static void buildRigging(WorldGenLevel level, BlockPos base, boolean alongX) {
        for (int longitudinal : new int[]{-4, 4}) {
            for (int transverse : new int[]{-2, 2}) {
                for (int y = 1; y <= 7; y++) {
                    setBlock(level, local(base, alongX, longitudinal, y, transverse), Blocks.CHAIN.defaultBlockState());
                }
            }
        }

        // The beam runs across the ship, so its log axis is the horizontal axis perpendicular to
        // the keel.
        BlockState transverseBeam = transverseLog(alongX, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
        for (int longitudinal : new int[]{-4, 4}) {
            for (int transverse = -3; transverse <= 3; transverse++) {
                setBlock(level, local(base, alongX, longitudinal, 4, transverse), transverseBeam);
            }
        }
    }

    /**
     * The balloon is a stack of elliptical layers from height 5 to 13, widest at the middle layer
     * 9 and narrowing toward the top and bottom.
     */
    private static void buildBalloon(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        for (int y = 5; y <= 13; y++) {
            int verticalDistance = Math.abs(y - 9);
            // Radii depend on the distance from height 9: at height 9 the ellipse is 8 by 4, at 7
            // it is 7 by 3, and at 13 it shrinks to 3 by 1.
            int lengthRadius = switch (verticalDistance) {
                case 0, 1 -> 8;
                case 2 -> 7;
                case 3 -> 5;
                default -> 3;
            };
            int widthRadius = switch (verticalDistance) {
                case 0, 1 -> 4;
                case 2 -> 3;
                case 3 -> 2;
                default -> 1;
            };

            for (int longitudinal = -lengthRadius; longitudinal <= lengthRadius; longitudinal++) {
                for (int transverse = -widthRadius; transverse <= widthRadius; transverse++) {
                    // Points on or inside the ellipse are filled. At height 13 the cell (3, 0)
                    // gives 9/9 = 1.0 and is included, while (3, 1) gives 2.0 and is skipped.
                    double ellipse = (double) (longitudinal * longitudinal) / (lengthRadius * lengthRadius)
                            + (double) (transverse * transverse) / (widthRadius * widthRadius);
                    if (ellipse <= 1.0) {
                        // The wool pattern is picked for each block from its position and a random
                        // roll.
                        setBlock(level, local(base, alongX, longitudinal, y, transverse), balloonWool(random, longitudinal, y));
                    }
                }
            }
        }

        // Placed after the wool, this log core replaces the centre row at height 9 from -7 to 7,
        // leaving the wool tips at ±8.
        BlockState centralBeam = longitudinalLog(alongX, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
        for (int longitudinal = -7; longitudinal <= 7; longitudinal++) {
            setBlock(level, local(base, alongX, longitudinal, 9, 0), centralBeam);
        }
    }

    /**
     * Stern propeller at longitudinal -10: an axle log with fence arms in four directions and
     * trapdoor blades at their tips.
     */
    private static void buildPropellerAndProw(WorldGenLevel level, BlockPos base, boolean alongX) {
        BlockState axle = longitudinalLog(alongX, Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
        setBlock(level, local(base, alongX, -10, 2, 0), axle);
        setBlock(level, local(base, alongX, -10, 3, 0), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, local(base, alongX, -10, 1, 0), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, local(base, alongX, -10, 2, -1), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, local(base, alongX, -10, 2, 1), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, local(base, alongX, -10, 4, 0), Blocks.SPRUCE_TRAPDOOR.defaultBlockState());
        setBlock(level, local(base, alongX, -10, 0, 0), Blocks.SPRUCE_TRAPDOOR.defaultBlockState());
        setBlock(level, local(base, alongX, -10, 2, -2), Blocks.SPRUCE_TRAPDOOR.defaultBlockState());
        setBlock(level, local(base, alongX, -10, 2, 2), Blocks.SPRUCE_TRAPDOOR.defaultBlockState());

        // Prow at longitudinal 10, level with the deck: an axle log topped by a fence and iron
        // bars.
        setBlock(level, local(base, alongX, 10, 0, 0), axle);
        setBlock(level, local(base, alongX, 10, 1, 0), Blocks.DARK_OAK_FENCE.defaultBlockState());
        setBlock(level, local(base, alongX, 10, 2, 0), Blocks.IRON_BARS.defaultBlockState());
    }

    /**
     * Deck props; the two at longitudinal -6 and -4 stand inside the cabin.
     */
    private static void decorateDeck(WorldGenLevel level, BlockPos base, boolean alongX) {
        setBlock(level, local(base, alongX, -6, 1, 2), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        setBlock(level, local(base, alongX, -4, 1, 2), Blocks.BARREL.defaultBlockState());
        setBlock(level, local(base, alongX, 1, 1, -2), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, local(base, alongX, 3, 1, 2), Blocks.TARGET.defaultBlockState());
        setBlock(level, local(base, alongX, 5, 1, -2), Blocks.BARREL.defaultBlockState());
        setBlock(level, local(base, alongX, 6, 1, 0), Blocks.BELL.defaultBlockState());
        setBlock(level, local(base, alongX, 7, 1, -1), Blocks.LANTERN.defaultBlockState());
        setBlock(level, local(base, alongX, 7, 1, 1), Blocks.LANTERN.defaultBlockState());
    }

    /**
     * The chest is placed first, then its position is passed to StructureLootSupport together with
     * the shipwreck treasure table and the galleon loot profile.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(
                level,
                random,
                pos,
                BuiltInLootTables.SHIPWRECK_TREASURE,
                StructureLootSupport.LootProfile.ILLAGER_SKY_GALLEON
        );
    }

    /**
     * Pillagers stand on the deck, on the cabin roof at height 5 and in the hold at -2;
     * vindicators stand in the cabin and the hold.
     */
    private static void spawnCrew(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        List<BlockPos> pillagerPositions = List.of(
                local(base, alongX, -1, 1, -2),
                local(base, alongX, 2, 1, 2),
                local(base, alongX, 5, 1, -1),
                local(base, alongX, 6, 1, 1),
                local(base, alongX, -6, 5, 0),
                local(base, alongX, 1, -2, 1)
        );
        List<BlockPos> vindicatorPositions = List.of(
                local(base, alongX, -5, 1, 0),
                local(base, alongX, -4, 1, -1),
                local(base, alongX, -1, -2, -1)
        );

        spawnGroup(level, random, EntityType.PILLAGER, pillagerPositions, ModConfig.SKY_GALLEON_PILLAGER_COUNT.get());
        spawnGroup(level, random, EntityType.VINDICATOR, vindicatorPositions, ModConfig.SKY_GALLEON_VINDICATOR_COUNT.get());
    }

    /**
     * Spawns count mobs and cycles through the given positions; a count of zero or less spawns
     * nothing.
     */
    private static <T extends Mob> void spawnGroup(
            WorldGenLevel level,
            RandomSource random,
            EntityType<T> type,
            List<BlockPos> positions,
            int count
    ) {
        for (int index = 0; index < count; index++) {
            // With six pillager positions and a count of 8, mobs 7 and 8 reuse the first two
            // positions, so several mobs can share a block.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // A type that cannot be created is skipped without ending the loop.
            if (mob == null) continue;

            // Centred on the block horizontally with a random yaw, before the finalize-spawn hook
            // receives the mob.
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(
                    mob,
                    level,
                    level.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE,
                    null
            );
            // Marked persistent so the crew is not removed by normal despawning.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * Maps ship-local offsets to world offsets; with alongX false, (5, 1, -2) becomes an offset of
     * x -2, y 1, z 5.
     */
    private static BlockPos local(BlockPos base, boolean alongX, int longitudinal, int y, int transverse) {
        return alongX
                ? base.offset(longitudinal, y, transverse)
                : base.offset(transverse, y, longitudinal);
    }

    /**
     * Half-width of the hull at a longitudinal offset: 1 at ±9, 2 at ±8, 3 at ±7, and 4 everywhere
     * closer to the centre.
     */
    private static int hullWidth(int longitudinal) {
        int distance = HULL_HALF_LENGTH - Math.abs(longitudinal);
        if (distance <= 0) return 1;
        if (distance == 1) return 2;
        if (distance == 2) return 3;
        return 4;
    }

    /**
     * Orients a log so that it runs the length of the ship.
     */
    private static BlockState longitudinalLog(boolean alongX, BlockState state) {
        return state.setValue(RotatedPillarBlock.AXIS, alongX ? Direction.Axis.X : Direction.Axis.Z);
    }

    private static BlockState transverseLog(boolean alongX, BlockState state) {
        return state.setValue(RotatedPillarBlock.AXIS, alongX ? Direction.Axis.Z : Direction.Axis.X);
    }

    /**
     * Deck blocks are 24 percent dark oak and otherwise spruce.
     */
    private static BlockState deckPlank(RandomSource random) {
        return random.nextFloat() < 0.24F ? Blocks.DARK_OAK_PLANKS.defaultBlockState() : Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    /**
     * A single roll is split into 18 percent stripped dark oak wood, 20 percent spruce and 62
     * percent dark oak planks.
     */
    private static BlockState hullPlank(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) return Blocks.STRIPPED_DARK_OAK_WOOD.defaultBlockState();
        if (roll < 0.38F) return Blocks.SPRUCE_PLANKS.defaultBlockState();
        return Blocks.DARK_OAK_PLANKS.defaultBlockState();
    }

    private static BlockState cabinPlank(RandomSource random) {
        return random.nextFloat() < 0.20F ? Blocks.STRIPPED_SPRUCE_WOOD.defaultBlockState() : Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    /**
     * A three-block red stripe runs across every layer at |longitudinal| ≤ 1, the middle layer is
     * a solid light-gray band, and other wool is light gray 16 percent of the time.
     */
    private static BlockState balloonWool(RandomSource random, int longitudinal, int y) {
        if (Math.abs(longitudinal) <= 1) return Blocks.RED_WOOL.defaultBlockState();
        if (y == 9 || random.nextFloat() < 0.16F) return Blocks.LIGHT_GRAY_WOOL.defaultBlockState();
        return Blocks.WHITE_WOOL.defaultBlockState();
    }

    /**
     * Flag 2 sends the change to clients without notifying neighbouring blocks, so hanging or
     * attached blocks are not re-checked during the build.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 2);
    }

    /**
     * Surveyed result: the highest surface Y found and the axis along which the keel runs.
     */
    private record Site(int highestSurfaceY, boolean alongX) {
    }
}
