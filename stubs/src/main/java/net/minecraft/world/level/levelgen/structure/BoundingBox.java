// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public boolean isInside(Vec3i pos) {
        return pos.getX() >= this.minX && pos.getX() <= this.maxX
            && pos.getY() >= this.minY && pos.getY() <= this.maxY
            && pos.getZ() >= this.minZ && pos.getZ() <= this.maxZ;
    }

    public boolean intersects(BoundingBox other) {
        return this.maxX >= other.minX && this.minX <= other.maxX
            && this.maxY >= other.minY && this.minY <= other.maxY
            && this.maxZ >= other.minZ && this.minZ <= other.maxZ;
    }
}
