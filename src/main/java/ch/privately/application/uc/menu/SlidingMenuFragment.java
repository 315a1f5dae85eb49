/*
 * Builds the left-side sliding menu and supplies its contents. The static create method, called
 * from a host activity's onCreate, adds a SlidingMenuFragment into R.id.menu_frame only on a fresh
 * start, since a restored activity gets the fragment back from saved state. It then builds a
 * SlidingMenu attached to the activity's window, with R.layout.menu_frame as the menu layout. When
 * the fragment's view is created, it sets up the social connect widgets and the invite button with
 * the host activity, and binds the settings and about buttons.
 */
package ch.privately.application.uc.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ch.privately.application.R;
import ch.privately.application.uc.settings.SettingsActivity;
import ch.privately.application.ui.widget.FacebookConnectWidget;
import ch.privately.application.ui.widget.FacebookInviteButton;
import ch.privately.application.ui.widget.TwitterConnectWidget;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Menu that slides from the left side of the screen to display the application's main menu.
 */
public class SlidingMenuFragment extends Fragment {
    /**
     * Kept as a field after setup, so the button outlives onCreateView.
     */
    private FacebookInviteButton inviteButton;

    public static SlidingMenu create(Bundle savedInstanceState, FragmentManager supportFragmentManager,
                                     Activity activity) {
        // Skipping the add on a restored activity avoids a second copy of the menu fragment next
        // to the one the fragment manager restores.
        if (savedInstanceState == null) {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            Fragment menu = new SlidingMenuFragment();
            t.add(R.id.menu_frame, menu);
            // commit only schedules the add, so the transaction runs after this method returns.
            t.commit();
        }

        SlidingMenu slidingMenu = new SlidingMenu(activity);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.dimen_margin_mini);
        slidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // A fade degree of 0.35 sets how strongly the menu fades while it slides.
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setSlidingEnabled(true);
        slidingMenu.setMenu(R.layout.menu_frame);
        return slidingMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        View result = inflater.inflate(R.layout.fragment_sliding_menu, null);

        final FacebookConnectWidget fbConnect = (FacebookConnectWidget) result.findViewById(R.id.fb_connect);
        // Both social widgets receive the same "panel" string along with the host activity.
        fbConnect.connect(null, getActivity(), "panel");
        inviteButton = (FacebookInviteButton) result.findViewById(R.id.fb_invite_button);
        inviteButton.setup(getActivity());

        TwitterConnectWidget connect = (TwitterConnectWidget) result.findViewById(R.id.twitter_connect);
        connect.setup(getActivity(), "panel");

        bindActivityButton(result, R.id.preferences_button, SettingsActivity.class);
        bindUrlButton(result, R.id.about_button, "http://vendor.example/app/");

        return result;
    }



    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the target in
     * its task, so repeated taps do not stack copies.
     */
    private void bindActivityButton(View root, int id, final Class activity) {
        ((Button) root.findViewById(id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), activity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the default application that handles the given link when the button is clicked.
     * @param root The root view.
     * @param id The identifier of the button.
     * @param address The target address.
     */
    private void bindUrlButton(View root, int id, final String address) {
        ((Button) root.findViewById(id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the parsed address lets the system pick the app that handles
                // it.
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                startActivity(in);
            }
        });
    }
}
