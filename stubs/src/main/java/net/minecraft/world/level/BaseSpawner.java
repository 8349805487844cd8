// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;

/** A mob spawner's settings; the fields are open to the mod as Forge's access transformer opens them. */
public class BaseSpawner {
    public int spawnDelay = 20;
    public SpawnData nextSpawnData = new SpawnData();
    public int minSpawnDelay = 200;
    public int maxSpawnDelay = 800;
    public int spawnCount = 4;
    public int maxNearbyEntities = 6;
    public int requiredPlayerRange = 16;
    public int spawnRange = 4;

    public CompoundTag save(CompoundTag tag) {
        tag.putShort("Delay", (short) this.spawnDelay);
        tag.putShort("MinSpawnDelay", (short) this.minSpawnDelay);
        tag.putShort("MaxSpawnDelay", (short) this.maxSpawnDelay);
        tag.putShort("SpawnCount", (short) this.spawnCount);
        tag.putShort("MaxNearbyEntities", (short) this.maxNearbyEntities);
        tag.putShort("RequiredPlayerRange", (short) this.requiredPlayerRange);
        tag.putShort("SpawnRange", (short) this.spawnRange);
        CompoundTag spawnData = new CompoundTag();
        spawnData.put("entity", this.nextSpawnData.entityToSpawn().copy());
        this.nextSpawnData.customSpawnRules().ifPresent(rules -> {
            CompoundTag custom = new CompoundTag();
            custom.putIntArray("block_light_limit", new int[] { rules.blockLightLimit().minInclusive(), rules.blockLightLimit().maxInclusive() });
            custom.putIntArray("sky_light_limit", new int[] { rules.skyLightLimit().minInclusive(), rules.skyLightLimit().maxInclusive() });
            spawnData.put("custom_spawn_rules", custom);
        });
        tag.put("SpawnData", spawnData);
        return tag;
    }
}
