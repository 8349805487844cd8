// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Puts back the default, with its comment, of each value that is missing or not valid; returns how many. */
    int correct(CommentedConfig config);

    /** From now on the values read from this config. */
    void acceptConfig(CommentedConfig config);
}
