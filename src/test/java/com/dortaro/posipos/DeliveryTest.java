package com.dortaro.posipos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dortaro.PosTestSupport;
import com.dortaro.model.CategoryModel;
import com.dortaro.model.PItemMaster;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.PosUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery orders (address form -> order screen) and settling or deleting them as pending payments. */
public class DeliveryTest extends PosTestSupport {

    int deliveryTable;
    Activity home;

    /** Logs in to Home, adds delivery man 1 "Ravi" and one item "Tea" at 5 in a menu category. */
    void setUp(boolean on) throws Exception {
        if (on) online(); else offline();
        home = loginAsAdmin();
        if (on) {
            deliveryTable = 5;
            execute("INSERT INTO Pnationality VALUES (1, 'Ravi')");
            execute("INSERT INTO PCategoryMaster VALUES (1, 'Food', '', '', 0, 1)");
            execute("INSERT INTO PItemMaster (Id, Name, CategoryId, SellingPrice, Barcode, ColorId) VALUES (1, 'TEA', 1, 5, '1', 0)");
        } else {
            deliveryTable = 21;
            SqliteOperations sq = new SqliteOperations(context());
            sq.insertEmployee("Ravi");
            CategoryModel cm = new CategoryModel();
            cm.setName("Food");
            cm.setShowinmenu(1);
            sq.insertCategory(cm);
            PItemMaster pm = new PItemMaster();
            pm.setName("Tea");
            pm.setCategoryId(1);
            pm.setSellingprice(5);
            sq.inserttoItemMaster(pm, null);
        }
    }

    /** The address form as a delivery table's sub-table opens it (TablesFragment / SubTableActivity). */
    DeliveryAddressActivity addressForm(int sub) {
        PosUtils.tableid = deliveryTable;
        PosUtils.roomCaption = "Delivery";
        return start(new Intent(context(), DeliveryAddressActivity.class).putExtra("tsubno", sub).putExtra("tid", deliveryTable));
    }

    static void fill(Activity a, String name, String phone, String addr) {
        type(a, R.id.et_nme, name);
        type(a, R.id.et_phne, phone);
        type(a, R.id.et_addr, addr);
    }

    /** Saves the form, checks the order screen is opened as a delivery, and orders one Tea there. */
    static void saveAndOrder(DeliveryAddressActivity da) {
        click(da, R.id.bt_save);
        Intent in = shadowOf(da).peekNextStartedActivity();
        assertEquals(916, in.getIntExtra("frmdel", 0));
        Activity order = next(da);
        assertEquals(RestaurantActivity.class, order.getClass());
        ((RecyclerView) order.findViewById(R.id.prod_recycler)).getChildAt(0).performClick();
        settle();
        longClick(order.findViewById(R.id.ordered_items), 0, R.id.item_oty);
        type(order, R.id.et_newqty, "2");
        click(order, R.id.bt_newqty);
        click(order, R.id.bt_Exit);
        assertStarted(StoreTablesActivity.class, order);
    }

    /** A new customer at sub-table sub: staff looked up by id, then the form saved and two Teas ordered. */
    DeliveryAddressActivity placeOrder(int sub, String name, String phone) {
        DeliveryAddressActivity da = addressForm(sub);
        typeAndPressDone(da, R.id.et_empid, "1");
        assertEquals("Ravi", text(da, R.id.tv_emp_nme));
        typeAndPressDone(da, R.id.et_phne, phone);
        assertEquals("SAVE", text(da, R.id.bt_save));
        fill(da, name, phone, "Villa 9");
        saveAndOrder(da);
        return da;
    }

    /** The order is stored with name, address, phone and delivery man, held at the delivery table. */
    void newCustomerOrder(String phone) throws Exception {
        placeOrder(1, "Sam", phone);
        assertEquals(deliveryTable + "|1|Sam|Villa 9|" + phone + "|1|1",
                rows("select TableNo,tablesubno,Name,Address,PhoneNo,Delivery,HoldFlag from PSalesMaster"));
    }

