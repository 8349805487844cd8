/*
 * Tests rewards from configured structure chests, difficulty-tiered structure spawners and
 * structure mob groups in flat overworld test levels. A chest is placed and given a loot profile
 * and reward seed; opening it is simulated by posting a right-click event on the Forge bus, and
 * the tests read the chest's slots afterwards. Other tests place a skeleton spawner and compare
 * its saved timing and count fields with one tier per difficulty, and place features to check
 * their mob counts, persistence and footing. Each test starts from a reloaded host, since several
 * switch config values.
 */
package com.daltabex.estructurasmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltabex.estructurasmobs.worldgen.ManualStructurePlacement;
import com.daltabex.estructurasmobs.worldgen.ManuallyPlaceableStructure;
import com.daltabex.estructurasmobs.worldgen.StructureLootSupport;
import com.daltabex.estructurasmobs.worldgen.StructureSpawnerSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MobsSpawnersAndLootTest {
    /**
     * The same position serves as the chest for loot tests and as the spawner position for spawner
     * tests.
     */
    private static final BlockPos CHEST = new BlockPos(0, 64, 0);
    /**
     * These three sets are the item pools the assertions expect from the WATCHTOWER profile's
     * common, uncommon and rare rolls.
     */
    private static final Set<Item> COMMON = Set.of(Items.ARROW, Items.IRON_NUGGET);
    private static final Set<Item> UNCOMMON = Set.of(Items.IRON_INGOT, Items.EMERALD);
    private static final Set<Item> RARE = Set.of(Items.CROSSBOW, Items.DIAMOND);

    @BeforeAll
    static void load() {
        TestHost.load();
    }

    @AfterEach
    void restoreDefaults() {
        TestHost.load();
    }

    @Test
    void openingAConfiguredChestAddsItsProfilesRewardsOnce() {
        ServerLevel level = levelAt(Difficulty.HARD);
        Player player = chestWithProfile(level, 7L);
        open(level, player);
        List<ItemStack> first = contents(level);

        assertEquals(3, first.size());
        assertEquals(1, first.stream().filter(stack -> UNCOMMON.contains(stack.getItem())).count());
        List<ItemStack> rare = first.stream().filter(stack -> RARE.contains(stack.getItem())).toList();
        assertEquals(1, rare.size());
        assertEquals(1, rare.get(0).getCount());
        ItemStack common = first.stream().filter(stack -> COMMON.contains(stack.getItem())).findFirst().orElseThrow();
        assertTrue(common.getCount() >= 2 && common.getCount() <= 5);

        open(level, player);
        // The stacks are compared through their text, which covers item and count.
        assertEquals(first.toString(), contents(level).toString());

        ServerLevel peaceful = levelAt(Difficulty.PEACEFUL);
        open(peaceful, chestWithProfile(peaceful, 7L));
        assertTrue(contents(peaceful).isEmpty());
    }

    @Test
    void theSameSeedGivesTheSameRewards() {
        ServerLevel first = levelAt(Difficulty.NORMAL);
        open(first, chestWithProfile(first, 42L));
        ServerLevel second = levelAt(Difficulty.NORMAL);
        open(second, chestWithProfile(second, 42L));

        assertEquals(2, contents(first).size());
        assertEquals(contents(first).toString(), contents(second).toString());
    }

    @Test
    void anUnknownProfileIsDroppedWithoutRewards() {
        ServerLevel level = levelAt(Difficulty.HARD);
        Player player = chestWithProfile(level, 7L);
        RandomizableContainerBlockEntity chest = chest(level);
        // The component map is rebuilt with the changed custom data, because the chest's data is
        // replaced as a whole rather than edited in place.
        CompoundTag data = chest.components().get(DataComponents.CUSTOM_DATA).copyTag();
        data.putString("estructuras_mobs:loot_profile", "NO_SUCH_PROFILE");
        chest.setComponents(DataComponentMap.builder().addAll(chest.components()).set(DataComponents.CUSTOM_DATA, CustomData.of(data)).build());

        open(level, player);

        // An unknown profile name gives no rewards, and both the profile key and the reward seed
        // key are removed from the chest.
        assertTrue(contents(level).isEmpty());
        CompoundTag left = chest.components().get(DataComponents.CUSTOM_DATA).copyTag();
        assertFalse(left.contains("estructuras_mobs:loot_profile"));
        assertFalse(left.contains("estructuras_mobs:reward_seed"));
    }

    @Test
    void aFullContainerHandsRewardsToThePlayerAndDropsWhatDoesNotFit() {
        ServerLevel level = levelAt(Difficulty.HARD);
        Player player = chestWithProfile(level, 7L);
        fillChest(level);
        open(level, player);
        assertEquals(3, player.getInventory().items.stream().filter(stack -> !stack.isEmpty()).count());

        ServerLevel crowded = levelAt(Difficulty.HARD);
        Player loaded = chestWithProfile(crowded, 7L);
        fillChest(crowded);
        // Every inventory slot becomes a full diamond block stack, leaving no room for rewards.
        loaded.getInventory().items.replaceAll(empty -> new ItemStack(Items.DIAMOND_BLOCK, 64));
        open(crowded, loaded);
        List<Entity> dropped = crowded.getAllEntities();
        assertEquals(3, dropped.size());
        assertTrue(dropped.stream().allMatch(entity -> entity instanceof ItemEntity item && !item.getItem().is(Items.DIAMOND_BLOCK)));
    }

    @Test
    void spawnersFollowTheDifficultyTierAndTheirSwitches() {
        // Each array holds minimum delay, maximum delay, spawn count and maximum nearby entities;
        // for example, HARD gives 100, 300, 4 and 8.
        Map<Difficulty, int[]> tiers = Map.of(Difficulty.PEACEFUL, new int[] { 400, 800, 1, 2 }, Difficulty.EASY, new int[] { 300, 700, 2, 4 },
            Difficulty.NORMAL, new int[] { 200, 500, 3, 6 }, Difficulty.HARD, new int[] { 100, 300, 4, 8 });
        tiers.forEach((difficulty, tier) -> assertTier(tier, spawnerAt(levelAt(difficulty))));

        TestHost.loadWith("DIFFICULTY_SCALED_SPAWNERS", false);
        // With difficulty scaling off, a HARD level gets the NORMAL tier.
        assertTier(tiers.get(Difficulty.NORMAL), spawnerAt(levelAt(Difficulty.HARD)));

        TestHost.loadWith("ENABLE_STRUCTURE_SPAWNERS", false);
        ServerLevel level = levelAt(Difficulty.HARD);
        StructureSpawnerSupport.place(level, RandomSource.create(1L), CHEST, EntityType.SKELETON);
        // With spawners switched off, placing one leaves no block entity and changes no block at
        // all.
        assertNull(level.getBlockEntity(CHEST));
        assertEquals(0, level.getChangedBlockCount());
    }

    @Test
    void aStructuresMobGroupSpawnsItsConfiguredCountPersistent() {
        TestHost.loadWith("LODGE_WITCH_COUNT", 7);
        ServerLevel level = levelAt(Difficulty.NORMAL);
        placeWitchLodge(level);
        List<Mob> mobs = level.getAllEntities().stream().filter(Mob.class::isInstance).map(Mob.class::cast).toList();

        assertEquals(7, mobs.stream().filter(mob -> mob.getType() == EntityType.WITCH).count());
        assertEquals(4, mobs.stream().filter(mob -> mob.getType() == EntityType.SLIME).count());
        assertTrue(mobs.stream().allMatch(mob -> mob.isPersistenceRequired() && mob.getSpawnType() == MobSpawnType.STRUCTURE));

        TestHost.loadWith("LODGE_SPAWN_MOBS", false);
        ServerLevel quiet = levelAt(Difficulty.NORMAL);
        placeWitchLodge(quiet);
        assertTrue(quiet.getAllEntities().isEmpty());
    }

    @Test
    void everyStructuresMobsSpawnInTheOpenWhateverItsLayoutRolls() {
        // Mobs under a block high may have a block right above their feet.
        Set<EntityType<?>> small = Set.of(EntityType.ENDERMITE, EntityType.BEE, EntityType.PUFFERFISH);
        for (ResourceLocation id : ForgeRegistries.FEATURES.getKeys()) {
            if (!id.getNamespace().equals(EstructurasMobsMod.MOD_ID)) {
                continue;
            }
            for (long seed = 0; seed < 30; seed++) {
                ServerLevel level = new ServerLevel(NaturalGenerationTest.dimension(id.getPath()), NaturalGenerationTest.terrain(id.getPath()), 1L);
                BlockPos origin = new BlockPos(0, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, 0, 0), 0);
                assertTrue(ManualStructurePlacement.place((ManuallyPlaceableStructure) ForgeRegistries.FEATURES.getValue(id), level,
                    RandomSource.create(seed), origin), id.toString());
                for (Entity mob : level.getAllEntities()) {
                    BlockPos feet = mob.blockPosition();
                    String where = id + " seed " + seed + ": " + mob.getType() + " at " + feet;
                    assertFalse(level.getBlockState(feet).blocksMotion(), where);
                    // The check fails only for a mob outside the small set whose head block is a
                    // full block.
                    assertFalse(!small.contains(mob.getType()) && level.getBlockState(feet.above()).isCollisionShapeFullBlock(level, feet.above()), where);
                }
            }
        }
    }

    private static void placeWitchLodge(ServerLevel level) {
        // Seed 3 at 0, 64, 0 fixes the lodge layout for both levels built with this helper.
        assertTrue(ManualStructurePlacement.place(EstructurasMobsMod.WITCH_LODGE.get(), level, RandomSource.create(3L), new BlockPos(0, 64, 0)));
    }

    /**
     * The starting Delay must equal the minimum delay, and the spawned entity must be a skeleton.
     */
    private static void assertTier(int[] tier, CompoundTag saved) {
        assertEquals(tier[0], saved.getShort("MinSpawnDelay"));
        assertEquals(tier[0], saved.getShort("Delay"));
        assertEquals(tier[1], saved.getShort("MaxSpawnDelay"));
        assertEquals(tier[2], saved.getShort("SpawnCount"));
        assertEquals(tier[3], saved.getShort("MaxNearbyEntities"));
        assertEquals("minecraft:skeleton", saved.getCompound("SpawnData").getCompound("entity").getString("id"));
    }

    private static CompoundTag spawnerAt(ServerLevel level) {
        StructureSpawnerSupport.place(level, RandomSource.create(1L), CHEST, EntityType.SKELETON);
        // The spawner's settings are read through its saved tag, which holds the fields assertTier
        // checks.
        return assertInstanceOf(SpawnerBlockEntity.class, level.getBlockEntity(CHEST)).getSpawner().save(new CompoundTag());
    }

    private static ServerLevel levelAt(Difficulty difficulty) {
        ServerLevel level = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 1L);
        level.setDifficulty(difficulty);
        return level;
    }

    private static Player chestWithProfile(ServerLevel level, long seed) {
        // Flag 2 places the chest without neighbour updates; configure then attaches the dungeon
        // loot table and the WATCHTOWER profile with the given reward seed.
        level.setBlock(CHEST, Blocks.CHEST.defaultBlockState(), 2);
        StructureLootSupport.configure(level, RandomSource.create(seed), CHEST, BuiltInLootTables.SIMPLE_DUNGEON,
            StructureLootSupport.LootProfile.WATCHTOWER);
        return new Player(level);
    }

    private static void open(ServerLevel level, Player player) {
        // Opening is simulated only by posting the event aimed at the chest's top face, so rewards
        // must come from a listener for RightClickBlock.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, CHEST,
            new BlockHitResult(Vec3.atCenterOf(CHEST), Direction.UP, CHEST, false)));
    }

    private static RandomizableContainerBlockEntity chest(ServerLevel level) {
        return assertInstanceOf(RandomizableContainerBlockEntity.class, level.getBlockEntity(CHEST));
    }

    /**
     * Returns the non-empty stacks in slot order, skipping empty slots.
     */
    private static List<ItemStack> contents(ServerLevel level) {
        List<ItemStack> stacks = new ArrayList<>();
        RandomizableContainerBlockEntity chest = chest(level);
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            if (!chest.getItem(slot).isEmpty()) {
                stacks.add(chest.getItem(slot));
            }
        }
        return stacks;
    }

    /**
     * Fills every slot with a full stack of diamond blocks, so no reward fits in the chest.
     */
    private static void fillChest(ServerLevel level) {
        RandomizableContainerBlockEntity chest = chest(level);
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            chest.setItem(slot, new ItemStack(Items.DIAMOND_BLOCK, 64));
        }
    }
}
