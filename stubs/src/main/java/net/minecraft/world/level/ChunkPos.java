// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public BlockPos getWorldPosition() {
        return new BlockPos(this.getMinBlockX(), 0, this.getMinBlockZ());
    }

    public int getMinBlockX() {
        return this.x << 4;
    }

    public int getMinBlockZ() {
        return this.z << 4;
    }

    public int getMaxBlockX() {
        return this.getMinBlockX() + 15;
    }

    public int getMaxBlockZ() {
        return this.getMinBlockZ() + 15;
    }

    public int getMiddleBlockX() {
        return this.getMinBlockX() + 7;
    }

    public int getMiddleBlockZ() {
        return this.getMinBlockZ() + 7;
    }
}
