// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** A codec that builds the structure from its settings, as read from a structure file. */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return new MapCodec<>(input -> factory.apply((StructureSettings) input));
    }

    public StructureSettings settings() {
        return this.settings;
    }

    /** The game's entry: where, if anywhere, this structure starts in the context's chunk. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return this.findGenerationPoint(context);
    }

    /** Generation at one chunk, as the server does: the start of this structure there, or empty. */
    public Optional<StructureStart> generate(GenerationContext context) {
        return this.findValidGenerationPoint(context)
            .map(stub -> new StructureStart(stub.getPiecesBuilder().build()));
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** The biome tag or list, spawn overrides, generation step and terrain adaptation of a structure file. */
    public record StructureSettings(String biomes, Map<String, Object> spawnOverrides, String step, String terrainAdaptation) {
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor, RandomSource random) {
        /** The random is seeded from the world seed and the chunk, so one chunk always draws the same. */
        public GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
                LevelHeightAccessor heightAccessor) {
            this(chunkGenerator, randomState, seed, chunkPos, heightAccessor,
                RandomSource.create(seed ^ (long) chunkPos.x() * 341873128712L ^ (long) chunkPos.z() * 132897987541L));
        }
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            this.generator.accept(builder);
            return builder;
        }
    }
}
