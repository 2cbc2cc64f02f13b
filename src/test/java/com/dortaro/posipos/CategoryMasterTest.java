/*
 * Exercises the category master screen from both storage modes: offlineAddEditUpdateDelete and
 * onlineAddEditUpdateDelete pick a mode, then run the same categories scenario against it. That
 * scenario drives CategoryMasterActivity through its buttons, reads back the dialog text with
 * answer(), and checks PCategoryMaster rows with row(), so each step depends on the state left by
 * the one before. The delete step also inserts and removes a PItemMaster row to switch the in-use
 * rule on and off.
 */
package com.dortaro.posipos;

import android.widget.RadioButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CategoryMasterTest extends MastersTestSupport {

    /**
     * Offline and online variants share one scenario, so every assertion in categories() must hold
     * for both.
     */
    @Test
    public void offlineAddEditUpdateDelete() throws Exception {
        offline();
        categories();
    }

    @Test
    public void onlineAddEditUpdateDelete() throws Exception {
        online();
        categories();
    }

    /**
     * Add (upper-cased), duplicate refused, edit/pick/update, delete refused while an item uses the
     * category. Show in menu follows the radio shown, also where the code sets it (clear, pick).
     */
    private void categories() throws Exception {
        CategoryMasterActivity cat = master("onCategory");
        // On an empty table the form offers id 1; after a save it moves on to the next free id, 2.
        assertEquals("1", text(cat, R.id.et_cat_Id));
        type(cat, R.id.et_cat_name, "drinks");
        click(cat, R.id.radio_no);
        click(cat, R.id.bt_save);
        assertEquals("Category Saved Successfully", answer());
        // "drinks" with the No radio is stored upper-cased with showinmenu 0.
        assertEquals("DRINKS|0", row("select Name, showinmenu from PCategoryMaster where Id = 1"));
        assertEquals("2", text(cat, R.id.et_cat_Id));

        // "Drinks" clashes with the stored "DRINKS", so the duplicate check ignores case.
        type(cat, R.id.et_cat_name, "Drinks");
        click(cat, R.id.bt_save);
        assertEquals("Category  Already Exist", answer());
        // The radio was not touched here, yet FOOD is stored with 1, so the form's default after a
        // save is Yes.
        type(cat, R.id.et_cat_name, "food");
        click(cat, R.id.bt_save);
        // Reads and discards the success dialog so the next answer() sees only later messages.
        answer();
        assertEquals("FOOD|1", row("select Name, showinmenu from PCategoryMaster where Id = 2"));

        click(cat, R.id.bt_edit);
        pick(cat, R.id.auto_cat_name, "FOOD");
        assertTrue(radio(cat, R.id.radio_yes));
        type(cat, R.id.et_cat_name, "meals");
        click(cat, R.id.bt_save);
        assertEquals("Category Updated Successfully", answer());
        assertEquals("MEALS|1", row("select Name, showinmenu from PCategoryMaster where Id = 2"));
        pick(cat, R.id.auto_cat_name, "DRINKS");
        assertTrue(radio(cat, R.id.radio_no));
        click(cat, R.id.radio_yes);
        click(cat, R.id.bt_save);
        answer();
        assertEquals("DRINKS|1", row("select Name, showinmenu from PCategoryMaster where Id = 1"));

        // An item pointing at category 1 is what makes the delete below refuse.
        execute("INSERT INTO PItemMaster (Id, Name, CategoryId, Barcode) VALUES (1, 'COLA', 1, '1')");
        pick(cat, R.id.auto_cat_name, "DRINKS");
        click(cat, R.id.bt_del);
        // Delete asks first; this answer() handles that prompt and the next one reads the outcome.
        answer();
        assertEquals("Sorry Category Cannot be Deleted", answer());
        execute("DELETE FROM PItemMaster");
        // DRINKS is picked again before the second delete instead of relying on the form state
        // left by the refusal.
        pick(cat, R.id.auto_cat_name, "DRINKS");
        click(cat, R.id.bt_del);
        answer();
        assertEquals("Category Deleted Successfully", answer());
        assertNull(row("select Id from PCategoryMaster where Id = 1"));
    }

    @Test
    public void emptyNameRefused() throws Exception {
        offline();
        CategoryMasterActivity cat = master("onCategory");
        click(cat, R.id.bt_save);
        assertError(cat, R.id.et_cat_name, "Enter Category");
        // Only the field error is shown and no row is written.
        assertNull(row("select Id from PCategoryMaster"));
    }

    /**
     * True when the RadioButton with that id is checked on the category screen.
     */
    private static boolean radio(CategoryMasterActivity cat, int id) {
        return ((RadioButton) cat.findViewById(id)).isChecked();
    }
}
