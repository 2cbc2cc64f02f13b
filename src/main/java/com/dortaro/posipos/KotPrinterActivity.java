/*
 * Manages KOT printer records through a form screen, storing them in a local SQLite store or, in
 * multi-device mode, in a remote PPrinter table reached over JDBC. The Save button's label decides
 * between insert and update, and onEdit switches that label. The shared field ppmedit holds the
 * record picked from the name search and gates both update and delete. A flag in shared
 * preferences switches between IP mode and Bluetooth mode; in Bluetooth mode the form is disabled
 * and a paired device can be chosen and stored by name. Remote work runs in AsyncTask subclasses
 * that show the progress bar, query on a pool thread, then refresh the form on the UI thread, each
 * gated by checkSQLCredentials.
 */
package com.dortaro.posipos;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dortaro.adapter.CustomBluetoothAdapter;
import com.dortaro.adapter.CustomStringAdapter;
import com.dortaro.model.PPrinterModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class KotPrinterActivity extends AppCompatActivity {

    EditText et_pname, et_pIP, et_pID, et_pport;
    ProgressBar pbbar;
    Button bt_save, bt_del, bt_edit, bt_clear,bt_close;
    boolean isUpdateIp = false, isUpdatePName = false;
    LinearLayout ll, ll_list;
    RelativeLayout rl;
    ConnectionClass connectionClass;
    AutoCompleteTextView auto_printer_name;
    ArrayList<PPrinterModel> kotedit = null;
    /**
     * True while the screen is in edit mode. onEdit sets it before update_views runs, and
     * clearData reads it to decide whether to blank the ID field or assign a fresh one.
     */
    boolean editMode = false;
    /**
     * The record selected through the name search, or null when none is selected. Update and
     * delete both require it to be non-null. GetPrinterbyName writes it from a pool thread, and
     * clearData resets it to null.
     */
    PPrinterModel ppmedit = null;
    InputMethodManager inputManager;
    Button bt_bt,serverType;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    /**
     * Streams and socket opened by OpenBluetooth on a pool thread and closed by CloseBluetooth.
     * closeBT treats all three being null as "nothing opened".
     */
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Together with readBufferPosition, accumulates the bytes of the current incoming line in
     * beginListenForData. readBufferPosition is the count of bytes stored since the last newline.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Snapshot of the paired devices built by findBT. List positions in lv_bluetooth index
     * straight into this list, because the adapter is built from the same list.
     */
    ArrayList<BluetoothDevice> bluetoothDevices;
    ListView lv_bluetooth;
    /**
     * Read by the listener thread's loop and written from the UI side, from CloseBluetooth's pool
     * thread, and by the worker itself on an I/O error. Volatile makes each write visible to the
     * other threads.
     */
    volatile boolean stopWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kot_printer);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        connectionClass = new ConnectionClass();
        et_pname = (EditText) findViewById(R.id.et_printername);
        et_pID = (EditText) findViewById(R.id.et_pid);
        et_pIP = (EditText) findViewById(R.id.et_prinerIp);
        et_pport = (EditText) findViewById(R.id.et_prinerPort);
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        ll = (LinearLayout) findViewById(R.id.ll);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_edit = (Button) findViewById(R.id.bt_edit);
        bt_del = (Button) findViewById(R.id.bt_del);
        bt_clear = (Button) findViewById(R.id.bt_clear);
        bt_close = (Button) findViewById(R.id.bt_close);
        serverType = (Button) findViewById(R.id.server_btn);
        rl = (RelativeLayout) findViewById(R.id.krl);
        auto_printer_name = (AutoCompleteTextView) findViewById(R.id.auto_printer_name);
        bt_bt = (Button) findViewById(R.id.bt_bt);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs after et_pID is bound, because assignPrinterId writes into that field either
        // directly or from GetPrinterID's onPostExecute.
        assignPrinterId();
        // Only the BLUETOOTH grant is checked, but when it is missing both permissions are
        // requested, each with its own request code. The answers arrive in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH},
                    8868);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                    8869);
        }
        ll_list = (LinearLayout) findViewById(R.id.ll_modifiers);
        lv_bluetooth = (ListView) findViewById(R.id.lv_blutooth);
        // Tapping the background layout hides the soft keyboard, using the form container's window
        // token.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
            }
        });
        // Sets the mode button icon and then the form state, both from the same stored isBluetooth
        // flag, so the two agree on start.
        updateserverBTN();

        setViews();
        // Choosing a paired device keeps it in mmDevice and stores its name under PName, with
        // PSaved set to true, in the Qprinter preferences. No socket is opened here. The following
        // setViews call changes the Bluetooth button label to the "Change" form.
        lv_bluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mmDevice = bluetoothDevices.get(position);
                SharedPreferences printerPrefs = getSharedPreferences("Qprinter", MODE_PRIVATE);
                SharedPreferences.Editor printerEditor = printerPrefs.edit();
                printerEditor.putString("PName", mmDevice.getName());
                printerEditor.putBoolean("PSaved", true);
                printerEditor.commit();
                ll_list.setVisibility(View.GONE);
                alertMessage("SUCCESS", "Printer Added Successfully");
                setViews();
            }
        });
    }

    /**
     * Puts the next printer ID into the form. In local mode the value comes synchronously from
     * SqliteOperations. In multi-device mode GetPrinterID fills it later, and when no remote
     * connection is stored the field is left as it was.
     */
    private void assignPrinterId(){
        if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
            et_pID.setText(""+new SqliteOperations(getApplicationContext()).getPrinterId());
        } else {
            if(checkSQLCredentials()) {
                new GetPrinterID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    private void setViews() {
        // In Bluetooth mode the IP form is disabled, and only
        // the Bluetooth button is usable.
        boolean isBluetooth = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isBluetooth",false);
        if (isBluetooth) {
            bt_bt.setVisibility(View.VISIBLE);
            // PSaved is written by the device list click listener and only affects the button
            // label here.
            boolean printerSaved = getSharedPreferences("Qprinter", MODE_PRIVATE).getBoolean("PSaved", false);
            if (printerSaved) {
                bt_bt.setText("Change Bluetooth Printer");
            } else {
                bt_bt.setText("Add Bluetooth Printer");
            }
            // Bluetooth mode disables the name, IP and port fields and the Clear, Save and Edit
            // buttons. Delete is left to update_views.
            et_pname.setEnabled(false);
            et_pIP.setEnabled(false);
            et_pport.setEnabled(false);
            bt_clear.setEnabled(false);
            bt_save.setEnabled(false);
            bt_edit.setEnabled(false);
        } else {
            bt_bt.setVisibility(View.GONE);
            et_pname.setEnabled(true);
            et_pIP.setEnabled(true);
            et_pport.setEnabled(true);
            bt_clear.setEnabled(true);
            bt_save.setEnabled(true);
            bt_edit.setEnabled(true);
        }
    }

    /**
     * Builds a PPrinterModel from the form and saves it locally or remotely, as an insert or an
     * update depending on the Save button's label.
     */
    public void onSaveKOT(View v) {
        // Empty fields get defaults before validation: IP "1", ID "0", port 9100. These values
        // stay in the form even when the name check below fails.
        if (et_pIP.getText().length() == 0) {
            et_pIP.setText("1");
        }
        if (et_pID.getText().length() == 0) {
            et_pID.setText("0");
        }
        if (et_pport.getText().length() == 0) {
            et_pport.setText("9100");
        }
        // A name is required. Without one, only the field error is shown and nothing is saved.
        if (et_pname.getText().length() == 0) {
            et_pname.setError("Please Enter a Valid Name");
        } else {
            PPrinterModel ppm = new PPrinterModel();
            // ID and port go through Integer.parseInt. A non-numeric entry throws
            // NumberFormatException, and this method does not catch it.
            ppm.setpID(Integer.parseInt(et_pID.getText().toString().trim()));
            ppm.setpPort(Integer.parseInt(et_pport.getText().toString().trim()));
            ppm.setPrinterIP(et_pIP.getText().toString().trim());
            ppm.setpName(et_pname.getText().toString().trim());
            // The label comparison ignores case. update_views sets the label to "SAVE" or
            // "UPDATE"; with any other label the click does nothing.
            if (bt_save.getText().toString().equalsIgnoreCase("SAVE")) {
                if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                    int id = new SqliteOperations(getApplicationContext()).insertKot(ppm);
                    // A result of 0 is treated as success, and any other value is reported as a
                    // duplicate name.
                    if (id == 0) {
                        alertMessage("SUCCESS", "Printer Added Successfully");
                        clearData();
                    } else {
                        alertMessageForPrinterExist("Printer Adding Failed", "Printer name already exist");
                    }
                } else {
                    // In multi-device mode KOTInsert reports the outcome. If no remote connection
                    // is stored, nothing is saved and no message is shown.
                    if(checkSQLCredentials()) {
                        new KOTInsert(ppm, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }

            } else if (bt_save.getText().toString().equalsIgnoreCase("UPDATE") && ppmedit != null) {
                if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                    int id = new SqliteOperations(getApplicationContext()).updatePrinter(ppm);
                    if (id == 0) {
                        alertMessage("SUCCESS", "Printer Updated Successfully");
                        clearData();
                    } else {
                        alertMessageForPrinterExist("Printer Update Failed", "Printer name already exist");
                    }
                } else {
                    if(checkSQLCredentials()) {
                        new KOTInsert(ppm, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
            }
        }
    }

    /**
     * Only name, IP and port are checked for emptiness. The ID field is not considered, since
     * assignPrinterId keeps it filled.
     */
    public void onClear(View v) {
        if (et_pname.getText().length() == 0 && et_pIP.getText().length() == 0 && et_pport.getText().length() == 0) {
            alertMessage("", "Already Cleared");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(KotPrinterActivity.this);
            alertDialog.setTitle("Clear Date");
            alertDialog.setMessage("Do You Want To Clear Data Without Saving");
            alertDialog.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    clearData();
                }
            });
            // Setting Negative "NO" Button
            alertDialog.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Asks for confirmation before leaving for MastersActivity. The wording switches to "Exit
     * Without Saving" when name, IP or port holds text.
     */
    public void onClose(View v)
    {
        String message = "Are You Sure to Exit";
        if (et_pname.getText().length() != 0 || et_pIP.getText().length() != 0 || et_pport.getText().length() != 0) {
            message = "Exit Without Saving";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(KotPrinterActivity.this);
        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Starts MastersActivity and then finishes this activity. onBackPressed is
                // disabled, so this dialog is the way out of the screen.
                Intent intent = new Intent(getApplicationContext(), MastersActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes the record currently held in ppmedit after confirmation. Without a selection, only a
     * prompt to select a printer is shown.
     */
    public void onDel(View v) {
        if (ppmedit != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(KotPrinterActivity.this);
            alertDialog.setTitle("Delete Printer");
            alertDialog.setMessage("Delete Selected Printer");
            alertDialog.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                        // In local mode the success message and clearData follow the deletePrinter
                        // call directly. clearData also clears ppmedit and, in edit mode, reloads
                        // the name suggestions.
                        new SqliteOperations(getApplicationContext()).deletePrinter(ppmedit.getpID());
                        alertMessage("Deletion Success", "Printer Deleted Successfully");
                        clearData();
                    } else {
                        if(checkSQLCredentials()) {
                            new DelPrinter(ppmedit.getpID()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                }
            });
            // Setting Negative "NO" Button
            alertDialog.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            alertDialog.show();
        } else {
            alertMessage("Delete Printer", "Please Select a Printer To Delete");
        }

    }

    /**
     * Toggles edit mode based on the Edit button's current label. editMode is set before
     * update_views because update_views calls clearData, which reads editMode.
     */
    public void onEdit(View v) {
        if (bt_edit.getText().toString().equalsIgnoreCase("EDIT")) {
            editMode = true;
            update_views(true);
        } else if (bt_edit.getText().toString().equalsIgnoreCase("CLOSE EDIT")) {
            editMode = false;
            update_views(false);
        }
    }

    /**
     * Switches the button labels that onSaveKOT and onEdit use to pick their branch, enables or
     * disables Delete, and shows or hides the name search box.
     */
    private void update_views(boolean emode) {
        if (emode) {
            bt_del.setEnabled(true);
            bt_del.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_orderbtn));
            bt_edit.setText("CLOSE EDIT");
            bt_save.setText("UPDATE");
            auto_printer_name.setVisibility(View.VISIBLE);
            auto_printer_name.requestFocus();
            // Loads the name suggestions. In edit mode, the clearData call below loads them a
            // second time.
            setPrinterSearch();
            clearData();
        } else {
            bt_del.setEnabled(false);
            bt_del.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_repbtn));
            bt_edit.setText("EDIT");
            bt_save.setText("SAVE");
            auto_printer_name.setVisibility(View.GONE);
            clearData();
        }
    }

    /**
     * Resets the form and drops the current selection. In edit mode the ID field is blanked, to be
     * filled from a selected record. Otherwise a fresh next ID is assigned and the field is
     * disabled.
     */
    private void clearData() {
        et_pIP.setText("");
        et_pname.setText("");
        et_pport.setText("");
        auto_printer_name.setText("");
        ppmedit = null;
        if (editMode) {
            et_pID.setText("");
            setPrinterSearch();
            auto_printer_name.requestFocus();
        } else {
            assignPrinterId();
            et_pID.setEnabled(false);
            et_pname.requestFocus();
        }
    }

    /**
     * Shows a single-button dialog whose OK just dismisses it. An empty title is replaced with
     * "Message".
     */
    private void alertMessage(String title, String message) {
        String mtitle = "";
        if (title.equals("") || title == null) {
            mtitle = "Message";
        } else {
            mtitle = title;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(KotPrinterActivity.this);
        alertDialog.setTitle(mtitle);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Same dialog as alertMessage, but OK selects all of the name text and focuses it so a
     * duplicate name can be retyped at once.
     */
    private void alertMessageForPrinterExist(String title, String message) {
        String mtitle = "";
        if (title.equals("") || title == null) {
            mtitle = "Message";
        } else {
            mtitle = title;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(KotPrinterActivity.this);
        alertDialog.setTitle(mtitle);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Select-all-on-focus is set before the focus request, so the focus gained here
                // triggers the selection.
                et_pname.setSelectAllOnFocus(true);
                et_pname.requestFocus();
            }
        });
        alertDialog.show();
    }

    /**
     * Fills the name search box. Local names are bound synchronously; remote names are bound by
     * GetAllPrinters.onPostExecute.
     */
    private void setPrinterSearch() {
        if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
            ArrayList<String> printernames = new SqliteOperations(getApplicationContext()).getPrinterNames();
            bindPrinterSearch(printernames);
        } else {
            if(checkSQLCredentials()) {
                new GetAllPrinters().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

    }

    /**
     * Attaches the names to the search box. A null or empty list leaves the adapter and listener
     * as they were.
     */
    private void bindPrinterSearch(ArrayList<String> printernames) {
        CustomStringAdapter printerAdapter;
        if (printernames != null && printernames.size() > 0) {
            printerAdapter = new CustomStringAdapter(KotPrinterActivity.this, R.layout.activity_kot_printer, R.id.lbl_name, printernames);
            // Suggestions appear after a single typed character.
            auto_printer_name.setThreshold(1);
            auto_printer_name.setAdapter(printerAdapter);
            auto_printer_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen suggestion text is the lookup key. Locally the matching record
                    // fills the form; remotely GetPrinterbyName does the same in its
                    // onPostExecute.
                    String val = parent.getAdapter().getItem(position).toString();
                    if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                        ppmedit = new SqliteOperations(getApplicationContext()).getPrinterIpbyName(val);
                        if (ppmedit != null) {
                            inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                            inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                            et_pIP.setText(ppmedit.getPrinterIP());
                            et_pname.setText(ppmedit.getpName());
                            et_pport.setText(ppmedit.getpPort() + "");
                            et_pID.setText(ppmedit.getpID() + "");
                            // The search box is emptied after the form is filled, so the next
                            // search starts blank.
                            auto_printer_name.setText("");
                        }
                    } else {
                        if(checkSQLCredentials()) {
                            new GetPrinterbyName(val).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads one remote printer by exact name into ppmedit, then fills the form on the UI thread.
     */
    public class GetPrinterbyName extends AsyncTask<String, String, String> {
        /**
         * z carries the exception text as the task result. isSuccess becomes true only when a
         * connection was obtained and the query finished.
         */
        String z = "";
        Boolean isSuccess = false;
        String printerName;

        public GetPrinterbyName(String printerName) {
            this.printerName = printerName;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // If no row matched, ppmedit still holds its earlier value, so the form shows that
            // record again, or nothing when it is null.
            if (isSuccess) {
                if (ppmedit != null) {
                    inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                    inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                    et_pIP.setText(ppmedit.getPrinterIP());
                    et_pname.setText(ppmedit.getpName());
                    et_pport.setText(ppmedit.getpPort() + "");
                    et_pID.setText(ppmedit.getpID() + "");
                    auto_printer_name.setText("");
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    String query = "select * from PPrinter where printerName = ?";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, printerName);
                    ResultSet rs = ps.executeQuery();
                    // When several rows share the name, each one overwrites ppmedit, so the last
                    // row read wins.
                    while (rs.next()) {
                        ppmedit = new PPrinterModel();
                        ppmedit.setpID(rs.getInt("printerId"));
                        ppmedit.setPrinterIP(rs.getString("printerIP"));
                        ppmedit.setpName(rs.getString("printerName"));
                        ppmedit.setpPort(rs.getInt("printerPort"));
                    }
                    this.isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();

            }
            return z;
        }
    }

    /**
     * Receives the results of the permission requests made in onCreate. Every branch checks for a
     * grant but takes no action either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case 8866:
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {

                }
                break;
            case 8867:

                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {

                }
                break;
            case 8868:

                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {

                }
                break;
            case 8869:

                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {

                }
                break;
        }
    }


    /**
     * Shows the paired devices in an overlay list so one can be picked as the printer.
     */
    void findBT()
    {
        try
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null)
            {
            }

            // When Bluetooth is off, the system is asked to enable it, but the code goes on
            // reading the bonded devices without waiting for the answer.
            if(!mBluetoothAdapter.isEnabled())
            {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // With no paired devices the overlay is not shown, no message appears, and
            // bluetoothDevices keeps its previous contents.
            if(pairedDevices.size() > 0)
            {
                bluetoothDevices = new ArrayList<BluetoothDevice>();
                for(BluetoothDevice device : pairedDevices)
                {
                    bluetoothDevices.add(device);
                }
                CustomBluetoothAdapter adapter = new CustomBluetoothAdapter(getApplicationContext(), bluetoothDevices);
                ll_list.setVisibility(View.VISIBLE);
                ll_list.bringToFront();
                lv_bluetooth.setAdapter(adapter);
            }
        }
        catch(Exception e)
        {
            // Any exception in this method is printed and swallowed, so the user just sees no
            // list.
            e.printStackTrace();
        }
    }

    /**
     * Starts the connection on a pool thread and returns at once. mmDevice must already have been
     * chosen from the device list.
     */
    void openBT() throws IOException
    {
        OpenBluetooth openBlutooth = new OpenBluetooth();
        openBlutooth.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Starts a thread that polls the input stream and splits incoming bytes into
     * newline-terminated lines. Each completed line is decoded as US-ASCII and posted to a Handler
     * tied to the thread that called this method.
     */
    void beginListenForData()
    {
        try {
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            stopWorker = false;
            readBufferPosition = 0;
            // One line's bytes are gathered here, up to 1024 bytes, before the newline arrives.
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run()  {
                    // The loop ends on interrupt, when stopWorker is set by CloseBluetooth, or
                    // after an I/O error.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker)
                    {
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // For example, the received bytes 'O', 'K', '\n' store two
                                    // bytes. The newline then copies readBufferPosition = 2 bytes
                                    // into "OK" and resets the position to 0 for the next line.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes a fixed message to the Bluetooth output stream using the platform default charset,
     * then clears the form. Any exception is printed and not rethrown.
     */
    void sendData() throws IOException
    {
        try {
            String msg = "JANEDOE";
            mmOutputStream.write(msg.getBytes());
            clearData();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Leaves for MainActivity. When a socket or stream was opened, it first starts CloseBluetooth,
     * then navigates without waiting for the close to finish.
     */
    void closeBT() throws IOException
    {
        if(mmOutputStream == null && mmInputStream==null && mmSocket==null){
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(intent);
            finish();
        }else {
            CloseBluetooth closeblutooth = new CloseBluetooth();
            closeblutooth.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Stops the listener thread and closes the Bluetooth output stream, input stream and socket on
     * a pool thread.
     */
    public class CloseBluetooth extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String r)
        {
            if (isSuccess)
            {
            }
        }
        @Override
        protected String doInBackground(String... params){
            try {
                // stopWorker is set first, so the listener loop ends instead of polling a closing
                // stream. If one close throws, the remaining closes are skipped.
                stopWorker = true;
                if(mmOutputStream != null) {
                    mmOutputStream.close();
                }
                if(mmInputStream != null){
                    mmInputStream.close();
                }
                if(mmSocket != null) {
                    mmSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return z;
        }
    }

    /**
     * Opens an RFCOMM socket to mmDevice in the background. On success, onPostExecute starts the
     * listener and sends the data from the UI thread.
     */
    public class OpenBluetooth extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String r)
        {
            if (isSuccess)
            {
                beginListenForData();
                try {
                    sendData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
                // connect() blocks the pool thread until the link is made or fails. On failure,
                // including a null mmDevice, isSuccess stays false and nothing further happens.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                this.isSuccess = true;
            }catch (Exception e){
                e.printStackTrace();
            }
            return z;
        }
    }

    /**
     * Click handler that opens the paired-device list.
     */
    public void onBluetoothSearch(View v){
        findBT();
    }

    /**
     * Click handler that hides the device list without choosing a device.
     */
    public void onBluetoothListCancel(View view) {
        ll_list.setVisibility(View.GONE);
    }

    /**
     * The back key is ignored, so leaving goes through the onClose dialog.
     */
    @Override
    public void onBackPressed() {
        return;
    }
    public void onServerChange(View v){
        setPrinterMode();
    }

    /**
     * Asks to switch between IP and Bluetooth printing, wording the question after the current
     * stored mode.
     */
    private void setPrinterMode(){
        boolean isBluetooth = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isBluetooth",false);
        String message = "Do you want to Change to IP Printing Mode";
        if(!isBluetooth) {
            message = "Do you want to Change to Bluetooth Printing Mode";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(KotPrinterActivity.this);
        alertDialog.setTitle("Change Printer Mode");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences serverTypePrefs = getSharedPreferences("serverType", MODE_PRIVATE);
                SharedPreferences.Editor serverTypeEditor = serverTypePrefs.edit();
                // isBluetooth is the value read when the dialog was built, so YES writes its
                // opposite.
                if (isBluetooth) {
                    serverTypeEditor.putBoolean("isBluetooth", false);
                } else {
                    serverTypeEditor.putBoolean("isBluetooth", true);
                }
                // commit writes synchronously, so updateserverBTN and setViews below read the new
                // mode.
                serverTypeEditor.commit();
                updateserverBTN();
                setViews();
            }
        });
        alertDialog.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the Bluetooth-on icon in Bluetooth mode and the Bluetooth-off icon in IP mode.
     */
    private void updateserverBTN(){
        boolean isBluetooth = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isBluetooth",false);
        if(!isBluetooth){
            serverType.setBackgroundResource(R.drawable.ic_bluetooth_off_white_48dp);
        }else{
            serverType.setBackgroundResource(R.drawable.ic_bluetooth_white_48dp);
        }
    }

    /**
     * Deletes one remote printer by ID, then reports success and resets the form.
     */
    public class DelPrinter extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        int printerId = 0;

        public DelPrinter(int printerId) {
            this.printerId = printerId;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // The message and reset happen only when the delete ran. On a connection failure or
            // exception, only the progress bar is hidden.
            if (isSuccess) {
                alertMessage("Deletion Success", "Printer Deleted Successfully");
                clearData();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    String query = "delete from PPrinter where printerId =" + printerId;
                    PreparedStatement psdel = con.prepareStatement(query);
                    psdel.executeUpdate();
                    this.isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();

            }
            return z;
        }
    }

    /**
     * Loads every remote printer name for the search box.
     */
    public class GetAllPrinters extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        ArrayList<String> printerNames;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // printerNames stays null when no connection was made, but isSuccess is false then, so
            // it is never bound.
            if (isSuccess) {
                bindPrinterSearch(printerNames);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    String query = "select printerName from PPrinter";
                    PreparedStatement ps = con.prepareStatement(query);
                    ResultSet rs = ps.executeQuery();
                    printerNames = new ArrayList<>();
                    while (rs.next()) {
                        printerNames.add(rs.getString(1));
                    }
                    this.isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();

            }
            return z;
        }
    }

    /**
     * Computes the next free remote printer ID and writes it into the ID field.
     */
    public class GetPrinterID extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        int nextPrinterId = 0;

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
                et_pID.setText(""+nextPrinterId);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    // The next ID is one more than the highest existing ID. For IDs 1, 2 and 5 the
                    // result is 6, and for an empty table ISNULL turns the null maximum into 0,
                    // giving 1.
                    String query = "select ISNULL(max(printerId),0)+1 as Id from pprinter";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    while (rs.next()) {
                        nextPrinterId = rs.getInt(1);
                    }
                    this.isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();

            }
            return z;
        }
    }

    /**
     * Inserts or updates a remote printer after checking that no other printer uses the same name.
     * printerid is used as the conflict marker: 0 means the name is free, and any other value
     * means it is taken.
     */
    public class KOTInsert extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        int printerid = 0;
        boolean editFlag = false;
        PPrinterModel ppm;

        public KOTInsert(PPrinterModel pm, boolean editFlag) {
            this.ppm = pm;
            this.editFlag = editFlag;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // Messages appear only when the database work ran. A nonzero printerid means the name
            // was found in use, and no row was written.
            if (isSuccess) {
                if (!editFlag) {
                    if (printerid == 0) {
                        alertMessage("SUCCESS", "Printer Added Successfully");
                        clearData();
                    } else {
                        alertMessageForPrinterExist("Printer Adding Failed", "Printer name already exist");
                    }
                } else {
                    if (printerid == 0) {
                        alertMessage("SUCCESS", "Printer Updated Successfully");
                        clearData();
                    } else {
                        alertMessageForPrinterExist("Printer Update Failed", "Printer name already exist");
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    if (!editFlag) {
                        // Insert mode: printerid takes the id value of any existing row with this
                        // name and stays 0 when no row matches.
                        String query = "select id from PPrinter where printerName = ?";
                        PreparedStatement ps = con.prepareStatement(query);
                        ps.setString(1, ppm.getpName());
                        ResultSet rs = ps.executeQuery();
                        while (rs.next()) {
                            printerid = rs.getInt(1);
                        }
                        if (printerid == 0) {
                            // Values are bound by position in the order ID, IP, port, name, so
                            // they must follow the table's column order.
                            String insquery = "insert into PPrinter values(?,?,?,?)";
                            PreparedStatement psins = con.prepareStatement(insquery);
                            psins.setInt(1, ppm.getpID());
                            psins.setString(2, ppm.getPrinterIP());
                            psins.setInt(3, ppm.getpPort());
                            psins.setString(4, ppm.getpName());
                            psins.executeUpdate();
                        }
                    } else {
                        // Edit mode excludes the record's own ID. Renaming printer 3 to a name
                        // held by printer 5 returns a row and sets printerid to 1, blocking the
                        // update. Keeping printer 3's own name returns no row, so the update runs.
                        String sel_query = "select printerId from PPrinter where printerId != ? and printerName = ?";
                        PreparedStatement pssel = con.prepareStatement(sel_query);
                        pssel.setInt(1, ppm.getpID());
                        pssel.setString(2, ppm.getpName());
                        ResultSet rssel = pssel.executeQuery();
                        if (rssel.next()) {
                            printerid = 1;
                        }
                        if (printerid == 0) {
                            String query = "UPDATE PPrinter SET printerIP = ?,printerPort = ?,printerName = ? WHERE printerId = ?";
                            PreparedStatement ps = con.prepareStatement(query);
                            ps.setString(1, ppm.getPrinterIP());
                            ps.setInt(2, ppm.getpPort());
                            ps.setString(3, ppm.getpName());
                            ps.setInt(4, ppm.getpID());
                            ps.executeUpdate();
                        }
                    }
                    this.isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();

            }
            return z;
        }
    }

    /**
     * Returns true only when the SQL preferences mark a server as connected. It then copies the
     * stored server settings, with fallback defaults, into PosUtils' static fields. Every remote
     * task in this class is started only after this returns true.
     */
    private boolean checkSQLCredentials() {
        boolean status = false;
        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        boolean Connected = prefs.getBoolean("connected",false);
        if(Connected){
            PosUtils.ip = prefs.getString("serverIp","192.168.0.50");
            PosUtils.port = prefs.getString("portno","1433");
            PosUtils.db = prefs.getString("database","POSCAFE");
            PosUtils.un = prefs.getString("user","sa");
            PosUtils.password = prefs.getString("pass","");
            status=true;
        }
        return status;
    }
}
