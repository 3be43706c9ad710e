// Stands in for a part of the host: the hidden framework interface com.android.internal.util.Predicate,
// which Fresco 1.5.0 links against and which the Android 15 framework no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
