/*
 * Full-screen image viewer: in onCreate it reads the "imageurl" extra from the launching Intent
 * and hands it to a new ImageLoader, together with the layout's ImageView and ProgressBar.
 */
package com.briratro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.briratro.global.ImageLoader;

/**
 * 查看大图：显示传入的"imageurl"
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotate_image);
		ImageView imageView = (ImageView) findViewById(R.id.imageview);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.imageprogress);
		new ImageLoader().getBitmap(this, imageView, progressBar,
				getIntent().getStringExtra("imageurl"), 0, false, false);
	}
}
