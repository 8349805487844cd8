// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.levelgen;

/** The game's noise state; flat terrain needs none, so it holds nothing. */
public final class RandomState {
}
