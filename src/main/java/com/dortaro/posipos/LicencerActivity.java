/*
 * Gates use of the app on a licence row stored on a database server and keyed by a 15-character
 * device id. On start it checks the phone-state permission and the network, then CheckLicence
 * builds the id and runs GetLicenceDetails on a background thread. That lookup fills the
 * activity's shared fields (ID, approved, clientname, address, phone). Its result leads to one of
 * three outcomes: an approved row writes an encrypted licence file and opens MainActivity, a
 * pending row shows the stored request read-only, and no row shows the id for a new request.
 * onSend validates the form and runs SaveLicenceDetails, which inserts or updates and then repeats
 * the lookup.
 */
package com.dortaro.posipos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortaro.util.EncryptorIpos;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.ServerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

public class LicencerActivity extends AppCompatActivity {

    ProgressBar pbbar;
    EditText et_name, et_address, et_phone;
    TextView tv_msg;
    TextView et_IMEI;
    Button bt_req;

    /**
     * Device id after CheckLicence normalises it; it is the lookup key, the first inserted value
     * and the text that writeFile encrypts.
     */
    String IMEI = "";
    boolean approved = false;
    /**
     * Stays 0 until the lookup finds a row; SaveLicenceDetails uses a nonzero ID to choose an
     * update over an insert.
     */
    int ID = 0;
    String clientname, address, phone;
    /**
     * Only ever set, to true, in setViewForEdit; once set, onClear does nothing.
     */
    boolean editmode = false;

