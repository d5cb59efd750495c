/*
 * Settings screen for editing the server connection values (serial, host, port, engine, param),
 * registering a serial and fetching support tables. Work runs on worker threads (BtnFindSerial,
 * BtnGetSupp, GetCompanyName, UploadSettings) that report back through `handler` using message
 * codes 1 to 4. Saving sets off a fixed chain: saveValues starts GetCompanyName, code 3 takes a
 * screenshot and starts UploadSettings, and code 4 opens Walkaround whether or not the upload
 * worked. `config` and `configDB` hold the current parameters for the form and for every worker,
 * and `uiHandler` runs on its own HandlerThread to receive error messages.
 */
package com.jaltavo.walkaround;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.material.navigation.NavigationView;
import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.configuration.Parameters;
import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.handlers.UIHandler;
import com.jaltavo.walkaround.table.ParamsTable;
import com.jaltavo.walkaround.thread.BtnFindSerial;
import com.jaltavo.walkaround.thread.BtnGetSupp;
import com.jaltavo.walkaround.thread.GetCompanyName;
import com.jaltavo.walkaround.thread.UploadSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Options extends Activity implements NavigationView.OnNavigationItemSelectedListener,
        AppCompatCallback, View.OnClickListener{

    /**
     * Request code that tags the runtime permission request made in onCreate.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1240;

    /**
     * Started in onCreate before its looper is handed to UIHandler, and quit both in onDestroy and
     * when leaving through goToMainClass.
     */
    protected HandlerThread uiThread = new HandlerThread("UIHandler");

    /**
     * Checked one by one at startup, and only those not yet granted are requested.
     */
    String[] appPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    protected ProgressDialog pd;
    private NavigationView navigationView;
    private EditText item_serial, item_host, item_port, item_engine, item_param;
    protected ParamsTable config;
    protected ConfigDBHandler configDB;
    private ActionProcessButton btnSubmit;
    private RelativeLayout rlParamsHeader, rlSerialHeader;
    private DBManager db;
    private TextView tvUID;
    private Context context;
    private String IMEI;

    public UIHandler uiHandler;
    private String company;


    /**
     * Built with no explicit looper, so it binds to the thread that creates the activity, and its
     * callbacks can touch views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                // Message 1 comes from BtnFindSerial, where a null obj means success and a
                // non-null obj is forwarded. The button and field are re-enabled in both cases
                // because the click handler disabled them.
                case 1:     //Respond from Find Serial Click
                    btnSubmit.setEnabled(true);
                    item_serial.setEnabled(true);
                    System.out.println(msg.obj);
                    if(msg.obj != null){
                        Message toast = uiHandler.obtainMessage(0);
                        // Progress -1 puts the ActionProcessButton in its error state, while 100
                        // below marks it complete.
                        btnSubmit.setProgress(-1);
                        toast.obj = msg.obj;
                        uiHandler.sendMessage(toast);
                    }else{
                        // Re-reads config from configDB after registration so that setParams fills
                        // the form with the stored values rather than the old object.
                        Parameters.loadConfig(context);
                        config = configDB.getConfig();
                        setParams();
                        btnSubmit.setProgress(100);
                        Toast.makeText(context,"Registered",Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:     //Get Tables Responce handler
                    if(pd != null){
                        pd.dismiss();
                    }
                    // obj must be a Boolean here, since unboxing a null or another type throws out
                    // of the handler.
                    if((boolean)msg.obj){
                        Toast.makeText(context,"Complete",Toast.LENGTH_LONG).show();
                        rlParamsHeader.setVisibility(View.VISIBLE);
                        // A successful table fetch also saves the form, which starts the company
                        // name, screenshot and upload chain.
                        saveValues();
                    }else {
                        Toast.makeText(context,"Unable to fetch some or all required files. Check Parameteres",Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:
                    try {
                        //Company name received, take the screenshot next.
                        company = (String) msg.obj;
                        // A bad obj type throws ClassCastException, which is caught, so the chain
                        // stops before the screenshot and upload.
                        takeScreenshot();
                    }catch (Exception e){e.printStackTrace();}

                    break;
                case 4:
                    // The result only decides whether a failure toast is shown; the screen moves
                    // on to Walkaround either way.
                    if(!(boolean)msg.obj){
                        Toast.makeText(context,"Unable to upload the settings.",Toast.LENGTH_LONG).show();
                    }
                    goToMainClass();
                    break;
            }

            // Returning true tells Handler the message was consumed.
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Requests any permissions that have not been granted yet
        try{
            List<String> listPermissionNeeded = new ArrayList<>();

            for (String perm : appPermissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    listPermissionNeeded.add(perm);
                }
            }
            if (!listPermissionNeeded.isEmpty()) {
                // Passes only the missing permissions, for example just location if storage was
                // already granted.
                ActivityCompat.requestPermissions(this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), PERMISSIONS_REQUEST_CODE);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"ERROR CODE 0008 - Manifest Request", Toast.LENGTH_SHORT).show();
        }

        //Initializing views.
        try {
            //Code for the navigation drawer and basic initialization
            AppCompatDelegate delegate = AppCompatDelegate.create(this, this);
            delegate.onCreate(savedInstanceState);
            delegate.setContentView(R.layout.options);
            Toolbar toolbar = findViewById(R.id.toolbar);
            delegate.setSupportActionBar(toolbar);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            //Initializing local variables
            context = this;
            db = new DBManager(context);
            configDB = new ConfigDBHandler(context);
            config = configDB.getConfig();
            // Despite the field name, this holds the Settings.Secure ANDROID_ID, which is shown in
            // tvUID and used in the screenshot file name.
            IMEI = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

            // start must come first, because getLooper returns null on a thread that has not been
            // started.
            uiThread.start();
            uiHandler = new UIHandler(uiThread.getLooper(),this);

        }catch (Exception e){
            Toast.makeText(this,"ERROR CODE 0003 - Options Init Views", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        //Linking Layout and settigns up the views
        try{
            // Runs even if the block above failed, so any field left null there makes these calls
            // throw into the catch below.
            linkLayouts();
            setValues();
            // linkLayouts hides both headers, so the parameters panel is shown again here.
            rlParamsHeader.setVisibility(View.VISIBLE);
            // Marks the fourth drawer item (index 3) as the current selection.
            navigationView.getMenu().getItem(3).setChecked(true);
            btnSubmit.setMode(ActionProcessButton.Mode.ENDLESS);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty serial only shows a toast. Otherwise the input is locked until
                    // message 1 re-enables it, which stops a second lookup while one is running.
                    if(!item_serial.getText().toString().equals("")){
                        BtnFindSerial btnFindSerial = new BtnFindSerial(context, handler, uiHandler,item_serial.getText().toString());
                        btnFindSerial.start();
                        btnSubmit.setEnabled(false);
                        item_serial.setEnabled(false);
                    }else {
                        Toast.makeText(context,"Please Enter Serial.", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Linking layout and setting up the views
    private void linkLayouts(){
        try{
            item_serial = findViewById(R.id.item_serial);
            item_host = findViewById(R.id.item_host);
            item_port = findViewById(R.id.item_port);
            item_engine = findViewById(R.id.item_engine);
            item_param = findViewById(R.id.item_param);
            btnSubmit = findViewById(R.id.btnSubmit);
            rlSerialHeader =  findViewById(R.id.serialheadergrid);
            rlParamsHeader = findViewById(R.id.paramsheadergrid);
            tvUID = findViewById(R.id.item_UID);
            // Both panels start hidden, and callers decide which one to show.
            rlParamsHeader.setVisibility(View.GONE);
            rlSerialHeader.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"ERROR CODE 0005 Link Layouts Error",Toast.LENGTH_LONG).show();
        }
    }

    //Setting the value to display/changeable inputs
    private void setParams(){
        item_serial.setText(config.getSerial());
        item_host.setText(config.getServer());
        // Port is stored as an int, so it is converted to text for the field.
        item_port.setText(String.valueOf(config.getPort()));
        item_engine.setText(config.getEngine());
        item_param.setText(config.getParam());
    }

    //Filling the inputs and the device id
    private void setValues(){
        try{
            setParams();
            tvUID.setText(IMEI);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"ERROR CODE 0006 Set Values", Toast.LENGTH_LONG).show();
        }
    }

    //Saving the value
    private void saveValues(){
        try{
            config.setServer(item_host.getEditableText().toString());
            // A non-numeric or empty port such as "80a" throws NumberFormatException, which skips
            // saveConfig and getCompany. Server has already been set on config by then, so the
            // object and the database differ.
            config.setPort(Integer.parseInt(item_port.getEditableText().toString()));
            config.setEngine(item_engine.getEditableText().toString());
            config.setParam(item_param.getEditableText().toString());

            Parameters.saveConfig(this,config);
            Parameters.loadConfig(this);
            // The database handle is closed once the values are written.
            configDB.close();
            tvUID.setText(IMEI);
            // Starts the company name lookup, whose answer arrives as message 3.
            getCompany();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"ERROR CODE 0007 Save Values", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Back or the system may close the screen without goToMainClass.
        uiThread.quit();
        super.onDestroy();
    }

    private void goToMainClass(){
        // Quits the UI thread and finishes this screen before launching Walkaround, so Options
        // does not stay on the back stack.
        Intent i = new Intent(Options.this, Walkaround.class);
        uiThread.quit();
        finish();
        startActivity(i);
    }

    //Creating a thread to call for the name of the company and setting theat to a local value for later use
    private void getCompany(){
        try{
            GetCompanyName getCompanyName = new GetCompanyName(Options.this, handler, config);
            getCompanyName.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Taking a screenshot, saving it to external directory
    private void takeScreenshot() {
        try {
            // Built from the device id and a yyyy-MM-dd stamp, so there is one file per device per
            // day and a second save on the same day overwrites it. The fixed locale keeps the name
            // the same in every device locale.
            String fileName =  IMEI + "_" + new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
            // getExternalFilesDir can return null when storage is unavailable, and that
            // NullPointerException lands in the outer catch.
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/SkipTrakMobile/");
            if(!file.exists()){
                file.mkdirs();
            }
            String mPath = context.getExternalFilesDir(null).getAbsolutePath() +
                    "/SkipTrakMobile/" + fileName + ".jpg";
            // Captures the whole window through the drawing cache.
            View v1 = Options.this.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The bitmap is copied before the cache is disabled, because disabling it frees the
            // cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                // JPEG at quality 100, and the try-with-resources closes the stream even if
                // compress fails.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }
            if(company == null || company.equals("")){ //Falls back to a default company name
                company = "Unknown";
            }
            //After taking screenshot, thread is made to start uploading the screenshot
            UploadSettings uploadSettings = new UploadSettings(mPath, company, this, config, handler);
            uploadSettings.start();


        } catch (Exception e) {
            Toast.makeText(Options.this,"ERROR CODE 0004 - Options",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * Required by View.OnClickListener but does nothing, because the submit button has its own
     * listener set in onCreate.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * AppCompatCallback hooks for the delegate, and this screen takes no action on action mode
     * events.
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

    }

    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        // Returning null leaves the delegate to start the action mode itself.
        return null;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {

            // Hides both panels first so that each branch shows only the panel it needs.
            rlParamsHeader.setVisibility(View.GONE);
            rlSerialHeader.setVisibility(View.GONE);
            // Handle navigation view item clicks here.
            int id = item.getItemId();

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            // Save shows the parameters and starts the full save, company, screenshot and upload
            // chain.
            if(id == R.id.nav_save){
                rlParamsHeader.setVisibility(View.VISIBLE);
                saveValues();
            }else if (id == R.id.nav_cancel){
                // Cancel leaves without saving the form, closing the database first.
                configDB.close();
                goToMainClass();
            }else if(id == R.id.nav_parameters){
                rlParamsHeader.setVisibility(View.VISIBLE);
            }else if(id == R.id.nav_get_supp_tables) {
                rlParamsHeader.setVisibility(View.VISIBLE);
                // Blocks the screen until message 2 from the support table fetch dismisses the
                // dialog.
                pd = ProgressDialog.show(this, "Please wait...", "Please Wait", false);
                BtnGetSupp btnGetSupp = new BtnGetSupp(this, handler, config,2);
                btnGetSupp.start();
                rlParamsHeader.setVisibility(View.VISIBLE);
                // Re-checks the fourth drawer item after the fetch is started.
                navigationView.getMenu().getItem(3).setChecked(true);
            }
            return true;
        }catch (Exception e){
            Toast.makeText(context,"ERROR CODE 0004 Navigation select",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // Reached only when an exception was caught, so the item is not shown as selected.
        return false;
    }
}
