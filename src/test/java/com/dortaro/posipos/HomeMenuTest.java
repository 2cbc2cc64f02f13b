/*
 * Drives HomeActivity's options menu and buttons under Robolectric, mostly in offline mode. home()
 * logs in as admin with external storage mounted, menu() opens a menu item and returns its dialog,
 * ok() fills the password field and confirms, and sdcard() and prefs() reach the files and
 * SharedPreferences the screens write. The tests cover the config seeded on first start, manual
 * backup and restore through FileChooser, item import from Products.xls, the VAT settings, logout,
 * the alarm-driven backup's pruning of old copies, and the pending payments button in both storage
 * modes.
 */
package com.dortaro.posipos;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.dortaro.PosTestSupport;
import com.dortaro.fragments.FileChooser;
import com.dortaro.util.BackUpManager;
import com.dortaro.util.PosUtils;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity's menu, its first offline start, the automatic backup and the pending payments button. */
public class HomeMenuTest extends PosTestSupport {

    /** The menu's password, as HomeActivity has it. */
    private static final String ADMIN = "<ADMIN_PASSWORD>";

    /** Home as the app reaches it, storage mounted: the login screen, Admin's password, Login. */
    private HomeActivity home() throws Exception {
        // Storage must report mounted, since backups and the import read and write under posipos/
        // on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // After login the loop below drains the started-activity queue, so later
        // getNextStartedActivity() calls see only what the test itself triggered.
        HomeActivity home = loginAsAdmin();
        while (shadowOf(home).getNextStartedActivity() != null) ; // its storage permission requests
        return home;
    }

    /**
     * Resolves a path inside the app's posipos folder on external storage; an empty path gives the
     * folder itself.
     */
    private static File sdcard(String path) {
        return new File(Environment.getExternalStorageDirectory(), "posipos/" + path);
    }

