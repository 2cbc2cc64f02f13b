/*
 * Shows the lines of the current order in a RecyclerView and lets the user edit them. Each row
 * shows a serial number, the camel-cased item name, the quantity and the rounded price. Rows with
 * KOT status 1 cannot be deleted, selected or edited. For other rows, long presses on price or
 * quantity go to the OnDataChangeListener, and a tapped card is stored as the KOT selection in
 * PosUtils and in the "selOrder" preferences. A confirmed delete removes the row from the list at
 * once; a DelOrders task then deletes it in the database and rewrites the invoice total from
 * gettotalamount, and puts the row back if that fails.
 */
package com.dortaro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.model.OrderModel;
import com.dortaro.posipos.R;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.CustomUtils;
import com.dortaro.util.Operations;
import com.dortaro.util.PosUtils;
import com.dortaro.util.SqlQueryUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Adapter class for order recycler view
 */
public class OrderRecyclerAdapter extends RecyclerView.Adapter<OrderRecyclerAdapter.MyViewHolder> {

    Context context;
    private Context mcontext;
    /**
     * The caller's list itself, not a copy: removals and re-insertions made here also change the
     * list the caller holds.
     */
    private ArrayList<OrderModel> order_List;
    private boolean isremove = false;
    /**
     * Quantity bound by UpdateOrders; it is set to 1 in the constructor and not reassigned
     * anywhere else in this class.
     */
    int quantity;
    int androidColors[];
    /**
     * Adapter position of the card selected last, or -1 when no card is selected; the card click
     * uses it to decide which rows to rebind.
     */
    int previousposition = -1;
    /**
     * Order from the latest card tap, copied to PosUtils.selectedOrderModelForKot.
     */
    private OrderModel selectedorder;

    /**
     * Stays null until setOnDataChangeListener is called; every call site checks for null first.
     */
    OnDataChangeListener mOnDataChangeListener;

    /**
     * Keys of the order last deleted or updated. Each background task copies them when it is
     * created, so they must be set before a task is created.
     */
    int slno;
    String bcode;
    int invoice;

    /**
     * Callbacks to the hosting screen: onChangeQty and onChangeAmount get the row's position and
     * model on a long press, and onDataChanged fires after a row is removed, restored or updated.
     */
    public interface OnDataChangeListener {
        void onChangeQty(int pos, OrderModel order);

        void onDataChanged();

        void onChangeAmount(int pos, OrderModel order);
    }

    /**
     * Keeps a reference to the given list and loads the cellclr colour array from resources.
     */
    public OrderRecyclerAdapter(ArrayList<OrderModel> order_List, Context context) {
        quantity = 1;
        this.order_List = order_List;
        this.context = context;
        androidColors = context.getResources().getIntArray(R.array.cellclr);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView adds the view itself, while passing the
        // parent still applies the layout params from the XML.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ordered_items_view, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Binding replaces every listener of the row, so each listener captures the position and
        // model as they are at this bind.
        holder.bindDataWithViewHolder(order_List.get(position), position);
    }

