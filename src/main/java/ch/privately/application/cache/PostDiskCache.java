/*
 * Stores posts as JSON text: write serializes the whole Post with one shared Gson into entry 0,
 * and get parses it back, returning null on any read or parse failure. Instances are made through
 * the Builder, which gathers the context, the cache folder name and the capacity before build.
 */
package ch.privately.application.cache;

import android.content.Context;
import android.util.Log;

import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.application.feed.Post;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;

/**
 * Disk cache of posts, stored as JSON.
 */
public class PostDiskCache extends DiskCache<Post> {

    /**
     * A post keeps its comments in its own list, which hides the comments array it was built from.
     */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            // Only the field named comments that ImagesResponse.Image declares is skipped; a
            // comments field in any other class is still written.
            return field.getDeclaringClass() == ImagesResponse.Image.class && field.getName().equals("comments");
        }

        @Override
        public boolean shouldSkipClass(Class<?> klass) {
            // No class is excluded as a whole.
            return false;
        }
    }).create();

    protected PostDiskCache(Context context, String name, int capacity) {
        super(context, name, capacity);
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    @Override
    protected boolean write(Post post, DiskLruCache.Editor editor) throws IOException {
        // Always true, so put never aborts here; a null post is written as the JSON text null,
        // which get reads back as null.
        editor.set(0, gson.toJson(post));
        return true;
    }

    /**
     * Null on a miss or when the entry cannot be read.
     */
    public Post get(String key) {
        try {
            final DiskLruCache.Snapshot snapshot = openCache().get(key);
            if (snapshot == null) {
                return null;
            }
            try {
                // RuntimeException in the catch covers Gson's parse errors on text that does not
                // parse as a Post.
                return gson.fromJson(snapshot.getString(0), Post.class);
            } finally {
                // Closed in finally, so a parse error does not leave the entry's stream open.
                snapshot.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e("PostDiskCache", "Cannot read post " + key, e);
            return null;
        }
    }

    public static class Builder {
        private Context context;
        private String name;
        private int capacity;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCapacity(int capacity) {
            this.capacity = capacity;
            return this;
        }

        /**
         * Nothing is checked; unset fields keep their defaults, a capacity of 0 included.
         */
        public PostDiskCache build() {
            return new PostDiskCache(context, name, capacity);
        }
    }
}
