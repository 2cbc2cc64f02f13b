/*
 * Holds two lists: names, the caller's full set, and suggestions, what the view shows. The
 * constructor starts suggestions as a copy of every name. Each filter pass builds a fresh list
 * from names on a worker thread, and publishResults swaps it in, so getCount, getItem and getView
 * read the latest result. Filtering never changes names itself.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dortaro.posipos.R;

import java.util.ArrayList;

/**
 * Suggestions for the master screens' AutoCompleteTextViews. The filter keeps the names that
 * contain the typed text, ignoring case; getItem returns the name. The layout argument is not
 * used: rows are row_name, and the text goes to textViewResourceId in it.
 */
public class CustomStringAdapter extends BaseAdapter implements Filterable {

    Context context;
    int textViewResourceId;
    /**
     * Full source list. Only the filter reads it.
     */
    ArrayList<String> names;
    /**
     * Current visible subset. Each publish replaces the whole list rather than editing it.
     */
    ArrayList<String> suggestions;

    public CustomStringAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> names) {
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.names = names;
        // A separate copy, so swapping in filter results never touches the caller's list.
        this.suggestions = new ArrayList<>(names);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_name, parent, false);
        TextView name = (TextView) convertView.findViewById(textViewResourceId);
        name.setText(suggestions.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter object on each call. It keeps no state of its own and reads the
        // adapter's fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<String> found = new ArrayList<>();
                // A null constraint becomes "", which every string contains, so clearing the text
                // shows every non-null name again. Example: typing "Ch" lowers to "ch", which
                // matches "Chicken" and "Peach".
                String typed = constraint == null ? "" : constraint.toString().toLowerCase();
                for (String n : names) {
                    // Null entries are skipped so toLowerCase cannot throw, and they never appear
                    // in suggestions.
                    if (n != null && n.toLowerCase().contains(typed))
                        found.add(n);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls publishResults on the UI thread, so the swap happens on the same
                // thread where getView reads the list.
                suggestions = (ArrayList<String>) results.values;
                // Zero matches report invalidation instead of a change; in both cases suggestions
                // already holds the new list.
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
    }
}
