/*
 * A world-generation structure with six variants, each of which looks for a base height by
 * sampling terrain around a chunk's middle block and then emits one piece filling a box sized for
 * that variant. findGenerationPoint checks the variant's config switch and draws a layout seed. It
 * gets a candidate Y from findBaseY, rejects the site if the result is the Integer.MIN_VALUE
 * sentinel or the box would leave the build range, and otherwise hands the origin, seed and box to
 * ProceduralMegaStructurePiece. Every sampling helper shares that sentinel to mean "no usable
 * site".
 */
package com.daltabex.estructurasmobs.worldgen;

import com.mojang.serialization.MapCodec;
import com.daltabex.estructurasmobs.EstructurasMobsMod;
import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class ProceduralMegaStructure extends Structure {
    /**
     * Built once during class initialisation with one entry per enum constant, so codec returns a
     * non-null codec for any non-null variant. Each lambda captures its variant, so a decoded
     * structure keeps the variant it was registered under.
     */
    private static final Map<Variant, MapCodec<ProceduralMegaStructure>> CODECS = createCodecs();

    private final Variant variant;

    public ProceduralMegaStructure(StructureSettings settings, Variant variant) {
        super(settings);
        this.variant = variant;
    }

    public static MapCodec<ProceduralMegaStructure> codec(Variant variant) {
        return CODECS.get(variant);
    }

    private static Map<Variant, MapCodec<ProceduralMegaStructure>> createCodecs() {
        Map<Variant, MapCodec<ProceduralMegaStructure>> codecs = new EnumMap<>(Variant.class);

        for (Variant variant : Variant.values()) {
            codecs.put(variant, simpleCodec(settings -> new ProceduralMegaStructure(settings, variant)));
        }

        return codecs;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        if (!this.variant.enabled()) {
            return Optional.empty();
        }

        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();
        // The seed is drawn once and passed to the piece. The local RandomSource built from it
        // drives only the axis choices in findBaseY, while the vertical offsets still draw from
        // context.random() directly.
        long layoutSeed = context.random().nextLong();
        RandomSource random = RandomSource.create(layoutSeed);

        // Integer.MIN_VALUE marks a location with no suitable terrain.
        int y = this.findBaseY(context, x, z, random);
        // Both bounds are strict. For example, a megacitadel at y=70 spans 56 to 114 (depthBelow
        // 14, heightAbove 44), and it is kept only if 56 is above the minimum build height and 114
        // is below the maximum.
        if (y == Integer.MIN_VALUE
            || y - this.variant.depthBelow() <= context.heightAccessor().getMinBuildHeight()
            || y + this.variant.heightAbove() >= context.heightAccessor().getMaxBuildHeight()) {
            return Optional.empty();
        }

        BlockPos origin = new BlockPos(x, y, z);
        // The box is 2*radius+1 blocks wide on X and Z. For example, a sky fortress at y=150 gets
        // a box 95 blocks wide running from y=132 to y=194.
        BoundingBox boundingBox = new BoundingBox(
            x - this.variant.horizontalRadius(),
            y - this.variant.depthBelow(),
            z - this.variant.horizontalRadius(),
            x + this.variant.horizontalRadius(),
            y + this.variant.heightAbove(),
            z + this.variant.horizontalRadius());
        return Optional.of(new GenerationStub(
            origin,
            builder -> builder.addPiece(new ProceduralMegaStructurePiece(
                this.variant,
                origin,
                layoutSeed,
                boundingBox))));
    }

    /**
     * The switch covers every enum constant, so adding a variant without a case here fails to
     * compile. The galleon picks its axis from the layout random, and the nexus always runs along
     * X. The galleon samples a 7x3 grid (21 points, at least 8 must be end stone) and rises 30 to
     * 40 blocks. The nexus samples 5x5 (at least 10 must be end stone) and rises 34 to 44 blocks.
     */
    private int findBaseY(GenerationContext context, int x, int z, RandomSource random) {
        return switch (this.variant) {
            case FALLEN_KINGDOM_MEGACITADEL -> {
                yield findMegacitadelSurface(context, x, z);
            }
            case FLOATING_SKY_FORTRESS -> {
                yield findSkyFortressAltitude(context, x, z);
            }
            case VOIDBOUND_END_GALLEON -> {
                yield offsetFromEndSurface(context, x, z, random.nextBoolean(), 18, 6, 8, 30 + context.random().nextInt(11));
            }
            case END_ORBITAL_NEXUS -> {
                yield offsetFromEndSurface(context, x, z, true, 12, 12, 10, 34 + context.random().nextInt(11));
            }
            case ANCIENT_END_DRAGON_OSSUARY -> {
                yield findOssuarySurface(context, x, z, random.nextBoolean());
            }
            case END_COSMIC_WORLDTREE -> {
                yield findEndPlateau(context, x, z, 24, 8, 28, 10);
            }
        };
    }

    /**
     * Samples a 13x13 grid at 5-block spacing, which is 169 points over a 61-block square, with no
     * block-type check. A site counts as flat only if the highest and lowest samples differ by at
     * most 6. The highest value is returned, so the base sits on the tallest point and lower
     * ground lies below the origin.
     */
    private static int findMegacitadelSurface(GenerationContext context, int x, int z) {
        int minimum = Integer.MAX_VALUE;
        int maximum = Integer.MIN_VALUE;

        for (int offsetX = -30; offsetX <= 30; offsetX += 5) {
            for (int offsetZ = -30; offsetZ <= 30; offsetZ += 5) {
                int height = surfaceHeight(context, x + offsetX, z + offsetZ);
                minimum = Math.min(minimum, height);
                maximum = Math.max(maximum, height);
            }
        }

        return maximum - minimum <= 6 ? maximum : Integer.MIN_VALUE;
    }

    /**
     * Samples 13x13 points at 7-block spacing over an 85-block square, which includes the centre,
     * and never returns the sentinel. The build-height check in findGenerationPoint is therefore
     * the only thing that can reject this site. For example, a highest sample of 90 gives an
     * altitude between 154 and 166.
     */
    private static int findSkyFortressAltitude(GenerationContext context, int x, int z) {
        int highest = surfaceHeight(context, x, z);
        int sampleStep = 7;

        for (int offsetX = -42; offsetX <= 42; offsetX += sampleStep) {
            for (int offsetZ = -42; offsetZ <= 42; offsetZ += sampleStep) {
                highest = Math.max(highest, surfaceHeight(context, x + offsetX, z + offsetZ));
            }
        }

        return highest + 64 + context.random().nextInt(13);
    }

    /**
     * The grid is 9 samples along the chosen axis (±20) by 5 across it (±10), which is 45 points.
     * Columns that are not end stone are skipped rather than failing the whole site.
     */
    private static int findOssuarySurface(GenerationContext context, int x, int z, boolean alongX) {
        int valid = 0;
        int minimum = Integer.MAX_VALUE;
        int maximum = Integer.MIN_VALUE;

        for (int longitudinal = -20; longitudinal <= 20; longitudinal += 5) {
            for (int transverse = -10; transverse <= 10; transverse += 5) {
                int offsetX = alongX ? longitudinal : transverse;
                int offsetZ = alongX ? transverse : longitudinal;
                int height = endStoneSurface(context, x + offsetX, z + offsetZ);
                if (height == Integer.MIN_VALUE) {
                    continue;
                }

                valid++;
                minimum = Math.min(minimum, height);
                maximum = Math.max(maximum, height);
            }
        }

        // At least 24 of the 45 samples must be end stone, and their heights may vary by at most
        // 8. For example, valid samples between 60 and 66 give 66, while a single valid sample at
        // 70 would fail the check.
        return valid >= 24 && maximum - minimum <= 8 ? maximum : Integer.MIN_VALUE;
    }

    /**
     * Unlike the other End helpers, this one does not test flatness. It only counts end-stone
     * samples and raises the highest one by verticalOffset. If requiredSamples is not met, it
     * returns the sentinel instead.
     */
    private static int offsetFromEndSurface(
        GenerationContext context,
        int x,
        int z,
        boolean alongX,
        int longitudinalRadius,
        int transverseRadius,
        int requiredSamples,
        int verticalOffset) {
        int valid = 0;
        int highest = Integer.MIN_VALUE;

        for (int longitudinal = -longitudinalRadius; longitudinal <= longitudinalRadius; longitudinal += 6) {
            for (int transverse = -transverseRadius; transverse <= transverseRadius; transverse += 6) {
                int offsetX = alongX ? longitudinal : transverse;
                int offsetZ = alongX ? transverse : longitudinal;
                int height = endStoneSurface(context, x + offsetX, z + offsetZ);
                if (height == Integer.MIN_VALUE) {
                    continue;
                }

                valid++;
                highest = Math.max(highest, height);
            }
        }

        return valid >= requiredSamples ? highest + verticalOffset : Integer.MIN_VALUE;
    }

    /**
     * With the worldtree's arguments (radius 24, step 8), the grid is 7x7, which is 49 points. At
     * least 28 must be end stone, and those must lie within 10 blocks of each other in height.
     */
    private static int findEndPlateau(
        GenerationContext context,
        int x,
        int z,
        int radius,
        int step,
        int requiredSamples,
        int maximumVariation) {
        int valid = 0;
        int minimum = Integer.MAX_VALUE;
        int maximum = Integer.MIN_VALUE;

        for (int offsetX = -radius; offsetX <= radius; offsetX += step) {
            for (int offsetZ = -radius; offsetZ <= radius; offsetZ += step) {
                int height = endStoneSurface(context, x + offsetX, z + offsetZ);
                if (height == Integer.MIN_VALUE) {
                    continue;
                }

                valid++;
                minimum = Math.min(minimum, height);
                maximum = Math.max(maximum, height);
            }
        }

        return valid >= requiredSamples && maximum - minimum <= maximumVariation
            ? maximum
            : Integer.MIN_VALUE;
    }

    /**
     * Uses the generator's noise-based WORLD_SURFACE_WG heightmap, so the height can be read
     * before any blocks of the chunk exist. The value is taken per column and not limited to the
     * current chunk.
     */
    private static int surfaceHeight(GenerationContext context, int x, int z) {
        return context.chunkGenerator().getBaseHeight(
            x,
            z,
            Heightmap.Types.WORLD_SURFACE_WG,
            context.heightAccessor(),
            context.randomState());
    }

    /**
     * A height at or below the minimum build height means the column is empty, as over the End
     * void. Such columns return the sentinel before the more costly base-column lookup runs.
     */
    private static int endStoneSurface(GenerationContext context, int x, int z) {
        int height = surfaceHeight(context, x, z);
        if (height <= context.heightAccessor().getMinBuildHeight()) {
            return Integer.MIN_VALUE;
        }

        NoiseColumn column = context.chunkGenerator().getBaseColumn(
            x,
            z,
            context.heightAccessor(),
            context.randomState());
        // The heightmap reports the first free Y, so the block at height - 1 is the topmost solid
        // one. Only end stone there makes the column count.
        return column.getBlock(height - 1).is(Blocks.END_STONE) ? height : Integer.MIN_VALUE;
    }

    /**
     * Maps each variant to the StructureType with the matching name that the mod class holds. Like
     * findBaseY, the switch must gain a case for each new constant.
     */
    @Override
    public StructureType<?> type() {
        return switch (this.variant) {
            case FALLEN_KINGDOM_MEGACITADEL -> EstructurasMobsMod.FALLEN_KINGDOM_MEGACITADEL_STRUCTURE_TYPE.get();
            case FLOATING_SKY_FORTRESS -> EstructurasMobsMod.FLOATING_SKY_FORTRESS_STRUCTURE_TYPE.get();
            case VOIDBOUND_END_GALLEON -> EstructurasMobsMod.VOIDBOUND_END_GALLEON_STRUCTURE_TYPE.get();
            case END_ORBITAL_NEXUS -> EstructurasMobsMod.END_ORBITAL_NEXUS_STRUCTURE_TYPE.get();
            case ANCIENT_END_DRAGON_OSSUARY -> EstructurasMobsMod.ANCIENT_END_DRAGON_OSSUARY_STRUCTURE_TYPE.get();
            case END_COSMIC_WORLDTREE -> EstructurasMobsMod.END_COSMIC_WORLDTREE_STRUCTURE_TYPE.get();
        };
    }

    /**
     * Each constant stores its box size relative to the origin: the horizontal radius, the depth
     * below, and the height above. These values size the bounding box and drive the build-range
     * check in findGenerationPoint.
     */
    public enum Variant {
        FALLEN_KINGDOM_MEGACITADEL(32, 14, 44),
        FLOATING_SKY_FORTRESS(47, 18, 44),
        VOIDBOUND_END_GALLEON(25, 10, 27),
        END_ORBITAL_NEXUS(24, 9, 24),
        ANCIENT_END_DRAGON_OSSUARY(30, 8, 17),
        END_COSMIC_WORLDTREE(36, 12, 60);

        private final int horizontalRadius;
        private final int depthBelow;
        private final int heightAbove;

        Variant(int horizontalRadius, int depthBelow, int heightAbove) {
            this.horizontalRadius = horizontalRadius;
            this.depthBelow = depthBelow;
            this.heightAbove = heightAbove;
        }

        int horizontalRadius() {
            return this.horizontalRadius;
        }

        int depthBelow() {
            return this.depthBelow;
        }

        int heightAbove() {
            return this.heightAbove;
        }

        /**
         * Reads the config value on every call, so the switch is checked each time a generation
         * point is sought rather than once at startup.
         */
        boolean enabled() {
            return switch (this) {
                case FALLEN_KINGDOM_MEGACITADEL -> ModConfig.ENABLE_FALLEN_KINGDOM_MEGACITADEL.get();
            case FLOATING_SKY_FORTRESS -> ModConfig.ENABLE_FLOATING_SKY_FORTRESS.get();
            case VOIDBOUND_END_GALLEON -> ModConfig.ENABLE_VOIDBOUND_END_GALLEON.get();
            case END_ORBITAL_NEXUS -> ModConfig.ENABLE_END_ORBITAL_NEXUS.get();
            case ANCIENT_END_DRAGON_OSSUARY -> ModConfig.ENABLE_ANCIENT_END_DRAGON_OSSUARY.get();
            case END_COSMIC_WORLDTREE -> ModConfig.ENABLE_END_COSMIC_WORLDTREE.get();
            };
        }

        /**
         * Returns the mod's ManuallyPlaceableStructure registry entry that shares the variant's
         * name.
         */
        ManuallyPlaceableStructure feature() {
            return switch (this) {
                case FALLEN_KINGDOM_MEGACITADEL -> EstructurasMobsMod.FALLEN_KINGDOM_MEGACITADEL.get();
                case FLOATING_SKY_FORTRESS -> EstructurasMobsMod.FLOATING_SKY_FORTRESS.get();
                case VOIDBOUND_END_GALLEON -> EstructurasMobsMod.VOIDBOUND_END_GALLEON.get();
                case END_ORBITAL_NEXUS -> EstructurasMobsMod.END_ORBITAL_NEXUS.get();
                case ANCIENT_END_DRAGON_OSSUARY -> EstructurasMobsMod.ANCIENT_END_DRAGON_OSSUARY.get();
                case END_COSMIC_WORLDTREE -> EstructurasMobsMod.END_COSMIC_WORLDTREE.get();
            };
        }
    }
}
