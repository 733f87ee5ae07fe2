/*
 * Guava lookups that accept a null iterable. tryFind then returns an absent Optional, and any
 * returns false. Otherwise both hand the call to Guava's Iterables unchanged.
 */
package com.mivitra.taxi.library.util;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/**
 * Guava's Iterables lookups, taking a null iterable as an empty one.
 */
public class IterableUtil {

    public static <T> Optional<T> tryFind(Iterable<T> iterable, Predicate<? super T> predicate) {
        if (iterable == null) {
            return Optional.absent();
        }
        return Iterables.tryFind(iterable, predicate);
    }

    public static <T> boolean any(Iterable<T> iterable, Predicate<? super T> predicate) {
        // && short-circuits, so for a null iterable neither Guava nor the predicate is called.
        return iterable != null && Iterables.any(iterable, predicate);
    }
}
