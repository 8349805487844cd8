// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;

    MutableComponent(String key) {
        this.key = key;
    }

    /** Formatting changes how the text looks, not what it says, so nothing here keeps it. */
    public MutableComponent withStyle(ChatFormatting formatting) {
        return this;
    }

    @Override
    public String getString() {
        return Language.getInstance().getOrDefault(this.key);
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
