// Stand-in for CanHub's Android Image Cropper (CropImage), written from the app's callers
// (MyMessageActivity, MemberAuthActivity, ImagePreviewActivity): CropImage.activity()...start(activity)
// opens CropImageActivity, which lets the user pick an image (or takes the one given to
// activity(uri)), crop it and returns it to
// onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE; getActivityResult reads it there.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2031;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 2041;

    static final String EXTRA_GUIDELINES = "com.canhub.cropper.GUIDELINES";
    static final String EXTRA_COMPRESS_QUALITY = "com.canhub.cropper.COMPRESS_QUALITY";
    static final String EXTRA_RESULT_URI = "com.canhub.cropper.RESULT_URI";
    static final String EXTRA_SOURCE_URI = "com.canhub.cropper.SOURCE_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    /** A crop of the image at uri, with no pick. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop's outcome in the data CropImageActivity returned, or null if there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT_URI);
        return uri == null ? null : new ActivityResult(uri);
    }

    /** The options of one crop, then start. */
    public static final class ActivityBuilder {

        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private int compressQuality = 90;
        private final Uri source;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        /** JPEG quality of the cropped image, 0 to 100. */
        public ActivityBuilder setOutputCompressQuality(int quality) {
            this.compressQuality = quality;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_GUIDELINES, guidelines.name())
                    .putExtra(EXTRA_COMPRESS_QUALITY, compressQuality)
                    .putExtra(EXTRA_SOURCE_URI, source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** A crop's outcome: the cropped image's Uri. */
    public static final class ActivityResult {

        private final Uri uriContent;

        ActivityResult(Uri uriContent) {
            this.uriContent = uriContent;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        /** The cropped image's file path (the crop is saved as a file), or null. */
        public String getUriFilePath(Context context) {
            return "file".equals(uriContent.getScheme()) ? uriContent.getPath() : null;
        }
    }
}
