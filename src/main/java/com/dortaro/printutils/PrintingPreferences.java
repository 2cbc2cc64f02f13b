package com.dortaro.printutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dortaro.model.CategorySaleModel;
import com.dortaro.model.CounterSalesModelForReport;
import com.dortaro.model.OrderModel;
import com.dortaro.model.PPrinterModel;
import com.dortaro.posipos.BluetoothPrinterActivity;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.CustomUtils;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds kitchen tickets, bills and counter reports as ESC/POS text (UTF-8, 48 columns) and sends
 * them to the PPrinter row's IP/port over a socket on a background thread, or, in Bluetooth mode,
 * hands them to BluetoothPrinterActivity (bills and tickets through PosUtils.poutorder/poutbill,
 * reports as the "val" extra).
 */
public class PrintingPreferences {

    static final int W = 48;
    static final String INIT = "\u001b@", LEFT = "\u001ba\u0000", CENTER = "\u001ba\u0001";
    static final String BOLD = "\u001bE\u0001", NOBOLD = "\u001bE\u0000";
    static final String BIG = "\u001d!\u0011", NORMAL = "\u001d!\u0000";
    static final String CUT = "\n\n\n\n\u001dVB\u0000";
    static final Charset UTF8 = Charset.forName("UTF-8");

    Context context;
    Date date;
    SharedPreferences cprefs;
    CustomUtils cu = new CustomUtils();

    public PrintingPreferences(Context context, Date date) {
        this.context = context;
        this.date = date;
        cprefs = context.getSharedPreferences("compnyDetails", Context.MODE_PRIVATE);
    }

    /**
     * Kitchen ticket. A colorId above 0 sends the lines to that printer; 0 sends each line to its
     * item's own printer (OrderModel.getColorId). In Bluetooth mode all lines go as one ticket.
     */
    public void doprintJob(ArrayList<OrderModel> lines, int colorId) {
        if (lines == null || lines.isEmpty())
            return;
        if (isBluetooth()) {
            toBluetooth(kot(lines), false);
            return;
        }
        Map<Integer, ArrayList<OrderModel>> jobs = new LinkedHashMap<Integer, ArrayList<OrderModel>>();
        for (OrderModel om : lines) {
            int id = colorId != 0 ? colorId : om.getColorId();
            if (!jobs.containsKey(id))
                jobs.put(id, new ArrayList<OrderModel>());
            jobs.get(id).add(om);
        }
        for (Map.Entry<Integer, ArrayList<OrderModel>> e : jobs.entrySet())
            send(kot(e.getValue()), e.getKey(), null);
    }

    /** Pro-forma bill to the printer named pname ("counter"). */
    public void PrintBill(ArrayList<OrderModel> lines, String pname, double total) {
        if (lines == null || lines.isEmpty())
            return;
        StringBuilder sb = bill(lines, total);
        sb.append(CUT);
        print(sb.toString(), pname, true);
    }

    /** Customer's bill after payment; mode 1 cash, 2 card. */
    public void PrintBillonPay(ArrayList<OrderModel> lines, String pname, double total, double received, double balance, int mode) {
        if (lines == null || lines.isEmpty())
            return;
        StringBuilder sb = bill(lines, total);
        if (mode == 2)
            sb.append(row(label("Card", "cardarb"), amt(received)));
        else
            sb.append(row(label("Cash", "casharb"), amt(received)));
        sb.append(row(label("Balance", "balancearb"), amt(balance)));
        sb.append(CENTER).append("\nThank You\n");
        if (pref("footarb").length() > 0)
            sb.append(pref("footarb")).append("\n");
        sb.append(LEFT).append(CUT);
        print(sb.toString(), pname, true);
    }

