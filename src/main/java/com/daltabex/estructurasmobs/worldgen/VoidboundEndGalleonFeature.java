/*
 * Builds a floating ship of End materials over the End islands, with loot chests, spawners and an
 * optional mob crew. Natural placement runs only when the config flag is on and the level is the
 * End. placeAtSurface then picks a ship axis, samples the terrain for end stone, lifts the base 30
 * to 40 blocks above the highest sample and checks that the air around it is empty. It then clears
 * a box and runs the builders in a fixed order, each overwriting what the earlier ones left. Every
 * builder works in ship coordinates (longitudinal, height, transverse) through local(), and every
 * block write goes through setBlock, which drops positions that ManualStructurePlacement.canWrite
 * rejects. When ManualStructurePlacement.isForced reports true, the terrain search and clearance
 * check are skipped and the origin's own Y becomes the base.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.Codec;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.ForgeEventFactory;

public final class VoidboundEndGalleonFeature extends Feature<NoneFeatureConfiguration> implements ManuallyPlaceableStructure {
    /**
     * The dragon head sits at longitudinal -21. The widest hull is 8, so 9 leaves a one-block
     * margin. The main mast's end rod reaches y 27.
     */
    private static final int HALF_LENGTH = 21;
    private static final int HALF_WIDTH = 9;
    private static final int MAX_HEIGHT = 27;

    public VoidboundEndGalleonFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Returning false here writes nothing. It happens when the galleon is disabled in config
        // or the feature is asked to generate outside the End.
        if (!ModConfig.ENABLE_VOIDBOUND_END_GALLEON.get()
                || !Level.END.equals(context.level().getLevel().dimension())) {
            return false;
        }
        return placeAtSurface(context.level(), context.random(), context.origin());
    }

    @Override
    public boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // The random axis is tried first and the other axis only as a fallback, so a site that
        // fits just one orientation still gets a ship.
        boolean preferredAxis = random.nextBoolean();
        boolean forced = ManualStructurePlacement.isForced();
        // A forced placement wraps the origin Y in a Site without sampling, so site is never null
        // on that path.
        Site site = forced ? new Site(origin.getY(), preferredAxis) : inspectSite(level, origin, preferredAxis);
        if (!forced && site == null) site = inspectSite(level, origin, !preferredAxis);
        if (site == null) return false;

        // nextInt(11) yields 0..10, so a natural ship floats 30 to 40 blocks above the highest
        // sampled surface. For example, a surface of 60 gives a base Y between 90 and 100.
        int baseY = forced ? origin.getY() : site.surfaceY() + 30 + random.nextInt(11);
        // The main mast's end rod reaches baseY + 27 and the keel's rod reaches baseY - 7, so both
        // ends must fit inside the build limits. With a max build height of 256, a base of 229 is
        // rejected because 229 + 27 = 256.
        if (baseY + MAX_HEIGHT >= level.getMaxBuildHeight() || baseY - 10 <= level.getMinBuildHeight()) return false;
        BlockPos base = new BlockPos(origin.getX(), baseY, origin.getZ());
        if (!forced && !hasShipClearance(level, base, site.alongX())) return false;

        // The box is cleared first so that each builder starts from air. Later builders overwrite
        // earlier ones, which is why the yard arms, staircase and loot chests must come after the
        // blocks they replace.
        clearVolume(level, base, site.alongX());
        buildHull(level, random, base, site.alongX());
        buildRaisedDecks(level, random, base, site.alongX());
        buildCaptainCabin(level, random, base, site.alongX());
        buildMastsAndSails(level, random, base, site.alongX());
        buildRigging(level, base, site.alongX());
        buildVoidKeel(level, random, base, site.alongX());
        decorate(level, random, base, site.alongX());
        placeEncounters(level, random, base, site.alongX());
        return true;
    }

    /**
     * Samples a 7 by 3 grid of columns (longitudinal -18..18 in steps of 6, transverse -6..6 in
     * steps of 6), 21 in total. It returns null unless at least 8 of them find end stone.
     * Otherwise it returns the highest surface found, so the ship floats clear of the tallest
     * sampled point.
     */
    private static Site inspectSite(WorldGenLevel level, BlockPos origin, boolean alongX) {
        // The scan starts at most 24 above the origin. It is also capped so that a ship lifted off
        // the found surface still has headroom below the build ceiling.
        int topY = Math.min(level.getMaxBuildHeight() - MAX_HEIGHT - 32, origin.getY() + 24);
        // The scan goes at most 80 blocks below the origin and stays 16 above the world floor. If
        // the bounds cross, findEndStoneSurface returns no surface for every column.
        int bottomY = Math.max(level.getMinBuildHeight() + 16, origin.getY() - 80);
        int validSamples = 0;
        int highestSurface = Integer.MIN_VALUE;
        for (int longitudinal = -18; longitudinal <= 18; longitudinal += 6) {
            for (int transverse = -6; transverse <= 6; transverse += 6) {
                int x = origin.getX() + (alongX ? longitudinal : transverse);
                int z = origin.getZ() + (alongX ? transverse : longitudinal);
                int surface = findEndStoneSurface(level, x, z, topY, bottomY);
                if (surface != Integer.MIN_VALUE) {
                    validSamples++;
                    highestSurface = Math.max(highestSurface, surface);
                }
            }
        }
        if (validSamples < 8 || highestSurface == Integer.MIN_VALUE) return null;
        return new Site(highestSurface, alongX);
    }

    /**
     * Scans downward and stops at the first end stone block that has air directly above it. It
     * returns the Y of that air block, so the result is the first open layer above the ground.
     * Integer.MIN_VALUE serves as the "nothing found" sentinel.
     */
    private static int findEndStoneSurface(WorldGenLevel level, int x, int z, int topY, int bottomY) {
        for (int y = topY; y >= bottomY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.getBlockState(pos).is(Blocks.END_STONE) && level.getBlockState(pos.above()).isAir())
                return y + 1;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * A coarse probe of 9 longitudinal by 5 transverse by 9 height samples (405 blocks) spanning
     * the hull, keel and mast range. Any non-air sample rejects the site, and blocks that fall
     * between the sample points are not looked at.
     */
    private static boolean hasShipClearance(WorldGenLevel level, BlockPos base, boolean alongX) {
        for (int longitudinal = -20; longitudinal <= 20; longitudinal += 5) {
            for (int transverse = -8; transverse <= 8; transverse += 4) {
                for (int y = -7; y <= MAX_HEIGHT; y += 4) {
                    if (!level.getBlockState(local(base, alongX, longitudinal, y, transverse)).isAir()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets a 43 by 19 by 36 box to air, from 8 below the base up to MAX_HEIGHT. This covers the
     * hull, keel and masts.
     */
    private static void clearVolume(WorldGenLevel level, BlockPos base, boolean alongX) {
        for (int longitudinal = -HALF_LENGTH; longitudinal <= HALF_LENGTH; longitudinal++) {
            for (int transverse = -HALF_WIDTH; transverse <= HALF_WIDTH; transverse++) {
                for (int y = -8; y <= MAX_HEIGHT; y++) {
                    setBlock(level, local(base, alongX, longitudinal, y, transverse), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Each hull cross-section is hollow. Only the bottom layer, the deck layer at y 7 and the
     * outermost block on each side of every layer are placed.
     */
    private static void buildHull(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        for (int longitudinal = -18; longitudinal <= 18; longitudinal++) {
            int width = hullWidth(longitudinal);
            for (int y = 0; y <= 7; y++) {
                // The lower layers narrow by one block per step below y 4, giving a rounded
                // bottom. At width 8 the layers y 0..4 have half-widths 4, 5, 6, 7 and 8. The
                // minimum of 1 keeps the pointed ends from collapsing to nothing.
                int layerWidth = Math.max(1, width - Math.max(0, 4 - y));
                for (int transverse = -layerWidth; transverse <= layerWidth; transverse++) {
                    boolean shell = y == 0 || y == 7 || Math.abs(transverse) == layerWidth;
                    if (!shell) continue;
                    setBlock(level, local(base, alongX, longitudinal, y, transverse), y == 7 ? deckPalette(random) : hullPalette(random));
                }
            }
            if (Math.abs(longitudinal) <= 15) {
                // The cargo floor at y 3 is two narrower than the hull, one block inside the side
                // wall at that height. At longitudinal 0 the walls are at ±7 and the floor spans
                // ±6.
                int cargoWidth = Math.max(1, width - 2);
                for (int transverse = -cargoWidth; transverse <= cargoWidth; transverse++) {
                    setBlock(level, local(base, alongX, longitudinal, 3, transverse), cargoFloorPalette(random));
                }
            }
            // hullWidth is 3 at distance 16, so the rail actually runs only over |longitudinal| ≤
            // 15. It sits one block above the deck edge.
            if (Math.abs(longitudinal) <= HALF_LENGTH - 5 && width >= 4) {
                setBlock(level, local(base, alongX, longitudinal, 8, -width), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
                setBlock(level, local(base, alongX, longitudinal, 8, width), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
            }
        }
        // The prow post is two blocks long, in front of the hull tip at -18. It alternates crying
        // obsidian on even Y and obsidian on odd Y.
        for (int longitudinal = -20; longitudinal <= -19; longitudinal++) {
            for (int y = 3; y <= 7; y++) {
                setBlock(level, local(base, alongX, longitudinal, y, 0), y % 2 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
            }
        }
        setBlock(level, local(base, alongX, -HALF_LENGTH, 5, 0), Blocks.DRAGON_HEAD.defaultBlockState());
        // A short stern rail at longitudinal 18 closes off the back of the main deck between the
        // side rails.
        for (int transverse = -2; transverse <= 2; transverse++) {
            setBlock(level, local(base, alongX, HALF_LENGTH - 3, 8, transverse), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
        }
    }

    /**
     * Forecastle deck at y 10 over longitudinal -17..-12, and quarterdeck at y 9 over 11..18, each
     * edged with walls. Width is at least 2 so the narrow tips still make a usable platform.
     */
    private static void buildRaisedDecks(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        for (int longitudinal = -17; longitudinal <= -12; longitudinal++) {
            int width = Math.max(2, hullWidth(longitudinal));
            for (int transverse = -width; transverse <= width; transverse++)
                setBlock(level, local(base, alongX, longitudinal, 10, transverse), deckPalette(random));
            setBlock(level, local(base, alongX, longitudinal, 11, -width), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
            setBlock(level, local(base, alongX, longitudinal, 11, width), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
        }
        for (int longitudinal = 11; longitudinal <= 18; longitudinal++) {
            int width = Math.max(2, hullWidth(longitudinal));
            for (int transverse = -width; transverse <= width; transverse++)
                setBlock(level, local(base, alongX, longitudinal, 9, transverse), deckPalette(random));
            setBlock(level, local(base, alongX, longitudinal, 10, -width), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
            setBlock(level, local(base, alongX, longitudinal, 10, width), Blocks.END_STONE_BRICK_WALL.defaultBlockState());
        }
        // A purpur step block rises from the main deck at longitudinal -13, inside the forecastle
        // span. Its top row at y 10 replaces that forecastle deck row with slabs.
        for (int transverse = -2; transverse <= 2; transverse++) {
            for (int y = 8; y <= 10; y++) {
                setBlock(level, local(base, alongX, -13, y, transverse), y == 10 ? Blocks.PURPUR_SLAB.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState());
            }
        }
    }

    /**
     * A rectangular wall ring on the quarterdeck covering longitudinal 11..17 and transverse ±5,
     * with a slab roof at y 14 over the whole footprint. The interior is left empty so that the
     * ender chest and end rods fit inside.
     */
    private static void buildCaptainCabin(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        for (int longitudinal = 11; longitudinal <= 17; longitudinal++) {
            for (int transverse = -5; transverse <= 5; transverse++) {
                boolean edge = longitudinal == 11 || longitudinal == 17 || Math.abs(transverse) == 5;
                for (int y = 10; y <= 13; y++) {
                    // The doorway is three wide and three tall in the front wall (y 10..12). The
                    // window row at y 12 covers the side and back walls, and includes the two
                    // front corners because they sit on |transverse| = 5.
                    boolean doorway = longitudinal == 11 && Math.abs(transverse) <= 1 && y <= 12;
                    boolean window = y == 12 && (Math.abs(transverse) == 5 || longitudinal == 17);
                    if (!edge || doorway) continue;
                    setBlock(level, local(base, alongX, longitudinal, y, transverse), window ? Blocks.MAGENTA_STAINED_GLASS.defaultBlockState() : cabinPalette(random));
                }
                setBlock(level, local(base, alongX, longitudinal, 14, transverse), Blocks.PURPUR_SLAB.defaultBlockState());
            }
        }
        setBlock(level, local(base, alongX, 15, 10, 0), Blocks.ENDER_CHEST.defaultBlockState());
        setBlock(level, local(base, alongX, 16, 11, -3), Blocks.END_ROD.defaultBlockState());
        setBlock(level, local(base, alongX, 16, 11, 3), Blocks.END_ROD.defaultBlockState());
    }

    /**
     * Three masts at longitudinal -10, 0 and 9. The middle one reaches y 26 and the others y 23,
     * and every fifth Y of a mast is crying obsidian.
     */
    private static void buildMastsAndSails(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        for (int mastIndex = 0; mastIndex < 3; mastIndex++) {
            int mast = mastIndex == 0 ? -10 : mastIndex == 1 ? 0 : 9;
            int mastTop = mastIndex == 1 ? 26 : 23;
            for (int y = 8; y <= mastTop; y++) {
                setBlock(level, local(base, alongX, mast, y, 0), y % 5 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.PURPUR_PILLAR.defaultBlockState());
            }
            for (int y = 13; y <= mastTop - 3; y++) {
                int verticalCenter = (13 + mastTop - 3) / 2;
                // Sails are widest at their vertical centre and narrow by one for every two blocks
                // away from it. For a mast top of 23 the centre is 16, so y 16 gives width 7, y 13
                // gives 6 and y 20 gives 5.
                int sailWidth = Math.max(2, 7 - Math.abs(verticalCenter - y) / 2);
                for (int transverse = -sailWidth; transverse <= sailWidth; transverse++) {
                    // Column 0 is skipped so the sail does not replace the mast. Each outer edge
                    // block is dropped 30% of the time for a ragged outline, and random is drawn
                    // only for those edge blocks.
                    if (transverse == 0 || Math.abs(transverse) == sailWidth && random.nextFloat() < 0.30F) continue;
                    BlockState sail = random.nextFloat() < 0.22F ? Blocks.PURPLE_STAINED_GLASS.defaultBlockState() : Blocks.MAGENTA_STAINED_GLASS.defaultBlockState();
                    setBlock(level, local(base, alongX, mast, y, transverse), sail);
                }
            }
            // The obsidian yard at y 13 spans ±7, which includes column 0. It therefore also
            // replaces the mast block at that height.
            for (int transverse = -7; transverse <= 7; transverse++) {
                setBlock(level, local(base, alongX, mast, 13, transverse), Blocks.OBSIDIAN.defaultBlockState());
            }
            setBlock(level, local(base, alongX, mast, mastTop + 1, 0), Blocks.END_ROD.defaultBlockState());
        }
    }

    /**
     * Vertical chains run beside each mast on alternating sides every second block, and more
     * chains sit on the deck edges. At |longitudinal| ≤ 15 those deck-edge chains stand on top of
     * the rail walls.
     */
    private static void buildRigging(WorldGenLevel level, BlockPos base, boolean alongX) {
        for (int y = 10; y <= 20; y += 2) {
            setBlock(level, local(base, alongX, -10, y, -1), Blocks.CHAIN.defaultBlockState());
            setBlock(level, local(base, alongX, 0, y, 1), Blocks.CHAIN.defaultBlockState());
            setBlock(level, local(base, alongX, 9, y, -1), Blocks.CHAIN.defaultBlockState());
        }
        for (int longitudinal = -16; longitudinal <= 16; longitudinal += 4) {
            int width = hullWidth(Math.max(-18, Math.min(18, longitudinal)));
            setBlock(level, local(base, alongX, longitudinal, 9, -width), Blocks.CHAIN.defaultBlockState());
            setBlock(level, local(base, alongX, longitudinal, 9, width), Blocks.CHAIN.defaultBlockState());
        }
    }

    private static void buildVoidKeel(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        for (int y = -1; y >= -5; y--) {
            // The radius shrinks from 3 at y -1 to 2 at y -2, then stays at 1 for y -3 to -5. The
            // test |l| + |t| ≤ radius + 1 cuts the square corners, giving a stepped crystal point
            // under the hull.
            int radius = Math.max(1, 4 + y);
            for (int longitudinal = -radius; longitudinal <= radius; longitudinal++) {
                for (int transverse = -radius; transverse <= radius; transverse++) {
                    if (Math.abs(longitudinal) + Math.abs(transverse) <= radius + 1)
                        setBlock(level, local(base, alongX, longitudinal, y, transverse), voidCrystalPalette(random));
                }
            }
        }
        // The keel ends in an end stone block with an end rod below at y -7. That rod is the
        // lowest block, and it is why clearVolume starts at -8 and placeAtSurface keeps a 10-block
        // floor margin.
        setBlock(level, local(base, alongX, 0, -6, 0), Blocks.END_STONE.defaultBlockState());
        setBlock(level, local(base, alongX, 0, -7, 0), Blocks.END_ROD.defaultBlockState());
    }

    private static void decorate(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        // The four shulker boxes stand on the cargo floor (y 3), alternating sides of the hold,
        // and each is purple or magenta at random.
        for (int[] cargo : new int[][]{{-8, 4, -3}, {-5, 4, 3}, {3, 4, -3}, {6, 4, 3}}) {
            setBlock(level, local(base, alongX, cargo[0], cargo[1], cargo[2]), random.nextBoolean() ? Blocks.PURPLE_SHULKER_BOX.defaultBlockState() : Blocks.MAGENTA_SHULKER_BOX.defaultBlockState());
        }
        setBlock(level, local(base, alongX, -14, 11, 0), Blocks.END_ROD.defaultBlockState());
        setBlock(level, local(base, alongX, -5, 8, -5), Blocks.END_ROD.defaultBlockState());
        setBlock(level, local(base, alongX, -5, 8, 5), Blocks.END_ROD.defaultBlockState());
        setBlock(level, local(base, alongX, 5, 8, -5), Blocks.END_ROD.defaultBlockState());
        setBlock(level, local(base, alongX, 5, 8, 5), Blocks.END_ROD.defaultBlockState());
        setBlock(level, local(base, alongX, 13, 8, 0), Blocks.AMETHYST_CLUSTER.defaultBlockState());
    }

    /**
     * Three loot chests are placed: two in the hold and one in the cabin beside the ender chest.
     * Spawners go in the hold, on the main deck and high between the masts, and a live crew is
     * added only when its config flag is set.
     */
    private static void placeEncounters(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        placeLoot(level, random, local(base, alongX, -7, 4, 0), BuiltInLootTables.END_CITY_TREASURE);
        placeLoot(level, random, local(base, alongX, 7, 4, 0), BuiltInLootTables.END_CITY_TREASURE);
        placeLoot(level, random, local(base, alongX, 14, 10, 2), BuiltInLootTables.END_CITY_TREASURE);
        StructureSpawnerSupport.place(level, random, local(base, alongX, -3, 4, 0), EntityType.ENDERMITE);
        StructureSpawnerSupport.place(level, random, local(base, alongX, 3, 8, 0), EntityType.SHULKER);
        StructureSpawnerSupport.place(level, random, local(base, alongX, 0, 16, 0), EntityType.PHANTOM);
        if (ModConfig.VOIDBOUND_END_GALLEON_SPAWN_MOBS.get()) spawnCrew(level, random, base, alongX);
    }

    /**
     * The chest block is set before the position is handed to StructureLootSupport, which applies
     * the table under the galleon's loot profile.
     */
    private static void placeLoot(WorldGenLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        setBlock(level, pos, Blocks.CHEST.defaultBlockState());
        StructureLootSupport.configure(level, random, pos, lootTable, StructureLootSupport.LootProfile.VOIDBOUND_END_GALLEON);
    }

    private static void spawnCrew(WorldGenLevel level, RandomSource random, BlockPos base, boolean alongX) {
        spawnGroup(level, random, EntityType.ENDERMAN, List.of(local(base, alongX, -12, 11, 0), local(base, alongX, -5, 8, 0), local(base, alongX, 5, 8, 0), local(base, alongX, 13, 10, 0)), ModConfig.VOIDBOUND_END_GALLEON_ENDERMAN_COUNT.get());
        spawnGroup(level, random, EntityType.SHULKER, List.of(local(base, alongX, -12, 8, -4), local(base, alongX, -12, 8, 4), local(base, alongX, 0, 8, -7), local(base, alongX, 0, 8, 7), local(base, alongX, 12, 10, -4), local(base, alongX, 12, 10, 4)), ModConfig.VOIDBOUND_END_GALLEON_SHULKER_COUNT.get());
        spawnGroup(level, random, EntityType.ENDERMITE, List.of(local(base, alongX, -10, 4, -2), local(base, alongX, -2, 4, 2), local(base, alongX, 2, 4, -2), local(base, alongX, 10, 4, 2)), ModConfig.VOIDBOUND_END_GALLEON_ENDERMITE_COUNT.get());
        spawnGroup(level, random, EntityType.PHANTOM, List.of(local(base, alongX, -8, 18, 0), local(base, alongX, 2, 23, 0), local(base, alongX, 8, 18, 0)), ModConfig.VOIDBOUND_END_GALLEON_PHANTOM_COUNT.get());
    }

    /**
     * Spawns count mobs by cycling through positions with a modulo, so count 6 over 4 positions
     * uses indices 0, 1, 2, 3, 0, 1. A count of zero or less spawns nothing.
     */
    private static <T extends Mob> void spawnGroup(WorldGenLevel level, RandomSource random, EntityType<T> type, List<BlockPos> positions, int count) {
        for (int index = 0; index < count; index++) {
            BlockPos pos = positions.get(index % positions.size());
            // Yaw is drawn before the write check, so a skipped position still consumes the same
            // random value as a placed one.
            float yaw = random.nextFloat() * 360.0F;
            if (!ManualStructurePlacement.canWrite(pos)) continue;
            T mob = type.create(level.getLevel());
            if (mob == null) continue;
            // The mob is centred on the block's X and Z and stands at the block's bottom Y.
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            // Persistence keeps these crew mobs from despawning like ordinary natural spawns.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }
    }

    // Maps ship-relative coordinates onto the world, rotating the ship to run along X or Z.
    private static BlockPos local(BlockPos base, boolean alongX, int longitudinal, int y, int transverse) {
        // When alongX is false, longitudinal maps to Z and transverse to X. The dragon head at
        // longitudinal -21 then lands at base Z - 21.
        return alongX ? base.offset(longitudinal, y, transverse) : base.offset(transverse, y, longitudinal);
    }

    /**
     * Half-width depends only on distance from the centre, so the hull is symmetric front to back.
     * Distances 0..10 give 8, 11..13 give 6, 14..15 give 4, then 3, 2 and 1 toward the tips.
     */
    private static int hullWidth(int longitudinal) {
        int distance = Math.abs(longitudinal);
        if (distance >= 18) return 1;
        if (distance == 17) return 2;
        if (distance == 16) return 3;
        if (distance >= 14) return 4;
        if (distance >= 11) return 6;
        return 8;
    }

    /**
     * The cumulative thresholds give about 18% crying obsidian, 20% obsidian, 24% end stone bricks
     * and 38% purpur blocks.
     */
    private static BlockState hullPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        if (roll < 0.38F) return Blocks.OBSIDIAN.defaultBlockState();
        if (roll < 0.62F) return Blocks.END_STONE_BRICKS.defaultBlockState();
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    /**
     * The mix is about 18% obsidian, 16% purpur pillars and 66% purpur blocks.
     */
    private static BlockState deckPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.18F) return Blocks.OBSIDIAN.defaultBlockState();
        if (roll < 0.34F) return Blocks.PURPUR_PILLAR.defaultBlockState();
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    private static BlockState cargoFloorPalette(RandomSource random) {
        return random.nextFloat() < 0.22F ? Blocks.END_STONE_BRICKS.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    /**
     * The mix is about 22% end stone bricks, 16% purpur pillars and 62% purpur blocks.
     */
    private static BlockState cabinPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.22F) return Blocks.END_STONE_BRICKS.defaultBlockState();
        if (roll < 0.38F) return Blocks.PURPUR_PILLAR.defaultBlockState();
        return Blocks.PURPUR_BLOCK.defaultBlockState();
    }

    /**
     * The mix is about 25% amethyst, 25% crying obsidian, 22% end stone and 28% obsidian.
     */
    private static BlockState voidCrystalPalette(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.25F) return Blocks.AMETHYST_BLOCK.defaultBlockState();
        if (roll < 0.50F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        if (roll < 0.72F) return Blocks.END_STONE.defaultBlockState();
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state) {
        if (!ManualStructurePlacement.canWrite(pos)) return;
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.setBlock(pos, state, 2);
    }

    /**
     * surfaceY is the first air Y above the highest sampled end stone, or the origin's Y for a
     * forced placement. alongX records which axis the ship's length follows.
     */
    private record Site(int surfaceY, boolean alongX) {
    }
}
