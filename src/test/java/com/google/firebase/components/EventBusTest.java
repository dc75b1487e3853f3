/*
 * Checks the event bus under test, built with a default executor, through logging executors and
 * handlers. Each executor writes its name to the log and then runs the delivery on the calling
 * thread. Each handler writes its name and the payload. The log thus shows, in order, which
 * executor carried each event to which handler.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class EventBusTest {

    private final List<String> log = new ArrayList<>();
    /**
     * Handlers subscribed without their own executor are expected to run on this one, logged as
     * "default".
     */
    private final o bus = new o(executor("default"));

    private Executor executor(String name) {
        // Runs the command at once, so deliveries finish inside publish or the flush and the log
        // can be read right after.
        return command -> {
            log.add(name);
            command.run();
        };
    }

    private EventHandler<Object> handler(String name) {
        return event -> log.add(name + " got " + event.getPayload());
    }

    @Test
    public void holdsEventsUntilReleasedThenDeliversEachToItsTypesHandlersOnTheirExecutors() {
        bus.subscribe(String.class, executor("strings"), handler("s"));
        bus.subscribe(Integer.class, handler("i"));
        bus.publish(new Event<>(String.class, "one"));
        bus.publish(new Event<>(Integer.class, 2));
        // Before publishing is enabled, published events are held and none reaches a handler.
        assertEquals(List.of(), log);

        bus.enablePublishingAndFlushPending();
        // The flush delivers the held events in publish order, each on its subscriber's executor.
        // A second flush finds nothing left, so the log stays at four entries.
        assertEquals(List.of("strings", "s got one", "default", "i got 2"), log);
        bus.enablePublishingAndFlushPending();
        assertEquals(4, log.size());

        // Once publishing is enabled, publish delivers right away.
        bus.publish(new Event<>(String.class, "three"));
        assertEquals(List.of("strings", "s got three"), log.subList(4, 6));
    }

    @Test
    public void subscribingAgainReplacesTheExecutorAndUnsubscribeStopsDelivery() {
        EventHandler<Object> handler = handler("h");
        bus.enablePublishingAndFlushPending();
        bus.subscribe(String.class, executor("first"), handler);
        // Subscribing the same handler for the same type again replaces the first executor, so one
        // event yields one delivery, through "second".
        bus.subscribe(String.class, executor("second"), handler);
        bus.publish(new Event<>(String.class, "x"));
        assertEquals(List.of("second", "h got x"), log);

        bus.unsubscribe(String.class, handler);
        bus.publish(new Event<>(String.class, "y"));
        // After unsubscribe a String event reaches nobody, and a Long event has no subscriber at
        // all, so the log stays at two entries.
        bus.publish(new Event<>(Long.class, 1L));
        assertEquals(2, log.size());
    }

    @Test
    public void refusesNullArguments() {
        // Each null argument, whether the event, the type, the executor or the handler, is
        // expected to be refused with a NullPointerException.
        assertThrows(NullPointerException.class, () -> bus.publish(null));
        assertThrows(NullPointerException.class, () -> bus.subscribe(null, handler("h")));
        assertThrows(NullPointerException.class, () -> bus.subscribe(String.class, null, handler("h")));
        assertThrows(NullPointerException.class, () -> bus.subscribe(String.class, null));
        assertThrows(NullPointerException.class, () -> bus.unsubscribe(String.class, null));
    }
}
