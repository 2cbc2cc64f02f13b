package com.dortaro.posipos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dortaro.PosTestSupport;
import com.dortaro.adapter.CategoryWiseSaleAdapter;
import com.dortaro.util.PosUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Reports (X report, date-range and one-day sales) over paid orders made through the order screens, offline and online. */
public class ReportsTest extends PosTestSupport {

    @Test
    public void offlineXReport() throws Exception {
        offline();
        xReport();
    }

    @Test
    public void onlineXReport() throws Exception {
        online();
        xReport();
    }

    @Test
    public void offlineDateRangeSales() throws Exception {
        offline();
        dateRangeSales();
    }

    @Test
    public void onlineDateRangeSales() throws Exception {
        online();
        dateRangeSales();
    }

    @Test
    public void offlineOneDaySales() throws Exception {
        offline();
        oneDaySales();
    }

    @Test
    public void onlineOneDaySales() throws Exception {
        online();
        oneDaySales();
    }

    /** Paid: Dine I table 1 one TEA, take-away two TEA; held: table 2 one TEA. */
    private ReportsMenuActivity sales() throws Exception {
        HomeActivity home = loginAsAdmin();
        execute("INSERT INTO PCategoryMaster (Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES (1,'Drinks','','',0,1)");
        execute("INSERT INTO PItemMaster (Id,Name,CategoryId,SellingPrice,Barcode,ColorId) VALUES (1,'TEA',1,2.5,'1',0)");
        // The table id and room caption are static and must be set before the restaurant screen
        // starts; the paid table shows as "Dine I" in the reports.
        PosUtils.tableid = 1;
        PosUtils.roomCaption = "Dine I";
        RestaurantActivity dine = start(RestaurantActivity.class);
        add(dine, 1);
        dine.onPay(null);
        dine.onOkPay(null);
        settle();
        PosUtils.tableid = 2;
        RestaurantActivity held = start(RestaurantActivity.class);
        add(held, 1);
        // Table 2 is only ordered, never paid, so it appears later as one held order of 2.50.
        held.onOrder(null);
        settle();
        home = start(HomeActivity.class);
        home.onQuickSales(null);
        QuickSalesActivity quick = (QuickSalesActivity) next(home);
        add(quick, 2);
        quick.onPay(null);
        // Switches the pay window to card, so the X report splits 2.50 cash from 5.00 card.
        quick.onCreditW(null);
        type(quick, R.id.et_card, "4111");
        quick.onOkPay(null);
        settle();
        home = start(HomeActivity.class);
        home.onReports(null);
        return (ReportsMenuActivity) next(home);
    }

    private void xReport() throws Exception {
        ReportsMenuActivity menu = sales();
        // The listener opens after the sales, so it receives only the report ticket.
        ServerSocket printer = counterPrinter();
        menu.onXreport(null);
        settle();
        String ticket = receive(printer);
        assertTrue(ticket, ticket.contains("X REPORT"));
        assertTrue(ticket, ticket.matches("(?s).*Drinks.*TEA +3 +7\\.50.*"));
        // (?s) lets .* cross line breaks; held orders are listed apart and are not in the 7.50 of
        // net sales.
        assertTrue(ticket, ticket.matches("(?s).*Net Sales +7\\.50.*Cash +2\\.50.*Card +5\\.00.*Held Orders \\(1\\) +2\\.50.*"));
    }

    private void dateRangeSales() throws Exception {
        ReportsMenuActivity menu = sales();
        menu.onDailySalesReport(null);
        ReportsActivity items = done((ReportsActivity) next(menu));
        // The item report adds the TEA rows of both types: 3 units, 7.50.
        assertEquals(Arrays.asList("TEA|3|7.50"), rows(items));
        assertEquals("7.50", text(items, R.id.tv_footeramt));
        search(items, R.id.checkBox_take);
        assertEquals(Arrays.asList("TEA|2|5.00"), rows(items));
        assertEquals("5.00", text(items, R.id.tv_footeramt));

        menu = start(ReportsMenuActivity.class);
        menu.onCategoryWiseSalesReport(null);
        ReportsActivity cats = done((ReportsActivity) next(menu));
        // The category report keeps one row per type caption, dine and take-away.
        assertEquals(Arrays.asList("Drinks|Dine I|2.50", "Drinks|TakeAway|5.00"), rows(cats));
        search(cats, R.id.checkBox_dine);
        assertEquals(Arrays.asList("Drinks|Dine I|2.50"), rows(cats));
        ((CheckBox) cats.findViewById(R.id.checkBox_dine)).setChecked(false);
        search(cats, R.id.checkBox_del);
        assertNoData();

        menu = start(ReportsMenuActivity.class);
        menu.onCategoryWiseSalesReport(null);
        cats = done((ReportsActivity) next(menu));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        // One tap is followed by two picks, from one month back up to today, a range that holds
        // both sales.
        cats.findViewById(R.id.tv_date_from).performClick();
        pick(day);
        pick(Calendar.getInstance());
        cats.onSearch(null);
        done(cats);
        assertEquals(2, rows(cats).size());
        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        cats.findViewById(R.id.tv_date_from).performClick();
        pick(day);
        // Yesterday to yesterday excludes the sales made today.
        pick(day);
        cats.onSearch(null);
        done(cats);
        assertNoData();
    }

