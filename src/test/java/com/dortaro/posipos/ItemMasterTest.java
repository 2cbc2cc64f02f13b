/*
 * Drives the item master screen against seeded categories and printers, in offline and online
 * modes. itemScreen logs in through the masters menu, inserts three categories and two printers,
 * then opens the screen. items() takes one item through add, edit, modifier removal, update and
 * delete, and checks the PItemMaster and pItemModifier rows after each step. refusals() walks the
 * save and modifier checks in the order the screen reports them. Each step relies on the database
 * and form state that the step before it left.
 */
package com.dortaro.posipos;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ItemMasterTest extends MastersTestSupport {

    @Test
    public void offlineAddEditUpdateDelete() throws Exception {
        offline();
        items();
    }

    @Test
    public void onlineAddEditUpdateDelete() throws Exception {
        online();
        items();
    }

    /** A menu category, a hidden one, a kitchen printer beside "counter", then the Items screen. */
    private ItemMasterActivity itemScreen() throws Exception {
        MastersActivity masters = masters();
        execute("INSERT INTO PCategoryMaster (Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES (1,'HIDDEN','','',0,0)",
                "INSERT INTO PCategoryMaster (Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES (2,'SOFT','','',0,1)",
                "INSERT INTO PCategoryMaster (Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES (3,'HOT','','',0,1)",
                "INSERT INTO PPrinter (printerId,printerIP,printerPort,printerName) VALUES (1,'127.0.0.1',9101,'bar')",
                "INSERT INTO PPrinter (printerId,printerIP,printerPort,printerName) VALUES (2,'127.0.0.1',9102,'kitchen')");
        // Calls the menu's onItems handler by reflection and returns the activity it started.
        return open(masters, "onItems");
    }

    private void items() throws Exception {
        ItemMasterActivity item = itemScreen();
        Spinner cat = item.findViewById(R.id.sp_cat), kot = item.findViewById(R.id.sp_kot);
        // HIDDEN has showinmenu 0 and is left out, so only SOFT and HOT are offered; the printer
        // spinner shows both printer rows.
        assertEquals(2, cat.getCount());
        assertEquals(2, kot.getCount());
        type(item, R.id.et_item_name, "Lemon tea");
        type(item, R.id.et_cost_price, "1.25");
        type(item, R.id.et_selling_price, "2.5");
        cat.performClick();
        // The category spinner offers its choices in a dialog; position 1 of SOFT, HOT is HOT,
        // which is saved below as CategoryId 3.
        ListView found = first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        found.performItemClick(null, 1, 1);
        // Position 1 of the printer spinner is printerId 2, which the save stores as the item's
        // ColorId.
        kot.setSelection(1);
        settle();
        // Called directly, as the modifier button would, to show the modifier form before anything
        // is added to it.
        item.onViewModform(null);
        modifier(item, "Honey", "0.5");
        modifier(item, "Ginger", "0.75");
        click(item, R.id.bt_save);
        assertEquals("Item Added Successfully", answer());
        // The name is stored upper-cased, CategoryId 3 and ColorId 2 come from the picks above,
        // and the prices are stored as typed.
        assertEquals("LEMON TEA|3|2|2.5|1.25", row("select Name, CategoryId, ColorId, SellingPrice, CostPrice from PItemMaster"));
        String barcode = row("select Barcode from PItemMaster");
        // Modifiers are tied to the item by its generated barcode, so they are counted by that
        // value.
        assertEquals("2", row("select count(*) from pItemModifier where Barcode = '" + barcode + "'"));

        click(item, R.id.bt_edit);
        pick(item, R.id.auto_item_name, "LEMON TEA");
        assertEquals("LEMON TEA", text(item, R.id.et_item_name));
        // Reloaded prices come back with two decimals, so 2.5 shows as 2.50.
        assertEquals("2.50", text(item, R.id.et_selling_price));
        assertEquals("HOT", ((com.dortaro.model.CategoryModel) cat.getSelectedItem()).getName());
        assertEquals(1, kot.getSelectedItemPosition());
        RecyclerView mods = item.findViewById(R.id.mod_recycler);
        assertEquals(2, mods.getAdapter().getItemCount());
        // Long-pressing the first card (Honey) and accepting the prompt removes that modifier from
        // the table at once, before any save.
        longClick(mods, 0, R.id.cardView);
        answer();
        assertEquals(1, mods.getAdapter().getItemCount());
        assertEquals("Ginger", row("select ModName from pItemModifier where Barcode = '" + barcode + "'"));

        type(item, R.id.et_selling_price, "3.5");
        click(item, R.id.bt_save);
        assertEquals("Item Updated Successfully", answer());
        assertEquals("LEMON TEA|3.5", row("select Name, SellingPrice from PItemMaster"));

        pick(item, R.id.auto_item_name, "LEMON TEA");
        click(item, R.id.bt_del);
        answer();
        // Deleting the item also removes its remaining modifier row.
        assertNull(row("select Name from PItemMaster"));
        assertNull(row("select ModName from pItemModifier"));
    }

    /** Empty fields, a price of only ".", selling below cost, and modifier amounts outside 0-9999 (or ".") or without a description. */
    @Test
    public void refusals() throws Exception {
        offline();
        ItemMasterActivity item = itemScreen();
        click(item, R.id.bt_save);
        assertError(item, R.id.et_item_name, "Enter Item Name");
        type(item, R.id.et_item_name, "Lemon tea");
        click(item, R.id.bt_save);
        assertError(item, R.id.et_selling_price, "Enter Selling Price");
        type(item, R.id.et_selling_price, "2");
        click(item, R.id.bt_save);
        assertError(item, R.id.et_cost_price, "Enter Cost Price");
        type(item, R.id.et_cost_price, ".");
        click(item, R.id.bt_save);
        // With selling 2 and cost ".", the error lands on the cost field.
        assertError(item, R.id.et_cost_price, "Enter a valid Price");
        type(item, R.id.et_selling_price, ".");
        click(item, R.id.bt_save);
        // Now both fields are ".", and the selling field is the one flagged, so selling is checked
        // before cost.
        assertError(item, R.id.et_selling_price, "Enter a valid Price");
        type(item, R.id.et_selling_price, "2");
        type(item, R.id.et_cost_price, "3");
        click(item, R.id.bt_save);
        // Both prices parse now, and selling 2 below cost 3 is refused; none of these attempts
        // wrote a row.
        assertError(item, R.id.et_selling_price, "Selling Price Cannot be less than Cost Price");
        assertNull(row("select Name from PItemMaster"));

        item.onViewModform(null);
        modifier(item, "Honey", "");
        assertError(item, R.id.et_rate, "Enter Amount");
        modifier(item, "Honey", "0");
        // Zero is refused as invalid, and so is a lone decimal point.
        assertError(item, R.id.et_rate, "Enter a valid Amount");
        modifier(item, "Honey", ".");
        assertError(item, R.id.et_rate, "Enter a valid Amount");
        modifier(item, "", "1");
        // A valid rate with an empty name is refused on the name field.
        assertError(item, R.id.et_mod_name, "Please Add Description");
        // No modifier was accepted, so the list stays hidden.
        assertEquals(android.view.View.GONE, item.findViewById(R.id.ll_modlist).getVisibility());
    }

    /**
     * Fills the modifier form and calls the add handler directly, as the add button would.
     */
    private static void modifier(ItemMasterActivity item, String name, String rate) {
        type(item, R.id.et_mod_name, name);
        type(item, R.id.et_rate, rate);
        item.onAddModtolist(null);
    }
}
