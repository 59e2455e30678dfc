package com.dalnefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnefen.player.MediaHost;
import com.dalnefen.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the API stand-in, then the app under Robolectric from the
 * manifest's launcher activity or from -Dstart.activity with -Dstart.extras ("key=value" strings,
 * "key:int=1" ints, comma-separated); settles the main looper, prints the screen's visible text
 * and writes a screenshot. -Dstart.api=off leaves the stand-in stopped.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = "off".equals(System.getProperty("start.api")) ? null : ApiServer.start();
		String name = System.getProperty("start.activity", "");
		Intent intent;
		if (name.isEmpty()) {
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.dalnefen");
		} else {
			intent = new Intent().setComponent(new ComponentName("com.dalnefen",
					name.startsWith(".") ? "com.dalnefen" + name : name));
		}
		for (String extra : System.getProperty("start.extras", "").split(",")) {
			int eq = extra.indexOf('=');
			if (eq < 0)
				continue;
			String key = extra.substring(0, eq);
			if (key.endsWith(":int"))
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(extra.substring(eq + 1)));
			else
				intent.putExtra(key, extra.substring(eq + 1));
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		MediaHost.register();
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle(Long.getLong("start.wait", 3000));
		if (MediaHost.prepareVideoViews(activity.getWindow().getDecorView()))
			settle(1000);

		System.out.println("== " + cls.getSimpleName() + " ==");
		StringBuilder text = new StringBuilder();
		collectText(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("-- dialog --\n");
			collectText(dialog.getWindow().getDecorView(), text);
		}
		if (ShadowToast.getLatestToast() != null)
			text.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		System.out.print(text);

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		draw(root, bitmap);
		// pictures fade in from their first draw: draw again once that has run
		settle(400);
		draw(root, bitmap);
		File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
		if (server != null)
			server.stop();
	}

	/** Runs the main looper, its clock following real time, while background work keeps arriving. */
	static void settle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** Draws as a device's window does: the drawing time is stamped from the clock first, so animations move. */
	private static void draw(View root, Bitmap bitmap) {
		Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
		ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		root.draw(new Canvas(bitmap));
	}

	private static void collectText(View view, StringBuilder out) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.append(t.toString().trim()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectText(group.getChildAt(i), out);
		}
	}
}
