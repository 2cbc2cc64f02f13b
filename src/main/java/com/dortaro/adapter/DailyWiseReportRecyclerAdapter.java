/*
 * Fills the daily report list with one card per sold item, showing the item name, the quantity
 * sold and the amount rounded to two decimals. The holder caches its text views once, and each
 * bind reads the model at the given position and writes into them. The views with date and day ids
 * carry the name and the quantity here.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.model.ItemSoldModel;
import com.dortaro.posipos.R;
import com.dortaro.util.CustomUtils;

import java.util.List;

public class DailyWiseReportRecyclerAdapter extends RecyclerView.Adapter<DailyWiseReportRecyclerAdapter.MyViewHolder>{


    private List<ItemSoldModel> dailyWiseReports;
    private Context context;
    OnDataChangeListener mOnDataChangeListener;

    /**
     * The list is kept by reference and never null-checked, so getItemCount needs a non-null list.
     */
    public  DailyWiseReportRecyclerAdapter(Context context, List<ItemSoldModel> dailyWiseReports) {

        this.context = context;
        this.dailyWiseReports = dailyWiseReports;
    }

    @Override
    public DailyWiseReportRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                /*Inflate layout*/
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_daily_reports,parent, false);
                /*Create MyViewHolder class object*/
        MyViewHolder holder = new MyViewHolder(v);
        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ItemSoldModel sm=dailyWiseReports.get(position);
        double cost=sm.getAmount();

        // Concatenating with an empty string turns the values into text, with a null name becoming
        // "null". It also keeps a numeric quantity from reaching setText(int), which reads an int
        // as a string resource id.
        holder.date.setText(""+ sm.getItemName());
        holder.day.setText(""+ sm.getQuantity());
        holder.cost.setText((new CustomUtils().roundedstring(sm.getAmount(),2)));
    }

    @Override
    public int getItemCount() {
        return dailyWiseReports.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        public TextView date;
        public TextView cost;
        public TextView day;


        MyViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cardView);
            date = (TextView)itemView.findViewById(R.id.tv_date_rep);
            cost=(TextView)itemView.findViewById(R.id.tv_amt_rep);
            day=(TextView)itemView.findViewById(R.id.tv_day);

        }
    }
    public interface OnDataChangeListener {
        public void onDataChanged(ItemSoldModel im);
    }
    public void setOnDataChangeListener(DailyWiseReportRecyclerAdapter.OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
}
