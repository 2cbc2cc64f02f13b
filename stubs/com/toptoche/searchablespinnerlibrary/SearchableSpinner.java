// Stand-in for the SearchableSpinner library (com.toptoche.searchablespinnerlibrary), which no
// registry here serves. Written from this app's callers; it holds only what the app uses.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A Spinner whose click opens a dialog listing its entries with a search box; picking an entry
 * selects it in the spinner (so OnItemSelectedListener fires as usual).
 */
public class SearchableSpinner extends Spinner {

    private String mTitle;
    private String mPositiveButton;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPositiveButton(String text) {
        mPositiveButton = text;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null)
            return super.performClick();

        final ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            labels.add(labelOf(adapter, i));

        // shown.get(row) is the spinner position of the dialog's row.
        final ArrayList<Integer> shown = new ArrayList<>();
        final ArrayAdapter<String> rows = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());

        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(getContext());
        search.setSingleLine(true);
        search.setHint("Search");
        ListView list = new ListView(getContext());
        list.setAdapter(rows);
        box.addView(search);
        box.addView(list);
        filter(labels, "", shown, rows);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(mTitle)
                .setView(box)
                .setPositiveButton(mPositiveButton, null)
                .create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(labels, s.toString(), shown, rows);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(shown.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    private static void filter(ArrayList<String> labels, String query, ArrayList<Integer> shown, ArrayAdapter<String> rows) {
        String q = query.trim().toLowerCase();
        shown.clear();
        rows.clear();
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).toLowerCase().contains(q)) {
                shown.add(i);
                rows.add(labels.get(i));
            }
        }
    }

    /**
     * The entry's text: the item itself when it is text, else the first text in its spinner view.
     */
    private String labelOf(SpinnerAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof CharSequence)
            return item.toString();
        String text = textIn(adapter.getView(position, null, this));
        return text != null ? text : String.valueOf(item);
    }

    private static String textIn(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = textIn(g.getChildAt(i));
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
