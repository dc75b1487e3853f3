/*
 * Dispatches events by their getType() class: subscribe records handler-to-executor pairs in a map
 * per type, and publish looks that map up and posts one task per handler to that handler's
 * executor. Until enablePublishingAndFlushPending runs, publish only appends to pendingEvents;
 * that call takes the queue under the lock, sets the field to null and republishes the queued
 * events in arrival order. Registration and lookup are synchronized on this object, but the loop
 * in publish runs outside the lock over a ConcurrentHashMap entry set, so a handler added or
 * removed meanwhile may or may not be called.
 */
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
 * own executor; values published before enablePublishingAndFlushPending() are queued, not dropped.
 */
class o implements Subscriber, Publisher {
    /**
     * Each value maps handlers to their executors; unsubscribe drops a type's entry once it holds
     * no handlers.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap;
    // Holds events published before enablePublishingAndFlushPending() is called; null once they have been delivered.
    private Queue<Event<?>> pendingEvents;
    /**
     * Used for every subscription made without an explicit executor.
     */
    private final Executor defaultExecutor;

    o(Executor executor) {
        this.handlerMap = new HashMap<>();
        this.pendingEvents = new ArrayDeque<>();
        this.defaultExecutor = executor;
    }

    /**
     * Returns the map's live entry set, not a copy, so the caller iterates it after this lock is
     * released.
     */
    private synchronized Set<Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    /**
     * A second call finds pendingEvents null and does nothing; while the flush runs, events
     * published by other threads go straight to handlers and may arrive before queued ones.
     */
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> queue = null;
        synchronized (this){
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            }
        }

        if (queue != null) {
            Iterator<Event<?>> iterator = queue.iterator();

            while(iterator.hasNext()) {
                Event<?> event = iterator.next();
                this.publish(event);
            }
        }

    }

    public void publish(Event<?> event) {
        // A null event is rejected before it can be queued or dispatched.
        Preconditions.checkNotNull(event);
        // Checked under the same lock as the swap in enablePublishingAndFlushPending(), so a value is either queued or
        // delivered, never lost in between.
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }

        Iterator<Entry<EventHandler<Object>, Executor>> iterator = this.getHandlers(event).iterator();

        while(iterator.hasNext()) {
            Entry<EventHandler<Object>, Executor> entry = iterator.next();
            Executor executor = entry.getValue();
            // Each handler gets a separate task, so one slow handler does not hold up the others
            // on different executors.
            executor.execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }

    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        this.subscribe(type, this.defaultExecutor, handler);
    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // The first subscription for a type creates its map; subscribing the same handler again
        // only replaces its executor.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap)this.handlerMap.get(type)).put(handler, executor);
    }

    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.handlerMap.containsKey(type)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(type);
            handlers.remove(handler);
            // Removing the empty map lets getHandlers return the empty set for this type.
            if (handlers.isEmpty()) {
                this.handlerMap.remove(type);
            }
        }
    }

}
