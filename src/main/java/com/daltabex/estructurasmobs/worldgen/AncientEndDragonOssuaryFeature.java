/*
 * Generates a dragon-skeleton ossuary on End stone in the End: a burial floor, a spine and tail,
 * ribs, a skull, wing bones, an altar, markers, chests, spawners and optional mobs. place checks
 * the config flag and the dimension, then hands off to placeAtSurface. placeAtSurface picks a body
 * axis and a base height through inspectSite and findEndStoneSurface, checks the build limits, and
 * then runs the build steps in a fixed order. Every step writes in body coordinates through local
 * and setBlock. Later steps overwrite blocks from earlier ones, and encounters are placed last.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

public final class AncientEndDragonOssuaryFeature extends Feature<NoneFeatureConfiguration>
	implements ManuallyPlaceableStructure {
    /**
     * Half extent of the cleared box along the body: clearVolume spans -24..24, which is 49
     * blocks.
     */
    private static final int HALF_LENGTH = 24;
    /**
     * Half extent across the body: clearVolume spans -13..13, which is 27 blocks, wide enough for
     * the wing tips at ±13.
     */
    private static final int HALF_WIDTH = 13;
    /**
     * Height of the cleared box above the base. It also sets the ceiling used by the build-limit
     * check and by inspectSite's search window.
     */
    private static final int MAX_HEIGHT = 17;

    public AncientEndDragonOssuaryFeature(Codec<NoneFeatureConfiguration> codec) {
	super(codec);
    }

    /**
     * Returns false without building anything unless the ossuary is enabled in the config and the
     * level's dimension is the End.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
	if (!ModConfig.ENABLE_ANCIENT_END_DRAGON_OSSUARY.get() || !Level.END.equals(context.level().getLevel().dimension())) return false;
	return this.placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
	// The axis is drawn first so that both axes can be tried, the drawn one before the other.
	boolean preferredAxis = random.nextBoolean();
	boolean forced = ManualStructurePlacement.isForced();
	// In forced placement the terrain survey is skipped and the origin's Y becomes the base, so
	// site is never null on that path.
	Site site = forced ? new Site(origin.getY(), preferredAxis) : inspectSite(level, origin, preferredAxis);
	// Falls back to the other axis only when the terrain along the drawn axis fails the survey.
	if (!forced && site == null) site = inspectSite(level, origin, !preferredAxis);
	if (site == null) return false;
	int baseY = forced ? origin.getY() : site.surfaceY();
	// Needs 17 blocks of headroom above the base and more than 8 below it, because the foundation
	// columns reach 8 blocks under the floor.
	if (baseY + MAX_HEIGHT >= level.getMaxBuildHeight() || baseY - 8 <= level.getMinBuildHeight()) return false;
	BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
	// Clearing runs first so the solid blocks of every later step land in empty space. The
	// remaining order matters as well: each step can overwrite the previous ones.
	clearVolume(level, base, site.alongX());
	buildBurialGround(level, random, base, site.alongX());
	buildSpineAndTail(level, random, base, site.alongX());
	buildRibCage(level, random, base, site.alongX());
	buildSkull(level, random, base, site.alongX());
	buildWingRemains(level, random, base, site.alongX());
	buildFuneraryAltar(level, random, base, site.alongX());
	decorate(level, random, base, site.alongX());
	placeEncounters(level, random, base, site.alongX());
	return true;
    }

    /**
     * Samples a 9 by 5 grid every 5 blocks (45 columns) over ±20 along the body and ±10 across it.
     * Rejects the site if fewer than 24 columns find End stone, or if the highest and lowest
     * surfaces differ by more than 8.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin, boolean alongX) {
	// The search window runs from 28 above the origin to 48 below it, clamped so that the
	// structure's height still fits under the build limit and the scan stays 12 above the floor of
	// the world.
	int topY = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 1, origin.getY() + 28);
	int bottomY = Math.max(level.getMinBuildHeight() + 12, origin.getY() - 48);
	int validSamples = 0;
	int minimumSurface = Integer.MAX_VALUE;
	int maximumSurface = Integer.MIN_VALUE;
	for (int longitudinal = -20; longitudinal <= 20; longitudinal += 5) {
	    for (int transverse = -10; transverse <= 10; transverse += 5) {
		int x = origin.getX() + (alongX ? longitudinal : transverse);
		int z = origin.getZ() + (alongX ? transverse : longitudinal);
		int surface = findEndStoneSurface(level, x, z, topY, bottomY);
		if (surface == Integer.MIN_VALUE) continue;
		validSamples++;
		minimumSurface = Math.min(minimumSurface, surface);
		maximumSurface = Math.max(maximumSurface, surface);
	    }
	}
	// The base uses the highest sampled surface. Lower columns are then filled up by the 8-deep
	// foundation rather than buried under it.
	if (validSamples < 24 || maximumSurface - minimumSurface > 8) return null;
	return new Site(maximumSurface, alongX);
    }

    // Returns the first air Y above end stone with two free blocks, or Integer.MIN_VALUE if none is found.
    private static int findEndStoneSurface(WorldGenLevel level, int x, int z, int topY, int bottomY) {
	// Scans downward, so the highest qualifying End stone in the window wins.
	for (int y = topY; y >= bottomY; y--) {
	    BlockPos pos = new BlockPos(x, y, z);
	    if (level.getBlockState(pos).is(Blocks.END_STONE) && level.getBlockState(pos.above()).isAir() && level.getBlockState(pos.above(2)).isAir()) return y + 1;
	}
	return Integer.MIN_VALUE;
    }

    /**
     * Clears only y 1..17, which is 49 × 27 × 17 = 22,491 positions. The floor layer at y 0 is
     * left for buildBurialGround to overwrite.
     */
    private static void clearVolume(WorldGenLevel level, BlockPos base, boolean alongX) {
	for (int longitudinal = -HALF_LENGTH; longitudinal <= HALF_LENGTH; longitudinal++) {
	    for (int transverse = -HALF_WIDTH; transverse <= HALF_WIDTH; transverse++) {
		for (int y = 1; y <= MAX_HEIGHT; y++) {
		    setBlock(level, local(base, alongX, longitudinal, y, transverse), Blocks.AIR.defaultBlockState());
		}
	    }
	}
    }

    /**
     * Lays the floor and its foundation, then adds a dotted border of obsidian.
     */
    private static void buildBurialGround(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	for (int longitudinal = -23; longitudinal <= 20; longitudinal++) {
	    for (int transverse = -11; transverse <= 11; transverse++) {
		// Integer division squeezes the length, making a rough ellipse. For example, longitudinal
		// 20 and transverse 3 give 400/5 + 9 = 89, inside the 118 limit. Transverse 11 at
		// longitudinal 0 gives 121, which is outside.
		int normalized = longitudinal * longitudinal / 5 + transverse * transverse;
		// The |transverse| ≤ 3 strip keeps a floor under the spine even at the tips, where the
		// ellipse test fails.
		boolean fossilBed = normalized <= 118 || Math.abs(transverse) <= 3;
		// About 10% of bed columns are skipped entirely, leaving gaps in both the floor and its
		// foundation.
		if (!fossilBed || random.nextFloat() < 0.10F) continue;
		BlockPos floor = local(base, alongX, longitudinal, 0, transverse);
		setBlock(level, floor, groundPalette(random));
		// Each floor block gets an 8-deep column under it, which anchors the floor when the base
		// sits above the surface of lower samples.
		for (int depth = 1; depth <= 8; depth++) {
		    BlockPos support = floor.below(depth);
		    setBlock(level, support, foundationPalette(random));
		}
	    }
	}
	// Steps of 3 from -22 give 14 posts per side, ending at 17. They sit at ±11, which is just
	// outside the ellipse at mid-length.
	for (int longitudinal = -22; longitudinal <= 19; longitudinal += 3) {
	    setBlock(level, local(base, alongX, longitudinal, 0, -11), ritualBorderPalette(random));
	    setBlock(level, local(base, alongX, longitudinal, 0, 11), ritualBorderPalette(random));
	}
    }

    /**
     * Bones are oriented along the body axis.
     */
    private static void buildSpineAndTail(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	Direction.Axis spineAxis = alongX ? Direction.Axis.X : Direction.Axis.Z;
	for (int longitudinal = -13; longitudinal <= 21; longitudinal++) {
	    // The spine stays flat at y 5 up to longitudinal 10, then drops 1 every 3 blocks. At 13 it
	    // is at 4, and at 21 it is at 5 - 11/3 = 2.
	    int y = longitudinal <= 10 ? 5 : Math.max(1, 5 - ((longitudinal - 10) / 3));
	    // Only the tail past 12 sways. For example, at 15 the value is (5 % 3) - 1 = 1, and at 18
	    // it is (6 % 3) - 1 = -1, so the sway stays within -1..1.
	    int sway = longitudinal > 12 ? ((longitudinal / 3) % 3) - 1 : 0;
	    setBlock(level, local(base, alongX, longitudinal, y, sway), bonePalette(random, spineAxis));
	    // Java's % gives 0 for even negatives, so the collars also appear at -12, -10 and so on,
	    // down to the skull.
	    if (longitudinal <= 10 && longitudinal % 2 == 0) {
		setBlock(level, local(base, alongX, longitudinal, y + 1, sway), skullPalette(random));
		setBlock(level, local(base, alongX, longitudinal, y, sway - 1), skullPalette(random));
		setBlock(level, local(base, alongX, longitudinal, y, sway + 1), skullPalette(random));
	    }
	    // Puts end rods on top of the tail at 12, 15, 18 and 21.
	    if (longitudinal >= 12 && longitudinal % 3 == 0) {
		setBlock(level, local(base, alongX, longitudinal, y + 1, sway), Blocks.END_ROD.defaultBlockState());
	    }
	}
    }

    /**
     * Five pairs of ribs run across the body, with bones oriented on the axis perpendicular to the
     * spine.
     */
    private static void buildRibCage(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	Direction.Axis ribAxis = alongX ? Direction.Axis.Z : Direction.Axis.X;
	for (int longitudinal : new int[] { -8, -4, 0, 4, 8 }) {
	    for (int side : new int[] { -1, 1 }) {
		for (int step = 1; step <= 9; step++) {
		    int transverse = side * (step + 1);
		    // Each rib arches down from y 7 at step 1 to y 1 at step 9. For example, step 5 gives
		    // 7 - 24/8 = 4. The transverse offset runs from 2 to 10.
		    int y = 7 - ((step - 1) * 6 / 8);
		    setBlock(level, local(base, alongX, longitudinal, y, transverse), bonePalette(random, ribAxis));
		    if (step <= 3) {
			setBlock(level, local(base, alongX, longitudinal, y - 1, transverse), skullPalette(random));
		    }
		}
		// This lands on the same position as step 9 (y 1, transverse ±10), so a brick foot
		// replaces that last bone.
		setBlock(level, local(base, alongX, longitudinal, 1, side * 10), Blocks.END_STONE_BRICKS.defaultBlockState());
	    }
	}
    }

    /**
     * The skull is built after the spine. It overwrites the spine blocks in its shell but leaves
     * the ones in its hollow interior.
     */
    private static void buildSkull(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	for (int longitudinal = -19; longitudinal <= -12; longitudinal++) {
	    // The skull narrows toward the front: width 3 at -19 and -18, 4 at -17 and -16, and 5 from
	    // -15 to -12.
	    int width = longitudinal <= -18 ? 3 : longitudinal <= -16 ? 4 : 5;
	    for (int y = 3; y <= 9; y++) {
		for (int transverse = -width; transverse <= width; transverse++) {
		    // Only the outer surfaces of the box from y 3 to 9 are placed, so the inside stays air
		    // from clearVolume.
		    boolean shell = y == 3 || y == 9 || Math.abs(transverse) == width || longitudinal == -19 || longitudinal == -12;
		    boolean eyeSocket = (longitudinal == -17 || longitudinal == -16) && y >= 6 && y <= 7 && Math.abs(transverse) == width;
		    // Positions in the back opening are skipped, so the spine and collar blocks already
		    // placed at longitudinal -12 stay visible there.
		    boolean rearOpening = longitudinal == -12 && y <= 6 && Math.abs(transverse) <= 2;
		    if (eyeSocket) {
			setBlock(level, local(base, alongX, longitudinal, y, transverse), y == 6 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.MAGENTA_STAINED_GLASS.defaultBlockState());
		    } else if (shell && !rearOpening) {
			setBlock(level, local(base, alongX, longitudinal, y, transverse), skullPalette(random));
		    }
		}
	    }
	}
	// The snout's floor and low side walls extend from -24 to -19. At -19 they overwrite parts of
	// the skull's front wall with fresh palette draws.
	for (int longitudinal = -24; longitudinal <= -19; longitudinal++) {
	    int width = longitudinal <= -23 ? 2 : 3;
	    for (int transverse = -width; transverse <= width; transverse++) {
		setBlock(level, local(base, alongX, longitudinal, 3, transverse), skullPalette(random));
		if (Math.abs(transverse) == width) {
		    setBlock(level, local(base, alongX, longitudinal, 4, transverse), skullPalette(random));
		    setBlock(level, local(base, alongX, longitudinal, 5, transverse), skullPalette(random));
		}
	    }
	}
	// The jaw bones run along the body, like the spine.
	Direction.Axis jawAxis = alongX ? Direction.Axis.X : Direction.Axis.Z;
	for (int transverse : new int[] { -3, 3 }) {
	    for (int longitudinal = -23; longitudinal <= -14; longitudinal++) {
		setBlock(level, local(base, alongX, longitudinal, 1, transverse), bonePalette(random, jawAxis));
		if (longitudinal % 2 == 0) setBlock(level, local(base, alongX, longitudinal, 2, transverse), Blocks.QUARTZ_PILLAR.defaultBlockState());
	    }
	}
	// Two horns rise backward from the skull top. Over steps 0..7 they go from y 9 to 12 and
	// spread from ±4 to ±7, with crying obsidian in the first three steps.
	for (int side : new int[] { -1, 1 }) {
	    for (int step = 0; step <= 7; step++) {
		int longitudinal = -13 + step;
		int y = 9 + step / 2;
		int transverse = side * (4 + step / 2);
		setBlock(level, local(base, alongX, longitudinal, y, transverse), step < 3 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
	    }
	}
    }

    /**
     * Wing bones are oriented across the body.
     */
    private static void buildWingRemains(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	Direction.Axis wingAxis = alongX ? Direction.Axis.Z : Direction.Axis.X;
	for (int side : new int[] { -1, 1 }) {
	    for (int step = 0; step <= 11; step++) {
		// The main strut runs from longitudinal -3 to 8 and out to transverse ±13, falling from y
		// 8 to 5.
		int longitudinal = -3 + step;
		int transverse = side * (2 + step);
		int y = 8 - step / 3;
		setBlock(level, local(base, alongX, longitudinal, y, transverse), bonePalette(random, wingAxis));
	    }
	    // Three branches start at longitudinal 0, 3 and 6, transverse ±5, ±7 and ±9, and heights
	    // 7, 6 and 5. Each goes 4 steps outward and down. Math.max stops the last branch at y 1,
	    // which is the floor.
	    for (int branch = 0; branch < 3; branch++) {
		int startLongitudinal = branch * 3;
		int startTransverse = side * (5 + branch * 2);
		int startY = 7 - branch;
		for (int step = 0; step <= 4; step++) {
		    setBlock(
			level,
			local(base, alongX, startLongitudinal + step, Math.max(1, startY - step), startTransverse + side * step),
			bonePalette(random, wingAxis)
		    );
		}
	    }
	}
    }

    /**
     * The altar is centred at longitudinal 12, transverse -10. Its 7 × 5 footprint reaches
     * transverse -12, beyond the burial bed, which is why it lays its own foundation.
     */
    private static void buildFuneraryAltar(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	int altarLongitudinal = 12;
	int altarTransverse = -10;
	// Per column: a border block at y 0, 8 foundation blocks below it, and an altar slab at y 1.
	for (int longitudinal = -3; longitudinal <= 3; longitudinal++) {
	    for (int transverse = -2; transverse <= 2; transverse++) {
		BlockPos foundation = local(base, alongX, altarLongitudinal + longitudinal, 0, altarTransverse + transverse);
		setBlock(level, foundation, ritualBorderPalette(random));
		for (int depth = 1; depth <= 8; depth++) {
		    BlockPos support = foundation.below(depth);
		    setBlock(level, support, foundationPalette(random));
		}
		setBlock(level, local(base, alongX, altarLongitudinal + longitudinal, 1, altarTransverse + transverse), altarPalette(random));
	    }
	}
	// The four corner pillars run from y 2 to 5, with crying obsidian at y 4 and an end rod on top
	// at y 6.
	for (int[] corner : new int[][] { { -3, -2 }, { -3, 2 }, { 3, -2 }, { 3, 2 } }) {
	    for (int y = 2; y <= 5; y++) {
		setBlock(level, local(base, alongX, altarLongitudinal + corner[0], y, altarTransverse + corner[1]), y == 4 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
	    }
	    setBlock(level, local(base, alongX, altarLongitudinal + corner[0], 6, altarTransverse + corner[1]), Blocks.END_ROD.defaultBlockState());
	}
	// placeEncounters runs later and puts a chest at this same position, y 2 at the centre, so the
	// chest ends up under the dragon head.
	setBlock(level, local(base, alongX, altarLongitudinal, 2, altarTransverse), Blocks.AMETHYST_BLOCK.defaultBlockState());
	setBlock(level, local(base, alongX, altarLongitudinal, 3, altarTransverse), Blocks.DRAGON_HEAD.defaultBlockState());
    }

    /**
     * Places eight obsidian posts, each topped at random with an end rod or crying obsidian, plus
     * four chorus flowers.
     */
    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	for (int[] marker : new int[][] { { -20, -9 }, { -20, 9 }, { -10, -11 }, { -10, 11 }, { 2, -11 }, { 2, 11 }, { 18, -7 }, { 18, 7 } }) {
	    setBlock(level, local(base, alongX, marker[0], 1, marker[1]), Blocks.OBSIDIAN.defaultBlockState());
	    setBlock(level, local(base, alongX, marker[0], 2, marker[1]), random.nextBoolean() ? Blocks.END_ROD.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState());
	}
	for (int[] growth : new int[][] { { -10, -8 }, { -7, 9 }, { 7, -9 }, { 15, 7 } }) {
	    // Chorus flowers are placed on End stone, so this floor block is replaced with End stone
	    // even where the palette or a gap left something else.
	    setBlock(level, local(base, alongX, growth[0], 0, growth[1]), Blocks.END_STONE.defaultBlockState());
	    setBlock(level, local(base, alongX, growth[0], 1, growth[1]), Blocks.CHORUS_FLOWER.defaultBlockState());
	}
    }

    /**
     * Places four chests and three spawners. Mobs are spawned only if the config enables them.
     */
    private static void placeEncounters(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	// The first chest sits in the skull's hollow, behind the spine block at -13.
	placeLoot(level, random, local(base, alongX, -15, 1, 0), BuiltInLootTables.END_CITY_TREASURE);
	placeLoot(level, random, local(base, alongX, -2, 1, -7), BuiltInLootTables.END_CITY_TREASURE);
	placeLoot(level, random, local(base, alongX, 4, 1, 7), BuiltInLootTables.END_CITY_TREASURE);
	placeLoot(level, random, local(base, alongX, 12, 2, -10), BuiltInLootTables.END_CITY_TREASURE);
	StructureSpawnerSupport.place(level, random, local(base, alongX, -18, 1, 0), EntityType.ENDERMITE);
	StructureSpawnerSupport.place(level, random, local(base, alongX, 0, 1, 0), EntityType.SKELETON);
	StructureSpawnerSupport.place(level, random, local(base, alongX, 10, 2, -10), EntityType.PHANTOM);
	if (ModConfig.ANCIENT_END_DRAGON_OSSUARY_SPAWN_MOBS.get()) spawnGuardians(level, random, base, alongX);
    }

    /**
     * The chest is written before the loot is configured, so configure finds the chest at pos.
     * Both steps go through the same position gate only in setBlock.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
	setBlock(level, pos, Blocks.CHEST.defaultBlockState());
	StructureLootSupport.configure(level, random, pos, lootTable, StructureLootSupport.LootProfile.ANCIENT_END_DRAGON_OSSUARY);
    }

    /**
     * Each group gets its count from the config and cycles through its own fixed list of
     * positions.
     */
    private static void spawnGuardians(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
	spawnGroup(level, random, EntityType.ENDERMAN, List.of(
		local(base, alongX, -20, 1, -8), local(base, alongX, -12, 1, 9), local(base, alongX, 0, 1, -7),
		local(base, alongX, 8, 1, 7), local(base, alongX, 18, 1, 5)
	), ModConfig.ANCIENT_END_DRAGON_OSSUARY_ENDERMAN_COUNT.get());
	spawnGroup(level, random, EntityType.SKELETON, List.of(
		local(base, alongX, -7, 1, -5), local(base, alongX, -7, 1, 5), local(base, alongX, 0, 1, -6),
		local(base, alongX, 0, 1, 6), local(base, alongX, 7, 1, -5), local(base, alongX, 7, 1, 5)
	), ModConfig.ANCIENT_END_DRAGON_OSSUARY_SKELETON_COUNT.get());
	spawnGroup(level, random, EntityType.ENDERMITE, List.of(
		local(base, alongX, -18, 2, -1), local(base, alongX, -18, 2, 1), local(base, alongX, -14, 2, 0),
		local(base, alongX, 2, 1, 0)
	), ModConfig.ANCIENT_END_DRAGON_OSSUARY_ENDERMITE_COUNT.get());
	spawnGroup(level, random, EntityType.PHANTOM, List.of(
		local(base, alongX, -8, 13, 0), local(base, alongX, 2, 15, 0), local(base, alongX, 12, 13, -6)
	), ModConfig.ANCIENT_END_DRAGON_OSSUARY_PHANTOM_COUNT.get());
    }

    /**
     * The loop does nothing when count is 0 or negative.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
	for (int index = 0; index < count; index++) {
	    // Positions repeat when count exceeds the list. For example, 7 endermen over 5 spots use
	    // indexes 0, 1, 2, 3, 4, 0, 1.
	    BlockPos pos = positions.get(index % positions.size());
	    // The yaw is drawn before the write check, so a skipped spawn still advances the random
	    // sequence.
	    float yaw = random.nextFloat() * 360.0F;
	    if (!ManualStructurePlacement.canWrite(pos)) continue;
	    T mob = type.create(level.getLevel());
	    if (mob == null) continue;
	    // The +0.5 offsets centre the mob on the block, with its feet on the block's Y.
	    mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0.0F);
	    ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
	    // Persistence keeps the guardians from despawning like natural mobs do.
	    mob.setPersistenceRequired();
	    level.addFreshEntityWithPassengers(mob);
	}
    }

    // Maps structure-local coordinates (along the body axis / across it) to world offsets.
    private static BlockPos local(BlockPos base, boolean alongX, int longitudinal, int y, int transverse) {
	return alongX ? base.offset(longitudinal, y, transverse) : base.offset(transverse, y, longitudinal);
    }

    /**
     * Bone roll: 18% calcite, 14% quartz pillar and 68% bone block. Both pillar-type results take
     * the given axis.
     */
    private static BlockState bonePalette(RandomSource random, Direction.Axis axis) {
	float roll = random.nextFloat();
	if (roll < 0.18F) return Blocks.CALCITE.defaultBlockState();
	if (roll < 0.32F) return Blocks.QUARTZ_PILLAR.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
	return Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    /**
     * Roll: 22% calcite, 12% smooth quartz and 66% bone block, with no orientation.
     */
    private static BlockState skullPalette(RandomSource random) {
	float roll = random.nextFloat();
	if (roll < 0.22F) return Blocks.CALCITE.defaultBlockState();
	if (roll < 0.34F) return Blocks.SMOOTH_QUARTZ.defaultBlockState();
	return Blocks.BONE_BLOCK.defaultBlockState();
    }

    /**
     * Roll: 16% obsidian, 14% crying obsidian, 24% End stone bricks and 46% End stone.
     */
    private static BlockState groundPalette(RandomSource random) {
	float roll = random.nextFloat();
	if (roll < 0.16F) return Blocks.OBSIDIAN.defaultBlockState();
	if (roll < 0.30F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
	if (roll < 0.54F) return Blocks.END_STONE_BRICKS.defaultBlockState();
	return Blocks.END_STONE.defaultBlockState();
    }

    /**
     * 24% obsidian; the rest is End stone.
     */
    private static BlockState foundationPalette(RandomSource random) {
	return random.nextFloat() < 0.24F ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.END_STONE.defaultBlockState();
    }

    /**
     * 30% crying obsidian; the rest is obsidian.
     */
    private static BlockState ritualBorderPalette(RandomSource random) {
	return random.nextFloat() < 0.30F ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * Roll: 22% crying obsidian, 20% purpur and 58% obsidian.
     */
    private static BlockState altarPalette(RandomSource random) {
	float roll = random.nextFloat();
	if (roll < 0.22F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
	if (roll < 0.42F) return Blocks.PURPUR_BLOCK.defaultBlockState();
	return Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * Every block write in this class passes through here. Positions rejected by canWrite are
     * skipped silently, so the build continues with gaps.
     */
    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
	if (!ManualStructurePlacement.canWrite(pos)) return;
	// Flag 2 sends the change to clients without neighbour block updates.
	level.setBlock(pos, state, 2);
    }

    /**
     * surfaceY is the first air Y above the highest sampled End stone. alongX says whether the
     * body's length runs along X or along Z.
     */
    private record Site(int surfaceY, boolean alongX) {
    }
}
