// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class LanternBlock {
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;

    private LanternBlock() {
    }
}
