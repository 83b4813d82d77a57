// Stand-in for the host platform's read-only view model property (see README, stubs/).
package com.garvozo.ignition.designer.mvvm;

import java.util.function.Consumer;

/**
 * A value that tells its subscribers each time it is submitted.
 *
 * @param <T> the value's type
 */
public interface PropertyPublisherReadOnly<T> {

    /**
     * What an emission is: a plain value, a value while loading, or a warning about the last value.
     */
    enum State { VALUE, LOADING, WARNING }

    /**
     * One submission: the value, its state and, for a warning, the message.
     */
    record Emission<T>(T value, State state, String message) {
    }

    /**
     * The last value submitted.
     */
    T lastEmission();

    /**
     * Tells the subscriber the last emission at once, then every later one.
     *
     * @return a Runnable that ends the subscription
     */
    Runnable subscribe(Consumer<Emission<T>> subscriber);
}
