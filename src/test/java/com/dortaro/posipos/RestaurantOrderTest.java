package com.dortaro.posipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dortaro.PosTestSupport;
import com.dortaro.database.DatabaseManager;
import com.dortaro.model.AddressModel;
import com.dortaro.util.PosUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tables, opening a table and the restaurant order screen (issue 6), from the login through Home's Sales button,
 * in single-device (SQLite) and multiple-device (SQL Server stand-in) mode. Kitchen tickets and bills are read from
 * a listener standing in for the 'counter' printer.
 */
public class RestaurantOrderTest extends PosTestSupport {

    ServerSocket printer;
    final BlockingQueue<String> tickets = new LinkedBlockingQueue<>();

    // ---------------------------------------------------------------- jobs

    @Test
    public void tablesOffline() throws Exception {
        offline();
        tablesJob();
    }

    @Test
    public void tablesOnline() throws Exception {
        online();
        tablesJob();
    }

    /** Rooms as tabs, tables coloured by state, refresh, the ordered-tables filter, home and exit. */
    void tablesJob() throws Exception {
        Activity tables = tables(home());
        TabLayout tabs = tables.findViewById(R.id.room_tab);
        assertEquals("Dine I", tabs.getTabAt(0).getText().toString());
        assertEquals("Delivery", tabs.getTabAt(1).getText().toString());
        RecyclerView grid = grid(tables);
        assertEquals("T1", caption(grid, 0));
        assertEquals(R.drawable.dine_table_green, colour(grid, 1));

        click(tables, R.id.bt_filter_table);
        assertEquals("Active Orders Does Not Exist", message());

        tables = holdOrder(tables, 1, 1);
        grid = grid(tables);
        assertEquals(R.drawable.dine_table_single, colour(grid, 1));
        assertEquals(R.drawable.dine_table_green, colour(grid, 0));

        execute("UPDATE PSalesMaster SET ResetNo=1");  // the bill printed at another till
        if (server != null) {  // online the screen polls the server by itself (last seen figures as a new process has them)
            PosUtils.salesmastercount = 987654123;
            PosUtils.resetnosum = 99999999;
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            settle();
            assertEquals(R.drawable.dine_table_printed, colour(grid(tables), 1));
        }
        click(tables, R.id.ref_table);
        assertEquals(R.drawable.dine_table_printed, colour(grid(tables), 1));

        click(tables, R.id.bt_filter_table);
        assertEquals(View.VISIBLE, tables.findViewById(R.id.table_viewpager_ordered_tb).getVisibility());
        RecyclerView ordered = grid(tables);
        assertEquals(1, ordered.getAdapter().getItemCount());
        assertEquals("T2", caption(ordered, 0));

        clickText(tables, "Home");
        assertEquals(HomeActivity.class, next(tables).getClass());
        clickText(tables, "Exit");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent home = shadowOf(tables).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void openTableOffline() throws Exception {
        offline();
        openTableJob();
    }

    @Test
    public void openTableOnline() throws Exception {
        online();
        openTableJob();
    }

    /** No order opens the order screen; one order asks Update/New; several go to the sub-tables. */
    void openTableJob() throws Exception {
        Activity tables = holdOrder(tables(home()), 0, 0);
        assertEquals(R.drawable.dine_table_single, colour(grid(tables), 0));

        clickRow(grid(tables), 0);
        assertEquals("New Order or Update Existing", message());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Activity order = next(tables);
        assertEquals(1, order.getIntent().getIntExtra("tsubno", 0));
        assertEquals("1", text(order, R.id.tv_titems));
        assertEquals(1, PosUtils.orderslist.size());
        clickText(order, "Tables");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        tables = next(order);

        clickRow(grid(tables), 0);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        Activity subs = next(tables);
        RecyclerView subGrid = subs.findViewById(R.id.sub_table_recycler);
        assertEquals(12, subGrid.getAdapter().getItemCount());
        assertEquals(R.drawable.dine_table_single, colour(subGrid, 0));
        assertEquals(R.drawable.dine_table_green, colour(subGrid, 2));
        clickRow(subGrid, 2);
        order = next(subs);
        assertEquals(3, order.getIntent().getIntExtra("tsubno", 0));
        assertEquals(0, PosUtils.orderslist == null ? 0 : PosUtils.orderslist.size());
        addProduct(order, 0, 0);
        clickText(order, "Save");
        tables = next(order);
        assertEquals(R.drawable.dine_table_multi, colour(grid(tables), 0));
        assertEquals("1,1,1;1,3,1", rows("SELECT TableNo,tablesubno,HoldFlag FROM PSalesMaster ORDER BY InvNo"));

        clickRow(grid(tables), 0);
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
        subs = next(tables);
        assertEquals(SubTableActivity.class, subs.getClass());
        subGrid = subs.findViewById(R.id.sub_table_recycler);
        assertEquals(R.drawable.dine_table_single, colour(subGrid, 2));
        clickRow(subGrid, 2);
        order = next(subs);
        assertEquals(1, PosUtils.orderslist.size());
    }

    @Test
    public void orderOffline() throws Exception {
        offline();
        orderJob();
    }

    @Test
    public void orderOnline() throws Exception {
        online();
        orderJob();
    }

    /**
     * Category tabs, tiles, search, a modifier, quantity and price change, a kitchen remark added to the list,
     * discount and VAT, then Save: the held invoice, its lines and the kitchen ticket.
     */
    void orderJob() throws Exception {
        context().getSharedPreferences("vat", 0).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 5).commit();
        Activity tables = tables(home());
        clickRow(grid(tables), 0);
        Activity order = next(tables);

        RecyclerView tabGrid = order.findViewById(R.id.tab_recycler);
        assertEquals(2, tabGrid.getAdapter().getItemCount());
        clickRow(tabGrid, 1);
        assertEquals(1, ((ViewPager) order.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Food", text(order, R.id.tv_selected_cat));
        clickRow(tabGrid, 0);

        addProduct(order, 0, 0);                               // Coffee 7.50
        addProduct(order, 0, 1);                               // Tea: its modifier panel
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_modifiers).getVisibility());
        clickCard(order.findViewById(R.id.modifier_recycler), 0);  // Sugar +1.00
        click(order, R.id.bt_mod_ok);

        AutoCompleteTextView search = order.findViewById(R.id.et_suplier_Auto);
        search.setText("cak");
        settle();
        search.showDropDown();                                 // shown as the typist's window has focus
        ListPopupWindow popup = ReflectionHelpers.getField(search, "mPopup");
        popup.getListView().measure(0, 0);
        popup.getListView().layout(0, 0, 500, 500);
        popup.performItemClick(0);
        settle();
        assertEquals("Cake", PosUtils.orderslist.get(2).getItemName());

        RecyclerView lines = order.findViewById(R.id.ordered_items);
        longClick(lines, 0, R.id.item_oty);
        ((EditText) order.findViewById(R.id.et_newqty)).setText("2");
        click(order, R.id.bt_newqty);
        longClick(lines, 2, R.id.item_price);
        ((EditText) order.findViewById(R.id.et_newamt)).setText("3.5");
        click(order, R.id.bt_newamt);

        clickCard(lines, 0);
        click(order, R.id.bt_knotee);
        ((EditText) order.findViewById(R.id.et_kitchen_note)).setText("No ice");
        click(order, R.id.bt_kitchen_add);
        assertEquals("No ice", rows("SELECT description FROM PKitchenremarks"));
        clickCard(order.findViewById(R.id.kitchen_recycler), 0);
        click(order, R.id.bt_kitchen_close);

        EditText disc = order.findViewById(R.id.tv_disc);
        disc.setText("0.5");
        disc.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 15.00 + 6.00 + 3.50 - 0.50 = 24.00, VAT 5% 1.20
        assertEquals("1.20", text(order, R.id.tv_amtrec));
        assertEquals("AED 25.20", text(order, R.id.tv_tamount));
        assertEquals("4", text(order, R.id.tv_titems));

        clickText(order, "Save");
        assertEquals(StoreTablesActivity.class, next(order).getClass());
        assertEquals("1,1,1,1,25.2", rows("SELECT InvNo,TableNo,tablesubno,HoldFlag,TotAmount FROM PSalesMaster"));
        assertEquals("1", rows("SELECT BillNo FROM PBillTable"));
        assertEquals("1,101,2,7.5,No ice\n,Dine I;2,102,1,6,Sugar\n,Dine I;3,103,1,3.5,,Dine I",
                rows("SELECT SlNo,Barcode,Qty,Rate,kitchenNote,typecaption FROM PSalesDetails ORDER BY SlNo"));
        String kot = ticket("KOT");
        assertTrue(kot, kot.contains("Coffee  x2") && kot.contains("* No ice") && kot.contains("Tea  x1")
                && kot.contains("* Sugar") && kot.contains("Cake  x1"));
    }