    /**
     * Clicks the menu item, lets queued work run, then returns whichever dialog opened last.
     */
    private static Dialog menu(HomeActivity home, int item) {
        shadowOf(home).clickMenuItem(item);
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types the password into a custom_alert / content_vat dialog and presses OK. */
    private static void ok(Dialog d, String pass) {
        ((EditText) d.findViewById(R.id.et_pass_alert)).setText(pass);
        // Settling after the click lets the dialog's work, including any activity start or
        // database change, finish before the asserts.
        d.findViewById(R.id.bt_ok).performClick();
        settle();
    }

    /**
     * Private SharedPreferences file of that name, as the screens under test write them.
     */
    private SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void firstOfflineStartRunsSchemaAssetOnceAndReadsConfig() throws Exception {
        offline();
        // Starts at 5 so that reading back 2 proves the first start overwrote roundoff from its
        // config.
        PosUtils.roundoff = 5;
        home();
        assertTrue(prefs("synch").getBoolean("issynch", false));
        // The first start seeds three rooms, 8 tables in room 1, 4 in room 2, table 500 in room 3
        // and a counter printer.
        assertEquals("3", row("select count(*) from PRoom where RmCaption in ('Dine I','Delivery','TakeAway')"));
        assertEquals("8", row("select count(*) from PTable where RoomId = 1"));
        assertEquals("4", row("select count(*) from PTable where RoomId = 2"));
        assertEquals("1", row("select count(*) from PTable where Tableid = 500 and RoomId = 3"));
        assertEquals("1", row("select count(*) from PPrinter where printerName = 'counter' and printerIP = '127.0.0.1' and printerPort = 9100"));
        assertEquals("Green Garden Restaurant", prefs("compnyDetails").getString("cName", null));
        assertEquals("AED", prefs("compnyDetails").getString("currency", null));
        assertEquals(2, PosUtils.roundoff);

        // Room 3 is removed and Home is started again; it stays gone, so the seeding runs only on
        // the first start.
        execute("delete from PRoom where RoomId = 3");
        start(HomeActivity.class);
        assertEquals("0", row("select count(*) from PRoom where RoomId = 3"));
    }

    @Test
    public void backupNowThenRestoreThroughFileChooser() throws Exception {
        offline();
        HomeActivity home = home();
        menu(home, R.id.action_backup);
        // The positive button backs up now, and an empty password is accepted for that.
        ok(pressDialogButton(AlertDialog.BUTTON_POSITIVE), "");
        assertEquals("Back Up Database Successful", dialogMessage());
        String[] copies = sdcard("database").list();
        assertEquals(1, copies.length);
        // Exactly one copy, named R_iPOS_ followed by six numeric groups joined by underscores,
        // with a .db suffix.
        assertTrue(copies[0], copies[0].matches("R_iPOS_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.db"));

        // A row added after the backup; its absence after restore shows the older copy replaced
        // the live database.
        execute("INSERT INTO PCategoryMaster (Id, Name, showinmenu) VALUES (99, 'AFTER BACKUP', 1)");
        assertEquals("1", row("select count(*) from PCategoryMaster where Id = 99"));
        menu(home, R.id.action_backup);
        // The negative button starts a restore, which needs the admin password.
        Dialog restore = pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        ok(restore, "123");
        assertEquals("Enter Valid Password", ((EditText) restore.findViewById(R.id.et_pass_alert)).getError().toString());
        // A wrong password shows the error and does not open the file chooser.
        assertNull(shadowOf(home).getNextStartedActivity());
        ok(restore, ADMIN);
        Intent pick = shadowOf(home).getNextStartedActivity();
        FileChooser chooser = (FileChooser) start(pick);
        ListView files = chooser.findViewById(R.id.lv_files);
        // Scans the chooser's list for the backup's file name to find its position to click.
        int row = 0;
        while (!copies[0].equals(files.getAdapter().getItem(row))) row++;
        files.performItemClick(null, row, row);
        assertEquals(copies[0], shadowOf(chooser).getResultIntent().getStringExtra("GetFileName"));
        // Hands the chooser's result back to Home as if the picker had returned on its own.
        shadowOf(home).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settle();
        assertEquals("Database Restore Success", dialogMessage());
        assertEquals("0", row("select count(*) from PCategoryMaster where Id = 99"));

        // A file name without .db is rejected with a toast naming its extension.
        shadowOf(home).receiveResult(pick, FileChooser.RESULT_OK,
                new Intent().putExtra("GetFileName", "Products.xls").putExtra("GetPath", sdcard("").getPath()));
        assertEquals("Invalid File : .xls", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importItemsFromProductsXls() throws Exception {
        offline();
        HomeActivity home = home();
        // DRINKS already exists as category 1 and TEA as item 100 with barcode 100, so the sheet's
        // duplicates can be checked.
        execute("INSERT INTO PCategoryMaster (Id, Name, showinmenu) VALUES (1, 'DRINKS', 1)");
        execute("INSERT INTO PItemMaster (Id, Name, CategoryId, SellingPrice, CostPrice, Barcode, ColorId) VALUES (100, 'TEA', 1, 3, 1, '100', 0)");
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet();
        // The header row, then COFFEE in existing DRINKS, BURGER in new FOOD with printer 1, TEA
        // repeating a name, and GREEN TEA repeating barcode 100.
        Object[][] rows = {{"Barcode", "Name", "Short", "Arabic", "Cost", "Price", "Category", "Printer"},
                {101, "COFFEE", "CF", "قهوة", 2, 5, "DRINKS", 0},
                {102, "BURGER", "BG", "برجر", 6, 15, "FOOD", 1},
                {103, "TEA", "TE", "شاي", 1, 3, "DRINKS", 0},
                {100, "GREEN TEA", "GT", "شاي", 1, 4, "SNACKS", 0}};
        for (int r = 0; r < rows.length; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < 8; c++) {
                Object v = rows[r][c];
                // Integers go in as numeric cells and everything else as text, matching how a
                // spreadsheet would hold them.
                if (v instanceof Integer) row.createCell(c).setCellValue((Integer) v);
                else row.createCell(c).setCellValue((String) v);
            }
        }
        try (FileOutputStream out = new FileOutputStream(sdcard("Products.xls"))) {
            book.write(out);
        }

        Dialog d = menu(home, R.id.action_import);
        // A wrong password leaves the item table untouched at its single TEA row.
        ok(d, "wrong");
        assertEquals("Enter Valid Password", ((EditText) d.findViewById(R.id.et_pass_alert)).getError().toString());
        assertEquals("1", row("select count(*) from PItemMaster"));
        ok(d, ADMIN);
        assertEquals("1", row("select count(*) from PItemMaster where Id = 101 and Name = 'COFFEE' and ShortName = 'CF'"
                + " and CategoryId = 1 and CostPrice = 2 and SellingPrice = 5 and Barcode = '101' and ColorId = 0 and arabicname = 'قهوة'"));
        // BURGER's unknown category FOOD is created as id 2 with showinmenu 1, and its printer
        // column lands in ColorId.
        assertEquals("1", row("select count(*) from PItemMaster i join PCategoryMaster c on c.Id = i.CategoryId"
                + " where i.Name = 'BURGER' and c.Name = 'FOOD' and c.Id = 2 and c.showinmenu = 1 and i.ColorId = 1"));
        // Three items in all: TEA, COFFEE and BURGER; the repeated name and the repeated barcode
        // are both skipped.
        assertEquals("3", row("select count(*) from PItemMaster"));
        assertEquals("1", row("select count(*) from PItemMaster where Name = 'TEA'"));
    }

    @Test
    public void vatSwitchAndPercentSavedThenLogout() throws Exception {
        offline();
        HomeActivity home = home();
        Dialog d = menu(home, R.id.action_vat);
        Switch vat = d.findViewById(R.id.vat_enabler);
        EditText percent = d.findViewById(R.id.et_vat);
        assertFalse(vat.isChecked());
        // The percent field stays hidden until the switch is turned on.
        assertEquals(View.INVISIBLE, percent.getVisibility());
        vat.setChecked(true);
        assertEquals(View.VISIBLE, percent.getVisibility());
        ok(d, ADMIN);
        // Confirming with the switch on and no percent shows an error on the percent field instead
        // of saving.
        assertNotNull(percent.getError());
        percent.setText("15");
        ok(d, "wrong");
        assertNotNull(((EditText) d.findViewById(R.id.et_pass_alert)).getError());
        // A wrong password saves nothing, so the vat file has no key yet.
        assertFalse(prefs("vat").contains("vat_enabled"));
        ok(d, ADMIN);
        assertTrue(prefs("vat").getBoolean("vat_enabled", false));
        assertEquals(15, prefs("vat").getInt("vat_percent", 0));

        d = menu(home, R.id.action_vat);
        vat = d.findViewById(R.id.vat_enabler);
        // Reopening the dialog shows the saved state.
        assertTrue(vat.isChecked());
        vat.setChecked(false);
        ok(d, ADMIN);
        assertFalse(prefs("vat").getBoolean("vat_enabled", true));
        // After switching off and saving, vat_percent reads 5 rather than the 15 saved before.
        assertEquals(5, prefs("vat").getInt("vat_percent", 0));

        menu(home, R.id.action_logout);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Logout confirmed returns to MainActivity and finishes Home.
        assertStarted(MainActivity.class, home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void alarmBackupKeepsNewestTen() throws Exception {
        offline();
        home();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        // Home schedules an alarm whose PendingIntent targets BackUpManager.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(BackUpManager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        File dir = sdcard("database");
        dir.mkdirs();
        // Twelve old copies, each one minute newer than the last, so their age order is i.
        for (int i = 0; i < 12; i++) {
            File old = new File(dir, "R_iPOS_" + (10 + i) + "_01_2020_10_00_00.db");
            old.createNewFile();
            old.setLastModified(1577872800000L + i * 60000L);
        }
        // Firing the alarm writes one new backup and prunes; 9 newest old copies plus the new one
        // make 10, so i = 0, 1, 2 are removed.
        alarm.operation.send();
        settle();
        List<String> kept = Arrays.asList(dir.list());
        assertEquals(10, kept.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(i >= 3, kept.contains("R_iPOS_" + (10 + i) + "_01_2020_10_00_00.db"));
        }
    }

    @Test
    public void pendingPaymentsOffline() throws Exception {
        offline();
        // Offline the delivery table is 21 and the order's day is the open day from PCurrentday.
        pendingPayments(21, "(SELECT DayOpenId FROM PCurrentday WHERE Status = 1)");
    }

    @Test
    public void pendingPaymentsOnline() throws Exception {
        online();
        // Online the delivery table is 5 and the day id is plainly 1.
        pendingPayments(5, "1");
    }

    /** Pending Payments: the message while no delivery order is held, then the pending payments screen. */
    private void pendingPayments(int deliveryTable, String day) throws Exception {
        HomeActivity home = home();
        click(home, R.id.bt_pending);
        // With no held order the button only shows a message and starts nothing.
        assertEquals("No Pending Payments", dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        execute("INSERT INTO Pnationality (id, name) VALUES (7, 'RAVI')");
        // A held order at the delivery table for the current day, with delivery man 7, is what the
        // button counts as pending.
        execute("INSERT INTO PSalesMaster (InvNo, CCode, HoldFlag, DayOpenId, TableNo, Delivery, Name, PhoneNo, Address, TotAmount)"
                + " VALUES (1, 1, 1, " + day + ", " + deliveryTable + ", 7, 'ANNA', '5550101', '3 Hill Road', 20)");
        click(home, R.id.bt_pending);
        PendingDeliveryPaymentsActivity pending = (PendingDeliveryPaymentsActivity) next(home);
        assertEquals(1, ((RecyclerView) pending.findViewById(R.id.rv_customers)).getAdapter().getItemCount());
    }
}
