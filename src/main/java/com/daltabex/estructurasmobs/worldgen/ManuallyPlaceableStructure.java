package com.daltabex.estructurasmobs.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public interface ManuallyPlaceableStructure {
    /**
     * Builds at origin and reports whether anything was placed; called by feature generation and
     * by forced manual placement.
     */
    boolean placeAtSurface(WorldGenLevel level, RandomSource random, BlockPos origin);

    /** Margen vertical reservado bajo el origen al colocar la estructura manualmente. */
    default int manualClearanceBelow() { return 16; }

    /** Margen vertical reservado sobre el origen al colocar la estructura manualmente. */
    default int manualClearanceAbove() { return 31; }
}
