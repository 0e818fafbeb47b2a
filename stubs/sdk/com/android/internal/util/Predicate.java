/*
 * Stand-in for an Android-internal interface that Fresco 0.9 loads and SDK 35 no longer ships.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
