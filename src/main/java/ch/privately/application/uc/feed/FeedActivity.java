/*
 * Runs the main feed screen: a swipe-to-refresh list of post ids taken from the shared
 * PostsManager, a floating camera/gallery picker, a sliding side menu, a go-to-top badge and a
 * new-post badge. onCreate wires the views, creates or restores the picker fragments, registers a
 * FeedEventSubscriber and posts a first loadPosts. The loading flag makes loadPosts a no-op while
 * it stays true. Scroll callbacks infer direction to show or hide the floating controls, and an
 * idle list preloads nearby posts on a background task. A reload requested while paused waits in
 * reloadPending until onResume.
 */
package ch.privately.application.uc.feed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import ch.privately.config.BuildFlags;
import ch.privately.application.R;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.feed.PostsManager;
import ch.privately.application.uc.invite.AppInviteHelper;
import ch.privately.application.uc.menu.SlidingMenuFragment;
import ch.privately.application.uc.photo.CameraFragment;
import ch.privately.application.uc.photo.GalleryFragment;
import ch.privately.application.uc.settings.SettingsDebugActivity;
import ch.privately.application.uc.walkthrough.WalkthroughNavigator;
import ch.privately.application.ui.activity.BaseActionBarActivity;
import ch.privately.application.ui.widget.FloatingMenu;
import ch.privately.application.ui.widget.SubItemListener;
import ch.privately.dpod.error.DPodNetworkException;
import ch.privately.dpod.upload.UploadManager;
import ch.privately.social_network.data.SocialNetwork;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Map;

/**
 * Displays the main social feed screen, where photo posts are shown in a chronologically ordered list.
 */
public class FeedActivity extends BaseActionBarActivity implements AbsListView.OnScrollListener {
    private static final String TAG = "FeedActivity";

    /**
     * Maps list positions to post ids. preloadPosts also reads it from a background task.
     */
    FeedPostsAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    ListView listView;
    private TextView errorView;
    View emptyIndicator;
    View goTopBadge;
    private FeedCommentManager commentManager;
    CameraFragment cameraFragment;
    GalleryFragment galleryFragment;
    private SlidingMenu slidingMenu;
    FloatingMenu floatingMenu;
    UnreadBadge newPostBadge;
    /**
     * Set by loadPosts. While true, loadPosts does nothing and updateNewPostBadge leaves the badge
     * alone. Nothing in this class sets it back to false.
     */
    boolean loading;
    /**
     * Pixel top of the first child seen by the previous onScroll call, compared with the current
     * value to infer direction. Starts at 0.
     */
    private int lastScrollTop;
    /**
     * First visible index from the previous onScroll call. Starts at 0.
     */
    private int lastFirstVisibleItem;
    /**
     * True when we need to refresh the feed on the next onResume.
     * See {@link #refreshWhenVisible()}.
     */
    private boolean reloadPending = false;
    /**
     * True when the activity is paused (we're in onPause() or on Stop()).
     */
    private boolean paused = true;

    /**
     * A listener that receives calls when the user clicks on a picker menu item.
     */
    private SubItemListener pickerListener = new SubItemListener() {
        @Override
        public void onSubItemClicked(int which) {
            // which is the index into the drawable array given to floatingMenu.show in onCreate: 0
            // is the camera item and 1 the gallery item. Any other value is ignored.
            switch (which) {
                case 0:
                    //take photo
                    cameraFragment.takePhoto();
                    break;

                case 1:
                    //upload photo
                    galleryFragment.pickImage();
                    break;
            }
        }
    };

