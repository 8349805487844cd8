// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** The client's copy of a level: isClientSide() is true. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, FlatLevelGeneratorSettings terrain) {
        super(dimension, dimensionType, terrain, true, 0L);
    }
}
