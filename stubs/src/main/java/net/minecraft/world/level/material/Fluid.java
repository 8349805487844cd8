// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Fluid {
    private final ResourceLocation id;
    private final TagKey<Fluid> tag;
    private final FluidState defaultState = new FluidState(this);

    Fluid(ResourceLocation id, TagKey<Fluid> tag) {
        this.id = id;
        this.tag = tag;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    public FluidState defaultFluidState() {
        return this.defaultState;
    }

    boolean is(TagKey<Fluid> tag) {
        return tag.equals(this.tag);
    }
}
