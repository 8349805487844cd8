// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.WorldGenLevel;

public final class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** Finalizes a new mob's spawn, as the game does once it has been placed. */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, WorldGenLevel level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData spawnData) {
        return mob.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }
}
