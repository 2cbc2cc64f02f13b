package com.dortaro.posipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.dortaro.PosTestSupport;
import com.dortaro.util.PosUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printouts as their callers send them: kitchen tickets routed by each item's printer, the bill on
 * payment, the item-wise day report, and the Bluetooth path through BluetoothPrinterActivity on Robolectric's
 * Bluetooth shadows. Network printers are listeners on 127.0.0.1 that the PPrinter rows point at.
 */
public class PrintingTest extends PosTestSupport {

    ServerSocket kitchen, bar, counter;
    BluetoothDevice paired;

    @Test
    public void kitchenTicketsOffline() throws Exception {
        offline();
        kitchenTickets();
    }

    @Test
    public void kitchenTicketsOnline() throws Exception {
        online();
        kitchenTickets();
    }

    /** Each line goes to the printer whose printerId is its item's ColorId; a colour with no printer row prints nothing. */
    void kitchenTickets() throws Exception {
        loginAsAdmin();
        printers();
        RestaurantActivity order = table();
        tap(order, 0);
        tap(order, 1);
        tap(order, 2);
        click(order, R.id.bt_Exit);
        String toBar = receive(bar), toKitchen = receive(kitchen);
        assertTrue(toBar, toBar.contains("KOT") && toBar.contains("Dine I Table: 1") && toBar.contains("Waiter: Admin")
                && toBar.contains("COFFEE  x1") && !toBar.contains("CAKE") && !toBar.contains("JUICE"));
        assertTrue(toKitchen, toKitchen.contains("CAKE  x1") && !toKitchen.contains("COFFEE") && !toKitchen.contains("JUICE"));
        assertEquals("3", row("select count(*) from PSalesDetails"));
        assertEquals(StoreTablesActivity.class, next(order).getClass());
    }

    @Test
    public void billOnPayOffline() throws Exception {
        offline();
        billOnPay();
    }

    @Test
    public void billOnPayOnline() throws Exception {
        online();
        billOnPay();
    }

    /** A held order reopened, discounted and paid in cash: the bill has the company header, discount, VAT, received and balance. */
    void billOnPay() throws Exception {
        loginAsAdmin();
        printers();
        context().getSharedPreferences("vat", 0).edit().putBoolean("vat_enabled", true).putInt("vat_percent", 5).commit();
        RestaurantActivity order = table();
        tap(order, 0);
        click(order, R.id.bt_Exit);
        receive(bar);
        order = table();
        type(order, R.id.tv_disc, "2.5");
        click(order, R.id.bt_pay);
        type(order, R.id.et_amt_pay, "20");
        order.onOkPay(null);
        settle();
        String bill = receive(counter);
        String disc = context().getSharedPreferences("compnyDetails", 0).getString("discountarb", "");
        assertTrue(disc.length() > 0);
        for (String line : new String[]{"Green Garden Restaurant", "12 Market Street", "555-0100", "Bill No: 1",
                "COFFEE +1 +12.50", "Discount " + disc + " +2.50", "VAT .* +0.50", "Grand Total .* +AED 10.50",
                "Cash .* +20.00", "Balance .* +-9.50"})
            assertTrue(line + " in\n" + bill, bill.matches("(?s).*" + line + ".*"));
        assertEquals(StoreTablesActivity.class, next(order).getClass());
    }

    /** PrintedReportsActivity's item-wise report of the day prints its rows and total to the counter printer. */
    @Test
    public void dayReportByItem() throws Exception {
        offline();
        loginAsAdmin();
        printers();
        RestaurantActivity order = table();
        tap(order, 0);
        click(order, R.id.bt_pay);
        order.onOkPay(null);
        settle();
        receive(counter);
        PrintedReportsActivity report = start(new Intent(context(), PrintedReportsActivity.class).putExtra("reportType", 2));
        report.onPrint(null);
        String printed = receive(counter);
        assertTrue(printed, printed.matches("(?s).*ITEM WISE SALES.*ITEM +QTY +AMOUNT\n.*COFFEE +1 +12.50\n.*TOTAL +12.50\n.*"));
    }

