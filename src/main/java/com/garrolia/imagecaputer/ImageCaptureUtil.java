package com.garrolia.imagecaputer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes a photo or picks an image for a view of an activity or a fragment: asks for the permission
 * first, writes the picture scaled and compressed as CaptureSetting says into the cache, shows it
 * (through the ImageSetter when one is given) and hands the pictures to an Uploader.
 */
public class ImageCaptureUtil {
	/** Uploads the pictures, then tells its OnUploadCompleteListener. */
	public interface Uploader {
		void upload(List<ImageHolder> holders);
	}

	private static final String KEY_PHOTO = "image_capture_photo", KEY_VIEW = "image_capture_view";
	protected final Context context;
	protected final CaptureSetting setting = new CaptureSetting();
	private final Activity activity;
	private final Fragment fragment;
	private final ImageSetter imageSetter;
	private final Map<View, ImageHolder> holders = new LinkedHashMap<>();
	/** The view the running capture is for, and the file the camera writes. */
	private View imageView;
	private File photoFile;

	public <T extends View.OnCreateContextMenuListener> ImageCaptureUtil(T activityOrFragment) {
		this(activityOrFragment, null);
	}

	public <T extends View.OnCreateContextMenuListener> ImageCaptureUtil(T activityOrFragment, ImageSetter imageSetter) {
		fragment = activityOrFragment instanceof Fragment ? (Fragment) activityOrFragment : null;
		activity = fragment != null ? fragment.getActivity() : (Activity) activityOrFragment;
		context = activity;
		this.imageSetter = imageSetter;
	}

	public View findViewById(int id) {
		return fragment != null ? fragment.getView().findViewById(id) : activity.findViewById(id);
	}

	public void showChooseDialog(@NonNull final View imageView) {
		new AlertDialog.Builder(context).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					takePhoto(imageView);
				} else {
					pickImage(imageView);
				}
			}
		}).show();
	}

	public void takePhoto(View imageView) {
		if (!hasPermissions(true)) {
			showRequestPermissionsDialog(true);
			return;
		}
		this.imageView = imageView;
		try {
			photoFile = newFile();
		} catch (IOException e) {
			Toast.makeText(context, "无法保存照片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The camera gets a content URI of the file provider: a file URI is refused from Android 7.
		Uri output = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), photoFile);
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), setting.REQUEST_TAKE_PHOTO);
	}

	public void pickImage(View imageView) {
		if (!hasPermissions(false)) {
			showRequestPermissionsDialog(false);
			return;
		}
		this.imageView = imageView;
		start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), setting.REQUEST_PICK_IMAGE);
	}

	private void start(Intent intent, int requestCode) {
		try {
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有找到相关应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** The camera needs its permission; reading the album needs storage before Android 13. */
	private String[] permissions(boolean takePhoto) {
		return takePhoto ? new String[]{Manifest.permission.CAMERA}
				: Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} : new String[0];
	}

	private boolean hasPermissions(boolean takePhoto) {
		for (String permission : permissions(takePhoto)) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Called when a permission is missing; this one asks at once. */
	protected void showRequestPermissionsDialog(boolean takePhoto) {
		requestPermissions(takePhoto);
	}

	protected boolean shouldShowRequestPermissionRationale(boolean takePhoto) {
		for (String permission : permissions(takePhoto)) {
			if (fragment != null ? fragment.shouldShowRequestPermissionRationale(permission)
					: ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}

	/** Once granted, the user taps again. */
	protected void requestPermissions(boolean takePhoto) {
		int requestCode = takePhoto ? setting.REQUEST_TAKE_PHOTO : setting.REQUEST_PICK_IMAGE;
		if (fragment != null) {
			fragment.requestPermissions(permissions(takePhoto), requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, permissions(takePhoto), requestCode);
		}
	}

	/**
	 * True when a picture came back for the view: it is then scaled into the cache, shown and kept
	 * for uploadImage.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean photo = requestCode == setting.REQUEST_TAKE_PHOTO;
		if (!photo && requestCode != setting.REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || imageView == null || photo && photoFile == null) {
			return false;
		}
		Uri source = photo ? Uri.fromFile(photoFile) : data != null ? data.getData() : null;
		File file = source != null ? compress(source) : null;
		if (photo) {
			photoFile.delete();
		}
		if (file == null) {
			Toast.makeText(context, "读取图片失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		holders.put(imageView, new ImageHolder(file));
		Uri uri = Uri.fromFile(file);
		if (imageSetter != null) {
			imageSetter.setImage((ImageView) imageView, uri);
		} else if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageURI(uri);
		}
		return true;
	}

	/** The picture within maxWidth x maxHeight, as a JPEG of at most maxSizeInBytes where it can be. */
	private File compress(Uri source) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(source, options);
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= setting.maxWidth
					&& options.outHeight / (options.inSampleSize * 2) >= setting.maxHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(source, options);
			if (bitmap == null) {
				return null;
			}
			float scale = Math.min(1f, Math.min((float) setting.maxWidth / bitmap.getWidth(), (float) setting.maxHeight / bitmap.getHeight()));
			if (scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 90;
			do {
				out.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				quality -= 10;
			} while (out.size() > setting.maxSizeInBytes && quality > 0);
			File file = newFile();
			FileOutputStream fileOut = new FileOutputStream(file);
			try {
				out.writeTo(fileOut);
			} finally {
				fileOut.close();
			}
			return file;
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private File newFile() throws IOException {
		File dir = context.getExternalCacheDir();
		return File.createTempFile("IMG_", ".jpg", dir != null ? dir : context.getCacheDir());
	}

	/** Hands the pictures taken so far to the uploader. */
	public void uploadImage(Uploader uploader) {
		uploader.upload(new ArrayList<>(holders.values()));
	}

	/** Keeps the running capture: the system may end the app while the camera is open. */
	public void onSaveInstanceState(Bundle outState) {
		if (photoFile != null) {
			outState.putString(KEY_PHOTO, photoFile.getPath());
		}
		if (imageView != null) {
			outState.putInt(KEY_VIEW, imageView.getId());
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_VIEW)) {
			String photo = savedInstanceState.getString(KEY_PHOTO);
			photoFile = photo != null ? new File(photo) : null;
			imageView = findViewById(savedInstanceState.getInt(KEY_VIEW));
		}
	}
}
