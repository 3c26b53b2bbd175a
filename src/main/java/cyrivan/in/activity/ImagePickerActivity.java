/*
 * Launches the gallery picker as soon as it is created and does all its work in onActivityResult.
 * There the chosen image is decoded, optionally cropped by cropToRatio, written as a JPEG at
 * quality 90 and returned to the caller, after which the activity finishes.
 */
package cyrivan.in.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery for HomeFragment and ProfileFragment. With "lock_aspect_ratio"
 * the picture is center-cropped to "aspect_ratio_x" : "aspect_ratio_Y". The result is a JPEG in
 * the cache folder, returned as a file Uri under "path".
 */
public class ImagePickerActivity extends BaseActivity {

    private static final String TAG = ImagePickerActivity.class.getSimpleName();
    private static final int REQUEST_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is already open and its result still arrives here, so it
        // is not launched twice.
        if (savedInstanceState == null) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GALLERY) {
            return;
        }
        // Cancelled is set first, so no pick, a null Uri or any exception in decoding or writing
        // all end as a cancelled result.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Bitmap bitmap = loadBitmap(data.getData());
                if (getIntent().getBooleanExtra("lock_aspect_ratio", false)) {
                    // Both sides default to 1, a square crop.
                    bitmap = cropToRatio(bitmap, getIntent().getIntExtra("aspect_ratio_x", 1), getIntent().getIntExtra("aspect_ratio_Y", 1));
                }
                // A fixed name, so each pick overwrites the previous file.
                File file = new File(getCacheDir(), "picked_image.jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();

                Intent result = new Intent();
                result.putExtra("path", Uri.fromFile(file));
                setResult(RESULT_OK, result);
            } catch (Exception e) {
                Log.e(TAG, "Error:" + e.getMessage());
            }
        }
        finish();
    }

    private Bitmap loadBitmap(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }

    /**
     * Keeps the largest centered part of the picture whose width : height is x : y.
     */
    private Bitmap cropToRatio(Bitmap bitmap, int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        // Example: a 4000×3000 picture at 16:9 gives 4000×9/16 = 2250 rows, which fit, so it keeps
        // 4000×2250 starting at y 375. At 1:1 the 4000 rows do not fit, so it keeps 3000×3000
        // starting at x 500. Integer division truncates.
        int cropHeight = width * y / x;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * x / y;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
