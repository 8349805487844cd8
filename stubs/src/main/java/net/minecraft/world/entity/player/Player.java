// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> messages = new ArrayList<>();
    private ItemStack mainHandItem = ItemStack.EMPTY;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.mainHandItem : ItemStack.EMPTY;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            this.mainHandItem = stack;
        }
    }

    public boolean addItem(ItemStack stack) {
        return this.inventory.add(stack);
    }

    /** Drops the stack at the player's feet as an item entity in the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = EntityType.ITEM.create(this.level());
        entity.setItem(stack);
        entity.moveTo(this.getX(), this.getY(), this.getZ(), 0.0F, 0.0F);
        this.level().addFreshEntity(entity);
        return entity;
    }

    /** Shows a message; an action-bar message (true) or a chat line. Kept for reading. */
    public void displayClientMessage(Component message, boolean actionBar) {
        this.messages.add(message);
    }

    public List<Component> getMessages() {
        return List.copyOf(this.messages);
    }
}
