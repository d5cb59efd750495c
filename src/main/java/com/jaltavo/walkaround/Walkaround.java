/*
 * Runs one walkaround on the device. Spinners filled by the list threads pick the driver and the
 * vehicle or plant. Start asks GenerateWalkaround for a walkaround and shows its checklist. Submit
 * hands the answers, fields, signature and position to BtnSubmitWalkaround. Each thread posts its
 * result to handler with the what code it was given, so all view changes happen on the main
 * thread. Every answer, note and photo is written to the local database as soon as it changes,
 * which lets onCreate resume a walkaround left unfinished; case 5 of handler clears it and
 * downloads the lists again.
 */
package com.jaltavo.walkaround;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.configuration.Parameters;
import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.handlers.UIHandler;
import com.jaltavo.walkaround.table.ParamsTable;
import com.jaltavo.walkaround.table.PlantTable;
import com.jaltavo.walkaround.table.WalkaroundChecklistItems;
import com.jaltavo.walkaround.table.WalkaroundPlantChecklistItems;
import com.jaltavo.walkaround.table.WalkaroundTable;
import com.jaltavo.walkaround.thread.BtnGetSupp;
import com.jaltavo.walkaround.thread.BtnSubmitWalkaround;
import com.jaltavo.walkaround.thread.GenerateWalkaround;
import com.jaltavo.walkaround.thread.GetDrivers;
import com.jaltavo.walkaround.thread.GetPlant;
import com.jaltavo.walkaround.thread.GetVehicles;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: choice of driver and vehicle or plant, the walkaround's checklist, its fields and
 * the driver's signature, and its submission.
 */
public class Walkaround extends Activity {

	/**
	 * Base of the request codes for item photos: each item asks with this value plus its index in
	 * items, and onActivityResult subtracts it again, so 100 is the first item and 103 the fourth.
	 */
	private static final int PHOTO_REQUEST = 100;

	/**
	 * Started in onCreate before uiHandler is made on its looper, and quit both in onDestroy and
	 * before Options is opened.
	 */
	protected HandlerThread uiThread = new HandlerThread("UIHandler");
	public UIHandler uiHandler;

	private Context context;
	// Shown while BtnGetSupp downloads the lists, as in Options; case 0 of handler dismisses it.
	protected ProgressDialog pd;
	private DBManager db;
	protected ParamsTable config;
	/**
	 * Holds the ANDROID_ID secure setting, handed to GenerateWalkaround as the device's identity.
	 */
	private String IMEI;
	private WalkaroundTable walkaround;
	// The shown checklist; plant items are held in the same class and stored back as plant items.
	private List<WalkaroundChecklistItems> items = new ArrayList<>();
	/**
	 * Set by showChecklist only when plant items were found; store and submit use it to choose the
	 * plant table or the vehicle one.
	 */
	private boolean plantChecklist;

	private Spinner spDriver, spVehicle, spPlant;
	private TextView tvWalkaround;
	private LinearLayout llChecklist;
	private EditText etOdometer, etTrailer, etNotes;
	private CheckBox cbDamage, cbRectified;
	private ImageView ivSignature;
	/**
	 * A fixed 600 by 200 bitmap that touches draw on; ivSignature shows it scaled to the view's
	 * size.
	 */
	private Bitmap signature;
	private Canvas signatureCanvas;
	private Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Becomes true with the first stroke drawn; submit attaches the bitmap only when it is set.
	 */
	private boolean signed;
	/**
	 * Last touch position in bitmap coordinates, the start of the next line segment.
	 */
	private float lastX, lastY;

