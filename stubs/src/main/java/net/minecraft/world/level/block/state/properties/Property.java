// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Objects;

/** A named block state property; two properties with the same name and value type are the same. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return this.name;
    }

    public Class<T> getValueClass() {
        return this.valueClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Property<?> property && this.name.equals(property.name) && this.valueClass.equals(property.valueClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.valueClass);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
