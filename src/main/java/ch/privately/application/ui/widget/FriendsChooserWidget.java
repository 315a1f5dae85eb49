/*
 * Shows the selected friends as a row of up to eight profile images with a "+N" label for the
 * rest, or a prompt label when none are selected. initView looks up the prompt and container views
 * once, while showFriends looks up the icon row and overflow label on each call. A click listener
 * set on the widget goes to the selected-friends container instead of the widget itself.
 */
package ch.privately.application.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.privately.application.R;
import ch.privately.application.ui.image.ImageLoader;
import ch.privately.social_network.data.SocialContact;

import java.util.List;

public class  FriendsChooserWidget extends LinearLayout {

    private LinearLayout selectedFriendsContainer;
    private TextView clickToAddLabel;

    public FriendsChooserWidget(Context context) {
        super(context);
        initView();
    }

    public FriendsChooserWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Relies on initView having run, which both constructors do first; the widget itself keeps no
     * listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        selectedFriendsContainer.setOnClickListener(listener);
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.widget_selected_friends, this);
        clickToAddLabel = (TextView) findViewById(R.id.click_to_add);
        selectedFriendsContainer = (LinearLayout) findViewById(R.id.selected_friends_container);

    }

    public void showFriends(List<SocialContact> items) {
        LinearLayout iconsContainer = (LinearLayout) findViewById(R.id.icons_container);
        TextView moreLabel = (TextView) findViewById(R.id.more);

        clearIcons(iconsContainer);
        updateEmptyLabel(items);
        if (items == null) {
            moreLabel.setVisibility(GONE);
        } else {
            // Example: 11 contacts show the first 8 images and "+3"; exactly 8 contacts show all
            // of them with no label.
            if (items.size() > 8) {
                moreLabel.setVisibility(View.VISIBLE);
                moreLabel.setText(String.format("+%d", items.size() - 8));
                // Only the local reference is narrowed; the caller's list is left unchanged.
                items = items.subList(0, 8);
            } else {
                moreLabel.setVisibility(GONE);
            }
            // A single params object is shared by every icon.
            LayoutParams params = createIconParams();
            for (SocialContact i : items) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(params);
                // The ImageView is not added here; it is handed to ImageLoader together with the
                // row and the params.
                ImageLoader.loadImage(iconsContainer, params, i.getPhotoUrl(), imageView);
            }
        }
    }

    private void updateEmptyLabel(List<SocialContact> items) {
        // A null list and an empty list both show the prompt.
        if (items == null || items.size() == 0) {
            clickToAddLabel.setVisibility(VISIBLE);
        } else {
            clickToAddLabel.setVisibility(GONE);
        }
    }

    private LayoutParams createIconParams() {
        LayoutParams result = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        result.gravity = Gravity.CENTER_VERTICAL;
        // Converts 3dp to pixels and truncates; at density 2.0 this gives a 6px margin on every
        // side.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        result.setMargins(px, px, px, px);
        return result;
    }

    private void clearIcons(LinearLayout iconsLayout) {
        if (iconsLayout.getChildCount() > 0) {
            iconsLayout.removeAllViews();
        }
    }
}
