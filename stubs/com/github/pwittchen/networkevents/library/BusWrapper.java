/*
 * Stand-in for NetworkEvents' BusWrapper: the event bus that NetworkEvents posts to.
 */
package com.github.pwittchen.networkevents.library;

public interface BusWrapper {

    void register(Object object);

    void unregister(Object object);

    void post(Object event);
}
