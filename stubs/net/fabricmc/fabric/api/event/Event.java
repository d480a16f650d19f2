// Stand-in for Fabric's Event, not the loader: the invoker calls every registered handler in order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T>{
 private final List<T> handlers=new ArrayList<>();
 private final T invoker;
 public Event(Function<List<T>,T> invokerFactory){invoker=invokerFactory.apply(handlers);}
 public void register(T handler){handlers.add(handler);}
 public T invoker(){return invoker;}
}
