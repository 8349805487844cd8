// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class LeavesBlock {
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;

    private LeavesBlock() {
    }
}
