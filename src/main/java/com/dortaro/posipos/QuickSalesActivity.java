/*
 * Runs a counter sale screen. Products are picked from a search box or from category pages and
 * collected as order lines in the static PosUtils.orderslist. gettotalamount totals them with
 * discount and VAT, and the order is then saved with onOrder or paid through onPay and onOkPay.
 * The isOnline preference chooses the store: local SQLite through SqliteOperations on the UI
 * thread, or a SQL server through the AsyncTask classes over JDBC. saveDetails must run before any
 * save or print, because it sets dateTime, ordertype and savemethod, which the tasks and print
 * methods read later. PosUtils.updatetable switches saving from inserting a new invoice to
 * appending lines to a held one.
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
import android.widget.AdapterView;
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
import com.dortaro.adapter.QuickSalesFragmentAdapter;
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
import com.dortaro.util.StringUtils;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Back presses are ignored because onBackPressed is empty, so the YES choice of the onNewOrder
 * dialog is the way back to HomeActivity. The public methods that take a View and return void,
 * such as onPay, onPrint and onCashW, have the form Android needs for click handlers named in a
 * layout.
 */
public class QuickSalesActivity extends AppCompatActivity {

    RecyclerTabLayout mRecyclerTabLayout;


    Calendar calendar;
    /**
     * adapter shows a held order loaded by listOrders or GetOrders, or the emptied cart of
     * onClearOrder. order_adapter is rebuilt by loadOrderRecycler each time a line is added or
     * edited. Both are built over PosUtils.orderslist, which gettotalamount also reads.
     */
    OrderRecyclerAdapter adapter, order_adapter;
    InputMethodManager inputManager;
    ArrayList<String> kitchenNotes;

    /**
     * Lines of a new invoice. saveDetails assigns PosUtils.orderslist to it without copying the
     * list. insertToSales then loops over it in the background, and doPrintInKitchen sends it to
     * the kitchen when not in update mode.
     */
    ArrayList<OrderModel> ordertoinserted = new ArrayList<OrderModel>();
    /**
     * Lines already stored for PosUtils.tableid and tabsubno. listOrders fills it from SQLite on
     * the UI thread. GetOrders fills it on a worker thread and reads it back in onPostExecute,
     * after doInBackground has finished.
     */
    ArrayList<OrderModel> orderBystore = new ArrayList<OrderModel>();

    LinearLayout ll, ll_card_no, cart_recycler_holder, linear_amtqty, order_recycler_holder;
    LinearLayoutManager lm;

    TextView t_table, t_itemcount,
            t_amount, amntlabel, tv_amtrec, tv_balance, tv_selected_cat, tv_current_value;

    Date dateTime;
    /**
     * The cart total as gettotalamount returned it when saveDetails ran. insertToSales writes this
     * value rather than recomputing it, because gettotalamount touches views and must stay on the
     * UI thread.
     */
    double totalAmount = 0;
    /**
     * tabsubno comes from the "tsubno" intent extra, or 1 without it. Together with tableid, it
     * selects the held order in listOrders and GetOrders, and it is stored in new sales rows.
     */
    int toatalItems = 0, tabsubno = 0;
    private RecyclerView recyclerView;


    Button kitchen_note_add, kitchen_note_close, bt_newamt, bt_newqty,
            bt_qtyamtcancel, bt_cash, bt_credit, modifierCancel, modifierOk, bt_knote;


    LinearLayout ll_modifiers, ll_modifiers_rec, ll_kitchen_note, ll_kitchen_note_rec,
            ll_pay_window;
    RecyclerView rv_orders, modifier_recycler,
            kitchen_recycler, tab_recycler;

