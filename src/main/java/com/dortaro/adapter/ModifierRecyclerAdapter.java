/*
 * Lists modifiers as cards that the user toggles in and out of a selection held by this adapter
 * instance. Each bind shows the name with its raw amount and colours the card indigo if it is
 * selected or blue500 if not. Each tap is accepted only while PosUtils.tableid is not 0; it adds
 * or removes the bound modifier, points PosUtils.insertModifierList at the selection and rebinds
 * the row. Unlike KitchenNoteAdapter, the selection is not static, so a new adapter starts empty
 * while PosUtils may still hold an earlier instance's list.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.model.Modifiers;
import com.dortaro.posipos.R;
import com.dortaro.util.Operations;
import com.dortaro.util.PosUtils;

import java.util.ArrayList;

public class ModifierRecyclerAdapter extends RecyclerView.Adapter<ModifierRecyclerAdapter.MyViewHolder> {

    /**
     * Starts empty for each adapter and is the same object later stored in
     * PosUtils.insertModifierList, so edits made here show there without another assignment.
     */
    private ArrayList<Modifiers> selectedModifier = new ArrayList<>();
    private ArrayList<Modifiers> mod_list;
    Context context;

    OnDataChangeListener mOnDataChangeListener;

    public ModifierRecyclerAdapter(ArrayList<Modifiers> modlist , Context context) {
        mod_list = modlist;
        this.context=context;
    }

    @Override
    public ModifierRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                /*Inflate layout*/
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_modifier_list,parent, false);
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
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        public void bindDataWithViewHolder(final Modifiers modifier, final int currentPosition) {
            modifiersel = modifier;
            quantity = 0;
            String mod_mame = modifier.getModName();
            Double itemrate = modifier.getAmount();

            String modified_prodName = new Operations().toCamelCase(mod_mame);
            new Operations().getFirstWord(mod_mame);

            // The Double is appended in its toString form, so an amount of 12.0 shows as "12.0"
            // and a null Double as "null".
            tv_mod_name.setText(modified_prodName+" - "+itemrate);
            boolean selected = false;
            // Selection is tested with Modifiers.equals, and the highlight follows it.
            if(selectedModifier!=null && selectedModifier.contains(modifier)){
                 selected = true;
            }
            if(selected){
                cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.indigo));
            }else{
                cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.blue500));
            }

            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // currentPosition is the index captured at bind time, and a value of -1 skips
                    // the tap.
                    if (currentPosition != -1 ) {

                       if(PosUtils.tableid==0){
                           return;
                       }
                        // remove drops only the first equal entry, and add is guarded by this
                        // contains check, so taps never create duplicates.
                        if(selectedModifier.contains(modifier)){
                            selectedModifier.remove(modifier);
                            // The assignment is repeated in both branches so that PosUtils follows
                            // this adapter's list even after another adapter pointed it elsewhere.
                            // notifyItemChanged triggers the rebind that recolours the card.
                            PosUtils.insertModifierList = selectedModifier;
                            notifyItemChanged(currentPosition);
                        }else{
                            selectedModifier.add(modifier);
                            PosUtils.insertModifierList = selectedModifier;
                            notifyItemChanged(currentPosition);
                        }
                    }
                }
            });
        }
    }
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public interface OnDataChangeListener {
        public void onDataChanged(Modifiers bean);
    }
}
