/*
 * Stand-in for com.gu option's Option (not served by a registry here): a value that may be absent,
 * with the members dirchooser 3.2 calls (option, some, none, get, foreach).
 */
package com.gu.option;

import java.util.NoSuchElementException;

public class Option<T> {
    private static final Option<Object> NONE = new Option<>(null);
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public static <T> Option<T> some(T value) {
        if (value == null) throw new NullPointerException("some(null)");
        return new Option<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public T get() {
        if (value == null) throw new NoSuchElementException("none");
        return value;
    }

    public void foreach(UnitFunction<T> function) {
        if (value != null) function.apply(value);
    }
}
