/*
 * Carves and furnishes an underground rail station: a stone hall crossed by two rail lines, short
 * tunnel mouths at both ends, platforms, timber frames, a signal office, a freight store, a
 * rubble-choked tunnel, two loot chests, a skeleton spawner and, if enabled, persistent guards.
 * placeAtSurface first settles a floor height, either the origin's own Y when manual placement is
 * forced or by scanning downward beneath the surface for a dry, mostly solid pocket. The build
 * steps then run in a fixed order against one base position, and later steps deliberately
 * overwrite blocks laid by earlier ones. Every block write goes through the same setBlock helper.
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
 * Serves both as a world-generation feature and as a manually placeable structure; both entry
 * points end in placeAtSurface.
 */
public final class UndergroundAbandonedRailStationFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-extents of the area checked for solidity. They reach one block past the hall's x
     * half-width of 8, and the z radius covers the tunnel rows at z = ±8.
     */
    private static final int SITE_X_RADIUS = 9;
    private static final int SITE_Z_RADIUS = 8;
    /**
     * Offset from floor to ceiling; the open space and walls occupy the six layers between them.
     */
    private static final int ROOM_HEIGHT = 7;

    public UndergroundAbandonedRailStationFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When the config switch is off, the feature reports failure and writes nothing.
        if (!ModConfig.ENABLE_UNDERGROUND_ABANDONED_RAIL_STATION.get()) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // A forced manual placement skips every terrain check and uses the origin's Y directly as
        // the floor level. A null Site means no acceptable depth was found.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY())
                : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // The order matters. The office and freight store are built after the support frames so
        // that their walls replace frame posts at z = -1 and 3. The collapse step runs after the
        // tunnels so that its rubble buries their rails, posts and beam.
        BlockPos base = new BlockPos(origin.getX(), site.floorY(), origin.getZ());
        carveStationHall(level, random, base);
        buildRailTunnels(level, random, base);
        buildPlatforms(level, random, base);
        buildSupportFrames(level, base);
        buildSignalOffice(level, random, base);
        buildFreightStore(level, random, base);
        buildCollapsedTunnel(level, random, base);
        decorate(level, random, base);

        // One chest sits inside the freight store interior and the other inside the signal office
        // interior. The spawner goes on the floor of the open -z tunnel mouth.
        placeLoot(level, random, base.offset(-6, 2, 2), BuiltInLootTables.ABANDONED_MINESHAFT);
        placeLoot(level, random, base.offset(6, 2, 1), BuiltInLootTables.STRONGHOLD_CORRIDOR);
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, -7), EntityType.SKELETON);

        // Mob spawning is a separate config switch from the structure itself.
        if (ModConfig.UNDERGROUND_RAIL_STATION_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }

        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A live ServerLevel is queried with the leaf-ignoring motion heightmap. Otherwise the
        // level is a generation region and the worldgen surface heightmap is used.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int surfaceY = level.getHeight(heightmap, origin.getX(), origin.getZ());
        BlockPos surfaceGroundPos = new BlockPos(origin.getX(), surfaceY - 1, origin.getZ());
        BlockState surfaceGround = level.getBlockState(surfaceGroundPos);
        // The block just below the surface must be a full, dry block. This rejects sites under
        // water, lava or partial blocks.
        if (!surfaceGround.getFluidState().isEmpty() || !surfaceGround.isCollisionShapeFullBlock(level, surfaceGroundPos)) {
            return null;
        }

        // The floor is searched from 24 down to 52 below the surface, but never lower than 12
        // above the world bottom. For example, with surface 70 and bottom -64 the range runs from
        // 46 down to max(-52, 18) = 18.
        int highestFloorY = surfaceY - 24;
        int lowestFloorY = Math.max(level.getMinBuildHeight() + 12, surfaceY - 52);
        if (highestFloorY <= lowestFloorY || highestFloorY + ROOM_HEIGHT >= level.getMaxBuildHeight()) {
            return null;
        }

        // Steps of 3 from the top. In the example above, the candidates are 46, 43, …, 19, ten
        // depths in all, and the shallowest stable one wins.
        for (int floorY = highestFloorY; floorY >= lowestFloorY; floorY -= 3) {
            if (isStableUndergroundSite(level, origin, floorY, surfaceY)) {
                return new Site(floorY);
            }
        }
        return null;
    }

    private static boolean isStableUndergroundSite(WorldGenLevel level, BlockPos origin, int floorY, int surfaceY) {
        // At least 10 blocks of ground must remain above the ceiling layer.
        if (surfaceY - (floorY + ROOM_HEIGHT) < 10) {
            return false;
        }

        // The area is 19 × 17 = 323 columns, so the floor and ceiling each need 969 / 4 = 242 full
        // blocks, using integer division.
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

                // Only the outer ring of columns counts as wall. That ring has 68 columns of 6
                // layers each, 408 samples, so 244 of them must be solid.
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

        // Fluid anywhere in the 323 × 6 interior cells is tolerated only up to two blocks, such as
        // a stray drip, before the site is refused.
        return fluidBlocks <= 2 && solidFloor >= footprint * 3 / 4
                && solidCeiling >= footprint * 3 / 4
                && solidWalls >= (wallSamples * 3 / 5);
    }

    /**
     * Builds a 17 × 13 hall at |x| ≤ 8, |z| ≤ 6 with a varied floor and ceiling. Its ring at |x| =
     * 8 or |z| = 6 becomes wall, and everything inside is cleared to air.
     */
    private static void carveStationHall(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -6; z <= 6; z++) {
                setBlock(level, base.offset(x, 0, z), floorStone(random));
                setBlock(level, base.offset(x, ROOM_HEIGHT, z), ceilingStone(random));

                for (int y = 1; y < ROOM_HEIGHT; y++) {
                    boolean wall = Math.abs(x) == 8 || Math.abs(z) == 6;
                    setBlock(level, base.offset(x, y, z), wall ? stationWall(random) : Blocks.AIR.defaultBlockState());
                }
            }
        }

        // The two tracks at x = ±3 run the full z span, including the wall rows at z = ±6, so they
        // line up with the tunnel rails. The default rail shape runs north–south, which is along
        // z.
        for (int x : new int[] { -3, 3 }) {
            for (int z = -6; z <= 6; z++) {
                setBlock(level, base.offset(x, 1, z), Blocks.RAIL.defaultBlockState());
            }
        }

        // Each powered rail has a redstone torch placed beside it on the neighbouring x column.
        setBlock(level, base.offset(-3, 1, -4), Blocks.POWERED_RAIL.defaultBlockState());
        setBlock(level, base.offset(3, 1, 4), Blocks.POWERED_RAIL.defaultBlockState());
        setBlock(level, base.offset(-4, 1, -4), Blocks.REDSTONE_TORCH.defaultBlockState());
        setBlock(level, base.offset(4, 1, 4), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    private static void buildRailTunnels(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Extends the station through 11-wide, 4-high passages two rows deep beyond each end wall.
        // Walls sit at x = ±5, and each passage continues both rail lines.
        for (int z : new int[] { -8, -7, 7, 8 }) {
            for (int x = -5; x <= 5; x++) {
                setBlock(level, base.offset(x, 0, z), floorStone(random));
                setBlock(level, base.offset(x, 5, z), ceilingStone(random));
                for (int y = 1; y <= 4; y++) {
                    boolean wall = Math.abs(x) == 5;
                    setBlock(level, base.offset(x, y, z), wall ? stationWall(random) : Blocks.AIR.defaultBlockState());
                }
            }
            setBlock(level, base.offset(-3, 1, z), Blocks.RAIL.defaultBlockState());
            setBlock(level, base.offset(3, 1, z), Blocks.RAIL.defaultBlockState());
        }

        BlockState vertical = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        BlockState beam = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // Adds a dark-oak portal on the inner tunnel row: upright posts at x = ±5, then an x-axis
        // beam at y = 4. Because the beam is laid last, it replaces the top of each post.
        for (int z : new int[] { -7, 7 }) {
            for (int y = 1; y <= 4; y++) {
                setBlock(level, base.offset(-5, y, z), vertical);
                setBlock(level, base.offset(5, y, z), vertical);
            }
            for (int x = -5; x <= 5; x++) {
                setBlock(level, base.offset(x, 4, z), beam);
            }
        }
    }

    private static void buildPlatforms(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Raises the y = 1 layer across z = -5…5 into a centre island at x = -1…1 and side
        // platforms at |x| = 5…7. The columns at |x| = 2…4 stay open as troughs for the tracks at
        // x = ±3.
        for (int z = -5; z <= 5; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(x, 1, z), platformStone(random));
            }
            for (int x : new int[] { -7, -6, -5, 5, 6, 7 }) {
                setBlock(level, base.offset(x, 1, z), platformStone(random));
            }
        }

        // Bench stairs on both edges of the centre island; the signs below mark its two ends.
        for (int z : new int[] { -4, 0, 4 }) {
            setBlock(level, base.offset(-1, 2, z), Blocks.OAK_STAIRS.defaultBlockState());
            setBlock(level, base.offset(1, 2, z), Blocks.OAK_STAIRS.defaultBlockState());
        }

        setBlock(level, base.offset(0, 2, -5), Blocks.OAK_SIGN.defaultBlockState());
        setBlock(level, base.offset(0, 2, 5), Blocks.OAK_SIGN.defaultBlockState());
    }

    private static void buildSupportFrames(WorldGenLevel level, BlockPos base) {
        BlockState vertical = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        BlockState beam = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // Four spruce frames cross the hall. Posts at x = ±7 stand on the side platforms from y =
        // 2 to 6 and are capped by a beam at y = 6. A chain then hangs a lantern at x = 0 beneath
        // each beam, so the lantern uses its hanging state.
        for (int z : new int[] { -5, -1, 3, 6 }) {
            for (int y = 2; y <= 6; y++) {
                setBlock(level, base.offset(-7, y, z), vertical);
                setBlock(level, base.offset(7, y, z), vertical);
            }
            for (int x = -7; x <= 7; x++) {
                setBlock(level, base.offset(x, 6, z), beam);
            }
            setBlock(level, base.offset(0, 5, z), Blocks.CHAIN.defaultBlockState());
            setBlock(level, base.offset(0, 4, z), Blocks.LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, true));
        }
    }

    private static void buildSignalOffice(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Builds a 3 × 5 shell on the +x platform. Only its perimeter is filled, leaving a single
        // interior column at x = 6. The doorway is two blocks high at x = 5, z = 0, facing the
        // tracks, and the glass panes sit in the short z = ±2 ends.
        for (int x = 5; x <= 7; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 2; y <= 4; y++) {
                    boolean wall = x == 5 || x == 7 || z == -2 || z == 2;
                    boolean doorway = x == 5 && z == 0 && y <= 3;
                    boolean window = y == 3 && (z == -2 || z == 2) && x == 6;
                    if (wall && !doorway) {
                        setBlock(level, base.offset(x, y, z), window
                                ? Blocks.GLASS_PANE.defaultBlockState()
                                : officeWall(random));
                    }
                }
                setBlock(level, base.offset(x, 5, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }

        setBlock(level, base.offset(7, 3, -1), Blocks.REDSTONE_LAMP.defaultBlockState());
        setBlock(level, base.offset(7, 3, 1), Blocks.REDSTONE_LAMP.defaultBlockState());
        setBlock(level, base.offset(6, 2, -1), Blocks.LEVER.defaultBlockState());
        // The bars fill the upper block of the doorway, leaving only the y = 2 opening.
        setBlock(level, base.offset(5, 3, 0), Blocks.IRON_BARS.defaultBlockState());
    }

    private static void buildFreightStore(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Builds the same style of shell as the office, mirrored onto the -x platform and longer
        // at seven blocks along z. Its top wall layer and its roof are randomly gapped to look
        // decayed.
        for (int x = -7; x <= -5; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = 2; y <= 4; y++) {
                    boolean wall = x == -7 || x == -5 || z == -3 || z == 3;
                    boolean doorway = x == -5 && z == 0 && y <= 3;
                    // The random draw happens for every y = 4 cell, including the interior ones,
                    // so the random sequence advances even where nothing is placed. About one
                    // top-row wall block in ten is left out.
                    boolean damaged = y == 4 && random.nextFloat() < 0.10F;
                    if (wall && !doorway && !damaged) {
                        setBlock(level, base.offset(x, y, z), officeWall(random));
                    }
                }
                // About 92% of the roof columns get a plank.
                if (random.nextFloat() > 0.08F) {
                    setBlock(level, base.offset(x, 5, z), Blocks.SPRUCE_PLANKS.defaultBlockState());
                }
            }
        }

        setBlock(level, base.offset(-6, 2, -2), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-6, 2, -1), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-6, 3, -2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-5, 3, 0), Blocks.IRON_BARS.defaultBlockState());
    }

    private static void buildCollapsedTunnel(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Only the +z tunnel is collapsed. At z = 7 the middle three columns are skipped, leaving
        // a gap in the front rubble row. The back row at z = 8 is fully eligible.
        for (int z = 7; z <= 8; z++) {
            for (int x = -5; x <= 5; x++) {
                if (Math.abs(x) <= 1 && z == 7) {
                    continue;
                }
                // The height is drawn before the fill check, so each column consumes both random
                // values. On a 72% chance, the column is filled from y = 1 up to 1–4 blocks.
                int height = 1 + random.nextInt(4);
                if (random.nextFloat() < 0.72F) {
                    for (int y = 1; y <= height; y++) {
                        setBlock(level, base.offset(x, y, z), collapseBlock(random));
                    }
                }
            }
        }

        // The fixed infested and ore blocks are set last, so they are always present whatever the
        // random rubble did.
        setBlock(level, base.offset(-4, 2, 8), Blocks.INFESTED_CRACKED_STONE_BRICKS.defaultBlockState());
        setBlock(level, base.offset(1, 3, 8), Blocks.INFESTED_STONE.defaultBlockState());
        setBlock(level, base.offset(4, 2, 8), Blocks.DEEPSLATE_IRON_ORE.defaultBlockState());
        setBlock(level, base.offset(-2, 4, 8), Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Several of these cobweb positions lie on the hall's wall ring, at x = ±8 and at z = -6,
        // where they replace a wall block.
        for (BlockPos pos : List.of(
                base.offset(-8, 3, -5),
                base.offset(8, 2, 5),
                base.offset(-4, 5, 2),
                base.offset(4, 4, -3),
                base.offset(1, 2, -6))) {
            setBlock(level, pos, Blocks.COBWEB.defaultBlockState());
        }

        setBlock(level, base.offset(-5, 2, 5), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(5, 2, 5), Blocks.CHEST.defaultBlockState());
        setBlock(level, base.offset(-1, 2, 2), Blocks.CAULDRON.defaultBlockState());
        setBlock(level, base.offset(1, 2, 2), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(-4, 1, 5), Blocks.DETECTOR_RAIL.defaultBlockState());
        setBlock(level, base.offset(4, 1, -5), Blocks.ACTIVATOR_RAIL.defaultBlockState());
        // The TNT block appears on a coin flip.
        if (random.nextBoolean()) {
            setBlock(level, base.offset(-7, 2, 5), Blocks.TNT.defaultBlockState());
        }
    }

    /**
     * Places a chest at the given position, then passes it with a vanilla loot table and the
     * rail-station profile to StructureLootSupport.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos,
                                  ResourceKey<LootTable> vanillaLootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, vanillaLootTable,
                StructureLootSupport.LootProfile.UNDERGROUND_RAIL_STATION);
    }

    /**
     * Skeleton guards stand on the platforms and the centre island. Silverfish are placed at y = 1
     * in the track troughs.
     */
    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        List<BlockPos> skeletonPositions = List.of(
                base.offset(-6, 2, -4),
                base.offset(6, 2, -4),
                base.offset(-6, 2, 4),
                base.offset(6, 2, 4),
                base.offset(0, 2, 3));
        List<BlockPos> silverfishPositions = List.of(
                base.offset(-4, 1, -3),
                base.offset(4, 1, -3),
                base.offset(-4, 1, 3),
                base.offset(4, 1, 3));

        spawnSkeletonGuards(level, random, skeletonPositions,
                ModConfig.UNDERGROUND_RAIL_STATION_SKELETON_COUNT.get());
        spawnGroup(level, random, EntityType.SILVERFISH, silverfishPositions,
                ModConfig.UNDERGROUND_RAIL_STATION_SILVERFISH_COUNT.get());
    }

    private static void spawnSkeletonGuards(WorldGenLevel level, RandomSource random,
                                            List<BlockPos> positions, int count) {
        // Positions are reused cyclically when the configured count exceeds the list. With 5
        // positions and a count of 7, guards 6 and 7 stand on the first two spots. A count of zero
        // or less spawns none, and a mob that fails to be created is skipped.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            Mob skeleton = createMob(level, random, EntityType.SKELETON, pos);
            if (skeleton == null) {
                continue;
            }

            // The helmet and bow are set after createMob has run spawn finalization, so they
            // replace whatever gear was chosen there. A drop chance of zero means the gear is
            // never dropped.
            skeleton.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
            skeleton.setDropChance(EquipmentSlot.HEAD, 0.0F);
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
            skeleton.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            finishSpawn(level, skeleton);
        }
    }

    /**
     * This is the generic version of the guard loop, with the same cyclic position reuse but no
     * equipment.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random,
                                                  EntityType<T> type, List<BlockPos> positions,
                                                  int count) {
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
        // The entity is created against the underlying server level, because creation may yield
        // null and the level here may only be a generation region.
        T mob = type.create(level.getLevel());
        if (mob == null) {
            return null;
        }

        // The mob is centred on the block with a random yaw from 0 to 360 and a level pitch.
        mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
        // Forge's finalize-spawn hook runs with the STRUCTURE spawn type and no group data. The
        // mob is returned without having been added to the world.
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos),
                MobSpawnType.STRUCTURE, null);
        return mob;
    }

    private static void finishSpawn(WorldGenLevel level, Mob mob) {
        // Persistence stops the mob from despawning when no player is near. Passengers are added
        // together with the mob.
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
    }

    /**
     * Cumulative thresholds give 24% polished andesite, 22% cobbled deepslate, 20% tuff and 34%
     * stone.
     */
    private static BlockState floorStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.24F) {
            return Blocks.POLISHED_ANDESITE.defaultBlockState();
        }
        if (roll < 0.46F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        if (roll < 0.66F) {
            return Blocks.TUFF.defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }

    /**
     * The shares are 18% cracked stone bricks, 18% cracked deepslate bricks, 22% tuff and 42%
     * stone bricks.
     */
    private static BlockState stationWall(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.36F) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.58F) {
            return Blocks.TUFF.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * The ceiling is 30% deepslate bricks, and the other 70% falls through to the wall mix. For
     * example, plain stone bricks end up at 0.7 × 42% ≈ 29% of ceiling blocks.
     */
    private static BlockState ceilingStone(RandomSource random) {
        return random.nextFloat() < 0.30F ? Blocks.DEEPSLATE_BRICKS.defaultBlockState() : stationWall(random);
    }

    private static BlockState platformStone(RandomSource random) {
        return random.nextFloat() < 0.25F
                ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                : Blocks.POLISHED_ANDESITE.defaultBlockState();
    }

    /**
     * The shares are 22% dark oak planks, 20% stripped spruce logs and 58% spruce planks.
     */
    private static BlockState officeWall(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.DARK_OAK_PLANKS.defaultBlockState();
        }
        if (roll < 0.42F) {
            return Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        }
        return Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    /**
     * The rubble mix is 38% gravel, 30% cobbled deepslate and 32% cobblestone.
     */
    private static BlockState collapseBlock(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.38F) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        if (roll < 0.68F) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.COBBLESTONE.defaultBlockState();
    }

    /**
     * Only the client-update flag is passed, so the change is sent to clients but neighbouring
     * blocks are not notified.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Holds the chosen floor Y. A null Site stands for a rejected location.
     */
    private record Site(int floorY) {
    }
}
