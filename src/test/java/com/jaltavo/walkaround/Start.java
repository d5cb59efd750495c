/*
 * setUp fixes the context and a mobile network, then start copies saved databases into the app's
 * folder, launches the app, prints and renders the screen, and copies the folder back; an
 * exception before that last copy leaves target/device unchanged.
 */
package com.jaltavo.walkaround;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command's host (README): launches the app under Robolectric as a phone's launcher
 * does, lets the splash run, prints the screen that follows and writes it to target/screen.png.
 * The app's databases are kept in target/device between starts.
 */
public class Start extends AppTest {

	@Override
	@Before
	public void setUp() {
		// Replaces the inherited setup without calling it, so only these two steps run.
		context = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_MOBILE);
	}

	@Test
	public void start() throws Exception {
		File device = new File("target/device");
		// The parent of the path for the parameters database is the app's database folder.
		File databases = context.getDatabasePath("parameters").getParentFile();
		copy(device, databases);
		Activity screen = launch();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		copy(databases, device);
	}

	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		// listFiles is null for a missing folder, as on the first start, so nothing is copied
		// then.
		for (File file : from.listFiles() == null ? new File[0] : from.listFiles()) {
			Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void print(View view) {
		// A view that is not visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint, and a missing hint prints as blank.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			System.out.println("  " + view.getClass().getSimpleName() + ": " + (shown == null ? "" : shown));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
