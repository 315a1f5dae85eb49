/*
 * Loads an image from a Uri through the shared Universal Image Loader and returns the result as a
 * Guava future of Picture. Each loader callback settles that future: success sets a Picture,
 * failure sets an ImageLoadException, and cancellation cancels it. After a successful load it can
 * delete the source file, but only when MediaUtils.isInAppCacheDir accepts it, and then asks the
 * media scanner to rescan the Uri.
 */
package ch.privately.application.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import ch.privately.util.MediaUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * A Picture is retrieved from a Uri and embeds the bitmap (decoded) that the
 * URI points to.
 */
public class Picture {

	private Bitmap bitmap;

	public Picture(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static ListenableFuture<Picture> loadAsync(final Context context, final Uri uri,
	                                   final boolean shouldDeleteFile) {
		// Returned at once while still pending; a caller such as OutgoingPost.getPicture blocks on
		// it until one of the callbacks below settles it.
		final SettableFuture<Picture> future = SettableFuture.create();

		// Decoding target; with IN_SAMPLE_POWER_OF_2 the source is divided by a power of two
		// chosen against 540x540, so the bitmap is not exactly this size. considerExifParams
		// applies EXIF orientation, and cacheOnDisk keeps the fetched data in the loader's disk
		// cache.
		ImageSize imageSize = new ImageSize(540, 540);
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		ImageLoader.getInstance().loadImage(uri.toString(), imageSize, displayOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						// The file is deleted before future.set, so it is gone by the time a
						// waiter gets the picture. The finally clears the loader's memory cache
						// even if deletion or set throws.
						try {
							final Picture picture = new Picture(bitmap);
							if (shouldDeleteFile) {
								picture.deleteFileAndScan(context, uri);
							}
							future.set(picture);
						} finally {
							ImageLoader.getInstance().clearMemoryCache();
						}
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						// The cache is cleared before the error is set, matching the success path.
						ImageLoader.getInstance().clearMemoryCache();
						future.setException(new ImageLoadException(ImageLoadException
								.toErrorType(failReason)));
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						// cancel(true) makes a blocking get on the future throw
						// CancellationException.
						future.cancel(true);
					}

					@Override
					public void onLoadingStarted(String s, View view) {
					}
				});
		return future;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Any exception, for instance from a null path, is swallowed, so trouble during cleanup never
	 * turns a successful load into a failure.
	 */
	final void deleteFileAndScan(Context context, Uri uri) {
		try {
			String filePath = MediaUtils.getFilePath(context, uri);
			File file = new File(filePath);
			if (MediaUtils.isInAppCacheDir(file)) {
				file.delete();
				// Tells the media scanner to look at the Uri again, so its record of the deleted
				// file can be updated.
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		} catch (Exception ex) {
		}
	}
}
