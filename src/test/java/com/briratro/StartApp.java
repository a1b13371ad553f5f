/*
 * Launches the app against the stub server for a person to look at. It opens the launcher, waits
 * for its background loading, prints every visible text and hint and draws the screen to a PNG. It
 * then does the same for the login screen that the launcher asks for. The fixed screen qualifiers
 * give the window a size to draw at, and native graphics mode gives real pixels.
 */
package com.briratro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not part of the normal test run (its name is outside surefire's test patterns):
 * mvn -B test -Dtest=StartApp
 * Runs the stub server, points the app at it, launches the launcher activity, prints the texts of
 * the first screens and writes them as PNGs under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + mServer.appUrl());
		Activity main = setup(MainActivity.class, null).get();
		// A fixed pause lets the worker-thread loads finish before their posted results are run.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		show("launcher", main, "target/start-main.png");
		// 没有登录：启动界面打开登录界面
		Activity login = setup(LoginActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).get();
		show("login", login, "target/start-login.png");
	}

	private static void show(String name, Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("---- " + name + " (" + activity.getClass().getSimpleName() + ") ----");
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, and drawing the view fills it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(png);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with all its children; an empty field prints its hint
		// in brackets, and one with no hint prints nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println(text.getText());
			} else if (text.getHint() != null) {
				System.out.println("[" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
