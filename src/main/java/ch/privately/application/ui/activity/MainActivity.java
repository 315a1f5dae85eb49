package ch.privately.application.ui.activity;

import ch.privately.application.uc.feed.FeedActivity;

/**
 * A placeholder for the first activity to show: the Feed. This is basically a MainActivity that can be referred to
 * when restarting the app.
 */
public class MainActivity extends FeedActivity {
}
