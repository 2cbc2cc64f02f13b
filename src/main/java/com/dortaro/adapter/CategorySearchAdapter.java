package com.dortaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortaro.model.CategoryModel;
import com.dortaro.posipos.R;

import java.util.ArrayList;

/**
 * Categories for the item screen's searchable spinner, one row per category showing its name.
 * Positions match the given list, which the screen indexes on selection. The layout argument is
 * not used: rows are row_name, and the text goes to textViewResourceId in it.
 */
public class CategorySearchAdapter extends BaseAdapter {

    Context context;
    int textViewResourceId;
    ArrayList<CategoryModel> categories;

    public CategorySearchAdapter(Context context, int resource, int textViewResourceId, ArrayList<CategoryModel> categories) {
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CategoryModel getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_name, parent, false);
        TextView name = (TextView) convertView.findViewById(textViewResourceId);
        name.setText(categories.get(position).getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
