/*
 * Registers this mod's world-generation content with Forge and makes it reachable in game.
 * Forty-two placeable features are registered under the mod's namespace, and each is paired with a
 * one-per-stack spawner item that holds the feature's RegistryObject and its id string; every
 * spawner is then listed in one creative tab. Six of the feature ids also get a structure type
 * whose codec comes from ProceduralMegaStructure for a matching Variant, and one shared structure
 * piece type serves them. All entries are declared as static DeferredRegister calls during class
 * initialization; the constructor then attaches the five registers to the mod event bus, adds the
 * game test listener and the common config, and Forge creates the actual objects later when its
 * registry events fire.
 */
package com.daltabex.estructurasmobs;

import com.mojang.logging.LogUtils;
import com.daltabex.estructurasmobs.item.StructureSpawnerItem;
import com.daltabex.estructurasmobs.worldgen.AbandonedGraveyardFeature;
import com.daltabex.estructurasmobs.worldgen.AbandonedMineFeature;
import com.daltabex.estructurasmobs.worldgen.AbandonedOceanFishingPlatformFeature;
import com.daltabex.estructurasmobs.worldgen.AbandonedTaigaSawmillFeature;
import com.daltabex.estructurasmobs.worldgen.AncientEndDragonOssuaryFeature;
import com.daltabex.estructurasmobs.worldgen.AshenGoldCitadelFeature;
import com.daltabex.estructurasmobs.worldgen.BadlandsMiningFortFeature;
import com.daltabex.estructurasmobs.worldgen.BasaltCalderaFortressFeature;
import com.daltabex.estructurasmobs.worldgen.BeachedPirateShipFeature;
import com.daltabex.estructurasmobs.worldgen.ChainedSoulSanctuaryFeature;
import com.daltabex.estructurasmobs.worldgen.CrimsonHuntingStockadeFeature;
import com.daltabex.estructurasmobs.worldgen.DesertShrineFeature;
import com.daltabex.estructurasmobs.worldgen.EndCosmicWorldtreeFeature;
import com.daltabex.estructurasmobs.worldgen.EndOrbitalNexusFeature;
import com.daltabex.estructurasmobs.worldgen.FallenKingdomMegacitadelFeature;
import com.daltabex.estructurasmobs.worldgen.FloatingAbandonedApiaryFeature;
import com.daltabex.estructurasmobs.worldgen.FloatingInfernalTowerFeature;
import com.daltabex.estructurasmobs.worldgen.FloatingSkyFortressFeature;
import com.daltabex.estructurasmobs.worldgen.FloatingSkyShrineFeature;
import com.daltabex.estructurasmobs.worldgen.FloatingStormAerieFeature;
import com.daltabex.estructurasmobs.worldgen.FrozenCampFeature;
import com.daltabex.estructurasmobs.worldgen.IllagerSkyGalleonFeature;
import com.daltabex.estructurasmobs.worldgen.InfernalForgeBastionFeature;
import com.daltabex.estructurasmobs.worldgen.InfernalLavaGalleyFeature;
import com.daltabex.estructurasmobs.worldgen.OvergrownJungleTempleFeature;
import com.daltabex.estructurasmobs.worldgen.ProceduralMegaStructure;
import com.daltabex.estructurasmobs.worldgen.ProceduralMegaStructurePiece;
import com.daltabex.estructurasmobs.worldgen.RuinedCastleFeature;
import com.daltabex.estructurasmobs.worldgen.RuinedMountainObservatoryFeature;
import com.daltabex.estructurasmobs.worldgen.RuinedOceanLighthouseFeature;
import com.daltabex.estructurasmobs.worldgen.RuinedRiverTollBridgeFeature;
import com.daltabex.estructurasmobs.worldgen.RuinedWatchtowerFeature;
import com.daltabex.estructurasmobs.worldgen.SavannaRaiderCampFeature;
import com.daltabex.estructurasmobs.worldgen.ShatteredEndCitadelFeature;
import com.daltabex.estructurasmobs.worldgen.StructureGameTests;
import com.daltabex.estructurasmobs.worldgen.SunkenAbyssalTempleFeature;
import com.daltabex.estructurasmobs.worldgen.SunkenGhostGalleonFeature;
import com.daltabex.estructurasmobs.worldgen.UndergroundAbandonedFossilDigFeature;
import com.daltabex.estructurasmobs.worldgen.UndergroundAbandonedFoundryFeature;
import com.daltabex.estructurasmobs.worldgen.UndergroundAbandonedGeodeExcavationFeature;
import com.daltabex.estructurasmobs.worldgen.UndergroundAbandonedPowderMagazineFeature;
import com.daltabex.estructurasmobs.worldgen.UndergroundAbandonedRailStationFeature;
import com.daltabex.estructurasmobs.worldgen.VoidboundEndGalleonFeature;
import com.daltabex.estructurasmobs.worldgen.WarpedRiftObservatoryFeature;
import com.daltabex.estructurasmobs.worldgen.WitchLodgeFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.event.RegisterGameTestsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Forge finds this class as the entry point through the annotation, whose value must equal the
 * modId in the mod's metadata; using the constant keeps it tied to the namespace that every
 * register below uses.
 */
