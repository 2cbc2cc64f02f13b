/*
 * Same pattern with AcUserModel: getItem gives the user object, getItemId gives its id, and each
 * row shows only the user name in lbl_name. The list is the caller's, held by reference, and
 * positions shown by the spinner are indexes into it.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortaro.model.AcUserModel;
import com.dortaro.posipos.R;

import java.util.ArrayList;

/**
 * Login user spinner: one row per user, showing the user name. Positions match the given list.
 */
public class UserSpinnerAdapter extends BaseAdapter {

    Context context;
    ArrayList<AcUserModel> users;

    public UserSpinnerAdapter(Context context, ArrayList<AcUserModel> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public AcUserModel getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user's id rather than the position, so the spinner's selected id is the user's key.
        return users.get(position).getUseriD();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_name, parent, false);
        TextView name = (TextView) convertView.findViewById(R.id.lbl_name);
        name.setText(users.get(position).getUsername());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown rows look the same as the closed spinner.
        return getView(position, convertView, parent);
    }
}
