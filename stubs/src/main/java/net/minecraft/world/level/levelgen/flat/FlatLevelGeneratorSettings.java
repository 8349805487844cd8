// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Flat terrain: layers of blocks between two heights, everywhere or only on a round island around 0, 0.
 * Both the level and the chunk generator read their base terrain from it.
 */
public class FlatLevelGeneratorSettings {
    /** Grass over dirt and stone; the surface is at y 64. */
    public static final FlatLevelGeneratorSettings GROUND = new FlatLevelGeneratorSettings(-1,
        layer(Blocks.BEDROCK, -64, -64), layer(Blocks.STONE, -63, 59), layer(Blocks.DIRT, 60, 62), layer(Blocks.GRASS_BLOCK, 63, 63));
    /** Sea water from y 40 up to the sea level, over a sand floor. */
    public static final FlatLevelGeneratorSettings OCEAN = new FlatLevelGeneratorSettings(-1,
        layer(Blocks.BEDROCK, -64, -64), layer(Blocks.STONE, -63, 35), layer(Blocks.SAND, 36, 39), layer(Blocks.WATER, 40, 62));
    /** A shallow river: three blocks of water up to the sea level, over a sand bed. */
    public static final FlatLevelGeneratorSettings RIVER = new FlatLevelGeneratorSettings(-1,
        layer(Blocks.BEDROCK, -64, -64), layer(Blocks.STONE, -63, 55), layer(Blocks.SAND, 56, 59), layer(Blocks.WATER, 60, 62));
    /** Netherrack up to y 63 with open air above. */
    public static final FlatLevelGeneratorSettings NETHER = new FlatLevelGeneratorSettings(-1,
        layer(Blocks.BEDROCK, 0, 0), layer(Blocks.NETHERRACK, 1, 63));
    /** A lava sea up to y 31 over netherrack. */
    public static final FlatLevelGeneratorSettings LAVA_SEA = new FlatLevelGeneratorSettings(-1,
        layer(Blocks.BEDROCK, 0, 0), layer(Blocks.NETHERRACK, 1, 20), layer(Blocks.LAVA, 21, 31));
    /** An end stone island, 96 blocks in radius, up to y 63, over the void. */
    public static final FlatLevelGeneratorSettings END_ISLAND = new FlatLevelGeneratorSettings(96,
        layer(Blocks.END_STONE, 40, 63));
    /** Nothing at all. */
    public static final FlatLevelGeneratorSettings VOID = new FlatLevelGeneratorSettings(-1);

    private final int islandRadius;
    private final List<Layer> layers;
    private final int topY;

    public FlatLevelGeneratorSettings(int islandRadius, Layer... layers) {
        this.islandRadius = islandRadius;
        this.layers = List.of(layers);
        this.topY = this.layers.stream().mapToInt(Layer::toY).max().orElse(Integer.MIN_VALUE);
    }

    public static Layer layer(Block block, int fromY, int toY) {
        return new Layer(block.defaultBlockState(), fromY, toY);
    }

    public BlockState getBlockState(int x, int y, int z) {
        if (this.islandRadius < 0 || (long) x * x + (long) z * z <= (long) this.islandRadius * this.islandRadius) {
            for (Layer layer : this.layers) {
                if (y >= layer.fromY() && y <= layer.toY()) {
                    return layer.state();
                }
            }
        }
        return Blocks.AIR.defaultBlockState();
    }

    /** The highest y that any layer reaches. */
    public int getTopY() {
        return this.topY;
    }

    public record Layer(BlockState state, int fromY, int toY) {
    }
}
