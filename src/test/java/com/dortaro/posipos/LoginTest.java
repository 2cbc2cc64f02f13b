/*
 * Tests the login screen: choosing a user, refusing a wrong password, opening a counter session
 * and locking later logins to that cashier. It also covers two online failures: a session the
 * database refuses, and a device with no counter. Each test first sets the mode and the data, then
 * opens the login screen on that state.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
import android.widget.Spinner;

import com.dortaro.PosTestSupport;
import com.dortaro.util.PosUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends PosTestSupport {

    @Test
    public void offlineLoginOpensCounterAndGoesHome() throws Exception {
        offline();
        addCashier();
        login();
    }

    @Test
    public void onlineLoginOpensCounterAndGoesHome() throws Exception {
        online();
        addCashier();
        login();
    }

    /**
     * Users listed, a wrong password refused with the field's error, the second user logs in: a counter session
     * (PCounterOp CnType 1) for that cashier and Home; the next login screen is locked to that cashier.
     */
    private void login() throws Exception {
        MainActivity main = loginScreen();
        shadowOf(main).clearNextStartedActivities();
        Spinner users = main.findViewById(R.id.sp_users);
        // The two entries are Admin and the added cashier.
        assertEquals(2, users.getCount());
        assertTrue(users.isEnabled());
        users.setSelection(1);
        settle();
        type(main, R.id.et_password, "123");
        click(main, R.id.bt_login);
        // 123 is Admin's password, yet it is refused for the selected second user, so the password
        // is checked against the chosen user.
        assertError(main, R.id.et_password, "Invalid Passsword");
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.et_password, "456");
        click(main, R.id.bt_login);
        assertEquals(HomeActivity.class, next(main).getClass());
        // The newest PCounterOp row opens a session (CnType 1) for cashier 2.
        assertEquals("1|2", row("select CnType,CashierId from PCounterOp order by Id desc"));
        assertEquals("456", context().getSharedPreferences("UserDetails", 0).getString("uPass", ""));
        // The logged-in user's password and the admin's password are each kept in their own
        // preference file.
        assertEquals("123", context().getSharedPreferences("AdminDetails", 0).getString("uPass", ""));

        users = loginScreen().findViewById(R.id.sp_users);
        assertFalse(users.isEnabled());
        // With the session open, a fresh login screen keeps the spinner disabled on that cashier.
        assertEquals(1, users.getSelectedItemPosition());
    }

    /** Online, a counter session the server fails to store keeps the login screen and says why. */
    @Test
    public void onlineCounterOpenFailureStaysOnLogin() throws Exception {
        online();
        addCashier();
        // The added CHECK makes the insert of the new session row fail.
        execute("ALTER TABLE PCounterOp ADD CHECK (StartCash > 0)");
        MainActivity main = loginScreen();
        shadowOf(main).clearNextStartedActivities();
        ((Spinner) main.findViewById(R.id.sp_users)).setSelection(1);
        settle();
        type(main, R.id.et_password, "456");
        click(main, R.id.bt_login);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Instead of Home, the user gets a toast, and no session row is left.
        assertNull(row("select Id from PCounterOp"));
    }

    @Test
    public void onlineDeviceWithoutCounterIsBlocked() throws Exception {
        online();
        execute("delete from pcountermaster");
        // With no counter rows and counterId reset to 0, the device has no counter.
        PosUtils.counterId = 0;
        MainActivity main = loginScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry Counter Not Valid", shadowOf(dialog).getTitle().toString());
        assertEquals("Please Create a Counter and Try Again", shadowOf(dialog).getMessage().toString());
        assertNull(((Spinner) main.findViewById(R.id.sp_users)).getAdapter());
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        // No user list is loaded, and the dialog's only button closes the screen.
        assertTrue(main.isFinishing());
    }
}
