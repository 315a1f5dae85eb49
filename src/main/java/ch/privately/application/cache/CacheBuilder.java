/*
 * Fluent builder that collects a context, a cache name and a capacity, then constructs a
 * BitmapCache from them. Each setter returns this so that calls can be chained. Fields never set
 * are passed on as null, or 0 for capacity.
 */
package ch.privately.application.cache;

import android.content.Context;

public class CacheBuilder {

    private Context context;
    private String name;
    private int capacity;


    public CacheBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public CacheBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public CacheBuilder setCapacity(int capacity) {
        this.capacity = capacity;
        return this;
    }

    public BitmapCache build() {
        return new BitmapCache(context, name, capacity);
    }
}
