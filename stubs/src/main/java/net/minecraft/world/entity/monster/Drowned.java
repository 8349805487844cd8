// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Drowned extends Mob {
    public Drowned(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
    }
}
