// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String key) {
        this.key = key;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.style.add(formatting);
        return this;
    }

    public String getKey() {
        return this.key;
    }

    public List<ChatFormatting> getStyle() {
        return List.copyOf(this.style);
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
