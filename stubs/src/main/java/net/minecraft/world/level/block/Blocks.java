// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** The game's blocks that the mod names, plus the few its terrain presets use. Traits follow from the id. */
public final class Blocks {
    /** Blocks with no collision: plants, torches, rails, wires, signs, fire. */
    private static final Set<String> PASSABLE = Set.of("azure_bluet", "brown_mushroom", "red_mushroom", "cornflower",
        "crimson_fungus", "crimson_roots", "dandelion", "dead_bush", "kelp", "seagrass", "nether_wart", "oxeye_daisy",
        "pink_tulip", "poppy", "white_tulip", "wither_rose", "warped_fungus", "warped_roots", "vine", "cobweb", "torch",
        "wall_torch", "soul_torch", "redstone_torch", "redstone_wire", "rail", "powered_rail", "detector_rail",
        "activator_rail", "oak_sign", "lever", "stone_pressure_plate", "soul_fire", "short_grass", "water", "lava");
    /** Id parts of blocks that collide but don't fill the whole block. */
    private static final String[] PARTIAL = { "slab", "stairs", "fence", "_wall", "pane", "iron_bars", "chain", "lantern",
        "trapdoor", "_bed", "campfire", "candle", "skull", "_head", "ladder", "scaffolding", "cauldron", "brewing_stand",
        "anvil", "bell", "chest", "enchanting_table", "lectern", "stonecutter", "hopper", "composter", "decorated_pot",
        "end_rod", "lightning_rod", "amethyst_cluster", "snow", "sea_pickle", "azalea", "bamboo", "honey_block",
        "soul_sand" };
    /** Full blocks whose id would read as partial. */
    private static final Set<String> FULL = Set.of("snow_block", "sea_lantern");

