/*
 * Lets a subclass take a picture from the camera or the gallery and receive it already scaled.
 * getImageFromCamera and getImageFromGallery start the picker. When that result comes back, the
 * subclass calls one of the doChoose methods, which decode the image through decode and
 * decodeStream. doChoose then calls onActivityResult with request code 124 and either a Bitmap or
 * a saved file path. A camera result can only be read after getImageFromCamera has set mCameraFile
 * on the same instance.
 */
package com.briratro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择图片界面的基类：拍照（请求码1002）或从相册选择（请求码101），
 * 子类收到结果后调用doChoose，处理好的图片以请求码124交给子类的onActivityResult
 */
public class PhotoBaseActivity extends BaseActivity {

	private static final int REQUEST_GET_URI = 101;
	private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;
	private static final int REQUEST_GET_BITMAP = 124;
	private static final String IMAGE_DIR = Environment.getExternalStorageDirectory() + "/Briratro/";
	/** 头像的最大边长 */
	private static final int HEADER_SIZE = 300;

	/**
	 * Set by getImageFromCamera and read by decodeStream when the image did not come from the
	 * gallery.
	 */
	private File mCameraFile;

	public void getImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GET_URI);
	}

	public void getImageFromCamera() {
		getImageFromCamera("camera_temp.jpg");
	}

	/** 照片保存为SD卡Briratro目录下的fileName */
	public void getImageFromCamera(String fileName) {
		// The camera writes to external storage, so without mounted storage the request stops here
		// with a toast.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showToast(mContext.getString(R.string.no_sd_card_hint));
			return;
		}
		File dir = new File(IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mCameraFile = new File(dir, fileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, REQUEST_GET_IMAGE_BY_CAMERA);
	}

	/** 头像：缩小后以Bitmap（"data"）返回 */
	public void doChoose(boolean fromGallery, Intent data) {
		Bitmap bitmap = decode(fromGallery, data, HEADER_SIZE, HEADER_SIZE);
		if (bitmap == null) {
			showToast(mContext.getString(R.string.load_error));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("data", bitmap);
		// Delivers the result by calling onActivityResult directly, so the subclass handles it
		// like any other activity result.
		onActivityResult(REQUEST_GET_BITMAP, RESULT_OK, intent);
	}

	/**
	 * 图片缩小到width x height以内（为0时保持原大小），保存后以文件路径（"path"）返回；
	 * 第三、四个参数调用处均为false、""，不使用
	 */
	public void doChoose(boolean fromGallery, Intent data, boolean crop, String name,
			int width, int height) {
		Bitmap bitmap = decode(fromGallery, data, width, height);
		if (bitmap == null) {
			showToast(mContext.getString(R.string.load_error));
			return;
		}
		File dir = new File(IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Every call writes the same file, so a later choice replaces the earlier one at this
		// path.
		File file = new File(dir, "choose_temp.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(mContext.getString(R.string.load_error));
			return;
		} finally {
			// The bitmap is recycled whether or not saving worked, since only the file path is
			// returned.
			bitmap.recycle();
		}
		Intent intent = new Intent();
		intent.putExtra("path", file.getAbsolutePath());
		onActivityResult(REQUEST_GET_BITMAP, RESULT_OK, intent);
	}

	/** 读取相册返回的图片或拍照的文件，缩小到width x height以内（为0时不缩小） */
	private Bitmap decode(boolean fromGallery, Intent data, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				// This first pass reads only the image size. The stream is opened again for the
				// real decode.
				decodeStream(fromGallery, data, options);
				options.inJustDecodeBounds = false;
				int sample = 1;
				// Finds the largest power of two that keeps both sides at or above the target.
				// Example: 2400 x 1800 aimed at 300 x 300 gives sample 4 and a 600 x 450 decode.
				// The scale step below then uses 0.5 and produces 300 x 225.
				while (options.outWidth / (sample * 2) >= width
						&& options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				options.inSampleSize = sample;
			}
			Bitmap bitmap = decodeStream(fromGallery, data, options);
			if (bitmap == null || width <= 0 || height <= 0) {
				return bitmap;
			}
			float scale = Math.min((float) width / bitmap.getWidth(),
					(float) height / bitmap.getHeight());
			// A decode already within the bounds is returned as is, so images are never enlarged.
			if (scale >= 1) {
				return bitmap;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			return scaled;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decodeStream(boolean fromGallery, Intent data,
			BitmapFactory.Options options) throws Exception {
		InputStream in;
		if (fromGallery) {
			in = getContentResolver().openInputStream(data.getData());
		} else {
			in = new FileInputStream(mCameraFile);
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
