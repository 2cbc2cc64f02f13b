/*
 * Serves as the home menu of a point-of-sale app. Button handlers start other screens and then
 * finish this one, and the options menu offers database backup and restore, an Excel item import,
 * VAT settings and logout. On creation it loads saved connection settings into PosUtils, runs a
 * one-time seed of the local item tables from a bundled text asset, rebuilds the company and
 * receipt labels from a config asset, sets the counter button's label and schedules a backup
 * alarm. NetworkUtils.multideviceMode() chooses between local SQLite and a JDBC connection for
 * counter state, and the serverType isOnline flag makes the same choice for pending payments.
 * Remote work runs in inner AsyncTasks that show pbbar and update the UI in onPostExecute.
 */
package com.dortaro.posipos;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.database.RestPosDB;
import com.dortaro.fragments.FileChooser;
import com.dortaro.model.CounterSalesModelForReport;
import com.dortaro.model.DeliveryPayment;
import com.dortaro.model.PCounterOpModel;
import com.dortaro.printutils.PrintingPreferences;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.BackUpManager;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * Each navigation handler starts the next screen and then finishes this activity, and
 * onBackPressed is empty. The home screen is therefore left only through those handlers, a counter
 * close or logout, never through the Back key.
 */
public class HomeActivity extends AppCompatActivity {


