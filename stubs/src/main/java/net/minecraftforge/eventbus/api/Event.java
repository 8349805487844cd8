// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.eventbus.api;

public class Event {
}
