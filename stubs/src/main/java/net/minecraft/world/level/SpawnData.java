// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.InclusiveRange;

public record SpawnData(CompoundTag entityToSpawn, Optional<CustomSpawnRules> customSpawnRules, Optional<?> equipment) {
    public SpawnData() {
        this(new CompoundTag(), Optional.empty(), Optional.empty());
    }

    public record CustomSpawnRules(InclusiveRange<Integer> blockLightLimit, InclusiveRange<Integer> skyLightLimit) {
    }
}
