/*
 * Collects a delivery customer's name, phone, address and delivery employee ID, then hands the
 * entry to RestaurantActivity for the table it was opened for. Each lookup, the address list and
 * the update branch on the "isOnline" flag in the "serverType" preferences. When it is false the
 * code calls SqliteOperations directly. When it is true, checkSQLCredentials copies stored SQL
 * settings into PosUtils and an AsyncTask queries through ConnectionClass, applying its result on
 * the main thread. Loading a customer, by phone lookup or by tapping a list row, sets loadedPhone
 * and labels the button UPDATE, which makes onSave update that record before moving on. The
 * entered values reach RestaurantActivity through PosUtils.selectedAddress plus the "tsubno" and
 * "frmdel" extras.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.adapter.AddressRecyclerAdapter;
import com.dortaro.model.AddressModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.PosUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class DeliveryAddressActivity extends AppCompatActivity {

    String prevphone;
    ConnectionClass connectionClass;
    Button save;
    EditText et_addr,et_name,et_phno,et_empid;
    LinearLayout ll_rv;
    TextView tv_emp_name;
    ProgressBar pbbar;
    /**
     * Table sub-number from the "tsubno" extra, defaulting to 0. It is put back into every intent
     * that moves on to RestaurantActivity.
     */
    int tableno=0;
    /**
     * Phone of the record currently loaded into the form. An empty string means no record is
     * loaded, and onSave tests it to choose between an update and a plain hand-off.
     */
    String loadedPhone="";
    InputMethodManager inputManager;
    RecyclerView rv_customers;
    /**
     * Set by setvalues and cleared by onClear. It is not read anywhere else in this class.
     */
    boolean phonefound=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        connectionClass=new ConnectionClass();
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_name = (EditText) findViewById(R.id.et_nme);
        et_phno = (EditText) findViewById(R.id.et_phne);
        et_empid = (EditText)findViewById(R.id.et_empid);
        tv_emp_name = (TextView)findViewById(R.id.tv_emp_nme);
        rv_customers =(RecyclerView)findViewById(R.id.rv_customers);
        pbbar = (ProgressBar)findViewById(R.id.progressbar);
        inputManager = (InputMethodManager)
                this.getSystemService(INPUT_METHOD_SERVICE);


        save = (Button)findViewById(R.id.bt_save);
        save.setText("SAVE");

        ll_rv = (LinearLayout)findViewById(R.id.ll_rec);
        // Both extras default to 0 when absent. The table id goes into a static on PosUtils, so
        // later screens can read it without this activity.
        tableno=getIntent().getIntExtra("tsubno",0);
        PosUtils.tableid=getIntent().getIntExtra("tid",0);


        // Enter, the Done action and the Next action all trigger the employee name lookup. A blank
        // ID only shows an error. Returning false leaves the event unconsumed, so the keyboard's
        // default handling of the action still runs.
        et_empid.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((event!=null&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER))||(actionId == EditorInfo.IME_ACTION_DONE) || (actionId==EditorInfo.IME_ACTION_NEXT)) {
                    if (et_empid.getText().toString().trim().length() != 0) {
                        getEmpName(et_empid.getText().toString().trim());
                    } else {
                        et_empid.setError("Enter valid ID ");
                        et_empid.requestFocus();
                    }

                }
                return false;
            }
        });

        // Same trigger rules as the employee ID field, but here a non-blank phone starts a
        // customer lookup. That lookup may fill the whole form and switch the button to UPDATE.
        et_phno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((event!=null&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER))||(actionId == EditorInfo.IME_ACTION_DONE) || (actionId==EditorInfo.IME_ACTION_NEXT)) {
                    if (et_phno.getText().toString().trim().length() != 0) {
                        getCustomerDetails(et_phno.getText().toString().trim());
                    } else {
                        et_phno.setError("Enter phone no");
                        et_phno.requestFocus();
                    }

                }
                return false;
            }
        });
        // The saved delivery addresses are listed as soon as the screen opens, from SQLite or from
        // the server depending on the stored mode.
        fetchAddress();
    }

    /**
     * Fills tv_emp_name from the ID. onSave and onSelect refuse to proceed while that label is
     * empty, so a successful lookup is needed before the form can leave. Online, nothing happens
     * when checkSQLCredentials returns false.
     */
    private void getEmpName(String val) {
        SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isonline = prefs.getBoolean("isOnline", false);
        if (!isonline) {
            SqliteOperations sh = new SqliteOperations(getApplicationContext());
            String empnme = sh.getEmployeename(val);
            // An empty name from SQLite is treated as an unknown ID, so the error goes on the ID
            // field instead of the label.
            if (empnme.trim().length() != 0) {
                tv_emp_name.setText(empnme);
                // On success, focus moves to the button and the keyboard is hidden, so the next
                // Enter press goes to saving rather than to the field.
                save.requestFocus();
                inputManager.hideSoftInputFromWindow(ll_rv.getWindowToken(), 0);
            } else {
                et_empid.setError("Enter valid ID ");
                et_empid.requestFocus();
            }
        } else {
            boolean dbstatus = checkSQLCredentials();
            if (dbstatus) {
                GetEmpName ge = new GetEmpName(val);
                ge.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

    }

    /**
     * Offline, the result is applied at once. Online, GetCustomer applies the same two outcomes in
     * onPostExecute, and only if the query ran.
     */
    private void getCustomerDetails(String val) {
        SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isonline = prefs.getBoolean("isOnline", false);
        if (!isonline) {
            SqliteOperations sh = new SqliteOperations(getApplicationContext());
            AddressModel am = sh.getCustomer(val);
            // Null means no stored customer for this phone. The update key of any customer loaded
            // before is dropped, focus moves to the address so a new one can be entered, and the
            // button shows SAVE.
            if (am != null) {
                setvalues(am);
            }else{
                loadedPhone="";
                save.setText("SAVE");
                et_addr.requestFocus();
            }

        } else {
            boolean dbstatus = checkSQLCredentials();
            if (dbstatus) {
                GetCustomer gc = new GetCustomer(val);
                gc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            }
        }
    }

    /**
     * Returns true only when the "connected" flag in the "SQL" preferences is set. In that case it
     * also copies server, port, database, user and password into PosUtils statics, using the
     * defaults shown for any missing key. Every online path calls it first and skips its task when
     * it returns false.
     */
    private boolean checkSQLCredentials() {
        boolean status=false;
        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        boolean sqlconnected = prefs.getBoolean("connected", false);
        if (sqlconnected) {
            PosUtils.ip = prefs.getString("serverIp", "192.168.0.50");
            PosUtils.port = prefs.getString("portno", "1433");
            PosUtils.db = prefs.getString("database", "POSCAFE");
            PosUtils.un = prefs.getString("user", "sa");
            PosUtils.password = prefs.getString("pass", "");
            status=true;
        }
        return status;
    }

    /**
     * Offline, the list comes straight from SQLite. Online, GetAddress loads it and passes it to
     * setRv_reports when its query ran.
     */
    private void fetchAddress() {
        SharedPreferences prefs= getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isonline=prefs.getBoolean("isOnline",false);
        if(!isonline){
            SqliteOperations sh = new SqliteOperations(getApplicationContext());
            ArrayList<AddressModel> addresslist = sh.getCustomerAddress();
            setRv_reports(addresslist);
        }else {
            boolean dbstatus=checkSQLCredentials();
            if(dbstatus) {
                GetAddress ga = new GetAddress();
                ga.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * A null list is ignored, so the old adapter stays. Each non-null list gets a fresh adapter,
     * layout manager and animator with one-second add and remove animations.
     */
    private void setRv_reports(ArrayList<AddressModel> addresslist) {
        if (addresslist != null) {
            AddressRecyclerAdapter adapter = new AddressRecyclerAdapter(getApplicationContext(), addresslist);
            rv_customers.setAdapter(adapter);
            rv_customers.setLayoutManager(new LinearLayoutManager(ll_rv.getContext()));
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setAddDuration(1000);
            itemAnimator.setRemoveDuration(1000);
            rv_customers.setItemAnimator(itemAnimator);
            // Tapping a row loads it the same way as a phone lookup. It fills the fields, resolves
            // the employee name and sets loadedPhone so that Save updates that row.
            adapter.setOnDataChangeListener(new AddressRecyclerAdapter.OnDataChangeListener() {
                @Override
                public void onDataChanged(AddressModel om) {
                    et_name.setText(om.getName());
                    et_addr.setText(om.getAddr());
                    et_phno.setText(om.getPhone());
                    et_empid.setText("" + om.getDelivery());
                    // This lookup is needed because tv_emp_name is not part of the row, and onSave
                    // checks it.
                    getEmpName("" + om.getDelivery());
                    loadedPhone = om.getPhone();
                    save.setText("UPDATE");

                }
            });
        }
    }

    /**
     * Shared by both the offline and online phone lookups. It fills the form, starts the employee
     * name lookup, which may be asynchronous, and switches the button to UPDATE.
     */
    private void setvalues(AddressModel am){
        phonefound = true;
        prevphone=am.getPhone();
        et_name.setText(am.getName());
        et_addr.setText(am.getAddr());
        et_phno.setText(am.getPhone());
        et_empid.setText("" + am.getDelivery());
        getEmpName("" + am.getDelivery());
        // The loaded phone becomes the update key until onClear or a lookup of an unknown phone
        // resets it, or a new record is loaded.
        loadedPhone = am.getPhone();
        save.setText("UPDATE");
        // The focus move goes through an AsyncTask, so it lands in a later main-thread callback,
        // after the text changes above.
        GetFocus gf=new GetFocus();
        gf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Checks run in a fixed order. A fully empty form gets a toast. Otherwise the first empty
     * field of name, phone, address, ID and employee name gets the error and the focus.
     */
    public void onSave(View v) {
        if (et_name.getText().length() == 0 && et_phno.getText().length() == 0 && et_addr.getText().length() == 0 && et_empid.getText().length() == 0 && tv_emp_name.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), "Fields Should not be Empty", Toast.LENGTH_SHORT).show();
        } else if (et_name.getText().length() == 0) {
            et_name.setError("Enter Name ");
            et_name.requestFocus();
        } else if (et_phno.getText().length() == 0) {
            et_phno.setError("Enter Phone Number ");
            et_phno.requestFocus();
        } else if (et_addr.getText().length() == 0) {
            et_addr.setError("Enter Address ");
            et_addr.requestFocus();
        }
        else if (et_empid.getText().length() == 0) {
            et_empid.setError("Enter Id ");
            et_empid.requestFocus();
        }else if (tv_emp_name.getText().length() == 0) {
            et_empid.setError("Enter Id ");
            et_empid.requestFocus();
        } else {
            AddressModel am = new AddressModel();
            am.setName(et_name.getText().toString());
            am.setPhone(et_phno.getText().toString());
            am.setAddr(et_addr.getText().toString());
            // The ID text is parsed into the integer delivery field, so its content must be a
            // plain whole number.
            am.setDelivery(Integer.parseInt(et_empid.getText().toString()));
            // Set before both branches so the next screen finds the address whether or not an
            // update ran first.
            PosUtils.selectedAddress=am;
            // A non-empty loadedPhone means a record was loaded, either by phone lookup or by picking
            // from the list, so Save updates it. Otherwise the form is only handed on as a new
            // address.
            if(!loadedPhone.equals("")){
                updateAddress(am);
            }else {
                Intent intent = new Intent(getApplicationContext(), RestaurantActivity.class);
                intent.putExtra("tsubno", tableno);
                intent.putExtra("frmdel", 916);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Offline, SQLite is updated under loadedPhone and the screen moves on at once. Online, the
     * screen moves on only from UpdateAddress.onPostExecute, after a successful update. When
     * credentials are missing, it stays on this screen.
     */
    private void updateAddress(AddressModel am) {
        SharedPreferences prefs= getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isonline=prefs.getBoolean("isOnline",false);
        if(!isonline){
            SqliteOperations sh =new SqliteOperations(getApplicationContext());
            sh.updateAddress(loadedPhone,am);
            Intent intent=new Intent(getApplicationContext(),RestaurantActivity.class);
            intent.putExtra("tsubno",tableno);
            intent.putExtra("frmdel",916);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else {
            boolean dbstatus=checkSQLCredentials();
            if(dbstatus) {
                UpdateAddress ua = new UpdateAddress(am);
                ua.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * Same validation as onSave, but it always hands the form on without updating, even when a
     * loaded record is shown as UPDATE.
     */
    public void onSelect(View v) {
        if (et_name.getText().length() == 0 && et_phno.getText().length() == 0 && et_addr.getText().length() == 0 && et_empid.getText().length() == 0 && tv_emp_name.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), "Fields Should not be Empty", Toast.LENGTH_SHORT).show();
        } else if (et_name.getText().length() == 0) {
            et_name.setError("Enter Name ");
            et_name.requestFocus();
        } else if (et_phno.getText().length() == 0) {
            et_phno.setError("Enter Phone Number ");
            et_phno.requestFocus();
        } else if (et_addr.getText().length() == 0) {
            et_addr.setError("Enter Address ");
            et_addr.requestFocus();
        }
        else if (et_empid.getText().length() == 0) {
            et_empid.setError("Enter Id ");
            et_empid.requestFocus();
        }else if (tv_emp_name.getText().length() == 0) {
            et_empid.setError("Enter Id ");
            et_empid.requestFocus();
        } else {
            AddressModel am = new AddressModel();
            am.setName(et_name.getText().toString());
            am.setPhone(et_phno.getText().toString());
            am.setAddr(et_addr.getText().toString());
            am.setDelivery(Integer.parseInt(et_empid.getText().toString()));
            PosUtils.selectedAddress=am;
            Intent intent=new Intent(getApplicationContext(),RestaurantActivity.class);
            intent.putExtra("tsubno",tableno);
            intent.putExtra("frmdel",916);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        }
    }


    /**
     * The empty body disables the back button, so onClose is the way out of this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Clears the fields, their errors, the phone-lookup flags and the update key.
     */
    public void onClear(View v){
        et_empid.setText("");
        et_empid.setError(null);
        et_name.setText("");
        et_name.setError(null);
        et_phno.setText("");
        et_phno.setError(null);
        et_addr.setText("");
        et_addr.setError(null);
        tv_emp_name.setText("");
        prevphone="";
        phonefound=false;
        loadedPhone="";
        save.setText("SAVE");
    }

    /**
     * The prompt says "Exit Without Saving" when any of the four input fields holds text, and a
     * plain exit question otherwise. YES opens StoreTablesActivity and finishes. NO only closes
     * the dialog.
     */
    public void onClose(View v){
        String message="Are You Sure To Exit";
        if (et_name.getText().length() != 0 || et_phno.getText().length() != 0 || et_addr.getText().length() != 0 || et_empid.getText().length() != 0) {
            message="Exit Without Saving";
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Exit Activity");

        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(getApplicationContext(),StoreTablesActivity.class);
                startActivity(intent);
                finish();


            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();

    }

    /**
     * Looks up an employee name for the online mode. The progress bar shows while the query runs,
     * and a successful result is written to tv_emp_name on the main thread.
     */
    public class GetEmpName extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String emp_name="";
        String val="0";
        public GetEmpName(String val){
            this.val=val;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            // Making the bar clickable lets it take touches while it is visible in front of the
            // form.
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {

            pbbar.setVisibility(View.GONE);
            // isSuccess is false when the connection is null or the query throws. In that case
            // only the bar is hidden and the label keeps its old text.
            if (isSuccess) {
                tv_emp_name.setText(emp_name);
                save.requestFocus();
                inputManager.hideSoftInputFromWindow(ll_rv.getWindowToken(), 0);

            }

        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con = connectionClass.CONN()) {

                // A null connection leaves isSuccess false, and nothing is queried.
                if (con == null) {
                } else {
                    String query = "select name from Pnationality where id = ?";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, val);
                    ResultSet rs = ps.executeQuery();
                    // If several rows match, the last one read wins. No match still sets
                    // isSuccess, so the label is set to an empty string and Save stays blocked.
                    while (rs.next()){
                        emp_name=rs.getString(1);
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
     * Looks up the customer for an entered phone in PSalesMaster for the online mode. Its result
     * is applied by setvalues, or the form is reset for a new entry, just like the offline lookup.
     */
    public class GetCustomer extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        AddressModel am;
        String pval="";

        public GetCustomer(String phne){
            this.pval=phne;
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
            if (isSuccess) {
                // No row leaves am null. This is handled like the offline miss: the update key is
                // cleared and focus moves to the address.
                if(am!=null){
                    setvalues(am);
                }else{
                    loadedPhone="";
                    save.setText("SAVE");
                    et_addr.requestFocus();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    // Matches phone numbers ending with the entered digits
                    String query = "select Name,Address,PhoneNo,Delivery from PSalesMaster where PhoneNo like ? group by Name,PhoneNo,Address,Delivery";
                    PreparedStatement ps = con.prepareStatement(query);
                    // For example, entering 4567 binds "%4567", which matches 0123-4567 and also
                    // 9994567.
                    ps.setString(1, "%" + pval);
                    ResultSet rs = ps.executeQuery();
                    // With several matching rows, each one replaces am, so the last row read is
                    // loaded.
                    while (rs.next()) {
                        am = new AddressModel();
                        am.setName(rs.getString(1));
                        am.setPhone(rs.getString(3));
                        am.setAddr(rs.getString(2));
                        am.setDelivery(rs.getInt(4));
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
     * Loads the grouped delivery customers from PSalesMaster for the list in the online mode.
     */
    public class GetAddress extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        ArrayList<AddressModel> AddressList;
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
                setRv_reports(AddressList);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    // Delivery!=0 keeps only sales with a delivery employee. The grouping
                    // collapses repeated sales with the same name, phone, address and employee
                    // into one row.
                    String query = "select Name,Address,PhoneNo,Delivery from PSalesMaster where Delivery!=0 group by Name,PhoneNo,Address,Delivery";
                    // The list is created only after a connection exists. A null connection leaves
                    // it null and isSuccess false, so setRv_reports is not called.
                    AddressList=new ArrayList<>();
                    PreparedStatement ps = con.prepareStatement(query);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()){
                        AddressModel am =new AddressModel();
                        am.setName(rs.getString(1));
                        am.setPhone(rs.getString(3));
                        am.setAddr(rs.getString(2));
                        am.setDelivery(rs.getInt(4));

                        AddressList.add(am);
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
     * Writes the edited form over the loaded customer's sales rows in the online mode, then moves
     * on to RestaurantActivity once the update has run.
     */
    public class UpdateAddress extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        AddressModel am;
        public UpdateAddress(AddressModel am){
            this.am=am;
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
            // The screen stays put if the update threw or the connection was null. Only the
            // progress bar is hidden.
            if (isSuccess) {
                Intent intent=new Intent(getApplicationContext(),RestaurantActivity.class);
                intent.putExtra("tsubno",tableno);
                intent.putExtra("frmdel",916);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    // Unlike the LIKE lookup in GetCustomer, this matches the phone exactly. It
                    // changes every PSalesMaster row that holds that phone.
                    String query = "update PSalesMaster set Name=?,Address=?,PhoneNo=?,Delivery=? where PhoneNo = ?";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, am.getName());
                    ps.setString(2, am.getAddr());
                    ps.setString(3, am.getPhone());
                    ps.setInt(4, am.getDelivery());
                    // loadedPhone is read from the activity when the task runs. It holds the phone of
                    // the record that was loaded, so a changed phone field renames that number
                    // rather than missing the row.
                    ps.setString(5, loadedPhone);
                    ps.executeUpdate();
                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }

    // Moves focus and cursor to the end of the phone field once pending UI updates have run
    public class GetFocus extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {
        }

        /**
         * onPostExecute always runs on the main thread after doInBackground, which gives the delay
         * the focus change needs.
         */
        @Override
        protected void onPostExecute(String r) {
            if(isSuccess) {
                // The cursor goes after the last character. For a ten-digit phone, the selection
                // is set to position 10.
                int pos=et_phno.getText().length();
                et_phno.setSelection(pos);
                et_phno.requestFocus();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            isSuccess = true;
            return z;
        }
    }
}
