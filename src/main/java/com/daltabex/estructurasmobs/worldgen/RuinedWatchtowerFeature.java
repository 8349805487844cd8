/*
 * Builds a ruined stone watchtower on a 7×7 patch of ground, adds a loot barrel and a zombie
 * spawner, and can also spawn zombie and pillager guards. place checks the config toggle and calls
 * placeAtSurface. placeAtSurface either samples the terrain through inspectSite or, when
 * ManualStructurePlacement reports forced placement, uses the origin's Y as the base.
 * buildFoundation reads the Site's per-column heights in the same dx-then-dz order they were
 * recorded. Later writes overwrite earlier ones, so the build order matters.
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

/** A small ruined stone watchtower with treasure and occasional hostile mobs. */
public final class RuinedWatchtowerFeature extends Feature<NoneFeatureConfiguration>
        implements ManuallyPlaceableStructure {
    /**
     * Half-width of the tower: 2 gives a 5×5 footprint, with the wall ring at |dx| or |dz| = 2 and
     * a 3×3 room inside.
     */
    private static final int TOWER_RADIUS = 2;
    /**
     * Half-width of the foundation: 3 gives 7×7 = 49 columns, one ring wider than the tower.
     */
    private static final int PLATFORM_RADIUS = 3;

    public RuinedWatchtowerFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModConfig.ENABLE_RUINED_WATCHTOWER.get()) {
            return false;
        }
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        return placeAtSurface(level, random, origin);
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement skips all of inspectSite's terrain and build-height checks, and the
        // base sits exactly at the origin's Y.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(
                        PLATFORM_RADIUS, PLATFORM_RADIUS, origin.getY()))
                : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        buildFoundation(level, random, base, site);
        buildTower(level, random, base);
        placeLoot(level, random, base.offset(1, 1, 1));
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, 0), EntityType.ZOMBIE);

        if (ModConfig.WATCHTOWER_SPAWN_GUARDS.get()) {
            spawnGuards(level, random, base);
        }
        return true;
    }

    /**
     * Returns null to reject the spot. Otherwise the base is the highest surface height, so the
     * platform is raised to meet the tallest column instead of cutting into it.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A ServerLevel uses the leaf-free motion-blocking heightmap; any other level, such as a
        // worldgen region, uses the worldgen surface heightmap.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int size = PLATFORM_RADIUS * 2 + 1;
        int[] heights = new int[size * size];
        int index = 0;

        for (int dx = -PLATFORM_RADIUS; dx <= PLATFORM_RADIUS; dx++) {
            for (int dz = -PLATFORM_RADIUS; dz <= PLATFORM_RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                // getHeight gives the first Y above the column's top block, so the ground block is
                // at surfaceY - 1.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // Fluid, or any block without a full collision cube, under even one column rejects
                // the whole site.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // Heights may differ by at most 2: 64 and 66 pass with base 66, but 64 and 67 fail.
        // Requiring maxY + 8 to be below the build limit leaves room above the merlons at base +
        // 6.
        if (maxY - minY > 2 || maxY + 8 >= level.getMaxBuildHeight()) {
            return null;
        }
        return new Site(maxY, heights);
    }

    /**
     * Each column is filled from its own ground block up to and including the base. With surface
     * 64 under base 66, stone goes at 63, 64, 65 and 66.
     */
    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -PLATFORM_RADIUS; dx <= PLATFORM_RADIUS; dx++) {
            for (int dz = -PLATFORM_RADIUS; dz <= PLATFORM_RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), ruinStone(random));
                }
            }
        }
    }

    private static void buildTower(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -TOWER_RADIUS; dx <= TOWER_RADIUS; dx++) {
            for (int dz = -TOWER_RADIUS; dz <= TOWER_RADIUS; dz++) {
                setBlock(level, base.offset(dx, 0, dz), ruinStone(random));
            }
        }

        // On y 1–5, ring cells get stone, while the interior and the south doorway (dx 0, dz +2, y
        // 1–2) get air. Ring cells on y 4–5 that roll decay (18%) are not written, so the existing
        // block stays.
        for (int y = 1; y <= 5; y++) {
            for (int dx = -TOWER_RADIUS; dx <= TOWER_RADIUS; dx++) {
                for (int dz = -TOWER_RADIUS; dz <= TOWER_RADIUS; dz++) {
                    boolean outerWall = Math.abs(dx) == TOWER_RADIUS || Math.abs(dz) == TOWER_RADIUS;
                    boolean doorway = dz == TOWER_RADIUS && dx == 0 && y <= 2;
                    boolean decayed = y >= 4 && random.nextFloat() < 0.18F;
                    if (outerWall && !doorway && !decayed) {
                        setBlock(level, base.offset(dx, y, dz), ruinStone(random));
                    } else if (!outerWall || doorway) {
                        setBlock(level, base.offset(dx, y, dz), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        // Lays a plank floor at y 4 over the room, leaving (0,-1) open as the ladder shaft.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != -1) {
                    setBlock(level, base.offset(dx, 4, dz), Blocks.SPRUCE_PLANKS.defaultBlockState());
                }
            }
        }

        // A south-facing ladder hangs on the block to its north. The wall cell at dz -2 is
        // rewritten as stone so the ladder has support even where decay skipped it.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = 1; y <= 5; y++) {
            setBlock(level, base.offset(0, y, -TOWER_RADIUS), ruinStone(random));
            setBlock(level, base.offset(0, y, -1), ladder);
        }

        for (int dx = -TOWER_RADIUS; dx <= TOWER_RADIUS; dx++) {
            for (int dz = -TOWER_RADIUS; dz <= TOWER_RADIUS; dz++) {
                boolean edge = Math.abs(dx) == TOWER_RADIUS || Math.abs(dz) == TOWER_RADIUS;
                // The bit parity of dx+dz also works for negative values: (2,2) sums to 4 and gets
                // a merlon, while (2,1) and (-2,1) are odd and stay gaps.
                boolean crenellation = ((dx + dz) & 1) == 0;
                if (edge && crenellation) {
                    setBlock(level, base.offset(dx, 6, dz), ruinStone(random));
                }
            }
        }

        setBlock(level, base.offset(-TOWER_RADIUS, 1, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(TOWER_RADIUS, 2, 0), Blocks.IRON_BARS.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.BARREL.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.SIMPLE_DUNGEON,
                StructureLootSupport.LootProfile.WATCHTOWER);
    }

    private static void spawnGuards(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Upper spots at y 5 stand on the plank floor laid at y 4.
        List<BlockPos> lowerFloor = List.of(
                base.offset(-1, 1, 0), base.offset(1, 1, 0), base.offset(-1, 1, 1), base.offset(0, 1, 1));
        List<BlockPos> upperFloor = List.of(
                base.offset(-1, 5, 0), base.offset(1, 5, 0), base.offset(-1, 5, 1), base.offset(1, 5, 1));
        spawnGroup(level, random, EntityType.ZOMBIE, lowerFloor, ModConfig.WATCHTOWER_ZOMBIE_COUNT.get());
        spawnGroup(level, random, EntityType.PILLAGER, upperFloor, ModConfig.WATCHTOWER_PILLAGER_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type,
            List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Positions are reused in turn: with 4 spots and a count of 6, the last two mobs go to
            // the first two spots. A count of 0 or less spawns nothing.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            if (mob == null) {
                continue;
            }
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360F, 0F);
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static BlockState ruinStone(RandomSource random) {
        // 20% mossy cobblestone, 25% cobblestone, 15% cracked stone bricks, 40% stone bricks.
        float roll = random.nextFloat();
        if (roll < 0.20F) {
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.45F) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.60F) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS triggers no neighbour updates, so ladders and bars placed here are not
        // re-checked.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * surfaceHeights holds one surface Y per column in dx-major, dz-minor order.
     */
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
