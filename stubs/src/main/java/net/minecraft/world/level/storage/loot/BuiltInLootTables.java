// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the game's own chest loot tables; the tables themselves are the game's data and are not shipped. */
public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> ABANDONED_MINESHAFT = chest("abandoned_mineshaft");
    public static final ResourceKey<LootTable> BASTION_BRIDGE = chest("bastion_bridge");
    public static final ResourceKey<LootTable> BASTION_HOGLIN_STABLE = chest("bastion_hoglin_stable");
    public static final ResourceKey<LootTable> BASTION_OTHER = chest("bastion_other");
    public static final ResourceKey<LootTable> BASTION_TREASURE = chest("bastion_treasure");
    public static final ResourceKey<LootTable> DESERT_PYRAMID = chest("desert_pyramid");
    public static final ResourceKey<LootTable> END_CITY_TREASURE = chest("end_city_treasure");
    public static final ResourceKey<LootTable> IGLOO_CHEST = chest("igloo_chest");
    public static final ResourceKey<LootTable> JUNGLE_TEMPLE = chest("jungle_temple");
    public static final ResourceKey<LootTable> NETHER_BRIDGE = chest("nether_bridge");
    public static final ResourceKey<LootTable> PILLAGER_OUTPOST = chest("pillager_outpost");
    public static final ResourceKey<LootTable> RUINED_PORTAL = chest("ruined_portal");
    public static final ResourceKey<LootTable> SHIPWRECK_MAP = chest("shipwreck_map");
    public static final ResourceKey<LootTable> SHIPWRECK_SUPPLY = chest("shipwreck_supply");
    public static final ResourceKey<LootTable> SHIPWRECK_TREASURE = chest("shipwreck_treasure");
    public static final ResourceKey<LootTable> SIMPLE_DUNGEON = chest("simple_dungeon");
    public static final ResourceKey<LootTable> STRONGHOLD_CORRIDOR = chest("stronghold_corridor");
    public static final ResourceKey<LootTable> STRONGHOLD_CROSSING = chest("stronghold_crossing");
    public static final ResourceKey<LootTable> STRONGHOLD_LIBRARY = chest("stronghold_library");
    public static final ResourceKey<LootTable> UNDERWATER_RUIN_BIG = chest("underwater_ruin_big");
    public static final ResourceKey<LootTable> VILLAGE_ARMORER = chest("village/village_armorer");
    public static final ResourceKey<LootTable> VILLAGE_PLAINS_HOUSE = chest("village/village_plains_house");
    public static final ResourceKey<LootTable> VILLAGE_TAIGA_HOUSE = chest("village/village_taiga_house");
    public static final ResourceKey<LootTable> VILLAGE_WEAPONSMITH = chest("village/village_weaponsmith");
    public static final ResourceKey<LootTable> WOODLAND_MANSION = chest("woodland_mansion");

    private BuiltInLootTables() {
    }

    /**
     * Builds the same chests/<name> id in the minecraft namespace as the game does, but the game's
     * class also records every key it creates in a set and rejects a duplicate, which this stub
     * does not.
     */
    private static ResourceKey<LootTable> chest(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("chests/" + name));
    }
}
