// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** A location inside one registry. */
public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Builds a new key on every call, unlike the game, which interns keys, so two calls with
        // the same names give equal but distinct objects here.
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ROOT, location);
    }

    public ResourceLocation location() {
        return this.location;
    }

    public ResourceLocation registry() {
        return this.registry;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && this.registry.equals(key.registry) && this.location.equals(key.location);
    }

    @Override
    public int hashCode() {
        return 31 * this.registry.hashCode() + this.location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registry + " / " + this.location + "]";
    }
}