    /** A returning customer found by phone: the form fills, Save turns Update and rewrites that phone's rows. */
    void returningCustomer() throws Exception {
        DeliveryAddressActivity da = addressForm(2);
        RecyclerView list = da.findViewById(R.id.rv_customers);
        assertEquals(1, list.getAdapter().getItemCount());
        typeAndPressDone(da, R.id.et_phne, "4567");
        assertEquals("Sam", text(da, R.id.et_nme));
        assertEquals("Ravi", text(da, R.id.tv_emp_nme));
        assertEquals("UPDATE", text(da, R.id.bt_save));
        type(da, R.id.et_addr, "Villa 10");
        saveAndOrder(da);
        assertEquals("Sam", PosUtils.selectedAddress.getName());
        assertEquals("1|Villa 10;2|Villa 10", rows("select tablesubno,Address from PSalesMaster order by InvNo"));
    }

    /** A customer picked from the list, then an unknown phone looked up: Save adds the new one and leaves Sam's rows. */
    void unknownPhoneAfterPick() throws Exception {
        DeliveryAddressActivity da = addressForm(3);
        ((RecyclerView) da.findViewById(R.id.rv_customers)).getChildAt(0).performClick();
        settle();
        assertEquals("UPDATE", text(da, R.id.bt_save));
        typeAndPressDone(da, R.id.et_phne, "0557777777");
        assertEquals("SAVE", text(da, R.id.bt_save));
        fill(da, "Bob", "0557777777", "Flat 2");
        saveAndOrder(da);
        assertEquals("Sam|Villa 10;Sam|Villa 10;Bob|Flat 2", rows("select Name,Address from PSalesMaster order by InvNo"));
    }

    @Test
    public void offlineDeliveryOrder() throws Exception {
        setUp(false);
        newCustomerOrder("0501234567");
        returningCustomer();
        unknownPhoneAfterPick();
    }

    @Test
    public void onlineDeliveryOrder() throws Exception {
        setUp(true);
        newCustomerOrder("0501234567");
        returningCustomer();
        unknownPhoneAfterPick();
    }

    /** Refusals of the address form, the past-customer list, Clear (which must drop the update key) and Close. */
    @Test
    public void addressFormRules() throws Exception {
        setUp(false);
        newCustomerOrder("0501234567");
        DeliveryAddressActivity da = addressForm(2);
        shadowOf(da).clearNextStartedActivities();
        click(da, R.id.bt_save);
        assertEquals("Fields Should not be Empty", ShadowToast.getTextOfLatestToast());
        typeAndPressDone(da, R.id.et_empid, "7");
        assertError(da, R.id.et_empid, "Enter valid ID ");
        typeAndPressDone(da, R.id.et_phne, "999");
        assertEquals("", text(da, R.id.et_nme));
        assertTrue(da.findViewById(R.id.et_addr).hasFocus());
        da.onSelect(null);
        assertError(da, R.id.et_nme, "Enter Name ");
        fill(da, "Ann", "999", "Flat 1");
        da.onSelect(null);
        assertError(da, R.id.et_empid, "Enter Id ");
        assertNull(shadowOf(da).getNextStartedActivity());
        // picking a past customer fills the form for update; Clear empties it and a new customer leaves Sam's rows alone
        RecyclerView list = da.findViewById(R.id.rv_customers);
        list.getChildAt(0).performClick();
        settle();
        assertEquals("0501234567", text(da, R.id.et_phne));
        assertEquals("UPDATE", text(da, R.id.bt_save));
        da.onClear(null);
        assertEquals("SAVE", text(da, R.id.bt_save));
        assertEquals("", text(da, R.id.et_nme) + text(da, R.id.tv_emp_nme));
        typeAndPressDone(da, R.id.et_empid, "1");
        fill(da, "Ann", "0559999999", "Flat 1");
        saveAndOrder(da);
        assertEquals("Sam|0501234567;Ann|0559999999", rows("select Name,PhoneNo from PSalesMaster order by InvNo"));
        DeliveryAddressActivity again = addressForm(3);
        again.onClose(null);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertStarted(StoreTablesActivity.class, again);
    }

