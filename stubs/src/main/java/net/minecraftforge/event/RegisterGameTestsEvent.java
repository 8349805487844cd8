// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.event;

import java.util.Set;

import net.minecraftforge.eventbus.api.Event;

public class RegisterGameTestsEvent extends Event {
    private final Set<Class<?>> gameTestClasses;

    public RegisterGameTestsEvent(Set<Class<?>> gameTestClasses) {
        this.gameTestClasses = gameTestClasses;
    }

    public void register(Class<?> testClass) {
        this.gameTestClasses.add(testClass);
    }
}