	/**
	 * Bound to the main thread, like the handler of Options.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			// Codes 1 to 3 are the ones getLists gives the list threads, and 4 the one passed to
			// GenerateWalkaround; obj carries each result.
			switch (msg.what) {
				case 0:     //Lists downloaded again
					if (pd != null) {
						pd.dismiss();
					}
					// Reread so later reads use the settings stored during the download rather
					// than the copy held since onCreate.
					config = new ConfigDBHandler(context).getConfig();
					// obj is the download's Boolean outcome; the lists are reloaded either way.
					Toast.makeText(context, (boolean) msg.obj ? R.string.complete : R.string.refresh_failed, Toast.LENGTH_LONG).show();
					getLists();
					break;
				case 1:
					fill(spDriver, msg.obj, config.getDriver());
					break;
				case 2:
					fill(spVehicle, msg.obj, config.getVehicle());
					break;
				case 3:
					// The plant spinner's choice is saved through setVehicle by the selection
					// listener, so it is reselected from getVehicle too.
					fill(spPlant, msg.obj, config.getVehicle());
					break;
				case 4:     //Walkaround started or resumed
					walkaround = (WalkaroundTable) msg.obj;
					showChecklist();
					break;
				case 5:     //Submitted: the next walkaround starts from the checklist's defaults
					// With both local tables emptied, a later onCreate finds no walkaround to
					// resume.
					db.sqlite().deleteAllWalkaround();
					db.sqlite().deleteAllChecklistItems();
					walkaround = null;
					items.clear();
					llChecklist.removeAllViews();
					tvWalkaround.setText("");
					etOdometer.setText("");
					etTrailer.setText("");
					etNotes.setText("");
					cbDamage.setChecked(false);
					cbRectified.setChecked(false);
					// Clearing the bitmap and signed means the next submit sends no signature
					// unless one is drawn again.
					signature.eraseColor(Color.TRANSPARENT);
					signed = false;
					ivSignature.invalidate();
					Toast.makeText(context, R.string.submitted, Toast.LENGTH_LONG).show();
					// Dismissed by case 0 when BtnGetSupp reports back, and that case also reloads
					// the spinners.
					pd = ProgressDialog.show(context, "Please wait...", "Please Wait", false);
					new BtnGetSupp(context, handler, config).start();
					break;
				case 6:
					Toast.makeText(context, R.string.unanswered, Toast.LENGTH_LONG).show();
					break;
				case 7:     //Not taken by the server: kept for another try
					Toast.makeText(context, R.string.not_submitted, Toast.LENGTH_LONG).show();
					break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walkaround);

		// Kept so the inner listeners and the threads get the activity as their context.
		context = this;
		db = new DBManager(context);
		config = new ConfigDBHandler(context).getConfig();
		IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The thread must be started first, because getLooper waits for the started thread's
		// looper.
		uiThread.start();
		uiHandler = new UIHandler(uiThread.getLooper(), this);

		spDriver = findViewById(R.id.spDriver);
		spVehicle = findViewById(R.id.spVehicle);
		spPlant = findViewById(R.id.spPlant);
		tvWalkaround = findViewById(R.id.tvWalkaround);
		llChecklist = findViewById(R.id.llChecklist);
		etOdometer = findViewById(R.id.etOdometer);
		etTrailer = findViewById(R.id.etTrailer);
		etNotes = findViewById(R.id.etNotes);
		cbDamage = findViewById(R.id.cbDamage);
		cbRectified = findViewById(R.id.cbRectified);
		ivSignature = findViewById(R.id.ivSignature);

		AdapterView.OnItemSelectedListener choice = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Entry 0 is the blank one that the lists start with.
				if (position == 0) {
					return;
				}
				// Each row is a map like those fill gives the adapter; its "NAME" entry is what is
				// saved.
				String name = ((HashMap<?, ?>) parent.getItemAtPosition(position)).get("NAME").toString();
				// One listener serves all three spinners: anything not from spDriver, the plant
				// spinner included, is saved as the vehicle, so the later choice of the two wins.
				if (parent == spDriver) {
					config.setDriver(name);
				} else {
					config.setVehicle(name);
				}
				// Saved at once, so the choice survives a restart and fill can reselect it.
				Parameters.saveConfig(context, config);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		spDriver.setOnItemSelectedListener(choice);
		spVehicle.setOnItemSelectedListener(choice);
		spPlant.setOnItemSelectedListener(choice);

		signature = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
		signatureCanvas = new Canvas(signature);
		pen.setStrokeWidth(4);
		ivSignature.setImageBitmap(signature);
		ivSignature.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Scales the touch from view pixels to bitmap pixels, e.g. a view 300 wide touched
				// at x 150 gives 150 × 600 / 300 = 300.
				float x = event.getX() * signature.getWidth() / v.getWidth();
				float y = event.getY() * signature.getHeight() / v.getHeight();
				// Only moves draw; a touch-down just records its point below, so the first segment
				// starts where the finger landed.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					signatureCanvas.drawLine(lastX, lastY, x, y, pen);
					signed = true;
					v.invalidate();
				}
				lastX = x;
				lastY = y;
				// Returning true claims the gesture, so its move events keep coming here.
				return true;
			}
		});

		findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The 4 is the what of the reply, which case 4 of handler turns into the shown
				// checklist.
				new GenerateWalkaround(context, handler, config, IMEI, 4).start();
			}
		});
		findViewById(R.id.btnSubmitWalkaround).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pd = ProgressDialog.show(context, "Please wait...", "Please Wait", false);
				new BtnGetSupp(context, handler, config).start();
			}
		});
		findViewById(R.id.btnOptions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving for Options ends this screen entirely, and Options is started fresh.
				uiThread.quit();
				finish();
				startActivity(new Intent(context, Options.class));
			}
		});

		// An unfinished walkaround kept locally is resumed straight away. Asked here, on the main
		// thread, so that the local database exists before the list threads open it.
		if (!db.sqlite().getAllWalkaround().isEmpty()) {
			new GenerateWalkaround(context, handler, config, IMEI, 4).start();
		}
		// Runs on every create; each list fills its spinner when its own reply arrives, in any
		// order.
		getLists();
	}

	@Override
	protected void onDestroy() {
		uiThread.quit();
		super.onDestroy();
	}

	/**
	 * Each thread answers handler with the code given here, 1 drivers, 2 vehicles, 3 plant.
	 */
	private void getLists() {
		new GetDrivers(context, handler, 1).start();
		new GetVehicles(context, handler, 2).start();
		new GetPlant(context, handler, 3).start();
	}

