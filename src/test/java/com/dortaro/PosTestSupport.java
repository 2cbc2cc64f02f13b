package com.dortaro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.dortaro.database.DatabaseManager;
import com.dortaro.database.RestPosDB;
import com.dortaro.posipos.MainActivity;
import com.dortaro.util.PosUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

import tdsstub.TdsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the job tests: single-device (SQLite) or multiple-device mode (the SQL Server stand-in,
 * started in-process on a free port), waiting for AsyncTasks, and starting screens behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public abstract class PosTestSupport {

    /** The device id the seeded counter of poscafe-seed.sql has (MainActivity's own fallback id). */
    protected static final String DEVICE_ID = "012345678912345";

    protected TdsServer server;

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Single-device mode on the local SQLite database, as MainActivity.createActivity opens it. */
    protected void offline() {
        context().getSharedPreferences("serverType", Context.MODE_PRIVATE).edit().putBoolean("isOnline", false).commit();
        DatabaseManager.initializeInstance(new RestPosDB(context()));
    }

    /** Multiple-device mode against a fresh SQL Server stand-in, with the settings DbCredentialsActivity saves. */
    protected void online() throws Exception {
        server = TdsServer.start(0);
        context().getSharedPreferences("serverType", Context.MODE_PRIVATE).edit().putBoolean("isOnline", true).commit();
        context().getSharedPreferences("SQL", Context.MODE_PRIVATE).edit()
                .putBoolean("connected", true).putString("serverIp", "127.0.0.1")
                .putString("portno", String.valueOf(server.getPort())).putString("database", "POSCAFE")
                .putString("user", "sa").putString("pass", "").commit();
    }

    @After
    public void stopServer() {
        settle();
        if (server != null) server.stop();
    }

    /** AsyncTasks handed to the pool and not finished yet (every executeOnExecutor goes through the count). */
    private static final AtomicInteger running = new AtomicInteger();

    @Before
    public void countAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    command.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until the AsyncTasks and what they post are done. */
    protected static void settle() {
        int quiet = 0;
        for (int i = 0; i < 3000 && quiet < 3; i++) {
            ShadowLooper.idleMainLooper();
            quiet = running.get() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The login screen as it shows once the licence check has passed: the test begins behind the check. */
    protected static MainActivity loginScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PosUtils.IMEI_NO = DEVICE_ID;
        Method init = MainActivity.class.getDeclaredMethod("initializeViews");
        init.setAccessible(true);
        init.invoke(main);
        settle();
        return main;
    }

    /** Clicks a view (its listener or android:onClick), then lets the app settle. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    /** The activity the given one started last, started in turn, or null. */
    protected static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** The first row of a query on the mode's database (SQLite or the stand-in), columns joined by "|", or null. */
    protected String row(String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (server != null) {
            try (Connection con = serverDb()) {
                ResultSet rs = con.createStatement().executeQuery(sql);
                if (rs.next())
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                        sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
        } else {
            Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
            if (c.moveToFirst())
                for (int i = 0; i < c.getColumnCount(); i++)
                    sb.append(i > 0 ? "|" : "").append(c.getString(i));
            c.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** Runs a statement on the mode's database (SQLite or the stand-in). */
    protected void execute(String sql) throws Exception {
        if (server != null) {
            try (Connection con = serverDb()) {
                con.createStatement().execute(sql);
            }
        } else {
            DatabaseManager.getInstance().openDatabase().execSQL(sql);
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** A jTDS connection to the stand-in's POSCAFE database. */
    protected Connection serverDb() throws Exception {
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + server.getPort() + "/POSCAFE", "sa", "");
    }
}
