/*
 * Builds a fenced raider camp on a 17×17 patch. It lays dirt ground, then adds a palisade with a
 * south gate, two watch platforms, two wool tents, an iron-bar cage, a loot chest and a pillager
 * spawner, plus optional pillagers and vindicators. place checks the config toggle and calls
 * placeAtSurface. placeAtSurface samples the terrain through inspectSite unless
 * ManualStructurePlacement reports forced placement, in which case the origin's Y is the base.
 * Each builder overwrites what came before it, so the call order decides which blocks remain.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

/** A fortified savanna camp for pillagers, vindicators and their supplies. */
public final class SavannaRaiderCampFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-width of the camp: 8 gives 17×17 = 289 columns, and the palisade stands on the outer
     * ring at ±8.
     */
    private static final int RADIUS = 8;

    public SavannaRaiderCampFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModConfig.ENABLE_SAVANNA_RAIDER_CAMP.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement skips every check in inspectSite, including the build-height limit.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(
                        RADIUS, RADIUS, origin.getY()))
                : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        buildGround(level, random, base, site);
        // Runs after buildGround, which only writes at or below the base, and before every builder
        // above it. This clears trees and grass from the 17×17×8 volume first.
        clearSite(level, base);
        buildPalisade(level, random, base);
        // Each platform spans ±5 to ±7, so it never touches the palisade at ±8.
        buildWatchPlatform(level, base, -6, -6);
        buildWatchPlatform(level, base, 6, -6);
        // The chest at (-4,1,-1) ends up inside the western tent.
        buildTent(level, random, base, -4, 0);
        buildTent(level, random, base, 4, 0);
        buildPrisonCage(level, base);
        decorateCamp(level, base);
        placeLoot(level, random, base.offset(-4, 1, -1));
        // (0,1,-5) lies inside the prison cage, which spans x -2..2 and z -6..-3.
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, -5), EntityType.PILLAGER);

        if (ModConfig.SAVANNA_CAMP_SPAWN_RAIDERS.get()) {
            spawnRaiders(level, random, base);
        }
        return true;
    }

    /**
     * Rejects the site if any of the 289 ground blocks is fluid or not a full cube. Otherwise the
     * base is the tallest surface height.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int[] heights = new int[(RADIUS * 2 + 1) * (RADIUS * 2 + 1)];
        int index = 0;

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // Allows 3 blocks of slope: heights 70 to 73 pass with base 73, but 70 to 74 fail.
        // clearSite writes air up to base + 8, so maxY + 8 must be below the build limit.
        if (maxY - minY > 3 || maxY + 8 >= level.getMaxBuildHeight()) {
            return null;
        }
        return new Site(maxY, heights);
    }

    /**
     * Each column gets dirt from its ground block upward and a rolled block on the base layer.
     * With surface 71 under base 73, dirt goes at 70, 71 and 72, and a rolled block at 73.
     */
    private static void buildGround(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    BlockState state = y == base.getY() ? campGround(random) : Blocks.DIRT.defaultBlockState();
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), state);
                }
            }
        }
    }

    private static void clearSite(WorldGenLevel level, BlockPos base) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                // A height of 8 covers the tallest parts, the tent ridges at y 4 and the platform
                // torches at y 6.
                for (int y = 1; y <= 8; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static void buildPalisade(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            // The south wall skips |x| ≤ 1, which leaves a three-wide gate at x -1..1.
            placePalisadePost(level, random, base, x, -RADIUS);
            if (Math.abs(x) > 1) {
                placePalisadePost(level, random, base, x, RADIUS);
            }
        }
        // Starts and stops one short of the ends, because the loop above already placed the
        // corners at z = ±8.
        for (int z = -RADIUS + 1; z < RADIUS; z++) {
            placePalisadePost(level, random, base, -RADIUS, z);
            placePalisadePost(level, random, base, RADIUS, z);
        }

        // Main gate frame around the opening in the south wall.
        for (int x : new int[] {-2, 2}) {
            // The posts at x = ±2 are rewritten to a height of 4, whatever height they rolled, so
            // the lintel at y 4 rests on them.
            for (int y = 1; y <= 4; y++) {
                setBlock(level, base.offset(x, y, RADIUS), Blocks.STRIPPED_ACACIA_LOG.defaultBlockState());
            }
        }
        for (int x = -2; x <= 2; x++) {
            setBlock(level, base.offset(x, 4, RADIUS), Blocks.ACACIA_LOG.defaultBlockState());
        }
    }

    private static void placePalisadePost(WorldGenLevel level, RandomSource random, BlockPos base, int x, int z) {
        // nextInt(2) gives 0 or 1, so each post is 3 or 4 logs tall.
        int height = 3 + random.nextInt(2);
        for (int y = 1; y <= height; y++) {
            // Rolled per log: 18% bark-covered acacia log, otherwise stripped.
            BlockState log = random.nextFloat() < 0.18F
                    ? Blocks.ACACIA_LOG.defaultBlockState()
                    : Blocks.STRIPPED_ACACIA_LOG.defaultBlockState();
            setBlock(level, base.offset(x, y, z), log);
        }
    }

    private static void buildWatchPlatform(WorldGenLevel level, BlockPos base, int centerX, int centerZ) {
        for (int x : new int[] {-1, 1}) {
            for (int z : new int[] {-1, 1}) {
                for (int y = 1; y <= 4; y++) {
                    setBlock(level, base.offset(centerX + x, y, centerZ + z),
                            Blocks.STRIPPED_ACACIA_LOG.defaultBlockState());
                }
            }
        }

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                setBlock(level, base.offset(centerX + x, 4, centerZ + z), Blocks.ACACIA_PLANKS.defaultBlockState());
                // The fence ring at y 5 leaves out (0,+1), where the ladder arrives.
                boolean ladderOpening = x == 0 && z == 1;
                if ((Math.abs(x) == 1 || Math.abs(z) == 1) && !ladderOpening) {
                    setBlock(level, base.offset(centerX + x, 5, centerZ + z), Blocks.ACACIA_FENCE.defaultBlockState());
                }
            }
        }

        // South-facing ladders hang on the log column at centerZ + 1. At y 4 that log replaces the
        // deck plank.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = 1; y <= 4; y++) {
            setBlock(level, base.offset(centerX, y, centerZ + 1), Blocks.STRIPPED_ACACIA_LOG.defaultBlockState());
            setBlock(level, base.offset(centerX, y, centerZ + 2), ladder);
        }
        // (0,-1) is on the fence ring, so the torch sits on top of the north fence at y 5.
        setBlock(level, base.offset(centerX, 6, centerZ - 1), Blocks.TORCH.defaultBlockState());
    }

    private static void buildTent(WorldGenLevel level, RandomSource random, BlockPos base, int centerX, int centerZ) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // The floor is at y 0, so it replaces the rolled ground layer under the tent.
                setBlock(level, base.offset(centerX + x, 0, centerZ + z), Blocks.ACACIA_PLANKS.defaultBlockState());
            }
        }

        for (int y = 1; y <= 2; y++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(centerX - 2, y, centerZ + z), tentWool(random));
                setBlock(level, base.offset(centerX + 2, y, centerZ + z), tentWool(random));
            }

            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(centerX + x, y, centerZ - 2), tentWool(random));
                // Leaving x = 0 open on both layers of the south wall makes a one-wide doorway.
                if (x != 0) {
                    setBlock(level, base.offset(centerX + x, y, centerZ + 2), tentWool(random));
                }
            }
        }

        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(centerX + x, 3, centerZ + z), tentWool(random));
            }
        }
        for (int z = -2; z <= 2; z++) {
            setBlock(level, base.offset(centerX, 4, centerZ + z), Blocks.BLACK_WOOL.defaultBlockState());
        }

        setBlock(level, base.offset(centerX + 1, 1, centerZ), Blocks.HAY_BLOCK.defaultBlockState());
    }

    private static BlockState tentWool(RandomSource random) {
        // 18% black, 16% brown, 66% orange.
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.BLACK_WOOL.defaultBlockState();
        }
        if (roll < 0.34F) {
            return Blocks.BROWN_WOOL.defaultBlockState();
        }
        return Blocks.ORANGE_WOOL.defaultBlockState();
    }

    /**
     * Builds a 5×4 cage with a plank floor, iron-bar walls three high and a slab roof. A two-high
     * gap at (0,-3) opens south toward the camp centre.
     */
    private static void buildPrisonCage(WorldGenLevel level, BlockPos base) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -6; z <= -3; z++) {
                setBlock(level, base.offset(x, 0, z), Blocks.ACACIA_PLANKS.defaultBlockState());
                for (int y = 1; y <= 3; y++) {
                    boolean wall = Math.abs(x) == 2 || z == -6 || z == -3;
                    boolean doorway = z == -3 && x == 0 && y <= 2;
                    if (wall && !doorway) {
                        setBlock(level, base.offset(x, y, z), Blocks.IRON_BARS.defaultBlockState());
                    }
                }
                setBlock(level, base.offset(x, 4, z), Blocks.ACACIA_SLAB.defaultBlockState());
            }
        }
    }

    private static void decorateCamp(WorldGenLevel level, BlockPos base) {
        setBlock(level, base.offset(0, 1, 3), Blocks.CAMPFIRE.defaultBlockState());
        setBlock(level, base.offset(-1, 1, 3), Blocks.ACACIA_SLAB.defaultBlockState());
        setBlock(level, base.offset(1, 1, 3), Blocks.ACACIA_SLAB.defaultBlockState());

        // A plain barrel; no loot table is configured for it.
        setBlock(level, base.offset(4, 1, -1), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(5, 1, 5), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(5, 2, 5), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 5), Blocks.TARGET.defaultBlockState());
        setBlock(level, base.offset(-6, 1, 5), Blocks.CRAFTING_TABLE.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.PILLAGER_OUTPOST,
                StructureLootSupport.LootProfile.SAVANNA_RAIDER_CAMP);
    }

    private static void spawnRaiders(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Two of these spots are on the platform decks at (±6,5,-6), and two are beside the
        // campfire.
        List<BlockPos> pillagerPositions = List.of(
                base.offset(-4, 1, 5), base.offset(4, 1, 5), base.offset(-6, 5, -6),
                base.offset(6, 5, -6), base.offset(-2, 1, 3), base.offset(2, 1, 3));
        // Vindicators stand just inside the gate and in the cage doorway.
        List<BlockPos> vindicatorPositions = List.of(
                base.offset(-2, 1, 6), base.offset(2, 1, 6), base.offset(0, 1, -3));
        spawnGroup(level, random, EntityType.PILLAGER, pillagerPositions, ModConfig.SAVANNA_CAMP_PILLAGER_COUNT.get());
        spawnGroup(level, random, EntityType.VINDICATOR, vindicatorPositions, ModConfig.SAVANNA_CAMP_VINDICATOR_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type,
            List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Spots cycle by index modulo list size: 8 pillagers over 6 spots put the last two on
            // the first two spots. A count of 0 or less spawns nothing.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // A null from create skips that mob without retrying, so fewer than count may spawn.
            if (mob == null) {
                continue;
            }
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360F, 0F);
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Persistent, so the mob does not despawn when no player is nearby.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static BlockState campGround(RandomSource random) {
        // 22% coarse dirt, 12% packed mud, 66% dirt.
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (roll < 0.34F) {
            return Blocks.PACKED_MUD.defaultBlockState();
        }
        return Blocks.DIRT.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // No neighbour updates are triggered, so ladders, torches and fences are not re-validated.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * surfaceHeights holds one surface Y per column in dx-major, dz-minor order, matching
     * buildGround.
     */
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
