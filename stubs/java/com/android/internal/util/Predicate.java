/* Stand-in for the hidden framework interface com.android.internal.util.Predicate, which a device
 * has and android-all 35 lacks; ACRA 4.9.2 needs it at start under Robolectric. */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
