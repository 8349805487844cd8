// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** en_us translations read from assets/<namespace>/lang/en_us.json of every namespace the loader names. */
public final class Language {
    /**
     * Starts with no translations, so every key reads as itself until load runs, unlike the game,
     * whose default instance already holds the built-in en_us strings.
     */
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Loads the language files of these namespaces from the classpath. */
    public static synchronized void load(Iterable<String> namespaces) {
        Map<String, String> all = new HashMap<>();
        for (String namespace : namespaces) {
            all.putAll(read(namespace));
        }
        instance = new Language(Collections.unmodifiableMap(all));
    }

    private static Map<String, String> read(String namespace) {
        Map<String, String> translations = new HashMap<>();
        try {
            Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        translations.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return translations;
    }

    public String getOrDefault(String key) {
        return this.translations.getOrDefault(key, key);
    }
}
