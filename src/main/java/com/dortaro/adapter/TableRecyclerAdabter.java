/*
 * Shows the tables of a room as a grid whose cell background reflects each table's state, and
 * hands the tapped TableModel to one registered listener. A tap first writes the table's id and
 * room caption into the static PosUtils.tableid and PosUtils.roomCaption, then calls the listener,
 * so the listener and any code reading those fields afterwards see the tapped table. Each holder
 * keeps the model it last bound, and its single click handler reads that field when tapped.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortaro.model.TableModel;
import com.dortaro.posipos.R;
import com.dortaro.util.PosUtils;

import java.util.ArrayList;

public class TableRecyclerAdabter extends RecyclerView.Adapter<TableRecyclerAdabter.MyViewHolder> {


    private ArrayList<TableModel> table_List;
    private int mSelectedItemPosition = -1;
    private int mSelectedItemProduct = -1;
    OnDataChangeListener mOnDataChangeListener;

    Context context;

    /**
     * Holds the caller's list itself, so changes to it show only after the adapter is notified.
     */
    public TableRecyclerAdabter(ArrayList<TableModel> table_List, Context context) {
        this.table_List = table_List;
        this.context=context;
    }

    @Override
    public TableRecyclerAdabter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_recycler_row, parent, false);
        TableRecyclerAdabter.MyViewHolder holder = new TableRecyclerAdabter.MyViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(TableRecyclerAdabter.MyViewHolder holder, int position) {
        holder.bindDataWithViewHolder(table_List.get(position), position);
    }

    @Override
    public int getItemCount() {
        return (null != table_List ? table_List.size() : 0);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cv;
        public TextView tv_tablecaption;
        public LinearLayout ll_tablerow;
        private  TableModel table = null;
        private int quantity = 0;

        MyViewHolder(View itemView) {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cardView);
            tv_tablecaption = (TextView) itemView.findViewById(R.id.tv_tablecaption);
            ll_tablerow = (LinearLayout) itemView.findViewById(R.id.ll_tablerow);

            // Set once per holder instead of once per bind. This works because the handler reads
            // the table field at tap time, and each bind overwrites that field.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The shared fields are written before the listener runs, so code the listener
                    // triggers already finds the new table id and caption.
                    PosUtils.tableid=table.getTableId();
                    PosUtils.roomCaption=table.getRoomCaption();

                    if (mOnDataChangeListener != null) {
                        mOnDataChangeListener.onDataChanged(table);
                    }

                }
            });

        }

        public void bindDataWithViewHolder(TableModel tableModel, final int currentPosition) {

            // The checks run in order, so a reset number of 1 wins over the hold flag. For
            // example, resetNo 1 with hold set draws the printed background, while resetNo 0 with
            // hold set and sub-table number 2 draws the multi background.
            this.table = tableModel;
            if(table.getResetNo()==1)
            {
                ll_tablerow.setBackground(ContextCompat.getDrawable(context, R.drawable.dine_table_printed));
                tv_tablecaption.setText(table.getTablecaption());

            }
            else if(table.isHoldFlag())
            {
            // Only a sub-table number of exactly 1 picks the single background; any other value,
            // including 0, picks the multi one.
            if(table.getTableSubNo()==1)
            {
                ll_tablerow.setBackground(ContextCompat.getDrawable(context, R.drawable.dine_table_single));
                tv_tablecaption.setText(table.getTablecaption());
            }
            else{
                ll_tablerow.setBackground(ContextCompat.getDrawable(context, R.drawable.dine_table_multi));
                tv_tablecaption.setText(table.getTablecaption());


            }
            }
            else {
                ll_tablerow.setBackground(ContextCompat.getDrawable(context, R.drawable.dine_table_green));
                tv_tablecaption.setText(tableModel.getTablecaption());

            }



        }
    }


    public interface OnDataChangeListener {

        public void onDataChanged(TableModel tableModel);
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }


}
