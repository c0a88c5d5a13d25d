package nullpointer.medipres.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * Builds the chooser for a prescription's photo (take one with the camera or pick one from the
 * gallery) and reads the chosen image back as a Bitmap, scaled down when it is large.
 */
public class ImagePicker {

    private static final String TEMP_IMAGE_NAME = "tempImage.jpg";
    private static final int MAX_SIDE = 1024;

    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context, "nullpointer.medipres.fileprovider", getTempFile(context)));

        Intent chooserIntent = Intent.createChooser(pickIntent, "Select image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        return chooserIntent;
    }

    /**
     * Gives the picked image, or the camera's photo when the result carries no Uri, and null when
     * the result is not OK or the image can't be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK) return null;

        Uri selectedImage;
        if (imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
            selectedImage = Uri.fromFile(getTempFile(context));
        } else {
            selectedImage = imageReturnedIntent.getData();
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(selectedImage)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) sampleSize *= 2;

            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(selectedImage)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.e("--image pick error--", "" + e.getMessage());
            return null;
        }
    }

    private static File getTempFile(Context context) {
        return new File(context.getCacheDir(), TEMP_IMAGE_NAME);
    }
}
