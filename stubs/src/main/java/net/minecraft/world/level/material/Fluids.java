// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(ResourceLocation.withDefaultNamespace("empty"), null);
    public static final Fluid WATER = new Fluid(ResourceLocation.withDefaultNamespace("water"), FluidTags.WATER);
    public static final Fluid LAVA = new Fluid(ResourceLocation.withDefaultNamespace("lava"), FluidTags.LAVA);

    private Fluids() {
    }
}
