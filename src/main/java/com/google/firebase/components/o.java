package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Sends each published value to every handler registered under the value's class key, each on its
 * own executor; values published before a() are queued, not dropped.
 */
class o implements Subscriber, Publisher {
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a;
    // Holds events published before a() is called; null once they have been delivered.
    private Queue<Event<?>> b;
    private final Executor c;

    o(Executor executor) {
        this.a = new HashMap();
        this.b = new ArrayDeque();
        this.c = executor;
    }

    /**
     * Returns the live entry set of the concurrent map, which can be iterated outside the lock
     * without ConcurrentModificationException; empty when nothing is registered for that key.
     */
    private synchronized Set<Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = (Map)this.a.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    /**
     * The queue is taken and nulled under the lock but replayed outside it, so the replay happens
     * once, in publish order, and no handler runs while this monitor is held.
     */
    final void a() {
        Queue queue = null;
        synchronized (this){
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            }
        }

        if (queue != null) {
            Iterator iterator = queue.iterator();

            while(iterator.hasNext()) {
                Event<?> event = (Event)iterator.next();
                this.publish(event);
            }
        }

    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        // Checked under the same lock as the swap in a(), so a value is either queued or
        // delivered, never lost in between.
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }

        Iterator iterator = this.b(event).iterator();

        while(iterator.hasNext()) {
            Entry<EventHandler<Object>, Executor> entry = (Entry)iterator.next();
            Executor executor = (Executor)entry.getValue();
            executor.execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }

    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        this.subscribe(type, this.c, handler);
    }

    /**
     * Registering the same handler again replaces its executor instead of adding a second entry.
     */
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap)this.a.get(type)).put(handler, executor);
    }

    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.a.containsKey(type)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.a.get(type);
            handlers.remove(handler);
            if (handlers.isEmpty()) {
                this.a.remove(type);
            }
        }
    }

}
