/*
 * Shows one day's sales report, grouped by category when the intent extra reportType is 1 and by
 * item when it is 2. onCreate sets the dates to today and runs doSearch. doSearch reads the rows
 * either from local SQLite through SqliteOperations or, in multi-device mode, from a SQL server
 * through GetAllReports on a thread pool. The rows go to setRv_reports, which fills the list and
 * footer total, and are kept in reportstoprint and totamt for onPrint. The date pickers write into
 * the two calendars, and dateformatted keeps the shown text and the yyyy-MM-dd query strings
 * matched; queries use only the to-date.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.adapter.CategoryWiseSaleAdapter;
import com.dortaro.model.CategorySaleModel;
import com.dortaro.printutils.PrintingPreferences;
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

public class PrintedReportsActivity extends AppCompatActivity {

    /**
     * Both are refreshed by dateformatted; dateTime_to is also passed to the printer as the report
     * date.
     */
    Date dateTime_from, dateTime_to;
    LinearLayout ll_reports;
    DatePickerDialog.OnDateSetListener date_from, date_to;
    Calendar calendar_from, calendar_to;
    RecyclerView rv_reports;
    ConnectionClass connectionClass;
    ProgressBar pbbar;
    TextView tv_amt, tv_date_from, tv_date_to, tv_header3, tv_header2, tv_header1, activity_header;
    /**
     * Sum of the amounts of the rows last shown, handed to the printer with reportstoprint.
     */
    Double totamt = 0.0;
    /**
     * yyyy-MM-dd forms of the picked dates, set by dateformatted and used in the queries.
     */
    String fromdatetopass, todatetopass;
    /**
     * Rows of the last search; when it is null or empty, onPrint prints nothing.
     */
    ArrayList<CategorySaleModel> reportstoprint;
    /**
     * Any value other than 1 or 2 runs no query branch, so the list stays null and the no-data
     * dialog appears.
     */
    int reportType = 0;
    boolean date_from_selected = false;
    boolean date_to_selected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printed_reports);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        connectionClass = new ConnectionClass();
        // Copies the saved server settings into PosUtils before the remote search at the end of
        // onCreate can run.
        checkSQLCredentials();
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        rv_reports = (RecyclerView) findViewById(R.id.rv_reports);
        ll_reports = (LinearLayout) findViewById(R.id.ll_reports);
        tv_amt = (TextView) findViewById(R.id.tv_footeramt);
        tv_date_from = (TextView) findViewById(R.id.tv_date_from);
        tv_date_to = (TextView) findViewById(R.id.tv_date_to);
        tv_header3 = (TextView) findViewById(R.id.tv_header3);
        tv_header2 = (TextView) findViewById(R.id.tv_header2);
        tv_header1 = (TextView) findViewById(R.id.tv_header1);
        activity_header = (TextView) findViewById(R.id.txt_headd);
        reportType = getIntent().getIntExtra("reportType", 0);
        if (reportType == 1) {
            activity_header.setText("Category Wise Sales Report");
        } else if (reportType == 2) {
            activity_header.setText("Item wise Sales Report");
        }
        // Must come after reportType is read, since the column headers depend on it.
        updateViews();
        // Both calendars start at the current time, so the first search is for today;
        // dateformatted below also fills todatetopass, which doSearch needs at the end of
        // onCreate.
        calendar_from = Calendar.getInstance();
        calendar_to = Calendar.getInstance();
        tv_date_from.setText(dateformatted(1));
        tv_date_to.setText(dateformatted(2));
        // Picking a from-date immediately opens the to-date picker, so the user sets both dates in
        // one pass.
        date_from = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar_from.set(Calendar.YEAR, year);
                calendar_from.set(Calendar.MONTH, monthOfYear);
                calendar_from.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tv_date_from.setText(dateformatted(1));
                date_from_selected = true;
                dateClickListener(2);
            }
        };
        // Picking a to-date only updates the text and todatetopass; no new search runs until
        // onSearch.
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

    /**
     * A null or empty list shows a dialog whose OK button returns to HomeActivity.
     */
    private void setRv_reports(ArrayList<CategorySaleModel> reports) {
        if (reports != null && reports.size() > 0) {
            CategoryWiseSaleAdapter adapter = new CategoryWiseSaleAdapter(getApplicationContext(), reports);
            rv_reports.setAdapter(adapter);
            // Uses the context of ll_reports, the list's container, rather than the application
            // context given to the adapter.
            rv_reports.setLayoutManager(new LinearLayoutManager(ll_reports.getContext()));
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setAddDuration(1000);
            itemAnimator.setRemoveDuration(1000);
            rv_reports.setItemAnimator(itemAnimator);
            // Sums every row's amount; for example, rows of 120.5 and 79.5 give 200.0, shown
            // rounded to two decimals.
            Double amt = 0.0;
            for (CategorySaleModel im : reports) {
                amt = amt + im.getTotalsalesamt();
            }
            // Kept so onPrint can print the same total the footer shows.
            totamt = amt;
            tv_amt.setText(new CustomUtils().roundedstring(amt, 2));
        } else {
            String msg = "Sorry No Data Available";
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrintedReportsActivity.this);
            alertDialog.setTitle("Exit Activity");
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
     * YES returns to ReportsMenuActivity and closes this screen, and NO only dismisses the dialog;
     * since back is disabled, this is the way out.
     */
    public void onClose(View v) {
        String msg = "Are You Sure to Exit";
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrintedReportsActivity.this);
        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), ReportsMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void onPrint(View v) {
        // Set before the size checks, so it changes even when nothing is printed.
        PosUtils.activitycode = 1;
        if (reportstoprint != null) {
            if (reportstoprint.size() > 0) {
                // Passes dateTime_to as the report date, together with the rows, the total and
                // reportType, which selects the layout.
                new PrintingPreferences(PrintedReportsActivity.this, dateTime_to).CategorySalesReport(reportstoprint, totamt, reportType);
            }
        }
    }

    /**
     * tv 1 reads calendar_from and tv 2 reads calendar_to; the result is shown as dd-MM-yyyy, and
     * the yyyy-MM-dd copy is stored for queries. Any other tv returns null and changes nothing.
     */
    private String dateformatted(int tv) {
        String date = null;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        if (tv == 1) {
            dateTime_from = calendar_from.getTime();
            date = format.format(dateTime_from);
            fromdatetopass = format2.format(dateTime_from);
        } else if (tv == 2) {
            dateTime_to = calendar_to.getTime();
            date = format.format(dateTime_to);
            todatetopass = format2.format(dateTime_to);
        }
        return date;
    }

    /**
     * Opens a picker preset to the stored date; Calendar.MONTH is zero-based, like the month that
     * DatePickerDialog takes and returns, so it needs no conversion.
     */
    private void dateClickListener(int tv) {
        if (tv == 1) {
            new DatePickerDialog(PrintedReportsActivity.this, date_from, calendar_from
                    .get(Calendar.YEAR), calendar_from.get(Calendar.MONTH),
                    calendar_from.get(Calendar.DAY_OF_MONTH)).show();
        } else if (tv == 2) {
            new DatePickerDialog(PrintedReportsActivity.this, date_to, calendar_to
                    .get(Calendar.YEAR), calendar_to.get(Calendar.MONTH),
                    calendar_to.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * Left empty so the back button does nothing.
     */
    @Override
    public void onBackPressed() {
    }

    public void onSearch(View v) {
        doSearch();
    }

    /**
     * Local mode queries SQLite on the UI thread and shows the result at once. Multi-device mode
     * hands the work to GetAllReports, whose onPostExecute shows the result later. The "" argument
     * is not read by doInBackground.
     */
    private void doSearch() {
        boolean multipledevicemode = new NetworkUtils(getApplicationContext()).multideviceMode();
        if (!multipledevicemode) {
            ArrayList<CategorySaleModel> reports = null;
            if (reportType == 1) {
                SqliteOperations operations = new SqliteOperations(getApplicationContext());
                reports = operations.categryWiseReport(todatetopass);
                reportstoprint = reports;
            } else if (reportType == 2) {
                SqliteOperations operations = new SqliteOperations(getApplicationContext());
                reports = operations.itemWiseReport(todatetopass);
                reportstoprint = reports;
            }
            setRv_reports(reports);
        } else {
            new GetAllReports().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * The second header matches what each report stores in roomcaption: the room caption for
     * categories and the summed quantity for items.
     */
    private void updateViews() {
        if (reportType == 1) {
            tv_header1.setText("Category Name");
            tv_header2.setText("Room");
        } else if (reportType == 2) {
            tv_header1.setText("Item Name");
            tv_header2.setText("QTY");
        }
    }

    public class GetAllReports extends AsyncTask<String, String, String> {
        /**
         * Stays empty on success and holds the exception text on failure; it is returned for the
         * toast.
         */
        String message = "";
        Boolean isSuccess = false;
        /**
         * Remains null when reportType is neither 1 nor 2, which leads to the no-data dialog.
         */
        ArrayList<CategorySaleModel> reports = null;

        @Override
        protected void onPreExecute() {
            // Brought to the front and made clickable, so taps on the bar are consumed instead of
            // reaching the views beneath while loading.
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // On failure the error is shown and the print data is dropped, so the rows of an
            // earlier search are not printed under the new date; the list keeps them.
            if (isSuccess) {
                reportstoprint = reports;
                setRv_reports(reports);
            } else {
                reportstoprint = null;
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs off the UI thread, so it only fills fields; views are touched in onPostExecute. A
         * null connection or any exception leaves isSuccess false, and the returned message is
         * shown to the user.
         */
        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection when the block ends, on success or error.
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    if (reportType == 1) {
                        int dop = 0;
                        // Finds the PDailyOp Id for the to-date with DType 1. If several rows
                        // match, the loop keeps the last one; if none match, dop stays 0 and the
                        // sales query filters on DayOpenId 0.
                        String dayopenquery = "select Id from PDailyOp where cast(DDate as date) ='" + todatetopass + "' and DType = 1";
                        PreparedStatement psdop = con.prepareStatement(dayopenquery);
                        ResultSet dcs = psdop.executeQuery();
                        while (dcs.next()) {
                            dop = dcs.getInt(1);
                        }
                        // Sums Qty times Rate per category name and typecaption, counting only
                        // rows with HoldFlag 0. For example, lines of 2 × 50 and 1 × 30 in the
                        // same category and room give 130.
                        String salesquery = "select d.Name as category , b.typecaption as room ,sum(b.Qty * b.Rate) as totalsalesamt " +
                                "from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo " +
                                "inner join PItemMaster c on c.Barcode = b.Barcode " +
                                "inner join PCategoryMaster d on d.Id = c.CategoryId " +
                                "where a.HoldFlag = 0 and DayOpenId =" + dop +" group by d.Name,b.typecaption";
                        PreparedStatement ps_sales = con.prepareStatement(salesquery);
                        ResultSet salescs = ps_sales.executeQuery();
                        reports = new ArrayList<CategorySaleModel>();
                        while (salescs.next()) {
                            CategorySaleModel csm = new CategorySaleModel();
                            csm.setName(salescs.getString(1));
                            csm.setRoomcaption(salescs.getString(2));
                            csm.setTotalsalesamt(salescs.getDouble(3));
                            reports.add(csm);
                        }
                    } else if (reportType == 2) {
                        int dop = 0;
                        String dayopenquery = "select Id from PDailyOp where cast(DDate as date) ='" + todatetopass + "' and DType = 1";
                        PreparedStatement psdop = con.prepareStatement(dayopenquery);
                        ResultSet dcs = psdop.executeQuery();
                        while (dcs.next()) {
                            dop = dcs.getInt(1);
                        }
                        // The item report's second column is the summed Qty, read as a string into
                        // roomcaption and shown under the QTY header. Grouping by typecaption as
                        // well lets one item appear in more than one row.
                        String salesquery = "select c.Name as itemName , sum(b.Qty) as Qty ,sum(b.Qty * b.Rate) as totalsalesamt " +
                                "from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo " +
                                "inner join PItemMaster c on c.Barcode = b.Barcode " +
                                "inner join PCategoryMaster d on d.Id = c.CategoryId " +
                                "where a.HoldFlag = 0 and  DayOpenId =" + dop +" group by c.Name,b.typecaption";
                        PreparedStatement ps_sales = con.prepareStatement(salesquery);
                        ResultSet salescs = ps_sales.executeQuery();
                        reports = new ArrayList<CategorySaleModel>();
                        while (salescs.next()) {
                            CategorySaleModel csm = new CategorySaleModel();
                            csm.setName(salescs.getString(1));
                            csm.setRoomcaption(salescs.getString(2));
                            csm.setTotalsalesamt(salescs.getDouble(3));
                            reports.add(csm);
                        }
                    }
                    // Reached whenever a connection was obtained and nothing threw, even if no
                    // report branch ran.
                    isSuccess = true;
                }
            } catch (Exception e) {
                // The exception's toString becomes the toast text in onPostExecute.
                message = e.toString();
            }
            return message;
        }
    }

    /**
     * Copies values into the PosUtils statics only when the "SQL" preferences have "connected" set
     * to true; missing keys fall back to the defaults given. Returns false and leaves PosUtils
     * unchanged otherwise.
     */
    private boolean checkSQLCredentials() {
        boolean status = false;
        SharedPreferences prefs = this.getSharedPreferences("SQL", Context.MODE_PRIVATE);
        boolean configrationstatus = prefs.getBoolean("connected", false);
        if (configrationstatus) {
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
