// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** Blocks by position over flat terrain, the block entities they carry, the entities added, and the difficulty. */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final FlatLevelGeneratorSettings terrain;
    private final boolean clientSide;
    private final RandomSource random;
    private final Map<Long, BlockState> changedBlocks = new HashMap<>();
    private final Map<Long, Integer> highestChangeByColumn = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, FlatLevelGeneratorSettings terrain, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.terrain = terrain;
        this.clientSide = clientSide;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    public boolean isClientSide() {
        return this.clientSide;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public Difficulty getDifficulty() {
        return this.difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Depends only on the set difficulty; the game's version also weighs time of day, the chunk's
     * inhabited time and the moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(this.difficulty);
    }

    @Override
    public int getMinBuildHeight() {
        return this.dimensionType.minY();
    }

    @Override
    public int getMaxBuildHeight() {
        return this.dimensionType.minY() + this.dimensionType.height();
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < this.getMinBuildHeight() || y >= this.getMaxBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Gives plain air above or below the build range, where the game gives void air.
        if (this.isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState changed = this.changedBlocks.get(pos.asLong());
        return changed != null ? changed : this.terrain.getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Sets a block; a new block type drops the old block entity and brings its own. False when nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is never read here; in the game it chooses neighbour updates and
        // sending the change to clients.
        if (this.isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        BlockState previous = this.getBlockState(pos);
        if (previous == state) {
            return false;
        }
        long key = pos.asLong();
        this.changedBlocks.put(key, state);
        this.highestChangeByColumn.merge(new BlockPos(pos.getX(), 0, pos.getZ()).asLong(), pos.getY(), Math::max);
        if (previous.getBlock() != state.getBlock()) {
            this.blockEntities.remove(key);
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
            if (blockEntity != null) {
                this.blockEntities.put(key, blockEntity);
            }
        }
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos.asLong());
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        Integer changed = this.highestChangeByColumn.get(new BlockPos(x, 0, z).asLong());
        int top = Math.min(this.getMaxBuildHeight() - 1, Math.max(this.terrain.getTopY(), changed == null ? Integer.MIN_VALUE : changed));
        for (int y = top; y >= this.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(this.getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return this.getMinBuildHeight();
    }

    public boolean addFreshEntity(Entity entity) {
        // Accepts any entity and always returns true, even for the same one twice, while the
        // game's server level returns false for a removed entity or a repeated UUID.
        this.entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(this.entities);
    }

    /** How many blocks differ from the terrain the level started with. */
    public int getChangedBlockCount() {
        return this.changedBlocks.size();
    }

    public Map<BlockPos, BlockState> getChangedBlocks() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        this.changedBlocks.forEach((key, state) -> blocks.put(fromLong(key), state));
        return blocks;
    }

    public List<BlockEntity> getBlockEntities() {
        return List.copyOf(this.blockEntities.values());
    }

    private static BlockPos fromLong(long key) {
        return new BlockPos((int) (key >> 38), (int) (key << 52 >> 52), (int) (key << 26 >> 38));
    }
}
