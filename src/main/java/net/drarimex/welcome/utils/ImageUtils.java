/*
 * Builds a chooser for picking a file or taking a photo, then decodes the result into a bitmap at
 * least minWidth pixels wide where possible and turns it upright. createChooserIntent must run
 * first, because it sets the static tempFileName and photoFile that getImageFile,
 * getCapturedBitmap and the save methods rely on. Decoding retries with smaller sample sizes.
 * Rotation comes from EXIF data for a captured photo or from the MediaStore orientation column for
 * a picked image.
 */
package net.drarimex.welcome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {
    /**
     * Public and mutable, so changing it affects every later decode.
     */
    public static int minWidth = 400;
    /**
     * Null until createChooserIntent sets it; getImageFile uses it as the child name.
     */
    static String tempFileName;
    public static File photoFile;

    /**
     * Actually creates an empty .jpg in the default temp directory, with a JPEG_ and timestamp
     * prefix, and returns its absolute path, or null if creation fails.
     */
    public static String createTempImagePath() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageFile = File.createTempFile(imageFileName, ".jpg");
            return storageFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The decoder rounds inSampleSize down to a power of two, so 5 acts as 4 and 3 acts as 2. A
     * 2000-pixel-wide image therefore decodes to about 500 pixels wide at size 5.
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // The descriptor is closed after each decode. An IOException, such as a missing file,
        // returns null, which also ends the retry loop in decodeBitmapWithMinWidth.
        try (AssetFileDescriptor fileDescriptor = context.getContentResolver().openAssetFileDescriptor(path, "r")) {
            FileDescriptor descriptor = fileDescriptor.getFileDescriptor();
            return BitmapFactory.decodeFileDescriptor(descriptor, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the pick was cancelled or failed; otherwise decodes the returned URI and
     * rotates it by the MediaStore orientation.
     */
    public static Bitmap getBitmapFromResult(Context appContext, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Uri pickedImage = data.getData();
        Bitmap bitmap = decodeBitmapWithMinWidth(appContext, pickedImage);
        int rotation = getExifRotation(appContext, pickedImage, false);
        return rotateBitmap(bitmap, rotation);
    }

    /**
     * Decodes photoFile; captured selects rotation from EXIF data instead of the MediaStore query.
     */
    public static Bitmap getCapturedBitmap(Context context, boolean captured) {
        Uri photoUri = Uri.fromFile(photoFile);
        Bitmap bitmap = decodeBitmapWithMinWidth(context, photoUri);
        int rotation = getExifRotation(context, photoUri, captured);
        return rotateBitmap(bitmap, rotation);
    }

    // Tries decreasing sample sizes until the bitmap is at least minWidth wide.
    private static Bitmap decodeBitmapWithMinWidth(Context context, Uri path) {
        // Coarsest first: with minWidth 400, a 1600-wide image decodes at about 400 using 5 and
        // stops. A 1000-wide image gives about 250, then about 500 using 3.
        int[] sampleSizes = {5, 3, 2, 1};
        int index = 0;
        Bitmap bitmap;
        do {
            bitmap = decodeSampledBitmap(context, path, sampleSizes[index]);
            index++;
        } while (bitmap != null && bitmap.getWidth() < minWidth && index < 4);
        // Null only if a decode failed; a source narrower than minWidth comes back at full size
        // after sample size 1.
        return bitmap;
    }

    private static int getExifRotation(Context context, Uri path, boolean captured) {
        if(captured){
            return getCameraRotation(context, path);
        }
        return getImageOrientation(context, path);
    }

    private static int getCameraRotation(Context context, Uri photoUri) {
        CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cManager.getCameraCharacteristics(cManager.getCameraIdList()[1]).getKeys();
        } catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Any failure reading EXIF, such as a missing file, leaves the rotation at 0.
        int resRotation = 0;
        try {
            String filePath = photoUri.getPath();
            ExifInterface exif = new ExifInterface(filePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three plain rotations are mapped; mirrored or undefined orientations give
            // 0.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    resRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    resRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    resRotation = 270;
                    break;
                default:
                    resRotation = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resRotation;
    }

    public static int getImageOrientation(Context context, Uri imageUri) {
        int rotate = 0;
        String[] projection = new String[0];
        // Below Android Q the orientation column is not requested, and the method ends with 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{MediaStore.Images.Media.ORIENTATION};
        }
        try {
            try (Cursor cursor =
                         context.getContentResolver().query(imageUri, projection, null,
                                 null, null)) {
                // A null or empty cursor leaves rotate at 0; otherwise the first row's orientation
                // in degrees is used.
                if (cursor != null && cursor.moveToFirst()) {
                    rotate = cursor.getInt(cursor.getColumnIndex(projection[0]));
                }

            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {

        }
        return rotate;
    }

    public static File getImageFile(Context context) {
        // Resolves tempFileName under the app's external cache directory; only the parent folders
        // are created here, not the file.
        File file = new File(context.getExternalCacheDir(), tempFileName);
        if (file.getParentFile() != null) {
            // the file cannot be created without its parent folder
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        // Rotation 0 returns the same bitmap object; otherwise a rotated copy is made.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // For 90 or 270 the width and height swap, so a 400x300 bitmap becomes 300x400.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);
        }
        return bitmap;
    }

    public static File saveBitmapAsJpeg(Bitmap bitmap, Context context) {
        return saveBitmapAsJpegWithQuality(bitmap, context, 80);
    }

    public static File saveBitmapAsJpegWithQuality(Bitmap bitmap, Context context, int quality) {
        // Writes to the path derived from tempFileName, the same one photoFile points to, so a
        // save overwrites that file.
        File file = getImageFile(context);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.close();
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static Intent createChooserIntent(Context context, boolean useFileType) {
        String chooserName = useFileType ? "File Chooser" : "Image picker";
        String type = useFileType ? "*/*" : "image/*";
        // Each call picks a new temp name, so a photo from an earlier chooser is no longer the one
        // getCapturedBitmap decodes.
        tempFileName = createTempImagePath();
        photoFile = getImageFile(context);
        // The camera app writes through this FileProvider content URI; the authority string must
        // match a provider declared for the app.
        Uri imageUri = FileProvider.getUriForFile(context, "net.drarimex.onboarding", photoFile);
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType(type);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // The chooser lists content providers for the type first, then adds the camera and gallery
        // intents as extra choices.
        Intent resultIntent = Intent.createChooser(getContentIntent, chooserName);
        resultIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePhotoIntent, pickPhotoIntent});
        return resultIntent;
    }
}