    @Test
    public void reopenBillAndPayOffline() throws Exception {
        offline();
        reopenBillAndPayJob();
    }

    @Test
    public void reopenBillAndPayOnline() throws Exception {
        online();
        reopenBillAndPayJob();
    }

    /** A held order reopened: unsaved lines cleared, a line added and saved, the pro-forma bill, then discount, cash and the bill (VAT 10%). */
    void reopenBillAndPayJob() throws Exception {
        context().getSharedPreferences("vat", 0).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 10).commit();
        Activity tables = holdOrder(tables(home()), 0, 0);
        Activity order = reopen(tables);
        addProduct(order, 1, 0);
        assertEquals(2, PosUtils.orderslist.size());
        clickText(order, "Clear");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, PosUtils.orderslist.size());
        assertEquals("AED 8.25", text(order, R.id.tv_tamount));

        addProduct(order, 1, 0);                               // Cake 4.00
        clickText(order, "Save");
        tables = next(order);
        assertEquals("1,12.65", rows("SELECT HoldFlag,TotAmount FROM PSalesMaster"));
        assertEquals("1,101,7.5,Dine I;2,103,4,Dine I", rows("SELECT SlNo,Barcode,Rate,typecaption FROM PSalesDetails ORDER BY SlNo"));
        String kot = ticket("Cake");
        assertTrue(kot, kot.contains("KOT") && !kot.contains("Coffee"));

        order = reopen(tables);
        clickText(order, "Bill");
        String bill = ticket("Grand Total");
        assertTrue(bill, bill.contains("Bill No: 1") && bill.contains("Coffee") && bill.contains("AED 12.65"));

        EditText disc = order.findViewById(R.id.tv_disc);
        disc.setText("1.5");
        disc.onEditorAction(EditorInfo.IME_ACTION_DONE);
        clickText(order, "Pay");
        assertEquals("Amount to be Paid : 11.00", text(order, R.id.amntlabel));
        ((EditText) order.findViewById(R.id.et_amt_pay)).setText("20");
        clickText(order, "OK");
        assertEquals("0,20,1.5,-9,20,1", rows("SELECT HoldFlag,AmountReceived,Discount,Balance,TotCash,TotVatAmt FROM PSalesMaster"));
        bill = ticket("Balance");
        assertTrue(bill, bill.contains("Discount") && bill.contains("AED 11.00") && bill.contains("20.00") && bill.contains("-9.00"));
        tables = next(order);
        assertEquals(R.drawable.dine_table_green, colour(grid(tables), 0));
    }

    /** A free table of a delivery room opens the address form; the order it opens (frmdel 916, the chosen address) is held with the customer's details. */
    @Test
    public void deliveryOrderOffline() throws Exception {
        offline();
        deliveryOrder();
    }

    @Test
    public void deliveryOrderOnline() throws Exception {
        online();
        deliveryOrder();
    }

    void deliveryOrder() throws Exception {
        Activity tables = tables(home());
        ((TabLayout) tables.findViewById(R.id.room_tab)).getTabAt(1).select();
        settle();
        clickRow(grid(tables), 0);
        Intent intent = shadowOf(tables).getNextStartedActivity();
        assertEquals(DeliveryAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("tsubno", 0));
        AddressModel am = new AddressModel();
        am.setName("Sam");
        am.setAddr("1 High St");
        am.setPhone("555");
        am.setDelivery(7);
        PosUtils.selectedAddress = am;
        Activity order = start(new Intent(context(), RestaurantActivity.class).putExtra("tsubno", 1).putExtra("frmdel", 916));
        addProduct(order, 0, 0);
        clickText(order, "Save");
        assertEquals(intent.getIntExtra("tid", 0) + ",1,1,7,Sam,1 High St,555,7.5",
                rows("SELECT TableNo,tablesubno,HoldFlag,Delivery,Name,Address,PhoneNo,TotAmount FROM PSalesMaster"));
        assertEquals("101,Delivery", rows("SELECT Barcode,typecaption FROM PSalesDetails"));
    }

    // ---------------------------------------------------------------- branches

    @Test
    public void cardPaymentOffline() throws Exception {
        offline();
        cardPayment();
    }

    @Test
    public void cardPaymentOnline() throws Exception {
        online();
        cardPayment();
    }

    /** Card: the amount must equal the total and a card number is needed; a fresh order is saved and paid at once. */
    void cardPayment() throws Exception {
        Activity tables = tables(home());
        clickRow(grid(tables), 0);
        Activity order = next(tables);
        addProduct(order, 0, 0);
        clickText(order, "Pay");
        clickText(order, "Card");
        EditText amount = order.findViewById(R.id.et_amt_pay);
        amount.setText("8");
        ((EditText) order.findViewById(R.id.et_card)).setText("4111");
        clickText(order, "OK");
        assertEquals("Please Pay actual Amount", amount.getError().toString());
        amount.setText("7.5");
        ((EditText) order.findViewById(R.id.et_card)).setText("");
        clickText(order, "OK");
        assertEquals("Enter Card Number", ((EditText) order.findViewById(R.id.et_card)).getError().toString());
        assertEquals("", rows("SELECT InvNo FROM PSalesMaster"));

        ((EditText) order.findViewById(R.id.et_card)).setText("4111");
        clickText(order, "OK");
        assertEquals("1,1,0,7.5,7.5,0", rows("SELECT InvNo,TableNo,HoldFlag,AmountReceived,TotCreditCard,Balance FROM PSalesMaster"));
        assertTrue(ticket("Balance").contains("Card"));
        assertEquals(StoreTablesActivity.class, next(order).getClass());
    }

    /** Cash below the total, a discount above the total, and an empty order are refused. */
    @Test
    public void refusals() throws Exception {
        offline();
        Activity tables = tables(home());
        clickRow(grid(tables), 0);
        Activity order = next(tables);

        clickText(order, "Save");
        assertEquals("Please Select an item to Order", message());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        clickText(order, "Pay");
        assertEquals("Order Cannot Proceed", message());
        clickText(order, "Bill");
        assertEquals("no order is placed for printing bill", message());
        clickText(order, "Clear");
        assertEquals("List is empty", message());

        addProduct(order, 0, 0);
        EditText disc = order.findViewById(R.id.tv_disc);
        disc.setText("8");
        disc.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Discount Greater than actual amount", disc.getError().toString());
        assertEquals("AED 7.50", text(order, R.id.tv_tamount));
        assertEquals(7.5, ((RestaurantActivity) order).gettotalamount(), 0);

        clickText(order, "Pay");
        EditText amount = order.findViewById(R.id.et_amt_pay);
        amount.setText("7");
        clickText(order, "OK");
        assertEquals("Amount is less than amount to pay", amount.getError().toString());
        assertEquals("", rows("SELECT InvNo FROM PSalesMaster"));
    }

    // ---------------------------------------------------------------- helpers

    @After
    public void closeAll() throws Exception {
        if (printer != null) printer.close();
    }

    /** Logged in as Admin; the menu has Drinks (Coffee 7.50, Tea 5.00 with Sugar +1.00) and Food (Cake 4.00); the printer listens. */
    Activity home() throws Exception {
        MainActivity main = loginScreen();
        ((EditText) main.findViewById(R.id.et_password)).setText("123");
        click(main, R.id.bt_login);
        Activity home = next(main);
        if (rows("SELECT Id FROM PItemMaster").isEmpty()) {
            execute("INSERT INTO PCategoryMaster(Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES(1,'Drinks','','',0,1)");
            execute("INSERT INTO PCategoryMaster(Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES(2,'Food','','',0,1)");
            String item = "INSERT INTO PItemMaster(Id,Name,CategoryId,SellingPrice,Barcode,ColorId,arabicname) VALUES";
            execute(item + "(1,'Coffee',1,7.5,'101',0,'')");
            execute(item + "(2,'Tea',1,5,'102',0,'')");
            execute(item + "(3,'Cake',2,4,'103',0,'')");
            execute("INSERT INTO pItemModifier(Barcode,ModName,Rate,ccode) VALUES('102','Sugar',1,1)");
            printer();
        }
        return home;
    }

    static Activity tables(Activity home) {
        clickText(home, "Sales");
        return next(home);
    }

    /** Opens the free table at pos, orders the item at (page, item) and saves: back on a new tables screen. */
    Activity holdOrder(Activity tables, int pos, int item) {
        clickRow(grid(tables), pos);
        Activity order = next(tables);
        addProduct(order, 0, item);
        if (order.findViewById(R.id.ll_modifiers).getVisibility() == View.VISIBLE)
            click(order, R.id.bt_cancel);
        clickText(order, "Save");
        return next(order);
    }

    /** The held order of the first table, through the Update Order choice. */
    static Activity reopen(Activity tables) {
        clickRow(grid(tables), 0);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        return next(tables);
    }

    /** Taps the product tile at pos on the category page. */
    static void addProduct(Activity order, int page, int pos) {
        ((ViewPager) order.findViewById(R.id.viewpager)).setCurrentItem(page);
        settle();
        clickCard(pageView((FragmentActivity) order, R.id.viewpager).findViewById(R.id.prod_recycler), pos);
    }

    /** The grid of the visible tables page. */
    static RecyclerView grid(Activity tables) {
        int id = tables.findViewById(R.id.table_viewpager).getVisibility() == View.VISIBLE ? R.id.table_viewpager : R.id.table_viewpager_ordered_tb;
        return pageView((FragmentActivity) tables, id).findViewById(R.id.table_recycler);
    }

    static View pageView(FragmentActivity a, int pagerId) {
        ViewPager vp = a.findViewById(pagerId);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + vp.getCurrentItem());
        return f.getView();
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, vh);
        return vh;
    }

    static void clickRow(RecyclerView rv, int pos) {
        row(rv, pos).itemView.performClick();
        settle();
    }

    static void clickCard(RecyclerView rv, int pos) {
        row(rv, pos).itemView.findViewById(R.id.cardView).performClick();
        settle();
    }

    static void longClick(RecyclerView rv, int pos, int id) {
        row(rv, pos).itemView.findViewById(id).performLongClick();
        settle();
    }

    static String caption(RecyclerView grid, int pos) {
        return ((TextView) row(grid, pos).itemView.findViewById(R.id.tv_tablecaption)).getText().toString();
    }

    static int colour(RecyclerView grid, int pos) {
        return shadowOf(row(grid, pos).itemView.findViewById(R.id.ll_tablerow).getBackground()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the shown view whose text is exactly this (a button of the screen or of its panels). */
    static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (((TextView) v).getText().toString().equals(text) && v.isShown()) {
                v.performClick();
                settle();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        return shadowOf(d).getMessage().toString();
    }

    static void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    /** Rows as text: values joined with ',' and rows with ';'. */
    String rows(String q) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (server != null) {
            try (Connection con = serverDb()) {
                ResultSet rs = con.createStatement().executeQuery(q);
                while (rs.next())
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                        sb.append(i > 1 ? "," : sb.length() > 0 ? ";" : "").append(norm(rs.getString(i)));
            }
            return sb.toString();
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery(q, null);
        while (c.moveToNext())
            for (int i = 0; i < c.getColumnCount(); i++)
                sb.append(i > 0 ? "," : sb.length() > 0 ? ";" : "").append(norm(c.getString(i)));
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return sb.toString();
    }

    /** Null as empty, whole numbers without ".0" (SQLite and the server write them differently). */
    static String norm(String v) {
        return v == null ? "" : v.matches("-?\\d+\\.0") ? v.substring(0, v.length() - 2) : v;
    }

    /** Points the 'counter' printer (printerId 0, every item's kitchen printer here) at a listener on this machine. */
    void printer() throws Exception {
        printer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket s = printer.accept();
                        InputStream in = s.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) > 0; )
                            out.write(b, 0, n);
                        s.close();
                        tickets.add(out.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    // closed at the end of the test
                }
            }
        });
        t.setDaemon(true);
        t.start();
        execute("UPDATE PPrinter SET printerPort=" + printer.getLocalPort() + " WHERE printerName='counter'");
    }

    /** The next ticket holding the text (others printed meanwhile are skipped). */
    String ticket(String holding) throws Exception {
        for (String t; (t = tickets.poll(10, TimeUnit.SECONDS)) != null; )
            if (t.contains(holding))
                return t;
        throw new AssertionError("no ticket with " + holding);
    }
}
