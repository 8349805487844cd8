/*
 * Generates each of the six mega structures the way world generation does, from the mod's
 * structure_set and structure JSON, at chunk 0, 0 on flat terrain with seed 5. The main test
 * builds the result chunk by chunk and requires the same blocks and entity count as one forced
 * placement using the seed and origin read from the saved piece. Other tests check that uneven
 * ground, the void and a disabled config give no point, that a saved piece loads back through its
 * registered type, and that the worldtree doorway and the ladders in the two overworld structures
 * are usable.
 */
package com.daltabex.estructurasmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.daltabex.estructurasmobs.worldgen.ManualStructurePlacement;
import com.daltabex.estructurasmobs.worldgen.ManuallyPlaceableStructure;
import com.daltabex.estructurasmobs.worldgen.ProceduralMegaStructurePiece;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MegaStructureTest {
    /**
     * These lists pick each structure's dimension and terrain: overworld ids use GROUND, End ids
     * use END_ISLAND.
     */
    private static final List<String> OVERWORLD = List.of("fallen_kingdom_megacitadel", "floating_sky_fortress");
    private static final List<String> END = List.of("voidbound_end_galleon", "end_orbital_nexus", "ancient_end_dragon_ossuary",
        "end_cosmic_worldtree");
    private static final StructurePieceSerializationContext CONTEXT = new StructurePieceSerializationContext();

    @BeforeAll
    static void load() {
        TestHost.load();
    }

    /**
     * Reloads after each test, because one test switches structures off through the config.
     */
    @AfterEach
    void restoreDefaults() {
        TestHost.load();
    }

    @Test
    void eachFindsAPointAndIsBuiltChunkByChunkLikeOneForcedPlacement() throws IOException {
        for (String id : concat()) {
            ResourceKey<Level> dimension = OVERWORLD.contains(id) ? Level.OVERWORLD : Level.END;
            FlatLevelGeneratorSettings terrain = OVERWORLD.contains(id) ? FlatLevelGeneratorSettings.GROUND : FlatLevelGeneratorSettings.END_ISLAND;
            // Seed 5 here matches the seed given to the generation context in generate.
            ServerLevel level = new ServerLevel(dimension, terrain, 5L);
            StructureStart start = generate(id, terrain, level).orElseThrow(() -> new AssertionError(id + " found no point"));
            // Builds the start the way world generation would, by running the piece once for each
            // chunk it covers.
            start.placeInEveryChunk(new WorldGenRegion(level), new ChunkGenerator(terrain), RandomSource.create(0L));

            // The saved tag is the only source of the layout seed and origin for the comparison
            // build, so the forced placement uses exactly the values the piece replays.
            CompoundTag saved = start.getPieces().get(0).save(CONTEXT);
            ServerLevel forced = new ServerLevel(dimension, terrain, 5L);
            ManuallyPlaceableStructure feature = (ManuallyPlaceableStructure) ForgeRegistries.FEATURES.getValue(modId(id));
            assertTrue(ManualStructurePlacement.place(feature, forced, RandomSource.create(saved.getLong("LayoutSeed")),
                new BlockPos(saved.getInt("OriginX"), saved.getInt("OriginY"), saved.getInt("OriginZ"))), id);
            // Requires a real build, so the equality below cannot pass just because both levels
            // stayed nearly empty.
            assertTrue(level.getChangedBlockCount() > 1000, id);
            assertEquals(forced.getChangedBlocks(), level.getChangedBlocks(), id);
            assertEquals(forced.getAllEntities().size(), level.getAllEntities().size(), id);
        }
    }

    @Test
    void unevenGroundAndTheVoidGiveNoPoint() throws IOException {
        // Ground that steps up ten blocks east of x = 7.
        FlatLevelGeneratorSettings steps = new FlatLevelGeneratorSettings(-1) {
            @Override
            public BlockState getBlockState(int x, int y, int z) {
                return y <= (x > 7 ? 73 : 63) ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
            }
        };
        // The ten-block step lies inside the citadel's footprint around the chunk 0, 0 origin, so
        // no flat point is found.
        assertTrue(generate("fallen_kingdom_megacitadel", steps, new ServerLevel(Level.OVERWORLD, steps, 5L)).isEmpty());
        for (String id : END) {
            // With VOID terrain there is no island surface, so each End structure must return an
            // empty result.
            FlatLevelGeneratorSettings empty = FlatLevelGeneratorSettings.VOID;
            assertTrue(generate(id, empty, new ServerLevel(Level.END, empty, 5L)).isEmpty(), id);
        }
    }

    @Test
    void aStructureSwitchedOffFindsNoPoint() throws IOException {
        for (String id : concat()) {
            // The config key is built by upper-casing the id, for example
            // "ENABLE_END_ORBITAL_NEXUS".
            TestHost.loadWith("ENABLE_" + id.toUpperCase(), false);
            FlatLevelGeneratorSettings terrain = OVERWORLD.contains(id) ? FlatLevelGeneratorSettings.GROUND : FlatLevelGeneratorSettings.END_ISLAND;
            assertTrue(generate(id, terrain, new ServerLevel(OVERWORLD.contains(id) ? Level.OVERWORLD : Level.END, terrain, 5L)).isEmpty(), id);
        }
    }

    @Test
    void aSavedPieceLoadsBackThroughItsRegisteredType() throws IOException {
        FlatLevelGeneratorSettings terrain = FlatLevelGeneratorSettings.END_ISLAND;
        StructurePiece piece = generate("end_orbital_nexus", terrain, new ServerLevel(Level.END, terrain, 5L)).orElseThrow().getPieces().get(0);
        CompoundTag saved = piece.save(CONTEXT);

        // The "id" string written by save names the registered piece type, whose loader rebuilds
        // the piece from the same tag.
        StructurePiece loaded = BuiltInRegistries.STRUCTURE_PIECE.get(ResourceLocation.parse(saved.getString("id"))).load(CONTEXT, saved);

        assertInstanceOf(ProceduralMegaStructurePiece.class, loaded);
        assertEquals("END_ORBITAL_NEXUS", saved.getString("Variant"));
        assertEquals(piece.getBoundingBox(), loaded.getBoundingBox());
        // Saving the loaded piece must give an identical tag, so variant, origin, seed and
        // bounding box all survive the round trip.
        assertEquals(saved, loaded.save(CONTEXT));
    }

    @Test
    void theWorldtreesDoorwayLeadsOpenToItsGroundFloorSpawner() {
        ServerLevel level = forcedAt("end_cosmic_worldtree");
        for (int z = 4; z <= 7; z++) {
            for (int y = 65; y <= 66; y++) {
                assertFalse(level.getBlockState(new BlockPos(0, y, z)).blocksMotion(), "0 " + y + " " + z);
            }
        }
        assertTrue(level.getBlockState(new BlockPos(0, 65, 3)).is(Blocks.SPAWNER));
    }

    @Test
    void everyLadderRestsOnAWallAndIsReachedFromItsFoot() {
        for (String id : OVERWORLD) {
            ServerLevel level = forcedAt(id);
            int ladders = 0;
            for (Map.Entry<BlockPos, BlockState> block : level.getChangedBlocks().entrySet()) {
                if (!block.getValue().is(Blocks.LADDER)) {
                    continue;
                }
                ladders++;
                BlockPos pos = block.getKey();
                Direction facing = block.getValue().getValue(LadderBlock.FACING);
                BlockPos wall = pos.offset(-facing.getStepX(), 0, -facing.getStepZ());
                assertTrue(level.getBlockState(wall).isCollisionShapeFullBlock(level, wall), id + " " + pos);
                if (!level.getBlockState(pos.below()).is(Blocks.LADDER)) {
                    assertFalse(level.getBlockState(pos.offset(facing.getStepX(), 0, facing.getStepZ())).blocksMotion(), id + " " + pos);
                }
            }
            // More than 50 ladders per structure keeps the checks from passing on an empty or
            // nearly empty build.
            assertTrue(ladders > 50, id);
        }
    }

    /**
     * Every structure, End ones included, is forced onto overworld GROUND at 0, 64, 0 with seed 1,
     * so block positions in the tests above are fixed.
     */
    private static ServerLevel forcedAt(String id) {
        ServerLevel level = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 5L);
        ManuallyPlaceableStructure feature = (ManuallyPlaceableStructure) ForgeRegistries.FEATURES.getValue(modId(id));
        assertTrue(ManualStructurePlacement.place(feature, level, RandomSource.create(1L), new BlockPos(0, 64, 0)), id);
        return level;
    }

    /** Builds the structure from its data file, as the game does, and generates it at chunk 0, 0. */
    private static Optional<StructureStart> generate(String id, FlatLevelGeneratorSettings terrain, ServerLevel level) throws IOException {
        JsonObject set = json("structure_set/" + id);
        // The first entry of the structure set must name this structure, so the set file and the
        // structure file agree.
        assertEquals(modId(id).toString(), set.getAsJsonArray("structures").get(0).getAsJsonObject().get("structure").getAsString());
        JsonObject data = json("structure/" + id);
        // The structure type named in the JSON decodes the settings; biomes are passed as their
        // raw JSON text.
        Structure structure = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(data.get("type").getAsString())).codec()
            .decode(new Structure.StructureSettings(data.get("biomes").toString(), Map.of(), data.get("step").getAsString(),
                data.get("terrain_adaptation").getAsString()));
        return structure.generate(new Structure.GenerationContext(new ChunkGenerator(terrain), new RandomState(), 5L, new ChunkPos(0, 0), level));
    }

    private static JsonObject json(String path) throws IOException {
        try (InputStream stream = MegaStructureTest.class.getResourceAsStream("/data/estructuras_mobs/worldgen/" + path + ".json")) {
            return JsonParser.parseString(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static ResourceLocation modId(String id) {
        return ResourceLocation.fromNamespaceAndPath(EstructurasMobsMod.MOD_ID, id);
    }

    /**
     * Overworld ids come first, then End ids, each in list order.
     */
    private static List<String> concat() {
        return java.util.stream.Stream.concat(OVERWORLD.stream(), END.stream()).toList();
    }
}
