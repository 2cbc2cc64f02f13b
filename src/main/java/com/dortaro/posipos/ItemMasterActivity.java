/*
 * Drives a form for creating, editing and deleting menu items and their priced modifiers. Data
 * goes either to the local SQLite database through SqliteOperations or, when NetworkUtils reports
 * multi-device mode, to a remote SQL database through the nested AsyncTask classes. Each data step
 * branches the same way: local work runs synchronously on the UI thread, while remote work first
 * needs checkSQLCredentials to return true and then runs a task whose onPostExecute updates fields
 * and views. The labels on bt_save and bt_edit act as the form's mode switch. catId, PrinterID,
 * itemedit and selected_modifiers carry state between the spinners, the modifier list and the
 * save, edit and delete handlers, and clearData resets them after each save or delete.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.adapter.CategorySearchAdapter;
import com.dortaro.adapter.CustomStringAdapter;
import com.dortaro.adapter.ModifierRecycler;
import com.dortaro.adapter.PrinterSpinnerAdapter;
import com.dortaro.model.CategoryModel;
import com.dortaro.model.Modifiers;
import com.dortaro.model.PItemMaster;
import com.dortaro.model.PPrinterModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.CustomUtils;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The fields below are shared by the click handlers and the nested tasks. The tasks read and
 * replace them from onPostExecute, and GetItembyName also does so from doInBackground.
 */
public class ItemMasterActivity extends AppCompatActivity {

    EditText et_item_name,et_cost_price,et_selling_price,et_image,et_mod_name,et_rate;
    SearchableSpinner sp_cat;
    Spinner sp_kot;

