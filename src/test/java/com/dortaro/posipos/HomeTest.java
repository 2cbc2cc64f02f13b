package com.dortaro.posipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortaro.PosTestSupport;
import com.dortaro.model.AcUserModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.PosUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: its navigation buttons and counter label, closing the counter, and the way into the masters. */
public class HomeTest extends PosTestSupport {

    /** Logs in as the spinner's user at that position (0 = Admin/123) and returns Home. */
    private HomeActivity home(int user, String password) throws Exception {
        MainActivity main = loginScreen();
        ((Spinner) main.findViewById(R.id.sp_users)).setSelection(user);
        settle();
        ((EditText) main.findViewById(R.id.et_password)).setText(password);
        click(main, R.id.bt_login);
        return (HomeActivity) next(main);
    }

    /** Clicks the button with that text, as a tap does; returns the screen it opened, started, or null. */
    private static Activity press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (((TextView) v).getText().toString().equalsIgnoreCase(text)) {
                shadowOf(activity).clearNextStartedActivities();
                v.performClick();
                settle();
                return next(activity);
            }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void offlineNavigationButtonsOpenTheirScreens() throws Exception {
        offline();
        HomeActivity home = home(0, "123");
        String[] buttons = {"Sales", "Quick Sales", "Reports", "Items", "Category", "Users", "KOT Printers"};
        Class<?>[] screens = {StoreTablesActivity.class, QuickSalesActivity.class, ReportsMenuActivity.class,
                ItemMasterActivity.class, CategoryMasterActivity.class, UserMangeActivity.class, KotPrinterActivity.class};
        for (int i = 0; i < buttons.length; i++)
            assertEquals(buttons[i], screens[i], press(home, buttons[i]).getClass());
        assertEquals(500, PosUtils.tableid);
        assertEquals("TakeAway", PosUtils.roomCaption);
    }

    @Test
    public void offlineCloseCounter() throws Exception {
        offline();
        closeCounter();
    }

    @Test
    public void onlineCloseCounter() throws Exception {
        online();
        closeCounter();
    }

    /**
     * With a session open the label reads Close Counter; closing it after a paid and a held sale puts the totals
     * in PosUtils, writes a PCounterOp CnType 0 row, prints the Z report and returns to the login screen, whose
     * cashier is free again.
     */
    private void closeCounter() throws Exception {
        HomeActivity home = home(0, "123");
        Button label = home.findViewById(R.id.bt_counterop);
        assertEquals("Close Counter", label.getText().toString());
        String session = row("select max(Id) from PCounterOp");
        String day = row("select DayOpenId from PCurrentday");
        execute("insert into PSalesMaster (InvNo,CCode,CounterOpId,DayOpenId,TotAmount,TotCash,TotCreditCard,Balance,Discount,TotVatAmt,HoldFlag)"
                + " values (1,1," + session + "," + day + ",16,10,5,0,1,0.5,0)");
        execute("insert into PSalesMaster (InvNo,CCode,CounterOpId,DayOpenId,TotAmount,HoldFlag) values (2,1," + session + "," + day + ",4,1)");
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            execute("update PPrinter set printerPort = " + printer.getLocalPort() + " where printerName = 'counter'");
            click(home, R.id.bt_counterop);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(10, PosUtils.cash, 0.001);
            assertEquals(5, PosUtils.creditcard, 0.001);
            assertEquals(1, PosUtils.totDiscount, 0.001);
            assertEquals(0.5, PosUtils.totVatAmt, 0.001);
            assertEquals(1, PosUtils.holdcount);
            assertEquals(4, PosUtils.holdcash, 0.001);
            assertEquals("0|1", row("select CnType,CashierId from PCounterOp order by Id desc"));
            String report = receive(printer);
            assertTrue(report, report.contains("Z REPORT") && report.contains("Held Orders (1)"));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(loginScreen().findViewById(R.id.sp_users).isEnabled());
    }

    private static String receive(ServerSocket printer) throws Exception {
        printer.setSoTimeout(15000);
        try (Socket s = printer.accept()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** Admin goes straight into the masters menu, which opens the five master screens; their Close returns to it. */
    @Test
    public void offlineMastersMenuOpensMasterScreensAndTheyReturn() throws Exception {
        offline();
        HomeActivity home = home(0, "123");
        Activity masters = press(home, "Masters");
        assertEquals(MastersActivity.class, masters.getClass());
        String[] buttons = {"Category", "Items", "KOT Printers", "Users", "Employees"};
        Class<?>[] screens = {CategoryMasterActivity.class, ItemMasterActivity.class, KotPrinterActivity.class,
                UserMangeActivity.class, EmployeeMasterActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = press(masters, buttons[i]);
            assertEquals(screens[i], screen.getClass());
            press(screen, "Close");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            masters = next(screen);
            assertEquals(buttons[i], MastersActivity.class, masters.getClass());
        }
        assertEquals(HomeActivity.class, press(masters, "Back").getClass());
    }

    @Test
    public void offlineMastersAskOtherUsersForAdminPassword() throws Exception {
        offline();
        SqliteOperations ops = new SqliteOperations(context());
        ops.insertAdmin();
        AcUserModel cashier = new AcUserModel();
        cashier.setUsername("Cashier");
        cashier.setPassword("456");
        ops.insertUsers(cashier);
        adminPassword();
    }

    @Test
    public void onlineMastersAskOtherUsersForAdminPassword() throws Exception {
        online();
        execute("insert into AcUser values (2,'Cashier','456',0)");
        adminPassword();
    }

    /** Another user's Masters asks for the admin password (user 1's): a wrong one shows the error, Admin's opens the menu. */
    private void adminPassword() throws Exception {
        HomeActivity home = home(1, "456");
        assertNull(press(home, "Masters"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.et_pass_alert);
        password.setText("456");
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals("Enter Valid Password", String.valueOf(password.getError()));
        assertNull(shadowOf(home).getNextStartedActivity());
        password.setText("123");
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(MastersActivity.class, next(home).getClass());
    }
}
