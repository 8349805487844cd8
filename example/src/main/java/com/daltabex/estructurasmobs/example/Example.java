package com.daltabex.estructurasmobs.example;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Does the host's part and no more: loads the mod through the loader in a game directory, makes a flat
 * overworld and runs the one job named on the command line.
 * Usage: [--gameDir DIR] load
 */
public final class Example {
    private static final String MOD_ID = "estructuras_mobs";

    private Example() {
    }

    public static void main(String[] arguments) {
        List<String> args = List.of(arguments);
        Path gameDir = Path.of("").toAbsolutePath();
        if (args.size() >= 2 && args.get(0).equals("--gameDir")) {
            gameDir = Path.of(args.get(1));
            args = args.subList(2, args.size());
        }
        ModLoader loader = ModLoader.load(gameDir);
        ServerLevel level = new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 0L);
        String job = args.isEmpty() ? "load" : args.get(0);
        switch (job) {
            case "load" -> {
                System.out.println("Loaded " + loader.getModIds() + "; config in " + gameDir.resolve("config"));
                System.out.println("features: " + count(ForgeRegistries.FEATURES.getKeys()));
                System.out.println("spawner items: " + count(ForgeRegistries.ITEMS.getKeys()));
                System.out.println("structure types: " + count(BuiltInRegistries.STRUCTURE_TYPE.keySet()));
                System.out.println("game test classes: " + loader.getGameTestClasses());
            }
            default -> {
                System.err.println("Unknown job " + job + "; jobs: load");
                System.exit(2);
            }
        }
    }

    private static long count(Iterable<ResourceLocation> keys) {
        long count = 0;
        for (ResourceLocation key : keys) {
            count += key.getNamespace().equals(MOD_ID) ? 1 : 0;
        }
        return count;
    }
}
