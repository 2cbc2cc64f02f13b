/*
 * Lets the user add user accounts, rename them, change their passwords and delete them. On each
 * action, the isOnline flag in the serverType preferences decides whether this goes to a local
 * SQLite store or to a remote SQL server over JDBC. The Edit button switches between add mode and
 * edit mode by relabelling the buttons, and addUser reads the Save label to choose insert or
 * update. In edit mode a name picked from the autocomplete box loads that record into umedit.
 * Update and delete then act on umedit's ID, and clearData resets it to null. Remote work runs in
 * AsyncTask subclasses that show the progress bar, query on a pool thread and report back on the
 * UI thread.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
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
import android.widget.Toast;

import com.dortaro.adapter.CustomStringAdapter;
import com.dortaro.model.AcUserModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.PosUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class UserMangeActivity extends AppCompatActivity {
    EditText et_user,et_password,et_confirm_pass,et_cur_password;
    LinearLayout ll,ll_curpass;
    AutoCompleteTextView userSearch;
    ProgressBar pbbar;
    RelativeLayout rl;
    ConnectionClass connectionClass;
    InputMethodManager inputManager;
    Button Save,Edit,Del,Clear,Close;
    /**
     * Tracks the Edit button label and is true after entering edit mode. clearData reads it to
     * decide whether to reload the name list and focus the search box, or to focus the username
     * field.
     */
    boolean editMode=false;
    /**
     * The user record selected in edit mode, filled by a local lookup or by GetUserbyName. Null
     * means nothing is selected: update then shows an error dialog and delete refuses. clearData
     * resets it.
     */
    AcUserModel umedit=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mange);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        connectionClass = new ConnectionClass();
        et_user = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_u_password);
        et_confirm_pass = (EditText) findViewById(R.id.et_conf_password);
        et_cur_password = (EditText) findViewById(R.id.et_cur_password);
        ll = (LinearLayout) findViewById(R.id.ll_head);
        ll_curpass=(LinearLayout)findViewById(R.id.ll_curpass);
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        rl=(RelativeLayout)findViewById(R.id.rl_rl);
        Save =(Button)findViewById(R.id.bt_save);
        Edit=(Button)findViewById(R.id.bt_edit);
        Del=(Button)findViewById(R.id.bt_del);
        Clear=(Button)findViewById(R.id.bt_clear);
        Close=(Button)findViewById(R.id.bt_close);
        userSearch=(AutoCompleteTextView)findViewById(R.id.auto_u_name);
        // Every handler here hides the keyboard against the window token of the ll view.
        inputManager = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        // Tapping the surrounding layout hides the soft keyboard.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
            }
        });
    }
    /**
     * Switches the form between edit mode (emode true) and add mode. It changes the button labels,
     * the Delete button's state and background, the password hint, and whether the
     * current-password row and the search box are visible. The Save label set here is what addUser
     * later tests to choose insert or update. Both branches end with clearData, so switching modes
     * discards any typed input and the selected user.
     */
    private void update_views(boolean emode)
    {
        if(emode){
            Del.setEnabled(true);
            Del.setBackground( ContextCompat.getDrawable(this, R.drawable.rounded_orderbtn));
            Edit.setText("CLOSE EDIT");
            Save.setText("UPDATE");
            ll_curpass.setVisibility(View.VISIBLE);
            et_password.setHint("Enter New Password");
            userSearch.setVisibility(View.VISIBLE);
            // Loads the names before clearData runs; clearData, seeing editMode already true,
            // loads them again and focuses the search box.
            setUserSearch();
            clearData();
        }
        else{
            Del.setEnabled(false);
            Del.setBackground( ContextCompat.getDrawable(this, R.drawable.rounded_repbtn));
            Edit.setText("EDIT");
            Save.setText("SAVE");
            ll_curpass.setVisibility(View.GONE);
            et_password.setHint("Enter Password");
            userSearch.setVisibility(View.GONE);
            clearData();
        }

    }
    /**
     * Fills the autocomplete list of user names. Offline, names come from the local SQLite store
     * at once. Online, GetAllUsers fetches them on a pool thread and binds them in its
     * onPostExecute. If the stored SQL settings are not marked connected, nothing is fetched and
     * the current adapter stays.
     */
    private void setUserSearch()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isonline = sharedPreferences.getBoolean("isOnline", false);
        if(!isonline){
            ArrayList<String> userNames = new SqliteOperations(getApplicationContext()).getusers();
            bindUserSearch(userNames);
        }
        else {
            if(checkSQLCredentials()) {
                GetAllUsers getAllUsers = new GetAllUsers();
                getAllUsers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
            }
        }
    }
    /**
     * Attaches names to the search box and sets its pick handler. A null or empty list leaves the
     * box's previous adapter and listener in place. Threshold 1 makes suggestions appear after the
     * first typed character.
     */
    private void bindUserSearch(ArrayList<String> userNames)
    {
        if(userNames!=null&& userNames.size()>0) {
            CustomStringAdapter userAdapter = new CustomStringAdapter(this, R.layout.activity_user_mange, R.id.lbl_name, userNames);
            userSearch.setThreshold(1);
            userSearch.setAdapter(userAdapter);
            userSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The online flag is read again at pick time rather than reused from binding,
                    // so the lookup follows whatever the preference holds when the user chooses.
                    String val = parent.getAdapter().getItem(position).toString();
                    SharedPreferences sharedPreferences = getSharedPreferences("serverType", MODE_PRIVATE);
                    boolean isonline = sharedPreferences.getBoolean("isOnline", false);
                    if(!isonline){
                        // The offline lookup runs synchronously. When a record is found, the
                        // username is filled in, the current-password field is emptied so it must
                        // be typed again, and the search text is cleared. If nothing comes back,
                        // umedit becomes null and the form is left as it is.
                        umedit = new SqliteOperations(getApplicationContext()).getUserDet(val);
                        if(umedit!=null){
                            inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                            et_user.setText(umedit.getUsername());
                            et_cur_password.setText("");
                            userSearch.setText("");
                            userSearch.requestFocus();
                        }
                    }
                    else {
                        if(checkSQLCredentials()) {
                            // Online, GetUserbyName sets umedit on a pool thread and fills the
                            // same fields in its onPostExecute.
                            GetUserbyName getUserbyName = new GetUserbyName(val);
                            getUserbyName.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                }
            });
        }
    }
    /**
     * Click handler for Save/Update. Validation stops at the first failure in this order:
     * username, password and confirm all empty (toast), username empty, password empty, confirm
     * empty, then password and confirm differing after trimming; for example "abc " and "abc"
     * pass. The current password is tested only later, in the update branches.
     */
    public void addUser(View v)
    {
        if(et_user.getText().length()==0&&et_confirm_pass.getText().length()==0&&et_password.getText().length()==0){
            Toast.makeText(getApplicationContext(),"Fields Cannot Be Empty",Toast.LENGTH_SHORT).show();
        }
        else if(et_user.getText().length()==0){
            et_user.setError("Please Enter Name");
            et_user.requestFocus();
        }
        else if(et_password.getText().length()==0){
            et_password.setError("Field is Mandatory");
            et_password.requestFocus();
        }
        else if(et_confirm_pass.getText().length()==0){
            et_confirm_pass.setError("Field is Mandatory");
            et_confirm_pass.requestFocus();
        }
        else if(!(et_password.getText().toString().trim().equals(et_confirm_pass.getText().toString().trim()))) {

            et_password.setError("Passwords Should Match");
            et_password.requestFocus();
        }
        else {
            String username = et_user.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            // The model carries the trimmed username and password and stsdot 0; in the update
            // branches the selected user's ID is added before it is passed on.
            AcUserModel aum = new AcUserModel();
            aum.setPassword(password);
            aum.setUsername(username);
            aum.setStsdot(0);
            SharedPreferences sharedPreferences = getSharedPreferences("serverType", MODE_PRIVATE);
            boolean isonline = sharedPreferences.getBoolean("isOnline", false);
            if(!isonline){
                // The Save button's label, set by update_views, decides between insert and update.
                if(Save.getText().toString().equalsIgnoreCase("SAVE")){
                    int userid=new SqliteOperations(getApplicationContext()).insertUsers(aum);
                    // insertUsers returning 0 is treated as success; any other value is reported
                    // as an existing user.
                    if(userid==0){
                        alertMessage("SUCCESS","User Added Successfully");
                        clearData();
                    }
                    else{
                        alertMessageForUserExist("Failed", "User Already exist");
                    }
                }
                else if(Save.getText().toString().equalsIgnoreCase("UPDATE"))
                {
                    // Reached only after the shared validation has passed, so a missing current
                    // password is reported last.
                    if(et_cur_password.getText().length()==0){
                        et_cur_password.setError("Enter Current Password");
                    }
                    else{
                        // An update needs a user picked from the search box first; otherwise a
                        // dialog asks for one and the form is cleared.
                        if(umedit!=null){
                            // Offline, the typed current password is compared exactly, without
                            // trimming, to the stored one.
                            if(!(et_cur_password.getText().toString().equals(umedit.getPassword())))
                            {
                                et_cur_password.setError("Incorrect Password");
                                et_cur_password.requestFocus();
                            }
                            else if(et_user.getText().toString().equalsIgnoreCase(umedit.getUsername())&&et_password.getText().toString().equals(umedit.getPassword())){
                                et_password.setError("Password is already used");
                                et_password.requestFocus();
                            }
                            else {
                                aum.setUseriD(umedit.getUseriD());
                                // As with insert, 0 means success and any other result is shown as
                                // a name clash.
                                int uid = new SqliteOperations(getApplicationContext()).updateUser(aum);
                                if (uid == 0) {
                                    alertMessage("SUCCESS", "User details Updated Successfully");
                                    clearData();
                                } else {
                                    alertMessageForUserExist("Failed", "User Already exist");
                                }
                            }
                        }
                        else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("Update Failed");
                            alertDialog.setMessage("Please Search and select a valid User");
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
            else {
                // Online insert: AcUserInsert checks the name and inserts on a pool thread, then
                // shows the outcome itself.
                if(Save.getText().toString().equalsIgnoreCase("SAVE")){
                    if(checkSQLCredentials()) {
                        AcUserInsert acUserInsert = new AcUserInsert(aum, false);
                        acUserInsert.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
                else if(Save.getText().toString().equalsIgnoreCase("UPDATE"))
                {
                    if(et_cur_password.getText().length()==0){
                        et_cur_password.setError("Enter Current Password");
                    }
                    else{
                        if(umedit!=null){
                            // Online, both sides are trimmed before comparing, unlike the offline
                            // branch.
                            if(!(et_cur_password.getText().toString().trim().equals(umedit.getPassword().trim())))
                            {
                                et_cur_password.setError("Incorrect Password");
                                et_cur_password.requestFocus();
                            }
                            else if(et_user.getText().toString().equalsIgnoreCase(umedit.getUsername())&&et_password.getText().toString().equals(umedit.getPassword())){
                                et_password.setError("Password is already used");
                                et_password.requestFocus();
                            }
                            else {
                                // The background task updates by this ID and checks the new name
                                // against every other ID.
                                aum.setUseriD(umedit.getUseriD());
                                if(checkSQLCredentials()) {
                                    AcUserInsert acUserInsert = new AcUserInsert(aum, true);
                                    acUserInsert.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                }
                            }
                        }
                        else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("Update Failed");
                            alertDialog.setMessage("Please Search and select a valid User");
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
    /**
     * Toggles mode by the Edit button's current label. editMode is set before update_views because
     * the clearData call at its end reads editMode to decide whether to reload the name list and
     * where to put focus.
     */
    public void onEdit(View v)
    {
        if(Edit.getText().toString().equalsIgnoreCase("EDIT")) {
          editMode=true;
          update_views(true);
        }
        else if(Edit.getText().toString().equalsIgnoreCase("CLOSE EDIT")) {
            editMode=false;
            update_views(false);
        }
    }

    /**
     * Inserts (editFlag false) or updates (editFlag true) one user on the remote server. When no
     * conflicting name exists, doInBackground leaves userid at 0 and performs the write. Otherwise
     * userid holds the clashing row's ID and nothing is written. onPostExecute reports the outcome
     * from isSuccess and userid.
     */
    public class AcUserInsert extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;

        int userid=0;
        boolean editFlag=false;
        AcUserModel acm;
        public AcUserInsert(AcUserModel acm,boolean editFlag)
        {
            this.acm=acm;
            this.editFlag=editFlag;
        }
        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            // isSuccess is false when no connection was returned or an exception was thrown; then
            // only the progress bar is hidden and no message appears.
            if(isSuccess) {
                if(!editFlag) {
                    if (userid==0){
                        alertMessage("SUCCESS", "User Added Successfully");
                        clearData();
                    }
                    else{
                        alertMessageForUserExist("Failed","User Already exist");
                    }
                }
                else{
                    if (userid==0){
                        alertMessage("SUCCESS", "User details Updated Successfully");
                        clearData();
                    }
                    else{
                        alertMessageForUserExist("Failed","User Already exist");
                    }
                }
            }
        }
        @Override
        protected String doInBackground(String... params)
        {
            // Starts at 0, the value that means no conflicting user was found.
            userid=0;
            try (Connection con = connectionClass.CONN())
            {
                // A null connection skips all work, leaving isSuccess false.
                if (con == null)
                {

                } else
                {
                    if(!editFlag) {
                        // If several rows share the name, the last ID read wins; any non-zero ID
                        // blocks the insert.
                        String query = "select UserID from AcUser where UserName = ?";
                        PreparedStatement pssel = con.prepareStatement(query);
                        pssel.setString(1, acm.getUsername());
                        ResultSet rs=pssel.executeQuery();
                        while(rs.next())
                        {
                            userid = rs.getInt(1);
                        }
                        if(userid==0) {
                            // next free user id
                            int uid=0;
                            // The new ID is one more than the current maximum. An empty table
                            // gives 1, because ISNULL turns the missing maximum into 0; existing
                            // IDs 1, 2 and 7 give 8.
                            PreparedStatement psid = con.prepareStatement("select ISNULL(max(UserId),0)+1 AS UID from AcUser");
                            ResultSet rsid = psid.executeQuery();
                            while (rsid.next())
                            {
                                uid=rsid.getInt(1);
                            }
                            // Values are positional, so they must match the table's column order:
                            // ID, name, password, then the stsdot value.
                            String insquery = "INSERT INTO AcUser VALUES (?,?,?,?)";
                            PreparedStatement ps = con.prepareStatement(insquery);
                            ps.setInt(1, uid);
                            ps.setString(2, acm.getUsername());
                            ps.setString(3, acm.getPassword());
                            ps.setInt(4, acm.getStsdot());
                            ps.executeUpdate();
                        }
                    }
                    else{
                        // Looks for the new name on any user other than the one being edited, so
                        // keeping one's own name is allowed. For example, editing ID 3 and typing
                        // a name held by ID 5 sets userid to 5 and skips the update.
                        String selquery="select UserID from AcUser where UserID !="+acm.getUseriD()+" and UserName = ?";
                        PreparedStatement ps = con.prepareStatement(selquery);
                        ps.setString(1, acm.getUsername());
                        ResultSet rs=ps.executeQuery();
                        while(rs.next())
                        {
                            userid = rs.getInt(1);
                        }
                        if(userid==0) {
                            // Only password and name are written; the other columns keep their
                            // values.
                            String query = "update AcUser set Password = ?,UserName = ? where UserID = " + acm.getUseriD();
                            PreparedStatement psupdate = con.prepareStatement(query);
                            psupdate.setString(1, acm.getPassword());
                            psupdate.setString(2, acm.getUsername());
                            psupdate.executeUpdate();
                        }
                    }
                    // Set even when a name clash stopped the write; onPostExecute tells the two
                    // cases apart by userid.
                    isSuccess = true;

                }
            } catch (Exception e)
            {
                // The exception text becomes the value handed to onPostExecute, while isSuccess
                // stays false.
                z = e.toString();
            }
            return z;
        }
    }
    /**
     * Loads every UserName from the remote table and, on success, binds them to the search box.
     */
    public class GetAllUsers extends AsyncTask<String,String,String>
    {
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
        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            if(isSuccess) {
                bindUserSearch(users);
            }
        }
        @Override
        protected String doInBackground(String... params)
        {
            try (Connection con = connectionClass.CONN())
            {
                if (con == null)
                {

                } else
                {
                        String query = "select UserName from AcUser";
                        PreparedStatement ps = con.prepareStatement(query);
                        ResultSet rs=ps.executeQuery();
                        // The list is created only after the query has run; if anything fails
                        // earlier, users stays null and bindUserSearch is not called.
                        users=new ArrayList<String>();
                        while(rs.next())
                        {
                            users.add(rs.getString(1));
                        }
                    isSuccess = true;
                }
            } catch (Exception e)
            {
                z = e.toString();
            }
            return z;
        }
    }
    /**
     * Loads the full remote record for one username into umedit, then fills the form on the UI
     * thread.
     */
    public class GetUserbyName extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        String user;
        public GetUserbyName(String username)
        {
            this.user=username;
        }
        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            if(isSuccess) {
                // If no row matched, umedit keeps whatever value it had before the task ran; when
                // that is null the form is left untouched.
                if(umedit!=null){
                    inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                    et_user.setText(umedit.getUsername());
                    et_cur_password.setText("");
                    userSearch.setText("");
                    userSearch.requestFocus();
                }
            }
        }
        @Override
        protected String doInBackground(String... params)
        {
            try (Connection con = connectionClass.CONN())
            {
                if (con == null)
                {

                } else
                {
                    String query = "select * from AcUser where UserName = ?";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, user);
                    ResultSet rs=ps.executeQuery();
                    // Each matching row replaces umedit, so with duplicates the last row read is
                    // kept. Columns are read by name, not position.
                    while(rs.next())
                    {
                        umedit = new AcUserModel();
                        umedit.setUseriD(rs.getInt("UserID"));
                        umedit.setUsername(rs.getString("UserName"));
                        umedit.setPassword(rs.getString("Password"));
                        umedit.setStsdot(rs.getInt("StOrSdorOt"));
                    }

                    isSuccess = true;

                }
            } catch (Exception e)
            {
                z = e.toString();
            }
            return z;
        }
    }
    /**
     * Deletes one remote user by ID. On success it confirms, clears the form and reloads the name
     * list.
     */
    public class DelUserbyId extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        int userId;
        public DelUserbyId(int userId)
        {
            this.userId=userId;
        }
        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            if(isSuccess) {
              // In edit mode clearData also reloads the list, so the following setUserSearch
              // repeats that load.
              alertMessage("Success","User Deletion was successful");
              clearData();
              setUserSearch();
            }
        }
        @Override
        protected String doInBackground(String... params)
        {
            try (Connection con = connectionClass.CONN())
            {
                if (con == null)
                {

                } else
                {
                    String query = "delete from AcUser where UserID = " +userId;
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.executeUpdate();
                    isSuccess = true;

                }
            } catch (Exception e)
            {
                z = e.toString();
            }
            return z;
        }
    }
    /**
     * Returns true only when the connected flag is stored as true. Before returning, it copies the
     * saved server, port, database, user and password into static fields of PosUtils, using each
     * default when its key is missing. Every online branch here calls it and starts its task only
     * on true, so with no saved connection the action does nothing and shows no message.
     */
    private boolean checkSQLCredentials()
    {
        boolean status=false;
        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        if(prefs.getBoolean("connected", false)){
            PosUtils.ip=prefs.getString("serverIp","192.168.0.50");
            PosUtils.port=prefs.getString("portno","1433");
            PosUtils.db=prefs.getString("database","POSCAFE");
            PosUtils.un=prefs.getString("user","sa");
            PosUtils.password=prefs.getString("pass","");
            status=true;
        }
        return  status;
    }
    /**
     * Makes one trip through a pool thread. Then, on the UI thread, it hides the keyboard, marks
     * the username field with a "User Does Not Exist" error and selects that field's text for
     * retyping.
     */
    public class GetFocus extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r)
        {

            if(isSuccess) {
                inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                et_user.setError("User Does Not Exist");
                et_user.setSelectAllOnFocus(true);
                et_user.requestFocus();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            isSuccess=true;
            z="d";
            return z;
        }
    }
    /**
     * Empties all four input fields along with their error marks and drops the selected user. In
     * edit mode it also reloads the name list and focuses the search box; in add mode it focuses
     * the username field. The search box text itself is not cleared here.
     */
    private void clearData()
    {
        et_password.setText("");
        et_password.setError(null);
        et_confirm_pass.setText("");
        et_confirm_pass.setError(null);
        et_user.setText("");
        et_user.setError(null);
        et_cur_password.setText("");
        et_cur_password.setError(null);
        umedit=null;
        if(editMode) {
            setUserSearch();
            userSearch.requestFocus();
        }
        else
            et_user.requestFocus();
    }
    /**
     * Shows "Already Cleared" only when all four inputs and the search box are empty and no user
     * is selected. Otherwise it asks for confirmation before calling clearData.
     */
    public void onClear(View v)
    {
        if(et_user.getText().length()==0&&et_confirm_pass.getText().length()==0&&et_password.getText().length()==0&&et_cur_password.getText().length()==0&&umedit==null&&userSearch.getText().length()==0) {
          alertMessage("","Already Cleared");
        }
        else{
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
    /**
     * The prompt becomes a warning when the username, password or confirm field holds text; the
     * current-password field is not considered. Confirming opens MastersActivity and finishes this
     * one.
     */
    public void onClose(View v)
    {
       String message="Are You Sure To Exit";
        if(!(et_user.getText().length()==0&&et_confirm_pass.getText().length()==0&&et_password.getText().length()==0)) {
            message="Exit Without Saving";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(getApplicationContext(),MastersActivity.class);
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
    /**
     * Acts only on a selected user. Offline, the local delete runs at once and the success message
     * follows directly. Online, DelUserbyId reports when it is done.
     */
    public void onDel(View v)
    {
        if(umedit!=null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Delete User");
            alertDialog.setMessage("Delete Selected User");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sharedPreferences = getSharedPreferences("serverType", MODE_PRIVATE);
                    boolean isonline = sharedPreferences.getBoolean("isOnline", false);
                    if(!isonline){
                        new SqliteOperations(getApplicationContext()).deleteUser(umedit.getUseriD());
                        alertMessage("Success","User Deletion was successful");
                        clearData();
                        setUserSearch();

                    }
                    else {
                        if(checkSQLCredentials()) {
                            DelUserbyId delUserbyId = new DelUserbyId(umedit.getUseriD());
                            delUserbyId.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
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
        }
        else {
            alertMessage("Operation Failed","Please Select a User To Delete");
        }
    }
    /**
     * Left empty, so the back key does nothing; leaving goes through onClose, which confirms and
     * opens MastersActivity.
     */
    public void onBackPressed()
    {

    }
    /**
     * Shows a one-button dialog. An empty title becomes "Message", as when onClear passes "" for
     * its "Already Cleared" note.
     */
    private void alertMessage(String title,String message)
    {
        String s=title.equals("")||title==null?"Message":title;
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
        alertDialog.setTitle(s);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }
    /**
     * Same dialog as alertMessage, but OK selects all the username text and focuses that field, so
     * a clashing name can be retyped at once.
     */
    private void alertMessageForUserExist(String title,String message)
    {
        String s=title.equals("")||title==null?"Message":title;
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
        alertDialog.setTitle(s);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
             et_user.setSelectAllOnFocus(true);
             et_user.requestFocus();
            }
        });
        alertDialog.show();
    }
}
