// Stand-in for Forge (the host is not available here): only what the mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /**
     * Listeners run only in the order they were added, since this stub has no priorities; Forge
     * also orders them by the EventPriority given in SubscribeEvent.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // A lambda keeps no parameter type at run time, so an event of another type is told apart by the
        // cast failing at the lambda's own entry, a hidden frame right under post().
        this.listeners.add(new Listener(null, consumer));
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        this.listeners.add(new Listener(eventType, consumer));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            this.listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(receiver, event);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(exception.getCause());
                }
            }));
        }
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public boolean post(Event event) {
        for (Listener listener : this.listeners) {
            if (listener.eventType() != null) {
                if (listener.eventType().isInstance(event)) {
                    ((Consumer) listener.consumer()).accept(event);
                }
                continue;
            }
            try {
                ((Consumer) listener.consumer()).accept(event);
            } catch (ClassCastException exception) {
                StackTraceElement[] trace = exception.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) {
                    throw exception;
                }
            }
        }
        // This is always false because the stub's events cannot be canceled, while Forge's post
        // returns whether the event was canceled.
        return false;
    }

    private record Listener(Class<?> eventType, Consumer<?> consumer) {
    }
}
