// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.fml.config;

/** A config a mod registered: its side, its spec and its file name under config/. */
public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec<?> spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return this.type;
    }

    public IConfigSpec<?> getSpec() {
        return this.spec;
    }

    public String getFileName() {
        return this.fileName;
    }
}
