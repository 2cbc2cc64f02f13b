/*
 * Checks the app's launch path under Robolectric: the permission request, the move to the licence
 * screen when no licence exists, the licence form's checks and send/resend cycle, and the switch
 * between single- and multiple-device mode. The licence test points the licence screen at the test
 * server through a system property, reads the stored request back over JDBC and clears the
 * property and stops the server in a finally block. The mode test reads the "serverType" and "SQL"
 * preferences after each step.
 */
package com.dortaro.posipos;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dortaro.PosTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: permissions, the licence check and request, the mode switch and the server settings. */
public class StartTest extends PosTestSupport {

    /**
     * Granted together before the permission result is delivered, so the app sees every permission
     * it asks for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void startAsksPermissionsThenWithoutLicenceOpensLicenceScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The request is answered as if the user granted it; with no licence stored, the start
        // screen moves to LicencerActivity and finishes itself.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertStarted(LicencerActivity.class, main);
        assertTrue(main.isFinishing());
        // On this path the user spinner never gets an adapter.
        assertNull(((Spinner) main.findViewById(R.id.sp_users)).getAdapter());
    }

    @Test
    public void licenceRequestIsCheckedSentResentAndStaysPending() throws Exception {
        online();
        // Points the licence screen at the test server; the property is cleared in the finally
        // block so later tests do not see it.
        System.setProperty("licence.port", String.valueOf(server.getPort()));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            LicencerActivity lic = start(LicencerActivity.class);
            String deviceId = text(lic, R.id.et_IMEI);
            assertEquals(DEVICE_ID, deviceId);

            EditText name = lic.findViewById(R.id.et_name);
            EditText address = lic.findViewById(R.id.et_address);
            EditText phone = lic.findViewById(R.id.et_phone);
            // Save checks fields in order, name, address, phone, and sets an error on the first
            // empty one.
            click(lic, R.id.bt_save);
            assertEquals("Enter Name", name.getError());
            name.setText("Cafe One");
            click(lic, R.id.bt_save);
            assertEquals("Enter Address", address.getError());
            address.setText("Main Street 1");
            click(lic, R.id.bt_save);
            assertEquals("Enter Phone no", phone.getError());
            phone.setText("0501111111");
            click(lic, R.id.bt_save);

            // Once sent, a message shows, the button reads Resend Request and the fields are
            // locked.
            Button send = lic.findViewById(R.id.bt_save);
            assertEquals(View.VISIBLE, lic.findViewById(R.id.tv_msg).getVisibility());
            assertEquals("Resend Request", send.getText().toString());
            assertFalse(name.isEnabled());
            assertEquals(deviceId, text(lic, R.id.et_IMEI));

            // The first Resend click only unlocks the fields; the next click sends again with the
            // changed phone.
            click(lic, R.id.bt_save);
            assertTrue(phone.isEnabled());
            phone.setText("0502222222");
            click(lic, R.id.bt_save);
            assertEquals("Resend Request", send.getText().toString());

            // Exactly one row exists: the resend updated the stored request instead of adding a
            // second, and it is not yet approved, so no activity is started.
            try (Connection con = DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + server.getPort()
                    + "/RestaurantPos;user=sa;password=")) {
                ResultSet rs = con.createStatement().executeQuery("select IMEI,ClientName,Phone,IsApproved from RestaurantPos");
                assertTrue(rs.next());
                assertEquals(deviceId, rs.getString(1));
                assertEquals("Cafe One", rs.getString(2));
                assertEquals("0502222222", rs.getString(3));
                assertFalse(rs.getBoolean(4));
                assertFalse(rs.next());
            }
            assertNull(shadowOf(lic).getNextStartedActivity());
        } finally {
            System.clearProperty("licence.port");
            // The licence screen's own connections are left as they are; stop the server here.
            server.stop();
            server = null;
        }
    }

    @Test
    public void modeSwitchWithoutSettingsOpensServerSettingsWhichSaveAndReturn() throws Exception {
        offline();
        SharedPreferences sql = context().getSharedPreferences("SQL", Context.MODE_PRIVATE);
        // Set beforehand to check that saving the server settings keeps it.
        sql.edit().putString("imPath", "http://10.0.0.5/images/").commit();
        MainActivity main = loginScreen();
        click(main, R.id.server_btn);
        assertEquals("Do you want to Change to Multiple Device Mode", answer());
        SharedPreferences mode = context().getSharedPreferences("serverType", Context.MODE_PRIVATE);
        assertTrue(mode.getBoolean("isOnline", false));

        DbCredentialsActivity settings = (DbCredentialsActivity) next(main);
        // The trailing space must be trimmed before the IP is stored.
        type(settings, R.id.edit_ip, "127.0.0.1 ");
        type(settings, R.id.edit_port, "1433");
        type(settings, R.id.edit_db, "POSCAFE");
        type(settings, R.id.edit_db_user, "sa");
        type(settings, R.id.edit_db_pass, "secret");
        // Called directly with a null view; it stores the fields, marks the settings connected,
        // starts MainActivity and finishes.
        settings.onDbSave(null);
        assertTrue(sql.getBoolean("connected", false));
        assertEquals("127.0.0.1", sql.getString("serverIp", ""));
        assertEquals("1433", sql.getString("portno", ""));
        assertEquals("POSCAFE", sql.getString("database", ""));
        assertEquals("sa", sql.getString("user", ""));
        assertEquals("secret", sql.getString("pass", ""));
        assertEquals("http://10.0.0.5/images/", sql.getString("imPath", ""));
        assertStarted(MainActivity.class, settings);
        assertTrue(settings.isFinishing());

        // A second press switches back to single-device mode.
        click(main, R.id.server_btn);
        assertEquals("Do you want to Change to Single Device Mode", answer());
        assertFalse(mode.getBoolean("isOnline", true));
    }
}
