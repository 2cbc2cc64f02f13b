/*
 * Robolectric tests that drive the quick-sales screen the way a cashier would and check the shared
 * cart in PosUtils.orderslist, the totals on screen, the rows written to the sales tables and the
 * text sent to the kitchen and counter printer sockets. home() picks online or offline mode, logs
 * in, opens both printer listeners and seeds the categories, items and printer row, and open()
 * then starts the screen from the home screen. Static PosUtils fields that a test sets before
 * open() are already in place when the screen starts. The cart, order and payment bodies each run
 * once per mode through a pair of tests that differ only in the flag.
 */
package com.dortaro.posipos;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.dortaro.PosTestSupport;
import com.dortaro.adapter.QuickSalesFragmentAdapter;
import com.dortaro.fragments.QuickSalesPageFragment;
import com.dortaro.model.PaymentModel;
import com.dortaro.util.PosUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick sales (Home > Quick Sales, table 500 "TakeAway"): the cart from the category grid and the search box,
 * line edits, Save (held order and kitchen ticket), cash and card payment with the bill, reprint, clear, exit.
 */
public class QuickSalesTest extends PosTestSupport {

    /**
     * Both sockets are assigned in home(), so any test that calls receive on them must go through
     * home() first; the kitchen port is stored in the printer row, while bills go to counter.
     */
    ServerSocket kitchen, counter;

    /** Logs in and adds two categories and three items on the kitchen printer (printerId 1). */
    HomeActivity home(boolean online) throws Exception {
        // The mode is chosen before login and before any rows are inserted, so the whole test runs
        // in that one mode.
        if (online) online(); else offline();
        HomeActivity home = loginAsAdmin();
        kitchen = printerListener();
        counter = counterPrinter();
        // DRINKS holds TEA at 2.5 and COFFEE at 4, and SNACKS holds CAKE at 6; the totals asserted
        // below are sums of these prices. The printer row points at the kitchen listener's real
        // local port, so a kitchen ticket ends up on that socket.
        execute("INSERT INTO PCategoryMaster(Id,Name,Code,showinmenu) VALUES(1,'DRINKS','D',1)",
                "INSERT INTO PCategoryMaster(Id,Name,Code,showinmenu) VALUES(2,'SNACKS','S',1)",
                "INSERT INTO PItemMaster(Id,Name,CategoryId,SellingPrice,Barcode,ColorId) VALUES(1,'TEA',1,2.5,'T1',1)",
                "INSERT INTO PItemMaster(Id,Name,CategoryId,SellingPrice,Barcode,ColorId) VALUES(2,'COFFEE',1,4,'C1',1)",
                "INSERT INTO PItemMaster(Id,Name,CategoryId,SellingPrice,Barcode,ColorId) VALUES(3,'CAKE',2,6,'K1',1)",
                "INSERT INTO PPrinter(printerId,printerIP,printerPort,printerName) VALUES(1,'127.0.0.1'," + kitchen.getLocalPort() + ",'kitchen')");
        return home;
    }

    static QuickSalesActivity open(HomeActivity home) {
        // next(home) returns the activity that the home screen started, which is cast to the
        // quick-sales screen.
        home.onQuickSales(null);
        return (QuickSalesActivity) next(home);
    }

    QuickSalesActivity quick(boolean online) throws Exception {
        return open(home(online));
    }

    /** Taps the product card at pos on the grid page of that category. */
    static void tapProduct(QuickSalesActivity qs, int category, int pos) {
        // Each category has its own page fragment, found by matching ARG_PAGE against the category
        // id (1 or 2 from the seed); if that page has no view yet, grid stays null and the tap
        // fails.
        RecyclerView grid = null;
        for (android.support.v4.app.Fragment f : qs.getSupportFragmentManager().getFragments())
            if (f instanceof QuickSalesPageFragment && f.getArguments().getInt("ARG_PAGE") == category)
                grid = f.getView().findViewById(R.id.prod_recycler);
        // pos is a child index among the laid-out cards, so only cards already on screen can be
        // reached; settle() lets the click's follow-up work run.
        grid.getChildAt(pos).performClick();
        settle();
    }

