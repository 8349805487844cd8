/*
 * Declares one Forge common-config spec as static fields. It has a general section with two
 * spawner switches, then one section per structure holding a generate switch, a mob-spawn switch
 * and two to five mob counts. The static block builds all of it in one pass with a single builder:
 * it pushes a section name, attaches a comment to the next define, defines the value, pops back to
 * the root, and finally freezes the result into SPEC. Every switch defaults to true and every
 * count is an int allowed from 0 to 32. The fields are handles whose values come from the config
 * file once SPEC has been loaded.
 */
package com.daltabex.estructurasmobs.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Common config: structure switches, mob spawn switches and counts, and spawner options. */
public final class ModConfig {
    /**
     * Built last in the static block, so it holds every value defined there. The value handles
     * below cannot be read until this spec has been loaded from a file.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Every field here is final and assigned exactly once in the static block, so adding a value
     * means declaring it here and defining it there. This pair sits in the general section and
     * defaults to true.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_STRUCTURE_SPAWNERS;
    public static final ForgeConfigSpec.BooleanValue DIFFICULTY_SCALED_SPAWNERS;

    /**
     * Watchtower group, stored under ruined_watchtower: a generate switch, a guard switch, and
     * zombie and pillager counts that both default to 4.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_RUINED_WATCHTOWER;
    public static final ForgeConfigSpec.BooleanValue WATCHTOWER_SPAWN_GUARDS;
    public static final ForgeConfigSpec.IntValue WATCHTOWER_ZOMBIE_COUNT;
    public static final ForgeConfigSpec.IntValue WATCHTOWER_PILLAGER_COUNT;

    /**
     * Graveyard group, stored under abandoned_graveyard: a generate switch, a guard switch, and
     * zombie and skeleton counts that both default to 4.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ABANDONED_GRAVEYARD;
    public static final ForgeConfigSpec.BooleanValue GRAVEYARD_SPAWN_GUARDS;
    public static final ForgeConfigSpec.IntValue GRAVEYARD_ZOMBIE_COUNT;
    public static final ForgeConfigSpec.IntValue GRAVEYARD_SKELETON_COUNT;

    /**
     * Castle group, stored under ruined_castle: a generate switch, a guard switch, and three
     * counts with defaults of 6 pillagers, 4 vindicators and 4 evokers.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_RUINED_CASTLE;
    public static final ForgeConfigSpec.BooleanValue CASTLE_SPAWN_GUARDS;
    public static final ForgeConfigSpec.IntValue CASTLE_PILLAGER_COUNT;
    public static final ForgeConfigSpec.IntValue CASTLE_VINDICATOR_COUNT;
    public static final ForgeConfigSpec.IntValue CASTLE_EVOKER_COUNT;

    /**
     * Mine group, stored under abandoned_mine, with defaults of 4 zombies and 6 cave spiders.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ABANDONED_MINE;
    public static final ForgeConfigSpec.BooleanValue MINE_SPAWN_GUARDS;
    public static final ForgeConfigSpec.IntValue MINE_ZOMBIE_COUNT;
    public static final ForgeConfigSpec.IntValue MINE_CAVE_SPIDER_COUNT;

    /**
     * Shrine group, stored under desert_shrine, with defaults of 6 husks and 4 skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_DESERT_SHRINE;
    public static final ForgeConfigSpec.BooleanValue SHRINE_SPAWN_GUARDS;
    public static final ForgeConfigSpec.IntValue SHRINE_HUSK_COUNT;
    public static final ForgeConfigSpec.IntValue SHRINE_SKELETON_COUNT;

    /**
     * Ship group, stored under beached_pirate_ship. Its mob switch is named SHIP_SPAWN_CREW rather
     * than following a SPAWN_MOBS pattern. Defaults are 6 pillagers and 4 vindicators.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_BEACHED_PIRATE_SHIP;
    public static final ForgeConfigSpec.BooleanValue SHIP_SPAWN_CREW;
    public static final ForgeConfigSpec.IntValue SHIP_PILLAGER_COUNT;
    public static final ForgeConfigSpec.IntValue SHIP_VINDICATOR_COUNT;

    /**
     * Lodge group, stored under witch_lodge, with defaults of 4 witches and 4 slimes.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_WITCH_LODGE;
    public static final ForgeConfigSpec.BooleanValue LODGE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue LODGE_WITCH_COUNT;
    public static final ForgeConfigSpec.IntValue LODGE_SLIME_COUNT;

    /**
     * Frozen camp group, stored under frozen_camp, with defaults of 6 strays and 4 skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FROZEN_CAMP;
    public static final ForgeConfigSpec.BooleanValue FROZEN_CAMP_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue FROZEN_CAMP_STRAY_COUNT;
    public static final ForgeConfigSpec.IntValue FROZEN_CAMP_SKELETON_COUNT;

    /**
     * Jungle temple group, stored under overgrown_jungle_temple; its field prefix drops the word
     * overgrown. Defaults are 5 zombies and 4 cave spiders.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_OVERGROWN_JUNGLE_TEMPLE;
    public static final ForgeConfigSpec.BooleanValue JUNGLE_TEMPLE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue JUNGLE_TEMPLE_ZOMBIE_COUNT;
    public static final ForgeConfigSpec.IntValue JUNGLE_TEMPLE_CAVE_SPIDER_COUNT;

    /**
     * Savanna camp group, stored under savanna_raider_camp. Its switch is
     * SAVANNA_CAMP_SPAWN_RAIDERS, and defaults are 6 pillagers and 3 vindicators.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_SAVANNA_RAIDER_CAMP;
    public static final ForgeConfigSpec.BooleanValue SAVANNA_CAMP_SPAWN_RAIDERS;
    public static final ForgeConfigSpec.IntValue SAVANNA_CAMP_PILLAGER_COUNT;
    public static final ForgeConfigSpec.IntValue SAVANNA_CAMP_VINDICATOR_COUNT;

    /**
     * Sawmill group, stored under abandoned_taiga_sawmill, with defaults of 4 zombies and 3
     * skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ABANDONED_TAIGA_SAWMILL;
    public static final ForgeConfigSpec.BooleanValue TAIGA_SAWMILL_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue TAIGA_SAWMILL_ZOMBIE_COUNT;
    public static final ForgeConfigSpec.IntValue TAIGA_SAWMILL_SKELETON_COUNT;

    /**
     * Observatory group, stored under ruined_mountain_observatory, with defaults of 4 skeletons
     * and 4 silverfish.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_RUINED_MOUNTAIN_OBSERVATORY;
    public static final ForgeConfigSpec.BooleanValue OBSERVATORY_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue OBSERVATORY_SKELETON_COUNT;
    public static final ForgeConfigSpec.IntValue OBSERVATORY_SILVERFISH_COUNT;

    /**
     * Badlands fort group, stored under badlands_mining_fort, with defaults of 5 husks and 4
     * skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_BADLANDS_MINING_FORT;
    public static final ForgeConfigSpec.BooleanValue BADLANDS_FORT_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue BADLANDS_FORT_HUSK_COUNT;
    public static final ForgeConfigSpec.IntValue BADLANDS_FORT_SKELETON_COUNT;

    /**
     * Bridge group, stored under ruined_river_toll_bridge, with defaults of 4 drowned and 5
     * skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_RUINED_RIVER_TOLL_BRIDGE;
    public static final ForgeConfigSpec.BooleanValue RIVER_BRIDGE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue RIVER_BRIDGE_DROWNED_COUNT;
    public static final ForgeConfigSpec.IntValue RIVER_BRIDGE_SKELETON_COUNT;

    /**
     * Sky shrine group, stored under floating_sky_shrine, with defaults of 5 vexes and 4
     * skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FLOATING_SKY_SHRINE;
    public static final ForgeConfigSpec.BooleanValue SKY_SHRINE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue SKY_SHRINE_VEX_COUNT;
    public static final ForgeConfigSpec.IntValue SKY_SHRINE_SKELETON_COUNT;

    /**
     * Sky galleon group, stored under illager_sky_galleon, with defaults of 6 pillagers and 3
     * vindicators.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ILLAGER_SKY_GALLEON;
    public static final ForgeConfigSpec.BooleanValue SKY_GALLEON_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue SKY_GALLEON_PILLAGER_COUNT;
    public static final ForgeConfigSpec.IntValue SKY_GALLEON_VINDICATOR_COUNT;

    /**
     * Storm aerie group, stored under floating_storm_aerie, with defaults of 4 phantoms and 5
     * strays.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FLOATING_STORM_AERIE;
    public static final ForgeConfigSpec.BooleanValue STORM_AERIE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue STORM_AERIE_PHANTOM_COUNT;
    public static final ForgeConfigSpec.IntValue STORM_AERIE_STRAY_COUNT;

    /**
     * Apiary group, stored under floating_abandoned_apiary, with defaults of 6 bees and 4 cave
     * spiders.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FLOATING_ABANDONED_APIARY;
    public static final ForgeConfigSpec.BooleanValue FLOATING_APIARY_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue FLOATING_APIARY_BEE_COUNT;
    public static final ForgeConfigSpec.IntValue FLOATING_APIARY_CAVE_SPIDER_COUNT;

    /**
     * Abyssal temple group, stored under sunken_abyssal_temple, with defaults of 6 drowned and 4
     * guardians.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_SUNKEN_ABYSSAL_TEMPLE;
    public static final ForgeConfigSpec.BooleanValue ABYSSAL_TEMPLE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue ABYSSAL_TEMPLE_DROWNED_COUNT;
    public static final ForgeConfigSpec.IntValue ABYSSAL_TEMPLE_GUARDIAN_COUNT;

    /**
     * Ghost galleon group, stored under sunken_ghost_galleon, with defaults of 6 drowned and 4
     * pufferfish.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_SUNKEN_GHOST_GALLEON;
    public static final ForgeConfigSpec.BooleanValue GHOST_GALLEON_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue GHOST_GALLEON_DROWNED_COUNT;
    public static final ForgeConfigSpec.IntValue GHOST_GALLEON_PUFFERFISH_COUNT;

    /**
     * Lighthouse group, stored under ruined_ocean_lighthouse, with defaults of 5 drowned and 4
     * skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_RUINED_OCEAN_LIGHTHOUSE;
    public static final ForgeConfigSpec.BooleanValue OCEAN_LIGHTHOUSE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue OCEAN_LIGHTHOUSE_DROWNED_COUNT;
    public static final ForgeConfigSpec.IntValue OCEAN_LIGHTHOUSE_SKELETON_COUNT;

    /**
     * Fishing platform group, stored under abandoned_ocean_fishing_platform, with defaults of 5
     * drowned and 5 pillagers.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ABANDONED_OCEAN_FISHING_PLATFORM;
    public static final ForgeConfigSpec.BooleanValue OCEAN_FISHING_PLATFORM_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue OCEAN_FISHING_PLATFORM_DROWNED_COUNT;
    public static final ForgeConfigSpec.IntValue OCEAN_FISHING_PLATFORM_PILLAGER_COUNT;

    /**
     * Foundry group, stored under underground_abandoned_foundry; the field names drop the word
     * abandoned. Defaults are 6 zombies and 4 cave spiders.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_UNDERGROUND_ABANDONED_FOUNDRY;
    public static final ForgeConfigSpec.BooleanValue UNDERGROUND_FOUNDRY_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_FOUNDRY_ZOMBIE_COUNT;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_FOUNDRY_CAVE_SPIDER_COUNT;

    /**
     * Rail station group, stored under underground_abandoned_rail_station, with defaults of 5
     * skeletons and 4 silverfish.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_UNDERGROUND_ABANDONED_RAIL_STATION;
    public static final ForgeConfigSpec.BooleanValue UNDERGROUND_RAIL_STATION_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_RAIL_STATION_SKELETON_COUNT;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_RAIL_STATION_SILVERFISH_COUNT;

    /**
     * Powder magazine group, stored under underground_abandoned_powder_magazine, with defaults of
     * 4 creepers and 5 zombies.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_UNDERGROUND_ABANDONED_POWDER_MAGAZINE;
    public static final ForgeConfigSpec.BooleanValue UNDERGROUND_POWDER_MAGAZINE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_POWDER_MAGAZINE_CREEPER_COUNT;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_POWDER_MAGAZINE_ZOMBIE_COUNT;

    /**
     * Geode excavation group, stored under underground_abandoned_geode_excavation, with defaults
     * of 5 silverfish and 5 zombies.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_UNDERGROUND_ABANDONED_GEODE_EXCAVATION;
    public static final ForgeConfigSpec.BooleanValue UNDERGROUND_GEODE_EXCAVATION_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_GEODE_EXCAVATION_SILVERFISH_COUNT;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_GEODE_EXCAVATION_ZOMBIE_COUNT;

    /**
     * Fossil dig group, stored under underground_abandoned_fossil_dig, with defaults of 5
     * skeletons and 4 cave spiders.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_UNDERGROUND_ABANDONED_FOSSIL_DIG;
    public static final ForgeConfigSpec.BooleanValue UNDERGROUND_FOSSIL_DIG_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_FOSSIL_DIG_SKELETON_COUNT;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_FOSSIL_DIG_CAVE_SPIDER_COUNT;

    /**
     * Forge bastion group, stored under infernal_forge_bastion. It is the first group with three
     * counts after the castle: 4 piglin brutes, 4 wither skeletons and 4 blazes by default.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_INFERNAL_FORGE_BASTION;
    public static final ForgeConfigSpec.BooleanValue INFERNAL_FORGE_BASTION_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue INFERNAL_FORGE_BASTION_PIGLIN_BRUTE_COUNT;
    public static final ForgeConfigSpec.IntValue INFERNAL_FORGE_BASTION_WITHER_SKELETON_COUNT;
    public static final ForgeConfigSpec.IntValue INFERNAL_FORGE_BASTION_BLAZE_COUNT;

    /**
     * Sanctuary group, stored under chained_soul_sanctuary, with defaults of 5 skeletons, 4 wither
     * skeletons and 3 magma cubes.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_CHAINED_SOUL_SANCTUARY;
    public static final ForgeConfigSpec.BooleanValue CHAINED_SOUL_SANCTUARY_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue CHAINED_SOUL_SANCTUARY_SKELETON_COUNT;
    public static final ForgeConfigSpec.IntValue CHAINED_SOUL_SANCTUARY_WITHER_SKELETON_COUNT;
    public static final ForgeConfigSpec.IntValue CHAINED_SOUL_SANCTUARY_MAGMA_CUBE_COUNT;

    /**
     * Stockade group, stored under crimson_hunting_stockade, with defaults of 5 piglins, 3 piglin
     * brutes and 4 hoglins.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_CRIMSON_HUNTING_STOCKADE;
    public static final ForgeConfigSpec.BooleanValue CRIMSON_HUNTING_STOCKADE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue CRIMSON_HUNTING_STOCKADE_PIGLIN_COUNT;
    public static final ForgeConfigSpec.IntValue CRIMSON_HUNTING_STOCKADE_PIGLIN_BRUTE_COUNT;
    public static final ForgeConfigSpec.IntValue CRIMSON_HUNTING_STOCKADE_HOGLIN_COUNT;

    /**
     * Warped observatory group, stored under warped_rift_observatory, with defaults of 5 endermen,
     * 4 zombified piglins and 3 magma cubes.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_WARPED_RIFT_OBSERVATORY;
    public static final ForgeConfigSpec.BooleanValue WARPED_RIFT_OBSERVATORY_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue WARPED_RIFT_OBSERVATORY_ENDERMAN_COUNT;
    public static final ForgeConfigSpec.IntValue WARPED_RIFT_OBSERVATORY_ZOMBIFIED_PIGLIN_COUNT;
    public static final ForgeConfigSpec.IntValue WARPED_RIFT_OBSERVATORY_MAGMA_CUBE_COUNT;

    /**
     * Caldera fortress group, stored under basalt_caldera_fortress, with defaults of 5 magma
     * cubes, 4 blazes and 3 wither skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_BASALT_CALDERA_FORTRESS;
    public static final ForgeConfigSpec.BooleanValue BASALT_CALDERA_FORTRESS_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue BASALT_CALDERA_FORTRESS_MAGMA_CUBE_COUNT;
    public static final ForgeConfigSpec.IntValue BASALT_CALDERA_FORTRESS_BLAZE_COUNT;
    public static final ForgeConfigSpec.IntValue BASALT_CALDERA_FORTRESS_WITHER_SKELETON_COUNT;

    /**
     * Citadel group, stored under ashen_gold_citadel, with defaults of 5 piglins, 3 zombified
     * piglins and 3 magma cubes.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ASHEN_GOLD_CITADEL;
    public static final ForgeConfigSpec.BooleanValue ASHEN_GOLD_CITADEL_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue ASHEN_GOLD_CITADEL_PIGLIN_COUNT;
    public static final ForgeConfigSpec.IntValue ASHEN_GOLD_CITADEL_ZOMBIFIED_PIGLIN_COUNT;
    public static final ForgeConfigSpec.IntValue ASHEN_GOLD_CITADEL_MAGMA_CUBE_COUNT;

    /**
     * Lava galley group, stored under infernal_lava_galley, with defaults of 5 piglins, 2 piglin
     * brutes and 3 magma cubes.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_INFERNAL_LAVA_GALLEY;
    public static final ForgeConfigSpec.BooleanValue INFERNAL_LAVA_GALLEY_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue INFERNAL_LAVA_GALLEY_PIGLIN_COUNT;
    public static final ForgeConfigSpec.IntValue INFERNAL_LAVA_GALLEY_PIGLIN_BRUTE_COUNT;
    public static final ForgeConfigSpec.IntValue INFERNAL_LAVA_GALLEY_MAGMA_CUBE_COUNT;

    /**
     * Infernal tower group, stored under floating_infernal_tower, with four counts: 5 zombified
     * piglins, 4 blazes, 4 wither skeletons and 2 piglin brutes by default.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FLOATING_INFERNAL_TOWER;
    public static final ForgeConfigSpec.BooleanValue FLOATING_INFERNAL_TOWER_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue FLOATING_INFERNAL_TOWER_ZOMBIFIED_PIGLIN_COUNT;
    public static final ForgeConfigSpec.IntValue FLOATING_INFERNAL_TOWER_BLAZE_COUNT;
    public static final ForgeConfigSpec.IntValue FLOATING_INFERNAL_TOWER_WITHER_SKELETON_COUNT;
    public static final ForgeConfigSpec.IntValue FLOATING_INFERNAL_TOWER_PIGLIN_BRUTE_COUNT;

    /**
     * Megacitadel group, stored under fallen_kingdom_megacitadel. It has the most counts of any
     * group, five, with defaults of 12 pillagers, 6 vindicators, 2 evokers, 2 ravagers and 4
     * skeletons.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FALLEN_KINGDOM_MEGACITADEL;
    public static final ForgeConfigSpec.BooleanValue FALLEN_KINGDOM_MEGACITADEL_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue FALLEN_KINGDOM_MEGACITADEL_PILLAGER_COUNT;
    public static final ForgeConfigSpec.IntValue FALLEN_KINGDOM_MEGACITADEL_VINDICATOR_COUNT;
    public static final ForgeConfigSpec.IntValue FALLEN_KINGDOM_MEGACITADEL_EVOKER_COUNT;
    public static final ForgeConfigSpec.IntValue FALLEN_KINGDOM_MEGACITADEL_RAVAGER_COUNT;
    public static final ForgeConfigSpec.IntValue FALLEN_KINGDOM_MEGACITADEL_SKELETON_COUNT;

    /**
     * Sky fortress group, stored under floating_sky_fortress, with four counts: 12 pillagers, 6
     * vindicators, 2 evokers and 6 vexes by default.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FLOATING_SKY_FORTRESS;
    public static final ForgeConfigSpec.BooleanValue FLOATING_SKY_FORTRESS_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue FLOATING_SKY_FORTRESS_PILLAGER_COUNT;
    public static final ForgeConfigSpec.IntValue FLOATING_SKY_FORTRESS_VINDICATOR_COUNT;
    public static final ForgeConfigSpec.IntValue FLOATING_SKY_FORTRESS_EVOKER_COUNT;
    public static final ForgeConfigSpec.IntValue FLOATING_SKY_FORTRESS_VEX_COUNT;

    /**
     * Shattered citadel group, stored under shattered_end_citadel, with defaults of 6 endermen, 4
     * shulkers and 4 endermites.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_SHATTERED_END_CITADEL;
    public static final ForgeConfigSpec.BooleanValue SHATTERED_END_CITADEL_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue SHATTERED_END_CITADEL_ENDERMAN_COUNT;
    public static final ForgeConfigSpec.IntValue SHATTERED_END_CITADEL_SHULKER_COUNT;
    public static final ForgeConfigSpec.IntValue SHATTERED_END_CITADEL_ENDERMITE_COUNT;

    /**
     * Voidbound galleon group, stored under voidbound_end_galleon, with four counts: 4 endermen, 6
     * shulkers, 4 endermites and 3 phantoms by default.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_VOIDBOUND_END_GALLEON;
    public static final ForgeConfigSpec.BooleanValue VOIDBOUND_END_GALLEON_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue VOIDBOUND_END_GALLEON_ENDERMAN_COUNT;
    public static final ForgeConfigSpec.IntValue VOIDBOUND_END_GALLEON_SHULKER_COUNT;
    public static final ForgeConfigSpec.IntValue VOIDBOUND_END_GALLEON_ENDERMITE_COUNT;
    public static final ForgeConfigSpec.IntValue VOIDBOUND_END_GALLEON_PHANTOM_COUNT;

    /**
     * Orbital nexus group, stored under end_orbital_nexus, with defaults of 6 endermen, 8 shulkers
     * and 5 endermites.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_END_ORBITAL_NEXUS;
    public static final ForgeConfigSpec.BooleanValue END_ORBITAL_NEXUS_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue END_ORBITAL_NEXUS_ENDERMAN_COUNT;
    public static final ForgeConfigSpec.IntValue END_ORBITAL_NEXUS_SHULKER_COUNT;
    public static final ForgeConfigSpec.IntValue END_ORBITAL_NEXUS_ENDERMITE_COUNT;

    /**
     * Ossuary group, stored under ancient_end_dragon_ossuary, with four counts: 5 endermen, 6
     * skeletons, 4 endermites and 3 phantoms by default.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ANCIENT_END_DRAGON_OSSUARY;
    public static final ForgeConfigSpec.BooleanValue ANCIENT_END_DRAGON_OSSUARY_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue ANCIENT_END_DRAGON_OSSUARY_ENDERMAN_COUNT;
    public static final ForgeConfigSpec.IntValue ANCIENT_END_DRAGON_OSSUARY_SKELETON_COUNT;
    public static final ForgeConfigSpec.IntValue ANCIENT_END_DRAGON_OSSUARY_ENDERMITE_COUNT;
    public static final ForgeConfigSpec.IntValue ANCIENT_END_DRAGON_OSSUARY_PHANTOM_COUNT;

    /**
     * Worldtree group, stored under end_cosmic_worldtree, with four counts: 10 endermen, 6
     * endermites, 8 shulkers and 5 phantoms by default.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_END_COSMIC_WORLDTREE;
    public static final ForgeConfigSpec.BooleanValue END_COSMIC_WORLDTREE_SPAWN_MOBS;
    public static final ForgeConfigSpec.IntValue END_COSMIC_WORLDTREE_ENDERMAN_COUNT;
    public static final ForgeConfigSpec.IntValue END_COSMIC_WORLDTREE_ENDERMITE_COUNT;
    public static final ForgeConfigSpec.IntValue END_COSMIC_WORLDTREE_SHULKER_COUNT;
    public static final ForgeConfigSpec.IntValue END_COSMIC_WORLDTREE_PHANTOM_COUNT;

    static {
        // One builder holds the whole spec. Its current path grows with each push and shrinks with
        // each pop, so the sections must stay balanced; otherwise later keys end up nested inside
        // an earlier section.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // The general section holds only the two switches that cover spawners across all
        // structures.
        builder.push("general");
        // comment() attaches to the next define call, so each comment line has to stay directly
        // above the value it describes.
        builder.comment("Place mob spawners inside structures.");
        // The key written to the file is the string literal, not the Java field name. Renaming the
        // field keeps existing files working, while changing the string turns the value into a new
        // key.
        ENABLE_STRUCTURE_SPAWNERS = builder.define("ENABLE_STRUCTURE_SPAWNERS", true);
        builder.comment("Scale spawner timing with world difficulty; otherwise use the normal tier.");
        DIFFICULTY_SCALED_SPAWNERS = builder.define("DIFFICULTY_SCALED_SPAWNERS", true);
        // Returns the path to the root so that ruined_watchtower below becomes a sibling of
        // general instead of a child.
        builder.pop();

        // Keys in this section appear in the file as ruined_watchtower.ENABLE_RUINED_WATCHTOWER
        // and so on. The section name and the key prefix differ, so both have to be changed
        // together when renaming.
        builder.push("ruined_watchtower");
        builder.comment("Generate the ruined watchtower.");
        ENABLE_RUINED_WATCHTOWER = builder.define("ENABLE_RUINED_WATCHTOWER", true);
        builder.comment("Spawn guards at the ruined watchtower.");
        WATCHTOWER_SPAWN_GUARDS = builder.define("WATCHTOWER_SPAWN_GUARDS", true);
        builder.comment("Number of zombies spawned at the ruined watchtower.");
        // defineInRange takes the name, the default, the minimum and the maximum: here 4, 0 and
        // 32. A value outside 0 to 32 fails the spec's check and is corrected when the file is
        // loaded, so a 40 in the file is not kept.
        WATCHTOWER_ZOMBIE_COUNT = builder.defineInRange("WATCHTOWER_ZOMBIE_COUNT", 4, 0, 32);
        builder.comment("Number of pillagers spawned at the ruined watchtower.");
        WATCHTOWER_PILLAGER_COUNT = builder.defineInRange("WATCHTOWER_PILLAGER_COUNT", 4, 0, 32);
        // Every structure section ends with a pop like this one, which brings the path back to the
        // root before the next push.
        builder.pop();

        // Same layout as the watchtower section: generate switch, mob switch, then two counts,
        // each allowed from 0 to 32.
        builder.push("abandoned_graveyard");
        builder.comment("Generate the abandoned graveyard.");
        ENABLE_ABANDONED_GRAVEYARD = builder.define("ENABLE_ABANDONED_GRAVEYARD", true);
        builder.comment("Spawn guards at the abandoned graveyard.");
        GRAVEYARD_SPAWN_GUARDS = builder.define("GRAVEYARD_SPAWN_GUARDS", true);
        builder.comment("Number of zombies spawned at the abandoned graveyard.");
        GRAVEYARD_ZOMBIE_COUNT = builder.defineInRange("GRAVEYARD_ZOMBIE_COUNT", 4, 0, 32);
        builder.comment("Number of skeletons spawned at the abandoned graveyard.");
        GRAVEYARD_SKELETON_COUNT = builder.defineInRange("GRAVEYARD_SKELETON_COUNT", 4, 0, 32);
        builder.pop();

        // The castle adds a third count, evokers, and so defines three ranged values before
        // popping.
        builder.push("ruined_castle");
        builder.comment("Generate the ruined castle.");
        ENABLE_RUINED_CASTLE = builder.define("ENABLE_RUINED_CASTLE", true);
        builder.comment("Spawn guards at the ruined castle.");
        CASTLE_SPAWN_GUARDS = builder.define("CASTLE_SPAWN_GUARDS", true);
        builder.comment("Number of pillagers spawned at the ruined castle.");
        // At 6, the pillager default sits above the other castle counts; all three still share the
        // 0 to 32 range.
        CASTLE_PILLAGER_COUNT = builder.defineInRange("CASTLE_PILLAGER_COUNT", 6, 0, 32);
        builder.comment("Number of vindicators spawned at the ruined castle.");
        CASTLE_VINDICATOR_COUNT = builder.defineInRange("CASTLE_VINDICATOR_COUNT", 4, 0, 32);
        builder.comment("Number of evokers spawned at the ruined castle.");
        CASTLE_EVOKER_COUNT = builder.defineInRange("CASTLE_EVOKER_COUNT", 4, 0, 32);
        builder.pop();

        // Cave spiders default to 6 here, higher than the 4 zombies.
        builder.push("abandoned_mine");
        builder.comment("Generate the abandoned mine.");
        ENABLE_ABANDONED_MINE = builder.define("ENABLE_ABANDONED_MINE", true);
        builder.comment("Spawn guards at the abandoned mine.");
        MINE_SPAWN_GUARDS = builder.define("MINE_SPAWN_GUARDS", true);
        builder.comment("Number of zombie miners spawned at the abandoned mine.");
        MINE_ZOMBIE_COUNT = builder.defineInRange("MINE_ZOMBIE_COUNT", 4, 0, 32);
        builder.comment("Number of cave spiders spawned at the abandoned mine.");
        MINE_CAVE_SPIDER_COUNT = builder.defineInRange("MINE_CAVE_SPIDER_COUNT", 6, 0, 32);
        builder.pop();

        // Husks default to 6, skeletons to 4.
        builder.push("desert_shrine");
        builder.comment("Generate the desert shrine.");
        ENABLE_DESERT_SHRINE = builder.define("ENABLE_DESERT_SHRINE", true);
        builder.comment("Spawn guards at the desert shrine.");
        SHRINE_SPAWN_GUARDS = builder.define("SHRINE_SPAWN_GUARDS", true);
        builder.comment("Number of husks spawned at the desert shrine.");
        SHRINE_HUSK_COUNT = builder.defineInRange("SHRINE_HUSK_COUNT", 6, 0, 32);
        builder.comment("Number of skeletons spawned at the desert shrine.");
        SHRINE_SKELETON_COUNT = builder.defineInRange("SHRINE_SKELETON_COUNT", 4, 0, 32);
        builder.pop();

        // The mob switch here is defined as SHIP_SPAWN_CREW, so a saved file uses that key rather
        // than a SPAWN_MOBS key.
        builder.push("beached_pirate_ship");
        builder.comment("Generate the beached pirate ship.");
        ENABLE_BEACHED_PIRATE_SHIP = builder.define("ENABLE_BEACHED_PIRATE_SHIP", true);
        builder.comment("Spawn crew at the beached pirate ship.");
        SHIP_SPAWN_CREW = builder.define("SHIP_SPAWN_CREW", true);
        builder.comment("Number of pillagers spawned at the beached pirate ship.");
        SHIP_PILLAGER_COUNT = builder.defineInRange("SHIP_PILLAGER_COUNT", 6, 0, 32);
        builder.comment("Number of vindicators spawned at the beached pirate ship.");
        SHIP_VINDICATOR_COUNT = builder.defineInRange("SHIP_VINDICATOR_COUNT", 4, 0, 32);
        builder.pop();

        // Both counts default to 4, for witches and slimes.
        builder.push("witch_lodge");
        builder.comment("Generate the witch lodge.");
        ENABLE_WITCH_LODGE = builder.define("ENABLE_WITCH_LODGE", true);
        builder.comment("Spawn mobs at the witch lodge.");
        LODGE_SPAWN_MOBS = builder.define("LODGE_SPAWN_MOBS", true);
        builder.comment("Number of witches spawned at the witch lodge.");
        LODGE_WITCH_COUNT = builder.defineInRange("LODGE_WITCH_COUNT", 4, 0, 32);
        builder.comment("Number of slimes spawned at the witch lodge.");
        LODGE_SLIME_COUNT = builder.defineInRange("LODGE_SLIME_COUNT", 4, 0, 32);
        builder.pop();

        // Strays default to 6 and skeletons to 4, both allowed from 0 to 32.
        builder.push("frozen_camp");
        builder.comment("Generate the frozen camp.");
        ENABLE_FROZEN_CAMP = builder.define("ENABLE_FROZEN_CAMP", true);
        builder.comment("Spawn mobs at the frozen camp.");
        FROZEN_CAMP_SPAWN_MOBS = builder.define("FROZEN_CAMP_SPAWN_MOBS", true);
        builder.comment("Number of strays spawned at the frozen camp.");
        FROZEN_CAMP_STRAY_COUNT = builder.defineInRange("FROZEN_CAMP_STRAY_COUNT", 6, 0, 32);
        builder.comment("Number of skeletons spawned at the frozen camp.");
        FROZEN_CAMP_SKELETON_COUNT = builder.defineInRange("FROZEN_CAMP_SKELETON_COUNT", 4, 0, 32);
        builder.pop();

        // Zombies default to 5 and cave spiders to 4.
        builder.push("overgrown_jungle_temple");
        builder.comment("Generate the overgrown jungle temple.");
        ENABLE_OVERGROWN_JUNGLE_TEMPLE = builder.define("ENABLE_OVERGROWN_JUNGLE_TEMPLE", true);
        builder.comment("Spawn mobs at the overgrown jungle temple.");
        JUNGLE_TEMPLE_SPAWN_MOBS = builder.define("JUNGLE_TEMPLE_SPAWN_MOBS", true);
        builder.comment("Number of zombies spawned at the overgrown jungle temple.");
        JUNGLE_TEMPLE_ZOMBIE_COUNT = builder.defineInRange("JUNGLE_TEMPLE_ZOMBIE_COUNT", 5, 0, 32);
        builder.comment("Number of cave spiders spawned at the overgrown jungle temple.");
        JUNGLE_TEMPLE_CAVE_SPIDER_COUNT = builder.defineInRange("JUNGLE_TEMPLE_CAVE_SPIDER_COUNT", 4, 0, 32);
        builder.pop();

        // The switch key is SAVANNA_CAMP_SPAWN_RAIDERS; defaults are 6 pillagers and 3
        // vindicators.
        builder.push("savanna_raider_camp");
        builder.comment("Generate the savanna raider camp.");
        ENABLE_SAVANNA_RAIDER_CAMP = builder.define("ENABLE_SAVANNA_RAIDER_CAMP", true);
        builder.comment("Spawn raiders at the savanna raider camp.");
        SAVANNA_CAMP_SPAWN_RAIDERS = builder.define("SAVANNA_CAMP_SPAWN_RAIDERS", true);
        builder.comment("Number of pillagers spawned at the savanna raider camp.");
        SAVANNA_CAMP_PILLAGER_COUNT = builder.defineInRange("SAVANNA_CAMP_PILLAGER_COUNT", 6, 0, 32);
        builder.comment("Number of vindicators spawned at the savanna raider camp.");
        SAVANNA_CAMP_VINDICATOR_COUNT = builder.defineInRange("SAVANNA_CAMP_VINDICATOR_COUNT", 3, 0, 32);
        builder.pop();

        // Zombies default to 4 and skeletons to 3.
        builder.push("abandoned_taiga_sawmill");
        builder.comment("Generate the abandoned taiga sawmill.");
        ENABLE_ABANDONED_TAIGA_SAWMILL = builder.define("ENABLE_ABANDONED_TAIGA_SAWMILL", true);
        builder.comment("Spawn mobs at the abandoned taiga sawmill.");
        TAIGA_SAWMILL_SPAWN_MOBS = builder.define("TAIGA_SAWMILL_SPAWN_MOBS", true);
        builder.comment("Number of zombies spawned at the abandoned taiga sawmill.");
        TAIGA_SAWMILL_ZOMBIE_COUNT = builder.defineInRange("TAIGA_SAWMILL_ZOMBIE_COUNT", 4, 0, 32);
        builder.comment("Number of skeletons spawned at the abandoned taiga sawmill.");
        TAIGA_SAWMILL_SKELETON_COUNT = builder.defineInRange("TAIGA_SAWMILL_SKELETON_COUNT", 3, 0, 32);
        builder.pop();

        // Both counts, skeletons and silverfish, default to 4.
        builder.push("ruined_mountain_observatory");
        builder.comment("Generate the ruined mountain observatory.");
        ENABLE_RUINED_MOUNTAIN_OBSERVATORY = builder.define("ENABLE_RUINED_MOUNTAIN_OBSERVATORY", true);
        builder.comment("Spawn mobs at the ruined mountain observatory.");
        OBSERVATORY_SPAWN_MOBS = builder.define("OBSERVATORY_SPAWN_MOBS", true);
        builder.comment("Number of skeletons spawned at the ruined mountain observatory.");
        OBSERVATORY_SKELETON_COUNT = builder.defineInRange("OBSERVATORY_SKELETON_COUNT", 4, 0, 32);
        builder.comment("Number of silverfish spawned at the ruined mountain observatory.");
        OBSERVATORY_SILVERFISH_COUNT = builder.defineInRange("OBSERVATORY_SILVERFISH_COUNT", 4, 0, 32);
        builder.pop();

        // Husks default to 5 and skeletons to 4.
        builder.push("badlands_mining_fort");
        builder.comment("Generate the badlands mining fort.");
        ENABLE_BADLANDS_MINING_FORT = builder.define("ENABLE_BADLANDS_MINING_FORT", true);
        builder.comment("Spawn mobs at the badlands mining fort.");
        BADLANDS_FORT_SPAWN_MOBS = builder.define("BADLANDS_FORT_SPAWN_MOBS", true);
        builder.comment("Number of husk miners spawned at the badlands mining fort.");
        BADLANDS_FORT_HUSK_COUNT = builder.defineInRange("BADLANDS_FORT_HUSK_COUNT", 5, 0, 32);
        builder.comment("Number of skeletons spawned at the badlands mining fort.");
        BADLANDS_FORT_SKELETON_COUNT = builder.defineInRange("BADLANDS_FORT_SKELETON_COUNT", 4, 0, 32);
        builder.pop();

        // Skeletons default to 5 here, one more than the 4 drowned.
        builder.push("ruined_river_toll_bridge");
        builder.comment("Generate the ruined river toll bridge.");
        ENABLE_RUINED_RIVER_TOLL_BRIDGE = builder.define("ENABLE_RUINED_RIVER_TOLL_BRIDGE", true);
        builder.comment("Spawn mobs at the ruined river toll bridge.");
        RIVER_BRIDGE_SPAWN_MOBS = builder.define("RIVER_BRIDGE_SPAWN_MOBS", true);
        builder.comment("Number of drowned spawned at the ruined river toll bridge.");
        RIVER_BRIDGE_DROWNED_COUNT = builder.defineInRange("RIVER_BRIDGE_DROWNED_COUNT", 4, 0, 32);
        builder.comment("Number of skeletons spawned at the ruined river toll bridge.");
        RIVER_BRIDGE_SKELETON_COUNT = builder.defineInRange("RIVER_BRIDGE_SKELETON_COUNT", 5, 0, 32);
        builder.pop();

        // Vexes default to 5 and skeletons to 4.
        builder.push("floating_sky_shrine");
        builder.comment("Generate the floating sky shrine.");
        ENABLE_FLOATING_SKY_SHRINE = builder.define("ENABLE_FLOATING_SKY_SHRINE", true);
        builder.comment("Spawn mobs at the floating sky shrine.");
        SKY_SHRINE_SPAWN_MOBS = builder.define("SKY_SHRINE_SPAWN_MOBS", true);
        builder.comment("Number of vexes spawned at the floating sky shrine.");
        SKY_SHRINE_VEX_COUNT = builder.defineInRange("SKY_SHRINE_VEX_COUNT", 5, 0, 32);
        builder.comment("Number of skeletons spawned at the floating sky shrine.");
        SKY_SHRINE_SKELETON_COUNT = builder.defineInRange("SKY_SHRINE_SKELETON_COUNT", 4, 0, 32);
        builder.pop();

        // Defaults are 6 pillagers and 3 vindicators, the same as the savanna camp.
        builder.push("illager_sky_galleon");
        builder.comment("Generate the illager sky galleon.");
        ENABLE_ILLAGER_SKY_GALLEON = builder.define("ENABLE_ILLAGER_SKY_GALLEON", true);
        builder.comment("Spawn mobs at the illager sky galleon.");
        SKY_GALLEON_SPAWN_MOBS = builder.define("SKY_GALLEON_SPAWN_MOBS", true);
        builder.comment("Number of pillagers spawned at the illager sky galleon.");
        SKY_GALLEON_PILLAGER_COUNT = builder.defineInRange("SKY_GALLEON_PILLAGER_COUNT", 6, 0, 32);
        builder.comment("Number of vindicators spawned at the illager sky galleon.");
        SKY_GALLEON_VINDICATOR_COUNT = builder.defineInRange("SKY_GALLEON_VINDICATOR_COUNT", 3, 0, 32);
        builder.pop();

        // Phantoms default to 4 and strays to 5.
        builder.push("floating_storm_aerie");
        builder.comment("Generate the floating storm aerie.");
        ENABLE_FLOATING_STORM_AERIE = builder.define("ENABLE_FLOATING_STORM_AERIE", true);
        builder.comment("Spawn mobs at the floating storm aerie.");
        STORM_AERIE_SPAWN_MOBS = builder.define("STORM_AERIE_SPAWN_MOBS", true);
        builder.comment("Number of phantoms spawned at the floating storm aerie.");
        STORM_AERIE_PHANTOM_COUNT = builder.defineInRange("STORM_AERIE_PHANTOM_COUNT", 4, 0, 32);
        builder.comment("Number of strays spawned at the floating storm aerie.");
        STORM_AERIE_STRAY_COUNT = builder.defineInRange("STORM_AERIE_STRAY_COUNT", 5, 0, 32);
        builder.pop();

        // Bees default to 6 and cave spiders to 4.
        builder.push("floating_abandoned_apiary");
        builder.comment("Generate the floating abandoned apiary.");
        ENABLE_FLOATING_ABANDONED_APIARY = builder.define("ENABLE_FLOATING_ABANDONED_APIARY", true);
        builder.comment("Spawn mobs at the floating abandoned apiary.");
        FLOATING_APIARY_SPAWN_MOBS = builder.define("FLOATING_APIARY_SPAWN_MOBS", true);
        builder.comment("Number of bees spawned at the floating abandoned apiary.");
        FLOATING_APIARY_BEE_COUNT = builder.defineInRange("FLOATING_APIARY_BEE_COUNT", 6, 0, 32);
        builder.comment("Number of cave spiders spawned at the floating abandoned apiary.");
        FLOATING_APIARY_CAVE_SPIDER_COUNT = builder.defineInRange("FLOATING_APIARY_CAVE_SPIDER_COUNT", 4, 0, 32);
        builder.pop();

        // Drowned default to 6 and guardians to 4.
        builder.push("sunken_abyssal_temple");
        builder.comment("Generate the sunken abyssal temple.");
        ENABLE_SUNKEN_ABYSSAL_TEMPLE = builder.define("ENABLE_SUNKEN_ABYSSAL_TEMPLE", true);
        builder.comment("Spawn mobs at the sunken abyssal temple.");
        ABYSSAL_TEMPLE_SPAWN_MOBS = builder.define("ABYSSAL_TEMPLE_SPAWN_MOBS", true);
        builder.comment("Number of drowned spawned at the sunken abyssal temple.");
        ABYSSAL_TEMPLE_DROWNED_COUNT = builder.defineInRange("ABYSSAL_TEMPLE_DROWNED_COUNT", 6, 0, 32);
        builder.comment("Number of guardians spawned at the sunken abyssal temple.");
        ABYSSAL_TEMPLE_GUARDIAN_COUNT = builder.defineInRange("ABYSSAL_TEMPLE_GUARDIAN_COUNT", 4, 0, 32);
        builder.pop();

        // Drowned default to 6 and pufferfish to 4.
        builder.push("sunken_ghost_galleon");
        builder.comment("Generate the sunken ghost galleon.");
        ENABLE_SUNKEN_GHOST_GALLEON = builder.define("ENABLE_SUNKEN_GHOST_GALLEON", true);
        builder.comment("Spawn mobs at the sunken ghost galleon.");
        GHOST_GALLEON_SPAWN_MOBS = builder.define("GHOST_GALLEON_SPAWN_MOBS", true);
        builder.comment("Number of drowned spawned at the sunken ghost galleon.");
        GHOST_GALLEON_DROWNED_COUNT = builder.defineInRange("GHOST_GALLEON_DROWNED_COUNT", 6, 0, 32);
        builder.comment("Number of pufferfish spawned at the sunken ghost galleon.");
        GHOST_GALLEON_PUFFERFISH_COUNT = builder.defineInRange("GHOST_GALLEON_PUFFERFISH_COUNT", 4, 0, 32);
        builder.pop();

        // Drowned default to 5 and skeletons to 4.
        builder.push("ruined_ocean_lighthouse");
        builder.comment("Generate the ruined ocean lighthouse.");
        ENABLE_RUINED_OCEAN_LIGHTHOUSE = builder.define("ENABLE_RUINED_OCEAN_LIGHTHOUSE", true);
        builder.comment("Spawn mobs at the ruined ocean lighthouse.");
        OCEAN_LIGHTHOUSE_SPAWN_MOBS = builder.define("OCEAN_LIGHTHOUSE_SPAWN_MOBS", true);
        builder.comment("Number of drowned spawned at the ruined ocean lighthouse.");
        OCEAN_LIGHTHOUSE_DROWNED_COUNT = builder.defineInRange("OCEAN_LIGHTHOUSE_DROWNED_COUNT", 5, 0, 32);
        builder.comment("Number of skeletons spawned at the ruined ocean lighthouse.");
        OCEAN_LIGHTHOUSE_SKELETON_COUNT = builder.defineInRange("OCEAN_LIGHTHOUSE_SKELETON_COUNT", 4, 0, 32);
        builder.pop();

        // Both counts default to 5, for drowned and pillagers.
        builder.push("abandoned_ocean_fishing_platform");
        builder.comment("Generate the abandoned ocean fishing platform.");
        ENABLE_ABANDONED_OCEAN_FISHING_PLATFORM = builder.define("ENABLE_ABANDONED_OCEAN_FISHING_PLATFORM", true);
        builder.comment("Spawn mobs at the abandoned ocean fishing platform.");
        OCEAN_FISHING_PLATFORM_SPAWN_MOBS = builder.define("OCEAN_FISHING_PLATFORM_SPAWN_MOBS", true);
        builder.comment("Number of drowned spawned at the abandoned ocean fishing platform.");
        OCEAN_FISHING_PLATFORM_DROWNED_COUNT = builder.defineInRange("OCEAN_FISHING_PLATFORM_DROWNED_COUNT", 5, 0, 32);
        builder.comment("Number of pillagers spawned at the abandoned ocean fishing platform.");
        OCEAN_FISHING_PLATFORM_PILLAGER_COUNT = builder.defineInRange("OCEAN_FISHING_PLATFORM_PILLAGER_COUNT", 5, 0, 32);
        builder.pop();

        // Zombies default to 6 and cave spiders to 4. The section name keeps abandoned, while the
        // keys drop it.
        builder.push("underground_abandoned_foundry");
        builder.comment("Generate the underground abandoned foundry.");
        ENABLE_UNDERGROUND_ABANDONED_FOUNDRY = builder.define("ENABLE_UNDERGROUND_ABANDONED_FOUNDRY", true);
        builder.comment("Spawn mobs at the underground abandoned foundry.");
        UNDERGROUND_FOUNDRY_SPAWN_MOBS = builder.define("UNDERGROUND_FOUNDRY_SPAWN_MOBS", true);
        builder.comment("Number of zombie miners spawned at the underground abandoned foundry.");
        UNDERGROUND_FOUNDRY_ZOMBIE_COUNT = builder.defineInRange("UNDERGROUND_FOUNDRY_ZOMBIE_COUNT", 6, 0, 32);
        builder.comment("Number of cave spiders spawned at the underground abandoned foundry.");
        UNDERGROUND_FOUNDRY_CAVE_SPIDER_COUNT = builder.defineInRange("UNDERGROUND_FOUNDRY_CAVE_SPIDER_COUNT", 4, 0, 32);
        builder.pop();

        // Skeletons default to 5 and silverfish to 4.
        builder.push("underground_abandoned_rail_station");
        builder.comment("Generate the underground abandoned rail station.");
        ENABLE_UNDERGROUND_ABANDONED_RAIL_STATION = builder.define("ENABLE_UNDERGROUND_ABANDONED_RAIL_STATION", true);
        builder.comment("Spawn mobs at the underground abandoned rail station.");
        UNDERGROUND_RAIL_STATION_SPAWN_MOBS = builder.define("UNDERGROUND_RAIL_STATION_SPAWN_MOBS", true);
        builder.comment("Number of skeletons spawned at the underground abandoned rail station.");
        UNDERGROUND_RAIL_STATION_SKELETON_COUNT = builder.defineInRange("UNDERGROUND_RAIL_STATION_SKELETON_COUNT", 5, 0, 32);
        builder.comment("Number of silverfish spawned at the underground abandoned rail station.");
        UNDERGROUND_RAIL_STATION_SILVERFISH_COUNT = builder.defineInRange("UNDERGROUND_RAIL_STATION_SILVERFISH_COUNT", 4, 0, 32);
        builder.pop();

        // Creepers default to 4 and zombies to 5.
        builder.push("underground_abandoned_powder_magazine");
        builder.comment("Generate the underground abandoned powder magazine.");
        ENABLE_UNDERGROUND_ABANDONED_POWDER_MAGAZINE = builder.define("ENABLE_UNDERGROUND_ABANDONED_POWDER_MAGAZINE", true);
        builder.comment("Spawn mobs at the underground abandoned powder magazine.");
        UNDERGROUND_POWDER_MAGAZINE_SPAWN_MOBS = builder.define("UNDERGROUND_POWDER_MAGAZINE_SPAWN_MOBS", true);
        builder.comment("Number of creepers spawned at the underground abandoned powder magazine.");
        UNDERGROUND_POWDER_MAGAZINE_CREEPER_COUNT = builder.defineInRange("UNDERGROUND_POWDER_MAGAZINE_CREEPER_COUNT", 4, 0, 32);
        builder.comment("Number of zombie miners spawned at the underground abandoned powder magazine.");
        UNDERGROUND_POWDER_MAGAZINE_ZOMBIE_COUNT = builder.defineInRange("UNDERGROUND_POWDER_MAGAZINE_ZOMBIE_COUNT", 5, 0, 32);
        builder.pop();

        // Both counts default to 5, for silverfish and zombies.
        builder.push("underground_abandoned_geode_excavation");
        builder.comment("Generate the underground abandoned geode excavation.");
        ENABLE_UNDERGROUND_ABANDONED_GEODE_EXCAVATION = builder.define("ENABLE_UNDERGROUND_ABANDONED_GEODE_EXCAVATION", true);
        builder.comment("Spawn mobs at the underground abandoned geode excavation.");
        UNDERGROUND_GEODE_EXCAVATION_SPAWN_MOBS = builder.define("UNDERGROUND_GEODE_EXCAVATION_SPAWN_MOBS", true);
        builder.comment("Number of silverfish spawned at the underground abandoned geode excavation.");
        UNDERGROUND_GEODE_EXCAVATION_SILVERFISH_COUNT = builder.defineInRange("UNDERGROUND_GEODE_EXCAVATION_SILVERFISH_COUNT", 5, 0, 32);
        builder.comment("Number of zombie miners spawned at the underground abandoned geode excavation.");
        UNDERGROUND_GEODE_EXCAVATION_ZOMBIE_COUNT = builder.defineInRange("UNDERGROUND_GEODE_EXCAVATION_ZOMBIE_COUNT", 5, 0, 32);
        builder.pop();

        // Skeletons default to 5 and cave spiders to 4.
        builder.push("underground_abandoned_fossil_dig");
        builder.comment("Generate the underground abandoned fossil dig.");
        ENABLE_UNDERGROUND_ABANDONED_FOSSIL_DIG = builder.define("ENABLE_UNDERGROUND_ABANDONED_FOSSIL_DIG", true);
        builder.comment("Spawn mobs at the underground abandoned fossil dig.");
        UNDERGROUND_FOSSIL_DIG_SPAWN_MOBS = builder.define("UNDERGROUND_FOSSIL_DIG_SPAWN_MOBS", true);
        builder.comment("Number of skeletons spawned at the underground abandoned fossil dig.");
        UNDERGROUND_FOSSIL_DIG_SKELETON_COUNT = builder.defineInRange("UNDERGROUND_FOSSIL_DIG_SKELETON_COUNT", 5, 0, 32);
        builder.comment("Number of cave spiders spawned at the underground abandoned fossil dig.");
        UNDERGROUND_FOSSIL_DIG_CAVE_SPIDER_COUNT = builder.defineInRange("UNDERGROUND_FOSSIL_DIG_CAVE_SPIDER_COUNT", 4, 0, 32);
        builder.pop();

        // From here on, each section defines three or more counts before its pop. This one uses 4
        // for piglin brutes, wither skeletons and blazes.
        builder.push("infernal_forge_bastion");
        builder.comment("Generate the infernal forge bastion.");
        ENABLE_INFERNAL_FORGE_BASTION = builder.define("ENABLE_INFERNAL_FORGE_BASTION", true);
        builder.comment("Spawn mobs at the infernal forge bastion.");
        INFERNAL_FORGE_BASTION_SPAWN_MOBS = builder.define("INFERNAL_FORGE_BASTION_SPAWN_MOBS", true);
        builder.comment("Number of piglin brutes spawned at the infernal forge bastion.");
        INFERNAL_FORGE_BASTION_PIGLIN_BRUTE_COUNT = builder.defineInRange("INFERNAL_FORGE_BASTION_PIGLIN_BRUTE_COUNT", 4, 0, 32);
        builder.comment("Number of wither skeletons spawned at the infernal forge bastion.");
        INFERNAL_FORGE_BASTION_WITHER_SKELETON_COUNT = builder.defineInRange("INFERNAL_FORGE_BASTION_WITHER_SKELETON_COUNT", 4, 0, 32);
        builder.comment("Number of blazes spawned at the infernal forge bastion.");
        INFERNAL_FORGE_BASTION_BLAZE_COUNT = builder.defineInRange("INFERNAL_FORGE_BASTION_BLAZE_COUNT", 4, 0, 32);
        builder.pop();

        // Defaults fall from 5 skeletons to 4 wither skeletons to 3 magma cubes.
        builder.push("chained_soul_sanctuary");
        builder.comment("Generate the chained soul sanctuary.");
        ENABLE_CHAINED_SOUL_SANCTUARY = builder.define("ENABLE_CHAINED_SOUL_SANCTUARY", true);
        builder.comment("Spawn mobs at the chained soul sanctuary.");
        CHAINED_SOUL_SANCTUARY_SPAWN_MOBS = builder.define("CHAINED_SOUL_SANCTUARY_SPAWN_MOBS", true);
        builder.comment("Number of skeletons spawned at the chained soul sanctuary.");
        CHAINED_SOUL_SANCTUARY_SKELETON_COUNT = builder.defineInRange("CHAINED_SOUL_SANCTUARY_SKELETON_COUNT", 5, 0, 32);
        builder.comment("Number of wither skeletons spawned at the chained soul sanctuary.");
        CHAINED_SOUL_SANCTUARY_WITHER_SKELETON_COUNT = builder.defineInRange("CHAINED_SOUL_SANCTUARY_WITHER_SKELETON_COUNT", 4, 0, 32);
        builder.comment("Number of magma cubes spawned at the chained soul sanctuary.");
        CHAINED_SOUL_SANCTUARY_MAGMA_CUBE_COUNT = builder.defineInRange("CHAINED_SOUL_SANCTUARY_MAGMA_CUBE_COUNT", 3, 0, 32);
        builder.pop();

        // Piglins default to 5, piglin brutes to 3 and hoglins to 4.
        builder.push("crimson_hunting_stockade");
        builder.comment("Generate the crimson hunting stockade.");
        ENABLE_CRIMSON_HUNTING_STOCKADE = builder.define("ENABLE_CRIMSON_HUNTING_STOCKADE", true);
        builder.comment("Spawn mobs at the crimson hunting stockade.");
        CRIMSON_HUNTING_STOCKADE_SPAWN_MOBS = builder.define("CRIMSON_HUNTING_STOCKADE_SPAWN_MOBS", true);
        builder.comment("Number of piglins spawned at the crimson hunting stockade.");
        CRIMSON_HUNTING_STOCKADE_PIGLIN_COUNT = builder.defineInRange("CRIMSON_HUNTING_STOCKADE_PIGLIN_COUNT", 5, 0, 32);
        builder.comment("Number of piglin brutes spawned at the crimson hunting stockade.");
        CRIMSON_HUNTING_STOCKADE_PIGLIN_BRUTE_COUNT = builder.defineInRange("CRIMSON_HUNTING_STOCKADE_PIGLIN_BRUTE_COUNT", 3, 0, 32);
        builder.comment("Number of hoglins spawned at the crimson hunting stockade.");
        CRIMSON_HUNTING_STOCKADE_HOGLIN_COUNT = builder.defineInRange("CRIMSON_HUNTING_STOCKADE_HOGLIN_COUNT", 4, 0, 32);
        builder.pop();

        // Endermen default to 5, zombified piglins to 4 and magma cubes to 3.
        builder.push("warped_rift_observatory");
        builder.comment("Generate the warped rift observatory.");
        ENABLE_WARPED_RIFT_OBSERVATORY = builder.define("ENABLE_WARPED_RIFT_OBSERVATORY", true);
        builder.comment("Spawn mobs at the warped rift observatory.");
        WARPED_RIFT_OBSERVATORY_SPAWN_MOBS = builder.define("WARPED_RIFT_OBSERVATORY_SPAWN_MOBS", true);
        builder.comment("Number of endermen spawned at the warped rift observatory.");
        WARPED_RIFT_OBSERVATORY_ENDERMAN_COUNT = builder.defineInRange("WARPED_RIFT_OBSERVATORY_ENDERMAN_COUNT", 5, 0, 32);
        builder.comment("Number of zombified piglins spawned at the warped rift observatory.");
        WARPED_RIFT_OBSERVATORY_ZOMBIFIED_PIGLIN_COUNT = builder.defineInRange("WARPED_RIFT_OBSERVATORY_ZOMBIFIED_PIGLIN_COUNT", 4, 0, 32);
        builder.comment("Number of magma cubes spawned at the warped rift observatory.");
        WARPED_RIFT_OBSERVATORY_MAGMA_CUBE_COUNT = builder.defineInRange("WARPED_RIFT_OBSERVATORY_MAGMA_CUBE_COUNT", 3, 0, 32);
        builder.pop();

        // Magma cubes default to 5, blazes to 4 and wither skeletons to 3.
        builder.push("basalt_caldera_fortress");
        builder.comment("Generate the basalt caldera fortress.");
        ENABLE_BASALT_CALDERA_FORTRESS = builder.define("ENABLE_BASALT_CALDERA_FORTRESS", true);
        builder.comment("Spawn mobs at the basalt caldera fortress.");
        BASALT_CALDERA_FORTRESS_SPAWN_MOBS = builder.define("BASALT_CALDERA_FORTRESS_SPAWN_MOBS", true);
        builder.comment("Number of magma cubes spawned at the basalt caldera fortress.");
        BASALT_CALDERA_FORTRESS_MAGMA_CUBE_COUNT = builder.defineInRange("BASALT_CALDERA_FORTRESS_MAGMA_CUBE_COUNT", 5, 0, 32);
        builder.comment("Number of blazes spawned at the basalt caldera fortress.");
        BASALT_CALDERA_FORTRESS_BLAZE_COUNT = builder.defineInRange("BASALT_CALDERA_FORTRESS_BLAZE_COUNT", 4, 0, 32);
        builder.comment("Number of wither skeletons spawned at the basalt caldera fortress.");
        BASALT_CALDERA_FORTRESS_WITHER_SKELETON_COUNT = builder.defineInRange("BASALT_CALDERA_FORTRESS_WITHER_SKELETON_COUNT", 3, 0, 32);
        builder.pop();

        // Piglins default to 5, with 3 each for zombified piglins and magma cubes.
        builder.push("ashen_gold_citadel");
        builder.comment("Generate the ashen gold citadel.");
        ENABLE_ASHEN_GOLD_CITADEL = builder.define("ENABLE_ASHEN_GOLD_CITADEL", true);
        builder.comment("Spawn mobs at the ashen gold citadel.");
        ASHEN_GOLD_CITADEL_SPAWN_MOBS = builder.define("ASHEN_GOLD_CITADEL_SPAWN_MOBS", true);
        builder.comment("Number of piglins spawned at the ashen gold citadel.");
        ASHEN_GOLD_CITADEL_PIGLIN_COUNT = builder.defineInRange("ASHEN_GOLD_CITADEL_PIGLIN_COUNT", 5, 0, 32);
        builder.comment("Number of zombified piglins spawned at the ashen gold citadel.");
        ASHEN_GOLD_CITADEL_ZOMBIFIED_PIGLIN_COUNT = builder.defineInRange("ASHEN_GOLD_CITADEL_ZOMBIFIED_PIGLIN_COUNT", 3, 0, 32);
        builder.comment("Number of magma cubes spawned at the ashen gold citadel.");
        ASHEN_GOLD_CITADEL_MAGMA_CUBE_COUNT = builder.defineInRange("ASHEN_GOLD_CITADEL_MAGMA_CUBE_COUNT", 3, 0, 32);
        builder.pop();

        // Piglins default to 5, piglin brutes to 2 and magma cubes to 3.
        builder.push("infernal_lava_galley");
        builder.comment("Generate the infernal lava galley.");
        ENABLE_INFERNAL_LAVA_GALLEY = builder.define("ENABLE_INFERNAL_LAVA_GALLEY", true);
        builder.comment("Spawn mobs at the infernal lava galley.");
        INFERNAL_LAVA_GALLEY_SPAWN_MOBS = builder.define("INFERNAL_LAVA_GALLEY_SPAWN_MOBS", true);
        builder.comment("Number of piglins spawned at the infernal lava galley.");
        INFERNAL_LAVA_GALLEY_PIGLIN_COUNT = builder.defineInRange("INFERNAL_LAVA_GALLEY_PIGLIN_COUNT", 5, 0, 32);
        builder.comment("Number of piglin brutes spawned at the infernal lava galley.");
        INFERNAL_LAVA_GALLEY_PIGLIN_BRUTE_COUNT = builder.defineInRange("INFERNAL_LAVA_GALLEY_PIGLIN_BRUTE_COUNT", 2, 0, 32);
        builder.comment("Number of magma cubes spawned at the infernal lava galley.");
        INFERNAL_LAVA_GALLEY_MAGMA_CUBE_COUNT = builder.defineInRange("INFERNAL_LAVA_GALLEY_MAGMA_CUBE_COUNT", 3, 0, 32);
        builder.pop();

        // Four counts are defined here, in the same order as the fields: 5 zombified piglins, 4
        // blazes, 4 wither skeletons and 2 piglin brutes.
        builder.push("floating_infernal_tower");
        builder.comment("Generate the floating infernal tower.");
        ENABLE_FLOATING_INFERNAL_TOWER = builder.define("ENABLE_FLOATING_INFERNAL_TOWER", true);
        builder.comment("Spawn mobs at the floating infernal tower.");
        FLOATING_INFERNAL_TOWER_SPAWN_MOBS = builder.define("FLOATING_INFERNAL_TOWER_SPAWN_MOBS", true);
        builder.comment("Number of zombified piglins spawned at the floating infernal tower.");
        FLOATING_INFERNAL_TOWER_ZOMBIFIED_PIGLIN_COUNT = builder.defineInRange("FLOATING_INFERNAL_TOWER_ZOMBIFIED_PIGLIN_COUNT", 5, 0, 32);
        builder.comment("Number of blazes spawned at the floating infernal tower.");
        FLOATING_INFERNAL_TOWER_BLAZE_COUNT = builder.defineInRange("FLOATING_INFERNAL_TOWER_BLAZE_COUNT", 4, 0, 32);
        builder.comment("Number of wither skeletons spawned at the floating infernal tower.");
        FLOATING_INFERNAL_TOWER_WITHER_SKELETON_COUNT = builder.defineInRange("FLOATING_INFERNAL_TOWER_WITHER_SKELETON_COUNT", 4, 0, 32);
        builder.comment("Number of piglin brutes spawned at the floating infernal tower.");
        FLOATING_INFERNAL_TOWER_PIGLIN_BRUTE_COUNT = builder.defineInRange("FLOATING_INFERNAL_TOWER_PIGLIN_BRUTE_COUNT", 2, 0, 32);
        builder.pop();

        // Five counts are defined here, the most of any section, all still capped at 32.
        builder.push("fallen_kingdom_megacitadel");
        builder.comment("Generate the fallen kingdom megacitadel.");
        ENABLE_FALLEN_KINGDOM_MEGACITADEL = builder.define("ENABLE_FALLEN_KINGDOM_MEGACITADEL", true);
        builder.comment("Spawn mobs at the fallen kingdom megacitadel.");
        FALLEN_KINGDOM_MEGACITADEL_SPAWN_MOBS = builder.define("FALLEN_KINGDOM_MEGACITADEL_SPAWN_MOBS", true);
        builder.comment("Number of pillagers spawned at the fallen kingdom megacitadel.");
        // A default of 12 is well inside the 0 to 32 range; the cap of 32 applies to each count on
        // its own, not to the section's total.
        FALLEN_KINGDOM_MEGACITADEL_PILLAGER_COUNT = builder.defineInRange("FALLEN_KINGDOM_MEGACITADEL_PILLAGER_COUNT", 12, 0, 32);
        builder.comment("Number of vindicators spawned at the fallen kingdom megacitadel.");
        FALLEN_KINGDOM_MEGACITADEL_VINDICATOR_COUNT = builder.defineInRange("FALLEN_KINGDOM_MEGACITADEL_VINDICATOR_COUNT", 6, 0, 32);
        builder.comment("Number of evokers spawned at the fallen kingdom megacitadel.");
        FALLEN_KINGDOM_MEGACITADEL_EVOKER_COUNT = builder.defineInRange("FALLEN_KINGDOM_MEGACITADEL_EVOKER_COUNT", 2, 0, 32);
        builder.comment("Number of ravagers spawned at the fallen kingdom megacitadel.");
        FALLEN_KINGDOM_MEGACITADEL_RAVAGER_COUNT = builder.defineInRange("FALLEN_KINGDOM_MEGACITADEL_RAVAGER_COUNT", 2, 0, 32);
        builder.comment("Number of skeletons spawned at the fallen kingdom megacitadel.");
        FALLEN_KINGDOM_MEGACITADEL_SKELETON_COUNT = builder.defineInRange("FALLEN_KINGDOM_MEGACITADEL_SKELETON_COUNT", 4, 0, 32);
        builder.pop();

        // Four counts: 12 pillagers, 6 vindicators, 2 evokers and 6 vexes by default.
        builder.push("floating_sky_fortress");
        builder.comment("Generate the floating sky fortress.");
        ENABLE_FLOATING_SKY_FORTRESS = builder.define("ENABLE_FLOATING_SKY_FORTRESS", true);
        builder.comment("Spawn mobs at the floating sky fortress.");
        FLOATING_SKY_FORTRESS_SPAWN_MOBS = builder.define("FLOATING_SKY_FORTRESS_SPAWN_MOBS", true);
        builder.comment("Number of pillagers spawned at the floating sky fortress.");
        FLOATING_SKY_FORTRESS_PILLAGER_COUNT = builder.defineInRange("FLOATING_SKY_FORTRESS_PILLAGER_COUNT", 12, 0, 32);
        builder.comment("Number of vindicators spawned at the floating sky fortress.");
        FLOATING_SKY_FORTRESS_VINDICATOR_COUNT = builder.defineInRange("FLOATING_SKY_FORTRESS_VINDICATOR_COUNT", 6, 0, 32);
        builder.comment("Number of evokers spawned at the floating sky fortress.");
        FLOATING_SKY_FORTRESS_EVOKER_COUNT = builder.defineInRange("FLOATING_SKY_FORTRESS_EVOKER_COUNT", 2, 0, 32);
        builder.comment("Number of vexes spawned at the floating sky fortress.");
        FLOATING_SKY_FORTRESS_VEX_COUNT = builder.defineInRange("FLOATING_SKY_FORTRESS_VEX_COUNT", 6, 0, 32);
        builder.pop();

        // Endermen default to 6, with 4 each for shulkers and endermites.
        builder.push("shattered_end_citadel");
        builder.comment("Generate the shattered end citadel.");
        ENABLE_SHATTERED_END_CITADEL = builder.define("ENABLE_SHATTERED_END_CITADEL", true);
        builder.comment("Spawn mobs at the shattered end citadel.");
        SHATTERED_END_CITADEL_SPAWN_MOBS = builder.define("SHATTERED_END_CITADEL_SPAWN_MOBS", true);
        builder.comment("Number of endermen spawned at the shattered end citadel.");
        SHATTERED_END_CITADEL_ENDERMAN_COUNT = builder.defineInRange("SHATTERED_END_CITADEL_ENDERMAN_COUNT", 6, 0, 32);
        builder.comment("Number of shulkers spawned at the shattered end citadel.");
        SHATTERED_END_CITADEL_SHULKER_COUNT = builder.defineInRange("SHATTERED_END_CITADEL_SHULKER_COUNT", 4, 0, 32);
        builder.comment("Number of endermites spawned at the shattered end citadel.");
        SHATTERED_END_CITADEL_ENDERMITE_COUNT = builder.defineInRange("SHATTERED_END_CITADEL_ENDERMITE_COUNT", 4, 0, 32);
        builder.pop();

        // Four counts: 4 endermen, 6 shulkers, 4 endermites and 3 phantoms by default.
        builder.push("voidbound_end_galleon");
        builder.comment("Generate the voidbound end galleon.");
        ENABLE_VOIDBOUND_END_GALLEON = builder.define("ENABLE_VOIDBOUND_END_GALLEON", true);
        builder.comment("Spawn mobs at the voidbound end galleon.");
        VOIDBOUND_END_GALLEON_SPAWN_MOBS = builder.define("VOIDBOUND_END_GALLEON_SPAWN_MOBS", true);
        builder.comment("Number of endermen spawned at the voidbound end galleon.");
        VOIDBOUND_END_GALLEON_ENDERMAN_COUNT = builder.defineInRange("VOIDBOUND_END_GALLEON_ENDERMAN_COUNT", 4, 0, 32);
        builder.comment("Number of shulkers spawned at the voidbound end galleon.");
        VOIDBOUND_END_GALLEON_SHULKER_COUNT = builder.defineInRange("VOIDBOUND_END_GALLEON_SHULKER_COUNT", 6, 0, 32);
        builder.comment("Number of endermites spawned at the voidbound end galleon.");
        VOIDBOUND_END_GALLEON_ENDERMITE_COUNT = builder.defineInRange("VOIDBOUND_END_GALLEON_ENDERMITE_COUNT", 4, 0, 32);
        builder.comment("Number of phantoms spawned at the voidbound end galleon.");
        VOIDBOUND_END_GALLEON_PHANTOM_COUNT = builder.defineInRange("VOIDBOUND_END_GALLEON_PHANTOM_COUNT", 3, 0, 32);
        builder.pop();

        // Shulkers default to 8 here, ahead of 6 endermen and 5 endermites.
        builder.push("end_orbital_nexus");
        builder.comment("Generate the end orbital nexus.");
        ENABLE_END_ORBITAL_NEXUS = builder.define("ENABLE_END_ORBITAL_NEXUS", true);
        builder.comment("Spawn mobs at the end orbital nexus.");
        END_ORBITAL_NEXUS_SPAWN_MOBS = builder.define("END_ORBITAL_NEXUS_SPAWN_MOBS", true);
        builder.comment("Number of endermen spawned at the end orbital nexus.");
        END_ORBITAL_NEXUS_ENDERMAN_COUNT = builder.defineInRange("END_ORBITAL_NEXUS_ENDERMAN_COUNT", 6, 0, 32);
        builder.comment("Number of shulkers spawned at the end orbital nexus.");
        END_ORBITAL_NEXUS_SHULKER_COUNT = builder.defineInRange("END_ORBITAL_NEXUS_SHULKER_COUNT", 8, 0, 32);
        builder.comment("Number of endermites spawned at the end orbital nexus.");
        END_ORBITAL_NEXUS_ENDERMITE_COUNT = builder.defineInRange("END_ORBITAL_NEXUS_ENDERMITE_COUNT", 5, 0, 32);
        builder.pop();

        // Four counts: 5 endermen, 6 skeletons, 4 endermites and 3 phantoms by default.
        builder.push("ancient_end_dragon_ossuary");
        builder.comment("Generate the ancient end dragon ossuary.");
        ENABLE_ANCIENT_END_DRAGON_OSSUARY = builder.define("ENABLE_ANCIENT_END_DRAGON_OSSUARY", true);
        builder.comment("Spawn mobs at the ancient end dragon ossuary.");
        ANCIENT_END_DRAGON_OSSUARY_SPAWN_MOBS = builder.define("ANCIENT_END_DRAGON_OSSUARY_SPAWN_MOBS", true);
        builder.comment("Number of endermen spawned at the ancient end dragon ossuary.");
        ANCIENT_END_DRAGON_OSSUARY_ENDERMAN_COUNT = builder.defineInRange("ANCIENT_END_DRAGON_OSSUARY_ENDERMAN_COUNT", 5, 0, 32);
        builder.comment("Number of skeletons spawned at the ancient end dragon ossuary.");
        ANCIENT_END_DRAGON_OSSUARY_SKELETON_COUNT = builder.defineInRange("ANCIENT_END_DRAGON_OSSUARY_SKELETON_COUNT", 6, 0, 32);
        builder.comment("Number of endermites spawned at the ancient end dragon ossuary.");
        ANCIENT_END_DRAGON_OSSUARY_ENDERMITE_COUNT = builder.defineInRange("ANCIENT_END_DRAGON_OSSUARY_ENDERMITE_COUNT", 4, 0, 32);
        builder.comment("Number of phantoms spawned at the ancient end dragon ossuary.");
        ANCIENT_END_DRAGON_OSSUARY_PHANTOM_COUNT = builder.defineInRange("ANCIENT_END_DRAGON_OSSUARY_PHANTOM_COUNT", 3, 0, 32);
        builder.pop();

        // This last section carries the largest non-pillager default, 10 endermen, next to 6
        // endermites, 8 shulkers and 5 phantoms.
        builder.push("end_cosmic_worldtree");
        builder.comment("Generate the end cosmic worldtree.");
        ENABLE_END_COSMIC_WORLDTREE = builder.define("ENABLE_END_COSMIC_WORLDTREE", true);
        builder.comment("Spawn mobs at the end cosmic worldtree.");
        END_COSMIC_WORLDTREE_SPAWN_MOBS = builder.define("END_COSMIC_WORLDTREE_SPAWN_MOBS", true);
        builder.comment("Number of endermen spawned at the end cosmic worldtree.");
        END_COSMIC_WORLDTREE_ENDERMAN_COUNT = builder.defineInRange("END_COSMIC_WORLDTREE_ENDERMAN_COUNT", 10, 0, 32);
        builder.comment("Number of endermites spawned at the end cosmic worldtree.");
        END_COSMIC_WORLDTREE_ENDERMITE_COUNT = builder.defineInRange("END_COSMIC_WORLDTREE_ENDERMITE_COUNT", 6, 0, 32);
        builder.comment("Number of shulkers spawned at the end cosmic worldtree.");
        END_COSMIC_WORLDTREE_SHULKER_COUNT = builder.defineInRange("END_COSMIC_WORLDTREE_SHULKER_COUNT", 8, 0, 32);
        builder.comment("Number of phantoms spawned at the end cosmic worldtree.");
        END_COSMIC_WORLDTREE_PHANTOM_COUNT = builder.defineInRange("END_COSMIC_WORLDTREE_PHANTOM_COUNT", 5, 0, 32);
        // Brings the path back to the root, so build sees a balanced builder.
        builder.pop();

        // Build runs after every define, so SPEC contains all the sections above; a value defined
        // after this line would not be part of it.
        SPEC = builder.build();
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private ModConfig() {
    }
}
