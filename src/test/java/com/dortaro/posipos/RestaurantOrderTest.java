/*
 * Drives the restaurant sales screens end to end: the tables grid, table and sub-table choice, the
 * order screen, saving, billing and payment. Each public test calls offline() or online() and then
 * one shared scenario method, so every scenario runs against both storage modes. A scenario starts
 * at home(), which logs in and seeds the menu, moves through tables() to an order activity, and
 * checks the visible views, SQL results from rows() and tickets read from the printer socket.
 * State passes between screens through static PosUtils fields (orderslist, selectedAddress and the
 * sync counters), which the tests also set or read directly.
 */
package com.dortaro.posipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import com.dortaro.PosTestSupport;
import com.dortaro.model.AddressModel;
import com.dortaro.util.PosUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tables, opening a table and the restaurant order screen, from the login through Home's Sales button,
 * in single-device (SQLite) and multiple-device (SQL Server stand-in) mode. Kitchen tickets and bills are read from
 * a listener standing in for the 'counter' printer.
 */
public class RestaurantOrderTest extends PosTestSupport {

    /**
     * Socket the 'counter' printer's tickets arrive on. Only the home() call that seeds the menu
     * assigns it, and ticket() reads it, so it stays null until home() has run in the test.
     */
    ServerSocket printer;

    // ---------------------------------------------------------------- main flows

    @Test
    public void tablesOffline() throws Exception {
        offline();
        tablesScreen();
    }

    @Test
    public void tablesOnline() throws Exception {
        online();
        tablesScreen();
    }

