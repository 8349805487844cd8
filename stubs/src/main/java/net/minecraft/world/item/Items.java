// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's items that the mod names, with their stack sizes. */
public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", 64);
    /**
     * No fireResistant call is made, so isFireResistant is false here, while the game's ancient
     * debris item resists fire.
     */
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item BAMBOO = register("bamboo", 64);
    public static final Item BLAZE_POWDER = register("blaze_powder", 64);
    public static final Item BLAZE_ROD = register("blaze_rod", 64);
    public static final Item BONE = register("bone", 64);
    public static final Item BOW = register("bow", 1);
    public static final Item BREAD = register("bread", 64);
    public static final Item BRUSH = register("brush", 1);
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", 1);
    public static final Item CHORUS_FRUIT = register("chorus_fruit", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item COCOA_BEANS = register("cocoa_beans", 64);
    public static final Item COD = register("cod", 64);
    public static final Item COMPASS = register("compass", 64);
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", 64);
    public static final Item COPPER_INGOT = register("copper_ingot", 64);
    public static final Item CROSSBOW = register("crossbow", 1);
    public static final Item CRYING_OBSIDIAN = register("crying_obsidian", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item DIAMOND_BLOCK = register("diamond_block", 64);
    public static final Item DRAGON_BREATH = register("dragon_breath", 64);
    public static final Item DRAGON_HEAD = register("dragon_head", 64);
    public static final Item ELYTRA = register("elytra", 1);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", 64);
    public static final Item ENDER_EYE = register("ender_eye", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item FEATHER = register("feather", 64);
    public static final Item FIRE_CHARGE = register("fire_charge", 64);
    public static final Item FISHING_ROD = register("fishing_rod", 1);
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", 1);
    public static final Item GHAST_TEAR = register("ghast_tear", 64);
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", 64);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64);
    public static final Item GOLDEN_CARROT = register("golden_carrot", 64);
    public static final Item GOLDEN_HELMET = register("golden_helmet", 1);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item GOLD_NUGGET = register("gold_nugget", 64);
    public static final Item GUNPOWDER = register("gunpowder", 64);
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", 64);
    public static final Item HONEYCOMB = register("honeycomb", 64);
    public static final Item HONEY_BOTTLE = register("honey_bottle", 16);
    public static final Item IRON_AXE = register("iron_axe", 1);
    public static final Item IRON_HELMET = register("iron_helmet", 1);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item IRON_NUGGET = register("iron_nugget", 64);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item IRON_SHOVEL = register("iron_shovel", 1);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64);
    public static final Item LEATHER = register("leather", 64);
    public static final Item LEATHER_HELMET = register("leather_helmet", 1);
    public static final Item MAGMA_CREAM = register("magma_cream", 64);
    public static final Item MINECART = register("minecart", 1);
    public static final Item NAME_TAG = register("name_tag", 64);
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", 64);
    /**
     * As with ancient debris, this is not fire-resistant here, unlike the game's netherite scrap.
     */
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", 64);
    public static final Item NETHER_BRICK = register("nether_brick", 64);
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", 64);
    public static final Item PORKCHOP = register("porkchop", 64);
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", 64);
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", 64);
    public static final Item PURPUR_BLOCK = register("purpur_block", 64);
    public static final Item QUARTZ = register("quartz", 64);
    public static final Item RAIL = register("rail", 64);
    public static final Item RAW_GOLD = register("raw_gold", 64);
    public static final Item RAW_IRON = register("raw_iron", 64);
    public static final Item REDSTONE = register("redstone", 64);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64);
    public static final Item SADDLE = register("saddle", 1);
    public static final Item SALMON = register("salmon", 64);
    public static final Item SHULKER_SHELL = register("shulker_shell", 64);
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", 64);
    public static final Item SPIDER_EYE = register("spider_eye", 64);
    public static final Item SPRUCE_LOG = register("spruce_log", 64);
    public static final Item SPYGLASS = register("spyglass", 1);
    public static final Item STONE_PICKAXE = register("stone_pickaxe", 1);
    public static final Item TORCH = register("torch", 64);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1);
    public static final Item TRIDENT = register("trident", 1);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", 64);

    private Items() {
    }

    /**
     * Every entry is a plain Item with only a stack size, so useOn passes for a bow, trident,
     * compass or flint and steel alike, where the game gives these items their own classes and
     * behaviour.
     */
    private static Item register(String path, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), new Item(new Item.Properties().stacksTo(maxStackSize)));
    }
}
