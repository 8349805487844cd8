// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class ServerLevel extends Level implements WorldGenLevel {
    public ServerLevel(ResourceKey<Level> dimension, DimensionType dimensionType, FlatLevelGeneratorSettings terrain, long seed) {
        super(dimension, dimensionType, terrain, false, seed);
    }

    /** A level of this dimension with its own build height. */
    public ServerLevel(ResourceKey<Level> dimension, FlatLevelGeneratorSettings terrain, long seed) {
        this(dimension, dimension == Level.OVERWORLD ? DimensionType.OVERWORLD : dimension == Level.NETHER ? DimensionType.NETHER : DimensionType.END, terrain, seed);
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public void addFreshEntityWithPassengers(Entity entity) {
        this.addFreshEntity(entity);
    }
}
