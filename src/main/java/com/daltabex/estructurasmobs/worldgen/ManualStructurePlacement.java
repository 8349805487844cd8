/*
 * Runs a structure's placeAtSurface with a thread-local forced flag, which makes the structure
 * build at the given Y instead of searching terrain. place clamps the origin first; placePiece
 * also sets piece bounds that canWrite checks. Both restore the previous thread-local values in
 * finally, so nested calls and exceptions leave the thread unchanged.
 */
package com.daltabex.estructurasmobs.worldgen;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Marca una colocación forzada para reutilizar la misma lógica de los Features.
 */
public final class ManualStructurePlacement {
    private static final ThreadLocal<Boolean> FORCED = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<BoundingBox> ACTIVE_PIECE_BOUNDS = new ThreadLocal<>();

    private ManualStructurePlacement() {}

    public static boolean place(
            ManuallyPlaceableStructure structure, WorldGenLevel level, RandomSource random, BlockPos requestedOrigin) {
        // Negative margins count as 0. With the defaults of 16 below and 31 above and a 0..256
        // build range, Y is clamped to 16..224; an empty range returns false.
        int minY = level.getMinBuildHeight() + Math.max(0, structure.manualClearanceBelow());
        int maxY = level.getMaxBuildHeight() - 1 - Math.max(0, structure.manualClearanceAbove());
        if (minY > maxY) return false;

        BlockPos safeOrigin = new BlockPos(requestedOrigin.getX(), Mth.clamp(requestedOrigin.getY(), minY, maxY), requestedOrigin.getZ());
        boolean previous = FORCED.get();
        FORCED.set(true);
        try {
            return structure.placeAtSurface(level, random, safeOrigin);
        } finally {
            FORCED.set(previous);
        }
    }

    static boolean isForced() { return FORCED.get(); }

    static boolean canWrite(BlockPos pos) {
        BoundingBox bounds = ACTIVE_PIECE_BOUNDS.get();
        return bounds == null || bounds.isInside(pos);
    }

    static boolean placePiece(ManuallyPlaceableStructure structure, WorldGenLevel level, long structureSeed,
            BlockPos pieceOrigin, BoundingBox pieceBounds) {
        boolean previous = FORCED.get();
        BoundingBox previousBounds = ACTIVE_PIECE_BOUNDS.get();
        FORCED.set(true);
        ACTIVE_PIECE_BOUNDS.set(pieceBounds);
        try {
            // A RandomSource seeded from structureSeed gives every piece of one structure the same
            // sequence.
            return structure.placeAtSurface(level, RandomSource.create(structureSeed), pieceOrigin);
        } finally {
            FORCED.set(previous);
            if (previousBounds == null) ACTIVE_PIECE_BOUNDS.remove();
            else ACTIVE_PIECE_BOUNDS.set(previousBounds);
        }
    }

    /**
     * Fills (2rx+1)(2rz+1) entries with one height; for example, 2 and 3 give 35 entries.
     */
    static int[] flatHeights(int radiusX, int radiusZ, int height) {
        int[] heights = new int[(radiusX * 2 + 1) * (radiusZ * 2 + 1)];
        Arrays.fill(heights, height);
        return heights;
    }
}
