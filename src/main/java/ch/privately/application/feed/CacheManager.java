/*
 * Keeps posts and their bitmaps in two tiers, size-bounded Guava caches in memory backed by disk
 * caches, plus thumbnails held in memory only, all behind one enum instance. init must run before
 * any other method, because every cache field is null until then. Reads try memory first and then
 * disk. Writes go to both tiers. remove and clearAll empty both tiers, while clearMemory and
 * onLowMemory drop only the memory tiers, so disk entries survive them.
 */
package ch.privately.application.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import ch.privately.application.cache.BitmapCache;
import ch.privately.application.cache.PostDiskCache;
import ch.privately.application.data.CommentInfo;
import ch.privately.application.dpod_app_request.Member;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum CacheManager {
    INSTANCE;

    /**
     * Package-private so other classes in this package can reach the disk tier directly.
     */
    BitmapCache bitmapDiskCache;
    com.google.common.cache.Cache<String, Bitmap> bitmapMemoryCache;
    private com.google.common.cache.Cache<String, Post> postMemoryCache;
    private PostDiskCache postDiskCache;
    private com.google.common.cache.Cache<String, Bitmap> thumbnailCache;

    public void init( final Context context ) {
        // Holds at most 7 full bitmaps; Guava evicts older entries once an eighth is added, so a
        // miss here often still hits disk.
        bitmapMemoryCache = com.google.common.cache.CacheBuilder.newBuilder().maximumSize( 7L ).build();
        postMemoryCache = com.google.common.cache.CacheBuilder.newBuilder().maximumSize( 100L ).build();
        thumbnailCache = com.google.common.cache.CacheBuilder.newBuilder().maximumSize( 100L ).build();
        final int MB = 1024 * 1024;
        // Capacity 10 * 1048576 = 10485760 bytes for each disk cache.
        bitmapDiskCache = BitmapCache.createBuilder().setContext( context ).setName( "BitmapDiskCache" ).setCapacity( 10 * MB ).build();
        postDiskCache = PostDiskCache.createBuilder().setContext( context ).setName( "PostDiskCache" ).setCapacity( 10 * MB ).build();
    }

    public void onLowMemory() {
        Log.w( "MEMORY", "########### ON_LOW_MEMORY " + this );
        clearMemory();
    }

    public void clearAll() {
        clearMemory();
        bitmapDiskCache.clear();
        postDiskCache.clear();
    }

    /**
     * Thumbnails exist only in memory, so after this call they must be rebuilt from scratch.
     */
    void clearMemory() {
        Log.d( "CACHE", "CLEAR IN MEMORY" );
        bitmapMemoryCache.invalidateAll();
        postMemoryCache.invalidateAll();
        thumbnailCache.invalidateAll();
    }

    /**
     * Leaves thumbnailCache untouched, so a removed uuid may still have a thumbnail.
     */
    public void remove( String uuid ) {
        Log.d( "CACHE", "REMOVE " + uuid );
        bitmapMemoryCache.invalidate( uuid );
        bitmapDiskCache.remove( uuid );
        postMemoryCache.invalidate( uuid );
        postDiskCache.remove( uuid );
    }

    /**
     * Only memory keys are gathered, so entries present only on disk are not returned;
     * PostsManager.updateStore uses this set to evict stale posts.
     */
    Set<String> getCachedKeys() {
        Log.d( "CACHE", "GET ALL" );
        HashSet<String> keys = new HashSet<String>();
        keys.addAll( bitmapMemoryCache.asMap().keySet() );
        keys.addAll( postMemoryCache.asMap().keySet() );
        return keys;
    }

    /**
     * On a memory hit it returns the bitmap and never calls the callback; on a miss it returns
     * null and the callback later gets the disk bitmap, or null when disk also misses.
     */
    Bitmap loadBitmapAsync( final String uuid, final Callback<Bitmap> callback ) {
        Bitmap imageBitmap = bitmapMemoryCache.getIfPresent( uuid );
        if ( imageBitmap != null ) {
            Log.d( "CACHE", "GET BITMAP FROM MEM " + uuid );
        } else {
            new AsyncTask() {
                @Override
                protected Object doInBackground( Object[] params ) {
                    Bitmap bitmap = bitmapDiskCache.getBitmap( uuid );
                    if ( bitmap != null ) {
                        Log.d( "CACHE", "GET BITMAP FROM DISK " + uuid );
                        bitmapMemoryCache.put( uuid, bitmap );
                    } else {
                        Log.d( "CACHE", "GET BITMAP - MISS " + uuid );
                    }
                    // Runs on the background thread, so the callback must not touch views
                    // directly.
                    callback.onResult( bitmap );
                    return null;
                }
            }.execute( null, null, null );
        }
        return imageBitmap;
    }

    // Returns only a bitmap already in memory; a disk hit is moved into memory for later calls
    public Bitmap getBitmap( String uuid ) {
        Bitmap bitmap = bitmapMemoryCache.getIfPresent( uuid );
        if ( bitmap != null ) {
            Log.d( "CACHE", "GET BITMAP FROM MEM " + uuid );
        } else {
            Bitmap diskBitmap = bitmapDiskCache.getBitmap( uuid );
            if ( diskBitmap != null ) {
                Log.d( "CACHE", "GET BITMAP FROM DISK " + uuid );
                bitmapMemoryCache.put( uuid, diskBitmap );
            } else {
                Log.d( "CACHE", "GET BITMAP - MISS " + uuid );
            }
        }
        return bitmap;
    }

    public void putBitmap( String uuid, Bitmap bitmap ) {
        Log.d( "CACHE", "PUT BITMAP " + uuid );
        if ( bitmap != null ) {
            bitmapMemoryCache.put( uuid, bitmap );
            bitmapDiskCache.put( uuid, bitmap );
        }
    }

    /**
     * Unlike getBitmap, a disk hit is not copied into memory, so repeated reads keep going to
     * disk.
     */
    Post getPost( String uuid ) {
        Post post = postMemoryCache.getIfPresent( uuid );
        if ( post != null ) {
            Log.d( "CACHE", "GET POST FROM MEM " + uuid );
        } else {
            post = postDiskCache.get( uuid );
            if ( post != null ) {
                Log.d( "CACHE", "GET POST FROM DISK " + uuid );
            } else {
                Log.d( "CACHE", "GET POST - MISS " + uuid );
            }
        }
        return post;
    }

    /**
     * Consults disk only; PostsManager.pruneMissing relies on this to decide which uuids stay in
     * the feed.
     */
    public boolean hasPost( String uuid ) {
        return postDiskCache.has( uuid );
    }

    void putPost( String uuid, Post post ) {
        postMemoryCache.put( uuid, post );
        postDiskCache.put( uuid, post );
    }

    public List<CommentInfo> getComments( String uuid ) {
        Post post = getPost( uuid );
        return post == null ? null : post.getComments();
    }

    public Member[] getRecipients( String uuid ) {
        Post post = getPost( uuid );
        return post == null ? null : post.getRecipients();
    }

    /**
     * Memory only: null after a memory clear or eviction beyond 100 entries.
     */
    public Bitmap getThumbnail( String uuid ) {
        return thumbnailCache.getIfPresent( uuid );
    }

    public void putThumbnail( String uuid, Bitmap scaled ) {
        thumbnailCache.put( uuid, scaled );
    }
}
