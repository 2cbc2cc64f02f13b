package com.dortaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortaro.database.DatabaseManager;
import com.dortaro.database.RestPosDB;
import com.dortaro.model.AcUserModel;
import com.dortaro.posipos.HomeActivity;
import com.dortaro.posipos.MainActivity;
import com.dortaro.posipos.R;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.PosUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tdsstub.TdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the tests: single-device (SQLite) or multiple-device mode (the SQL Server stand-in,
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

    /** The printer listeners a test opened, closed after it. */
    private final List<ServerSocket> printers = new ArrayList<>();

    @After
    public void stopServer() throws Exception {
        for (ServerSocket printer : printers)
            printer.close();
        settle();
        if (server == null) return;
        // Every task closes its server connection when it is done.
        for (int i = 0; i < 200 && server.openSessions() > 0; i++) Thread.sleep(10);
        int open = server.openSessions();
        server.stop();
        assertEquals("server connections left open", 0, open);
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

    /** The activity the given one started last (which is not started here) is of that class. */
    protected static void assertStarted(Class<? extends Activity> cls, Activity activity) {
        assertEquals(cls.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in on the login screen as the user at that position of its list (0 = Admin) and returns Home. */
    protected static HomeActivity loginAs(int user, String password) throws Exception {
        MainActivity main = loginScreen();
        ((Spinner) main.findViewById(R.id.sp_users)).setSelection(user);
        settle();
        type(main, R.id.et_password, password);
        click(main, R.id.bt_login);
        return (HomeActivity) next(main);
    }

    /** Logs in as Admin/123 and returns Home, as the app reaches it. */
    protected static HomeActivity loginAsAdmin() throws Exception {
        return loginAs(0, "123");
    }

    /** A second user, Cashier/456, beside Admin in the mode's database. */
    protected void addCashier() throws Exception {
        if (server != null) {
            execute("insert into AcUser values (2,'Cashier','456',0)");
            return;
        }
        SqliteOperations ops = new SqliteOperations(context());
        ops.insertAdmin();
        AcUserModel cashier = new AcUserModel();
        cashier.setUsername("Cashier");
        cashier.setPassword("456");
        ops.insertUsers(cashier);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types into a field and presses the keyboard's Done, then lets the app settle. */
    protected static void typeAndPressDone(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void assertError(Activity a, int id, String error) {
        assertEquals(error, String.valueOf(((EditText) a.findViewById(id)).getError()));
    }

    /** Clicks the shown view under root whose text is exactly this (buttons with only android:onClick), then settles. */
    protected static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (((TextView) v).getText().toString().equals(text) && v.isShown()) {
                v.performClick();
                settle();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** Clicks the shown view of the screen (or of its panels) whose text is exactly this. */
    protected static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    /** The message of the latest AlertDialog. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses that button of the latest AlertDialog; returns the latest dialog then (one the button opened). */
    protected static Dialog pressDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog, which is then answered with its positive button. */
    protected static String answer() {
        String message = dialogMessage();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        return message;
    }

    /** The holder of a list row, after laying the list out large enough to bind it. */
    protected static RecyclerView.ViewHolder viewHolderAt(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, vh);
        return vh;
    }

    protected static void clickRow(RecyclerView rv, int pos) {
        viewHolderAt(rv, pos).itemView.performClick();
        settle();
    }

    /** Taps the card (a product tile, modifier or remark) of the row at pos. */
    protected static void clickCard(RecyclerView rv, int pos) {
        viewHolderAt(rv, pos).itemView.findViewById(R.id.cardView).performClick();
        settle();
    }

    /** Becomes true once anything but the main thread writes the view's text. */
    protected static AtomicBoolean writtenOffUiThread(TextView view) {
        AtomicBoolean off = new AtomicBoolean();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (Looper.myLooper() != Looper.getMainLooper()) off.set(true);
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { }
        });
        return off;
    }

    protected static void longClick(RecyclerView rv, int pos, int id) {
        viewHolderAt(rv, pos).itemView.findViewById(id).performLongClick();
        settle();
    }

    /** A printer: a listener on 127.0.0.1 that a PPrinter row can point at (closed after the test). */
    protected ServerSocket printerListener() throws Exception {
        ServerSocket printer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(15000);
        printers.add(printer);
        return printer;
    }

    /** A listener that the 'counter' printer row (printerId 0) now points at. */
    protected ServerSocket counterPrinter() throws Exception {
        ServerSocket printer = printerListener();
        execute("UPDATE PPrinter SET printerPort = " + printer.getLocalPort() + " WHERE printerName = 'counter'");
        return printer;
    }

    /** The next ticket the printer receives, as text. */
    protected static String receive(ServerSocket printer) throws Exception {
        try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; )
                out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** The rows of a query on the mode's database (SQLite or the stand-in), each as its column values. */
    private List<String[]> query(String sql) throws Exception {
        List<String[]> rows = new ArrayList<>();
        if (server != null) {
            try (Connection con = serverDb()) {
                ResultSet rs = con.createStatement().executeQuery(sql);
                while (rs.next()) {
                    String[] r = new String[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < r.length; i++)
                        r[i] = rs.getString(i + 1);
                    rows.add(r);
                }
            }
        } else {
            Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
            while (c.moveToNext()) {
                String[] r = new String[c.getColumnCount()];
                for (int i = 0; i < r.length; i++)
                    r[i] = c.getString(i);
                rows.add(r);
            }
            c.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return rows;
    }

    /** The first row of a query on the mode's database, columns joined by "|", or null. */
    protected String row(String sql) throws Exception {
        List<String[]> rows = query(sql);
        String first = rows.isEmpty() ? "" : String.join("|", rows.get(0));
        return first.isEmpty() ? null : first;
    }

    /**
     * All rows of a query on the mode's database: columns joined by "|", rows by ";"; null as empty and whole
     * numbers without ".0" (SQLite and the server write them differently).
     */
    protected String rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        for (String[] r : query(sql)) {
            for (int i = 0; i < r.length; i++)
                r[i] = r[i] == null ? "" : r[i].matches("-?\\d+\\.0") ? r[i].substring(0, r[i].length() - 2) : r[i];
            out.add(String.join("|", r));
        }
        return String.join(";", out);
    }

    /** Runs statements on the mode's database (SQLite or the stand-in). */
    protected void execute(String... sql) throws Exception {
        if (server != null) {
            try (Connection con = serverDb()) {
                for (String s : sql)
                    con.createStatement().execute(s);
            }
        } else {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            for (String s : sql)
                db.execSQL(s);
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** A jTDS connection to the stand-in's POSCAFE database. */
    protected Connection serverDb() throws Exception {
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + server.getPort() + "/POSCAFE", "sa", "");
    }
}
