/*
 * Binds each AddressModel in the given list to a row_address row through MyViewHolder, and hands
 * the tapped row's model to whichever listener setOnDataChangeListener last stored. The adapter
 * keeps the caller's list itself, not a copy, so the row count and contents follow that list, and
 * the caller must notify the adapter after changing it for the screen to update.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.model.AddressModel;
import com.dortaro.posipos.R;

import java.util.ArrayList;

/**
 * Lists delivery customers (name, address, phone). Tapping a row reports its AddressModel through
 * OnDataChangeListener.
 */
public class AddressRecyclerAdapter extends RecyclerView.Adapter<AddressRecyclerAdapter.MyViewHolder> {

    Context context;
    /**
     * Backing list shared with the caller. getItemCount and onBindViewHolder both read it by
     * position.
     */
    ArrayList<AddressModel> addresses;
    /**
     * Null until setOnDataChangeListener is called. onClick checks it at tap time, so a listener
     * set after rows were bound still receives their taps.
     */
    OnDataChangeListener mOnDataChangeListener;

    public interface OnDataChangeListener {
        void onDataChanged(AddressModel am);
    }

    public AddressRecyclerAdapter(Context context, ArrayList<AddressModel> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name, tv_address, tv_phone;

        /**
         * Looks up the three text views once per inflated row, so binding only has to set text.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are built for it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the click listener below captures the model bound at this moment; when the
        // holder is recycled, the next bind gives it a new listener with its own model.
        final AddressModel am = addresses.get(position);
        holder.tv_name.setText(am.getName());
        holder.tv_address.setText(am.getAddr());
        holder.tv_phone.setText(am.getPhone());

        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener is registered.
                if (mOnDataChangeListener != null)
                    mOnDataChangeListener.onDataChanged(am);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Must match the list's size, or binding a position past the end throws
        // IndexOutOfBoundsException.
        return addresses.size();
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
}
