/*
 * Runs the order screen for one table: it loads menu categories and products, shows the lines
 * already saved for the table, saves new or added lines and takes cash or card payment. The
 * isOnline or multideviceMode preference decides whether each step goes to the local SQLite store
 * through SqliteOperations or to the SQL server through the inner AsyncTasks. Much state is shared
 * through static PosUtils fields: orderslist holds the lines on screen, updateorderslist the lines
 * added to an order the table already has, updatetable whether such an order exists, and
 * updateInvoice and invoiceNo the invoice numbers. A save runs onOrder, saveDetails, a local or
 * server write, doPrintInKitchen and quePrint. A payment runs onPay, onOkPay, saveDetails(2), then
 * the payment update and bill print, and several of these paths end by opening
 * StoreTablesActivity.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.adapter.DemoCustomView01Adapter;
import com.dortaro.adapter.NamesAdapter;
import com.dortaro.adapter.OrderRecyclerAdapter;
import com.dortaro.adapter.ProductsFragmentPagerAdapter;
import com.dortaro.model.AddressModel;
import com.dortaro.model.CategoryModel;
import com.dortaro.model.OrderModel;
import com.dortaro.model.PaymentModel;
import com.dortaro.model.ProductModel;
import com.dortaro.printutils.PrintingPreferences;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.CustomUtils;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;
import com.dortaro.util.SqlQueryUtils;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class RestaurantActivity extends AppCompatActivity {

    LinearLayout order_recycler_holder,ll_card_no,ll,ll_pay_window;
    ConnectionClass connectionClass;
    RecyclerView rv_orders,tab_recycler;
    Date dateTime;
    /**
     * Lines of a fresh order being saved; saveDetails points it at PosUtils.orderslist, and
     * doPrintInKitchen and insertToSales read it afterwards, so it has to be set by saveDetails
     * before either of them runs.
     */
    ArrayList<OrderModel> ordertoinserted = new ArrayList<>();
    /**
     * The table's saved lines, filled by listOrders from SQLite or replaced by GetOrders on its
     * background thread and then read in GetOrders.onPostExecute on the main thread.
     */
    ArrayList<OrderModel> orderBystore = new ArrayList<>();

    Calendar calendar;
    TextView t_table,t_itemcount,t_amount,amntlabel,tv_amtrec,tv_balance,tv_selected_cat;
    OrderRecyclerAdapter adapter;
    ProductModel productSearched;
    String roomcaption;
    AutoCompleteTextView searchProd;
    Button kitchen_note_add,kitchen_note_close,knotebtn,paybtn,savebtn,exitbtn,clearbtn,printbtn,bt_credit,bt_cash;
    ProgressBar pbbar;
    InputMethodManager inputManager;
    /**
     * Order total copied from gettotalamount by saveDetails just before insertToSales starts, so
     * the background thread writes the figure of the moment of saving instead of reading the
     * screen.
     */
    double totalAmount = 0.0;
    /**
     * Number of lines, not units, in the fresh order, set by saveDetails from the size of
     * ordertoinserted.
     */
    int toatalItems=0;
    /**
     * Sub-number of the table taken from the tsubno intent extra, 1 when the caller gives none;
     * with PosUtils.tableid it keys the lookup of saved lines, and it is written as tablesubno on
     * a new invoice.
     */
    int tabsubno =0;
    //for tablayout
    ViewPager viewPager;
    RecyclerTabLayout mRecyclerTabLayout;
    EditText et_amt_pay,et_card;
    EditText tv_disc;
    ProductsFragmentPagerAdapter pageadapter;
    /**
     * True after onCreditW and false after onCashW; onOkPay picks its card or cash branch from it,
     * and it starts false, so cash is the default method.
     */
    boolean creditFlag = false;
    /**
     * Set by saveDetails from its argument: onOrder passes 1, onOkPay passes 2; it picks the
     * invoice number used for payment updates and lets quePrint leave for the tables screen only
     * on 1.
     */
    private int ordertype =0;
    /**
     * Currency code plus a trailing space, put in front of every amount shown in t_amount.
     */
    String currency = "";
    /**
     * True once onOkPay starts and false after onOrder; when saveDetails finds no added lines on a
     * saved order it sends the server payment update only if this is true.
     */
    private boolean directPayFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);

        //get currency
        SharedPreferences cuprefs = getSharedPreferences("compnyDetails", MODE_PRIVATE);
        // Read from the compnyDetails preferences with AED when nothing is stored, so a total of
        // 57.5 shows as "AED 57.50" after rounding to two places.
        currency = cuprefs.getString("currency","AED")+" ";


        mRecyclerTabLayout = (RecyclerTabLayout) findViewById(R.id.recycler_tab_layout);
        // Clears the shared line lists left from the previous table, so totals and save logic see
        // nothing until listOrders fills them.
        PosUtils.orderslist = null;
        PosUtils.updateorderslist = null;

        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        //recycler view which holds items list
        rv_orders = (RecyclerView) findViewById(R.id.ordered_items);

        //to toogle kot
        order_recycler_holder = (LinearLayout)findViewById(R.id.ll_rec);
        t_table =   (TextView) findViewById(R.id.tv_ttable);
        t_itemcount = (TextView) findViewById(R.id.tv_titems);
        t_amount = (TextView) findViewById(R.id.tv_tamount);
        amntlabel = (TextView) findViewById(R.id.amntlabel);
        searchProd = (AutoCompleteTextView)findViewById(R.id.et_suplier_Auto);
        kitchen_note_add = (Button)findViewById(R.id.bt_kitchen_add);
        kitchen_note_close = (Button) findViewById(R.id.bt_kitchen_close);
        tab_recycler  = (RecyclerView) findViewById(R.id.tab_recycler);
        tv_disc = (EditText)findViewById(R.id.tv_disc);
        tv_amtrec = (TextView)findViewById(R.id.tv_amtrec);
        tv_balance = (TextView)findViewById(R.id.tv_balance);
        ll_pay_window = (LinearLayout)findViewById(R.id.ll_pay_window);
        et_amt_pay = (EditText) findViewById(R.id.et_amt_pay);
        et_card =  (EditText) findViewById(R.id.et_card);
        tv_selected_cat = (TextView)findViewById(R.id.tv_selected_cat);

        //buttons
        savebtn = (Button)findViewById(R.id.bt_Exit);
        paybtn = (Button)findViewById(R.id.bt_pay);
        exitbtn = (Button)findViewById(R.id.bt_Exit_App);
        clearbtn = (Button)findViewById(R.id.bt_delall);
        printbtn = (Button)findViewById(R.id.bt_print);
        knotebtn = (Button)findViewById(R.id.bt_knotee);
        bt_credit = (Button)findViewById(R.id.bt_credit);
        bt_cash = (Button)findViewById(R.id.bt_cash);

        //linear layouts
        ll = (LinearLayout) findViewById(R.id.ll);
        ll_card_no = (LinearLayout)findViewById(R.id.ll_et_cardno);

        //captions
        t_table.setText(String.valueOf(PosUtils.tableid));
        connectionClass = new ConnectionClass();

        //for takeaways and delete
        tabsubno = getIntent().getIntExtra("tsubno",1);

        // Stored for the whole app; insertToSales writes the delivery address columns only when
        // this equals 916, a value GetOrders also sets when a saved order carries address data.
        PosUtils.fromDelivery = getIntent().getIntExtra("frmdel",0);


        // Focus goes to the outer layout and the keyboard is hidden, so no input field is active
        // when the screen opens.
        ll.requestFocus();
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);
        // Copies the saved server settings into PosUtils before any server task below opens a
        // connection.
        checkSQLCredentials();

        //fetch data
        SharedPreferences mprefs = getSharedPreferences("serverType", MODE_PRIVATE);
        // The isOnline preference, false by default, chooses between the SQLite store and the
        // server tasks for categories and products.
        boolean isonline = mprefs.getBoolean("isOnline", false);

        if (!isonline) // offline mode
        {
            //get categorys
            categories = new SqliteOperations(getApplicationContext()).getCategory();
            // A null result leaves the category pager unbuilt; onStart tries again when the
            // activity starts.
            if (categories !=null)
            {
                setViewPager(categories);
            }

            // The full product list feeds the search box; a threshold of 1 makes suggestions
            // appear after the first typed character.
            PosUtils.searchProductList  = new SqliteOperations(getApplicationContext()).getAllProducts();
            if (PosUtils.searchProductList !=null && PosUtils.searchProductList.size() >=1)
            {
                ArrayList<ProductModel> modelList = PosUtils.searchProductList;
                NamesAdapter adapter = new NamesAdapter(this,R.layout.activity_restaurant,R.id.lbl_name, PosUtils.searchProductList);
                searchProd.setAdapter(adapter);
                searchProd.setThreshold(1);
            }

        } else{

            GetCategory getCategory = new GetCategory();
            // Both tasks use the thread-pool executor, so the category and product queries run at
            // the same time instead of one after the other on the default serial executor.
            getCategory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");

            GetProducts getProducts = new GetProducts();
            getProducts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");

        }

        //Fetch orders on opening by STORE
        listOrders();

        // Enter in the payment amount field only hides the keyboard; returning true consumes the
        // key, so no newline or other default action follows.
        et_amt_pay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    inputManager.hideSoftInputFromWindow(ll_pay_window.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        tv_disc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    inputManager.hideSoftInputFromWindow(ll_pay_window.getWindowToken(), 0);

                    String xamt = tv_disc.getText().toString();

                    // An empty field means no discount; the total is simply redisplayed.
                    if (xamt.length() ==0)
                    {
                        t_amount.setText(currency+new CustomUtils().roundedstring(gettotalamount(),2));
                        tv_disc.clearFocus();

                    } else{

                        // Emptying the field first makes the gettotalamount call below compute the
                        // undiscounted total to compare against, since gettotalamount reads the
                        // discount from this field.
                        tv_disc.setText("");

                        double amt = Double.parseDouble(xamt);

                        // The bound is the total including VAT, because gettotalamount adds VAT
                        // after subtracting the discount.
                        if (amt > gettotalamount())
                        {
                            tv_disc.setError("Discount Greater than actual amount");
                            tv_disc.setSelectAllOnFocus(true);
                            tv_disc.requestFocus();

                        } else{
                            // Putting the text back makes the next gettotalamount subtract it from
                            // the sum of the lines.
                            tv_disc.setText(xamt);
                            t_amount.setText(currency+new CustomUtils().roundedstring(gettotalamount(),2));
                            tv_disc.clearFocus();
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Next on the card number field only hides the keyboard and drops focus; the number itself
        // is checked for being non-empty in onOkPay.
        et_card.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    inputManager.hideSoftInputFromWindow(ll_pay_window.getWindowToken(), 0);

                    et_card.getText().toString();
                    et_card.clearFocus();

                    handled = true;

                }
                return handled;
            }
        });
    }

    @Override
    protected void onStart() {
        // Categories are reloaded each time the activity starts, so on first launch they load in
        // onCreate and again here. This method chooses local or server by multideviceMode, whereas
        // onCreate chooses by isOnline.
        categories = null;
        //get category flag
        boolean fl = new NetworkUtils(getApplicationContext()).multideviceMode();
        if (!fl)
        {
            categories = new SqliteOperations(getApplicationContext()).getCategory();
            if (categories!=null)
            {
                setViewPager(categories);
            }
        } else {
            //get categorys
            GetCategory getCategory = new GetCategory();
            getCategory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
        }

        super.onStart();
    }

    /**
     * Shows the table's saved lines; nothing happens when PosUtils.tableid is 0. Offline it reads
     * SQLite and updates the screen at once, online it starts GetOrders, whose onPostExecute does
     * the same work.
     */
    public void  listOrders()
    {
        if (PosUtils.tableid !=0) {

            SharedPreferences mprefs = getSharedPreferences("serverType", MODE_PRIVATE);
            boolean isonline = mprefs.getBoolean("isOnline", false);
            if (!isonline) // offline
            {
                orderBystore = new SqliteOperations(getApplicationContext()).orderbyStore(PosUtils.tableid,tabsubno);

                // A non-empty result means the table already has an order: updatetable switches
                // later saves to adding lines to that invoice, and the discount field is enabled.
                // With no saved lines updatetable is false and the discount field is disabled.
                if (orderBystore != null && orderBystore.size() >= 1) {

                    tv_disc.setEnabled(true);
                    PosUtils.updatetable = true;
                    PosUtils.orderslist = orderBystore;

                    //assign adapter
                    adapter = new OrderRecyclerAdapter(PosUtils.orderslist, RestaurantActivity.this);
                    // The adapter works on the shared PosUtils.orderslist, so edits made through
                    // it are what gettotalamount and the save code read.
                    rv_orders.setAdapter(adapter);
                    rv_orders.setLayoutManager(new LinearLayoutManager(order_recycler_holder.getContext()));

                    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                    itemAnimator.setAddDuration(1000);
                    itemAnimator.setRemoveDuration(1000);
                    rv_orders.setItemAnimator(itemAnimator);

                    //get totalamount
                    t_table.setText(String.valueOf(PosUtils.tableid));
                    // gettotalamount runs before the item count is shown because it is the call
                    // that sets PosUtils.totalNoofItems.
                    t_amount.setText(currency+new CustomUtils().roundedstring(gettotalamount(),2));

                    t_itemcount.setText(String.valueOf(PosUtils.totalNoofItems));

                    // Every change reported by the adapter recomputes the total and item count
                    // from the shared list.
                    adapter.setOnDataChangeListener(new OrderRecyclerAdapter.OnDataChangeListener() {
                        @Override
                        public void onDataChanged()
                        {
                            t_amount.setText(currency+new CustomUtils().roundedstring(gettotalamount(),2));
                            t_itemcount.setText(String.valueOf(PosUtils.totalNoofItems));
                        }

                        @Override
                        public void onChangeQty(final int position, OrderModel om)
                        {

                        }
                        @Override
                        public void onChangeAmount(int position,  OrderModel om) {
                        }

                    });

                    //get discount
                    PaymentModel pm = new SqliteOperations(getApplicationContext()).getPaymentDetails(PosUtils.updateInvoice);

                    if (pm!=null)
                    {
                        updatePaymentViews(pm);
                    }
                }
                else {
                    tv_disc.setEnabled(false);
                    PosUtils.updatetable = false;
                }
            } else {

                GetOrders getOrders = new GetOrders();
                getOrders.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
            }
        }
    }

    private void updatePaymentViews(PaymentModel pm)
    {
        if(pm.getAmountRecieved() !=0)
        {
        }

    }


    /**
     * Closes the payment panel and clears its fields without saving anything.
     */
    public void onCancelPay(View v)
    {
        et_amt_pay.setText("");
        amntlabel.setText("");
        ll_pay_window.setVisibility(View.GONE);
    }

    /**
     * Takes the payment from the panel. Card payments must equal the total, cash must be at least
     * the total. A valid payment is saved through saveDetails(2), written locally when not in
     * multi-device mode, and printed.
     */
    public void onOkPay(View v)
    {
        // Marks this save as a payment, so saveDetails sends the server payment update when no
        // added lines are pending.
        directPayFlag = true;
        PosUtils.printcount =0;
        PosUtils.printvalues = null;
        PosUtils.printvalues = "";
        // Resets the shared print counters and text and sets activitycode to 3 for this payment
        // flow.
        PosUtils.activitycode =3;

        // Card branch, chosen by onCreditW; the else branch below handles cash.
        if (creditFlag)
        {
            // Amount and card number are both required before anything is saved; the first empty
            // one gets the error and focus.
            if (et_amt_pay.getText().length() ==0)
            {
                et_amt_pay.setError("Enter Amount to PAY");
                et_amt_pay.requestFocus();

            } else if (et_card.getText().length() ==0)
            {
                et_card.setError("Enter Card Number");
                et_card.requestFocus();

            } else {

                Double amtrecvd = Double.parseDouble(et_amt_pay.getText().toString());
                Double actamt = gettotalamount();

                // Card payments must match exactly: with a total of 57.50, entering 60 gives 57.50
                // - 60 = -2.50, which is not 0, so it is refused.
                if (actamt - amtrecvd !=0) {


                    et_amt_pay.setError("Please Pay actual Amount");
                    et_amt_pay.requestFocus();

                } else {

                    //progress bar
                    pbbar.setVisibility(View.VISIBLE);
                    pbbar.bringToFront();
                    pbbar.setClickable(true);

                    // The amounts are equal in this branch, so the balance is 0.
                    Double balanceamt = actamt - amtrecvd;

                    Double disc = 0.0;

                    // The discount from the field goes into the payment record and also into
                    // PosUtils.discountAmt.
                    if (tv_disc.getText().length() != 0) {

                        disc = Double.parseDouble(tv_disc.getText().toString());
                        PosUtils.discountAmt = disc;
                    } else {
                        PosUtils.discountAmt = 0.0;
                    }

                    PaymentModel pm = new PaymentModel();
                    pm.setBalanceAmount(balanceamt);
                    pm.setAmountRecieved(amtrecvd);
                    pm.setDiscountAmount(disc);

                    // The payment is kept in PosUtils.pmutil and payment_mode so the server
                    // payment update, started later from saveDetails or insertToSales, can read
                    // it; mode 2 is card, and UpdatePaymentServer writes it to TotCreditCard.
                    PosUtils.pmutil = pm;
                    PosUtils.payment_mode = 2;
                    //SAVE INFORMATIONS and save the paymentdetails
                    saveDetails(2);

                    //save PAYMENTDETAILS

                    if (ordertype == 2) {

                        // saveDetails(2) has just set ordertype to 2. For a saved order
                        // saveDetails set invoiceNo to updateInvoice - 1, so invoiceNo + 1 is the
                        // table's invoice. The local write happens only outside multi-device mode.
                        boolean fl = new NetworkUtils(getApplicationContext()).multideviceMode();
                        if (!fl)
                        new SqliteOperations(getApplicationContext()).updatePayment(pm, PosUtils.invoiceNo + 1, 2);

                    } else {
                        boolean fl = new NetworkUtils(getApplicationContext()).multideviceMode();
                        if (!fl)
                        new SqliteOperations(getApplicationContext()).updatePayment(pm, PosUtils.updateInvoice, 2);
                    }

                    // The panel is closed before printing so the screen no longer shows an amount
                    // that has been processed.
                    et_amt_pay.setText("");
                    ll_pay_window.setVisibility(View.GONE);

                    //PRINT CURRENT BILL
                    calendar = Calendar.getInstance();
                    // Fresh timestamp for the printed bill.
                    dateTime = calendar.getTime();

                    // With no lines there is nothing to print and the screen stays open.
                    if (PosUtils.orderslist != null && PosUtils.orderslist.size() >= 1) {

                        // Stored so UpdatePaymentServer can print the same figures after the
                        // server update, since it reads them from PosUtils.
                        PosUtils.actamount = actamt;
                        PosUtils.recievedamount = amtrecvd;
                        PosUtils.balanceamont = balanceamt;

                        boolean fl = new NetworkUtils(getApplicationContext()).multideviceMode();
                        // Outside multi-device mode the bill is printed here; in that mode
                        // UpdatePaymentServer.onPostExecute prints it once the server confirms the
                        // payment.
                        if (!fl) {
                            //print orders
                            SharedPreferences mprefs = getSharedPreferences("serverType", MODE_PRIVATE);
                            boolean isBluetooth = mprefs.getBoolean("isBluetooth", false);

                            // With a Bluetooth printer the bill is printed after a 2000 ms delay
                            // on the main thread and the screen stays open; otherwise it prints at
                            // once and StoreTablesActivity is opened.
                            if (isBluetooth) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", actamt, amtrecvd, balanceamt,2);
                                    }
                                }, 2000);
                            } else {

                                new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", actamt, amtrecvd, balanceamt,2);
                                Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        } else {

            // Cash branch: only the amount is required, no card number.
            if (et_amt_pay.getText().length() ==0)
            {
                et_amt_pay.setError("Enter Amount to PAY");
                et_amt_pay.requestFocus();

            } else {

                Double amtrecvd = Double.parseDouble(et_amt_pay.getText().toString());
                Double actamt = gettotalamount();

                // Only underpayment is refused: paying 50 on 57.50 leaves 7.50 > 0 and is
                // rejected.
                if (actamt - amtrecvd >0) {

                    et_amt_pay.setError("Amount is less than amount to pay");
                    et_amt_pay.requestFocus();

                } else {

                    //progress bar
                    pbbar.setVisibility(View.VISIBLE);
                    pbbar.bringToFront();
                    pbbar.setClickable(true);

                    // Overpayment gives a negative balance, stored as it is: paying 100 on 57.50
                    // gives -42.50.
                    Double balanceamt = actamt - amtrecvd;

                    Double disc = 0.0;

                    if (tv_disc.getText().length() != 0) {

                        disc = Double.parseDouble(tv_disc.getText().toString());
                        PosUtils.discountAmt = disc;
                    } else {
                        PosUtils.discountAmt = 0.0;
                    }



                    PaymentModel pm = new PaymentModel();
                    pm.setBalanceAmount(balanceamt);
                    pm.setAmountRecieved(amtrecvd);
                    pm.setDiscountAmount(disc);
                    PosUtils.pmutil = pm;
                    // Mode 1 is cash; UpdatePaymentServer writes it to TotCash.
                    PosUtils.payment_mode = 1;

                    //SAVE INFORMATIONS and save the paymentdetails
                    saveDetails(2);

                    //save PAYMENTDETAILS

                    if (ordertype == 2) {

                        // saveDetails(2) has just set ordertype to 2, so the local payment goes
                        // against invoiceNo + 1 as in the card branch.
                        boolean fl = new NetworkUtils(getApplicationContext()).multideviceMode();
                        if (!fl)

                        new SqliteOperations(getApplicationContext()).updatePayment(pm, PosUtils.invoiceNo + 1, 1);

                    } else {
                        boolean fl = new NetworkUtils(getApplicationContext()).multideviceMode();
                        if (!fl)
                        new SqliteOperations(getApplicationContext()).updatePayment(pm, PosUtils.updateInvoice, 1);
                    }

                    et_amt_pay.setText("");
                    ll_pay_window.setVisibility(View.GONE);

                    //PRINT CURRENT BILL
                    calendar = Calendar.getInstance();
                    dateTime = calendar.getTime();

                    if (PosUtils.orderslist != null && PosUtils.orderslist.size() >= 1) {

                        PosUtils.actamount = actamt;
                        PosUtils.recievedamount = amtrecvd;
                        PosUtils.balanceamont = balanceamt;

                        boolean fl = new NetworkUtils(getApplicationContext()).multideviceMode();
                        if (!fl) {
                            //print orders
                            SharedPreferences mprefs = getSharedPreferences("serverType", MODE_PRIVATE);
                            boolean isBluetooth = mprefs.getBoolean("isBluetooth", false);

                            // Same printing rule as the card branch, with payment mode 1 passed to
                            // the printer.
                            if (isBluetooth) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", actamt, amtrecvd, balanceamt,1);
                                    }
                                }, 2000);
                            } else {

                                new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", actamt, amtrecvd, balanceamt,1);
                                Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the payment panel only for a positive total. An empty list gives 0, and a discount at
     * or above the pre-VAT sum gives 0 or less, so both show the refusal dialog.
     */
    public void onPay(View v)
    {
        if (gettotalamount()>0)
        {
            ll_pay_window.setVisibility(View.VISIBLE);
            ll_pay_window.bringToFront();
            // The rounded total pre-fills the amount field, and select-all-on-focus lets the
            // cashier type over it.
            String amt = new CustomUtils().roundedstring(gettotalamount(),2);
            amntlabel.setText("Amount to be Paid : "+amt);
            //assign to pay text
            et_amt_pay.setText(amt);

            et_amt_pay.setSelectAllOnFocus(true);
            et_amt_pay.requestFocus();

        } else{
            //message cant  procees order
            alertMessage("Sorry","Order Cannot Proceed");
        }
    }

    /**
     * Chooses cash: the card number row is hidden with INVISIBLE, so it keeps its space in the
     * layout, and each method's button is disabled while that method is active.
     */
    public void onCashW(View v)
    {
        ll_card_no.setVisibility(View.INVISIBLE);
        creditFlag = false;
        bt_cash.setEnabled(false);
        bt_credit.setEnabled(true);
    }

    /**
     * Chooses card: shows the card number row that onOkPay requires and sets creditFlag.
     */
    public void onCreditW(View v)
    {
        ll_card_no.setVisibility(View.VISIBLE);
        creditFlag =true;
        bt_credit.setEnabled(false);
        bt_cash.setEnabled(true);
    }

    /**
     * Builds the category pages and the grid of category tabs. The page listener reads the list
     * passed in, not the categories field, so it keeps naming pages from the list the pager was
     * built with even after the field is replaced.
     */
    private void setViewPager( ArrayList<CategoryModel> categories) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        //getFragment mgr, pass context and data
        pageadapter = new ProductsFragmentPagerAdapter(getSupportFragmentManager(),this,categories);
        viewPager.setAdapter(pageadapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                   // The position is the page index, which matches the index into the list given
                   // to the adapter.
                   tv_selected_cat.setText(categories.get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The tab grid is bound to this pager, so it has to be set up after the pager has its
        // adapter.
        setTabRecycler(viewPager);

    }

    private  void setTabRecycler(ViewPager viewPager)
    {
        // The tab adapter is given the ViewPager, which it uses as its source of tabs.
        DemoCustomView01Adapter tabAdapter = new DemoCustomView01Adapter(viewPager);

        tab_recycler.setAdapter(tabAdapter);

        // Layout Managers:
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        // Four columns in a vertical staggered grid.
        tab_recycler.setLayoutManager(layoutManager);

        // Item Animator:
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        tab_recycler.setItemAnimator(itemAnimator);

    }



    /**
     * Copies the saved server host, port, database, user and password into the PosUtils connection
     * fields and returns true, but only when the SQL preferences say connected; otherwise PosUtils
     * is left unchanged and false is returned.
     */
    private boolean checkSQLCredentials() {

        boolean status =false;

        //the sql server

        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        if (prefs.getBoolean("connected", false) == true) {

            PosUtils.ip = prefs.getString("serverIp", "192.168.0.50");
            PosUtils.port = prefs.getString("portno", "1433");
            PosUtils.db = prefs.getString("database", "POSCAFE");
            PosUtils.un = prefs.getString("user", "sa");
            PosUtils.password = prefs.getString("pass","");

            status = true;

        }
        return status;
    }

    /**
     * Sends lines to the kitchen printers grouped by colour id. A fresh order sends
     * ordertoinserted; an order the table already has sends only PosUtils.updateorderslist, the
     * added lines.
     */
    private void doPrintInKitchen()
    {
        if (!PosUtils.updatetable) // nil orders fresh orders
        {
            ArrayList<Integer> colorid = new ArrayList<>();

            // Collects the colour id of each line, with repeats.
            for (OrderModel om:ordertoinserted)
            {
                colorid.add(om.getColorId());
            }

            // Putting the ids through a HashSet removes repeats: ids 3, 1, 3 become 1 and 3. The
            // group order then follows the set, not the order of the lines.
            Set<Integer> set = new HashSet<Integer>();
            set.addAll(colorid);
            colorid.clear();
            colorid.addAll(set);

            quePrint(colorid,ordertoinserted);

        } else if (PosUtils.updatetable) //update table
        {
            ArrayList<Integer> colorid = new ArrayList<>();

            for (OrderModel om:PosUtils.updateorderslist)
            {
                colorid.add(om.getColorId());
            }

            Set<Integer> set = new HashSet<Integer>();
            set.addAll(colorid);
            colorid.clear();
            colorid.addAll(set);
            quePrint(colorid,PosUtils.updateorderslist);
        }
    }

    /**
     * Without a Bluetooth printer each colour id gets its own job holding just its lines; with
     * one, the whole list goes as a single job with id 0. After that, only plain saves (ordertype
     * 1) without Bluetooth open the tables screen.
     */
    private void quePrint(ArrayList<Integer> colorid,ArrayList<OrderModel> toSort)
    {
        //kot / bot print
        boolean isBluetooth = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isBluetooth", false);

        if (!isBluetooth) {

            ArrayList<OrderModel> printjob = new ArrayList<>();

            for (int cid : colorid) {

                // A new list for each id keeps one group's lines out of the next group's job.
                printjob = new ArrayList<>();

                for (OrderModel o : toSort) {

                    if (o.getColorId() == cid) {
                        printjob.add(o);
                    }
                }
                // Example: lines with colour ids 1, 2, 1 give a job of two lines for id 1 and a
                // job of one line for id 2.
                new PrintingPreferences(getApplicationContext(), dateTime).doprintJob(printjob, cid);
            }

        } else {

            // The progress bar is shown and made clickable, which also takes touches, and it stays
            // up after the Bluetooth job is handed over.
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);

            new PrintingPreferences(getApplicationContext(), dateTime).doprintJob(toSort, 0);

        }

        // Payment saves (ordertype 2) leave the screen from the bill printing in onOkPay or
        // UpdatePaymentServer instead.
        if (ordertype == 1) {
            if (!isBluetooth) {

                Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
                startActivity(intent);

            }
        }
    }

    /**
     * Prints the bill for the saved order. With no saved order, or with added lines not yet saved,
     * it shows a dialog instead of printing.
     */
    public void onPrint(View v)
    {
        // activitycode 1 for this print, and the discount from the field goes into
        // PosUtils.discountAmt.
        PosUtils.activitycode =1;
        //discount amount
        if (tv_disc.getText().length() !=0)
        {
            PosUtils.discountAmt = Double.parseDouble(tv_disc.getText().toString());
        } else{
            PosUtils.discountAmt = 0.0;
        }

        //get actual order
        calendar = Calendar.getInstance();

        dateTime = calendar.getTime();

        // updatetable is false when listOrders found no saved lines for the table.
        if (!PosUtils.updatetable)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestaurantActivity.this);
            alertDialog.setTitle("Sorry");
            alertDialog.setMessage("no order is placed for printing bill");

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {

                }
            });
            alertDialog.show();

        } else if (PosUtils.updatetable)
        {
            // Added lines must be saved first, so the bill matches what is stored.
            if (PosUtils.updateorderslist !=null && PosUtils.updateorderslist.size() >0)
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestaurantActivity.this);
                alertDialog.setTitle("Sorry");
                alertDialog.setMessage("More Orders to be saved please save nd then print");

                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {

                    }
                });
                alertDialog.show();
            }else {

                // Prints every line on screen with the current total, which includes discount and
                // VAT.
                new PrintingPreferences(getApplicationContext(), dateTime).PrintBill(PosUtils.orderslist, "counter", gettotalamount());
            }
        }
    }

    /**
     * Asks for confirmation, then opens the tables screen and finishes this activity, dropping
     * unsaved lines.
     */
    public void onNewOrder(View v)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestaurantActivity.this);
        alertDialog.setTitle("Exit Sales");
        alertDialog.setMessage("Do you want to Exit");

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
                startActivity(intent);

                finish();
            }
        });

        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alertDialog.show();
    }

    /**
     * Drops unsaved lines after confirmation. Both shared lists are set to one new empty list, and
     * then listOrders reloads the table's saved lines, so only unsaved lines disappear when the
     * table already has an order.
     */
    public void onClearOrder(View v)
    {
        if (PosUtils.orderslist !=null && PosUtils.orderslist.size() >0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestaurantActivity.this);
            alertDialog.setTitle("Clear Order");
            alertDialog.setMessage("Do You Want To Clear Order Without Saving");

            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //clear orders
                    ArrayList<OrderModel> orders = new ArrayList<>();
                    // Both fields point to the same list object, so a line added through one also
                    // appears in the other.
                    PosUtils.orderslist = orders;
                    PosUtils.updateorderslist = orders;

                    // A new adapter over the empty list replaces the old one, whose list is no
                    // longer referenced here.
                    adapter = new OrderRecyclerAdapter(orders, RestaurantActivity.this);
                    rv_orders.setAdapter(adapter);
                    rv_orders.setLayoutManager(new LinearLayoutManager(order_recycler_holder.getContext()));

                    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                    itemAnimator.setAddDuration(1000);
                    itemAnimator.setRemoveDuration(1000);
                    rv_orders.setItemAnimator(itemAnimator);
                    //check orders if present
                    listOrders();
                    // Sets PosUtils.cleared to record that the order was cleared.
                    PosUtils.cleared = true;
                    // Online, GetOrders is still running at this point, so these show the empty
                    // list's total until its onPostExecute refreshes them.
                    t_amount.setText(currency+new CustomUtils().roundedstring(gettotalamount(),2));
                    t_itemcount.setText(String.valueOf(PosUtils.totalNoofItems));
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });
            alertDialog.show();

        } else{

            alertMessage("Items Not Selected","List is empty");
        }

    }

    /**
     * After confirmation it opens the home screen and finishes this activity.
     */
    public void exitApp(View v)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestaurantActivity.this);
        alertDialog.setTitle("Exit App");
        alertDialog.setMessage("Do you want to Quit App");

        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent homeintent = new Intent(Intent.ACTION_MAIN);
                homeintent.addCategory(Intent.CATEGORY_HOME);
                homeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(homeintent);
                finish();
            }
        });
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
               //do nothing
            }
        });
        alertDialog.show();
    }


    /**
     * Opens the tables screen and finishes this activity without saving.
     */
    public void onTableclicked(View v)
    {
        Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Saves the order as a plain save (type 1) and disables the action buttons until the save
     * ends. They are enabled again by a failed server save or by the no-items dialog.
     */
    public void onOrder(View v)
    {
        //SAVE IN THE WAITERORDERS
        if (PosUtils.updatetable)
        {
            // A saved order with added lines is saved; with nothing added there is nothing to
            // write, so the tables screen opens at once.
            if (PosUtils.updateorderslist !=null && PosUtils.updateorderslist.size() >0)
            {
                PosUtils.activitycode = 2;
                directPayFlag =false;
                saveDetails(1);
                enableButtons(false);
            } else{
                Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
                startActivity(intent);
                finish();
            }

        }else {
            // A fresh order is always passed to saveDetails, which shows the no-items dialog
            // itself when the list is empty.
            PosUtils.activitycode = 2;
            directPayFlag =false;
            saveDetails(1);
            enableButtons(false);
        }

    }

    /**
     * Turns all six action buttons on or off together, to block repeat taps while a save runs.
     */
    private void enableButtons(boolean status)
    {
        savebtn.setEnabled(status);
        paybtn.setEnabled(status);
        exitbtn.setEnabled(status);
        printbtn.setEnabled(status);
        knotebtn.setEnabled(status);
        clearbtn.setEnabled(status);
    }

    /**
     * Records order_type in ordertype and timestamps the save, then takes one of three paths: add
     * lines to the table's saved invoice, update only the payment of a saved invoice, or create a
     * new invoice from every line on screen. Each path writes to SQLite or starts insertToSales,
     * chosen by isOnline.
     */
    private void saveDetails(int order_type)
    {
        ordertype  = order_type;

        //get the DATE
        calendar = Calendar.getInstance();
        // dateTime set here is the time written into the sales rows and passed to the printers
        // later on.
        dateTime = calendar.getTime();


        //update the orders already in db
        if (PosUtils.updatetable)
        {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);

            // invoiceNo is set one below the saved invoice so code that uses invoiceNo + 1 reaches
            // it: updateInvoice 1205 gives invoiceNo 1204, and 1204 + 1 = 1205.
            PosUtils.invoiceNo = PosUtils.updateInvoice - 1;
            //the items
            if (PosUtils.updateorderslist !=null && PosUtils.updateorderslist.size()>=1) {

                // Added lines exist; they are written locally or on the server.
                boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
                if (!isonline) {
                    //offline save
                    Double tamount = gettotalamount();
                    // Offline the new total is written through updateSales and the kitchen print
                    // follows at once, since there is no background task to wait for.
                    new SqliteOperations(getApplicationContext()).updateSales(tamount);
                    PosUtils.invoiceNo = PosUtils.updateInvoice - 1;

                    //do the print in orders
                    doPrintInKitchen();

                } else {
                    //SAVE IN SERVER
                    totalAmount = gettotalamount();
                    // totalAmount is refreshed first because insertToSales writes it as the new
                    // master total.
                    insertToSales insertval = new insertToSales();
                    insertval.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }

            }
            else {

                //this updates the payment alone
                boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
                // No added lines: only the payment can change. Online the update is sent here;
                // offline nothing is written in this method, because onOkPay writes the payment
                // locally itself.
                if (isonline) {

                    // Only a payment started from onOkPay sends the update; a plain save with
                    // nothing added opens the tables screen.
                    if (directPayFlag) {

                        if (ordertype == 2) {

                            //the order type is paid orders
                            new UpdatePaymentServer(PosUtils.pmutil, PosUtils.invoiceNo + 1, PosUtils.payment_mode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                        } else
                        {
                            //open orders
                            new UpdatePaymentServer(PosUtils.pmutil, PosUtils.updateInvoice, PosUtils.payment_mode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    } else {
                        // Nothing to update, so the tables screen opens while this activity stays
                        // in the stack.
                        Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
                        startActivity(intent);
                    }
                }

                // activitycode is set to 2 for this payment-only path.
                PosUtils.activitycode = 2;
            }

        }
        else   //save the order for fresh orders
            {

            //add to list and print
            ordertoinserted =PosUtils.orderslist;

            // ordertoinserted now refers to the same list object as PosUtils.orderslist, not a
            // copy, so the saved lines are the ones on screen.
            if (ordertoinserted !=null && ordertoinserted.size()>=1)
            {
                pbbar.setVisibility(View.VISIBLE); //PROGRESS bar
                pbbar.bringToFront();
                pbbar.setClickable(true);

                // Both values are taken before the save so the task writes the order as it stood
                // when Save was pressed.
                toatalItems =  ordertoinserted.size();
                totalAmount = gettotalamount();

                boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
                // Offline the sale and its lines go to SQLite together through insertSales, then
                // the kitchen print follows; online insertToSales does both and prints in its
                // onPostExecute.
                if (!isonline) {

                    //OFFLINE STORE
                    //insert to sales and insert to details and print
                    new SqliteOperations(getApplicationContext()).insertSales(totalAmount, PosUtils.tableid, tabsubno, ordertoinserted);

                    doPrintInKitchen();

                } else {
                    //SAVE IN SERVER
                    insertToSales insertval = new insertToSales();
                    insertval.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }

            } else {

                // Nothing to save: the dialog cannot be dismissed with back or an outside tap, so
                // OK must be pressed, and OK re-enables the buttons that onOrder disabled.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestaurantActivity.this);
                alertDialog.setTitle("No Items Selected...");
                alertDialog.setMessage("Please Select an item to Order");

                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       enableButtons(true);
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }

    //teh total amount and item count
    public double gettotalamount()
    {
        double val = 0;
        double realval = 0;
        double vat_amt = 0;
        double discount = 0;
        int quantity =0;

        // VAT settings come from the vat preferences; VAT is added only when vat_enabled is true
        // and vat_percent is above 0.
        SharedPreferences prefs = getSharedPreferences("vat", MODE_PRIVATE);
        boolean venabled = prefs.getBoolean("vat_enabled", false);
        int vatpercent = prefs.getInt("vat_percent", 0);

        // The discount is whatever the discount field currently holds, so callers that clear or
        // refill the field change the result.
        if (tv_disc.getText().length() != 0) {

            discount = Double.parseDouble(tv_disc.getText().toString());

        }

        // The lines are read from the shared PosUtils.orderslist.
        if (PosUtils.orderslist !=null && PosUtils.orderslist.size() >0)
        {

           for (OrderModel om:PosUtils.orderslist)
            {
                // quantity is summed separately because it is not used in the amount; it becomes
                // the item count shown on screen.
                double amt = om.getItemPrice();
                int qty = om.getQuantity();
                val = val +amt;
                quantity =quantity+qty;
            }

            // The discount is taken off before VAT, so VAT is charged on the discounted amount.
            val = val - discount;

            if ((vatpercent >0)  & venabled)
            {
                // vatpercent is an int, but val is a double, so (90 / 100) * 5 = 4.5 with no
                // integer truncation.
                vat_amt  = ((val/100)*vatpercent);

                val = val+vat_amt;

                // tv_amtrec shows the VAT amount, and PosUtils.vat_amount keeps it for the server
                // writes of TotVatAmt.
                tv_amtrec.setText(""+new CustomUtils().roundedstring(vat_amt,2));
                PosUtils.vat_amount = vat_amt;
            }

            // Item count is the sum of quantities: lines with quantities 2 and 3 give 5.
            PosUtils.totalNoofItems = quantity;
            realval = round(val,2);
        }

        // A negative result is returned as it is, so onPay refuses it. An empty list returns 0
        // because realval stays 0.

        return realval;
    }

    /**
     * Rounds half up to the given number of decimal places by scaling to a long: 94.456 × 100 =
     * 9445.6, Math.round gives 9446, and 9446 / 100 = 94.46.
     */
    private double round(double value, int places)
    {
        // A negative place count is rejected before any scaling.
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * The back key is ignored, so the screen is left only through its own buttons, which run the
     * save and exit checks.
     */
    @Override
    public void onBackPressed()
    {
        //do nothing
    }

    private void alertMessage(String title, String message) {

        String s;
        // An empty title is replaced by "Message".
        if (title.equals("") || title == null) {
            s = "Message";
        } else {
            s = title;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestaurantActivity.this);
        alertDialog.setTitle(s);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    //SERVER SENSITIVE
    //This is to update status only in the SQL server / insert payment details class
    public class UpdatePaymentServer extends AsyncTask<String, String, String> {
        /**
         * Holds the exception text from doInBackground; onPostExecute shows it as a toast when the
         * update fails.
         */
        String z = "";
        Boolean isSuccess = false;

        /**
         * invoiceNo is the invoice to update; payment is 1 for cash or 2 for card and picks which
         * total column gets the amount.
         */
        int invoiceNo,payment;
        PaymentModel pm;
        /**
         * Filled from the newest counter operation row; they stay 0 when no row matches.
         */
        int counterID=0;int counterOpID=0; int cashierId=0;

        public UpdatePaymentServer(PaymentModel pm,int invoiceNo,int payment) {
            this.invoiceNo = invoiceNo;
            this.pm = pm;
            this.payment = payment;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE); //PROGRESS bar
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {

            // The bar is hidden first; on success the bill is printed from the figures onOkPay
            // stored in PosUtils.
            pbbar.setVisibility(View.GONE);

            if (isSuccess) {

                if (pm!=null)
                {
                    updatePaymentViews(pm);
                    //print bill and go back

                    boolean isBluetooth = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isBluetooth", false);

                    // Same printing rule as onOkPay: Bluetooth prints after 2000 ms with the
                    // progress bar shown again and stays on screen, while other printers print at
                    // once and open the tables screen.
                    if (isBluetooth) {

                        pbbar.setVisibility(View.VISIBLE); //PROGRESS bar
                        pbbar.bringToFront();
                        pbbar.setClickable(true);
                        //print
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter",  PosUtils.actamount, PosUtils.recievedamount, PosUtils.balanceamont,PosUtils.payment_mode);
                            }
                        }, 2000);
                    }else

                    {
                        new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter",  PosUtils.actamount, PosUtils.recievedamount, PosUtils.balanceamont,PosUtils.payment_mode);
                        //do print and go
                        Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
                        startActivity(intent);
                    }
                }
            } else {
                // Failure shows the exception text; the screen stays open with the payment panel
                // already closed.
                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection when the block ends, on success or on an
            // exception.
            try (Connection con = connectionClass.CONN()) {

                if (con != null) {

                    //get the counter id

                    String selcounter = "select Top 1 Id,CounterId,CashierId from PCounterOp where CounterId = "+PosUtils.counterId+" order by Id desc";
                    PreparedStatement ps_counter = con.prepareStatement(selcounter);
                    ResultSet rs_counter = ps_counter.executeQuery();
                    //as there is only one row
                    while (rs_counter.next())
                    {
                        counterOpID = rs_counter.getInt(1);
                        counterID = rs_counter.getInt(2);
                        cashierId = rs_counter.getInt(3);
                    }

                    // Cash puts the amount in TotCash, card in TotCreditCard. Both set HoldFlag to
                    // 0 and TotVatAmt from PosUtils.vat_amount, the VAT computed by the last
                    // gettotalamount call.
                    if (payment ==1) {

                        String query = "UPDATE PSalesMaster SET AmountReceived=" + pm.getAmountRecieved() + ",Discount= " + pm.getDiscountAmount() + ",Balance=" + pm.getBalanceAmount() + ",TotCash="+ pm.getAmountRecieved() +",CounterId ="+ counterID +",CounterOpId = "+ counterOpID+",CashierId ="+ cashierId+",TotVatAmt="+ PosUtils.vat_amount +",HoldFlag=0 WHERE InvNo = " + invoiceNo;
                        PreparedStatement psins = con.prepareStatement(query);

                        psins.executeUpdate();

                    } else if (payment ==2) {

                        String query = "UPDATE PSalesMaster SET AmountReceived=" + pm.getAmountRecieved() + ",Discount= " + pm.getDiscountAmount() + ",Balance=" + pm.getBalanceAmount()+ ",TotCreditCard="+ pm.getAmountRecieved() +",CounterId ="+ counterID +",CounterOpId = "+ counterOpID+",CashierId ="+ cashierId+",TotVatAmt="+ PosUtils.vat_amount+",HoldFlag=0 WHERE InvNo = " +invoiceNo;
                        PreparedStatement psupd = con.prepareStatement(query);

                        psupd.executeUpdate();
                    }

                    // Success means the statements ran without an exception, including when no row
                    // had that invoice number.
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }
    }

    //GET THE PAYMENT DETAILS FROM DATABASE //USED WHILE UPDATING A TABLE
    public class GetPaymentModel extends AsyncTask<String, String, String> {
        /**
         * Reads the stored discount, amount received and balance for one invoice, and passes them
         * to updatePaymentViews in onPostExecute.
         */
        String z = "";
        Boolean isSuccess = false;
        /**
         * Left null when no row matches the invoice, in which case onPostExecute skips
         * updatePaymentViews.
         */
        PaymentModel pm;
        int invoiceNo;

        public GetPaymentModel(int invoiceNo) {
            this.invoiceNo = invoiceNo;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE); //PROGRESS bar
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }
        @Override
        protected void onPostExecute(String result) {

            pbbar.setVisibility(View.GONE);
            if (isSuccess) {

                if (pm!=null)
                {
                    updatePaymentViews(pm);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {

                if (con != null) {

                        // Columns are read by position below, so their order here must stay
                        // Discount, AmountReceived, Balance.
                        String query = "select Discount,AmountReceived,Balance from PSalesMaster where InvNo =" + invoiceNo;
                        PreparedStatement pstable = con.prepareStatement(query);

                        ResultSet rs = pstable.executeQuery();
                        // If several rows match, each replaces pm and the last one read is kept.
                        while (rs.next()) {

                            // JDBC column indices start at 1
                            pm = new PaymentModel();
                            pm.setDiscountAmount(rs.getDouble(1));
                            pm.setAmountRecieved(rs.getDouble(2));
                            pm.setBalanceAmount(rs.getDouble(3));
                        }

                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }
    }

    //loads all products for the search field
    public class GetProducts extends AsyncTask<String, String, String> {
        /**
         * Fills PosUtils.searchProductList from the server and binds it to the search box, as
         * onCreate does in offline mode.
         */
        String z = "";
        Boolean isSuccess = false;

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

                // An empty result leaves the search box without suggestions.
                if (PosUtils.searchProductList !=null && PosUtils.searchProductList.size() >=1)
                {
                    ArrayList<ProductModel> modelList = PosUtils.searchProductList;
                    NamesAdapter adapter = new NamesAdapter(RestaurantActivity.this,R.layout.activity_restaurant,R.id.lbl_name, PosUtils.searchProductList);
                    searchProd.setAdapter(adapter);
                    searchProd.setThreshold(1);
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con = connectionClass.CONN()) {

                if (con != null) {

                    // The query text comes from SqlQueryUtils; the columns below are read by name,
                    // so it has to return Name, Id, SellingPrice, CategoryId, imagepath, Barcode
                    // and ColorId.
                    PreparedStatement pstable = con.prepareStatement(SqlQueryUtils.pItems_selectAll_query);
                    ResultSet rs = pstable.executeQuery();

                    ArrayList<ProductModel> products = new ArrayList<>();
                    while (rs.next()) {

                        ProductModel wm = new ProductModel();

                        wm.setName(rs.getString("Name"));
                        wm.setId(rs.getInt("Id"));
                        // The price is kept as the text of its decimal value.
                        wm.setSellingPrice(String.valueOf(rs.getBigDecimal("SellingPrice")));
                        wm.setCategoryId(rs.getInt("CategoryId"));
                        wm.setImagePath(rs.getString("imagepath"));
                        wm.setBarcode(rs.getString("Barcode"));
                        // ColorId is what doPrintInKitchen later groups lines by when sending them
                        // to the kitchen printers.
                        wm.setColorId(rs.getInt("ColorId"));
                        products.add(wm);
                    }

                    // Assigned on the background thread and read in onPostExecute on the main
                    // thread.
                    PosUtils.searchProductList = products;
                    isSuccess = true;
                }
            }
            catch (Exception ex)
                {
                isSuccess = false;
                z = ex.toString();
                }
            return z;
        }
    }

    //loads the orders already placed for the table
    public class GetOrders extends AsyncTask<String, String, String> {
        /**
         * Server version of the online part of listOrders: it loads the table's saved lines, shows
         * them and then fetches the stored payment with GetPaymentModel.
         */
        String z = "";
        Boolean isSuccess = false;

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

                // Same rule as listOrders: saved lines set updatetable and become the shared
                // screen list, and no lines disable the discount field and clear updatetable.
                if (orderBystore !=null && orderBystore.size() >=1)
                {

                    PosUtils.updatetable = true;
                    PosUtils.orderslist = orderBystore;
                    //assign adapter
                    adapter = new OrderRecyclerAdapter(PosUtils.orderslist, RestaurantActivity.this);
                    rv_orders.setAdapter(adapter);
                    rv_orders.setLayoutManager(new LinearLayoutManager(order_recycler_holder.getContext()));

                    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                    itemAnimator.setAddDuration(1000);
                    itemAnimator.setRemoveDuration(1000);
                    rv_orders.setItemAnimator(itemAnimator);

                    //get totalamount
                    t_table.setText(String.valueOf(PosUtils.tableid));
                    t_amount.setText(currency+new CustomUtils().roundedstring(gettotalamount(),2));

                    t_itemcount.setText(String.valueOf(PosUtils.totalNoofItems));
                    adapter.setOnDataChangeListener(new OrderRecyclerAdapter.OnDataChangeListener() {
                        @Override
                        public void onDataChanged()
                        {
                            t_amount.setText(currency+new CustomUtils().roundedstring(gettotalamount(),2));
                            t_itemcount.setText(String.valueOf(PosUtils.totalNoofItems));
                        }

                        @Override
                        public void onChangeQty(final int position, OrderModel om)
                        {

                        }
                        @Override
                        public void onChangeAmount(int position,  OrderModel om) {
                        }

                    });
                    //get discount
                    new GetPaymentModel(PosUtils.updateInvoice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                } else {
                    // Unlike the offline path, the discount field is not enabled here when lines
                    // are found; it keeps whatever state it already had.
                    tv_disc.setEnabled(false);
                    PosUtils.updatetable = false;
                }
            } else{

                //mark the SQL connection as failed
                SharedPreferences.Editor editor = getSharedPreferences("SQL", MODE_PRIVATE).edit();
                // On failure the server is marked not connected with a connection error, so the
                // next checkSQLCredentials, called right below, leaves the PosUtils settings
                // unchanged and returns false.
                editor.putBoolean("connected", false);
                editor.putBoolean("connectionError", true);
                // commit writes the preferences synchronously, so the check on the next line reads
                // the new flags.
                editor.commit();
                checkSQLCredentials();

            }

        }

        @Override
        protected String doInBackground(String... params) {

            // Same connection handling as the other tasks: closed at the end of the block, and a
            // null connection leaves isSuccess false.
            try (Connection con = connectionClass.CONN()) {

                if (con != null) {

                    // Parameter 1 is the table id and parameter 2 the table sub-number, the same
                    // pair the offline orderbyStore lookup uses.
                    PreparedStatement psOrders = con.prepareStatement(SqlQueryUtils.getOrdersbystore);
                    psOrders.setInt(1, PosUtils.tableid);
                    psOrders.setInt(2, tabsubno);
                    ResultSet rs = psOrders.executeQuery();
                    // A new list replaces the field so lines from an earlier load are not mixed
                    // in.
                    orderBystore = new ArrayList<OrderModel>();
                    while (rs.next()) {

                        OrderModel om = new OrderModel();
                        om.setTableId(rs.getInt("TableNo"));
                        // Every loaded line gets the currently selected waiter's id, not a waiter
                        // read from the row.
                        om.setWaiterId(PosUtils.waiterselected.getUserID());
                        om.setQuantity(rs.getInt("Qty"));

                        int qty = rs.getInt("Qty");
                        Double price =rs.getDouble("Rate");

                        // The stored item price is the line total: rate 12.5 and quantity 3 give
                        // 37.5, which gettotalamount sums; the unit rate is kept separately as
                        // itemPrice_original.
                        Double total = price * qty;

                        om.setItemPrice(total);
                        om.setItemPrice_original(rs.getDouble("Rate"));
                        //get the product
                        om.setBarcode(rs.getString("Barcode"));
                        om.setItemName(rs.getString("Name"));
                        // kotStatus 1 on every line loaded from the server.
                        om.setKotStatus(1);
                        om.setOrderId(rs.getInt("SlNo"));
                        om.setInvoiceno(rs.getInt("InvNo"));
                        om.setColorId(rs.getInt("ColorId"));
                        om.setArabicname(rs.getString("arabicname"));
                        rs.getInt("Qty");
                        // Each row overwrites updateInvoice, so it ends as the InvNo of the last
                        // row read; later saves add lines and payments to that invoice.
                        PosUtils.updateInvoice = rs.getInt("InvNo");
                        orderBystore.add(om);

                        //fetch delivery details if available
                        String addr =  rs.getString("Address");
                        // Name, address and phone are read for each row so a delivery order can be
                        // recognised from its saved lines.
                        String nme  =  rs.getString("pName");
                        String phne =  rs.getString("PhoneNo");

                        // Any non-blank name, address or phone makes this a delivery order: the
                        // address is kept in PosUtils.selectedAddress and fromDelivery is set to
                        // 916, which switches insertToSales to the address version of the master
                        // insert.
                        if ((addr!=null && addr.trim().length() >0) || (nme!=null && nme.trim().length() >0) ||  (phne!=null && phne.trim().length() >0) )
                        {
                            AddressModel am = new AddressModel();
                            am.setAddr(addr);
                            am.setName(nme);
                            am.setPhone(phne);
                            PosUtils.selectedAddress = am;
                            //assign delivery
                            PosUtils.fromDelivery = 916;
                        }
                    }
                    isSuccess = true;

                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }
    }

    //saves the order to the SQL server
    public class insertToSales extends AsyncTask<String, String, String> {
        /**
         * Server save for saveDetails: a new invoice with its bill, master and detail rows, or
         * added lines and a new total on the table's saved invoice.
         */
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {

            pbbar.setVisibility(View.GONE);
            // After a successful write the kitchen tickets are printed; a payment save (ordertype
            // 2) then sends the payment update against invoiceNo + 1, which is the new invoice
            // here or the saved one after saveDetails set invoiceNo to updateInvoice - 1.
            if (isSuccess) {

                doPrintInKitchen();

                if (ordertype ==2)
                {
                    //initiate paymenr detials also
                    new UpdatePaymentServer(PosUtils.pmutil,PosUtils.invoiceNo+1,PosUtils.payment_mode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            } else {
                // Failure shows the exception text and re-enables the buttons onOrder disabled, so
                // the save can be tried again.
                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_SHORT).show();
                enableButtons(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con = connectionClass.CONN()) {

                // A null connection leaves isSuccess false and no rows written.
                if (con != null) {

                    // Decided by listOrders or GetOrders: false creates a new invoice, true adds
                    // lines to updateInvoice.
                    if (!PosUtils.updatetable) //the update table is false when inserted no orders
                    {
                        //save a new
                        //get invoice number
                        PreparedStatement ps = con.prepareStatement(SqlQueryUtils.getInvoicefromBill);
                        // The last bill number read goes into PosUtils.invoiceNo, and the new
                        // invoice is one more: BillNo 1204 gives invoice 1205.
                        ResultSet rs = ps.executeQuery();

                        while (rs.next()) {
                            PosUtils.invoiceNo = rs.getInt("BillNo");
                        }

                        // invoice is used for the bill row, the master row and every detail row,
                        // and invoiceNo + 1 reaches the same number in onPostExecute.
                        int invoice = PosUtils.invoiceNo+1;

                        //insert into the bills segment; the bill, master and detail rows are
                        //committed together below, or dropped as the connection closes uncommitted
                        con.setAutoCommit(false);
                        // The new invoice number goes into the bill table first, inside the
                        // uncommitted transaction.
                        PreparedStatement insertBill = con.prepareStatement(SqlQueryUtils.insertBill);
                        insertBill.setInt(1,invoice);
                        insertBill.setInt(2,0);
                        insertBill.setInt(3,1);
                        insertBill.executeUpdate();
                        //insert into the sales master

                        //get the PCurrentday open details
                        PreparedStatement pdayopen  = con.prepareStatement("SELECT * FROM PCurrentday WHERE Status =1");
                        // The day open id comes from the PCurrentday row whose Status is 1; if
                        // several match, the last one read is used.
                        ResultSet presday = pdayopen.executeQuery();

                        while (presday.next())
                        {
                            PosUtils.dayopenId = presday.getInt("DayOpenId");
                        }

                        // These stay 0 when no counter operation row exists for
                        // PosUtils.counterId.
                        int counterID=0;int counterOpID=0; int cashierId=0;

                        //get the counter id
                        String selcounter = "select Top 1 Id,CounterId,CashierId from PCounterOp where CounterId = "+PosUtils.counterId+" order by Id desc";
                        // Same newest-row lookup as in UpdatePaymentServer.
                        PreparedStatement ps_counter = con.prepareStatement(selcounter);
                        ResultSet rs_counter = ps_counter.executeQuery();

                        //as there is only one row
                        while (rs_counter.next())
                        {
                            counterOpID = rs_counter.getInt(1);
                            counterID = rs_counter.getInt(2);
                            cashierId = rs_counter.getInt(3);
                        }

                        // Parameters follow the column list: 1 InvNo, 2 InvDate, 3 InvTime, 4
                        // CounterId, 5 CashierId, 6 CounterOpId, 7 TotAmount, 8 HoldFlag, 9 CCode,
                        // 10 DayOpenId, 11 NationalityCode, 12 TableNo and 13 tablesubno; every
                        // other column is given a fixed literal.
                        String pquery = "INSERT INTO PSalesMaster(InvNo,InvDate,InvTime,CounterId,CashierId,CounterOpId,TotAmount,TotCash,TotCredit,TotCreditCard,CreditCardNo,TotAltCurrency,AltCurrencyId,TransNo,Discount,ConvRate,AmountReceived,ExchangeRate ,HoldFlag,SalesType,CustomerId,ResetNo,CCode,Balance,DayOpenId,TotalCredit,CustomerCode,TotalGiftVoucher,GiftVoucherNo,NationalityCode,TableNo,TakeAway,Delivery,Name,Address,PhoneNo,Merged,Split,cuptype,company,idno,PAX,tablesubno)VALUES(?,?,?,?,?,?,?,0,0,0,'',0,0,0,0,0,0,0,?,0,0,0,?,0,?,0,0,0,'',?,?,0,0,'','','',0,0,0,'','',0,?)";

                        // In the address version Delivery is written from
                        // selectedAddress.getDelivery() as literal text, and the name, address and
                        // phone take parameters 13 to 15, which pushes tablesubno to 16.
                        boolean withAddress = PosUtils.fromDelivery ==916;
                        if (withAddress)
                        {
                           //name, address and phone are bound as parameters
                           pquery = "INSERT INTO PSalesMaster(InvNo,InvDate,InvTime,CounterId,CashierId,CounterOpId,TotAmount,TotCash,TotCredit,TotCreditCard,CreditCardNo,TotAltCurrency,AltCurrencyId,TransNo,Discount,ConvRate,AmountReceived,ExchangeRate ,HoldFlag,SalesType,CustomerId,ResetNo,CCode,Balance,DayOpenId,TotalCredit,CustomerCode,TotalGiftVoucher,GiftVoucherNo,NationalityCode,TableNo,TakeAway,Delivery,Name,Address,PhoneNo,Merged,Split,cuptype,company,idno,PAX,tablesubno)VALUES(?,?,?,?,?,?,?,0,0,0,'',0,0,0,0,0,0,0,?,0,0,0,?,0,?,0,0,0,'',?,?,0,"+PosUtils.selectedAddress.getDelivery()+",?,?,?,0,0,0,'','',0,?)";
                        }

                        // The SQL is fixed by now, so the placeholder count matches the branch
                        // taken below.
                        PreparedStatement insertSalesMaster = con.prepareStatement(pquery);

                        // Date and time are both taken from dateTime, set by saveDetails, so they
                        // match the detail rows' timestamp.
                        insertSalesMaster.setInt(1,invoice);
                        insertSalesMaster.setDate(2,new java.sql.Date(dateTime.getTime()));
                        insertSalesMaster.setTime(3,new Time(dateTime.getTime()));
                        insertSalesMaster.setInt(4,counterID); // COUNTER ID
                        insertSalesMaster.setInt(5,cashierId);
                        insertSalesMaster.setInt(6,counterOpID);
                        insertSalesMaster.setDouble(7,totalAmount);
                        insertSalesMaster.setInt(8,1);
                        insertSalesMaster.setInt(9,1);
                        insertSalesMaster.setInt(10,PosUtils.dayopenId);
                        insertSalesMaster.setInt(11,PosUtils.waiterId);
                        insertSalesMaster.setInt(12,PosUtils.tableid);
                        // String.valueOf turns each address part into text before it is bound.
                        if (withAddress)
                        {
                            insertSalesMaster.setString(13,String.valueOf(PosUtils.selectedAddress.getName()));
                            insertSalesMaster.setString(14,String.valueOf(PosUtils.selectedAddress.getAddr()));
                            insertSalesMaster.setString(15,String.valueOf(PosUtils.selectedAddress.getPhone()));
                            insertSalesMaster.setInt(16,tabsubno);
                        } else {
                            insertSalesMaster.setInt(13,tabsubno);
                        }

                        // The new master row has HoldFlag 1; UpdatePaymentServer sets it to 0 when
                        // the invoice is paid.
                        insertSalesMaster.executeUpdate();
                        // The flag is set after the master insert. If the detail batch throws, the
                        // catch resets it to false, and nothing is committed.
                        isSuccess = true;

                        //insert to the sales details
                        PreparedStatement insertSales = con.prepareStatement(SqlQueryUtils.insertToSalesDetails);
                        con.setAutoCommit(false); //set autocommit off

                        // Detail serial numbers of a new invoice start at 1 and go up by one per
                        // line.
                        int slno = 0;

                        // Every line on screen is written, because the whole order is new.
                        for (int i=0;i<ordertoinserted.size();i++)
                        {
                            slno++;
                            OrderModel om = ordertoinserted.get(i);
                            insertSales.setInt(1,slno);
                            insertSales.setInt(2,invoice);
                            insertSales.setString(3,om.getBarcode());
                            // Quantity is bound as a float.
                            insertSales.setFloat(4,om.getQuantity());

                            Double itemRate;

                            // A changed price takes priority when above 0: original 12.5 and
                            // changed 10 give 10, while a changed price of 0 falls back to 12.5.
                            if (om.getItemPrice_last_changed() > 0)
                            {
                                itemRate = om.getItemPrice_last_changed();
                            }else{
                                itemRate = om.getItemPrice_original();
                            }
                            insertSales.setDouble(5,itemRate);
                            insertSales.setInt(6,1);

                            String knote ="";
                            // A missing kitchen note is written as an empty string.
                            if (om.getKitchenNote() !=null)
                            {
                                knote =  om.getKitchenNote();
                            }

                            insertSales.setString(7,knote);
                            insertSales.setInt(8,1);
                            //date
                            insertSales.setTimestamp(9,new Timestamp(dateTime.getTime()));
                            // PosUtils.roomCaption is written into each detail row.
                            insertSales.setString(10,PosUtils.roomCaption);
                            insertSales.addBatch();
                        }

                        // All detail rows go in one batch, and the commit makes the bill, master
                        // and detail rows visible together.
                        insertSales.executeBatch();
                        con.commit();

                    } else {

                        //the subsequent adding order on an existing invoice

                        //get the LATEST SLNO
                        PreparedStatement psserialno  = con.prepareStatement(SqlQueryUtils.getLastserialnoSales);
                        // The highest serial already on the invoice is read so added lines
                        // continue after it.
                        psserialno.setInt(1, PosUtils.updateInvoice);
                        ResultSet rsserialno = psserialno.executeQuery();

                        while (rsserialno.next())
                        {
                            PosUtils.salesSno = rsserialno.getInt("SlNo");
                        }

                        //update sales master
                        PreparedStatement updateSalesMaster = con.prepareStatement(SqlQueryUtils.updateSalesMaster);
                        // The master total update sits in the same transaction as the new detail
                        // rows.
                        con.setAutoCommit(false); // the new total is committed with the new lines below
                        // The master total is the whole order list's, including the discount and VAT
                        // now entered, as saveDetails read it from the screen.
                        updateSalesMaster.setDouble(1,totalAmount);
                        // The update targets the table's saved invoice.
                        updateSalesMaster.setInt(2,PosUtils.updateInvoice);

                        // The new total is written before the added lines, inside the open
                        // transaction.
                        updateSalesMaster.executeUpdate();

                        //insert to the sales details Table
                        PreparedStatement insertSales = con.prepareStatement(SqlQueryUtils.insertToSalesDetails);
                        con.setAutoCommit(false); //set autocommit off

                        // Added lines continue the numbering: with 4 saved lines the new ones
                        // become 5, 6 and so on.
                        int slno = PosUtils.salesSno;

                        //insert only those updated items
                        for (int i=0;i<PosUtils.updateorderslist.size();i++)
                        {
                            // Only the added lines in updateorderslist are written; the saved ones
                            // are already in the table.
                            slno++;
                            OrderModel om = PosUtils.updateorderslist.get(i);
                            insertSales.setInt(1,slno);
                            insertSales.setInt(2,PosUtils.updateInvoice);
                            insertSales.setString(3,om.getBarcode());
                            insertSales.setFloat(4,om.getQuantity());

                            Double itemRate;

                            if (om.getItemPrice_last_changed() > 0)
                            {
                                itemRate = om.getItemPrice_last_changed();
                            }else{
                                itemRate = om.getItemPrice_original();
                            }
                            insertSales.setDouble(5,itemRate);
                            insertSales.setInt(6,1);

                            String knote ="";
                            if (om.getKitchenNote() !=null)
                            {
                                knote =  om.getKitchenNote();
                            }

                            insertSales.setString(7,knote);
                            insertSales.setInt(8,1);
                            //date
                            insertSales.setTimestamp(9,new Timestamp(dateTime.getTime()));
                            insertSales.setString(10,PosUtils.roomCaption);
                            insertSales.addBatch();
                        }

                        // The new lines and the master total become visible together at the
                        // commit.
                        insertSales.executeBatch();
                        con.commit();
                        //setting issuccess to true
                        isSuccess = true;
                    }

                }
            }
            catch (Exception ex) {
                // Any exception, whether in the queries, the batch or the commit, ends here with
                // the exception text in z.
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }
    }

    /**
     * Category list shared by onCreate, onStart and GetCategory; it is passed to setViewPager to
     * build the pages.
     */
    ArrayList<CategoryModel> categories = new ArrayList<>();

    //loads the menu categories from the SQL server
    public class GetCategory extends AsyncTask<String, String, String> {
        /**
         * Server version of the category load: reads the categories shown in the menu and builds
         * the pager in onPostExecute.
         */
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {

            pbbar.setVisibility(View.GONE);
            // On success the pager is built from the list the background thread just stored.
            if (isSuccess) {

                if (categories!=null)
                {
                    setViewPager(categories);
                }
            } else{
                //mark the SQL connection as failed
                SharedPreferences.Editor editor = getSharedPreferences("SQL", MODE_PRIVATE).edit();
                // Same failure handling as GetOrders: the server is marked disconnected with an
                // error, and the credential check that follows leaves PosUtils unchanged.
                editor.putBoolean("connected", false);
                editor.putBoolean("connectionError", true);
                editor.commit();
                checkSQLCredentials();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {


                if (con != null) {

                    // Only categories with showinmenu = 1 get a page.
                    String query = "select * from PCategoryMaster where showinmenu =1";

                    PreparedStatement pscategory = con.prepareStatement(query);
                    ResultSet rs = pscategory.executeQuery();

                    // The categories field is replaced, once filled, from the background thread
                    // (onCreate and onStart both load it). onPostExecute then builds the pager
                    // from this new list.
                    ArrayList<CategoryModel> list = new ArrayList<>();

                    while (rs.next()) {

                        CategoryModel wm = new CategoryModel();
                        // Name, Code and Id are read by column name.
                        wm.setName(rs.getString("Name"));
                        wm.setCode(rs.getString("Code"));
                        wm.setId(rs.getInt("Id"));

                        list.add(wm);
                    }
                    categories = list;

                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();

            }
            // Returns the error text, which stays empty on success and is not used by
            // onPostExecute.
            return z;
        }
    }
}
