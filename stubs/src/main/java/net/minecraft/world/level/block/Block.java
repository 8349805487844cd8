// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;

/** A block type: its id, its shape, the fluid it holds, its tags and the block entity it carries. */
public class Block {
    /** setBlock flag: send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;

    /** AIR and PASSABLE don't block motion; only FULL fills the whole block. */
    public enum Shape {
        AIR,
        PASSABLE,
        PARTIAL,
        FULL
    }

    private final ResourceLocation id;
    private final Shape shape;
    private final Fluid fluid;
    private final Set<TagKey<Block>> tags;
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(ResourceLocation id, Shape shape, Fluid fluid, Set<TagKey<Block>> tags,
            BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) {
        this.id = id;
        this.shape = shape;
        this.fluid = fluid;
        this.tags = tags;
        this.blockEntity = blockEntity;
        this.defaultState = this.stateWith(Map.of());
    }

    public final BlockState defaultBlockState() {
        return this.defaultState;
    }

    /** The one state of this block with exactly these property values. */
    public final synchronized BlockState stateWith(Map<Property<?>, Comparable<?>> values) {
        return this.states.computeIfAbsent(Map.copyOf(values), copy -> new BlockState(this, copy));
    }

    public ResourceLocation getId() {
        return this.id;
    }

    public Shape getShape() {
        return this.shape;
    }

    public Fluid getFluid() {
        return this.fluid;
    }

    public boolean isIn(TagKey<Block> tag) {
        return this.tags.contains(tag);
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return this.blockEntity == null ? null : this.blockEntity.apply(pos, state);
    }

    @Override
    public String toString() {
        return "Block{" + this.id + "}";
    }
}
