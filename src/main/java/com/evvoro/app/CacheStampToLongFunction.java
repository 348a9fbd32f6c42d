/*
 * Reads the saved-at time of a CreatorProfileCache.CacheStamp as a long, for APIs that take a
 * ToLongFunction; any other argument type throws ClassCastException.
 */
package com.evvoro.app;

import java.util.function.ToLongFunction;

public final class CacheStampToLongFunction implements ToLongFunction {
    @Override
    public final long applyAsLong(Object obj) {
        return CreatorProfileCache.savedAtOf((CreatorProfileCache.CacheStamp) obj);
    }
}
