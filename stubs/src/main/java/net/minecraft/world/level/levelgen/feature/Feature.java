// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configurationCodec;

    protected Feature(Codec<FC> configurationCodec) {
        this.configurationCodec = configurationCodec;
    }

    public Codec<FC> configurationCodec() {
        return this.configurationCodec;
    }

    /** Places the feature at the context's origin; false when nothing was placed. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
