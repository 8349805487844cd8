/*
 * Builds an abandoned powder magazine buried 28 to 56 blocks below the surface: a stone hall with
 * a rail line, four loading-gallery rows, timber frames, a TNT vault, a supervisor office, a
 * ventilation rig and a rubble-choked exit, then chests, a creeper spawner and optional mobs.
 * Worldgen enters through place, which checks the config toggle and delegates to placeAtSurface.
 * That method takes its floor height from the origin when manual placement is forced, or from
 * inspectSite otherwise. The builders then run in a fixed order from one base position, and later
 * steps overwrite earlier blocks wherever they overlap.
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

/**
 * Usable both as an unconfigured worldgen feature and through the ManuallyPlaceableStructure entry
 * point placeAtSurface.
 */
public final class UndergroundAbandonedPowderMagazineFeature extends Feature<NoneFeatureConfiguration>
    implements ManuallyPlaceableStructure {
    /**
     * Half-widths of the area sampled by isStableUndergroundSite: 17 by 15 columns, one block
     * wider on X than the hall's walls at x = ±7, and reaching the gallery rows at z = ±7 on Z.
     */
    private static final int SITE_X_RADIUS = 8;
    private static final int SITE_Z_RADIUS = 7;
    /**
     * Vertical distance from the floor layer (y = 0) to the ceiling layer (y = 7), leaving six
     * open layers in the hall.
     */
    private static final int ROOM_HEIGHT = 7;

    public UndergroundAbandonedPowderMagazineFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When disabled, nothing is written and the feature reports failure.
        if (!ModConfig.ENABLE_UNDERGROUND_ABANDONED_POWDER_MAGAZINE.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement treats the origin's own Y as the floor and skips every terrain check.
        Site site = ManualStructurePlacement.isForced() ? new Site(origin.getY()) : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // Only the Y comes from the site; X and Z stay at the origin, and every builder offsets
        // from this point.
        BlockPos base = new BlockPos(origin.getX(), site.floorY(), origin.getZ());
        // The hall is carved first so the later builders can fill its air; reordering these calls
        // changes which block survives at each overlap.
        carveMagazineHall(level, random, base);
        buildLoadingGalleries(level, random, base);
        buildSupportFrames(level, base);
        buildPowderVault(level, random, base);
        buildSupervisorOffice(level, random, base);
        buildVentilationRig(level, base);
        // Runs after the galleries so its rubble fills their freshly carved air.
        buildCollapsedExit(level, random, base);
        decorate(level, random, base);
        // This chest replaces the TNT that buildPowderVault put at this spot.
        placeLoot(level, random, base.offset(-5, 1, 2), BuiltInLootTables.ABANDONED_MINESHAFT);
        placeLoot(level, random, base.offset(5, 1, 1), BuiltInLootTables.SIMPLE_DUNGEON);
        // The spawner is placed whether or not the mob option below is enabled.
        StructureSpawnerSupport.place(level, random, base.offset(-5, 1, 0), EntityType.CREEPER);
        if (ModConfig.UNDERGROUND_POWDER_MAGAZINE_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    /**
     * Returns the first acceptable floor height, or null when the surface is unsuitable or no
     * candidate passes.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A live ServerLevel is read with the leaf-ignoring heightmap; any other level uses the
        // worldgen surface heightmap.
        Heightmap.Types heightmap = level instanceof ServerLevel
            ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
            : Heightmap.Types.WORLD_SURFACE_WG;
        int surfaceY = level.getHeight(heightmap, origin.getX(), origin.getZ());
        // The heightmap gives the first free Y, so the block just below it is the ground surface.
        BlockPos surfaceGroundPos = new BlockPos(origin.getX(), surfaceY - 1, origin.getZ());
        BlockState surfaceGround = level.getBlockState(surfaceGroundPos);
        // Rejects fluid or non-full-cube ground before any underground sampling is done.
        if (!surfaceGround.getFluidState().isEmpty()
            || !surfaceGround.isCollisionShapeFullBlock(level, surfaceGroundPos)) {
            return null;
        }

        // Candidates run from 28 down to 56 blocks below the surface, kept at least 12 blocks
        // above the world bottom. Example: surfaceY 64 in a world starting at -64 gives 36 down to
        // max(-52, 8) = 8, so floors 36, 33, ..., 9 are tried, ten in all.
        int highestFloorY = surfaceY - 28;
        int lowestFloorY = Math.max(level.getMinBuildHeight() + 12, surfaceY - 56);
        // Also rejects a range whose top room would reach the build limit.
        if (highestFloorY <= lowestFloorY || highestFloorY + ROOM_HEIGHT >= level.getMaxBuildHeight()) {
            return null;
        }

        // Search downwards in steps of 3 for the first stable floor level.
        for (int floorY = highestFloorY; floorY >= lowestFloorY; floorY -= 3) {
            if (isStableUndergroundSite(level, origin, floorY, surfaceY)) {
                return new Site(floorY);
            }
        }

        return null;
    }

    /**
     * Samples every column of the 17 by 15 footprint at the floor, at the ceiling and at each of
     * the six layers in between.
     */
    private static boolean isStableUndergroundSite(WorldGenLevel level, BlockPos origin, int floorY, int surfaceY) {
        int ceilingY = floorY + ROOM_HEIGHT;
        // Requires at least 12 blocks of cover between the ceiling layer and the surface.
        if (surfaceY - ceilingY < 12) {
            return false;
        }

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

                // Only the outermost ring of columns counts as wall samples.
                boolean edge = Math.abs(x) == SITE_X_RADIUS || Math.abs(z) == SITE_Z_RADIUS;
                for (int y = 1; y < ROOM_HEIGHT; y++) {
                    BlockPos pos = floorPos.above(y);
                    // Fluid anywhere in the sampled volume, wall ring included, makes the site
                    // fail.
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

        // No fluids, mostly solid floor and ceiling, and at least two thirds solid walls.
        return fluidBlocks == 0
            && solidFloor >= footprint * 4 / 5
            && solidCeiling >= footprint * 4 / 5
            && solidWalls >= wallSamples * 2 / 3;
    }

    /**
     * Fills a 15 by 11 box: a mixed-stone floor, a ceiling drawn from the wall palette, walls on
     * the outer ring and air everywhere inside.
     */
    private static void carveMagazineHall(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -7; x <= 7; x++) {
            for (int z = -5; z <= 5; z++) {
                setBlock(level, base.offset(x, 0, z), reinforcedFloor(random));
                setBlock(level, base.offset(x, ROOM_HEIGHT, z), reinforcedWall(random));
                for (int y = 1; y < ROOM_HEIGHT; y++) {
                    boolean wall = Math.abs(x) == 7 || Math.abs(z) == 5;
                    setBlock(level, base.offset(x, y, z), wall ? reinforcedWall(random) : Blocks.AIR.defaultBlockState());
                }
            }
        }

        // The rail line runs the full length at x = 0, so its two end pieces replace the z = ±5
        // wall blocks at floor height and open the hall toward the galleries.
        for (int z = -5; z <= 5; z++) {
            setBlock(level, base.offset(0, 1, z), Blocks.RAIL.defaultBlockState());
        }
        setBlock(level, base.offset(0, 1, -3), Blocks.POWERED_RAIL.defaultBlockState());
        // The torch beside the powered rail keeps that rail powered.
        setBlock(level, base.offset(1, 1, -3), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    /**
     * Each of the four rows z = -7, -6, 6, 7 gets a 7-block-wide strip with its own floor, a roof
     * at y = 5, walls at x = ±3 and a rail at x = 0.
     */
    private static void buildLoadingGalleries(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z : new int[] {-7, -6, 6, 7}) {
            for (int x = -3; x <= 3; x++) {
                setBlock(level, base.offset(x, 0, z), reinforcedFloor(random));
                setBlock(level, base.offset(x, 5, z), reinforcedWall(random));
                for (int y = 1; y <= 4; y++) {
                    boolean wall = Math.abs(x) == 3;
                    setBlock(level, base.offset(x, y, z), wall ? reinforcedWall(random) : Blocks.AIR.defaultBlockState());
                }
            }
            setBlock(level, base.offset(0, 1, z), Blocks.RAIL.defaultBlockState());
        }

        // Logs replace the gallery walls at z = ±6; the X-axis beam laid next then takes over y =
        // 4 across the row, including the top of these posts.
        for (int x : new int[] {-3, 3}) {
            for (int y = 1; y <= 4; y++) {
                setBlock(level, base.offset(x, y, -6), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                setBlock(level, base.offset(x, y, 6), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            }
        }
        BlockState galleryBeam = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int x = -3; x <= 3; x++) {
            setBlock(level, base.offset(x, 4, -6), galleryBeam);
            setBlock(level, base.offset(x, 4, 6), galleryBeam);
        }
    }

    /**
     * Three frames at z = -4, 0 and 4: posts just inside the hall walls, an X-axis beam at y = 6
     * that replaces the post tops, and a chain with a hanging soul lantern at the centre.
     */
    private static void buildSupportFrames(WorldGenLevel level, BlockPos base) {
        BlockState vertical = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        BlockState beam = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int z : new int[] {-4, 0, 4}) {
            for (int y = 1; y <= 6; y++) {
                setBlock(level, base.offset(-6, y, z), vertical);
                setBlock(level, base.offset(6, y, z), vertical);
            }
            for (int x = -6; x <= 6; x++) {
                setBlock(level, base.offset(x, 6, z), beam);
            }
            setBlock(level, base.offset(0, 5, z), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(0, 4, z), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
    }

    /**
     * The vault is built after the support frames, so its x = -6 wall and its roof replace the
     * frame post at x = -6, z = 0 up to y = 5. Only the wall ring and the roof are written; the
     * inside keeps the hall's air.
     */
    private static void buildPowderVault(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -6; x <= -2; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = 1; y <= 4; y++) {
                    boolean wall = x == -6 || x == -2 || z == -3 || z == 3;
                    // Leaves a 1x2 opening in the east wall. Iron bars set below close the block
                    // above it.
                    boolean doorway = x == -2 && z == 0 && y <= 2;
                    boolean barredWindow = y == 2 && x == -2 && Math.abs(z) == 2;
                    if (wall && !doorway) {
                        setBlock(level, base.offset(x, y, z), barredWindow ? Blocks.IRON_BARS.defaultBlockState() : vaultWall(random));
                    }
                }
                setBlock(level, base.offset(x, 5, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }

        // Two TNT rows at x = -5 with barrels behind them at x = -4, skipping z = 0 so the path in
        // from the doorway stays clear; the outer positions z = ±2 get a second TNT on top.
        for (int z = -2; z <= 2; z++) {
            if (z == 0) {
                continue;
            }
            setBlock(level, base.offset(-5, 1, z), Blocks.TNT.defaultBlockState());
            setBlock(level, base.offset(-4, 1, z), Blocks.BARREL.defaultBlockState());
            if (Math.abs(z) == 2) {
                setBlock(level, base.offset(-5, 2, z), Blocks.TNT.defaultBlockState());
            }
        }
        setBlock(level, base.offset(-2, 3, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(-3, 1, -2), Blocks.REDSTONE_WIRE.defaultBlockState());
    }

    /**
     * Same shell pattern as the vault but mirrored east, with glass-pane windows and a plank roof;
     * like the vault, its x = 6 wall and its roof replace the frame post at x = 6, z = 0 up to y =
     * 5. The block above the 1 by 2 doorway stays as office wall.
     */
    private static void buildSupervisorOffice(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = 2; x <= 6; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = 1; y <= 4; y++) {
                    boolean wall = x == 2 || x == 6 || z == -3 || z == 3;
                    boolean doorway = x == 2 && z == 0 && y <= 2;
                    boolean window = y == 2 && ((x == 2 && Math.abs(z) == 2) || (x == 6 && z == 0));
                    if (wall && !doorway) {
                        setBlock(level, base.offset(x, y, z), window ? Blocks.GLASS_PANE.defaultBlockState() : officeWall(random));
                    }
                }
                setBlock(level, base.offset(x, 5, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }

        setBlock(level, base.offset(3, 1, -2), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(4, 1, -2), Blocks.SMITHING_TABLE.defaultBlockState());
        setBlock(level, base.offset(5, 1, -2), Blocks.BLAST_FURNACE.defaultBlockState());
        setBlock(level, base.offset(3, 1, 2), Blocks.LECTERN.defaultBlockState());
        setBlock(level, base.offset(4, 1, 2), Blocks.REDSTONE_LAMP.defaultBlockState());
        setBlock(level, base.offset(4, 2, 2), Blocks.LEVER.defaultBlockState());
    }

    /**
     * The bar column at x = 0, z = 3 replaces the rail there at floor level, and the trapdoor set
     * next takes its top block, leaving bars on y = 1 to 5.
     */
    private static void buildVentilationRig(WorldGenLevel level, BlockPos base) {
        for (int y = 1; y <= 6; y++) {
            setBlock(level, base.offset(0, y, 3), Blocks.IRON_BARS.defaultBlockState());
        }
        setBlock(level, base.offset(0, 6, 3), Blocks.IRON_TRAPDOOR.defaultBlockState());
        setBlock(level, base.offset(-1, 5, 3), Blocks.CHAIN.defaultBlockState());
        setBlock(level, base.offset(1, 5, 3), Blocks.CHAIN.defaultBlockState());
        setBlock(level, base.offset(-1, 4, 3), Blocks.IRON_TRAPDOOR.defaultBlockState());
        setBlock(level, base.offset(1, 4, 3), Blocks.IRON_TRAPDOOR.defaultBlockState());
    }

    /**
     * Piles rubble into both gallery rows on the exit side, except the column x = 0, z = 6, so the
     * rail there is never buried.
     */
    private static void buildCollapsedExit(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int z = 6; z <= 7; z++) {
            for (int x = -3; x <= 3; x++) {
                if (x == 0 && z == 6) {
                    continue;
                }
                // Each column has a 78% chance of a pile, 1 to 4 blocks tall, because nextInt(4)
                // yields 0 to 3.
                if (random.nextFloat() < 0.78f) {
                    int height = 1 + random.nextInt(4);
                    for (int y = 1; y <= height; y++) {
                        setBlock(level, base.offset(x, y, z), collapseBlock(random));
                    }
                }
            }
        }
        // The ore blocks and the TNT are placed unconditionally and replace any rubble or air at
        // those spots.
        setBlock(level, base.offset(-2, 2, 7), Blocks.DEEPSLATE_COAL_ORE.defaultBlockState());
        setBlock(level, base.offset(2, 3, 7), Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState());
        setBlock(level, base.offset(1, 1, 6), Blocks.TNT.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Four of these five cobwebs replace wall blocks (hall walls at x = ±7 and z = -5, and the
        // office's east wall); only the one at (-1, 5, -2) hangs in open air.
        for (BlockPos pos : List.of(base.offset(-7, 3, -4), base.offset(7, 2, 4), base.offset(-1, 5, -2), base.offset(1, 3, -5), base.offset(6, 3, -1))) {
            setBlock(level, pos, Blocks.COBWEB.defaultBlockState());
        }
        setBlock(level, base.offset(-1, 1, -4), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(1, 1, -4), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-1, 1, 4), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(1, 1, 4), Blocks.ANVIL.defaultBlockState());
        // Both lamps sit in the hall's outer walls and replace wall blocks.
        setBlock(level, base.offset(-7, 1, 4), Blocks.REDSTONE_LAMP.defaultBlockState());
        setBlock(level, base.offset(7, 1, -4), Blocks.REDSTONE_LAMP.defaultBlockState());
        // Half of the generated magazines get a detector rail in place of the rail at z = 5.
        if (random.nextBoolean()) {
            setBlock(level, base.offset(0, 1, 5), Blocks.DETECTOR_RAIL.defaultBlockState());
        }
    }

    /**
     * The chest block must be written before StructureLootSupport.configure is called at the same
     * position.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> vanillaLootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(
            level,
            random,
            pos,
            vanillaLootTable,
            StructureLootSupport.LootProfile.UNDERGROUND_POWDER_MAGAZINE
        );
    }

    /**
     * Creepers start inside the vault and zombies in the office and the hall; the counts come from
     * config.
     */
    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        List<BlockPos> creeperPositions = List.of(base.offset(-3, 1, -1), base.offset(-3, 1, 1), base.offset(-3, 1, 0), base.offset(-3, 1, 2));
        List<BlockPos> zombiePositions = List.of(base.offset(3, 1, -1), base.offset(5, 1, -1), base.offset(3, 1, 1), base.offset(5, 1, 2), base.offset(1, 1, -2));
        spawnGroup(level, random, EntityType.CREEPER, creeperPositions, ModConfig.UNDERGROUND_POWDER_MAGAZINE_CREEPER_COUNT.get());
        spawnZombieMiners(level, random, zombiePositions, ModConfig.UNDERGROUND_POWDER_MAGAZINE_ZOMBIE_COUNT.get());
    }

    private static void spawnZombieMiners(WorldGenLevel level, RandomSource random, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Positions are reused in a cycle when the count exceeds the list: a count of 7 uses
            // indices 0 to 4 and then 0 and 1 again. A count of zero or less spawns nothing.
            BlockPos pos = positions.get(index % positions.size());
            Mob zombie = createMob(level, random, EntityType.ZOMBIE, pos);
            // A mob that failed to create is skipped without taking another loop turn, so fewer
            // zombies than the count can appear.
            if (zombie == null) {
                continue;
            }
            // Equipment is set after createMob has run the finalize-spawn hook, so it replaces
            // whatever that hook put in these two slots; a drop chance of zero means none of it
            // drops on death.
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            zombie.setDropChance(EquipmentSlot.HEAD, 0.0f);
            zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SHOVEL));
            zombie.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
            finishSpawn(level, zombie);
        }
    }

    private static <T extends Mob> void spawnGroup(
        WorldGenLevel level,
        RandomSource random,
        EntityType<T> type,
        List<BlockPos> positions,
        int count
    ) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = createMob(level, random, type, pos);
            if (mob != null) {
                finishSpawn(level, mob);
            }
        }
    }

    /**
     * Creates the mob in the underlying server level, centres it on the block with a random yaw,
     * and fires Forge's finalize-spawn hook as a structure spawn. The mob is returned without
     * being added to the world.
     */
    private static <T extends Mob> T createMob(WorldGenLevel level, RandomSource random, EntityType<T> type, BlockPos pos) {
        T mob = type.create(level.getLevel());
        if (mob == null) {
            return null;
        }
        mob.moveTo(
            pos.getX() + 0.5,
            pos.getY(),
            pos.getZ() + 0.5,
            random.nextFloat() * 360.0f,
            0.0f
        );
        ForgeEventFactory.onFinalizeSpawn(
            mob,
            level,
            level.getCurrentDifficultyAt(pos),
            MobSpawnType.STRUCTURE,
            null
        );
        return mob;
    }

    /**
     * Persistence keeps generated mobs from despawning once players move away; the entity joins
     * the world only here.
     */
    private static void finishSpawn(WorldGenLevel level, Mob mob) {
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
    }

    /**
     * Weights: polished deepslate 22%, deepslate tiles 22%, tuff 20%, deepslate bricks 36%.
     */
    private static BlockState reinforcedFloor(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22f) return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        if (roll < 0.44f) return Blocks.DEEPSLATE_TILES.defaultBlockState();
        if (roll < 0.64f) return Blocks.TUFF.defaultBlockState();
        return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    }

    /**
     * Weights: cracked tiles 18%, blackstone bricks 20%, cracked bricks 20%, deepslate tiles 42%.
     */
    private static BlockState reinforcedWall(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18f) return Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
        if (roll < 0.38f) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (roll < 0.58f) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        return Blocks.DEEPSLATE_TILES.defaultBlockState();
    }

    /**
     * Blackstone bricks come out 30% of the time directly and 14% more through reinforcedWall (0.7
     * × 0.2), giving 44% in all.
     */
    private static BlockState vaultWall(RandomSource random) {
        return random.nextFloat() < 0.3f
            ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
            : reinforcedWall(random);
    }

    /**
     * Weights: dark oak planks 24%, stripped dark oak log 18%, spruce planks 58%.
     */
    private static BlockState officeWall(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.24f) return Blocks.DARK_OAK_PLANKS.defaultBlockState();
        if (roll < 0.42f) return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        return Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    /**
     * Weights: gravel 42%, cobbled deepslate 30%, tuff 28%.
     */
    private static BlockState collapseBlock(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.42f) return Blocks.GRAVEL.defaultBlockState();
        if (roll < 0.72f) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        return Blocks.TUFF.defaultBlockState();
    }

    /**
     * Writes with only the client-update flag, so neighbouring blocks are not notified as each
     * block is placed.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Carries the floor Y chosen by inspectSite or taken from a forced origin.
     */
    private record Site(int floorY) {
    }
}
