// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A loot table read from data/<namespace>/loot_table/<path>.json on the classpath. Only what the mod's own
 * tables use: pools with a fixed number of rolls, the entity_properties condition on the opening player
 * and weighted item entries. A table that isn't on the classpath (the game's own) yields nothing.
 */
public final class LootTable {
    private static final LootTable EMPTY = new LootTable(new JsonArray());
    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    public static LootTable load(ResourceKey<LootTable> key) {
        ResourceLocation id = key.location();
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream stream = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                return EMPTY;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public List<ItemStack> roll(RandomSource random, Player player) {
        List<ItemStack> stacks = new ArrayList<>();
        for (JsonElement element : this.pools) {
            JsonObject pool = element.getAsJsonObject();
            if (!conditionsHold(pool, player)) {
                continue;
            }
            JsonArray entries = pool.getAsJsonArray("entries");
            int totalWeight = 0;
            for (JsonElement entry : entries) {
                totalWeight += weight(entry.getAsJsonObject());
            }
            for (int roll = 0; roll < pool.get("rolls").getAsInt() && totalWeight > 0; roll++) {
                int pick = random.nextInt(totalWeight);
                for (JsonElement entry : entries) {
                    pick -= weight(entry.getAsJsonObject());
                    if (pick < 0) {
                        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString()));
                        stacks.add(new ItemStack(item));
                        break;
                    }
                }
            }
        }
        return stacks;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static boolean conditionsHold(JsonObject pool, Player player) {
        if (!pool.has("conditions")) {
            return true;
        }
        for (JsonElement element : pool.getAsJsonArray("conditions")) {
            String condition = element.getAsJsonObject().get("condition").getAsString();
            if (!condition.equals("minecraft:entity_properties")) {
                throw new UnsupportedOperationException("Loot condition not in the stand-in: " + condition);
            }
            // With an empty predicate the condition holds whenever there is an entity: the opening player.
            if (player == null) {
                return false;
            }
        }
        return true;
    }
}
