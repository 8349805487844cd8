package com.daltabex.estructurasmobs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.fml.ModLoader;

/** Loads the mod through the stand-in loader, with its config in a fresh game directory. */
public final class TestHost {
    private TestHost() {
    }

    public static Path load() {
        try {
            Path gameDir = Files.createTempDirectory("estructuras_mobs");
            ModLoader.load(gameDir);
            return gameDir;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Loads the mod with one value of its config file edited, as a player would edit it. */
    public static void loadWith(String key, Object value) {
        Path gameDir = load();
        Path file = gameDir.resolve("config").resolve("estructuras_mobs-common.toml");
        try {
            String text = Files.readString(file);
            Matcher line = Pattern.compile("(?m)^(\\s*" + key + " = ).*$").matcher(text);
            if (!line.find()) {
                throw new IllegalArgumentException("No config value " + key);
            }
            Files.writeString(file, line.replaceFirst("$1" + Matcher.quoteReplacement(String.valueOf(value))));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        ModLoader.load(gameDir);
    }
}
