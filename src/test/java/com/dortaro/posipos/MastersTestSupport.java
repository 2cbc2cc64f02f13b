package com.dortaro.posipos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.dortaro.PosTestSupport;

import org.robolectric.util.ReflectionHelpers;

/**
 * The master screens as the app reaches them: login (Admin/123), Home, Masters, then the menu's button;
 * and the search boxes the master tests pick from.
 */
abstract class MastersTestSupport extends PosTestSupport {

    /** Logs in and opens Home's Masters: user 1 goes straight in. */
    protected MastersActivity masters() throws Exception {
        HomeActivity home = loginAsAdmin();
        home.onMasters(null);
        return (MastersActivity) next(home);
    }

    /** The screen a masters menu button opens. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(MastersActivity masters, String button) throws Exception {
        MastersActivity.class.getMethod(button, View.class).invoke(masters, (View) null);
        return (T) next(masters);
    }

    protected <T extends Activity> T master(String button) throws Exception {
        return open(masters(), button);
    }

    /** Types into a search box and picks the suggestion with that text, as a tap on it does. */
    protected static void pick(Activity a, int id, String name) {
        AutoCompleteTextView auto = a.findViewById(id);
        auto.requestFocus();
        auto.setText(name.substring(0, 2));
        settle();
        auto.showDropDown();
        ListView list = ReflectionHelpers.<ListPopupWindow>getField(auto, "mPopup").getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    /** The first view of that class under root. */
    protected static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root))
            return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), cls);
            if (found != null)
                return found;
        }
        return null;
    }
}
