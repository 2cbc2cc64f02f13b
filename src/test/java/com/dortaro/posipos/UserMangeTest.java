/*
 * Drives the user-management screen through its save, update, delete, clear and close buttons, and
 * checks each outcome by the message shown and by rows read back from AcUser. The same users()
 * sequence runs once after offline() and once after online(). In a run where server is set, it
 * also reads pcashiermaster. The steps depend on their order: the duplicate save, the update and
 * the delete all need the row that the first save created.
 */
package com.dortaro.posipos;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UserMangeTest extends MastersTestSupport {

    @Test
    public void offlineAddEditUpdateDelete() throws Exception {
        offline();
        users();
    }

    /** Online the cashier views read AcUser, so the user added here is one the login can check. */
    @Test
    public void onlineAddEditUpdateDelete() throws Exception {
        online();
        users();
    }

    /** Add (password confirmed), duplicate refused, pick (the current password is typed, not shown), new password, delete, clear, close. */
    private void users() throws Exception {
        UserMangeActivity user = master("onUsers");
        form(user, "Waiter", "pw1", "pw1");
        click(user, R.id.bt_save);
        assertEquals("User Added Successfully", answer());
        // The expected text joins the two selected columns with '|'. The new user must get UserID
        // 2, because a seeded user already holds UserID 1 (refusals() reads that user's password
        // there).
        assertEquals("2|pw1", row("select UserID, Password from AcUser where UserName = 'Waiter'"));
        if (server != null)
            assertEquals("pw1", row("select PassWord from pcashiermaster where EmployeeId = 2"));

        // The second save uses the same name with a different password. It must be refused by name
        // alone, so the stored password stays pw1, which the update below types as the current
        // one.
        form(user, "Waiter", "pw9", "pw9");
        click(user, R.id.bt_save);
        assertEquals("User Already exist", answer());

        click(user, R.id.bt_edit);
        pick(user, R.id.auto_u_name, "Waiter");
        assertEquals("Waiter", text(user, R.id.et_username));
        // Picking a user fills in the name but leaves the current-password box empty, so the test
        // types the old password itself before saving.
        assertEquals("", text(user, R.id.et_cur_password));
        type(user, R.id.et_cur_password, "pw1");
        form(user, "Waiter", "pw2", "pw2");
        click(user, R.id.bt_save);
        assertEquals("User details Updated Successfully", answer());
        assertEquals("pw2", row("select Password from AcUser where UserName = 'Waiter'"));

        pick(user, R.id.auto_u_name, "Waiter");
        click(user, R.id.bt_del);
        // Delete shows two messages in turn, and only the second one, the result, is checked.
        answer();
        assertEquals("User Deletion was successful", answer());
        assertNull(row("select UserID from AcUser where UserName = 'Waiter'"));

        type(user, R.id.et_username, "x");
        click(user, R.id.bt_clear);
        // Clear goes through its confirmation message, and afterwards the username field must be
        // empty again.
        assertEquals("Are you Sure to Clear All", answer());
        assertEquals("", text(user, R.id.et_username));
        click(user, R.id.bt_close);
        answer();
        assertEquals(MastersActivity.class, next(user).getClass());
    }

    /** Empty form, passwords that differ, and a wrong current password on update. */
    @Test
    public void refusals() throws Exception {
        offline();
        UserMangeActivity user = master("onUsers");
        click(user, R.id.bt_save);
        assertEquals("Fields Cannot Be Empty", ShadowToast.getTextOfLatestToast());
        form(user, "Waiter", "pw1", "pw2");
        click(user, R.id.bt_save);
        // Mismatched passwords are refused with an error on the password field rather than a
        // toast, and no AcUser row may be written.
        assertError(user, R.id.et_u_password, "Passwords Should Match");
        assertNull(row("select UserID from AcUser where UserName = 'Waiter'"));

        click(user, R.id.bt_edit);
        pick(user, R.id.auto_u_name, "Admin");
        type(user, R.id.et_cur_password, "999");
        form(user, "Admin", "456", "456");
        click(user, R.id.bt_save);
        assertError(user, R.id.et_cur_password, "Incorrect Password");
        // A wrong current password must leave Admin's stored password at its seeded 123, so the
        // refused update wrote nothing.
        assertEquals("123", row("select Password from AcUser where UserID = 1"));
    }

    /**
     * Fills the name, password and confirmation in that order and leaves the current-password box
     * to the caller.
     */
    private static void form(UserMangeActivity user, String name, String pass, String confirm) {
        type(user, R.id.et_username, name);
        type(user, R.id.et_u_password, pass);
        type(user, R.id.et_conf_password, confirm);
    }
}
