package com.dortaro.posipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.dortaro.PosTestSupport;
import com.dortaro.util.PosUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: its navigation buttons and counter label, closing the counter, and the way into the masters. */
public class HomeTest extends PosTestSupport {

    /** Clicks the button with that text, as a tap does; returns the screen it opened, started, or null. */
    private static Activity press(Activity activity, String text) {
        shadowOf(activity).clearNextStartedActivities();
        clickText(activity, text);
        return next(activity);
    }

    @Test
    public void offlineNavigationButtonsOpenTheirScreens() throws Exception {
        offline();
        HomeActivity home = loginAsAdmin();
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
        HomeActivity home = loginAsAdmin();
        Button label = home.findViewById(R.id.bt_counterop);
        assertEquals("Close Counter", label.getText().toString());
        String session = row("select max(Id) from PCounterOp");
        String day = row("select DayOpenId from PCurrentday");
        execute("insert into PSalesMaster (InvNo,CCode,CounterOpId,DayOpenId,TotAmount,TotCash,TotCreditCard,Balance,Discount,TotVatAmt,HoldFlag)"
                + " values (1,1," + session + "," + day + ",16,10,5,0,1,0.5,0)");
        execute("insert into PSalesMaster (InvNo,CCode,CounterOpId,DayOpenId,TotAmount,HoldFlag) values (2,1," + session + "," + day + ",4,1)");
        ServerSocket printer = counterPrinter();
        click(home, R.id.bt_counterop);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(10, PosUtils.cash, 0.001);
        assertEquals(5, PosUtils.creditcard, 0.001);
        assertEquals(1, PosUtils.totDiscount, 0.001);
        assertEquals(0.5, PosUtils.totVatAmt, 0.001);
        assertEquals(1, PosUtils.holdcount);
        assertEquals(4, PosUtils.holdcash, 0.001);
        assertEquals("0|1", row("select CnType,CashierId from PCounterOp order by Id desc"));
        String report = receive(printer);
        assertTrue(report, report.contains("Z REPORT") && report.contains("Held Orders (1)"));
        assertStarted(MainActivity.class, home);
        assertTrue(home.isFinishing());
        assertTrue(loginScreen().findViewById(R.id.sp_users).isEnabled());
    }

    /** Admin goes straight into the masters menu, which opens the five master screens; their Close returns to it. */
    @Test
    public void offlineMastersMenuOpensMasterScreensAndTheyReturn() throws Exception {
        offline();
        HomeActivity home = loginAsAdmin();
        Activity masters = press(home, "Masters");
        assertEquals(MastersActivity.class, masters.getClass());
        String[] buttons = {"Category", "Items", "KOT Printers", "Users", "Employees"};
        Class<?>[] screens = {CategoryMasterActivity.class, ItemMasterActivity.class, KotPrinterActivity.class,
                UserMangeActivity.class, EmployeeMasterActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = press(masters, buttons[i]);
            assertEquals(screens[i], screen.getClass());
            press(screen, "CLOSE");
            pressDialogButton(AlertDialog.BUTTON_POSITIVE);
            masters = next(screen);
            assertEquals(buttons[i], MastersActivity.class, masters.getClass());
        }
        assertEquals(HomeActivity.class, press(masters, "Back").getClass());
    }

    @Test
    public void offlineMastersAskOtherUsersForAdminPassword() throws Exception {
        offline();
        addCashier();
        adminPassword();
    }

    @Test
    public void onlineMastersAskOtherUsersForAdminPassword() throws Exception {
        online();
        addCashier();
        adminPassword();
    }

    /** Another user's Masters asks for the admin password (user 1's): a wrong one shows the error, Admin's opens the menu. */
    private void adminPassword() throws Exception {
        HomeActivity home = loginAs(1, "456");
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
