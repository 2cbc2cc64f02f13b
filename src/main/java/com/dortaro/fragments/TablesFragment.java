/*
 * Shows one room's tables as a tappable grid and sends a tapped table on to ordering. Each page
 * reads the "serverType" preferences to decide between offline and online. Offline, it lists
 * tables from the local SQLite store. Online, GetTables loads them from the server over JDBC, and
 * every ten seconds CheckNewEntry compares server totals with figures kept in PosUtils and reloads
 * the grid when they change. A tap counts the table's open sub-tables, locally or through
 * checkSubtable, and subtableaction then opens an order, asks the user, or goes to sub-table
 * selection, with mintsub carrying the lowest open sub-number to "Update Order".
 */
package com.dortaro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dortaro.adapter.TableRecyclerAdabter;
import com.dortaro.model.SModel;
import com.dortaro.model.TableModel;
import com.dortaro.posipos.DeliveryAddressActivity;
import com.dortaro.posipos.R;
import com.dortaro.posipos.RestaurantActivity;
import com.dortaro.posipos.SubTableActivity;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.PosUtils;
import com.dortaro.util.SqlQueryUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class TablesFragment extends Fragment {

    /**
     * These keys are read back in onCreate, which calls getArguments() without a null check, so
     * the fragment has to be built through newInstance.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_cap = "ARG_cap";

    // Store instance variables
    private int mPage;
    /**
     * Room caption: it selects the offline room query, is copied onto each online TableModel,
     * sends new orders to the delivery screen when it contains "DELIVERY" in any case, and is
     * passed on to SubTableActivity.
     */
    private String mCaption;

    private Context ctx;
    /**
     * The progress bar and filter button are found in the host activity's layout, so every page
     * shares the same two views.
     */
    ProgressBar pbbar;
    ConnectionClass connectionClass;
    int previousPage;
    private RecyclerView table_recycler;
    /**
     * Holds the latest table list; GetTables replaces it on its worker thread and its
     * onPostExecute then hands it to loadRecycler.
     */
    ArrayList<TableModel> tables;
    Button bt_filter_table;
    /**
     * Sub-table number used by "Update Order". It starts at 1; offline taps overwrite it only with
     * a positive minimum, while online checks overwrite it with whatever stmin holds.
     */
    int mintsub = 1;
    // newInstance constructor for creating fragment with arguments
    public static TablesFragment newInstance(int page, String caption) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_cap, caption);
        TablesFragment fragment = new TablesFragment();
        fragment.setArguments(args);
        return fragment;
    }
    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        mCaption=getArguments().getString(ARG_cap);
    }

    // Inflate the view for the fragment based on layout XML
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_store_fragment, container, false);
       table_recycler =(RecyclerView) view.findViewById(R.id.table_recycler);
       // getActivity() is used here because these views belong to the activity, not to the page
       // inflated above.
       pbbar= (ProgressBar) getActivity().findViewById(R.id.progressbar);
       bt_filter_table= (Button) getActivity().findViewById(R.id.bt_filter_table);
       getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

       boolean isonline=getContext().getSharedPreferences("serverType", Context.MODE_PRIVATE).getBoolean("isOnline",false);

       // Offline, a null or empty local result leaves the grid without an adapter.
       if(!isonline){
           tables=new SqliteOperations(getContext()).fetchTablesbyRoom(mCaption,mPage);
           if(tables!=null && tables.size()>=1)
               loadRecycler(tables);

       }
       else{
           GetTables getTables = new GetTables();
           // Runs on the thread pool so this load does not wait behind AsyncTasks queued on the
           // default serial executor.
           getTables.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
           // While the page is shown, the server is polled so other devices' orders show up.
           final Handler poll = new Handler();
           poll.postDelayed(new Runnable() {
               @Override
               public void run() {
                   // isAdded() is checked first so getActivity() is only called while the fragment
                   // is attached; returning without reposting ends the polling loop.
                   if (!isAdded() || getActivity().isFinishing()) return;
                   if (getUserVisibleHint())  // the last seen figures are shared, so only the shown page polls
                       new CheckNewEntry().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                   // The runnable reposts itself whether or not a check was started, so ticks stay
                   // ten seconds apart even while the page is hidden.
                   poll.postDelayed(this, 10000);
               }
           }, 10000);
       }

        return view;
    }

    /**
     * Each call builds a new adapter, so a reload replaces the whole grid and its tap listener
     * instead of updating rows in place. The grid has eight vertical columns with one-second add
     * and remove animations.
     */
    private void loadRecycler(ArrayList<TableModel> tables) {
        TableRecyclerAdabter adabter=new TableRecyclerAdabter(tables,getContext());
        table_recycler.setAdapter(adabter);
        StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(8,StaggeredGridLayoutManager.VERTICAL);
        table_recycler.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator=new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        table_recycler.setItemAnimator(itemAnimator);
        adabter.setOnDataChangeListener(new TableRecyclerAdabter.OnDataChangeListener() {
            @Override
            public void onDataChanged(TableModel om) {

              // The mode is read again at tap time, so a change to the preference after the grid
              // loaded affects the next tap.
              boolean isonline=getContext().getSharedPreferences("serverType", Context.MODE_PRIVATE).getBoolean("isOnline",false);
               if(!isonline){
                    SModel val=new SqliteOperations(getContext()).checkSubTable(om.getTableId());
                    int minSubNo=val.getMinsub();
                    // A minimum of zero or less leaves the previous mintsub, which is 1 until some
                    // check sets it.
                    if(minSubNo>0){mintsub=minSubNo;}
                    subtableaction(val.getTablecount(),om.getTableId());
                }else{
                   // Plain execute uses the default serial executor, unlike the loads above, so
                   // this check runs after any AsyncTask already queued there.
                   new checkSubtable(om.getTableId()).execute(om.getTableId());
                }
            }
        });
    }

    /**
     * subTableCount is the number of open sub-tables on the table. 0 opens an order at sub-number 1, 1
     * asks whether to update or start new, and more goes to sub-table selection. Every path that
     * navigates finishes the host activity.
     */
    private void subtableaction(int subTableCount,int tableid) {
        if(subTableCount==0){
            // Example: a room captioned "Home Delivery" upper-cases to "HOME DELIVERY", so the
            // order starts at the address screen with sub-number 1.
            if(mCaption.toUpperCase().contains("DELIVERY")) {
                Intent intent = new Intent(getContext(), DeliveryAddressActivity.class);
                intent.putExtra("tsubno", 1);
                intent.putExtra("tid", PosUtils.tableid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }else{
                Intent intent = new Intent(getContext(), RestaurantActivity.class);
                intent.putExtra("tsubno", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        }
        else if(subTableCount==1){
            // Example: a table with one open sub-table numbered 2 gives a count of 1 and mintsub
            // 2, so "Update Order" reopens sub-table 2 while "New Order" goes to the selection
            // screen.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Action Required");
            alertDialog.setMessage("New Order or Update Existing");
            alertDialog.setPositiveButton("Update Order",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), RestaurantActivity.class);
                            // mintsub is read when the button is pressed, not when the dialog is
                            // built.
                            intent.putExtra("tsubno", mintsub);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();

                        }
                    });
            alertDialog.setNegativeButton("New Order",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent	intent = new Intent(getContext(), SubTableActivity.class);
                            intent.putExtra("tabno", tableid);
                            intent.putExtra("caption",mCaption);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
            alertDialog.setNeutralButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog; the host activity stays open.
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            alertDialog.show();

        }
        else{
                Intent intent = new Intent(getContext(), SubTableActivity.class);
                intent.putExtra("tabno", tableid);
                intent.putExtra("caption", mCaption);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();

        }
    }

    /**
     * A light poll for server-side changes: it reads only two totals, and onPostExecute decides
     * whether a full GetTables reload is needed.
     */
    public class CheckNewEntry extends AsyncTask<String, String, String>{
        String z = "";
        Boolean isSuccess = false;
        int rsum=0,tcount=0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String r) {

            if(isSuccess){
                // The last seen figures are static PosUtils fields shared by every page. Example:
                // stored 5 rows and reset sum 12, server now 6 and 12; the count differs, so both
                // values are stored and the grid reloads, and the next poll returning 6 and 12
                // changes nothing.
                if(PosUtils.salesmastercount!=tcount || PosUtils.resetnosum!=rsum){
                    PosUtils.salesmastercount=tcount;
                    PosUtils.resetnosum=rsum;
                    GetTables getTables = new GetTables();
                    getTables.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {

            connectionClass = new ConnectionClass();
            try (Connection con = connectionClass.CONN()) {

                if (con != null) {
                    PreparedStatement pstable = con.prepareStatement(SqlQueryUtils.newEntrCheck);
                    ResultSet rs = pstable.executeQuery();
                    // With several rows the last row's values win; with none, both stay 0.
                    while (rs.next()) {
                    tcount=rs.getInt("totalrows");
                    rsum=rs.getInt("resetsum");
                    }
                    // Success is set even when no row came back, so zero totals are still compared
                    // against the stored figures.
                    isSuccess = true;

                }

            } catch (Exception ex) {
                // A failed poll shows nothing; the next tick tries again.
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }
    }


    public class GetTables extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            // The shared progress bar is shown while the server load runs.
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {

            // The bar is hidden whatever the outcome; a failure or an empty result keeps the grid
            // as it was, and the error text in z is not shown.
            pbbar.setVisibility(View.GONE);
            if(isSuccess ) {

                if(tables!=null && tables.size()>=1) {
                    loadRecycler(tables);

                }
            }

        }

        @Override
        protected String doInBackground(String... params) {

            connectionClass = new ConnectionClass();

            try (Connection con = connectionClass.CONN()) {

                if (con != null) {
                    String query=SqlQueryUtils.table_select_query;
                    // Page 0 uses the ordered-tables query, which takes no parameter; every other
                    // page binds its page number as the first parameter of the table query.
                    if(mPage==0)
                        query=SqlQueryUtils.ordered_tables_select_query;
                    PreparedStatement pstable = con.prepareStatement(query);
                    if(mPage!=0)
                       pstable.setInt(1,mPage);
                    ResultSet rs = pstable.executeQuery();
                    // Each run replaces the list; if reading fails part way, isSuccess stays false
                    // and the partial list is not loaded into the grid.
                    tables=new ArrayList<>();

                    while (rs.next()) {
                        TableModel tm=new TableModel();
                        tm.setRoomId(rs.getInt("RoomId"));
                        tm.setTableId(rs.getInt("Tableid"));
                        tm.setTablecaption(rs.getString("caption"));
                        // The room caption comes from this page, not from the query.
                        tm.setRoomCaption(mCaption);
                        tm.setHoldFlag(rs.getBoolean("HoldFlag"));
                        tm.setTableSubNo(rs.getInt("tablesubno"));
                        tm.setResetNo(rs.getInt("ResetNo"));
                        // stbno is stored as the table's lowest sub-number.
                        tm.setTableSubMin(rs.getInt("stbno"));
                        tables.add(tm);
                    }
                    isSuccess = true;

                }

            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }
    }

    /**
     * Online form of the tap-time check: it asks the server for the table's open sub-table count
     * and lowest sub-number, then passes the count to subtableaction on the UI thread.
     */
    class checkSubtable extends AsyncTask<Integer,Void,Integer>{
        int tableid;
        String z = "";
        public checkSubtable(Integer tid){
            tableid=tid;
        }

        @Override
        protected void onPostExecute(Integer subTableCount) {
            // A failed check opens nothing, so no new order is opened over the table's open ones.
            if (z.length() > 0)
                Toast.makeText(getContext(), z, Toast.LENGTH_SHORT).show();
            else
                subtableaction(subTableCount,tableid);
        }

        @Override
        protected Integer doInBackground(Integer... tableIds) {
            // Stays 0 when no row is returned, which makes subtableaction open the order directly.
            // A failed query sets z instead, shown by onPostExecute.
            int subTableCount=0;
            ConnectionClass connectionClass = new ConnectionClass();

            try (Connection con = connectionClass.CONN()) {
                // A null connection ends in the generic catch, which sets z.
                PreparedStatement preparedStatement = con.prepareStatement(SqlQueryUtils.checktablesub);
                preparedStatement.setInt(1,tableIds[0]);
                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    subTableCount = resultSet.getInt("stcount");
                    // Written from the worker thread into the fragment field that "Update Order"
                    // reads later, even when the value is 0.
                    mintsub = resultSet.getInt("stmin");

                }
            } catch (SQLException e) {
                e.printStackTrace();
                z = e.toString();
            } catch (Exception e) {
                e.printStackTrace();
                z = e.toString();
            }
            return subTableCount;
        }
    }

}
