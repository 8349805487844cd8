// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id, in registration order; an id or a value can be registered once. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idByValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    public T register(ResourceLocation id, T value) {
        if (this.byId.containsKey(id) || this.idByValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + this.key.location());
        }
        this.byId.put(id, value);
        this.idByValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        return this.byId.get(id);
    }

    public ResourceLocation getKey(T value) {
        return this.idByValue.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(this.byId.keySet());
    }

    public Collection<T> values() {
        return Collections.unmodifiableCollection(this.byId.values());
    }
}
