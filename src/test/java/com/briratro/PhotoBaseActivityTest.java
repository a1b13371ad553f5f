/*
 * Checks how PhotoBaseActivity turns camera and gallery results into pictures. A camera photo is
 * scaled within the given width and height and handed back as a file path, while a gallery picture
 * comes back as a bitmap. PickActivity routes the request codes to the base's doChoose and keeps
 * whatever arrives under 124 in mResult, which each test reads after feeding a result to the
 * activity.
 */
package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoBaseActivityTest {

	/** Handles 101, 1002 and 124 as the app's photo screens do. */
	public static class PickActivity extends PhotoBaseActivity {
		/**
		 * Intent delivered with request code 124; the tests read the chosen picture from it.
		 */
		Intent mResult;
		/**
		 * 0 selects the two-argument doChoose; any other value is passed as the width limit, with
		 * a height limit of 600.
		 */
		int mWidthLimit;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case 101:
				if (mWidthLimit == 0) {
					doChoose(true, data);
				} else {
					doChoose(true, data, false, "", mWidthLimit, 600);
				}
				break;
			case 1002:
				doChoose(false, data, false, "", mWidthLimit, 600);
				break;
			case 124:
				mResult = data;
				break;
			}
			// super runs after the routing, so the base also sees every result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private PickActivity mActivity;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mActivity = Robolectric.buildActivity(PickActivity.class).setup().get();
	}

	@Test
	public void cameraPhotoComesBackScaledAsPath() throws Exception {
		mActivity.mWidthLimit = 800;
		mActivity.getImageFromCamera("idcard_front.jpg");
		Intent camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera: it writes a 1600×1200 JPEG to the file the base named in
		// EXTRA_OUTPUT.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// the camera answers with no data; the base remembers the file
		shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK, null);

		String path = mActivity.mResult.getStringExtra("path");
		FileInputStream in = new FileInputStream(path);
		Bitmap chosen = BitmapFactory.decodeStream(in);
		in.close();
		// 1600×1200 fitted within 800 wide and 600 high halves both sides, giving 800×600 with the
		// ratio kept.
		assertEquals(800, chosen.getWidth());
		assertEquals(600, chosen.getHeight());
	}

	@Test
	public void galleryPictureComesBackAsBitmapForTheHeader() throws Exception {
		mActivity.getImageFromGallery();
		Intent gallery = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		byte[] data = bytes.toByteArray();
		shadowOf(mActivity.getContentResolver()).registerInputStreamSupplier(picture,
				() -> new ByteArrayInputStream(data));

		shadowOf(mActivity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));

		Bitmap header = mActivity.mResult.getExtras().getParcelable("data");
		assertNotNull(header);
		// The 900×600 picture comes back at 300×200, a third of each side.
		assertEquals(300, header.getWidth());
		assertEquals(200, header.getHeight());
	}
}
