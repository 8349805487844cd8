/*
 * Builds a ruined, overgrown jungle temple on a roughly level patch of ground, either as a
 * world-generation feature or through placeAtSurface when placed by hand. A Site is chosen first,
 * either by sampling the terrain or, under forced manual placement, from the origin's own height.
 * The builders then run in a fixed order, and later ones overwrite blocks of earlier ones:
 * foundation, courtyard, lower hall, upper sanctuary, ladder, vegetation, traps, chests, spawner
 * and optional mobs. Every block write goes through setBlock. Site's height array is filled and
 * read in the same dx-outer, dz-inner order by inspectSite and buildFoundation.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class OvergrownJungleTempleFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-width of the footprint: the site check, the foundation and the courtyard walls cover
     * the 15 by 15 square from -7 to +7 on both axes.
     */
    private static final int RADIUS = 7;

    public OvergrownJungleTempleFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Only this world-generation path reads the enable flag; a direct call to placeAtSurface
        // skips it.
        if (!ModConfig.ENABLE_OVERGROWN_JUNGLE_TEMPLE.get()) {
            return false;
        }

        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Forced placement skips the terrain checks and uses the origin's Y as the floor height.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(RADIUS, RADIUS, origin.getY()))
                : inspectSite(level, origin);

        // A null site means the terrain failed a check in inspectSite, so nothing has been placed
        // yet.
        if (site == null) {
            return false;
        }

        // Every builder works in offsets from base, where y 0 is the temple floor.
        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        buildFoundation(level, random, base, site);
        buildRuinedCourtyard(level, random, base);
        buildLowerTemple(level, random, base);
        buildUpperSanctuary(level, random, base);
        buildAccessLadder(level, random, base);
        placeVegetation(level, random, base);
        // The traps sit in the floor layer at y 0, so each pressure plate rests at walking height
        // inside the hall.
        placeArrowTrap(level, random, base.offset(-2, 0, 2));
        placeArrowTrap(level, random, base.offset(2, 0, 2));
        placeLoot(level, random, base.offset(0, 1, -3));
        placeLoot(level, random, base.offset(0, 6, -1));
        StructureSpawnerSupport.place(level, random, base.offset(3, 1, -2), EntityType.CAVE_SPIDER);

        if (ModConfig.JUNGLE_TEMPLE_SPAWN_MOBS.get()) {
            spawnMobs(level, random, base);
        }

        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
        // Outside a ServerLevel the worldgen surface heightmap is read instead, and that one
        // counts leaves as surface.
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
                // The heightmap gives the first free Y above the surface, so the ground block is
                // one below it.
                int surfaceY = level.getHeight(heightmap, x, z);
                BlockPos groundPos = new BlockPos(x, surfaceY - 1, z);
                BlockState ground = level.getBlockState(groundPos);
                // A single column of fluid or of a block without a full collision cube rejects the
                // whole site.
                if (!ground.getFluidState().isEmpty() || !ground.isCollisionShapeFullBlock(level, groundPos)) {
                    return null;
                }

                heights[index++] = surfaceY;
                minY = Math.min(minY, surfaceY);
                maxY = Math.max(maxY, surfaceY);
            }
        }

        // Relief across the 15 by 15 area may be at most 3, and base + 11, the top of the
        // sanctuary posts, must stay below the build limit. For example, heights 64 to 67 pass
        // with the floor at 67, but 64 to 68 fail.
        if (maxY - minY <= 3 && maxY + 11 < level.getMaxBuildHeight()) {
            return new Site(maxY, heights);
        }

        return null;
    }

    /**
     * Fills each column from its ground block up to the floor height, so lower columns get taller
     * plinths. A column with surface 64 under a base of 67 gets stone at y 63 through 67.
     */
    private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
        int index = 0;

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int surfaceY = site.surfaceHeights()[index++];
                for (int y = surfaceY - 1; y <= base.getY(); y++) {
                    setBlock(level, new BlockPos(base.getX() + dx, y, base.getZ() + dz), templeStone(random));
                }
            }
        }
    }

    private static void buildRuinedCourtyard(WorldGenLevel level, RandomSource random, BlockPos base) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            placeRuinedWall(level, random, base.offset(x, 1, -RADIUS));
            // The south wall leaves out x -1 to 1, a three-block gap for the path.
            if (Math.abs(x) > 1) {
                placeRuinedWall(level, random, base.offset(x, 1, RADIUS));
            }
        }

        // Runs from -6 to 6 because the corners were already placed by the north and south walls.
        for (int z = -RADIUS + 1; z < RADIUS; z++) {
            placeRuinedWall(level, random, base.offset(-RADIUS, 1, z));
            placeRuinedWall(level, random, base.offset(RADIUS, 1, z));
        }

        for (int z = 4; z <= RADIUS; z++) {
            for (int x = -1; x <= 1; x++) {
                // Path rows at even z, that is 4 and 6, are all chiseled and the others random.
                setBlock(level, base.offset(x, 0, z), z % 2 == 0 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : templeStone(random));
            }
        }

        // These gate pillars rise to y 7, but buildLowerTemple later rewrites y 1 to 6 with its
        // corner columns, so only the top block stays.
        for (int x : new int[]{-5, 5}) {
            for (int y = 1; y <= 7; y++) {
                setBlock(level, base.offset(x, y, 4), y == 1 || y == 7 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : templeStone(random));
            }
        }
    }

    private static void buildLowerTemple(WorldGenLevel level, RandomSource random, BlockPos base) {
        // The floor also covers the path's row at z 4 and the trap and chest spots chosen later.
        for (int x = -5; x <= 5; x++) {
            for (int z = -4; z <= 4; z++) {
                setBlock(level, base.offset(x, 0, z), templeStone(random));
            }
        }

        for (int y = 1; y <= 4; y++) {
            for (int x = -5; x <= 5; x++) {
                for (int z = -4; z <= 4; z++) {
                    // Interior blocks take the else branch and become air, which clears any
                    // terrain inside the hall.
                    boolean wall = Math.abs(x) == 5 || z == -4 || z == 4;
                    // The doorway is three wide and three tall in the south wall.
                    boolean entrance = z == 4 && Math.abs(x) <= 1 && y <= 3;
                    // Wall blocks at y 3 and 4 each have a 9 percent chance to become air.
                    boolean damaged = y >= 3 && random.nextFloat() < 0.09f;
                    if (wall && !entrance && !damaged) {
                        setBlock(level, base.offset(x, y, z), templeStone(random));
                    } else {
                        setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        for (int x : new int[]{-5, 5}) {
            for (int z : new int[]{-4, 4}) {
                // Corner columns stand one block above the roof at y 5.
                for (int y = 1; y <= 6; y++) {
                    setBlock(level, base.offset(x, y, z), y == 1 || y == 6 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : templeStone(random));
                }
            }
        }

        for (int x = -5; x <= 5; x++) {
            for (int z = -4; z <= 4; z++) {
                // About one roof block in ten is left open; gaps over the centre are filled again
                // by the sanctuary floor.
                if (random.nextFloat() < 0.10f) {
                    continue;
                }
                setBlock(level, base.offset(x, 5, z), templeStone(random));
            }
        }

        // A candle on a chiseled block forms a small altar in front of the first chest.
        setBlock(level, base.offset(0, 1, -2), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        setBlock(level, base.offset(0, 2, -2), Blocks.CANDLE.defaultBlockState());
        setBlock(level, base.offset(-4, 2, -1), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(4, 2, -1), Blocks.IRON_BARS.defaultBlockState());
        setBlock(level, base.offset(-3, 1, 1), Blocks.COBWEB.defaultBlockState());
        setBlock(level, base.offset(3, 2, 1), Blocks.COBWEB.defaultBlockState());
    }

    private static void buildUpperSanctuary(WorldGenLevel level, RandomSource random, BlockPos base) {
        // This floor rewrites the centre of the lower roof, y 5 from -3 to 3 by -2 to 2.
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                setBlock(level, base.offset(x, 5, z), templeStone(random));
            }
        }

        for (int y = 6; y <= 8; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -2; z <= 2; z++) {
                    boolean wall = Math.abs(x) == 3 || Math.abs(z) == 2;
                    // A one-wide, two-tall doorway faces south, above the lower entrance.
                    boolean entrance = z == 2 && x == 0 && y <= 7;
                    if (!wall || entrance) {
                        setBlock(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    } else {
                        setBlock(level, base.offset(x, y, z), templeStone(random));
                    }
                }
            }
        }

        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                // About 15 percent of the roof blocks are skipped.
                if (random.nextFloat() < 0.15f) {
                    continue;
                }
                setBlock(level, base.offset(x, 9, z), templeStone(random));
            }
        }

        // Two posts rise to y 11, the height that inspectSite keeps below the build limit.
        for (int x : new int[]{-2, 2}) {
            for (int y = 10; y <= 11; y++) {
                setBlock(level, base.offset(x, y, 0), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            }
        }
    }

    private static void buildAccessLadder(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Facing east needs a solid block on the west side, which the stone column at x = -4
        // provides. At y 5 the ladder replaces a roof block, which opens a way up.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST);
        // The stone column at x -4 is rewritten at every level because buildLowerTemple cleared
        // that spot inside the hall to air. The ladder rises from the floor to the roof just north
        // of the sanctuary.
        for (int y = 1; y <= 5; y++) {
            setBlock(level, base.offset(-4, y, -3), templeStone(random));
            setBlock(level, base.offset(-3, y, -3), ladder);
        }
    }

    private static void placeVegetation(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Each vine block has its own 50 percent chance, so the strands can have gaps. The vine at
        // x -6 hangs on the west hall wall at x -5, and the one at x 6 on the east wall at x 5.
        for (int y = 2; y <= 5; y++) {
            if (random.nextBoolean()) {
                setBlock(level, base.offset(-6, y, 0), Blocks.VINE.defaultBlockState().setValue(VineBlock.EAST, true));
            }
            if (random.nextBoolean()) {
                setBlock(level, base.offset(6, y, -1), Blocks.VINE.defaultBlockState().setValue(VineBlock.WEST, true));
            }
        }

        for (int x : new int[]{-4, 4}) {
            setBlock(level, base.offset(x, 0, 6), Blocks.MOSS_BLOCK.defaultBlockState());
            // nextInt(3) gives 0 to 2, so each bamboo stalk is 3 to 5 blocks tall.
            int height = 3 + random.nextInt(3);
            for (int y = 1; y <= height; y++) {
                setBlock(level, base.offset(x, y, 6), Blocks.BAMBOO.defaultBlockState());
            }
        }

        for (BlockPos offset : List.of(
                new BlockPos(-6, 1, -4),
                new BlockPos(6, 1, -3),
                new BlockPos(-4, 6, 0),
                new BlockPos(4, 6, 1))) {
            // Persistent, since no log stands near enough to keep them from decaying.
            setBlock(level, base.offset(offset), Blocks.JUNGLE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
        }
    }

    private static void placeArrowTrap(WorldGenLevel level, RandomSource random, BlockPos pos) {
        BlockState dispenser = Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.UP);
        setBlock(level, pos, dispenser);

        // The block entity is only filled if the dispenser placed just above actually holds a
        // DispenserBlockEntity.
        if (level.getBlockEntity(pos) instanceof DispenserBlockEntity dispenserBlockEntity) {
            // Slot 0 receives 8 to 16 arrows, since nextInt(9) gives 0 to 8; setChanged marks the
            // block entity for saving.
            dispenserBlockEntity.setItem(0, new ItemStack(Items.ARROW, 8 + random.nextInt(9)));
            dispenserBlockEntity.setChanged();
        }

        setBlock(level, pos.above(), Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // The chest is placed first so the position holds a chest when
        // StructureLootSupport.configure runs.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, BuiltInLootTables.JUNGLE_TEMPLE, StructureLootSupport.LootProfile.JUNGLE_TEMPLE);
    }

    private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
        // Zombies stand outside the hall in the courtyard, and the spiders inside it.
        List<BlockPos> zombiePositions = List.of(
                base.offset(-3, 1, 6),
                base.offset(3, 1, 6),
                base.offset(-6, 1, 1),
                base.offset(6, 1, 1),
                base.offset(0, 1, 5));
        List<BlockPos> spiderPositions = List.of(
                base.offset(-3, 1, -1),
                base.offset(3, 1, -1),
                base.offset(-2, 1, 2),
                base.offset(2, 1, 2));

        spawnGroup(level, random, EntityType.ZOMBIE, zombiePositions, ModConfig.JUNGLE_TEMPLE_ZOMBIE_COUNT.get());
        spawnGroup(level, random, EntityType.CAVE_SPIDER, spiderPositions, ModConfig.JUNGLE_TEMPLE_CAVE_SPIDER_COUNT.get());
    }

    private static <T extends Mob> void spawnGroup(
            WorldGenLevel level,
            RandomSource random,
            EntityType<T> type,
            List<BlockPos> positions,
            int count) {
        // Counts above the list size wrap around, so spots are reused: a count of 7 with 5 spots
        // uses spots 0 to 4 and then 0 and 1. A count of zero or less spawns nothing.
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            T mob = type.create(level.getLevel());
            // A mob that cannot be created is skipped without a retry, so fewer than count may
            // appear.
            if (mob == null) {
                continue;
            }

            // Centred on the block with a random yaw from 0 to 360 degrees.
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0f, 0.0f);
            // Runs spawn finalization through Forge with the STRUCTURE spawn type; marking the mob
            // persistent afterwards keeps it from despawning.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    private static void placeRuinedWall(WorldGenLevel level, RandomSource random, BlockPos pos) {
        // Spot outcomes: 22 percent nothing, about 43 percent one block, about 35 percent two
        // blocks.
        if (random.nextFloat() < 0.22f) {
            return;
        }

        setBlock(level, pos, templeStone(random));
        if (random.nextFloat() < 0.45f) {
            setBlock(level, pos.above(), templeStone(random));
        }
    }

    private static BlockState templeStone(RandomSource random) {
        // The thresholds are cumulative: 42 percent mossy bricks, 20 cracked, 10 mossy
        // cobblestone, 8 chiseled and 20 plain stone bricks.
        float roll = random.nextFloat();
        if (roll < 0.42f) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.62f) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.72f) {
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        if (roll < 0.80f) {
            return Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without triggering neighbour block updates.
        level.setBlock(pos, state, 2);
    }

    /**
     * baseY is the floor height, and surfaceHeights holds one surface Y per column of the
     * footprint in scan order.
     */
    private record Site(int baseY, int[] surfaceHeights) {
    }
}
