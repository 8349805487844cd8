// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ticksLeft = new HashMap<>();

    public void addCooldown(Item item, int ticks) {
        this.ticksLeft.put(item, ticks);
    }

    public boolean isOnCooldown(Item item) {
        return this.ticksLeft.getOrDefault(item, 0) > 0;
    }
}
