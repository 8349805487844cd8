/*
 * Places a mob spawner block for a structure and configures it for one entity type. It does
 * nothing when the config option disables spawners or ManualStructurePlacement.canWrite rejects
 * the position. The spawner's timing and mob caps come from a settings record chosen by
 * difficulty. That difficulty is the world's when difficulty scaling is enabled, and NORMAL
 * otherwise.
 */
package com.daltabex.estructurasmobs.worldgen;

import com.daltabex.estructurasmobs.config.ModConfig;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.InclusiveRange;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

// Places spawners with difficulty-scaled timing.
public final class StructureSpawnerSupport {
    private StructureSpawnerSupport() {
    }

    public static void place(WorldGenLevel level, RandomSource random, BlockPos pos, EntityType<?> entityType) {
        // Only place spawners when enabled in config.
        if (!ModConfig.ENABLE_STRUCTURE_SPAWNERS.get()) {
            return;
        }

        if (!ManualStructurePlacement.canWrite(pos)) {
            return;
        }

        // Flag 2 sends the block change to clients without triggering neighbour updates.
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 2);
        // If the block did not end up with a spawner block entity, configuration is skipped and a
        // plain spawner block remains.
        if (!(level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner)) {
            return;
        }

        // Difficulty scaling is optional; when disabled the NORMAL tier is used.
        Difficulty difficulty = ModConfig.DIFFICULTY_SCALED_SPAWNERS.get()
                ? level.getLevel().getDifficulty()
                : Difficulty.NORMAL;
        SpawnerSettings settings = settingsFor(difficulty);
        configureSpawner(spawner.getSpawner(), entityType, settings);
        spawner.setChanged();
    }

    private static void configureSpawner(BaseSpawner spawner, EntityType<?> entityType, SpawnerSettings settings) {
        CompoundTag entityTag = new CompoundTag();
        // The spawn entry names the mob only by its registry id string.
        entityTag.putString("id", EntityType.getKey(entityType).toString());

        // Custom rules accepting block and sky light 0–15 let the spawner work at any light level.
        InclusiveRange<Integer> anyLight = new InclusiveRange<>(0, 15);
        SpawnData.CustomSpawnRules rules = new SpawnData.CustomSpawnRules(anyLight, anyLight);
        spawner.nextSpawnData = new SpawnData(entityTag, Optional.of(rules), Optional.empty());
        // The first spawn waits only the minimum delay. Later delays are drawn between
        // minSpawnDelay and maxSpawnDelay.
        spawner.spawnDelay = settings.minDelay();
        spawner.minSpawnDelay = settings.minDelay();
        spawner.maxSpawnDelay = settings.maxDelay();
        spawner.spawnCount = settings.spawnCount();
        spawner.maxNearbyEntities = settings.maxNearbyEntities();
        // The spawner runs only while a player is within 16 blocks, and places mobs within 4
        // blocks of itself.
        spawner.requiredPlayerRange = 16;
        spawner.spawnRange = 4;
    }

    /**
     * The switch covers all four difficulties. For example, HARD waits 100–300 ticks between
     * spawns, spawns 4 mobs at a time and allows up to 8 nearby.
     */
    private static SpawnerSettings settingsFor(Difficulty difficulty) {
        // Harder difficulties spawn faster and allow more nearby mobs.
        return switch (difficulty) {
            case PEACEFUL -> new SpawnerSettings(400, 800, 1, 2);
            case EASY -> new SpawnerSettings(300, 700, 2, 4);
            case NORMAL -> new SpawnerSettings(200, 500, 3, 6);
            case HARD -> new SpawnerSettings(100, 300, 4, 8);
        };
    }

    /**
     * Delays are in ticks. spawnCount is mobs per spawn attempt, and maxNearbyEntities caps how
     * many may be near before spawning pauses.
     */
    private record SpawnerSettings(int minDelay, int maxDelay, int spawnCount, int maxNearbyEntities) {
    }
}