@Mod(EstructurasMobsMod.MOD_ID)
public final class EstructurasMobsMod {
    /**
     * Namespace for every registry id in this class, so the feature id "ruined_watchtower" becomes
     * estructuras_mobs:ruined_watchtower; the same string also starts the creative tab's
     * translation key and the config file name.
     */
    public static final String MOD_ID = "estructuras_mobs";
    /**
     * Public and static so other classes of the mod can log through this one SLF4J logger obtained
     * from Mojang's LogUtils.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The five DeferredRegister fields must stay declared above every register(...) call: static
     * fields initialize in text order, so a register call placed before its register would find
     * the field still null and fail during class initialization. Feature suppliers run later, when
     * Forge's feature registry event fires.
     */
    private static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, MOD_ID);
    /**
     * Holds the 42 spawner items; their suppliers pass feature RegistryObjects rather than
     * resolved features, so building an item never needs the feature value at that moment.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    /**
     * Creative tabs are registered through the vanilla Registries key rather than a
     * ForgeRegistries entry, but attach to the mod bus the same way in the constructor.
     */
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    /**
     * Entries are added only through registerMegaStructureType, which wraps each id in a
     * StructureType bound to one ProceduralMegaStructure.Variant.
     */
    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES = DeferredRegister.create(Registries.STRUCTURE_TYPE, MOD_ID);
    /**
     * Holds a single piece type that all six procedural structure types share.
     */
    private static final DeferredRegister<StructurePieceType> STRUCTURE_PIECE_TYPES = DeferredRegister.create(Registries.STRUCTURE_PIECE, MOD_ID);

    /**
     * Each feature supplier builds a fresh instance with NoneFeatureConfiguration.CODEC, so
     * placements of these features carry no configuration fields; the id string given here is the
     * registry path, and the same literal is repeated in the matching spawner item below.
     */
    public static final RegistryObject<RuinedWatchtowerFeature> RUINED_WATCHTOWER =
        FEATURES.register("ruined_watchtower", () -> new RuinedWatchtowerFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<AbandonedGraveyardFeature> ABANDONED_GRAVEYARD =
        FEATURES.register("abandoned_graveyard", () -> new AbandonedGraveyardFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<RuinedCastleFeature> RUINED_CASTLE =
        FEATURES.register("ruined_castle", () -> new RuinedCastleFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<AbandonedMineFeature> ABANDONED_MINE =
        FEATURES.register("abandoned_mine", () -> new AbandonedMineFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<DesertShrineFeature> DESERT_SHRINE =
        FEATURES.register("desert_shrine", () -> new DesertShrineFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<BeachedPirateShipFeature> BEACHED_PIRATE_SHIP =
        FEATURES.register("beached_pirate_ship", () -> new BeachedPirateShipFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<WitchLodgeFeature> WITCH_LODGE =
        FEATURES.register("witch_lodge", () -> new WitchLodgeFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<FrozenCampFeature> FROZEN_CAMP =
        FEATURES.register("frozen_camp", () -> new FrozenCampFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<OvergrownJungleTempleFeature> OVERGROWN_JUNGLE_TEMPLE =
        FEATURES.register("overgrown_jungle_temple", () -> new OvergrownJungleTempleFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<SavannaRaiderCampFeature> SAVANNA_RAIDER_CAMP =
        FEATURES.register("savanna_raider_camp", () -> new SavannaRaiderCampFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<AbandonedTaigaSawmillFeature> ABANDONED_TAIGA_SAWMILL =
        FEATURES.register("abandoned_taiga_sawmill", () -> new AbandonedTaigaSawmillFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<RuinedMountainObservatoryFeature> RUINED_MOUNTAIN_OBSERVATORY =
        FEATURES.register("ruined_mountain_observatory", () -> new RuinedMountainObservatoryFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<BadlandsMiningFortFeature> BADLANDS_MINING_FORT =
        FEATURES.register("badlands_mining_fort", () -> new BadlandsMiningFortFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<RuinedRiverTollBridgeFeature> RUINED_RIVER_TOLL_BRIDGE =
        FEATURES.register("ruined_river_toll_bridge", () -> new RuinedRiverTollBridgeFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<FloatingSkyShrineFeature> FLOATING_SKY_SHRINE =
        FEATURES.register("floating_sky_shrine", () -> new FloatingSkyShrineFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<IllagerSkyGalleonFeature> ILLAGER_SKY_GALLEON =
        FEATURES.register("illager_sky_galleon", () -> new IllagerSkyGalleonFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<FloatingStormAerieFeature> FLOATING_STORM_AERIE =
        FEATURES.register("floating_storm_aerie", () -> new FloatingStormAerieFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<FloatingAbandonedApiaryFeature> FLOATING_ABANDONED_APIARY =
        FEATURES.register("floating_abandoned_apiary", () -> new FloatingAbandonedApiaryFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<SunkenAbyssalTempleFeature> SUNKEN_ABYSSAL_TEMPLE =
        FEATURES.register("sunken_abyssal_temple", () -> new SunkenAbyssalTempleFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<SunkenGhostGalleonFeature> SUNKEN_GHOST_GALLEON =
        FEATURES.register("sunken_ghost_galleon", () -> new SunkenGhostGalleonFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<RuinedOceanLighthouseFeature> RUINED_OCEAN_LIGHTHOUSE =
        FEATURES.register("ruined_ocean_lighthouse", () -> new RuinedOceanLighthouseFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<AbandonedOceanFishingPlatformFeature> ABANDONED_OCEAN_FISHING_PLATFORM =
        FEATURES.register("abandoned_ocean_fishing_platform", () -> new AbandonedOceanFishingPlatformFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<UndergroundAbandonedFoundryFeature> UNDERGROUND_ABANDONED_FOUNDRY =
        FEATURES.register("underground_abandoned_foundry", () -> new UndergroundAbandonedFoundryFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<UndergroundAbandonedRailStationFeature> UNDERGROUND_ABANDONED_RAIL_STATION =
        FEATURES.register("underground_abandoned_rail_station", () -> new UndergroundAbandonedRailStationFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<UndergroundAbandonedPowderMagazineFeature> UNDERGROUND_ABANDONED_POWDER_MAGAZINE =
        FEATURES.register("underground_abandoned_powder_magazine", () -> new UndergroundAbandonedPowderMagazineFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<UndergroundAbandonedGeodeExcavationFeature> UNDERGROUND_ABANDONED_GEODE_EXCAVATION =
        FEATURES.register("underground_abandoned_geode_excavation", () -> new UndergroundAbandonedGeodeExcavationFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<UndergroundAbandonedFossilDigFeature> UNDERGROUND_ABANDONED_FOSSIL_DIG =
        FEATURES.register("underground_abandoned_fossil_dig", () -> new UndergroundAbandonedFossilDigFeature(NoneFeatureConfiguration.CODEC));
    /**
     * The eight features from here through FLOATING_INFERNAL_TOWER are exactly the ones whose
     * spawner items below are built with fireResistant properties.
     */
    public static final RegistryObject<InfernalForgeBastionFeature> INFERNAL_FORGE_BASTION =
        FEATURES.register("infernal_forge_bastion", () -> new InfernalForgeBastionFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<ChainedSoulSanctuaryFeature> CHAINED_SOUL_SANCTUARY =
        FEATURES.register("chained_soul_sanctuary", () -> new ChainedSoulSanctuaryFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<CrimsonHuntingStockadeFeature> CRIMSON_HUNTING_STOCKADE =
        FEATURES.register("crimson_hunting_stockade", () -> new CrimsonHuntingStockadeFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<WarpedRiftObservatoryFeature> WARPED_RIFT_OBSERVATORY =
        FEATURES.register("warped_rift_observatory", () -> new WarpedRiftObservatoryFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<BasaltCalderaFortressFeature> BASALT_CALDERA_FORTRESS =
        FEATURES.register("basalt_caldera_fortress", () -> new BasaltCalderaFortressFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<AshenGoldCitadelFeature> ASHEN_GOLD_CITADEL =
        FEATURES.register("ashen_gold_citadel", () -> new AshenGoldCitadelFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<InfernalLavaGalleyFeature> INFERNAL_LAVA_GALLEY =
        FEATURES.register("infernal_lava_galley", () -> new InfernalLavaGalleyFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<FloatingInfernalTowerFeature> FLOATING_INFERNAL_TOWER =
        FEATURES.register("floating_infernal_tower", () -> new FloatingInfernalTowerFeature(NoneFeatureConfiguration.CODEC));
    /**
     * Six of the seven features from here to the end reuse their id for a structure type below;
     * SHATTERED_END_CITADEL is the only one in this run without one. Features and structure types
     * live in separate registries, so sharing an id such as "floating_sky_fortress" does not
     * collide.
     */
    public static final RegistryObject<FallenKingdomMegacitadelFeature> FALLEN_KINGDOM_MEGACITADEL =
        FEATURES.register("fallen_kingdom_megacitadel", () -> new FallenKingdomMegacitadelFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<FloatingSkyFortressFeature> FLOATING_SKY_FORTRESS =
        FEATURES.register("floating_sky_fortress", () -> new FloatingSkyFortressFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<ShatteredEndCitadelFeature> SHATTERED_END_CITADEL =
        FEATURES.register("shattered_end_citadel", () -> new ShatteredEndCitadelFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<VoidboundEndGalleonFeature> VOIDBOUND_END_GALLEON =
        FEATURES.register("voidbound_end_galleon", () -> new VoidboundEndGalleonFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<EndOrbitalNexusFeature> END_ORBITAL_NEXUS =
        FEATURES.register("end_orbital_nexus", () -> new EndOrbitalNexusFeature(NoneFeatureConfiguration.CODEC));
    public static final RegistryObject<AncientEndDragonOssuaryFeature> ANCIENT_END_DRAGON_OSSUARY =
        FEATURES.register("ancient_end_dragon_ossuary", () -> new AncientEndDragonOssuaryFeature(NoneFeatureConfiguration.CODEC));
    /**
     * Each feature id appears as a literal string in several places: here, in the matching spawner
     * item, and for six of them in a registerMegaStructureType call. Nothing in this class
     * compares these copies, so a rename has to be made in each place by hand.
     */
    public static final RegistryObject<EndCosmicWorldtreeFeature> END_COSMIC_WORLDTREE =
        FEATURES.register("end_cosmic_worldtree", () -> new EndCosmicWorldtreeFeature(NoneFeatureConfiguration.CODEC));

    /**
     * ProceduralMegaStructurePiece::new serves as the StructurePieceType itself, so its
     * constructor has to match the interface's single load method, which takes a serialization
     * context and a saved CompoundTag. Saved pieces record this type's id, which the game uses to
     * find the type again when it reads them back, so the id string has to stay stable.
     */
    public static final RegistryObject<StructurePieceType> PROCEDURAL_MEGA_STRUCTURE_PIECE =
        STRUCTURE_PIECE_TYPES.register("procedural_mega_structure", () -> ProceduralMegaStructurePiece::new);

    /**
     * The Variant argument is captured by registerMegaStructureType and passed on to
     * ProceduralMegaStructure.codec, producing one structure type per variant; these calls run
     * during class initialization and rely on STRUCTURE_TYPES having been set above them.
     */
    public static final RegistryObject<StructureType<ProceduralMegaStructure>> FALLEN_KINGDOM_MEGACITADEL_STRUCTURE_TYPE =
            registerMegaStructureType("fallen_kingdom_megacitadel", ProceduralMegaStructure.Variant.FALLEN_KINGDOM_MEGACITADEL);
    public static final RegistryObject<StructureType<ProceduralMegaStructure>> FLOATING_SKY_FORTRESS_STRUCTURE_TYPE =
            registerMegaStructureType("floating_sky_fortress", ProceduralMegaStructure.Variant.FLOATING_SKY_FORTRESS);
    public static final RegistryObject<StructureType<ProceduralMegaStructure>> VOIDBOUND_END_GALLEON_STRUCTURE_TYPE =
            registerMegaStructureType("voidbound_end_galleon", ProceduralMegaStructure.Variant.VOIDBOUND_END_GALLEON);
    public static final RegistryObject<StructureType<ProceduralMegaStructure>> END_ORBITAL_NEXUS_STRUCTURE_TYPE =
            registerMegaStructureType("end_orbital_nexus", ProceduralMegaStructure.Variant.END_ORBITAL_NEXUS);
    public static final RegistryObject<StructureType<ProceduralMegaStructure>> ANCIENT_END_DRAGON_OSSUARY_STRUCTURE_TYPE =
            registerMegaStructureType("ancient_end_dragon_ossuary", ProceduralMegaStructure.Variant.ANCIENT_END_DRAGON_OSSUARY);
    public static final RegistryObject<StructureType<ProceduralMegaStructure>> END_COSMIC_WORLDTREE_STRUCTURE_TYPE =
            registerMegaStructureType("end_cosmic_worldtree", ProceduralMegaStructure.Variant.END_COSMIC_WORLDTREE);

    /**
     * Every spawner has the same shape: stack size 1, the feature's RegistryObject and the
     * feature's id string. The item id is that string plus "_spawner"; for example,
     * "ruined_castle" becomes estructuras_mobs:ruined_castle_spawner.
     */
    public static final RegistryObject<Item> RUINED_WATCHTOWER_SPAWNER = ITEMS.register("ruined_watchtower_spawner",
        () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), RUINED_WATCHTOWER, "ruined_watchtower"));
    public static final RegistryObject<Item> ABANDONED_GRAVEYARD_SPAWNER = ITEMS.register("abandoned_graveyard_spawner",
        () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), ABANDONED_GRAVEYARD, "abandoned_graveyard"));
    public static final RegistryObject<Item> RUINED_CASTLE_SPAWNER = ITEMS.register("ruined_castle_spawner",
        () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), RUINED_CASTLE, "ruined_castle"));
    public static final RegistryObject<Item> ABANDONED_MINE_SPAWNER = ITEMS.register("abandoned_mine_spawner",
        () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), ABANDONED_MINE, "abandoned_mine"));
    public static final RegistryObject<Item> DESERT_SHRINE_SPAWNER = ITEMS.register("desert_shrine_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), DESERT_SHRINE, "desert_shrine"));
    public static final RegistryObject<Item> BEACHED_PIRATE_SHIP_SPAWNER = ITEMS.register("beached_pirate_ship_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), BEACHED_PIRATE_SHIP, "beached_pirate_ship"));
    public static final RegistryObject<Item> WITCH_LODGE_SPAWNER = ITEMS.register("witch_lodge_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), WITCH_LODGE, "witch_lodge"));
    public static final RegistryObject<Item> FROZEN_CAMP_SPAWNER = ITEMS.register("frozen_camp_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), FROZEN_CAMP, "frozen_camp"));
    public static final RegistryObject<Item> OVERGROWN_JUNGLE_TEMPLE_SPAWNER = ITEMS.register("overgrown_jungle_temple_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), OVERGROWN_JUNGLE_TEMPLE, "overgrown_jungle_temple"));
    public static final RegistryObject<Item> SAVANNA_RAIDER_CAMP_SPAWNER = ITEMS.register("savanna_raider_camp_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), SAVANNA_RAIDER_CAMP, "savanna_raider_camp"));
    public static final RegistryObject<Item> ABANDONED_TAIGA_SAWMILL_SPAWNER = ITEMS.register("abandoned_taiga_sawmill_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), ABANDONED_TAIGA_SAWMILL, "abandoned_taiga_sawmill"));
    public static final RegistryObject<Item> RUINED_MOUNTAIN_OBSERVATORY_SPAWNER = ITEMS.register("ruined_mountain_observatory_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), RUINED_MOUNTAIN_OBSERVATORY, "ruined_mountain_observatory"));
    public static final RegistryObject<Item> BADLANDS_MINING_FORT_SPAWNER = ITEMS.register("badlands_mining_fort_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), BADLANDS_MINING_FORT, "badlands_mining_fort"));
    public static final RegistryObject<Item> RUINED_RIVER_TOLL_BRIDGE_SPAWNER = ITEMS.register("ruined_river_toll_bridge_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), RUINED_RIVER_TOLL_BRIDGE, "ruined_river_toll_bridge"));
    public static final RegistryObject<Item> FLOATING_SKY_SHRINE_SPAWNER = ITEMS.register("floating_sky_shrine_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), FLOATING_SKY_SHRINE, "floating_sky_shrine"));
    public static final RegistryObject<Item> ILLAGER_SKY_GALLEON_SPAWNER = ITEMS.register("illager_sky_galleon_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), ILLAGER_SKY_GALLEON, "illager_sky_galleon"));
    public static final RegistryObject<Item> FLOATING_STORM_AERIE_SPAWNER = ITEMS.register("floating_storm_aerie_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), FLOATING_STORM_AERIE, "floating_storm_aerie"));
    public static final RegistryObject<Item> FLOATING_ABANDONED_APIARY_SPAWNER = ITEMS.register("floating_abandoned_apiary_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), FLOATING_ABANDONED_APIARY, "floating_abandoned_apiary"));
    public static final RegistryObject<Item> SUNKEN_ABYSSAL_TEMPLE_SPAWNER = ITEMS.register("sunken_abyssal_temple_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), SUNKEN_ABYSSAL_TEMPLE, "sunken_abyssal_temple"));
    public static final RegistryObject<Item> SUNKEN_GHOST_GALLEON_SPAWNER = ITEMS.register("sunken_ghost_galleon_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), SUNKEN_GHOST_GALLEON, "sunken_ghost_galleon"));
    public static final RegistryObject<Item> RUINED_OCEAN_LIGHTHOUSE_SPAWNER = ITEMS.register("ruined_ocean_lighthouse_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), RUINED_OCEAN_LIGHTHOUSE, "ruined_ocean_lighthouse"));
    public static final RegistryObject<Item> ABANDONED_OCEAN_FISHING_PLATFORM_SPAWNER = ITEMS.register("abandoned_ocean_fishing_platform_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), ABANDONED_OCEAN_FISHING_PLATFORM, "abandoned_ocean_fishing_platform"));
    public static final RegistryObject<Item> UNDERGROUND_ABANDONED_FOUNDRY_SPAWNER = ITEMS.register("underground_abandoned_foundry_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), UNDERGROUND_ABANDONED_FOUNDRY, "underground_abandoned_foundry"));
    public static final RegistryObject<Item> UNDERGROUND_ABANDONED_RAIL_STATION_SPAWNER = ITEMS.register("underground_abandoned_rail_station_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), UNDERGROUND_ABANDONED_RAIL_STATION, "underground_abandoned_rail_station"));
    public static final RegistryObject<Item> UNDERGROUND_ABANDONED_POWDER_MAGAZINE_SPAWNER = ITEMS.register("underground_abandoned_powder_magazine_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), UNDERGROUND_ABANDONED_POWDER_MAGAZINE, "underground_abandoned_powder_magazine"));
    public static final RegistryObject<Item> UNDERGROUND_ABANDONED_GEODE_EXCAVATION_SPAWNER = ITEMS.register("underground_abandoned_geode_excavation_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), UNDERGROUND_ABANDONED_GEODE_EXCAVATION, "underground_abandoned_geode_excavation"));
    public static final RegistryObject<Item> UNDERGROUND_ABANDONED_FOSSIL_DIG_SPAWNER = ITEMS.register("underground_abandoned_fossil_dig_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), UNDERGROUND_ABANDONED_FOSSIL_DIG, "underground_abandoned_fossil_dig"));
    /**
     * fireResistant on this spawner and the next seven keeps their dropped item entities from
     * burning up in fire or lava; the other 34 spawners are built without it.
     */
    public static final RegistryObject<Item> INFERNAL_FORGE_BASTION_SPAWNER = ITEMS.register("infernal_forge_bastion_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1).fireResistant(), INFERNAL_FORGE_BASTION, "infernal_forge_bastion"));
    public static final RegistryObject<Item> CHAINED_SOUL_SANCTUARY_SPAWNER = ITEMS.register("chained_soul_sanctuary_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1).fireResistant(), CHAINED_SOUL_SANCTUARY, "chained_soul_sanctuary"));
    public static final RegistryObject<Item> CRIMSON_HUNTING_STOCKADE_SPAWNER = ITEMS.register("crimson_hunting_stockade_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1).fireResistant(), CRIMSON_HUNTING_STOCKADE, "crimson_hunting_stockade"));
    public static final RegistryObject<Item> WARPED_RIFT_OBSERVATORY_SPAWNER = ITEMS.register("warped_rift_observatory_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1).fireResistant(), WARPED_RIFT_OBSERVATORY, "warped_rift_observatory"));
    public static final RegistryObject<Item> BASALT_CALDERA_FORTRESS_SPAWNER = ITEMS.register("basalt_caldera_fortress_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1).fireResistant(), BASALT_CALDERA_FORTRESS, "basalt_caldera_fortress"));
    public static final RegistryObject<Item> ASHEN_GOLD_CITADEL_SPAWNER = ITEMS.register("ashen_gold_citadel_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1).fireResistant(), ASHEN_GOLD_CITADEL, "ashen_gold_citadel"));
    public static final RegistryObject<Item> INFERNAL_LAVA_GALLEY_SPAWNER = ITEMS.register("infernal_lava_galley_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1).fireResistant(), INFERNAL_LAVA_GALLEY, "infernal_lava_galley"));
    public static final RegistryObject<Item> FLOATING_INFERNAL_TOWER_SPAWNER = ITEMS.register("floating_infernal_tower_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1).fireResistant(), FLOATING_INFERNAL_TOWER, "floating_infernal_tower"));
    /**
     * The spawners from here on use plain properties again. These seven are built like the smaller
     * ones: they take the feature's RegistryObject, not the structure type registered for six of
     * them.
     */
    public static final RegistryObject<Item> FALLEN_KINGDOM_MEGACITADEL_SPAWNER = ITEMS.register("fallen_kingdom_megacitadel_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), FALLEN_KINGDOM_MEGACITADEL, "fallen_kingdom_megacitadel"));
    public static final RegistryObject<Item> FLOATING_SKY_FORTRESS_SPAWNER = ITEMS.register("floating_sky_fortress_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), FLOATING_SKY_FORTRESS, "floating_sky_fortress"));
    public static final RegistryObject<Item> SHATTERED_END_CITADEL_SPAWNER = ITEMS.register("shattered_end_citadel_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), SHATTERED_END_CITADEL, "shattered_end_citadel"));
    public static final RegistryObject<Item> VOIDBOUND_END_GALLEON_SPAWNER = ITEMS.register("voidbound_end_galleon_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), VOIDBOUND_END_GALLEON, "voidbound_end_galleon"));
    public static final RegistryObject<Item> END_ORBITAL_NEXUS_SPAWNER = ITEMS.register("end_orbital_nexus_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), END_ORBITAL_NEXUS, "end_orbital_nexus"));
    public static final RegistryObject<Item> ANCIENT_END_DRAGON_OSSUARY_SPAWNER = ITEMS.register("ancient_end_dragon_ossuary_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), ANCIENT_END_DRAGON_OSSUARY, "ancient_end_dragon_ossuary"));
    /**
     * A new spawner must also be added by hand to displayItems in MAIN_TAB, because that list is
     * written out there and is not derived from the contents of ITEMS.
     */
    public static final RegistryObject<Item> END_COSMIC_WORLDTREE_SPAWNER = ITEMS.register("end_cosmic_worldtree_spawner",
            () -> new StructureSpawnerItem(new Item.Properties().stacksTo(1), END_COSMIC_WORLDTREE, "end_cosmic_worldtree"));

    /**
     * The title is a translation key, so a language file entry is needed or players see the raw
     * key; withTabsBefore places this tab after the vanilla spawn eggs tab. The icon is given as a
     * supplier because RegistryObject.get() throws until items are registered, and the lambda
     * delays that call until the icon is first needed.
     */
    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register("main",
        () -> CreativeModeTab.builder()
            .title(Component.translatable("creativetab.estructuras_mobs.main"))
            .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
            .icon(() -> RUINED_WATCHTOWER_SPAWNER.get().getDefaultInstance())
            .displayItems((parameters, output) -> {
                // displayItems runs when the tab's contents are built, which is after
                // registration, so the get() calls here resolve. Items appear in exactly this
                // order, which follows the registration order above, and all 42 spawners are
                // listed once each.
                output.accept(RUINED_WATCHTOWER_SPAWNER.get());
                output.accept(ABANDONED_GRAVEYARD_SPAWNER.get());
                output.accept(RUINED_CASTLE_SPAWNER.get());
                output.accept(ABANDONED_MINE_SPAWNER.get());
                output.accept(DESERT_SHRINE_SPAWNER.get());
                output.accept(BEACHED_PIRATE_SHIP_SPAWNER.get());
                output.accept(WITCH_LODGE_SPAWNER.get());
                output.accept(FROZEN_CAMP_SPAWNER.get());
                output.accept(OVERGROWN_JUNGLE_TEMPLE_SPAWNER.get());
                output.accept(SAVANNA_RAIDER_CAMP_SPAWNER.get());
                output.accept(ABANDONED_TAIGA_SAWMILL_SPAWNER.get());
                output.accept(RUINED_MOUNTAIN_OBSERVATORY_SPAWNER.get());
                output.accept(BADLANDS_MINING_FORT_SPAWNER.get());
                output.accept(RUINED_RIVER_TOLL_BRIDGE_SPAWNER.get());
                output.accept(FLOATING_SKY_SHRINE_SPAWNER.get());
                output.accept(ILLAGER_SKY_GALLEON_SPAWNER.get());
                output.accept(FLOATING_STORM_AERIE_SPAWNER.get());
                output.accept(FLOATING_ABANDONED_APIARY_SPAWNER.get());
                output.accept(SUNKEN_ABYSSAL_TEMPLE_SPAWNER.get());
                output.accept(SUNKEN_GHOST_GALLEON_SPAWNER.get());
                output.accept(RUINED_OCEAN_LIGHTHOUSE_SPAWNER.get());
                output.accept(ABANDONED_OCEAN_FISHING_PLATFORM_SPAWNER.get());
                output.accept(UNDERGROUND_ABANDONED_FOUNDRY_SPAWNER.get());
                output.accept(UNDERGROUND_ABANDONED_RAIL_STATION_SPAWNER.get());
                output.accept(UNDERGROUND_ABANDONED_POWDER_MAGAZINE_SPAWNER.get());
                output.accept(UNDERGROUND_ABANDONED_GEODE_EXCAVATION_SPAWNER.get());
                output.accept(UNDERGROUND_ABANDONED_FOSSIL_DIG_SPAWNER.get());
                output.accept(INFERNAL_FORGE_BASTION_SPAWNER.get());
                output.accept(CHAINED_SOUL_SANCTUARY_SPAWNER.get());
                output.accept(CRIMSON_HUNTING_STOCKADE_SPAWNER.get());
                output.accept(WARPED_RIFT_OBSERVATORY_SPAWNER.get());
                output.accept(BASALT_CALDERA_FORTRESS_SPAWNER.get());
                output.accept(ASHEN_GOLD_CITADEL_SPAWNER.get());
                output.accept(INFERNAL_LAVA_GALLEY_SPAWNER.get());
                output.accept(FLOATING_INFERNAL_TOWER_SPAWNER.get());
                output.accept(FALLEN_KINGDOM_MEGACITADEL_SPAWNER.get());
                output.accept(FLOATING_SKY_FORTRESS_SPAWNER.get());
                output.accept(SHATTERED_END_CITADEL_SPAWNER.get());
                output.accept(VOIDBOUND_END_GALLEON_SPAWNER.get());
                output.accept(END_ORBITAL_NEXUS_SPAWNER.get());
                output.accept(ANCIENT_END_DRAGON_OSSUARY_SPAWNER.get());
                // This is the last of the 42 entries; it matches the last registered spawner, so
                // the tab and ITEMS currently hold the same set.
                output.accept(END_COSMIC_WORLDTREE_SPAWNER.get());
            })
            .build());

    /**
     * Forge's Java mod loader calls this constructor once, passing the loading context. Attaching
     * the deferred registers here, while the mod is being constructed, is what lets them take part
     * in the registry events; attaching them after those events had fired would leave every entry
     * unregistered.
     */
    public EstructurasMobsMod(FMLJavaModLoadingContext context) {
        // Forge infers the event type, RegisterGameTestsEvent, from the parameter of the static
        // method passed here, and calls that method on the mod bus.
        context.getModEventBus().addListener(EstructurasMobsMod::registerGameTests);
        // Attaching FEATURES to the mod bus is what makes the feature suppliers above run during
        // registration.
        FEATURES.register(context.getModEventBus());
        ITEMS.register(context.getModEventBus());
        CREATIVE_TABS.register(context.getModEventBus());
        // STRUCTURE_TYPES and STRUCTURE_PIECE_TYPES have to be attached just like the other
        // registers; otherwise the six structure type fields and the piece type field never
        // resolve, and calling get() on them throws.
        STRUCTURE_TYPES.register(context.getModEventBus());
        STRUCTURE_PIECE_TYPES.register(context.getModEventBus());
        // The config class is written with its full name because the imported ModConfig already
        // refers to Forge's class, whose Type.COMMON is used here. The spec is stored in
        // estructuras_mobs-common.toml; COMMON configs are loaded on both the client and the
        // server.
        context.registerConfig(ModConfig.Type.COMMON, com.daltabex.estructurasmobs.config.ModConfig.SPEC, "estructuras_mobs-common.toml");
    }

    /**
     * Hands the StructureGameTests class to the event, which collects the game test methods that
     * class declares; this runs only when Forge fires RegisterGameTestsEvent.
     */
    private static void registerGameTests(RegisterGameTestsEvent event) {
        event.register(StructureGameTests.class);
    }

    /**
     * Returns a RegistryObject for a StructureType whose codec() calls
     * ProceduralMegaStructure.codec with the captured variant. The outer lambda is the Supplier
     * that DeferredRegister runs during registration; the inner lambda is the StructureType
     * itself, because that interface has the single method codec(). For example,
     * "end_orbital_nexus" is bound to Variant.END_ORBITAL_NEXUS.
     */
    private static RegistryObject<StructureType<ProceduralMegaStructure>> registerMegaStructureType(String id, ProceduralMegaStructure.Variant variant) {
        // No codec is stored here: each codec() call goes back to
        // ProceduralMegaStructure.codec(variant), so whether the same codec object is reused
        // depends on that method.
        return STRUCTURE_TYPES.register(id, () -> () -> ProceduralMegaStructure.codec(variant));
    }
}
