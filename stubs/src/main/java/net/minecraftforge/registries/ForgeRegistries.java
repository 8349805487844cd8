// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class ForgeRegistries {
    public static final IForgeRegistry<Feature<?>> FEATURES = wrap(Registries.FEATURE, BuiltInRegistries.FEATURE);
    public static final IForgeRegistry<Item> ITEMS = wrap(Registries.ITEM, BuiltInRegistries.ITEM);

    private ForgeRegistries() {
    }

    /**
     * Each view only reads the vanilla built-in registry and, unlike Forge's IForgeRegistry,
     * offers no register method; Forge defines many more registries than these two.
     */
    private static <V> IForgeRegistry<V> wrap(ResourceKey<Registry<V>> key, Registry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            public ResourceKey<Registry<V>> getRegistryKey() {
                return key;
            }

            @Override
            public Set<ResourceLocation> getKeys() {
                return registry.keySet();
            }

            @Override
            public Collection<V> getValues() {
                return registry.values();
            }

            @Override
            public V getValue(ResourceLocation id) {
                return registry.get(id);
            }

            @Override
            public ResourceLocation getKey(V value) {
                return registry.getKey(value);
            }
        };
    }
}
