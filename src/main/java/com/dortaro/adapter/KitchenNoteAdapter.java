/*
 * Lists kitchen note strings as cards that toggle in and out of a selection shared across the app.
 * The selection is a static list, so every instance of the adapter reads and changes the same
 * notes, and PosUtils.insertKitchenList is pointed at that same list after each change. Binding
 * camel-cases the note for display and colours the card by membership, and taps do nothing while
 * PosUtils.tableid is 0. Adding a note happens at once, while removing one needs a confirming
 * dialog; either way the row is rebound and the listener receives the live list.
 */
package com.dortaro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.posipos.R;
import com.dortaro.util.Operations;
import com.dortaro.util.PosUtils;

import java.util.ArrayList;

public class KitchenNoteAdapter extends RecyclerView.Adapter<KitchenNoteAdapter.MyViewHolder> {


    private ArrayList<String> mod_list;
    Context context;

    OnDataChangeListener mOnDataChangeListener;
    /**
     * Because it is static, it outlives any adapter instance and starts from whatever an earlier
     * screen left in it. Membership uses String.equals, so two cards with the same text are
     * selected together.
     */
    public static ArrayList<String> selectedModifier = new ArrayList<>();

    public KitchenNoteAdapter(ArrayList<String> modlist , Context context) {
        mod_list = modlist;
        this.context=context;
    }

    @Override
    public KitchenNoteAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
        private String modifiersel = null;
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

        public void bindDataWithViewHolder(final String modifier, final int currentPosition) {
            modifiersel = modifier;

            quantity = 0;
            String mod_mame = modifier;


            String modified_prodName = new Operations().toCamelCase(mod_mame);
            new Operations().getFirstWord(mod_mame);

            tv_mod_name.setText(modified_prodName);
            // Indigo marks a note found in the shared selection and blue500 one that is not. The
            // colour is set again on each bind because holders are recycled.
            String selectedNote = "";
            if(selectedModifier!=null && selectedModifier.contains(modifier)){
                selectedNote = modifier;
            }
            if(selectedNote.equals(modifier)){
                cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.indigo));
            }else{
                cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.blue500));
            }

            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentPosition != -1 ) {

                       // The table is checked when the card is tapped, not when it is bound, so
                       // cards keep showing their highlights while changes are blocked.
                       if(PosUtils.tableid==0){
                           return;
                       }
                        if(selectedModifier.contains(modifier)){
                              // Removal waits for the user: the dialog's positive button does the
                              // work, so nothing changes until yes is pressed.
                              AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                              alertDialog.setTitle("Remove Kitchen Note");
                              alertDialog.setMessage("Are you sure  remove kitchen note");
                              alertDialog.setPositiveButton("yes",
                                      new DialogInterface.OnClickListener() {
                                          public void onClick(DialogInterface dialog,int which) {
                                              // remove drops the first equal string. The PosUtils
                                              // assignment stores the same list object, and
                                              // notifyItemChanged rebinds the row so its colour
                                              // returns to blue500.
                                              selectedModifier.remove(modifier);
                                              PosUtils.insertKitchenList =selectedModifier;
                                              notifyItemChanged(currentPosition);
                                              if(mOnDataChangeListener!=null )
                                                  mOnDataChangeListener.onDataChanged(selectedModifier);
                                          }
                                      });
                              // NO only closes the dialog and leaves the selection as it was.
                              alertDialog.setNegativeButton("NO",
                                      new DialogInterface.OnClickListener() {
                                          public void onClick(DialogInterface dialog, int which) {

                                          }
                                      });

                              alertDialog.show();

                           }else{
                               // The contains check above keeps this path from adding a duplicate
                               // note.
                               selectedModifier.add(modifier);
                               PosUtils.insertKitchenList =selectedModifier;
                              notifyItemChanged(currentPosition);
                               // The listener gets the shared list itself, so any change it makes
                               // reaches the selection too.
                               if(mOnDataChangeListener!=null )
                                   mOnDataChangeListener.onDataChanged(selectedModifier);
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
        public void onDataChanged(ArrayList<String> notes);
    }
}
