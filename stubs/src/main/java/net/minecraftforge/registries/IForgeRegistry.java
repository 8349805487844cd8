// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);
}
