// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** Base terrain before any feature or structure, read from flat terrain settings. */
public class ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public ChunkGenerator(FlatLevelGeneratorSettings settings) {
        this.settings = settings;
    }

    /**
     * This stub reads the flat settings and ignores randomState, whereas the game's noise-based
     * generator uses randomState for heights and columns.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(this.settings.getBlockState(x, y, z))) {
                return y + 1;
            }
        }
        return level.getMinBuildHeight();
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] column = new BlockState[level.getMaxBuildHeight() - level.getMinBuildHeight()];
        for (int index = 0; index < column.length; index++) {
            column[index] = this.settings.getBlockState(x, level.getMinBuildHeight() + index, z);
        }
        return new NoiseColumn(level.getMinBuildHeight(), column);
    }
}
