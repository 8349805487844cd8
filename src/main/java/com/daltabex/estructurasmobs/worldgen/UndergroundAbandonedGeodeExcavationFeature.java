/*
 * Builds an abandoned excavation chamber with an amethyst geode deep underground, below a solid
 * surface column. place honours the config switch and hands off to placeAtSurface. That method
 * picks a floor height (the origin's own Y when ManualStructurePlacement reports forced placement,
 * otherwise a scan by inspectSite). It then runs the build steps in a fixed order around one base
 * position, so later steps overwrite blocks laid by earlier ones. It finishes with two loot
 * chests, a silverfish spawner and optional mobs. Every random choice draws from the single
 * RandomSource passed down, in call order.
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
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DetectorRailBlock;
import net.minecraft.world.level.block.LanternBlock;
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

public final class UndergroundAbandonedGeodeExcavationFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {

    /**
     * Half-extents of the area checked by isStableUndergroundSite, giving 19 by 17 columns. That
     * covers the carved chamber (x ±8, z ±6) and the access galleries that reach z ±8.
     */
    private static final int SITE_X_RADIUS = 9;
    private static final int SITE_Z_RADIUS = 8;
    /**
     * The ceiling layer sits this many blocks above the floor, leaving eight air layers (y 1 to 8)
     * inside the chamber.
     */
    private static final int ROOM_HEIGHT = 9;

    public UndergroundAbandonedGeodeExcavationFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // With the structure disabled nothing is placed, and the feature reports failure.
        if (!ModConfig.ENABLE_UNDERGROUND_ABANDONED_GEODE_EXCAVATION.get()) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // A forced placement skips every terrain check and puts the floor at the origin's Y;
        // otherwise a null result means no suitable depth was found.
        Site site = ManualStructurePlacement.isForced() ? new Site(origin.getY()) : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // All build offsets below are relative to this point: origin X and Z at the chosen floor
        // Y.
        BlockPos base = new BlockPos(origin.getX(), site.floorY(), origin.getZ());
        // The carve runs first because it fills the whole 17 by 13 volume with floor, ceiling,
        // walls and air, and the hollow inside the geode relies on that air. Later steps then
        // overwrite pieces of it. For example, the scaffolds replace the lower support posts at x
        // 7, and decorate may swap the assay cauldron for a hopper.
        carveExcavationChamber(level, random, base);
        buildAccessGalleries(level, random, base);
        buildSupportFrames(level, base);
        buildFracturedGeode(level, random, base);
        buildCrystalScaffolds(level, base);
        buildOreCrane(level, base);
        buildAssayStation(level, base);
        // Runs after buildAccessGalleries so its rubble lands in the south gallery that step has
        // just cleared.
        buildCollapsedGallery(level, random, base);
        decorate(level, random, base);

        // The first chest sits on the floor beside the assay station. The second rests at y 4, on
        // the spruce slab walkway that buildCrystalScaffolds lays at y 3.
        placeLoot(level, random, base.offset(-7, 1, 3), BuiltInLootTables.ABANDONED_MINESHAFT);
        placeLoot(level, random, base.offset(6, 4, 5), BuiltInLootTables.SIMPLE_DUNGEON);
        // The spawner goes inside the geode hollow, 2 blocks below its centre, between the two
        // upward-facing crystals.
        StructureSpawnerSupport.place(level, random, base.offset(3, 2, 0), EntityType.SILVERFISH);
        if (ModConfig.UNDERGROUND_GEODE_EXCAVATION_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A ServerLevel is queried with MOTION_BLOCKING_NO_LEAVES; any other level, such as a
        // generation region, uses the WORLD_SURFACE_WG heightmap.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int surfaceY = level.getHeight(heightmap, origin.getX(), origin.getZ());
        BlockPos surfaceGroundPos = new BlockPos(origin.getX(), surfaceY - 1, origin.getZ());
        BlockState surfaceGround = level.getBlockState(surfaceGroundPos);

        // The block under the surface column must be a full solid block with no fluid, so the site
        // is never placed under water or thin surface blocks.
        if (!surfaceGround.getFluidState().isEmpty() || !surfaceGround.isCollisionShapeFullBlock(level, surfaceGroundPos)) {
            return null;
        }

        // Candidate floors lie 32 to 64 blocks below the surface, and at least 14 above the world
        // bottom. Example: surface 70 with a bottom of -64 gives a range from 38 down to max(-50,
        // 6) = 6.
        int highestFloorY = surfaceY - 32;
        int lowestFloorY = Math.max(level.getMinBuildHeight() + 14, surfaceY - 64);
        // Rejects columns too near the world bottom to fit the range, and any case where the
        // ceiling would reach the build limit.
        if (highestFloorY <= lowestFloorY || highestFloorY + ROOM_HEIGHT >= level.getMaxBuildHeight()) {
            return null;
        }

        // Scans downward in steps of 3 and accepts the first stable depth. In the example above it
        // tries 38, 35 and so on down to 8, which is eleven floors.
        for (int floorY = highestFloorY; floorY >= lowestFloorY; floorY -= 3) {
            if (isStableUndergroundSite(level, origin, floorY, surfaceY)) {
                return new Site(floorY);
            }
        }

        return null;
    }

    private static boolean isStableUndergroundSite(WorldGenLevel level, BlockPos origin, int floorY, int surfaceY) {
        // At least 14 blocks of cover must sit above the ceiling layer; at the highest candidate
        // (surface minus 32) the cover is 23.
        if (surfaceY - (floorY + ROOM_HEIGHT) < 14) {
            return false;
        }

        // Columns in the checked area: 19 × 17 = 323.
        int footprint = (SITE_X_RADIUS * 2 + 1) * (SITE_Z_RADIUS * 2 + 1);
        int solidFloor = 0;
        int solidCeiling = 0;
        int solidWalls = 0;
        int wallSamples = 0;
        int fluidBlocks = 0;

        for (int x = -SITE_X_RADIUS; x <= SITE_X_RADIUS; x++) {
            for (int z = -SITE_Z_RADIUS; z <= SITE_Z_RADIUS; z++) {
                BlockPos floorPos = new BlockPos(origin.getX() + x, floorY, origin.getZ() + z);
                BlockPos ceilingPos = floorPos.above(ROOM_HEIGHT);
                if (level.getBlockState(floorPos).isCollisionShapeFullBlock(level, floorPos)) {
                    solidFloor++;
                }
                if (level.getBlockState(ceilingPos).isCollisionShapeFullBlock(level, ceilingPos)) {
                    solidCeiling++;
                }

                // Only the outer ring of columns counts as wall; there are 68 such columns, each
                // sampled at 8 heights, which gives 544 wall samples.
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

        // Any fluid in the interior rejects the site. The floor and ceiling each need 258 of 323
        // full blocks (integer 4/5), and the walls need 362 of 544 (integer 2/3).
        return fluidBlocks == 0
                && solidFloor >= footprint * 4 / 5
                && solidCeiling >= footprint * 4 / 5
                && solidWalls >= wallSamples * 2 / 3;
    }

    private static void carveExcavationChamber(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -6; z <= 6; z++) {
                setBlock(level, base.offset(x, 0, z), chamberFloor(random));
                setBlock(level, base.offset(x, ROOM_HEIGHT, z), chamberWall(random));
                for (int y = 1; y < ROOM_HEIGHT; y++) {
                    // The walls are the x ±8 and z ±6 rings. Doorways are 5 wide (|x| ≤ 2) and 4
                    // high, cut into the north and south walls only, and they line up with the
                    // access galleries.
                    boolean wall = Math.abs(x) == 8 || Math.abs(z) == 6;
                    boolean doorway = Math.abs(z) == 6 && Math.abs(x) <= 2 && y <= 4;
                    setBlock(level, base.offset(x, y, z), wall && !doorway ? chamberWall(random) : Blocks.AIR.defaultBlockState());
                }
            }
        }

        // The default rail shape runs north–south. This line at x -5 includes z -5, which the
        // east–west loop below then overwrites to form the corner.
        BlockState northSouthRail = Blocks.RAIL.defaultBlockState();
        for (int z = -5; z <= 5; z++) {
            setBlock(level, base.offset(-5, 1, z), northSouthRail);
        }
        BlockState eastWestRail = Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, RailShape.EAST_WEST);
        for (int x = -5; x <= 0; x++) {
            setBlock(level, base.offset(x, 1, -5), eastWestRail);
        }
        // The powered rail sits on the north–south line, with a redstone torch placed directly
        // west of it.
        setBlock(level, base.offset(-5, 1, 2), Blocks.POWERED_RAIL.defaultBlockState());
        setBlock(level, base.offset(-6, 1, 2), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    private static void buildAccessGalleries(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Tunnels two blocks deep run beyond each doorway (z ±7 and ±8). Each is 5 wide between
        // walls at |x| 3 and 5 high under a ceiling at y 6, with a rail down its centre at x 0.
        for (int z : new int[]{-8, -7, 7, 8}) {
            for (int x = -3; x <= 3; x++) {
                setBlock(level, base.offset(x, 0, z), chamberFloor(random));
                setBlock(level, base.offset(x, 6, z), chamberWall(random));
                for (int y = 1; y <= 5; y++) {
                    setBlock(level, base.offset(x, y, z), Math.abs(x) == 3 ? chamberWall(random) : Blocks.AIR.defaultBlockState());
                }
            }
            setBlock(level, base.offset(0, 1, z), Blocks.RAIL.defaultBlockState());
        }

        BlockState vertical = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        BlockState beam = vertical.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // A timber frame stands in the inner row of each gallery. The beam at y 5 overwrites the
        // tops of the two posts.
        for (int z : new int[]{-7, 7}) {
            for (int y = 1; y <= 5; y++) {
                setBlock(level, base.offset(-2, y, z), vertical);
                setBlock(level, base.offset(2, y, z), vertical);
            }
            for (int x = -2; x <= 2; x++) {
                setBlock(level, base.offset(x, 5, z), beam);
            }
        }
    }

    private static void buildSupportFrames(WorldGenLevel level, BlockPos base) {
        BlockState vertical = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        BlockState beam = vertical.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // Frames stand one block inside the west and east walls at z ±5. The beam at y 8 sits
        // directly beneath the ceiling layer, and a lantern hangs from it on a chain at x -3.
        for (int z : new int[]{-5, 5}) {
            for (int y = 1; y <= 8; y++) {
                setBlock(level, base.offset(-7, y, z), vertical);
                setBlock(level, base.offset(7, y, z), vertical);
            }
            for (int x = -7; x <= 7; x++) {
                setBlock(level, base.offset(x, 8, z), beam);
            }
            setBlock(level, base.offset(-3, 7, z), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(-3, 6, z), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
    }

    private static void buildFracturedGeode(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Centre of the geode: 3 east of base, 4 up. Offsets up to 4 keep it within x -1 to 7 and
        // y 0 to 8, inside the chamber.
        BlockPos center = base.offset(3, 4, 0);
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    int distance = dx * dx + dy * dy + dz * dz;
                    // Only squared distances from 7 to 17 form the shell. Cells nearer the centre
                    // keep the air left by the carve, which becomes the hollow.
                    if (distance < 7 || distance > 17) {
                        continue;
                    }

                    // Cuts a 3-wide, 5-high gap in the west side of the shell, facing the crane's
                    // hopper at x 0.
                    boolean fracturedEntrance = dx <= -2 && Math.abs(dz) <= 1 && dy >= -2 && dy <= 2;
                    if (fracturedEntrance) {
                        continue;
                    }

                    BlockState state;
                    // Layers by squared distance. 14 to 17 is an outer crust of basalt with 22%
                    // tuff, 11 to 13 is calcite, and 7 to 10 is amethyst with 18% budding.
                    // Example: offset (0,4,0) gives 16, so it lands in the crust; (2,2,0) gives 8,
                    // so amethyst.
                    if (distance >= 14) {
                        state = random.nextFloat() < 0.22F ? Blocks.TUFF.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState();
                    } else if (distance >= 11) {
                        state = Blocks.CALCITE.defaultBlockState();
                    } else {
                        state = random.nextFloat() < 0.18F ? Blocks.BUDDING_AMETHYST.defaultBlockState() : Blocks.AMETHYST_BLOCK.defaultBlockState();
                    }
                    setBlock(level, center.offset(dx, dy, dz), state);
                }
            }
        }

        // Each crystal sits in the hollow and faces away from an amethyst block. Example: (2,2,0)
        // is offset (-1,-2,0) from the centre, distance 5, and the block below it at distance 10
        // is amethyst, so it faces UP.
        placeCrystal(level, base.offset(2, 2, 0), Direction.UP);
        placeCrystal(level, base.offset(4, 2, 0), Direction.UP);
        placeCrystal(level, base.offset(3, 6, 0), Direction.DOWN);
        placeCrystal(level, base.offset(5, 4, 0), Direction.WEST);
        placeCrystal(level, base.offset(3, 4, 2), Direction.NORTH);
    }

    private static void placeCrystal(WorldGenLevel level, BlockPos pos, Direction facing) {
        setBlock(level, pos, Blocks.AMETHYST_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, facing));
    }

    private static void buildCrystalScaffolds(WorldGenLevel level, BlockPos base) {
        // Platforms run along z ±5 from x 0 to 7. Scaffolding stands at x 0, 3, 6 and 7 (x
        // divisible by 3, or 7) for y 1 to 2, a slab walkway spans y 3, and fence railings stand
        // at y 4.
        for (int z : new int[]{-5, 5}) {
            for (int x = 0; x <= 7; x++) {
                for (int y = 1; y <= 2; y++) {
                    if (x % 3 == 0 || x == 7) {
                        setBlock(level, base.offset(x, y, z), Blocks.SCAFFOLDING.defaultBlockState());
                    }
                }
                setBlock(level, base.offset(x, 3, z), Blocks.SPRUCE_SLAB.defaultBlockState());
            }
            setBlock(level, base.offset(0, 4, z), Blocks.SPRUCE_FENCE.defaultBlockState());
            setBlock(level, base.offset(3, 4, z), Blocks.SPRUCE_FENCE.defaultBlockState());
            setBlock(level, base.offset(7, 4, z), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
        for (int y = 1; y <= 3; y++) {
            // The ladder reaches up to the slab walkway from the inner side of the south platform.
            setBlock(level, base.offset(7, y, 4), Blocks.LADDER.defaultBlockState());
        }
        setBlock(level, base.offset(2, 4, -5), Blocks.CANDLE.defaultBlockState());
        setBlock(level, base.offset(5, 4, 5), Blocks.CANDLE.defaultBlockState());
    }

    private static void buildOreCrane(WorldGenLevel level, BlockPos base) {
        BlockState vertical = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        // Two posts straddle the rail line at x -5. The X-axis beam at y 7 caps them and extends
        // east to x 0, where a chain hangs down to the hopper at y 3.
        for (int x : new int[]{-6, -4}) {
            for (int y = 1; y <= 7; y++) {
                setBlock(level, base.offset(x, y, 0), vertical);
            }
        }
        BlockState beam = vertical.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int x = -6; x <= 0; x++) {
            setBlock(level, base.offset(x, 7, 0), beam);
        }
        for (int y = 4; y <= 6; y++) {
            setBlock(level, base.offset(0, y, 0), Blocks.CHAIN.defaultBlockState());
        }
        setBlock(level, base.offset(0, 3, 0), Blocks.HOPPER.defaultBlockState());
        setBlock(level, base.offset(-6, 2, 1), Blocks.LEVER.defaultBlockState());
        setBlock(level, base.offset(-4, 6, 1), Blocks.REDSTONE_LAMP.defaultBlockState());
    }

    private static void buildAssayStation(WorldGenLevel level, BlockPos base) {
        // A workstation cluster against the west wall. The cauldron at (-5,1,5) may later be
        // replaced by a hopper in decorate.
        setBlock(level, base.offset(-7, 1, 4), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(-6, 1, 4), Blocks.SMITHING_TABLE.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 4), Blocks.BLAST_FURNACE.defaultBlockState());
        setBlock(level, base.offset(-7, 2, 4), Blocks.BREWING_STAND.defaultBlockState());
        setBlock(level, base.offset(-6, 1, 5), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 5), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(-6, 2, 5), Blocks.WALL_TORCH.defaultBlockState());
    }

    private static void buildCollapsedGallery(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z = 7; z <= 8; z++) {
            for (int x = -3; x <= 3; x++) {
                // Each of the 14 columns in the south gallery has an 80% chance of a rubble pile 1
                // to 5 blocks tall, which can bury the gallery rail and posts.
                if (random.nextFloat() < 0.8F) {
                    int height = 1 + random.nextInt(5);
                    for (int y = 1; y <= height; y++) {
                        setBlock(level, base.offset(x, y, z), collapseBlock(random));
                    }
                }
            }
        }
        // These ores and the moss are placed after the random rubble, so they are always present;
        // the moss replaces the gallery rail at (0,1,7).
        setBlock(level, base.offset(-2, 2, 8), Blocks.DEEPSLATE_LAPIS_ORE.defaultBlockState());
        setBlock(level, base.offset(2, 3, 8), Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState());
        setBlock(level, base.offset(0, 1, 7), Blocks.MOSS_BLOCK.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Several of these positions lie in the chamber walls, such as x -8, x 8 and z -6 above
        // the doorway height, so those cobwebs replace wall blocks.
        for (BlockPos pos : List.of(
                base.offset(-8, 5, -4),
                base.offset(-7, 3, 2),
                base.offset(-2, 7, 5),
                base.offset(1, 6, -6),
                base.offset(8, 4, 5))) {
            setBlock(level, pos, Blocks.COBWEB.defaultBlockState());
        }

        setBlock(level, base.offset(-6, 1, -3), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-4, 1, -3), Blocks.CAULDRON.defaultBlockState());
        // Both ores replace wall blocks, on the north and east walls respectively.
        setBlock(level, base.offset(-7, 3, -6), Blocks.DEEPSLATE_IRON_ORE.defaultBlockState());
        setBlock(level, base.offset(8, 2, -4), Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState());
        // Replaces one segment of the east–west rail line with a detector rail of the same shape.
        setBlock(level, base.offset(-1, 1, -5), Blocks.DETECTOR_RAIL.defaultBlockState().setValue(DetectorRailBlock.SHAPE, RailShape.EAST_WEST));
        // A coin flip decides whether a hopper replaces the assay station's cauldron.
        if (random.nextBoolean()) {
            setBlock(level, base.offset(-5, 1, 5), Blocks.HOPPER.defaultBlockState());
        }
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> vanillaLootTable) {
        // The chest is placed before configure runs, so that call receives a position already
        // holding a chest, along with the vanilla table key and the geode excavation profile.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(
                level,
                random,
                pos,
                vanillaLootTable,
                StructureLootSupport.LootProfile.UNDERGROUND_GEODE_EXCAVATION
        );
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The silverfish start points all lie inside the geode hollow. The zombie points are on
        // the chamber floor, on its western side.
        List<BlockPos> silverfishPositions = List.of(
                base.offset(2, 2, -1),
                base.offset(4, 2, 1),
                base.offset(3, 3, -2),
                base.offset(3, 4, 1),
                base.offset(2, 3, 1)
        );
        List<BlockPos> zombiePositions = List.of(
                base.offset(-3, 1, -3),
                base.offset(-6, 1, 2),
                base.offset(-3, 1, 4),
                base.offset(-4, 1, 5),
                base.offset(-3, 1, 3)
        );

        spawnGroup(level, random, EntityType.SILVERFISH, silverfishPositions, ModConfig.UNDERGROUND_GEODE_EXCAVATION_SILVERFISH_COUNT.get());
        spawnZombieMiners(level, random, zombiePositions, ModConfig.UNDERGROUND_GEODE_EXCAVATION_ZOMBIE_COUNT.get());
    }

    private static void spawnZombieMiners(WorldGenLevel level, RandomSource random, List<BlockPos> positions, int count) {
        // Positions are reused in a cycle: with 7 zombies, indices 5 and 6 reuse the first two
        // points. A count of 0 or less spawns nothing.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            Mob zombie = createMob(level, random, EntityType.ZOMBIE, pos);
            // Skipped entirely if the entity type could not be created.
            if (zombie == null) {
                continue;
            }

            // Gear is set after createMob has finalized the spawn, so it replaces whatever that
            // step put in those slots. A drop chance of 0 means killing them does not yield the
            // gear.
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
            zombie.setDropChance(EquipmentSlot.HEAD, 0.0F);
            zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
            zombie.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            finishSpawn(level, zombie);
        }
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = createMob(level, random, type, pos);
            if (mob != null) {
                finishSpawn(level, mob);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static <T extends Mob> T createMob(WorldGenLevel level, RandomSource random, EntityType<T> type, BlockPos pos) {
        // The entity is created in the server level behind the generation level.
        T mob = type.create(level.getLevel());
        if (mob == null) {
            return null;
        }

        // Centres the mob in its block column with a random yaw from 0 to 360 degrees and a level
        // pitch.
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        // Runs Forge's finalize-spawn handling with the STRUCTURE spawn type and no group data,
        // scaled by local difficulty.
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        return mob;
    }

    private static void finishSpawn(WorldGenLevel level, Mob mob) {
        // Marks the mob as persistent so it stays when players are far away.
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
    }

    private static BlockState chamberFloor(RandomSource random) {
        // 24% polished deepslate, 21% tuff, 15% cobbled deepslate, and the remaining 40% deepslate
        // bricks.
        float roll = random.nextFloat();
        if (roll < 0.24F) {
            return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        }
        if (roll < 0.45F) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (roll < 0.60F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    }

    private static BlockState chamberWall(RandomSource random) {
        // 20% tuff, 18% cracked bricks, 18% cobbled deepslate, and the remaining 44% deepslate
        // tiles.
        float roll = random.nextFloat();
        if (roll < 0.20F) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (roll < 0.38F) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.56F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.DEEPSLATE_TILES.defaultBlockState();
    }

    private static BlockState collapseBlock(RandomSource random) {
        // 38% gravel, 32% cobbled deepslate and 30% tuff.
        float roll = random.nextFloat();
        if (roll < 0.38F) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        if (roll < 0.70F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.TUFF.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without the neighbor-notification flag.
        level.setBlock(pos, state, 2);
    }

    /**
     * Holds only the chosen floor height; inspectSite returns null instead when no depth
     * qualifies.
     */
    private record Site(int floorY) {
    }
}
