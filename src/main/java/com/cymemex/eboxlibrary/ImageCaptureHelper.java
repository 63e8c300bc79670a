/*
 * Fills an ImageView with a camera photo or a gallery image, then turns it into a size-limited
 * JPEG file on request. takePhoto, pickImage or showDialog record the target view and start the
 * external app. The host must forward its onActivityResult here, which goes through parseData and
 * onGetRawImageData to decode a bitmap scaled to the view and show it. Per-view state (file name,
 * shown bitmap, image source, whether the file is current) lives in a TagHolder stored as a tag on
 * the view itself. getImageFile later reuses that file or rewrites it, lowering JPEG quality until
 * it fits.
 */
package com.cymemex.eboxlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cymemex.eboxlibrary.util.LruImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class ImageCaptureHelper {
    protected Activity activity;
    protected Fragment fragment;
    protected Context context;
    /**
     * onActivityResult matches against these codes; if both are equal, every matching result is
     * handled as a camera result.
     */
    public final int REQUEST_TAKE_PHOTO;
    public final int REQUEST_PICK_IMAGE;
    protected ImageView imageView;

    /**
     * Uses request code 1 for the camera and 2 for the gallery.
     */
    public ImageCaptureHelper(Fragment fragment) {
        this(fragment, 1, 2);
    }

    public ImageCaptureHelper(Activity activity) {
        this(activity, 1, 2);
    }

    public ImageCaptureHelper(Fragment fragment, int requestTakePhotocode,
                              int RequestPickImageCode) {
        this(null, fragment, requestTakePhotocode, RequestPickImageCode);
    }

    public ImageCaptureHelper(Activity activity, int requestTakePhotocode,
                              int RequestPickImageCode) {
        this(activity, null, requestTakePhotocode, RequestPickImageCode);
    }

    private ImageCaptureHelper(Activity activity, Fragment fragment,
                               int requestTakePhotocode, int RequestPickImageCode) {
        this.REQUEST_TAKE_PHOTO = requestTakePhotocode;
        this.REQUEST_PICK_IMAGE = RequestPickImageCode;
        // A fragment must already be attached here for getActivity to give a context; whichever of
        // activity and fragment is null later decides which one launches intents.
        this.context = activity != null ? activity : fragment.getActivity();
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Makes the view the current target for results; anything but an ImageView shows a toast and
     * returns false, leaving the previous target in place.
     */
    private boolean setImageView(View imageView) {
        boolean isImageView = imageView instanceof ImageView;
        if (!isImageView)
            Toast.makeText(context, "Input error, please input ImageView",
                    Toast.LENGTH_LONG).show();
        else
            this.imageView = (ImageView) imageView;
        return isImageView;
    }

    public void takePhoto(View imageView) {
        if (!setImageView(imageView))
            return;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app handles the camera intent.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = getTagHolder().getFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT is set only for a file outside the app's internal cache directory;
                // for a file inside it, the camera returns its result in the Intent, which
                // parseData reads instead.
                if (!isAppCache(photoFile))
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(context, Helper.getFileProviderAuthority(context), photoFile));
                // When a fragment is present it starts the activity, so the result comes back to
                // the fragment's onActivityResult.
                if (fragment == null)
                    activity.startActivityForResult(takePictureIntent,
                            REQUEST_TAKE_PHOTO);
                else
                    fragment.startActivityForResult(takePictureIntent,
                            REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * A plain path prefix test; given getImageFile's fallback, a file lands in the internal cache
     * only when getExternalCacheDir returned null.
     */
    private boolean isAppCache(File photoFile) {
        return photoFile.getAbsolutePath().startsWith(
                context.getCacheDir().getAbsolutePath());
    }

    public void pickImage(View imageView) {
        if (!setImageView(imageView))
            return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // If no app can pick content, only a toast is shown, suggesting the camera instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            if (fragment == null)
                activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
            else
                fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else
            Toast.makeText(context, "没有找到相关应用，请使用相机拍照",
                    Toast.LENGTH_LONG).show();
    }

    protected File createImageFile() {
        return createImageFile(null);
    }

    /**
     * Example: null gives "JPEG_<yyyyMMdd_HHmmss>.jpg", "avatar" gives "avatar.jpg" and "a.png"
     * gives "a.png.jpg"; only a File object is built, nothing is created on disk.
     */
    public static File getImageFile(Context context, String fileName) {
        File dir = context.getExternalCacheDir();
        if (dir == null)
            dir = context.getCacheDir();
        if (fileName == null) {
            // Create an image file name
            @SuppressLint("SimpleDateFormat")
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            fileName = "JPEG_" + timeStamp + ".jpg";
        } else if (!fileName.endsWith(".jpg"))
            fileName += ".jpg";
        return new File(dir, fileName);
    }

    protected File createImageFile(String fileName) {
        return getImageFile(context, fileName);
    }

    /**
     * The holder still references the recycled bitmap afterwards, which getImageFile detects
     * through isRecycled and reloads.
     */
    void recycleBitmap() {
        Bitmap old = getTagHolder().bitmap;
        if (old != null) {
            old.recycle();
        }
    }

    protected void setImageBitmap(Bitmap bitmap) {

        imageView.setImageBitmap(bitmap);
        getTagHolder().bitmap = bitmap;

    }

    protected TagHolder getTagHolder() {
        return getTagHolder(imageView);
    }

    /**
     * The view's id is the tag key, so the holder created on first use stays attached to the view
     * across calls.
     */
    private TagHolder getTagHolder(View imageView) {
        TagHolder tagHolder = (TagHolder) imageView.getTag(imageView.getId());
        if (tagHolder == null) {
            tagHolder = new TagHolder();
            imageView.setTag(imageView.getId(), tagHolder);
        }
        return tagHolder;
    }

    /**
     * Returns true for either request code even when the user cancelled, so the caller can stop
     * dispatching; only RESULT_OK leads to decoding.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_TAKE_PHOTO
                || requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK)
                parseData(requestCode == REQUEST_TAKE_PHOTO, data);
            return true;
        }
        return false;
    }

    protected void parseData(boolean takePhotoStyle, Intent data) {
        if (takePhotoStyle) {
            // The camera wrote straight into a file outside the internal cache, so that file is
            // read by path; otherwise the result is a Uri or, failing that, the bitmap in the
            // "data" extra.
            File file = getTagHolder().getFile();
            if (!isAppCache(file))
                onGetRawImageData(file.getAbsolutePath());
            else if (data != null) {
                Uri photoUri = data.getData();
                if (photoUri != null)
                    onGetRawImageData(photoUri);
                else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                        onGetRawImageData(bitmap);
                    }
                }
            }
        } else if (data != null) {
            Uri uri = data.getData();
            if (uri != null)
                onGetRawImageData(uri);
            else
                Toast.makeText(context,
                        "unknown image pick style, need add Parcelable bitmap",
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts a Uri, a file path String or a Bitmap; any other type throws and is caught below,
     * leaving the view unchanged. Uri and path sources are read twice, once for bounds only and
     * once for pixels.
     */
    protected <T> void onGetRawImageData(T photoUri) {
        try {
            // Get the dimensions of the View
            int targetW = imageView.getWidth();
            int targetH = imageView.getHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            InputStream inputStream;
            String currentPath;

            Bitmap bitmap = null;
            if (!(photoUri instanceof Bitmap)) {
                if (photoUri instanceof Uri) {
                    Uri uri = (Uri) photoUri;
                    inputStream = context.getContentResolver().openInputStream(
                            uri);
                    BitmapFactory.decodeStream(inputStream, null, bmOptions);
                    inputStream.close();
                } else if (photoUri instanceof String) {
                    currentPath = (String) photoUri;
                    BitmapFactory.decodeFile(currentPath, bmOptions);
                } else
                    throw new IllegalArgumentException(
                            "invalid input, Uri and File path only");
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Determine how much to scale down the image; a view without a size scales nothing
                int scaleFactor = targetW == 0 || targetH == 0 ? 0 : Math.min(photoW / targetW, photoH / targetH);

                // Decode the image file into a Bitmap
                // sized to fill the View
                bmOptions.inJustDecodeBounds = false;
                // Example: a 4000x3000 photo in a 400x300 view gives scaleFactor min(10, 10) = 10
                // and inSampleSize 20, which BitmapFactory rounds down to the power of two 16; a
                // view of zero size gives 0, treated as 1, so the full image is decoded.
                bmOptions.inSampleSize = scaleFactor << 1;// increase sampleSize
                // by 1 power bit
                bmOptions.inPurgeable = true;
                // Setting the tag right after this also clears fileOk, so the next getImageFile
                // rewrites the file from the new source.
                recycleBitmap();// recycle old bitmap to avoid out of memory
                // error
                getTagHolder().setTag(photoUri);
                if (photoUri instanceof Uri) {
                    Uri uri = (Uri) photoUri;
                    inputStream = context.getContentResolver().openInputStream(
                            uri);
                    bitmap = BitmapFactory.decodeStream(inputStream, null,
                            bmOptions);
                    inputStream.close();
                } else {
                    currentPath = (String) photoUri;
                    bitmap = BitmapFactory.decodeFile(currentPath, bmOptions);
                }
            } else {
                // The returned bitmap is shown unscaled and saved at JPEG quality 100 into the
                // holder's file, whose path becomes the tag so it can be reloaded from disk.
                recycleBitmap();
                bitmap = (Bitmap) photoUri;
                getTagHolder().setTag(getTagHolder().getFile().getAbsolutePath());
                try (FileOutputStream out = new FileOutputStream(getTagHolder().getFile())) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
            setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for an ImageView whose holder still has a bitmap.
     */
    public boolean hasImage(@Nullable View imageView) {
        return imageView instanceof ImageView
                && getTagHolder(imageView).bitmap != null;
    }

    /**
     * Recycles and deletes nothing; the file name is kept, so the next capture for this view
     * reuses the same file.
     */
    public void clearImage(@Nullable View imageView) {
        if (imageView instanceof ImageView) {
            TagHolder tagHolder = getTagHolder(imageView);
            tagHolder.bitmap = null;
            tagHolder.fileOk = false;
        }
    }

    /**
     * @param imageView imageView
     * @param MAX_SIZE  max size in bytes of the compressed image
     * @throws IOException
     */
    public File getImageFile(View imageView, final int MAX_SIZE)
            throws IOException {
        return getImageFile(imageView, MAX_SIZE, false);
    }

    public File getImageFile(View imageView, final int MAX_SIZE, boolean cache)
            throws IOException {
        setImageView(imageView);
        TagHolder holder = getTagHolder(imageView);
        // A file already written since the last image change is returned as is, without checking
        // MAX_SIZE again.
        if (holder.isFileOk())
            return holder.getFile();
        Bitmap bitmap = holder.bitmap;
        // Null when no image has been set yet or after clearImage.
        if (bitmap == null) {
            return null;
        }
        File file = holder.getFile();
        Object rawImage = holder.tag;
        // If the shown bitmap was recycled, a Uri source is reloaded at full size through
        // MediaStore and a path source is decoded from the holder's file.
        if (rawImage instanceof Uri) {
            if (!file.exists())
                file.createNewFile();
            if (bitmap.isRecycled())
                bitmap = MediaStore.Images.Media.getBitmap(
                        context.getContentResolver(), (Uri) rawImage);
        } else if (bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(holder.getFile().getAbsolutePath());
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Example: with MAX_SIZE 200000 and outputs of 500 KB at quality 100, 250 KB at 90 and 180
        // KB at 80, the loop stops after 80; at worst it runs 11 passes down to quality 0 and
        // keeps that output even if still too large.
        int options = 100;
        do {

            baos.reset(); // 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10; // 每次都减少10
        } while (baos.size() > MAX_SIZE && options >= 0);// 如果压缩后大小不大于MAX_SIZE或质量已为0，则退出压缩
        // With cache the bitmap goes to LruImageCache under the file path; otherwise only a bitmap
        // reloaded above is recycled.
        if (cache)
            LruImageCache.getInstance(context).putBitmap(
                    file.getAbsolutePath(), bitmap);
        else if (bitmap != holder.bitmap)
            bitmap.recycle(); // the bitmap on show stays
        FileOutputStream fOut = new FileOutputStream(file);
        baos.writeTo(fOut);
        fOut.flush();
        fOut.close();
        baos.close();
        // Repeat calls now return the file without compressing until a new image clears this flag.
        holder.setFileOk();
        return file;
    }

    private Dialog dialog;

    public Dialog showDialog(View imageView) {
        return showDialog(imageView, null);
    }

    /**
     * The dialog is built once and reused, and later calls only show it again. Its buttons act on
     * the imageView field at click time, so the view from the latest call is used. A null fileName
     * keeps the holder's earlier name.
     */
    public Dialog showDialog(View imageView, String fileName) {
        setImageView(imageView);
        getTagHolder(imageView).setFileName(fileName);
        if (dialog == null) {

            dialog = CommonBase.showVerticalDecisionDialog(
                    context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Index 0 takes a photo and 1 picks from the gallery; the cancel
                            // option and any other index only close the dialog.
                            switch (which) {
                                case 0:
                                    takePhoto(ImageCaptureHelper.this.imageView);
                                    break;
                                case 1:
                                    pickImage(ImageCaptureHelper.this.imageView);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }, "拍照", "从相册选择", "取消");
            dialog.setCanceledOnTouchOutside(true);
        } else
            dialog.show();
        return dialog;
    }

    /**
     * Per-view state, created lazily by getTagHolder and kept as a tag on the view.
     */
    public class TagHolder {
        private String fileName;
        private boolean fileOk;
        private File file;
        Bitmap bitmap;
        Object tag;

        protected TagHolder() {

        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public boolean isRecycled() {
            return bitmap.isRecycled();
        }

        /**
         * Null is ignored so that an existing name survives.
         */
        public void setFileName(String fileName) {
            if (fileName != null)
                this.fileName = fileName;
        }

        public Object getTag() {
            return tag;
        }

        /**
         * Any new source makes the written file stale.
         */
        public void setTag(Object tag) {
            this.tag = tag;
            this.fileOk = false;
        }

        public boolean isFileOk() {
            return fileOk;
        }

        public void setFileOk() {
            this.fileOk = true;
        }

        /**
         * The first call without a name makes a timestamped file and keeps its base name, e.g.
         * "JPEG_<timestamp>" from "JPEG_<timestamp>.jpg"; later calls rebuild the same path
         * because getImageFile adds ".jpg" back. Each call returns a new File object, not a new
         * file on disk.
         */
        public File getFile() {
            if (fileName == null) {
                file = createImageFile();
                fileName = file.getName();
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            } else {
                file = createImageFile(fileName);
            }
            return file;
        }

    }
}
