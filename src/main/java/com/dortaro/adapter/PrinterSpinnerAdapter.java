/*
 * Backs a Spinner with the caller's list of PPrinterModel, reusing row_name views. The closed
 * spinner and its dropdown use the same row, because getDropDownView passes straight to getView.
 * getItemId reports the printer's pID, so the spinner's selected id is the printer id, while
 * positions index the list.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortaro.model.PPrinterModel;
import com.dortaro.posipos.R;

import java.util.ArrayList;

/**
 * KOT printer spinner: one row per printer, showing its name. Positions match the given list.
 */
public class PrinterSpinnerAdapter extends BaseAdapter {

    Context context;
    ArrayList<PPrinterModel> printers;

    public PrinterSpinnerAdapter(Context context, ArrayList<PPrinterModel> printers) {
        this.context = context;
        this.printers = printers;
    }

    @Override
    public int getCount() {
        return printers.size();
    }

    @Override
    public PPrinterModel getItem(int position) {
        return printers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The printer's own id rather than its position, so Spinner's getSelectedItemId returns
        // this value.
        return printers.get(position).getpID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_name, parent, false);
        TextView name = (TextView) convertView.findViewById(R.id.lbl_name);
        name.setText(printers.get(position).getpName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list uses the same row as the closed spinner.
        return getView(position, convertView, parent);
    }
}
