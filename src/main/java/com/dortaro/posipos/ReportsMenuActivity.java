/*
 * Builds the reports menu: four buttons open ReportsActivity or PrintedReportsActivity with a
 * reportType extra, and the X report button gathers counter totals and prints them. In
 * single-device mode the totals come from SqliteOperations.getXreport on the calling thread. In
 * multi-device mode the XReportServer task queries the SQL server on a pool thread and writes each
 * figure into static PosUtils fields. Back on the UI thread it prints through
 * PrintingPreferences.CounterClosingPrint(1). onCreate copies the saved server settings into
 * PosUtils before any task opens a connection.
 */
package com.dortaro.posipos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dortaro.model.CounterSalesModelForReport;
import com.dortaro.printutils.PrintingPreferences;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportsMenuActivity extends AppCompatActivity {
    ConnectionClass connectionClass;
    ProgressBar pbbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connectionClass = new ConnectionClass();
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        // Runs once per creation; when the saved "connected" flag is false, the PosUtils server
        // fields keep whatever values they already held.
        checkSQLCredentials();
    }

    public void onXreport(View v) {
        PosUtils.activitycode=1;

        NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
        // Local mode prints right after getXreport returns; the server path defers printing to
        // XReportServer.onPostExecute so that all queries finish first.
        boolean mdm = networkUtils.multideviceMode();
        if (!mdm) {
            SqliteOperations opr = new SqliteOperations(getApplicationContext());
            opr.getXreport();
            PrintingPreferences printingPreferences = new PrintingPreferences(ReportsMenuActivity.this, Calendar.getInstance().getTime());
            printingPreferences.CounterClosingPrint(1);
        } else {

            XReportServer xReportServer = new XReportServer();
            // doInBackground ignores the empty-string argument; THREAD_POOL_EXECUTOR lets this
            // task run alongside other AsyncTasks instead of queuing behind them on the serial
            // executor.
            xReportServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }
            /**
             * Runs the X report queries against the server. z carries exception text back to
             * onPostExecute, and isSuccess is set only after the last query completes, so a
             * failure at any step skips printing.
             */
            public class XReportServer extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {

            pbbar.setVisibility(View.VISIBLE);
            // The bar is raised and made clickable so it sits over the buttons and takes taps
            // while the queries run.
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {

            pbbar.setVisibility(View.GONE);
            // On failure the bar is hidden, nothing prints and the exception text returned in r is
            // shown.
            if (isSuccess) {
                PrintingPreferences printingPreferences = new PrintingPreferences(ReportsMenuActivity.this, Calendar.getInstance().getTime());
                printingPreferences.CounterClosingPrint(1);
            } else {
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection on every exit path. If CONN returns null,
            // nothing is queried, isSuccess stays false and an empty string is returned, so the
            // toast is empty.
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    // These defaults are used when the counter has no PCounterOp row: counter
                    // operation 0 and session 1.
                    int id = 0, sessionId = 1;
                    String selcounter = "select Top 1 Id,CounterId,SessionId from PCounterOp where CounterId = " + PosUtils.counterId + " order by Id desc";

                    PreparedStatement pscounter = con.prepareStatement(selcounter);
                    ResultSet rs_counter = pscounter.executeQuery();
                    // Top 1 with newest Id first yields at most one row, so the loop takes the
                    // latest counter operation for PosUtils.counterId; the CounterId column is
                    // read but discarded.
                    while (rs_counter.next()) {
                        id = rs_counter.getInt(1);
                        rs_counter.getInt(2);
                        sessionId = rs_counter.getInt(3);
                    }
                    // Groups the non-held sales of that counter operation by category, item and
                    // rate. Rate here is the rate times the summed quantity, so an item sold at
                    // 2.5 in bills of 3 and 1 gives Qty 4 and Rate 10.
                    String pquery = "select d.Name as category,c.Name,SUM(b.Qty) as Qty,(b.Rate*SUM(b.Qty)) as Rate  from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId where a.CounterOpId = " + id + " and a.holdflag = 0 group by d.Name,c.Name,b.Rate";
                    PreparedStatement psitems = con.prepareStatement(pquery);
                    ResultSet csp = psitems.executeQuery();

                    double cash = 0, credit = 0, discount = 0, grossAmt = 0, vat_amt = 0;
                    ArrayList<CounterSalesModelForReport> counterReport = new ArrayList<CounterSalesModelForReport>();
                    while (csp.next()) {
                        CounterSalesModelForReport csr = new CounterSalesModelForReport();
                        csr.setItemname(csp.getString("Name"));
                        csr.setDeptName(csp.getString("category"));
                        float qty = csp.getFloat("Qty");
                        csr.setQuantity(qty);
                        double amount = csp.getDouble("Rate");
                        // grossAmt is the sum of these line amounts, before VAT and discount.
                        grossAmt += amount;
                        csr.setAmount(amount);
                        counterReport.add(csr);
                    }

                    // These fields are published before the master totals are read; if a later
                    // query throws, they keep the new values while isSuccess stays false.
                    PosUtils.countersalesreport = counterReport;
                    PosUtils.totGrossAmt = grossAmt;

                    String masterquery = "select * from PSalesMaster where CounterOpId = " + id + " and holdflag = 0";
                    PreparedStatement psmaster = con.prepareStatement(masterquery);
                    ResultSet mastercs = psmaster.executeQuery();
                    while (mastercs.next()) {
                        // Each bill adds TotCash plus Balance to cash: bills with TotCash 20,
                        // Balance 0 and TotCash 30, Balance 2 give 52.
                        cash = mastercs.getDouble("TotCash") + cash + mastercs.getDouble("Balance");
                        credit += mastercs.getDouble("TotCreditCard");
                        discount += mastercs.getDouble("Discount");
                        vat_amt += mastercs.getDouble("TotVatAmt");
                    }
                    PosUtils.cash = cash;
                    PosUtils.creditcard = credit;
                    PosUtils.sessionid = sessionId;
                    PosUtils.totDiscount = discount;
                    PosUtils.totVatAmt = vat_amt;

                    SharedPreferences prefs = getSharedPreferences("vat", MODE_PRIVATE);

                    boolean venabled = prefs.getBoolean("vat_enabled", false);

                    // With VAT enabled, gross 100, VAT 5 and discount 10 give 95; with VAT
                    // disabled the VAT is left out and the result is 90. The flag reads as false
                    // when it was never saved.
                    if (venabled) {
                        PosUtils.GrandGrossAmt = (grossAmt + vat_amt) - discount;
                    } else {
                        PosUtils.GrandGrossAmt = grossAmt - discount;
                    }

                    int dayOpenId = 0;
                    // Style 105 formats CurDate as dd-mm-yyyy. If PCurrentday holds several rows,
                    // the last one read wins; with none, dayOpenId stays 0.
                    String dop = "select DayOpenId,CONVERT(VARCHAR(15), CurDate, 105) from PCurrentday";
                    PreparedStatement psdop = con.prepareStatement(dop);
                    ResultSet rsdop = psdop.executeQuery();
                    while (rsdop.next()) {
                        dayOpenId = rsdop.getInt(1);
                        PosUtils.dopdate = rsdop.getString(2);
                    }

                    // Held bills are counted across the whole open day, not only this counter
                    // operation.
                    String holdquery = "select * from PSalesMaster where DayOpenId = " + dayOpenId + " and holdflag = 1";
                    Double holdamt = 0.0;
                    PreparedStatement pshold = con.prepareStatement(holdquery);
                    ResultSet holdcs = pshold.executeQuery();
                    int holdcount = 0;
                    while (holdcs.next()) {
                        holdcount += 1;
                        holdamt += holdcs.getDouble("TotAmount");
                    }
                    PosUtils.holdcount = holdcount;
                    PosUtils.holdcash = holdamt;
                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }
    /**
     * Each report button starts its screen with a reportType of 1 or 2 and finishes this activity,
     * which removes the menu from the back stack.
     */
    public void onDailySalesReport(View v) {
        Intent rep = new Intent(ReportsMenuActivity.this, ReportsActivity.class);
        rep.putExtra("reportType", 1);
        startActivity(rep);
        finish();
    }

    public void onCategoryWiseSalesReport(View v) {
        Intent rep = new Intent(ReportsMenuActivity.this, ReportsActivity.class);
        rep.putExtra("reportType", 2);
        startActivity(rep);
        finish();
    }

    public void onCategorySales(View v) {

        // PrintedReportsActivity gets the same codes 1 and 2 as ReportsActivity; the target class,
        // not the code, tells the two pairs of buttons apart.
        Intent rep = new Intent(ReportsMenuActivity.this, PrintedReportsActivity.class);
        rep.putExtra("reportType", 1);
        startActivity(rep);
        finish();
    }

    public void onItemWise(View v) {
        Intent rep = new Intent(ReportsMenuActivity.this, PrintedReportsActivity.class);
        rep.putExtra("reportType", 2);
        startActivity(rep);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar Up arrow both open HomeActivity and finish this screen instead of
        // popping the stack.
        Intent i = new Intent(ReportsMenuActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {

        Intent i = new Intent(ReportsMenuActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
        return true;
    }

    /**
     * Copies the saved server address, port, database, user and password into PosUtils only when
     * the "connected" flag is true, and returns whether it did; otherwise PosUtils is untouched
     * and false is returned.
     */
    private boolean checkSQLCredentials() {
        boolean status = false;
        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        boolean connected = prefs.getBoolean("connected", false);

        if (connected) {
            PosUtils.ip = prefs.getString("serverIp", "192.168.0.50");
            PosUtils.port = prefs.getString("portno", "1433");
            PosUtils.db = prefs.getString("database", "POSCAFE");
            PosUtils.un = prefs.getString("user", "sa");
            PosUtils.password = prefs.getString("pass", "");
            status = true;
        }
        return status;
    }
}