    public static final Block ACACIA_FENCE = register("acacia_fence");
    public static final Block ACACIA_LOG = register("acacia_log");
    public static final Block ACACIA_PLANKS = register("acacia_planks");
    public static final Block ACACIA_SLAB = register("acacia_slab");
    public static final Block ACTIVATOR_RAIL = register("activator_rail");
    public static final Block AIR = register("air");
    public static final Block AMETHYST_BLOCK = register("amethyst_block");
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster");
    public static final Block ANDESITE = register("andesite");
    public static final Block ANVIL = register("anvil");
    public static final Block AZALEA = register("azalea");
    public static final Block AZURE_BLUET = register("azure_bluet");
    public static final Block BAMBOO = register("bamboo");
    public static final Block BARREL = register("barrel");
    public static final Block BASALT = register("basalt");
    public static final Block BEACON = register("beacon");
    public static final Block BEDROCK = register("bedrock");
    public static final Block BEEHIVE = register("beehive");
    public static final Block BEE_NEST = register("bee_nest");
    public static final Block BELL = register("bell");
    public static final Block BIRCH_FENCE = register("birch_fence");
    public static final Block BIRCH_PLANKS = register("birch_planks");
    public static final Block BLACKSTONE = register("blackstone");
    public static final Block BLACK_WOOL = register("black_wool");
    public static final Block BLAST_FURNACE = register("blast_furnace");
    public static final Block BLUE_BED = register("blue_bed");
    public static final Block BLUE_ICE = register("blue_ice");
    public static final Block BLUE_WOOL = register("blue_wool");
    public static final Block BONE_BLOCK = register("bone_block");
    public static final Block BOOKSHELF = register("bookshelf");
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block");
    public static final Block BREWING_STAND = register("brewing_stand");
    public static final Block BROWN_MUSHROOM = register("brown_mushroom");
    public static final Block BROWN_WOOL = register("brown_wool");
    public static final Block BUBBLE_CORAL_BLOCK = register("bubble_coral_block");
    public static final Block BUDDING_AMETHYST = register("budding_amethyst");
    public static final Block CALCITE = register("calcite");
    public static final Block CAMPFIRE = register("campfire");
    public static final Block CANDLE = register("candle");
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table");
    public static final Block CAULDRON = register("cauldron");
    public static final Block CHAIN = register("chain");
    public static final Block CHEST = register("chest");
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf");
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone");
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block");
    public static final Block CHISELED_RED_SANDSTONE = register("chiseled_red_sandstone");
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone");
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks");
    public static final Block CHORUS_FLOWER = register("chorus_flower");
    public static final Block COARSE_DIRT = register("coarse_dirt");
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall");
    public static final Block COBWEB = register("cobweb");
    public static final Block COMPOSTER = register("composter");
    public static final Block COPPER_BLOCK = register("copper_block");
    public static final Block CORNFLOWER = register("cornflower");
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks");
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles");
    public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks");
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks");
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks");
    public static final Block CRAFTING_TABLE = register("crafting_table");
    public static final Block CRIMSON_FENCE = register("crimson_fence");
    public static final Block CRIMSON_FENCE_GATE = register("crimson_fence_gate");
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus");
    public static final Block CRIMSON_HYPHAE = register("crimson_hyphae");
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium");
    public static final Block CRIMSON_PLANKS = register("crimson_planks");
    public static final Block CRIMSON_ROOTS = register("crimson_roots");
    public static final Block CRIMSON_SLAB = register("crimson_slab");
    public static final Block CRIMSON_STEM = register("crimson_stem");
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian");
    public static final Block CUT_COPPER = register("cut_copper");
    public static final Block CUT_COPPER_SLAB = register("cut_copper_slab");
    public static final Block CUT_RED_SANDSTONE = register("cut_red_sandstone");
    public static final Block CUT_SANDSTONE = register("cut_sandstone");
    public static final Block CYAN_TERRACOTTA = register("cyan_terracotta");
    public static final Block CYAN_WOOL = register("cyan_wool");
    public static final Block DANDELION = register("dandelion");
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence");
    public static final Block DARK_OAK_LOG = register("dark_oak_log");
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks");
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab");
    public static final Block DARK_PRISMARINE = register("dark_prismarine");
    public static final Block DEAD_BRAIN_CORAL_BLOCK = register("dead_brain_coral_block");
    public static final Block DEAD_BUBBLE_CORAL_BLOCK = register("dead_bubble_coral_block");
    public static final Block DEAD_BUSH = register("dead_bush");
    public static final Block DEAD_FIRE_CORAL_BLOCK = register("dead_fire_coral_block");
    public static final Block DECORATED_POT = register("decorated_pot");
    public static final Block DEEPSLATE = register("deepslate");
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks");
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore");
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore");
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore");
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore");
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore");
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles");
    public static final Block DETECTOR_RAIL = register("detector_rail");
    public static final Block DIAMOND_BLOCK = register("diamond_block");
    public static final Block DIRT = register("dirt");
    public static final Block DISPENSER = register("dispenser");
    public static final Block DRAGON_HEAD = register("dragon_head");
    public static final Block EMERALD_BLOCK = register("emerald_block");
    public static final Block ENCHANTING_TABLE = register("enchanting_table");
    public static final Block ENDER_CHEST = register("ender_chest");
    public static final Block END_ROD = register("end_rod");
    public static final Block END_STONE = register("end_stone");
    public static final Block END_STONE_BRICKS = register("end_stone_bricks");
    public static final Block END_STONE_BRICK_WALL = register("end_stone_brick_wall");
    public static final Block FLOWERING_AZALEA = register("flowering_azalea");
    public static final Block FURNACE = register("furnace");
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone");
    public static final Block GLASS = register("glass");
    public static final Block GLASS_PANE = register("glass_pane");
    public static final Block GOLD_BLOCK = register("gold_block");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block GRAVEL = register("gravel");
    public static final Block GRAY_WOOL = register("gray_wool");
    public static final Block HAY_BLOCK = register("hay_block");
    public static final Block HONEYCOMB_BLOCK = register("honeycomb_block");
    public static final Block HONEY_BLOCK = register("honey_block");
    public static final Block HOPPER = register("hopper");
    public static final Block HORN_CORAL_BLOCK = register("horn_coral_block");
    public static final Block INFESTED_CRACKED_STONE_BRICKS = register("infested_cracked_stone_bricks");
    public static final Block INFESTED_STONE = register("infested_stone");
    public static final Block IRON_BARS = register("iron_bars");
    public static final Block IRON_BLOCK = register("iron_block");
    public static final Block IRON_ORE = register("iron_ore");
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor");
    public static final Block JUNGLE_LEAVES = register("jungle_leaves");
    public static final Block KELP = register("kelp");
    public static final Block LADDER = register("ladder");
    public static final Block LANTERN = register("lantern");
    public static final Block LAVA = register("lava");
    public static final Block LAVA_CAULDRON = register("lava_cauldron");
    public static final Block LECTERN = register("lectern");
    public static final Block LEVER = register("lever");
    public static final Block LIGHTNING_ROD = register("lightning_rod");
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass");
    public static final Block LIGHT_BLUE_STAINED_GLASS_PANE = register("light_blue_stained_glass_pane");
    public static final Block LIGHT_BLUE_WOOL = register("light_blue_wool");
    public static final Block LIGHT_GRAY_WOOL = register("light_gray_wool");
    public static final Block LODESTONE = register("lodestone");
    public static final Block LOOM = register("loom");
    public static final Block MAGENTA_SHULKER_BOX = register("magenta_shulker_box");
    public static final Block MAGENTA_STAINED_GLASS = register("magenta_stained_glass");
    public static final Block MAGMA_BLOCK = register("magma_block");
    public static final Block MANGROVE_LOG = register("mangrove_log");
    public static final Block MANGROVE_PLANKS = register("mangrove_planks");
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone");
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall");
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks");
    public static final Block MOSSY_STONE_BRICK_SLAB = register("mossy_stone_brick_slab");
    public static final Block MOSSY_STONE_BRICK_WALL = register("mossy_stone_brick_wall");
    public static final Block MOSS_BLOCK = register("moss_block");
    public static final Block NETHERRACK = register("netherrack");
    public static final Block NETHER_BRICKS = register("nether_bricks");
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence");
    public static final Block NETHER_BRICK_SLAB = register("nether_brick_slab");
    public static final Block NETHER_WART = register("nether_wart");
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block OAK_SIGN = register("oak_sign");
    public static final Block OAK_STAIRS = register("oak_stairs");
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor");
    public static final Block OBSIDIAN = register("obsidian");
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta");
    public static final Block ORANGE_WOOL = register("orange_wool");
    public static final Block OXEYE_DAISY = register("oxeye_daisy");
    public static final Block OXIDIZED_CUT_COPPER = register("oxidized_cut_copper");
    public static final Block PACKED_ICE = register("packed_ice");
    public static final Block PACKED_MUD = register("packed_mud");
    public static final Block PINK_TULIP = register("pink_tulip");
    public static final Block PODZOL = register("podzol");
    public static final Block POLISHED_ANDESITE = register("polished_andesite");
    public static final Block POLISHED_BASALT = register("polished_basalt");
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone");
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks");
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB = register("polished_blackstone_brick_slab");
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs");
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall");
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate");
    public static final Block POLISHED_DEEPSLATE_SLAB = register("polished_deepslate_slab");
    public static final Block POLISHED_DEEPSLATE_STAIRS = register("polished_deepslate_stairs");
    public static final Block POLISHED_DEEPSLATE_WALL = register("polished_deepslate_wall");
    public static final Block POLISHED_DIORITE = register("polished_diorite");
    public static final Block POPPY = register("poppy");
    public static final Block POWERED_RAIL = register("powered_rail");
    public static final Block PRISMARINE = register("prismarine");
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks");
    public static final Block PRISMARINE_BRICK_SLAB = register("prismarine_brick_slab");
    public static final Block PRISMARINE_WALL = register("prismarine_wall");
    public static final Block PURPLE_SHULKER_BOX = register("purple_shulker_box");
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass");
    public static final Block PURPUR_BLOCK = register("purpur_block");
    public static final Block PURPUR_PILLAR = register("purpur_pillar");
    public static final Block PURPUR_SLAB = register("purpur_slab");
    public static final Block PURPUR_STAIRS = register("purpur_stairs");
    public static final Block QUARTZ_PILLAR = register("quartz_pillar");
    public static final Block RAIL = register("rail");
    public static final Block RAW_COPPER_BLOCK = register("raw_copper_block");
    public static final Block RAW_GOLD_BLOCK = register("raw_gold_block");
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block");
    public static final Block REDSTONE_LAMP = register("redstone_lamp");
    public static final Block REDSTONE_TORCH = register("redstone_torch");
    public static final Block REDSTONE_WIRE = register("redstone_wire");
    public static final Block RED_BED = register("red_bed");
    public static final Block RED_MUSHROOM = register("red_mushroom");
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks");
    public static final Block RED_SAND = register("red_sand");
    public static final Block RED_SANDSTONE = register("red_sandstone");
    public static final Block RED_SANDSTONE_WALL = register("red_sandstone_wall");
    public static final Block RED_TERRACOTTA = register("red_terracotta");
    public static final Block RED_WOOL = register("red_wool");
    public static final Block ROOTED_DIRT = register("rooted_dirt");
    public static final Block SAND = register("sand");
    public static final Block SANDSTONE = register("sandstone");
    public static final Block SCAFFOLDING = register("scaffolding");
    public static final Block SEAGRASS = register("seagrass");
    public static final Block SEA_LANTERN = register("sea_lantern");
    public static final Block SEA_PICKLE = register("sea_pickle");
    public static final Block SHORT_GRASS = register("short_grass");
    public static final Block SHROOMLIGHT = register("shroomlight");
    public static final Block SKELETON_SKULL = register("skeleton_skull");
    public static final Block SMITHING_TABLE = register("smithing_table");
    public static final Block SMOKER = register("smoker");
    public static final Block SMOOTH_BASALT = register("smooth_basalt");
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz");
    public static final Block SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab");
    public static final Block SMOOTH_RED_SANDSTONE_SLAB = register("smooth_red_sandstone_slab");
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone");
    public static final Block SMOOTH_STONE = register("smooth_stone");
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab");
    public static final Block SNOW = register("snow");
    public static final Block SNOW_BLOCK = register("snow_block");
    public static final Block SOUL_CAMPFIRE = register("soul_campfire");
    public static final Block SOUL_FIRE = register("soul_fire");
    public static final Block SOUL_LANTERN = register("soul_lantern");
    public static final Block SOUL_SAND = register("soul_sand");
    public static final Block SOUL_SOIL = register("soul_soil");
    public static final Block SOUL_TORCH = register("soul_torch");
    public static final Block SPAWNER = register("spawner");
    public static final Block SPRUCE_FENCE = register("spruce_fence");
    public static final Block SPRUCE_LOG = register("spruce_log");
    public static final Block SPRUCE_PLANKS = register("spruce_planks");
    public static final Block SPRUCE_SLAB = register("spruce_slab");
    public static final Block SPRUCE_STAIRS = register("spruce_stairs");
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor");
    public static final Block STONE = register("stone");
    public static final Block STONECUTTER = register("stonecutter");
    public static final Block STONE_BRICKS = register("stone_bricks");
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab");
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall");
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate");
    public static final Block STRIPPED_ACACIA_LOG = register("stripped_acacia_log");
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log");
    public static final Block STRIPPED_BIRCH_WOOD = register("stripped_birch_wood");
    public static final Block STRIPPED_CRIMSON_STEM = register("stripped_crimson_stem");
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log");
    public static final Block STRIPPED_DARK_OAK_WOOD = register("stripped_dark_oak_wood");
    public static final Block STRIPPED_MANGROVE_WOOD = register("stripped_mangrove_wood");
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log");
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood");
    public static final Block STRIPPED_WARPED_STEM = register("stripped_warped_stem");
    public static final Block TARGET = register("target");
    public static final Block TERRACOTTA = register("terracotta");
    public static final Block TINTED_GLASS = register("tinted_glass");
    public static final Block TNT = register("tnt");
    public static final Block TORCH = register("torch");
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block");
    public static final Block TUFF = register("tuff");
    public static final Block VINE = register("vine");
    public static final Block WALL_TORCH = register("wall_torch");
    public static final Block WARPED_FENCE = register("warped_fence");
    public static final Block WARPED_FUNGUS = register("warped_fungus");
    public static final Block WARPED_NYLIUM = register("warped_nylium");
    public static final Block WARPED_PLANKS = register("warped_planks");
    public static final Block WARPED_ROOTS = register("warped_roots");
    public static final Block WARPED_SLAB = register("warped_slab");
    public static final Block WARPED_WART_BLOCK = register("warped_wart_block");
    public static final Block WATER = register("water");
    public static final Block WAXED_WEATHERED_COPPER = register("waxed_weathered_copper");
    public static final Block WEATHERED_CUT_COPPER = register("weathered_cut_copper");
    public static final Block WHITE_TULIP = register("white_tulip");
    public static final Block WHITE_WOOL = register("white_wool");
    public static final Block WITHER_ROSE = register("wither_rose");
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta");

