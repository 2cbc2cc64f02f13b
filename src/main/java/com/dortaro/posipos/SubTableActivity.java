/*
 * Shows twelve sub-table slots for the table number passed in the launching intent, marks the
 * slots that already hold orders, and opens the order or delivery screen when a slot is tapped.
 * FetchSubTables picks the data source from the "serverType" preference. Offline, it reads the
 * occupied sub-table numbers from the local SQLite store on the UI thread. Online, it first copies
 * the saved SQL Server settings into PosUtils and then runs GetSubTables on the thread pool. Both
 * paths call loadRecycler only when the occupied list is non-empty, so a table with no held orders
 * gets no adapter at all.
 */
package com.dortaro.posipos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dortaro.adapter.SubTableRvAdapter;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.PosUtils;
import com.dortaro.util.SqlQueryUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class SubTableActivity extends AppCompatActivity {

    RecyclerView rv_sub_table;
    ProgressBar pbbar;

    ConnectionClass connectionClass;

    /**
     * Table number from the "tabno" extra, or 0 when the extra is absent; it is bound as TableNo
     * in both the SQLite and the SQL Server lookup.
     */
    int tId=0;
    /**
     * Occupied sub-table numbers; each fetch replaces the whole list, and the SQLite path may set
     * it to null.
     */
    ArrayList<Integer> tablesselected=new ArrayList<Integer>();
    String mCaption ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_table);

        rv_sub_table=(RecyclerView)findViewById(R.id.sub_table_recycler);
        pbbar=(ProgressBar)findViewById(R.id.progressbar);

        tId=getIntent().getIntExtra("tabno",0);
        mCaption =getIntent().getStringExtra("caption");

        // CONN reads the PosUtils connection statics at call time, so checkSQLCredentials must
        // fill them before GetSubTables runs.
        connectionClass=new ConnectionClass();
        FetchSubTables();
    }
    private void FetchSubTables() {
        // An unset preference reads as false, so the local SQLite path is the default.
        boolean isonline=getSharedPreferences("serverType",MODE_PRIVATE).getBoolean("isOnline",false);
        if(isonline==false) {
            tablesselected=new SqliteOperations(getApplicationContext()).getSubtables(tId);
            if(tablesselected!=null){
                if(tablesselected.size()>=1)
                    loadRecycler(tablesselected);
            }
        }
        else {
            // If the saved settings are not marked connected, nothing is fetched and no message is
            // shown.
            boolean f=checkSQLCredentials();
            if(f) {
                GetSubTables subTables = new GetSubTables();
                // The thread-pool executor lets this run alongside other AsyncTasks instead of
                // queuing behind them on the serial default; the empty string argument is ignored.
                subTables.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
            }
        }
    }
    /**
     * Queries the held invoices of table tId off the UI thread. z carries the error text that
     * becomes onPostExecute's result, and isSuccess chooses between loading the grid and showing a
     * toast.
     */
    public class GetSubTables extends AsyncTask<String,String,String> {

        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            // A visible, clickable bar in front consumes touches, so views beneath it cannot be
            // tapped while the query runs.
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String result) {
            pbbar.setVisibility(View.GONE);
            // On success the result is the empty z and is ignored. On failure it is either
            // "SQLERROR" when CONN returned null or the exception text, and it is shown as a
            // toast.
            if(isSuccess)
            {
                if(tablesselected!=null){
                    if(tablesselected.size()>=1)
                        loadRecycler(tablesselected);
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Try-with-resources closes the connection; any driver or connect failure thrown by
            // CONN lands in the catch below.
            try (Connection con = connectionClass.CONN()) {
                if(con!=null)
                {
                    PreparedStatement pstable=con.prepareStatement(SqlQueryUtils.sub_table_select);
                    pstable.setInt(1,tId);
                    ResultSet rs=pstable.executeQuery();

                    // Each matching PSalesMaster row adds its tablesubno, so repeated numbers are
                    // kept in row order.
                    tablesselected=new ArrayList<Integer>();
                    while (rs.next()){
                        int sub=rs.getInt("tablesubno");
                        tablesselected.add(sub);
                    }
                    // This is set only after every row has been read, so an exception partway
                    // through leaves it false and shows the error instead.
                    isSuccess=true;
                }
                else z="SQLERROR";
            }
            catch (Exception ex)
            {
                isSuccess=false;
                z=ex.toString();
            }
            return z;
        }
    }

    /**
     * Always builds slots 1 to 12 (the loop stops before 13) and passes them to the adapter with
     * the occupied numbers, which decides how each slot looks. Four vertical columns give three
     * rows of four.
     */
    private void loadRecycler(ArrayList<Integer> tbls) {
        ArrayList<Integer> subtables=new ArrayList<Integer>();
        for(int i=1;i<13;i++){
            subtables.add(i);
        }
        SubTableRvAdapter adabter=new SubTableRvAdapter(getApplicationContext(),subtables,tbls);
        rv_sub_table.setAdapter(adabter);

        StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL);
        rv_sub_table.setLayoutManager(layoutManager);

       RecyclerView.ItemAnimator itemAnimator=new DefaultItemAnimator();
        // Add and remove animations last 1000 ms each.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        rv_sub_table.setItemAnimator(itemAnimator);

        // The delivery address screen opens only when selected is 0 and the caption contains
        // "Delivery"; it receives both the sub-table and the table number. Every other case opens
        // RestaurantActivity with the sub-table number alone.
        adabter.setOnDataChangeListener(new SubTableRvAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged(int tableno,int tablesubno,int selected) {
                if(selected==0){
                    if(mCaption.contains("Delivery")){
                        Intent intent=new Intent(getApplicationContext(),DeliveryAddressActivity.class);
                        intent.putExtra("tsubno",tablesubno);
                        intent.putExtra("tid",tableno);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(getApplicationContext(), RestaurantActivity.class);
                        intent.putExtra("tsubno", tablesubno);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                else {
                    Intent intent = new Intent(getApplicationContext(), RestaurantActivity.class);
                    intent.putExtra("tsubno", tablesubno);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * Back explicitly starts StoreTablesActivity and finishes this screen instead of popping the
     * back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(getApplicationContext(),StoreTablesActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Copies the saved server settings into the PosUtils statics that ConnectionClass.CONN reads.
     * Each missing key falls back to a built-in default. When "connected" is unset it returns
     * false and leaves PosUtils unchanged.
     */
    private boolean checkSQLCredentials() {
        boolean status=false;
        SharedPreferences prefs=getSharedPreferences("SQL",MODE_PRIVATE);
        if(prefs.getBoolean("connected",false)){
            PosUtils.ip=prefs.getString("serverIp","192.168.0.50");
            PosUtils.port=prefs.getString("portno","1433");
            PosUtils.db=prefs.getString("database","POSCAFE");
            PosUtils.un=prefs.getString("user","sa");
            PosUtils.password=prefs.getString("pass","");
            status=true;
        }
        return status;
    }
}
