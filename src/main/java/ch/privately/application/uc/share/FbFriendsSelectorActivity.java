/*
 * Lets the user pick Facebook friends to share with. It starts from the parameters saved in
 * SharingSettings and writes the chosen friends back there. The chooser widget reports changes in
 * selection and item count through CommentsListener, and the activity uses them to enable the
 * deselect button and toggle the empty hint. The action-bar home icon, shown as an OK mark, saves
 * the selection. Cancel, or confirming the back dialog, leaves without saving. The chooser is set
 * up with its flag false until read permissions exist, and set up again with true when a
 * SignalEvent arrives after login.
 */
package ch.privately.application.uc.share;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ch.privately.application.R;
import ch.privately.application.events.SignalEvent;
import ch.privately.application.ui.activity.BaseActionBarActivity;
import ch.privately.application.ui.widget.CommentsListener;
import ch.privately.application.ui.widget.FacebookFriendsChooserWidget;
import ch.privately.application.ui.widget.FacebookInviteButton;
import ch.privately.social_network.facebook.FacebookHelper;

public class FbFriendsSelectorActivity extends BaseActionBarActivity implements CommentsListener {


    private SharingSettings friendsSelector;
    /**
     * Package-private, and read by the deselect click listener, which is created before this field
     * is assigned.
     */
    FacebookFriendsChooserWidget friendsChooser;
    private View emptyHint;
    private Button deselectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fb_friends_selector);

        friendsSelector = SharingSettings.INSTANCE;
        friendsSelector.restoreParameters(this);

        deselectButton = (Button) findViewById(R.id.deselect_button);
        // The button stays disabled until onPositionSelected reports at least one selected friend.
        deselectButton.setEnabled(false);
        deselectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting reloads the whole chooser instead of clearing items one by one.
                friendsChooser.reload();
            }
        });

        friendsChooser = (FacebookFriendsChooserWidget) findViewById(R.id.fb_friends_chooser);
        emptyHint = findViewById(R.id.empty_hint);

        FacebookInviteButton inviteButton = (FacebookInviteButton) findViewById(R.id.fb_invite_button);
        inviteButton.setup(this);

        // Without read permissions the chooser starts with false, and the permission dialog is
        // shown. onEventMainThread later runs setup again with true once the user is logged in.
        if (!FacebookHelper.hasReadPermissions()) {
            FacebookHelper.showReadPermissionsDialog(this);
            friendsChooser.setup(this, this, false);
        } else {
            friendsChooser.setup(this, this, true);
        }

    }

    @Override
    public void onRefresh() {
        // The chooser's refresh callback is treated as a failed load, so it only shows the error
        // toast.
        showLoadError();
    }

    @Override
    public void onRangeChanged(int position, int page) {

    }

    @Override
    public void onPositionSelected(int numOfSelected) {
        boolean enabled = (numOfSelected > 0);
        deselectButton.setEnabled(enabled);
    }

    @Override
    public void onItemRemoved(int itemCount) {
        boolean visible = itemCount > 0;
        // The hint appears only when the count drops to zero, for example after the last friend is
        // removed.
        emptyHint.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_share_privacy_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is shown as the OK icon (see setupActionBar), so tapping it saves and closes.
            case android.R.id.home:
                saveSelection();
                break;
            // Cancel closes without saving and without asking.
            case R.id.action_cancel:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    public void saveSelection() {
        // The selection is stored in SharingSettings before the screen closes, so callers read it
        // from there.
        friendsSelector.saveContacts(friendsChooser.getSelectedFriends(), this);
        finish();
    }

    private void confirmDiscard() {
        // The negative "cancel" button discards the changes and closes. The positive "continue"
        // button only dismisses the dialog, so the user keeps editing.
        new AlertDialog.Builder(this)
                .setMessage(R.string.genericdialog_cancel_changes_message)
                .setTitle(R.string.genericdialog_cancel_changes_title)
                .setNegativeButton(R.string.generic_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.generic_continue_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // The up arrow is hidden and the home icon is swapped for an OK mark, so home reads as
        // "save".
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.drawable.action_ok);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.photoshareprivacyoptions_save_title);
    }

    private void showLoadError() {
        Toast.makeText(getApplicationContext(), R.string.fbfriendsscreen_error_toast, Toast.LENGTH_LONG).show();
    }

    /**
     * The event is handled on the main thread and passed this activity first. A login it brings
     * about then lets the chooser load with its flag true.
     */
    public void onEventMainThread(SignalEvent event) {
        event.onReceive(this);

        if (FacebookHelper.isLoggedIn()) {
            friendsChooser.setup(this, this, true);
        }
    }

}
