/*
 * Android screen for adding, renaming and deleting employee names. On every action it checks the
 * "isOnline" flag in the "serverType" preferences to choose between local SQLite through
 * SqliteOperations and the remote table Pnationality over JDBC. The Save and Edit button labels
 * hold the mode: "SAVE"/"UPDATE" and "EDIT"/"CLOSE EDIT". update_views switches them, and addUser
 * and onEdit read them back. In edit mode, picking a name from the autocomplete box sets
 * selectedEmpId, and update and delete act on that id. Remote work runs in AsyncTask subclasses on
 * the thread pool, each preceded by checkSQLCredentials, which loads the connection settings into
 * PosUtils statics; the tasks query in doInBackground and update the form in onPostExecute.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dortaro.adapter.CustomStringAdapter;
import com.dortaro.model.AcUserModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.PosUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class EmployeeMasterActivity extends AppCompatActivity {

    EditText et_emp_id, et_emp_name;
    AutoCompleteTextView userSearch;
    Button Save, Edit, Del, Clear, Close;
    LinearLayout ll;
    RelativeLayout rl;
    ProgressBar pbbar;
    /**
     * Opens the JDBC connection for every background task; when CONN() returns null a task skips
     * its query, leaves isSuccess false, and its onPostExecute only hides the progress bar.
     */
    ConnectionClass connectionClass;

    /**
     * Mirrors the Edit button label; clearData branches on it to decide between reloading the name
     * list and fetching the next id.
     */
    boolean editMode = false;
    /**
     * Id of the employee picked from the search box. 0 means nothing is picked, and both update
     * and delete refuse to run with 0; clearData resets it.
     */
    int selectedEmpId = 0;
    InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_master);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        connectionClass = new ConnectionClass();
        et_emp_id = (EditText) findViewById(R.id.et_empID);
        et_emp_name = (EditText) findViewById(R.id.et_e_name);

        ll = (LinearLayout) findViewById(R.id.ll_head);
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        rl = (RelativeLayout) findViewById(R.id.rl_rl);
        Save = (Button) findViewById(R.id.bt_save);
        Edit = (Button) findViewById(R.id.bt_edit);
        Del = (Button) findViewById(R.id.bt_del);
        Clear = (Button) findViewById(R.id.bt_clear);
        Close = (Button) findViewById(R.id.bt_close);

        userSearch = (AutoCompleteTextView) findViewById(R.id.auto_e_name);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Tapping the background layout dismisses the soft keyboard, so the user can close it
        // without leaving the form.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
            }
        });
        // The screen opens in add mode, so the id field is filled with the next free id straight
        // away.
        setEmpId();
    }

    private void setEmpId() // database getting the next employee id
    {
        // Offline, the id comes from SQLite synchronously. Online, it arrives later in
        // GetEmpID.onPostExecute. With no saved connection nothing happens and the id field keeps
        // its old text.
        boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
        if (!isonline) {
            et_emp_id.setText("" + new SqliteOperations(getApplicationContext()).getEmpId());
            et_emp_name.requestFocus();
        } else {
            if (checkSQLCredentials()) {
                GetEmpID getEmpID = new GetEmpID();
                getEmpID.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    private void update_views(boolean emode) // For Edit Mode
    {
        // Entering edit mode enables Delete, shows the search box and loads its suggestions; both
        // branches end in clearData so no half-edited data crosses the mode switch.
        if (emode) {
            Del.setEnabled(true);
            Del.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_orderbtn));
            Edit.setText("CLOSE EDIT");
            Save.setText("UPDATE");
            userSearch.setVisibility(View.VISIBLE);

            setUserSearch();
            clearData();
        } else {
            Del.setEnabled(false);
            Del.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_repbtn));
            Edit.setText("EDIT");
            Save.setText("SAVE");
            userSearch.setVisibility(View.GONE);

            clearData();
        }
    }

    private void setUserSearch() // autocomplete user search
    {
        // Offline the suggestions are bound at once; online they are bound by
        // GetAllUsers.onPostExecute once the names arrive.
        boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
        if (!isonline) {
            ArrayList<String> empNames = new SqliteOperations(getApplicationContext()).getEmployees();
            bindUserSearch(empNames);
        } else {
            if (checkSQLCredentials()) {
                GetAllUsers getAllUsers = new GetAllUsers();
                getAllUsers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    private void bindUserSearch(ArrayList<String> empNames) {
        // A null or empty list leaves the box's current adapter and click listener in place, so
        // old suggestions stay visible.
        if (empNames != null && empNames.size() > 0) {
            CustomStringAdapter empAdapter = new CustomStringAdapter(this, R.layout.activity_user_mange, R.id.lbl_name, empNames);
            // Threshold 1 makes suggestions appear after the first typed character.
            userSearch.setThreshold(1);
            userSearch.setAdapter(empAdapter);

            userSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is the display string of the picked suggestion, which is the
                    // employee name itself.
                    String val = parent.getAdapter().getItem(position).toString();
                    boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
                    if (!isonline) {
                        // getEmpDet's result is read as the employee id, with 0 taken as no match,
                        // in which case the form stays unchanged.
                        selectedEmpId = new SqliteOperations(getApplicationContext()).getEmpDet(val);
                        if (selectedEmpId != 0) {
                            inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                            et_emp_id.setText("" + selectedEmpId);
                            et_emp_name.setText(val);
                            userSearch.setText("");
                            userSearch.requestFocus();
                        }
                    } else {
                        if (checkSQLCredentials()) {
                            // Online, selectedEmpId is set in the background and the form is filled in
                            // onPostExecute.
                            GetUserbyName ubn = new GetUserbyName(val);
                            ubn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                }
            });
        }
    }

    public void addUser(View v) // save button click
    {
        // The empty check runs on the raw text, before trimming.
        if (et_emp_name.getText().length() == 0) {
            et_emp_name.setError("Enter Employee Name");
        } else {
            String username = et_emp_name.getText().toString().trim();
            boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
            if (!isonline) {
                // The Save button label decides between insert and update; update_views sets it.
                if (Save.getText().toString().equalsIgnoreCase("SAVE")) {

                    // insertEmployee's result is read as 0 for a new row added and non-zero for a
                    // name that already exists.
                    int userid = new SqliteOperations(getApplicationContext()).insertEmployee(username);
                    if (userid == 0) {
                        alertMessage("SUCCESS", "Employee Added Successfully");
                        clearData();
                    } else {
                        alertMessageForUserExist("Failed", "Employee Already exist");
                    }

                } else if (Save.getText().toString().equalsIgnoreCase("UPDATE")) {

                    if (et_emp_name.getText().length() == 0) {
                        et_emp_name.setError("Enter Valid Name");
                    } else {
                        // An update needs an employee picked from the search box first, since the
                        // rename is keyed by that id.
                        if (selectedEmpId != 0) {

                            // updateEmp's result follows the same rule as insertEmployee: 0 means
                            // renamed, non-zero means another employee already has the name.
                            int uid = new SqliteOperations(getApplicationContext()).updateEmp(username, selectedEmpId);
                            if (uid == 0) {
                                alertMessage("SUCCESS", "Employee details Updated Successfully");
                                clearData();
                            } else {
                                alertMessageForUserExist("Failed", "Employee Already exist");
                            }

                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("Update Failed");
                            alertDialog.setMessage("Please Search and select a valid Employee");
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                            // The form is cleared right after the dialog is shown; show() does not
                            // wait for OK.
                            clearData();
                        }
                    }

                }
            } else {
                if (Save.getText().toString().equalsIgnoreCase("SAVE")) {
                    // For an insert the model carries only the name; AcUserInsert works out the
                    // new id on the server.
                    AcUserModel aum = new AcUserModel();
                    aum.setUsername(username);
                    if (checkSQLCredentials()) {
                        AcUserInsert aui = new AcUserInsert(aum, false);
                        aui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                } else if (Save.getText().toString().equalsIgnoreCase("UPDATE")) {
                    if (et_emp_name.getText().length() == 0) {
                        et_emp_name.setError("Enter Name ");
                        et_emp_name.requestFocus();
                    } else {
                        if (selectedEmpId != 0) {
                            AcUserModel aum = new AcUserModel();
                            // The update carries the picked id so the server can skip that row
                            // when looking for duplicate names.
                            aum.setUseriD(selectedEmpId);
                            aum.setUsername(username);

                            if (checkSQLCredentials()) {
                                AcUserInsert aui = new AcUserInsert(aum, true);
                                aui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            }
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("Update Failed");
                            alertDialog.setMessage("Please Search and select a valid Employee");
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                            clearData();
                        }
                    }
                }
            }
        }
    }

    public void onEdit(View v) // Edit Button Click
    {
        // Labels are compared without case, matching the text update_views writes.
        if (Edit.getText().toString().equalsIgnoreCase("EDIT")) {
            // editMode must be set before update_views, because the clearData call inside it
            // branches on editMode.
            editMode = true;
            update_views(true);
        } else if (Edit.getText().toString().equalsIgnoreCase("CLOSE EDIT")) {
            editMode = false;
            update_views(false);
        }
    }

    /**
     * Returns true only when the "SQL" preferences mark a saved connection. In that case it copies
     * server, port, database, user and password into the static fields of PosUtils before any task
     * opens a connection. On false, callers skip the remote action with no message.
     */
    private boolean checkSQLCredentials() {
        boolean status = false;
        SharedPreferences prefs = getSharedPreferences("SQL", Context.MODE_PRIVATE);
        boolean con_status = prefs.getBoolean("connected", false);
        if (con_status) {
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
     * Resetting selectedEmpId forces a fresh pick before the next update or delete. In edit mode the
     * suggestion list is reloaded so added, renamed or deleted names show up. Otherwise the next
     * id is fetched.
     */
    private void clearData() // clear data from the form
    {
        et_emp_name.setText("");
        et_emp_name.setError(null);
        selectedEmpId = 0;
        if (editMode) {
            setUserSearch();
            userSearch.requestFocus();
        } else {
            setEmpId();
            et_emp_name.requestFocus();
        }
    }

    public void onClear(View v) // Clear Button Click
    {
        // The form counts as empty only when both the name field and the search box are empty; the
        // id field is ignored.
        if (et_emp_name.getText().length() == 0 && userSearch.getText().length() == 0) {
            alertMessage("", "Already Cleared");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Clear Form");
            alertDialog.setMessage("Are you Sure to Clear All");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearData();
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    public void onClose(View v) // close button click
    {
        String message = "Are You Sure To Exit";
        // The warning is sharper when a name has been typed but may not be saved.
        if (et_emp_name.getText().length() != 0) {
            message = "Exit Without Saving";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaving returns to MastersActivity and finishes this screen so it is not kept on
                // the back stack.
                Intent intent = new Intent(getApplicationContext(), MastersActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void onDel(View v) {
        // selectedEmpId is non-zero only after an employee has been picked from the search box.
        if (selectedEmpId != 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(EmployeeMasterActivity.this);
            alertDialog.setTitle("Delete Employee");
            alertDialog.setMessage("Delete Selected Employee");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The mode is read again when YES is tapped, not when the dialog was built.
                    boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
                    if (!isonline) {
                        // Offline, success is reported as soon as deleteEmp returns, and the list
                        // is reloaded so the removed name drops out of the suggestions.
                        new SqliteOperations(getApplicationContext()).deleteEmp(selectedEmpId);
                        alertMessage("Success", "Employee Deletion was successful");
                        clearData();
                        setUserSearch();
                    } else {
                        if (checkSQLCredentials()) {
                            // The id is passed in now, so a later clearData that resets
                            // selectedEmpId does not change which row is deleted.
                            DelUserbyId dubi = new DelUserbyId(selectedEmpId);
                            dubi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {
            alertMessage("Operation Failed", "Please Select a Employee To Delete");
        }
    }

    /**
     * The back key is ignored; onClose, with its confirmation dialog, is the exit this screen
     * provides.
     */
    @Override
    public void onBackPressed() {
    }

    private void alertMessage(String title, String message) {
        // An empty title, as onClear passes, becomes "Message".
        title = (title.equals("") || title == null) ? "Message" : title;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Same dialog as alertMessage, but OK selects all the name text and refocuses it so the user
     * can retype a clashing name.
     */
    private void alertMessageForUserExist(String title, String message) {
        title = (title.equals("") || title == null) ? "Message" : title;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                et_emp_name.setSelectAllOnFocus(true);
                et_emp_name.requestFocus();
            }
        });
        alertDialog.show();
    }

    /**
     * Fetches the next id for add mode as one more than the largest id in Pnationality. For
     * example ids 1, 4 and 7 give 8, and an empty table gives 1 because ISNULL turns the missing
     * max into 0.
     */
    public class GetEmpID extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * z holds the exception text on failure; onPostExecute ignores it and only checks
         * isSuccess.
         */
        Boolean isSuccess = false;
        int nextEmpId = 0;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            // A clickable progress bar brought to the front takes taps over its area, so those
            // taps do not reach the views underneath while a query runs.
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                // On failure the id field keeps its previous value.
                et_emp_id.setText("" + nextEmpId);
                et_emp_name.requestFocus();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    String query = "select ISNULL(max(id),0)+1 as Id from Pnationality";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    // The query returns one row, so the loop reads a single value.
                    while (rs.next()) {
                        nextEmpId = rs.getInt(1);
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
     * Looks up the id for a chosen name and writes it to selectedEmpId from the background thread. If
     * several rows share the name the last one wins. If none matches, selectedEmpId keeps its previous
     * value.
     */
    public class GetUserbyName extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String empName;

        public GetUserbyName(String empName) {
            this.empName = empName;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            // The progress bar is hidden whether or not the lookup worked.
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                if (selectedEmpId != 0) {
                    inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                    et_emp_id.setText("" + selectedEmpId);
                    et_emp_name.setText(this.empName);
                    userSearch.setText("");
                    userSearch.requestFocus();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    // The name is bound as a parameter, so quotes in it need no escaping.
                    String query = "select * from Pnationality where name = ?";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, this.empName);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        selectedEmpId = rs.getInt("id");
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
     * Loads every employee name from Pnationality as suggestions for the search box.
     */
    public class GetAllUsers extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        ArrayList<String> users;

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
                bindUserSearch(users);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    String query = "select name from Pnationality";
                    PreparedStatement ps = con.prepareStatement(query);
                    ResultSet rs = ps.executeQuery();
                    // The list is created only once the query succeeds; if no connection opened,
                    // users stays null, but onPostExecute binds only on success.
                    users = new ArrayList<String>();
                    while (rs.next()) {
                        users.add(rs.getString(1));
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
     * Saves one employee remotely. With editFlag false it inserts a new name, and with editFlag
     * true it renames the row whose id the model carries. userid records the id of a clashing row,
     * so 0 means no clash and the write was made.
     */
    public class AcUserInsert extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        AcUserModel acm;
        int userid = 0;
        boolean editFlag = false;


        public AcUserInsert(AcUserModel acm, boolean editFlag) {
            this.acm = acm;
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
            // Nothing is shown when the connection or query fails; the progress bar just
            // disappears.
            if (isSuccess) {
                if (!editFlag) {
                    if (userid == 0) {
                        alertMessage("SUCCESS", "Employee Added Successfully");
                        clearData();
                    } else {
                        alertMessageForUserExist("Failed", "Employee Already exist");
                    }
                } else {
                    if (userid == 0) {
                        alertMessage("SUCCESS", "Employee details Updated Successfully");
                        clearData();
                    } else {
                        alertMessageForUserExist("Failed", "Employee Already exist");
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // userid starts at 0 so that only a row found by the clash query makes it non-zero.
            userid = 0;
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    if (!editFlag) {
                        String query = "select id from Pnationality where name = ?";
                        PreparedStatement pssel = con.prepareStatement(query);
                        pssel.setString(1, acm.getUsername());
                        ResultSet rs = pssel.executeQuery();
                        // If several rows share the name, the last id read is kept; any match
                        // makes userid non-zero.
                        while (rs.next()) {
                            userid = rs.getInt(1);
                        }
                        if (userid == 0) {
                            int uid = 0;
                            // The new id is one more than the current largest. For example with a
                            // largest id of 12 the new row gets 13, and an empty table gives 1.
                            PreparedStatement psid = con.prepareStatement("select ISNULL(max(id),0)+1 AS UID from Pnationality");
                            ResultSet rsid = psid.executeQuery();
                            while (rsid.next()) {
                                uid = rsid.getInt(1);
                            }
                            // VALUES lists no column names, so it relies on the table's columns
                            // being exactly the id followed by the name.
                            String insquery = "INSERT INTO Pnationality VALUES (" + uid + ",?)";
                            PreparedStatement ps = con.prepareStatement(insquery);
                            ps.setString(1, acm.getUsername());
                            ps.executeUpdate();
                        }
                    } else {
                        // Excluding the edited row lets an employee keep its own name. For
                        // example, renaming id 5 to a name that id 9 already has yields userid 9,
                        // so no update runs.
                        String selquery = "select id from Pnationality where id !=" + acm.getUseriD() + " and name = ?";

                        PreparedStatement ps = con.prepareStatement(selquery);
                        ps.setString(1, acm.getUsername());
                        ResultSet rs = ps.executeQuery();
                        while (rs.next()) {
                            userid = rs.getInt(1);
                        }
                        if (userid == 0) {
                            String query = "update Pnationality set name = ? where id = " + acm.getUseriD();
                            PreparedStatement psupdate = con.prepareStatement(query);
                            psupdate.setString(1, acm.getUsername());
                            psupdate.executeUpdate();
                        }
                    }
                    // isSuccess is set even when a clash blocked the write; onPostExecute tells
                    // the two cases apart by userid.
                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * Deletes one employee row by id on the server.
     */
    public class DelUserbyId extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        int empId;

        public DelUserbyId(int empId) {
            this.empId = empId;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            // Success is reported whenever the statement ran without an exception, whatever the
            // number of rows removed.
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                alertMessage("Success", "Employee Deletion was successful");
                clearData();
                // The name list is reloaded after clearing so the removed name disappears from the
                // suggestions.
                setUserSearch();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    String query = "delete from Pnationality where id = " + this.empId;
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.executeUpdate();
                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }

    public class GetFocus extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                et_emp_name.setError("Employee Does Not Exist");
                et_emp_name.setSelectAllOnFocus(true);
                et_emp_name.requestFocus();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            isSuccess = true;
            z = "d";
            return z;
        }
    }

}
