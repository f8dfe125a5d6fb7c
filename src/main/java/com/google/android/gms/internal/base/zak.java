package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import android.util.LruCache;

/**
 * Holds at most 10 drawables; the limit is passed to LruCache.
 */
public final class zak extends LruCache<Object, Drawable> {
    public zak() {
        super(10);
    }
}
