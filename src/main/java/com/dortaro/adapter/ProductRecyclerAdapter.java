/*
 * Shows the products of a category as cards, each with its camel-cased name and its selling price
 * prefixed by the store's currency. When PosUtils.tableid is nonzero, tapping a card passes its
 * product to the OnDataChangeListener. When tableid is 0, the tap opens StoreTablesActivity
 * instead and the product is not reported.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.model.ProductModel;
import com.dortaro.posipos.R;
import com.dortaro.posipos.StoreTablesActivity;
import com.dortaro.util.CustomUtils;
import com.dortaro.util.Operations;
import com.dortaro.util.PosUtils;

import java.util.ArrayList;

/**
 * Adapter class for product recyclerview
 */
public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.MyViewHolder> {

    Context context;
    private int mSelectedItemProduct = -1;
    private ArrayList<ProductModel> prod_List;
    /**
     * Holds the product from the most recent bind, whichever row that was.
     */
    ProductModel pros;


    public interface OnDataChangeListener {
        void onDataChanged(ProductModel product);
    }

    OnDataChangeListener mOnDataChangeListener;

    public ProductRecyclerAdapter(ArrayList<ProductModel> proList, Context context) {

        this.prod_List = proList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView prod_name;
        public TextView tv_Price;
        CardView cv;

        /**
         * Per-row copy of the bound product; quantity is reset to 0 on every bind.
         */
        private ProductModel product = null;
        private int quantity = 0;

        MyViewHolder(View itemView) {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cardView);
            prod_name = (TextView) itemView.findViewById(R.id.prod_name);
            tv_Price = (TextView) itemView.findViewById(R.id.tv_price);


            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                }
            });

        }

        /**
         * Runs on every bind, so the card listener is replaced each time and captures the product
         * from this call.
         */
        public void bindDataWithViewHolder(ProductModel product, int currentPosition) {
            this.product = product;
            final int p = currentPosition;
            pros = product;
            quantity = 0;

            String product_mame = product.getName();
            String modified_prodName = new Operations().toCamelCase(product_mame);
            new Operations().getFirstWord(product_mame);
            prod_name.setText(modified_prodName);

            // The currency code comes from the "compnyDetails" preferences, with AED as the
            // default, followed by a space.
            SharedPreferences cuprefs = context.getSharedPreferences("compnyDetails",
                    Context.MODE_PRIVATE);
            String currency = cuprefs.getString("currency", "AED") + " ";

            // getSellingPrice returns a String that is parsed here; a null or non-numeric value
            // throws and stops the bind.
            tv_Price.setText(currency
                    + new CustomUtils().roundedstring(Double.parseDouble(product.getSellingPrice()), 2));


            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (p != -1) {
                        // With tableid 0 the product is not reported, and the tables screen opens
                        // instead.
                        if (PosUtils.tableid != 0) {
                            if (mOnDataChangeListener != null) {
                                mOnDataChangeListener.onDataChanged(product);
                            }
                        } else {

                            Intent intent = new Intent(context, StoreTablesActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);

                        }
                    }


                }
            });


        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_products_entry, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.cv.setClickable(true);

        holder.bindDataWithViewHolder(prod_List.get(position), position);

    }

    @Override
    public int getItemCount() {
        return (null != prod_List ? prod_List.size() : 0);

        //  0 means "no items"
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
}