    ServerConnection connectionClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licencer);

        pbbar = (ProgressBar) findViewById(R.id.progressbar);

        et_name = (EditText) findViewById(R.id.et_name);
        et_address = (EditText) findViewById(R.id.et_address);
        et_IMEI = (TextView) findViewById(R.id.et_IMEI);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        bt_req = (Button) findViewById(R.id.bt_save);

        connectionClass = new ServerConnection();

        // When the permission is missing, the lookup continues only from
        // onRequestPermissionsResult, and only on a grant; that path skips the network check
        // below.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LicencerActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 8868);
        } else {
            NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
            boolean ava = networkUtils.isNetworkAvailable();
            if (ava) { // Network Available
                CheckLicence();
            } else {
                // The dialog cannot be cancelled and its only button exits, so without network the
                // user can only leave.
                showMessage("NO NETWORK", "Internet Required For Activation Please Connect and ReLaunch the Application");
            }
        }
    }

    private void CheckLicence() {

        // The device id is cut or padded with '5' to exactly 15 characters
        IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Example: a 16-character id keeps its first 15 characters, while a 12-character id gets
        // "555" appended.
        if (IMEI!=null && IMEI.length()>15){
            IMEI=IMEI.substring(0,Math.min(IMEI.length(),15));
        }else if (IMEI!=null && IMEI.length()<15){
            int num = 15-IMEI.length();
            char[] charArray = new char[num];
            Arrays.fill(charArray, '5');
            String additionalchars = new String(charArray);
            IMEI+=additionalchars;
        }
        // Only reached with a null id, since the branches above need a non-null value; the
        // fallback is already 15 characters long.
        if (IMEI == null)
            IMEI = "012345678912345";

        GetLicenceDetails GLD = new GetLicenceDetails();
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        GLD.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public void onSend(View view) {

        // The button label doubles as a mode flag: "Resend Request", set by setViewForEdit, only
        // unlocks the fields and relabels the button, and a second press then validates and saves.
        if (bt_req.getText().toString().equalsIgnoreCase("Resend Request")) {
            et_name.setEnabled(true);
            et_address.setEnabled(true);
            et_phone.setEnabled(true);
            bt_req.setText("Send Request");
            tv_msg.setVisibility(View.GONE);
        } else {
            // Fields are checked in the order name, address, phone, stopping at the first empty
            // one; a whitespace-only entry passes here but is trimmed to empty below.
            if (et_name.getText().length() == 0) {
                et_name.setError("Enter Name");
                et_name.requestFocus();
            } else if (et_address.getText().length() == 0) {
                et_address.setError("Enter Address");
                et_address.requestFocus();
            } else if (et_phone.getText().length() == 0) {
                et_phone.setError("Enter Phone no");
                et_phone.requestFocus();
            } else {

                // Copied into fields before the task starts, because doInBackground reads these
                // fields off the UI thread.
                clientname = et_name.getText().toString().trim();
                address = et_address.getText().toString().trim();
                phone = et_phone.getText().toString().trim();

                SaveLicenceDetails slc = new SaveLicenceDetails();
                slc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

    }

    public void onClear(View view) {
        if (!editmode) {
            // Prompts only if any field has text; choosing NO closes the dialog and leaves the
            // fields unchanged.
            if (et_name.getText().length()>0 || et_address.getText().length()>0 || et_phone.getText().length()>0) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LicencerActivity.this);

                alertDialog.setTitle("Clear Date");
                alertDialog.setMessage("Do You Want To Clear Data Without Saving");

                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearData();
                    }
                });

                alertDialog.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                alertDialog.show();

            }
        }
    }

    public void onClose(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LicencerActivity.this);

        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage("Are You Sure To Exit App");

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });

        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }

    /**
     * Shows the stored request with every input locked and reveals tv_msg, so the user sees what
     * was already sent.
     */
    private void setViewForEdit() {
        et_phone.setText(phone);
        et_phone.setEnabled(false);
        et_IMEI.setText(IMEI);
        et_name.setText(clientname);
        et_name.setEnabled(false);
        et_address.setText(address);
        et_address.setEnabled(false);
        tv_msg.setVisibility(View.VISIBLE);
        bt_req.setText("Resend Request");
        editmode = true;
    }

    /**
     * Encrypts the device id and writes it to posipos/iposlicence.txt under external storage, then
     * opens MainActivity and finishes. Any exception is only logged, so the user stays on this
     * screen.
     */
    private void writeFile() {
        String enc_string;
        try {
        enc_string = com.dortaro.util.EncryptorIpos.Encrypt(IMEI, "<ENCRYPTION_KEY>");

        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/posipos/iposlicence.txt";
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/";
        File fd = new File(dir);
        if (!fd.exists())
            fd.mkdirs();

        File f = new File(path);
        // createNewFile returns false when the file already exists; the stream opened next
        // replaces its contents anyway, since it is not in append mode.
        f.createNewFile();
        FileOutputStream fOut = new FileOutputStream(f);

            OutputStreamWriter myOutWriter = new OutputStreamWriter(
                    fOut);
            myOutWriter.append(enc_string);

            // Closing the writer pushes its buffered text into fOut before the stream is closed.
            myOutWriter.close();

            fOut.flush();
            fOut.close();

            // Asks the media scanner to index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(f));
            sendBroadcast(intent);

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
            finish();

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The codes 8866, 8867 and 8868 all reach the single grant check after the switch; any
        // other code returns without action.
        switch (requestCode) {
            case 8866: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
            case 8867: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }

            case 8868: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }

            default:
                return;
        }

        // A denial leaves the screen idle with no lookup and no message.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CheckLicence();
        }

    }

    /**
     * Sends the user to the home screen and finishes this activity.
     */
    private void exitApp() {
        Intent startMain = new Intent(
                Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(startMain);
        finish();
    }

    private void clearData() {
        et_name.setText("");
        et_address.setText("");
        et_phone.setText("");
    }

    private void showMessage(String caption, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LicencerActivity.this);

        alertDialog.setTitle(caption);
        alertDialog.setMessage(message);

        alertDialog.setNeutralButton("CLOSE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });

        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    /**
     * Saves the form as a new request or updates the existing one. Only a successful write leads
     * to a fresh lookup; a null connection or an exception just hides the progress bar, and the
     * error text it returns is not shown.
     */
    public class SaveLicenceDetails extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isVal = false;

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
                CheckLicence();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Connection con = connectionClass.CONN();
                if (con == null) {

                } else {

                    // With no column list, the four bound values go to the table's first four
                    // columns in its declared order. The remaining columns get an empty string,
                    // two server timestamps from GETDATE and 0.
                    String query = "insert into RestaurantPos values(?,?,?,?,'',GETDATE(),GETDATE(),0)";
                    String[] values = {IMEI, clientname, address, phone};

                    // Example: a device with no row keeps ID 0 and inserts; after a lookup has
                    // found a row with ID 42, a resend updates row 42 instead.
                    if (ID != 0) {
                        query = "update RestaurantPos set ClientName=?,Address=?,Phone=?,ModifiedDate= GETDATE() where ID = " + ID;
                        values = new String[]{clientname, address, phone};
                    }

                    PreparedStatement ps = con.prepareStatement(query);
                    // JDBC parameters are 1-based, so values[0] binds to the first "?".
                    for (int i = 0; i < values.length; i++) {
                        ps.setString(i + 1, values[i]);
                    }
                    ps.executeUpdate();

                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }

            return z;
        }
    }

    /**
     * Looks up the licence row for IMEI and applies the result to the screen. isSuccess means a
     * connection was obtained and the query ran; isVal means at least one row matched.
     */
    public class GetLicenceDetails extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isVal = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // A failed connection or query leaves the screen as it was, with no message to the
            // user.
            if (isSuccess) {

                // An approved row writes the licence file and moves on; an unapproved row shows
                // the pending request; no row only shows the id, so the user can fill in a new
                // request.
                if (isVal) {
                    if (approved) {
                        writeFile();
                    } else {
                        setViewForEdit();
                    }
                } else {
                    et_IMEI.setText(IMEI);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                final Connection con = connectionClass.CONN();
                if (con == null) {

                } else {

                    String Mquery = "select * from RestaurantPOS where IMEI = ?";
                    PreparedStatement ps = con.prepareStatement(Mquery);
                    ps.setString(1, IMEI);
                    ResultSet rs = ps.executeQuery();
                    // If several rows share the IMEI, the values of the last row read remain.
                    while (rs.next()) {
                        // These fields are written on the background thread and read in
                        // onPostExecute, which runs on the UI thread after doInBackground has
                        // returned.
                        ID = rs.getInt("ID");
                        approved = rs.getBoolean("IsApproved");
                        clientname = rs.getString("ClientName");
                        address = rs.getString("Address");
                        phone = rs.getString("Phone");
                        isVal = true;
                    }

                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }

            return z;
        }
    }
}
