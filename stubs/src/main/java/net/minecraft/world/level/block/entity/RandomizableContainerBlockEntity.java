// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/** A container whose loot table is rolled, with its stored seed, the first time it is unpacked. */
public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    private final List<ItemStack> items;
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    public ResourceKey<LootTable> getLootTable() {
        return this.lootTable;
    }

    public long getLootTableSeed() {
        return this.lootTableSeed;
    }

    /** Rolls the pending loot table into the slots, with the player (or null) as the one who opens it. */
    public void unpackLootTable(Player player) {
        if (this.lootTable == null) {
            return;
        }
        LootTable table = LootTable.load(this.lootTable);
        this.lootTable = null;
        RandomSource random = RandomSource.create(this.lootTableSeed);
        for (ItemStack stack : table.roll(random, player)) {
            List<Integer> empty = new ArrayList<>();
            for (int slot = 0; slot < this.items.size(); slot++) {
                if (this.items.get(slot).isEmpty()) {
                    empty.add(slot);
                }
            }
            if (empty.isEmpty()) {
                return;
            }
            this.items.set(empty.get(random.nextInt(empty.size())), stack);
        }
        this.setChanged();
    }

    public int getContainerSize() {
        return this.items.size();
    }

    public ItemStack getItem(int slot) {
        this.unpackLootTable(null);
        return this.items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        this.unpackLootTable(null);
        this.items.set(slot, stack);
    }
}
