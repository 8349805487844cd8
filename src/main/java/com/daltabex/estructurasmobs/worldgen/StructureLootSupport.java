/*
 * Tags chests and other randomizable containers in generated structures with a vanilla loot table
 * plus a reward profile, then adds extra difficulty-based loot the first time a player opens one.
 * configure runs at generation time. It draws the vanilla loot seed and a separate reward seed,
 * and stores the profile's enum name and the reward seed in the container's CUSTOM_DATA component.
 * The right-click handler runs later, on the server. It reads those two tags and strips them so it
 * fires once, unpacks the vanilla loot, and then rolls reward stacks from the profile's tiers
 * using a random rebuilt from the stored seed. The two tag keys in that component are the only
 * state shared between the two phases.
 */
package com.daltabex.estructurasmobs.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Applies structure-specific loot profiles when containers are opened.
// Also adds light difficulty-based rewards (more tiers as difficulty rises).
@Mod.EventBusSubscriber(modid = "estructuras_mobs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StructureLootSupport {
    /**
     * configure stores the profile's enum name under this key. Its presence is what marks a
     * container as still owed rewards.
     */
    private static final String PROFILE_TAG = "estructuras_mobs:loot_profile";
    /**
     * Holds the long seed that makes a container's reward rolls repeatable. It is always written
     * and removed together with the profile tag.
     */
    private static final String REWARD_SEED_TAG = "estructuras_mobs:reward_seed";

    // Reward item pools per structure, split into common, uncommon and rare tiers.
    public enum LootProfile {
        /**
         * Each constant passes its common, uncommon and rare pools in that order. Every pool must
         * be non-empty, because addReward picks with nextInt(pool.size()). Constants are persisted
         * by name(), so renaming one makes the name stored in existing containers fail valueOf,
         * and those containers get no rewards.
         */
        WATCHTOWER(List.of(Items.ARROW, Items.IRON_NUGGET), List.of(Items.IRON_INGOT, Items.EMERALD),
                List.of(Items.CROSSBOW, Items.DIAMOND)),
        GRAVEYARD(List.of(Items.BONE, Items.ROTTEN_FLESH), List.of(Items.GOLD_INGOT, Items.ENDER_PEARL),
                List.of(Items.GOLDEN_APPLE, Items.ENDER_EYE)),
        CASTLE(List.of(Items.ARROW, Items.IRON_INGOT), List.of(Items.EMERALD, Items.CROSSBOW),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        MINE(List.of(Items.COAL, Items.TORCH), List.of(Items.IRON_INGOT, Items.GOLD_INGOT),
                List.of(Items.DIAMOND, Items.REDSTONE)),
        DESERT_SHRINE(List.of(Items.GOLD_NUGGET, Items.BONE), List.of(Items.GOLD_INGOT, Items.EMERALD),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        PIRATE_SHIP(List.of(Items.GOLD_NUGGET, Items.IRON_INGOT), List.of(Items.EMERALD, Items.GOLD_INGOT),
                List.of(Items.DIAMOND, Items.HEART_OF_THE_SEA)),
        WITCH_LODGE(List.of(Items.REDSTONE, Items.SPIDER_EYE), List.of(Items.GLOWSTONE_DUST, Items.ENDER_PEARL),
                List.of(Items.GOLDEN_APPLE, Items.GHAST_TEAR)),
        FROZEN_CAMP(List.of(Items.ARROW, Items.LEATHER), List.of(Items.IRON_INGOT, Items.EMERALD),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        JUNGLE_TEMPLE(List.of(Items.COCOA_BEANS, Items.BAMBOO), List.of(Items.EMERALD, Items.GOLD_INGOT),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        SAVANNA_RAIDER_CAMP(List.of(Items.ARROW, Items.WHEAT), List.of(Items.EMERALD, Items.IRON_INGOT),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        TAIGA_SAWMILL(List.of(Items.SPRUCE_LOG, Items.COAL), List.of(Items.IRON_AXE, Items.IRON_INGOT),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        MOUNTAIN_OBSERVATORY(List.of(Items.COPPER_INGOT, Items.AMETHYST_SHARD), List.of(Items.SPYGLASS, Items.COMPASS),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        BADLANDS_MINING_FORT(List.of(Items.RAW_GOLD, Items.COAL), List.of(Items.GOLD_INGOT, Items.SADDLE),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        RIVER_TOLL_BRIDGE(List.of(Items.IRON_NUGGET, Items.ARROW), List.of(Items.EMERALD, Items.COMPASS),
                List.of(Items.DIAMOND, Items.NAUTILUS_SHELL)),
        FLOATING_SKY_SHRINE(List.of(Items.FEATHER, Items.ARROW), List.of(Items.PHANTOM_MEMBRANE, Items.AMETHYST_SHARD),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        ILLAGER_SKY_GALLEON(List.of(Items.ARROW, Items.IRON_NUGGET), List.of(Items.EMERALD, Items.CROSSBOW),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        FLOATING_STORM_AERIE(List.of(Items.FEATHER, Items.COAL), List.of(Items.PHANTOM_MEMBRANE, Items.AMETHYST_SHARD),
                List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),
        FLOATING_ABANDONED_APIARY(List.of(Items.HONEYCOMB, Items.HONEY_BOTTLE),
                List.of(Items.EMERALD, Items.GOLDEN_CARROT), List.of(Items.DIAMOND, Items.GOLDEN_APPLE)),

        // Ocean structures.
        SUNKEN_ABYSSAL_TEMPLE(List.of(Items.PRISMARINE_SHARD, Items.PRISMARINE_CRYSTALS),
                List.of(Items.NAUTILUS_SHELL, Items.GOLD_INGOT), List.of(Items.HEART_OF_THE_SEA, Items.TRIDENT)),
        SUNKEN_GHOST_GALLEON(List.of(Items.GOLD_NUGGET, Items.ROTTEN_FLESH), List.of(Items.COMPASS, Items.GOLD_INGOT),
                List.of(Items.HEART_OF_THE_SEA, Items.TRIDENT)),
        OCEAN_LIGHTHOUSE(List.of(Items.COAL, Items.TORCH), List.of(Items.COMPASS, Items.NAUTILUS_SHELL),
                List.of(Items.HEART_OF_THE_SEA, Items.SPYGLASS)),
        /**
         * A four-item pool: each entry is picked with equal chance, here 1 in 4 per roll, against
         * 1 in 2 for the two-item pools above.
         */
        OCEAN_FISHING_PLATFORM(List.of(Items.COD, Items.SALMON, Items.FISHING_ROD, Items.COAL),
                List.of(Items.EMERALD, Items.NAUTILUS_SHELL),
                List.of(Items.HEART_OF_THE_SEA, Items.TRIDENT, Items.NAME_TAG)),

        // Underground structures.
        UNDERGROUND_FOUNDRY(List.of(Items.COAL, Items.RAW_IRON, Items.TORCH),
                List.of(Items.GOLD_INGOT, Items.REDSTONE, Items.IRON_PICKAXE),
                List.of(Items.DIAMOND, Items.ENCHANTED_GOLDEN_APPLE, Items.NAME_TAG)),
        UNDERGROUND_RAIL_STATION(List.of(Items.RAIL, Items.COAL, Items.TORCH),
                List.of(Items.MINECART, Items.COMPASS, Items.EMERALD),
                List.of(Items.DIAMOND, Items.ENCHANTED_GOLDEN_APPLE, Items.NAME_TAG)),
        UNDERGROUND_POWDER_MAGAZINE(List.of(Items.GUNPOWDER, Items.COAL, Items.TORCH),
                List.of(Items.REDSTONE, Items.IRON_INGOT, Items.FLINT_AND_STEEL),
                List.of(Items.DIAMOND, Items.ENCHANTED_GOLDEN_APPLE, Items.NAME_TAG)),
        UNDERGROUND_GEODE_EXCAVATION(List.of(Items.AMETHYST_SHARD, Items.COAL, Items.TORCH),
                List.of(Items.LAPIS_LAZULI, Items.GOLD_INGOT, Items.SPYGLASS),
                List.of(Items.DIAMOND, Items.ENCHANTED_GOLDEN_APPLE, Items.NAME_TAG)),
        UNDERGROUND_FOSSIL_DIG(List.of(Items.BONE, Items.COAL, Items.TORCH),
                List.of(Items.BRUSH, Items.GOLD_INGOT, Items.EMERALD),
                List.of(Items.DIAMOND, Items.ENCHANTED_GOLDEN_APPLE, Items.NAME_TAG)),

        // Nether structures.
        INFERNAL_FORGE_BASTION(List.of(Items.GOLD_NUGGET, Items.QUARTZ, Items.MAGMA_CREAM),
                List.of(Items.GOLD_INGOT, Items.BLAZE_ROD, Items.FIRE_CHARGE),
                List.of(Items.NETHERITE_SCRAP, Items.WITHER_SKELETON_SKULL, Items.ENCHANTED_GOLDEN_APPLE)),
        CHAINED_SOUL_SANCTUARY(List.of(Items.BONE, Items.COAL, Items.GOLD_NUGGET),
                List.of(Items.GHAST_TEAR, Items.BLAZE_POWDER, Items.ENDER_PEARL),
                List.of(Items.WITHER_SKELETON_SKULL, Items.NETHERITE_SCRAP, Items.ENCHANTED_GOLDEN_APPLE)),
        CRIMSON_HUNTING_STOCKADE(List.of(Items.PORKCHOP, Items.GOLD_NUGGET, Items.LEATHER),
                List.of(Items.GOLD_INGOT, Items.CROSSBOW, Items.SPECTRAL_ARROW),
                List.of(Items.NETHERITE_SCRAP, Items.GOLDEN_APPLE, Items.ANCIENT_DEBRIS)),
        WARPED_RIFT_OBSERVATORY(List.of(Items.ENDER_PEARL, Items.QUARTZ, Items.GOLD_NUGGET),
                List.of(Items.FIRE_CHARGE, Items.GOLD_INGOT, Items.CRYING_OBSIDIAN),
                List.of(Items.ENDER_EYE, Items.NETHERITE_SCRAP, Items.ENCHANTED_GOLDEN_APPLE)),
        BASALT_CALDERA_FORTRESS(List.of(Items.MAGMA_CREAM, Items.COAL, Items.GOLD_NUGGET),
                List.of(Items.BLAZE_ROD, Items.IRON_INGOT, Items.FIRE_CHARGE),
                List.of(Items.NETHERITE_SCRAP, Items.WITHER_SKELETON_SKULL, Items.ANCIENT_DEBRIS)),
        ASHEN_GOLD_CITADEL(List.of(Items.GOLD_NUGGET, Items.ROTTEN_FLESH, Items.QUARTZ),
                List.of(Items.CROSSBOW, Items.GOLD_INGOT, Items.SPECTRAL_ARROW),
                List.of(Items.ANCIENT_DEBRIS, Items.NETHERITE_SCRAP, Items.GOLDEN_APPLE)),
        INFERNAL_LAVA_GALLEY(List.of(Items.GOLD_NUGGET, Items.MAGMA_CREAM, Items.COOKED_PORKCHOP),
                List.of(Items.CROSSBOW, Items.FIRE_CHARGE, Items.GOLD_INGOT),
                List.of(Items.ANCIENT_DEBRIS, Items.NETHERITE_SCRAP, Items.ENCHANTED_GOLDEN_APPLE)),
        FLOATING_INFERNAL_TOWER(List.of(Items.NETHER_BRICK, Items.GOLD_NUGGET, Items.BONE),
                List.of(Items.BLAZE_ROD, Items.ENDER_PEARL, Items.GOLD_INGOT),
                List.of(Items.WITHER_SKELETON_SKULL, Items.ANCIENT_DEBRIS, Items.NETHERITE_SCRAP)),

        FALLEN_KINGDOM_MEGACITADEL(List.of(Items.IRON_NUGGET, Items.BREAD, Items.ARROW),
                List.of(Items.EMERALD, Items.CROSSBOW, Items.DIAMOND),
                List.of(Items.TOTEM_OF_UNDYING, Items.ENCHANTED_GOLDEN_APPLE, Items.DIAMOND_BLOCK)),
        FLOATING_SKY_FORTRESS(List.of(Items.FEATHER, Items.IRON_NUGGET, Items.ARROW),
                List.of(Items.PHANTOM_MEMBRANE, Items.EMERALD, Items.CROSSBOW),
                List.of(Items.TOTEM_OF_UNDYING, Items.ENCHANTED_GOLDEN_APPLE, Items.DIAMOND_BLOCK)),
        SHATTERED_END_CITADEL(List.of(Items.CHORUS_FRUIT, Items.ENDER_PEARL, Items.PURPUR_BLOCK),
                List.of(Items.SHULKER_SHELL, Items.DIAMOND, Items.DRAGON_BREATH),
                List.of(Items.ELYTRA, Items.DRAGON_HEAD, Items.ENCHANTED_GOLDEN_APPLE)),
        VOIDBOUND_END_GALLEON(List.of(Items.CHORUS_FRUIT, Items.ENDER_PEARL, Items.PHANTOM_MEMBRANE),
                List.of(Items.SHULKER_SHELL, Items.DIAMOND, Items.DRAGON_BREATH),
                List.of(Items.ELYTRA, Items.NETHERITE_SCRAP, Items.ENCHANTED_GOLDEN_APPLE)),
        END_ORBITAL_NEXUS(List.of(Items.CHORUS_FRUIT, Items.ENDER_PEARL, Items.AMETHYST_SHARD),
                List.of(Items.SHULKER_SHELL, Items.ENDER_EYE, Items.DIAMOND),
                List.of(Items.ELYTRA, Items.DRAGON_BREATH, Items.ENCHANTED_GOLDEN_APPLE)),
        ANCIENT_END_DRAGON_OSSUARY(List.of(Items.BONE, Items.CHORUS_FRUIT, Items.ENDER_PEARL),
                List.of(Items.DRAGON_BREATH, Items.DIAMOND, Items.PHANTOM_MEMBRANE),
                List.of(Items.ELYTRA, Items.DRAGON_HEAD, Items.ENCHANTED_GOLDEN_APPLE)),
        END_COSMIC_WORLDTREE(List.of(Items.CHORUS_FRUIT, Items.ENDER_PEARL, Items.AMETHYST_SHARD),
                List.of(Items.SHULKER_SHELL, Items.DRAGON_BREATH, Items.DIAMOND),
                List.of(Items.ELYTRA, Items.DRAGON_HEAD, Items.ENCHANTED_GOLDEN_APPLE));

        /**
         * Fixed at construction and only read through the accessors below, which
         * addDifficultyRewards uses to pick a tier.
         */
        private final List<Item> common;
        private final List<Item> uncommon;
        private final List<Item> rare;

        LootProfile(List<Item> common, List<Item> uncommon, List<Item> rare) {
            this.common = common;
            this.uncommon = uncommon;
            this.rare = rare;
        }

        private List<Item> common() {
            return common;
        }

        private List<Item> uncommon() {
            return uncommon;
        }

        private List<Item> rare() {
            return rare;
        }
    }

    private StructureLootSupport() {
    }

    // Selects the loot table and tags container with profile metadata.
    public static void configure(WorldGenLevel level, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> vanillaLootTable, LootProfile profile) {
        // Both seeds are drawn before the early returns. This way the shared generation random
        // advances by exactly two longs whether or not this container gets written.
        long vanillaLootSeed = random.nextLong();
        long rewardSeed = random.nextLong();

        if (!ManualStructurePlacement.canWrite(pos)) {
            return;
        }

        // Only randomizable containers can hold a loot table. Any other block entity, or none,
        // leaves the position untouched.
        if (!(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container)) {
            return;
        }

        // The vanilla table is only assigned here with its seed. Its items are generated later,
        // when the container is unpacked.
        container.setLootTable(vanillaLootTable, vanillaLootSeed);
        // getPersistentData returns a copy, so the edits below only take effect once
        // setPersistentData writes the tag back.
        CompoundTag persistentData = getPersistentData(container);
        persistentData.putString(PROFILE_TAG, profile.name());
        persistentData.putLong(REWARD_SEED_TAG, rewardSeed);
        setPersistentData(container, persistentData);
        // Marks the block entity dirty so the new table and tags are saved with the chunk.
        container.setChanged();
    }

    @SubscribeEvent
    public static void addRewardsWhenOpened(PlayerInteractEvent.RightClickBlock event) {
        // Rewards are only rolled and inserted on the server. The client copy of the container is
        // left alone.
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof RandomizableContainerBlockEntity container)) {
            return;
        }

        CompoundTag persistentData = getPersistentData(container);
        // A missing tag means the container was never configured, or has already paid out its
        // rewards.
        if (!persistentData.contains(PROFILE_TAG)) {
            return;
        }

        LootProfile profile;
        try {
            // valueOf throws IllegalArgumentException for any name that matches no current
            // constant.
            profile = LootProfile.valueOf(persistentData.getString(PROFILE_TAG));
        } catch (IllegalArgumentException exception) {
            // An unknown profile name is cleared with its seed, so the failed lookup is not
            // retried on every click. The container then keeps only its vanilla loot.
            persistentData.remove(PROFILE_TAG);
            persistentData.remove(REWARD_SEED_TAG);
            setPersistentData(container, persistentData);
            container.setChanged();
            return;
        }

        // Read before the tags are removed a few lines below.
        long rewardSeed = persistentData.getLong(REWARD_SEED_TAG);

        // Clear the metadata first so the rewards are only added once per container.
        persistentData.remove(PROFILE_TAG);
        persistentData.remove(REWARD_SEED_TAG);
        // The stripped tag is written back before any loot is added. A later click then finds no
        // profile tag and returns early.
        setPersistentData(container, persistentData);

        // Vanilla loot goes in first, so the reward pass sees those stacks and can top them up or
        // fill around them.
        container.unpackLootTable(event.getEntity());

        // Rebuilt from the seed chosen at generation, so the same container rolls the same item
        // picks, counts and start slots. The difficulty at opening time still decides which tiers
        // are rolled.
        RandomSource rewardRandom = RandomSource.create(rewardSeed);
        // Difficulty is read when the container is opened, not when it was generated.
        addDifficultyRewards(container, rewardRandom, profile, event.getLevel().getDifficulty(), event.getEntity());
        container.setChanged();
    }

    // Scales reward tiers based on current difficulty.
    private static void addDifficultyRewards(RandomizableContainerBlockEntity container, RandomSource random,
            LootProfile profile, Difficulty difficulty, Player player) {
        // The tiers add up with difficulty. PEACEFUL gives nothing. EASY gives one common stack of
        // 2–5. NORMAL also adds one uncommon stack of 1–3. HARD further adds exactly one rare
        // item. The calls share one random, so their order changes which values each tier draws.
        if (difficulty != Difficulty.PEACEFUL) {
            addReward(container, random, profile.common(), 2, 5, player);
        }
        if (difficulty == Difficulty.NORMAL || difficulty == Difficulty.HARD) {
            addReward(container, random, profile.uncommon(), 1, 3, player);
        }
        if (difficulty == Difficulty.HARD) {
            addReward(container, random, profile.rare(), 1, 1, player);
        }
    }

    // Inserts a stack into the container, falling back to player inventory or ground.
    private static void addReward(RandomizableContainerBlockEntity container, RandomSource random, List<Item> pool,
            int minimumCount, int maximumCount, Player player) {
        // Each pool entry is equally likely. An empty pool makes nextInt throw.
        Item item = pool.get(random.nextInt(pool.size()));
        // nextInt(max - min + 1) yields 0..max-min. For min 2 and max 5 that is 2 + nextInt(4),
        // giving a count from 2 to 5. A maximum below the minimum would give a non-positive bound
        // and throw.
        int count = minimumCount + random.nextInt(maximumCount - minimumCount + 1);
        ItemStack stack = new ItemStack(item);
        // The count is clamped to one stack. For example, an uncommon CROSSBOW rolled at 3 becomes
        // 1, because crossbows do not stack.
        stack.setCount(Math.min(count, stack.getMaxStackSize()));

        // A random start slot spreads rewards across the container instead of always filling from
        // slot 0. Both passes below walk every slot once, wrapping around with modulo from this
        // start.
        int start = random.nextInt(container.getContainerSize());
        // First pass: merge into stacks that are partly full, have the same item and equal
        // components, until the reward is used up.
        for (int offset = 0; offset < container.getContainerSize(); offset++) {
            int slot = (start + offset) % container.getContainerSize();
            ItemStack existing = container.getItem(slot);
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                // Moves only what fits. For example, 60 arrows in the slot and a reward of 5 with
                // a stack limit of 64 moves 4 and leaves 1 to place.
                int transferred = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(transferred);
                stack.shrink(transferred);
                // Written back through setItem so the container registers the slot change, not
                // just the mutated stack.
                container.setItem(slot, existing);
                if (stack.isEmpty()) {
                    return;
                }
            }
        }

        // Second pass: whatever is left goes whole into the first empty slot found from the same
        // start.
        for (int offset = 0; offset < container.getContainerSize(); offset++) {
            int slot = (start + offset) % container.getContainerSize();
            if (container.getItem(slot).isEmpty()) {
                container.setItem(slot, stack);
                return;
            }
        }

        // A full container sends the remainder to the opening player's inventory. If the inventory
        // cannot take it all, the stack is dropped at the player.
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    // Reads existing persistent data or returns a new tag.
    private static CompoundTag getPersistentData(RandomizableContainerBlockEntity container) {
        // A container with no CUSTOM_DATA component starts from a new empty tag. Otherwise the tag
        // is copied, so callers must write it back to keep any change.
        CustomData customData = container.components().get(DataComponents.CUSTOM_DATA);
        return customData == null ? new CompoundTag() : customData.copyTag();
    }

    // Writes updated persistent data back to the container via components.
    private static void setPersistentData(RandomizableContainerBlockEntity container, CompoundTag persistentData) {
        // The map is rebuilt from all existing components with CUSTOM_DATA overridden, so other
        // components on the container are kept.
        DataComponentMap components = DataComponentMap.builder()
                .addAll(container.components())
                .set(DataComponents.CUSTOM_DATA, CustomData.of(persistentData))
                .build();
        container.setComponents(components);
    }
}
