// Stand-in for Forge's EventBus: register() subscribes @SubscribeEvent methods (static ones for a
// Class, instance ones for an object); post() calls each whose parameter type the event is.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * Registering the same target twice adds its handlers again, so they run twice per event;
     * Forge ignores a repeated registration.
     */
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)
                    || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad event handler " + method);
            }
            listeners.add(new Listener(statics ? null : target, method));
        }
    }

    /** Returns whether the event ended up canceled. */
    public boolean post(Event event) {
        // Handlers run in registration order with no priorities, and canceling does not stop later
        // ones; Forge sorts by priority and skips handlers without receiveCanceled once canceled.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (!listener.accepts(event)) {
                continue;
            }
            try {
                listener.method.invoke(listener.owner, event);
            } catch (InvocationTargetException exception) {
                Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static final class Listener {
        private final Object owner;
        private final Method method;

        private Listener(Object owner, Method method) {
            this.owner = owner;
            this.method = method;
        }

        private boolean accepts(Event event) {
            if (!method.getParameterTypes()[0].isInstance(event)) {
                return false;
            }
            // A generic handler such as Register<Item> only hears events about that type.
            Type parameter = method.getGenericParameterTypes()[0];
            if (event instanceof GenericEvent && parameter instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) parameter).getActualTypeArguments()[0];
                Type wanted = argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument;
                return !(wanted instanceof Class) || wanted == ((GenericEvent<?>) event).getGenericType();
            }
            return true;
        }
    }
}
