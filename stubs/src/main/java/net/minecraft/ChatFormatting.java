// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft;

public enum ChatFormatting {
    BLACK,
    GRAY,
    DARK_GRAY,
    WHITE,
    RED,
    GREEN,
    YELLOW,
    ITALIC;
}
