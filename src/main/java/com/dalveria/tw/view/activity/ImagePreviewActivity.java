/*
 * Rotate, crop and save each read the PARAMS_IMAGEURI extra again, and each acts on the image from
 * there. Rotation reloads the bitmap from that URI and applies a cumulative angle. Crop hands the
 * URI to the CanHub cropper, and onActivityResult shows what the cropper returns. Save snapshots
 * whatever the ImageView currently draws. ivPreview must be bound before afterViews runs.
 */
package com.dalveria.tw.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.canhub.cropper.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Shows the image named by PARAMS_IMAGEURI and lets the user rotate or crop it. Saving writes the
 * displayed image next to the original and returns that file's path.
 */
public class ImagePreviewActivity
        extends BaseActivity {

    /**
     * Shared key: the launcher passes a URI string under it, and the result Intent returns the
     * saved file path under the same key.
     */
    public static String PARAMS_IMAGEURI = "PARAMS_IMAGEURI";

    ImageView ivPreview;
    /**
     * Output path, built from the input URI's path plus a _r suffix. For example /sdcard/a.jpg
     * becomes /sdcard/a.jpg_r, so the original file is not overwritten.
     */
    String R_FILEPATH;
    /**
     * Running rotation in degrees. It grows by 90 for each successful click and is never wrapped,
     * so the fifth click asks for 450, which draws the same as 90.
     */
    int NowRotate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
    }

    @Override
    public void afterViews() {
        Uri uri = Uri.parse(getIntent().getExtras().getString(PARAMS_IMAGEURI));
        R_FILEPATH = uri.getPath() + "_r";
        ivPreview.setImageURI(uri);
    }

    @Override
    protected void onDestroy() {
        Timber.d("onDestroy()");
        super.onDestroy();
    }

    void clickRotation() {
        Uri uri = Uri.parse(getIntent().getExtras().getString(PARAMS_IMAGEURI));
        // A null result means loading failed; the current image stays on screen.
        Bitmap rotated = setRotate(uri);
        if (rotated != null) {
            ivPreview.setImageBitmap(rotated);
        }
    }

    void clickCrop() {
        Uri uri = Uri.parse(getIntent().getExtras().getString(PARAMS_IMAGEURI));
        CropImage.activity(uri).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is parsed before the request code is checked. It is applied only for the
        // cropper's request code with RESULT_OK and a non-null result.
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && result != null) {
            ivPreview.setImageURI(result.getUriContent());
        }
    }

    void clickSave() {
        // If writing fails, nothing is returned and the screen stays open.
        if (saveImageLocally(ivPreview) == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(PARAMS_IMAGEURI, R_FILEPATH);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private Bitmap setRotate(Uri uri) {
        // The angle is raised first and rolled back on IOException, so a failed load leaves
        // NowRotate unchanged.
        NowRotate += 90;
        Bitmap source = null;
        Matrix matrix = new Matrix();
        try {
            source = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            matrix.postRotate(NowRotate);
        } catch (IOException e) {
            Timber.e(e);
            NowRotate -= 90;
            return null;
        }
        // Makes a copy at the same size; the rotation is then applied to the whole copy. For
        // example, a 400x300 image at 90 degrees becomes 300x400.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), true);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    private String saveImageLocally(ImageView imageView) {
        // Snapshot of what the view draws, so the crop or rotation shown on screen is what gets
        // written.
        imageView.buildDrawingCache();
        Bitmap bmp = imageView.getDrawingCache();
        File file;

        Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);

        file = new File(R_FILEPATH);

        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100, whatever the _r file name suggests.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Reached only after the stream is closed; it announces the new file to the media
            // scanner.
            scanFile(this, Uri.fromFile(file));
        } catch (FileNotFoundException e) {
            Timber.e(e);
            return null;
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
        // Any non-null value signals success, because the caller tests only for null.
        return "true";
    }

    private static void scanFile(Context context, Uri fileUri) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(fileUri);
        context.sendBroadcast(scanFileIntent);
    }
}
