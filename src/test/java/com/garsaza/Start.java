/*
 * A manual run rather than a check: it asserts nothing and fails only if an activity cannot be
 * built or the image cannot be written. The loop builds each activity the previous one started,
 * passing its starting intent, until none is pending. The last activity built is the one printed
 * and drawn.
 */
package com.garsaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/**
 * Starts the app as a user does (mvn test -Dtest=Start): the stub server, then the launcher
 * activity in Robolectric, following the activities it starts; prints the screen it reaches
 * and writes target/screen.png. It seeds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("started " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			AppTest.waitFor(() -> true);
		}
		// Gives background work a second to finish before idle() runs what it has queued.
		Thread.sleep(1000);
		AppTest.idle();
		System.out.println("screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(root);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The decor view is measured and laid out at the display's size so that draw() paints the
		// whole bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if target does not exist under the working directory.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screen.png");
	}

	private static void print(View v) {
		// A view that is not visible is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Buttons and edit fields are TextViews, so they print too when they have text or a hint.
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null))
			System.out.println("  [" + ((TextView) v).getText() + "]"
					+ (((TextView) v).getHint() == null ? "" : " (" + ((TextView) v).getHint() + ")"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