    ArrayList<CategoryModel> categories;
    ArrayList<PPrinterModel> printers;
    /**
     * Category id chosen in sp_cat. 0 means none, onSave refuses to save while it is 0, and
     * clearData sets it back to 0.
     */
    int catId = 0;
    /**
     * Printer id chosen in sp_kot, or 0 when none. onSave writes it into the item's color id
     * field.
     */
    int PrinterID = 0;
    Button bt_save, bt_clear, bt_close, bt_edit, bt_del;
    ConnectionClass connectionClass;
    AutoCompleteTextView auto_item_name;
    /**
     * Mirrors bt_edit's label: true while it reads "CLOSE EDIT". clearData uses it to choose which
     * field gets focus and whether to reload the item search.
     */
    boolean editMode = false;
    /**
     * Item currently loaded into the form for editing. While it is null, onSave's UPDATE branch
     * does nothing and onDel asks the user to pick an item. clearData sets it back to null.
     */
    PItemMaster itemedit = null;
    ProgressBar pbbar;
    /**
     * When true, the KOT spinner listener sets PrinterID to 0 instead of reading from printers.
     */
    boolean printerlistempty = false;
    /**
     * Modifiers shown under the form and written together with the item. assignValues, clearData
     * and GetItembyName replace this list with a new one. Each of those paths reaches
     * setModRecycler, which binds a fresh adapter to whichever list is current.
     */
    ArrayList<Modifiers> selected_modifiers;
    LinearLayout ll_modlist, ll_modform,ll_mod_recycler;
    RecyclerView mod_recycler_view;
    InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_master);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A single ConnectionClass serves every remote task, and each task opens its own
        // connection through CONN().
        connectionClass = new ConnectionClass();
        pbbar = (ProgressBar)findViewById(R.id.progressbar);
        et_item_name = (EditText)findViewById(R.id.et_item_name);
        et_cost_price = (EditText)findViewById(R.id.et_cost_price);
        et_selling_price = (EditText)findViewById(R.id.et_selling_price);
        et_image = (EditText)findViewById(R.id.et_image);
        et_mod_name = (EditText)findViewById(R.id.et_mod_name);
        et_rate = (EditText)findViewById(R.id.et_rate);
        auto_item_name = (AutoCompleteTextView)findViewById(R.id.auto_item_name);
        mod_recycler_view = (RecyclerView)findViewById(R.id.mod_recycler);
        sp_kot = (Spinner)findViewById(R.id.sp_kot);
        sp_cat = (SearchableSpinner) findViewById(R.id.sp_cat);
        bt_close = (Button)findViewById(R.id.bt_close);
        bt_clear = (Button)findViewById(R.id.bt_clear);
        bt_del = (Button)findViewById(R.id.bt_del);
        bt_edit = (Button)findViewById(R.id.bt_edit);
        bt_save = (Button)findViewById(R.id.bt_save);
        ll_modlist = (LinearLayout) findViewById(R.id.ll_modlist);
        ll_modform = (LinearLayout) findViewById(R.id.ll_modenterform);
        ll_mod_recycler = (LinearLayout) findViewById(R.id.ll_mod_recycler);

        // Used to hide the keyboard after an item is picked for editing, and to toggle it with
        // SHOW_FORCED when the modifier form closes.
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Title and button text for the search dialog that SearchableSpinner opens.
        sp_cat.setTitle("Select Item");
        sp_cat.setPositiveButton("OK");

        // Both spinners are filled at creation. In multi-device mode they fill only when their
        // tasks finish, so catId and PrinterID stay 0 until a selection arrives.
        SetCategorySp();
        setKOT();
        selected_modifiers = new ArrayList<>();

        // Pressing Next on the modifier name moves focus to the rate field. Returning true tells
        // the editor the action is handled, so the default focus move does not also run.
        et_mod_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                boolean returnResult = false;
                if (action == EditorInfo.IME_ACTION_NEXT) {
                    et_rate.requestFocus();
                    returnResult = true;
                }
                return returnResult;
            }
        });

        // Done on the rate field adds the modifier, the same way the add button does through
        // onAddModtolist.
        et_rate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                boolean returnResult = false;
                if (action == EditorInfo.IME_ACTION_DONE) {
                    addModifiertoList();
                    returnResult = true;
                }
                return returnResult;
            }
        });

        // The position maps straight into the categories list the adapter was built from. That
        // list must therefore only be replaced together with a call to bindCategorySp, as
        // GetCategories.onPostExecute does.
        sp_cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                catId = categories.get(pos).getId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same position mapping for printers, unless printerlistempty is set.
        sp_kot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (!printerlistempty) {
                    PrinterID = printers.get(pos).getpID();
                } else{
                    PrinterID = 0;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Loads categories from SQLite, or starts GetCategories in multi-device mode. If
     * checkSQLCredentials returns false there, nothing loads and no message appears.
     */
    private void SetCategorySp(){
        if(new NetworkUtils(getApplicationContext()).multideviceMode() == false){
            categories =  new SqliteOperations(getApplicationContext()).getCategory();
            bindCategorySp();
        }else{
            if(checkSQLCredentials()){
                GetCategories gt = new GetCategories();
                gt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * With at least one category, binds them to sp_cat. With a null or empty list it shows a
     * dialog whose OK and cancel both open HomeActivity and finish this activity, because onSave
     * cannot pass its category check without a category.
     */
    private void bindCategorySp(){
        if(categories != null && categories.size() > 0){
            // Rows reuse the lbl_name text view of activity_category_master as their layout, as
            // bindItemSearch also does.
            int rID = R.layout.activity_category_master;
            int rtxtId = R.id.lbl_name;
            CategorySearchAdapter cat_adapter = new CategorySearchAdapter(this,rID, rtxtId,categories);
            sp_cat.setAdapter(cat_adapter);
        }
        else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
            alertDialog.setTitle("Category Not Found");
            alertDialog.setMessage("Please add Category to Continue");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Same local-or-remote branch as SetCategorySp, for printers. clearData calls it after every
     * save, delete or clear.
     */
    private void setKOT(){
        if(new NetworkUtils(getApplicationContext()).multideviceMode() == false){
            printers = new SqliteOperations(getApplicationContext()).getPrinters();
            bindPrinters();
        }else{
            if(checkSQLCredentials()){
                GetPrinters gpr = new GetPrinters();
                gpr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * A missing printer list gets the same treatment as missing categories: a dialog, then
     * HomeActivity either way.
     */
    private void bindPrinters(){
        if(printers != null && printers.size() > 0){
            PrinterSpinnerAdapter p_adapter = new PrinterSpinnerAdapter(getApplicationContext(),printers);
            sp_kot.setAdapter(p_adapter);
        } else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
            alertDialog.setTitle("Printer Not Found");
            alertDialog.setMessage("Please add Printer to Continue");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Shows the modifier panel only when the list has entries, then binds a new ModifierRecycler
     * to the current selected_modifiers. It is called again whenever the list grows or is
     * replaced.
     */
    private void setModRecycler(){
        if(selected_modifiers != null && selected_modifiers.size() > 0){
            ll_modlist.setVisibility(View.VISIBLE);
        } else{
            ll_modlist.setVisibility(View.GONE);
        }

        final ModifierRecycler mod_recycler = new ModifierRecycler(selected_modifiers,getApplicationContext());
        mod_recycler_view.setAdapter(mod_recycler);
        mod_recycler_view.setLayoutManager(new LinearLayoutManager(ll_mod_recycler.getContext()));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add and remove animations each last 1000 ms.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mod_recycler_view.setItemAnimator(itemAnimator);

        // The adapter reports which modifier the user wants to delete. On YES the row is deleted
        // from storage, keyed on barcode and modifier name, and only then removed from the list.
        mod_recycler.setOnDataChangeListener(new ModifierRecycler.OnDataChangeListener(){
            public void onDataChanged(final Modifiers pm){

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
                alertDialog.setTitle("Delete  Modifier");
                alertDialog.setMessage("Do You Want To Delete Selected Modifier");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // addModifiertoList sets no barcode on the modifiers it creates. Only
                        // modifiers loaded with an item carry the barcode this delete uses.
                        if(new NetworkUtils(getApplicationContext()).multideviceMode() == false){
                            new SqliteOperations(getApplicationContext()).deleteModifier(pm.getBarcode(), pm.getModName());
                        }else{
                            if(checkSQLCredentials()){
                                DelModifier dm = new DelModifier(pm.getBarcode(),pm.getModName());
                                dm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            }
                        }
                        // The list entry is removed straight away, even in multi-device mode where
                        // DelModifier is still running, so a failed remote delete does not bring
                        // it back.
                        selected_modifiers.remove(pm);
                        mod_recycler.notifyDataSetChanged();

                        // Hides the panel once the last entry is gone. The adapter is updated in
                        // place here rather than rebuilt by setModRecycler.
                        if(selected_modifiers.size() == 0){
                            ll_modlist.setVisibility(View.GONE);
                        }
                    }
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * The only way out of this screen, since onBackPressed is empty. The message changes to "Exit
     * Without Saving" when the item name, cost price or rate field holds text. Selling price and
     * image are not checked. YES opens MastersActivity and finishes this activity.
     */
    public void onClose(View v) {
        String message = "Are You Sure To Exit";
        if(et_item_name.getText().length() != 0 || et_cost_price.getText().length() != 0 || et_rate.getText().length() != 0) {
            message="Exit Without Saving";
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(),MastersActivity.class);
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

    public void onClear(View v) {
        // Counts as already cleared only when item name, cost price and rate are empty and there
        // are no modifiers. Otherwise the user confirms before clearData runs.
        if(et_item_name.getText().length() == 0 && et_cost_price.getText().length() == 0 && et_rate.getText().length() == 0 && (selected_modifiers == null || selected_modifiers.size() <= 0)) {
            alertMessage("","Already Cleared");
        } else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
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
     * Checks run in the order item name, selling price, cost price, category. The first failure
     * stops the save with a field error or a toast.
     */
    public void onSave(View v) {
        if (et_item_name.getText().length() == 0){
            et_item_name.setError("Enter Item Name");
            et_item_name.requestFocus();
        }else if (et_selling_price.getText().length() == 0){
            et_selling_price.setError("Enter Selling Price");
            et_selling_price.requestFocus();
        }else if (et_cost_price.getText().length() == 0){
            et_cost_price.setError("Enter Cost Price");
            et_cost_price.requestFocus();
        }else if (catId == 0){
            Toast.makeText(getApplicationContext(),"Select Category",Toast.LENGTH_SHORT).show();
        } else{
            // sp starts as null so the catch can tell which parse threw. For selling "12" and cost
            // ".", sp becomes 12.0, the cost parse throws, and the error goes on the cost field.
            Double sp = null, cp;
            try {
                sp = Double.parseDouble(et_selling_price.getText().toString().trim());
                cp = Double.parseDouble(et_cost_price.getText().toString().trim());
            } catch (NumberFormatException e) {
                // A field holding only "." (which the decimal keyboard allows) is not a price.
                EditText bad = sp == null ? et_selling_price : et_cost_price;
                bad.setError("Enter a valid Price");
                bad.requestFocus();
                return;
            }

            // Equal prices pass. Selling 10 with cost 12 is rejected, while 12 with 12 goes on to
            // save.
            if(sp < cp){
                et_selling_price.setError("Selling Price Cannot be less than Cost Price");
                et_selling_price.requestFocus();
            } else {
                PItemMaster pm = new PItemMaster();
                // Name and short name are both stored uppercase. The item search uppercases the
                // picked name before lookup so it matches.
                String ItemName = et_item_name.getText().toString().toUpperCase();
                pm.setName(ItemName);
                pm.setShortname(ItemName);
                pm.setCategoryId(catId);
                // The KOT printer id is stored as the item's color id. assignValues reads it back
                // with getColorid to reselect the printer.
                pm.setColorid(PrinterID);
                pm.setCostprice(cp);
                pm.setSellingprice(sp);
                // An empty image field stores an empty path rather than null.
                String impath = "";
                if(et_image.getText().length() != 0){
                    impath = et_image.getText().toString();
                }
                pm.setImgpath(impath);

                // The button label chooses between insert and update. update_views sets it when
                // edit mode is toggled.
                if (bt_save.getText().toString().equalsIgnoreCase("SAVE")) {
                    if(new NetworkUtils(getApplicationContext()).multideviceMode() == false){
                        // In local mode the success message and clearData follow straight after
                        // the call. Nothing returned by the SQLite operation is checked here.
                        new SqliteOperations(getApplicationContext()).inserttoItemMaster(pm,selected_modifiers);
                        alertMessage("Item Master","Item Added Successfully");
                        clearData();
                    }else{
                        if(checkSQLCredentials()){
                            // An empty barcode with editFlag false makes ItemInsert compute a new
                            // id. Its onPostExecute shows the success message and clears the form.
                            ItemInsert itemins = new ItemInsert(pm,selected_modifiers,"",false);
                            itemins.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                }else if (bt_save.getText().toString().equalsIgnoreCase("UPDATE")) {
                    // The loaded item's barcode, not its name, is handed on as the key, so the
                    // name can be changed during an update.
                    if(itemedit != null){
                        String bcode = itemedit.getBarcode();
                        if(new NetworkUtils(getApplicationContext()).multideviceMode() == false){
                            new SqliteOperations(getApplicationContext()).updateItemmaster(pm,selected_modifiers,bcode);
                            alertMessage("Item Update","Item Updated Successfully");
                            clearData();
                        }else{
                            if(checkSQLCredentials()){
                                ItemInsert itemupdate = new ItemInsert(pm,selected_modifiers,bcode,true);
                                itemupdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * bt_edit's current label decides which way edit mode is toggled.
     */
    public void onEdit(View v){
        if(bt_edit.getText().toString().equalsIgnoreCase("EDIT")){
            editMode = true;
            update_views(editMode);
        } else if(bt_edit.getText().toString().equalsIgnoreCase("CLOSE EDIT")){
            editMode = false;
            update_views(editMode);
        }
    }

    /**
     * Entering edit mode enables delete, relabels both buttons and shows the search box. Leaving
     * it reverses those steps. Both branches end with clearData, which drops any loaded item and,
     * in edit mode, reloads the item search again.
     */
    private void update_views(boolean emode){
        if(emode){
            bt_del.setEnabled(true);
            bt_del.setBackground(ContextCompat.getDrawable(this,R.drawable.rounded_orderbtn));
            bt_edit.setText("CLOSE EDIT");
            bt_save.setText("UPDATE");
            auto_item_name.setVisibility(View.VISIBLE);
            auto_item_name.requestFocus();
            setItemSearch();
            clearData();
        }else{
            bt_del.setEnabled(false);
            bt_del.setBackground(ContextCompat.getDrawable(this,R.drawable.rounded_repbtn));
            bt_edit.setText("EDIT");
            bt_save.setText("SAVE");
            auto_item_name.setVisibility(View.GONE);
            clearData();
        }
    }

    /**
     * Local mode binds names from SQLite right away. Remote mode binds them in
     * GetAllItems.onPostExecute.
     */
    private void setItemSearch(){
        if(new NetworkUtils(getApplicationContext()).multideviceMode() == false){
            ArrayList<String> itemnames =  new SqliteOperations(getApplicationContext()).getItemNames();
            bindItemSearch(itemnames);
        }else{
            if(checkSQLCredentials()){
                GetAllItems gtall = new GetAllItems();
                gtall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    private void bindItemSearch(ArrayList<String> itemnames){
        // With a null or empty name list, the adapter and click listener are left as they were.
        if(itemnames != null && itemnames.size() > 0){

            int rID = R.layout.activity_category_master;
            int rtxtId = R.id.lbl_name;
            CustomStringAdapter itemAdapter = new CustomStringAdapter(this,rID, rtxtId,itemnames);
            // Suggestions appear after the first typed character.
            auto_item_name.setThreshold(1);
            auto_item_name.setAdapter(itemAdapter);

            auto_item_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked name is uppercased before lookup because onSave stores names
                    // uppercase.
                    String val = parent.getAdapter().getItem(position).toString();

                    if (new NetworkUtils(getApplicationContext()).multideviceMode() == false) {
                        // A null result leaves the form unchanged, and itemedit stays null.
                        itemedit = new SqliteOperations(getApplicationContext()).getItemByName(val.toUpperCase());

                        if(itemedit != null){
                            inputManager.hideSoftInputFromWindow(ll_mod_recycler.getWindowToken(),0);
                            assignValues();
                        }

                    } else {
                        if (checkSQLCredentials()) {
                            // GetItembyName sets itemedit and selected_modifiers in the
                            // background, then calls assignValues from onPostExecute.
                            GetItembyName getItem = new GetItembyName(val.toUpperCase());
                            getItem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                        }
                    }
                }
            });
        }
    }

    /**
     * Copies itemedit into the form. It needs itemedit to be non-null and both categories and
     * printers to be loaded, since it indexes into both lists.
     */
    private void assignValues(){
        et_item_name.setText(itemedit.getName());
        et_cost_price.setText(new CustomUtils().roundedstring(itemedit.getCostprice(),2));
        et_selling_price.setText(new CustomUtils().roundedstring(itemedit.getSellingprice(),2));
        et_image.setText(""+itemedit.getImgpath());

        // Linear search for the item's category. If the id is absent cpos stays 0, so the first
        // category is shown. For category ids [3, 7, 9], id 7 selects position 1 and id 5 selects
        // position 0.
        int cID = itemedit.getCategoryId();
        int cpos = 0;
        for(int i =0; i < categories.size(); i++){
            if(categories.get(i).getId() == cID){
                cpos = i;
                break;
            }
        }
        // catId is set only through sp_cat's selection listener, not directly here.
        sp_cat.setSelection(cpos);
        int kpos = 0;
        int kotid = itemedit.getColorid();
        for(int i =0; i < printers.size(); i++){
            if(printers.get(i).getpID() == kotid){
                kpos = i;
                break;
            }
        }
        sp_kot.setSelection(kpos);
        // In multi-device mode selected_modifiers was already filled by GetItembyName, so only
        // local mode reloads it here.
        if(new NetworkUtils(getApplicationContext()).multideviceMode() == false){
            selected_modifiers = new SqliteOperations(getApplicationContext()).getModifiers(itemedit.getBarcode());
        }
        setModRecycler();
        // Empties the search box so the next item can be looked up.
        auto_item_name.setText("");
    }

    /**
     * After confirmation, local mode deletes the item and then its modifiers by barcode, refreshes
     * the search list and clears the form. Remote mode hands both deletes to DelItem, which clears
     * the form on success.
     */
    public void onDel(View v) {
        if (itemedit != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
            alertDialog.setTitle("Delete Category");
            alertDialog.setMessage("Delete Selected Category");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(new NetworkUtils(getApplicationContext()).multideviceMode() == false){
                        new SqliteOperations(getApplicationContext()).deleteItemMasterbyID(itemedit.getBarcode());
                        new SqliteOperations(getApplicationContext()).deleteModifierbyBarcode(itemedit.getBarcode());
                        setItemSearch();
                        clearData();
                    }else{
                        if(checkSQLCredentials()){
                            DelItem di = new DelItem(itemedit.getBarcode());
                            di.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
            alertDialog.setTitle("");
            alertDialog.setMessage("Please Select an Item To Delete");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }

    /**
     * Resets every text field, replaces the modifier list, reloads both spinners, then drops the
     * selected ids and the loaded item.
     */
    private void clearData() {
        et_item_name.setText("");
        et_cost_price.setText("");
        et_selling_price.setText("");
        et_image.setText("");
        et_mod_name.setText("");
        et_rate.setText("");
        // clear() empties the list the current adapter still holds. The new list is bound by
        // setModRecycler two lines down.
        selected_modifiers.clear();
        selected_modifiers = new ArrayList<>();
        // Spinners are rebuilt on every clear, which in multi-device mode starts two remote
        // queries.
        setKOT();
        setModRecycler();
        SetCategorySp();
        // The ids are reset after the spinners are rebound. They get values again only through the
        // selection listeners.
        catId = 0;
        PrinterID = 0;
        itemedit = null;
        auto_item_name.setText("");

        // In edit mode the search list is refreshed and focused, so the next item can be picked.
        // Otherwise focus returns to the item name.
        if(editMode){
            setItemSearch();
            auto_item_name.requestFocus();
        } else{
            et_item_name.requestFocus();
        }

    }

    /**
     * An empty title becomes "Message". OK only closes the dialog.
     */
    private void alertMessage(String title, String message){
        if(title.equals("") || title == null){
            title="Message";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Same as alertMessage, but OK focuses the item name with select-all on focus, so the whole
     * name can be retyped.
     */
    private void alertMessageForItemExist(String title, String message){
        if(title.equals("") || title == null){
            title="Message";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemMasterActivity.this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                et_item_name.setSelectAllOnFocus(true);
                et_item_name.requestFocus();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the modifier entry form above the other views.
     */
    public void onViewModform(View v) {
        ll_modform.setVisibility(View.VISIBLE);
        ll_modform.bringToFront();
    }

    public void onAddModtolist(View v) {
        addModifiertoList();
    }

    /**
     * The rate must parse and lie strictly between 0 and 9999, and the name must be non-empty. "0"
     * and "9999" are rejected, "25.5" is accepted, and "." parses to 0 and is rejected. An
     * accepted rate goes through CustomUtils.round with 2 places, is appended to the list, and
     * both fields are emptied for the next entry.
     */
    private void addModifiertoList(){
        String rateText = et_rate.getText().toString().trim();
        if(rateText.length() > 0){
            double rate;
            try {
                rate = Double.parseDouble(rateText);
            } catch (NumberFormatException e) {
                // "." alone gets the same error as an amount out of range
                rate = 0;
            }
            if(rate < 9999 && rate > 0){
                if (et_mod_name.getText().length() == 0){
                    et_mod_name.setError("Please Add Description");
                    et_mod_name.requestFocus();
                } else {
                    String modname = et_mod_name.getText().toString();
                    double raterounded = new CustomUtils().round(rate, 2);

                    // No barcode is set on this modifier. ItemInsert writes new rows under the
                    // item's id or bcode instead.
                    Modifiers modifiers = new Modifiers();
                    modifiers.setModName(modname);
                    modifiers.setAmount(raterounded);

                    // Duplicate names are kept in the list. On insert every entry is written; on
                    // update only names not yet stored for the barcode are written.
                    selected_modifiers.add(modifiers);
                    setModRecycler();

                    et_mod_name.setText("");
                    et_rate.setText("");
                    et_mod_name.requestFocus();
                }
            }
            else{
                et_rate.setError("Enter a valid Amount");
                et_rate.requestFocus();
            }
        } else{
            et_rate.setError("Enter Amount");
            et_rate.requestFocus();
        }
    }

    /**
     * Discards any half-typed modifier, hides the form and toggles the soft keyboard.
     */
    public void onCloseMod(View v){
        et_mod_name.setText("");
        et_rate.setText("");
        ll_modform.setVisibility(View.GONE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Back does nothing, so leaving the screen goes through onClose.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Queries categories with showinmenu 1 into its own list. categories is replaced only on
     * success. A null connection or an exception leaves categories as it was and shows nothing.
     */
    public class GetCategories extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String user;
        ArrayList<CategoryModel> list = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            // A clickable, front-most progress bar takes taps on its area while a query runs.
            pbbar.setClickable(true);

        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                // Replaced on the UI thread, where the spinner listener and assignValues read it.
                categories = list;
                bindCategorySp();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            CategoryModel cmedit;
            // try-with-resources closes the connection on both success and exception.
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {

                } else {

                    String query = "select * from PCategoryMaster where showinmenu =1";
                    java.sql.PreparedStatement ps = con.prepareStatement(query);

                    ResultSet rs = ps.executeQuery();

                    if (rs != null) {
                        while (rs.next()) {
                            cmedit = new CategoryModel();

                            cmedit.setId(rs.getInt("Id"));
                            cmedit.setName(rs.getString("Name"));
                            cmedit.setCode(rs.getString("Code"));

                            list.add(cmedit);

                        }
                    }
                    isSuccess = true;
                }
            }
            catch (Exception e) {

                z = e.toString();
            }

            return z;
        }
    }

    /**
     * Same pattern as GetCategories, for the printer list.
     */
    public class GetPrinters extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String user;
        ArrayList<PPrinterModel> list = new ArrayList<>();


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
                // Replaced on the UI thread, where the KOT spinner listener and assignValues read it.
                printers = list;
                bindPrinters();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            PPrinterModel ppmedit;
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {

                } else {

                    // Rows whose printerName is 'counter' are left out of the KOT choices.
                    String query = "select * from PPrinter where printerName != 'counter'";
                    java.sql.PreparedStatement ps = con.prepareStatement(query);

                    ResultSet rs = ps.executeQuery();

                    if (rs != null) {
                        while (rs.next()) {
                            ppmedit = new PPrinterModel();
                            ppmedit.setpID(rs.getInt("printerId"));
                            ppmedit.setpName(rs.getString("printerName"));
                            list.add(ppmedit);
                        }
                    }
                    isSuccess = true;
                }
            }
            catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * Writes itemedit and selected_modifiers directly from the background thread. onPostExecute
     * then fills the form only when itemedit is non-null.
     */
    public class GetItembyName extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String itemName;

        public GetItembyName(String itemName)
        {
            this.itemName = itemName;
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
                if(itemedit != null){
                    inputManager.hideSoftInputFromWindow(ll_mod_recycler.getWindowToken(), 0);
                    assignValues();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    String query = "select * from PItemMaster where Name = ?";
                    java.sql.PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, itemName);

                    ResultSet cs = ps.executeQuery();

                    String bcode ="";

                    // When several rows share the name, the last one read wins. When none match,
                    // bcode stays "" and itemedit keeps its previous value.
                    while (cs.next()) {
                        itemedit = new PItemMaster();
                        itemedit.setCostprice(cs.getDouble("CostPrice"));
                        itemedit.setSellingprice(cs.getDouble("SellingPrice"));
                        itemedit.setColorid(cs.getInt("ColorId"));
                        itemedit.setCategoryId(cs.getInt("CategoryId"));
                        bcode = cs.getString("Barcode");
                        itemedit.setBarcode(bcode);
                        itemedit.setName(cs.getString("Name"));
                        itemedit.setShortname(cs.getString("ShortName"));
                        itemedit.setImgpath(cs.getString("imagepath"));
                    }
                    // Modifiers are fetched by the barcode from the item row, or by "" when no
                    // item row matched.
                    String mquery= "select * from pItemModifier where Barcode = ?";
                    PreparedStatement psmod = con.prepareStatement(mquery);
                    psmod.setString(1, bcode);
                    ResultSet cursor=psmod.executeQuery();
                    // Replaced even when no modifiers come back, so the previous list is dropped.
                    selected_modifiers = new ArrayList<Modifiers>();
                    while (cursor.next())
                    {
                        Modifiers om = new Modifiers();
                        Double itemrate = cursor.getDouble("Rate");
                        om.setAmount(itemrate);
                        om.setBarcode(cursor.getString("Barcode"));
                        om.setModName(cursor.getString("ModName"));
                        selected_modifiers.add(om);
                    }
                    isSuccess = true;
                }
            } catch (Exception e) {
                isSuccess = false;
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * Loads every item name, with no filter, for the edit-mode search box.
     */
    public class GetAllItems extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        ArrayList<String> itemNames;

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
                bindItemSearch(itemNames);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    String query = "select Name from PItemMaster";

                    PreparedStatement ps = con.prepareStatement(query);
                    ResultSet rs = ps.executeQuery();

                    // A new list per run, so names are never appended to an earlier result.
                    itemNames= null;
                    itemNames = new ArrayList<String>();

                    while (rs.next()) {
                        itemNames.add(rs.getString(1));
                    }
                    isSuccess = true;
                }
            } catch (Exception e) {
                isSuccess = false;
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * Handles both inserts (editFlag false) and updates (editFlag true, keyed on bcode). The
     * outcome is reported in onPostExecute.
     */
    public class ItemInsert extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        int catid = 0;
        int cid = 0;
        PItemMaster pm;
        boolean editFlag = false;
        String bcode;
        ArrayList<Modifiers> modifiers;

        public ItemInsert(PItemMaster pm, ArrayList<Modifiers> modifiers,String bcode, boolean editFlag){
            this.pm = pm;
            this.editFlag = editFlag;
            this.bcode = bcode;
            this.modifiers = modifiers;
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
                if(!editFlag) {
                    alertMessage("Item Master","Item Added Successfully");
                    clearData();
                } else{
                    alertMessage("Item Update","Item Updated Successfully");
                    clearData();
                }
            } else {
                // Failures show the exception text. When CONN() returned null, z is still "", so
                // the toast is empty.
                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    if(!editFlag) {
                        // ISNULL makes an empty table yield 0 + 1 = 1. With a largest Id of 41 the
                        // new item gets 42 and barcode "42".
                        String idquery = "select ISNULL(MAX(Id),0)+1 as id from PItemMaster";

                        PreparedStatement ps = con.prepareStatement(idquery);
                        ResultSet rs = ps.executeQuery();
                        int ID = 0;
                        while (rs.next()) {
                            ID = rs.getInt(1);
                        }

                        // the new item's id doubles as its barcode
                        String query = "INSERT INTO PItemMaster (Id, Name, ShortName, CategoryId, UnitId, SellingPrice, CostPrice, Barcode, ReorderLevel, ReorderQty, SupplierItemCode, DepartmentId, FirstcategoryId, SecondCategoryid, ColorId, Sizeid, NonStockItem, WeighingScaleItem, imagepath, LabourCost, Cost1, Cost2, Cost3, ItemType, AvgConsumption, StockHoldingDays, arabicname) " +
                                "VALUES (?, ?, ?, ?, 1, ?, ?, ?, 0, 0, '010101002', 1, 1, 0, ?, 0, 0, 0, ?, 0, 0, 0, NULL, 1, 0, 0, NULL)";


                        PreparedStatement psinsert = con.prepareStatement(query);
                        psinsert.setInt(1, ID);
                        psinsert.setString(2, pm.getName().toUpperCase());
                        // onSave already uppercased the name, so ShortName ends up the same as
                        // Name.
                        psinsert.setString(3, pm.getName());
                        psinsert.setInt(4, pm.getCategoryId());
                        psinsert.setDouble(5, pm.getSellingprice());
                        psinsert.setDouble(6, pm.getCostprice());
                        psinsert.setString(7, String.valueOf(ID));
                        // The printer id chosen in sp_kot goes into the ColorId column.
                        psinsert.setInt(8, pm.getColorid());
                        psinsert.setString(9, pm.getImgpath());
                        psinsert.executeUpdate();


                        // Each modifier is written under the new id as its barcode, with ccode 1.
                        if(modifiers != null && modifiers.size() > 0){
                            for(Modifiers mm : modifiers){
                                String modquery = "INSERT INTO pItemModifier (Barcode, ModName, Rate, ccode) VALUES (?, ?, ?, 1)";
                                PreparedStatement psmod = con.prepareStatement(modquery);
                                psmod.setString(1, String.valueOf(ID));
                                psmod.setString(2, mm.getModName());
                                psmod.setDouble(3, mm.getAmount());
                                psmod.executeUpdate();
                            }
                        }
                    } else{

                        // Only descriptive columns change. Id and Barcode stay as they were.
                        String updatequery = "update PItemMaster set Name = ?,ShortName = ?,CategoryId = ?,SellingPrice= ?,CostPrice = ?,ColorId = ?,imagepath = ? where Barcode = ?";

                        PreparedStatement psupdate = con.prepareStatement(updatequery);
                        psupdate.setString(1, pm.getName());
                        psupdate.setString(2, pm.getShortname());
                        psupdate.setInt(3, pm.getCategoryId());
                        psupdate.setDouble(4, pm.getSellingprice());
                        psupdate.setDouble(5, pm.getCostprice());
                        psupdate.setInt(6, pm.getColorid());
                        psupdate.setString(7, pm.getImgpath());
                        psupdate.setString(8, bcode);
                        psupdate.executeUpdate();

                        if(modifiers != null && modifiers.size() > 0){
                            for(Modifiers mm : modifiers){
                                // A name that is already stored keeps its stored rate. If "LARGE"
                                // is stored at 2 and the list has "LARGE" at 3, the select finds
                                // the row and nothing is written, so the rate stays 2.
                                String mq = "select * from pItemModifier where Barcode = ? and ModName = ?";

                                PreparedStatement pssel = con.prepareStatement(mq);
                                pssel.setString(1, bcode);
                                pssel.setString(2, mm.getModName());
                                ResultSet mcs = pssel.executeQuery();
                                // only modifiers not yet stored for this barcode are inserted
                                if(!(mcs.next())){
                                    String modquery = "INSERT INTO pItemModifier (Barcode, ModName, Rate, ccode) VALUES (?, ?, ?, 1)" ;
                                    PreparedStatement psmodins = con.prepareStatement(modquery);
                                    psmodins.setString(1, bcode);
                                    psmodins.setString(2, mm.getModName());
                                    psmodins.setDouble(3, mm.getAmount());
                                    psmodins.executeUpdate();
                                }
                                mcs.close();
                            }
                        }
                    }

                    // Reached only after every statement has run. A null connection skips it and
                    // isSuccess stays false.
                    isSuccess=true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }
            return z;
        }
    }

    /**
     * Deletes one modifier row by barcode and name. onPostExecute only hides the progress bar, so
     * a failure shows no message.
     */
    public class DelModifier extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String bcode, modname;

        public DelModifier(String bcode, String modname){
            this.bcode = bcode;
            this.modname = modname;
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
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    String query = "delete from pItemModifier where Barcode = ? and ModName = ?";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, bcode);
                    ps.setString(2, modname);
                    ps.executeUpdate();
                    isSuccess=true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }
            return z;
        }
    }

    /**
     * Deletes the item row and then all its modifier rows by barcode. The form is cleared only on
     * success, and a failure shows no message.
     */
    public class DelItem extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        String bcode;
        public DelItem(String  bcode){
            this.bcode = bcode;
        }
        int status = 0;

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
                clearData();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    String iquery = "delete from PItemMaster where Barcode = ?";
                    PreparedStatement psi = con.prepareStatement(iquery);
                    psi.setString(1, bcode);
                    psi.executeUpdate();

                    String mquery = "delete from pItemModifier where Barcode = ?";
                    PreparedStatement psm = con.prepareStatement(mquery);
                    psm.setString(1, bcode);
                    psm.executeUpdate();

                    isSuccess=true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }
            return z;
        }
    }

    /**
     * Returns true only when the "SQL" preferences have connected set to true. It then copies the
     * stored server, port, database, user and password into PosUtils static fields before a remote
     * task starts. When it returns false, each caller skips the remote work without any message.
     */
    private boolean checkSQLCredentials() {
        boolean status=false;
        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        boolean connected = prefs.getBoolean("connected", false);
        if(connected){
            String ip = prefs.getString("serverIp", "192.168.0.50");
            String prt = prefs.getString("portno", "1433");
            String sqldb = prefs.getString("database", "POSCAFE");
            String uname = prefs.getString("user", "sa");
            String pword = prefs.getString("pass", "");
            PosUtils.ip=ip;
            PosUtils.port=prt;
            PosUtils.db=sqldb;
            PosUtils.un=uname;
            PosUtils.password=pword;
            status = true;
        }
        return status;
    }

}
