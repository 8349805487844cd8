package com.daltabex.estructurasmobs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
}