    /** In Bluetooth mode the kitchen ticket, then the bill, go to the paired printer saved as "Qprinter"; then back to the tables. */
    @Test
    public void bluetoothTicketAndBill() throws Exception {
        offline();
        bluetooth("IPOSPRINTER");
        loginAsAdmin();
        items();
        RestaurantActivity order = table();
        tap(order, 0);
        click(order, R.id.bt_Exit);
        BluetoothPrinterActivity printing = printing(order);
        String kot = printed();
        assertTrue(kot, kot.contains("KOT") && kot.contains("COFFEE  x1") && !kot.contains("Grand Total"));
        assertRoutedTo(StoreTablesActivity.class, printing);

        order = table();
        click(order, R.id.bt_pay);
        order.onOkPay(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        printing = printing(order);
        String bill = printed();
        assertTrue(bill, bill.contains("Grand Total") && bill.contains("COFFEE") && !bill.contains("KOT"));
        assertRoutedTo(StoreTablesActivity.class, printing);
    }

    /** Closing the counter in Bluetooth mode sends the Z report to the paired printer, closes it and goes to the login. */
    @Test
    public void bluetoothZReport() throws Exception {
        offline();
        bluetooth("IPOSPRINTER");
        HomeActivity home = loginAsAdmin();
        click(home, R.id.bt_counterop);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        BluetoothPrinterActivity printing = printing(home);
        String report = printed();
        assertTrue(report, report.contains("Z REPORT") && report.contains("Gross Sales"));
        assertRoutedTo(MainActivity.class, printing);
    }

    /** The saved printer among no paired devices, or not among them: Printer Not Found, and OK goes on as after a print. */
    @Test
    public void bluetoothPrinterNotPaired() throws Exception {
        offline();
        bluetooth("OTHER");
        loginAsAdmin();
        for (int round = 0; round < 2; round++) {
            if (round == 1)
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
            ReportsMenuActivity menu = start(ReportsMenuActivity.class);
            menu.onXreport(null);
            BluetoothPrinterActivity printing = (BluetoothPrinterActivity) next(menu);
            assertEquals("Please Connect an Printer", answer());
            assertTrue(printing.isFinishing());
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Category DRINKS: COFFEE 12.50 on printer 2, CAKE 4.00 on printer 1, JUICE 6.00 on printer 9, which has no row. */
    void items() throws Exception {
        String item = "insert into PItemMaster (Id,Name,CategoryId,SellingPrice,Barcode,ColorId,arabicname) values ";
        execute("insert into PCategoryMaster (Id,Name,Code,Imagepath,groupedunderid,showinmenu) values (1,'DRINKS','','',0,1)",
                item + "(1,'COFFEE',1,12.5,'1',2,'')", item + "(2,'CAKE',1,4,'2',1,'')", item + "(3,'JUICE',1,6,'3',9,'')");
    }

    /** KITCHEN (printerId 1) and BAR (2) added on the KOT printers screen, 'counter' pointed at a listener, and the items. */
    void printers() throws Exception {
        kitchen = addPrinter("KITCHEN");
        bar = addPrinter("BAR");
        counter = counterPrinter();
        items();
    }

    ServerSocket addPrinter(String name) throws Exception {
        ServerSocket printer = printerListener();
        KotPrinterActivity screen = start(KotPrinterActivity.class);
        type(screen, R.id.et_printername, name);
        type(screen, R.id.et_prinerIp, "127.0.0.1");
        type(screen, R.id.et_prinerPort, "" + printer.getLocalPort());
        click(screen, R.id.bt_save);
        return printer;
    }

    /** Table 1 of Dine I, as a tap on it sets PosUtils and opens the order screen. */
    static RestaurantActivity table() {
        PosUtils.tableid = 1;
        PosUtils.roomCaption = "Dine I";
        return start(RestaurantActivity.class);
    }

    /** Taps the product tile at pos. */
    static void tap(RestaurantActivity order, int pos) {
        clickCard(order.findViewById(R.id.prod_recycler), pos);
    }

    /** Bluetooth print mode, IPOSPRINTER saved as the printer (as the KOT printers screen saves it) and one paired device of this name. */
    void bluetooth(String name) {
        context().getSharedPreferences("serverType", 0).edit().putBoolean("isBluetooth", true).commit();
        context().getSharedPreferences("Qprinter", 0).edit().putString("PName", "IPOSPRINTER").putBoolean("PSaved", true).commit();
        paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(paired)));
    }

    ByteArrayOutputStream received;
    Thread reader;

    /** Starts the BluetoothPrinterActivity the caller launched, with a fresh fake RFCOMM socket read as it is written. */
    BluetoothPrinterActivity printing(Activity caller) throws Exception {
        ShadowBluetoothDevice.reset();
        final InputStream sink = shadowOf(paired.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        received = new ByteArrayOutputStream();
        reader = new Thread(() -> {
            try {
                byte[] b = new byte[4096];
                for (int n; (n = sink.read(b)) > 0; )
                    received.write(b, 0, n);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        reader.start();
        return (BluetoothPrinterActivity) next(caller);
    }

    /** What the paired printer received once the activity's delayed writes and the close have run. */
    String printed() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        reader.join(5000);
        return new String(received.toByteArray(), "UTF-8");
    }

    static void assertRoutedTo(Class<? extends Activity> screen, Activity printing) {
        assertStarted(screen, printing);
        assertTrue(printing.isFinishing());
    }
}
