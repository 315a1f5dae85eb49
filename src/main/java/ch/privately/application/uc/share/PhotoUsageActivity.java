/*
 * Step in front of PhotoShareActivity for an incoming share intent. When ShareState reports
 * ShareType.NOTHING it forwards at once and finishes. Otherwise a warning dialog lets the user
 * continue, which forwards, or cancel, which only finishes. Every outcome of the dialog, including
 * dismissing it, finishes this activity.
 */
package ch.privately.application.uc.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import ch.privately.application.R;
import ch.privately.application.ui.activity.BaseActivity;

import java.util.ArrayList;

public class PhotoUsageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ShareType type = ShareState.INSTANCE.getShareType();

		if (type == ShareType.NOTHING) {
			forwardToShare();
			finish();
		} else {
			new AlertDialog.Builder(this)
			.setTitle(R.string.photousagedialog_title)
			.setMessage(R.string.photousagedialog_message)
			.setPositiveButton(R.string.photousagedialog_continue_button,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					forwardToShare();
					finish();
				}
			}
					)
					.setNegativeButton(R.string.photousagedialog_cancel_button,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}
							)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
		}
	}

	/**
	 * Copies the action and type, plus the stream extra. For ACTION_SEND with an image/ type that
	 * extra is one URI, and for ACTION_SEND_MULTIPLE with any non-null type it is a URI list.
	 * Other intents pass on no stream.
	 */
	final void forwardToShare() {
		Intent origIntent = getIntent();
		String action = origIntent.getAction();
		String type = origIntent.getType();

		Intent shareIntent = new Intent(this, PhotoShareActivity.class);
		shareIntent.setAction(origIntent.getAction());
		shareIntent.setType(origIntent.getType());

		// Depending on incoming intent, extract all relevant data
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				Parcelable fileUri = origIntent
						.getParcelableExtra(Intent.EXTRA_STREAM);
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			ArrayList<Uri> fileUris = origIntent
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
		}

		// Forward to share activity
		ShareState.INSTANCE.clearPost();
		// The current post is cleared just before this, so the share screen starts from an empty
		// post.
		startActivity(shareIntent);
	}
}