    private Blocks() {
    }

    /**
     * In the game each block's collision shape, fluid and tags come from its own class, its
     * properties and data packs; this stub derives all three from the id string alone. For
     * example, "sea_lantern" contains "lantern", so isPartial is true, but FULL lists it, so it
     * ends as FULL.
     */
    private static Block register(String path) {
        // Each block gets a single Shape, whatever its state. In the game the collision shape is
        // given per state by the block class, so a bottom slab differs from a double slab and a
        // snow layer grows with its layer count.
        Block.Shape shape = path.equals("air") ? Block.Shape.AIR
            : PASSABLE.contains(path) ? Block.Shape.PASSABLE
            : isPartial(path) && !FULL.contains(path) ? Block.Shape.PARTIAL
            : Block.Shape.FULL;
        // The fluid is fixed per block here. In the game it comes from the block state: a
        // waterlogged slab or stairs holds water only in that state, and flowing water or lava
        // differs from a source block.
        Fluid fluid = path.equals("lava") ? Fluids.LAVA
            : path.equals("water") || path.equals("kelp") || path.equals("seagrass") ? Fluids.WATER
            : Fluids.EMPTY;
        // Only LOGS and LEAVES are ever added. In the game tags are loaded from data packs and a
        // block carries many more, such as oak_planks in BlockTags.PLANKS or white_wool in
        // BlockTags.WOOL, so no other tag is given to any block here.
        Set<TagKey<Block>> tags = new HashSet<>();
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem") || path.endsWith("_hyphae")) {
            tags.add(BlockTags.LOGS);
        }
        if (path.endsWith("_leaves")) {
            tags.add(BlockTags.LEAVES);
        }
        return new Block(ResourceLocation.withDefaultNamespace(path), shape, fluid, Set.copyOf(tags), blockEntity(path));
    }

    private static boolean isPartial(String path) {
        for (String part : PARTIAL) {
            if (path.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only spawner, chest, barrel, dispenser, hopper and ids ending in shulker_box get a block
     * entity factory. Other blocks that have block entities in the game, such as ender_chest,
     * furnace, smoker, beacon, bell, lectern, brewing_stand, campfire, beds and signs, get null
     * here.
     */
    private static BiFunction<BlockPos, BlockState, BlockEntity> blockEntity(String path) {
        return switch (path) {
            case "spawner" -> SpawnerBlockEntity::new;
            case "chest" -> ChestBlockEntity::new;
            case "barrel" -> BarrelBlockEntity::new;
            case "dispenser" -> DispenserBlockEntity::new;
            case "hopper" -> HopperBlockEntity::new;
            default -> path.endsWith("shulker_box") ? ShulkerBoxBlockEntity::new : null;
        };
    }
}
