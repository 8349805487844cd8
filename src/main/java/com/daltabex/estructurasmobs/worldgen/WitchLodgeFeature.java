/*
 * Builds a witch hut on stilts for world generation or manual placement. place checks the config
 * toggle and then calls placeAtSurface. That method either takes a flat forced site or samples an
 * 11 by 11 grid through inspectSite, which rejects wet, steep or overgrown ground. The resulting
 * Site holds the platform height and each column's ground height, and buildStilts and
 * buildAccessLadder use them to reach the terrain. The build steps run in a fixed order, and later
 * steps overwrite earlier ones where they overlap, such as platform planks replacing the tops of
 * the stilts.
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
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.event.ForgeEventFactory;

public final class WitchLodgeFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
	private static final int SITE_RADIUS = 5;
	private static final int PLATFORM_RADIUS = 4;

	public WitchLodgeFeature(Codec<NoneFeatureConfiguration> codec) {
		super(codec);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		// When the lodge is disabled, nothing is written and generation reports no placement.
		if (!ModConfig.ENABLE_WITCH_LODGE.get()) {
			return false;
		}
		return placeAtSurface(context.level(), context.random(), context.origin());
	}

	@Override
	public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
		// Forced placement skips terrain checks: the platform sits at the origin's height, and the
		// helper gets a level four blocks lower to use as the ground for stilts and ladder.
		Site site = ManualStructurePlacement.isForced()
			? new Site(origin.getY(), ManualStructurePlacement.flatHeights(SITE_RADIUS, SITE_RADIUS, origin.getY() - 4))
			: inspectSite(level, origin);
		if (site == null) {
			return false;
		}

		BlockPos base = new BlockPos(origin.getX(), site.platformY(), origin.getZ());
		buildStilts(level, base, site);
		buildPlatform(level, random, base);
		buildHouse(level, random, base);
		buildAccessLadder(level, base, site);
		decorate(level, base);
		placeLoot(level, random, base.offset(2, 1, -2));
		StructureSpawnerSupport.place(level, random, base.offset(0, 1, 0), EntityType.WITCH);
		if (ModConfig.LODGE_SPAWN_MOBS.get()) {
			spawnMobs(level, random, base);
		}
		return true;
	}

	/**
	 * Returns null if any sampled column is unsuitable; otherwise the platform is three blocks
	 * above the highest ground.
	 */
	private static Site inspectSite(WorldGenLevel level, BlockPos origin) {
		// A live ServerLevel has finished heightmaps, while chunks still generating only have the
		// worldgen variants.
		Heightmap.Types groundHeightmap = level instanceof ServerLevel
			? Heightmap.Types.OCEAN_FLOOR
			: Heightmap.Types.OCEAN_FLOOR_WG;
		Heightmap.Types surfaceHeightmap = level instanceof ServerLevel
			? Heightmap.Types.WORLD_SURFACE
			: Heightmap.Types.WORLD_SURFACE_WG;
		int minGroundY = Integer.MAX_VALUE;
		int maxGroundY = Integer.MIN_VALUE;
		int maxSurfaceY = Integer.MIN_VALUE;
		// 121 is (2 * SITE_RADIUS + 1) squared and must change with SITE_RADIUS; entries are
		// stored with dx outer and dz inner, the layout that Site.heightAt reads.
		int[] groundHeights = new int[121];
		int index = 0;

		for (int dx = -SITE_RADIUS; dx <= SITE_RADIUS; dx++) {
			for (int dz = -SITE_RADIUS; dz <= SITE_RADIUS; dz++) {
				int x = origin.getX() + dx;
				int z = origin.getZ() + dz;
				int groundY = level.getHeight(groundHeightmap, x, z);
				int surfaceY = level.getHeight(surfaceHeightmap, x, z);
				BlockState ground = level.getBlockState(new BlockPos(x, groundY - 1, z));
				// Rejects a column whose top solid block is air or holds fluid, or where more than
				// four blocks of cover (such as leaves) sit above the floor.
				if (ground.isAir() || !ground.getFluidState().isEmpty() || surfaceY - groundY > 4) {
					return null;
				}

				groundHeights[index++] = groundY;
				minGroundY = Math.min(minGroundY, groundY);
				maxGroundY = Math.max(maxGroundY, groundY);
				maxSurfaceY = Math.max(maxSurfaceY, surfaceY);
			}
		}

		// Example: ground from 62 to 64 gives platformY 67, and a spread of 2 passes; any surface
		// above 67 would block the platform, and the house reaches platformY + 6.
		int platformY = maxGroundY + 3;
		if (maxGroundY - minGroundY > 3 || maxSurfaceY > platformY || platformY + 9 >= level.getMaxBuildHeight()) {
			return null;
		}
		return new Site(platformY, groundHeights);
	}

	private static void buildStilts(WorldGenLevel level, BlockPos base, Site site) {
		BlockState log = Blocks.MANGROVE_LOG.defaultBlockState();
		// Nine stilts stand at the corners, edge midpoints and centre of the 9 by 9 platform.
		for (int x : new int[] { -PLATFORM_RADIUS, 0, PLATFORM_RADIUS }) {
			for (int z : new int[] { -PLATFORM_RADIUS, 0, PLATFORM_RADIUS }) {
				int groundY = site.heightAt(x, z);
				// Starts one block below the heightmap value, replacing the ground block itself,
				// and ends at platform height, where buildPlatform later overwrites the top log.
				for (int y = groundY - 1; y <= base.getY(); y++) {
					setBlock(level, new BlockPos(base.getX() + x, y, base.getZ() + z), log);
				}
			}
		}
	}

	private static void buildPlatform(WorldGenLevel level, RandomSource random, BlockPos base) {
		for (int x = -PLATFORM_RADIUS; x <= PLATFORM_RADIUS; x++) {
			for (int z = -PLATFORM_RADIUS; z <= PLATFORM_RADIUS; z++) {
				// About 20% of floor tiles are dark oak for variety.
				BlockState floor = random.nextFloat() < 0.20F
					? Blocks.DARK_OAK_PLANKS.defaultBlockState()
					: Blocks.MANGROVE_PLANKS.defaultBlockState();
				setBlock(level, base.offset(x, 0, z), floor);
			}
		}

		for (int x = -PLATFORM_RADIUS; x <= PLATFORM_RADIUS; x++) {
			setBlock(level, base.offset(x, 1, -PLATFORM_RADIUS), Blocks.DARK_OAK_FENCE.defaultBlockState());
			// Leaves the front railing open at x = 0 so the access ladder at the same column can
			// be climbed.
			if (x != 0) {
				setBlock(level, base.offset(x, 1, PLATFORM_RADIUS), Blocks.DARK_OAK_FENCE.defaultBlockState());
			}
		}
		// Side rails skip the corners, which the front and back loops already set.
		for (int z = -PLATFORM_RADIUS + 1; z < PLATFORM_RADIUS; z++) {
			setBlock(level, base.offset(-PLATFORM_RADIUS, 1, z), Blocks.DARK_OAK_FENCE.defaultBlockState());
			setBlock(level, base.offset(PLATFORM_RADIUS, 1, z), Blocks.DARK_OAK_FENCE.defaultBlockState());
		}
	}

	private static void buildHouse(WorldGenLevel level, RandomSource random, BlockPos base) {
		for (int y = 1; y <= 4; y++) {
			for (int x = -3; x <= 3; x++) {
				setBlock(level, base.offset(x, y, -3), wallPlank(random));
				// A two-high doorway is cut into the front wall (z = 2) at the centre, facing the
				// ladder side.
				boolean doorway = x == 0 && y <= 2;
				if (!doorway) {
					setBlock(level, base.offset(x, y, 2), wallPlank(random));
				}
			}
			// Side walls fill z from -2 to 1 only, because the front and back walls already own
			// the corners.
			for (int z = -2; z < 2; z++) {
				setBlock(level, base.offset(-3, y, z), wallPlank(random));
				setBlock(level, base.offset(3, y, z), wallPlank(random));
			}
		}

		// Iron bars placed after the walls replace single wall planks to form windows.
		setBlock(level, base.offset(-3, 2, 0), Blocks.IRON_BARS.defaultBlockState());
		setBlock(level, base.offset(3, 2, 0), Blocks.IRON_BARS.defaultBlockState());
		setBlock(level, base.offset(-2, 2, -3), Blocks.IRON_BARS.defaultBlockState());
		setBlock(level, base.offset(2, 2, -3), Blocks.IRON_BARS.defaultBlockState());

		// Roof overhangs the walls by one block on each side, the front included (z = 3).
		for (int x = -4; x <= 4; x++) {
			for (int z = -4; z <= 3; z++) {
				setBlock(level, base.offset(x, 5, z), roofBlock(random));
			}
		}
		// The second roof layer sits one block inward and leaves roughly 10% gaps.
		for (int x = -3; x <= 3; x++) {
			for (int z = -3; z <= 2; z++) {
				if (random.nextFloat() < 0.10F) {
					continue;
				}
				setBlock(level, base.offset(x, 6, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
			}
		}
		setBlock(level, base.offset(-2, 4, -1), Blocks.COBWEB.defaultBlockState());
		setBlock(level, base.offset(2, 3, -2), Blocks.COBWEB.defaultBlockState());
	}

	private static void buildAccessLadder(WorldGenLevel level, BlockPos base, Site site) {
		// Reads the ground height one column beyond the platform edge, e.g. index (0 + 5) * 11 +
		// (5 + 5) = 65.
		int groundY = site.heightAt(0, PLATFORM_RADIUS + 1);
		// Facing south keeps the ladder attached to the log column just north of it at the
		// platform edge.
		BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
		// Nothing is placed when the ground is already at or above platform height.
		for (int y = groundY; y < base.getY(); y++) {
			setBlock(level, new BlockPos(base.getX(), y, base.getZ() + PLATFORM_RADIUS), Blocks.MANGROVE_LOG.defaultBlockState());
			setBlock(level, new BlockPos(base.getX(), y, base.getZ() + PLATFORM_RADIUS + 1), ladder);
		}
	}

	private static void decorate(WorldGenLevel level, BlockPos base) {
		setBlock(level, base.offset(-2, 1, -1), Blocks.CAULDRON.defaultBlockState());
		setBlock(level, base.offset(2, 1, 0), Blocks.BREWING_STAND.defaultBlockState());
		setBlock(level, base.offset(-2, 1, 1), Blocks.BOOKSHELF.defaultBlockState());
		setBlock(level, base.offset(0, 1, -2), Blocks.RED_MUSHROOM.defaultBlockState());
		setBlock(level, base.offset(1, 1, 3), Blocks.BROWN_MUSHROOM.defaultBlockState());
		setBlock(level, base.offset(-2, 1, 3), Blocks.LANTERN.defaultBlockState());
		setBlock(level, base.offset(2, 1, 3), Blocks.SOUL_LANTERN.defaultBlockState());
	}

	/**
	 * The chest block is set first; the loot helper then works on the same position with the
	 * simple dungeon table and the lodge profile.
	 */
	private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos) {
		setBlock(level, pos, Blocks.CHEST.defaultBlockState());
		StructureLootSupport.configure(level, random, pos, BuiltInLootTables.SIMPLE_DUNGEON,
			StructureLootSupport.LootProfile.WITCH_LODGE);
	}

	private static void spawnMobs(WorldGenLevel level, RandomSource random, BlockPos base) {
		// Witches stand inside the house, while slimes are placed at z = 3, under the roof
		// overhang and outside the front wall.
		List<BlockPos> witchPositions = List.of(
			base.offset(-1, 1, -1),
			base.offset(1, 1, -1),
			base.offset(-1, 1, 1),
			base.offset(1, 1, 1)
		);
		List<BlockPos> slimePositions = List.of(
			base.offset(-3, 1, 3),
			base.offset(3, 1, 3),
			base.offset(-1, 1, 3),
			base.offset(1, 1, 3)
		);

		spawnGroup(level, random, EntityType.WITCH, witchPositions, ModConfig.LODGE_WITCH_COUNT.get());
		spawnGroup(level, random, EntityType.SLIME, slimePositions, ModConfig.LODGE_SLIME_COUNT.get());
	}

	private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type,
		List<BlockPos> positions, int count) {
		// Positions are reused cyclically: a count of 6 over four spots uses indices 0, 1, 2, 3,
		// 0, 1. A count of zero or less spawns nothing.
		for (int index = 0; index < count; index++) {
			BlockPos pos = positions.get(index % positions.size());
			T mob = type.create(level.getLevel());
			// An entity type that cannot be created is skipped without ending the loop.
			if (mob == null) {
				continue;
			}
			// Centres the mob in the block and gives it a random yaw.
			mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
			ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
			// Persistence keeps structure mobs from despawning like natural spawns.
			mob.setPersistenceRequired();
			level.addFreshEntityWithPassengers(mob);
		}
	}

	private static BlockState wallPlank(RandomSource random) {
		return random.nextFloat() < 0.22F ? Blocks.STRIPPED_MANGROVE_WOOD.defaultBlockState() : Blocks.MANGROVE_PLANKS.defaultBlockState();
	}

	private static BlockState roofBlock(RandomSource random) {
		return random.nextFloat() < 0.18F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.DARK_OAK_PLANKS.defaultBlockState();
	}

	private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
		// Flag 2 sends the change to clients without notifying neighbouring blocks.
		level.setBlock(pos, state, 2);
	}

	/**
	 * groundHeights holds one ground Y per column of the sampled square.
	 */
	private record Site(int platformY, int[] groundHeights) {
		private int heightAt(int x, int z) {
			int width = SITE_RADIUS * 2 + 1;
			// x and z are offsets from the origin within plus or minus SITE_RADIUS, shifted to
			// zero-based row and column.
			return groundHeights[(x + SITE_RADIUS) * width + (z + SITE_RADIUS)];
		}
	}
}
