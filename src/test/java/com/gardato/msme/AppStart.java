/*
 * Starts the replacement server and builds MainActivity under Robolectric. It waits until the
 * issue list has rows and the banner and every visible cover have a drawable. It then prints the
 * quick-jump entries and each visible row's title, date and button text, and saves the whole
 * window as a PNG. Native graphics mode makes drawing produce real pixels for the screenshot.
 */
package com.gardato.msme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevel.frame.manager.DataModel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app against the replacement server, prints the main
 * screen and writes target/screenshots/main.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		// Runs before the activity is built, so the server address property is set before the app
		// reads it.
		AppTestSupport.server();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Both counts are checked because the adapter can hold items before the ListView has laid
		// out any rows.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		// Lets the banner and the covers arrive.
		AppTestSupport.waitFor(() -> {
			boolean shown = ((ImageView) activity.findViewById(R.id.ivAd)).getDrawable() != null;
			// Only rows on screen are checked, since only they exist as child views.
			for (int i = 0; i < list.getChildCount(); i++) {
				shown &= ((ImageView) list.getChildAt(i).findViewById(R.id.ivImg)).getDrawable() != null;
			}
			return shown;
		});

		System.out.println("Quick jump: " + DataModel.moMagazineList.getMagazineList().size() + " issues");
		// The quick-jump entries come from the activity's spinner adapter, not from the list.
		for (int i = 0; i < activity.publishListAdapter.getCount(); i++) {
			System.out.println("  " + activity.publishListAdapter.getItem(i));
		}
		System.out.println("Issues:");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + ((TextView) row.findViewById(R.id.tvTitle)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.tvTime)).getText()
					+ " | [" + ((Button) row.findViewById(R.id.btnDownload)).getText() + "]");
		}

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, and draw paints the full window
		// into it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/main.png");
		// Creates target/screenshots when it is missing; PNG is lossless, so the quality of 100
		// has no effect.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
