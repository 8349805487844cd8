/*
 * Builds a beached ship on dry land: a hull tapered at both ends, a cabin, a mast with sails, deck
 * props, a loot chest, a spawner and an optional crew. Natural placement goes through place, which
 * checks the config switch and then calls placeAtSurface. That method either takes a flat site
 * when manual placement is forced, or surveys the footprint with inspectSite and gives up if that
 * returns null. Builders then run in a fixed order, because later ones overwrite earlier blocks.
 * The Site record carries the base Y and the per-column surface heights from the survey to the
 * keel supports.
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
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Ship runs along z on a site 11 blocks wide (x ±5) and 17 long (z ±8), with the hull at base Y
 * and the mast top at base Y + 13.
 */
public final class BeachedPirateShipFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * The survey covers x ±5, one column wider than the hull, whose deck and rails reach at most x
     * ±4 because widthAt never returns more than 4.
     */
    private static final int X_RADIUS = 5;
    private static final int Z_RADIUS = 8;

    public BeachedPirateShipFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Only natural generation checks this switch; a direct call to placeAtSurface builds
        // whatever the setting.
        if (!ModConfig.ENABLE_BEACHED_PIRATE_SHIP.get()) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // A forced placement skips every terrain check and builds at the origin's own Y, so only
        // the surveyed path can fail.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(X_RADIUS, Z_RADIUS, origin.getY()))
                : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        // The base Y is the highest surface in the footprint, so the hull clears every column and
        // the keel supports fill any gap beneath it.
        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        // Keel supports go first so that buildHull can replace the top support log at base Y with
        // its Z-axis keel log.
        buildKeelSupports(level, base, site);
        buildHull(level, random, base);
        buildCabin(level, random, base);
        buildMastAndSails(level, random, base);
        decorateDeck(level, base);
        // This spot is inside the cabin at deck level, between its front and back walls.
        placeLoot(level, random, base.offset(0, 4, -4));
        // Two blocks up is the hold, below the deck at y+3 and inside the y+2 side walls, which at
        // z=0 stand at x ±3.
        StructureSpawnerSupport.place(level, random, base.offset(0, 2, 0), EntityType.PILLAGER);

        if (ModConfig.SHIP_SPAWN_CREW.get()) {
            spawnCrew(level, random, base);
        }

        return true;
    }

    /**
     * A ServerLevel uses the live heightmap that ignores leaves, while generation regions use the
     * worldgen surface heightmap.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int[] heights = new int[(X_RADIUS * 2 + 1) * (Z_RADIUS * 2 + 1)];
        int index = 0;

        for (int dx = -X_RADIUS; dx <= X_RADIUS; dx++) {
            for (int dz = -Z_RADIUS; dz <= Z_RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                // The heightmap gives the Y above the top block, so the ground block being tested
                // is one lower.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // One wet or partial ground block, for example water or a slab, rejects the whole
                // site at once.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }

                // The dx-outer, dz-inner fill order is the x-major layout that Site.heightAt
                // reads.
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // The spread limit allows heights of 64 to 68 but not 64 to 69. The mast top is at
        // base+13, so with a build limit of 320, a maxY of 305 is rejected (305+15=320) and 304 is
        // accepted, putting the mast top at 317.
        if (maxY - minY > 4 || maxY + 15 >= level.getMaxBuildHeight()) {
            return null;
        }

        return new Site(maxY, heights);
    }

    /**
     * Supports run only under the centre line x=0. Each column goes from the ground block itself
     * up to base Y; with a surface of 62 and a base of 65, logs fill 61 to 65.
     */
    private static void buildKeelSupports(WorldGenLevel level, BlockPos base, Site site) {
        BlockState verticalLog = Blocks.DARK_OAK_LOG.defaultBlockState();
        for (int z = -Z_RADIUS; z <= Z_RADIUS; z++) {
            int surfaceY = site.heightAt(0, z);
            for (int y = surfaceY - 1; y <= base.getY(); y++) {
                setBlock(level, new BlockPos(base.getX(), y, base.getZ() + z), verticalLog);
            }
        }
    }

    /**
     * Layers from the bottom: keel at y+0, floor at y+1, walls at y+2, deck at y+3, rails at y+4.
     * At z=0, where width is 4, the floor spans x -2..2, the walls sit at x ±3, the deck spans
     * -4..4 and the rails stand at ±4.
     */
    private static void buildHull(WorldGenLevel level, RandomSource random, BlockPos base) {
        BlockState zLog = Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);

        for (int z = -Z_RADIUS; z <= Z_RADIUS; z++) {
            int width = widthAt(z);
            setBlock(level, base.offset(0, 0, z), zLog);

            // The max(0, …) keeps the end rows at width 1 from producing an empty range, so the
            // floor there is the single block x=0.
            for (int x = -Math.max(0, width - 2); x <= Math.max(0, width - 2); x++) {
                setBlock(level, base.offset(x, 1, z), hullPlank(random));
            }

            for (int x = -Math.max(1, width - 1); x <= Math.max(1, width - 1); x++) {
                boolean side = Math.abs(x) == Math.max(1, width - 1);
                // Bow and stern rows are filled across their whole width so the hold is closed at
                // both ends.
                if (side || z == -Z_RADIUS || z == Z_RADIUS) {
                    setBlock(level, base.offset(x, 2, z), hullPlank(random));
                }
            }

            for (int x = -width; x <= width; x++) {
                setBlock(level, base.offset(x, 3, z), deckPlank(random));
            }

            if (width >= 2) {
                setBlock(level, base.offset(-width, 4, z), Blocks.SPRUCE_FENCE.defaultBlockState());
                setBlock(level, base.offset(width, 4, z), Blocks.SPRUCE_FENCE.defaultBlockState());
            }
        }

        // The end rows are too narrow for side rails, so these three fences close the bow and
        // stern.
        for (int x = -1; x <= 1; x++) {
            setBlock(level, base.offset(x, 4, Z_RADIUS), Blocks.SPRUCE_FENCE.defaultBlockState());
            setBlock(level, base.offset(x, 4, -Z_RADIUS), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
    }

    /**
     * The cabin spans x -3..3 and z -5..-2, sitting on the deck at y+3. Walls rise from y+4 to
     * y+6, the roof is at y+7 and the fence rail at y+8.
     */
    private static void buildCabin(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = 4; y <= 6; y++) {
            for (int x = -3; x <= 3; x++) {
                setBlock(level, base.offset(x, y, -5), cabinPlank(random));
                // The doorway gap is two blocks high at x=0 in the front wall; whatever is already
                // there is not cleared.
                boolean door = x == 0 && y <= 5;
                if (!door) {
                    setBlock(level, base.offset(x, y, -2), cabinPlank(random));
                }
            }

            for (int z = -4; z < -2; z++) {
                setBlock(level, base.offset(-3, y, z), cabinPlank(random));
                setBlock(level, base.offset(3, y, z), cabinPlank(random));
            }
        }

        // These bars replace one side-wall block on each side to make windows.
        setBlock(level, base.offset(-3, 5, -3), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(3, 5, -3), Blocks.IRON_BARS.defaultBlockState());

        for (int x = -3; x <= 3; x++) {
            for (int z = -5; z <= -2; z++) {
                setBlock(level, base.offset(x, 7, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }

        for (int x = -3; x <= 3; x++) {
            setBlock(level, base.offset(x, 8, -5), Blocks.SPRUCE_FENCE.defaultBlockState());
            setBlock(level, base.offset(x, 8, -2), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
    }

    private static void buildMastAndSails(WorldGenLevel level, RandomSource random, BlockPos base) {
        BlockState mast = Blocks.SPRUCE_LOG.defaultBlockState();
        BlockState crossbeam = Blocks.SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);

        // The mast stands at z=2 from the deck up to base+13, the highest block the structure
        // places.
        for (int y = 4; y <= 13; y++) {
            setBlock(level, base.offset(0, y, 2), mast);
        }

        for (int y = 7; y <= 12; y++) {
            // The top and bottom sail rows span ±2 and the four rows between span ±4, which gives
            // a rounded outline.
            int sailWidth = y == 7 || y == 12 ? 2 : 4;
            for (int x = -sailWidth; x <= sailWidth; x++) {
                // Skipping x=0 keeps the mast log in the middle of each sail row.
                if (x == 0) {
                    continue;
                }

                BlockState wool = random.nextFloat() < 0.15F
                        ? Blocks.LIGHT_GRAY_WOOL.defaultBlockState()
                        : Blocks.WHITE_WOOL.defaultBlockState();
                setBlock(level, base.offset(x, y, 2), wool);
            }
        }

        // The crossbeam is laid after the sails, so it replaces the sail row at y+10 and also the
        // mast block at x=0.
        for (int x = -4; x <= 4; x++) {
            setBlock(level, base.offset(x, 10, 2), crossbeam);
        }

        for (int x = -1; x <= 1; x++) {
            for (int z = 1; z <= 3; z++) {
                // The crow's nest ring surrounds the mast at y+12 and replaces the wool at x ±1 in
                // the top sail row.
                if (Math.abs(x) == 1 || z == 1 || z == 3) {
                    setBlock(level, base.offset(x, 12, z), Blocks.SPRUCE_FENCE.defaultBlockState());
                }
            }
        }
    }

    private static void decorateDeck(WorldGenLevel level, BlockPos base) {
        setBlock(level, base.offset(-3, 4, 4), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(3, 4, 4), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(-2, 4, 0), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(2, 4, 0), Blocks.CAMPFIRE.defaultBlockState());
        setBlock(level, base.offset(-2, 4, 6), Blocks.LANTERN.defaultBlockState());
        setBlock(level, base.offset(2, 4, 6), Blocks.LANTERN.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        // The chest block is set before its position is handed to StructureLootSupport.configure
        // with the shipwreck treasure table and the pirate-ship profile.
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.SHIPWRECK_TREASURE, StructureLootSupport.LootProfile.PIRATE_SHIP);
    }

    private static void spawnCrew(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Pillagers stand on the open deck and vindicators stand inside the cabin, all at deck
        // level y+4.
        List<BlockPos> deck = List.of(
                base.offset(-2, 4, 5),
                base.offset(2, 4, 5),
                base.offset(-3, 4, 0),
                base.offset(3, 4, 0),
                base.offset(-2, 4, -1),
                base.offset(2, 4, -1)
        );
        List<BlockPos> cabin = List.of(
                base.offset(1, 4, -3),
                base.offset(-1, 4, -3),
                base.offset(2, 4, -4),
                base.offset(-2, 4, -4)
        );

        spawnGroup(level, random, EntityType.PILLAGER, deck, ModConfig.SHIP_PILLAGER_COUNT.get());
        spawnGroup(level, random, EntityType.VINDICATOR, cabin, ModConfig.SHIP_VINDICATOR_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(
            WorldGenLevel level,
            RandomSource random,
            EntityType<T> type,
            List<BlockPos> positions,
            int count
    ) {
        for (int index = 0; index < count; index++) {
            // When the count exceeds the number of positions, the index wraps around: eight
            // pillagers across six spots put two mobs on each of the first two spots. A count of
            // zero or less spawns none.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // A type that fails to create is skipped, so fewer mobs than the count may appear.
            if (mob == null) {
                continue;
            }

            // Each mob is centred in its block and given a random yaw.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Persistence stops the crew from despawning when no player is near.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * The hull tapers toward the ends: z=±8 gives 1, ±7 gives 2, ±6 gives 3, and every row from -5
     * to 5 gives 4.
     */
    private static int widthAt(int z) {
        int distanceFromEnd = Z_RADIUS - Math.abs(z);
        if (distanceFromEnd <= 0) {
            return 1;
        }
        if (distanceFromEnd == 1) {
            return 2;
        }
        if (distanceFromEnd == 2) {
            return 3;
        }

        return 4;
    }

    private static BlockState hullPlank(RandomSource random) {
        return random.nextFloat() < 0.22F
                ? Blocks.STRIPPED_DARK_OAK_WOOD.defaultBlockState()
                : Blocks.DARK_OAK_PLANKS.defaultBlockState();
    }

    private static BlockState deckPlank(RandomSource random) {
        return random.nextFloat() < 0.18F
                ? Blocks.DARK_OAK_PLANKS.defaultBlockState()
                : Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    private static BlockState cabinPlank(RandomSource random) {
        return random.nextFloat() < 0.14F
                ? Blocks.STRIPPED_SPRUCE_WOOD.defaultBlockState()
                : Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without triggering neighbour block updates.
        level.setBlock(pos, state, 2);
    }

    private record Site(int baseY, int[] surfaceHeights) {
        private int heightAt(int x, int z) {
            // Heights are stored x-major, one row of all z values per x.
            int width = Z_RADIUS * 2 + 1;
            // For x=0 and z=-8 the index is (0+5)*17+0=85; the keel supports read only the x=0
            // row.
            return surfaceHeights[(x + X_RADIUS) * width + (z + Z_RADIUS)];
        }
    }
}
