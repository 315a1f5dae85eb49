/*
 * Inflates a caption layout with an editable text field and an image, and exposes both to the host
 * screen. When the keyboard is dismissed with the back key, the field's text at that moment is
 * written to the shared ShareController singleton as the message text. getCaption reads the field
 * directly, and attachToActivity opens the soft keyboard on it.
 */
package ch.privately.application.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.privately.application.R;
import ch.privately.application.ui.image.KeyboardUtils;
import ch.privately.application.ui.view.EditTextBackEvent;
import ch.privately.application.ui.view.OnEditTextImeBackListener;
import ch.privately.application.uc.share.ShareController;

public class CaptionWidget extends LinearLayout {

	private EditTextBackEvent captionEdit;
	ShareController shareState;
	private ImageView imageView;
	
	public CaptionWidget(Context context) {
		super(context);
		initViews();
	}
	
	public CaptionWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.widget_caption, this);
		
    	captionEdit = (EditTextBackEvent)findViewById( R.id.caption_edit_text );
    	imageView = (ImageView)findViewById(R.id.image);

    	shareState = ShareController.INSTANCE;
    	// The shared message text changes only through this back-key callback; setText and typing
    	// alone leave ShareController untouched.
    	captionEdit.setOnEditTextImeBackListener(new OnEditTextImeBackListener() {
			@Override
			public void onImeBack(EditTextBackEvent ctrl, String text) {
				shareState.setMessageText(text);
			}
		});
	}

	public void setText(String sharedText) {
		captionEdit.setText(sharedText);
	}

	public String getCaption() {
		return captionEdit.getText().toString();
	}
	
	public ImageView getImageView() {
		return imageView;
	}

	public void attachToActivity( final Activity activity ) {
        KeyboardUtils.showKeyboard( activity, captionEdit );
	}


}
