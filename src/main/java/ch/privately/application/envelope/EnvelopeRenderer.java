/*
 * Turns a picture into a square envelope image in one of three styles, at 246 px or as a 150 px
 * thumbnail. init must run first: it keeps the context RenderScript needs and decodes the seal and
 * cover drawables. renderScaled picks crop, blur strength and overlays per style. It then chains
 * scale, cropToSquare, blur or its fallback blurScaled, a final scale and overlay.
 */
package ch.privately.application.envelope;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import ch.privately.application.R;
import ch.privately.application.uc.settings.AppSettings;

import junit.framework.Assert;

/**
 * The EnvelopeRenderer processes an image into an envelope style to be
 * published in the social networks.
 */
public enum EnvelopeRenderer {
	INSTANCE;

	public static final EnvelopeStyle DEFAULT_STYLE = EnvelopeStyle.BLURRED;

	public final static int STYLE_COUNT = EnvelopeStyle.values().length;
	// globals
	private Context context;

	private Bitmap sealSmallCenter;
	private Bitmap sealBottomRight;
	private Bitmap dtSealSmallCenter;
	private Bitmap dtSealBottomRight;
	private Bitmap coverBitmap;

	/**
	 * Until this runs the seal and cover fields are null, and overlay skips null images, so
	 * envelopes get no seal.
	 */
	public void init(Context context) {
		this.context = context;
		Resources resources = context.getResources();
		sealSmallCenter = BitmapFactory.decodeResource(resources,
				R.drawable.envelope_seal_small_center);
		sealBottomRight = BitmapFactory.decodeResource(resources,
				R.drawable.envelope_seal_bottom_right);
		dtSealSmallCenter = BitmapFactory.decodeResource(resources,
				R.drawable.dt_envelope_seal_small_center);
		dtSealBottomRight = BitmapFactory.decodeResource(resources,
				R.drawable.dt_envelope_seal_bottom_right);
		coverBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.envelope_cover1);
	}

	public Bitmap render(EnvelopeStyle style, Bitmap sourceBitmap) {
		return renderScaled(style, sourceBitmap, 246);
	}

	public Bitmap renderThumbnail(EnvelopeStyle style, Bitmap sourceBitmap) {
		return renderScaled(style, sourceBitmap, 150);
	}

	private Bitmap renderScaled(EnvelopeStyle style, Bitmap sourceBitmap, int size) {
		boolean doCrop;
		boolean doBlur;
		// Blur radius for blur and pixel divisor for blurScaled; COVER lowers it to 4, so it is
		// blurred less.
		int blurDivider = 9;
		Bitmap sealBitmap;
		Bitmap coverOverlay = null;
		switch (style) {
			case CLEAR:
				doCrop = false;
				doBlur = false;
				// With AppSettings isDtEnabled the dt seal variant is used; CLEAR and BLURRED take
				// the bottom-right seal, COVER the small centred one.
				sealBitmap = AppSettings.INSTANCE.isDtEnabled() ? dtSealBottomRight : sealBottomRight;
				break;
			case BLURRED:
				doCrop = true;
				doBlur = true;
				sealBitmap = AppSettings.INSTANCE.isDtEnabled() ? dtSealBottomRight : sealBottomRight;
				break;
			case COVER:
				doCrop = true;
				doBlur = true;
				blurDivider = 4;
				sealBitmap = AppSettings.INSTANCE.isDtEnabled() ? dtSealSmallCenter : sealSmallCenter;
				coverOverlay = coverBitmap;
				break;
			default:
				Assert.fail();
				return null;
		}
		// doCrop only governs the downscale: blurred styles first shrink their larger side to 200
		// px, while CLEAR keeps full resolution; every style is then cropped square. Example:
		// 800x600 becomes 200x150, then 150x150.
		Bitmap blurBitmap = doCrop ? scale(sourceBitmap, 200, true) : sourceBitmap;
		blurBitmap = cropToSquare(blurBitmap);
		if (doBlur) {
			try {
				blurBitmap = blur(blurBitmap, blurDivider);
			} catch (Throwable t) {
				blurBitmap = blurScaled(blurBitmap, blurDivider, size);
			}
		}
		Bitmap envelopeBitmap = scale(blurBitmap, size, true);
		// Cover is drawn before the seal so the seal ends on top; a null cover changes nothing.
		envelopeBitmap = overlay(envelopeBitmap, coverOverlay);
		envelopeBitmap = overlay(envelopeBitmap, sealBitmap);
		return envelopeBitmap;
	}

	/**
	 * Blurs with the RenderScript blur intrinsic at radius blurDivider and copies the result back
	 * into the given bitmap, which is changed and returned; every RenderScript object is destroyed
	 * after use.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private Bitmap blur(Bitmap bitmap, int blurDivider) {
		RenderScript rs = RenderScript.create(context);
		final Allocation input = Allocation.createFromBitmap(rs, bitmap);
		final Allocation output = Allocation.createTyped(rs, input.getType());
		final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));
		float blurRadius = blurDivider;
		script.setRadius(blurRadius);
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bitmap);
		script.destroy();
		output.destroy();
		input.destroy();
		rs.destroy();
		return bitmap;
	}

	/**
	 * Makes a small bitmap then scales it up with filtering. Returns a new bitmap
	 * of the source size.
	 *
	 * @param bitmap       - the source bitmap
	 * @param pixelDivisor - if the original size is 500 by 600 px and the divisor is 10 the intermediate size will be 50 by 60 px
	 * @param destSize     - not used
	 */
	private Bitmap blurScaled(Bitmap bitmap, int pixelDivisor, int destSize) {
		int width = bitmap.getWidth();
		// With a 200 px square and divisor 9: 200/9 is 22.2 and rounding gives 22, so it shrinks
		// to 22x22 and filtered upscaling back to 200x200 smears it; divisor 4 gives 50.
		int sourceSize = Math.max(bitmap.getHeight(), width);
		float pixels = (float) sourceSize / pixelDivisor;
		int blurSize = (int) (pixels * 1 + 0.5f); // Rounding
		Bitmap blurredBitmap = scale(bitmap, blurSize, true);
		Bitmap result = scale(blurredBitmap, sourceSize, true);
		blurredBitmap.recycle();
		return result;
	}

	private Bitmap scale(Bitmap bitmap, int destSize, boolean filter) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float sourceSize = Math.max(height, width);
		// The larger side maps to destSize and the aspect is kept: 300x200 to 150 gives ratio 0.5,
		// so 150x100.
		float ratio = destSize / sourceSize;
		int scaledWidth = (int) (width * ratio + 0.5f); // Rounding
		int scaledHeight = (int) (height * ratio + 0.5f);
		Bitmap result = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, filter);
		return result;
	}

	private Bitmap cropToSquare(Bitmap sourceBitmap) {
		// Keeps a centred square of the shorter side; an odd difference leaves the extra pixel on
		// the left or top, e.g. 301x200 starts at x=51, leaving 50 columns on the right.
		if (sourceBitmap.getWidth() != sourceBitmap.getHeight()) {
			if (sourceBitmap.getWidth() >= sourceBitmap.getHeight()) {
				sourceBitmap = Bitmap.createBitmap(
						sourceBitmap,
						(sourceBitmap.getWidth() - sourceBitmap.getHeight() + 1) / 2,
						0,
						sourceBitmap.getHeight(),
						sourceBitmap.getHeight());
			} else {
				sourceBitmap = Bitmap.createBitmap(
						sourceBitmap,
						0,
						(sourceBitmap.getHeight() - sourceBitmap.getWidth() + 1) / 2,
						sourceBitmap.getWidth(),
						sourceBitmap.getWidth());
			}
		}
		return sourceBitmap;
	}

	private Bitmap overlay(Bitmap base, Bitmap logo) {
		if (logo != null) {
			// Both are drawn at the origin onto a new bitmap of the base's size and config; the
			// logo is first scaled so its larger side equals the base width.
			Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
			Canvas canvas = new Canvas(result);
			Matrix matrix = new Matrix();
			canvas.drawBitmap(base, matrix, null);
			canvas.drawBitmap(scale(logo, base.getWidth(), true), matrix, null);
			return result;
		} else {
			return base;
		}
	}
}
