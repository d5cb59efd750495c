/*
 * Base of the app's Robolectric tests, run against a real MySQL-protocol database and the
 * FleetServer class. setUp starts the server once, points HTTP traffic at it through the proxy
 * properties, fakes a mobile connection and reseeds every server table. Tests then drive the
 * activities as the launcher would, using next and started to build each screen an activity starts
 * and waitFor to let thread replies reach the main looper. sql and value read and write the
 * server's database directly to set up cases and check results.
 */
package com.jaltavo.walkaround;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.table.ParamsTable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fleetserver.FleetServer;

/**
 * Runs the app from its launcher activity against MariaDB (database, user and password
 * "walkaround", as .ci/run makes them) and the server stand-in, reached through the HTTP proxy
 * setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public abstract class AppTest {

	/**
	 * The same database and account that setUp hands to FleetServer and that sql and value use.
	 */
	static final String JDBC = "jdbc:mysql://127.0.0.1:3306/walkaround";
	/**
	 * Directory FleetServer is started with, which tests read uploaded files back from.
	 */
	static final File UPLOADS = new File("target/uploads");
	/**
	 * Static so the server is started only once for all tests in the JVM; 0 means not started yet.
	 */
	static int serverPort;

	Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Reset before each test, since a static field keeps its value from one test to the next.
		ConfigDBHandler.freshInstall = false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		// The app reads ANDROID_ID as the device id, so a fixed value gives known upload file
		// names.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		if (serverPort == 0) {
			// Port 0 lets the system pick a free port, which is then read back from the server's
			// address.
			serverPort = FleetServer.start(0, JDBC, "walkaround", "walkaround", UPLOADS).getAddress().getPort();
		}
		// Every HTTP request goes through this proxy, so the app's configured hosts reach the
		// local server whatever they are.
		proxy(serverPort);
		// Each test starts with mobile connected and Wi-Fi down.
		network(ConnectivityManager.TYPE_MOBILE);
		// Each table is emptied before it is seeded, so every test sees the same rows. A doubled
		// quote in the checklist insert is SQL's escape for one.
		sql("DELETE FROM SERIALNUM", "DELETE FROM CHECKLIST", "DELETE FROM PLANTCHECK", "DELETE FROM DRIVERS",
				"DELETE FROM VEHICLE", "DELETE FROM PLANT", "DELETE FROM SETUP", "DELETE FROM WALKAROUND", "DELETE FROM WALKITEMS",
				"INSERT INTO SERIALNUM VALUES ('HTTP1', 'http://fleet.server.example:88/wwwroot/android/fleetserve/query.php?query='), "
						+ "('MYSQL1', 'IP=127.0.0.1,PORT=3306,DBNAME=walkaround,USERNAME=walkaround,PASSWORD=walkaround'), ('EMPTY1', '')",
				"INSERT INTO CHECKLIST VALUES (1, 'Tyres', 'BLANK', '1'), (2, 'Driver''s mirror', 'PASS', '0')",
				"INSERT INTO PLANTCHECK VALUES (1, 'Hydraulics', 'BLANK', '1')",
				"INSERT INTO DRIVERS VALUES (1, 'Alice Smith'), (2, 'Bob Jones')",
				"INSERT INTO VEHICLE VALUES ('V1', 'Truck 1', 'AB12CDE', 'A-100')",
				"INSERT INTO PLANT VALUES ('P1', 'Digger 1')",
				"INSERT INTO SETUP VALUES ('Acme Haulage', 'Do not drive. Call the depot.')");
	}

	/** The device's mobile and Wi-Fi networks, with the given one (-1 for none) connected. */
	void network(int connected) {
		// Both networks are registered every time; only the one passed in is connected, and -1
		// matches neither.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					type == connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			// Sets the type name, which the shadow's factory does not take.
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(cm).setNetworkInfo(type, info);
		}
	}

	/**
	 * Sets the proxy for all later HTTP connections in the JVM; port 1 is used by tests to make
	 * them fail.
	 */
	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Runs the statements in order over one connection; the first failure throws and stops the
	 * rest.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection con = DriverManager.getConnection(JDBC, "walkaround", "walkaround"); Statement st = con.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	/** The first column of the first row, or null. */
	static Object value(String query, Object... params) throws Exception {
		try (Connection con = DriverManager.getConnection(JDBC, "walkaround", "walkaround");
				PreparedStatement st = con.prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are numbered from 1, so params[0] binds the first ?.
				st.setObject(i + 1, params[i]);
			}
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	ParamsTable config() {
		return new ConfigDBHandler(context).getConfig();
	}

	/** Starts the app as the launcher does and returns the screen that follows the splash. */
	Activity launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup takes the activity through create, start and resume.
		Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
		// Advances the main looper 5 seconds so the splash's delayed work runs and starts the next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return next(splash);
	}

	/** Types the serial on Options after the first start and submits it. */
	Options register(String serial) throws Exception {
		Options options = (Options) launch();
		// Registration starts from a serial typed on the screen that follows the splash.
		type(options, R.id.item_serial, serial);
		options.findViewById(R.id.btnSubmit).performClick();
		// The button is disabled while registering; its re-enabling marks the end, which waitFor
		// checks.
		assertTrue(!options.findViewById(R.id.btnSubmit).isEnabled());
		waitFor("registration", () -> options.findViewById(R.id.btnSubmit).isEnabled());
		return options;
	}

	/** Waits for the activity to start another one, and builds that. */
	static Activity started(Activity from) throws InterruptedException {
		// Peeks without consuming, so next can still take the intent.
		waitFor("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** Builds the activity that the given one started last. */
	static Activity next(Activity from) {
		// Takes the intent off the shadow's queue, so each started activity is built only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started by " + from, intent != null);
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// A class that can't be loaded fails the test rather than returning null.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of 20 ms, about 20 seconds. Each round runs the main looper's pending
		// messages so thread replies can change the views.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked once more, so a condition that first holds on the last round still passes.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void drawer(Activity options, int itemId) {
		NavigationView nav = options.findViewById(R.id.nav_view);
		// Triggers the drawer menu item as a tap would, without opening the drawer.
		nav.getMenu().performIdentifierAction(itemId, 0);
	}
}