    /** Rooms as tabs, tables coloured by state, refresh, the ordered-tables filter, home and exit. */
    void tablesScreen() throws Exception {
        Activity tables = tables(home());
        TabLayout tabs = tables.findViewById(R.id.room_tab);
        assertEquals("Dine I", tabs.getTabAt(0).getText().toString());
        assertEquals("Delivery", tabs.getTabAt(1).getText().toString());
        RecyclerView grid = grid(tables);
        assertEquals("T1", caption(grid, 0));
        // Position 1 is T2, which has no order yet, so it shows the free colour.
        assertEquals(R.drawable.dine_table_green, colour(grid, 1));

        // While no order is held, the filter shows a message dialog instead of switching to the
        // ordered-tables pager.
        click(tables, R.id.bt_filter_table);
        assertEquals("Active Orders Does Not Exist", dialogMessage());

        // Holds Tea (page 0, tile 1) on T2; holdOrder dismisses Tea's modifier panel. A fresh
        // tables activity comes back, so the grid must be looked up again.
        tables = holdOrder(tables, 1, 1);
        grid = grid(tables);
        assertEquals(R.drawable.dine_table_single, colour(grid, 1));
        assertEquals(R.drawable.dine_table_green, colour(grid, 0));

        execute("UPDATE PSalesMaster SET ResetNo=1");  // the bill printed at another till
        if (server != null) {  // online the screen polls the server by itself (last seen figures as a new process has them)
            PosUtils.salesmastercount = 987654123;
            PosUtils.resetnosum = 99999999;
            // Idling the main looper for ten seconds runs the polling callbacks due in that
            // window, and settle() runs before the colour is read.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            settle();
            assertEquals(R.drawable.dine_table_printed, colour(grid(tables), 1));
        }
        // Refresh must show the printed state in both modes; offline it is the only way the grid
        // picks up the changed row.
        click(tables, R.id.ref_table);
        assertEquals(R.drawable.dine_table_printed, colour(grid(tables), 1));

        // With one order held, the filter now shows the ordered-tables pager, and grid() follows
        // whichever pager is visible, so only T2 is listed.
        click(tables, R.id.bt_filter_table);
        assertEquals(View.VISIBLE, tables.findViewById(R.id.table_viewpager_ordered_tb).getVisibility());
        RecyclerView ordered = grid(tables);
        assertEquals(1, ordered.getAdapter().getItemCount());
        assertEquals("T2", caption(ordered, 0));

        clickText(tables, "Home");
        assertEquals(HomeActivity.class, next(tables).getClass());
        // Exit asks for confirmation; the positive button then starts the launcher's home intent.
        clickText(tables, "Exit");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent home = shadowOf(tables).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void openTableOffline() throws Exception {
        offline();
        openTable();
    }

    @Test
    public void openTableOnline() throws Exception {
        online();
        openTable();
    }

    /** No order opens the order screen; one order asks Update/New; several go to the sub-tables. */
    void openTable() throws Exception {
        // Holds Coffee on T1, so the first table has exactly one order.
        Activity tables = holdOrder(tables(home()), 0, 0);
        assertEquals(R.drawable.dine_table_single, colour(grid(tables), 0));

        // One held order raises the choice dialog; the positive button is Update, which opens
        // sub-table 1 with its held line loaded.
        clickRow(grid(tables), 0);
        assertEquals("New Order or Update Existing", dialogMessage());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        Activity order = next(tables);
        assertEquals(1, order.getIntent().getIntExtra("tsubno", 0));
        assertEquals("1", text(order, R.id.tv_titems));
        assertEquals(1, PosUtils.orderslist.size());
        // Leaving through Tables asks for confirmation before returning to a new tables screen.
        clickText(order, "Tables");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        tables = next(order);

        clickRow(grid(tables), 0);
        // The negative button (New) opens the sub-table screen: twelve sub-tables, sub 1 held and
        // sub 3 (position 2) free.
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        Activity subs = next(tables);
        RecyclerView subGrid = subs.findViewById(R.id.sub_table_recycler);
        assertEquals(12, subGrid.getAdapter().getItemCount());
        assertEquals(R.drawable.dine_table_single, colour(subGrid, 0));
        assertEquals(R.drawable.dine_table_green, colour(subGrid, 2));
        clickRow(subGrid, 2);
        order = next(subs);
        assertEquals(3, order.getIntent().getIntExtra("tsubno", 0));
        // A new sub-table order starts with orderslist either null or empty, so the check accepts
        // both.
        assertEquals(0, PosUtils.orderslist == null ? 0 : PosUtils.orderslist.size());
        addProduct(order, 0, 0);
        clickText(order, "Save");
        tables = next(order);
        assertEquals(R.drawable.dine_table_multi, colour(grid(tables), 0));
        // Rows are joined with ';' and columns with '|': two held invoices on table 1, one on sub
        // 1 and one on sub 3.
        assertEquals("1|1|1;1|3|1", rows("SELECT TableNo,tablesubno,HoldFlag FROM PSalesMaster ORDER BY InvNo"));

        // With two orders on the table, no dialog shows and the sub-table screen opens directly.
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
        orderScreen();
    }

    @Test
    public void orderOnline() throws Exception {
        online();
        orderScreen();
    }

    /**
     * Category tabs, tiles, search, a modifier, quantity and price change, a kitchen remark added to the list,
     * discount and VAT, then Save: the held invoice, its lines and the kitchen ticket.
     */
    void orderScreen() throws Exception {
        // VAT settings are written before the order screen opens, so it reads 5% when totalling.
        context().getSharedPreferences("vat", 0).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 5).commit();
        Activity tables = tables(home());
        clickRow(grid(tables), 0);
        Activity order = next(tables);

        RecyclerView tabGrid = order.findViewById(R.id.tab_recycler);
        // Two categories give two tabs; tapping tab 1 moves the product pager to Food. Tab 0 is
        // selected again so addProduct's page 0 means Drinks.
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
        // The popup's list is measured and laid out so it has a child view at position 0 for
        // performItemClick to use; the chosen Cake becomes the third line.
        ListPopupWindow popup = ReflectionHelpers.getField(search, "mPopup");
        popup.getListView().measure(0, 0);
        popup.getListView().layout(0, 0, 500, 500);
        popup.performItemClick(0);
        settle();
        assertEquals("Cake", PosUtils.orderslist.get(2).getItemName());

        RecyclerView lines = order.findViewById(R.id.ordered_items);
        longClick(lines, 0, R.id.item_oty);
        type(order, R.id.et_newqty, "2");
        click(order, R.id.bt_newqty);
        longClick(lines, 2, R.id.item_price);
        type(order, R.id.et_newamt, "3.5");
        click(order, R.id.bt_newamt);

        clickCard(lines, 0);                                   // select, deselect, select again
        clickCard(lines, 0);
        clickCard(lines, 0);
        // The kitchen-note panel works on the selected line. The three taps above leave Coffee
        // selected.
        click(order, R.id.bt_knotee);
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_KitchenNote).getVisibility());
        type(order, R.id.et_kitchen_note, "No ice");
        click(order, R.id.bt_kitchen_add);
        // The note is written to PKitchenremarks as soon as it is added; tapping it in the list
        // then attaches it to the selected line.
        assertEquals("No ice", rows("SELECT description FROM PKitchenremarks"));
        clickCard(order.findViewById(R.id.kitchen_recycler), 0);
        click(order, R.id.bt_kitchen_close);

        typeAndPressDone(order, R.id.tv_disc, "0.5");
        // 15.00 + 6.00 + 3.50 - 0.50 = 24.00, VAT 5% 1.20
        assertEquals("1.20", text(order, R.id.tv_amtrec));
        assertEquals("AED 25.20", text(order, R.id.tv_tamount));
        // The item count is the sum of quantities: 2 Coffee + 1 Tea + 1 Cake = 4.
        assertEquals("4", text(order, R.id.tv_titems));

        clickText(order, "Save");
        assertEquals(StoreTablesActivity.class, next(order).getClass());
        // Save holds the invoice (HoldFlag 1) on table 1, sub 1, with 24.00 + 1.20 = 25.20.
        assertEquals("1|1|1|1|25.2", rows("SELECT InvNo,TableNo,tablesubno,HoldFlag,TotAmount FROM PSalesMaster"));
        assertEquals("1", rows("SELECT BillNo FROM PBillTable"));
        // Each note is stored with a trailing newline; Tea's Sugar modifier lands in kitchenNote
        // and lifts its rate to 5 + 1 = 6. typecaption holds the room name.
        assertEquals("1|101|2|7.5|No ice\n|Dine I;2|102|1|6|Sugar\n|Dine I;3|103|1|3.5||Dine I",
                rows("SELECT SlNo,Barcode,Qty,Rate,kitchenNote,typecaption FROM PSalesDetails ORDER BY SlNo"));
        String kot = ticket("KOT");
        assertTrue(kot, kot.contains("Coffee  x2") && kot.contains("* No ice") && kot.contains("Tea  x1")
                && kot.contains("* Sugar") && kot.contains("Cake  x1"));
    }

    @Test
    public void reopenBillAndPayOffline() throws Exception {
        offline();
        reopenBillAndPay();
    }

    @Test
    public void reopenBillAndPayOnline() throws Exception {
        online();
        reopenBillAndPay();
    }

    /** A held order reopened: unsaved lines cleared, a line added and saved, the pro-forma bill, then discount, cash and the bill (VAT 10%). */
    void reopenBillAndPay() throws Exception {
        // VAT is set to 10% before the screens open. holdOrder then holds Coffee 7.50 on T1.
        context().getSharedPreferences("vat", 0).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 10).commit();
        Activity tables = holdOrder(tables(home()), 0, 0);
        Activity order = reopen(tables);
        addProduct(order, 1, 0);
        assertEquals(2, PosUtils.orderslist.size());
        // Clear removes only the unsaved Cake line and keeps the held Coffee: 7.50 + 10% = 8.25.
        clickText(order, "Clear");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, PosUtils.orderslist.size());
        assertEquals("AED 8.25", text(order, R.id.tv_tamount));

        addProduct(order, 1, 0);                               // Cake 4.00
        AtomicBoolean offUiThread = writtenOffUiThread(order.findViewById(R.id.tv_amtrec)); // the VAT figure, by a background task
        clickText(order, "Save");
        assertFalse(offUiThread.get());
        tables = next(order);
        // 7.50 + 4.00 = 11.50, plus 10% VAT 1.15, gives 12.65, still held.
        assertEquals("1|12.65", rows("SELECT HoldFlag,TotAmount FROM PSalesMaster"));
        assertEquals("1|101|7.5|Dine I;2|103|4|Dine I", rows("SELECT SlNo,Barcode,Rate,typecaption FROM PSalesDetails ORDER BY SlNo"));
        // The second Save prints a kitchen ticket with only the newly added Cake line, so the held
        // Coffee must not be on it.
        String kot = ticket("Cake");
        assertTrue(kot, kot.contains("KOT") && !kot.contains("Coffee"));

        order = reopen(tables);
        clickText(order, "Bill");
        String bill = ticket("Grand Total");
        assertTrue(bill, bill.contains("Bill No: 1") && bill.contains("Coffee") && bill.contains("AED 12.65"));

        // A discount of 1.50 gives 11.50 - 1.50 = 10.00, and VAT 10% makes 11.00.
        typeAndPressDone(order, R.id.tv_disc, "1.5");
        clickText(order, "Pay");
        assertEquals("Amount to be Paid : 11.00", text(order, R.id.amntlabel));
        type(order, R.id.et_amt_pay, "20");
        clickText(order, "OK");
        // Payment clears the hold (HoldFlag 0) and stores a balance of 11.00 - 20 = -9 and a VAT
        // amount of 1.
        assertEquals("0|20|1.5|-9|20|1", rows("SELECT HoldFlag,AmountReceived,Discount,Balance,TotCash,TotVatAmt FROM PSalesMaster"));
        bill = ticket("Balance");
        assertTrue(bill, bill.contains("Discount") && bill.contains("AED 11.00") && bill.contains("20.00") && bill.contains("-9.00"));
        tables = next(order);
        // Once paid, the table shows as free again.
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
        // Tab 1 is the Delivery room.
        Activity tables = tables(home());
        ((TabLayout) tables.findViewById(R.id.room_tab)).getTabAt(1).select();
        settle();
        clickRow(grid(tables), 0);
        // A free delivery table starts the address screen instead of the order screen; only its
        // intent is read, and that screen is not run.
        Intent intent = shadowOf(tables).getNextStartedActivity();
        assertEquals(DeliveryAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("tsubno", 0));
        AddressModel am = new AddressModel();
        am.setName("Sam");
        am.setAddr("1 High St");
        am.setPhone("555");
        am.setDelivery(7);
        // The order screen takes the customer from PosUtils.selectedAddress, so the address is set
        // here and the order activity is started with the extras listed in the comment above.
        PosUtils.selectedAddress = am;
        Activity order = start(new Intent(context(), RestaurantActivity.class).putExtra("tsubno", 1).putExtra("frmdel", 916));
        addProduct(order, 0, 0);
        clickText(order, "Save");
        // TableNo must match the tid extra the tables screen sent to the address screen; Delivery,
        // Name, Address and PhoneNo come from the AddressModel.
        assertEquals(intent.getIntExtra("tid", 0) + "|1|1|7|Sam|1 High St|555|7.5",
                rows("SELECT TableNo,tablesubno,HoldFlag,Delivery,Name,Address,PhoneNo,TotAmount FROM PSalesMaster"));
        // The line's typecaption is the room name, Delivery.
        assertEquals("101|Delivery", rows("SELECT Barcode,typecaption FROM PSalesDetails"));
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
        // 8 is not the 7.50 total, so a card payment is refused even though it is higher.
        type(order, R.id.et_amt_pay, "8");
        type(order, R.id.et_card, "4111");
        clickText(order, "OK");
        assertError(order, R.id.et_amt_pay, "Please Pay actual Amount");
        type(order, R.id.et_amt_pay, "7.5");
        type(order, R.id.et_card, "");
        clickText(order, "OK");
        assertError(order, R.id.et_card, "Enter Card Number");
        // No invoice is written while the payment is refused.
        assertEquals("", rows("SELECT InvNo FROM PSalesMaster"));

        type(order, R.id.et_card, "4111");
        clickText(order, "OK");
        // An order never saved before is stored and paid in one step as invoice 1: HoldFlag 0, the
        // full 7.50 on card, balance 0.
        assertEquals("1|1|0|7.5|7.5|0", rows("SELECT InvNo,TableNo,HoldFlag,AmountReceived,TotCreditCard,Balance FROM PSalesMaster"));
        assertTrue(ticket("Balance").contains("Card"));
        assertEquals(StoreTablesActivity.class, next(order).getClass());
    }

    /**
     * A save whose lines the server refuses (a kitchen note longer than its column) stores nothing, says why and
     * lets Save be pressed again; a payment the server does not take is reported.
     */
    @Test
    public void serverRefusalsOnline() throws Exception {
        online();
        Activity tables = tables(home());
        clickRow(grid(tables), 0);
        Activity order = next(tables);
        addProduct(order, 0, 0);
        // A 260-character kitchen note that the server refuses when storing the lines.
        PosUtils.orderslist.get(0).setKitchenNote(new String(new char[260]).replace('\0', 'x'));
        ShadowToast.reset();
        clickText(order, "Save");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Neither the invoice nor the bill number row is kept, and the two empty results are
        // joined with '|'.
        assertEquals("|", rows("SELECT InvNo FROM PSalesMaster") + "|" + rows("SELECT BillNo FROM PBillTable"));
        // Exit stays enabled after the refusal, so the screen can still be left or saved again.
        assertTrue(order.findViewById(R.id.bt_Exit).isEnabled());

        PosUtils.orderslist.get(0).setKitchenNote("No ice");
        clickText(order, "Save");
        // A cross join of the three tables gives one row only when each table holds exactly one
        // row.
        assertEquals("1|1|101", rows("SELECT a.InvNo,b.BillNo,c.Barcode FROM PSalesMaster a, PBillTable b, PSalesDetails c"));

        order = reopen(next(order));
        // The server is stopped after the order is reopened, so only the payment meets an
        // unreachable server.
        server.stop();
        ShadowToast.reset();
        clickText(order, "Pay");
        clickText(order, "OK");
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    /** Cash below the total, a discount above the total, and an empty order are refused. */
    @Test
    public void refusals() throws Exception {
        offline();
        Activity tables = tables(home());
        clickRow(grid(tables), 0);
        Activity order = next(tables);

        // On an empty order, Save, Pay, Bill and Clear each show their own refusal message.
        clickText(order, "Save");
        assertEquals("Please Select an item to Order", dialogMessage());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        clickText(order, "Pay");
        assertEquals("Order Cannot Proceed", dialogMessage());
        clickText(order, "Bill");
        assertEquals("no order is placed for printing bill", dialogMessage());
        clickText(order, "Clear");
        assertEquals("List is empty", dialogMessage());

        addProduct(order, 0, 0);
        // A discount of 8 is above the 7.50 line sum, so it is rejected, and the total and
        // gettotalamount() stay at 7.50.
        typeAndPressDone(order, R.id.tv_disc, "8");
        assertError(order, R.id.tv_disc, "Discount Greater than actual amount");
        assertEquals("AED 7.50", text(order, R.id.tv_tamount));
        assertEquals(7.5, ((RestaurantActivity) order).gettotalamount(), 0);

        clickText(order, "Pay");
        // 7 is below the 7.50 due, so cash is refused and nothing is stored.
        type(order, R.id.et_amt_pay, "7");
        clickText(order, "OK");
        assertError(order, R.id.et_amt_pay, "Amount is less than amount to pay");
        assertEquals("", rows("SELECT InvNo FROM PSalesMaster"));
    }

    /** A discount above the lines' sum (let through up to the total with VAT) leaves a negative total, which Pay refuses. */
    @Test
    public void discountAboveLineSum() throws Exception {
        offline();
        context().getSharedPreferences("vat", 0).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 5).commit();
        Activity tables = tables(home());
        clickRow(grid(tables), 0);
        Activity order = next(tables);
        addProduct(order, 0, 0);                               // Coffee 7.50, 7.88 with VAT
        // 7.60 is above the 7.50 line sum but not above the 7.88 total with VAT, so it is accepted
        // and the total goes below zero.
        typeAndPressDone(order, R.id.tv_disc, "7.6");
        assertEquals("AED -0.10", text(order, R.id.tv_tamount));
        clickText(order, "Pay");
        assertEquals("Order Cannot Proceed", dialogMessage());
    }

    /** A discount left above the lines after one is deleted is dropped; a return line's total is shown as it is. */
    @Test
    public void totalBelowZero() throws Exception {
        offline();
        Activity tables = tables(home());
        clickRow(grid(tables), 0);
        Activity order = next(tables);
        addProduct(order, 0, 0);                               // Coffee 7.50
        addProduct(order, 1, 0);                               // Cake 4.00
        // 7.50 + 4.00 - 10 = 1.50.
        typeAndPressDone(order, R.id.tv_disc, "10");
        assertEquals("AED 1.50", text(order, R.id.tv_tamount));

        RecyclerView lines = order.findViewById(R.id.ordered_items);
        // Deleting Coffee leaves 4.00, below the 10 discount, so the discount is cleared rather
        // than kept.
        viewHolderAt(lines, 0).itemView.findViewById(R.id.bt_del).performClick();
        settle();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text(order, R.id.tv_disc));
        assertEquals("AED 4.00", text(order, R.id.tv_tamount));

        // A quantity of -1 turns Cake into a return line: -1 x 4.00.
        longClick(lines, 0, R.id.item_oty);
        type(order, R.id.et_newqty, "-1");
        click(order, R.id.bt_newqty);
        assertEquals("AED -4.00", text(order, R.id.tv_tamount));
    }

    /** An item with an empty barcode: its modifiers show unselected until one is tapped. */
    @Test
    public void modifiersOfItemWithoutBarcode() throws Exception {
        offline();
        Activity home = home();
        // The rows are added after home(), because home() seeds the menu only while PItemMaster is
        // empty. Juice is category 2, so it is tile 1 on the Food page, and both modifiers are
        // keyed by the empty barcode.
        execute("INSERT INTO PItemMaster(Id,Name,CategoryId,SellingPrice,Barcode,ColorId,arabicname) VALUES(4,'Juice',2,6,'',0,'')",
                "INSERT INTO pItemModifier(Barcode,ModName,Rate,ccode) VALUES('','Ice',0.5,1)",
                "INSERT INTO pItemModifier(Barcode,ModName,Rate,ccode) VALUES('','Lemon',0.5,1)");
        Activity tables = tables(home);
        clickRow(grid(tables), 0);
        Activity order = next(tables);
        addProduct(order, 1, 1);
        RecyclerView mods = order.findViewById(R.id.modifier_recycler);
        // Unselected modifiers are blue500; the tapped one turns indigo and the other keeps its
        // colour.
        assertEquals(R.color.blue500, cardColour(mods, 0));
        clickCard(mods, 0);
        assertEquals(R.color.indigo, cardColour(mods, 0));
        assertEquals(R.color.blue500, cardColour(mods, 1));
    }

    // ---------------------------------------------------------------- helpers

    /** Logged in as Admin; the menu has Drinks (Coffee 7.50, Tea 5.00 with Sugar +1.00) and Food (Cake 4.00); the printer listens. */
    Activity home() throws Exception {
        // The menu is seeded only when PItemMaster is empty, so a second home() in the same test
        // neither duplicates rows nor opens another printer listener.
        Activity home = loginAsAdmin();
        if (rows("SELECT Id FROM PItemMaster").isEmpty()) {
            String item = "INSERT INTO PItemMaster(Id,Name,CategoryId,SellingPrice,Barcode,ColorId,arabicname) VALUES";
            execute("INSERT INTO PCategoryMaster(Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES(1,'Drinks','','',0,1)",
                    "INSERT INTO PCategoryMaster(Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES(2,'Food','','',0,1)",
                    item + "(1,'Coffee',1,7.5,'101',0,'')", item + "(2,'Tea',1,5,'102',0,'')", item + "(3,'Cake',2,4,'103',0,'')",
                    "INSERT INTO pItemModifier(Barcode,ModName,Rate,ccode) VALUES('102','Sugar',1,1)");
            printer = counterPrinter();
        }
        return home;
    }

    static Activity tables(Activity home) {
        // Sales on Home opens the tables screen.
        clickText(home, "Sales");
        return next(home);
    }

    /** Opens the free table at pos, orders the item at (page, item) and saves: back on a new tables screen. */
    Activity holdOrder(Activity tables, int pos, int item) {
        clickRow(grid(tables), pos);
        Activity order = next(tables);
        addProduct(order, 0, item);
        // Items with modifiers open a panel first; cancelling it leaves the tapped item on the
        // order before Save.
        if (order.findViewById(R.id.ll_modifiers).getVisibility() == View.VISIBLE)
            click(order, R.id.bt_cancel);
        clickText(order, "Save");
        return next(order);
    }

    /** The held order of the first table, through the Update Order choice. */
    static Activity reopen(Activity tables) {
        clickRow(grid(tables), 0);
        // Positive is the Update Order choice; it needs the first table to have exactly one held
        // order, which raises the dialog.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        return next(tables);
    }

    /** Taps the product tile at pos on the category page. */
    static void addProduct(Activity order, int page, int pos) {
        ((ViewPager) order.findViewById(R.id.viewpager)).setCurrentItem(page);
        // The pager change is settled before the page's fragment view is looked up.
        settle();
        clickCard(pageView((FragmentActivity) order, R.id.viewpager).findViewById(R.id.prod_recycler), pos);
    }

    /** The grid of the visible tables page. */
    static RecyclerView grid(Activity tables) {
        // The ordered-tables pager replaces the normal one while the filter is on.
        int id = tables.findViewById(R.id.table_viewpager).getVisibility() == View.VISIBLE ? R.id.table_viewpager : R.id.table_viewpager_ordered_tb;
        return pageView((FragmentActivity) tables, id).findViewById(R.id.table_recycler);
    }

    static View pageView(FragmentActivity a, int pagerId) {
        ViewPager vp = a.findViewById(pagerId);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment of the current page; it needs that adapter's tagging.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + vp.getCurrentItem());
        return f.getView();
    }

    static String caption(RecyclerView grid, int pos) {
        return text(viewHolderAt(grid, pos).itemView, R.id.tv_tablecaption);
    }

    /** The colour resource (blue500 or indigo) of the modifier card at pos. */
    int cardColour(RecyclerView rv, int pos) {
        int c = ((CardView) viewHolderAt(rv, pos).itemView.findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor();
        // Maps the two known colours to their resource ids and returns any other colour as the raw
        // colour value.
        return c == ContextCompat.getColor(context(), R.color.indigo) ? R.color.indigo : c == ContextCompat.getColor(context(), R.color.blue500) ? R.color.blue500 : c;
    }

    static int colour(RecyclerView grid, int pos) {
        // The Robolectric drawable shadow gives the resource id the row background was inflated
        // from, which tells the table states apart.
        return shadowOf(viewHolderAt(grid, pos).itemView.findViewById(R.id.ll_tablerow).getBackground()).getCreatedFromResId();
    }

    /** The next ticket holding the text (others printed meanwhile are skipped). */
    String ticket(String holding) throws Exception {
        // Loops until a received ticket contains the text, dropping any that do not.
        for (String t; ; )
            if ((t = receive(printer)).contains(holding))
                return t;
    }
}
