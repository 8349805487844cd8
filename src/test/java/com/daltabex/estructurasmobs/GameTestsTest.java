/*
 * Loads the mod, runs every registered game test class through the runner with its report captured
 * in memory, and requires zero failures and a final summary line of exactly five passes.
 */
package com.daltabex.estructurasmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class GameTestsTest {
    @Test
    void theRunnerRunsAllFiveRegisteredGameTestsAndTheyPass() {
        ModLoader loader = ModLoader.load(TestHost.load());
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int failed = GameTestRunner.runAll(loader.getGameTestClasses(), new PrintStream(out, true, StandardCharsets.UTF_8));

        String report = out.toString(StandardCharsets.UTF_8);
        assertEquals(0, failed, report);
        // The reduce keeps the last line of the stripped report; an empty report gives "" and
        // fails the assertion.
        assertEquals("5 passed, 0 failed", report.strip().lines().reduce((first, last) -> last).orElse(""));
    }
}