    private void oneDaySales() throws Exception {
        ReportsMenuActivity menu = sales();
        menu.onCategorySales(null);
        PrintedReportsActivity cats = done((PrintedReportsActivity) next(menu));
        assertEquals(Arrays.asList("Drinks|Dine I|2.50", "Drinks|TakeAway|5.00"), rows(cats));
        assertEquals("7.50", text(cats, R.id.tv_footeramt));
        ServerSocket printer = counterPrinter();
        cats.onPrint(null);
        String ticket = receive(printer);
        assertTrue(ticket, ticket.matches("(?s).*CATEGORY WISE SALES.*Drinks +Dine I +2\\.50.*TOTAL +7\\.50.*"));

        menu = start(ReportsMenuActivity.class);
        menu.onItemWise(null);
        PrintedReportsActivity items = done((PrintedReportsActivity) next(menu));
        List<String> rows = rows(items);
        assertEquals(2, rows.size());
        // One TEA row per type, 1 for 2.50 and 2 for 5.00; containsAll accepts either order.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("TEA|1|2.50", "TEA|2|5.00")));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // An end date of yesterday comes before today's sales, so no data is found.
        items.findViewById(R.id.tv_date_to).performClick();
        pick(day);
        items.onSearch(null);
        done(items);
        assertNoData();
    }

    /** The server gone before a search: both report screens say so, and the day report drops its print data. */
    @Test
    public void onlineSearchWithServerGone() throws Exception {
        online();
        ReportsMenuActivity menu = sales();
        menu.onCategorySales(null);
        PrintedReportsActivity day = done((PrintedReportsActivity) next(menu));
        menu = start(ReportsMenuActivity.class);
        menu.onCategoryWiseSalesReport(null);
        ReportsActivity range = done((ReportsActivity) next(menu));
        // Both screens are opened while the server is up; stopping it afterwards makes only the
        // searches fail.
        server.stop();
        range.onSearch(null);
        done(range);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("java.sql.SQLException"));
        // The reset ensures the second assertion sees the day report's own toast, not the earlier
        // one.
        ShadowToast.reset();
        day.onSearch(null);
        done(day);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("java.sql.SQLException"));
        // The day report clears its print data when the search fails.
        assertNull(day.reportstoprint);
    }

    /** Adds qty of the first searched product on an order screen, as picking the suggestion does. */
    private static void add(Activity screen, int qty) {
        AutoCompleteTextView search = screen.findViewById(R.id.et_suplier_Auto);
        // No text is typed, so the adapter holds its full list; with only TEA seeded, position 0
        // is always TEA.
        ListView list = new ListView(screen);
        list.setAdapter(search.getAdapter());
        for (int i = 0; i < qty; i++) {
            search.getOnItemClickListener().onItemClick(list, null, 0, 0);
            settle();
        }
    }

    /** Ticks one type filter and searches. */
    private static void search(ReportsActivity reports, int box) {
        ((CheckBox) reports.findViewById(R.id.checkBox_take)).setChecked(false);
        ((CheckBox) reports.findViewById(box)).setChecked(true);
        reports.onSearch(null);
        done(reports);
    }

    /** Waits for the report's server task: its progress bar shows until the rows are in. */
    private static <T extends Activity> T done(T reports) {
        // Stops once the bar is hidden or after 100 settle rounds; if the bar is still showing,
        // the screen is returned anyway and the row asserts fail.
        for (int i = 0; i < 100 && reports.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE; i++)
            settle();
        return reports;
    }

    private static void pick(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date, then confirms it with the positive button, which passes it to the screen.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void assertNoData() {
        assertEquals("Sorry No Data Available", dialogMessage());
    }

    /** The report rows as the adapter shows them: name|second column|amount. */
    private static List<String> rows(Activity reports) {
        RecyclerView rv = reports.findViewById(R.id.rv_reports);
        CategoryWiseSaleAdapter adapter = (CategoryWiseSaleAdapter) rv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position, so every row is read whether or
            // not it is on screen.
            CategoryWiseSaleAdapter.MyViewHolder h = adapter.onCreateViewHolder(rv, 0);
            adapter.onBindViewHolder(h, i);
            // The second column shows a quantity such as "3.0"; removing ".0" turns it into "3".
            rows.add(h.date.getText() + "|" + h.day.getText().toString().replace(".0", "") + "|" + h.cost.getText());
        }
        return rows;
    }
}
