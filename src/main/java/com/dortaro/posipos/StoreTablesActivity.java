/*
 * Shows the store's rooms as tabs in a ViewPager, each page built by TableFragmentAdapter. Rooms
 * come from local SQLite when the "isOnline" server-type flag is false. Otherwise the GetTables
 * task loads them from the SQL server: it fills the shared allRooms list on a pool thread and
 * binds it in onPostExecute. The filter button swaps to a second pager holding a single "Ordered
 * Tables" page when held orders exist, checked locally or by CheckOrder depending on multi-device
 * mode. Any server failure clears the saved "connected" flag and sends the user to
 * DbCredentialsActivity.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dortaro.adapter.TableFragmentAdapter;
import com.dortaro.model.RoomModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.NetworkUtils;
import com.dortaro.util.PosUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class StoreTablesActivity extends AppCompatActivity {
    ConnectionClass connectionClass;
    ProgressBar pbbar;
    RecyclerView table_recycler;
    Button ref_table;
    int bck = 0;
    /**
     * Holds the rooms last loaded. GetTables replaces it from its background thread and reads it
     * back in onPostExecute, so UI code sees the new list only after that task finishes.
     */
    ArrayList<RoomModel> allRooms = new ArrayList<>();
    int from = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_tables);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        table_recycler = (RecyclerView) findViewById(R.id.table_recycler);
        ref_table = (Button) findViewById(R.id.ref_table);
        connectionClass = new ConnectionClass();
        // Loads the rooms as soon as the screen is built; onRefreshTable reruns the same load.
        FetchTables();
    }

    private void FetchTables() {
        SharedPreferences prefs = getSharedPreferences("serverType", MODE_PRIVATE);
        // The source is chosen by the "serverType" preferences, not by
        // NetworkUtils.multideviceMode as in onFilterTables, so loading and filtering can take
        // different paths.
        boolean isonline = prefs.getBoolean("isOnline", false);

        if (!(isonline)) {
            SqliteOperations opr = new SqliteOperations(getApplicationContext());
            allRooms = opr.fetchTables();
            // A null or empty local list leaves the pagers as they were.
            if (allRooms != null && allRooms.size() >= 1) {
                setViewPager(allRooms,1);
            }
        } else {
            // When no connected credentials are saved, nothing is fetched and no message is shown.
            if (checkSQLCredentials()) {
                GetTables getTables = new GetTables();
                getTables.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * A from of 1 shows the full room pager and hides the ordered-tables pager; any other value
     * does the reverse. Both branches build a fresh TableFragmentAdapter over the given rooms,
     * rebind the single TabLayout to the visible pager and give each tab the room icon.
     */
    private void setViewPager(ArrayList<RoomModel> rooms,int from) {

        ViewPager viewPager=(ViewPager)findViewById(R.id.table_viewpager);
        ViewPager viewpager_ordered_tb = (ViewPager)findViewById(R.id.table_viewpager_ordered_tb);

        if (from == 1 ) {
            viewpager_ordered_tb.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            final TableFragmentAdapter pageadapter = new TableFragmentAdapter(getSupportFragmentManager(), StoreTablesActivity.this, rooms);
            if (pageadapter != null) {
                pageadapter.notifyDataSetChanged();
            }
            // Clearing the adapter first detaches the previous adapter's pages before the new one
            // is attached.
            viewPager.setAdapter(null);
            viewPager.setAdapter(pageadapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.room_tab);
            // setupWithViewPager rebuilds the tabs from the pager's adapter, so the icons have to
            // be set after this call.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setIcon(R.drawable.roomicon);
            }
        } else {
            viewpager_ordered_tb.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            final TableFragmentAdapter pageadapter = new TableFragmentAdapter(getSupportFragmentManager(), StoreTablesActivity.this, rooms);
            if (pageadapter != null) {
                pageadapter.notifyDataSetChanged();
            }
            viewpager_ordered_tb.setAdapter(null);
            viewpager_ordered_tb.setAdapter(pageadapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.room_tab);
            tabLayout.setupWithViewPager(viewpager_ordered_tb);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setIcon(R.drawable.roomicon);
            }
        }
    }

    public void onExitApp(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Exit App");
        alertDialog.setMessage("Do you want to Quit App");
        // YES launches the home screen in a new, cleared task and finishes this activity; CANCEL
        // only closes the dialog.
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void onFilterTables(View v){
        NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
        // In multi-device mode CheckOrder asks the server; otherwise SqliteOperations.orderExist
        // decides locally. If an order exists, the room tabs are replaced by one pseudo-room with
        // id 0 named "Ordered Tables", shown through setViewPager with 2. If none exists, an
        // OK-only dialog appears.
        boolean mdm = networkUtils.multideviceMode();
        if (!mdm) {
            SqliteOperations opr = new SqliteOperations(getApplicationContext());
            if(opr.orderExist()) {
                from=2;
                RoomModel rm = new RoomModel();
                rm.setRoomId(0);
                rm.setRoomName("Ordered Tables");
                ArrayList<RoomModel> rms = new ArrayList<RoomModel>();
                rms.add(rm);
                setViewPager(rms,2);
            }else{
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("No Active Orders");
                alertDialog.setMessage("Active Orders Does Not Exist");
                alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        } else {
            CheckOrder c = new CheckOrder();
            c.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }
    /**
     * Checks the server for any held bill in the latest open day. isExist records whether a row
     * came back and isSuccess whether the query ran; both start false.
     */
    public class CheckOrder extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isExist = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                if(isExist) {
                    from=2;
                    RoomModel rm = new RoomModel();
                    rm.setRoomId(0);
                    rm.setRoomName("Ordered Tables");
                    ArrayList<RoomModel> rms = new ArrayList<RoomModel>();
                    rms.add(rm);
                    setViewPager(rms,2);
                }else{

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(StoreTablesActivity.this);
                    alertDialog.setTitle("No Active Orders");
                    alertDialog.setMessage("Active Orders Does Not Exist");
                    alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            } else {
                // A null connection and any exception both end up here. The toast shows "SQLERROR"
                // and the saved connection is marked broken. commit writes this synchronously
                // before DbCredentialsActivity opens and this screen finishes.
                Toast.makeText(getApplicationContext(),r,Toast.LENGTH_SHORT).show();
                SharedPreferences sql = getSharedPreferences("SQL", MODE_PRIVATE);
                SharedPreferences.Editor editor = sql.edit();
                editor.putBoolean("connected", false);
                editor.putBoolean("connectionError", true);
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), DbCredentialsActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                    z = "SQLERROR";

                } else {
                    // The subquery picks the highest DayOpenId in PCurrentday; Top 1 is enough
                    // because only the existence of a row matters.
                    String query = "select Top 1 * from PSalesMaster where HoldFlag = 1 and DayOpenId = (select top 1 DayOpenId from PCurrentday order by DayOpenId desc )";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    while(rs.next()){
                        isExist = true;
                    }
                    isSuccess = true;

                }
            } catch (Exception e) {
                isSuccess = false;
                z = "SQLERROR";

            }
            return z;
        }
    }

    /**
     * Left empty so that Back does nothing on this screen; the user leaves through onHome or
     * onExitApp.
     */
    @Override
    public void onBackPressed() {
    }

    public void onRefreshTable(View v){
        FetchTables();
    }
    public void onHome(View v) {
        Intent i = new Intent(StoreTablesActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Copies the saved server settings into PosUtils only when "connected" is true. FetchTables
     * starts GetTables only when this returns true, so the task runs only after the copy.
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

    /**
     * Loads the rooms from the server into allRooms, then binds them on the UI thread or, on
     * failure, resets the connection settings.
     */
    public class GetTables extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.setClickable(true);
            // The refresh button is disabled while loading, so a second tap cannot start an
            // overlapping task.
            ref_table.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                // The refresh button is re-enabled only when at least one room came back; a
                // successful load of zero rooms leaves it disabled and the pagers unchanged.
                if (allRooms != null && allRooms.size() >= 1) {
                    setViewPager(allRooms,1);
                    ref_table.setEnabled(true);
                }
            } else {
                Toast.makeText(getApplicationContext(),r,Toast.LENGTH_SHORT).show();
                SharedPreferences sql = getSharedPreferences("SQL", MODE_PRIVATE);
                SharedPreferences.Editor editor = sql.edit();
                editor.putBoolean("connected", false);
                editor.putBoolean("connectionError", true);
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), DbCredentialsActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                    z = "SQLERROR";

                } else {
                    // Only rooms with Taballowed = 1 are listed, each named by its rmcaption
                    // column.
                    String query = "select * from PRoom where Taballowed=1";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);

                    // allRooms is replaced with a new list before the rows are read, so the
                    // previously loaded rooms are dropped even if reading then fails.
                    allRooms = new ArrayList<RoomModel>();

                    while(rs.next()){
                        RoomModel rm = new RoomModel();
                        rm.setRoomId(rs.getInt("RoomId"));
                        rm.setRoomName(rs.getString("rmcaption"));
                        allRooms.add(rm);
                    }
                    isSuccess = true;
                }
            } catch (Exception e) {
                isSuccess = false;
                z = "SQLERROR";

            }
            return z;
        }
    }
}
