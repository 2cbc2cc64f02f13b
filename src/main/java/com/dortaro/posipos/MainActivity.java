/*
 * Runs the login screen and allows entry only after a device licence check. A cashier then logs in
 * against either a local SQLite store or a remote SQL server over JDBC, chosen by the "isOnline"
 * flag in the "serverType" preferences. onCreate requests the first missing permission, then
 * checkLicence compares a 15-character device id with the decrypted last line of a licence file;
 * on a match, initializeViews calls updateserverBTN, which branches to local setup or to saved
 * server credentials. Both paths fill the user spinner and read the newest counter session, whose
 * id (counteropID) and cashier (um) decide in logged_action whether a session row is inserted
 * before HomeActivity starts. Server work runs in AsyncTask inner classes whose onPostExecute
 * steps feed results back into this activity's fields and the static PosUtils values.
 */
package com.dortaro.posipos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.adapter.UserSpinnerAdapter;
import com.dortaro.database.DatabaseManager;
import com.dortaro.database.RestPosDB;
import com.dortaro.model.AcUserModel;
import com.dortaro.model.PCounterOpModel;
import com.dortaro.model.WaiterModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.EncryptorIpos;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    Spinner spinner_users;
    EditText et_pass;
    Button serverType;
    /**
     * The cashier to log in as, set by the spinner listener or forced to the cashier of an open
     * counter session; onLogin treats null as no user chosen.
     */
    AcUserModel um = null;
    ProgressBar pbbar;
    /**
     * sp_users backs the spinner and is refilled from SQLite in setSpinner or rebuilt on a worker
     * thread by GetUsers; position indexes from the spinner map straight into it.
     */
    ArrayList<AcUserModel> sp_users,userserver;
    ConnectionClass connectionClass;
    LinearLayout ll_spinner,ll_fake;
    InputMethodManager inputManager;
    /**
     * Filled by GetCounterOpDetails.doInBackground and read in its onPostExecute; it is only
     * overwritten when a PCounterOp row is found.
     */
    PCounterOpModel pCounterOpModel;
    Button bt_login;
    TextView tv_sp;
    /**
     * Stays 0 until an open counter session is found for this counter; logged_action inserts a new
     * session only while it is 0.
     */
    int counteropID=0;

    /**
     * The three checks run in order and only the first missing permission is requested, so its
     * result comes back through onRequestPermissionsResult under the same request code. The
     * licence is checked here only when all three are already granted.
     */
    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8866);
        }
        else if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE}, 8868);
        }
        else if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 8867);
        }
        else if(checkLicence()){
            initializeViews();
        }
        else {
            Intent intent=new Intent(getApplicationContext(),LicencerActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Offline mode must initialise the DatabaseManager singleton with RestPosDB before any
     * SqliteOperations call, then records the admin and today's daily operation and fills the
     * spinner. Online mode defers all of this to InsertPDailyOp, whose onPostExecute calls
     * setSpinner only when a day is open and a counter matched.
     */
    private void createActivity()
    {
        SharedPreferences pref_sql = getSharedPreferences("serverType", Context.MODE_PRIVATE);
        boolean isonline = pref_sql.getBoolean("isOnline", false);//false is offline and true is online
        if(!isonline)
        {
            DatabaseManager.initializeInstance(new RestPosDB(getApplicationContext()));
            Calendar c = Calendar.getInstance();
            SqliteOperations sqop = new SqliteOperations(getApplicationContext());
            sqop.insertAdmin();
            sqop.insertToPDailyOP(c.getTime());
            setSpinner();
        }
        else
        {
            InsertPDailyOp insertPDailyOp=new InsertPDailyOp();
            insertPDailyOp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

    }

    /**
     * Builds the device id from Settings.Secure.ANDROID_ID rather than from the TelephonyManager
     * fetched here, forces it to exactly 15 characters and returns true only when it equals the id
     * decrypted from the licence file. For example, a 16-character id keeps its first 15
     * characters and a 12-character id gets "555" appended; an id of exactly 15 characters is left
     * as is.
     */
    private boolean checkLicence()
    {
        boolean success=false;
        String IMEI="";
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone-state permission the request is made again and the id stays empty for this
        // call, so the comparison below cannot match.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE}, 8868);
        }
        else {
            IMEI=Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if(IMEI!=null && IMEI.length()>15)
            {
                IMEI=IMEI.substring(0,Math.min(IMEI.length(),15));
            }
            else if(IMEI!=null && IMEI.length()<15)
            {
                int n=15-IMEI.length();
                char[] chars = new char[n];
                Arrays.fill(chars, '5');
                String result = new String(chars);
                IMEI+=result;
            }
        }
        // Settings.Secure.getString can return null, so a fixed 15-character fallback keeps the
        // later equals call from failing.
        if(IMEI==null)
            IMEI="012345678912345";
        // Stored globally because InsertPDailyOp looks up this device's counter by matching the id
        // against pcountermaster.Name.
        PosUtils.IMEI_NO=IMEI;
        String reasIMEI =readFile();

        // readFile returns "none" when the file is missing or unreadable, which never equals a
        // 15-character id, so the licence screen opens instead.
        if(reasIMEI!=null && IMEI.equals(reasIMEI))
        {
            success=true;
        }
        return success;
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap; its only button calls exitApp.
     * It is used when no day is open or the counter is not valid.
     */
    private void showMessage(String msg,String submsg)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(msg);

        // Setting Dialog Message
        alertDialog.setMessage(submsg);

        alertDialog.setNeutralButton("CLOSE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });
        // Showing Alert Message
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Must run before any background task, because every task calls connectionClass.CONN() and
     * touches pbbar, bt_login and spinner_users, which are all assigned here.
     */
    private void initializeViews()
    {
        connectionClass = new ConnectionClass();
        spinner_users = (Spinner) findViewById(R.id.sp_users);
        serverType= (Button) findViewById(R.id.server_btn);
        bt_login=(Button)findViewById(R.id.bt_login);
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        et_pass = (EditText) findViewById(R.id.et_password);
        ll_spinner= (LinearLayout) findViewById(R.id.ll_spinner);
        ll_fake= (LinearLayout) findViewById(R.id.ll_fake);
        tv_sp= (TextView) findViewById(R.id.tv_sp);
        // Focus moves to the ll_fake layout and the keyboard is hidden so that the password field
        // does not open the keyboard when the screen appears.
        et_pass.clearFocus();
        ll_fake.requestFocus();
        inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(ll_fake.getWindowToken(), 0);
        updateserverBTN();

    }

    /**
     * Sets the server icon to match the current mode and starts that mode's loading path. It runs
     * at startup, after a mode toggle, and after GetUsers fails; in that last case the cleared
     * "connected" flag sends the user to DbCredentialsActivity.
     */
    private void updateserverBTN()
    {
        SharedPreferences pref_sql = getSharedPreferences("serverType", Context.MODE_PRIVATE);
        boolean isonline = pref_sql.getBoolean("isOnline", false);//false is offline and true is online
        if(!isonline)
        {
            serverType.setBackgroundResource(R.drawable.ic_server_network_off_white_48dp);
            createActivity();
        }
        else
        {
            serverType.setBackgroundResource(R.drawable.ic_server_network_white_48dp);
            checkdb_credentials();
        }
    }


    /**
     * When no working server settings are saved, DbCredentialsActivity opens on top of this screen
     * without finishing it; otherwise the saved settings are loaded and setup continues.
     */
    private void checkdb_credentials()
    {
        SharedPreferences pref_sql = getSharedPreferences("SQL", Context.MODE_PRIVATE);
        boolean isSaved=pref_sql.getBoolean("connected",false);
        if(!isSaved)
        {
            Intent intent=new Intent(getApplicationContext(),DbCredentialsActivity.class);
            startActivity(intent);
        }
        else
        {
            checkSQLCredentials();
        }

    }

    /**
     * Bound to the server button; the current mode is read once here and the YES handler stores
     * its opposite. For example, when offline the dialog asks about Multiple Device Mode and YES
     * stores true.
     */
    public void onServerChange(View v)
    {
        SharedPreferences pref_sql = getSharedPreferences("serverType", Context.MODE_PRIVATE);
        boolean isonline = pref_sql.getBoolean("isOnline", false);//false is offline and true is online
        String msg="Do you want to Change to Single Device Mode";
        if(!isonline)
        {
            msg="Do you want to Change to Multiple Device Mode";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Change Database");

        // Setting Dialog Message
        alertDialog.setMessage(msg);

        // On pressing YES button
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences pref = getSharedPreferences("serverType", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                if(isonline)
                    editor.putBoolean("isOnline", false);
                else
                    editor.putBoolean("isOnline", true);
                // commit writes synchronously, so the updateserverBTN call right after it already
                // sees the new mode.
                editor.commit();
                updateserverBTN();
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Offline, the spinner is bound only when SQLite returns at least one user. Online, GetUsers
     * runs only when NetworkUtils reports a network; otherwise an informational dialog appears and
     * the spinner stays empty.
     */
    private void setSpinner()
    {
        SharedPreferences pref_sql = getSharedPreferences("serverType", Context.MODE_PRIVATE);
        boolean isonline = pref_sql.getBoolean("isOnline", false);//false is offline and true is online
        if(!isonline)
        {
            SqliteOperations sqop = new SqliteOperations(getApplicationContext());
            sp_users = sqop.getUsers();
            if (sp_users != null && sp_users.size() > 0) {
                bindUserSpinner();
            }
        }
        else
        {
            NetworkUtils nutils = new NetworkUtils(MainActivity.this);
            if (nutils.isNetworkAvailable()) {
                GetUsers getUsers=new GetUsers();
                getUsers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
            else
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                // Setting Dialog Title
                alertDialog.setTitle("Sorry");

                // Setting Dialog Message
                alertDialog.setMessage("No Wifi Network Found");

                alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // Showing Alert Message
                alertDialog.show();
            }
        }
    }

    /**
     * Binds sp_users and records each selection in um, then looks for an open session for this
     * counter. Offline it reads from SQLite; online GetCounterOpDetails does the same lookup on
     * the server.
     */
    private void bindUserSpinner()
    {


        UserSpinnerAdapter uadapter = new UserSpinnerAdapter(MainActivity.this, sp_users);
        spinner_users.setAdapter(uadapter);
        spinner_users.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                um=sp_users.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        SharedPreferences pref_sql = getSharedPreferences("serverType", Context.MODE_PRIVATE);
        boolean isonline = pref_sql.getBoolean("isOnline", false);//false is offline and true is online
        if(!isonline)
        {
            SqliteOperations sqop = new SqliteOperations(getApplicationContext());
            PCounterOpModel pcm = sqop.getCounterOpenDetails();
            // A CnType of 1 is the value InsertToCounterOp writes when it opens a session, so only
            // then is the spinner locked to that session's cashier.
            if (pcm != null && pcm.getCntype()== 1) {
                counteropID = pcm.getCounteropid();
                int cid = 0;
                // Finds the session's cashier by user id. For example, with user ids [3, 7, 9] and
                // cashier 7, cid becomes 1 and um becomes the second user; if no id matches, cid
                // stays 0 and the first entry is shown.
                for (int i = 0; i < sp_users.size(); i++) {
                    if(sp_users.get(i).getUseriD()==pcm.getCashierId()) {
                        cid = i;
                        sp_users.get(i).getUsername();
                        um= sp_users.get(i);
                        break;
                    }
                }

                spinner_users.setSelection(cid);
                spinner_users.setEnabled(false);
            }
            else
                spinner_users.setEnabled(true);
        }
        else
        {
            GetCounterOpDetails getCounterOpDetails=new GetCounterOpDetails();
            getCounterOpDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Opens a new counter session on the server for the cashier in pcm. The current day and this
     * counter's newest session decide the new row's SessionId, and on success HomeActivity starts.
     */
    public class InsertToCounterOp extends AsyncTask<String,String,String>
    {
        String z = "";
        String message = "";
        Boolean isSuccess = false;
        PCounterOpModel pcm;

        public InsertToCounterOp(PCounterOpModel pcm) {
            this.pcm = pcm;
        }

        @Override
        protected void onPreExecute()
        {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            // A NODAY marker shows the exit-only dialog; any other failure toasts z, which holds
            // the exception text or stays empty when no connection was made.
            if(message.equals("NODAY"))
                showMessage("Sorry Day Not Opened","Please Open a Day and Try Again");
            else if(!isSuccess)
                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            // try-with-resources closes the connection on every path, including the early NODAY
            // return.
            try (Connection con = connectionClass.CONN())
            {
                if (con == null)
                {

                }
                else
                {
                    // When PCurrentday has several rows, the last one read wins; with no rows
                    // pcm's day stays at 0.
                    String pcurrday="select DayOpenId from PCurrentday";
                    PreparedStatement ps=con.prepareStatement(pcurrday);
                    ResultSet rs_pcurr_day=ps.executeQuery();
                    while (rs_pcurr_day.next())
                    {
                        int did=rs_pcurr_day.getInt("DayOpenId");
                        pcm.setDayopen(did);
                    }

                    int counterid=0;int sessionId=0; int pdailyopId=0;
                    // Reads the newest session row for this counter only to learn its SessionId
                    // and day; its Id is replaced further down.
                    String selcounter="select Top 1 Id,SessionId,dayOpenId,CnType from PCounterOp where CounterId = "+PosUtils.counterId+" order by Id desc";
                    PreparedStatement ps_counter=con.prepareStatement(selcounter);
                    ResultSet rs_counter=ps_counter.executeQuery();
                    while (rs_counter.next())
                    {
                        counterid=rs_counter.getInt(1);
                        sessionId=rs_counter.getInt(2);
                        pdailyopId=rs_counter.getInt(3);
                        int cntype=rs_counter.getInt(4);
                    }

                    // a new day starts the session count again
                    int dOpenId=pcm.getDayopen();
                    // Sessions are numbered within a day. If the last row has day 12 and session
                    // 3, a current day of 12 gives session 4 and a current day of 13 gives session
                    // 1. A day id of 0 stops before any insert.
                    if(dOpenId==0) {
                        message = "NODAY";
                        return z;
                    }
                    else if (dOpenId == pdailyopId)
                        sessionId += 1;
                    else
                        sessionId = 1;


                    //////////counter id
                    String qcounterId="select ISNULL(max(Id),0)+1 from PCounterOp";
                    // ISNULL makes the first row on an empty table get Id 1; otherwise the new Id
                    // is the largest existing Id plus 1.
                    PreparedStatement pscid=con.prepareStatement(qcounterId);
                    ResultSet rscid=pscid.executeQuery();
                    while (rscid.next())
                    {
                        counterid=rscid.getInt(1);
                    }
                    /////
                    String insertcounter="INSERT INTO PCounterOp(Id,CounterId,dayOpenId,CnDate,CnTime,CnType,CashierId,SessionId,CCode,StartCash) VALUES("+counterid+","+PosUtils.counterId+","+dOpenId+",?,?,1,"+pcm.getCashierId()+","+sessionId+","+PosUtils.cCode+",0)";
                    PreparedStatement ps_pcounter_insert=con.prepareStatement(insertcounter);
                    Calendar c = Calendar.getInstance();
                    ps_pcounter_insert.setTimestamp(1,new java.sql.Timestamp(c.getTime().getTime()));
                    ps_pcounter_insert.setTimestamp(2,new java.sql.Timestamp(c.getTime().getTime()));
                    ps_pcounter_insert.executeUpdate();
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                z = ex.toString();
            }
            return z;
        }
    }

    /**
     * First server step in online mode. It resolves this device's counter by the stored device id
     * and caches it in PosUtils and the "counterdet" preferences, then reads the current day id,
     * which onPostExecute uses to decide whether the user list can load.
     */
    public class InsertPDailyOp extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        int dayOpenId=0;
        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
            // Login stays disabled until the counter and day are known, and is enabled again only
            // when no SQL error occurred.
            bt_login.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // On a failed connection the saved settings are marked unusable ("connected" false,
            // "connectionError" true), and this screen is replaced by DbCredentialsActivity so the
            // settings can be entered again.
            if(z.equals("SQLERROR"))
            {
                Toast.makeText(getApplicationContext(),"SQL ERROR",Toast.LENGTH_SHORT).show();
                SharedPreferences pref = getSharedPreferences("SQL", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("connected", false);
                editor.putBoolean("connectionError",true);
                editor.commit();
                Intent intent=new Intent(getApplicationContext(),DbCredentialsActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                bt_login.setEnabled(true);
                // setSpinner runs only when a day is open and a counter id is set; each other case
                // ends in the exit-only dialog.
                if(dayOpenId==0)
                    showMessage("Sorry Day Not Opened","Please Open a Day and Try Again");
                else if(PosUtils.counterId==0)
                    showMessage("Sorry Counter Not Valid","Please Create a Counter and Try Again");
                else
                    setSpinner();
            }
        }
        @Override
        protected String doInBackground(String... params)
        {

            try (Connection con = connectionClass.CONN()) {

                if (con == null) {
                    z = "SQLERROR";
                }
                else
                {
                    String counterIdquery="select Id,TabName from pcountermaster where Name= ?";
                    PreparedStatement pscounter=con.prepareStatement(counterIdquery);
                    pscounter.setString(1, PosUtils.IMEI_NO);
                    ResultSet rscounter=pscounter.executeQuery();
                    // If several counters share this name, the last row read wins; the preferences
                    // are rewritten for each row.
                    while (rscounter.next())
                    {
                        PosUtils.counterId =rscounter.getInt(1);
                        PosUtils.counter_nme=rscounter.getString(2);
                        SharedPreferences pref = getSharedPreferences("counterdet", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("counterId", PosUtils.counterId);
                        editor.putString("countername", PosUtils.counter_nme);
                        editor.commit();
                    }
                    String pcurrday="select DayOpenId from PCurrentday";
                    PreparedStatement ps=con.prepareStatement(pcurrday);
                    ResultSet rs_pcurr_day=ps.executeQuery();
                    while (rs_pcurr_day.next())
                    {
                        dayOpenId=rs_pcurr_day.getInt("DayOpenId");
                    }
                }
            }
            catch (Exception ex)
            {
                z="SQLERROR";
            }
            return z;
        }
    }

    /**
     * Loads every cashier, joined with the employee name, into a new sp_users list on a worker
     * thread. Any connection, even one that returns no rows, counts as success.
     */
    public class GetUsers extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);

        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // An empty result still binds an empty spinner; sp_users is null here only if the list
            // was never built in this or an earlier run.
            if(isSuccess)
            {
                if(sp_users!=null) {
                    bindUserSpinner();
                }
            }
            else
            {
                // A null connection or an exception clears "connected". Because the mode is still
                // online, updateserverBTN then reaches checkdb_credentials, which opens
                // DbCredentialsActivity.
                SharedPreferences pref = getSharedPreferences("SQL", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("connected", false);
                editor.putBoolean("connectionError",true);
                editor.commit();
                updateserverBTN();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {

            try (Connection con = connectionClass.CONN()) {
                if (con != null)
                {

                    String query = "select a.EmployeeId,a.PassWord,b.Name from pcashiermaster a inner join PEmployeeMaster b on a.EmployeeId =b.Id";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    sp_users=new ArrayList<>();
                    while (rs.next())
                    {
                        AcUserModel aum=new AcUserModel();
                        aum.setUsername(rs.getString("Name"));
                        aum.setPassword(rs.getString("PassWord"));
                        aum.setStsdot(1);
                        aum.setUseriD(rs.getInt("EmployeeId"));
                        sp_users.add(aum);
                        z = "Login successfull";
                    }
                    isSuccess=true;
                }
            }
            catch (Exception ex)
            {
                z = ex.toString();
            }
            return z;
        }
    }


    /**
     * Fetches the newest PCounterOp row for this counter into pCounterOpModel. isSuccess is set
     * only when such a row exists, so with no row the spinner keeps its current enabled state.
     */
    public class GetCounterOpDetails extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        String uname;
        String pass;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);

        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if(isSuccess)
            {
                // Mirrors the offline branch of bindUserSpinner: an open session (CnType 1) locks
                // the spinner on its cashier and saves the session id in counteropID.
                if(pCounterOpModel!=null && pCounterOpModel.getCntype()==1) {
                    counteropID = pCounterOpModel.getCounteropid();
                    int cid = 0;
                    for (int i = 0; i < sp_users.size(); i++) {
                        if(sp_users.get(i).getUseriD()==pCounterOpModel.getCashierId()) {
                            cid = i;
                            sp_users.get(i).getUsername();
                            um= sp_users.get(i);
                            break;
                        }
                    }

                    spinner_users.setSelection(cid);
                    spinner_users.setEnabled(false);
                }
                else
                    spinner_users.setEnabled(true);
            }

        }

        @Override
        protected String doInBackground(String... params)
        {

            try (Connection con = connectionClass.CONN()) {
                if (con != null)
                {
                    // Top 1 with a descending Id order picks the most recent session, which is the
                    // only one whose state matters.
                    String query = "select Top 1 * from PCounterOp where CounterId = "+PosUtils.counterId+"  order by Id desc";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    while (rs.next())
                    {
                        pCounterOpModel=new PCounterOpModel();
                        pCounterOpModel.setCashierId(rs.getInt("CashierId"));
                        pCounterOpModel.setCcode(rs.getInt("CCode"));
                        pCounterOpModel.setCntype(rs.getInt("CnType"));
                        pCounterOpModel.setCounteropid(rs.getInt("Id"));
                        pCounterOpModel.setDayopen(rs.getInt("dayOpenId"));
                        pCounterOpModel.setSessionId(rs.getInt("SessionId"));
                        pCounterOpModel.setDate(rs.getString("CnDate"));
                        pCounterOpModel.setTime(rs.getString("CnTime"));
                        pCounterOpModel.setStartCash(rs.getDouble("StartCash"));
                        z = "Login successfull";
                        isSuccess=true;
                    }

                }
            }
            catch (Exception ex)
            {
                z = ex.toString();
            }
            return z;
        }
    }

    /**
     * Runs only when "connected" is saved. It copies the stored host, port, database, user and
     * password into the PosUtils static fields, using defaults for any missing key, and then
     * continues setup through createActivity.
     */
    private void checkSQLCredentials()
    {

        SharedPreferences prefs = getSharedPreferences("SQL", Context.MODE_PRIVATE);
        boolean isSaved=prefs.getBoolean("connected",false);
        if(isSaved) {
            PosUtils.ip = prefs.getString("serverIp", "192.168.0.50");
            PosUtils.port = prefs.getString("portno", "1433");
            PosUtils.db = prefs.getString("database", "POSCAFE");
            PosUtils.un = prefs.getString("user","sa");
            PosUtils.password = prefs.getString("pass","");
            createActivity();
        }
    }

    /**
     * Bound to the login button; both the user name and the password are trimmed. Offline mode
     * checks the pair with SqliteOperations.checkUser on the UI thread, and online mode checks it
     * with LoginViaServer in the background; both end in logged_action.
     */
    public void onLogin(View v)
    {
        String sel_user = um != null ? um.getUsername().trim() : "";
        String password = et_pass.getText().toString().trim();
        if(sel_user.equals(""))
            Toast.makeText(getApplicationContext(), "Please Select a User", Toast.LENGTH_SHORT).show();
        else
        {
            SharedPreferences pref_sql = getSharedPreferences("serverType", Context.MODE_PRIVATE);
            boolean isonline = pref_sql.getBoolean("isOnline", false);//false is offline and true is online
            if(!isonline)
            {
                SqliteOperations sqop=new SqliteOperations(getApplicationContext());
               boolean logged= sqop.checkUser(sel_user,password);
                logged_action(logged);
            }
            else
            {
                LoginViaServer loginViaServer = new LoginViaServer(sel_user, password);
                loginViaServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * On success the chosen user is published as PosUtils.aum. When no open session exists, one is
     * created before going home; offline it is created directly in SQLite, online through
     * InsertToCounterOp, which opens HomeActivity itself. On failure only an error is shown on the
     * password field.
     */
    private void logged_action(boolean status)
    {
        if (status)
        {
            PosUtils.aum=um;
            // no open counter session yet: open one before going home
            if(counteropID==0)
            {
                PCounterOpModel pcm=new PCounterOpModel();
                Calendar c = Calendar.getInstance();
                // The date and time strings stored on pcm use the default locale; the time pattern
                // gives a 12-hour clock with an AM/PM marker.
                SimpleDateFormat sdfdate = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat sdftime = new SimpleDateFormat("h:mm a");
                Date nwdate=c.getTime();
                String ddate = sdfdate.format(nwdate);
                String ttime = sdftime.format(nwdate);
                pcm.setDate(ddate);
                pcm.setTime(ttime);
                SharedPreferences pref_sql = getSharedPreferences("serverType", Context.MODE_PRIVATE);
                boolean isonline = pref_sql.getBoolean("isOnline", false);//false is offline and true is online
                // um is not null here, because onLogin only proceeds when a user name was obtained
                // from it.
                pcm.setCashierId(um.getUseriD());
                if(!isonline)
                {
                    SqliteOperations sqop=new SqliteOperations(getApplicationContext());
                    int dayopenID=sqop.getDayOpenID();
                    pcm.setDayopen(dayopenID);
                    sqop.insertToCounterOpen(pcm);
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                }
                else
                {
                    InsertToCounterOp insertToCounterOp=new InsertToCounterOp(pcm);
                    insertToCounterOp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }

            else
            {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }

        } else
            et_pass.setError("Invalid Passsword");

    }

    /**
     * Each request code repeats the licence step from onCreate once its permission is granted. A
     * denial leaves the screen without initialised views, and the remaining permissions are not
     * requested again here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 8866:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(checkLicence())
                    {
                        initializeViews();
                    }
                    else {
                        Intent intent=new Intent(getApplicationContext(),LicencerActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            }
            case 8867:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(checkLicence())
                    {
                        initializeViews();
                    }
                    else {
                        Intent intent=new Intent(getApplicationContext(),LicencerActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            }
            case 8868:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(checkLicence())
                    {
                        initializeViews();
                    }
                    else {
                        Intent intent=new Intent(getApplicationContext(),LicencerActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the name and password against the server with bound parameters. Each matching row
     * publishes the cashier as PosUtils.waiterselected and waiterName and saves it in the
     * "UserDetails" preferences, and at least one match means success.
     */
    public class LoginViaServer extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        String uname;
        String pass;
        public LoginViaServer(String uname, String pass) {
            this.uname = uname;
            this.pass = pass;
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
            // Any exception or missing connection leaves isSuccess false, which logged_action
            // reports as an invalid password.
            if(isSuccess)
            {
                logged_action(true);
            }
            else
                logged_action(false);
        }

        @Override
        protected String doInBackground(String... params)
        {
            try (Connection con = connectionClass.CONN()) {
                if (con != null)
                {
                    WaiterModel wm = new WaiterModel();
                    SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    String query = "select a.EmployeeId,a.PassWord,b.Name from pcashiermaster a inner join PEmployeeMaster b on a.EmployeeId =b.Id where a.PassWord=? and b.Name=?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, pass);
                    stmt.setString(2, uname);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next())
                    {
                        String username = rs.getString("Name");
                        int userID = rs.getInt("EmployeeId");
                        wm.setUserID(userID);
                        wm.setUserName(username);
                        PosUtils.waiterselected=wm;
                        PosUtils.waiterName=username;
                        editor.putBoolean("logged", true);
                        editor.putString("uName", username);
                        editor.putString("uPass", pass);
                        editor.putInt("userID", userID);
                        editor.commit();
                        z = "Login successfull";
                        isSuccess=true;
                    }

                    // Runs whether or not the login matched, and stores the password of AcUser 1
                    // in the "AdminDetails" preferences.
                    String adminpassq="select Password from AcUser where UserID =1";
                    PreparedStatement psadmin=con.prepareStatement(adminpassq);
                    ResultSet rsadmin=psadmin.executeQuery();
                    while (rsadmin.next())
                    {
                        SharedPreferences sharedPreferences_key = getSharedPreferences("AdminDetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_admin =sharedPreferences_key.edit();
                        editor_admin.putString("uPass", rsadmin.getString("Password"));
                        editor_admin.commit();
                    }

                }
            }
            catch (Exception ex)
            {
                z = ex.toString();
            }
            return z;
        }
    }

    /**
     * Returns the id decrypted from the last line of the licence file, or "none" when the file is
     * missing or any read or decrypt step throws. The scan broadcast asks the media scanner to
     * index the file.
     */
    private String readFile()
    {
        String imei="none";
        File f=selectFile();
        if(f!=null)
        {
            if(f.exists())
            {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
                String sb="";
                try
                {
                    BufferedReader br = new BufferedReader(new FileReader(f));
                    String line;
                    // only the last line of the licence file is kept
                    while ((line = br.readLine()) != null)
                    {
                        sb=new String(line);
                    }
                    // The decrypt key is fixed, so a licence file works only if it was encrypted
                    // with the same key through EncryptorIpos.
                    String password="ipos";
                    imei =EncryptorIpos.Decrypt(sb,password);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return imei;
    }

    /**
     * Creates the posipos folder on external storage if it is absent, and returns the licence file
     * only when it already exists. Otherwise, or on any exception, it returns null, which readFile
     * turns into "none".
     */
    private File selectFile()
    {
        File barcodefile=null;
        String dir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/posipos/";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/posipos/iposlicence.txt";
        try
        {
            File fd=new File(dir);
            if(!fd.exists())
                fd.mkdirs();
            File f=new File(path);
            if(f.exists())
                barcodefile=f;

        }
        catch (Exception e)
        {
        }

        return barcodefile;
    }

    /**
     * Opens the home screen in a new task and finishes this activity, so the login screen is left
     * rather than kept in the back stack.
     */
    private void exitApp()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
    /**
     * Back behaves like the CLOSE button of showMessage and does not return to an earlier screen.
     */
    @Override
    public void onBackPressed()
    {
         exitApp();
    }



}
