// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.gametest.framework;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** Runs game tests: each @GameTest method in a fresh flat overworld, passing when it succeeds without an assertion failing. */
public final class GameTestRunner {
    private static final BlockPos TEST_ORIGIN = new BlockPos(0, 64, 0);

    private GameTestRunner() {
    }

    /** Prints each test's result and the closing line "N passed, N failed"; returns the number failed. */
    public static int runAll(Collection<Class<?>> testClasses, PrintStream out) {
        int passed = 0;
        int failed = 0;
        for (Class<?> testClass : testClasses) {
            Method[] methods = testClass.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                if (!method.isAnnotationPresent(GameTest.class)) {
                    continue;
                }
                String name = testClass.getSimpleName().toLowerCase() + "." + method.getName().toLowerCase();
                String failure = run(method);
                if (failure == null) {
                    passed++;
                    out.println(name + ": passed");
                } else {
                    failed++;
                    out.println(name + ": FAILED: " + failure);
                }
            }
        }
        out.println(passed + " passed, " + failed + " failed");
        return failed;
    }

    private static String run(Method method) {
        GameTestHelper helper = new GameTestHelper(new ServerLevel(Level.OVERWORLD, FlatLevelGeneratorSettings.GROUND, 0L), TEST_ORIGIN);
        try {
            method.setAccessible(true);
            method.invoke(null, helper);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            return cause instanceof GameTestAssertException ? cause.getMessage() : cause.toString();
        } catch (ReflectiveOperationException exception) {
            return exception.toString();
        }
        return helper.hasSucceeded() ? null : "the test ended without succeeding";
    }
}
