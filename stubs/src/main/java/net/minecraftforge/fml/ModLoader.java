// Stand-in for Forge's loader (the host is not available here): FML's part, in one class.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterGameTestsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mods that META-INF/mods.toml names on the classpath, as FML does: constructs each @Mod class
 * with its own event bus, subscribes its @Mod.EventBusSubscriber classes, fires registration, loads its
 * configs from config/ under the game directory, and collects its game tests. Like the game, it loads
 * the mods once per process; a later call only loads the config files again, from its game directory.
 */
public final class ModLoader {
    private static ModLoader loaded;

    static {
        // Config files keep the order in which the spec defines its values.
        Config.setInsertionOrderPreserved(true);
    }

    private final List<String> modIds;
    private final List<ModConfig> configs;
    private final List<IEventBus> modBuses;
    private final Set<Class<?>> gameTestClasses;

    private ModLoader(List<String> modIds, List<ModConfig> configs, List<IEventBus> modBuses) {
        this.modIds = modIds;
        this.configs = configs;
        this.modBuses = modBuses;
        this.gameTestClasses = new LinkedHashSet<>();
    }

    public static synchronized ModLoader load(Path gameDir) {
        if (loaded == null) {
            loaded = construct();
            loaded.loadConfigs(gameDir);
            loaded.gameTests();
        } else {
            loaded.loadConfigs(gameDir);
        }
        return loaded;
    }

    private static ModLoader construct() {
        List<String> modIds = new ArrayList<>();
        List<ModConfig> configs = new ArrayList<>();
        List<IEventBus> modBuses = new ArrayList<>();
        try {
            Enumeration<URL> descriptors = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (descriptors.hasMoreElements()) {
                URL descriptor = descriptors.nextElement();
                List<Class<?>> classes = classesBeside(descriptor);
                for (String modId : modIdsIn(descriptor)) {
                    IEventBus modBus = new EventBus();
                    FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBus);
                    for (Class<?> type : classes) {
                        Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                        if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                            (subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE ? MinecraftForge.EVENT_BUS : modBus).register(type);
                        }
                    }
                    construct(modId, classes, context);
                    modIds.add(modId);
                    modBuses.add(modBus);
                    configs.addAll(context.getConfigs());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            modBuses.forEach(bus -> bus.post(new RegisterEvent(registry)));
        }
        Set<String> namespaces = new LinkedHashSet<>(modIds);
        namespaces.add("minecraft");
        Language.load(namespaces);
        return new ModLoader(List.copyOf(modIds), List.copyOf(configs), List.copyOf(modBuses));
    }

    private void gameTests() {
        this.modBuses.forEach(bus -> bus.post(new RegisterGameTestsEvent(this.gameTestClasses)));
    }

    private static void construct(String modId, List<Class<?>> classes, FMLJavaModLoadingContext context) {
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                try {
                    Constructor<?> constructor = type.getConstructor(FMLJavaModLoadingContext.class);
                    constructor.newInstance(context);
                    return;
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Failed to construct mod " + modId, exception);
                }
            }
        }
        throw new IllegalStateException("No @Mod class for the modId " + modId + " that mods.toml names");
    }

    private static List<String> modIdsIn(URL descriptor) throws IOException {
        try (InputStream stream = descriptor.openStream()) {
            Config toml = TomlFormat.instance().createParser().parse(stream);
            List<Config> mods = toml.get("mods");
            List<String> ids = new ArrayList<>();
            for (Config mod : mods) {
                ids.add(mod.get("modId"));
            }
            return ids;
        }
    }

    /** The classes in the jar or folder that holds this mods.toml. */
    private static List<Class<?>> classesBeside(URL descriptor) throws IOException {
        List<String> names = new ArrayList<>();
        // Each class is found by loading it, uninitialized, through the class loader, whereas FML
        // reads annotations from scanned bytecode without loading the classes.
        if (descriptor.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) descriptor.openConnection()).getJarFile()) {
                for (JarEntry entry : jar.stream().toList()) {
                    names.add(entry.getName());
                }
            }
        } else {
            Path root;
            try {
                root = Path.of(descriptor.toURI()).getParent().getParent();
            } catch (URISyntaxException exception) {
                throw new IOException(exception);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(file -> names.add(root.relativize(file).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith(".class") && !name.endsWith("module-info.class")) {
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, ModLoader.class.getClassLoader()));
                } catch (ClassNotFoundException exception) {
                    throw new IOException(exception);
                }
            }
        }
        return classes;
    }

    /** Reads each config from config/<file name>, writing defaults with comments where a value is missing or out of range. */
    public void loadConfigs(Path gameDir) {
        for (ModConfig config : this.configs) {
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            try {
                Files.createDirectories(file.getParent());
                CommentedConfig data = Files.exists(file)
                    ? TomlFormat.instance().createParser().parse(Files.readString(file))
                    : TomlFormat.newConfig();
                config.getSpec().correct(data);
                Files.writeString(file, TomlFormat.instance().createWriter().writeToString(data));
                config.getSpec().acceptConfig(data);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    public List<String> getModIds() {
        return this.modIds;
    }

    public Set<Class<?>> getGameTestClasses() {
        return this.gameTestClasses;
    }
}