    /** Types into the search box and picks the first suggestion: a tap hands the drop-down list and position on. */
    static void search(QuickSalesActivity qs, String typed) {
        AutoCompleteTextView auto = qs.findViewById(R.id.et_suplier_Auto);
        // Setting the text starts the adapter's filtering, and settle() lets it finish before the
        // suggestions are counted.
        auto.setText(typed);
        settle();
        // The ListView exists only to serve as the AdapterView argument the click listener
        // expects, backed by the same suggestion adapter.
        ListView list = new ListView(qs);
        list.setAdapter(auto.getAdapter());
        // Exactly one suggestion is required, so the typed text must match a single item ("COF"
        // matches only COFFEE).
        assertEquals(1, list.getCount());
        auto.getOnItemClickListener().onItemClick(list, null, 0, 0);
        settle();
    }

    /** Clicks the screen's button with that text (its buttons have only android:onClick). */
    static void press(QuickSalesActivity qs, String text) {
        // Text is looked up only inside the R.id.ll container, so a label elsewhere on the screen
        // cannot be clicked by mistake.
        clickText(qs.findViewById(R.id.ll), text);
    }

    static String total(QuickSalesActivity qs) {
        return text(qs, R.id.tv_tamount);
    }

    static View cartRow(QuickSalesActivity qs, int pos) {
        return ((RecyclerView) qs.findViewById(R.id.ordered_items)).getChildAt(pos);
    }

    /** Pay, then cash (or card with a number) and OK in the pay window. */
    static void pay(QuickSalesActivity qs, String amount, String card) {
        press(qs, "Pay");
        View window = qs.findViewById(R.id.ll_pay_window);
        assertEquals(View.VISIBLE, window.getVisibility());
        // An empty card string still switches to card, which is how the refusal test reaches the
        // missing-card-number error.
        if (card != null) {
            clickText(window, "Card");
            type(qs, R.id.et_card, card);
        }
        type(qs, R.id.et_amt_pay, amount);
        clickText(window, "OK");
    }

    void cart(boolean online) throws Exception {
        // Trace: TEA 2.50 from the grid, COFFEE 4.00 from search and CAKE 6.00 from the second tab
        // give 12.50 over 3 lines, in the order they were added.
        QuickSalesActivity qs = quick(online);
        ViewPager pager = qs.findViewById(R.id.viewpager);
        assertTrue(pager.getAdapter() instanceof QuickSalesFragmentAdapter);
        RecyclerView tabs = qs.findViewById(R.id.tab_recycler);
        assertEquals(2, tabs.getAdapter().getItemCount());
        tapProduct(qs, 1, 0);
        search(qs, "COF");
        // Child 1 of the tab strip is the second category, SNACKS.
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals("SNACKS", text(qs, R.id.tv_selected_cat));
        tapProduct(qs, 2, 0);
        assertEquals(3, PosUtils.orderslist.size());
        assertEquals("TEA|COFFEE|CAKE", PosUtils.orderslist.get(0).getItemName() + "|"
                + PosUtils.orderslist.get(1).getItemName() + "|" + PosUtils.orderslist.get(2).getItemName());
        assertEquals("AED 12.50", total(qs));
        assertEquals("3", text(qs, R.id.tv_titems));
    }

    @Test
    public void offlineCartByGridAndSearch() throws Exception {
        cart(false);
    }

    @Test
    public void onlineCartByGridAndSearch() throws Exception {
        cart(true);
    }

