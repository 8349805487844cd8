// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    /** One above the highest buildable layer. */
    int getMaxBuildHeight();
}
