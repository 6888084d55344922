/** Stand-in for AndroidEventBus's ThreadMode: where a subscriber method is run. */
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main (UI) thread; the default. */
    MAIN,
    /** On the thread that posts the event. */
    POST,
    /** On a worker thread. */
    ASYNC
}
