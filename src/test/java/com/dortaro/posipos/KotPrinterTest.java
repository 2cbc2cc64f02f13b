/*
 * Tests the KOT printer screen in both modes, plus its switch to Bluetooth printing. printers()
 * takes one network printer through add, duplicate refusal, edit, update and delete, and checks
 * the PPrinter row and the next id shown after each step. bluetoothModeSavesThePairedPrinter pairs
 * one fake device through Robolectric's Bluetooth shadows. It then flips the print mode both ways
 * and checks the preference files and button states that follow.
 */
package com.dortaro.posipos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KotPrinterTest extends MastersTestSupport {

    @Test
    public void offlineAddEditUpdateDelete() throws Exception {
        offline();
        printers();
    }

    @Test
    public void onlineAddEditUpdateDelete() throws Exception {
        online();
        printers();
    }

    /** Next id after the "counter" printer, add, duplicate name refused, pick, update, delete. */
    private void printers() throws Exception {
        KotPrinterActivity kot = master("onKot");
        // The id field is prefilled with the next free printerId: 1 here, and 2 after the save.
        assertEquals("1", text(kot, R.id.et_pid));
        type(kot, R.id.et_printername, "kitchen");
        type(kot, R.id.et_prinerIp, "127.0.0.1");
        type(kot, R.id.et_prinerPort, "9101");
        click(kot, R.id.bt_save);
        assertEquals("Printer Added Successfully", answer());
        assertEquals("1|127.0.0.1|9101", row("select printerId, printerIP, printerPort from PPrinter where printerName = 'kitchen'"));
        assertEquals("2", text(kot, R.id.et_pid));

        type(kot, R.id.et_printername, "kitchen");
        click(kot, R.id.bt_save);
        // The same name is refused again even though the other fields still hold the saved values.
        assertEquals("Printer name already exist", answer());

        click(kot, R.id.bt_edit);
        pick(kot, R.id.auto_printer_name, "kitchen");
        // Picking by name loads the stored id and port into the form.
        assertEquals("1", text(kot, R.id.et_pid));
        assertEquals("9101", text(kot, R.id.et_prinerPort));
        type(kot, R.id.et_printername, "grill");
        type(kot, R.id.et_prinerPort, "9105");
        click(kot, R.id.bt_save);
        assertEquals("Printer Updated Successfully", answer());
        // The update keeps printerId 1 and changes only the name and port.
        assertEquals("1|grill|9105", row("select printerId, printerName, printerPort from PPrinter where printerId = 1"));

        pick(kot, R.id.auto_printer_name, "grill");
        click(kot, R.id.bt_del);
        // The first dialog is the delete prompt being accepted; the second one carries the result.
        answer();
        assertEquals("Printer Deleted Successfully", answer());
        assertNull(row("select printerName from PPrinter where printerId = 1"));
    }

    /** The print-mode switch, and in Bluetooth mode the paired printer picked from the list is saved. */
    @Test
    public void bluetoothModeSavesThePairedPrinter() throws Exception {
        offline();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BlueKOT");
        shadowOf(adapter).setEnabled(true);
        // Set before the screen opens, so the list shown later holds exactly this one device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        KotPrinterActivity kot = master("onKot");
        SharedPreferences type = kot.getSharedPreferences("serverType", 0);
        Button bt = kot.findViewById(R.id.bt_bt);
        // The Bluetooth button is hidden while the screen is in IP mode.
        assertEquals(View.GONE, bt.getVisibility());

        click(kot, R.id.server_btn);
        assertEquals("Do you want to Change to Bluetooth Printing Mode", answer());
        assertTrue(type.getBoolean("isBluetooth", false));
        assertEquals(View.VISIBLE, bt.getVisibility());
        // After the confirm, isBluetooth is stored as true, the Bluetooth button shows and saving
        // an IP printer is turned off.
        assertFalse(kot.findViewById(R.id.bt_save).isEnabled());
        assertEquals("Add Bluetooth Printer", bt.getText().toString());

        click(kot, R.id.bt_bt);
        ListView list = kot.findViewById(R.id.lv_blutooth);
        assertEquals(1, list.getCount());
        // Tapping the single entry saves its name, with PSaved set to true, in the Qprinter
        // preferences.
        list.performItemClick(null, 0, 0);
        assertEquals("Printer Added Successfully", answer());
        SharedPreferences q = kot.getSharedPreferences("Qprinter", 0);
        assertEquals("BlueKOT", q.getString("PName", null));
        assertTrue(q.getBoolean("PSaved", false));
        assertEquals("Change Bluetooth Printer", bt.getText().toString());

        click(kot, R.id.server_btn);
        assertEquals("Do you want to Change to IP Printing Mode", answer());
        assertFalse(type.getBoolean("isBluetooth", true));
        // Switching back stores isBluetooth as false and enables saving again.
        assertTrue(kot.findViewById(R.id.bt_save).isEnabled());
    }
}