	/**
	 * Position 0 is the blank entry, so the search starts at 1. When several rows match, the last
	 * one is selected; when none does, the blank stays chosen. E.g. with rows blank, A, B and
	 * chosen B, position 2 is selected.
	 */
	private void fill(Spinner spinner, Object list, String chosen) {
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> names = (List<HashMap<String, String>>) list;
		// Each row's "NAME" entry is the text shown.
		spinner.setAdapter(new SimpleAdapter(context, names, android.R.layout.simple_spinner_item,
				new String[]{"NAME"}, new int[]{android.R.id.text1}));
		for (int i = 1; i < names.size(); i++) {
			if (names.get(i).get("NAME").equals(chosen)) {
				spinner.setSelection(i);
			}
		}
	}

	/**
	 * Shows the plant checklist for a plant that has one, else the vehicle checklist, with the
	 * answers stored so far.
	 */
	private void showChecklist() {
		// The walkaround is for plant when any local plant's resource name equals its vehicle
		// number.
		boolean plant = false;
		for (PlantTable p : db.sqlite().getAllPlants()) {
			plant |= p.getResourcename().equals(walkaround.getVehicle_no());
		}
		items.clear();
		if (plant) {
			for (WalkaroundPlantChecklistItems p : db.sqlite().getAllPlantChecklistItems()) {
				items.add(new WalkaroundChecklistItems(p.getWalkid(), p.getItemid(), p.getItemname(), p.getItemValue(),
						p.getItemNote(), p.getItemImage(), p.isDefect_repair(), p.getPreventdrive()));
			}
		}
		// A plant with no plant items falls back to the vehicle checklist, and plantChecklist
		// stays false so its answers go to the vehicle table.
		plantChecklist = !items.isEmpty();
		if (!plantChecklist) {
			items.addAll(db.sqlite().getAllChecklistItems());
		}

		tvWalkaround.setText(walkaround.getWalkid() + " - " + walkaround.getDriver_name() + " - " + walkaround.getVehicle_no());
		llChecklist.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final WalkaroundChecklistItems item = items.get(i);
			final int index = i;
			// Stamped so each stored or submitted item carries this walkaround's id.
			item.setWalkid(walkaround.getWalkid());
			View row = getLayoutInflater().inflate(R.layout.walkaround_item, llChecklist, false);
			((TextView) row.findViewById(R.id.itemName)).setText(item.getItemname());

			RadioGroup value = row.findViewById(R.id.itemValue);
			// Radio buttons are tagged with the value strings; a stored value with no matching tag
			// leaves none checked.
			View answer = value.findViewWithTag(item.getItemValue());
			if (answer != null) {
				// Restored before the listener is set, so showing a saved answer does not write it
				// back.
				value.check(answer.getId());
			}
			value.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The checked button's tag becomes the item's value, the same strings the
					// restore above looks up.
					item.setItemValue((String) group.findViewById(checkedId).getTag());
					// Stored at once, so a restart resumes with this answer.
					store(item);
					// PREVENTDRIVE "1" marks an item whose failure prevents driving.
					if (checkedId == R.id.rbFail && "1".equals(item.getPreventdrive())) {
						new AlertDialog.Builder(context).setMessage(config.getPreventdrivemsg())
								.setPositiveButton("OK", null).show();
					}
				}
			});

			EditText note = row.findViewById(R.id.itemNote);
			// Filled before the watcher is added, so the restored note is not stored again.
			note.setText(item.getItemNote());
			note.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					item.setItemNote(s.toString());
					store(item);
				}
			});

			row.findViewById(R.id.itemPhoto).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row's index makes the request code unique, e.g. the third row asks with
					// 102.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST + index);
				}
			});
			llChecklist.addView(row);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any code from 100 up is taken as a photo request; a cancelled capture leaves the item as
		// it was.
		if (requestCode >= PHOTO_REQUEST && resultCode == RESULT_OK) {
			WalkaroundChecklistItems item = items.get(requestCode - PHOTO_REQUEST);
			// Without an output target the camera returns a small bitmap in the "data" extra,
			// stored as JPEG at quality 90.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			item.setItemImage(stream.toByteArray());
			store(item);
		}
	}

	/**
	 * Copies each field of the shown item into the plant item type that the plant table and
	 * BtnSubmitWalkaround take.
	 */
	private WalkaroundPlantChecklistItems toPlant(WalkaroundChecklistItems item) {
		return new WalkaroundPlantChecklistItems(item.getWalkid(), item.getItemid(), item.getItemname(), item.getItemValue(),
				item.getItemNote(), item.getItemImage(), item.isDefect_repair(), item.getPreventdrive());
	}

	/**
	 * Writes the item back to the local table it was read from, chosen by plantChecklist.
	 */
	private void store(WalkaroundChecklistItems item) {
		if (plantChecklist) {
			db.sqlite().updatePlantChecklistItem(toPlant(item));
		} else {
			db.sqlite().updateChecklistItem(item);
		}
	}

	private void submit() {
		// Nothing is sent before a walkaround has been started or resumed.
		if (walkaround == null) {
			return;
		}
		walkaround.setOdometer(etOdometer.getText().toString());
		walkaround.setTrailer_no(etTrailer.getText().toString());
		walkaround.setNotes(etNotes.getText().toString());
		walkaround.setDamage(cbDamage.isChecked() ? 1 : 0);
		// Damage is set as an int and rectified as a string, as the setters take them.
		walkaround.setRectified(cbRectified.isChecked() ? "1" : "0");
		// BtnSubmitWalkaround counts the failed items again on every try.
		walkaround.setDefects(0);
		// Cleared first, so a try without a signature carries no bytes from an earlier try.
		walkaround.setDsig(null);
		if (signed) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG keeps the transparent background and every stroke pixel exactly.
			signature.compress(Bitmap.CompressFormat.PNG, 100, stream);
			walkaround.setDsig(stream.toByteArray());
		}
		try {
			// Uses the last GPS fix the system holds; no new fix is requested.
			Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
			walkaround.setLatitude(String.valueOf(location.getLatitude()));
			walkaround.setLongitude(String.valueOf(location.getLongitude()));
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			walkaround.setAddress(addresses.get(0).getAddressLine(0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		BtnSubmitWalkaround btnSubmitWalkaround = new BtnSubmitWalkaround(context, handler, uiHandler, walkaround, config);
		// Plant answers are converted back so they are submitted as plant items.
		if (plantChecklist) {
			List<WalkaroundPlantChecklistItems> plantlist = new ArrayList<>();
			for (WalkaroundChecklistItems item : items) {
				plantlist.add(toPlant(item));
			}
			btnSubmitWalkaround.setPlantList(plantlist);
		} else {
			btnSubmitWalkaround.setChecklist(items);
		}
		// The thread reports back through handler.
		btnSubmitWalkaround.start();
	}
}
