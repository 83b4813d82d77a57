// Stand-in for the host platform's view model property (see README, stubs/).
package com.garvozo.ignition.designer.mvvm;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A value of a view model: keeps the last submission and tells subscribers of each one.
 *
 * @param <T> the value's type
 */
public class PropertyPublisher<T> implements PropertyPublisherReadOnly<T> {

    private final List<Consumer<Emission<T>>> subscribers = new CopyOnWriteArrayList<>();
    private volatile Emission<T> last;

    public PropertyPublisher(T initialValue) {
        last = new Emission<>(initialValue, State.VALUE, null);
    }

    public void submit(T value) {
        emit(new Emission<>(value, State.VALUE, null));
    }

    /**
     * Submits the value only when it differs from the last one.
     *
     * @return whether it differed and was submitted
     */
    public boolean submitDistinct(T value) {
        if (Objects.equals(value, last.value())) {
            return false;
        }
        submit(value);
        return true;
    }

    /**
     * Submits a value that stands while the real one loads.
     */
    public void submitLoading(T value) {
        emit(new Emission<>(value, State.LOADING, null));
    }

    /**
     * Tells subscribers of a problem; the last value stays.
     */
    public void submitWarning(String message) {
        emit(new Emission<>(last.value(), State.WARNING, message));
    }

    @Override
    public T lastEmission() {
        return last.value();
    }

    @Override
    public Runnable subscribe(Consumer<Emission<T>> subscriber) {
        subscribers.add(subscriber);
        subscriber.accept(last);
        return () -> subscribers.remove(subscriber);
    }

    /**
     * A view of this publisher without the submit methods.
     */
    public PropertyPublisherReadOnly<T> readOnly() {
        PropertyPublisher<T> publisher = this;
        return new PropertyPublisherReadOnly<>() {
            @Override
            public T lastEmission() {
                return publisher.lastEmission();
            }

            @Override
            public Runnable subscribe(Consumer<Emission<T>> subscriber) {
                return publisher.subscribe(subscriber);
            }
        };
    }

    private void emit(Emission<T> emission) {
        last = emission;
        subscribers.forEach(subscriber -> subscriber.accept(emission));
    }
}
