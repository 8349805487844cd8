/*
 * Builds a sunken galleon wreck on the seabed. place checks a config switch and hands off to
 * placeAtSurface. That method picks an orientation, then either takes origin's height for a forced
 * placement or surveys the footprint with inspectSite. It builds supports, hull, cabin, masts and
 * decorations in that order, so later steps overwrite earlier blocks, then adds chests, a spawner
 * and optional mobs. All geometry uses hull-local (forward, up, side) offsets converted by local,
 * and Site carries the base height plus per-column ground heights so supports can reach uneven
 * seabed.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Sunken wreck for the ocean. The feature places the hull on the highest ground beneath an
 * open-water column of sufficient depth.
 */
public final class SunkenGhostGalleonFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * Half-length of the surveyed footprint along the keel: 23 columns from -11 to 11.
     * Site.heightAt adds it so forward -11 maps to row 0.
     */
    private static final int LENGTH_RADIUS = 11;
    /**
     * Half-width across the keel: 13 columns, so a survey stores 23 * 13 = 299 heights.
     */
    private static final int WIDTH_RADIUS = 6;
    /**
     * Minimum water depth from the first block above the seabed to the surface heightmap. It is
     * checked per column and again between the highest ground and the shallowest surface.
     */
    private static final int MINIMUM_WATER_DEPTH = 10;

    public SunkenGhostGalleonFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When disabled, returns false before touching the world.
        if (!ModConfig.ENABLE_SUNKEN_GHOST_GALLEON.get()) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // The orientation is chosen before the survey because the footprint that inspectSite walks
        // depends on it.
        boolean alongX = random.nextBoolean();
        // Forced placement skips every terrain and water check and uses origin's Y as the base.
        Site site = ManualStructurePlacement.isForced()
                ? new Site(origin.getY(), ManualStructurePlacement.flatHeights(LENGTH_RADIUS, WIDTH_RADIUS, origin.getY()))
                : inspectSite(level, origin, alongX);
        if (site == null) {
            return false;
        }

        // For a surveyed site baseY is the highest ground column, so the keel sits at or above all
        // seabed in the footprint, and lower columns are bridged by buildSupports.
        BlockPos base = new BlockPos(origin.getX(), site.baseY(), origin.getZ());
        boolean breachOnRight = random.nextBoolean();
        // Order matters: the hull keel at up 0 overwrites the side-0 support tops, and decorations
        // placed later can replace hull blocks.
        buildSupports(level, random, base, site, alongX);
        buildHull(level, random, base, alongX, breachOnRight);
        buildCabinAndDecks(level, random, base, alongX);
        buildMastsAndTornSails(level, random, base, alongX);
        decorateWreck(level, random, base, alongX);

        // The supply chest at forward -7, up 6 sits in the cabin floor row, replacing one floor
        // plank. The treasure chest and spawner sit in the hold below the up-5 deck.
        placeLoot(level, random, local(base, -7, 6, 0, alongX), BuiltInLootTables.SHIPWRECK_SUPPLY);
        placeLoot(level, random, local(base, 6, 3, 0, alongX), BuiltInLootTables.SHIPWRECK_TREASURE);
        StructureSpawnerSupport.place(level, random, local(base, 0, 3, 0, alongX), EntityType.DROWNED);
        // This switch gates only the mobs; chests and spawner are placed either way.
        if (ModConfig.GHOST_GALLEON_SPAWN_MOBS.get()) {
            spawnCrew(level, random, base, alongX);
            spawnPufferfish(level, random, base, alongX);
        }
        return true;
    }

    private static Site inspectSite(WorldGenLevel level, BlockPos origin, boolean alongX) {
        // A live ServerLevel, as in manual placement, has the final heightmaps. During chunk
        // generation only the worldgen variants are available.
        Heightmap.Types groundHeightmap = level instanceof ServerLevel ? Heightmap.Types.OCEAN_FLOOR : Heightmap.Types.OCEAN_FLOOR_WG;
        Heightmap.Types surfaceHeightmap = level instanceof ServerLevel ? Heightmap.Types.WORLD_SURFACE : Heightmap.Types.WORLD_SURFACE_WG;
        int width = WIDTH_RADIUS * 2 + 1;
        // Filled forward-major, then by side, matching the index formula in Site.heightAt.
        int[] heights = new int[(LENGTH_RADIUS * 2 + 1) * width];
        int minimumGroundY = Integer.MAX_VALUE;
        int maximumGroundY = Integer.MIN_VALUE;
        int minimumSurfaceY = Integer.MAX_VALUE;
        int index = 0;
        for (int forward = -LENGTH_RADIUS; forward <= LENGTH_RADIUS; forward++) {
            for (int side = -WIDTH_RADIUS; side <= WIDTH_RADIUS; side++) {
                BlockPos column = local(origin, forward, 0, side, alongX);
                // The heightmap gives the first Y above the top column block, so groundY - 1 is
                // the seabed block and groundY the first block above it.
                int groundY = level.getHeight(groundHeightmap, column.getX(), column.getZ());
                int surfaceY = level.getHeight(surfaceHeightmap, column.getX(), column.getZ());
                BlockPos groundPos = new BlockPos(column.getX(), groundY - 1, column.getZ());
                BlockPos waterPos = new BlockPos(column.getX(), groundY, column.getZ());
                BlockPos surfaceFluidPos = new BlockPos(column.getX(), surfaceY - 1, column.getZ());
                BlockState ground = level.getBlockState(groundPos);
                // Any one bad column rejects the whole site. Reasons include air or fluid as
                // ground, no water just above the ground, a non-water top block such as land, or
                // too little depth. Example: ground 40 and surface 49 give 9, below 10, so null.
                if (ground.isAir()
                        || !ground.getFluidState().isEmpty()
                        || !level.getFluidState(waterPos).is(FluidTags.WATER)
                        || !level.getFluidState(surfaceFluidPos).is(FluidTags.WATER)
                        || surfaceY - groundY < MINIMUM_WATER_DEPTH) {
                    return null;
                }
                heights[index++] = groundY;
                minimumGroundY = Math.min(minimumGroundY, groundY);
                maximumGroundY = Math.max(maximumGroundY, groundY);
                minimumSurfaceY = Math.min(minimumSurfaceY, surfaceY);
            }
        }
        // Rejects seabed spread over 7 (min 38, max 46 gives 8). It also rejects too little water
        // above the highest ground, and sites where base + 15, the main-mast cobweb, would reach
        // the build limit.
        if (maximumGroundY - minimumGroundY > 7
                || minimumSurfaceY - maximumGroundY < MINIMUM_WATER_DEPTH
                || maximumGroundY + 15 >= level.getMaxBuildHeight()) {
            return null;
        }
        return new Site(maximumGroundY, heights);
    }

    private static void buildSupports(WorldGenLevel level, RandomSource random, BlockPos base, Site site, boolean alongX) {
        // 5 x 3 = 15 pillars at forward -8..8 step 4 and side -2, 0, 2. Each runs from its
        // column's ground height up to base Y inclusive, so on the highest column it is a single
        // block.
        for (int forward = -8; forward <= 8; forward += 4) {
            for (int side : new int[] {-2, 0, 2}) {
                int groundY = site.heightAt(forward, side);
                BlockPos support = local(base, forward, 0, side, alongX);
                for (int y = groundY; y <= base.getY(); y++) {
                    setBlock(level, new BlockPos(support.getX(), y, support.getZ()),
                            random.nextFloat() < 0.22F
                                    ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                                    : Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                }
            }
        }
    }

    private static void buildHull(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX,
            boolean breachOnRight) {
        BlockState longitudinalLog = horizontalLog(alongX);
        BlockState transverseLog = horizontalLog(!alongX);
        // Each slice from -10 to 10 gets a keel log at up 0, a full floor at up 1, and only the
        // two side walls for up 2..4.
        for (int forward = -10; forward <= 10; forward++) {
            setBlock(level, local(base, forward, 0, 0, alongX), longitudinalLog);
            int maximumWidth = hullWidth(forward);
            for (int y = 1; y <= 4; y++) {
                // Walls flare outward going up: midship, where hullWidth is 5, gives half-widths
                // 2, 3, 4, 5 for up 1..4.
                int width = Math.max(1, maximumWidth - (4 - y));
                if (y == 1) {
                    for (int side = -width; side <= width; side++) {
                        setBlock(level, local(base, forward, y, side, alongX), agedPlanks(random));
                    }
                } else {
                    for (int side : new int[] {-width, width}) {
                        // The breach is a forward 2..5 by up 3..4 patch on the positive or
                        // negative side, chosen by breachOnRight. Only 22% of its wall blocks
                        // survive.
                        boolean breach = forward >= 2 && forward <= 5 && y >= 3
                                && (side > 0) == breachOnRight;
                        if (!breach || random.nextFloat() < 0.22F) {
                            setBlock(level, local(base, forward, y, side, alongX),
                                    random.nextFloat() < 0.18F ? transverseLog : agedPlanks(random));
                        }
                    }
                }
            }
            if (forward >= -9 && forward <= 9) {
                // The deck at up 5 spans forward -9..9 and is one narrower than the hull: midship
                // covers side -4..4.
                int deckWidth = Math.max(1, maximumWidth - 1);
                for (int side = -deckWidth; side <= deckWidth; side++) {
                    // Around forward 1..4 each central deck block is missing 68% of the time,
                    // opening holes into the hold.
                    boolean brokenDeck = forward >= 1 && forward <= 4
                            && Math.abs(side) <= 2 && random.nextFloat() < 0.68F;
                    if (!brokenDeck) {
                        setBlock(level, local(base, forward, 5, side, alongX), agedPlanks(random));
                    }
                }
            }
        }

        for (int forward : new int[] {-8, -4, 0, 4, 8}) {
            // Cross beams at up 4 stop one short of hullWidth, where that layer's walls stand, so
            // they span between the walls without replacing them.
            int width = Math.max(1, hullWidth(forward) - 1);
            for (int side = -width; side <= width; side++) {
                if (random.nextFloat() > 0.18F) {
                    setBlock(level, local(base, forward, 4, side, alongX), transverseLog);
                }
            }
        }
        for (int forward = -9; forward <= 9; forward++) {
            // Rails sit on the outermost half-width, one block outside the deck edge, each side
            // kept 78% of the time.
            int rail = hullWidth(forward);
            if (random.nextFloat() > 0.22F) {
                setBlock(level, local(base, forward, 6, -rail, alongX), Blocks.DARK_OAK_FENCE.defaultBlockState());
            }
            if (random.nextFloat() > 0.22F) {
                setBlock(level, local(base, forward, 6, rail, alongX), Blocks.DARK_OAK_FENCE.defaultBlockState());
            }
        }

        // Bowsprit: two logs stepping up and out past the bow tip, capped by a fence.
        setBlock(level, local(base, 10, 2, 0, alongX), longitudinalLog);
        setBlock(level, local(base, 11, 3, 0, alongX), longitudinalLog);
        setBlock(level, local(base, 11, 4, 0, alongX), Blocks.DARK_OAK_FENCE.defaultBlockState());
    }

    private static void buildCabinAndDecks(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        // The cabin occupies forward -9..-5 and side -3..3, with its own floor at up 6 above the
        // main deck.
        for (int forward = -9; forward <= -5; forward++) {
            for (int side = -3; side <= 3; side++) {
                setBlock(level, local(base, forward, 6, side, alongX), agedPlanks(random));
                for (int y = 7; y <= 8; y++) {
                    boolean wall = forward == -9 || forward == -5 || Math.abs(side) == 3;
                    // The doorway opens both wall rows at the bow-facing wall's centre. Iron-bar
                    // windows appear only at up 8 on the two side walls at forward -7.
                    boolean doorway = forward == -5 && side == 0;
                    boolean window = y == 8 && Math.abs(side) == 3 && forward == -7;
                    if (wall && !doorway) {
                        setBlock(level, local(base, forward, y, side, alongX),
                                window ? Blocks.IRON_BARS.defaultBlockState() : agedPlanks(random));
                    }
                }
                // The slab roof at up 9 has 16% gaps.
                if (random.nextFloat() > 0.16F) {
                    setBlock(level, local(base, forward, 9, side, alongX), Blocks.DARK_OAK_SLAB.defaultBlockState());
                }
            }
        }
        for (int forward = 7; forward <= 9; forward++) {
            // Forecastle deck at up 6: forward 7 and 8 get half-width 3 and forward 9 gets 2, with
            // 12% gaps.
            int width = Math.max(1, hullWidth(forward) - 1);
            for (int side = -width; side <= width; side++) {
                if (random.nextFloat() > 0.12F) {
                    setBlock(level, local(base, forward, 6, side, alongX), agedPlanks(random));
                }
            }
        }
        // The barrel and crafting table stand inside the cabin walls; the skull rests on the
        // forecastle deck.
        setBlock(level, local(base, -8, 7, -2, alongX), Blocks.BARREL.defaultBlockState());
        setBlock(level, local(base, -6, 7, 2, alongX), Blocks.CRAFTING_TABLE.defaultBlockState());
        setBlock(level, local(base, 8, 7, 0, alongX), Blocks.SKELETON_SKULL.defaultBlockState());
    }

    private static void buildMastsAndTornSails(WorldGenLevel level, RandomSource random, BlockPos base,
            boolean alongX) {
        BlockState transverseLog = horizontalLog(!alongX);
        // The main mast at forward -1 rises from the deck row up 5 to up 14, with a yard at up 12
        // spanning side -5..5.
        for (int y = 5; y <= 14; y++) {
            setBlock(level, local(base, -1, y, 0, alongX), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
        }
        for (int side = -5; side <= 5; side++) {
            setBlock(level, local(base, -1, 12, side, alongX), transverseLog);
        }
        for (int y = 8; y <= 11; y++) {
            // The sail narrows upward: half-widths 5, 4, 3, 2 for up 8..11.
            int sailWidth = 5 - (y - 8);
            for (int side = -sailWidth; side <= sailWidth; side++) {
                // side + y is at least 3 here, so the modulo never goes negative. Every fourth
                // diagonal cell is holed, plus a 17% random tear. The mast column itself is
                // skipped.
                boolean torn = (side + y) % 4 == 0 || random.nextFloat() < 0.17F;
                if (!torn && side != 0) {
                    setBlock(level, local(base, -1, y, side, alongX),
                            random.nextFloat() < 0.22F
                                    ? Blocks.GRAY_WOOL.defaultBlockState()
                                    : Blocks.LIGHT_GRAY_WOOL.defaultBlockState());
                }
            }
        }
        // The foremast at forward 6 runs up 5..11, with a yard at up 10 and a sail at up 7..9 of
        // half-widths 3, 2, 1, each cell kept 74% of the time.
        for (int y = 5; y <= 11; y++) {
            setBlock(level, local(base, 6, y, 0, alongX), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
        }
        for (int side = -3; side <= 3; side++) {
            setBlock(level, local(base, 6, 10, side, alongX), transverseLog);
        }
        for (int y = 7; y <= 9; y++) {
            int sailWidth = 3 - (y - 7);
            for (int side = -sailWidth; side <= sailWidth; side++) {
                if (side != 0 && random.nextFloat() > 0.26F) {
                    setBlock(level, local(base, 6, y, side, alongX), Blocks.BROWN_WOOL.defaultBlockState());
                }
            }
        }
        // Chains hang from the main yard tips: the negative side reaches up 11 under the yard, the
        // positive side stops at up 10.
        for (int y = 7; y <= 11; y++) {
            setBlock(level, local(base, -1, y, -5, alongX), Blocks.CHAIN.defaultBlockState());
            if (y <= 10) {
                setBlock(level, local(base, -1, y, 5, alongX), Blocks.CHAIN.defaultBlockState());
            }
        }
        // One cobweb just above each mast top.
        setBlock(level, local(base, -1, 15, 0, alongX), Blocks.COBWEB.defaultBlockState());
        setBlock(level, local(base, 6, 12, 0, alongX), Blocks.COBWEB.defaultBlockState());
    }

    private static void decorateWreck(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        List<BlockPos> fixedDecorations = List.of(
                local(base, -8, 1, -4, alongX), local(base, -3, 1, 5, alongX),
                local(base, 4, 1, -5, alongX), local(base, 9, 1, 3, alongX));
        // Even indices get magma and odd ones dead brain coral, all overwriting whatever is there.
        for (int index = 0; index < fixedDecorations.size(); index++) {
            setBlock(level, fixedDecorations.get(index), (index % 2 == 0)
                    ? Blocks.MAGMA_BLOCK.defaultBlockState()
                    : Blocks.DEAD_BRAIN_CORAL_BLOCK.defaultBlockState());
        }
        // Eighteen tries at random spots, forward -10..10, side -5..5, up 2..5. Plants go only
        // where water remains, so they never replace planks, and a try on a solid block is simply
        // lost.
        for (int attempt = 0; attempt < 18; attempt++) {
            int forward = random.nextInt(21) - 10;
            int side = random.nextInt(11) - 5;
            BlockPos pos = local(base, forward, 2 + random.nextInt(4), side, alongX);
            if (level.getFluidState(pos).is(FluidTags.WATER)) {
                setBlock(level, pos, random.nextBoolean()
                        ? Blocks.KELP.defaultBlockState()
                        : Blocks.SEAGRASS.defaultBlockState());
            }
        }
        // These fixed coral spots overwrite unconditionally and can replace wall blocks, e.g.
        // forward -6, up 3, side -4 is that layer's hull wall.
        for (BlockPos coralPos : List.of(local(base, -6, 3, -4, alongX), local(base, 2, 2, 4, alongX),
                local(base, 7, 4, -3, alongX))) {
            setBlock(level, coralPos, random.nextBoolean()
                    ? Blocks.DEAD_FIRE_CORAL_BLOCK.defaultBlockState()
                    : Blocks.DEAD_BUBBLE_CORAL_BLOCK.defaultBlockState());
        }
    }

    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> vanillaLootTable) {
        // The chest block is set first; the position, vanilla table and this structure's loot
        // profile are then passed to StructureLootSupport.
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, vanillaLootTable, StructureLootSupport.LootProfile.SUNKEN_GHOST_GALLEON);
    }

    private static void spawnCrew(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        List<BlockPos> positions = List.of(
                local(base, -7, 7, 0, alongX), local(base, -3, 6, -2, alongX),
                local(base, 0, 2, 2, alongX), local(base, 4, 6, -2, alongX),
                local(base, 7, 7, 0, alongX), local(base, 2, 3, 0, alongX));
        // Positions cycle by index modulo 6, so a count of 8 reuses the first two spots; zero or a
        // negative count spawns nothing.
        int count = ModConfig.GHOST_GALLEON_DROWNED_COUNT.get();
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            Drowned drowned = EntityType.DROWNED.create(level.getLevel());
            if (drowned != null) {
                drowned.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                        random.nextFloat() * 360.0F, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(drowned, level, level.getCurrentDifficultyAt(pos),
                        MobSpawnType.STRUCTURE, null);
                // Only the first drowned gets the trident and golden helmet. This runs after
                // onFinalizeSpawn, so it replaces whatever that gave those slots, and drop chance
                // 0 keeps both from dropping.
                if (index == 0) {
                    drowned.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TRIDENT));
                    drowned.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
                    drowned.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
                    drowned.setDropChance(EquipmentSlot.HEAD, 0.0F);
                }
                // Persistence stops these structure mobs from despawning when no player is near.
                drowned.setPersistenceRequired();
                level.addFreshEntityWithPassengers(drowned);
            }
        }
    }

    private static void spawnPufferfish(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        List<BlockPos> positions = List.of(
                local(base, -4, 3, 0, alongX), local(base, 3, 4, 1, alongX),
                local(base, 5, 3, -2, alongX), local(base, 0, 6, -3, alongX));
        // Same scheme as spawnCrew with four positions cycled by index, and no special gear.
        int count = ModConfig.GHOST_GALLEON_PUFFERFISH_COUNT.get();
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            Pufferfish fish = EntityType.PUFFERFISH.create(level.getLevel());
            if (fish != null) {
                fish.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                        random.nextFloat() * 360.0F, 0.0F);
                ForgeEventFactory.onFinalizeSpawn(fish, level, level.getCurrentDifficultyAt(pos),
                        MobSpawnType.STRUCTURE, null);
                fish.setPersistenceRequired();
                level.addFreshEntityWithPassengers(fish);
            }
        }
    }

    /**
     * Hull half-width by distance from midship: 0..6 gives 5, 7..8 gives 4, 9 gives 3, and the
     * tips at 10 give 1. Example: forward -8 gives 4.
     */
    private static int hullWidth(int forward) {
        int distance = Math.abs(forward);
        if (distance <= 6) {
            return 5;
        }
        if (distance <= 8) {
            return 4;
        }
        if (distance == 9) {
            return 3;
        }
        return 1;
    }

    private static BlockState agedPlanks(RandomSource random) {
        // One roll picks the plank: below 0.16 spruce (16%), below 0.24 mangrove (8%), otherwise
        // dark oak (76%).
        float roll = random.nextFloat();
        if (roll < 0.16F) {
            return Blocks.SPRUCE_PLANKS.defaultBlockState();
        }
        if (roll < 0.24F) {
            return Blocks.MANGROVE_PLANKS.defaultBlockState();
        }
        return Blocks.DARK_OAK_PLANKS.defaultBlockState();
    }

    private static BlockState horizontalLog(boolean alongX) {
        // The AXIS value lays the log along world X or Z; callers pass !alongX for beams crossing
        // the keel.
        return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, alongX ? Direction.Axis.X : Direction.Axis.Z);
    }

    private static BlockPos local(BlockPos base, int forward, int up, int side, boolean alongX) {
        // Swaps X and Z rather than rotating. Example: base (100, 40, 200), forward 3, side -2
        // gives (103, 40, 198) along X and (98, 40, 203) otherwise.
        return alongX ? base.offset(forward, up, side) : base.offset(side, up, forward);
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS alone sends the change to clients without neighbour block updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * baseY is where the keel sits; heights holds one ground Y per footprint column for
     * buildSupports.
     */
    private record Site(int baseY, int[] heights) {
        private int heightAt(int forward, int side) {
            int width = WIDTH_RADIUS * 2 + 1;
            // Example: forward -8, side 2 gives (3 * 13) + 8 = index 47.
            return this.heights[(forward + LENGTH_RADIUS) * width + side + WIDTH_RADIUS];
        }
    }
}
