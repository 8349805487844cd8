/*
 * Builds a ruined stone castle on a 17 by 17 block square and returns whether anything was placed.
 * Unless manual placement is forced, inspectSite first checks the terrain and chooses a floor
 * height. The build steps then raise a foundation, outer walls, four corner towers, a keep and a
 * courtyard. After that come a loot chest, a pillager spawner and, if the config allows, guard
 * mobs. The steps run in a fixed order because later steps overwrite earlier blocks: the courtyard
 * path and keep floor replace foundation stone, and iron bars replace wall blocks. Every random
 * block choice and mob yaw draws from the one RandomSource passed in.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class RuinedCastleFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * The footprint runs from -8 to +8 on both axes around the origin, so it is 17 by 17 columns
     * (289 in all).
     */
    private static final int RADIUS = 8;
    /**
     * With TOWER_RADIUS 2, each tower spans offsets 4 to 8, so a tower's outer ring sits on the
     * outer wall line at ±8.
     */
    private static final int TOWER_OFFSET = 6;
    private static final int TOWER_RADIUS = 2;

    public RuinedCastleFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // The config flag is read on every call, so turning it off stops new castles from natural
        // generation. placeAtSurface itself does not check this flag.
        if (!ModConfig.ENABLE_RUINED_CASTLE.get()) {
            return false;
        }

        return this.placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // A forced manual placement skips the terrain checks: the floor goes at the origin's Y and
        // the column heights come from ManualStructurePlacement.flatHeights.
        Site site = ManualStructurePlacement.isForced() ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(RADIUS, RADIUS, origin.getY())) : inspectSite(level, origin);
        if (site == null) {
            return false;
        }

        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        buildFoundation(level, random, base, site);
        buildOuterWalls(level, random, base);
        buildCornerTowers(level, random, base);
        buildKeep(level, random, base);
        decorateCourtyard(level, random, base);
        // The chest position (0, 1, -3) lies inside the keep, whose walls run from x -3 to 3 and z
        // -5 to 0. The spawner at (0, 1, 3) stands in the open courtyard.
        placeLoot(level, random, base.offset(0, 1, -3));
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, 3), EntityType.PILLAGER);

        if (ModConfig.CASTLE_SPAWN_GUARDS.get()) {
            spawnGuards(level, random, base);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A live ServerLevel uses the runtime heightmap, which ignores leaves. Any other
        // WorldGenLevel, such as a generation region, uses the worldgen surface heightmap.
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
                // getHeight gives the first free Y above a column, so the ground block examined is
                // one below it.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);

                // One column with fluid, or with a ground block that is not a full solid cube,
                // rejects the whole site.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }

                // Heights are stored with dx as the outer loop and dz as the inner loop;
                // buildFoundation reads the array back in exactly this order.
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // Reject uneven terrain and sites too close to the build limit.
        if (maxY - minY > 3 || maxY + 11 >= level.getMaxBuildHeight()) {
            return null;
        }

        // The floor is laid at the highest surface Y, so every lower column is filled up to it
        // rather than dug down.
        return new Site(maxY, heights);
    }

    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                // Fills from each column's own ground block up to baseY inclusive. Example:
                // surface 64 with baseY 67 sets Y 63 to 67, which is five blocks.
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), ruinStone(random));
                }
            }
        }
    }

    private static void buildOuterWalls(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Layers 1 to 3 are always solid. At layer 4 setWallBlock drops about 8% of the blocks.
        for (int y = 1; y <= 4; y++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                setWallBlock(level, random, base.offset(dx, y, -RADIUS), y);

                // The south wall (z = +8) keeps a gate 3 blocks wide and 3 high; only its layer-4
                // lintel is built.
                boolean gate = Math.abs(dx) <= 1 && y <= 3;
                if (!gate) {
                    setWallBlock(level, random, base.offset(dx, y, RADIUS), y);
                }
            }

            // The side walls stop one block short of each end because the north and south rows
            // already fill the corners.
            for (int dz = -RADIUS + 1; dz < RADIUS; dz++) {
                setWallBlock(level, random, base.offset(-RADIUS, y, dz), y);
                setWallBlock(level, random, base.offset(RADIUS, y, dz), y);
            }
        }

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            // "& 1" tests evenness correctly for negative offsets too, since -8 & 1 is 0, so
            // merlons fall at -8, -6, …, 8. The |dx| > 1 test on the south side only removes the
            // merlon at dx 0 above the gate.
            if ((dx & 1) == 0) {
                setBlock(level, base.offset(dx, 5, -RADIUS), ruinStone(random));
                if (Math.abs(dx) > 1) {
                    setBlock(level, base.offset(dx, 5, RADIUS), ruinStone(random));
                }
            }
        }
        for (int dz = -RADIUS + 1; dz < RADIUS; dz++) {
            if ((dz & 1) == 0) {
                setBlock(level, base.offset(-RADIUS, 5, dz), ruinStone(random));
                setBlock(level, base.offset(RADIUS, 5, dz), ruinStone(random));
            }
        }

        // These overwrite wall blocks already placed on either side of the gate, giving it two
        // barred windows.
        setBlock(level, base.offset(-2, 1, RADIUS), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(2, 1, RADIUS), Blocks.IRON_BARS.defaultBlockState());
    }

    private static void buildCornerTowers(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int centerX : new int[]{-TOWER_OFFSET, TOWER_OFFSET}) {
            for (int centerZ : new int[]{-TOWER_OFFSET, TOWER_OFFSET}) {
                buildTower(level, random, base, centerX, centerZ);
            }
        }
    }

    private static void buildTower(WorldGenLevel level, RandomSource random, BlockPos base, int centerX, int centerZ) {
        for (int y = 1; y <= 7; y++) {
            for (int dx = -TOWER_RADIUS; dx <= TOWER_RADIUS; dx++) {
                for (int dz = -TOWER_RADIUS; dz <= TOWER_RADIUS; dz++) {
                    boolean edge = Math.abs(dx) == TOWER_RADIUS || Math.abs(dz) == TOWER_RADIUS;
                    // The top two layers of each tower lose about 10% of their ring blocks. A
                    // random number is drawn for every cell at these layers, interior cells
                    // included.
                    boolean decayed = y >= 6 && random.nextFloat() < 0.10F;
                    if (edge && !decayed) {
                        setBlock(level, base.offset(centerX + dx, y, centerZ + dz), ruinStone(random));
                    }
                }
            }
        }

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The 3x3 plank floor at layer 4 fills the whole inside of the 5x5 ring.
                setBlock(level, base.offset(centerX + dx, 4, centerZ + dz), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }

        // The doorway goes in the ring side nearer the castle's centre on the x axis. Example: a
        // tower centred at x -6 gets its door at x -4, and one at x +6 at x +4.
        int inwardDoorX = centerX + (centerX < 0 ? TOWER_RADIUS : -TOWER_RADIUS);
        setBlock(level, base.offset(inwardDoorX, 1, centerZ), Blocks.AIR.defaultBlockState());
        setBlock(level, base.offset(inwardDoorX, 2, centerZ), Blocks.AIR.defaultBlockState());

        for (int dx = -TOWER_RADIUS; dx <= TOWER_RADIUS; dx++) {
            for (int dz = -TOWER_RADIUS; dz <= TOWER_RADIUS; dz++) {
                boolean edge = Math.abs(dx) == TOWER_RADIUS || Math.abs(dz) == TOWER_RADIUS;
                // The battlement ring at layer 8 keeps only cells where dx + dz is even, which
                // gives alternating merlons.
                if (edge && ((dx + dz) & 1) == 0) {
                    setBlock(level, base.offset(centerX + dx, 8, centerZ + dz), ruinStone(random));
                }
            }
        }
    }

    private static void buildKeep(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -5; dz <= 0; dz++) {
                // The keep floor replaces the foundation's top layer with fresh random stone.
                setBlock(level, base.offset(dx, 0, dz), ruinStone(random));
            }
        }

        for (int y = 1; y <= 5; y++) {
            for (int dx = -3; dx <= 3; dx++) {
                setBlock(level, base.offset(dx, y, -5), ruinStone(random));

                // The front wall (z = 0) faces the gate and has a doorway 1 wide and 2 high.
                boolean doorway = dx == 0 && y <= 2;
                if (!doorway) {
                    setBlock(level, base.offset(dx, y, 0), ruinStone(random));
                }
            }
            for (int dz = -4; dz < 0; dz++) {
                setBlock(level, base.offset(-3, y, dz), ruinStone(random));
                setBlock(level, base.offset(3, y, dz), ruinStone(random));
            }
        }

        // These bars overwrite wall blocks just placed, making windows in both side walls and on
        // each side of the front doorway.
        setBlock(level, base.offset(-3, 2, -3), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(3, 2, -3), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(-2, 2, 0), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(2, 2, 0), Blocks.IRON_BARS.defaultBlockState());

        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -5; dz <= 0; dz++) {
                // The roof layer at Y 6 leaves about 8% of its 42 cells open.
                if (random.nextFloat() >= 0.08F) {
                    setBlock(level, base.offset(dx, 6, dz), ruinStone(random));
                }
            }
        }
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -5; dz <= 0; dz++) {
                boolean edge = Math.abs(dx) == 3 || dz == -5 || dz == 0;
                if (edge && ((dx + dz) & 1) == 0) {
                    setBlock(level, base.offset(dx, 7, dz), ruinStone(random));
                }
            }
        }

        setBlock(level, base.offset(-2, 1, -4), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(2, 4, -4), Blocks.COBWEB.defaultBlockState());
    }

    private static void decorateCourtyard(WorldGenLevel level, RandomSource random, BlockPos base) {
        // A 3-wide path runs from the keep door (z 1) to the gate line (z 8), replacing foundation
        // blocks at floor level.
        for (int z = 1; z <= 8; z++) {
            for (int x = -1; x <= 1; x++) {
                setBlock(level, base.offset(x, 0, z), random.nextBoolean()
                        ? Blocks.COBBLESTONE.defaultBlockState()
                        : Blocks.MOSSY_COBBLESTONE.defaultBlockState());
            }
        }

        setBlock(level, base.offset(-4, 1, 2), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(-4, 2, 2), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(4, 1, 2), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-3, 1, 5), Blocks.CAMPFIRE.defaultBlockState());
        setBlock(level, base.offset(3, 1, 5), Blocks.CAMPFIRE.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // The chest must exist before StructureLootSupport.configure runs on that position.
        // configure receives the pillager outpost loot table and the CASTLE profile.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.PILLAGER_OUTPOST, StructureLootSupport.LootProfile.CASTLE);
    }

    private static void spawnGuards(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Four of these spots flank the hay, barrel and campfires in the courtyard. The other two,
        // at x ±5, stand between the keep's side walls and the outer walls.
        List<BlockPos> courtyard = List.of(
                base.offset(-3, 1, 2),
                base.offset(3, 1, 2),
                base.offset(-2, 1, 5),
                base.offset(2, 1, 5),
                base.offset(-5, 1, 0),
                base.offset(5, 1, 0)
        );
        List<BlockPos> keep = List.of(
                base.offset(-2, 1, -2),
                base.offset(2, 1, -2),
                base.offset(-2, 1, -4),
                base.offset(2, 1, -4)
        );
        // All four evoker spots lie inside the keep.
        List<BlockPos> evokerPositions = List.of(
                base.offset(0, 1, -4),
                base.offset(-1, 1, -2),
                base.offset(1, 1, -2),
                base.offset(0, 1, -1)
        );

        spawnGroup(level, random, EntityType.PILLAGER, courtyard, ModConfig.CASTLE_PILLAGER_COUNT.get());
        spawnGroup(level, random, EntityType.VINDICATOR, keep, ModConfig.CASTLE_VINDICATOR_COUNT.get());
        spawnGroup(level, random, EntityType.EVOKER, evokerPositions, ModConfig.CASTLE_EVOKER_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Counts larger than the list reuse positions in rotation. Example: 9 pillagers on 6
            // spots puts two mobs on each of the first three spots. A count of zero or less spawns
            // nothing.
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // Creation can return null; that mob is skipped and the loop moves on to the next
            // index.
            if (mob == null) {
                continue;
            }
            // Each mob is centred on its block and given a random yaw between 0 and 360 degrees.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Fires Forge's finalize-spawn hook with the STRUCTURE spawn type and no group data,
            // using the local difficulty at the mob's position.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Marking the mob persistent stops it from despawning when no player is near.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static void setWallBlock(WorldGenLevel level, RandomSource random, BlockPos pos, int y) {
        // Below layer 4 every block is placed. At layer 4 a block is skipped when the roll is
        // under 0.08.
        if (y < 4 || random.nextFloat() >= 0.08F) {
            setBlock(level, pos, ruinStone(random));
        }
    }

    private static BlockState ruinStone(RandomSource random) {
        // Example split of one roll: under 0.18 gives mossy cobblestone (18%), then 0.18 to 0.38
        // cobblestone (20%), 0.38 to 0.55 cracked bricks (17%), and the rest stone bricks (45%).
        float roll = random.nextFloat();
        if (roll < 0.18F) {
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.38F) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.55F) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without neighbour updates, so blocks placed in a row
        // do not react to each other.
        level.setBlock(pos, state, 2);
    }

    /**
     * baseY is the castle's floor Y. surfaceHeights holds each column's first free Y in the
     * dx-major order used by inspectSite and buildFoundation.
     */
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
