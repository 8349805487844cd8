/*
 * Drives the mod outside a real server. It loads the mod from a game directory, builds a flat
 * world, and runs one job chosen by the first remaining argument: print registry counts, use a
 * spawner item as a player would, place a feature, build a structure start, or run the game tests.
 * The use, generate and structure jobs each finish with report, which prints counts of changed
 * blocks, containers, spawners and mobs in the level they worked on. count reduces a registry's
 * keys to the number in this mod's namespace.
 */
package com.daltabex.estructurasmobs.example;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Does the host's part and no more: loads the mod through the loader in a game directory, makes a flat
 * overworld and runs the one job named on the command line.
 * Usage: [--gameDir DIR] load | use STRUCTURE_ID | generate FEATURE_ID TERRAIN | structure MEGA_STRUCTURE_ID | gametest
 * (TERRAIN: ground, ocean, river, nether, lava_sea or end_island)
 */
public final class Example {
    /**
     * Namespace used both to build the item, feature and structure ids looked up below and to
     * filter registry keys in count.
     */
    private static final String MOD_ID = "estructuras_mobs";

    private Example() {
    }

    public static void main(String[] arguments) {
        List<String> args = List.of(arguments);
        Path gameDir = Path.of("").toAbsolutePath();
        // The game directory flag is honoured only as the very first pair, and is then cut off the
        // list. For example, --gameDir run use ruined_watchtower leaves [use, ruined_watchtower];
        // without the flag the current working directory is used.
        if (args.size() >= 2 && args.get(0).equals("--gameDir")) {
            gameDir = Path.of(args.get(1));
            args = args.subList(2, args.size());
        }
        // The returned loader supplies the mod ids and game test classes used by the load and
        // gametest jobs.
        ModLoader loader = ModLoader.load(gameDir);
        // Overworld level on flat ground with seed 0. Only the use job works in it; generate and
        // structure each build their own level for the terrain they need.
        ServerLevel level = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 0L);
        // An empty argument list runs load.
        String job = args.isEmpty() ? "load" : args.get(0);
        switch (job) {
            case "load" -> {
                System.out.println("Loaded " + loader.getModIds() + "; config in " + gameDir.resolve("config"));
                System.out.println("features: " + count(ForgeRegistries.FEATURES.getKeys()));
                System.out.println("spawner items: " + count(ForgeRegistries.ITEMS.getKeys()));
                System.out.println("structure types: " + count(BuiltInRegistries.STRUCTURE_TYPE.keySet()));
                System.out.println("game test classes: " + loader.getGameTestClasses());
            }
            // A missing id makes args.get throw IndexOutOfBoundsException before the job starts;
            // the same holds for generate and structure.
            case "use" -> use(level, args.get(1));
            case "generate" -> generate(args.get(1), args.get(2));
            case "structure" -> structure(args.get(1));
            // Any non-zero result from runAll becomes exit code 1, so the exit code tells only
            // pass or fail, not how many tests failed.
            case "gametest" -> System.exit(GameTestRunner.runAll(loader.getGameTestClasses(), System.out) == 0 ? 0 : 1);
            default -> {
                System.err.println("Unknown job " + job + "; jobs: load, use STRUCTURE_ID, generate FEATURE_ID TERRAIN, "
                    + "structure MEGA_STRUCTURE_ID, gametest");
                // Exit code 2 keeps a bad job name apart from a test failure, which exits with 1.
                System.exit(2);
            }
        }
    }

    /** A player uses the structure's spawner item on the block at their feet, face up. */
    private static void use(ServerLevel level, String structureId) {
        // The item id is the structure id plus _spawner, so ruined_watchtower looks up
        // estructuras_mobs:ruined_watchtower_spawner.
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath(MOD_ID, structureId + "_spawner"));
        // The surface heightmap gives the first cell above the top block, so subtracting 1 targets
        // the top block itself at x 0, z 0.
        BlockPos ground = new BlockPos(0, level.getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0) - 1, 0);
        Player player = new Player(level);
        // Standing at y + 1 and x, z 0.5 puts the player centred on top of that block, with zero
        // yaw and pitch.
        player.moveTo(0.5D, ground.getY() + 1, 0.5D, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit lands on the centre of the block's upward face, the same click a player would
        // make on the block under their feet.
        InteractionResult result = item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        System.out.println("result: " + result);
        player.getMessages().forEach(message -> System.out.println("message: " + message.getString()));
        // Report runs before any container is opened, so its counts show the world straight after
        // useOn.
        report(level);
        // The player opens each container the structure left, which the game announces with this event.
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            if (blockEntity instanceof RandomizableContainerBlockEntity container) {
                BlockPos pos = container.getBlockPos();
                // The event is posted before the slots are read, so anything that reacts to it has
                // already run when the contents are listed.
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
                List<ItemStack> contents = new ArrayList<>();
                for (int slot = 0; slot < container.getContainerSize(); slot++) {
                    // Empty slots are skipped, so a container with nothing in it prints [].
                    if (!container.getItem(slot).isEmpty()) {
                        contents.add(container.getItem(slot));
                    }
                }
                System.out.println("opened " + container.getBlockState().getBlock().getId() + " at " + pos + ": " + contents);
            }
        }
    }

    /** Natural generation: the feature's place() on a worldgen region over the terrain, in the dimension it belongs to. */
    @SuppressWarnings("unchecked")
    private static void generate(String featureId, String terrainName) {
        // Any unrecognised terrain name falls back to GROUND, just like ground itself.
        FlatLevelGeneratorSettings terrain = switch (terrainName) {
            case "ocean" -> FlatLevelGeneratorSettings.OCEAN;
            case "river" -> FlatLevelGeneratorSettings.RIVER;
            case "nether" -> FlatLevelGeneratorSettings.NETHER;
            case "lava_sea" -> FlatLevelGeneratorSettings.LAVA_SEA;
            case "end_island" -> FlatLevelGeneratorSettings.END_ISLAND;
            default -> FlatLevelGeneratorSettings.GROUND;
        };
        // nether and lava_sea run in the Nether, end_island runs in the End, and every other name,
        // including unknown ones, runs in the Overworld.
        ResourceKey<Level> dimension = terrainName.equals("nether") || terrainName.equals("lava_sea") ? Level.NETHER
            : terrainName.equals("end_island") ? Level.END : Level.OVERWORLD;
        ServerLevel level = new ServerLevel(dimension, terrain, 0L);
        // The cast assumes the feature takes no configuration, which matches the
        // NoneFeatureConfiguration.INSTANCE passed in the context below.
        Feature<NoneFeatureConfiguration> feature = (Feature<NoneFeatureConfiguration>) ForgeRegistries.FEATURES
            .getValue(ResourceLocation.fromNamespaceAndPath(MOD_ID, featureId));
        // Unlike use, no 1 is subtracted: the origin is the cell the worldgen surface heightmap
        // reports at 0, 0.
        BlockPos origin = new BlockPos(0, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, 0, 0), 0);
        // The region wraps the same level that report reads afterwards, so whatever place() writes
        // shows up in the printed counts.
        boolean placed = feature.place(new FeaturePlaceContext<>(new WorldGenRegion(level), new ChunkGenerator(terrain),
            level.getRandom(), origin, NoneFeatureConfiguration.INSTANCE));
        System.out.println("placed: " + placed);
        report(level);
    }

    /** One of the six mega structures at chunk 0, 0: its generation point, then its piece built chunk by chunk. */
    private static void structure(String structureId) {
        // Only these two ids run in the Overworld on ground terrain; every other id runs in the
        // End over END_ISLAND.
        boolean overworld = structureId.equals("fallen_kingdom_megacitadel") || structureId.equals("floating_sky_fortress");
        FlatLevelGeneratorSettings terrain = overworld ? FlatLevelGeneratorSettings.GROUND : FlatLevelGeneratorSettings.END_ISLAND;
        ServerLevel level = new ServerLevel(overworld ? Level.OVERWORLD : Level.END, terrain, 0L);
        ChunkGenerator generator = new ChunkGenerator(terrain);
        // The structure is decoded from its registered type's codec. Its biome tag matches the
        // dimension picked above.
        Structure structure = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, structureId)).codec()
            .decode(new Structure.StructureSettings(overworld ? "#minecraft:is_overworld" : "#minecraft:is_end", Map.of(),
                "surface_structures", "none"));
        // Generation is tried only at chunk 0, 0 with seed 0. An empty Optional means no
        // generation point was found there.
        Optional<StructureStart> start = structure.generate(new Structure.GenerationContext(generator, new RandomState(), 0L,
            new ChunkPos(0, 0), level));
        System.out.println("found a point: " + start.isPresent());
        // Pieces are placed only when a start was found, but report runs either way.
        start.ifPresent(found -> found.placeInEveryChunk(new WorldGenRegion(level), generator, level.getRandom()));
        report(level);
    }

    /**
     * Shared by the three world jobs. The chests line counts every
     * RandomizableContainerBlockEntity, not just chests.
     */
    private static void report(ServerLevel level) {
        List<BlockEntity> blockEntities = level.getBlockEntities();
        System.out.println("blocks: " + level.getChangedBlockCount());
        System.out.println("chests: " + blockEntities.stream().filter(RandomizableContainerBlockEntity.class::isInstance).count());
        System.out.println("spawners: " + blockEntities.stream().filter(SpawnerBlockEntity.class::isInstance).count());
        System.out.println("mobs: " + level.getAllEntities().stream().filter(Mob.class::isInstance).count());
    }

    /**
     * Counts only keys in this mod's namespace. For example, the keys minecraft:stone and
     * estructuras_mobs:ruined_watchtower_spawner give 1.
     */
    private static long count(Iterable<ResourceLocation> keys) {
        long count = 0;
        for (ResourceLocation key : keys) {
            count += key.getNamespace().equals(MOD_ID) ? 1 : 0;
        }
        return count;
    }
}
