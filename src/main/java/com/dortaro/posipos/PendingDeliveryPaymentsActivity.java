/*
 * Lists delivery orders that are still on hold and lets the user settle or delete the ones they
 * pick. Loading, saving and deleting each read the "isOnline" flag from the "serverType"
 * preferences. When it is false, the work goes through SqliteOperations on the main thread. When
 * it is true, it goes through one of three AsyncTask classes that talk to the SQL server through
 * connectionClass. Loaded rows reach setRv_reports, which binds the list and records taps in
 * selectedOrders. A successful save or delete goes through successMessage, which clears the
 * selection and reloads with from set to 1.
 */
package com.dortaro.posipos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dortaro.adapter.PendingPaymentAdapter;
import com.dortaro.model.DeliveryPayment;
import com.dortaro.model.PaymentModel;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.PosUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Holds shared UI state: the progress bar and the selectedOrders list are used both by the
 * main-thread code and by the background tasks.
 */
public class PendingDeliveryPaymentsActivity extends AppCompatActivity {
    RecyclerView rv_customers;
    ConnectionClass connectionClass;
    LinearLayout ll_rv;
    InputMethodManager inputManager;
    ProgressBar pbbar;
    /**
     * Invoices the user has tapped in the list. Save and delete act on exactly these.
     * successMessage replaces the list with an empty one after each successful action.
     */
    ArrayList<DeliveryPayment> selectedOrders;
    String query = "select a.InvNo,a.Name,a.PhoneNo,a.Address,d.name as delivery,a.TotAmount  from PSalesMaster a inner join PTable b on a.TableNo = b.Tableid inner join PRoom c on b.RoomId = c.RoomId and c.RmCaption like '%Delivery%' inner join Pnationality d on a.Delivery=d.id where a.holdflag =1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_delivery_payments);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        connectionClass = new ConnectionClass();
        rv_customers = (RecyclerView) findViewById(R.id.rv_customers);
        pbbar = (ProgressBar) findViewById(R.id.progressbar);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ll_rv = (LinearLayout) findViewById(R.id.ll_rec);
        // Passing 0 marks this as the first load, so an empty result shows the "No Pending
        // Payments" dialog instead of leaving at once.
        fetchPendingBills(0);
        // Assigned after the first fetch. The row listener only reads it when a row is tapped,
        // which happens after onCreate returns, and it checks for null anyway.
        selectedOrders = new ArrayList<>();
    }

    /**
     * With an empty body, the back button does nothing here. The screen is left only through
     * onClose or the dialogs that open HomeActivity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Loads the pending list from the local database or the server, then hands it to
     * setRv_reports. The from value is passed through unchanged: 0 for the first load and 1 after
     * an action.
     */
    private void fetchPendingBills(int from) {
        boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
        if (!isonline) {
            SqliteOperations sq = new SqliteOperations(getApplicationContext());
            ArrayList<DeliveryPayment> pendingPayments = sq.getPenndingDeliveryOrders();
            setRv_reports(pendingPayments, from);
        } else {
            // If the SQL preferences are not marked "connected", no fetch runs and no message is
            // shown, so the list stays as it was.
            if (checkSQLCredentials()) {
                GetPendingDeliveryOrders pendingDeliveryOrders = new GetPendingDeliveryOrders(from);
                pendingDeliveryOrders.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * Bound from the layout. It does the same thing as onSave.
     */
    public void onSelect(View view) {
        onSaveDetails();
    }

    public void onSave(View view) {
        onSaveDetails();
    }

    /**
     * Saving needs at least one selected invoice. Otherwise a dialog whose OK button does nothing
     * asks the user to pick one.
     */
    private void onSaveDetails() {
        if (selectedOrders != null && selectedOrders.size() > 0) {
            saveAction();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PendingDeliveryPaymentsActivity.this);
            alertDialog.setTitle("Sorry");
            alertDialog.setMessage("Please select an invoice");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }

    /**
     * Marks every selected invoice as fully paid with its listed amount, zero balance and zero
     * discount.
     */
    private void saveAction() {
        boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
        if (!isonline) {
            for (DeliveryPayment dm : selectedOrders) {
                PaymentModel pm = new PaymentModel();
                pm.setAmountRecieved(dm.getAmt());
                pm.setBalanceAmount(0.0);
                pm.setDiscountAmount(0.0);
                // PosUtils.vat_amount is a shared static that is set just before updatePayment for
                // the same invoice. Each pass of the loop overwrites the value from the pass
                // before.
                PosUtils.vat_amount = new SqliteOperations(getApplicationContext()).getVatamt(dm.getInvno());
                new SqliteOperations(getApplicationContext()).updatePayment(pm, dm.getInvno(), 1);
            }
            // In offline mode the success dialog is shown once the loop ends.
            successMessage("Selected Orders Saved Successfully");
        } else {
            // Without stored "connected" credentials the online save does nothing and shows no
            // message.
            if (checkSQLCredentials()) {
                new SaveDelivery().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * For each selected invoice it works out the VAT, finds the newest counter operation and
     * writes the payment. It also sets HoldFlag to 0, which drops the invoice from the pending
     * query because that query filters on holdflag = 1.
     */
    public class SaveDelivery extends AsyncTask<String, String, String> {

        /**
         * Text of the exception if one is caught. It stays empty when the connection is null or
         * everything succeeds.
         */
        String z = "";
        Boolean isSuccess = false;
        int invoiceNo;
        /**
         * These counter fields keep their values between invoices. If PCounterOp has no row for
         * the counter, an invoice gets the values from the previous invoice, or 0 for the first
         * one.
         */
        int counterOpID;
        int counterID;
        int cashierId;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            // Being clickable, the bar takes touches that land on it, so they do not reach the
            // views beneath while the task runs.
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                successMessage("Selected Orders Saved Successfully");
            } else {
                // r carries the exception text. If the connection was null, isSuccess is false and
                // r is empty, so the toast shows no text.
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    for (DeliveryPayment dm : selectedOrders) {
                        PaymentModel pm = new PaymentModel();
                        pm.setAmountRecieved(dm.getAmt());
                        pm.setBalanceAmount(0.0);
                        pm.setDiscountAmount(0.0);
                        invoiceNo = dm.getInvno();
                        double amt = 0, vat_amt = 0;
                        // VAT is worked out from the summed detail amounts (Qty * Rate), not from
                        // the listed TotAmount. SUM over no rows gives SQL NULL, which getDouble reads as 0,
                        // so VAT is then 0.
                        String sel_query = "select sum(Qty * Rate) as tot_amt from PSalesDetails where InvNo = " + invoiceNo;
                        PreparedStatement ps = con.prepareStatement(sel_query);
                        ResultSet cs = ps.executeQuery();
                        // SUM returns a single row, so this loop runs once.
                        while (cs.next()) {
                            amt = cs.getDouble(1);
                        }
                        SharedPreferences prefs = getSharedPreferences("vat", MODE_PRIVATE);
                        boolean venabled = prefs.getBoolean("vat_enabled", false);
                        int vatpercent = prefs.getInt("vat_percent", 0);
                        if (venabled) {
                            // vatpercent is an int but amt is a double, so the division is not
                            // truncated. For example, 5 * 199.0 / 100 gives 9.95.
                            vat_amt = (vatpercent * amt / 100);
                        }
                        PosUtils.vat_amount = vat_amt;
                        // Top 1 with order by Id desc picks the most recent counter operation for
                        // the counter in PosUtils.counterId.
                        String selcounter = "select Top 1 Id,CounterId,CashierId from PCounterOp where CounterId = " + PosUtils.counterId + " order by Id desc";
                        PreparedStatement ps_counter = con.prepareStatement(selcounter);
                        ResultSet rs_counter = ps_counter.executeQuery();
                        while (rs_counter.next()) {
                            counterOpID = rs_counter.getInt(1);
                            counterID = rs_counter.getInt(2);
                            cashierId = rs_counter.getInt(3);
                        }
                        // AmountReceived and TotCash both take the listed TotAmount of the row,
                        // while TotVatAmt comes from the detail sum worked out above.
                        String query = "UPDATE PSalesMaster SET AmountReceived=" + pm.getAmountRecieved() + ",Discount= " + pm.getDiscountAmount() + ",Balance=" + pm.getBalanceAmount() + ",TotCash=" + pm.getAmountRecieved() + ",CounterId =" + counterID + ",CounterOpId = " + counterOpID + ",CashierId =" + cashierId + ",TotVatAmt=" + PosUtils.vat_amount + ",HoldFlag=0 WHERE InvNo = " + invoiceNo;
                        PreparedStatement psins = con.prepareStatement(query);
                        psins.executeUpdate();
                    }
                    // This is reached only if every invoice was updated without an exception. An
                    // exception stops the loop, earlier invoices stay updated and the error is
                    // shown.
                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * Deleting needs at least one selected invoice, the same as saving.
     */
    public void onDel(View view) {
        if (selectedOrders != null && selectedOrders.size() > 0) {
            deleteOrder();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PendingDeliveryPaymentsActivity.this);
            alertDialog.setTitle("Sorry");
            alertDialog.setMessage("Please select an invoice");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }

    /**
     * Asks for confirmation. Only YES goes on to deleteAction, and NO just closes the dialog.
     */
    private void deleteOrder() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PendingDeliveryPaymentsActivity.this);
        alertDialog.setTitle("Delete Order");
        alertDialog.setMessage("Are you Sure to delete order");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAction();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * In offline mode each invoice is deleted by its own deleteSales call, and success is shown
     * after the loop. The online branch starts the task without calling checkSQLCredentials.
     */
    private void deleteAction() {
        boolean isonline = getSharedPreferences("serverType", MODE_PRIVATE).getBoolean("isOnline", false);
        if (!isonline) {
            for (DeliveryPayment dm : selectedOrders) {
                new SqliteOperations(getApplicationContext()).deleteSales(dm.getInvno());
            }
            successMessage("Selected Orders was deleted Successfully");
        } else {
            new DeleteDelivery().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Removes the detail rows and then the master row of every selected invoice.
     */
    public class DeleteDelivery extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                successMessage("Selected Orders was deleted Successfully");
            } else {
                Toast.makeText(getApplicationContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    // Turning off auto-commit keeps every delete in this loop waiting until the
                    // single commit below.
                    con.setAutoCommit(false);
                    for (DeliveryPayment dm : selectedOrders) {
                        int invoice = dm.getInvno();
                        String del_detail = "delete from PSalesDetails where InvNo =" + invoice;
                        PreparedStatement ps = con.prepareStatement(del_detail);
                        ps.executeUpdate();
                        String del_master = "delete from PSalesMaster where InvNo =" + invoice;
                        PreparedStatement ps2 = con.prepareStatement(del_master);
                        ps2.executeUpdate();
                    }
                    // All the deletes are one transaction: a failure part way leaves it uncommitted,
                    // and the server rolls it back when the connection closes; the error is shown.
                    con.commit();
                    // This line is reached only after the commit succeeds. A null connection
                    // leaves isSuccess false, and onPostExecute then shows a toast with no text.
                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to press OK. That clears the selection and
     * reloads with from = 1, which goes straight to HomeActivity if nothing is left pending.
     */
    private void successMessage(String content) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PendingDeliveryPaymentsActivity.this);
        alertDialog.setTitle("SUCCESS");
        alertDialog.setMessage(content);
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedOrders = new ArrayList<DeliveryPayment>();
                fetchPendingBills(1);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Asks before leaving. YES opens HomeActivity and finishes this activity.
     */
    public void onClose(View view) {
        String message = "Are You Sure To Exit";
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                PendingDeliveryPaymentsActivity.this);
        alertDialog.setTitle("Exit Activity");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Each call builds a new adapter over the given list and replaces the previous one. The
     * listener turns a tapped order's membership in selectedOrders on or off.
     */
    private void setRv_reports(ArrayList<DeliveryPayment> pendingPayments, int from) {
        if (pendingPayments != null && pendingPayments.size() > 0) {
            PendingPaymentAdapter adapter = new PendingPaymentAdapter(getApplicationContext(), pendingPayments);
            rv_customers.setAdapter(adapter);
            rv_customers.setLayoutManager(new LinearLayoutManager(ll_rv.getContext()));
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setAddDuration(1000);
            itemAnimator.setRemoveDuration(1000);
            rv_customers.setItemAnimator(itemAnimator);
            adapter.setOnDataChangeListener(new PendingPaymentAdapter.OnDataChangeListener() {
                @Override
                public void onDataChanged(DeliveryPayment om) {
                    if (selectedOrders != null) {
                        if (selectedOrders.size() > 0) {
                            // contains and remove match entries through DeliveryPayment's equals.
                            // Both branches add the order when it is not yet selected, so a second
                            // tap on the same row removes it.
                            if (selectedOrders.contains(om))
                                selectedOrders.remove(om);
                            else
                                selectedOrders.add(om);
                        } else
                            selectedOrders.add(om);
                    }

                }
            });
        } else {
            // On the first load (from == 0), an empty list shows a non-cancellable dialog before
            // going home. After a save or delete (from == 1), the activity returns to HomeActivity
            // at once.
            if (from == 0) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PendingDeliveryPaymentsActivity.this);
                alertDialog.setTitle("Sorry");
                alertDialog.setMessage("No Pending Payments");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Reads the delivery invoices that are on hold for the currently open day and passes them to
     * setRv_reports on the main thread.
     */
    public class GetPendingDeliveryOrders extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;
        ArrayList<DeliveryPayment> pendingPayments;
        int from = 0;

        public GetPendingDeliveryOrders(int from) {
            this.from = from;
        }

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.bringToFront();
            pbbar.setClickable(true);
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // If the fetch fails, the list is left as it was and the error text in r is not shown.
            if (isSuccess) {
                setRv_reports(pendingPayments, from);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) {
                if (con != null) {
                    int did = 0;
                    String dop = "SELECT DayOpenId FROM PCurrentday WHERE Status =1";
                    PreparedStatement ps = con.prepareStatement(dop);
                    ResultSet rs = ps.executeQuery();
                    // did stays 0 when no day has Status 1. If several days do, the last row
                    // returned wins.
                    while (rs.next()) {
                        did = rs.getInt(1);
                    }
                    // Limits the rows to held invoices whose table is in a room with "Delivery" in
                    // its caption and that belong to the open day found above.
                    String query = "select a.InvNo,a.Name,a.PhoneNo,a.Address,d.name as delivery,a.TotAmount  from PSalesMaster a inner join PTable b on a.TableNo = b.Tableid inner join PRoom c on b.RoomId = c.RoomId and c.RmCaption like '%Delivery%' inner join Pnationality d on a.Delivery=d.id where a.holdflag =1 and a.DayOpenId =" + did;
                    PreparedStatement pcs = con.prepareStatement(query);
                    ResultSet rcs = pcs.executeQuery();
                    // The list is created only once a connection exists. A null connection leaves
                    // pendingPayments null and isSuccess false.
                    pendingPayments = new ArrayList<>();
                    while (rcs.next()) {
                        DeliveryPayment dm = new DeliveryPayment();
                        dm.setInvno(rcs.getInt(1));
                        dm.setName(rcs.getString(2));
                        dm.setPhone(rcs.getString(3));
                        dm.setAddress(rcs.getString(4));
                        dm.setDelivery(rcs.getString(5));
                        // The listed amount is TotAmount from the master row, and SaveDelivery
                        // later records it as the amount received.
                        dm.setAmt(rcs.getDouble(6));
                        pendingPayments.add(dm);
                    }
                    isSuccess = true;
                }
            } catch (Exception e) {
                z = e.toString();
            }
            return z;
        }
    }

    /**
     * Only when the "SQL" preferences have "connected" set to true does this copy the stored
     * server settings into the PosUtils statics and return true. Otherwise PosUtils is left
     * untouched and it returns false.
     */
    private boolean checkSQLCredentials() {
        boolean status = false;
        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        boolean con = prefs.getBoolean("connected", false);
        if (con) {
            PosUtils.ip = prefs.getString("serverIp", "192.168.0.50");
            PosUtils.port = prefs.getString("portno", "1433");
            PosUtils.db = prefs.getString("database", "POSCAFE");
            PosUtils.un = prefs.getString("user", "sa");
            PosUtils.password = prefs.getString("pass", "");
            status = true;
        }
        return status;
    }
}
