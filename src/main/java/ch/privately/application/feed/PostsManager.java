/*
 * Keeps the ordered list of post uuids shown in the feed, persists it as JSON in SharedPreferences
 * and refreshes it from every connected social network. setContext must come first, since
 * preferences and loaders need the context. refreshAll asks the networks one after another through
 * callbacks and collects a Post per image. When no error was recorded, it rebuilds the uuid list,
 * evicts cached entries no longer listed, stores new or changed posts, saves and announces the
 * list. The Post objects themselves live in CacheManager; this class keeps only uuids.
 */
package ch.privately.application.feed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ch.privately.application.api.ImagesLoader;
import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.application.events.FileEvent;
import ch.privately.application.events.ItemListEvent;
import ch.privately.application.events.NetworkErrorsEvent;
import ch.privately.application.events.SyncEvent;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.sharing.PictureDateTracker;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.error.DPodNetworkException;
import ch.privately.social_network.data.SocialNetwork;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public enum PostsManager {
    INSTANCE;

    private Context context;
    /**
     * Null until loadFromPrefs runs. isEmpty tolerates that, but updateStore and pruneMissing
     * iterate it.
     */
    private List<String> postUuids;

    public void setContext( Context context ) {
        this.context = context;
    }

    public void loadFromPrefs() {
        // On first run the default "[]" yields an empty list.
        final String postsJson = getPrefs().getString( "PostsUuids", "[]" );
        final Gson gson = new Gson();
        List<String> aList = gson.fromJson( postsJson, List.class );
        postUuids = new ArrayList<String>( aList );
        // Drops uuids whose post is no longer on disk.
        pruneMissing();
    }

    public void saveToPrefs() {
        final Gson gson = new Gson();
        final String postList = gson.toJson( postUuids );
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString( "PostsUuids", postList );
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences( "ch.privately.application_feed", Context.MODE_PRIVATE );
    }

    public Post getPost( String uuid ) {
        return CacheManager.INSTANCE.getPost( uuid );
    }

    /**
     * loadAll only starts background loads, so the returned post may still lack its bitmap,
     * comments and recipients.
     */
    public Post loadPost( String uuid ) {
        Post post = CacheManager.INSTANCE.getPost( uuid );
        if ( post != null ) {
            post.loadAll();
        }
        return post;
    }

    public List<String> getPostUuids() {
        // Returns the live list. pruneMissing later swaps in a new list, so a caller holding this
        // reference stops seeing updates.
        return postUuids;
    }

    public boolean isEmpty() {
        return postUuids == null || postUuids.isEmpty();
    }

    public Context getContext() {
        return context;
    }

    public void refreshAll() {
        ImagesLoader.bumpGeneration();
        final ArrayList<Post> posts = new ArrayList<Post>();
        final HashMap<SocialNetwork, Exception> errors = new HashMap<SocialNetwork, Exception>();

        SyncEvent.post( this );
        // Starts the chain at index 0; with no connected networks it finishes at once with no
        // posts.
        fetchNetwork( SocialNetworkManager.INSTANCE.getConnectedNetworks(), 0, posts, errors );
    }

    /**
     * Each callback calls this again with index + 1, so networks are queried one at a time. With
     * two networks the calls go 0, 1, 2, and index 2 reaches finishFetch.
     */
    final void fetchNetwork( final List<SocialNetwork> networks, final int index, final List<Post> posts, final Map<SocialNetwork, Exception> errors ) {
        if ( index >= networks.size() ) {
            finishFetch( posts, errors );
        } else {
            final SocialNetwork network = networks.get( index );
            new ImagesLoader( context, network ).loadImages( null, new ResultCallback<ImagesResponse.Image[]>() {
                @Override
                public void onSuccess( final ImagesResponse.Image[] images ) {
                    for ( ImagesResponse.Image image : images ) {
                        PictureDateTracker.INSTANCE.update( image.published_at );
                        Post post = new Post( image );
                        posts.add( post );
                    }
                    fetchNetwork( networks, index + 1, posts, errors );
                }

                @Override
                public void onError( final Exception error ) {
                    // A DPodNetworkException only skips that network; any other error is recorded
                    // and blocks the update.
                    if ( !( error instanceof DPodNetworkException ) ) {
                        errors.put( network, error );
                    }
                    fetchNetwork( networks, index + 1, posts, errors );
                }
            } );

        }
    }

    private void finishFetch( List<Post> posts, Map<SocialNetwork, Exception> errors ) {
        // A single recorded error discards every collected post and leaves the stored list as it
        // was.
        if ( errors.isEmpty() ) {
            updateStore( posts );
        } else {
            NetworkErrorsEvent.post( this, errors );
        }
    }

    private void updateStore( List<Post> posts ) {
        // Uses Post.compareTo, so the newest published posts come first.
        Collections.sort( posts );
        Log.d( "PostsManager", "### Items:" + posts.size() );

        if ( posts.size() > 0 ) {
            FlurryManager.logReceivedPosts( posts.size() );
        }

        // Rebuild uuid list
        postUuids.clear();
        for ( Post post : posts ) {
            postUuids.add( post.getUuid() );
        }

        // Remove deleted images from cache
        for ( String uuid : CacheManager.INSTANCE.getCachedKeys() ) {
            // List lookup, so this costs time proportional to the feed length for each cached key.
            if ( !postUuids.contains( uuid ) ) {
                CacheManager.INSTANCE.remove( uuid );
            }
        }

        // Store posts that are new or whose update time changed
        final ListIterator<Post> listIterator = posts.listIterator( posts.size() );
        // Walks from the end, oldest post first.
        while ( listIterator.hasPrevious() ) {
            Post post = listIterator.previous();
            final Post oldPost = CacheManager.INSTANCE.getPost( post.uuid );
            // True only when an old post exists with the same update time. A new post, or one
            // whose update time changed, is written, and its replacement carries no comments or
            // recipients until they are loaded.
            boolean isPostUpdated = oldPost != null && oldPost.getUpdatedAt().equals( post.getUpdatedAt() );
            if ( !isPostUpdated ) {
                CacheManager.INSTANCE.putPost( post.uuid, post );
            }
        }

        // Keeps only uuids whose post the disk cache reports, so the saved and announced list
        // matches what can be loaded.
        pruneMissing();
        saveToPrefs();
        notifyPostsChanged();
    }

    private void pruneMissing() {
        final List<String> filtered = new ArrayList<String>();
        for ( String uuid : postUuids ) {
            if ( CacheManager.INSTANCE.hasPost( uuid ) ) {
                filtered.add( uuid );
            } else {
                Log.d( "CACHE_DISK", "### MISSING POST: " + uuid );
            }
        }
        postUuids = filtered;
    }

    public void notifyPostsChanged() {
        ItemListEvent.post( this, postUuids );
    }

    public void savePost( Post post ) {
        CacheManager.INSTANCE.putPost( post.uuid, post );
    }

    /**
     * Stores the post again and tells the feed through a FileEvent. With reload, its comments and
     * recipients are fetched anew.
     */
    public void refreshPost( Post post, Activity sender, boolean save, boolean reload ) {
        if ( save ) {
            savePost( post );
        }
        if ( reload ) {
            // Each setter also rewrites the cache and posts its own FileEvent. The nulls then make
            // loadAll fetch both lists again.
            post.setComments( null );
            post.setRecipients( null );
            post.loadAll();
        }
        FileEvent.post( sender, post, "Refresh" );
    }
}
