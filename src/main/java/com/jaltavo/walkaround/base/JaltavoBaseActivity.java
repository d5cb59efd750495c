/*
 * Splash screen that shows an animated logo, loads the stored configuration, reports the network
 * type and, after five seconds, moves on to the next screen. Parameters.loadConfig reads the
 * config row through ConfigDBHandler.getConfig, which sets ConfigDBHandler.freshInstall when it
 * has to seed default values. The delayed Runnable reads that flag, so the load must finish before
 * it fires: a fresh install opens Options, any other start opens Walkaround.
 */
package com.jaltavo.walkaround.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltavo.walkaround.Options;
import com.jaltavo.walkaround.R;
import com.jaltavo.walkaround.Walkaround;
import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.configuration.Parameters;
import com.jaltavo.walkaround.handlers.DBManager;
import com.race604.drawable.wave.WaveDrawable;

public class JaltavoBaseActivity extends Activity {

	protected Context context;

	protected DBManager db;

	protected TextView tvInternet;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before setImageGraphic and findViewById look up views in it.
		setContentView(R.layout.jaltavo_base_activity);

		setImageGraphic();

		context = this;

		db = new DBManager(context);

		ConfigDBHandler configdb = new ConfigDBHandler(this);

		// Load Parameters to get engine.
		try {
			// loadConfig returns false when no config row can be read; the dialog cannot be
			// cancelled, so OK, which finishes the activity, is the only way to close it.
			if (!Parameters.loadConfig(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("There was an error loading the Parameters Table!")
						.setCancelable(false);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				builder.show();
			}
		} catch (Exception e) {
			// An exception only shows a toast; start-up carries on and the delayed hand-over still
			// runs.
			Toast.makeText(this, "ERROR CODE 0001 - Parameters Load", Toast.LENGTH_LONG).show();
		}

		tvInternet = findViewById(R.id.tvInternet);
		String tvString = "";
		// The result is 0 for no network, 1 for Wi-Fi and 2 for mobile; 2 leaves tvInternet with
		// the layout's own text.
		int connected = configdb.haveNetworkConnection(this);
		if (connected == 0) {
			tvString = "No Internet Connection Detected Please connect to mobile data.";
			tvInternet.setText(tvString);
		} else if (connected == 1) {
			tvString = "\n Wifi Connection Detected. \n" + " This may not work" + " you may need to be connected to mobile data.";
			tvInternet.setText(tvString);
		}
		/*
		 * New Handler to start the Menu-Activity and close splash screen.
		 */
		Handler handler = new Handler();
		// finish() after startActivity removes the splash, so Back does not return to it.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					if(ConfigDBHandler.freshInstall){
						Intent i = new Intent(context, Options.class);
						context.startActivity(i);
						finish();
					}
					else{
						Intent i = new Intent(context, Walkaround.class);
						context.startActivity(i);

						finish();
					}
				} catch (Exception e) {

					Toast.makeText(context, "Error Code 0002 - Base Activity Intent not found", Toast.LENGTH_LONG).show();

				}
			}
		}, 5000);

	}

	private void setImageGraphic() {

		ImageView companyImage = findViewById(R.id.companyImage);

		// Animated wave drawable to display the logo.
		WaveDrawable companyDrawable = new WaveDrawable(this, R.drawable.logo);

		companyImage.setImageDrawable(companyDrawable);

		companyDrawable.setIndeterminate(true);

		// Drawable levels run from 0 to 10000, so 5000 fills the logo to half.
		companyDrawable.setLevel(5000);

		companyDrawable.setWaveAmplitude(75);

		companyDrawable.setWaveLength(500);

		companyDrawable.setWaveSpeed(5);
	}

}
