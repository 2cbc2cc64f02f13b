package com.dortaro.posipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.dortaro.PosTestSupport;
import com.dortaro.database.DatabaseManager;
import com.dortaro.util.NetworkUtils;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;

/**
 * The master screens as the app reaches them: login (Admin/123), Home, Masters, then the menu's button;
 * and what the master tests read back: dialogs, the search boxes, rows in the mode's database.
 */
abstract class MastersTestSupport extends PosTestSupport {

    /** Logs in and opens Home's Masters: user 1 goes straight in. */
    protected MastersActivity masters() throws Exception {
        MainActivity main = loginScreen();
        ((EditText) main.findViewById(R.id.et_password)).setText("123");
        click(main, R.id.bt_login);
        HomeActivity home = (HomeActivity) next(main);
        home.onMasters(null);
        return (MastersActivity) next(home);
    }

    /** The screen a masters menu button opens. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(MastersActivity masters, String button) throws Exception {
        MastersActivity.class.getMethod(button, View.class).invoke(masters, (View) null);
        return (T) next(masters);
    }

    protected <T extends Activity> T master(String button) throws Exception {
        return open(masters(), button);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, which is then answered with its positive button. */
    protected static String answer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }

    /** Types into a search box and picks the suggestion with that text, as a tap on it does. */
    protected static void pick(Activity a, int id, String name) {
        AutoCompleteTextView auto = a.findViewById(id);
        auto.requestFocus();
        auto.setText(name.substring(0, 2));
        settle();
        auto.showDropDown();
        ListView list = ReflectionHelpers.<ListPopupWindow>getField(auto, "mPopup").getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    private Connection sqlServer() throws Exception {
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + server.getPort() + "/POSCAFE", "sa", "");
    }

    /** Runs statements on the mode's database. */
    protected void exec(String... sql) throws Exception {
        if (new NetworkUtils(context()).multideviceMode()) {
            try (Connection con = sqlServer()) {
                for (String s : sql)
                    con.createStatement().executeUpdate(s);
            }
        } else {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            for (String s : sql)
                db.execSQL(s);
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The first row of a query on the mode's database (SQLite or the SQL Server stand-in), columns joined by "|". */
    protected String row(String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (new NetworkUtils(context()).multideviceMode()) {
            try (Connection con = sqlServer()) {
                ResultSet rs = con.createStatement().executeQuery(sql);
                if (rs.next())
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                        sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
        } else {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst())
                for (int i = 0; i < c.getColumnCount(); i++)
                    sb.append(i > 0 ? "|" : "").append(c.getString(i));
            c.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** The first view of that class under root. */
    protected static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root))
            return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), cls);
            if (found != null)
                return found;
        }
        return null;
    }

    protected static void assertError(Activity a, int id, String error) {
        assertEquals(error, String.valueOf(((EditText) a.findViewById(id)).getError()));
    }
}
