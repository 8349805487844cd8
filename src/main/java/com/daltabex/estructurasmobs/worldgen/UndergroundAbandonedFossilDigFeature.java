/*
 * Builds an underground fossil excavation site: a stone chamber with side galleries, a bone
 * skeleton on a dirt bed, scaffolds, a crane, a work corner, a rubble-filled gallery, chests, a
 * spawner and optional guard mobs. `place` checks a config switch and hands off to
 * `placeAtSurface`. That method either takes the origin's Y as the floor or searches below the
 * surface for a dry, enclosed pocket. It then runs the builder methods in a fixed order against
 * one base position, and later steps overwrite blocks left by earlier ones. Every block goes
 * through `setBlock`, so all writes use the same update flags.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.level.block.DetectorRailBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PoweredRailBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * `placeAtSurface` is the shared entry point: `place` reaches it for normal feature generation,
 * and the `ManuallyPlaceableStructure` contract lets other code call it directly with its own
 * origin.
 */
public final class UndergroundAbandonedFossilDigFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {

    /**
     * Together with `SITE_Z_RADIUS`, this sets a 19 by 17 column inspection footprint (x -9..9, z
     * -8..8), one column wider in x than the carved chamber, which spans x -8..8.
     */
    private static final int SITE_X_RADIUS = 9;
    private static final int SITE_Z_RADIUS = 8;
    /**
     * The floor sits at relative y 0 and the ceiling at y 10, so rooms have nine air layers (y
     * 1..9).
     */
    private static final int ROOM_HEIGHT = 10;

    public UndergroundAbandonedFossilDigFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When the structure is disabled nothing is inspected or written, and the feature reports
        // failure.
        if (!ModConfig.ENABLE_UNDERGROUND_ABANDONED_FOSSIL_DIG.get()) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement skips every terrain check and uses the origin's own Y as the floor.
        // Otherwise `inspectSite` may return null, which aborts the placement before any block is
        // written.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY())
                : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // Only Y is replaced, so the chamber stays centred on the origin's X and Z columns.
        BlockPos base = new BlockPos(origin.getX(), site.floorY(), origin.getZ());
        // Order matters: carving clears the volume first, and the later builders write over it.
        // For example, the bed replaces floor tiles, the scaffolds replace some slabs, and the
        // collapse buries the south gallery's rail.
        carveDigChamber(level, random, base);
        buildAccessGalleries(level, random, base);
        buildSupportFrames(level, base);
        prepareExcavationBed(level, random, base);
        buildGiantFossil(level, random, base);
        buildDigScaffolds(level, base);
        buildArchaeologyCrane(level, base);
        buildCatalogOffice(level, base);
        buildCollapsedGallery(level, random, base);
        decorate(level, random, base);

        // The second chest sits at y 4 on the north-east scaffold platform's slab layer, in a gap
        // between fences. It must come after `buildDigScaffolds`.
        placeLoot(level, random, base.offset(-6, 1, 5), BuiltInLootTables.ABANDONED_MINESHAFT);
        placeLoot(level, random, base.offset(5, 4, 4), BuiltInLootTables.SIMPLE_DUNGEON);
        // Offset (6, 2, 0) lies in the hollow interior of the skull box built by
        // `buildGiantFossil`, so the spawner ends up enclosed in bone.
        StructureSpawnerSupport.place(level, random, base.offset(6, 2, 0), EntityType.SKELETON);
        if (ModConfig.UNDERGROUND_FOSSIL_DIG_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }

        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A `ServerLevel` has live heightmaps, while a worldgen region only has the worldgen
        // surface map, so the heightmap type is chosen by the level's class.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int surfaceY = level.getHeight(heightmap, origin.getX(), origin.getZ());
        BlockPos surfaceGroundPos = new BlockPos(origin.getX(), surfaceY - 1, origin.getZ());
        BlockState surfaceGround = level.getBlockState(surfaceGroundPos);
        // `surfaceY` is the first free block above the column, so `surfaceY - 1` is its top block.
        // Fluid or a partial block there (such as a slab) rejects the site.
        if (!surfaceGround.getFluidState().isEmpty() || !surfaceGround.isCollisionShapeFullBlock(level, surfaceGroundPos)) {
            return null;
        }