    EditText et_newamt, et_newqty, tv_disc, et_amt_pay, et_card,
            et_customKitchen, et_customKitchensel;
    ProgressBar pbbar;
    ConnectionClass connectionClass;
    AutoCompleteTextView searchProd;
    String currency;
    /**
     * Chooses the card branch of onOkPay when true. It starts false, so a payment is cash until
     * onCreditW is pressed.
     */
    boolean creditFlag = false;
    /**
     * The argument of the last saveDetails call: 1 from the Order button, 2 from a payment.
     * onOkPay and insertToSales.onPostExecute read it to decide whether a payment must also be
     * recorded.
     */
    private int ordertype = 0;
    /**
     * Lets loadOrderRecycler attach the slow add and remove item animator only the first time it
     * builds order_adapter.
     */
    boolean orderLoaded = false;
    /**
     * productselected is the product OrderSelected turns into a new cart line; the search listener
     * sets it just before calling OrderSelected.
     */
    ProductModel productSearched, productselected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_sales);
        // The currency code read from compnyDetails gets a trailing space, so the total shows as
        // the code, a space and the amount.
        SharedPreferences cuprefs = getSharedPreferences("compnyDetails", MODE_PRIVATE);
        currency = cuprefs.getString("currency", "AED") + " ";
        mRecyclerTabLayout = findViewById(R.id.recycler_tab_layout);
        // PosUtils holds the cart as static state, and it survives this activity restarting itself
        // after a payment. Setting the lists to null here starts each screen with an empty cart,
        // so gettotalamount sums no lines.
        PosUtils.orderslist = null;
        PosUtils.updateorderslist = null;
        // A quick sale is always a new take-away invoice, never the held invoice of the last table.
        PosUtils.updatetable = false;
        PosUtils.updateInvoice = 0;
        PosUtils.fromDelivery = 0;
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        rv_orders = (RecyclerView) findViewById(R.id.ordered_items);
        order_recycler_holder = findViewById(R.id.ll_rec);
        t_table = (TextView) findViewById(R.id.tv_ttable);
        t_itemcount = (TextView) findViewById(R.id.tv_titems);
        t_amount = (TextView) findViewById(R.id.tv_tamount);
        amntlabel = (TextView) findViewById(R.id.amntlabel);
        searchProd = (AutoCompleteTextView) findViewById(R.id.et_suplier_Auto);
        kitchen_note_add = findViewById(R.id.bt_kitchen_add);
        kitchen_note_close = findViewById(R.id.bt_kitchen_close);
        tab_recycler = findViewById(R.id.tab_recycler);
        tv_disc = findViewById(R.id.tv_disc);
        tv_amtrec = (TextView) findViewById(R.id.tv_amtrec);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        ll_pay_window = (LinearLayout) findViewById(R.id.ll_pay_window);
        et_amt_pay = (EditText) findViewById(R.id.et_amt_pay);
        et_card = (EditText) findViewById(R.id.et_card);
        tv_selected_cat = (TextView) findViewById(R.id.tv_selected_cat);
        bt_credit = (Button) findViewById(R.id.bt_credit);
        bt_cash = findViewById(R.id.bt_cash);
        ll = (LinearLayout) findViewById(R.id.ll);
        ll_card_no = (LinearLayout) findViewById(R.id.ll_et_cardno);
        connectionClass = new ConnectionClass();
        // Read once per screen. Every later save and lookup uses this sub number.
        tabsubno = getIntent().getIntExtra("tsubno", 1);


        // Focus goes to the plain layout and the keyboard is hidden, so opening the screen does
        // not put the cursor in the search or payment fields.
        ll.requestFocus();
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(ll.getWindowToken(), 0);

        // Copies the saved server settings into PosUtils fields before any of the server tasks
        // below is started.
        checkSQLCredentials();
        SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isonline = prefs.getBoolean("isOnline", false);
        // Offline, categories and products are read from SQLite on the UI thread. The search box
        // gets an adapter only when at least one product exists, so with no products it offers no
        // suggestions.
        if (!isonline) {
            setViewPager(new SqliteOperations(getApplicationContext()).getCategory());
            PosUtils.searchProductList = new SqliteOperations(getApplicationContext()).getAllProducts();
            if (PosUtils.searchProductList != null) {
                if (PosUtils.searchProductList.size() >= 1) {
                    ArrayList<ProductModel> s_list = PosUtils.searchProductList;
                    NamesAdapter adapter = new NamesAdapter(QuickSalesActivity.this, R.layout.activity_restaurant, R.id.lbl_name, PosUtils.searchProductList);
                    searchProd.setAdapter(adapter);
                    // A threshold of 1 shows suggestions from the first typed character.
                    searchProd.setThreshold(1);
                }
            }
        } else {
            // Online, both lists load in parallel on the thread pool. Their onPostExecute methods
            // fill the search adapter and the category pages in whatever order they finish.
            GetProducts gpr = new GetProducts();
            gpr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            new GetCategory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        // Enter on the key-down event only hides the keyboard and is consumed. Every other key
        // returns false, so typing still reaches the field.
        et_amt_pay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {   //#Enter key pressed or not
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:                     //# Enter key press actions
                            inputManager.hideSoftInputFromWindow(ll_pay_window.getWindowToken(), 0);
                            handled = true;
                            break;
                    }
                }
                return handled;
            }
        });



        // Checks the discount when Done is pressed. The field is emptied before parsing, so
        // gettotalamount gives the total without any discount to compare against. For example,
        // with a cart of 50, a discount of 60 is rejected and the field stays empty, while 10 is
        // put back and the total shows 40, plus VAT if enabled.
        tv_disc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    inputManager.hideSoftInputFromWindow(ll_pay_window.getWindowToken(), 0);
                    String xamt = "";
                    xamt = tv_disc.getText().toString();
                    // An empty field means no discount, so the shown total is just refreshed.
                    if (xamt.length() == 0) {
                        t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                        tv_disc.clearFocus();
                    } else {
                        if (xamt.length() != 0) {
                            tv_disc.setText("");
                            double amt = Double.parseDouble(xamt);
                            if (amt > gettotalamount()) {
                                tv_disc.setError("Discount Greater than actual amount");
                                tv_disc.setSelectAllOnFocus(true);
                                tv_disc.requestFocus();
                            } else {
                                tv_disc.setText(xamt);
                                t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                                tv_disc.clearFocus();
                            }
                        }
                    }
                }
                return handled;
            }
        });

        // Next on the card field only hides the keyboard and clears focus. onOkPay later checks
        // only that the card number is not empty.
        et_card.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    handled = true;
                    inputManager.hideSoftInputFromWindow(ll_pay_window.getWindowToken(), 0);
                    et_card.getText().toString();
                    et_card.clearFocus();
                }
                return handled;
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.prod_recycler);
        pbbar = (ProgressBar) findViewById(R.id.progressbar);

        cart_recycler_holder = findViewById(R.id.ll_rec);


        ll_modifiers = findViewById(R.id.ll_modifiers);
        ll_modifiers_rec = findViewById(R.id.ll_modifiers_rec);
        modifier_recycler = findViewById(R.id.modifier_recycler);
        modifierCancel = findViewById(R.id.bt_cancel);
        modifierOk = findViewById(R.id.bt_mod_ok);
        et_customKitchen = findViewById(R.id.et_kitchen_note);
        et_customKitchensel = findViewById(R.id.et_kitchen_note_sel);
        ll_kitchen_note = findViewById(R.id.ll_KitchenNote);
        linear_amtqty = findViewById(R.id.ll_qtyamt);
        ll_kitchen_note_rec = findViewById(R.id.ll_knote_rec);
        kitchen_note_add = findViewById(R.id.bt_kitchen_add);
        kitchen_note_close = findViewById(R.id.bt_kitchen_close);
        kitchen_recycler = findViewById(R.id.kitchen_recycler);
        bt_knote = findViewById(R.id.bt_knotee);
        bt_newqty = findViewById(R.id.bt_newqty);
        order_recycler_holder = findViewById(R.id.ll_rec);
        // A single layout manager is reused by loadOrderRecycler for every new adapter.
        // quantityUpdate and amountUpdate use it to scroll back to the edited line.
        lm = new LinearLayoutManager(
                order_recycler_holder.getContext());
        bt_newamt = findViewById(R.id.bt_newamt);
        bt_qtyamtcancel = findViewById(R.id.bt_qtyamtcancel);
        tv_amtrec = (TextView) findViewById(R.id.tv_amtrec);
        et_newqty = findViewById(R.id.et_newqty);
        et_newamt = findViewById(R.id.et_newamt);
        tv_disc = findViewById(R.id.tv_disc);
        tv_current_value = findViewById(R.id.tv_current_value);
        searchProd = findViewById(R.id.et_suplier_Auto);
        tv_selected_cat = findViewById(R.id.tv_selected_cat);

        SharedPreferences dcuprefs = getSharedPreferences("compnyDetails", MODE_PRIVATE);
        currency = dcuprefs.getString("currency", "AED") + " ";
        // Closes the quantity and price editor without changing the line and clears both inputs,
        // so the next edit starts empty.
        bt_qtyamtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_newqty.setText("");
                et_newamt.setText("");
                hideKeyBoard();
                linear_amtqty.setVisibility(View.GONE);
            }
        });

        // The button and the keyboard Done action of each input call the same update method, so
        // both checks always apply.
        bt_newqty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantityUpdate();
            }
        });

        bt_newamt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountUpdate();
            }
        });


        et_newamt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    amountUpdate();
                    handled = true;
                }
                return handled;
            }
        });

        et_newqty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    quantityUpdate();
                    handled = true;
                }
                return handled;
            }
        });
        // A chosen suggestion adds one unit of that product to the cart and clears the search text
        // for the next search.
        searchProd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                try {
                    // The item comes from the adapter, so it is the product behind the filtered
                    // list as it is shown.
                    productSearched = (ProductModel) parent.getAdapter().getItem(position);
                    searchProd.setText("");
                    productselected = productSearched;
                    hideKeyBoard();
                    OrderSelected();
                } catch (Exception ex) {
                    if (ex.getLocalizedMessage() != null) {
                        searchProd.setText(ex.getLocalizedMessage() + ":" + position);
                    }
                    hideKeyBoard();
                }
            }
        });
    }

    /**
     * Loads the order held for PosUtils.tableid and tabsubno, and does nothing when tableid is 0.
     * A non-empty result switches to update mode: orderslist becomes the held lines, and
     * saveDetails will append to that invoice. Online, GetOrders does the same work in the
     * background.
     */
    public void listOrders() {
        if (PosUtils.tableid != 0) {
            SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
            boolean isonline = prefs.getBoolean("isOnline", false);
            if (!isonline) {
                orderBystore = new SqliteOperations(getApplicationContext()).orderbyStore(PosUtils.tableid, tabsubno);
                if (orderBystore != null) {
                    if (orderBystore.size() >= 1) {
                        // A discount is allowed only once the cart has lines.
                        tv_disc.setEnabled(true);

                        // Update mode makes saveDetails and doPrintInKitchen work on
                        // updateorderslist, which holds only the lines added after this load.
                        PosUtils.updatetable = true;
                        PosUtils.orderslist = orderBystore;

                        adapter = new OrderRecyclerAdapter(PosUtils.orderslist, QuickSalesActivity.this);
                        rv_orders.setAdapter(adapter);
                        rv_orders.setLayoutManager(new LinearLayoutManager(
                                order_recycler_holder.getContext()));

                        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                        itemAnimator.setAddDuration(1000);
                        itemAnimator.setRemoveDuration(1000);

                        rv_orders.setItemAnimator(itemAnimator);
                        t_table.setText("");
                        t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                        t_itemcount.setText("" + PosUtils.totalNoofItems);

                        adapter.setOnDataChangeListener(new OrderRecyclerAdapter.OnDataChangeListener() {
                            @Override
                            public void onDataChanged() {

                                t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                                t_itemcount.setText("" + PosUtils.totalNoofItems);
                            }

                            @Override
                            public void onChangeAmount(int positton, OrderModel om) {

                            }

                            @Override
                            public void onChangeQty(int positton, OrderModel om) {

                            }
                        });

                        // Fills the discount, received and balance fields from the payment already
                        // stored for PosUtils.updateInvoice.
                        PaymentModel pm = new SqliteOperations(getApplicationContext()).getPaymentDetails(PosUtils.updateInvoice);
                        if (pm != null) {
                            updatePaymentViews(pm);
                        }
                    } else {
                        tv_disc.setEnabled(false);
                        PosUtils.updatetable = false;
                    }
                } else {
                    tv_disc.setEnabled(false);
                    PosUtils.updatetable = false;

                }
            } else {
                GetOrders getOrders_asit = new GetOrders();
                getOrders_asit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * Nothing changes unless an amount was received, so an unpaid held invoice leaves the fields
     * as they are. tv_amtrec is also written with the VAT amount by gettotalamount, so whichever
     * runs last sets it.
     */
    private void updatePaymentViews(PaymentModel pm) {
        if (pm.getAmountRecieved() != 0) {
            tv_disc.setText("" + round(pm.getDiscountAmount(), 2));
            tv_amtrec.setText("" + round(pm.getAmountRecieved(), 2));
            tv_balance.setText("" + round(pm.getBalanceAmount(), 2));
        }
    }

    /**
     * Closes the payment window without saving anything; the cart and total stay as they were.
     */
    public void onCancelPay(View v) {
        et_amt_pay.setText("");
        amntlabel.setText("");
        ll_pay_window.setVisibility(View.GONE);
    }

    /**
     * Validates the amount, builds the PaymentModel, saves the sale through saveDetails(2),
     * records the payment locally unless in multi-device mode, and prints the bill. The card
     * branch needs the exact total, and the cash branch needs at least the total.
     */
    public void onOkPay(View v) {
        PosUtils.activitycode = 6;
        // Card branch: both an amount and a card number are required before anything is saved.
        if (creditFlag == true) {
            if (et_amt_pay.getText().length() == 0) {
                et_amt_pay.setError("Enter Amount to PAY");
                et_amt_pay.requestFocus();
            } else {
                if (et_card.getText().length() == 0) {
                    et_card.setError("Enter Card Number");
                    et_amt_pay.requestFocus();
                } else {
                    Double amtrecvd = Double.parseDouble(et_amt_pay.getText().toString());
                    Double actamt = gettotalamount();
                    // Card payments must match the total exactly. onPay prefills the field with
                    // the rounded total, so accepting the prefilled value passes the check.
                    if ((actamt - amtrecvd) != 0) {
                        et_amt_pay.setError("Please Pay actual Amount");
                        et_amt_pay.requestFocus();
                    } else {
                        pbbar.setVisibility(View.VISIBLE);
                        pbbar.bringToFront();
                        pbbar.setClickable(true);

                        // This is always zero here, because the amounts were just checked to be
                        // equal.
                        Double balanceamt = actamt - amtrecvd;
                        Double disc = 0.0;
                        // The discount is read from the field again and kept in
                        // PosUtils.discountAmt, or set to 0.0 when the field is empty.
                        if (tv_disc.getText().length() != 0) {
                            disc = Double.parseDouble(tv_disc.getText().toString());
                            PosUtils.discountAmt = disc;
                        } else {
                            PosUtils.discountAmt = 0.0;
                        }
                        // The payment is kept in PosUtils.pmutil with mode 2 for card.
                        // UpdatePaymentServer writes mode 2 into TotCreditCard and mode 1 into
                        // TotCash.
                        PaymentModel pm = new PaymentModel();
                        pm.setBalanceAmount(balanceamt);
                        pm.setAmountRecieved(amtrecvd);
                        pm.setDiscountAmount(disc);
                        PosUtils.pmutil = pm;
                        PosUtils.payment_mode = 2;

                        // Saves before the payment is recorded. Offline, this runs synchronously.
                        // Online, it only starts insertToSales, and the rest of this method runs
                        // before that task finishes.
                        saveDetails(2);

                        // saveDetails(2) has just set ordertype to 2, so the payment goes to
                        // PosUtils.invoiceNo + 1. In update mode, saveDetails set invoiceNo to
                        // updateInvoice - 1, so that is the held invoice.
                        if (ordertype == 2) {
                            if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                                new SqliteOperations(getApplicationContext()).updatePayment(pm, (PosUtils.invoiceNo + 1), 2);
                            }
                        } else {
                            if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                                new SqliteOperations(getApplicationContext()).updatePayment(pm, PosUtils.updateInvoice, 2);
                            }
                        }

                        et_amt_pay.setText("");
                        ll_pay_window.setVisibility(View.GONE);
                        calendar = Calendar.getInstance();
                        dateTime = calendar.getTime();
                        // Printing needs a non-empty cart. The amounts are also kept in PosUtils
                        // for the online payment step, which prints from them.
                        if (PosUtils.orderslist != null && PosUtils.orderslist.size() >= 1) {
                            PosUtils.actamount = actamt;
                            PosUtils.recievedamount = amtrecvd;
                            PosUtils.balanceamont = balanceamt;
                            if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                                SharedPreferences mprefs = getSharedPreferences("serverType", MODE_PRIVATE);
                                boolean isBluetooth = mprefs.getBoolean("isBluetooth", false);
                                // With Bluetooth, the bill prints two seconds later on this thread
                                // and the screen is not restarted. The Runnable calls
                                // gettotalamount when it runs, so it reads the cart as it is then.
                                if (isBluetooth) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", gettotalamount(), amtrecvd, balanceamt, 2);
                                        }
                                    }, 2000);
                                } else {
                                    {
                                        // printlast refers to the same list object as orderslist.
                                        // After the restart, onCreate assigns null to orderslist
                                        // instead of emptying the list, so onPrint can still
                                        // reprint these lines.
                                        ArrayList<OrderModel> oss = PosUtils.orderslist;
                                        PosUtils.printlast = oss;
                                        PosUtils.printlastamt = gettotalamount();
                                        PosUtils.printlastamtrecieved = amtrecvd;
                                        PosUtils.printlastbalamt = balanceamt;
                                        PosUtils.ptype = 2;
                                        new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", gettotalamount(), amtrecvd, balanceamt, 2);
                                        PosUtils.tableid = 500;
                                        // Finishing and then starting this activity's own intent
                                        // opens a fresh screen; its onCreate clears the PosUtils
                                        // cart for the next sale.
                                        Intent intent = getIntent();
                                        finish();
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Cash branch: only an amount is required.
            if (et_amt_pay.getText().length() == 0) {
                et_amt_pay.setError("Enter Amount to PAY");
                et_amt_pay.requestFocus();
            } else {
                Double amtrecvd = Double.parseDouble(et_amt_pay.getText().toString());
                Double actamt = gettotalamount();
                // Only a shortfall is rejected. Overpaying is allowed, and the change is stored as
                // a negative balance: with a total of 40 and 50 received, the balance is 40 - 50 =
                // -10.
                if ((actamt - amtrecvd) > 0) {
                    et_amt_pay.setError("Amount is less than amount to pay");
                    et_amt_pay.requestFocus();
                } else {
                    pbbar.setVisibility(View.VISIBLE);
                    pbbar.bringToFront();
                    pbbar.setClickable(true);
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
                    // Mode 1 makes UpdatePaymentServer record the amount as cash.
                    PosUtils.payment_mode = 1;

                    saveDetails(2);

                    if (ordertype == 2) {
                        if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                            new SqliteOperations(getApplicationContext()).updatePayment(pm, (PosUtils.invoiceNo + 1), 1);
                        }
                    } else {
                        if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                            new SqliteOperations(getApplicationContext()).updatePayment(pm, PosUtils.updateInvoice, 1);
                        }
                    }

                    et_amt_pay.setText("");

                    ll_pay_window.setVisibility(View.GONE);
                    calendar = Calendar.getInstance();
                    dateTime = calendar.getTime();
                    if (PosUtils.orderslist != null && PosUtils.orderslist.size() >= 1) {
                        PosUtils.actamount = actamt;
                        PosUtils.recievedamount = amtrecvd;
                        PosUtils.balanceamont = balanceamt;
                        if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
                            SharedPreferences mprefs = getSharedPreferences("serverType", MODE_PRIVATE);
                            boolean isBluetooth = mprefs.getBoolean("isBluetooth", false);
                            if (isBluetooth) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unlike the card branch, the delayed print uses the total
                                        // captured before saving, not a fresh gettotalamount.
                                        new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", actamt, amtrecvd, balanceamt, 1);
                                    }
                                }, 2000);
                            } else {
                                {
                                    ArrayList<OrderModel> oss = PosUtils.orderslist;
                                    PosUtils.printlast = oss;
                                    PosUtils.printlastamt = actamt;
                                    PosUtils.printlastamtrecieved = amtrecvd;
                                    PosUtils.printlastbalamt = balanceamt;
                                    PosUtils.ptype = 1;
                                    new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", actamt, amtrecvd, balanceamt, 1);

                                    PosUtils.tableid = 500;
                                    Intent intent = getIntent();
                                    finish();
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Opens the payment window only when the total is above zero. The rounded total is prefilled
     * and selected, so typing replaces it, and pressing OK right away pays the exact amount.
     */
    public void onPay(View v) {
        if (gettotalamount() > 0) {
            ll_pay_window.setVisibility(View.VISIBLE);
            ll_pay_window.bringToFront();
            String amt = new CustomUtils().roundedstring(gettotalamount(), 2);
            amntlabel.setText("" + "Amount to be Paid : " + amt);
            et_amt_pay.setText(amt);
            et_amt_pay.setSelectAllOnFocus(true);
            et_amt_pay.requestFocus();
        } else {
            alertMessage("Sorry", "Order Cannot Proceed");
        }
    }

    /**
     * Switches to cash. The card row is made INVISIBLE, so it keeps its space in the layout. The
     * button of the active mode is disabled, so each button only switches to the other mode.
     */
    public void onCashW(View v) {
        ll_card_no.setVisibility(View.INVISIBLE);
        creditFlag = false;
        bt_cash.setEnabled(false);
        bt_credit.setEnabled(true);
    }

    /**
     * Switches to card: shows the card number row and sets creditFlag, so onOkPay needs a card
     * number and an exact amount.
     */
    public void onCreditW(View v) {
        ll_card_no.setVisibility(View.VISIBLE);
        creditFlag = true;
        bt_credit.setEnabled(false);
        bt_cash.setEnabled(true);
    }

    /**
     * Copies the server address, port, database and login into PosUtils, only while the SQL
     * preferences are marked connected. Each missing key falls back to a built-in default. It
     * returns whether anything was copied.
     */
    private boolean checkSQLCredentials() {
        boolean status = false;
        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        if (prefs.getBoolean("connected", false)) {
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
     * A new order prints the whole cart. In update mode only updateorderslist is printed, which
     * holds just the lines added since the held order was loaded.
     */
    private void doPrintInKitchen() {
        if (PosUtils.updatetable == false) {
            ArrayList<Integer> colorid = new ArrayList<>();
            quePrint(colorid, ordertoinserted);
        } else if (PosUtils.updatetable == true) {
            ArrayList<Integer> colorid = new ArrayList<>();
            quePrint(colorid, PosUtils.updateorderslist);
        }
    }


    /**
     * Prints the kitchen job only when savemethod is 1, that is from the Order button; a payment
     * prints no kitchen ticket. Without Bluetooth, the screen then restarts with an empty cart.
     * With Bluetooth, it stays as it is. dateTime must already be set by saveDetails.
     */
    private void quePrint(ArrayList<Integer> colorid, ArrayList<OrderModel> toSort) {
        ArrayList<OrderModel> nss = new ArrayList<OrderModel>();
        SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
        boolean isBluetooth = prefs.getBoolean("isBluetooth", false);

        if (!isBluetooth) {
            if (savemethod == 1) {
                new PrintingPreferences(getApplicationContext(), dateTime).doprintJob(toSort, 0);
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        } else {
            if (savemethod == 1) {
                new PrintingPreferences(getApplicationContext(), dateTime).doprintJob(toSort, 0);
            }
        }
    }

    /**
     * Reprints the last paid bill from the printlast fields kept at payment, with a fresh
     * timestamp. These are static PosUtils fields, so they survive the restart after a payment.
     */
    public void onPrint(View v) {
        calendar = Calendar.getInstance();
        dateTime = calendar.getTime();
        if (PosUtils.printlast != null && PosUtils.printlast.size() > 0) {
            new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.printlast, "counter", PosUtils.printlastamt, PosUtils.printlastamtrecieved, PosUtils.printlastbalamt, PosUtils.ptype);
        } else {
            Toast.makeText(getApplicationContext(), "Sorry No Bill Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After confirmation, opens HomeActivity and finishes this screen. Nothing is saved, and the
     * PosUtils cart is not cleared here.
     */
    public void onNewOrder(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit Sales");
        alertDialog.setMessage("Do you want to Exit");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Replaces the cart with an empty list after confirmation; nothing stored is deleted. With an
     * empty cart, it only shows a message.
     */
    public void onClearOrder(View v) {
        if (PosUtils.orderslist != null && PosUtils.orderslist.size() > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuickSalesActivity.this);
            alertDialog.setTitle("Clear Order");
            alertDialog.setMessage("Do You Want To Clear Order Without Saving");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<OrderModel> orders = new ArrayList<OrderModel>();
                    // The same empty list becomes both orderslist and updateorderslist. In update
                    // mode, an order saved afterwards therefore has no new lines until items are
                    // added again.
                    PosUtils.orderslist = orders;
                    PosUtils.updateorderslist = orders;
                    adapter = new OrderRecyclerAdapter(orders, QuickSalesActivity.this);
                    rv_orders.setAdapter(adapter);
                    rv_orders.setLayoutManager(new LinearLayoutManager(
                            order_recycler_holder.getContext()));
                    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                    itemAnimator.setAddDuration(1000);
                    itemAnimator.setRemoveDuration(1000);

                    rv_orders.setItemAnimator(itemAnimator);
                    PosUtils.cleared = true;

                    // gettotalamount sets PosUtils.totalNoofItems, so it must run before the item
                    // count is shown; here it resets the count to 0.
                    t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                    t_itemcount.setText("" + PosUtils.totalNoofItems);
                }
            });

            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        } else {
            alertMessage("Items Not Selected", "List is empty");
        }
    }

    /**
     * Saves the cart without a payment; in SQLite or after a successful server insert, the kitchen
     * ticket is printed.
     */
    public void onOrder(View v) {
        saveDetails(1);
    }

    /**
     * Set by saveDetails together with ordertype. quePrint reads it later to tell an Order-button
     * save (1) from a payment (2).
     */
    int savemethod = 0;

    /**
     * Records the order type and the timestamp that the printing and insert code read later, then
     * stores the cart. Offline, storing happens synchronously through SqliteOperations. Online, it
     * runs in insertToSales. In update mode, nothing is saved when no lines were added, and no
     * message is shown.
     */
    private void saveDetails(int order_type) {
        savemethod = order_type;
        ordertype = order_type;
        calendar = Calendar.getInstance();
        dateTime = calendar.getTime();
        // In update mode, invoiceNo is set one below the held invoice, so every later "invoiceNo +
        // 1" reaches that invoice.
        if (PosUtils.updatetable == true) {
            PosUtils.invoiceNo = PosUtils.updateInvoice - 1;
            if (PosUtils.updateorderslist != null && PosUtils.updateorderslist.size() >= 1) {
                SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
                boolean isonline = prefs.getBoolean("isOnline", false);
                if (!isonline) {
                    Double tamount = gettotalamount();
                    new SqliteOperations(getApplicationContext()).updateSales(tamount);
                    PosUtils.invoiceNo = PosUtils.updateInvoice - 1;
                    doPrintInKitchen();
                } else {
                    // The total is read here, on the UI thread: gettotalamount writes the VAT view.
                    totalAmount = gettotalamount();
                    insertToSales insertval = new insertToSales();
                    insertval.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }
        } else {
            // A new order saves the whole cart. With an empty cart, a dialog asks for an item and
            // nothing is stored.
            ordertoinserted = PosUtils.orderslist;
            if (ordertoinserted != null && ordertoinserted.size() >= 1) {
                toatalItems = ordertoinserted.size();
                totalAmount = gettotalamount();
                SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
                boolean isonline = prefs.getBoolean("isOnline", false);
                if (!isonline) {
                    new SqliteOperations(getApplicationContext()).insertSales(totalAmount, PosUtils.tableid, tabsubno, ordertoinserted);
                    doPrintInKitchen();
                } else {
                    insertToSales insertval = new insertToSales();
                    insertval.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }  else {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("No Items Selected...");
                alertDialog.setMessage("Please Select an item to Order");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        }
    }


    /**
     * Writes the cart to the server off the UI thread. It reads the dateTime, totalAmount,
     * ordertoinserted and updateorderslist values that saveDetails prepared, so those must not
     * change while it runs. z carries the exception text, which onPostExecute shows as a toast.
     */
    public class insertToSales extends AsyncTask<String, String, String> {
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
            if (isSuccess) {
                doPrintInKitchen();

                // For a new order, invoiceNo was just read from the server as the last BillNo, so
                // invoiceNo + 1 is the invoice inserted above. In update mode, saveDetails set
                // invoiceNo to updateInvoice - 1, so both branches reach the same invoice. pmutil
                // and payment_mode must already be set, as onOkPay does before calling
                // saveDetails.
                // Only a payment (ordertype 2) is posted; the Order button just holds the order.
                if (ordertype == 2) {
                    UpdatePaymentServer upaypayserver = new UpdatePaymentServer(
                            PosUtils.pmutil, (PosUtils.invoiceNo + 1), PosUtils.payment_mode
                    );
                    upaypayserver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            } else {
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    if (PosUtils.updatetable == false) {
                        // The loop keeps the BillNo of the last row returned. With no rows,
                        // invoiceNo keeps its earlier value. The new invoice is one above it: a
                        // last bill of 1200 gives 1201.
                        PreparedStatement ps = con.prepareStatement(SqlQueryUtils.getInvoicefromBill);
                        ResultSet rs = ps.executeQuery();

                        while (rs.next()) {
                            PosUtils.invoiceNo = rs.getInt("BillNo");
                        }
                        int invoice = PosUtils.invoiceNo + 1;


                        // The bill, master and detail rows are committed together below, or
                        // dropped as the connection closes uncommitted.
                        con.setAutoCommit(false);
                        PreparedStatement insertBill = con.prepareStatement(SqlQueryUtils.insertBill);
                        insertBill.setInt(1, invoice);
                        insertBill.setInt(2, 0);
                        insertBill.setInt(3, 1);
                        insertBill.executeUpdate();

                        // The day open id comes from the PCurrentday row with Status 1. If several
                        // rows match, the last one read wins; if none match, the previous
                        // dayopenId stays.
                        PreparedStatement pdayopen = con.prepareStatement("SELECT * FROM PCurrentday WHERE Status =1");
                        ResultSet presday = pdayopen.executeQuery();
                        while (presday.next()) {
                            PosUtils.dayopenId = presday.getInt("DayOpenId");
                        }

                        PreparedStatement insertSalesMaster = con.prepareStatement(SqlQueryUtils.insertSalesMaster);

                        insertSalesMaster.setInt(1, invoice);
                        // The same saved moment fills the date column and the time column of the
                        // master row.
                        insertSalesMaster.setDate(2, new java.sql.Date(dateTime.getTime()));
                        insertSalesMaster.setTime(3, new Time(dateTime.getTime()));
                        insertSalesMaster.setDouble(4, totalAmount);
                        insertSalesMaster.setInt(5, 1);
                        insertSalesMaster.setInt(6, 1);
                        insertSalesMaster.setInt(7, PosUtils.dayopenId);
                        insertSalesMaster.setInt(8, PosUtils.waiterId);
                        insertSalesMaster.setInt(9, PosUtils.tableid);
                        insertSalesMaster.setInt(10, tabsubno);

                        insertSalesMaster.executeUpdate();

                        // Success is set before the details are written. If the batch throws, the
                        // catch sets it back to false, so the payment step never runs and nothing
                        // is committed.
                        isSuccess = true;

                        PreparedStatement insertSales = con.prepareStatement(SqlQueryUtils.insertToSalesDetails);
                        con.setAutoCommit(false);
                        // Serial numbers start at 1 for a new invoice and follow list order, so
                        // three lines get 1, 2 and 3.
                        int slno = 0;
                        for (int i = 0; i < ordertoinserted.size(); i++) {
                            slno = slno + 1;
                            OrderModel om = ordertoinserted.get(i);
                            insertSales.setInt(1, slno);
                            insertSales.setInt(2, invoice);
                            insertSales.setString(3, om.getBarcode());
                            insertSales.setFloat(4, om.getQuantity());
                            Double itemRate;
                            // A positive changed price wins over the original price. A line first
                            // priced 12 and edited to 10 is stored at rate 10, and the quantity
                            // goes in as its own column.
                            if (om.getItemPrice_last_changed() > 0) {
                                itemRate = om.getItemPrice_last_changed();
                            } else {
                                itemRate = om.getItemPrice_original();
                            }
                            insertSales.setDouble(5, itemRate);
                            insertSales.setInt(6, 1);

                            // A missing kitchen note is stored as an empty string, not as NULL.
                            String knote = "";
                            if (om.getKitchenNote() != null)
                                knote = om.getKitchenNote();
                            insertSales.setString(7, knote);

                            insertSales.setInt(8, 1);
                            insertSales.setTimestamp(9, new Timestamp(dateTime.getTime()));
                            insertSales.setString(10, PosUtils.roomCaption);
                            insertSales.addBatch();
                        }
                        // All detail rows are sent in one batch, then committed together with the
                        // bill and master rows.
                        insertSales.executeBatch();
                        con.commit();
                    } else {
                        // Update mode: the highest stored serial number of the held invoice is
                        // read, and the new lines continue after it. If lines run to 4, two new
                        // lines get 5 and 6. With no rows, salesSno keeps its earlier value.
                        PreparedStatement psserialno = con.prepareStatement(SqlQueryUtils.getLastserialnoSales);
                        psserialno.setInt(1, PosUtils.updateInvoice);

                        ResultSet rsserialno = psserialno.executeQuery();

                        while (rsserialno.next()) {
                            PosUtils.salesSno = rsserialno.getInt("SlNo");
                        }


                        PreparedStatement updateSalesMaster = con.prepareStatement(SqlQueryUtils.updateSalesMaster);

                        con.setAutoCommit(false); // the new total is committed with the new lines below
                        // The master total is replaced by the new total of the whole cart, not
                        // increased by the added lines.
                        updateSalesMaster.setDouble(1, totalAmount);
                        updateSalesMaster.setInt(2, PosUtils.updateInvoice);
                        updateSalesMaster.executeUpdate();

                        PreparedStatement insertSales = con.prepareStatement(SqlQueryUtils.insertToSalesDetails);
                        con.setAutoCommit(false);
                        int slno = PosUtils.salesSno;
                        // Only lines added since the held order was loaded are inserted; the
                        // stored lines are not written again.
                        for (int i = 0; i < PosUtils.updateorderslist.size(); i++) {
                            slno = slno + 1;
                            OrderModel om = PosUtils.updateorderslist.get(i);
                            insertSales.setInt(1, slno);
                            insertSales.setInt(2, PosUtils.updateInvoice);
                            insertSales.setString(3, om.getBarcode());
                            insertSales.setFloat(4, om.getQuantity());
                            Double itemRate;
                            if (om.getItemPrice_last_changed() > 0) {
                                itemRate = om.getItemPrice_last_changed();
                            } else {
                                itemRate = om.getItemPrice_original();
                            }
                            insertSales.setDouble(5, itemRate);
                            insertSales.setInt(6, 1);

                            String knote = "";
                            if (om.getKitchenNote() != null)
                                knote = om.getKitchenNote();
                            insertSales.setString(7, knote);

                            insertSales.setInt(8, 1);
                            insertSales.setTimestamp(9, new Timestamp(dateTime.getTime()));
                            insertSales.setString(10, PosUtils.roomCaption);
                            insertSales.addBatch();
                        }
                        insertSales.executeBatch();
                        con.commit();
                        isSuccess = true;
                    }
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }
            return z;
        }
    }

    /**
     * A null or empty title becomes "Message". The dialog has a single OK button that only closes
     * it.
     */
    private void alertMessage(String title, String message) {

        if ((title == null) || (title.equals(""))) {
            title = "Message";
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Appends a line to the cart, reusing a non-empty list in place and creating a new list when
     * the cart is null or empty. The in-place append keeps ordertoinserted, which refers to the
     * same list, in step. It then redraws the cart.
     */
    private void createOrderList(OrderModel om) {
        ArrayList<OrderModel> uoms = new ArrayList<OrderModel>();
        // In update mode, the same OrderModel object goes into updateorderslist (the lines to
        // save) and into orderslist (the lines shown). A later quantity or price edit through
        // orderslist therefore also changes the line that will be saved.
        if (PosUtils.updatetable) {
            if (PosUtils.updateorderslist != null && PosUtils.updateorderslist.size() >= 1) {
                uoms = PosUtils.updateorderslist;
                uoms.add(om);
                PosUtils.updateorderslist = uoms;
            } else {
                uoms.add(om);
                PosUtils.updateorderslist = uoms;
            }
            ArrayList<OrderModel> oms = new ArrayList<OrderModel>();
            if (PosUtils.orderslist != null && PosUtils.orderslist.size() >= 1) {
                oms = PosUtils.orderslist;
                oms.add(om);
                PosUtils.orderslist = oms;
            } else {
                oms.add(om);
                PosUtils.orderslist = oms;
            }
        } else {
            ArrayList<OrderModel> oms = new ArrayList<OrderModel>();
            if (PosUtils.orderslist != null && PosUtils.orderslist.size() >= 1) {
                oms = PosUtils.orderslist;
                oms.add(om);
                PosUtils.orderslist = oms;
            } else {
                oms.add(om);
                PosUtils.orderslist = oms;
            }
        }
        // Redraws the list and the totals after every added line.
        loadOrderRecycler();
    }


    /**
     * Rebuilds the cart list with a new adapter over PosUtils.orderslist and refreshes the total,
     * the item count and the table label. The local views here are the same views the fields point
     * to.
     */
    private void loadOrderRecycler() {
        // The selOrder preferences are emptied each time the cart is drawn.
        SharedPreferences.Editor orderPrefs = getSharedPreferences("selOrder", MODE_PRIVATE).edit();
        orderPrefs.clear();
        orderPrefs.commit();
        RecyclerView rv_orders = (RecyclerView) findViewById(R.id.ordered_items);
        TextView itemcount = (TextView) findViewById(R.id.tv_titems);
        TextView amount = (TextView) findViewById(R.id.tv_tamount);
        TextView tablesel = (TextView) findViewById(R.id.tv_ttable);

        // The discount field is enabled only while the cart has lines.
        if ((PosUtils.orderslist) != null && PosUtils.orderslist.size() > 0) {
            tv_disc.setEnabled(true);
        } else {
            tv_disc.setEnabled(false);
        }

        if (PosUtils.orderslist != null) {
            // The first build also attaches an item animator with one-second add and remove
            // animations. Later builds keep that animator, since it belongs to the RecyclerView.
            if (!orderLoaded) {
                order_adapter = new OrderRecyclerAdapter(PosUtils.orderslist, QuickSalesActivity.this);
                rv_orders.setAdapter(order_adapter);
                rv_orders.setLayoutManager(lm);
                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                itemAnimator.setAddDuration(1000);
                itemAnimator.setRemoveDuration(1000);
                rv_orders.setItemAnimator(itemAnimator);
                orderLoaded = true;
            } else {
                order_adapter = new OrderRecyclerAdapter(PosUtils.orderslist, QuickSalesActivity.this);
                rv_orders.setAdapter(order_adapter);
                rv_orders.setLayoutManager(lm);
            }
            // Scrolls to the newest line. quantityUpdate and amountUpdate then scroll back to the
            // edited line.
            lm.scrollToPosition(PosUtils.orderslist.size() - 1);
            t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
            t_itemcount.setText("" + PosUtils.totalNoofItems);

            // The listener keeps the totals in step with edits made inside the list and opens the
            // shared editor panel for price or quantity changes.
            order_adapter.setOnDataChangeListener(new OrderRecyclerAdapter.OnDataChangeListener() {
                @Override
                public void onDataChanged() {
                    // A negative total clears the discount. With lines of 30 and a discount of 10,
                    // removing a 25 line gives 5 - 10 = -5, so the discount is dropped and the
                    // total shows 5.
                    if (gettotalamount() < 0) {
                        tv_disc.setText("");
                    }
                    amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                    itemcount.setText("" + PosUtils.totalNoofItems);
                    if ((PosUtils.orderslist) != null && PosUtils.orderslist.size() > 0) {
                        tv_disc.setEnabled(true);
                    } else {
                        tv_disc.setEnabled(false);
                    }
                }

                @Override
                public void onChangeAmount(int positton, OrderModel om) {
                    PosUtils.ordertochangeamtqty = om;
                    PosUtils.amtqtyPosition = positton;
                    linear_amtqty.setVisibility(View.VISIBLE);
                    linear_amtqty.bringToFront();
                    Double unitprice;
                    if (om.getItemPrice_last_changed() > 0) {
                        unitprice = om.getItemPrice_last_changed();
                    } else {
                        unitprice = om.getItemPrice_original();
                    }
                    tv_current_value.setText("Unit Price : " + new CustomUtils().roundedstring(unitprice, 2));
                    bt_newamt.setVisibility(View.VISIBLE);
                    bt_newqty.setVisibility(View.GONE);
                    et_newamt.setVisibility(View.VISIBLE);
                    et_newqty.setVisibility(View.GONE);
                }

                @Override
                public void onChangeQty(int positton, OrderModel om) {
                    PosUtils.ordertochangeamtqty = om;
                    PosUtils.amtqtyPosition = positton;
                    linear_amtqty.setVisibility(View.VISIBLE);
                    linear_amtqty.bringToFront();
                    tv_current_value.setText("Current Quantity : " + om.getQuantity());
                    bt_newqty.setVisibility(View.VISIBLE);
                    bt_newamt.setVisibility(View.GONE);
                    et_newqty.setVisibility(View.VISIBLE);
                    et_newamt.setVisibility(View.GONE);
                }
            });
            // The table label shows PosUtils.tableid.
            tablesel.setText("" + PosUtils.tableid);
            t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
            itemcount.setText("" + PosUtils.totalNoofItems);
        }
    }


    /**
     * Loads the held order of this table and sub number from the server. onPostExecute, on the UI
     * thread, then switches the screen to update mode and requests that invoice's payment.
     */
    public class GetOrders extends AsyncTask<String, String, String> {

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
            if (isSuccess) {
                if (orderBystore != null) {
                    if (orderBystore.size() >= 1) {
                        PosUtils.updatetable = true;
                        PosUtils.orderslist = orderBystore;
                        adapter = new OrderRecyclerAdapter(PosUtils.orderslist, QuickSalesActivity.this);
                        rv_orders.setAdapter(adapter);
                        rv_orders.setLayoutManager(new LinearLayoutManager(
                                order_recycler_holder.getContext()));
                        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                        itemAnimator.setAddDuration(1000);
                        itemAnimator.setRemoveDuration(1000);
                        rv_orders.setItemAnimator(itemAnimator);

                        t_table.setText("" + PosUtils.tableid);
                        t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                        t_itemcount.setText("" + PosUtils.totalNoofItems);

                        adapter.setOnDataChangeListener(new OrderRecyclerAdapter.OnDataChangeListener() {
                            @Override
                            public void onDataChanged() {
                                t_amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                                t_itemcount.setText("" + PosUtils.totalNoofItems);
                            }

                            @Override
                            public void onChangeAmount(int position, OrderModel om) {

                            }

                            @Override
                            public void onChangeQty(int position, OrderModel om) {

                            }
                        });
                        // Runs only after the held lines are shown, using the invoice number found
                        // while reading them.
                        GetPaymentModel gmt = new GetPaymentModel(PosUtils.updateInvoice);
                        gmt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    } else {
                        tv_disc.setEnabled(false);
                        PosUtils.updatetable = false;
                    }
                } else {
                    tv_disc.setEnabled(false);
                    PosUtils.updatetable = false;
                }
            } else {
                SharedPreferences.Editor editor = getSharedPreferences("SQL", MODE_PRIVATE).edit();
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
                    PreparedStatement psOrders = con.prepareStatement(
                            SqlQueryUtils.getOrdersbystore);
                    psOrders.setInt(1, PosUtils.tableid);
                    psOrders.setInt(2, tabsubno);

                    ResultSet rs = psOrders.executeQuery();
                    orderBystore = new ArrayList<OrderModel>();
                    while (rs.next()) {
                        OrderModel om = new OrderModel();
                        om.setTableId(rs.getInt("TableNo"));
                        // PosUtils.waiterselected must be set. A null there throws, and the
                        // failure path in onPostExecute runs.
                        om.setWaiterId(PosUtils.waiterselected.getUserID());
                        om.setQuantity(rs.getInt("Qty"));
                        int qty = rs.getInt("Qty");
                        // The stored rate times the quantity gives the line total, for example 3 ×
                        // 2.5 = 7.5; the rate itself is kept as the original price.
                        Double price = rs.getDouble("Rate");
                        Double total = price * qty;
                        om.setItemPrice(total);
                        om.setItemPrice_original(rs.getDouble("Rate"));
                        om.setBarcode(rs.getString("Barcode"));
                        om.setItemName(rs.getString("Name"));
                        om.setKotStatus(1);
                        om.setOrderId(rs.getInt("SlNo"));
                        om.setInvoiceno(rs.getInt("InvNo"));
                        om.setColorId(rs.getInt("ColorId"));
                        int quant = rs.getInt("Qty");
                        // Every row overwrites updateInvoice, so the invoice of the last row is
                        // the one later updated and paid.
                        PosUtils.updateInvoice = rs.getInt("InvNo");
                        orderBystore.add(om);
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

    /**
     * Loads all products from the server into PosUtils.searchProductList. onPostExecute attaches
     * them to the search box when at least one was found. A failure only hides the progress bar.
     */
    public class GetProducts extends AsyncTask<String, String, String> {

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
            if (isSuccess) {
                if (PosUtils.searchProductList != null) {
                    if (PosUtils.searchProductList.size() >= 1) {
                        ArrayList<ProductModel> s_list = PosUtils.searchProductList;
                        NamesAdapter adapter = new NamesAdapter(QuickSalesActivity.this, R.layout.activity_restaurant, R.id.lbl_name, PosUtils.searchProductList);
                        searchProd.setAdapter(adapter);
                        searchProd.setThreshold(1);
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    PreparedStatement pstable = con.prepareStatement(SqlQueryUtils.pItems_selectAll_query);
                    ResultSet rs = pstable.executeQuery();

                    ArrayList<ProductModel> products = new ArrayList<>();
                    while (rs.next()) {
                        ProductModel wm = new ProductModel();
                        wm.setName(rs.getString("Name"));
                        wm.setId(rs.getInt("Id"));
                        // The price is kept as text. A NULL SellingPrice becomes the text "null",
                        // which OrderSelected cannot parse, so choosing that product shows the
                        // error in the search box.
                        wm.setSellingPrice(String.valueOf(rs.getBigDecimal("SellingPrice")));
                        wm.setCategoryId(rs.getInt("CategoryId"));
                        wm.setImagePath(rs.getString("imagepath"));
                        wm.setBarcode(rs.getString("Barcode"));
                        wm.setColorId(rs.getInt("ColorId"));
                        products.add(wm);
                    }
                    PosUtils.searchProductList = products;
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }
            return z;
        }
    }

    /**
     * One product page per menu category, with the category tabs above it, as on the order screen.
     */
    private void setViewPager(final ArrayList<CategoryModel> categories) {
        // The pager gets a new adapter each time, whether the categories come from SQLite in
        // onCreate or from GetCategory.
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new QuickSalesFragmentAdapter(getSupportFragmentManager(), this, categories));
        // The position indexes the same categories list given to the adapter, so the label shows
        // the name of the page now showing.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tv_selected_cat.setText(categories.get(position).getName());
            }
        });
        tab_recycler.setAdapter(new DemoCustomView01Adapter(viewPager));
        // The category tabs are laid out as a vertical grid of four columns.
        tab_recycler.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
    }

    /**
     * Loads the menu categories from the SQL server for the product pages.
     */
    public class GetCategory extends AsyncTask<String, String, String> {
        /**
         * Stays null when there is no connection or the query fails. onPostExecute then leaves the
         * pager unset. An empty list still sets a pager with no pages.
         */
        ArrayList<CategoryModel> categories;

        @Override
        protected void onPostExecute(String r) {
            if (categories != null)
                setViewPager(categories);
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    ResultSet rs = con.prepareStatement("select * from PCategoryMaster where showinmenu =1").executeQuery();
                    ArrayList<CategoryModel> list = new ArrayList<>();
                    while (rs.next()) {
                        CategoryModel wm = new CategoryModel();
                        wm.setName(rs.getString("Name"));
                        wm.setId(rs.getInt("Id"));
                        list.add(wm);
                    }
                    categories = list;
                }
            } catch (Exception ex) {
                // The error text is returned, but onPostExecute does not show it.
                return ex.toString();
            }
            return "";
        }
    }

    /**
     * Reads the discount, amount received and balance stored for one invoice, then shows them
     * through updatePaymentViews.
     */
    public class GetPaymentModel extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;
        /**
         * The invoice is fixed when the task is built, so later changes to PosUtils.updateInvoice
         * do not affect a running task.
         */
        int invoiceNo;
        PaymentModel pm;

        public GetPaymentModel(int invoiceNo) {
            this.invoiceNo = invoiceNo;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        /**
         * With no matching row, pm stays null and the payment fields are left as they were, even
         * though isSuccess is true.
         */
        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                if (pm != null) {
                    updatePaymentViews(pm);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    String query = "select Discount,AmountReceived,Balance from PSalesMaster where InvNo =" + invoiceNo;
                    PreparedStatement pstable = con.prepareStatement(query);
                    ResultSet rs = pstable.executeQuery();

                    // If several rows match, the last one read wins.
                    while (rs.next()) {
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

    /**
     * Records a payment on the server's sales master row, then prints the bill. Without Bluetooth,
     * it also restarts the screen.
     */
    public class UpdatePaymentServer extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;
        int invoiceNo, payment;
        PaymentModel pm;
        int counterOpID, counterID, cashierId;

        /**
         * invoiceNo is the invoice to update. payment is 1 for cash or 2 for card, as set in
         * PosUtils.payment_mode by onOkPay.
         */
        public UpdatePaymentServer(PaymentModel pm, int invoiceNo, int payment) {
            this.invoiceNo = invoiceNo;
            this.pm = pm;
            this.payment = payment;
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
                if ((pm != null)) {
                    updatePaymentViews(pm);
                    SharedPreferences mprefs = getSharedPreferences("serverType", MODE_PRIVATE);
                    boolean isBluetooth = mprefs.getBoolean("isBluetooth", false);
                    // With Bluetooth, the progress bar is shown again while the print waits two
                    // seconds, and the screen is not restarted.
                    if (isBluetooth) {

                        pbbar.setVisibility(View.VISIBLE);
                        pbbar.bringToFront();
                        pbbar.setClickable(true);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", PosUtils.actamount, PosUtils.recievedamount, PosUtils.balanceamont, PosUtils.payment_mode);
                            }
                        }, 2000);
                    } else {
                        // Kept for onPrint, as the offline payment does.
                        PosUtils.printlast = PosUtils.orderslist;
                        PosUtils.printlastamt = PosUtils.actamount;
                        PosUtils.printlastamtrecieved = PosUtils.recievedamount;
                        PosUtils.printlastbalamt = PosUtils.balanceamont;
                        PosUtils.ptype = PosUtils.payment_mode;
                        new PrintingPreferences(getApplicationContext(), dateTime).PrintBillonPay(PosUtils.orderslist, "counter", PosUtils.actamount, PosUtils.recievedamount, PosUtils.balanceamont, PosUtils.payment_mode);
                        PosUtils.tableid = 500;
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                }

            } else {
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    // The newest counter operation row for PosUtils.counterId supplies the
                    // counter, operation and cashier ids. With no row, all three stay 0.
                    String selcounter = "select Top 1 Id,CounterId,CashierId from PCounterOp where CounterId = " + PosUtils.counterId + " order by Id desc";
                    PreparedStatement ps_counter = con.prepareStatement(selcounter);
                    ResultSet rs_counter = ps_counter.executeQuery();
                    while (rs_counter.next()) {
                        counterOpID = rs_counter.getInt(1);
                        counterID = rs_counter.getInt(2);
                        cashierId = rs_counter.getInt(3);
                    }
                    // Both modes write the same fields except where the amount goes: TotCash for 1
                    // and TotCreditCard for 2. Both also store the last VAT amount from
                    // gettotalamount and clear HoldFlag. Any other mode runs no update and still
                    // counts as success.
                    if (payment == 1) {
                        String query = "UPDATE PSalesMaster SET AmountReceived=" +
                                pm.getAmountRecieved() + ",Discount= " + pm.getDiscountAmount() +
                                ",Balance=" + pm.getBalanceAmount() + ",TotCash=" + pm.getAmountRecieved()
                                + ",CounterId =" + counterID + ",CounterOpId = " + counterOpID + ",CashierId =" + cashierId
                                + ",TotVatAmt=" + PosUtils.vat_amount + ",HoldFlag=0 WHERE InvNo = " + invoiceNo;
                        PreparedStatement psins = con.prepareStatement(query);
                        psins.executeUpdate();
                    } else if (payment == 2) {
                        String query = "UPDATE PSalesMaster SET AmountReceived=" +
                                pm.getAmountRecieved() + ",Discount= " + pm.getDiscountAmount() +
                                ",Balance=" + pm.getBalanceAmount() + ",TotCreditCard=" + pm.getAmountRecieved()
                                + ",CounterId =" + counterID + ",CounterOpId = " + counterOpID + ",CashierId =" + cashierId
                                + ",TotVatAmt=" + PosUtils.vat_amount + ",HoldFlag=0 WHERE InvNo = " + invoiceNo;
                        PreparedStatement psupd = con.prepareStatement(query);
                        psupd.executeUpdate();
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

    /**
     * Empty on purpose, so the back key cannot leave a sale half done.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Returns the payable total rounded to two places. It sums line totals, subtracts the discount
     * field, and adds VAT when the vat preferences enable it. It also updates
     * PosUtils.totalNoofItems and, with VAT on, PosUtils.vat_amount and the tv_amtrec view.
     */
    public double gettotalamount() {
        double val = 0;
        int quantity = 0;
        double amt;
        double discount = 0.0;
        SharedPreferences prefs = getSharedPreferences("vat", MODE_PRIVATE);
        boolean venabled = prefs.getBoolean("vat_enabled", false);
        int vatpercent = prefs.getInt("vat_percent", 0);
        // An empty field means no discount. The text is parsed each time, so the current field
        // value always applies.
        if (tv_disc.getText().length() != 0) {
            discount = Double.parseDouble(tv_disc.getText().toString());
        }
        int qty;
        if (PosUtils.orderslist != null && PosUtils.orderslist.size() > 0) {
            // getItemPrice already holds price times quantity, so it is summed without
            // multiplying. Quantities are summed only for the item count.
            for (OrderModel om : PosUtils.orderslist) {
                amt = om.getItemPrice();
                qty = om.getQuantity();

                val = val + amt;
                quantity = quantity + qty;
            }
        }
        // The discount comes off before VAT. Lines of 20 and 30 with a discount of 5 give 45, and
        // 5% VAT adds 2.25, making 47.25.
        val = val - discount;

        // The VAT percent is a whole number, and the VAT view and field change only when it is
        // above zero and VAT is enabled.
        if ((vatpercent > 0) & (venabled)) {
            double vat_amt = (val / 100) * vatpercent;
            val = val + vat_amt;
            tv_amtrec.setText("" + new CustomUtils().roundedstring(vat_amt, 2));
            PosUtils.vat_amount = vat_amt;
        }

        // Every caller that shows the item count calls this method first, because the count is set
        // only here.
        PosUtils.totalNoofItems = quantity;
        double realval = round(val, 2);
        // A total below zero (a discount above the lines, or return lines) is returned as it is,
        // so the cart clears such a discount. onPay rejects any total that is not above zero.
        return realval;
    }


    /**
     * Turns productselected into a cart line of quantity 1. The line total and the original unit
     * price are both the selling price, and a missing Arabic name becomes an empty string.
     */
    private void OrderSelected() {
        OrderModel om = new OrderModel();
        om.setItemId(productselected.getId());
        om.setBarcode(productselected.getBarcode());
        om.setQuantity(1);
        om.setItemName(productselected.getName());
        om.setItemPrice(Double.parseDouble(productselected.getSellingPrice()));
        om.setItemPrice_original(Double.parseDouble(productselected.getSellingPrice()));
        om.setOrderId(0);
        om.setColorId(productselected.getColorId());
        if (productselected.getArabicname() == null) {
            om.setArabicname("");
        } else {
            om.setArabicname(productselected.getArabicname());
        }
        createOrderList(om);

    }

    /**
     * Sets a new quantity on the line chosen through onChangeQty and recomputes its total from the
     * unit price. Zero and text that is not a whole number are rejected with the same message.
     */
    private void quantityUpdate() {
        if (et_newqty.getText().length() == 0) {
            et_newqty.setError("Enter Quantity");
        } else {
            String val = et_newqty.getText().toString().trim();
            // String.matches must match the whole text, so only an optional minus sign followed by
            // digits passes. A negative quantity such as -1 is accepted.
            if (val.matches("^-?[0-9]+")) {
                int qty = Integer.parseInt(val);
                if (qty != 0) {
                    ArrayList<OrderModel> orderModels = PosUtils.orderslist;
                    // The position is the one onChangeQty stored. It indexes PosUtils.orderslist,
                    // the list that adapter showed.
                    OrderModel om = orderModels.get(PosUtils.amtqtyPosition);
                    Double pprice;
                    if (om.getItemPrice_last_changed() > 0.0) {
                        pprice = om.getItemPrice_last_changed();
                    } else {
                        pprice = om.getItemPrice_original();
                    }
                    // The changed price is used when it is positive. A line at 12.5 set to 3 gets
                    // a total of 37.5.
                    Double namt = pprice * qty;
                    orderModels.get(PosUtils.amtqtyPosition).setQuantity(qty);
                    orderModels.get(PosUtils.amtqtyPosition).setItemPrice(namt);
                    PosUtils.orderslist = orderModels;
                    loadOrderRecycler();
                    lm.scrollToPosition(PosUtils.amtqtyPosition);
                    et_newqty.setText("");
                    et_newamt.setText("");
                    hideKeyBoard();
                    linear_amtqty.setVisibility(View.GONE);
                } else {
                    et_newqty.setError("Enter Quantity");
                }
            } else {
                et_newqty.setError("Enter Quantity");
            }
        }
    }

    /**
     * Sets a new unit price on the line chosen through onChangeAmount. The text must match
     * StringUtils.pattern and be above zero.
     */
    private void amountUpdate() {
        if (et_newamt.getText().length() == 0) {
            et_newamt.setError("Enter amount");
        } else {
            String val = et_newamt.getText().toString().trim();
            String dpattern = StringUtils.pattern();
            if (Pattern.matches(dpattern, val)) {
                Double price = Double.parseDouble(val);
                if (price > 0) {
                    ArrayList<OrderModel> orderModels = PosUtils.orderslist;
                    OrderModel om = orderModels.get(PosUtils.amtqtyPosition);
                    int qty = om.getQuantity();
                    // The line total becomes the new price times the current quantity, so 2 units
                    // at 7 give 14. The price is also kept as the changed price, which later
                    // quantity edits and inserts use.
                    Double calPrice = price * qty;
                    orderModels.get(PosUtils.amtqtyPosition).setItemPrice(calPrice);
                    orderModels.get(PosUtils.amtqtyPosition).setItemPrice_last_changed(price);
                    PosUtils.orderslist = orderModels;
                    loadOrderRecycler();
                    lm.scrollToPosition(PosUtils.amtqtyPosition);
                    et_newqty.setText("");
                    et_newamt.setText("");
                    hideKeyBoard();
                    linear_amtqty.setVisibility(View.GONE);
                } else {
                    et_newamt.setError("Enter amount");
                }
            } else {
                et_newamt.setError("Enter amount");
            }
        }
    }

    /**
     * Hides the keyboard using the window of the view that has focus now.
     */
    private void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Rounds half up to the given number of decimal places and rejects negative places. With 2
     * places, 47.2549 becomes 4725.49, Math.round gives 4725, and dividing by 100 gives 47.25.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        // 10 to the power of places is used as a whole-number factor, so 2 places gives 100.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
