/*
 * Tests the Walkaround screen from download to submit. The helpers must run in order: walkaround
 * registers a serial and waits for the downloaded lists, start picks a driver and a vehicle or
 * plant and waits for the checklist rows, and fail, sign and submit fill in and send the form. The
 * tests that submit are named for HTTP or MySQL after the serial used. sql and value act on the
 * server's data, since a row inserted with sql shows up after a refresh and value counts no
 * WALKAROUND rows while the app still holds one locally. SQLiteHandler reads the app's own
 * database.
 */
package com.jaltavo.walkaround;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.handlers.SQLiteHandler;
import com.jaltavo.walkaround.table.WalkaroundTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class WalkaroundTest extends AppTest {

	/** Registers the serial, gets the tables and waits for the lists of the Walkaround that follows. */
	private Walkaround walkaround(String serial) throws Exception {
		Options options = register(serial);
		drawer(options, R.id.nav_get_supp_tables);
		Walkaround walkaround = (Walkaround) started(options);
		// A count of 3 means the blank first entry plus the two drivers the tests use, so the
		// downloaded list has arrived; the spinner fills asynchronously.
		waitFor("lists", () -> ((Spinner) walkaround.findViewById(R.id.spDriver)).getCount() == 3);
		return walkaround;
	}

	private static String entry(Activity activity, int spinner, int position) {
		// Each spinner item is a map whose shown name is under NAME; position 0 has an empty name.
		return (String) ((Map<?, ?>) ((Spinner) activity.findViewById(spinner)).getItemAtPosition(position)).get("NAME");
	}

	private static void choose(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		// Idling runs the posted selection callback, so the choice takes effect (for example in
		// config()) before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the first driver and the vehicle or plant, and starts the walkaround. */
	private static LinearLayout start(Activity walkaround, int spinner, int rows) throws Exception {
		// Position 1 skips the blank entry and takes the first real driver, then the first vehicle
		// or plant.
		choose(walkaround, R.id.spDriver, 1);
		choose(walkaround, spinner, 1);
		walkaround.findViewById(R.id.btnStart).performClick();
		LinearLayout checklist = walkaround.findViewById(R.id.llChecklist);
		// rows is the expected checklist size: 2 for the vehicle and 1 for the plant in these
		// tests.
		waitFor("checklist", () -> checklist.getChildCount() == rows);
		return checklist;
	}

	private static RadioButton answer(LinearLayout checklist, int row, int button) {
		return checklist.getChildAt(row).findViewById(button);
	}

	/** Fails the item with a note and a camera photo. */
	private static void fail(Activity walkaround, LinearLayout checklist, int row) {
		answer(checklist, row, R.id.rbFail).performClick();
		((TextView) checklist.getChildAt(row).findViewById(R.id.itemNote)).setText("Driver's side worn");
		checklist.getChildAt(row).findViewById(R.id.itemPhoto).performClick();
		ShadowActivity shadow = shadowOf(walkaround);
		// Peeking checks that the photo button asked for an image capture without consuming the
		// request; receiveResult then returns a 40 by 30 bitmap under the data extra, as a camera
		// returns a thumbnail.
		Intent camera = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	private static void sign(Activity walkaround) {
		View pad = walkaround.findViewById(R.id.ivSignature);
		long now = SystemClock.uptimeMillis();
		// A down, move and up sequence draws one stroke from (10,10) to (200,80), so the pad has a
		// signature to send.
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 80, 0));
	}

	private static void submit(Activity walkaround, String toast) throws Exception {
		walkaround.findViewById(R.id.btnSubmitWalkaround).performClick();
		// Each outcome shows a different toast, so waiting for the expected text tells which path
		// the submit took.
		waitFor(toast, () -> ShadowToast.showedToast(toast));
	}

	@Test
	public void choosesDriverAndVehicleFromDownloadedLists() throws Exception {
		Walkaround walkaround = walkaround("HTTP1");
		assertEquals("", entry(walkaround, R.id.spDriver, 0));
		assertEquals("Alice Smith", entry(walkaround, R.id.spDriver, 1));
		assertEquals("AB12CDE", entry(walkaround, R.id.spVehicle, 1));
		choose(walkaround, R.id.spDriver, 2);
		choose(walkaround, R.id.spVehicle, 1);
		assertEquals("Bob Jones", config().getDriver());
		assertEquals("AB12CDE", config().getVehicle());
	}

	@Test
	public void startsWithServersNextIdAndResumesAfterRestart() throws Exception {
		// The server already holds WALKID 41, so the new walkaround's 42 shows the id comes from
		// the server. The doubled quote stores O'Neill 1, which puts an apostrophe in the
		// registration the app queries.
		sql("INSERT INTO WALKAROUND (WALKID) VALUES (41)", "UPDATE VEHICLE SET VEHICLEREG = 'O''Neill 1'");
		LinearLayout checklist = start(walkaround("HTTP1"), R.id.spVehicle, 2);
		WalkaroundTable local = new SQLiteHandler(context).getAllWalkaround().get(0);
		assertEquals(42, local.getWalkid());
		assertEquals("A-100", local.getAssetno());
		assertEquals("Alice Smith", local.getDriver_name());
		assertEquals("device1", local.getPda_imei());
		// Row 1 is left alone; after the restart it must come back as Pass, next to row 0's
		// Advisory.
		answer(checklist, 0, R.id.rbAdvisory).performClick();

		ConfigDBHandler.freshInstall = false; // a new process
		// The unsent walkaround kept locally is what makes this launch reopen the checklist with
		// its answers.
		Activity restarted = launch();
		LinearLayout resumed = restarted.findViewById(R.id.llChecklist);
		waitFor("resumed checklist", () -> resumed.getChildCount() == 2);
		assertTrue(answer(resumed, 0, R.id.rbAdvisory).isChecked());
		assertTrue(answer(resumed, 1, R.id.rbPass).isChecked());
	}

	@Test
	public void recordsAndSubmitsOverHttp() throws Exception {
		Walkaround walkaround = walkaround("HTTP1");
		LinearLayout checklist = start(walkaround, R.id.spVehicle, 2);
		fail(walkaround, checklist, 0);
		// The alert appears as soon as the item fails, before the rest of the form is filled in.
		assertEquals("Do not drive. Call the depot.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(walkaround, R.id.etOdometer, "12345");
		type(walkaround, R.id.etNotes, "Mirror cracked");
		walkaround.findViewById(R.id.cbDamage).performClick();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.12);
		// The GPS fix is set before submit so that the stored latitude can be checked below.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		sign(walkaround);
		// The id has to be read before submit, because a successful submit empties the local
		// walkaround table (checked at the end).
		int walkid = new SQLiteHandler(context).getAllWalkaround().get(0).getWalkid();
		submit(walkaround, context.getString(R.string.submitted));

		// value returns the column's own type: DEFECTS compares as an int 1 and ODOMETER as a
		// string.
		assertEquals(1, value("SELECT DEFECTS FROM WALKAROUND WHERE WALKID = ?", walkid));
		assertEquals("12345", value("SELECT ODOMETER FROM WALKAROUND WHERE WALKID = ?", walkid));
		assertEquals("51.5", value("SELECT LATITUDE FROM WALKAROUND WHERE WALKID = ?", walkid));
		assertNotNull(value("SELECT DSIG FROM WALKAROUND WHERE WALKID = ?", walkid));
		assertEquals("FAIL", value("SELECT ITEMVALUE FROM WALKITEMS WHERE WALKID = ? AND ITEMID = 1", walkid));
		assertEquals("Driver's side worn", value("SELECT ITEMCOMMENT FROM WALKITEMS WHERE WALKID = ? AND ITEMID = 1", walkid));
		// The photo name is built from walkid and item, so a walkid of 42 gives 42_1.jpg.
		assertEquals(walkid + "_1.jpg", value("SELECT IMAGE_NAME FROM WALKITEMS WHERE WALKID = ? AND IMAGE IS NOT NULL", walkid));
		// Item 2 was never touched but was sent as PASS, so Pass is its starting answer.
		assertEquals("PASS", value("SELECT ITEMVALUE FROM WALKITEMS WHERE WALKID = ? AND ITEMID = 2", walkid));

		// A successful submit clears the form: no checklist rows, an empty odometer and no local
		// walkaround.
		assertEquals(0, checklist.getChildCount());
		assertEquals("", text(walkaround, R.id.etOdometer));
		assertTrue(new SQLiteHandler(context).getAllWalkaround().isEmpty());
		// The checklist reset finishes after the toast, so this waits for the first item's value
		// to return to -1 instead of asserting at once.
		waitFor("checklist defaults", () -> "-1".equals(new SQLiteHandler(context).getAllChecklistItems().get(0).getItemValue()));
	}

	@Test
	public void submitsPlantCheckOverMysql() throws Exception {
		Walkaround walkaround = walkaround("MYSQL1");
		LinearLayout checklist = start(walkaround, R.id.spPlant, 1);
		fail(walkaround, checklist, 0);
		// The failed plant item's note is kept in the local plant checklist before anything is
		// sent.
		assertEquals("Driver's side worn", new SQLiteHandler(context).getAllPlantChecklistItems().get(0).getItemNote());
		type(walkaround, R.id.etOdometer, "900");
		type(walkaround, R.id.etNotes, "Driver's door dented");
		sign(walkaround);
		submit(walkaround, context.getString(R.string.submitted));

		// The plant's name, Digger 1, is stored in the VEHICLEREG column; the row is found by its
		// note because the walkid isn't read here.
		assertEquals("Digger 1", value("SELECT VEHICLEREG FROM WALKAROUND WHERE NOTES = ?", "Driver's door dented"));
		assertEquals(1, value("SELECT DEFECTS FROM WALKAROUND WHERE DSIG IS NOT NULL AND UPDATED = 1"));
		assertEquals("FAIL", value("SELECT ITEMVALUE FROM WALKITEMS WHERE ITEMCOMMENT = ? AND IMAGE IS NOT NULL", "Driver's side worn"));
	}

	@Test
	public void startsOverMysqlWithTheVehiclesAssetNumber() throws Exception {
		// The doubled quote stores Joe's Truck, so the MySQL lookup of the asset number runs with
		// an apostrophe in the vehicle's data.
		sql("UPDATE VEHICLE SET RESOURCENAME = 'Joe''s Truck'");
		start(walkaround("MYSQL1"), R.id.spVehicle, 2);
		assertEquals("A-100", new SQLiteHandler(context).getAllWalkaround().get(0).getAssetno());
	}

	@Test
	public void refusesAnUnansweredItemAndKeepsAnUnsentWalkaround() throws Exception {
		Walkaround walkaround = walkaround("HTTP1");
		LinearLayout checklist = start(walkaround, R.id.spVehicle, 2);
		submit(walkaround, context.getString(R.string.unanswered));
		// A refused submit sends nothing. COUNT(*) arrives as a Long, hence 0L.
		assertEquals(0L, value("SELECT COUNT(*) FROM WALKAROUND"));
		assertEquals(1, new SQLiteHandler(context).getAllWalkaround().size());

		answer(checklist, 0, R.id.rbPass).performClick();
		// proxy(1) makes the server unreachable, so a complete walkaround fails to send, and both
		// the local row and the checklist stay.
		proxy(1);
		submit(walkaround, context.getString(R.string.not_submitted));
		assertEquals(1, new SQLiteHandler(context).getAllWalkaround().size());
		assertEquals(2, checklist.getChildCount());
	}

	@Test
	public void refreshesListsAndOpensSettings() throws Exception {
		Walkaround walkaround = walkaround("HTTP1");
		sql("INSERT INTO DRIVERS VALUES (3, 'Cara Diaz')");
		walkaround.findViewById(R.id.btnRefresh).performClick();
		// The dialog keeps a second download from starting while this one runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// 4 entries are the blank one, the two downloaded drivers and Cara Diaz at position 3.
		waitFor("new driver", () -> ((Spinner) walkaround.findViewById(R.id.spDriver)).getCount() == 4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Cara Diaz", entry(walkaround, R.id.spDriver, 3));
		// A server that can't be reached is reported, and the lists are kept.
		proxy(1);
		walkaround.findViewById(R.id.btnRefresh).performClick();
		waitFor("refresh failed", () -> ShadowToast.showedToast(context.getString(R.string.refresh_failed)));
		// The local table still holds the three drivers from the last good refresh; it has no
		// blank row.
		assertEquals(3, new SQLiteHandler(context).getAllDrivers().size());
		walkaround.findViewById(R.id.btnOptions).performClick();
		assertTrue(next(walkaround) instanceof Options);
	}
}
