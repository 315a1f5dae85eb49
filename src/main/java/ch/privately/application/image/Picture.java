package ch.privately.application.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import ch.privately.util.MediaUtils;

import com.b.a.b.a.b_2;
import com.b.a.b.a.e;
import com.b.a.b.a.f;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.b.f_2;
import com.google.b.g.a.m;
import com.google.b.g.a.r;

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

	/**
	 * Resolves the returned future once the load ends. When shouldDeleteFile is set, the source
	 * file is removed after a successful decode and before the result is handed on.
	 */
	public static m<Picture> loadAsync(final Context context, final Uri uri,
	                                   final boolean shouldDeleteFile) {
		final r<Picture> future = r.c();

		f imageSize = new f(540, 540);
		d_2 displayOptions = new e_2().c(true).b(true)
				.a(e.IN_SAMPLE_POWER_OF_2).a();

		f_2.a().a(uri.toString(), imageSize, displayOptions,
				new com.b.a.b.f.a_2() {
					@Override
					public void a(String s, View view, Bitmap bitmap) {
						// The finally block runs the cleanup call even if deletion or setting the
						// result throws.
						try {
							final Picture picture = new Picture(bitmap);
							if (shouldDeleteFile) {
								picture.deleteFileAndScan(context, uri);
							}
							future.a(picture);
						} finally {
							f_2.a().b();
						}
					}

					@Override
					public void a(String s, View view, b_2 failReason) {
						f_2.a().b();
						future.a(new ImageLoadException(ImageLoadException
								.toErrorType(failReason)));
					}

					@Override
					public void a(String s, View view) {
						future.cancel(true);
					}

					@Override
					public void b(String s, View view) {
					}
				});
		return future;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Deletes only files inside the app cache directory, then has the media scanner rescan the
	 * uri. Any exception is swallowed, so an unresolvable path just leaves the file in place.
	 */
	final void deleteFileAndScan(Context context, Uri uri) {
		try {
			String filePath = MediaUtils.getFilePath(context, uri);
			File file = new File(filePath);
			if (MediaUtils.isInAppCacheDir(file)) {
				file.delete();
				context.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		} catch (Exception ex) {
		}
	}
}