    @Test
    public void linesChangeQuantityPriceDeleteDiscountAndVat() throws Exception {
        QuickSalesActivity qs = quick(false);
        tapProduct(qs, 1, 0);
        tapProduct(qs, 1, 1);
        // Trace: TEA quantity 3 gives 7.50 + 4.00 = 11.50; COFFEE repriced to 5 gives 12.50;
        // deleting TEA leaves 5.00; a discount of 1 gives 4.00.
        cartRow(qs, 0).findViewById(R.id.item_oty).performLongClick();
        assertEquals(View.VISIBLE, qs.findViewById(R.id.ll_qtyamt).getVisibility());
        type(qs, R.id.et_newqty, "3");
        click(qs, R.id.bt_newqty);
        assertEquals("AED 11.50", total(qs));
        cartRow(qs, 1).findViewById(R.id.item_price).performLongClick();
        type(qs, R.id.et_newamt, "5");
        click(qs, R.id.bt_newamt);
        assertEquals("AED 12.50", total(qs));
        cartRow(qs, 0).findViewById(R.id.bt_del).performClick();
        // answer() returns the confirmation's message; the smaller cart afterwards shows that the
        // delete went through.
        assertEquals("Are you sure you want delete this?", answer());
        assertEquals(1, PosUtils.orderslist.size());
        assertEquals("AED 5.00", total(qs));
        typeAndPressDone(qs, R.id.tv_disc, "1");
        assertEquals("AED 4.00", total(qs));
        // commit() writes synchronously, so VAT at 5% is stored before the discount is entered
        // again; re-entering it makes the screen compute 4.00 + 0.20 = 4.20, with 0.20 shown
        // separately.
        qs.getSharedPreferences("vat", Context.MODE_PRIVATE).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 5).commit();
        typeAndPressDone(qs, R.id.tv_disc, "1");
        assertEquals("AED 4.20", total(qs));
        assertEquals("0.20", text(qs, R.id.tv_amtrec));
    }

    /**
     * Save holds a new take-away invoice and prints its kitchen ticket, even when a table screen left its held
     * invoice (and a delivery flag, and the last payment) behind; the Order button posts no payment.
     */
    void order(boolean online) throws Exception {
        HomeActivity home = home(online);
        // Invoice 1 is a held order for table 1 with no lines; together with the flags below it
        // mimics a table screen's leftovers, which Save must not touch.
        execute("INSERT INTO PBillTable(BillNo,ValidFlag,CCode) VALUES(1,0,1)",
                "INSERT INTO PSalesMaster(InvNo,CCode,TableNo,tablesubno,HoldFlag,TotAmount,DayOpenId) VALUES(1,1,1,1,1,3,1)");
        PosUtils.updatetable = true;
        PosUtils.updateInvoice = 1;
        PosUtils.fromDelivery = 916;
        PaymentModel last = new PaymentModel();
        last.setAmountRecieved(50);
        PosUtils.pmutil = last;
        PosUtils.payment_mode = 1;
        QuickSalesActivity qs = open(home);
        tapProduct(qs, 1, 0);
        while (shadowOf(qs).getNextStartedActivity() != null) ;
        press(qs, "Save");
        String kot = receive(kitchen);
        assertTrue(kot, kot.contains("KOT") && kot.contains("TakeAway Table: 500") && kot.contains("TEA  x1"));
        // Save creates invoice 2 for table 500, held (flag 1), worth 2.5, and its line carries
        // TEA's barcode and the TakeAway caption.
        assertEquals("500|1|2.5", row("select TableNo,HoldFlag,TotAmount from PSalesMaster where InvNo=2"));
        assertEquals("T1|TakeAway", row("select Barcode,typecaption from PSalesDetails where InvNo=2"));
        // Invoice 1 is still held and still has no lines, so the leftover invoice was neither
        // updated nor filled.
        assertEquals("1|0", row("select HoldFlag,(select count(*) from PSalesDetails where InvNo=1) from PSalesMaster where InvNo=1"));
        // Save restarts the quick-sales screen and starts nothing else.
        assertTrue(shadowOf(qs).getNextStartedActivity().getComponent().getClassName().endsWith("QuickSalesActivity"));
        assertNull(shadowOf(qs).getNextStartedActivity());
    }

    @Test
    public void offlineOrderHoldsNewTakeAwayInvoiceAndPrintsKot() throws Exception {
        order(false);
    }

    @Test
    public void onlineOrderHoldsNewTakeAwayInvoiceAndPrintsKot() throws Exception {
        order(true);
    }

    /** Cash with a discount (change shown on the bill), then card on the restarted screen, then reprint of the last bill. */
    void payment(boolean online) throws Exception {
        QuickSalesActivity qs = quick(online);
        tapProduct(qs, 1, 0);
        search(qs, "COF");
        // Trace: TEA 2.50 + COFFEE 4.00 = 6.50, less 0.25 gives 6.25; paying 10.50 stores a
        // balance of 6.25 - 10.50 = -4.25, which also appears on the printed bill.
        typeAndPressDone(qs, R.id.tv_disc, "0.25");
        pay(qs, "10.5", null);
        String bill = receive(counter);
        assertTrue(bill, bill.contains("TEA") && bill.contains("COFFEE") && bill.contains("Discount") && bill.contains("Cash") && bill.contains("-4.25"));
        assertEquals("500|0|6.25|0.25|10.5|10.5|-4.25", row("select TableNo,HoldFlag,TotAmount,Discount,AmountReceived,TotCash,Balance from PSalesMaster where InvNo=1"));
        // Paying restarts the screen; the new one must start with an empty cart.
        qs = (QuickSalesActivity) next(qs);
        assertEquals(0, ((RecyclerView) qs.findViewById(R.id.ordered_items)).getChildCount());
        tapProduct(qs, 1, 0);
        pay(qs, "2.50", "4111");
        bill = receive(counter);
        assertTrue(bill, bill.contains("TEA") && bill.contains("Card") && !bill.contains("COFFEE"));
        // Invoice 2 is the card sale: not held, 2.5 received and the same 2.5 booked as card.
        assertEquals("0|2.5|2.5", row("select HoldFlag,AmountReceived,TotCreditCard from PSalesMaster where InvNo=2"));
        qs = (QuickSalesActivity) next(qs);
        press(qs, "Reprint");
        String again = receive(counter);
        // Only the text from the first item line onward is compared, because the header lines
        // before it are allowed to differ.
        assertEquals(bill.substring(bill.indexOf("TEA")), again.substring(again.indexOf("TEA")));
    }

    @Test
    public void offlinePayCashThenCardPrintsBillAndReprints() throws Exception {
        payment(false);
    }

    @Test
    public void onlinePayCashThenCardPrintsBillAndReprints() throws Exception {
        payment(true);
    }

    @Test
    public void clearReprintWithoutBillAndExit() throws Exception {
        QuickSalesActivity qs = quick(false);
        // With no last bill recorded, Reprint can only show the toast.
        PosUtils.printlast = null;
        press(qs, "Reprint");
        assertEquals("Sorry No Bill Found", ShadowToast.getTextOfLatestToast());
        // Clear on an empty cart and on a filled one gives different messages; only the second
        // empties the cart.
        press(qs, "Clear");
        assertEquals("List is empty", answer());
        tapProduct(qs, 1, 0);
        press(qs, "Clear");
        assertEquals("Do You Want To Clear Order Without Saving", answer());
        assertEquals(0, PosUtils.orderslist.size());
        assertEquals("AED 0.00", total(qs));
        press(qs, "Exit");
        assertEquals("Do you want to Exit", answer());
        assertEquals(HomeActivity.class, next(qs).getClass());
    }

    @Test
    public void refusesEmptyCartDiscountAboveTotalShortCashAndWrongCardAmount() throws Exception {
        QuickSalesActivity qs = quick(false);
        press(qs, "Save");
        assertEquals("Please Select an item to Order", answer());
        press(qs, "Pay");
        assertEquals("Order Cannot Proceed", answer());
        tapProduct(qs, 1, 0);
        // A discount of 3 on 2.50 is refused and the total stays 2.50.
        typeAndPressDone(qs, R.id.tv_disc, "3");
        assertError(qs, R.id.tv_disc, "Discount Greater than actual amount");
        assertEquals("AED 2.50", total(qs));
        // Cash below the amount due is refused; Cancel closes the pay window before the card
        // attempt.
        pay(qs, "2", null);
        assertError(qs, R.id.et_amt_pay, "Amount is less than amount to pay");
        clickText(qs.findViewById(R.id.ll_pay_window), "Cancel");
        pay(qs, "2.50", "");
        assertError(qs, R.id.et_card, "Enter Card Number");
        type(qs, R.id.et_card, "4111");
        // Card payments must equal the amount due exactly (3 against 2.50 is refused), while cash
        // may exceed it.
        type(qs, R.id.et_amt_pay, "3");
        clickText(qs.findViewById(R.id.ll_pay_window), "OK");
        assertError(qs, R.id.et_amt_pay, "Please Pay actual Amount");
        // None of the refusals wrote an invoice.
        assertEquals("0", row("select count(*) from PSalesMaster"));
    }

    /** A discount left above the lines after one is deleted is dropped; a return line's total shows as it is; amounts
     * show two places while the rounding setting is not read yet. */
    @Test
    public void totalBelowZero() throws Exception {
        QuickSalesActivity qs = quick(false);
        PosUtils.roundoff = 0;                                   // the rounding setting not read yet
        tapProduct(qs, 1, 0);
        tapProduct(qs, 1, 1);
        // Trace: 2.50 + 4.00 - 3 = 3.50; deleting COFFEE leaves 2.50, less than the discount of 3,
        // so the discount field is cleared and the total goes back to 2.50.
        typeAndPressDone(qs, R.id.tv_disc, "3");
        assertEquals("AED 3.50", total(qs));
        cartRow(qs, 1).findViewById(R.id.bt_del).performClick();
        answer();
        assertEquals("", text(qs, R.id.tv_disc));
        assertEquals("AED 2.50", total(qs));
        cartRow(qs, 0).findViewById(R.id.item_oty).performLongClick();
        // A quantity of -1 turns the line into a return: -2.50.
        type(qs, R.id.et_newqty, "-1");
        click(qs, R.id.bt_newqty);
        assertEquals("AED -2.50", total(qs));
    }

    /**
     * A loaded invoice: deleting its line removes it from that invoice only (serial numbers restart per invoice); a
     * line added and saved with VAT on updates the invoice, its total read on the UI thread.
     */
    @Test
    public void onlineLoadedInvoiceDeleteAndUpdate() throws Exception {
        HomeActivity home = home(true);
        context().getSharedPreferences("vat", Context.MODE_PRIVATE).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 10).commit();
        // Both invoices have a line with serial number 1 and barcode T1; only invoice 2 is a held
        // take-away order.
        execute("INSERT INTO PSalesMaster(InvNo,CCode,TableNo,tablesubno,HoldFlag,TotAmount,DayOpenId) VALUES(1,1,7,1,0,2.5,1)",
                "INSERT INTO PSalesDetails(SlNo,InvNo,Barcode,Qty,Rate,CCode) VALUES(1,1,'T1',1,2.5,1)",
                "INSERT INTO PSalesMaster(InvNo,CCode,TableNo,tablesubno,HoldFlag,TotAmount,DayOpenId) VALUES(2,1,500,1,1,2.5,1)",
                "INSERT INTO PSalesDetails(SlNo,InvNo,Barcode,Qty,Rate,CCode) VALUES(1,2,'T1',1,2.5,1)");
        QuickSalesActivity qs = open(home);
        // Loads the held order into the cart; the delete must then remove only invoice 2's line
        // and leave invoice 1's.
        qs.listOrders();
        settle();
        cartRow(qs, 0).findViewById(R.id.bt_del).performClick();
        answer();
        assertEquals("1", rows("select InvNo from PSalesDetails"));

        // Records whether the VAT field is written off the UI thread while Save runs; the assert
        // below expects no such write.
        AtomicBoolean offUiThread = writtenOffUiThread(qs.findViewById(R.id.tv_amtrec)); // the VAT figure, by a background task
        tapProduct(qs, 1, 0);
        press(qs, "Save");
        assertFalse(offUiThread.get());
        // Trace: the new TEA line of 2.50 plus 10% VAT gives 2.75 on invoice 2, which keeps a
        // single T1 line.
        assertEquals("2.75|T1", row("select TotAmount,Barcode from PSalesMaster a, PSalesDetails b where a.InvNo=2 and b.InvNo=2"));
    }

    /** A loaded line whose delete the server cannot take says so, and stays in the cart and the total. */
    @Test
    public void onlineFailedLineDeleteIsReported() throws Exception {
        HomeActivity home = home(true);
        execute("INSERT INTO PSalesMaster(InvNo,CCode,TableNo,tablesubno,HoldFlag,TotAmount,DayOpenId) VALUES(2,1,500,1,1,2.5,1)",
                "INSERT INTO PSalesDetails(SlNo,InvNo,Barcode,Qty,Rate,CCode) VALUES(1,2,'T1',1,2.5,1)");
        QuickSalesActivity qs = open(home);
        qs.listOrders();
        settle();
        // The port is changed only after the order is loaded, so the load works and the delete
        // cannot reach the server.
        PosUtils.port = "1";
        cartRow(qs, 0).findViewById(R.id.bt_del).performClick();
        answer();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Network error"));
        // The line is still in the table, in the cart and in the total after settle().
        assertEquals("2", rows("select InvNo from PSalesDetails"));
        settle();
        assertEquals(1, PosUtils.orderslist.size());
        assertTrue(total(qs), total(qs).endsWith("2.50"));
    }

    /** A sale whose line the server refuses (a kitchen note longer than its column) leaves no bill or master row; one
     * the server cannot take at all is reported, not dropped. */
    @Test
    public void onlineSaleNotSavedIsReported() throws Exception {
        QuickSalesActivity qs = quick(true);
        tapProduct(qs, 1, 0);
        // 260 'x' characters, too long for the note column, so the server rejects the batch.
        PosUtils.orderslist.get(0).setKitchenNote(new String(new char[260]).replace('\0', 'x'));
        pay(qs, "2.50", null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("java.sql.BatchUpdateException"));
        // Each query returns an empty string when it finds no rows, so "|" means neither a master
        // row nor a bill was written.
        assertEquals("|", rows("select InvNo from PSalesMaster") + "|" + rows("select BillNo from PBillTable"));
        PosUtils.orderslist.get(0).setKitchenNote("");
        PosUtils.port = "1";
        // With the note cleared, the only failure left is the unreachable port, which must be
        // reported.
        pay(qs, "2.50", null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Network error"));
    }
}
