/* Stand-in for Fabric API's Event: keeps listeners in order; its invoker calls each. */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** Host side: the invoker is made once over the live listener list. */
    public Event(Function<List<T>, T> invokerOverListeners) { invoker = invokerOverListeners.apply(listeners); }

    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }
}
