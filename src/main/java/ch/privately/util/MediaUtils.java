package ch.privately.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import junit.framework.Assert;

public abstract class MediaUtils {
	
	/**
	 * Returns the file system path associated with the content URI.
	 * <p>
	 * On success, the return value is one of:
	 * <ul>
	 * <li>a local file path (directly taken from the URI)</li>
	 * <li>a local file path (looked up in the media store)</li>
	 * <li>an URL (directly taken from the URI)</li>
	 * </ul>
	 * 
	 * @param contentUri
	 *            A URI pointing to a resource a local file (URI content "file") or to a media store file (URI content
	 *            "content") or to a remote URL (URI content "http" or "https").
	 * @throws MediaException
	 *             The URI scheme is not supported
	 */
	public static String getFilePath(Context ctx, Uri contentUri)
			throws MediaException {
		// The scheme must be non-null and is matched case-sensitively, so "FILE" is unsupported.
		final String path;
		final String scheme = contentUri.getScheme();
		if (scheme.equals("file")) {
			path = contentUri.getPath();
		} else if (scheme.equals("content")) {
			Cursor cursor = null;
			try {
				// Reads only the DATA column of the first row. getColumnIndexOrThrow throws if the
				// provider lacks that column.
				final String[] proj = { MediaStore.Images.Media.DATA };
				cursor = ctx.getContentResolver().query(contentUri, proj, null,
						null, null);
				final int nameIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(nameIndex);
			} finally {
				// The cursor is closed even when the query or the lookup throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (scheme.equals("http") || scheme.equals("https")) {
			// Returns the whole URL rather than a path.
			path = contentUri.toString();
		} else {
			throw new MediaException(MediaErrorType.UNSUPPORTED_URI);
		}
		return path;
	}

	/**
	 * Checks if the provided file is in the cache directory of the application.
	 * @throws IOException Failed to access the directory
	 */
	public static boolean isInAppCacheDir(File file) throws IOException {
		boolean result = false;
		// Canonical forms resolve ".." and symbolic links before comparing. A missing cache
		// directory yields false.
		final File appCacheDir = AppDirectories.getCacheDir().getCanonicalFile();
		if (appCacheDir.exists() && appCacheDir.isDirectory()) {
			File parentDir = file.getCanonicalFile();
			// Walks up to the root, where getParentFile returns null. The cache directory itself
			// counts as inside.
			while (parentDir != null) {
				if (parentDir.equals(appCacheDir)) {
					result = true;
					break;
				}
				parentDir = parentDir.getParentFile();
			}
		}
		return result;
	}
	
	/**
	 * Scales a given image bitmap so that its smaller (onlyCenter) or larger
	 * side has the given size, conserving the original aspect ratio.
	 * <p>
	 * With onlyCenter, the scaled image is then cropped to a square in its center.
	 * @param bitmap Image to scale
	 * @param size Side of the square in pseudo-pixel units
	 * @param onlyCenter Center on the smallest original image side
	 * @return Cropped and scaled image
	 * @throws MediaException in case scaling fails
	 */
	public static Bitmap scale(
			Bitmap bitmap, 
			int size, 
			boolean onlyCenter) throws MediaException {
		return scaleWithOrientation(
				bitmap, 
				size, 
				onlyCenter, 
				/*orientation*/ ExifInterface.ORIENTATION_UNDEFINED);
	}
	
	private static Bitmap scaleWithOrientation(
			Bitmap bitmap, 
			int size, 
			boolean onlyCenter,
			int orientation) throws MediaException {
		Assert.assertNotNull(bitmap);
		
		final Boolean isOverConstrained = false;
		final int w0 = bitmap.getWidth();
		final int h0 = bitmap.getHeight();
		
		// Example: 400x300 to size 100 gives 133x100 with onlyCenter (roof 300) and 100x75
		// otherwise. Division truncates.
		int roof = (onlyCenter) ? Math.min(w0, h0) : Math.max(w0, h0);
		
		int w1 = w0;
		int h1 = h0;
		if (!isOverConstrained) {
			w1 = (w0 * size) / roof;
		}
		if (!isOverConstrained) {
			h1 = (h0 * size) / roof;
		}
		
		int angle = 0;
		switch (orientation) {
		// Mirrored and transposed orientations fall to the default and are not rotated.
		case ExifInterface.ORIENTATION_NORMAL:
			angle = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			angle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			angle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			angle = 270;
			break;
		default:
			break;
		}

		Bitmap scaled = null;
		// Throwable is caught, so an OutOfMemoryError also falls back to the plain scaled copy. A
		// second failure reports the first error.
		try {
			Matrix matrix = new Matrix();
			matrix.postScale((float) w1 / w0, (float) h1 / h0);
			scaled = Bitmap.createBitmap(bitmap, 0, 0, w0, h0, matrix, true);
		} catch (Throwable err1) {
			// No proper error message or return code :-(
			System.err.println("First try w/ matrix failed (will do a 2nd try w/o matrix): " + err1.toString());
			try {
				scaled.recycle();
			} catch (Exception ignored) {
			}
			try {
				scaled = Bitmap.createScaledBitmap(bitmap, w1, h1, /* filter */true);
			} catch (Throwable err2) {
				throw new MediaException(MediaErrorType.DATA_ERROR, err1.toString());
			}
		}
		
		if (onlyCenter) {
			final int w = scaled.getWidth();
			final int h = scaled.getHeight();
			final int side = Math.min(w, h);
			// Crops the centered square of the shorter side; for 133x100 the crop starts at x=16.
			scaled = Bitmap.createBitmap(scaled, (w-side)/2, (h-side)/2, side, side);
			w1 = side;
			h1 = side;
		}			
		
		return rotate(scaled, angle, w1, h1);	
	}
	
	/**
	 * Rotates a given image bitmap.
	 * @param bitmap Bitmap image to rotate
	 * @param angle Angle to rotate, in degrees
	 * @param w1 Width of the source region to rotate
	 * @param h1 Height of the source region to rotate
	 * @return Rotated bitmap
	 */
	public static Bitmap rotate(Bitmap bitmap, int angle, int w1, int h1) {
		// With angle 0 the same bitmap comes back. Rotating by 90 or 270 swaps width and height.
		if (angle != 0) {
			final Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w1, h1, matrix, true);
		}
		return bitmap;
	}
	
}
