/*
 * Shows a row of Facebook profile pictures for a message's recipients. When there are none and the
 * message goes to the user's own timeline, it shows a network-specific timeline label instead. An
 * optional CountProvider guards against stale updates: setDataSource records its count, and both
 * updateIcons and each pending image load check that the count has not changed since. Subclasses
 * can change the layout and the icon cap through inflateLayout and maxVisibleIcons.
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
import ch.privately.application.dpod_app_request.Member;
import ch.privately.application.ui.image.ImageDisplayCheck;
import ch.privately.application.ui.image.ImageLoader;
import ch.privately.social_network.data.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

public class RecipientsIconsWidget extends LinearLayout {
	private LinearLayout iconsLayout;
	private View container;
	private TextView moreLabel;
	/**
	 * Optional; when it is null, no staleness check is made.
	 */
	CountProvider dataSource;
	/**
	 * The count recorded in setDataSource; a later mismatch means the data has changed and the
	 * icons are out of date.
	 */
	int lastCount;

	/**
	 * The icon cap used by updateIcons; a value of 0 or less shows all recipients and leaves the
	 * "+N" label untouched.
	 */
	protected int maxVisibleIcons() {
		return 8;
	}

	public RecipientsIconsWidget(Context context) {
		super(context);
		inflateLayout();
		bindViews();
	}

	public RecipientsIconsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
		bindViews();
	}

	protected void inflateLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.widget_recipients_icons, this);
	}

	private void bindViews() {
		iconsLayout = (LinearLayout) findViewById(R.id.icons);
		container = findViewById(R.id.container);
		moreLabel = (TextView) findViewById(R.id.more);
	}

	public void setDataSource(CountProvider dataSource) {
		this.dataSource = dataSource;
		// Existing icons are removed so that none from the previous source remain.
		lastCount = dataSource.getCount();
		clearIcons(iconsLayout);
	}

    public void updateIcons(Boolean isToMyTimeLine, SocialNetwork socialNetwork,Member[] recipients,String userId) {
		// Once the provider's count differs from the recorded one, the update is skipped and the
		// current icons are kept.
		if (this.dataSource != null && this.dataSource.getCount() != lastCount) {
			return;
		}

		clearIcons(iconsLayout);
		List<Member> ffRecipients = new ArrayList<Member>();
		if (recipients != null) {
			for (Member recipient : recipients) {
                if (recipient.getSocialNetwork() == SocialNetwork.FACEBOOK) {
                    // The member whose social id equals userId is left out of the icons.
                    if (!recipient.getSocialId().equals(userId)) {
                        ffRecipients.add(recipient);
                    }
                }
			}
		}
        Integer maxVisibleIcons = maxVisibleIcons();
        if (maxVisibleIcons > 0) {
            // Example with the default cap of 8: 10 recipients show 8 icons and "+2".
            if (ffRecipients.size() > maxVisibleIcons) {
                moreLabel.setVisibility(View.VISIBLE);
                moreLabel.setText(String.format("+%d",
                        ffRecipients.size() - maxVisibleIcons));
                ffRecipients = ffRecipients.subList(0, maxVisibleIcons);
            } else {
                moreLabel.setVisibility(GONE);
            }
        }

        LayoutParams params = createIconParams();
        boolean inflated = false;
        for (Member r : ffRecipients) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(params);
            // Each picture is requested from the Facebook Graph API by social id as a 50x50
            // square.
            String imageUrl = "https://graph.facebook.com/" + r.getSocialId() + "/picture?type=square&height=50&width=50";
            ImageLoader.loadImageWithCallback(iconsLayout, params, imageUrl, imageView, new ImageDisplayCheck() {
                @Override
                public boolean shouldDisplay() {
                    // Lets ImageLoader skip an image once the provider's count has changed since
                    // this update.
                    return dataSource == null || dataSource.getCount() == lastCount;
                }
            });
            inflated = true;
        }

        // Icons take priority: if any were added, the "to" label shows and the timeline label
        // hides, whatever isToMyTimeLine says.
        if (inflated) {
            ((TextView) findViewById(R.id.to)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.timeline))
                    .setVisibility(View.GONE);
        } else if (isToMyTimeLine) {
            ((TextView) findViewById(R.id.timeline))
                    .setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.to)).setVisibility(View.GONE);
            inflated = true;
            switch (socialNetwork) {
                case FACEBOOK:
                    ((TextView) findViewById(R.id.timeline))
                            .setText(R.string.widget_timeline_fb_label);
                    break;
                case TWITTER:
                    ((TextView) findViewById(R.id.timeline))
                            .setText(R.string.widget_timeline_twitter_label);
                    break;
                default:
                    // For other networks the timeline view keeps whatever text it already has.
                    break;
            }
        }
        // The container is hidden only when there are no icons and the message is not going to the
        // user's timeline.
        container.setVisibility(inflated ? View.VISIBLE : View.GONE);
    }

	private LayoutParams createIconParams() {
		LayoutParams result = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		result.gravity = Gravity.CENTER_VERTICAL;
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				3, getResources().getDisplayMetrics());
		result.setMargins(px, px, px, px);
		return result;
	}

	private void clearIcons(LinearLayout iconsLayout) {
		if (iconsLayout.getChildCount() > 0) {
			iconsLayout.removeAllViews();
		}
	}
}
