// Stand-in for android-crop (com.soundcloud.android.crop.CropImageActivity): no crop screen; it decodes the source
// image, cuts the largest centred rectangle of the asked aspect (the whole image when none is asked), writes it to the
// output Uri (PNG when the output ends in .png, else JPEG) and finishes with RESULT_OK, or with Crop.RESULT_ERROR and
// the error.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap image;
            try (InputStream stream = getContentResolver().openInputStream(in.getData())) {
                image = BitmapFactory.decodeStream(stream);
            }
            if (image == null) throw new IOException("Cannot decode image " + in.getData());
            int ax = in.getIntExtra(Crop.EXTRA_ASPECT_X, 0), ay = in.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
            int w = image.getWidth(), h = image.getHeight();
            if (ax > 0 && ay > 0) {
                w = Math.min(w, image.getHeight() * ax / ay);
                h = Math.min(h, w * ay / ax);
            }
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - w) / 2, (image.getHeight() - h) / 2, w, h);
            boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                if (out == null || !cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Cannot write " + output);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }
}