    /** Counter report from the PosUtils figures: type 1 = X report, 0 = Z report (closing). */
    public void CounterClosingPrint(int type) {
        StringBuilder sb = header();
        sb.append(CENTER).append(BOLD).append(type == 1 ? "X REPORT" : "Z REPORT").append(NOBOLD).append("\n").append(LEFT);
        String day = PosUtils.dopdate != null ? PosUtils.dopdate : new SimpleDateFormat("dd-MM-yyyy").format(date);
        sb.append(row("Day: " + day, new SimpleDateFormat("hh:mm a").format(date)));
        sb.append(row("Cashier: " + PosUtils.waiterName, "Session: " + PosUtils.sessionid));
        if (PosUtils.counter_nme != null)
            sb.append("Counter: ").append(PosUtils.counter_nme).append("\n");
        sb.append(dashes()).append(row3("ITEM", "QTY", "AMOUNT")).append(dashes());
        String dept = null;
        if (PosUtils.countersalesreport != null) {
            for (CounterSalesModelForReport c : PosUtils.countersalesreport) {
                if (c.getDeptName() != null && !c.getDeptName().equals(dept)) {
                    dept = c.getDeptName();
                    sb.append(BOLD).append(dept).append(NOBOLD).append("\n");
                }
                sb.append(row3(c.getItemname(), qty(c.getQuantity()), amt(c.getAmount())));
            }
        }
        sb.append(dashes());
        sb.append(row("Gross Sales", amt(PosUtils.totGrossAmt)));
        sb.append(row("Discount", amt(PosUtils.totDiscount)));
        sb.append(row("VAT", amt(PosUtils.totVatAmt)));
        sb.append(BOLD).append(row("Net Sales", amt(PosUtils.GrandGrossAmt))).append(NOBOLD);
        sb.append(row("Cash", amt(PosUtils.cash)));
        sb.append(row("Card", amt(PosUtils.creditcard)));
        sb.append(row("Held Orders (" + PosUtils.holdcount + ")", amt(PosUtils.holdcash)));
        sb.append(CUT);
        print(sb.toString(), "counter", false);
    }

    /** Day report of PrintedReportsActivity: reportType 1 by category (with room), 2 by item (with qty). */
    public void CategorySalesReport(ArrayList<CategorySaleModel> reports, Double total, int reportType) {
        StringBuilder sb = header();
        sb.append(CENTER).append(BOLD).append(reportType == 1 ? "CATEGORY WISE SALES" : "ITEM WISE SALES")
                .append(NOBOLD).append("\n").append(LEFT);
        sb.append("Date: ").append(new SimpleDateFormat("dd-MM-yyyy").format(date)).append("\n");
        sb.append(dashes()).append(row3(reportType == 1 ? "CATEGORY" : "ITEM", reportType == 1 ? "ROOM" : "QTY", "AMOUNT")).append(dashes());
        for (CategorySaleModel c : reports)
            sb.append(row3(c.getName(), c.getRoomcaption(), amt(c.getTotalsalesamt())));
        sb.append(dashes());
        sb.append(BOLD).append(row("TOTAL", amt(total == null ? 0 : total))).append(NOBOLD).append(CUT);
        print(sb.toString(), "counter", false);
    }

    private String kot(ArrayList<OrderModel> lines) {
        StringBuilder sb = new StringBuilder(INIT);
        sb.append(CENTER).append(BIG).append("KOT\n").append(NORMAL).append(LEFT);
        String room = PosUtils.roomCaption == null ? "" : PosUtils.roomCaption;
        sb.append(BOLD).append(row(room + " Table: " + PosUtils.tableid, "Bill: " + billNo())).append(NOBOLD);
        sb.append(row("Waiter: " + PosUtils.waiterName, new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(date)));
        sb.append(dashes()).append(row("ITEM", "QTY")).append(dashes());
        for (OrderModel om : lines) {
            sb.append(BIG).append(om.getItemName()).append("  x").append(om.getQuantity()).append("\n").append(NORMAL);
            if (om.getKitchenNote() != null && om.getKitchenNote().length() > 0)
                sb.append("  * ").append(om.getKitchenNote()).append("\n");
        }
        sb.append(dashes()).append(CUT);
        return sb.toString();
    }

    private StringBuilder bill(ArrayList<OrderModel> lines, double total) {
        StringBuilder sb = header();
        String room = PosUtils.roomCaption == null ? "" : PosUtils.roomCaption;
        sb.append(row("Bill No: " + billNo(), new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(date)));
        sb.append(row(room + " Table: " + PosUtils.tableid, "Cashier: " + PosUtils.waiterName));
        sb.append(dashes());
        sb.append(row3(label("Item", "itemNameArabic"), label("Qty", "qtyArabic"), label("Amount", "amtArabic")));
        sb.append(dashes());
        double sub = 0;
        for (OrderModel om : lines) {
            sb.append(row3(om.getItemName(), "" + om.getQuantity(), amt(om.getItemPrice())));
            if (om.getArabicname() != null && om.getArabicname().length() > 0)
                sb.append(om.getArabicname()).append("\n");
            sub = sub + om.getItemPrice();
        }
        sb.append(dashes());
        sb.append(row(label("Total", "totalarb"), amt(sub)));
        if (PosUtils.discountAmt != 0)
            sb.append(row(label("Discount", "discountarb"), amt(PosUtils.discountAmt)));
        if (context.getSharedPreferences("vat", Context.MODE_PRIVATE).getBoolean("vat_enabled", false))
            sb.append(row(label("VAT", "vatarb"), amt(PosUtils.vat_amount)));
        sb.append(BOLD).append(row(label("Grand Total", "grandarb"), cprefs.getString("currency", "AED") + " " + amt(total))).append(NOBOLD);
        return sb;
    }

