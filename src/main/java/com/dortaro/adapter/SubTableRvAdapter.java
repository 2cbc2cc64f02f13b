/*
 * Shows the sub-table numbers of one table as a grid of tappable cells and reports taps to one
 * registered listener. Each number in the shown list is drawn with one background if it also
 * appears in the selection list and with another if it does not. On a tap, the listener gets three
 * values: the table id read from the shared PosUtils.tableid at that moment, the tapped sub-table
 * number, and a 1/0 flag for whether the cell was drawn as selected. That static field therefore
 * has to be set before taps are expected.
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

import com.dortaro.posipos.R;
import com.dortaro.util.PosUtils;

import java.util.ArrayList;

public class SubTableRvAdapter extends RecyclerView.Adapter<SubTableRvAdapter.MyViewHolder> {


    private ArrayList<Integer> table_List;
    private ArrayList<Integer> table_sel;
    private int mSelectedItemPosition = -1;
    private int mSelectedItemProduct = -1;
    OnDataChangeListener mOnDataChangeListener;

    Context context;

    /**
     * Keeps the caller's two lists themselves rather than copies, so edits to them appear only
     * after the caller notifies the adapter.
     */
    public SubTableRvAdapter(Context context, ArrayList<Integer> table_List,ArrayList<Integer> tableselected) {
        this.table_List = table_List;
        this.table_sel=tableselected;
        this.context=context;
    }

    @Override
    public SubTableRvAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_table_recycler_row, parent, false);
        SubTableRvAdapter.MyViewHolder holder = new SubTableRvAdapter.MyViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(SubTableRvAdapter.MyViewHolder holder, int position) {
        holder.bindDataWithViewHolder(table_List.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty grid instead of failing.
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
        private  int  table = 0;
        private int quantity = 0;

        MyViewHolder(View itemView) {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cardView);
            tv_tablecaption = (TextView) itemView.findViewById(R.id.tv_tablecaption);
            ll_tablerow = (LinearLayout) itemView.findViewById(R.id.ll_tablerow);
        }

        public void bindDataWithViewHolder(Integer subTableNo, final int currentPosition) {

            this.table = subTableNo;
            int tsel=0;
            int selected=0;
            // contains compares with Integer.equals, so a number counts as selected by value; for
            // example, 3 in the selection list marks the cell showing 3.
            if (table_sel.contains(subTableNo))
            {
                tsel=subTableNo;
            }
            if(tsel == table) {

                ll_tablerow.setBackground(ContextCompat.getDrawable(context, R.drawable.dine_table_single));
                tv_tablecaption.setText(String.valueOf(table));
                selected = 1;
            }
            else{
                ll_tablerow.setBackground(ContextCompat.getDrawable(context, R.drawable.dine_table_green));
                tv_tablecaption.setText(String.valueOf(table));


            }

          // The flag is captured at bind time, so a tap reports the state as last drawn. If the
          // selection list changes without a rebind, the reported flag still reflects the old
          // drawing.
          final int selectedForClick = selected;
 // Each bind sets a new listener that replaces the previous one, so a recycled row never reports
 // the number it showed before.
 itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDataChangeListener != null) {
                        mOnDataChangeListener.onDataChanged(PosUtils.tableid,table, selectedForClick);
                    }

                }
            });

        }
    }


    public interface OnDataChangeListener {

        public void onDataChanged(int tableId,int tableSubNo,int selected);
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }


}
