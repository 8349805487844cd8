// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** A block with property values; each combination exists once, so equal states are the same object. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean is(TagKey<Block> tag) {
        return this.block.isIn(tag);
    }

    public boolean isAir() {
        return this.block.getShape() == Block.Shape.AIR;
    }

    public FluidState getFluidState() {
        return this.block.getFluid().defaultFluidState();
    }

    /** True for solid blocks and fluids alike; plants, torches, rails and air let things through. */
    public boolean blocksMotion() {
        return this.block.getShape() == Block.Shape.PARTIAL || this.block.getShape() == Block.Shape.FULL;
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return this.block.getShape() == Block.Shape.FULL;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(this.values);
        changed.put(property, value);
        return this.block.stateWith(changed);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = this.values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.block);
        }
        return property.getValueClass().cast(value);
    }

    @Override
    public String toString() {
        return this.block.getId() + (this.values.isEmpty() ? "" : this.values.toString());
    }
}
