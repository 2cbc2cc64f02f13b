/*
 * Shows a sales report for a from/to date range, filtered by order-type checkboxes; the reportType
 * intent extra picks item-wise, category-wise or day-wise. onCreate loads the saved SQL server
 * settings, sets both dates to today and runs doSearch at once. The date pickers set the range and
 * onSearch runs doSearch again. In multi-device mode doSearch runs GetAllReports against the SQL
 * server on a pool thread; otherwise it asks SqliteOperations directly. Both paths end in
 * setRv_reports, which fills the list and footer total, or offers to leave when no rows came back.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.adapter.CategoryWiseSaleAdapter;
import com.dortaro.model.CategorySaleModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.CustomUtils;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReportsActivity extends AppCompatActivity {
    ConnectionClass connectionClass;
    TextView tv_date_from, tv_date_to,tv_amt,activity_header,tv_header1,tv_header2,tv_header3;
    /**
     * Dates in yyyy-MM-dd form, which is what both the SQLite calls and the server query receive;
     * only dateformatted writes them.
     */
    String fromdatetopass, todatetopass;
    Date dateTime_from, dateTime_to;
    Calendar calendar_from, calendar_to;
    DatePickerDialog.OnDateSetListener date_from, date_to;
    boolean date_from_selected = false, date_to_selected = false;
    RecyclerView rv_reports;
    LinearLayout ll_reports;
    CheckBox cb_del,cb_dine,cb_take;
    /**
     * Report kind from the reportType extra: 1 item-wise, 2 category-wise, 3 day-wise; any other
     * value builds no report list.
     */
    int rpttype = 0;
    /**
     * Order-type filters rebuilt by doSearch from the checkboxes; an empty string means that type
     * is not selected.
     */
    String dinestatus = "",delstatus = "",takestatus = "";
    ProgressBar pbbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        connectionClass = new ConnectionClass();
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        setSupportActionBar(toolbar);
        rv_reports = (RecyclerView) findViewById(R.id.rv_reports);
        ll_reports = (LinearLayout) findViewById(R.id.ll_reports);
        tv_amt = (TextView) findViewById(R.id.tv_footeramt);
        tv_date_from = (TextView) findViewById(R.id.tv_date_from);
        tv_date_to = (TextView) findViewById(R.id.tv_date_to);
        calendar_from = Calendar.getInstance();
        calendar_to = Calendar.getInstance();
        // Both calendars start at the current time, so these calls also seed fromdatetopass and
        // todatetopass. The doSearch at the end of onCreate needs them set, so its first search
        // covers today only.
        tv_date_from.setText(dateformatted(1));
        tv_date_to.setText(dateformatted(2));
        cb_del = (CheckBox) findViewById(R.id.checkBox_del);
        cb_dine = (CheckBox) findViewById(R.id.checkBox_dine);
        cb_take = (CheckBox)findViewById(R.id.checkBox_take);
        tv_header3 = (TextView) findViewById(R.id.tv_header3);
        tv_header2 = (TextView)findViewById(R.id.tv_header2);
        tv_header1 = (TextView)findViewById(R.id.tv_header1);
        activity_header = (TextView) findViewById(R.id.txt_headd);

        // Copies saved server settings into the static PosUtils fields before the first search,
        // which in multi-device mode reaches the server.
        checkSQLCredentials();

        rpttype = getIntent().getIntExtra("reportType", 0);
        if (rpttype == 2){
            activity_header.setText("Category Wise Sales Report");
        }else if(rpttype == 1){
            activity_header.setText("Item wise Sales Report");
        }
        updateViews();
        date_from = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar_from.set(Calendar.YEAR, year);
                calendar_from.set(Calendar.MONTH, monthOfYear);
                calendar_from.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tv_date_from.setText(dateformatted(1));
                date_from_selected = true;
                // Choosing the from date opens the to-date picker straight away, so one tap on the
                // from field walks through both dates.
                dateClickListener(2);

            }
        };

        date_to = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar_to.set(Calendar.YEAR, year);
                calendar_to.set(Calendar.MONTH, monthOfYear);
                calendar_to.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tv_date_to.setText(dateformatted(2));
                date_from_selected = true;
                date_to_selected = true;
            }
        };

        tv_date_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateClickListener(1);
            }
        });

        tv_date_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateClickListener(2);
            }
        });

        doSearch();
    }

    private void setRv_reports(ArrayList<CategorySaleModel> reports) {
        // A null list (no report built, e.g. reportType 0) or an empty one (no sales match) shows
        // a dialog whose OK leaves for HomeActivity.
        if (reports!= null && reports.size() > 0) {
            // A new adapter, layout manager and animator are attached on every search, replacing
            // whatever the previous search showed.
            CategoryWiseSaleAdapter adapter =
                    new CategoryWiseSaleAdapter(getApplicationContext(), reports);
            rv_reports.setAdapter(adapter);
            rv_reports.setLayoutManager(new LinearLayoutManager(ll_reports.getContext()));
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setAddDuration(1000);
            itemAnimator.setRemoveDuration(1000);
            rv_reports.setItemAnimator(itemAnimator);
            // The footer total is the sum of every row's totalsalesamt, e.g. rows of 12.5 and 7.25
            // give 19.75, shown rounded to two places.
            Double amt = 0.0;
            for (CategorySaleModel m:reports){
                amt = amt + m.getTotalsalesamt();
            }
            tv_amt.setText(new CustomUtils().roundedstring(amt,2));
        } else {
            String msg = "Sorry No Data Available";
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReportsActivity.this);
            alertDialog.setTitle("Exit Activity");
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.show();
        }
    }


    /**
     * YES opens ReportsMenuActivity and finishes this screen; NO only closes the dialog.
     */
    public void onClose(View v) {
        String msg = "Are You Sure to Exit";
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReportsActivity.this);
        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), ReportsMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * For 1 reads calendar_from, for 2 calendar_to, and returns the day as dd-MM-yyyy for display.
     * It also stores the same day as yyyy-MM-dd in the matching field, the order the queries
     * compare. Any other value returns null and changes nothing.
     */
    private String dateformatted(int tv) {
        String date = null;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        if (tv == 1){
            dateTime_from = calendar_from.getTime();
            date = format.format(dateTime_from);
            fromdatetopass = format2.format(dateTime_from);
        } else if (tv == 2){
            dateTime_to = calendar_to.getTime();
            date = format.format(dateTime_to);
            todatetopass = format2.format(dateTime_to);
        }
        return date;
    }

    /**
     * 1 opens the from picker, 2 the to picker, each starting on its calendar's current day; other
     * values do nothing.
     */
    private void dateClickListener(int tv) {
        if (tv == 1) {
            new DatePickerDialog(this, date_from, calendar_from.get(Calendar.YEAR), calendar_from.get(Calendar.MONTH),
                    calendar_from.get(Calendar.DAY_OF_MONTH)).show();
        } else if (tv == 2 ) {
            new DatePickerDialog(this, date_to, calendar_to.get(Calendar.YEAR), calendar_to.get(Calendar.MONTH),
                    calendar_to.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * The back key does nothing here; the exits this screen offers are onClose and the no-data
     * dialog.
     */
    @Override
    public void onBackPressed() {

    }

    public void onSearch(View v){
        doSearch();
    }
    private void doSearch() {
        ArrayList<CategorySaleModel> reports = null;
        // Cleared first so that a box unchecked since the last search no longer filters.
        dinestatus = "";
        delstatus = "";
        takestatus = "";
        if (cb_take.isChecked()){
            takestatus  = "TakeAway";
        }
        if (cb_dine.isChecked()){
            dinestatus = "Dine I";
        }
        if (cb_del.isChecked()){
            delstatus = "Delivery";
        }

        // Local mode runs the SQLite report on the UI thread and shows it at once. Multi-device
        // mode hands the work to GetAllReports, which shows the result when its query finishes.
        if (!new NetworkUtils(getApplicationContext()).multideviceMode()) {
            if (rpttype == 1) {
                reports = new SqliteOperations(getApplicationContext()).itemwiseSalesReport(fromdatetopass, todatetopass,
                        dinestatus, delstatus, takestatus);
            } else if (rpttype == 2) {
                reports = new SqliteOperations(getApplicationContext()).categorywiseSalesReport(fromdatetopass,
                        todatetopass,dinestatus, delstatus, takestatus);
            }else if (rpttype ==3){
                reports = new SqliteOperations(getApplicationContext()).daywiseSalesReport(fromdatetopass,
                        todatetopass,dinestatus, delstatus, takestatus);
            }
            setRv_reports(reports);
        }else {
                // The empty string argument is never read by doInBackground; THREAD_POOL_EXECUTOR
                // lets the task run alongside other AsyncTasks instead of queuing behind them.
                new GetAllReports().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }




    /**
     * For report types other than 1 and 2 the layout's own headers stay. In the item-wise report
     * the second column is the summed quantity, which the query stores through setRoomcaption.
     */
    private void updateViews() {
        if (rpttype == 2){
            tv_header1.setText("Category Name");
            tv_header2.setText("Room");
        }else if(rpttype == 1){
            tv_header1.setText("Item Name");
            tv_header2.setText("QTY");
        }
    }

    public class GetAllReports extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * Becomes true only after a non-null connection ran the query without throwing;
         * onPostExecute branches on it.
         */
        Boolean isSuccess = false;
        ArrayList<CategorySaleModel> reports = null;

        @Override
        protected void onPreExecute() {
            // The bar is made clickable so it takes taps while the query runs rather than passing
            // them to the views beneath.
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);

        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);

            // On an exception or a null connection, isSuccess stays false and the message kept
            // in z is shown.
            if (isSuccess) {
                setRv_reports(reports);
            } else {
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection on both the normal and the exception path;
            // a null from CONN skips the query and leaves isSuccess false.
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    if (rpttype == 1){
                        // Sales rows are joined to their invoice, item, category and day-open
                        // record. Only rows with HoldFlag 0 are kept, and the date range is tested
                        // on the day-open DDate, not on the invoice. Each LIKE pattern is a whole
                        // caption with no wildcard. With only TakeAway checked the other two
                        // patterns are '', which match only empty captions, so in effect only
                        // TakeAway rows count.
                        String salesquery = "select c.Name as itemName , sum(b.Qty) as Qty ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesDetails b inner join " +
                                " PSalesMaster a on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode " +
                                "inner join PCategoryMaster d on d.Id = c.CategoryId " +
                                "inner join PDailyOp p on p.Id = a.DayOpenId  where a.HoldFlag = 0 and " +
                                "cast(p.DDate as date) between '" + fromdatetopass + "' and '" + todatetopass + "' and " +
                                "(b.typecaption like '" + dinestatus + "' or b.typecaption like '" + delstatus + "' or b.typecaption like '" + takestatus +"')" +
                                "  group by c.Name";
                        // With no box checked all three patterns would be '', matching only empty
                        // captions, so the form without the order-type test is used and every
                        // order type counts.
                        if (dinestatus.equals("")&& delstatus.equals("") && takestatus.equals("")) {
                             salesquery = "select c.Name as itemName , sum(b.Qty) as Qty ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesDetails b inner join " +
                                    " PSalesMaster a on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode " +
                                    "inner join PCategoryMaster d on d.Id = c.CategoryId " +
                                    "inner join PDailyOp p on p.Id = a.DayOpenId  where a.HoldFlag = 0 and " +
                                    "cast(p.DDate as date) between '" + fromdatetopass + "' and '" + todatetopass + "' " +
                                    " group by c.Name";
                        }
                        PreparedStatement ps = con.prepareStatement(salesquery);
                        ResultSet rs = ps.executeQuery();
                        reports = new ArrayList<>();
                        while (rs.next()) {
                            CategorySaleModel csm = new CategorySaleModel();
                            csm.setName(rs.getString(1));
                            // Column 2 here is the summed quantity, kept in its text form in the
                            // roomcaption field.
                            csm.setRoomcaption(rs.getString(2));
                            csm.setTotalsalesamt(rs.getDouble(3));
                            reports.add(csm);
                        }
                    } else if (rpttype == 2){
                        // Grouped by category name and typecaption, so a category sold as two
                        // order types yields two rows, each with its own total.
                        String salesquery = "select d.Name as category , b.typecaption as room ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesDetails b inner join " +
                                "PSalesMaster a  on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode " +
                                "inner join PCategoryMaster d on d.Id = c.CategoryId " +
                                "inner join PDailyOp p on p.Id = a.DayOpenId " +
                                "where a.HoldFlag = 0 and cast(p.DDate as date) between '" + fromdatetopass + "' and '" + todatetopass + "' " +
                                "and (b.typecaption like '"+ dinestatus + "' or b.typecaption like '" + delstatus + "' or b.typecaption like '" + takestatus +"')" +
                                " group by d.Name,b.typecaption";
                        // Same swap as in the item-wise report: no box checked means no order-type
                        // test.
                        if (dinestatus.equals("")&& delstatus.equals("") && takestatus.equals("")){
                            salesquery = "select d.Name as category , b.typecaption as room ," +
                                    "sum(b.Qty * b.Rate) as totalsalesamt from PSalesDetails b " +
                                    "inner join " +
                                    "PSalesMaster a  on a.InvNo = b.InvNo " +
                                    "inner join PItemMaster c on c.Barcode = b.Barcode " +
                                    "inner join PCategoryMaster d on d.Id = c.CategoryId " +
                                    "inner join PDailyOp p on p.Id = a.DayOpenId where a.HoldFlag = 0 " +
                                    "and cast(p.DDate as date) between '" + fromdatetopass + "' and '" + todatetopass + "' " +
                                    " group by d.Name,b.typecaption";
                        }
                        PreparedStatement ps = con.prepareStatement(salesquery);
                        ResultSet rs = ps.executeQuery();
                        reports = new ArrayList<>();
                        while (rs.next()) {
                            CategorySaleModel csm = new CategorySaleModel();
                            csm.setName(rs.getString(1));
                            csm.setRoomcaption(rs.getString(2));
                            csm.setTotalsalesamt(rs.getDouble(3));
                            reports.add(csm);
                        }
                    } else if (rpttype ==3){

                    }
                    // Set only once the connection was non-null and the report branch finished
                    // without throwing.
                    isSuccess = true;
                }

            } catch (Exception e) {
                z = e.toString();
            }
            // Handed to onPostExecute as r; after success it is still the empty string and goes
            // unused.
            return z;
        }
    }

    /**
     * Only acts when the connected flag was saved; otherwise the PosUtils fields keep their
     * current values and false is returned. onCreate ignores the result.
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
}
