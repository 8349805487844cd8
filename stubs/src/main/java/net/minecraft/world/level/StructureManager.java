// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

/** The game's per-level structure bookkeeping; nothing the mod calls, so it holds nothing. */
public final class StructureManager {
}