    private StringBuilder header() {
        StringBuilder sb = new StringBuilder(INIT);
        sb.append(CENTER).append(BOLD).append(BIG).append(cprefs.getString("cName", "")).append("\n").append(NORMAL).append(NOBOLD);
        for (String k : new String[]{"cNameArabic", "cAddress", "cAddressArabic", "cPhone"})
            if (pref(k).length() > 0)
                sb.append(pref(k)).append("\n");
        return sb.append(LEFT);
    }

    private int billNo() {
        return PosUtils.updatetable ? PosUtils.updateInvoice : PosUtils.invoiceNo + 1;
    }

    private String label(String en, String key) {
        return (en + " " + pref(key)).trim();
    }

    private String pref(String key) {
        return cprefs.getString(key, "");
    }

    private String amt(double v) {
        return cu.roundedstring(v, 2);
    }

    private String qty(float q) {
        return q == (int) q ? "" + (int) q : "" + q;
    }

    private String dashes() {
        return new String(new char[W]).replace('\0', '-') + "\n";
    }

    private String row(String left, String right) {
        int gap = W - left.length() - right.length();
        return gap < 1 ? left + "\n" + pad(right, W) + "\n" : left + pad(right, gap + right.length()) + "\n";
    }

    /** Name column, then qty (8) and amount (11) right-aligned; a long name takes its own line. */
    private String row3(String name, String q, String a) {
        name = name == null ? "" : name;
        String tail = pad(q == null ? "" : q, 8) + " " + pad(a, 11);
        if (name.length() > W - 20)
            return name + "\n" + pad(tail, W) + "\n";
        return name + pad(tail, W - name.length()) + "\n";
    }

    private String pad(String s, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++)
            sb.append(' ');
        return sb.append(s).toString();
    }

    private boolean isBluetooth() {
        return context.getSharedPreferences("serverType", Context.MODE_PRIVATE).getBoolean("isBluetooth", false);
    }

    /** Bills go to the printer named pname; reports are sent as text in Bluetooth mode. */
    private void print(String text, String pname, boolean isBill) {
        if (isBluetooth()) {
            if (isBill)
                toBluetooth(text, true);
            else {
                Intent intent = new Intent(context, BluetoothPrinterActivity.class);
                intent.putExtra("from", true);
                intent.putExtra("val", text);
                start(intent);
            }
        } else
            send(text, 0, pname);
    }

    /** The ticket or bill goes in its PosUtils buffer, the other buffer is emptied so it is not resent. */
    private void toBluetooth(String text, boolean isBill) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = text.getBytes(UTF8);
        out.write(b, 0, b.length);
        PosUtils.poutorder = isBill ? new ByteArrayOutputStream() : out;
        PosUtils.poutbill = isBill ? out : new ByteArrayOutputStream();
        start(new Intent(context, BluetoothPrinterActivity.class));
    }

    private void start(Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Finds the printer row (by printerId, or by name when pname is given) and writes the bytes to
     * its socket off the calling thread. No row or no connection: nothing is printed.
     */
    private void send(final String text, final int printerId, final String pname) {
        final boolean online = new NetworkUtils(context).multideviceMode();
        PPrinterModel local = null;
        if (!online) {
            SqliteOperations ops = new SqliteOperations(context);
            local = pname != null ? ops.getPrinterIpbyName(pname) : ops.getPrinterIp(printerId);
            if (local == null)
                return;
        }
        final PPrinterModel offline = local;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PPrinterModel ppm = online ? serverPrinter(printerId, pname) : offline;
                    if (ppm == null || ppm.getPrinterIP() == null)
                        return;
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(ppm.getPrinterIP().trim(), ppm.getpPort()), 5000);
                    OutputStream out = socket.getOutputStream();
                    out.write(text.getBytes(UTF8));
                    out.flush();
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private PPrinterModel serverPrinter(int printerId, String pname) throws Exception {
        Connection con = new ConnectionClass().CONN();
        PPrinterModel ppm = null;
        try {
            PreparedStatement ps = con.prepareStatement(pname != null
                    ? "select printerIP,printerPort from PPrinter where printerName = ?"
                    : "select printerIP,printerPort from PPrinter where printerId = ?");
            if (pname != null)
                ps.setString(1, pname);
            else
                ps.setInt(1, printerId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                ppm = new PPrinterModel();
                ppm.setPrinterIP(rs.getString(1));
                ppm.setpPort(rs.getInt(2));
            }
        } finally {
            con.close();
        }
        return ppm;
    }
}
