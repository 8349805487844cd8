/*
 * Places a structure when a player uses this item on a block, then reports the result. The work
 * happens only on the server: ManualStructurePlacement.place gets the structure from the supplier
 * and the block next to the clicked face. When a player is present they get a status message and a
 * cooldown. structureId is used only to build the success message key. The tooltip line and the
 * enchanted glint are fixed and never depend on the stack.
 */
package com.daltabex.estructurasmobs.item;

import com.daltabex.estructurasmobs.worldgen.ManualStructurePlacement;
import com.daltabex.estructurasmobs.worldgen.ManuallyPlaceableStructure;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

public final class StructureSpawnerItem extends Item {
    private final Supplier<? extends ManuallyPlaceableStructure> structure;
    private final String structureId;

    public StructureSpawnerItem(Item.Properties properties, Supplier<? extends ManuallyPlaceableStructure> structure, String structureId) {
        super(properties);
        this.structure = structure;
        this.structureId = structureId;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client reports SUCCESS without placing anything; the world change, the message and
        // the cooldown all happen in the server branch below.
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (context.getLevel() instanceof ServerLevel level) {
            // The origin is the block next to the clicked face, so clicking the top of a block at
            // y=64 passes y=65.
            boolean placed = ManualStructurePlacement.place(
                    this.structure.get(),
                    level,
                    level.getRandom(),
                    context.getClickedPos().relative(context.getClickedFace())
            );

            if (context.getPlayer() != null) {
                // With structureId "abandoned_graveyard", success shows
                // "message.estructuras_mobs.abandoned_graveyard_placed". Every failure shares the
                // unsuitable-terrain key.
                String messageKey = placed
                        ? "message.estructuras_mobs." + this.structureId + "_placed"
                        : "message.estructuras_mobs.unsuitable_terrain";
                context.getPlayer().displayClientMessage(Component.translatable(messageKey), true);
                // The 20-tick cooldown applies after a failure as well as a success, but only when
                // a player is present.
                context.getPlayer().getCooldowns().addCooldown(this, 20);
            }

            return placed ? InteractionResult.CONSUME : InteractionResult.FAIL;
        }

        // Reached only when the level is not client-side yet is not a ServerLevel.
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.estructuras_mobs.manual_placement_anywhere").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
