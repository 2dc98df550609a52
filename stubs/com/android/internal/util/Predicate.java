package com.android.internal.util;

/**
 * Stand-in for the Android platform interface that Fresco 0.x's fbcore still refers to: it is gone
 * from newer platforms, and the SDK 35 host lacks it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
