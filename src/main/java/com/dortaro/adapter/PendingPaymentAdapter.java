/*
 * Lists pending delivery payments, each showing the invoice number, customer name, address, phone,
 * deliverer and total amount. A click on a row's checkbox hands that row's DeliveryPayment to the
 * OnDataChangeListener, which is how the hosting screen learns which invoices are picked.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortaro.model.DeliveryPayment;
import com.dortaro.posipos.R;
import com.dortaro.util.CustomUtils;

import java.util.ArrayList;

public class PendingPaymentAdapter extends RecyclerView.Adapter<PendingPaymentAdapter.MyViewHolder> {

    Context context;
    ArrayList<DeliveryPayment> pendingPayments;
    /**
     * Stays null until setOnDataChangeListener is called; the checkbox click checks for null
     * first.
     */
    OnDataChangeListener mOnDataChangeListener;
    DeliveryPayment dm;

    public interface OnDataChangeListener {
        /**
         * Receives the payment of the row whose checkbox was clicked; the checked state is not
         * passed along.
         */
        void onDataChanged(DeliveryPayment deliveryPayment);
    }


    public PendingPaymentAdapter(Context context, ArrayList<DeliveryPayment> pendingPayments) {
        this.context = context;
        this.pendingPayments = pendingPayments;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        public TextView tv_invno, tv_name, tv_address, tv_phone, tv_del_by, totamt;
        public CheckBox invselect;

        MyViewHolder(View itemView) {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cardView);
            invselect = (CheckBox) itemView.findViewById(R.id.invselect);
            tv_invno = (TextView) itemView.findViewById(R.id.tv_invno);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_del_by = (TextView) itemView.findViewById(R.id.tv_delby);
            totamt = (TextView) itemView.findViewById(R.id.tv_totamt);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_pending_payments, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // This local shadows the dm field, and the click listener below captures the local, so
        // each row reports its own payment.
        DeliveryPayment dm = pendingPayments.get(position);
        // tv_invno is set twice, and the later call, with the invoice number, decides what is
        // shown.
        holder.tv_invno.setText(dm.getName());
        // The amount is shown rounded to two decimals.
        holder.totamt.setText(new CustomUtils().roundedstring(dm.getAmt(), 2));
        holder.tv_phone.setText(dm.getPhone());
        holder.tv_address.setText(dm.getAddress());
        holder.tv_del_by.setText(dm.getDelivery());
        holder.tv_invno.setText("" + dm.getInvno());

        holder.tv_name.setText(dm.getName());


        // Fires on every click, whether it checks or unchecks the box, so checking and unchecking
        // look the same to the listener.
        holder.invselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDataChangeListener != null)
                    mOnDataChangeListener.onDataChanged(dm);

            }
        });


    }

    @Override
    public int getItemCount() {
        return pendingPayments.size();
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
}
