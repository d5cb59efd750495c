/*
 * Checks the first launch and the splash. With no stored parameters the app opens Options, filled
 * with default server settings and showing the serial field; once parameters exist, a launch goes
 * to Walkaround. The splash shows the wave logo, a message for each network state, and an alert
 * when the parameters database is newer than the app.
 */
package com.jaltavo.walkaround;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltavo.walkaround.base.JaltavoBaseActivity;
import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.configuration.Parameters;
import com.race604.drawable.wave.WaveDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


public class StartTest extends AppTest {

	@Test
	public void firstRunOpensOptionsWithDefaultsThenWalkaround() {
		Activity options = launch();
		assertTrue(options instanceof Options);
		assertEquals("http://dev.server.example", ((TextView) options.findViewById(R.id.item_host)).getText().toString());
		assertEquals("88", ((TextView) options.findViewById(R.id.item_port)).getText().toString());
		assertEquals(View.VISIBLE, options.findViewById(R.id.item_serial).getVisibility());
		assertEquals(View.VISIBLE, options.findViewById(R.id.paramsheadergrid).getVisibility());

		// A new process starts with freshInstall false and finds the stored parameters row.
		ConfigDBHandler.freshInstall = false;
		assertTrue(launch() instanceof Walkaround);
	}

	@Test
	public void splashShowsLogoAndNetworkState() {
		String[] texts = new String[3];
		// type runs from -1, the no-network case, through TYPE_MOBILE (0) to TYPE_WIFI (1), so
		// type + 1 puts the three messages at texts 0, 1 and 2.
		for (int type = -1; type <= ConnectivityManager.TYPE_WIFI; type++) {
			network(type);
			Activity splash = Robolectric.buildActivity(JaltavoBaseActivity.class).setup().get();
			texts[type + 1] = ((TextView) splash.findViewById(R.id.tvInternet)).getText().toString();
			assertTrue(((ImageView) splash.findViewById(R.id.companyImage)).getDrawable() instanceof WaveDrawable);
		}
		// The message itself is the failure text, so a wrong splash line shows what it actually
		// said.
		assertTrue(texts[0], texts[0].startsWith("No Internet Connection"));
		assertEquals(context.getString(R.string.mobile_connection), texts[1]);
		assertTrue(texts[2].contains("Wifi Connection Detected"));

		// Parameters left by a newer version of the app can't be loaded, and the splash says so.
		context.openOrCreateDatabase(Parameters.PARAMS_DATABASE, 0, null).setVersion(Parameters.PARAMS_VERSION + 1);
		// Setting up is enough; the load failure shows up as the latest alert dialog.
		Robolectric.buildActivity(JaltavoBaseActivity.class).setup();
		assertEquals("There was an error loading the Parameters Table!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
