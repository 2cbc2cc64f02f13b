/*
 * Shows a list of categories as tappable cards and hands the tapped category to a single
 * registered listener. Each row is bound through its view holder, which camel-cases the category
 * name for display, paints the card a random colour and installs a click handler that looks the
 * category up again by its bound position. The list is held by reference, so the caller's edits
 * appear once the RecyclerView is notified.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.model.CategoryModel;
import com.dortaro.posipos.R;
import com.dortaro.util.Operations;

import java.util.ArrayList;
import java.util.Random;

public class CategoryRecylerAdapter extends RecyclerView.Adapter<CategoryRecylerAdapter.MyViewHolder>{

    private int mSelectedItemProduct = -1;
    OnDataChangeListener mOnDataChangeListener;

    private ArrayList<CategoryModel> cat_List;
    /**
     * Overwritten on every bind, so it holds whichever category was bound last, not the one that
     * was tapped.
     */
    CategoryModel cat;
    Context context;
    int[] androidColors ;

    public CategoryRecylerAdapter(ArrayList<CategoryModel> cat_list , Context context) {
        cat_List = cat_list;
        this.context=context;
        androidColors= context.getResources().getIntArray(R.array.androidcolors);
    }

    @Override
    public CategoryRecylerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                /*Inflate layout*/
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cat_entry,parent, false);
                /*Create MyViewHolder class object*/
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.cv.setClickable(true);
        // The position is captured here and stays fixed in the card's click handler until the row
        // is bound again.
        holder.bindDataWithViewHolder(cat_List.get(position), position);

    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return cat_List !=null? cat_List.size():0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cv;
        public TextView cat_name;
        private CategoryModel catmodel = null;
        private int quantity = 0;

        MyViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cardView);
            cat_name = (TextView)itemView.findViewById(R.id.prod_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        public void bindDataWithViewHolder(CategoryModel cm, final int currentPosition) {
            catmodel = cm;
            cat = cm;
            quantity = 0;

            // A new Random on each bind gives an opaque colour with every channel in 0..255, so a
            // card changes colour whenever it is rebound, for example after scrolling.
            Random rnd = new Random();
           int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            cv.setCardBackgroundColor(color);
            String categoryName = cm.getName();
            String modifiedCategoryName = new Operations().toCamelCase(categoryName);
            new Operations().getFirstWord(categoryName);

            cat_name.setText(modifiedCategoryName);


            // The listener is replaced on each bind, so a recycled card never fires for the row it
            // showed before.
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentPosition != -1 && mOnDataChangeListener != null) {

                        // The entry is read from the shared list and its id is overwritten with
                        // the row index, so tapping the third row sends a model whose id is 2, and
                        // that change stays in the caller's list.
                        CategoryModel ccm=cat_List.get(currentPosition);
                        ccm.setId(currentPosition);
                        mOnDataChangeListener.onDataChanged(ccm);

                    }
                }
            });
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public interface OnDataChangeListener {
        public void onDataChanged(CategoryModel cm);
    }
}
