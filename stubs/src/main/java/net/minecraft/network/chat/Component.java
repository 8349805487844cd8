// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    /** The text a player sees: the translation of the key, or the key itself when no language file holds it. */
    String getString();
}
