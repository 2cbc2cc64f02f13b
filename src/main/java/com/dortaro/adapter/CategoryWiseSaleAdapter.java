/*
 * Fills a sales report list with one card per category, showing its name, its room caption and its
 * total sales amount rounded to two decimals. The holder looks up its three text views once, and
 * each bind reads the model at the given position and writes straight into them.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.model.CategorySaleModel;
import com.dortaro.model.ItemSoldModel;
import com.dortaro.posipos.R;
import com.dortaro.util.CustomUtils;

import java.util.List;

public class CategoryWiseSaleAdapter extends RecyclerView.Adapter<CategoryWiseSaleAdapter.MyViewHolder>{


    private List<CategorySaleModel> categrysales;
    private Context context;
    OnDataChangeListener mOnDataChangeListener;

    /**
     * The list is kept by reference and never null-checked, so getItemCount needs a non-null list.
     */
    public  CategoryWiseSaleAdapter(Context context, List<CategorySaleModel> categrys) {

        this.context = context;
        this.categrysales = categrys;
    }

    @Override
    public CategoryWiseSaleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                /*Inflate layout*/
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_daily_reports,parent, false);
                /*Create MyViewHolder class object*/
        MyViewHolder holder = new MyViewHolder(v);
        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CategorySaleModel sm=categrysales.get(position);
        double cost=sm.getTotalsalesamt();

        // String concatenation turns a null name into the text "null" instead of throwing.
        holder.date.setText(""+ sm.getName());
        holder.day.setText(sm.getRoomcaption());
        // Rounding and formatting are left to CustomUtils.roundedstring with two places.
        holder.cost.setText((new CustomUtils().roundedstring(cost,2)));
    }

    @Override
    public int getItemCount() {
        return categrysales.size();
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
    public void setOnDataChangeListener(CategoryWiseSaleAdapter.OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
}
