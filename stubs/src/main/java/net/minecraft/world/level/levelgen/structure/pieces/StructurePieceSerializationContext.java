// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

/** What saving and loading a piece may need from the game; the mod's piece needs nothing from it. */
public final class StructurePieceSerializationContext {
}
