// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class BedBlock {
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    private BedBlock() {
    }
}
