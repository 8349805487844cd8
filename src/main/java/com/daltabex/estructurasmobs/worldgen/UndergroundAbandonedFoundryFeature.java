/*
 * Builds an abandoned underground foundry: a carved stone hall with side galleries, timber frames,
 * a smelting bench, an ore lift, rubble, loot chests, a spawner and, optionally, equipped mobs.
 * place checks a config switch and then calls placeAtSurface. placeAtSurface either uses the
 * origin's Y as the floor when manual placement is forced, or scans below the terrain surface for
 * a solid, mostly dry cavity. The builders then run in a fixed order through one setBlock helper.
 * Later steps overwrite blocks written by earlier ones, so reordering them changes the result. All
 * positions are offsets from a base at the chosen floor level in the origin's column.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

public final class UndergroundAbandonedFoundryFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-extents of the area sampled by isStableUndergroundSite: 17 by 15 columns. In x this is
     * one block wider than the carved hall on each side; in z it reaches the galleries' outer rows
     * at z = ±7.
     */
    private static final int SITE_X_RADIUS = 8;
    private static final int SITE_Z_RADIUS = 7;
    /**
     * Offset from the floor layer to the ceiling layer. The hall's air and walls fill offsets 1
     * through 6, and the site check and the build-limit test use the same value.
     */
    private static final int ROOM_HEIGHT = 7;

    public UndergroundAbandonedFoundryFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModConfig.ENABLE_UNDERGROUND_ABANDONED_FOUNDRY.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // A forced manual placement skips every terrain check and uses the origin's own Y as the
        // floor. It builds wherever the origin is, without the depth, solidity or fluid tests.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY())
                : inspectSite(level, origin);
        if (site == null) {
            return false;
        }
        // Only the floor height comes from the site; x and z stay those of the origin, so the
        // scanned columns and the built structure share the same centre.
        BlockPos base = new BlockPos(origin.getX(), site.floorY(), origin.getZ());

        carveFoundryHall(level, random, base);
        buildSideGalleries(level, random, base);
        buildSupportFrames(level, base);
        buildSmeltingLine(level, random, base);
        buildOreLift(level, base);
        buildCollapsedSections(level, random, base);
        decorate(level, random, base);

        // Chests are placed after the rubble and decoration passes. The chest at (5, 1, -3) lies
        // inside the corner rubble area, so it overwrites whatever rubble landed there.
        placeLoot(level, random, base.offset(-5, 1, 3), BuiltInLootTables.ABANDONED_MINESHAFT);
        placeLoot(level, random, base.offset(5, 1, -3), BuiltInLootTables.SIMPLE_DUNGEON);
        StructureSpawnerSupport.place(level, random, base.offset(6, 1, 3), EntityType.ZOMBIE);
        // The spawner above is always placed; this switch only controls the one-time mobs created
        // during generation.
        if (ModConfig.UNDERGROUND_FOUNDRY_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // Outside a worldgen region, the live level's leaf-ignoring motion-blocking heightmap is
        // read; during generation, the worldgen surface heightmap is read. Either gives the first
        // Y above the top block, which is why the block checked below sits at surfaceY - 1.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int surfaceY = level.getHeight(heightmap, origin.getX(), origin.getZ());
        BlockPos surfaceGroundPos = new BlockPos(origin.getX(), surfaceY - 1, origin.getZ());
        BlockState surfaceGround = level.getBlockState(surfaceGroundPos);
        // Rejects columns whose top block holds a fluid (waterlogged blocks included) or lacks a
        // full collision box, so the foundry is only dug under solid ground.
        if (!surfaceGround.getFluidState().isEmpty() || !surfaceGround.isCollisionShapeFullBlock(level, surfaceGroundPos)) {
            return null;
        }

        // Candidate floors lie 20 to 46 blocks below the surface and at least 12 above the world
        // bottom. With surfaceY 64 and a bottom of -64, the range is 44 down to 18, so nine floors
        // are tried: 44, 41, and so on down to 20.
        int highestFloorY = surfaceY - 20;
        int lowestFloorY = Math.max(level.getMinBuildHeight() + 12, surfaceY - 46);
        // Fails when the clamped range is empty or when the tallest candidate room would reach the
        // build limit. For example, surfaceY -40 at bottom -64 gives a highest floor of -60, which
        // is not above the lowest floor of -52.
        if (highestFloorY <= lowestFloorY || highestFloorY + ROOM_HEIGHT >= level.getMaxBuildHeight()) {
            return null;
        }

        // Scan downward in steps of 3 for the first solid, dry cavity.
        for (int floorY = highestFloorY; floorY >= lowestFloorY; floorY -= 3) {
            // The highest candidate that passes wins, so the foundry sits as close to the surface
            // as the checks allow.
            if (isStableUndergroundSite(level, origin, floorY, surfaceY)) {
                return new Site(floorY);
            }
        }
        return null;
    }

    private static boolean isStableUndergroundSite(WorldGenLevel level, BlockPos origin, int floorY, int surfaceY) {
        // Requires at least 8 blocks between the ceiling layer and the surface. With floorY at
        // surfaceY - 20, the margin is 13.
        if (surfaceY - (floorY + ROOM_HEIGHT) < 8) {
            return false;
        }

        // Counters over the 17 by 15 sample. footprint counts columns (255). solidFloor and
        // solidCeiling count full blocks on those two layers. The wall and fluid counters cover
        // heights 1 to 6.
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
                // Edge columns form the sample's rim: 60 of the 255 columns, giving 360 wall
                // samples across the six interior heights.
                boolean edge = Math.abs(x) == SITE_X_RADIUS || Math.abs(z) == SITE_Z_RADIUS;
                for (int y = 1; y < ROOM_HEIGHT; y++) {
                    BlockPos pos = floorPos.above(y);
                    // Fluids are counted in every column, not only the rim, so water or lava
                    // anywhere inside the cavity counts against the site.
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

        // With 255 columns, integer division gives thresholds of 191 solid floor blocks and 191
        // solid ceiling blocks. Walls need 216 of the 360 samples, and at most 2 fluid cells are
        // allowed among 1530.
        return fluidBlocks <= 2
                && solidFloor >= footprint * 3 / 4
                && solidCeiling >= footprint * 3 / 4
                && solidWalls >= wallSamples * 3 / 5;
    }

    private static void carveFoundryHall(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Replaces every block of a 15 by 11 box. The floor and ceiling layers get random stone,
        // edge columns get wall stone for heights 1 to 6, and the interior becomes air, clearing
        // whatever the cavity held.
        for (int x = -7; x <= 7; x++) {
            for (int z = -5; z <= 5; z++) {
                setBlock(level, base.offset(x, 0, z), floorStone(random));
                setBlock(level, base.offset(x, ROOM_HEIGHT, z), ceilingStone(random));
                for (int y = 1; y < ROOM_HEIGHT; y++) {
                    boolean wall = Math.abs(x) == 7 || Math.abs(z) == 5;
                    setBlock(level, base.offset(x, y, z), wall ? wallStone(random) : Blocks.AIR.defaultBlockState());
                }
            }
        }

        // The rail line runs along x = 0 and is laid after carving, so its end pieces at z = ±5
        // replace the bottom wall blocks there.
        for (int z = -5; z <= 5; z++) {
            setBlock(level, base.offset(0, 1, z), Blocks.RAIL.defaultBlockState());
        }

        // Powered rails replace the plain rail at z = ±4, each with a redstone torch beside it in
        // the neighbouring x column.
        setBlock(level, base.offset(0, 1, -4), Blocks.POWERED_RAIL.defaultBlockState());
        setBlock(level, base.offset(0, 1, 4), Blocks.POWERED_RAIL.defaultBlockState());
        setBlock(level, base.offset(1, 1, -4), Blocks.REDSTONE_TORCH.defaultBlockState());
        setBlock(level, base.offset(-1, 1, 4), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    private static void buildSideGalleries(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Galleries are 5 wide (x -2 to 2) and 4 tall, two rows deep beyond each end of the hall.
        // Their ceiling layer sits at offset 5, below the hall's 7.
        for (int z : new int[]{-7, -6, 6, 7}) {
            for (int x = -2; x <= 2; x++) {
                setBlock(level, base.offset(x, 0, z), floorStone(random));
                setBlock(level, base.offset(x, 5, z), ceilingStone(random));
                for (int y = 1; y <= 4; y++) {
                    boolean wall = Math.abs(x) == 2;
                    setBlock(level, base.offset(x, y, z), wall ? wallStone(random) : Blocks.AIR.defaultBlockState());
                }
            }
            setBlock(level, base.offset(0, 1, z), Blocks.RAIL.defaultBlockState());
        }

        // Log posts at x = ±2 in the inner gallery rows z = ±6 replace the wall stone set by the
        // loop above.
        for (int x : new int[]{-2, 2}) {
            for (int y = 1; y <= 4; y++) {
                setBlock(level, base.offset(x, y, -6), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                setBlock(level, base.offset(x, y, 6), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            }
        }

        // Beams along x at height 4 overwrite that layer across the full width of both inner rows,
        // air cells included, and top the posts.
        BlockState beam = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int x = -2; x <= 2; x++) {
            setBlock(level, base.offset(x, 4, -6), beam);
            setBlock(level, base.offset(x, 4, 6), beam);
        }
    }

    private static void buildSupportFrames(WorldGenLevel level, BlockPos base) {
        BlockState vertical = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        BlockState horizontal = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // Three frames stand at z -4, 0 and 4. Each has two posts at x = ±6, just inside the
        // walls, joined by a beam along x in the top air layer at height 6. Fences at x = ±5 sit
        // under the beam.
        for (int z : new int[]{-4, 0, 4}) {
            for (int y = 1; y <= 6; y++) {
                setBlock(level, base.offset(-6, y, z), vertical);
                setBlock(level, base.offset(6, y, z), vertical);
            }
            for (int x = -6; x <= 6; x++) {
                setBlock(level, base.offset(x, 6, z), horizontal);
            }
            setBlock(level, base.offset(-5, 5, z), Blocks.SPRUCE_FENCE.defaultBlockState());
            setBlock(level, base.offset(5, 5, z), Blocks.SPRUCE_FENCE.defaultBlockState());
        }

        // Hanging lanterns need the HANGING property set. The chain above each lantern links it to
        // the centre of the beam at height 6.
        for (int z : new int[]{-4, 0, 4}) {
            setBlock(level, base.offset(0, 5, z), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(0, 4, z), Blocks.LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, true));
        }
    }

    private static void buildSmeltingLine(WorldGenLevel level, RandomSource random, BlockPos base) {
        // A bench of random bricks on the west side at height 1. It runs after the frames, so it
        // replaces the post base at (-6, 1, 0).
        for (int x = -6; x <= -3; x++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(x, 1, z), random.nextBoolean()
                        ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                        : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
            }
        }

        for (int z = -1; z <= 1; z++) {
            setBlock(level, base.offset(-3, 2, z), Blocks.BLAST_FURNACE.defaultBlockState());
            setBlock(level, base.offset(-4, 2, z), Blocks.FURNACE.defaultBlockState());
        }
        setBlock(level, base.offset(-5, 2, 0), Blocks.LAVA_CAULDRON.defaultBlockState());
        setBlock(level, base.offset(-6, 2, -2), Blocks.SMITHING_TABLE.defaultBlockState());
        setBlock(level, base.offset(-6, 2, 2), Blocks.ANVIL.defaultBlockState());

        // Two brick pillars and a top row at x = -5 frame the lava cauldron. The top row at height
        // 5 replaces the fence that buildSupportFrames set at (-5, 5, 0).
        for (int y = 2; y <= 5; y++) {
            setBlock(level, base.offset(-5, y, -2), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            setBlock(level, base.offset(-5, y, 2), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        for (int z = -2; z <= 2; z++) {
            setBlock(level, base.offset(-5, 5, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        setBlock(level, base.offset(-5, 4, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(-4, 4, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
    }

    private static void buildOreLift(WorldGenLevel level, BlockPos base) {
        // Spruce lift frame at x = 4: posts at z = ±2, a crossbeam along z at height 5, and a
        // chain from the beam down to a cauldron at floor level.
        BlockState vertical = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        BlockState crossBeam = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);

        for (int y = 1; y <= 5; y++) {
            setBlock(level, base.offset(4, y, -2), vertical);
            setBlock(level, base.offset(4, y, 2), vertical);
        }
        for (int z = -2; z <= 2; z++) {
            setBlock(level, base.offset(4, 5, z), crossBeam);
        }
        for (int y = 2; y <= 4; y++) {
            setBlock(level, base.offset(4, y, 0), Blocks.CHAIN.defaultBlockState());
        }
        setBlock(level, base.offset(4, 1, 0), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(5, 1, 1), Blocks.RAW_IRON_BLOCK.defaultBlockState());
        setBlock(level, base.offset(5, 1, -1), Blocks.RAW_COPPER_BLOCK.defaultBlockState());
        setBlock(level, base.offset(3, 1, 2), Blocks.BARREL.defaultBlockState());
    }

    private static void buildCollapsedSections(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Rubble 1 to 3 blocks high fills the north gallery and the hall's north wall row (z -7 to
        // -5). It buries the gallery's rail, the lower parts of its posts and some wall blocks.
        for (int z = -7; z <= -5; z++) {
            for (int x = -2; x <= 2; x++) {
                int height = 1 + random.nextInt(3);
                for (int y = 1; y <= height; y++) {
                    setBlock(level, base.offset(x, y, z), collapseBlock(random));
                }
            }
        }

        for (int x = 5; x <= 7; x++) {
            for (int z = -5; z <= -3; z++) {
                // Each cell of the north-east corner gets rubble about 62% of the time, and half
                // of those get a second layer.
                if (random.nextFloat() < 0.62F) {
                    setBlock(level, base.offset(x, 1, z), collapseBlock(random));
                    if (random.nextBoolean()) {
                        setBlock(level, base.offset(x, 2, z), collapseBlock(random));
                    }
                }
            }
        }

        // Ores are placed after the rubble, so they replace whatever rubble, air or wall block the
        // collapse left at those cells.
        setBlock(level, base.offset(1, 1, -7), Blocks.IRON_ORE.defaultBlockState());
        setBlock(level, base.offset(-1, 2, -7), Blocks.DEEPSLATE_IRON_ORE.defaultBlockState());
        setBlock(level, base.offset(2, 3, -7), Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Five fixed cobweb spots that overwrite anything built there earlier; one of them, (2, 2,
        // -5), falls on the hall's north wall row.
        for (BlockPos pos : List.of(base.offset(-6, 2, -4), base.offset(6, 3, 4), base.offset(-2, 5, 3),
                base.offset(2, 2, -5), base.offset(6, 2, -2))) {
            setBlock(level, pos, Blocks.COBWEB.defaultBlockState());
        }

        // Each of the three spots independently gets a barrel or a crafting table with even odds;
        // the barrel placed by buildOreLift is a separate, fixed one.
        for (BlockPos pos : List.of(base.offset(-2, 1, 2), base.offset(2, 1, -2), base.offset(6, 1, -1))) {
            setBlock(level, pos, random.nextBoolean()
                    ? Blocks.BARREL.defaultBlockState()
                    : Blocks.CRAFTING_TABLE.defaultBlockState());
        }

        setBlock(level, base.offset(-2, 1, -4), Blocks.TNT.defaultBlockState());
        setBlock(level, base.offset(2, 1, 4), Blocks.TNT.defaultBlockState());
        setBlock(level, base.offset(2, 1, 3), Blocks.OAK_SIGN.defaultBlockState());
        // The detector rail lands in the south gallery's inner row, beside that row's plain rail
        // at x = 0.
        setBlock(level, base.offset(-1, 1, 6), Blocks.DETECTOR_RAIL.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> vanillaLootTable) {
        // The chest is set first so StructureLootSupport has the chest at pos to work on. Both the
        // vanilla table and the foundry profile are passed through.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, vanillaLootTable,
                StructureLootSupport.LootProfile.UNDERGROUND_FOUNDRY);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Fixed spawn points at height 1. Counts come from config and may exceed the number of
        // points.
        List<BlockPos> zombiePositions = List.of(
                base.offset(-4, 1, 4),
                base.offset(4, 1, 4),
                base.offset(-2, 1, -3),
                base.offset(2, 1, 3),
                base.offset(5, 1, -2),
                base.offset(-5, 1, -3));
        List<BlockPos> spiderPositions = List.of(
                base.offset(-5, 1, -4),
                base.offset(5, 1, 4),
                base.offset(2, 1, -4),
                base.offset(-2, 1, 4));

        spawnZombieMiners(level, random, zombiePositions, ModConfig.UNDERGROUND_FOUNDRY_ZOMBIE_COUNT.get());
        spawnGroup(level, random, EntityType.CAVE_SPIDER, spiderPositions, ModConfig.UNDERGROUND_FOUNDRY_CAVE_SPIDER_COUNT.get());
    }

    private static void spawnZombieMiners(WorldGenLevel level, RandomSource random, List<BlockPos> positions, int count) {
        // Positions repeat cyclically. With 6 points and a count of 8, the seventh and eighth
        // zombies reuse the first two points; a count of 0 or less spawns none.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            Mob zombie = createMob(level, random, EntityType.ZOMBIE, pos);
            if (zombie == null) {
                continue;
            }
            // Gear is set after createMob so it replaces whatever the finalize step put in these
            // slots. A drop chance of zero means it is never dropped on death.
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            zombie.setDropChance(EquipmentSlot.HEAD, 0.0F);
            // 30% chance of an iron pickaxe, otherwise stone.
            zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(random.nextFloat() < 0.3F
                    ? Items.IRON_PICKAXE
                    : Items.STONE_PICKAXE));
            zombie.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            finishSpawn(level, zombie);
        }
    }

    /**
     * Same cyclic placement as the zombie loop, without gear. For example, 6 cave spiders over 4
     * points put two spiders on each of the first two points.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type,
            List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = createMob(level, random, type, pos);
            if (mob == null) {
                continue;
            }
            finishSpawn(level, mob);
        }
    }

    private static <T extends Mob> T createMob(WorldGenLevel level, RandomSource random, EntityType<T> type, BlockPos pos) {
        // Entities are created against the underlying server level. A null result leaves that slot
        // empty, because both callers skip it.
        T mob = type.create(level.getLevel());
        if (mob == null) {
            return null;
        }
        // Centres the mob on the block in x and z, with a random yaw from 0 to 360 degrees and
        // level pitch.
        mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
        // Runs Forge's finalize-spawn hook with the STRUCTURE reason, no spawn data, and the local
        // difficulty at pos.
        ForgeEventFactory.onFinalizeSpawn(
                mob,
                level,
                level.getCurrentDifficultyAt(pos),
                MobSpawnType.STRUCTURE,
                null);
        return mob;
    }

    private static void finishSpawn(WorldGenLevel level, Mob mob) {
        // Persistence keeps these generation-time mobs from despawning when players are far away.
        // Adding with passengers also inserts any riders the finalize step attached.
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
    }

    private static BlockState floorStone(RandomSource random) {
        // Cumulative bands: 20% tuff, 22% cobbled deepslate, 18% andesite, 40% stone.
        float roll = random.nextFloat();
        if (roll < 0.2F) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        if (roll < 0.6F) {
            return Blocks.ANDESITE.defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }

    private static BlockState wallStone(RandomSource random) {
        // Cumulative bands: 18% cracked deepslate bricks, 20% tuff, 20% deepslate bricks, 42%
        // stone bricks.
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.38F) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (roll < 0.58F) {
            return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static BlockState ceilingStone(RandomSource random) {
        // Overall about 44% tuff: 30% directly, plus 20% of the remaining 70%.
        return random.nextFloat() < 0.3F ? Blocks.TUFF.defaultBlockState() : wallStone(random);
    }

    private static BlockState collapseBlock(RandomSource random) {
        // Cumulative bands: 38% gravel, 28% cobbled deepslate, 34% cobblestone.
        float roll = random.nextFloat();
        if (roll < 0.38F) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        if (roll < 0.66F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.COBBLESTONE.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends each change to clients but leaves out flag 1, so none of the structure's
        // writes fire neighbour block updates.
        level.setBlock(pos, state, 2);
    }

    /**
     * Holds the chosen floor Y. inspectSite returns null instead of a Site when no depth
     * qualifies.
     */
    private record Site(int floorY) {
    }
}