    @Override
    public int getItemCount() {
        return order_List.size();
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public void animate(RecyclerView.ViewHolder viewHolder) {
        final Animation bounceAnim = AnimationUtils.loadAnimation(context, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(bounceAnim);
    }

    /**
     * Holds the views of one order row; they are looked up once here and reused each time the row
     * is rebound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView item_name;
        public TextView serial_no;
        public TextView item_price;
        public TextView item_quantity;
        public ImageButton bt_del;
        CardView cv;

        MyViewHolder(View itemView) {
            super(itemView);

            cv = (CardView) itemView.findViewById(R.id.cardView);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            serial_no = (TextView) itemView.findViewById(R.id.sn_no);
            item_price = (TextView) itemView.findViewById(R.id.item_price);
            item_quantity = (TextView) itemView.findViewById(R.id.item_oty);
            bt_del = (ImageButton) itemView.findViewById(R.id.bt_del);

        }

        /**
         * currentPosition is the adapter position at bind time and goes stale until the row is
         * rebound. For this reason removals rebind every row that follows the removed one.
         */
        public void bindDataWithViewHolder(final OrderModel order, final int currentPosition) {

            // Serial numbers start at 1: position 0 shows 1.
            serial_no.setText(String.valueOf(currentPosition + 1));
            String itemName = order.getItemName();
            String modified_itemName = new Operations().toCamelCase(itemName);
            item_name.setText(modified_itemName);
            item_quantity.setText(order.getQuantity() + "");
            item_price.setText(new CustomUtils().roundedstring(order.getItemPrice(), 2));

            // items already sent to the kitchen (KOT_STATUS = 1) cannot be deleted or edited
            if (order.getKotStatus() == 1) {

                // hide the delete button
                bt_del.setVisibility(View.INVISIBLE);
            } else {
                // Rows are recycled, so the button must be made visible again for editable orders.
                // INVISIBLE, used above, keeps the button's space in the layout.
                bt_del.setVisibility(View.VISIBLE);
            }


            bt_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Nothing is removed until the user confirms in the dialog that removeAt
                    // shows.
                    removeAt(currentPosition, order);

                }
            });

