/*
 * Keeps the three values needed to rebuild a mega structure's layout: the variant, the origin and
 * the layout seed. Saving writes them under fixed tag keys, and the tag constructor reads the same
 * keys back, so a piece loaded from disk rebuilds the layout it was created with. At generation
 * time postProcess passes these values and the current chunk's box to
 * ManualStructurePlacement.placePiece, which does the building.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.daltabex.estructurasmobs.EstructurasMobsMod;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The single piece of a mega structure. Every chunk it crosses replays the same seeded layout and keeps
 * only the writes inside that chunk.
 */
public final class ProceduralMegaStructurePiece extends StructurePiece {
    private final ProceduralMegaStructure.Variant variant;
    private final BlockPos origin;
    private final long layoutSeed;

    public ProceduralMegaStructurePiece(ProceduralMegaStructure.Variant variant, BlockPos origin, long layoutSeed, BoundingBox boundingBox) {
        // The piece is created at generation depth 0; the bounding box comes from the caller and
        // is not derived here.
        super(EstructurasMobsMod.PROCEDURAL_MEGA_STRUCTURE_PIECE.get(), 0, boundingBox);
        this.variant = variant;
        this.origin = origin;
        this.layoutSeed = layoutSeed;
    }

    /**
     * Rebuilds a saved piece, so the keys must match addAdditionalSaveData exactly; Enum.valueOf
     * throws IllegalArgumentException if the stored name is not a constant of Variant.
     */
    public ProceduralMegaStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(EstructurasMobsMod.PROCEDURAL_MEGA_STRUCTURE_PIECE.get(), tag);
        this.variant = ProceduralMegaStructure.Variant.valueOf(tag.getString("Variant"));
        this.origin = new BlockPos(tag.getInt("OriginX"), tag.getInt("OriginY"), tag.getInt("OriginZ"));
        this.layoutSeed = tag.getLong("LayoutSeed");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // The variant is stored by enum name, so renaming a constant would stop older saved pieces
        // from loading.
        tag.putString("Variant", this.variant.name());
        tag.putInt("OriginX", this.origin.getX());
        tag.putInt("OriginY", this.origin.getY());
        tag.putInt("OriginZ", this.origin.getZ());
        tag.putLong("LayoutSeed", this.layoutSeed);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // The supplied random, generator and structure manager are ignored, so the layout depends
        // only on the stored seed and origin, and chunks give matching results in whatever order
        // they are processed.
        ManualStructurePlacement.placePiece(this.variant.feature(), level, this.layoutSeed, this.origin, chunkBox);
    }
}
