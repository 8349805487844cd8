/*
 * Builds an abandoned mine: a fenced surface yard, a ladder shaft with a timber headframe, and a
 * timbered chamber eight blocks down with a loot chest, a cave spider spawner and optional armed
 * guards. placeAtSurface first settles on a Site, either by inspecting the 13×13 footprint or,
 * when placement is forced, from flat heights at the origin Y. The Site's base Y and per-column
 * heights then drive the yard fill. The build steps run in a fixed order because later ones
 * overwrite earlier ones: the shaft carves through the chamber ceiling and the yard, and the chest
 * and spawner go into the finished chamber.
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class AbandonedMineFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    private static final int SURFACE_RADIUS = 6;
    private static final int CHAMBER_RADIUS = 4;

    public AbandonedMineFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // The config toggle is checked only on this world-generation path; placeAtSurface itself
        // does not check it.
        if (!ModConfig.ENABLE_ABANDONED_MINE.get()) return false;
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement skips terrain checks entirely and trusts the origin Y as the floor
        // height.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(SURFACE_RADIUS, SURFACE_RADIUS, origin.getY()))
                : inspectSite(level, origin);
        if (site == null) return false;

        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        buildSurfaceYard(level, random, base, site);
        buildUndergroundChamber(level, random, base);
        buildShaft(level, random, base);
        // The chest at (3, -7, 3) sits on the chamber floor level, just outside the 5×5 shaft, so
        // the shaft carving does not erase it.
        placeLoot(level, random, base.offset(3, -7, 3));
        StructureSpawnerSupport.place(level, random, base.offset(0, -7, -3), EntityType.CAVE_SPIDER);
        if (ModConfig.MINE_SPAWN_GUARDS.get()) spawnGuards(level, random, base);
        return true;
    }

    /**
     * Returns null when the site is unfit. Each of the 169 columns must have a full, dry ground
     * block under its surface. The surface may vary by at most 2 blocks. There must be room above
     * and below for the structure.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // A ServerLevel means placement into a loaded world, where the motion-blocking heightmap
        // ignoring leaves is used; during chunk generation the worldgen surface heightmap is used
        // instead.
        Heightmap.Types heightmap = level instanceof ServerLevel
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.WORLD_SURFACE_WG;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Filled with dx as the outer loop and dz as the inner one; buildSurfaceYard reads it back
        // in the same order, so the two loops must stay aligned.
        int[] heights = new int[(SURFACE_RADIUS * 2 + 1) * (SURFACE_RADIUS * 2 + 1)];
        int index = 0;
        for (int dx = -SURFACE_RADIUS; dx <= SURFACE_RADIUS; dx++) {
            for (int dz = -SURFACE_RADIUS; dz <= SURFACE_RADIUS; dz++) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                // The heightmap gives the first free Y above the ground, so the ground block
                // itself is one below.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) return null;
                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }
        // Heights 64, 65 and 66 give a spread of 2 and pass, while a column at 67 would make it 3
        // and reject the site.
        if (maxY - minY > 2) return null;
        // The headframe reaches base+4 and the chamber floor base-8, so the margins keep both
        // inside the build limits. With a minimum of -64, a maxY of -54 gives -64 and is rejected.
        if (maxY + 7 >= level.getMaxBuildHeight() || maxY - 10 <= level.getMinBuildHeight()) return null;
        // The highest column becomes the base, so the yard is only ever filled upward and never
        // dug down.
        return new Site(maxY, heights);
    }

    private static void buildSurfaceYard(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;
        for (int dx = -SURFACE_RADIUS; dx <= SURFACE_RADIUS; dx++) {
            for (int dz = -SURFACE_RADIUS; dz <= SURFACE_RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                // Fills from the old ground block up to base Y so every column ends level. A
                // column with surface 64 under base 66 gets blocks at 63 through 66, a quarter of
                // them gravel on average.
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    BlockState ground = random.nextFloat() < 0.25F
                            ? Blocks.GRAVEL.defaultBlockState()
                            : Blocks.COARSE_DIRT.defaultBlockState();
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), ground);
                }
            }
        }

        for (int dx = -SURFACE_RADIUS; dx <= SURFACE_RADIUS; dx++) {
            setBlock(level, base.offset(dx, 1, -SURFACE_RADIUS), Blocks.SPRUCE_FENCE.defaultBlockState());
            // Leaves dx = 0 open on the south side as the yard entrance. The gravel path set below
            // leads up to it.
            if (dx != 0) setBlock(level, base.offset(dx, 1, SURFACE_RADIUS), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
        // Runs only from -5 to 5 because the north and south rows already cover the corner
        // columns, which the next loop turns into log posts.
        for (int dz = -(SURFACE_RADIUS - 1); dz < SURFACE_RADIUS; dz++) {
            setBlock(level, base.offset(-SURFACE_RADIUS, 1, dz), Blocks.SPRUCE_FENCE.defaultBlockState());
            setBlock(level, base.offset(SURFACE_RADIUS, 1, dz), Blocks.SPRUCE_FENCE.defaultBlockState());
        }
        for (int dx : new int[]{-SURFACE_RADIUS, SURFACE_RADIUS}) {
            for (int dz : new int[]{-SURFACE_RADIUS, SURFACE_RADIUS}) {
                setBlock(level, base.offset(dx, 1, dz), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                setBlock(level, base.offset(dx, 2, dz), Blocks.LANTERN.defaultBlockState());
            }
        }

        // Lies at the floor level, base Y.
        for (int z = 3; z <= SURFACE_RADIUS; z++) {
            setBlock(level, base.offset(0, 0, z), Blocks.GRAVEL.defaultBlockState());
        }
        setBlock(level, base.offset(-4, 1, 2), Blocks.BARREL.defaultBlockState());
        setBlock(level, base.offset(-4, 1, 3), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, base.offset(4, 1, 2), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(4, 2, 2), Blocks.HAY_BLOCK.defaultBlockState());
        setBlock(level, base.offset(3, 1, -3), Blocks.CAMPFIRE.defaultBlockState());
    }

    /**
     * Hollows a 9×9 room between a floor at base-8 and a ceiling at base-2, with stone walls on
     * the outer ring. Three rows of posts at x=±3 carry plank beams at base-3 along z = -3, 0 and
     * 3.
     */
    private static void buildUndergroundChamber(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int dx = -CHAMBER_RADIUS; dx <= CHAMBER_RADIUS; dx++) {
            for (int dz = -CHAMBER_RADIUS; dz <= CHAMBER_RADIUS; dz++) {
                setBlock(level, base.offset(dx, -8, dz), mineStone(random));
                setBlock(level, base.offset(dx, -2, dz), mineStone(random));
                for (int y = -7; y <= -3; y++) {
                    boolean wall = Math.abs(dx) == CHAMBER_RADIUS || Math.abs(dz) == CHAMBER_RADIUS;
                    setBlock(level, base.offset(dx, y, dz), wall ? mineStone(random) : Blocks.AIR.defaultBlockState());
                }
            }
        }

        for (int z : new int[]{-3, 0, 3}) {
            for (int y = -7; y <= -3; y++) {
                setBlock(level, base.offset(-3, y, z), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                setBlock(level, base.offset(3, y, z), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            }
            for (int x = -3; x <= 3; x++) {
                setBlock(level, base.offset(x, -3, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }
        for (int z = -3; z <= 3; z++) {
            setBlock(level, base.offset(0, -7, z), Blocks.RAIL.defaultBlockState());
        }
        setBlock(level, base.offset(-2, -5, -2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(2, -4, 2), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(-3, -7, 3), Blocks.REDSTONE_TORCH.defaultBlockState());
    }

    /**
     * Carves a 5×5 column from the chamber floor up to the yard floor, leaving a 3×3 open core
     * with a stone ring. This also replaces whatever the chamber placed inside that footprint.
     */
    private static void buildShaft(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int y = -7; y <= 0; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                    setBlock(level, base.offset(dx, y, dz), wall ? mineStone(random) : Blocks.AIR.defaultBlockState());
                }
            }
        }
        // A ladder facing south hangs on the block to its north, so the loop puts stone at z=-2
        // behind every rung.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = -7; y <= 0; y++) {
            setBlock(level, base.offset(0, y, -2), mineStone(random));
            setBlock(level, base.offset(0, y, -1), ladder);
        }
        // Cuts a two-high doorway in the shaft's south wall at the chamber floor, so the ladder
        // bottom opens into the chamber.
        for (int x = -1; x <= 1; x++) {
            setBlock(level, base.offset(x, -7, 2), Blocks.AIR.defaultBlockState());
            setBlock(level, base.offset(x, -6, 2), Blocks.AIR.defaultBlockState());
        }
        // Four corner posts rise from base+1 to base+4. The plank ring then also covers their tops
        // at base+4.
        for (int x : new int[]{-2, 2}) {
            for (int z : new int[]{-2, 2}) {
                for (int y = 1; y <= 4; y++) {
                    setBlock(level, base.offset(x, y, z), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
                }
            }
        }
        for (int x = -2; x <= 2; x++) {
            setBlock(level, base.offset(x, 4, -2), Blocks.SPRUCE_PLANKS.defaultBlockState());
            setBlock(level, base.offset(x, 4, 2), Blocks.SPRUCE_PLANKS.defaultBlockState());
        }
        for (int z = -1; z <= 1; z++) {
            setBlock(level, base.offset(-2, 4, z), Blocks.SPRUCE_PLANKS.defaultBlockState());
            setBlock(level, base.offset(2, 4, z), Blocks.SPRUCE_PLANKS.defaultBlockState());
        }
        setBlock(level, base.offset(0, 4, 0), Blocks.CHAIN.defaultBlockState());
        // The lantern hangs from the chain directly above it, over the shaft opening.
        setBlock(level, base.offset(0, 3, 0), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.ABANDONED_MINESHAFT,
                StructureLootSupport.LootProfile.MINE);
    }

    /**
     * All guard positions are on the chamber floor at base-7, along the post lines, near the rail
     * line and next to the spawner.
     */
    private static void spawnGuards(WorldGenLevel level, RandomSource random, BlockPos base) {
        List<BlockPos> zombiePositions = List.of(
                base.offset(-3, -7, -1),
                base.offset(3, -7, 1),
                base.offset(-3, -7, 2),
                base.offset(3, -7, -2)
        );
        List<BlockPos> spiderPositions = List.of(
                base.offset(-3, -7, -2),
                base.offset(3, -7, 2),
                base.offset(-3, -7, 1),
                base.offset(3, -7, -1),
                base.offset(1, -7, 3),
                base.offset(-1, -7, -3)
        );
        // Counts come straight from config. A count of zero or less spawns nothing.
        spawnMiners(level, random, zombiePositions, ModConfig.MINE_ZOMBIE_COUNT.get());
        spawnGroup(level, random, EntityType.CAVE_SPIDER, spiderPositions, ModConfig.MINE_CAVE_SPIDER_COUNT.get());
    }

    private static void spawnMiners(WorldGenLevel level, RandomSource random, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            // Positions are reused in turn when the count exceeds the list. With 4 positions and 6
            // zombies, the fifth and sixth share the first two spots.
            BlockPos pos = positions.get(index % positions.size());
            Mob miner = createMob(level, random, EntityType.ZOMBIE, pos);
            if (miner == null) continue;
            miner.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            // A drop chance of 0 means the helmet and pickaxe never drop on death.
            miner.setDropChance(EquipmentSlot.HEAD, 0.0F);
            miner.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
            miner.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            finishSpawn(level, miner);
        }
    }

    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type,
                                                   List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = createMob(level, random, type, pos);
            if (mob != null) finishSpawn(level, mob);
        }
    }

    private static <T extends Mob> T createMob(WorldGenLevel level, RandomSource random, EntityType<T> type, BlockPos pos) {
        // Creation can fail and return null; callers then skip that mob and move on to the next
        // index.
        T mob = type.create(level.getLevel());
        if (mob == null) return null;
        // Centres the mob on the block with a random facing before the finalize-spawn event, which
        // receives the local difficulty at that position and the STRUCTURE spawn reason.
        mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        return mob;
    }

    private static void finishSpawn(WorldGenLevel level, Mob mob) {
        // Marked persistent so the guards do not despawn when no player is near.
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
    }

    /**
     * The cumulative thresholds give 15% mossy cobblestone, 40% cobblestone, 20% andesite and 25%
     * stone.
     */
    private static BlockState mineStone(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.15F) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        if (roll < 0.55F) return Blocks.COBBLESTONE.defaultBlockState();
        if (roll < 0.75F) return Blocks.ANDESITE.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without triggering neighbour updates, so blocks
        // placed mid-build don't react to each other.
        level.setBlock(pos, state, 2);
    }

    /**
     * surfaceHeights holds one entry per yard column, in dx-major order. baseY is the level the
     * yard floor is raised to.
     */
    private record Site(int baseY, int[] surfaceHeights) {}
}
