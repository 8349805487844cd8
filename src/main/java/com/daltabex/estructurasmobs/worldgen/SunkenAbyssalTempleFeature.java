/*
 * Builds a ruined prismarine temple on the sea floor, either during world generation through place
 * or by a direct call to placeAtSurface. placeAtSurface first gets a Site, either from
 * inspectSite's survey of a 17 by 17 column square or, when manual placement is forced, from a
 * height grid at the origin's Y. It then runs the build steps in a fixed order: foundation,
 * sanctum, pylons, arches, decoration, two chests, a drowned spawner and optional mobs. Later
 * steps overwrite earlier blocks at shared positions, so this order shapes the result. The Site
 * record carries the base level and per-column ground heights from the survey to buildFoundation.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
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
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Temple-style structure built on the ocean floor.
 */
public final class SunkenAbyssalTempleFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
	/**
	 * Half-width of the surveyed square: 8 gives 17 by 17 = 289 columns, and Site.heightAt indexes
	 * with the same value.
	 */
	private static final int SITE_RADIUS = 8;
	/**
	 * The foundation loops span this radius plus one each way (-8..8), while the disc itself is
	 * cut by the literal 49, which is 7 squared.
	 */
	private static final int FOUNDATION_RADIUS = 7;
	/**
	 * Checked for each column and again between the highest ground and the lowest surface of the
	 * whole square.
	 */
	private static final int MINIMUM_WATER_DEPTH = 12;

	public SunkenAbyssalTempleFeature(Codec<NoneFeatureConfiguration> codec) {
		super(codec);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		// When disabled, world generation places nothing; callers of placeAtSurface bypass this
		// check.
		if (!ModConfig.ENABLE_SUNKEN_ABYSSAL_TEMPLE.get()) {
			return false;
		}
		return placeAtSurface(context.level(), context.random(), context.origin());
	}

	@Override
	public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
		// A forced placement skips the survey, so no water, depth or slope checks run and the base
		// sits at the origin's Y.
		Site site = ManualStructurePlacement.isForced()
				? new Site(origin.getY(), ManualStructurePlacement.flatHeights(SITE_RADIUS, SITE_RADIUS, origin.getY()))
				: inspectSite(level, origin);
		if (site == null) {
			return false;
		}

		// base is the highest surveyed ground Y; the floor layer sits one block above it.
		BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
		buildFoundation(level, random, base, site);
		buildSanctum(level, random, base);
		buildOuterPylons(level, random, base);
		buildCollapsedArches(level, random, base);
		decorate(level, random, base);
		// The chests sit on the floor layer, outside the 3 by 3 dark prismarine center that
		// buildSanctum lays.
		placeLoot(level, random, base.offset(-2, 1, -2), BuiltInLootTables.UNDERWATER_RUIN_BIG);
		placeLoot(level, random, base.offset(2, 1, 2), BuiltInLootTables.SHIPWRECK_TREASURE);
		// Placed at base+2, directly above the central sea lantern at base+1.
		StructureSpawnerSupport.place(level, random, base.offset(0, 2, 0), EntityType.DROWNED);
		if (ModConfig.ABYSSAL_TEMPLE_SPAWN_MOBS.get()) {
			spawnMobs(level, random, base);
		}
		return true;
	}

	/**
	 * Returns null as soon as any column fails, so a rejected site costs no block writes.
	 */
	private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
		// A live ServerLevel uses the maintained heightmaps, while a level still in chunk
		// generation needs the _WG variants.
		Heightmap.Types groundHeightmap = level instanceof ServerLevel ? Heightmap.Types.OCEAN_FLOOR : Heightmap.Types.OCEAN_FLOOR_WG;
		Heightmap.Types surfaceHeightmap = level instanceof ServerLevel ? Heightmap.Types.WORLD_SURFACE : Heightmap.Types.WORLD_SURFACE_WG;
		int width = SITE_RADIUS * 2 + 1;
		int[] groundHeights = new int[width * width];
		int minimumGroundY = Integer.MAX_VALUE;
		int maximumGroundY = Integer.MIN_VALUE;
		int minimumSurfaceY = Integer.MAX_VALUE;
		int index = 0;

		for (int xOffset = -SITE_RADIUS; xOffset <= SITE_RADIUS; xOffset++) {
			for (int zOffset = -SITE_RADIUS; zOffset <= SITE_RADIUS; zOffset++) {
				int x = origin.getX() + xOffset;
				int z = origin.getZ() + zOffset;
				// Heightmap values are the first free Y above the top block, so groundY-1 is the
				// sea floor block and groundY the water just above it.
				int groundY = level.getHeight(groundHeightmap, x, z);
				int surfaceY = level.getHeight(surfaceHeightmap, x, z);
				BlockPos groundPos = new BlockPos(x, groundY - 1, z);
				BlockPos waterPos = new BlockPos(x, groundY, z);
				BlockPos surfaceFluidPos = new BlockPos(x, surfaceY - 1, z);
				BlockState ground = level.getBlockState(groundPos);
				// Rejects a column whose floor is air or fluid, whose water does not start right
				// above the floor or reach the surface, or which is shallower than 12 blocks.
				if (ground.isAir()
						|| !ground.getFluidState().isEmpty()
						|| !level.getFluidState(waterPos).is(FluidTags.WATER)
						|| !level.getFluidState(surfaceFluidPos).is(FluidTags.WATER)
						|| surfaceY - groundY < MINIMUM_WATER_DEPTH) {
					return null;
				}
				// Stored x-major, z-minor, which is the order Site.heightAt assumes.
				groundHeights[index++] = groundY;
				minimumGroundY = Math.min(minimumGroundY, groundY);
				maximumGroundY = Math.max(maximumGroundY, groundY);
				minimumSurfaceY = Math.min(minimumSurfaceY, surfaceY);
			}
		}

		// Ground spanning 40..44 passes the slope test, 40..45 fails; the tallest parts reach
		// base+9, so base+10 must stay below the build height.
		if (maximumGroundY - minimumGroundY > 4
				|| minimumSurfaceY - maximumGroundY < MINIMUM_WATER_DEPTH
				|| maximumGroundY + 10 >= level.getMaxBuildHeight()) {
			return null;
		}
		// Using the highest ground as base lets every lower column be filled up to one flat level.
		return new Site(maximumGroundY, groundHeights);
	}

	/**
	 * Fills each column of a radius-7 disc from its ground Y up to base Y inclusive; a column with
	 * ground 40 under base 44 gets 5 blocks at 40..44.
	 */
	private static void buildFoundation(WorldGenLevel level, RandomSource random, BlockPos base, Site site) {
		for (int x = -FOUNDATION_RADIUS - 1; x <= FOUNDATION_RADIUS + 1; x++) {
			for (int z = -FOUNDATION_RADIUS - 1; z <= FOUNDATION_RADIUS + 1; z++) {
				int distanceSquared = x * x + z * z;
				if (distanceSquared > 49) {
					continue;
				}
				// Only offsets within the disc reach this line, so the index stays inside the 17
				// by 17 grid.
				int groundY = site.heightAt(x, z);
				for (int y = groundY; y <= base.getY(); y++) {
					setBlock(level, new BlockPos(base.getX() + x, y, base.getZ() + z), foundationStone(random));
				}
				// Floor tiles cover radius 5, each kept with about 92% chance, leaving random
				// holes.
				if (distanceSquared <= 25 && random.nextFloat() > 0.08F) {
					setBlock(level, base.offset(x, 1, z), floorStone(random));
				}
			}
		}

		// A square ring at Chebyshev distance 6 on the floor layer; its corners, for example (6,
		// 6) at distance squared 72, lie outside the disc and have no fill beneath.
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				if (Math.max(Math.abs(x), Math.abs(z)) == 6 && random.nextFloat() > 0.18F) {
					setBlock(level, base.offset(x, 1, z), Blocks.PRISMARINE_BRICKS.defaultBlockState());
				}
			}
		}
	}

	/**
	 * Walls run along the x = ±4 and z = ±4 sides from base+2 to base+5.
	 */
	private static void buildSanctum(WorldGenLevel level, RandomSource random, BlockPos base) {
		for (int y = 2; y <= 5; y++) {
			for (int x = -4; x <= 4; x++) {
				// Leaves a 3 wide, 3 tall opening in the middle of each wall; y = 5 stays solid as
				// a lintel.
				boolean doorway = Math.abs(x) <= 1 && y <= 4;
				if (!doorway) {
					setBlock(level, base.offset(x, y, -4), templeStone(random));
					setBlock(level, base.offset(x, y, 4), templeStone(random));
				}
			}
			// z stops at ±3 because the corners were already written by the x loop.
			for (int z = -3; z <= 3; z++) {
				boolean doorway = Math.abs(z) <= 1 && y <= 4;
				if (!doorway) {
					setBlock(level, base.offset(-4, y, z), templeStone(random));
					setBlock(level, base.offset(4, y, z), templeStone(random));
				}
			}
		}

		// Corner pillars rise to base+8 with a lantern at base+6 and a wall cap at base+9, the
		// highest block of the temple.
		for (int x : new int[] {-4, 4}) {
			for (int z : new int[] {-4, 4}) {
				for (int y = 2; y <= 8; y++) {
					setBlock(level, base.offset(x, y, z), y == 6 ? Blocks.SEA_LANTERN.defaultBlockState() : templeStone(random));
				}
				setBlock(level, base.offset(x, 9, z), Blocks.PRISMARINE_WALL.defaultBlockState());
			}
		}

		// Two stepped roof rings at base+6 and base+7, each block dropped at random to look
		// collapsed.
		for (int x = -3; x <= 3; x++) {
			for (int z = -3; z <= 3; z++) {
				if (Math.max(Math.abs(x), Math.abs(z)) == 3 && random.nextFloat() > 0.16F) {
					setBlock(level, base.offset(x, 6, z), roofStone(random));
				}
			}
		}
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				if (Math.max(Math.abs(x), Math.abs(z)) == 2 && random.nextFloat() > 0.24F) {
					setBlock(level, base.offset(x, 7, z), roofStone(random));
				}
			}
		}
		// A ridge cross at base+8; the centre and most arms always appear, while (1, 8, 0) and (0,
		// 8, -1) each have a 50% chance.
		for (int offset = -1; offset <= 1; offset++) {
			if (offset != 1 || random.nextBoolean()) {
				setBlock(level, base.offset(offset, 8, 0), Blocks.DARK_PRISMARINE.defaultBlockState());
			}
			if (offset != -1 || random.nextBoolean()) {
				setBlock(level, base.offset(0, 8, offset), Blocks.DARK_PRISMARINE.defaultBlockState());
			}
		}

		// Replaces the centre floor tiles with dark prismarine before the lantern is set in the
		// middle.
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				setBlock(level, base.offset(x, 1, z), Blocks.DARK_PRISMARINE.defaultBlockState());
			}
		}
		setBlock(level, base.offset(0, 1, 0), Blocks.SEA_LANTERN.defaultBlockState());
		// Bars sit at ±2 along each wall at base+3, just outside the 3 wide doorways.
		for (int side : new int[] {-4, 4}) {
			setBlock(level, base.offset(side, 3, -2), Blocks.IRON_BARS.defaultBlockState());
			setBlock(level, base.offset(side, 3, 2), Blocks.IRON_BARS.defaultBlockState());
			setBlock(level, base.offset(-2, 3, side), Blocks.IRON_BARS.defaultBlockState());
			setBlock(level, base.offset(2, 3, side), Blocks.IRON_BARS.defaultBlockState());
		}
	}

	private static void buildOuterPylons(WorldGenLevel level, RandomSource random, BlockPos base) {
		// One pylon per axis at distance 7, which is still inside the foundation disc, so each has
		// fill underneath.
		List<BlockPos> centers = List.of(
				base.offset(0, 1, -7),
				base.offset(0, 1, 7),
				base.offset(-7, 1, 0),
				base.offset(7, 1, 0)
		);
		for (BlockPos center : centers) {
			for (int y = 0; y <= 4; y++) {
				setBlock(level, center.offset(0, y, 0), templeStone(random));
			}
			setBlock(level, center.offset(0, 3, 0), Blocks.SEA_LANTERN.defaultBlockState());
			setBlock(level, center.offset(0, 5, 0), Blocks.PRISMARINE_WALL.defaultBlockState());
			// Four bricks around each pylon's foot at base+1.
			for (int[] offset : new int[][] { {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
				setBlock(level, center.offset(offset[0], 0, offset[1]), Blocks.PRISMARINE_BRICKS.defaultBlockState());
			}
		}
	}

	private static void buildCollapsedArches(WorldGenLevel level, RandomSource random, BlockPos base) {
		// Rotations 0 to 3 give sign pairs (-,-), (-,+), (+,-), (+,+), one arch per corner at (±6,
		// ±6).
		for (int rotation = 0; rotation < 4; rotation++) {
			int xSign = rotation < 2 ? -1 : 1;
			int zSign = (rotation & 1) == 0 ? -1 : 1;
			int anchorX = xSign * 6;
			int anchorZ = zSign * 6;
			for (int y = 2; y <= 5; y++) {
				// The top pillar block at base+5 appears with 50% chance.
				if (y < 5 || random.nextBoolean()) {
					setBlock(level, base.offset(anchorX, y, anchorZ), templeStone(random));
				}
			}
			// Lintel pieces reach inward along x; the second one is random, so some arches look
			// broken.
			setBlock(level, base.offset(anchorX - xSign, 5, anchorZ), roofStone(random));
			if (random.nextBoolean()) {
				setBlock(level, base.offset(anchorX - xSign * 2, 5, anchorZ), roofStone(random));
			}
			setBlock(level, base.offset(anchorX, 2, anchorZ - zSign), Blocks.PRISMARINE_WALL.defaultBlockState());
		}
	}

	/**
	 * Fixed corals and sea pickles at base+2, followed by random plants.
	 */
	private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base) {
		setBlock(level, base.offset(-5, 2, 2), Blocks.TUBE_CORAL_BLOCK.defaultBlockState());
		setBlock(level, base.offset(5, 2, -2), Blocks.BRAIN_CORAL_BLOCK.defaultBlockState());
		setBlock(level, base.offset(-2, 2, 5), Blocks.HORN_CORAL_BLOCK.defaultBlockState());
		setBlock(level, base.offset(2, 2, -5), Blocks.BUBBLE_CORAL_BLOCK.defaultBlockState());
		setBlock(level, base.offset(-3, 2, 0), Blocks.SEA_PICKLE.defaultBlockState());
		setBlock(level, base.offset(3, 2, 0), Blocks.SEA_PICKLE.defaultBlockState());
		setBlock(level, base.offset(0, 2, -3), Blocks.SEA_PICKLE.defaultBlockState());
		setBlock(level, base.offset(0, 2, 3), Blocks.SEA_PICKLE.defaultBlockState());
		setBlock(level, base.offset(-1, 5, -1), Blocks.CHAIN.defaultBlockState());
		setBlock(level, base.offset(1, 5, 1), Blocks.CHAIN.defaultBlockState());
		for (int attempt = 0; attempt < 14; attempt++) {
			// nextInt(13) yields 0..12, so offsets span -6..6.
			int x = random.nextInt(13) - 6;
			int z = random.nextInt(13) - 6;
			BlockPos pos = base.offset(x, 2, z);
			// Plants only go into blocks that are still water, so they never replace built stone.
			if (level.getFluidState(pos).is(FluidTags.WATER)) {
				setBlock(level, pos, random.nextBoolean() ? Blocks.KELP.defaultBlockState() : Blocks.SEAGRASS.defaultBlockState());
			}
		}
	}

	private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> vanillaLootTable) {
		// The chest must exist before StructureLootSupport.configure works on the block at that
		// position.
		setBlock(level, pos, Blocks.CHEST.defaultBlockState());
		StructureLootSupport.configure(level, random, pos, vanillaLootTable, StructureLootSupport.LootProfile.SUNKEN_ABYSSAL_TEMPLE);
	}

	private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
		List<BlockPos> drownedPositions = List.of(
				base.offset(-2, 2, 0),
				base.offset(2, 2, 0),
				base.offset(0, 2, -2),
				base.offset(0, 2, 2),
				base.offset(-3, 3, 2),
				base.offset(3, 3, -2)
		);
		List<BlockPos> guardianPositions = List.of(
				base.offset(-6, 4, 0),
				base.offset(6, 4, 0),
				base.offset(0, 4, -6),
				base.offset(0, 4, 6)
		);
		// Group sizes come from the config; a count of 0 spawns none.
		spawnGroup(level, random, EntityType.DROWNED, drownedPositions, ModConfig.ABYSSAL_TEMPLE_DROWNED_COUNT.get());
		spawnGroup(level, random, EntityType.GUARDIAN, guardianPositions, ModConfig.ABYSSAL_TEMPLE_GUARDIAN_COUNT.get());
	}

	private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
		for (int index = 0; index < count; index++) {
			// Positions cycle by modulo, so 8 drowned on 6 spots puts a second mob on the first
			// two spots.
			BlockPos pos = positions.get(index % positions.size());
			// A null result skips that slot without retrying, so fewer mobs may appear.
			T mob = type.create(level.getLevel());
			if (mob == null) {
				continue;
			}
			// Centres the mob in its block with a random yaw.
			mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0F);
			ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
			// Marked persistent so the spawned guards are not despawned like natural mobs.
			mob.setPersistenceRequired();
			level.addFreshEntityWithPassengers(mob);
		}
	}

	private static BlockState foundationStone(RandomSource random) {
		// Rough odds: 24% mossy stone bricks, 21% prismarine, 55% prismarine bricks.
		float roll = random.nextFloat();
		if (roll < 0.24F) {
			return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.45F) {
			return Blocks.PRISMARINE.defaultBlockState();
		}
		return Blocks.PRISMARINE_BRICKS.defaultBlockState();
	}

	private static BlockState floorStone(RandomSource random) {
		// Rough odds: 18% cracked stone bricks, 24% dark prismarine, 58% prismarine bricks.
		float roll = random.nextFloat();
		if (roll < 0.18F) {
			return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.42F) {
			return Blocks.DARK_PRISMARINE.defaultBlockState();
		}
		return Blocks.PRISMARINE_BRICKS.defaultBlockState();
	}

	private static BlockState templeStone(RandomSource random) {
		// Rough odds: 18% prismarine, 14% mossy stone bricks, 68% prismarine bricks.
		float roll = random.nextFloat();
		if (roll < 0.18F) {
			return Blocks.PRISMARINE.defaultBlockState();
		}
		if (roll < 0.32F) {
			return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		}
		return Blocks.PRISMARINE_BRICKS.defaultBlockState();
	}

	private static BlockState roofStone(RandomSource random) {
		// 28% slabs, otherwise dark prismarine.
		return random.nextFloat() < 0.28F ? Blocks.PRISMARINE_BRICK_SLAB.defaultBlockState() : Blocks.DARK_PRISMARINE.defaultBlockState();
	}

	private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
		// Flag 2 sends the change to clients without neighbour block updates.
		level.setBlock(pos, state, 2);
	}

	private record Site(int baseY, int[] groundHeights) {
		/**
		 * x and z are offsets from -8 to 8; the index is (x + 8) * 17 + z + 8, so (-8, -8) maps to
		 * 0 and (8, 8) to 288.
		 */
		private int heightAt(int x, int z) {
			int width = SITE_RADIUS * 2 + 1;
			return this.groundHeights[(x + SITE_RADIUS) * width + z + SITE_RADIUS];
		}
	}
}
