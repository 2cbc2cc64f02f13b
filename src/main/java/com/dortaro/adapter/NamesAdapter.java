/*
 * Name filter over ProductModel objects. products is the caller's full list, and suggestions is
 * the current visible subset, which starts as a copy of all products. Each filter pass scans
 * products, builds a new list, and publishResults installs it; getCount, getItem, getItemId and
 * getView then read that list by position. Because getItem returns the model, a pick in an
 * AutoCompleteTextView hands the screen the product itself, while convertResultToString decides
 * what text goes in the box.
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

import com.dortaro.model.ProductModel;
import com.dortaro.posipos.R;

import java.util.ArrayList;

/**
 * Product search on the order screens. The filter keeps the products whose name contains the
 * typed text, ignoring case; getItem returns the ProductModel, which the screens add to the order.
 * The layout argument is not used: rows are row_name, and the text goes to textViewResourceId.
 */
public class NamesAdapter extends BaseAdapter implements Filterable {

    Context context;
    int textViewResourceId;
    ArrayList<ProductModel> products;
    /**
     * Replaced as a whole on each publish. Positions from the view index into this list, not into
     * products.
     */
    ArrayList<ProductModel> suggestions;

    public NamesAdapter(Context context, int resource, int textViewResourceId, ArrayList<ProductModel> products) {
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.products = products;
        // A separate copy, so swapping in filter results never alters the caller's list.
        this.suggestions = new ArrayList<>(products);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public ProductModel getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the product's own id rather than its position, so an item's id stays the same as
        // the filtered subset changes.
        return suggestions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_name, parent, false);
        TextView name = (TextView) convertView.findViewById(textViewResourceId);
        name.setText(suggestions.get(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<ProductModel> found = new ArrayList<>();
                // A null constraint becomes "", which every name contains, so an empty box lists
                // every product that has a name. Example: "piz" keeps "Pizza Margherita" and "Mini
                // Pizza" but not "Pasta".
                String typed = constraint == null ? "" : constraint.toString().toLowerCase();
                for (ProductModel pm : products) {
                    // Products with a null name are skipped, so toLowerCase cannot throw and such
                    // products are never suggested.
                    if (pm.getName() != null && pm.getName().toLowerCase().contains(typed))
                        found.add(pm);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering has finished on a worker thread.
                suggestions = (ArrayList<ProductModel>) results.values;
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }

            // A picked product puts its name in the search box, not the model's toString().
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The cast holds because the suggestion list holds only ProductModel objects.
                return ((ProductModel) resultValue).getName();
            }
        };
    }
}