    /** Two held delivery orders from Home: the first settled as cash with its VAT on both Teas, the second deleted, then Home. */
    void pendingPayments() throws Exception {
        context().getSharedPreferences("vat", 0).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 10).commit();
        placeOrder(1, "Sam", "0501234567");
        placeOrder(2, "Ann", "0559999999");
        ((HomeActivity) home).onPendingPayments(null);
        settle();
        Activity pending = next(home);
        RecyclerView list = pending.findViewById(R.id.rv_customers);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1 Sam 11.00 Ravi", text(list.getChildAt(0), R.id.tv_invno) + " " + text(list.getChildAt(0), R.id.tv_name)
                + " " + text(list.getChildAt(0), R.id.tv_totamt) + " " + text(list.getChildAt(0), R.id.tv_delby));
        list.getChildAt(0).findViewById(R.id.invselect).performClick();
        ((PendingDeliveryPaymentsActivity) pending).onSelect(null);
        settle();
        assertEquals("Selected Orders Saved Successfully", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("1|11|11|1", rows("select InvNo,TotCash,AmountReceived,TotVatAmt from PSalesMaster where HoldFlag=0"));
        assertEquals("2", rows("select InvNo from PSalesMaster where HoldFlag=1"));
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.invselect).performClick();
        ((PendingDeliveryPaymentsActivity) pending).onDel(null);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Selected Orders was deleted Successfully", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("1", rows("select InvNo from PSalesMaster"));
        assertEquals("1", rows("select distinct InvNo from PSalesDetails"));
        assertStarted(HomeActivity.class, pending);
    }

    @Test
    public void offlinePendingPayments() throws Exception {
        setUp(false);
        pendingPayments();
    }

    @Test
    public void onlinePendingPayments() throws Exception {
        setUp(true);
        pendingPayments();
    }

    /** Online, a delete the server refuses part way keeps the invoice whole and says so; a save with the server gone says so. */
    @Test
    public void onlinePendingFailures() throws Exception {
        setUp(true);
        placeOrder(1, "Sam", "0501234567");
        execute("CREATE TABLE PSalesRef (InvNo INT, CCode INT, FOREIGN KEY (InvNo, CCode) REFERENCES PSalesMaster (InvNo, CCode))",
                "INSERT INTO PSalesRef SELECT InvNo, CCode FROM PSalesMaster");
        PendingDeliveryPaymentsActivity pending = start(PendingDeliveryPaymentsActivity.class);
        ((RecyclerView) pending.findViewById(R.id.rv_customers)).getChildAt(0).findViewById(R.id.invselect).performClick();
        pending.onDel(null);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("java.sql.SQLException"));
        assertEquals("1|1", rows("select count(*) from PSalesMaster") + "|" + rows("select count(*) from PSalesDetails"));
        ShadowToast.reset();
        server.stop();
        pending.onSave(null);
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("java.sql.SQLException"));
    }

    /** No pending orders: a message, then Home. Pay and Delete refuse while nothing (or nothing left) is selected. */
    @Test
    public void pendingPaymentsRules() throws Exception {
        setUp(false);
        PendingDeliveryPaymentsActivity pending = start(PendingDeliveryPaymentsActivity.class);
        assertEquals("No Pending Payments", answer());
        assertStarted(HomeActivity.class, pending);
        placeOrder(1, "Sam", "0501234567");
        pending = start(PendingDeliveryPaymentsActivity.class);
        RecyclerView list = pending.findViewById(R.id.rv_customers);
        list.getChildAt(0).findViewById(R.id.invselect).performClick();
        list.getChildAt(0).findViewById(R.id.invselect).performClick();
        pending.onSave(null);
        assertEquals("Please select an invoice", dialogMessage());
        ShadowAlertDialog.reset();
        pending.onDel(null);
        assertEquals("Please select an invoice", dialogMessage());
        assertEquals("1", rows("select HoldFlag from PSalesMaster"));
    }
}