    /**
     * Written by onScroll and read when the idle preload task runs. It starts true, so a preload
     * before any scroll looks forward.
     */
    boolean scrollingDown = true;
    /**
     * Built with the activity itself, registered in onCreate and unregistered in onDestroy.
     */
    FeedEventSubscriber eventSubscriber = new FeedEventSubscriber(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        applySecureFlag();

        super.onCreate(savedInstanceState);

        // Used only to inflate the list footer below.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_feed);

        listView = (ListView) findViewById(R.id.feed_list);
        errorView = (TextView) findViewById(R.id.error);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        goTopBadge = findViewById(R.id.go_top_badge);
        goTopBadge.setVisibility(View.GONE);
        goTopBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTopAndRefresh(false);
                goTopBadge.setVisibility(View.GONE);
            }
        });

        floatingMenu = new FloatingMenu(this, pickerListener);
        floatingMenu.show(R.drawable.floatingmenu_main_fg, R.drawable.floatingmenu_main_bg,
                new int[]{R.drawable.floatingmenu_camera, R.drawable.floatingmenu_gallery}, true, true, null);

        newPostBadge = new UnreadBadge(this);
        eventSubscriber.register();

        // Runs before getPostUuids is read for setPostIds, so the list starts with whatever ids
        // PostsManager holds at that point, before any network refresh.
        PostsManager.INSTANCE.loadFromPrefs();

        adapter = new FeedPostsAdapter(this, listView);
        commentManager = FeedCommentManager.INSTANCE;
        // FeedCommentManager is a shared singleton. init runs on every onCreate so it points at
        // this activity's adapter, and onResume later asks it to notify that adapter.
        commentManager.init(adapter, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        View footerView = inflater.inflate(R.layout.widget_feed_footer, null, false);
        // No header view is added, so list positions for posts equal adapter indices. preloadPosts
        // relies on this when it passes getFirstVisiblePosition to adapter.getPostId.
        listView.addFooterView(footerView);

        emptyIndicator = findViewById(R.id.empty_indicator);
        // The indicator starts hidden. showErrors reveals it when a network error is reported, and
        // its retry button hides it again.
        bindEmptyIndicator(emptyIndicator);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.feed_swipe);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeRefresh.setColorScheme(R.color.swipe_1, R.color.swipe_2, R.color.swipe_3, R.color.swipe_4);

        initPickerFragments(savedInstanceState);
        // The menu fragment is added only when savedInstanceState is null. A recreated activity
        // gets it back from the fragment manager.
        slidingMenu = SlidingMenuFragment.create(savedInstanceState, getSupportFragmentManager(), this);

        getActionBar().setHomeButtonEnabled(true);

        // Fills the list with the ids currently held, before the refresh below finishes.
        adapter.setPostIds(PostsManager.INSTANCE.getPostUuids());

        /* Force an initial refresh */
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadPosts();
            }
        });
    }

    /**
     * Shared by the swipe gesture, the error text and the empty indicator's retry button. It hides
     * the new-post badge, refreshes alerts, starts a load unless one is running, and brings back
     * the floating main button. Unlike reloadFeed, it keeps the image cache.
     */
    final void refresh() {
        newPostBadge.refreshVisibility(false);
        FeedAlertManager.INSTANCE.refresh();
        loadPosts();
        floatingMenu.showMainButton();
    }

    /**
     * Clears the image cache and reloads all posts from network.
     */
    private void reloadFeed() {
        CacheManager.INSTANCE.clearAll();
        FeedAlertManager.INSTANCE.refresh();
        loadPosts();
        // reloadPending is cleared even when loadPosts skipped because a load was already running.
        reloadPending = false;
    }

    /**
     * Instantiates the picker fragments.
     *
     * @param savedState Often, but not always, the initial state passed into the activity.
     */
    private void initPickerFragments(Bundle savedState) {
        // A recreated activity keeps the fragments that its saved state restored.
        if (savedState != null) {
            // The tags must match those used in the add calls below. If the saved state holds no
            // such fragments, these lookups return null.
            cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("cam");
            galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag("gal");
            return;
        }
        // The fragments are added without a container view, so they only serve the picker actions.
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        cameraFragment = new CameraFragment();
        tr.add(cameraFragment, "cam");
        galleryFragment = new GalleryFragment();
        tr.add(galleryFragment, "gal");
        tr.commit();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter's holders and the event subscriber before the list drops its
        // adapter. It then cancels pending downloads, the same call preloadPosts makes before each
        // batch.
        if (adapter != null) {
            adapter.unregisterHolders();
        }
        if (eventSubscriber != null) {
            eventSubscriber.unregister();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        UploadManager.INSTANCE.cancelDownloads();
        super.onDestroy();
    }

    /**
     * Shows one or more errors at the bottom of the screen.
     *
     * @param errors The errors.
     */
    void showErrors(Map<SocialNetwork, Exception> errors) {
        // loadPosts passes null here, so every new load hides any earlier error text.
        if (errors == null || errors.isEmpty()) {
            // hide the message
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.feedscreen_error_with_net_label);

            //show the empty state indicator instead of the error message when
            //we could not connect to network.
            for (Exception e : errors.values()) {
                // For example, errors from two networks where one is a DPodNetworkException show
                // the empty indicator and hide the error text. If none is, only the generic error
                // label stays visible.
                if (e instanceof DPodNetworkException) {
                    emptyIndicator.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    final void loadPosts() {
        if (!loading) {
            Log.d(TAG, "Issuing getImagePosts");

            // The flag is set before refreshAll, so any loadPosts call made while the refresh runs
            // returns at once.
            loading = true;
            swipeRefresh.setRefreshing(true);
            showErrors(null);

            PostsManager.INSTANCE.refreshAll();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feed, menu);
        // The debug settings and cache-clearing items exist only when BuildFlags.DEBUG is set.
        if (!BuildFlags.DEBUG) {
            menu.findItem(R.id.action_settings_debug).setVisible(false);
            menu.findItem(R.id.action_settings_clear_cache).setVisible(false);
        }
        // The camera and gallery items are always hidden. The same actions stay reachable through
        // the floating picker.
        menu.findItem(R.id.action_gallery).setVisible(false);
        menu.findItem(R.id.action_camera).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                slidingMenu.toggle();
                break;

            case R.id.action_settings_debug:
                Intent intent = new Intent(this, SettingsDebugActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.action_settings_clear_cache:
                CacheManager.INSTANCE.clearAll();
                break;

            case R.id.action_gallery:
                galleryFragment.pickImage();
                break;

            case R.id.action_camera:
                cameraFragment.takePhoto();
                break;
        }
        // Returns true for every item, including ids none of the cases match.
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Preloads only when the list comes to rest. The first visible position is read here on
        // the UI thread and captured. scrollingDown is read later, when the background task runs.
        if (scrollState == SCROLL_STATE_IDLE) {
            final int firstVisiblePosition = listView.getFirstVisiblePosition();

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    preloadPosts(firstVisiblePosition, scrollingDown);
                    return null;
                }

            }.execute();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View c = view.getChildAt(0);
        // The top edge of the first shown child. It turns negative as that row slides off the top,
        // and is 0 when the list has no children.
        int scrollTop = (c == null) ? 0 : c.getTop();
        boolean hideKeyboard = false;
        boolean showKeyboard = false;

        // When the same row stays first, pixel offsets decide. For example, if the top goes from
        // -40 to -90, content moved up: scrollingDown becomes true and the controls hide. From -90
        // to -40, scrollingDown becomes false and they show. Equal tops change nothing.
        if (firstVisibleItem == lastFirstVisibleItem) {

            if (scrollTop > lastScrollTop) {
                scrollingDown = false;
            } else if (scrollTop < lastScrollTop) {
                scrollingDown = true;
            }

            if (scrollTop > lastScrollTop) {
                showKeyboard = true;
            } else if (scrollTop < lastScrollTop) {
                hideKeyboard = true;
            }
        } else if (firstVisibleItem < lastFirstVisibleItem) {
            showKeyboard = true;
            scrollingDown = false;
        } else {
            hideKeyboard = true;
            scrollingDown = true;
        }
        lastScrollTop = scrollTop;
        lastFirstVisibleItem = firstVisibleItem;

        // Moving toward the end hides the floating menu and both badges. Moving toward the top
        // shows them again, with the go-to-top badge shown only away from the top.
        if (hideKeyboard) {
            floatingMenu.hide();
            newPostBadge.refreshVisibility(false);
            updateGoTopBadge(false);
        } else if (showKeyboard) {
            floatingMenu.showMainButton();
            updateGoTopBadge(true);
            newPostBadge.refreshVisibility(true);
        }
    }

    /**
     * Judged by pixels only: true when there are no children or the first shown child's top edge
     * is exactly 0.
     */
    private boolean isAtTop() {
        return listView.getChildCount() == 0 ||
                (listView.getChildAt(0).getTop() == 0);
    }

    /**
     * Runs on an AsyncTask thread. It returns early on an empty adapter so getPostId is never
     * asked for a missing position.
     */
    private void preloadPosts(int firstVisibleItem, boolean scrollingDown) {
        if (adapter.getCount() == 0) {
            return;
        }

        // Drops downloads from the previous batch, so only posts near the new resting position are
        // fetched.
        UploadManager.INSTANCE.cancelDownloads();

        int end;
        int start = firstVisibleItem;
        if (scrollingDown) {
            // Example: scrolling down from 5 with 20 posts loads 5, 6 and 7 (end 8). With only 6
            // posts, end clamps to 6 and just 5 is loaded.
            end = Math.min(start + 1 + 2, adapter.getCount());
            for (int position = start; position < end; position++) {
                preloadPost(position);
            }
        } else {
            // Here end is inclusive. Scrolling up from 5 loads 5, 4, 3 and 2. From 1, end clamps
            // to 0 and it loads 1 and 0.
            end = Math.max(start - 1 - 2, 0);
            for (int position = start; position >= end; position--) {
                preloadPost(position);
            }
        }
    }

    private void preloadPost(int position) {
        String postId = adapter.getPostId(position);
        PostsManager.INSTANCE.loadPost(postId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by refreshWhenVisible to decide between reloading now and deferring to onResume.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WalkthroughNavigator.INSTANCE.startWalkthroughIfNeeded();

        paused = false;
        // Lets the adapter pick up comment changes made while the screen was in the background.
        commentManager.notifyAdapter();
        // A pending full reload already refreshes alerts, so the plain alert refresh runs only in
        // the other case.
        if (reloadPending) {
            // A reload was requested while we were paused. Do it now.
            reloadFeed();
        } else {
            FeedAlertManager.INSTANCE.refresh();
        }
    }

    final void closeSlidingMenu() {
        // Toggles only when the menu is showing, so this never opens it.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Refreshes the feed when the activity becomes visible again.
     * If the activity is visible when the method is called, then it updates immediately.
     */
    void refreshWhenVisible() {
        // While paused, only the flag is set. onResume then calls reloadFeed, which clears the
        // flag.
        if (paused) {
            reloadPending = true;
        } else {
            reloadFeed();
        }
    }

    void updateNewPostBadge(int unreadCount) {
        // Ignored while a load runs. The badge shows a fixed label resource, not the unreadCount
        // value itself.
        if (!loading) {
            if (unreadCount > 0) {
                newPostBadge.showCount(R.string.feedscreen_badge_new_post_label);
            } else {
                newPostBadge.hide();
            }
        }
    }

    private void updateGoTopBadge(boolean show) {
        boolean badgeVisible = false;
        // The badge shows only when show is true and the list is away from the top. Every other
        // case hides it.
        if (!isAtTop() && show) {
            badgeVisible = true;
        }
        goTopBadge.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
    }

    void scrollToTopAndRefresh(final boolean refresh) {
        // do not use smooth scrolling
        // if we have more than 3 posts
        if (adapter.getCount() > 3 &&
                listView.getFirstVisiblePosition() >= 3) {
            listView.setSelection(3);
        }

        // Posted so the setSelection jump is applied before the smooth scroll starts. The optional
        // refresh follows the scroll request.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
                if (refresh) {
                    refresh();
                }
            }
        });
    }

    private void bindEmptyIndicator(final View rootView) {
        // Hidden until showErrors meets a network error. Each text view gets its string resource
        // rendered as HTML.
        rootView.setVisibility(View.GONE);
        setHtmlText(rootView, R.id.text0, R.string.feedempty_text0_message);
        setHtmlText(rootView, R.id.text2head, R.string.feedempty_text2_head);
        setHtmlText(rootView, R.id.text2before, R.string.feedempty_text2_before);
        rootView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the indicator before refreshing. A later network error can show it again.
                rootView.setVisibility(View.GONE);
                refresh();
            }
        });
        setHtmlText(rootView, R.id.text2after, R.string.feedempty_text2_after);
        setHtmlText(rootView, R.id.text3before, R.string.feedempty_text3_before);
        rootView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the floating picker so the user can choose between camera and gallery.
                floatingMenu.toggle();
            }
        });
        setHtmlText(rootView, R.id.text3after, R.string.feedempty_text3_after);
        setHtmlText(rootView, R.id.text4before, R.string.feedempty_text4_before);
        rootView.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInviteHelper.showInviteDialog(FeedActivity.this);
            }
        });
        setHtmlText(rootView, R.id.text4after, R.string.feedempty_text4_after);
    }

    protected void setHtmlText(View rootView, int resId, int stringId) {
        TextView view = (TextView) rootView.findViewById(resId);
        // Html.fromHtml turns markup in the string resource into styled text.
        view.setText(Html.fromHtml(getString(stringId)));
    }

    @Override
    public void onLowMemory() {
        Log.w(TAG, "########### ON_LOW_MEMORY " + this);
        // Passes the low-memory signal to the shared CacheManager. The log line includes this
        // activity's toString.
        CacheManager.INSTANCE.onLowMemory();
    }
}
