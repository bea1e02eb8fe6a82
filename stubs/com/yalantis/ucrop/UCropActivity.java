// Stand-in for the ucrop library's UCropActivity: crops and scales the image without a screen.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the ucrop library's UCropActivity, without a screen: decodes the source image, crops it centrally
 * to the asked aspect ratio (none asked: the whole image), scales it down to fit the max result size, writes it as
 * JPEG to the destination Uri and finishes with RESULT_OK and the output Uri, or with UCrop.RESULT_ERROR and the
 * error.
 */
public class UCropActivity extends Activity {

    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (input == null || output == null) {
                throw new IllegalArgumentException("Both input and output Uri must be specified");
            }
            // Crops synchronously on the main thread inside onCreate, whereas the real activity
            // decodes and crops in background tasks.
            crop(input, output,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, DEFAULT_COMPRESS_QUALITY));
            // The result carries only the output Uri, whereas the real activity also returns the
            // crop's aspect ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri input, Uri output, float ratioX, float ratioY, int maxWidth, int maxHeight, int quality)
            throws IOException {
        // No EXIF orientation is read, so a rotated photo is cropped as its pixels are stored,
        // whereas the real activity turns the image upright first.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = openInput(input);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int srcWidth = bounds.outWidth;
        int srcHeight = bounds.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            throw new IOException("Cannot decode " + input);
        }

        // the largest centred rectangle of the asked ratio
        int cropWidth = srcWidth;
        int cropHeight = srcHeight;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) srcWidth / srcHeight > ratio) {
                cropWidth = Math.max(1, Math.round(srcHeight * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(srcWidth / ratio));
            }
        }
        int outWidth = cropWidth;
        int outHeight = cropHeight;
        if (maxWidth > 0 && maxHeight > 0 && (outWidth > maxWidth || outHeight > maxHeight)) {
            float scale = Math.min((float) maxWidth / outWidth, (float) maxHeight / outHeight);
            outWidth = Math.max(1, Math.round(outWidth * scale));
            outHeight = Math.max(1, Math.round(outHeight * scale));
        }

        int sampleSize = 1;
        while (cropWidth / (sampleSize * 2) >= outWidth && cropHeight / (sampleSize * 2) >= outHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        Bitmap source;
        in = openInput(input);
        try {
            source = BitmapFactory.decodeStream(in, null, decode);
        } finally {
            in.close();
        }
        if (source == null) {
            throw new IOException("Cannot decode " + input);
        }

        // the decoded image may be a little off the bounds divided by the sample size
        float sx = (float) source.getWidth() / srcWidth;
        float sy = (float) source.getHeight() / srcHeight;
        int x = Math.round((srcWidth - cropWidth) / 2f * sx);
        int y = Math.round((srcHeight - cropHeight) / 2f * sy);
        int w = Math.max(1, Math.min(source.getWidth() - x, Math.round(cropWidth * sx)));
        int h = Math.max(1, Math.min(source.getHeight() - y, Math.round(cropHeight * sy)));
        Bitmap cropped = Bitmap.createBitmap(source, x, y, w, h);
        Bitmap result = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);

        OutputStream out = openOutput(output);
        try {
            if (!result.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Cannot write " + output);
            }
        } finally {
            out.close();
        }
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("Cannot open " + uri);
        }
        return out;
    }
}
