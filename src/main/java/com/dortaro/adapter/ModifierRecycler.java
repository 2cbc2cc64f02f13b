/*
 * Shows modifiers as cards with a camel-cased name and a price rounded to two decimals, and
 * reports a long-pressed modifier to a registered listener. Plain taps on the card or row do
 * nothing. The long-press handler is replaced on each bind and captures the modifier bound at that
 * moment.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.model.Modifiers;
import com.dortaro.posipos.R;
import com.dortaro.util.CustomUtils;
import com.dortaro.util.Operations;

import java.util.ArrayList;

public class ModifierRecycler extends RecyclerView.Adapter<ModifierRecycler.MyViewHolder> {

    private ArrayList<Modifiers> mod_list;
    Context context;

    OnDataChangeListener mOnDataChangeListener;

    /**
     * The list is kept by reference, and a null list shows zero rows through getItemCount.
     */
    public ModifierRecycler(ArrayList<Modifiers> modlist , Context context) {
        mod_list = modlist;
        this.context=context;
    }

    @Override
    public ModifierRecycler.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                /*Inflate layout*/
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_modifier_view,parent, false);
                /*Create MyViewHolder class object*/
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bindDataWithViewHolder(mod_list.get(position), position);

    }

    @Override
    public int getItemCount() {
        return mod_list !=null? mod_list.size():0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cv;
        public TextView tv_mod_name;
        public TextView tv_Price;
        private Modifiers modifiersel = null;
        private int quantity = 0;

        MyViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cardView);
            tv_mod_name = (TextView) itemView.findViewById(R.id.tv_modifier);
            tv_Price = (TextView) itemView.findViewById(R.id.tv_Price);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        public void bindDataWithViewHolder(final Modifiers modifier, int currentPosition) {
            modifiersel = modifier;
            quantity = 0;
            // If getAmount yields null, the doubleValue call below throws during bind.
            String mod_mame = modifier.getModName();
            Double itemrate = modifier.getAmount();

            String modified_prodName = new Operations().toCamelCase(mod_mame);
            new Operations().getFirstWord(mod_mame);

            tv_mod_name.setText(modified_prodName);
            // CustomUtils.roundedstring formats the price to two decimal places, while
            // ModifierRecyclerAdapter shows the raw Double text.
            tv_Price.setText((new CustomUtils().roundedstring(itemrate.doubleValue(),2)));
            // Returning true consumes the long press only when a listener is set; with none, false
            // tells Android the event was not handled.
            cv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(mOnDataChangeListener!=null){
                        mOnDataChangeListener.onDataChanged(modifier);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
    /**
     * The listener can be set or replaced at any time. Each long press reads this field when it
     * fires, so rows already bound use the new listener.
     */
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public interface OnDataChangeListener {
        public void onDataChanged(Modifiers bean);
    }
}