            // ITEM_PRICE TEXTVIEW CLICK ON SELECTING
            item_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            });

            // ITEM_PRICE TEXTVIEW LONG CLICK: change the amount
            item_price.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View v) {

                    // For sent orders, or when no listener is set, false is returned and the long
                    // press is left unconsumed.
                    if (order.getKotStatus() != 1) {
                        if (mOnDataChangeListener != null) {
                            mOnDataChangeListener.onChangeAmount(currentPosition, order);
                            return true;
                        }
                    }

                    return false;

                }

            });

            // ITEM_QUANTITY TEXTVIEW CLICK ON SELECTING
            item_quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            });

            // ITEM_QUANTITY TEXTVIEW LONG CLICK: change the quantity
            item_quantity.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View v) {

                    // Same rule as the price long press: only unsent orders reach onChangeQty, and
                    // true is returned only when a listener took the event.
                    if (order.getKotStatus() != 1) {
                        if (mOnDataChangeListener != null) {
                            mOnDataChangeListener.onChangeQty(currentPosition, order);
                            return true;
                        }
                    }
                    return false;

                }

            });

            // toggle the selection of this order on cardview click
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // only orders not yet sent to the kitchen are selectable
                    if (order.getKotStatus() != 1) {

                        selectedorder = new OrderModel();
                        selectedorder = order;
                        // When nothing is stored, the defaults "nope" and 9999 make the comparison
                        // below fail, so the tap stores this row.
                        SharedPreferences orPrefs = context.getSharedPreferences("selOrder", Context.MODE_PRIVATE);
                        SharedPreferences.Editor orderPrefs = context.getSharedPreferences("selOrder", Context.MODE_PRIVATE).edit();
                        // A tap on the stored row (same barcode and same position) clears the
                        // preferences, and any other tap overwrites them. Example: with barcode B
                        // stored at position 2, tapping row 2 holding B clears the preferences,
                        // while tapping row 3 stores row 3.
                        if (order.getBarcode().equals(orPrefs.getString("barCode", "nope")) && currentPosition == orPrefs.getInt("selPosition", 9999)) {
                            orderPrefs.clear();
                        } else {
                            orderPrefs.putString("barCode", order.getBarcode());
                            orderPrefs.putInt("selPosition", currentPosition);
                        }
                        // commit writes synchronously on the UI thread and returns once the
                        // preference file is updated.
                        orderPrefs.commit();
                        // Three cases. On the first selection, this row is rebound. Tapping the
                        // selected card again sets the shared KOT selection to an empty model, so
                        // the next tap selects afresh. Moving to another card rebinds both the old
                        // and the new row.
                        if (previousposition == -1) {
                            previousposition = currentPosition;
                            notifyItemChanged(currentPosition);
                            PosUtils.selectedOrderModelForKot = selectedorder;
                        } else if (previousposition == currentPosition) {
                            previousposition = -1;
                            selectedorder = new OrderModel();
                            PosUtils.selectedOrderModelForKot = selectedorder;
                            notifyItemChanged(currentPosition);
                        } else {
                            notifyItemChanged(previousposition);
                            previousposition = currentPosition;
                            notifyItemChanged(currentPosition);
                            PosUtils.selectedOrderModelForKot = selectedorder;
                        }


                    }

                }
            });
        }


    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }


    /**
     * Shows a YES/NO dialog, and only YES changes anything. position and o are the values the row
     * captured at its last bind.
     */
    public void removeAt(final int position, final OrderModel o) {

        try {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Confirm Delete...");
            alertDialog.setMessage("Are you sure you want delete this?");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Set here, ahead of the DelOrders constructed below.
                    slno = o.getOrderId();
                    bcode = o.getBarcode();
                    invoice = o.getInvoiceno();
                    // For an order with id 0, and only while PosUtils.updatetable is set, the
                    // matching entry of PosUtils.updateorderslist is removed as well.
                    if (slno == 0 && PosUtils.updatetable) {
                        if (PosUtils.updateorderslist.size() >= 1) {
                            // Maps the adapter position into updateorderslist by treating its
                            // entries as the last ones of orderslist. Example: with 5 entries in
                            // orderslist, 2 in updateorderslist and position 4, the result is 4 -
                            // 3 = 1, the second entry.
                            int pos_remove = position - (PosUtils.orderslist.size() - PosUtils.updateorderslist.size());
                            if (PosUtils.updateorderslist.size() > pos_remove)
                                PosUtils.updateorderslist.remove(pos_remove);
                        }
                    }
                    try {
                        // Any exception from the removal is swallowed, so the notify calls below
                        // still run.
                        order_List.remove(position);

                    } catch (ArrayIndexOutOfBoundsException aie) {

                    } catch (Exception e) {

                    }
                    // Only rows with a nonzero order id are deleted in the database; any other row
                    // is only removed from the list.
                    if (slno != 0) {
                        // The task gets the position and the model so that it can reinsert the row
                        // if the delete fails.
                        DelOrders du = new DelOrders();
                        du.order = o;
                        du.position = position;
                        du.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                    notifyItemRemoved(position);
                    // Rebinds every row from position onward, so their serial numbers and captured
                    // positions move down by one.
                    notifyItemRangeChanged(position, order_List.size());
                    if (mOnDataChangeListener != null)
                        mOnDataChangeListener.onDataChanged();


                }
            });

            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();

        } catch (Exception e) {

        }

    }

    /**
     * Sets the key fields before it creates UpdateOrders, which copies them, and then runs the
     * task. The Done toast and onDataChanged happen at once, before the database update finishes.
     */
    private void updateOrder(int position, OrderModel o) {

        slno = o.getOrderId();
        bcode = o.getBarcode();
        invoice = o.getInvoiceno();
        Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show();
        UpdateOrders du = new UpdateOrders();
        du.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        if (mOnDataChangeListener != null)
            mOnDataChangeListener.onDataChanged();
    }


    //------------------- Update orders To Database------------------------
    public class UpdateOrders extends AsyncTask<String, String, String> {
        /**
         * Holds the text of the caught exception; it stays empty on success or when no connection
         * is made.
         */
        String z = "";
        Boolean isSuccess = false;
        final int slno = OrderRecyclerAdapter.this.slno, invoice = OrderRecyclerAdapter.this.invoice;
        final String bcode = OrderRecyclerAdapter.this.bcode;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {

            // Only a failure is reported, and the toast shows the exception text.
            if (isSuccess) {

            } else {
                Toast.makeText(context, z, Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected String doInBackground(String... params) {

            ConnectionClass connectionClass = new ConnectionClass();
            // try-with-resources closes the connection on success and on failure; a null from CONN
            // skips the body.
            try (Connection con = connectionClass.CONN()) { // Connect to database


                if (con != null) {

                    PreparedStatement psOrders = con.prepareStatement(SqlQueryUtils.updateSalesDetailsQuantity);

                    // Indexes 1 to 4 bind quantity, order id, barcode and invoice, in the order
                    // that updateSalesDetailsQuantity's placeholders take them.
                    psOrders.setInt(1, quantity);
                    psOrders.setInt(2, slno);
                    psOrders.setString(3, bcode);
                    psOrders.setInt(4, invoice);
                    psOrders.executeUpdate();

                    // The total is computed from PosUtils.orderslist in memory, not read from the
                    // database.
                    double amt = gettotalamount();


                    PreparedStatement pstotalAmt = con.prepareStatement(SqlQueryUtils.updateSalesMaster);

                    pstotalAmt.setDouble(1, amt);
                    pstotalAmt.setInt(2, invoice);
                    pstotalAmt.executeUpdate();


                    isSuccess = true;


                }

            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }
    }


    //------------------- Delete orders ------------------------
    public class DelOrders extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        final int slno = OrderRecyclerAdapter.this.slno, invoice = OrderRecyclerAdapter.this.invoice;
        final String bcode = OrderRecyclerAdapter.this.bcode;
        OrderModel order;
        int position;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the UI thread. Math.min keeps the index in range if the list has shrunk in the
         * meantime: a row deleted at position 3 from a list that now holds 2 rows goes back at
         * index 2, the end.
         */
        @Override
        protected void onPostExecute(String r) {

            // A null connection also leaves isSuccess false, so in that case the row is restored
            // too.
            if (isSuccess) {

            } else {
                // Nothing was stored, so the row comes back to the list and the total.
                order_List.add(Math.min(position, order_List.size()), order);
                // Rebinds all rows, which refreshes every serial number and captured position.
                notifyDataSetChanged();
                if (mOnDataChangeListener != null)
                    mOnDataChangeListener.onDataChanged();
                Toast.makeText(context, z, Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected String doInBackground(String... params) {

            ConnectionClass connectionClass = new ConnectionClass();
            try (Connection con = connectionClass.CONN()) { // Connect to database


                if (con != null) {
                    // The delete and the new total are one transaction: a failure leaves it
                    // uncommitted, and the server rolls it back when the connection closes.
                    con.setAutoCommit(false);

                    PreparedStatement psOrders = con.prepareStatement(SqlQueryUtils.del_from_sales);

                    // Indexes 1 to 3 bind order id, barcode and invoice for del_from_sales.
                    psOrders.setInt(1, slno);
                    psOrders.setString(2, bcode);
                    psOrders.setInt(3, invoice);
                    psOrders.executeUpdate();

                    // Reads PosUtils.orderslist as it stands when the task runs.
                    double amt = gettotalamount();

                    PreparedStatement pstotalAmt = con.prepareStatement(SqlQueryUtils.updateSalesMaster);

                    pstotalAmt.setDouble(1, amt);
                    pstotalAmt.setInt(2, invoice);
                    pstotalAmt.executeUpdate();
                    // Commit is reached only after both updates succeed; an exception thrown
                    // earlier skips it.
                    con.commit();


                    isSuccess = true;


                }

            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }
    }


    /**
     * Adds up getItemPrice of every order in PosUtils.orderslist as it is, counts quantities
     * separately, and stores that count in PosUtils.totalNoofItems as a side effect. Example:
     * prices 10.0 and 5.5 with quantities 2 and 1 return 15.5 and set the count to 3. Both
     * background tasks call it off the UI thread.
     */
    public double gettotalamount() {
        double val = 0.0d;
        // This local count shadows the adapter's quantity field, which stays unchanged.
        int quantity = 0;
        for (OrderModel ord : PosUtils.orderslist) {
            double amt = ord.getItemPrice();
            int qty = ord.getQuantity();
            val = val + amt;
            quantity = quantity + qty;
        }

        PosUtils.totalNoofItems = quantity;

        return round(val, 2);
    }

    /**
     * Rounds to the given number of decimals by scaling to a long. Example: 7.456 with 2 places
     * becomes 745.6, Math.round gives 746, and the result is 7.46. Negative places throw
     * IllegalArgumentException.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
