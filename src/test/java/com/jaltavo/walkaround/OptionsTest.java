/*
 * Exercises Options end to end against the local server: registering a serial over HTTP or MySQL,
 * the registration errors, cancelling and saving parameters, and fetching the supplementary
 * tables. Each test starts from the seeded tables of setUp, then checks what the screen shows, the
 * toasts, the stored config and the local SQLite tables. Some cases switch the proxy to port 1, or
 * the MySQL port to 1, to make the server unreachable.
 */
package com.jaltavo.walkaround;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.configuration.Parameters;
import com.jaltavo.walkaround.handlers.SQLiteHandler;
import com.jaltavo.walkaround.table.ParamsTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OptionsTest extends AppTest {

	@Test
	public void registersHttpSerial() throws Exception {
		// Typed in lower case; the serial field then shows HTTP1, and the seeded URL is split into
		// host, port and engine path.
		Options options = register("http1");
		assertEquals("http://fleet.server.example", text(options, R.id.item_host));
		assertEquals("88", text(options, R.id.item_port));
		assertEquals("wwwroot/android/fleetserve/query.php", text(options, R.id.item_engine));
		assertEquals("HTTP1", text(options, R.id.item_serial));
		assertEquals("Registered", ShadowToast.getTextOfLatestToast());
		// An HTTP serial leaves the config in HTTP mode.
		assertFalse(config().isMysql());
	}

	@Test
	public void registrationErrorsAreShown() throws Exception {
		Options options = (Options) launch();
		options.findViewById(R.id.btnSubmit).performClick();
		// Checked straight away, without waitFor, since an empty serial is refused before any
		// request.
		assertEquals("Please Enter Serial.", ShadowToast.getTextOfLatestToast());

		// A serial with no row, and one whose details are empty, each give their own message.
		String[][] cases = {{"NOSUCH", "Serial Not found."},
				{"EMPTY1", "Details not set please contact Northwind Systems to establish this."}};
		for (String[] c : cases) {
			type(options, R.id.item_serial, c[0]);
			options.findViewById(R.id.btnSubmit).performClick();
			waitFor(c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Pointing the proxy at port 1 makes the registration server unreachable.
		proxy(1);
		type(options, R.id.item_serial, "HTTP1");
		options.findViewById(R.id.btnSubmit).performClick();
		waitFor("unreachable", () -> "Error connecting to registration server.".equals(ShadowToast.getTextOfLatestToast()));
		// A failed registration leaves the stored serial empty.
		assertEquals("", config().getSerial());
	}

	@Test
	public void parametersShowAndCancelLeavesWithoutSaving() throws Exception {
		Options options = (Options) launch();
		// Hidden first, so the check below shows that the Parameters item makes it visible.
		options.findViewById(R.id.paramsheadergrid).setVisibility(View.GONE);
		drawer(options, R.id.nav_parameters);
		assertEquals(View.VISIBLE, options.findViewById(R.id.paramsheadergrid).getVisibility());
		type(options, R.id.item_host, "http://other.example");
		// Cancel opens Walkaround as the next screen.
		drawer(options, R.id.nav_cancel);
		assertTrue(next(options) instanceof Walkaround);
		// The typed host was not saved; the config keeps its default server.
		assertEquals("http://dev.server.example", config().getServer());
	}

	@Test
	public void saveStoresUploadsAndOpensWalkaround() throws Exception {
		Options options = (Options) launch();
		// A non-numeric port makes the save fail with an error code and no screen change.
		type(options, R.id.item_port, "eighty");
		drawer(options, R.id.nav_save);
		assertEquals("ERROR CODE 0007 Save Values", ShadowToast.getTextOfLatestToast());

		type(options, R.id.item_host, "http://fleet.server.example");
		type(options, R.id.item_port, "88");
		// An upload that fails is reported; the parameters are saved and Walkaround opens.
		proxy(1);
		drawer(options, R.id.nav_save);
		// Even with the upload failing, the parameters are saved and Walkaround opens.
		Walkaround walkaround = (Walkaround) started(options);
		assertTrue(ShadowToast.showedToast("Unable to upload the settings."));
		// Back to Options through Walkaround's button to save once more with the server reachable.
		walkaround.findViewById(R.id.btnOptions).performClick();
		options = (Options) next(walkaround);
		proxy(serverPort);
		drawer(options, R.id.nav_save);
		assertTrue(started(options) instanceof Walkaround);
		assertEquals("http://fleet.server.example", config().getServer());

		// Uploads land in a folder named after the company in SETUP.
		File company = new File(UPLOADS, "Acme Haulage");
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
		// The photo is named from the device id and today's date in yyyy-MM-dd form.
		byte[] jpeg = Files.readAllBytes(new File(company, "device1_" + day + ".jpg").toPath());
		// The first two bytes are the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		String settings = new String(Files.readAllBytes(new File(company, "device1.txt").toPath()));
		assertTrue(settings, settings.contains("QUERYSERVER=http://fleet.server.example"));
		// A copy of the settings file is also kept in the app's external files directory.
		assertTrue(new File(context.getExternalFilesDir(null), "SkipTrakMobile/device1.txt").exists());
	}

	@Test
	public void getTablesOverHttpThenSaves() throws Exception {
		Options options = (Options) launch();
		// Fetching the tables ends by opening Walkaround, with a completion toast.
		drawer(options, R.id.nav_get_supp_tables);
		assertTrue(started(options) instanceof Walkaround);
		assertTrue(ShadowToast.showedToast("Complete"));

		SQLiteHandler local = new SQLiteHandler(context);
		assertEquals(2, local.getAllDrivers().size());
		assertEquals("Alice Smith", local.getAllDrivers().get(0).getResourcename());
		assertEquals("AB12CDE", local.getAllVehicles().get(0).getResourcename());
		// The seeded BLANK and PASS defaults are stored locally as -1 and 2.
		assertEquals("-1", local.getAllChecklistItems().get(0).getItemValue());
		assertEquals("2", local.getAllChecklistItems().get(1).getItemValue());
		// No plant rows come back over HTTP here, though one is seeded.
		assertEquals(0, local.getAllPlants().size());
		assertEquals("Do not drive. Call the depot.", config().getPreventdrivemsg());
	}

	@Test
	public void registersMysqlSerialAndGetsTablesOverMysql() throws Exception {
		// A MySQL serial fills the connection settings from the seeded connection string.
		Options options = register("MYSQL1");
		ParamsTable config = config();
		assertTrue(config.isMysql());
		assertEquals("127.0.0.1", config.getMysql_ip());
		assertEquals("3306", config.getMysql_port());
		assertEquals("walkaround", config.getMysql_dbname());
		assertEquals("walkaround", config.getMysql_password());

		drawer(options, R.id.nav_get_supp_tables);
		assertTrue(started(options) instanceof Walkaround);
		SQLiteHandler local = new SQLiteHandler(context);
		assertEquals("Truck 1", local.getAllVehicles().get(0).getResourcename());
		assertEquals("Digger 1", local.getAllPlants().get(0).getResourcename());
		assertEquals("Hydraulics", local.getAllPlantChecklistItems().get(0).getItemname());
		assertEquals(2, local.getAllChecklistItems().size());
		assertEquals("Do not drive. Call the depot.", config().getPreventdrivemsg());

		// With the MySQL server down a refresh fails and keeps the tables, and a save still ends.
		config.setMysql_port("1");
		Parameters.saveConfig(context, config);
		// Reset again because the relaunch runs the start-up path anew.
		ConfigDBHandler.freshInstall = false;
		Activity walkaround = launch();
		// The refresh fails against port 1, and every count below shows the local tables kept as
		// they were.
		walkaround.findViewById(R.id.btnRefresh).performClick();
		waitFor("refresh failed", () -> ShadowToast.showedToast(context.getString(R.string.refresh_failed)));
		assertEquals(2, local.getAllChecklistItems().size());
		assertEquals(1, local.getAllPlantChecklistItems().size());
		assertEquals(2, local.getAllDrivers().size());
		assertEquals(1, local.getAllVehicles().size());
		assertEquals(1, local.getAllPlants().size());
		// A save from Options still ends by opening Walkaround, even with the MySQL server down.
		walkaround.findViewById(R.id.btnOptions).performClick();
		options = (Options) next(walkaround);
		drawer(options, R.id.nav_save);
		assertTrue(started(options) instanceof Walkaround);
	}

	@Test
	public void getTablesReportsAFailure() throws Exception {
		// A missing prevent-drive message makes the fetch report failure.
		sql("UPDATE SETUP SET PREVENTDRIVEMSG = NULL");
		Options options = (Options) launch();
		drawer(options, R.id.nav_get_supp_tables);
		waitFor("failure", () -> ShadowToast.showedToast("Unable to fetch some or all required files. Check Parameteres"));
		// After a failed fetch, Options stays open and starts no other screen.
		assertNull(shadowOf(options).peekNextStartedActivity());
	}
}