        // The floor is searched 36 to 68 blocks below the surface and never closer than 14 blocks
        // to the world bottom. For example, with `surfaceY` 70 and min build height -64, the range
        // is 34 down to 2.
        int highestFloorY = surfaceY - 36;
        int lowestFloorY = Math.max(level.getMinBuildHeight() + 14, surfaceY - 68);
        // An empty range, or a room that would reach the build limit, ends the search before any
        // sampling.
        if (highestFloorY <= lowestFloorY || highestFloorY + ROOM_HEIGHT >= level.getMaxBuildHeight()) {
            return null;
        }

        // Candidates are tried top-down in steps of 3, and the first stable one wins. In the 34..2
        // example, the floors tried are 34, 31, …, 4, which is 11 candidates.
        for (int floorY = highestFloorY; floorY >= lowestFloorY; floorY -= 3) {
            if (isStableUndergroundSite(level, origin, floorY, surfaceY)) {
                return new Site(floorY);
            }
        }

        return null;
    }

    private static boolean isStableUndergroundSite(WorldGenLevel level, BlockPos origin, int floorY, int surfaceY) {
        if (surfaceY - (floorY + ROOM_HEIGHT) < 16) {
            return false;
        }

        // `footprint` counts columns (19 × 17 = 323). `wallSamples` counts interior-height blocks
        // on the perimeter columns only: 68 columns × 9 = 612.
        int footprint = 0;
        int solidFloor = 0;
        int solidCeiling = 0;
        int solidWalls = 0;
        int wallSamples = 0;
        int fluidBlocks = 0;

        for (int x = -SITE_X_RADIUS; x <= SITE_X_RADIUS; x++) {
            for (int z = -SITE_Z_RADIUS; z <= SITE_Z_RADIUS; z++) {
                footprint++;
                BlockPos floorPos = new BlockPos(origin.getX() + x, floorY, origin.getZ() + z);
                BlockPos ceilingPos = floorPos.above(ROOM_HEIGHT);
                if (level.getBlockState(floorPos).isCollisionShapeFullBlock(level, floorPos)) {
                    solidFloor++;
                }
                if (level.getBlockState(ceilingPos).isCollisionShapeFullBlock(level, ceilingPos)) {
                    solidCeiling++;
                }

                // Edge columns lie one block outside the carved walls in x (±9) and at the gallery
                // ends in z (±8), so the wall test samples the rock that will surround the build.
                boolean edge = Math.abs(x) == SITE_X_RADIUS || Math.abs(z) == SITE_Z_RADIUS;
                for (int y = 1; y < ROOM_HEIGHT; y++) {
                    BlockPos pos = floorPos.above(y);
                    if (!level.getFluidState(pos).isEmpty()) {
                        fluidBlocks++;
                    }
                    if (edge) {
                        wallSamples++;
                        if (level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)) {
                            solidWalls++;
                        }
                    }
                }
            }
        }

        // Any fluid block anywhere inside the volume rejects the site. Otherwise, with integer
        // division, at least 258 of the 323 floor blocks and 258 of the 323 ceiling blocks must be
        // full, and at least 408 of the 612 wall samples.
        return fluidBlocks == 0
                && solidFloor >= footprint * 4 / 5
                && solidCeiling >= footprint * 4 / 5
                && solidWalls >= wallSamples * 2 / 3;
    }

    /**
     * Carves a 17 × 13 room: floor at y 0, ceiling at y 10, and a solid shell at |x| = 8 and |z| =
     * 6. Everything inside is set to air, which replaces whatever stone was there.
     */
    private static void carveDigChamber(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -6; z <= 6; z++) {
                setBlock(level, base.offset(x, 0, z), chamberFloor(random));
                setBlock(level, base.offset(x, ROOM_HEIGHT, z), chamberWall(random));

                for (int y = 1; y < ROOM_HEIGHT; y++) {
                    boolean wall = Math.abs(x) == 8 || Math.abs(z) == 6;
                    // Each end wall gets a 5-wide, 5-high opening (|x| ≤ 2, y 1..5) that connects
                    // to the galleries built next at z ±7 and ±8.
                    boolean doorway = Math.abs(z) == 6 && Math.abs(x) <= 2 && y <= 5;
                    setBlock(level, base.offset(x, y, z), wall && !doorway
                            ? chamberWall(random)
                            : Blocks.AIR.defaultBlockState());
                }
            }
        }

        // The rail line runs along row z -5. The support frames later put posts at x ±7, which
        // replace its two end rails, so the visible track runs x -6..6.
        BlockState eastWestRail = Blocks.RAIL.defaultBlockState()
                .setValue(RailBlock.SHAPE, RailShape.EAST_WEST);
        for (int x = -7; x <= 7; x++) {
            setBlock(level, base.offset(x, 1, -5), eastWestRail);
        }
        setBlock(level, base.offset(-2, 1, -5), Blocks.DETECTOR_RAIL.defaultBlockState()
                .setValue(DetectorRailBlock.SHAPE, RailShape.EAST_WEST));
        setBlock(level, base.offset(3, 1, -5), Blocks.POWERED_RAIL.defaultBlockState()
                .setValue(PoweredRailBlock.SHAPE, RailShape.EAST_WEST));
        // The torch that powers it stands in the north wall, since the excavation bed later lays
        // slabs along row z=-4.
        setBlock(level, base.offset(3, 1, -6), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    /**
     * Each gallery is two rows deep (z ±7 and ±8). It is 7 wide with walls at x ±3, has an air
     * height of 6 (one more than the doorway) and a ceiling at y 7. Its floor rail keeps the
     * default rail shape.
     */
    private static void buildAccessGalleries(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z : new int[] {-8, -7, 7, 8}) {
            for (int x = -3; x <= 3; x++) {
                setBlock(level, base.offset(x, 0, z), chamberFloor(random));
                setBlock(level, base.offset(x, 7, z), chamberWall(random));
                for (int y = 1; y <= 6; y++) {
                    setBlock(level, base.offset(x, y, z), Math.abs(x) == 3
                            ? chamberWall(random)
                            : Blocks.AIR.defaultBlockState());
                }
            }
            setBlock(level, base.offset(0, 1, z), Blocks.RAIL.defaultBlockState());
        }

        // The frame stands only on the inner rows (z ±7). Its posts at x ±2 take up the edges of
        // the 5-wide air gap, and its beam runs across at y 6.
        BlockState vertical = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        BlockState beam = vertical.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int z : new int[] {-7, 7}) {
            for (int y = 1; y <= 6; y++) {
                setBlock(level, base.offset(-2, y, z), vertical);
                setBlock(level, base.offset(2, y, z), vertical);
            }
            for (int x = -2; x <= 2; x++) {
                setBlock(level, base.offset(x, 6, z), beam);
            }
        }
    }

    /**
     * Two frames stand at z ±5. Their posts run y 1..9, so they reach the ceiling at y 10 with the
     * crossbeam just under it at y 9. A chain at y 8 hangs from the beam and carries a lantern
     * flagged as hanging at y 7.
     */
    private static void buildSupportFrames(WorldGenLevel level, BlockPos base) {
        BlockState vertical = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        BlockState beam = vertical.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);

        for (int z : new int[] {-5, 5}) {
            for (int y = 1; y <= 9; y++) {
                setBlock(level, base.offset(-7, y, z), vertical);
                setBlock(level, base.offset(7, y, z), vertical);
            }
            for (int x = -7; x <= 7; x++) {
                setBlock(level, base.offset(x, 9, z), beam);
            }
            setBlock(level, base.offset(1, 8, z), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(1, 7, z), Blocks.SOUL_LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, true));
        }
    }

    private static void prepareExcavationBed(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -7; x <= 7; x++) {
            for (int z = -3; z <= 3; z++) {
                // The roll divides the bed into 36% coarse dirt, 25% gravel, 17% rooted dirt and
                // 22% regular floor stone, which itself takes a second roll. For example, a roll
                // of 0.70 gives rooted dirt.
                float roll = random.nextFloat();
                BlockState state;
                if (roll < 0.36F) {
                    state = Blocks.COARSE_DIRT.defaultBlockState();
                } else if (roll < 0.61F) {
                    state = Blocks.GRAVEL.defaultBlockState();
                } else if (roll < 0.78F) {
                    state = Blocks.ROOTED_DIRT.defaultBlockState();
                } else {
                    state = chamberFloor(random);
                }
                setBlock(level, base.offset(x, 0, z), state);
            }
        }

        // The slab rows at z ±4 edge the bed. Later steps replace several of these slabs:
        // scaffolding at x -5, -2, 1, 4 and 6, the ladder at (7, 1, 4), and the work corner's
        // blocks at x -7..-5 on row 4.
        for (int x = -7; x <= 7; x++) {
            setBlock(level, base.offset(x, 1, -4), Blocks.SPRUCE_SLAB.defaultBlockState());
            setBlock(level, base.offset(x, 1, 4), Blocks.SPRUCE_SLAB.defaultBlockState());
        }
    }

    private static void buildGiantFossil(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The spine is 10 bones along x at y 2, set on the X axis. A vertical bone sits on top at
        // every even x (-4, -2, 0, 2, 4); because -5 % 2 is -1 in Java, odd negatives are skipped
        // as well.
        BlockState spine = Blocks.BONE_BLOCK.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int x = -5; x <= 4; x++) {
            setBlock(level, base.offset(x, 2, 0), spine);
            if (x % 2 == 0) {
                setBlock(level, base.offset(x, 3, 0), Blocks.BONE_BLOCK.defaultBlockState());
            }
        }

        // The tail steps down to y 1. The block at x -8 replaces a wall block of the west wall, so
        // the tail runs into the wall.
        setBlock(level, base.offset(-6, 2, 0), spine);
        setBlock(level, base.offset(-7, 1, 0), spine);
        setBlock(level, base.offset(-8, 1, 0), spine);

        // Each rib pair steps outward and downward from the spine: y 3..4 at |z| 1, y 2..3 at |z|
        // 2, and y 1..2 at |z| 3. That gives arches on both sides at x -3, 0 and 3.
        for (int ribX : new int[] {-3, 0, 3}) {
            for (int sign : new int[] {-1, 1}) {
                setBlock(level, base.offset(ribX, 3, sign), Blocks.BONE_BLOCK.defaultBlockState());
                setBlock(level, base.offset(ribX, 4, sign), Blocks.BONE_BLOCK.defaultBlockState());
                setBlock(level, base.offset(ribX, 2, sign * 2), Blocks.BONE_BLOCK.defaultBlockState());
                setBlock(level, base.offset(ribX, 3, sign * 2), Blocks.BONE_BLOCK.defaultBlockState());
                setBlock(level, base.offset(ribX, 1, sign * 3), Blocks.BONE_BLOCK.defaultBlockState());
                setBlock(level, base.offset(ribX, 2, sign * 3), Blocks.BONE_BLOCK.defaultBlockState());
            }
        }

        for (int x = 5; x <= 7; x++) {
            for (int y = 1; y <= 4; y++) {
                for (int z = -2; z <= 2; z++) {
                    // The skull is a 3 × 4 × 5 hollow box, with blocks only on its faces. The
                    // opening at x 5, z 0, y 1..2 faces the spine's end at x 4 and leaves the
                    // interior air reachable.
                    boolean shell = x == 5 || x == 7 || y == 1 || y == 4 || Math.abs(z) == 2;
                    boolean jawOpening = x == 5 && z == 0 && y <= 2;
                    if (shell && !jawOpening) {
                        // Each shell block rolls separately, so about 14% become calcite.
                        setBlock(level, base.offset(x, y, z), random.nextFloat() < 0.14F
                                ? Blocks.CALCITE.defaultBlockState()
                                : Blocks.BONE_BLOCK.defaultBlockState());
                    }
                }
            }
        }

        // These replace four shell blocks chosen by the random fill: two on the side faces (z ±2)
        // at y 3, and two on the far face at y 1.
        setBlock(level, base.offset(6, 3, -2), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        setBlock(level, base.offset(6, 3, 2), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        setBlock(level, base.offset(7, 1, -1), Blocks.QUARTZ_PILLAR.defaultBlockState());
        setBlock(level, base.offset(7, 1, 1), Blocks.QUARTZ_PILLAR.defaultBlockState());
    }

    private static void buildDigScaffolds(WorldGenLevel level, BlockPos base) {
        for (int z : new int[] {-4, 4}) {
            for (int x = -5; x <= 6; x++) {
                // For x -5..6, `x + 5` is never negative, so the modulo picks x -5, -2, 1 and 4.
                // Together with x 6, these are the five columns that also get the fences.
                if ((x + 5) % 3 == 0 || x == 6) {
                    for (int y = 1; y <= 2; y++) {
                        setBlock(level, base.offset(x, y, z), Blocks.SCAFFOLDING.defaultBlockState());
                    }
                }
                // Each platform is a continuous slab layer at y 3 from x -5 to 6. It rests on the
                // scaffolding columns, which are 2 high.
                setBlock(level, base.offset(x, 3, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            }
            for (int x : new int[] {-5, -2, 1, 4, 6}) {
                setBlock(level, base.offset(x, 4, z), Blocks.DARK_OAK_FENCE.defaultBlockState());
            }
        }

        for (int y = 1; y <= 3; y++) {
            // Facing west puts the ladder's back against the east wall at x 8, and it reaches up
            // beside the south platform's end at x 6.
            setBlock(level, base.offset(7, y, 4), Blocks.LADDER.defaultBlockState()
                    .setValue(LadderBlock.FACING, Direction.WEST));
        }
        setBlock(level, base.offset(-1, 4, -4), Blocks.CANDLE.defaultBlockState());
        setBlock(level, base.offset(3, 4, 4), Blocks.CANDLE.defaultBlockState());
    }

    /**
     * A gantry on row z -3: posts at x -7 and -5 rise to y 8, where a beam runs east to x 0. A
     * chain hangs from the beam down to a hopper at y 3, which rests on the top block of the x 0
     * rib at (0, 2, -3).
     */
    private static void buildArchaeologyCrane(WorldGenLevel level, BlockPos base) {
        BlockState vertical = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        for (int x : new int[] {-7, -5}) {
            for (int y = 1; y <= 8; y++) {
                setBlock(level, base.offset(x, y, -3), vertical);
            }
        }

        BlockState beam = vertical.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int x = -7; x <= 0; x++) {
            setBlock(level, base.offset(x, 8, -3), beam);
        }
        for (int y = 4; y <= 7; y++) {
            setBlock(level, base.offset(0, y, -3), Blocks.CHAIN.defaultBlockState());
        }
        setBlock(level, base.offset(0, 3, -3), Blocks.HOPPER.defaultBlockState());
        setBlock(level, base.offset(-7, 2, -2), Blocks.LEVER.defaultBlockState());
        setBlock(level, base.offset(-5, 7, -2), Blocks.REDSTONE_LAMP.defaultBlockState());
    }

    /**
     * The work corner stands in the south-west corner on rows z 4 and 5. The chest that `place`
     * adds at (-6, 1, 5) fills the gap between the loom and the bookshelf. The lectern at (-5, 1,
     * 4) replaces the lower scaffolding block of that column.
     */
    private static void buildCatalogOffice(WorldGenLevel level, BlockPos base) {
        setBlock(level, base.offset(-7, 1, 4), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(-6, 1, 4), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 4), Blocks.LECTERN.defaultBlockState());
        setBlock(level, base.offset(-7, 1, 5), Blocks.LOOM.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 5), Blocks.CHISELED_BOOKSHELF.defaultBlockState());
        setBlock(level, base.offset(-7, 2, 5), Blocks.WALL_TORCH.defaultBlockState());
    }

    /**
     * Fills the south gallery with rubble. The x range includes the gallery walls at ±3, so rubble
     * also replaces wall and post blocks. Each of the 14 columns fills with 82% probability, to a
     * height of 1..5 from y 1. For example, `nextInt` returning 2 fills y 1..3.
     */
    private static void buildCollapsedGallery(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z = 7; z <= 8; z++) {
            for (int x = -3; x <= 3; x++) {
                if (random.nextFloat() < 0.82F) {
                    int height = 1 + random.nextInt(5);
                    for (int y = 1; y <= height; y++) {
                        setBlock(level, base.offset(x, y, z), collapseBlock(random));
                    }
                }
            }
        }

        // These run after the rubble so they always show. The bone block at (0, 1, 7) also
        // replaces the gallery rail laid there.
        setBlock(level, base.offset(-2, 2, 8), Blocks.DEEPSLATE_COAL_ORE.defaultBlockState());
        setBlock(level, base.offset(2, 3, 8), Blocks.DEEPSLATE_IRON_ORE.defaultBlockState());
        setBlock(level, base.offset(0, 1, 7), Blocks.BONE_BLOCK.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Three of the five cobwebs, at x -8, z -6 (y 6, above the doorway) and x 8, replace wall
        // blocks rather than air.
        for (BlockPos pos : List.of(
                base.offset(-8, 5, -4),
                base.offset(-6, 4, 2),
                base.offset(-2, 7, 5),
                base.offset(2, 6, -6),
                base.offset(8, 4, 5))) {
            setBlock(level, pos, Blocks.COBWEB.defaultBlockState());
        }

        setBlock(level, base.offset(-6, 1, -2), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-4, 1, -2), Blocks.DECORATED_POT.defaultBlockState());
        setBlock(level, base.offset(5, 1, 3), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(-8, 3, 3), Blocks.DEEPSLATE_COAL_ORE.defaultBlockState());
        setBlock(level, base.offset(8, 2, -4), Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState());
        // When it is placed, this barrel replaces the lower block of the scaffolding column at x 6
        // on row -4.
        if (random.nextBoolean()) {
            setBlock(level, base.offset(6, 1, -4), Blocks.BARREL.defaultBlockState());
        }
    }

    /**
     * The chest is written before `configure` is called, so a chest block entity exists at `pos`.
     * `configure` receives both the vanilla table and this structure's loot profile.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> vanillaLootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, vanillaLootTable,
                StructureLootSupport.LootProfile.UNDERGROUND_FOSSIL_DIG);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Mob spots are at y 1 on open floor around the skeleton. The skeletons stand by the walls
        // and scaffolds, and the cave spiders stand close to the spine.
        List<BlockPos> skeletonPositions = List.of(
                base.offset(-6, 1, -3),
                base.offset(-6, 1, 3),
                base.offset(-2, 1, 5),
                base.offset(5, 1, -3),
                base.offset(7, 1, 3));
        List<BlockPos> caveSpiderPositions = List.of(
                base.offset(-4, 1, 1),
                base.offset(-1, 1, -1),
                base.offset(2, 1, 1),
                base.offset(4, 1, -1));

        spawnSkeletonExcavators(level, random, skeletonPositions,
                ModConfig.UNDERGROUND_FOSSIL_DIG_SKELETON_COUNT.get());
        spawnGroup(level, random, EntityType.CAVE_SPIDER, caveSpiderPositions,
                ModConfig.UNDERGROUND_FOSSIL_DIG_CAVE_SPIDER_COUNT.get());
    }

    private static void spawnSkeletonExcavators(WorldGenLevel level, RandomSource random,
            List<BlockPos> positions, int count) {
        // The index wraps with modulo, so a count larger than the list stacks extra mobs on spots
        // already used. For example, 7 skeletons use spots 0..4, then 0 and 1. A count of zero or
        // less spawns nothing.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            Mob skeleton = createMob(level, random, EntityType.SKELETON, pos);
            if (skeleton == null) {
                continue;
            }
            // The equipment is set after `createMob` has finalized the spawn, so it replaces
            // whatever finalization put in these slots. A zero drop chance means neither item is
            // dropped on death.
            skeleton.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
            skeleton.setDropChance(EquipmentSlot.HEAD, 0.0F);
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
            skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            finishSpawn(level, skeleton);
        }
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random,
            EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = createMob(level, random, type, pos);
            if (mob != null) {
                finishSpawn(level, mob);
            }
        }
    }

    private static <T extends Mob> T createMob(WorldGenLevel level, RandomSource random,
            EntityType<T> type, BlockPos pos) {
        // The entity is created against the server level behind the `WorldGenLevel`, and may be
        // null, which callers skip.
        T mob = type.create(level.getLevel());
        if (mob == null) {
            return null;
        }
        // The mob is centred on the block with a random yaw in [0, 360) and a level pitch.
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        // This fires Forge's finalize-spawn hook with the `STRUCTURE` spawn type and no spawn
        // data, using the local difficulty at `pos`. It runs before the mob is added to the level.
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                MobSpawnType.STRUCTURE, null);
        return mob;
    }

    private static void finishSpawn(WorldGenLevel level, Mob mob) {
        // Persistence keeps these mobs from despawning once no player is near. Passengers created
        // during finalization are added along with the mob.
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
    }

    /**
     * Each call uses one random float: 24% polished deepslate, 21% tuff, 17% cobbled deepslate and
     * 38% deepslate bricks.
     */
    private static BlockState chamberFloor(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.24F) {
            return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        } else if (roll < 0.45F) {
            return Blocks.TUFF.defaultBlockState();
        } else if (roll < 0.62F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    }

    /**
     * Splits 20% tuff, 18% cracked bricks, 18% cobbled deepslate and 44% tiles, from one float per
     * call.
     */
    private static BlockState chamberWall(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.20F) {
            return Blocks.TUFF.defaultBlockState();
        } else if (roll < 0.38F) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        } else if (roll < 0.56F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.DEEPSLATE_TILES.defaultBlockState();
    }

    /**
     * Splits 40% gravel, 32% cobbled deepslate and 28% tuff.
     */
    private static BlockState collapseBlock(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.40F) {
            return Blocks.GRAVEL.defaultBlockState();
        } else if (roll < 0.72F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.TUFF.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // `UPDATE_CLIENTS` alone sends the change to clients without notifying neighbouring
        // blocks, so nearby blocks do not react to each placement as it happens.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Carries the chosen floor Y. `inspectSite` signals "no usable site" with null rather than an
     * empty record.
     */
    private record Site(int floorY) {
    }
}
