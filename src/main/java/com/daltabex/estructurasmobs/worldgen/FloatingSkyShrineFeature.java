/*
 * Builds a floating sky shrine: a stone island hovering over the terrain, with hanging spires, a
 * broken ring of ruins, a quartz-and-brick shrine, a barred lantern cage, decorations, a loot
 * chest, a vex spawner and, if enabled, vexes and skeletons. place checks the config toggle and
 * hands off to placeAtSurface. That method either takes the origin's Y as given when
 * ManualStructurePlacement reports forced placement, or surveys a 15×15 footprint with inspectSite
 * and may reject it. The builders then run in a fixed order, all as offsets from one base
 * position, so a later step overwrites an earlier one wherever they share a block.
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
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class FloatingSkyShrineFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    private static final int RADIUS = 7;

    public FloatingSkyShrineFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When the toggle is off, returning false reports that nothing was placed.
        if (!ModConfig.ENABLE_FLOATING_SKY_SHRINE.get()) return false;
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(final WorldGenLevel level, final RandomSource random, final BlockPos origin) {
        boolean forced = ManualStructurePlacement.isForced();
        // A forced placement skips the terrain survey entirely; otherwise a null Site means the
        // ground failed a check and no block is written.
        Site site = forced ? new Site(origin.getY()) : inspectSite(level, origin);
        if (site == null) return false;

        // The island floats 40 to 52 blocks above the highest surface point unless placed manually
        int altitude = forced ? origin.getY() : site.highestSurfaceY() + 40 + random.nextInt(13);
        // The island's top layer is at the base Y; the ruins, shrine and decorations start one
        // block above it.
        BlockPos base = new BlockPos(origin.getX(), altitude, origin.getZ());
        // Order matters: the chest and spawner replace shrine floor blocks, the path overwrites
        // parts of the ring wall, and the beacons sit on top of the path, so these calls cannot be
        // reordered freely.
        buildFloatingIsland(level, random, base);
        buildHangingSpires(level, random, base);
        buildOuterRuins(level, random, base);
        buildShrine(level, random, base);
        buildVexCage(level, base);
        decorate(level, random, base);
        placeLoot(level, random, base.offset(-2, 1, -2));
        // The spawner goes in the centre column at floor level, inside the iron-bar cage built
        // just before.
        StructureSpawnerSupport.place(level, random, base.offset(0, 1, 0), EntityType.VEX);
        if (ModConfig.SKY_SHRINE_SPAWN_MOBS.get()) spawnMobs(level, random, base);
        return true;
    }

    // Requires solid, dry, fairly flat ground below and enough headroom above
    private static Site inspectSite(final WorldGenLevel level, final BlockPos origin) {
        // In a live ServerLevel the runtime heightmap is read; during chunk generation the
        // worldgen surface heightmap is used instead. Either way getHeight gives the Y just above
        // the top block, hence the ground block at surfaceY - 1.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A snow layer is not a full block, so the check steps down one block and tests
                // the ground under it instead.
                if (ground.is(Blocks.SNOW)) {
                    surfaceY--;
                    groundPos = groundPos.below();
                    ground = level.getBlockState(groundPos);
                }
                // A single wet or non-full-block column out of the 225 is enough to reject the
                // whole site.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) return null;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }
        // A height spread over 12 rejects the site: surfaces from 64 to 77 give 13 and fail. The
        // second test keeps 64 blocks free above the highest point for the island and its
        // structures.
        if (maxY - minY > 12 || maxY + 64 >= level.getMaxBuildHeight()) return null;
        // Only the maximum is kept; the minimum served just the flatness test.
        return new Site(maxY);
    }

    private static void buildFloatingIsland(final WorldGenLevel level, final RandomSource random, final BlockPos base) {
        // Nine layers hang down from the base, with radius 7 for the top two and one less for each
        // deeper layer, down to 1 at depths 7 and 8, giving an inverted cone.
        for (int depth = 0; depth <= 8; depth++) {
            int layerRadius = switch (depth) {
                case 0, 1 -> RADIUS;
                case 2 -> RADIUS - 1;
                case 3 -> RADIUS - 2;
                case 4 -> RADIUS - 3;
                case 5 -> RADIUS - 4;
                case 6 -> RADIUS - 5;
                default -> RADIUS - 6;
            };
            for (int x = -layerRadius; x <= layerRadius; x++) {
                for (int z = -layerRadius; z <= layerRadius; z++) {
                    // Adding 0 to 2.4 to the squared radius roughens the rim. At radius 7 the
                    // limit is 49, and cell (5, 5) with 50 is kept only when the noise exceeds 1.
                    double edgeNoise = random.nextDouble() * 2.4D;
                    if (x * x + z * z > layerRadius * layerRadius + edgeNoise) continue;
                    setBlock(level, base.offset(x, -depth, z), islandBlock(random, depth));
                }
            }
        }
    }

    private static void buildHangingSpires(final WorldGenLevel level, final RandomSource random, final BlockPos base) {
        // Roots are offsets from the base. Each spire grows straight down from its root for 3 to 7
        // blocks.
        List<BlockPos> roots = List.of(
                new BlockPos(0, -8, 0),
                new BlockPos(3, -4, 1),
                new BlockPos(-3, -4, -2),
                new BlockPos(1, -4, 4),
                new BlockPos(-4, -3, 2)
        );
        for (BlockPos root : roots) {
            int length = 3 + random.nextInt(5);
            for (int offset = 0; offset < length; offset++) {
                // Only the first block of a root above depth 8 is widened into a five-block plus
                // shape. The central root and every block after the first are single columns.
                int radius = offset == 0 && root.getY() > -8 ? 1 : 0;
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        // The Manhattan-distance test cuts the 3×3 square down to a plus.
                        if (Math.abs(x) + Math.abs(z) > radius) continue;
                        setBlock(level, base.offset(root.getX() + x, root.getY() - offset, root.getZ() + z), skyStone(random));
                    }
                }
            }
        }

        List<BlockPos> chainstones = List.of(
                new BlockPos(-5, -1, 0),
                new BlockPos(5, -1, 0),
                new BlockPos(0, -1, -5),
                new BlockPos(0, -1, 5)
        );
        // Each anchor lies five blocks out on an axis and gets chains from one to three blocks
        // below the base, replacing island blocks there. A hanging soul lantern at four below ends
        // each chain.
        for (BlockPos anchor : chainstones) {
            for (int y = 0; y < 3; y++) {
                setBlock(level, base.offset(anchor.getX(), anchor.getY() - y, anchor.getZ()), Blocks.CHAIN.defaultBlockState());
            }
            setBlock(level, base.offset(anchor.getX(), anchor.getY() - 3, anchor.getZ()), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
    }

    private static void buildOuterRuins(final WorldGenLevel level, final RandomSource random, final BlockPos base) {
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                int distance = x * x + z * z;
                // Squared distances from 25 to 38 form a ring roughly 5 to 6.2 blocks out. About
                // 14% of its cells are skipped so the wall looks broken, and 30% of those placed
                // are mossy.
                if (distance < 25 || distance > 38 || random.nextFloat() <= 0.14F) continue;
                setBlock(level, base.offset(x, 1, z), random.nextFloat() < 0.30F ? Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState() : Blocks.COBBLESTONE_WALL.defaultBlockState());
            }
        }

        // Paths three blocks wide run along both axes from 4 to 7 blocks out. Distance 6 is the
        // only one divisible by 3, so it gets polished diorite. The paths overwrite ring walls
        // where they cross, for example at (5, 1, 0).
        for (int direction = -1; direction <= 1; direction++) {
            for (int distance = 4; distance <= 7; distance++) {
                BlockState path = distance % 3 == 0 ? Blocks.POLISHED_DIORITE.defaultBlockState() : Blocks.SMOOTH_STONE.defaultBlockState();
                setBlock(level, base.offset(direction, 1, distance), path);
                setBlock(level, base.offset(direction, 1, -distance), path);
                setBlock(level, base.offset(distance, 1, direction), path);
                setBlock(level, base.offset(-distance, 1, direction), path);
            }
        }

        List<BlockPos> columns = List.of(
                new BlockPos(-5, 1, -5),
                new BlockPos(5, 1, -5),
                new BlockPos(-5, 1, 5),
                new BlockPos(5, 1, 5)
        );
        for (BlockPos column : columns) {
            // Heights range from 2 to 5; the topmost block of each column is always chiseled
            // quartz.
            int height = 2 + random.nextInt(4);
            for (int y = 0; y < height; y++) {
                setBlock(level, base.offset(column.getX(), column.getY() + y, column.getZ()), y == height - 1 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : skyStone(random));
            }
        }
    }

    private static void buildShrine(final WorldGenLevel level, final RandomSource random, final BlockPos base) {
        // A 7×7 floor one block above the base covers the island centre inside the ruin ring.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                setBlock(level, base.offset(x, 1, z), shrineFloor(random));
            }
        }

        // Walls run from base+2 to base+5. The z = ±3 rows cover the corners; the x = ±3 rows only
        // span z -2 to 2, so no corner is written twice.
        for (int y = 2; y <= 5; y++) {
            for (int x = -3; x <= 3; x++) {
                // Leaves a three-wide doorway up to base+4 in the middle of each side, topped by a
                // lintel row at base+5. Other wall blocks are each left out with 10% chance.
                boolean entrance = Math.abs(x) <= 1 && y <= 4;
                if (!entrance && random.nextFloat() > 0.10F) {
                    setBlock(level, base.offset(x, y, -3), shrineWall(random));
                    setBlock(level, base.offset(x, y, 3), shrineWall(random));
                }
            }
            for (int z = -2; z <= 2; z++) {
                boolean entrance = Math.abs(z) <= 1 && y <= 4;
                if (!entrance && random.nextFloat() > 0.10F) {
                    setBlock(level, base.offset(-3, y, z), shrineWall(random));
                    setBlock(level, base.offset(3, y, z), shrineWall(random));
                }
            }
        }

        // Corner pillars rise to base+7 and replace the wall corners; they have chiseled quartz at
        // both ends.
        for (int x : new int[]{-3, 3}) {
            for (int z : new int[]{-3, 3}) {
                for (int y = 2; y <= 7; y++) {
                    BlockState column = y == 2 || y == 7 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_PILLAR.defaultBlockState();
                    setBlock(level, base.offset(x, y, z), column);
                }
            }
        }

        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // The 3×3 centre of the roof stays open under the calcite ring; other roof cells
                // are left out 8% of the time.
                boolean centralOpening = Math.abs(x) <= 1 && Math.abs(z) <= 1;
                if (!centralOpening && random.nextFloat() > 0.08F) {
                    setBlock(level, base.offset(x, 7, z), random.nextFloat() < 0.24F ? Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState() : Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
                }
            }
        }

        // These two loops trace the eight-block calcite ring over the roof opening, leaving its
        // centre empty. The amethyst block and lightning rod are stacked above that centre.
        for (int x = -1; x <= 1; x++) {
            setBlock(level, base.offset(x, 8, -1), Blocks.CALCITE.defaultBlockState());
            setBlock(level, base.offset(x, 8, 1), Blocks.CALCITE.defaultBlockState());
        }
        for (int z = -1; z <= 1; z++) {
            setBlock(level, base.offset(-1, 8, z), Blocks.CALCITE.defaultBlockState());
            setBlock(level, base.offset(1, 8, z), Blocks.CALCITE.defaultBlockState());
        }
        setBlock(level, base.offset(0, 9, 0), Blocks.AMETHYST_BLOCK.defaultBlockState());
        setBlock(level, base.offset(0, 10, 0), Blocks.LIGHTNING_ROD.defaultBlockState());
    }

    private static void buildVexCage(final WorldGenLevel level, final BlockPos base) {
        // Bars on the four sides of the centre column, from base+2 to base+4, fence in the spawner
        // at base+1.
        for (int y = 2; y <= 4; y++) {
            setBlock(level, base.offset(-1, y, 0), Blocks.IRON_BARS.defaultBlockState());
            setBlock(level, base.offset(1, y, 0), Blocks.IRON_BARS.defaultBlockState());
            setBlock(level, base.offset(0, y, -1), Blocks.IRON_BARS.defaultBlockState());
            setBlock(level, base.offset(0, y, 1), Blocks.IRON_BARS.defaultBlockState());
        }
        setBlock(level, base.offset(0, 5, 0), Blocks.CHAIN.defaultBlockState());
        // The lantern hangs from the chain just above it, inside the cage top.
        setBlock(level, base.offset(0, 4, 0), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    private static void decorate(final WorldGenLevel level, final RandomSource random, final BlockPos base) {
        // These offsets fall inside the shrine walls or beside the outer ring.
        setBlock(level, base.offset(-2, 2, 2), Blocks.LECTERN.defaultBlockState());
        setBlock(level, base.offset(2, 2, 2), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        setBlock(level, base.offset(-2, 2, -1), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(2, 3, -2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-5, 1, 1), Blocks.FLOWERING_AZALEA.defaultBlockState());
        setBlock(level, base.offset(5, 1, -1), Blocks.AZALEA.defaultBlockState());

        List<BlockPos> beacons = List.of(
                new BlockPos(-5, 2, 0),
                new BlockPos(5, 2, 0),
                new BlockPos(0, 2, -5),
                new BlockPos(0, 2, 5)
        );
        // Each beacon stands five blocks out on an axis, on top of the path, with an even chance
        // of an end rod or an amethyst cluster above it.
        for (BlockPos beacon : beacons) {
            setBlock(level, base.offset(beacon.getX(), beacon.getY(), beacon.getZ()), Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
            setBlock(level, base.offset(beacon.getX(), beacon.getY() + 1, beacon.getZ()), random.nextBoolean() ? Blocks.END_ROD.defaultBlockState() : Blocks.AMETHYST_CLUSTER.defaultBlockState());
        }
    }

    private static void placeLoot(final WorldGenLevel level, final RandomSource random, final BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        // The chest is placed first so StructureLootSupport has a block to configure, here with
        // the stronghold crossing table and this shrine's loot profile.
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.STRONGHOLD_CROSSING, StructureLootSupport.LootProfile.FLOATING_SKY_SHRINE);
    }

    private static void spawnMobs(final WorldGenLevel level, final RandomSource random, final BlockPos base) {
        // Four vex spots sit diagonally around the cage inside the shrine, and one sits above the
        // cage chain.
        List<BlockPos> vexPositions = List.of(
                base.offset(-1, 3, -1),
                base.offset(1, 3, -1),
                base.offset(-1, 3, 1),
                base.offset(1, 3, 1),
                base.offset(0, 6, 0)
        );
        // Two skeletons stand on the shrine floor and two stand on the roof slabs at base+8.
        List<BlockPos> skeletonPositions = List.of(
                base.offset(-2, 2, 0),
                base.offset(2, 2, 0),
                base.offset(-2, 8, 2),
                base.offset(2, 8, -2)
        );
        spawnGroup(level, random, EntityType.VEX, vexPositions, ModConfig.SKY_SHRINE_VEX_COUNT.get());
        spawnGroup(level, random, EntityType.SKELETON, skeletonPositions, ModConfig.SKY_SHRINE_SKELETON_COUNT.get());
    }

    // Positions are reused in order when count exceeds the number of positions
    private static <T extends Mob> void spawnGroup(final WorldGenLevel level,
                                                   final RandomSource random,
                                                   final EntityType<T> type,
                                                   final List<BlockPos> positions,
                                                   final int count) {
        // A count of zero or less spawns nothing. With 7 vexes and 5 positions, indices 5 and 6
        // wrap to positions 0 and 1, so two spots get two vexes each.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // If the entity cannot be created, its position is left empty.
            if (mob == null) continue;
            // The mob is centred in the block with a random yaw.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Fires Forge's finalize-spawn handling with the STRUCTURE spawn type, which can set
            // up equipment and attributes for the difficulty at that spot.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Persistence keeps these mobs from despawning naturally.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    /**
     * The top layer is 34% moss, 40% grass and 26% stone. The second layer is 58% dirt, and every
     * deeper layer uses sky stone.
     */
    private static BlockState islandBlock(final RandomSource random, final int depth) {
        if (depth == 0) {
            float roll = random.nextFloat();
            if (roll < 0.34F) return Blocks.MOSS_BLOCK.defaultBlockState();
            if (roll < 0.74F) return Blocks.GRASS_BLOCK.defaultBlockState();
            return Blocks.STONE.defaultBlockState();
        }
        if (depth == 1 && random.nextFloat() < 0.58F) return Blocks.DIRT.defaultBlockState();
        return skyStone(random);
    }

    private static BlockState skyStone(final RandomSource random) {
        // Shares: calcite 18%, andesite 18%, tuff 14%, cobblestone 14%, stone 36%.
        float roll = random.nextFloat();
        if (roll < 0.18F) return Blocks.CALCITE.defaultBlockState();
        if (roll < 0.36F) return Blocks.ANDESITE.defaultBlockState();
        if (roll < 0.50F) return Blocks.TUFF.defaultBlockState();
        if (roll < 0.64F) return Blocks.COBBLESTONE.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    private static BlockState shrineFloor(final RandomSource random) {
        // Shares: calcite 24%, polished diorite 18%, smooth stone 58%.
        float roll = random.nextFloat();
        if (roll < 0.24F) return Blocks.CALCITE.defaultBlockState();
        if (roll < 0.42F) return Blocks.POLISHED_DIORITE.defaultBlockState();
        return Blocks.SMOOTH_STONE.defaultBlockState();
    }

    private static BlockState shrineWall(final RandomSource random) {
        // Shares: cracked bricks 22%, mossy bricks 20%, polished diorite 20%, plain stone bricks
        // 38%.
        float roll = random.nextFloat();
        if (roll < 0.22F) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (roll < 0.42F) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (roll < 0.62F) return Blocks.POLISHED_DIORITE.defaultBlockState();
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void setBlock(final WorldGenLevel level, final BlockPos pos, final BlockState state) {
        // Flag 2 sends the change to clients without triggering neighbour block updates, so placed
        // blocks such as chains and lanterns are left as set.
        level.setBlock(pos, state, 2);
    }

    /**
     * Holds the highest surface Y found by the survey, from which the island's altitude is
     * derived.
     */
    private record Site(int highestSurfaceY) {
    }
}
