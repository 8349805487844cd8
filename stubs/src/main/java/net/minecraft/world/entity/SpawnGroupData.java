// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