    /**
     * The helper and the handle are created together by openDB and released together by closeDB.
     * Both readExcelFile and insertToItemSearchView work through these two fields, so any use of
     * sqdb must sit between an openDB and its closeDB.
     */
    RestPosDB iPOSDB;
    SQLiteDatabase sqdb;
    /**
     * Holds the external copy of the item-sync asset. syncItemMaster resets it to null first, so a
     * failed copy leaves it null and no import starts.
     */
    File f;
    /**
     * syncItemMaster opens this reader on the copied asset. insertToItemSearchView.doInBackground
     * then reads it to the end and closes it. It must therefore be set before that task is
     * executed.
     */
    BufferedReader br = null;
    /**
     * Supplies JDBC connections to the three remote tasks. When CONN() returns null, each task
     * skips its work and leaves isSuccess false, so its onPostExecute only hides the spinner.
     */
    ConnectionClass connectionClass;
    /**
     * A shared busy indicator. Each background task makes it visible in onPreExecute and hides it
     * again in onPostExecute.
     */
    ProgressBar pbbar;
    /**
     * Its label doubles as the counter state. onCounterOP reads the text back and acts only when
     * it reads "Close Counter", so any label change must keep that exact wording, although case is
     * ignored in the comparison.
     */
    Button counter_close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        connectionClass = new ConnectionClass();
        // The boolean result is ignored here. The call is made only for its side effect of filling
        // the PosUtils connection fields when the saved settings are marked as connected.
        checkSQLCredentials();
        pbbar=(ProgressBar)findViewById(R.id.progressbar);
        counter_close=(Button)findViewById(R.id.bt_counterop);
        // Both storage permissions are requested only when write access is missing. The config
        // file, the sync file, the Excel import and the backups all live under external storage,
        // and the two request codes are the ones matched in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeActivity.this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},8866);
            ActivityCompat.requestPermissions(HomeActivity.this,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},8867);
        }
        // In single-device mode, both the counter state and the one-time item sync use the local
        // SQLite database. Otherwise the counter state is fetched from the remote database in the
        // background and no local sync is attempted.
        if(!new NetworkUtils(getApplicationContext()).multideviceMode()) {
            SharedPreferences app_preferences =getSharedPreferences("synch",Activity.MODE_PRIVATE);
            // The synch flag is written only by insertToItemSearchView after a fully successful
            // import. A failed or interrupted import therefore runs again the next time this
            // activity is created.
            if(app_preferences.getBoolean("issynch",false)==false) synchronisedata();
            SqliteOperations sqop= new SqliteOperations(getApplicationContext());
            PCounterOpModel pcm =sqop.getCounterOpenDetails();
            // A stored counter record with type 1 means the counter is open, so the button offers
            // to close it. No record, or any other type, offers to open instead.
            if(pcm!=null && pcm.getCntype()==1){
                counter_close.setText("Close Counter");
            }
            else counter_close.setText("Open Counter");
        }
        else {
            // Here the button label is set later by GetCounterDetails.onPostExecute, and only when
            // the query succeeds. On failure the button keeps whatever text the layout gave it.
            new GetCounterDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        // The receipt and company settings are re-read on every creation. Edits to the external
        // config file therefore take effect the next time this screen opens.
        setHeader();
        // The alarm is registered again on every creation. Because the intent and request code are
        // identical each time, the new alarm replaces the earlier one instead of adding a second.
        BackupAlarm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the four items handled here. Any other id is passed to the superclass,
     * which decides whether the event is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean havit = true;
        switch (item.getItemId()) {
            case R.id.action_backup:
                onBCK();
                break;
            case R.id.action_import:
                doImport();
                break;
            case R.id.action_vat:
                applyVAT();
                break;
            case R.id.action_logout:
                onLogout();
                break;
            default:
                havit = super.onOptionsItemSelected(item);
        }
        return havit;
    }

    /**
     * Click handler bound from the layout. It only forwards to fetchPendingBills.
     */
    public void onPendingPayments(View v) {
        fetchPendingBills();
    }

    /**
     * The isOnline flag in serverType picks the data source. When it is false, held delivery
     * orders are read synchronously from SQLite and checked at once. When it is true, they are
     * loaded by GetPenndingDeliveryOrders, but only if checkSQLCredentials finds saved settings.
     * Online with no saved settings, nothing happens and no message is shown.
     */
    private void fetchPendingBills() {
        SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isonline = prefs.getBoolean("isOnline", false);
        if (isonline == false) {
            SqliteOperations sqop = new SqliteOperations(getApplicationContext());
            ArrayList<DeliveryPayment> pendingPayments = sqop.getPenndingDeliveryOrders();
            pendingAction(pendingPayments);
        } else if (checkSQLCredentials() == true) {
            new GetPenndingDeliveryOrders().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * A null list and an empty list are treated the same and both show the "No Pending Payments"
     * dialog. The list is used only for this check and is not put into the intent for the next
     * screen.
     */
    private void pendingAction(ArrayList<DeliveryPayment> pendingPayments) {
        if (pendingPayments != null && pendingPayments.size() > 0) getPendingDelivery();
        else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
            alertDialog.setTitle("Sorry");
            alertDialog.setMessage("No Pending Payments");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Not cancelable, so the dialog can be closed only with its OK button.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }


    }

    /**
     * Starts the pending-payments screen and finishes this activity, matching the other navigation
     * handlers.
     */
    private void getPendingDelivery() {
        Intent intent = new Intent(HomeActivity.this, PendingDeliveryPaymentsActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Click handler from the layout. It opens the KOT printer screen and finishes this activity.
     */
    public void onKot(View v) {
        Intent intent = new Intent(this, KotPrinterActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Opens the item master screen. The same start-then-finish pattern is used by every plain
     * navigation handler below.
     */
    public void onItems(View v) {
        // Do something in response to button
        Intent intent = new Intent(this, ItemMasterActivity.class);
        startActivity(intent);
        finish();
    }

    public void onUsers(View v) {
        // Do something in response to button
        Intent intent = new Intent(this, UserMangeActivity.class);
        startActivity(intent);
        finish();
    }

    public void onCategory(View v) {
        // Do something in response to button
        Intent intent = new Intent(this, CategoryMasterActivity.class);
        startActivity(intent);
        finish();
    }

    public void onReports(View v) {
        // Do something in response to button
        Intent intent = new Intent(this, ReportsMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The shared PosUtils table id and room caption are set before launching, so the values are
     * already in place when the quick-sales screen starts.
     */
    public void onQuickSales(View v) {
        PosUtils.tableid = 500;     //quick takeaway
        PosUtils.roomCaption = "TakeAway";
        // Do something in response to button
        Intent intent = new Intent(this, QuickSalesActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Acts only when the button reads "Close Counter", ignoring case; with any other label,
     * tapping does nothing here. After confirmation it builds a PCounterOpModel stamped with the
     * current date as dd/MM/yyyy and the time as h:mm a, so 17:05 is stored as "5:05 PM".
     */
    public void onCounterOP(View v) throws ParseException {
        if(counter_close.getText().toString().equalsIgnoreCase("Close Counter")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
            alertDialog.setTitle("Close Counter");
            alertDialog.setMessage("Are you Sure to Close Counter");
            alertDialog.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PCounterOpModel pcm = new PCounterOpModel();
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat sdfdate = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat sdftime = new SimpleDateFormat("h:mm a");
                    Date nwdate = c.getTime();
                    String ddate = sdfdate.format(nwdate);
                    String ttime = sdftime.format(nwdate);
                    pcm.setDate(ddate);
                    pcm.setTime(ttime);
                    // The day-open id is filled only in single-device mode. The remote path works
                    // out its own day-open id inside CounterCloseServer.
                    if(!new NetworkUtils(HomeActivity.this.getApplicationContext()).multideviceMode())
                    pcm.setDayopen(new SqliteOperations(getApplicationContext()).getDayOpenID());
                    // Relies on PosUtils.aum holding the logged-in user, since the cashier id is
                    // read from it on this line.
                    pcm.setCashierId(PosUtils.aum.getUseriD());

                    if(!new NetworkUtils(HomeActivity.this.getApplicationContext()).multideviceMode()) {
                        // In single-device mode, the counter closure is written to SQLite here,
                        // before the closing report is printed.
                        new SqliteOperations(getApplicationContext()).counterClose(pcm);
                        SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
                        boolean isBluetooth = prefs.getBoolean("isBluetooth", false);
                        // With Bluetooth printing, the activity stays open and the spinner is
                        // shown and made clickable. On this path nothing in this class hides the
                        // spinner again.
                        if (isBluetooth) {
                            pbbar.setVisibility(View.VISIBLE);
                            pbbar.bringToFront();
                            pbbar.setClickable(true);

                        }
                        // Prints the counter closing report, using the current time as its
                        // timestamp.
                        new PrintingPreferences(HomeActivity.this, Calendar.getInstance().getTime()).CounterClosingPrint(0);
                        PosUtils.activitycode = 7;
                        // Without Bluetooth printing, control returns to MainActivity at once and
                        // this activity is finished.
                        if (isBluetooth == false) {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else {
                        // In multi-device mode, the whole close, including the report totals, the
                        // print and the navigation, is done by CounterCloseServer off the main
                        // thread and then in its onPostExecute.
                        new CounterCloseServer(pcm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                    }


                }
            });
            alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialog.show();
        }
    }


    public void onSales(View v) {
        // Do something in response to button
        Intent intent = new Intent(this, StoreTablesActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A stored user id of 1 opens the masters screen directly. Any other id, including the default
     * 0 when no user is saved, has to pass the administrator password prompt first.
     */
    public void onMasters(View v) {
        SharedPreferences preferences = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        int userID = preferences.getInt("userID", 0);
        preferences.getString("uPass", "none");
        if (userID == 1) {
            // Do something in response to button
            Intent intent = new Intent(this, MastersActivity.class);
            startActivity(intent);
            finish();
        } else authenticateUser();


    }

    /**
     * Compares the typed text exactly with uPass from AdminDetails, with no trimming and with case
     * mattering. A match opens the masters screen; a mismatch leaves the dialog open and shows an
     * error on the field.
     */
    private void authenticateUser() {
        SharedPreferences prefs = getSharedPreferences("AdminDetails", MODE_PRIVATE);
        final String pass = prefs.getString("uPass", "none");
        if(!new NetworkUtils(getApplicationContext()).multideviceMode()) {

        }
        // The custom_alert layout is shared with doDbOperation and doImport. Each of them looks up
        // the same bt_ok, bt_cancel, textView, tv_msf and et_pass_alert views.
        final Dialog alertDialog = new Dialog(HomeActivity.this);
        alertDialog.setTitle("Need User Permission");
        alertDialog.setContentView(R.layout.custom_alert);
        alertDialog.setCancelable(true);
        Button yes_btn = (Button) alertDialog.findViewById(R.id.bt_ok);
        Button no_btn = (Button) alertDialog.findViewById(R.id.bt_cancel);
        TextView header = (TextView) alertDialog.findViewById(R.id.textView);
        TextView foot = (TextView) alertDialog.findViewById(R.id.tv_msf);
        String content = "You Need Administrator Privilege For This Action";
        header.setText(content);
        foot.setText("Enter Administrator Password To Continue");
        final EditText et_pass = (EditText) alertDialog.findViewById(R.id.et_pass_alert);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed even after finish(). This keeps the dialog window from
                // outliving the activity it belongs to.
                if (pass.equals(et_pass.getText().toString())) {
                    Intent intent = new Intent(HomeActivity.this, MastersActivity.class);
                    startActivity(intent);
                    finish();
                    alertDialog.dismiss();
                } else et_pass.setError("Enter Valid Password");
            }
        });
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }
    /**
     * An untitled OK dialog. Its name differs only in case from showMessage below, which shows the
     * same kind of dialog with a fixed title.
     */
    private void ShowMessage(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle("");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Kept as a single entry point for the first-run sync. At present it runs only the item master
     * import.
     */
    private void synchronisedata() {
        syncItemMaster();

    }
     /**
      * Matches the two request codes used in onCreate. Neither a grant nor a denial changes any
      * state here, so the later file operations depend only on what the user allowed.
      */
     @Override
                public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                    switch (requestCode) {
                        case 8866: {
                            if (grantResults.length > 0   && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            } else {

                            }
                            return;
                        }
                        case 8867: {

                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            }
                        }
                    }
                }



                /**
                 * Copies the bundled ItemSearchview.txt asset to external storage, reusing a copy
                 * that already exists so a newer asset does not replace it. It then asks the media
                 * scanner to index the file, opens br on it and starts the import task. If the
                 * copy fails, f stays null, no task runs, the synch flag stays false and the sync
                 * is tried again next time.
                 */
                public void syncItemMaster() {
                    f = null;
                    AssetManager assets = this.getAssets();
                    try {
                        InputStream inputStream = assets.open("ItemSearchview.txt");
                        f = createFileFromInputStream(inputStream, "ItemSearchview");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (f != null && f.exists()) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(f));
                        sendBroadcast(intent);
                        try {
                            br = new BufferedReader(new FileReader(f));
                            insertToItemSearchView insertdata = new insertToItemSearchView();
                            // Started with execute(), which runs on AsyncTask's default serial
                            // executor. The other tasks in this class are run on
                            // THREAD_POOL_EXECUTOR.
                            insertdata.execute("");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }

    /**
     * Rebuilds the compnyDetails preferences from posconfig.txt. Each line has the form
     * KEY::value, and the key is matched after upper-casing. For example, "round_off::3" splits
     * into ["round_off","3"] and matches ROUND_OFF, so PosUtils.roundoff becomes 3 and decimal is
     * stored as "3". Lines with unknown keys are ignored.
     */
    private void setHeader() {
        File f = null;
        String str = null;
        AssetManager assets = this.getAssets();
        try {
            InputStream inputStream = assets.open("posconfig.txt");
            // The asset is copied to external storage only the first time. After that the external
            // file is what gets read, so it can be edited on the device.
            f = createFileFromInputStream(inputStream, "posconfig");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (f != null && f.exists()) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(f));
            sendBroadcast(intent);
            try {
                BufferedReader br = new BufferedReader(new FileReader(f));
                SharedPreferences.Editor editor = getSharedPreferences("compnyDetails", Context.MODE_PRIVATE).edit();
                // The editor starts from a cleared set, so any key that no longer appears in the
                // file is removed instead of keeping an old value.
                editor.clear();
                while ((str = br.readLine()) != null) {
                    StringBuilder sb = new StringBuilder(str);
                    if (sb != null) {
                        // String.split drops trailing empty strings, so "CURRENCY::" yields one
                        // element and takes the default branch. A value that itself contains "::"
                        // keeps only the part before its first "::".
                        String sb_split[] = sb.toString().split("::");
                        // When a key appears more than once, the later line's value overwrites the
                        // earlier one in the editor.
                        switch (sb_split[0].toUpperCase()) {

                            case "ROUND_OFF":
                                if (sb_split.length > 1) {
                                    // The value is applied to PosUtils.roundoff at once and also
                                    // stored as raw text. For "9", setRoundoff falls back to 2,
                                    // but "9" is still what gets stored under decimal.
                                    setRoundoff(sb_split[1]);
                                    editor.putString("decimal", sb_split[1]);
                                } else {
                                    setRoundoff("2");
                                    editor.putString("decimal", "2");
                                }

                                break;
                            case "CURRENCY":
                                if (sb_split.length > 1) {
                                    editor.putString("currency", sb_split[1]);
                                } else {
                                    editor.putString("currency", "AED");
                                }
                                break;
                            case "C_NAME_ENG":
                                if (sb_split.length > 1) {
                                    editor.putString("cName", sb_split[1]);
                                } else {
                                    editor.putString("cName", "company_name");
                                }
                                break;
                            case "C_NAME_ARABIC":
                                if (sb_split.length > 1) {
                                    editor.putString("cNameArabic", sb_split[1]);
                                } else {
                                    editor.putString("cNameArabic", "");
                                }
                                break;
                            case "C_ADDRESS_ENG":
                                if (sb_split.length > 1) {
                                    editor.putString("cAddress", sb_split[1]);
                                } else {
                                    editor.putString("cAddress", "address");
                                }
                                break;
                            case "C_ADDRESS_ARABIC":
                                if (sb_split.length > 1) {
                                    editor.putString("cAddressArabic", sb_split[1]);
                                } else {
                                    editor.putString("cAddressArabic", "");
                                }
                                break;
                            case "C_PHONE":
                                if (sb_split.length > 1) {
                                    editor.putString("cPhone", sb_split[1]);
                                } else {
                                    editor.putString("cPhone", "");
                                }
                                break;
                            case "ITEM_NAME":
                                if (sb_split.length > 1) {
                                    editor.putString("itemNameArabic", sb_split[1]);
                                } else {
                                    editor.putString("itemNameArabic", "");
                                }
                                break;
                            case "QTY":
                                if (sb_split.length > 1) {
                                    editor.putString("qtyArabic", sb_split[1]);
                                } else {
                                    editor.putString("qtyArabic", "");
                                }
                                break;
                            case "AMT":
                                if (sb_split.length > 1) {
                                    editor.putString("amtArabic", sb_split[1]);
                                } else {
                                    editor.putString("amtArabic", "");
                                }
                                break;
                            case "TOTAL":
                                if (sb_split.length > 1) {
                                    editor.putString("totalarb", sb_split[1]);
                                } else {
                                    editor.putString("totalarb", "");
                                }
                                break;
                            case "DISCOUNT":
                                if (sb_split.length > 1) {
                                    editor.putString("discountarb", sb_split[1]);
                                } else {
                                    editor.putString("discountarb", "");
                                }
                                break;
                            case "GRAND_TOTAL":
                                if (sb_split.length > 1) {
                                    editor.putString("grandarb", sb_split[1]);
                                } else {
                                    editor.putString("grandarb", "");
                                }
                                break;
                            case "CASH":
                                if (sb_split.length > 1) {
                                    editor.putString("casharb", sb_split[1]);
                                } else {
                                    editor.putString("casharb", "");
                                }
                                break;
                            case "BALANCE":
                                if (sb_split.length > 1) {
                                    editor.putString("balancearb", sb_split[1]);
                                } else {
                                    editor.putString("balancearb", "");
                                }
                                break;
                            case "VAT":
                                if (sb_split.length > 1) {
                                    editor.putString("vatarb", sb_split[1]);
                                } else {
                                    editor.putString("vatarb", "");
                                }
                                break;
                            case "CARD":
                                if (sb_split.length > 1) {
                                    editor.putString("cardarb", sb_split[1]);
                                } else {
                                    editor.putString("cardarb", "");
                                }
                                break;
                            case "FOOTER_ARABIC":
                                if (sb_split.length > 1) {
                                    editor.putString("footarb", sb_split[1]);
                                } else {
                                    editor.putString("footarb", "");
                                }
                                break;
                            case "DUPLICATE":
                                if (sb_split.length > 1) {
                                    editor.putString("duparb", sb_split[1]);
                                } else {
                                    editor.putString("duparb", "");
                                }
                                break;
                        }

                    }
                }
                // Reached only if the whole file was read without an IOException. On a read error
                // the editor is dropped, so the previous preferences, including any keys not yet
                // cleared, stay as they were.
                editor.commit();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

              /**
               * Accepts only strings made of digits. A parsed value from 1 to 6 is kept, while 0
               * or anything above 6 falls back to 2. So "3" gives 3, "0" gives 2, "12" gives 2,
               * and "-1" fails the pattern and gives 2. A digit string too long for an int throws
               * NumberFormatException, which is caught and also gives 2.
               */
              private void setRoundoff(String roff) {
                            if (roff.matches("[0-9]+")) {
                                int vval = 2;
                                try {
                                    vval = Integer.parseInt(roff);
                                    if (vval == 0 || vval > 6) vval = 2;
                                } catch (Exception e) {
                                    vval = 2;
                                }
                                PosUtils.roundoff = vval;
                            } else PosUtils.roundoff = 2;
                        }


                          /**
                           * If the target file already exists, it is returned as is and the stream
                           * is not read. Otherwise the folder is created if needed, the stream is
                           * copied in 1 KB chunks and both streams are closed. Any IOException is
                           * swallowed and null is returned, which is why both callers check for
                           * null.
                           */
                          private File createFileFromInputStream(InputStream inputStream, String filename) {
                                File barcodefile = null;
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/" + filename + ".txt";

                                try {
                                    File f = new File(path);
                                    if (f.exists()) {
                                        barcodefile = f;
                                    } else {
                                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/";
                                        File fd = new File(dir);
                                        if (!fd.exists()) {
                                            fd.mkdirs();
                                        }
                                        OutputStream outputStream = new FileOutputStream(f);
                                        byte buffer[] = new byte[1024];
                                        int length = 0;
                                        while ((length = inputStream.read(buffer)) > 0) {
                                            outputStream.write(buffer, 0, length);
                                        }
                                        outputStream.close();
                                        inputStream.close();
                                        barcodefile = f;
                                    }

                                } catch (IOException e) {
                                }

                                return barcodefile;
                            }

                             /**
                              * Each call builds a new helper and a new writable handle. Every call
                              * must be paired with closeDB, or the previous handle is left open
                              * when the fields are overwritten.
                              */
                             private void openDB() {
                                iPOSDB = new RestPosDB(getApplicationContext());
                                sqdb = iPOSDB.getWritableDatabase();
                            }

                            /**
                             * Closes both the helper and the handle. It assumes openDB ran first,
                             * since both fields are null until then.
                             */
                            private void closeDB() {
                                iPOSDB.close();
                                sqdb.close();
                            }


                            /**
                             * Shows an OK dialog with a fixed title. It reports the result of the
                             * item-search import from insertToItemSearchView.onPostExecute.
                             */
                            private void showMessage(String msg) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                                alertDialog.setTitle("Database Back Up From File");
                                alertDialog.setMessage(msg);
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            }

                                 /**
                                  * Logging out only returns to MainActivity and finishes this
                                  * activity. No stored user or preference data is cleared here.
                                  */
                                 private void onLogout() {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                                        alertDialog.setTitle("Logout");
                                        alertDialog.setMessage("Do you want to Logout");
                                        alertDialog.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                                        alertDialog.setNegativeButton("Stay Logged IN", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                        alertDialog.show();
                                    }

                                    /**
                                     * Left empty so the Back key does nothing on the home screen.
                                     */
                                    @Override
                                    public void onBackPressed() {
                                    }

                           /**
                            * When the SQL preferences are marked connected, copies host, port,
                            * database name, user and password into the PosUtils statics, using
                            * built-in fallbacks for any missing key, and returns true. Otherwise
                            * it leaves PosUtils untouched and returns false.
                            */
                           private boolean checkSQLCredentials() {
                                        boolean status = false;
                                        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
                                        boolean connected = prefs.getBoolean("connected", false);
                                        if (connected == true) {
                                            PosUtils.ip = prefs.getString("serverIp", "192.168.0.50");
                                            PosUtils.port = prefs.getString("portno", "1433");
                                            PosUtils.db = prefs.getString("database", "POSCAFE");
                                            PosUtils.un = prefs.getString("user", "sa");
                                            PosUtils.password = prefs.getString("pass", "");
                                            status = true;
                                        }
                                        return status;
                                    }

                             /**
                              * Schedules a one-shot alarm, not a repeating one, for 17:05:00
                              * today; the milliseconds are left at their current value. RTC_WAKEUP
                              * wakes the device to deliver the broadcast to BackUpManager. If
                              * 17:05 has already passed when this runs, AlarmManager delivers the
                              * alarm right away.
                              */
                             private void BackupAlarm() {
                                        AlarmManager mAlarmManger = (AlarmManager) getSystemService(ALARM_SERVICE);
                                        Intent intent = new Intent(this, BackUpManager.class);
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.HOUR_OF_DAY, 17);
                                        calendar.set(Calendar.MINUTE, 05);
                                        calendar.set(Calendar.SECOND, 00);
                                        mAlarmManger.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                                    }

                                  /**
                                   * A three-way chooser: BackUp leads to doDbOperation(0), Restore
                                   * leads to doDbOperation(1), and Cancel only closes the dialog.
                                   */
                                  private void onBCK() {
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
                                                alertDialog.setTitle("Action Required");
                                                alertDialog.setMessage("Please Select An Option to Continue");
                                                alertDialog.setPositiveButton("BackUp", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        doDbOperation(0);

                                                    }
                                                });

                                                alertDialog.setNegativeButton("Restore", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        doDbOperation(1);
                                                    }
                                                });
                                                alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });
                                                alertDialog.show();

                                            }

                            /**
                             * Action 0 is a backup: the password field is hidden and OK runs
                             * BackupData at once. Action 1 is a restore: it shows the overwrite
                             * warning and the password field, and only an exact match opens the
                             * file chooser. RestoreDb itself runs later, from onActivityResult.
                             */
                            private void doDbOperation(final int action) {
                                                final Dialog alertDialog = new Dialog(HomeActivity.this);
                                                alertDialog.setTitle("Database Operations");
                                                alertDialog.setContentView(R.layout.custom_alert);
                                                alertDialog.setCancelable(true);
                                                Button yes_btn = (Button) alertDialog.findViewById(R.id.bt_ok);
                                                Button no_btn = (Button) alertDialog.findViewById(R.id.bt_cancel);
                                                TextView header = (TextView) alertDialog.findViewById(R.id.textView);
                                                TextView foot = (TextView) alertDialog.findViewById(R.id.tv_msf);
                                                final EditText et_pass = (EditText) alertDialog.findViewById(R.id.et_pass_alert);
                                                // INVISIBLE rather than GONE, so the field keeps its
                                                // space in the layout and the dialog has the same
                                                // size for both actions.
                                                et_pass.setVisibility(View.INVISIBLE);
                                                String content = "Back Up Database to External Storage";
                                                if (action == 1) {
                                                    content = "Restore Database From External Storage";
                                                    foot.setText("Data wille be OverWritten ! Do you want to Continue");
                                                    et_pass.setVisibility(View.VISIBLE);
                                                }
                                                header.setText(content);
                                                yes_btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (action == 0) {
                                                            BackupData();
                                                            alertDialog.dismiss();
                                                        } else if ("<ADMIN_PASSWORD>".equals(et_pass.getText().toString())) {
                                                            if (action == 1) {
                                                                getfile();
                                                            }
                                                            alertDialog.dismiss();
                                                        } else et_pass.setError("Enter Valid Password");
                                                    }
                                                });
                                                no_btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                                alertDialog.show();

                                            }

                             /**
                              * A password-gated import of Products.xls from the app's external
                              * folder into the category and item tables. readExcelFile runs
                              * synchronously inside the click handler, on the main thread.
                              */
                             private void doImport() {
                                        final Dialog alertDialog = new Dialog(HomeActivity.this);
                                        alertDialog.setTitle("ItemMaster Import");
                                        alertDialog.setContentView(R.layout.custom_alert);
                                        alertDialog.setCancelable(true);
                                        Button yes_btn = (Button) alertDialog.findViewById(R.id.bt_ok);
                                        Button no_btn = (Button) alertDialog.findViewById(R.id.bt_cancel);
                                        TextView header = (TextView) alertDialog.findViewById(R.id.textView);
                                        TextView foot = (TextView) alertDialog.findViewById(R.id.tv_msf);
                                        final EditText et_pass = (EditText) alertDialog.findViewById(R.id.et_pass_alert);
                                        String content = "Import Items From Excel";
                                        header.setText(content);
                                        yes_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if ("<ADMIN_PASSWORD>".equals(et_pass.getText().toString())) {
                                                    readExcelFile(HomeActivity.this, "Products.xls");
                                                    alertDialog.dismiss();
                                                } else et_pass.setError("Enter Valid Password");
                                            }
                                        });
                                        no_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }


                           /**
                            * Shows the stored VAT state and percentage editor behind the
                            * administrator password. The field for the percentage is visible only
                            * while the switch is on. Saving writes both vat_enabled and
                            * vat_percent to the vat preferences.
                            */
                           private void applyVAT() {
                                        final Dialog alertDialog = new Dialog(HomeActivity.this);
                                        alertDialog.setTitle("APPLY VAT");
                                        alertDialog.setContentView(R.layout.content_vat);
                                        alertDialog.setCancelable(true);
                                        Button yes_btn = (Button) alertDialog.findViewById(R.id.bt_ok);
                                        Button no_btn = (Button) alertDialog.findViewById(R.id.bt_cancel);
                                        TextView header = (TextView) alertDialog.findViewById(R.id.textView);
                                        final Switch vat_enabler = (Switch) alertDialog.findViewById(R.id.vat_enabler);
                                        final EditText et_vat = (EditText) alertDialog.findViewById(R.id.et_vat);
                                        final EditText et_pass = (EditText) alertDialog.findViewById(R.id.et_pass_alert);
                                        SharedPreferences prefs = getSharedPreferences("vat", MODE_PRIVATE);
                                        boolean venabled = prefs.getBoolean("vat_enabled", false);
                                        vat_enabler.setChecked(venabled);
                                        // The initial visibility is set here, before the listener
                                        // is attached, so the listener does not fire for the
                                        // starting state and only reacts to the user toggling the
                                        // switch.
                                        if (vat_enabler.isChecked() == false) {
                                            et_vat.setVisibility(View.INVISIBLE);
                                        }
                                        String content = "Enable VAT";
                                        header.setText(content);
                                        vat_enabler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {

                                                    et_vat.setVisibility(View.VISIBLE);
                                                } else {

                                                    et_vat.setVisibility(View.INVISIBLE);

                                                }

                                            }
                                        });

                                        yes_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                boolean vatenabled = true;
                                                // When the switch is off, the field is forced to
                                                // "5", so a save with VAT disabled always stores 5
                                                // as the percentage.
                                                if (vat_enabler.isChecked()) {
                                                    vatenabled = true;
                                                } else {
                                                    vatenabled = false;
                                                    et_vat.setText("5");
                                                }
                                                // When VAT is on and the field is blank, the save is
                                                // refused before the password is even checked, and
                                                // focus moves to the VAT field.
                                                if (vatenabled == true && et_vat.getText().toString().trim().length() == 0) {
                                                    et_vat.setError("Enter Valid Password");
                                                    et_vat.requestFocus();
                                                } else if ("<ADMIN_PASSWORD>".equals(et_pass.getText().toString())) {
                                                    // Only whole numbers are accepted. "7" stores 7,
                                                    // while "7.5" or any other text fails to parse and
                                                    // the default of 5 is stored.
                                                    int vatper = 5;
                                                    try {
                                                        vatper = Integer.parseInt(et_vat.getText().toString().trim());
                                                    } catch (Exception e) {
                                                    }
                                                    SharedPreferences prefs = getSharedPreferences("vat", MODE_PRIVATE);
                                                    SharedPreferences.Editor editprefs = prefs.edit();
                                                    // Written with commit(), so the values are on disk
                                                    // before the dialog closes. CounterCloseServer reads
                                                    // vat_enabled to decide whether VAT is added into
                                                    // the grand total.
                                                    editprefs.putBoolean("vat_enabled", vatenabled);
                                                    editprefs.putInt("vat_percent", vatper);
                                                    editprefs.commit();
                                                    alertDialog.dismiss();
                                                } else et_pass.setError("Enter Valid Password");
                                            }
                                        });
                                        no_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }

                           /**
                            * Copies the restposdb file byte for byte into a new file under the
                            * external database folder. The name comes from the current date and
                            * time, so a backup taken at 14:30:05 ends in _14_30_05.db. Any
                            * exception along the way, such as a missing database or unavailable
                            * storage, ends in the "Error Back Up Database" dialog.
                            */
                           private void BackupData() {
                                        try {
                                            String inFileName = this.getDatabasePath("restposdb").getPath();

                                            File dbFile = new File(inFileName);
                                            FileInputStream fis = new FileInputStream(dbFile);
                                            Calendar c = Calendar.getInstance();
                                            SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
                                            String fileName = formatter.format(c.getTime()) + ".db";
                                            String db_file = "R_iPOS_" + fileName;
                                            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/database/";
                                            String outFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/database/" + db_file;
                                            File fd = new File(dir);
                                            if (!fd.exists()) {
                                                fd.mkdirs();
                                            }
                                            OutputStream output = new FileOutputStream(outFileName);
                                            byte[] buffer = new byte[1024];
                                            int length;
                                            while ((length = fis.read(buffer)) > 0) {
                                                output.write(buffer, 0, length);
                                            }
                                            output.flush();
                                            output.close();
                                            fis.close();
                                            File f = new File(outFileName);
                                            if (f.exists()) {
                                                // A media scan makes the new file visible to apps
                                                // that browse the media store.
                                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                intent.setData(Uri.fromFile(f));
                                                sendBroadcast(intent);
                                            }
                                            ShowMessage("Back Up Database Successful");
                                        } catch (Exception e) {
                                            ShowMessage("Error Back Up Database");
                                        }
                                    }

                                   /**
                                    * Overwrites the app's restposdb file with the bytes of the
                                    * chosen file. The only check made beforehand is the ".db"
                                    * extension test in onActivityResult. Any exception ends in the
                                    * "Error Restoring Database" dialog.
                                    */
                                   private void RestoreDb(String dbFilename) {
                                        try {
                                            File dbFile = new File(dbFilename);
                                            FileInputStream fis = new FileInputStream(dbFile);
                                            String outFileName = this.getDatabasePath("restposdb").getPath();
                                            OutputStream output = new FileOutputStream(outFileName);
                                            //Transfer bytes from in to out
                                            byte[] buffer = new byte[1024];
                                            int length;
                                            while ((length = fis.read(buffer)) > 0) {
                                                output.write(buffer, 0, length);
                                            }
                                            output.flush();
                                            output.close();
                                            fis.close();
                                            File f = new File(outFileName);
                                            if (f.exists()) {
                                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                intent.setData(Uri.fromFile(f));
                                                sendBroadcast(intent);

                                            }
                                            ShowMessage("Database Restore Success");
                                        } catch (Exception e) {
                                            ShowMessage("Error Restoring Database");
                                        }
                                    }

                                   /**
                                    * Reads the first sheet of the workbook. Columns 0 to 7 hold
                                    * barcode and id, name, short name, the name stored as
                                    * arabicname, cost price, selling price, category name and
                                    * colour id. All inserts share one transaction: it is committed
                                    * only if every row is processed, and any exception rolls
                                    * everything back and shows a toast with the message.
                                    */
                                   private void readExcelFile(Context context, String filename) {
                                        // The import stops early unless external storage is
                                        // mounted and writable.
                                        if (isExternalStorageAvailable() == false || isExternalStorageReadOnly() == true) {
                                            Log.e("1", "Storage not available or read only");
                                            Toast.makeText(context, "sorry: ", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // only end the transaction if it was actually started
                                        boolean inTransaction = false;
                                        try {
                                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/" + filename;
                                            File file = new File(path);
                                            // If the file is missing, this throws before openDB,
                                            // so inTransaction stays false and the finally block
                                            // has nothing to close.
                                            FileInputStream myInput = new FileInputStream(file);
                                            // Create a POIFSFileSystem object
                                            POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
                                            // Create a workbook using the File System
                                            HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);
                                            // Get the first sheet from workbook
                                            HSSFSheet mySheet = myWorkBook.getSheetAt(0);
                                            Iterator<Row> rowIter = mySheet.rowIterator();

                                            openDB();
                                            sqdb.beginTransaction();
                                            inTransaction = true;
                                            while (rowIter.hasNext()) {
                                                HSSFRow myRow = (HSSFRow) rowIter.next();
                                                // skip the header row
                                                if (myRow.getRowNum() == 0 && rowIter.hasNext()) {
                                                    myRow = (HSSFRow) rowIter.next();
                                                }
                                                Iterator<Cell> cellIter = myRow.cellIterator();

                                                String bcode = "";
                                                String values = "";
                                                int cid = 0;
                                                double sellingprice = 0, costprice = 0;
                                                String name = "", sname = "", anmae = "";
                                                int colorid = 0;
                                                int slno = 0;
                                                while (cellIter.hasNext()) {
                                                    HSSFCell myCell = (HSSFCell) cellIter.next();
                                                    if (myCell.getColumnIndex() == 0) {
                                                        // getNumericCellValue throws on text cells, which
                                                        // aborts the whole import. A numeric cell such as
                                                        // 1234.0 is cut to the int 1234, giving the barcode
                                                        // "1234" and the id 1234.
                                                        double x = myCell.getNumericCellValue();
                                                        int xy = (int) x;
                                                        bcode = String.valueOf(xy);
                                                        slno = xy;
                                                        continue;
                                                    }
                                                    if (myCell.getColumnIndex() == 1) {
                                                        name = myCell.toString();
                                                        continue;
                                                    }
                                                    if (myCell.getColumnIndex() == 2) {
                                                        sname = myCell.toString();
                                                        continue;
                                                    }
                                                    if (myCell.getColumnIndex() == 3) {
                                                        anmae = myCell.toString();
                                                        continue;
                                                    }
                                                    if (myCell.getColumnIndex() == 4) {
                                                        costprice = myCell.getNumericCellValue();
                                                        continue;
                                                    }
                                                    if (myCell.getColumnIndex() == 5) {
                                                        sellingprice = myCell.getNumericCellValue();
                                                        continue;
                                                    }
                                                    if (myCell.getColumnIndex() == 6) {
                                                        values = myCell.toString().trim();
                                                        if (values != null && values.trim().length() != 0) {
                                                            Cursor cursor;
                                                            int catid = 0, maxCatId = 0;
                                                            // Looks the category up by exact name. If several
                                                            // rows match, the Id of the last row returned is the
                                                            // one kept.
                                                            cursor = sqdb.rawQuery("select Id from PCategoryMaster where Name =?", new String[]{values});
                                                            while (cursor.moveToNext()) {
                                                                catid = cursor.getInt(cursor.getColumnIndex("Id"));
                                                            }
                                                            cursor.close();
                                                            if (catid != 0) {
                                                                cid = catid;
                                                            } else {
                                                                // A new category id is one more than the Id of the
                                                                // last row this unordered query returns. If the rows
                                                                // come back as 1, 2 and 5, the new id is 6; with an
                                                                // empty table it is 1.
                                                                cursor = sqdb.rawQuery("select Id  from PCategoryMaster", null);
                                                                while (cursor.moveToNext()) {
                                                                    maxCatId = cursor.getInt(cursor.getColumnIndex("Id"));
                                                                }
                                                                maxCatId++;
                                                                cursor.close();
                                                                // Only the numeric id is concatenated into the SQL.
                                                                // The category name is passed as a bound parameter.
                                                                sqdb.execSQL("INSERT INTO  PCategoryMaster (Id, Name, Code, Imagepath, groupedunderid, showinmenu) " +
                                                                        "VALUES (" + maxCatId + ", ?, '', '', 0, 1)", new Object[]{values});
                                                                cid = maxCatId;

                                                            }

                                                        }
                                                        continue;
                                                    }
                                                    if (myCell.getColumnIndex() == 7) {
                                                        double x = myCell.getNumericCellValue();
                                                        int xy = (int) x;
                                                        colorid = xy;
                                                        continue;
                                                    }
                                                }
                                                // Rows with a blank category cell are skipped
                                                // entirely, so no item is inserted for them.
                                                if (values != null && values.trim().length() != 0) {
                                                    Cursor itemcursor;
                                                    // An item counts as a duplicate if either its
                                                    // barcode or its name already exists. Duplicate rows
                                                    // are skipped without any message.
                                                    itemcursor = sqdb.rawQuery("select Id,Name from PItemMaster where Barcode =? or Name=?", new String[]{bcode, name});
                                                    boolean isvalue = false;
                                                    while (itemcursor.moveToNext()) {
                                                        isvalue = true;
                                                    }
                                                    if (isvalue == false) {
                                                        // The value read from column 0 becomes both the Id
                                                        // and the Barcode of the new item.
                                                        String insertQ = "INSERT INTO  PItemMaster (Id, Name, ShortName, CategoryId, SellingPrice, CostPrice, Barcode, ColorId,arabicname)"
                                                                + " VALUES (" + slno + ",?,?," + cid + "," + sellingprice + "," + costprice + ",?," + colorid + ",?)";
                                                        sqdb.execSQL(insertQ, new Object[]{name, sname, bcode, anmae});
                                                    }
                                                }
                                            }
                                            sqdb.setTransactionSuccessful();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "Error" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                        } finally {
                                            // The database is closed here only when the
                                            // transaction was started. Before that point the
                                            // database was never opened, so there is nothing to
                                            // close.
                                            if (inTransaction) {
                                                sqdb.endTransaction();
                                                closeDB();
                                            }
                                        }
                                    }

                                    /**
                                     * Returns true only for the read-only mounted state.
                                     * readExcelFile uses it together with
                                     * isExternalStorageAvailable.
                                     */
                                    public static boolean isExternalStorageReadOnly() {
                                        String extStorageState = Environment.getExternalStorageState();
                                        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
                                            return true;
                                        }
                                        return false;
                                    }

                                     /**
                                      * Returns true only when external storage is mounted for both
                                      * reading and writing.
                                      */
                                     public static boolean isExternalStorageAvailable() {
                                        String extStorageState = Environment.getExternalStorageState();
                                        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                                            return true;
                                        }
                                        return false;
                                    }

                                /**
                                 * Opens the file chooser with request code 1, the code that
                                 * onActivityResult matches.
                                 */
                                private void getfile(){
                                        Intent intent1 = new Intent(this, FileChooser.class);
                                        startActivityForResult(intent1, 1);
                                    }

                                             /**
                                              * Takes the extension from the last "." in the name,
                                              * so "backup.db" gives ".db". The comparison is
                                              * case-sensitive, so ".DB" is rejected. A name with
                                              * no "." makes substring(-1) throw, and a null intent
                                              * or null name throws as well; every one of these
                                              * cases ends in the "Invalid File" toast.
                                              */
                                             @Override
                                                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                                                    if (requestCode == 1) {
                                                        if(resultCode == RESULT_OK){
                                                            try{
                                                                String curFileName = data.getStringExtra("GetFileName");
                                                                String curFilepath = data.getStringExtra("GetPath");
                                                                String extension = curFileName.substring(curFileName.lastIndexOf("."));
                                                                if (extension.equals(".db")) {
                                                                    String dbfile = curFilepath + "/" + curFileName;
                                                                    RestoreDb(dbfile);
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "Invalid File : " + extension, Toast.LENGTH_LONG).show();
                                                                }
                                                            }catch(Exception e){
                                                                Toast.makeText(getApplicationContext(), "Invalid File", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                }

/**
 * Looks up the open day's id, taking the last row with Status 1, or 0 if there is none. It then
 * loads the held sales (holdflag 1) for that day in rooms whose caption contains "Delivery" and
 * maps their six columns into DeliveryPayment objects. On failure, or when there is no connection,
 * the spinner simply hides and no message is shown.
 */
public class GetPenndingDeliveryOrders extends AsyncTask<String, String, String> {
    String z = "";
    Boolean isSuccess = false;
    ArrayList<DeliveryPayment> pendingPayments;

    @Override
    protected void onPreExecute() {
        pbbar.setVisibility(View.VISIBLE);
        pbbar.bringToFront();
        pbbar.setClickable(true);
    }

    @Override
    protected void onPostExecute(String r) {
        pbbar.setVisibility(View.GONE);
        if (isSuccess) {
            pendingAction(pendingPayments);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // try-with-resources closes the connection when the block ends, on both the success path
        // and the exception path.
        try (Connection con = connectionClass.CONN()) {
            if (con != null) {
                int did = 0;
                String dop = "SELECT DayOpenId FROM PCurrentday WHERE Status =1";
                PreparedStatement ps = con.prepareStatement(dop);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    did = rs.getInt(1);
                }
                String query = "select a.InvNo,a.Name,a.PhoneNo,a.Address,d.name as delivery,a.TotAmount " +
                        " from PSalesMaster a " +
                        "inner join PTable b on a.TableNo = b.Tableid " +
                        "inner join PRoom c on b.RoomId = c.RoomId and c.RmCaption like '%Delivery%' " +
                        "inner join Pnationality d on a.Delivery=d.id where a.holdflag =1 and a.DayOpenId =" + did;
                PreparedStatement pcs = con.prepareStatement(query);
                ResultSet rcs = pcs.executeQuery();
                // The list is created only after the connection is made and the day query
                // succeeds, so on failure it stays null. onPostExecute reads it only when
                // isSuccess is true.
                pendingPayments = new ArrayList<DeliveryPayment>();
                while (rcs.next()) {
                    DeliveryPayment dm = new DeliveryPayment();
                    dm.setInvno(rcs.getInt(1));
                    dm.setName(rcs.getString(2));
                    dm.setPhone(rcs.getString(3));
                    dm.setAddress(rcs.getString(4));
                    dm.setDelivery(rcs.getString(5));
                    dm.setAmt(rcs.getDouble(6));
                    pendingPayments.add(dm);
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            z = e.toString();
        }

        return z;
    }
}

               /**
                * Closes the counter on the remote database. It finds the latest PCounterOp row for
                * this counter, totals that row's completed sales (holdflag 0) into the PosUtils
                * report fields, counts the current day's held sales, and inserts a new PCounterOp
                * row with CnType 0. onPostExecute then prints the closing report from those
                * PosUtils fields and navigates like the local close path.
                */
               public class CounterCloseServer extends AsyncTask<String, String, String> {
                                    ArrayList<String> users;
                                    String z = "";
                                    Boolean isSuccess = false;
                                    PCounterOpModel pcm;

                                    public CounterCloseServer(PCounterOpModel pcm) {
                                        this.pcm = pcm;
                                    }

                                    @Override
                                    protected void onPreExecute() {

                                        // Unlike the other tasks, the spinner is only made visible
                                        // here, without being brought to the front or made
                                        // clickable.
                                        pbbar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected void onPostExecute(String r) {

                                        pbbar.setVisibility(View.GONE);
                                        // Printing and navigation happen only if every query and
                                        // the insert succeeded. Otherwise the activity stays on
                                        // screen with no message.
                                        if (isSuccess) {
                                            new PrintingPreferences(HomeActivity.this, Calendar.getInstance().getTime()).CounterClosingPrint(0);
                                            PosUtils.activitycode = 7;
                                            boolean isBluetooth = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isBluetooth", false);
                                            if (isBluetooth == false) {
                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }

                                    }

                                    @Override
                                    protected String doInBackground(String... params) {
                                        try (Connection con = connectionClass.CONN()) {
                                            if (con != null) {
                                                // When no counter row exists, id stays 0 and
                                                // sessionId stays 1. The sales queries then filter
                                                // on CounterOpId 0, and the new row is written with
                                                // session 1.
                                                int id = 0, counterid = 0, sessionId = 1;
                                                String selcounter = "select Top 1 Id,CounterId,SessionId from PCounterOp where CounterId = " + PosUtils.counterId + " order by Id desc";
                                                PreparedStatement pscounter = con.prepareStatement(selcounter);
                                                ResultSet rs_counter = pscounter.executeQuery();
                                                while (rs_counter.next()) {
                                                    id = rs_counter.getInt(1);
                                                    counterid = rs_counter.getInt(2);
                                                    sessionId = rs_counter.getInt(3);
                                                }
                                                // Groups lines by category, item name and rate, and
                                                // each row's Rate column is rate times the summed
                                                // quantity. An item sold at 4.5 in quantities of 2
                                                // and 3 gives one row with quantity 5 and amount
                                                // 22.5. The same item sold at two different rates
                                                // gives two rows.
                                                String pquery = "select d.Name as category,c.Name,SUM(b.Qty) as Qty,(b.Rate*SUM(b.Qty)) as Rate " +
                                                        " from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo " +
                                                        "inner join PItemMaster c on c.Barcode = b.Barcode " +
                                                        "inner join PCategoryMaster d on d.Id = c.CategoryId where a.CounterOpId = " + id + " and a.holdflag = 0 group by d.Name,c.Name,b.Rate";
                                                PreparedStatement psitems = con.prepareStatement(pquery);
                                                ResultSet csp = psitems.executeQuery();
                                                double cash = 0, credit = 0, discount = 0, grossAmt = 0, vat_amt = 0;
                                                ArrayList<CounterSalesModelForReport> counterReport = new ArrayList<CounterSalesModelForReport>();
                                                while (csp.next()) {
                                                    CounterSalesModelForReport csr = new CounterSalesModelForReport();
                                                    csr.setItemname(csp.getString("Name"));
                                                    csr.setDeptName(csp.getString("category"));
                                                    float qty = csp.getFloat("Qty");
                                                    csr.setQuantity(qty);
                                                    double amount = csp.getDouble("Rate");
                                                    grossAmt = grossAmt + amount;
                                                    csr.setAmount(amount);
                                                    counterReport.add(csr);
                                                }
                                                PosUtils.countersalesreport = counterReport;
                                                PosUtils.totGrossAmt = grossAmt;
                                                String masterquery = "select * from PSalesMaster where CounterOpId = " + id + " and holdflag = 0";
                                                PreparedStatement psmaster = con.prepareStatement(masterquery);
                                                ResultSet mastercs = psmaster.executeQuery();
                                                while (mastercs.next()) {
                                                    // Cash for each invoice is TotCash plus Balance,
                                                    // summed over all completed sales of this counter
                                                    // session.
                                                    cash = cash + mastercs.getDouble("TotCash") + mastercs.getDouble("Balance");
                                                    credit = credit + mastercs.getDouble("TotCreditCard");
                                                    discount = discount + mastercs.getDouble("Discount");
                                                    vat_amt = vat_amt + mastercs.getDouble("TotVatAmt");
                                                }
                                                mastercs.close();
                                                PosUtils.cash = cash;
                                                PosUtils.creditcard = credit;
                                                PosUtils.sessionid = sessionId;
                                                PosUtils.totDiscount = discount;
                                                PosUtils.totVatAmt = vat_amt;
                                                SharedPreferences prefs = getSharedPreferences("vat", MODE_PRIVATE);
                                                boolean venabled = prefs.getBoolean("vat_enabled", false);
                                                // With VAT on, gross 100, VAT 5 and discount 10 give
                                                // a grand total of 95. With VAT off, the same
                                                // numbers give 90.
                                                if (venabled == true) {
                                                    PosUtils.GrandGrossAmt = grossAmt + vat_amt - discount;
                                                } else {
                                                    PosUtils.GrandGrossAmt = grossAmt - discount;
                                                }
                                                int dayOpenId = 0;
                                                // Reads every PCurrentday row without a status
                                                // filter. If there are several rows, the last one
                                                // returned sets both dayOpenId and PosUtils.dopdate.
                                                String dop = "select ISNULL(DayOpenId,0),CONVERT(VARCHAR(15), CurDate, 105) from PCurrentday";
                                                PreparedStatement psdop = con.prepareStatement(dop);
                                                ResultSet rsdop = psdop.executeQuery();
                                                while (rsdop.next()) {
                                                    dayOpenId = rsdop.getInt(1);
                                                    PosUtils.dopdate = rsdop.getString(2);
                                                }
                                                // The held-bill count and amount cover the whole
                                                // day, not only this counter's session.
                                                String holdquery = "select * from PSalesMaster where DayOpenId = " + dayOpenId + " and holdflag = 1";
                                                Double holdamt = 0.0;
                                                PreparedStatement pshold = con.prepareStatement(holdquery);
                                                ResultSet holdcs = pshold.executeQuery();
                                                int holdcount = 0;
                                                while (holdcs.next()) {
                                                    holdcount++;
                                                    holdamt = holdamt + holdcs.getDouble("TotAmount");
                                                }
                                                PosUtils.holdcount = holdcount;
                                                PosUtils.holdcash = holdamt;
                                                // The new row id is the table's maximum Id plus one,
                                                // or 1 when the table is empty. Reusing id means it
                                                // no longer refers to the counter row read earlier.
                                                String qcounterId = "select ISNULL(max(Id),0)+1 from PCounterOp";
                                                PreparedStatement pscid = con.prepareStatement(qcounterId);
                                                ResultSet rscid = pscid.executeQuery();
                                                while (rscid.next()) {
                                                    id = rscid.getInt(1);
                                                }
                                                // The new row keeps the counter and session of the
                                                // latest row and has CnType 0. GetCounterDetails and
                                                // onCreate then read the counter as not open,
                                                // because only type 1 counts as open.
                                                String insertcounter = "INSERT INTO PCounterOp(Id,CounterId,dayOpenId,CnDate,CnTime,CnType,CashierId,SessionId,CCode,StartCash)VALUES(" + id + "," + counterid + "," + dayOpenId + ",?,?,0," + pcm.getCashierId() + "," + sessionId + "," + PosUtils.cCode + ",0)";
                                                PreparedStatement psins = con.prepareStatement(insertcounter);
                                                Calendar c = Calendar.getInstance();
                                                // CnDate and CnTime both receive the same full
                                                // timestamp, taken from a single Calendar reading.
                                                psins.setTimestamp(1, new Timestamp(c.getTime().getTime()));
                                                psins.setTimestamp(2, new Timestamp(c.getTime().getTime()));
                                                psins.executeUpdate();
                                                isSuccess = true;
                                            }
                                        } catch (Exception e) {

                                            z = e.toString();
                                        }

                                        return z;
                                    }
                                }
                         /**
                          * Reads the newest PCounterOp row for PosUtils.counterId into pcm. When
                          * no row exists, pcm stays null, and a successful query then labels the
                          * button "Open Counter".
                          */
                         public class GetCounterDetails extends AsyncTask<String, String, String> {
                                    String z = "";
                                    Boolean isSuccess = false;
                                    PCounterOpModel pcm;
                                    String user;

                                    @Override
                                    protected void onPreExecute() {

                                        pbbar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected void onPostExecute(String r) {

                                        pbbar.setVisibility(View.GONE);
                                        if (isSuccess) {
                                            if (pcm != null && pcm.getCntype() == 1) {
                                                counter_close.setText("Close Counter");
                                            } else counter_close.setText("Open Counter");
                                        }

                                    }

                                    @Override
                                    protected String doInBackground(String... params) {
                                        try (Connection con = connectionClass.CONN()) {
                                            if (con != null) {
                                                String query = "select Top 1 * from PCounterOp where CounterId = " + PosUtils.counterId + " order by Id desc";
                                                PreparedStatement ps = con.prepareStatement(query);
                                                ResultSet countercs = ps.executeQuery();
                                                // Only the first row can appear because of Top 1, so
                                                // pcm holds that single newest record.
                                                while (countercs.next()) {
                                                    pcm = new PCounterOpModel();
                                                    pcm.setCashierId(countercs.getInt("CashierId"));
                                                    pcm.setCcode(countercs.getInt("CCode"));
                                                    pcm.setCntype(countercs.getInt("CnType"));
                                                    pcm.setCounteropid(countercs.getInt("CounterId"));
                                                    pcm.setDayopen(countercs.getInt("dayOpenId"));
                                                    pcm.setSessionId(countercs.getInt("SessionId"));
                                                    pcm.setDate(countercs.getString("CnDate"));
                                                    pcm.setTime(countercs.getString("CnTime"));
                                                    pcm.setStartCash(countercs.getDouble("StartCash"));
                                                }

                                                isSuccess = true;
                                            }
                                        } catch (Exception e) {

                                            z = e.toString();
                                        }

                                        return z;
                                    }
                                }


                      /**
                       * Runs each non-blank line of br as one SQL statement inside a single
                       * transaction. The counter v starts at 1 and goes up for every line read,
                       * blank lines included, so a three-line file ends with the message
                       * "Successful4".
                       */
                      public class insertToItemSearchView extends AsyncTask<String, String, String> {
                                    String z = "";
                                    Boolean isSuccess = false;
                                    int v = 1;
                                    @Override
                                    protected void onPreExecute() {
                                        pbbar.setVisibility(View.VISIBLE);
                                        pbbar.bringToFront();
                                        pbbar.setClickable(true);
                                    }

                                    @Override
                                    protected void onPostExecute(String r) {
                                        pbbar.setVisibility(View.GONE);
                                        if (isSuccess) {
                                            SharedPreferences.Editor editor = getSharedPreferences("synch", Context.MODE_PRIVATE).edit();
                                            editor.putBoolean("issynch", true);
                                            editor.commit();
                                            showMessage("Successful"+v);
                                        } else {
                                            showMessage("Sorry Operation Failed");
                                        }
                                    }

                                    @Override
                                    protected String doInBackground(String... params) {
                                        openDB();
                                        z = "d";
                                        String line;
                                        try {
                                            sqdb.beginTransaction();
                                            // isSuccess is set before the loop and only ever
                                            // cleared inside it. A failing statement does not stop
                                            // the loop: the remaining lines still run, but
                                            // everything is discarded when the transaction ends.
                                            isSuccess = true;
                                            while ((line = br.readLine()) != null) {
                                                StringBuilder sb = new StringBuilder(line);
                                                if (!sb.toString().trim().equals("")) {
                                                    try {
                                                        sqdb.execSQL(sb.toString());
                                                    }catch (Exception e){
                                                        // a failed line fails the whole import, which is rolled back and retried at the next start
                                                        isSuccess = false;
                                                }}
                                                v = v + 1;

                                            }
                                            br.close();
                                            // The transaction is marked successful only when every
                                            // statement ran and the whole file was read.
                                            if (isSuccess) sqdb.setTransactionSuccessful();
                                        } catch (IOException e) {
                                            isSuccess = false;
                                        } finally {
                                            // Ending a transaction that was not marked successful
                                            // rolls it back. The database is closed whether the
                                            // import succeeded or not.
                                            sqdb.endTransaction();
                                            closeDB();

                                        }
                                        return z;
                                    }
                                }

                            }
