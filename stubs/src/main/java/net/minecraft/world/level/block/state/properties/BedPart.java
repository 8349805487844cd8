// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD,
    FOOT;
}
