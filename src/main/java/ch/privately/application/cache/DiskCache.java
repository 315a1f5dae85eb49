/*
 * Wraps a DiskLruCache in a named folder under the app's cache dir, with one value per key and a
 * size limit given by the subclass. openCache opens it lazily and again whenever it has been
 * closed. put lets the subclass write the entry, then commits or aborts and flushes the journal.
 * Errors are logged and swallowed, so a failed write leaves nothing stored and a failed read looks
 * like a miss.
 */
package ch.privately.application.cache;

import android.content.Context;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * A DiskLruCache of values under the app's cache folder. Subclasses write one value per entry and
 * read it back themselves.
 */
public abstract class DiskCache<T> {

    private static final String TAG = "DiskCache";

    private final File directory;
    /**
     * The maximum total size passed to DiskLruCache.open; older entries are evicted beyond it.
     */
    private final int capacity;
    private DiskLruCache cache;

    protected DiskCache(Context context, String name, int capacity) {
        this.directory = new File(context.getCacheDir(), name);
        this.capacity = capacity;
    }

    protected synchronized DiskLruCache openCache() throws IOException {
        if (cache == null || cache.isClosed()) {
            // App version 1 and one value per entry, which is why entries are always read and
            // written at index 0.
            cache = DiskLruCache.open(directory, 1, 1, capacity);
        }
        return cache;
    }

    /**
     * Writes the value into entry 0 of the editor. Returning false drops the entry.
     */
    protected abstract boolean write(T value, DiskLruCache.Editor editor) throws IOException;

    public void put(String key, T value) {
        DiskLruCache.Editor editor = null;
        try {
            editor = openCache().edit(key);
            if (editor == null) {
                // Another edit of the same entry is in progress.
                return;
            }
            if (write(value, editor)) {
                editor.commit();
            } else {
                editor.abort();
            }
            // Flushing writes the journal now, so the committed entry is still known after the
            // process dies.
            openCache().flush();
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + key, e);
            // An editor that was already committed or aborted throws on abort, which abortQuietly
            // ignores.
            abortQuietly(editor);
        }
    }

    private static void abortQuietly(DiskLruCache.Editor editor) {
        try {
            if (editor != null) {
                editor.abort();
            }
        } catch (IOException | IllegalStateException ignored) {
        }
    }

    public void remove(String key) {
        try {
            openCache().remove(key);
        } catch (IOException e) {
            Log.e(TAG, "Cannot remove " + key, e);
        }
    }

    public boolean has(String key) {
        try {
            final DiskLruCache.Snapshot snapshot = openCache().get(key);
            if (snapshot == null) {
                return false;
            }
            // The snapshot holds open streams of the entry, so it is closed even though only its
            // presence is asked.
            snapshot.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + key, e);
            return false;
        }
    }

    /**
     * Deletes every entry; the cache opens again, empty, on its next use.
     */
    public synchronized void clear() {
        try {
            // delete closes the cache and removes its whole folder with every entry.
            openCache().delete();
        } catch (IOException e) {
            Log.e(TAG, "Cannot clear " + directory, e);
        }
        // With the field null, openCache opens a new, empty cache on the next call.
        cache = null;
    }
}
