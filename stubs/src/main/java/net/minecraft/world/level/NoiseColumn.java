// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** One column of base terrain, from minY up. */
public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    public BlockState getBlock(int y) {
        int index = y - this.minY;
        return index >= 0 && index < this.column.length ? this.column[index] : Blocks.AIR.defaultBlockState();
    }
}
