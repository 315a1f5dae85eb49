/*
 * Stores bitmaps in a disk LRU cache in encrypted form. write compresses each bitmap to JPEG,
 * encrypts the bytes with CacheCipher and writes them to value index 0 of the entry. getBitmap
 * reads that value, decrypts it and decodes it back into a bitmap, returning null on a miss or an
 * error. Instances come from CacheBuilder because the constructor is protected. clear resets both
 * the disk entries and the cipher.
 */
package ch.privately.application.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapCache extends DiskCache<Bitmap> {

    private Context context;


    protected BitmapCache(Context context, String name, int capacity) {
        super(context, name, capacity);
        this.context = context;
    }


    public static CacheBuilder createBuilder() {
        return new CacheBuilder();
    }


    @Override
    protected boolean write(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        final byte[] plainData = compressBitmap(bitmap);
        // Only ciphertext reaches the disk. The same CacheCipher.getInstance(context) is used when
        // reading, so both directions use one cipher.
        final byte[] cryptData = CacheCipher.getInstance(context).encrypt(plainData);
        OutputStream out = null;
        try {
            // An 8 KiB buffer is used, and closing in finally flushes it to the editor's stream
            // even when the write throws.
            out = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
            out.write(cryptData);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }


    private byte[] compressBitmap(final Bitmap bitmap) {
        final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // JPEG at quality 100 still re-encodes the image and carries no alpha channel, so a
        // transparent bitmap comes back opaque.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteBuffer);
        return byteBuffer.toByteArray();
    }


    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // openCache().get returns null for an unknown key, which is reported as a miss.
            snapshot = openCache().get(key);
            if (snapshot == null) {
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, 8 * 1024);
                final CacheCipher cipher = CacheCipher.getInstance(context);
                final byte[] plainData = cipher.decrypt(ByteStreams.toByteArray(buffIn));
                // A null from decrypt leaves bitmap null, so the method returns null instead of
                // decoding.
                if (plainData != null) {
                    bitmap = BitmapFactory.decodeByteArray(plainData, 0, plainData.length);
                }
            }
        } catch (IOException e) {
            Log.e("SecuredBitmapLRUCache", "Exception while getting bitmap out of the cache", e);
        } catch (IllegalStateException e) {
            Log.e("SecuredBitmapLRUCache", "Exception while getting bitmap out of the cache", e);
        } finally {
            if (snapshot != null) {
                // The snapshot is closed on every path, including the early return on a miss.
                snapshot.close();
            }
        }
        return bitmap;
    }


    @Override
    public void clear() {
        super.clear();
        // Runs after the entries are removed, so the stored data and the cipher are reset
        // together.
        CacheCipher.getInstance(context).clear();
    }
}
