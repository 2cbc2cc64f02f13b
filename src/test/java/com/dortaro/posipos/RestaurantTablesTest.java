package com.dortaro.posipos;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortaro.PosTestSupport;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The order screen's totals as the category page (ItemsPageFragment) keeps them, on a table
 * opened from the tables screen in single-device mode.
 */
public class RestaurantTablesTest extends PosTestSupport {

    /** A discount left above the lines after one is deleted is dropped; a return line's total is shown as it is. */
    @Test
    public void totalBelowZero() throws Exception {
        Activity order = order();
        addProduct(order, 0, 0);                               // Coffee 7.50
        addProduct(order, 1, 0);                               // Cake 4.00
        typeAndPressDone(order, R.id.tv_disc, "10");
        assertEquals("AED 1.50", text(order, R.id.tv_tamount));

        RecyclerView lines = order.findViewById(R.id.ordered_items);
        viewHolderAt(lines, 0).itemView.findViewById(R.id.bt_del).performClick();
        settle();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text(order, R.id.tv_disc));
        assertEquals("AED 4.00", text(order, R.id.tv_tamount));

        longClick(lines, 0, R.id.item_oty);
        type(order, R.id.et_newqty, "-1");
        click(order, R.id.bt_newqty);
        assertEquals("AED -4.00", text(order, R.id.tv_tamount));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Logged in as Admin offline, with Drinks (Coffee 7.50, Tea 5.00 with Sugar +1.00) and Food (Cake 4.00):
     * the order screen of the first, free table.
     */
    Activity order() throws Exception {
        offline();
        Activity home = loginAsAdmin();
        String item = "INSERT INTO PItemMaster(Id,Name,CategoryId,SellingPrice,Barcode,ColorId,arabicname) VALUES";
        execute("INSERT INTO PCategoryMaster(Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES(1,'Drinks','','',0,1)",
                "INSERT INTO PCategoryMaster(Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES(2,'Food','','',0,1)",
                item + "(1,'Coffee',1,7.5,'101',0,'')", item + "(2,'Tea',1,5,'102',0,'')", item + "(3,'Cake',2,4,'103',0,'')",
                "INSERT INTO pItemModifier(Barcode,ModName,Rate,ccode) VALUES('102','Sugar',1,1)");
        clickText(home, "Sales");
        Activity tables = next(home);
        clickRow(pageView((FragmentActivity) tables, R.id.table_viewpager).findViewById(R.id.table_recycler), 0);
        return next(tables);
    }

    /** Taps the product tile at pos on the category page. */
    static void addProduct(Activity order, int page, int pos) {
        ((ViewPager) order.findViewById(R.id.viewpager)).setCurrentItem(page);
        settle();
        clickCard(pageView((FragmentActivity) order, R.id.viewpager).findViewById(R.id.prod_recycler), pos);
    }

    static View pageView(FragmentActivity a, int pagerId) {
        ViewPager vp = a.findViewById(pagerId);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + vp.getCurrentItem());
        return f.getView();
    }
}
