/*
 * Single-method hook for handing back a value produced asynchronously;
 * CacheManager.loadBitmapAsync passes a bitmap or null.
 */
package ch.privately.application.feed;

public interface Callback<T> {
    public void onResult( T bitmap );
}
