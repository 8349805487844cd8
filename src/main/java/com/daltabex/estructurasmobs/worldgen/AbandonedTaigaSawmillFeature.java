/*
 * Builds an abandoned taiga sawmill (a spruce mill house with a water wheel, a log yard, a loading
 * crane and yard dressing), optionally guarded by zombies and skeletons. World generation calls
 * place, which checks a config switch and then hands off to placeAtSurface. placeAtSurface first
 * picks a site: either inspectSite surveys a 17 by 15 block footprint, or manual placement
 * supplies flat heights at the origin's Y. It then raises the ground, clears the air above it and
 * runs the builders in a fixed order, each writing at offsets from one base position. Last come
 * the loot chest, the spawner and, if enabled, the mobs.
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
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class AbandonedTaigaSawmillFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * The footprint spans dx -8..8 and dz -7..7, which is 17 by 15 columns. Every builder offset
     * stays inside it, for example the fence at x 8 and the path reaching z 7.
     */
    private static final int X_RADIUS = 8;
    private static final int Z_RADIUS = 7;

    public AbandonedTaigaSawmillFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When the structure is disabled, nothing is written and false is reported.
        if (!ModConfig.ENABLE_ABANDONED_TAIGA_SAWMILL.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    /**
     * The enable switch is checked only in place, so a caller that reaches this method directly
     * builds even when the structure is disabled in config.
     */
    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        Site site;
        // Forced placement skips the flatness and fluid checks and uses the origin's Y as the
        // base. The heights array comes from the same radii, so buildGround reads an array of
        // matching length.
        if (ManualStructurePlacement.isForced()) {
            site = new Site(origin.getY(), ManualStructurePlacement.flatHeights(X_RADIUS, Z_RADIUS, origin.getY()));
        } else {
            site = inspectSite(level, origin);
            if (site == null) {
                return false;
            }
        }
        // Example: column tops of 64 and 66 give a base Y of 66. The floor then sits one block
        // above the highest original ground block, 65.
        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        buildGround(level, random, base, site);
        clearSite(level, base);
        buildMill(level, random, base);
        buildMillWheel(level, base);
        buildLogYard(level, base);
        buildLoadingCrane(level, base);
        decorate(level, base);
        // The chest sits inside the mill on the floor level at (-4, 1, -2). The spawner goes at
        // (-3, 1, 0), just inside the doorway.
        placeLoot(level, random, base.offset(-4, 1, -2));
        StructureSpawnerSupport.place(level, random, base.offset(-3, 1, 0), EntityType.ZOMBIE);
        if (ModConfig.TAIGA_SAWMILL_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A live ServerLevel is read through the no-leaves motion-blocking heightmap, so tree
        // canopies don't count as ground. During chunk generation the worldgen surface heightmap
        // is used instead.
        Heightmap.Types heightmap = level instanceof ServerLevel
            ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
            : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        // There are 255 entries, filled with dx in the outer loop and dz in the inner loop.
        // buildGround walks them in the same order, so both loops must stay identical.
        int[] heights = new int[(X_RADIUS * 2 + 1) * (Z_RADIUS * 2 + 1)];
        int index = 0;
        for (int dx = -X_RADIUS; dx <= X_RADIUS; dx++) {
            for (int dz = -Z_RADIUS; dz <= Z_RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // One bad column rejects the whole site. That happens when the top block holds any
                // fluid or its collision shape isn't a full cube.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }
        // A height spread above 3 is rejected: tops of 60 and 64 fail, while 61 and 64 pass. The
        // +11 check reserves room for the campfire at base+10, the highest block placed.
        if (maxY - minY > 3 || maxY + 11 >= level.getMaxBuildHeight()) {
            return null;
        }
        return new Site(maxY, heights);
    }

    /**
     * Fills each column from its original top ground block up to the base. Example: with a surface
     * of 64 and a base of 66, y 63 to 65 become dirt and y 66 gets yard ground. The highest column
     * rewrites only two blocks.
     */
    private static void buildGround(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -X_RADIUS; dx <= X_RADIUS; dx++) {
            for (int dz = -Z_RADIUS; dz <= Z_RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    BlockState state = y == base.getY()
                        ? yardGround(random)
                        : Blocks.DIRT.defaultBlockState();
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), state);
                }
            }
        }
    }

    /**
     * Clears ten layers over the whole footprint, removing trees and plants. It must run before
     * the builders, or it would erase them.
     */
    private static void clearSite(WorldGenLevel level, BlockPos base) {
        for (int x = -X_RADIUS; x <= X_RADIUS; x++) {
            for (int z = -Z_RADIUS; z <= Z_RADIUS; z++) {
                for (int y = 1; y <= 10; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static void buildMill(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The 8 by 8 plank floor replaces the random yard ground at y 0 under the mill.
        for (int x = -6; x <= 1; x++) {
            for (int z = -4; z <= 3; z++) {
                setBlock(level, base.offset(x, 0, z), Blocks.SPRUCE_PLANKS.defaultBlockState());
            }
        }

        for (int y = 1; y <= 4; y++) {
            for (int x = -6; x <= 1; x++) {
                // Only the z 3 wall has the two-block doorway at x -3. The z -4 wall is built
                // fully.
                boolean doorway = x == -3 && y <= 2;
                setBlock(level, base.offset(x, y, -4), millWall(random, y));
                if (!doorway) {
                    setBlock(level, base.offset(x, y, 3), millWall(random, y));
                }
            }
            // The side walls cover z -3..2 only, because the corners belong to the z walls and
            // then to the log posts.
            for (int z = -3; z < 3; z++) {
                setBlock(level, base.offset(-6, y, z), millWall(random, y));
                setBlock(level, base.offset(1, y, z), millWall(random, y));
            }
        }

        // The corner posts overwrite the wall blocks at the four corners and rise one block above
        // the walls to y 5.
        for (int x : new int[] {-6, 1}) {
            for (int z : new int[] {-4, 3}) {
                for (int y = 1; y <= 5; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                }
            }
        }

        // The panes replace wall blocks that were already placed, so they must come after the wall
        // loop.
        setBlock(level, base.offset(-6, 2, 0), Blocks.GLASS_PANE.defaultBlockState());
        setBlock(level, base.offset(1, 2, 0), Blocks.GLASS_PANE.defaultBlockState());
        setBlock(level, base.offset(-1, 2, -4), Blocks.GLASS_PANE.defaultBlockState());

        // Gable ends fill in under the roof stairs. y = 5 and y = 6 span z -3..2, each layer above
        // narrows by one block per side, and y = 8 spans only z -1..0, under the ridge slabs at y = 9.
        for (int y = 5; y <= 8; y++) {
            int layer = Math.max(0, y - 6);
            int minZ = -3 + layer;
            int maxZ = 2 - layer;
            for (int z = minZ; z <= maxZ; z++) {
                setBlock(level, base.offset(-6, y, z), Blocks.SPRUCE_PLANKS.defaultBlockState());
                setBlock(level, base.offset(1, y, z), Blocks.SPRUCE_PLANKS.defaultBlockState());
            }
        }
        // Each layer rises one block and steps one block inward from the overhang. Layer 0 is at y
        // 5 with z -5 and 4, and layer 3 is at y 8 with z -2 and 1. The stairs face toward the
        // ridge, and x -7..2 overhangs each gable by one block.
        for (int layer = 0; layer <= 3; layer++) {
            int y = 5 + layer;
            int northZ = -5 + layer;
            int southZ = 4 - layer;
            BlockState northRoof = Blocks.SPRUCE_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.SOUTH);
            BlockState southRoof = Blocks.SPRUCE_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.NORTH);
            for (int x = -7; x <= 2; x++) {
                setBlock(level, base.offset(x, y, northZ), northRoof);
                setBlock(level, base.offset(x, y, southZ), southRoof);
            }
        }
        // The slabs close the gap at z -1..0 between the top stair rows.
        for (int x = -7; x <= 2; x++) {
            setBlock(level, base.offset(x, 9, -1), Blocks.SPRUCE_SLAB.defaultBlockState());
            setBlock(level, base.offset(x, 9, 0), Blocks.SPRUCE_SLAB.defaultBlockState());
        }

        // The chimney column replaces the roof stair at (-5, 8, -2). Its campfire at y 10 is the
        // tallest block, matching the height clearSite clears and the height margin checked in
        // inspectSite.
        for (int y = 5; y <= 9; y++) {
            setBlock(level, base.offset(-5, y, -2), Blocks.COBBLESTONE.defaultBlockState());
        }
        setBlock(level, base.offset(-5, 10, -2), Blocks.CAMPFIRE.defaultBlockState());

        setBlock(level, base.offset(-3, 1, 1), Blocks.STONECUTTER.defaultBlockState());
        setBlock(level, base.offset(-1, 1, 1), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 1), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-1, 1, -2), Blocks.COBWEB.defaultBlockState());
    }

    /**
     * The wheel hangs in the x 2 plane just outside the east wall, with its axle log turned along
     * X at (2, 3, -1). The eight slabs form a ring two blocks out, reaching down to y 1.
     */
    private static void buildMillWheel(WorldGenLevel level, BlockPos base) {
        BlockState axle = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        setBlock(level, base.offset(2, 3, -1), axle);
        for (BlockPos offset : List.of(
            new BlockPos(0, 2, 0),
            new BlockPos(0, -2, 0),
            new BlockPos(0, 0, 2),
            new BlockPos(0, 0, -2),
            new BlockPos(0, 1, 1),
            new BlockPos(0, 1, -1),
            new BlockPos(0, -1, 1),
            new BlockPos(0, -1, -1)
        )) {
            setBlock(level, base.offset(2, 3, -1).offset(offset), Blocks.SPRUCE_SLAB.defaultBlockState());
        }
        // The four fences join the axle to the ring's top, bottom and side slabs.
        setBlock(level, base.offset(2, 4, -1), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, base.offset(2, 2, -1), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, base.offset(2, 3, 0), Blocks.SPRUCE_FENCE.defaultBlockState());
        setBlock(level, base.offset(2, 3, -2), Blocks.SPRUCE_FENCE.defaultBlockState());
    }

    private static void buildLogYard(WorldGenLevel level, BlockPos base) {
        BlockState horizontalLog = Blocks.SPRUCE_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // There are three log piles at z -4, -1 and 2. Each has a bottom row at x 4..7 and a
        // narrower top row at x 5..6.
        for (int z : new int[] {-4, -1, 2}) {
            for (int x = 4; x <= 7; x++) {
                setBlock(level, base.offset(x, 1, z), horizontalLog);
            }
            for (int x = 5; x <= 6; x++) {
                setBlock(level, base.offset(x, 2, z), horizontalLog);
            }
        }
        // The two fence runs form an L along x 8 and z -6, and both write the corner (8, 1, -6).
        for (int z = -6; z <= 4; z++) {
            setBlock(level, base.offset(8, 1, z), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
        for (int x = 2; x <= 8; x++) {
            setBlock(level, base.offset(x, 1, -6), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
    }

    private static void buildLoadingCrane(WorldGenLevel level, BlockPos base) {
        // Two posts at x 3 and 7 carry a crossbeam at y 6. Chain hangs from the middle at x 5 down
        // to y 3, with a hay bale as the load at y 2.
        for (int x : new int[] {3, 7}) {
            for (int y = 1; y <= 5; y++) {
                setBlock(level, base.offset(x, y, 5), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
            }
        }
        BlockState crossbeam = Blocks.SPRUCE_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int x = 3; x <= 7; x++) {
            setBlock(level, base.offset(x, 6, 5), crossbeam);
        }
        for (int y = 3; y <= 5; y++) {
            setBlock(level, base.offset(5, y, 5), Blocks.CHAIN.defaultBlockState());
        }
        setBlock(level, base.offset(5, 2, 5), Blocks.HAY_BLOCK.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, BlockPos base) {
        // A coarse dirt path runs south from the doorway at x -3, from z 4 out to the footprint
        // edge.
        for (int z = 4; z <= Z_RADIUS; z++) {
            for (int x = -4; x <= -2; x++) {
                setBlock(level, base.offset(x, 0, z), Blocks.COARSE_DIRT.defaultBlockState());
            }
        }
        setBlock(level, base.offset(-7, 1, 5), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(-7, 2, 5), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(2, 1, 5), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        setBlock(level, base.offset(0, 1, 5), Blocks.CAMPFIRE.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // The chest block is placed before the loot helper is called on that position.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.VILLAGE_TAIGA_HOUSE, StructureLootSupport.LootProfile.TAIGA_SAWMILL);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // There are four zombie spots and three skeleton spots, inside and around the mill.
        List<BlockPos> zombiePositions = List.of(
            base.offset(-5, 1, 0),
            base.offset(-1, 1, -1),
            base.offset(-2, 1, 2),
            base.offset(3, 1, 2)
        );
        List<BlockPos> skeletonPositions = List.of(
            base.offset(5, 1, -3),
            base.offset(7, 1, 0),
            base.offset(1, 1, 5)
        );

        spawnGroup(level, random, EntityType.ZOMBIE, zombiePositions, ModConfig.TAIGA_SAWMILL_ZOMBIE_COUNT.get());
        spawnGroup(level, random, EntityType.SKELETON, skeletonPositions, ModConfig.TAIGA_SAWMILL_SKELETON_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(
        WorldGenLevel level,
        RandomSource random,
        EntityType<T> type,
        List<BlockPos> positions,
        int count
    ) {
        // Positions repeat with modulo, so positions must not be empty. Example: a count of 6 over
        // 4 spots uses spots 0, 1, 2, 3, 0, 1. A count of zero or less spawns nothing.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // A failed create skips only that mob; the rest of the group still spawns.
            if (mob == null) {
                continue;
            }
            // Each mob is centred on its block with a random yaw from 0 to 360 degrees.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // This fires Forge's finalize-spawn hook with the STRUCTURE spawn type, passing no
            // group data.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Persistence keeps the mob from despawning once no player is near.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * Along the bottom course, 72% of blocks are cobblestone, split evenly between plain and
     * mossy. The other 28% fall through to the upper-course roll. Everywhere, that roll gives 18%
     * stripped logs and 82% planks, so at y 1 about 5% are logs and 23% planks.
     */
    private static BlockState millWall(RandomSource random, int y) {
        if (y == 1 && random.nextFloat() < 0.72F) {
            return random.nextBoolean()
                ? Blocks.COBBLESTONE.defaultBlockState()
                : Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        return random.nextFloat() < 0.18F
            ? Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
            : Blocks.SPRUCE_PLANKS.defaultBlockState();
    }

    /**
     * One roll gives coarse dirt below 0.22 (22%), podzol from 0.22 to 0.32 (10%) and dirt
     * otherwise (68%).
     */
    private static BlockState yardGround(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) {
            return Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (roll < 0.32F) {
            return Blocks.PODZOL.defaultBlockState();
        }
        return Blocks.DIRT.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without triggering neighbour updates, so placed
        // blocks don't react to each other during the build.
        level.setBlock(pos, state, 2);
    }

    /**
     * The surface heights are ordered dx-major and must have (2·X_RADIUS+1)·(2·Z_RADIUS+1)
     * entries.
     */
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
