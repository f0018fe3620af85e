// Stand-in for CanHub's Android Image Cropper (CropImageActivity), written for CropImage's
// callers: lets the user pick an image (ACTION_GET_CONTENT) unless one is given, shows it in a
// CropImageView, and on "OK" saves the crop as a JPEG file in the cache and returns its file Uri
// (RESULT_OK); a pick given up returns RESULT_CANCELED, an image that can't be read or saved
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.canhub.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int MAX_IMAGE_SIZE = 2048;
    private static final String STATE_SOURCE_URI = "sourceUri";

    private CropImageView cropImageView;
    private Uri sourceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImageView = new CropImageView(this);
        cropImageView.setBackgroundColor(Color.BLACK);
        String guidelines = getIntent().getStringExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelines != null) {
            cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
        }

        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button cropButton = new Button(this);
        cropButton.setText(android.R.string.ok);
        cropButton.setOnClickListener(v -> saveCrop());

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cropButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        sourceUri = savedInstanceState == null ? getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE_URI)
                : savedInstanceState.getParcelable(STATE_SOURCE_URI);
        if (sourceUri != null) {
            showImage(sourceUri);
        } else if (savedInstanceState == null) {
            // Only a document picker is offered here, whereas the library's activity, given no
            // image, offers a chooser that also includes the camera.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SOURCE_URI, sourceUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        sourceUri = data.getData();
        showImage(sourceUri);
    }

    private void showImage(Uri uri) {
        Bitmap bitmap = decode(uri);
        if (bitmap == null) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    /** The image at uri, scaled down by powers of two to at most MAX_IMAGE_SIZE a side; null if unreadable. */
    private Bitmap decode(Uri uri) {
        // The image is decoded as stored, with no turn for its EXIF orientation, unlike the
        // library, which rotates it by that tag before it is cropped.
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void saveCrop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) {
            return;
        }
        int quality = getIntent().getIntExtra(CropImage.EXTRA_COMPRESS_QUALITY, 90);
        File dir = new File(getCacheDir(), "cropped");
        File file = new File(dir, "crop-" + System.currentTimeMillis() + ".jpg");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot make " + dir);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
        } catch (IOException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        finish();
    }
}
