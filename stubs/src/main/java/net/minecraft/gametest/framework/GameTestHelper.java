// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A game test's view of its level: positions relative to the test's origin, assertions and the result. */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return this.level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return this.origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void succeed() {
        this.succeeded = true;
    }

    public boolean hasSucceeded() {
        return this.succeeded;
    }

    /** A player standing at the test's origin, in the given game mode. */
    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(this.level);
        player.moveTo(this.origin.getX() + 0.5D, this.origin.getY(), this.origin.getZ() + 0.5D, 0.0F, 0.0F);
        return player;
    }
}
