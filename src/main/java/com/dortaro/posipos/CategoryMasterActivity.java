/*
 * Runs the category master screen, where a user adds, looks up, edits and deletes product
 * categories. Each storage action branches between a local SQLite store reached through
 * SqliteOperations and a remote database reached over JDBC inside AsyncTask subclasses. Those
 * tasks show the progress bar, work off the UI thread and report back in onPostExecute. The
 * selected record lives in cmedit, and the Save button's label (SAVE or UPDATE) decides whether
 * saving inserts or updates. Each remote task starts only after checkSQLCredentials has found a
 * stored connection flag and copied its settings into PosUtils.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dortaro.adapter.CustomStringAdapter;
import com.dortaro.model.CategoryModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class CategoryMasterActivity extends AppCompatActivity {
    EditText categoryName, categoryId;
    LinearLayout ll;
    RelativeLayout rl;
    RadioButton r_yes, r_no;
    Button bt_save, bt_edit, bt_del, bt_clear, bt_close;
    InputMethodManager inputManager;
    ConnectionClass connectionClass;
    AutoCompleteTextView auto_cat_name;
    ProgressBar pbbar;
    /**
     * editMode is true while the screen is in edit mode and makes clearData reload the search
     * suggestions. alreadyExist is set when a category is loaded from the search box, and
     * clearData resets both it and isEdit.
     */
    boolean isEdit = false, alreadyExist = false, editMode = false;
    /**
     * The category chosen in the search box. onDel and the UPDATE branch of onSave act only when
     * it is non-null, and clearData resets it to null after every save, update or delete.
     */
    CategoryModel cmedit = null;
    int showinmenuselected = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_master);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        connectionClass = new ConnectionClass();
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        categoryName = (EditText) findViewById(R.id.et_cat_name);
        categoryId = (EditText) findViewById(R.id.et_cat_Id);
        r_yes = (RadioButton) findViewById(R.id.radio_yes);
        r_no = (RadioButton) findViewById(R.id.radio_no);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_edit = (Button) findViewById(R.id.bt_edit);
        bt_del = (Button) findViewById(R.id.bt_del);
        bt_clear = (Button) findViewById(R.id.bt_clear);
        bt_close = (Button) findViewById(R.id.bt_close);

        ll = (LinearLayout) findViewById(R.id.ll);
        rl = (RelativeLayout) findViewById(R.id.crl);
        auto_cat_name = (AutoCompleteTextView) findViewById(R.id.auto_cat_name);
        inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The next free id is shown at once, so a new category can be saved without typing one. In
        // online mode the value arrives later, from GetCategoryID.
        assignCatID();
        
        // A new category defaults to being shown in the menu.
        r_yes.setChecked(true);
        // Hides the soft keyboard once the name field loses focus.
        categoryName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                }
            }
        });

        // Tapping the background layout also dismisses the keyboard.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
            }
        });

    }

    /**
     * Proposes the next category id. It picks the store from the isOnline flag in the serverType
     * preferences, while saving, deleting and searching pick it from
     * NetworkUtils.multideviceMode(). Offline it asks SqliteOperations.getCatID synchronously.
     * Online it starts GetCategoryID, and the field keeps its old text if no stored connection is
     * found.
     */
    private void assignCatID() {
        SharedPreferences posType = getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isonline = posType.getBoolean("isOnline", false);
        if (!isonline) {
            SqliteOperations sqos = new SqliteOperations(getApplicationContext());
            int id = sqos.getCatID();
            categoryId.setText("" + id);
        } else {
            if (checkSQLCredentials())
                new GetCategoryID().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Returns the form to a blank new-entry state. It refills the id field with the next free id,
     * so after a save or delete the field already shows the id a following insert would use. In
     * edit mode it also reloads the search list, so a renamed or deleted category shows up
     * correctly, and moves focus to the search box.
     */
    private void clearData() {
        categoryName.setText("");
        categoryName.setError(null);
        assignCatID();
        r_yes.setChecked(true);
        isEdit = false;
        alreadyExist = false;
        cmedit = null;
        auto_cat_name.setText("");
        if (editMode) {
            setCategorySearch();
            auto_cat_name.requestFocus();
        } else {
            categoryName.requestFocus();
        }
    }

    /**
     * Asks for confirmation only when the name or the search box holds text. The id field is not
     * checked because clearData refills it anyway.
     */
    public void onClear(View v) {
        if (categoryName.getText().length() == 0 && auto_cat_name.getText().length() == 0) {
            alertMessage("", "Already Cleared");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Clear Date");
            alertDialog.setMessage("Do You Want To Clear Data Without Saving");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clearData();
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }

    /**
     * The warning text changes when a name has been typed. Choosing YES opens MastersActivity and
     * finishes this screen, which is the way out since onBackPressed does nothing.
     */
    public void onClose(View v) {
        String msg = "Are You Sure to Exit";
        if (categoryName.getText().length() != 0) {
            msg = "Exit Without Saving....";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), MastersActivity.class);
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
     * Deletes the category held in cmedit after a confirmation. Locally,
     * SqliteOperations.deleteCategory returns 0 on success. Remotely, DelCategory is started with
     * the selected id and shows its own result. Either outcome clears the form.
     */
    public void onDel(View v) {
        if (cmedit != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Delete Category");
            alertDialog.setMessage("Delete Selected Category");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The store is chosen when YES is pressed, not when the dialog opens.
                    boolean multidevice = new NetworkUtils(getApplicationContext()).multideviceMode();
                    int status;
                    if (!multidevice) {
                        SqliteOperations sqos = new SqliteOperations(getApplicationContext());
                        status = sqos.deleteCategory(cmedit);
                        if (status == 0) {
                            alertMessage("Delete Category", "Category Deleted Successfully");
                            clearData();
                        } else {
                            alertMessage("Delete Category Failed", "Sorry Category Cannot be Deleted");
                            clearData();
                        }
                    } else {
                        // Without a stored connection nothing happens, and the dialog has already
                        // closed.
                        if (checkSQLCredentials())
                            new DelCategory(cmedit.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {
            alertMessage("Delete Category", "Please Select a Category To Delete");
        }
    }

    /**
     * Checks the id first and then the name, so only the first missing field gets an error. The
     * saved name is trimmed and upper-cased, so "  tea " is stored as "TEA". This matches the
     * upper-cased lookups made from the search box.
     */
    public void onSave(View v) {
        CategoryModel cm = new CategoryModel();
        if (categoryId.getText().length() == 0) {
            categoryId.setError("Enter Id");
        } else if (categoryName.getText().length() == 0) {
            categoryName.setError("Enter Category");
            categoryName.requestFocus();
        } else {
            cm.setName(categoryName.getText().toString().trim().toUpperCase());
            int id = Integer.parseInt(categoryId.getText().toString().trim());
            cm.setId(id);
            // The show-in-menu value is read straight from the radio button as 1 or 0.
            cm.setShowinmenu(r_yes.isChecked() ? 1 : 0);
            // The label is set by update_views: SAVE outside edit mode, UPDATE inside it.
            if (bt_save.getText().toString().equalsIgnoreCase("SAVE")) {
                boolean multidevice = new NetworkUtils(getApplicationContext()).multideviceMode();
                if (!multidevice) {

                    SqliteOperations sqos = new SqliteOperations(getApplicationContext());
                    int insertID = sqos.insertCategory(cm);
                    // insertCategory returns 1 when the category already exists. Any other value
                    // is treated as a successful save.
                    if (insertID == 1) {
                        alertMessageForCategoryExist("", "Category  Already Exist");
                    } else {
                        alertMessage("Category Saved", "Category Saved Successfully");
                        clearData();
                    }
                } else {
                    // Remote insert: editFlag false, and the original-id argument is unused, so 0
                    // is passed.
                    if (checkSQLCredentials())
                        new CategoryInsert(cm, false, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            } else if (bt_save.getText().toString().equalsIgnoreCase("UPDATE") && cmedit != null) {
                // cID is the id the row had when loaded, while cm carries the id now in the form.
                // The update can therefore move a category to a new id.
                int cID = cmedit.getId();
                boolean multidevice = new NetworkUtils(getApplicationContext()).multideviceMode();
                if (!multidevice) {
                    SqliteOperations sqos = new SqliteOperations(getApplicationContext());
                    int cuid = sqos.updateCategory(cm, cID);
                    // updateCategory returns 0 on success. Any other value is reported as a name
                    // or id clash.
                    if (cuid == 0) {
                        alertMessage("Category Update", "Category Updated Successfully");
                        clearData();
                    } else {
                        alertMessageForCategoryExist("Update Category", "Category already exist");
                    }
                } else {
                    // Remote update: CategoryInsert with editFlag true and the row's original id.
                    if (checkSQLCredentials())
                        new CategoryInsert(cm, true, cID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }
        }
    }


    /**
     * Toggles edit mode by reading the Edit button's current label, which update_views switches
     * between EDIT and CLOSE EDIT.
     */
    public void onEdit(View v) {
        if (bt_edit.getText().toString().equalsIgnoreCase
                ("EDIT")) {
            editMode = true;
            update_views(true);
        } else if (bt_edit.getText().toString().equalsIgnoreCase
                ("CLOSE EDIT")) {
            editMode = false;
            update_views(false);
        }
    }

    /**
     * Switches the buttons and search box between edit and new-entry layouts. In edit mode Delete
     * is enabled, Save becomes UPDATE and the search box appears. Both branches end in clearData,
     * which wipes any half-filled form and, in edit mode, loads the suggestions again.
     */
    private void update_views(boolean emode) {
        if (emode) {
            bt_del.setEnabled(true);
            bt_del.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_orderbtn));
            bt_edit.setText("CLOSE EDIT");
            bt_save.setText("UPDATE");
            auto_cat_name.setVisibility(View.VISIBLE);
            auto_cat_name.requestFocus();
            setCategorySearch();
            clearData();
        } else {
            bt_del.setEnabled(false);
            bt_del.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_repbtn));
            bt_edit.setText("EDIT");
            bt_save.setText("SAVE");
            auto_cat_name.setVisibility(View.GONE);
            clearData();
        }
    }

    /**
     * Loads every category name for the search box. The local list is bound at once. The remote
     * list is bound later, by GetAllCategories.onPostExecute.
     */
    private void setCategorySearch() {
        boolean multidevice = new NetworkUtils(getApplicationContext()).multideviceMode();
        if (!multidevice) {
            SqliteOperations sqos = new SqliteOperations(getApplicationContext());
            ArrayList<String> catnames = sqos.getCategoryNames();
            bindcategorySearch(catnames);
        } else {
            if (checkSQLCredentials())
                new GetAllCategories().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Binds the names to the autocomplete box and handles a picked suggestion. A null or empty
     * list leaves the box's previous adapter and listener in place. A threshold of 1 shows
     * suggestions after the first typed character.
     */
    private void bindcategorySearch(ArrayList<String> catnames) {
        if (catnames != null && catnames.size() > 0) {
            CustomStringAdapter cat_adapter = new CustomStringAdapter(this,
                    R.layout.activity_category_master, R.id.lbl_name, catnames);
            auto_cat_name.setThreshold(1);
            auto_cat_name.setAdapter(cat_adapter);
            auto_cat_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked text comes from the adapter, not from the box.
                    String val = parent.getAdapter().getItem(position).toString();
                    boolean multidevice = new NetworkUtils(getApplicationContext()).multideviceMode();
                    if (!multidevice) {
                        SqliteOperations sqos = new SqliteOperations(getApplicationContext());
                        // The name is upper-cased because names are stored upper-cased by onSave.
                        cmedit = sqos.getCategorybyName(val.toUpperCase());
                        // When no row matches, the form stays unchanged and cmedit stays null.
                        if (cmedit != null) {
                            inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                            categoryName.setText(cmedit.getName());
                            categoryId.setText("" + cmedit.getId());
                            if (cmedit.getShowinmenu() == 1) {
                                r_yes.setChecked(true);
                            } else {
                                r_no.setChecked(true);
                            }
                            // Emptying the search box after the form has been filled lets the next
                            // search start fresh.
                            auto_cat_name.setText("");
                            alreadyExist = true;
                        }
                    } else {
                        if (checkSQLCredentials())
                            new GetCategorybyName(val.toUpperCase()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
            });
        }
    }


    /**
     * Records the radio choice in showinmenuselected: 1 for yes, 0 for no. Only the button that
     * ends up checked changes the value.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radio_yes:
                if (checked) {
                    showinmenuselected = 1;
                }
                break;
            case R.id.radio_no:
                if (checked) {
                    showinmenuselected = 0;
                }
                break;
        }
    }


    /**
     * The empty override makes the Back key do nothing, so the screen is left only through Close.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Shows a one-button message dialog. An empty title is replaced by "Message", and OK only
     * dismisses it.
     */
    private void alertMessage(String title, String message) {
        String s = title.equals("") || title == null ? "Message" : title;
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle(s);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        alertDialog.show();
    }

    /**
     * On OK, the name field is focused with its text set to select-all on focus, so the clashing
     * name can be typed over straight away.
     */
    private void alertMessageForCategoryExist(String title, String message) {
        String s = title.equals("") || title == null ? "Message" : title;
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle(s);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                categoryName.setSelectAllOnFocus(true);
                categoryName.requestFocus();
            }
        });

        alertDialog.show();
    }

    //////////////////ASYNC TASK//////////////

    public class GetCategoryID extends AsyncTask<String, String, String> {
        /**
         * z keeps the exception text. isSuccess turns true only when a connection was obtained and
         * the query ran.
         */
        String z = "";
        Boolean isSuccess = false;
        int catId = 0;

        @Override
        protected void onPreExecute() {
            // The progress bar is shown, brought in front of the form and made clickable while the
            // query runs.
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {
            pbbar.setVisibility(View.GONE);
            // On failure the id field keeps its previous text and no message is shown.
            if (isSuccess) {
                categoryId.setText("" + catId);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection. When CONN returns null the body is skipped
            // and isSuccess stays false.
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    // ISNULL turns the max of an empty table into 0, so the first id is 1. With
                    // ids 1, 2 and 5 present the result is 6.
                    String query = "select ISNULL(max(Id),0)+1 as ID from PCategoryMaster";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    // The query yields one row; the loop just reads it.
                    while (rs.next()) {
                        catId = rs.getInt(1);
                    }
                    isSuccess = true;
                }
            } catch (Exception e) {
                // The text is returned to onPostExecute, which does not display it, and isSuccess
                // stays false.
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * One task handles both the remote insert and the remote update, chosen by editFlag. catid
     * carries the outcome from doInBackground to onPostExecute. cid is the original id of the row
     * being updated.
     */
    public class CategoryInsert extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        CategoryModel cm;
        int catid = 0, cid = 0;
        boolean editFlag = false;

        public CategoryInsert(CategoryModel cm, boolean editFlag, int cid) {
            this.cm = cm;
            this.editFlag = editFlag;
            this.cid = cid;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {
            pbbar.setVisibility(View.GONE);
            // A missing connection or an exception leaves isSuccess false, so no dialog appears
            // and the form keeps its contents.
            if (isSuccess) {
                if (!editFlag) {
                    if (catid == 1) {
                        alertMessageForCategoryExist("", "Category  Already Exist");
                    } else {
                        alertMessage("Category Saved", "Category Saved Successfully");
                        clearData();
                    }
                } else {
                    // In edit mode catid holds the Id of another row with the same name or id, so
                    // 0 means no clash. In insert mode 1 means the category exists. Both branches
                    // test the same field, but with opposite meanings.
                    if (catid == 0) {
                        alertMessage("Category Update", "Category Updated Successfully");
                        clearData();
                    } else {
                        alertMessageForCategoryExist("Update Category", "Category already exist");
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    if (!editFlag) {
                        // First check: is the id shown in the form already taken?
                        String query = "select * from PCategoryMaster where Id = " + cm.getId();
                        PreparedStatement psselid = con.prepareStatement(query);
                        ResultSet cs = psselid.executeQuery();
                        boolean isID = false, isName = false;
                        while (cs.next()) {
                            isID = true;
                        }
                        // Second check: is the name already taken? It is compared exactly, and
                        // stored names are upper-case.
                        query = "select * from PCategoryMaster where Name = ?";
                        psselid = con.prepareStatement(query);
                        psselid.setString(1, cm.getName());
                        cs = psselid.executeQuery();
                        while (cs.next()) {
                            isName = true;
                        }
                        // Either clash rejects the insert.
                        if (!isID && !isName) {
                            // The inserted row gets max(Id)+1 at this moment, not the id shown in
                            // the form. If the form shows 4 but another device has since saved up
                            // to 7, the row is stored as 8. The form id only serves the clash
                            // check.
                            String cidq = "select ISNULL(max(Id),0)+1 from PCategoryMaster";
                            PreparedStatement pscatid = con.prepareStatement(cidq);
                            ResultSet rscidq = pscatid.executeQuery();
                            int newId = 0;
                            while (rscidq.next()) {
                                newId = rscidq.getInt(1);
                            }
                            // Code and Imagepath are stored empty, and groupedunderid is 0.
                            String insertQuery = "INSERT INTO PCategoryMaster (Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES (" + newId + ",?,'','',0," + cm.getShowinmenu() + ")";
                            PreparedStatement psinsert = con.prepareStatement(insertQuery);
                            psinsert.setString(1, cm.getName());
                            psinsert.executeUpdate();
                        } else {
                            catid = 1; // category exist
                        }

                    } else {
                        // Only a row other than the selected one (cid) with the same name or the
                        // form's id counts as a clash, so saving a category under its own name or
                        // a new free id passes. Any row found leaves its Id in catid.
                        String query = "select Id from PCategoryMaster where Id != ? and (Name = ? or Id = ?)";
                        PreparedStatement pssel = con.prepareStatement(query);
                        pssel.setInt(1, cid);
                        pssel.setString(2, cm.getName());
                        pssel.setInt(3, cm.getId());
                        ResultSet rssel = pssel.executeQuery();
                        while (rssel.next()) {
                            // The loop keeps the Id of the last clashing row returned.
                            catid = rssel.getInt(1);
                        }
                        // The row is rewritten only when no clash was found.
                        if (catid == 0) {
                            // Name, Id and showinmenu of the row at cid are all replaced, so a
                            // category edited from id 3 to id 9 is stored under 9.
                            String updatequery = "UPDATE PCategoryMaster set Name= ?, Id = " + cm.getId() +
                                    ", showinmenu =" + cm.getShowinmenu() + " where Id =" + cid;
                            PreparedStatement psupdate = con.prepareStatement(updatequery);
                            psupdate.setString(1, cm.getName());
                            psupdate.executeUpdate();
                        }
                    }
                    // isSuccess is also true when a clash was found. onPostExecute tells the cases
                    // apart through catid.
                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * Remote delete. status ends as 0 when the row was deleted and 1 when the delete was refused.
     */
    public class DelCategory extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        int status = 0, catId = 0;

        public DelCategory(int catId) {
            this.catId = catId;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {
            pbbar.setVisibility(View.GONE);
            // Both outcomes clear the form and, in edit mode, refresh the suggestions.
            if (isSuccess) {
                if (status == 0) {
                    alertMessage("Delete Category", "Category Deleted Successfully");
                    clearData();
                } else {
                    alertMessage("Delete Category Failed", "Sorry Category Cannot be Deleted");
                    clearData();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    // a category still used by items is not deleted
                    String sel_query = "select * from PItemMaster where CategoryId = " + catId;
                    PreparedStatement pssel = con.prepareStatement(sel_query);
                    ResultSet rssel = pssel.executeQuery();
                    // One matching item row is enough to refuse the delete.
                    if (rssel.next()) {
                        status = 1;
                    }
                    if (status == 0) {
                        String query = "DELETE FROM PCategoryMaster  where Id =" + catId;
                        PreparedStatement psdel = con.prepareStatement(query);
                        psdel.executeUpdate();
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
     * Loads the picked category from the remote store. doInBackground writes cmedit directly, and
     * onPostExecute copies it into the form on the UI thread.
     */
    public class GetCategorybyName extends AsyncTask<String, String, String> {
        String z = "", searchName;
        Boolean isSuccess = false;

        public GetCategorybyName(String searchName) {
            this.searchName = searchName;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                if (cmedit != null) {
                    inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
                    categoryName.setText(cmedit.getName());
                    categoryId.setText("" + cmedit.getId());
                    if (cmedit.getShowinmenu() == 1) {
                        r_yes.setChecked(true);
                    } else {
                        r_no.setChecked(true);
                    }
                    auto_cat_name.setText("");
                    alreadyExist = true;
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    String query = "select * from PCategoryMaster where Name = ?";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, searchName);
                    ResultSet rs = ps.executeQuery();
                    // When no row matches, cmedit keeps its previous value. When several share the
                    // name, the last row returned wins.
                    while (rs.next()) {
                        cmedit = new CategoryModel();
                        cmedit.setId(rs.getInt("Id"));
                        cmedit.setName(rs.getString("Name"));
                        cmedit.setShowinmenu(rs.getInt("showinmenu"));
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
     * Fetches all category names for the remote search list.
     */
    public class GetAllCategories extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        ArrayList<String> categoryNames;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                // categoryNames is built only on success, so a failed load leaves the old suggestions in
                // place.
                bindcategorySearch(categoryNames);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    // No ordering is requested, so suggestions follow whatever order the server
                    // returns.
                    String query = "select Name from PCategoryMaster";
                    PreparedStatement ps = con.prepareStatement(query);
                    ResultSet rs = ps.executeQuery();
                    // The list is created only after a connection exists, so a missing connection
                    // leaves it null.
                    categoryNames = new ArrayList<>();
                    while (rs.next()) {
                        categoryNames.add(rs.getString(1));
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
     * Reads the "connected" flag from the SQL preferences and returns it. Only when it is true are
     * the server address, port, database, user and password copied into the static PosUtils
     * fields, with a fallback for each key that is absent. Every caller skips its remote work,
     * with no message, when this returns false.
     */
    private boolean checkSQLCredentials() {
        boolean status = false;
        SharedPreferences pref = getSharedPreferences("SQL", MODE_PRIVATE);
        status = pref.getBoolean("connected", false);
        if (status) {
            PosUtils.ip = pref.getString("serverIp", "192.168.0.50");
            PosUtils.port = pref.getString("portno", "1433");
            PosUtils.db = pref.getString("database", "POSCAFE");
            PosUtils.un = pref.getString("user", "sa");
            PosUtils.password = pref.getString("pass", "");
        }
        return status;
    }
}
