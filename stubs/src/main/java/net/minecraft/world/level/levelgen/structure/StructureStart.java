// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A structure found at a chunk, with its pieces; each chunk it crosses later builds its own part. */
public final class StructureStart {
    private final List<StructurePiece> pieces;

    public StructureStart(List<StructurePiece> pieces) {
        this.pieces = List.copyOf(pieces);
    }

    public List<StructurePiece> getPieces() {
        return this.pieces;
    }

    /** The server's feature step for one chunk: each piece that reaches into chunkBox builds its part there. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
            BoundingBox chunkBox, ChunkPos chunkPos) {
        for (StructurePiece piece : this.pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunkPos, chunkPos.getWorldPosition());
            }
        }
    }

    /** Runs placeInChunk for every chunk that a piece's box crosses, each over the whole build height. */
    public void placeInEveryChunk(WorldGenLevel level, ChunkGenerator generator, RandomSource random) {
        for (StructurePiece piece : this.pieces) {
            BoundingBox box = piece.getBoundingBox();
            for (int chunkX = box.minX() >> 4; chunkX <= box.maxX() >> 4; chunkX++) {
                for (int chunkZ = box.minZ() >> 4; chunkZ <= box.maxZ() >> 4; chunkZ++) {
                    ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
                    this.placeInChunk(level, new StructureManager(), generator, random, new BoundingBox(chunkPos.getMinBlockX(),
                        level.getMinBuildHeight(), chunkPos.getMinBlockZ(), chunkPos.getMaxBlockX(), level.getMaxBuildHeight() - 1,
                        chunkPos.getMaxBlockZ()), chunkPos);
                }
            }
        }
    }
}
