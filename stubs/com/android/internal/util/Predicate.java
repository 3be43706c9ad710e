// Stand-in for a hidden interface of the Android framework (the host): Fresco 1.5.0 links against
// it and SDK 35 no longer has it, so without it Fresco.initialize fails.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
