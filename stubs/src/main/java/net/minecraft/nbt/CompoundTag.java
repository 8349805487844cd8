// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named values: strings, numbers, int arrays and nested tags. A missing or mistyped value reads as empty or 0. */
public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        this.values.put(key, value);
    }

    public void putLong(String key, long value) {
        this.values.put(key, value);
    }

    public void putInt(String key, int value) {
        this.values.put(key, value);
    }

    public void putShort(String key, short value) {
        this.values.put(key, value);
    }

    public void putIntArray(String key, int[] value) {
        // Stores a copy (getIntArray also returns one), unlike the game, whose tag keeps and hands
        // back the caller's array itself.
        this.values.put(key, value.clone());
    }

    public void put(String key, CompoundTag value) {
        this.values.put(key, value);
    }

    public String getString(String key) {
        return this.values.get(key) instanceof String value ? value : "";
    }

    public long getLong(String key) {
        return this.values.get(key) instanceof Number value ? value.longValue() : 0L;
    }

    public int getInt(String key) {
        return this.values.get(key) instanceof Number value ? value.intValue() : 0;
    }

    public short getShort(String key) {
        return this.values.get(key) instanceof Number value ? value.shortValue() : 0;
    }

    public int[] getIntArray(String key) {
        return this.values.get(key) instanceof int[] value ? value.clone() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return this.values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public boolean contains(String key) {
        return this.values.containsKey(key);
    }

    public void remove(String key) {
        this.values.remove(key);
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        this.values.forEach((key, value) -> copy.values.put(key,
            value instanceof CompoundTag tag ? tag.copy() : value instanceof int[] array ? array.clone() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompoundTag tag) || !this.values.keySet().equals(tag.values.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> entry : this.values.entrySet()) {
            Object value = tag.values.get(entry.getKey());
            boolean same = entry.getValue() instanceof int[] array ? value instanceof int[] other2 && Arrays.equals(array, other2) : entry.getValue().equals(value);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the keys, unlike the game's tag, which hashes keys and values together.
        return this.values.keySet().hashCode();
    }

    @Override
    public String toString() {
        // Gives Java map text, not the SNBT text the game's tag prints.
        return this.values.toString();
    }
}
