/*
 * Shows one thumbnail per EnvelopeStyle, highlights the selected one and reports choices to an
 * EnvelopeSelectionListener. The selection starts from SharingSettings in setupViews, and every
 * click saves it back there. setImage renders the thumbnails through EnvelopeRenderer, and
 * updateSelection touches the views only once an image is set. getEnvelopeBitmap renders the
 * full-size envelope for the current selection, caching one bitmap per style for the latest post
 * image.
 */
package ch.privately.application.envelope;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ch.privately.application.R;
import ch.privately.application.uc.share.SharingSettings;
import ch.privately.application.ui.view.SquareImageMinView;

public class EnvelopeSelectorWidget extends FrameLayout {
    protected EnvelopeSelectionListener listener;
    /**
     * Both arrays are indexed by EnvelopeStyle ordinal, matching the order in which setImage adds
     * views.
     */
    protected SquareImageMinView[] envelopeViews = new SquareImageMinView[EnvelopeRenderer.STYLE_COUNT];
    protected Bitmap[] envelopeBitmaps = new Bitmap[EnvelopeRenderer.STYLE_COUNT];
    // The image that envelopeBitmaps were rendered from.
    private Bitmap envelopeSource;
    private LinearLayout container;
    // Background view may be hidden behind content
    protected View backgroundView;
    protected EnvelopeStyle selection;
    private Bitmap sourceBitmap;
    private SharingSettings envelopePreferences;
    private boolean disabled = false;

    public EnvelopeSelectorWidget(Context context) {
        super(context);
        setupViews();
    }

    public EnvelopeSelectorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public void setListener(EnvelopeSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Called from both constructors, so a subclass override runs before the subclass's own field
     * initializers. The initial updateSelection only stores the saved style, because no image and
     * no views exist yet.
     */
    protected void setupViews() {
        backgroundView = new View(getContext());
        addView(backgroundView);

        container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);
        addView(container);

        envelopePreferences = SharingSettings.INSTANCE;
        updateSelection(envelopePreferences.getContentEnvelope());
    }

    public void setImageResource(int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableRes);
        setImage(bitmap);
    }

    public void setImage(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        container.removeAllViews();
        int index = 0;
        // Rebuilds all thumbnails on each call, in enum order so index equals ordinal; the click
        // handler is attached only if disabled was false at this moment.
        for (final EnvelopeStyle style : EnvelopeStyle.values()) {
            SquareImageMinView imageView = new SquareImageMinView(getContext());
            Bitmap envelopeBitmap = renderEnvelope(style, sourceBitmap);
            imageView.setImageBitmap(envelopeBitmap);
            int padding = getResources().getDimensionPixelSize(R.dimen.dimen_margin_selector);
            imageView.setPadding(padding, padding, padding, padding);
            int margin = getResources().getDimensionPixelSize(R.dimen.dimen_margin_xxxsmall);
            LinearLayout.LayoutParams squareParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(layoutParams);
            container.addView(imageView);
            envelopeViews[index] = imageView;
            imageView.setOnClickListener(disabled ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setSelection saves the style and, through updateSelection, already calls
                    // onSelectionChanged, so a click reaches the listener with onSelectionChanged
                    // twice, then onSelectionConfirmed.
                    EnvelopeSelectorWidget.this.setSelection(style);
                    clearViews();
                    if (listener != null) {
                        listener.onSelectionChanged(style);
                        listener.onSelectionConfirmed(style);
                    }
                }
            });
            index++;
        }
        // Reapplies the highlight now that envelopeViews is filled.
        updateSelection(selection);
    }

    protected void clearViews() {}
    ;

    public EnvelopeStyle getSelection() {
        return selection;
    }

    final void setSelection(EnvelopeStyle style) {
        envelopePreferences.saveContentEnvelope(style, getContext());
        updateSelection(style);
    }

    private void updateSelection(EnvelopeStyle style) {
        this.selection = style;
        // envelopeViews are filled only by setImage, so without an image only the field changes
        // and the listener hears nothing.
        if (sourceBitmap != null) {
            int index = 0;
            for (EnvelopeStyle e : EnvelopeStyle.values()) {
                envelopeViews[index].setBackgroundResource(disabled || e != style ? 0 : R.drawable.frame_rounded_selected);
                index++;
            }
            if (listener != null) {
                listener.onSelectionChanged(style);
            }
        }
    }

    /**
     * Cached per style for one postImage; another postImage renders afresh.
     */
    public Bitmap getEnvelopeBitmap(Bitmap postImage) {
        // The cache is keyed by object identity: any other Bitmap instance, even with equal
        // pixels, discards all cached envelopes. Two calls with the same image and style render
        // once.
        if (postImage != envelopeSource) {
            envelopeBitmaps = new Bitmap[EnvelopeRenderer.STYLE_COUNT];
            envelopeSource = postImage;
        }
        int index = 0;
        // selection must be non-null here, or ordinal() throws.
        index = selection.ordinal();
        if (envelopeBitmaps[index] == null) {
            envelopeBitmaps[index] = EnvelopeRenderer.INSTANCE.render(selection, postImage);
        }
        return envelopeBitmaps[index];
    }

    private Bitmap renderEnvelope(final EnvelopeStyle style, Bitmap sourceBitmap) {
        return EnvelopeRenderer.INSTANCE.renderThumbnail(style, sourceBitmap);
    }
}
