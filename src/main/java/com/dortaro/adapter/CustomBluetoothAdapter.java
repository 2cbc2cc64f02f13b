/*
 * Serves the caller's BluetoothDevice list to a list view, reusing a row_name view when one is
 * passed back and filling its lbl_name text. The list is held by reference, so changes the caller
 * makes show once the adapter is notified.
 */
package com.dortaro.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortaro.posipos.R;

import java.util.ArrayList;

/**
 * Paired Bluetooth devices, one row each with the device name over its address. Positions match
 * the given list.
 */
public class CustomBluetoothAdapter extends BaseAdapter {

    Context context;
    ArrayList<BluetoothDevice> devices;

    public CustomBluetoothAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, since devices are not given a numeric key here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_name, parent, false);
        TextView name = (TextView) convertView.findViewById(R.id.lbl_name);
        BluetoothDevice device = devices.get(position);
        // Puts both values in one TextView, split by a line break. A device whose getName()
        // returns null shows the text "null" on the first line.
        name.setText(device.getName() + "\n" + device.getAddress());
        return convertView;
    }
}
