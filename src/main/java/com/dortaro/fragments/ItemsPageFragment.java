/*
 * Shows the products of one category in a two-column grid and turns a tapped or searched product
 * into a one-unit line on the order list shared through PosUtils statics. The "isOnline" flag in
 * the "serverType" preferences picks the source: SQLite is read directly, while a JDBC connection
 * is queried on AsyncTasks whose onPostExecute continues the same path the offline branch takes. A
 * pick runs fetchModifiers, then modifierSucces, which either opens the modifier panel or adds the
 * line at once; every addition goes through createOrderList and then loadOrderRecycler, which
 * rebuilds the order view and its totals. The modifier, kitchen-note and quantity/amount panels
 * are views of the hosting activity that this fragment shows, hides and wires.
 */
package com.dortaro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.adapter.KitchenNoteAdapter;
import com.dortaro.adapter.ModifierRecyclerAdapter;
import com.dortaro.adapter.OrderRecyclerAdapter;
import com.dortaro.adapter.ProductRecyclerAdapter;
import com.dortaro.model.Modifiers;
import com.dortaro.model.OrderModel;
import com.dortaro.model.ProductModel;
import com.dortaro.posipos.R;
import com.dortaro.services.SqliteOperations;
import com.dortaro.util.ConnectionClass;
import com.dortaro.util.CustomUtils;
import com.dortaro.util.PosUtils;
import com.dortaro.util.SqlQueryUtils;
import com.dortaro.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Most views are looked up through getActivity() rather than the inflated layout, so any instance
 * of this fragment drives the same activity-level panels, progress bar and order list.
 */
public class ItemsPageFragment extends Fragment {
    /**
     * Key under which newInstance stores the page number in the arguments bundle.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    RecyclerView kitchen_recycler;

    private Context ctx;

    ProgressBar pbbar;

    ArrayList<ProductModel> products;

    /**
     * Read back from the arguments in onCreate and bound as the only query parameter of
     * GetProducts, or passed to getproductsbycat offline.
     */
    private int mPage;

    ConnectionClass connectionClass;
    private RecyclerView recyclerView;

    LinearLayout linear_amtqty;

    OrderRecyclerAdapter order_adapter;

    Button bt_knote;
    Button bt_newqty;

    LinearLayout ll_kitchen_note;
    LinearLayout ll_kitchen_note_rec;

    Button bt_qtyamtcancel;

    EditText et_newqty;

    EditText et_newamt;

    LinearLayout ll_modifiers;
    LinearLayout ll_modifiers_rec;
    RecyclerView modifier_recycler;

    EditText et_customKitchen;

    EditText et_customKitchensel;

    TextView tv_current_value;

    Button kitchen_note_add;

    Button kitchen_note_close;

    Button modifierCancel;

    Button modifierOk;

    ArrayList<String> kitchenNotes;

    /**
     * False until loadOrderRecycler has built the order list once; only that first build also
     * installs the item animator.
     */
    boolean orderLoaded = false;

    TextView tv_amtrec;

    TextView tv_selected_cat;
    /**
     * Holds the preference value plus a trailing space so it can be prefixed directly to the
     * formatted total.
     */
    String currency;

    /**
     * One layout manager built in onCreateView and handed to every new order adapter, so the
     * scroll calls after a reload all go through this instance.
     */
    LinearLayoutManager lm;

    EditText tv_disc;

    /**
     * The product being added; it is set by a grid tap or a search pick and read by
     * fetchModifiers, GetModifiers and modifierSucces.
     */
    ProductModel productselected;

    ProductModel productSearched;

    LinearLayout cart_recycler_holder;

    Button bt_newamt;

    int previousPage;

    LinearLayout order_recycler_holder;

    AutoCompleteTextView searchProd;


    /**
     * Passing the page through setArguments rather than a constructor lets the framework restore
     * it when it recreates the fragment.
     */
    public static ItemsPageFragment newInstance(int page  ) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page); // page =category Id

        ItemsPageFragment fragment = new ItemsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without setArguments the arguments bundle is null
        // and this line throws.
        mPage = getArguments().getInt(ARG_PAGE);
        connectionClass = new ConnectionClass();

    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.items_view, container, false);


            recyclerView = (RecyclerView) view.findViewById(R.id.prod_recycler);

             // The progress bar belongs to the activity, so GetProducts and GetModifiers show and
             // hide one shared bar.
             pbbar = (ProgressBar) getActivity().findViewById(R.id.progressbar);

            // cart_recycler
            cart_recycler_holder = (LinearLayout) view.findViewById(R.id.ll_rec);

        // mods

        ll_modifiers = (LinearLayout) getActivity().findViewById(R.id.ll_modifiers);
        ll_modifiers_rec = (LinearLayout) getActivity().findViewById(R.id.ll_modifiers_rec);
        modifier_recycler = (RecyclerView) getActivity().findViewById(R.id.modifier_recycler);

        modifierCancel = (Button) getActivity().findViewById(R.id.bt_cancel);
        modifierOk = (Button) getActivity().findViewById(R.id.bt_mod_ok);

        et_customKitchen = (EditText) getActivity().findViewById(R.id.et_kitchen_note);
        et_customKitchensel = (EditText) getActivity().findViewById(R.id.et_kitchen_note_sel);


        ll_kitchen_note = (LinearLayout) getActivity().findViewById(R.id.ll_KitchenNote);

        linear_amtqty = (LinearLayout) getActivity().findViewById(R.id.ll_qtyamt);

        ll_kitchen_note_rec = (LinearLayout) getActivity().findViewById(R.id.ll_knote_rec);

        kitchen_note_add = (Button) getActivity().findViewById(R.id.bt_kitchen_add);

        kitchen_note_close = (Button) getActivity().findViewById(R.id.bt_kitchen_close);

        kitchen_recycler = (RecyclerView) getActivity().findViewById(R.id.kitchen_recycler); // for kitechen note
        bt_knote = (Button) getActivity().findViewById(R.id.bt_knotee);

        bt_newqty = (Button) getActivity().findViewById(R.id.bt_newqty);

        // Uses the same id as cart_recycler_holder but resolves it through the activity; only its
        // context is used, to build lm.
        order_recycler_holder = (LinearLayout) getActivity().findViewById(R.id.ll_rec);

        tv_amtrec = (TextView) getActivity().findViewById(R.id.tv_amtrec);

        // Creating lm once here matters because a RecyclerView layout manager can belong to only
        // one RecyclerView at a time, and this one is reattached on every reload.
        lm = new LinearLayoutManager(order_recycler_holder.getContext());


        bt_newamt = (Button) getActivity().findViewById(R.id.bt_newamt);

        bt_qtyamtcancel = (Button) getActivity().findViewById(R.id.bt_qtyamtcancel);

        et_newqty = (EditText) getActivity().findViewById(R.id.et_newqty);
        et_newamt = (EditText) getActivity().findViewById(R.id.et_newamt);

        tv_disc = (EditText) getActivity().findViewById(R.id.tv_disc);

        tv_current_value = (TextView) getActivity().findViewById(R.id.tv_current_value);
        searchProd = (AutoCompleteTextView) getActivity().findViewById(R.id.et_suplier_Auto);


        tv_selected_cat= (TextView) getActivity().findViewById(R.id.tv_selected_cat);


            // With no stored currency the totals are shown with the "AED" prefix.
            SharedPreferences cuprefs = getContext().getSharedPreferences("compnyDetails", getContext().MODE_PRIVATE);
            currency = cuprefs.getString("currency", "AED") + " ";

            SharedPreferences kotprefs =  getContext().getSharedPreferences("serverType", getContext().MODE_PRIVATE);
            // Offline mode reads products synchronously on the UI thread; online mode defers the
            // grid until GetProducts finishes.
            boolean isonline = kotprefs.getBoolean("isOnline", false);
            if (!isonline) {
                products = new SqliteOperations(getContext()).getproductsbycat(mPage);

                // An empty or null category result leaves the grid without an adapter, so nothing
                // is shown.
                if (products != null && products.size() >= 1) {
                    loadRecycler(products);
                    ProductModel model = products.get(0);

                }

            } else {
                // GetProducts fills the products field in the background and calls loadRecycler
                // from onPostExecute.
                GetProducts loadprod = new GetProducts();
                loadprod.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }

        // Cancel still adds the product, at its plain selling price with no kitchen note, ignoring
        // any modifiers picked in the panel.
        modifierCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // promodelmodified was fixed by modifierSucces when the panel opened, so the line
                // is for the product that opened the panel even if productselected changed since.
                productselected = PosUtils.promodelmodified;

                OrderModel om = new OrderModel();
                om.setItemId(productselected.getId());
                om.setBarcode(productselected.getBarcode());
                om.setQuantity(1);
                om.setItemName(productselected.getName());
                om.setItemPrice(Double.parseDouble(productselected.getSellingPrice()));
                om.setItemPrice_original(Double.parseDouble(productselected.getSellingPrice()));
                om.setOrderId(0);
                om.setColorId(productselected.getColorId());
                om.setArabicname(productselected.getArabicname());
                createOrderList(om);

                PosUtils.insertModifierList = new ArrayList<>();
                ll_modifiers.setVisibility(View.GONE);
            }
        });

        // Confirms the checked modifiers: one line priced at base plus every modifier amount, with
        // the modifier names as the kitchen note.
        modifierOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                productselected = PosUtils.promodelmodified;
                // The selling price is stored as text and parsed here; a non-numeric value throws
                // NumberFormatException.
                Double itempr = Double.parseDouble(productselected.getSellingPrice());
                Double modprice = itempr;

                String modname = "";
                // Example: base "10.00" with modifiers A at 2.5 and B at 1.0 gives a price of 13.5
                // and the note "A\nB\n"; each name is newline-ended, the format
                // KitchenNotesSuccess later splits.
                if (PosUtils.insertModifierList != null && PosUtils.insertModifierList.size() >= 1) {
                    for (Modifiers m : PosUtils.insertModifierList) {

                        modprice = modprice + m.getAmount();
                        modname = modname + m.getModName() + "\n";

                    }

                }


                OrderModel om = new OrderModel();
                om.setItemId(productselected.getId());
                om.setBarcode(productselected.getBarcode());
                om.setQuantity(1);
                om.setItemName(productselected.getName());
                om.setItemPrice(modprice);
                om.setItemPrice_original(modprice);
                om.setKitchenNote(modname);
                om.setOrderId(0);
                om.setColorId(productselected.getColorId());
                om.setArabicname(productselected.getArabicname());
                createOrderList(om);

                // The checked modifiers are reset so the next opening of the panel starts with
                // none.
                PosUtils.insertModifierList = new ArrayList<>();
                ll_modifiers.setVisibility(View.GONE);


            }
        });


        // Opens the kitchen-note panel for the order line chosen in the order list, held in
        // PosUtils.selectedOrderModelForKot.
        bt_knote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A line counts as chosen only when it exists and has a non-empty barcode;
                // otherwise the "Select Item" dialog is shown instead.
                if (PosUtils.selectedOrderModelForKot != null && PosUtils.selectedOrderModelForKot.getBarcode() != null && !PosUtils.selectedOrderModelForKot.getBarcode().equals("")) {
                    // A line with a negative quantity is refused with a dialog; zero and positive
                    // quantities pass.
                    if (PosUtils.selectedOrderModelForKot.getQuantity() < 0) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        alertDialog.setTitle("Select valid Order..");
                        alertDialog.setMessage("Please select an valid order");
                        alertDialog.setNeutralButton("CLOSE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        alertDialog.show();
                        return;
                    }

                    // The panel itself is shown by KitchenNotesSuccess once the note list has been
                    // loaded, locally or remotely.
                    fetchKitchenNotes();
                } else {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Select Item..");
                    alertDialog.setMessage("Please select an Item From Order");
                    alertDialog.setNeutralButton("CLOSE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alertDialog.show();
                }


            }
        });

        // Saves a new reusable note text, tied to the chosen line's barcode, then refreshes the
        // list; the line's own note is changed only by the close button.
        kitchen_note_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // After trimming, the text needs at least two characters; "a" or " b " are
                    // rejected with an error on the field.
                    if (et_customKitchen.getText().toString().trim().length() < 2) {

                        et_customKitchen.setError("Enter valid note");

                    } else {

                        // The text and barcode go into statics because AddKitchenNotes reads them
                        // later on its background thread.
                        PosUtils.knotetoadd = et_customKitchen.getText().toString().trim();
                        PosUtils.knotebarcodetoadd = PosUtils.selectedOrderModelForKot.getBarcode();


                        SharedPreferences kotprefs =  getContext().getSharedPreferences("serverType", getContext().MODE_PRIVATE);
                        boolean isonline = kotprefs.getBoolean("isOnline", false);
                        if (!isonline) {

                           // The local insert is synchronous, so AddKnoteSuccess can clear the
                           // field and refetch the list right away.
                           new SqliteOperations(getContext()).AddKitchenNote(PosUtils.knotetoadd,PosUtils.knotebarcodetoadd);
                            AddKnoteSuccess();
                        } else {
                            AddKitchenNotes kitchenNotes = new AddKitchenNotes();
                            kitchenNotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this handler, including a missing chosen line, ends as a
                    // short toast with its message.
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Writes the comma-separated selection from et_customKitchensel onto the chosen line as a
        // newline-separated kitchen note, then closes the panel.
        kitchen_note_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OrderModel changeom = PosUtils.selectedOrderModelForKot;

                 // Example: "Spicy,No ice" splits into two entries and becomes the note "Spicy\nNo
                 // ice\n"; an empty field splits into one empty string, so the note becomes a
                 // single newline.
                 String[] val = et_customKitchensel.getText().toString().split(",");



                    ArrayList<String> klist = new ArrayList<String>();
                    for (String v : val) {
                        klist.add(v);
                    }

                PosUtils.insertKitchenList = klist;
                String modname = "";


                if (PosUtils.insertKitchenList != null && PosUtils.insertKitchenList.size() >= 1) {
                    for (String m : PosUtils.insertKitchenList) {

                        modname = modname + m + "\n";

                    }

                }


                ArrayList<OrderModel> orderModels = new ArrayList<>();

                orderModels = PosUtils.orderslist;

                // indexOf finds the chosen line in the shared list through OrderModel.equals.
                int position = orderModels.indexOf(changeom);

                orderModels.get(position).setKitchenNote(modname);

                // The order view is rebuilt so the changed note shows, and lm then scrolls back to
                // the position remembered in PosUtils.orderPositionKnote.
                loadOrderRecycler();

                lm.scrollToPosition(PosUtils.orderPositionKnote);


                // The chosen line, the selection lists and both text fields are reset so the next
                // opening of the panel starts clean.
                PosUtils.selectedOrderModelForKot = null;

                PosUtils.insertKitchenList = new ArrayList<>();

                et_customKitchensel.setText("");
                et_customKitchen.setText("");

                KitchenNoteAdapter.selectedModifier = null;
                ll_kitchen_note.setVisibility(View.GONE);


                hideKeyBoard();


            }
        });

        // Closes the quantity/amount panel and drops whatever was typed; the order line is left as
        // it was.
        bt_qtyamtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                et_newqty.setText("");
                et_newamt.setText("");
                hideKeyBoard();
                linear_amtqty.setVisibility(View.GONE);

            }
        });


        bt_newqty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantityUpdate();
            }
        });

        bt_newamt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountUpdate();
            }
        });

        // Pressing Done on the soft keyboard runs the same path as the amount button; returning
        // true tells the framework the action was handled.
        et_newamt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    amountUpdate();
                    handled = true;
                }
                return handled;
            }
        });

       // Same as the amount field: Done on the keyboard applies the quantity through
       // quantityUpdate.
       et_newqty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    quantityUpdate();
                    handled = true;
                }
                return handled;
            }
        });

        // A product chosen from the search suggestions enters the same path as a grid tap: it
        // becomes productselected and goes through fetchModifiers.
        searchProd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The suggestion adapter's items are cast to ProductModel; the search text is
                    // cleared right away so the box is ready for the next search.
                    productSearched = (ProductModel) parent.getAdapter().getItem(position);
                    searchProd.setText("");

                    productselected = productSearched;

                    hideKeyBoard();
                    fetchModifiers();


                } catch (Exception ex) {
                    // On any failure the exception text and the clicked position are written into
                    // the search box instead of adding a line.
                    searchProd.setText(ex + ":" + position);

                    hideKeyBoard();

                }


            }
        });

    return view;

    }

    /**
     * Builds a new product adapter on each call; its tap callback is the grid's only entry into
     * the add-to-order path.
     */
    private void loadRecycler(ArrayList<ProductModel> products) {

        ProductRecyclerAdapter adapter = new ProductRecyclerAdapter(products,getContext());

        recyclerView.setAdapter(adapter);
        // Two columns, scrolling vertically, so cells of different heights pack without gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Add and remove animations run for 1000 ms; the modifier, note and order lists use the
        // same timing.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);

        // A tapped product becomes productselected before fetchModifiers, which reads its barcode
        // to look up modifiers.
        adapter.setOnDataChangeListener(new ProductRecyclerAdapter.OnDataChangeListener(){
            @Override
            public void onDataChanged(ProductModel prod){

                productselected=prod;
                fetchModifiers();

            }
        });
    }

    /**
     * Fills the modifier panel; a single tap on a modifier adds the line at once, while the
     * panel's OK button totals whatever PosUtils.insertModifierList holds.
     */
    private void loadModifierrecycler(ArrayList<Modifiers> mod) {

        ModifierRecyclerAdapter adapter = new ModifierRecyclerAdapter(mod,getContext());

        modifier_recycler.setAdapter(adapter);
        modifier_recycler.setLayoutManager(new LinearLayoutManager(ll_modifiers_rec.getContext()));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        modifier_recycler.setItemAnimator(itemAnimator);

        adapter.setOnDataChangeListener(new ModifierRecyclerAdapter.OnDataChangeListener(){
            @Override
            public void onDataChanged(Modifiers pm){

                // Tapping a single modifier adds the product immediately, priced at base plus that
                // modifier's amount, with the modifier name as the kitchen note, newline-ended as
                // modifierOk writes it. The panel then closes.
                productselected = PosUtils.promodelmodified;
                OrderModel om = new OrderModel();
                om.setItemId(productselected.getId());
                om.setBarcode(productselected.getBarcode());
                om.setQuantity(1);
                om.setItemName(productselected.getName());
                Double itempr = Double.parseDouble(productselected.getSellingPrice());
                om.setItemPrice_original(itempr);
                Double modprice = itempr + pm.getAmount();
                om.setItemPrice(modprice);
                om.setItemPrice_original(modprice);

                om.setKitchenNote(pm.getModName() + "\n");

                om.setOrderId(0);
                om.setColorId(productselected.getColorId());
                om.setArabicname(productselected.getArabicname());

                createOrderList(om);
                ll_modifiers.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Appends one line to the shared order list and, while a table order is being updated, also to
     * PosUtils.updateorderslist.
     */
    private void createOrderList(OrderModel om) {

        ArrayList<OrderModel> uoms = new ArrayList<>();
        // When PosUtils.updatetable is set the line is added to both lists; otherwise only
        // orderslist grows.
        if (PosUtils.updatetable) {

            // A non-empty list is appended in place; a null or empty one is replaced by a new list
            // holding only this line, so an empty list object is dropped rather than reused.
            if (PosUtils.updateorderslist != null && PosUtils.updateorderslist.size() >= 1) {

                uoms = PosUtils.updateorderslist;
                uoms.add(om);
                PosUtils.updateorderslist = uoms;

            } else {
                uoms.add(om);
                PosUtils.updateorderslist = uoms;
            }

            ArrayList<OrderModel> oms = new ArrayList<>();
            if (PosUtils.orderslist != null && PosUtils.orderslist.size() >= 1) {

                oms = PosUtils.orderslist;
                oms.add(om);
                PosUtils.orderslist = oms;

            } else {
                oms.add(om);
                PosUtils.orderslist = oms;
            }

        } else {

            ArrayList<OrderModel> oms = new ArrayList<>();
            if (PosUtils.orderslist != null && PosUtils.orderslist.size() >= 1) {

                oms = PosUtils.orderslist;
                oms.add(om);
                PosUtils.orderslist = oms;

            } else {
                oms.add(om);
                PosUtils.orderslist = oms;
            }

        }

        // The view and totals are refreshed after each addition, which also scrolls to the new
        // last line.
        loadOrderRecycler();

    }

    /**
     * Rebuilds the order view from PosUtils.orderslist, rewires its callbacks and writes the table
     * number, total and item count to the activity's summary views.
     */
    private void loadOrderRecycler() {


        // Every rebuild clears the "selOrder" preferences; commit writes synchronously, so the
        // clear is done before the adapter is built.
        SharedPreferences sp = getContext().getSharedPreferences("selOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor orderPrefs = sp.edit();
        orderPrefs.clear();
        orderPrefs.commit();


        RecyclerView rv_orders = (RecyclerView) getActivity().findViewById(R.id.ordered_items);


        TextView itemcount = (TextView) getActivity().findViewById(R.id.tv_titems);
        TextView amount = (TextView) getActivity().findViewById(R.id.tv_tamount);
        TextView tablesel = (TextView) getActivity().findViewById(R.id.tv_ttable);


        // The discount field is enabled only while there is at least one order line.
        if (PosUtils.orderslist != null && PosUtils.orderslist.size() > 0) {
            tv_disc.setEnabled(true);
        } else {

            tv_disc.setEnabled(false);

        }

        if (PosUtils.orderslist != null) {

            // Both branches build a new adapter on the shared list and reuse lm; only the first
            // build installs the animator, which later builds leave in place.
            if (!orderLoaded) {

                order_adapter = new OrderRecyclerAdapter(PosUtils.orderslist, getContext());

                rv_orders.setAdapter(order_adapter);
                rv_orders.setLayoutManager(lm);

                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                itemAnimator.setAddDuration(1000);
                itemAnimator.setRemoveDuration(1000);
                rv_orders.setItemAnimator(itemAnimator);
                orderLoaded = true;

            } else {

                order_adapter = new OrderRecyclerAdapter(PosUtils.orderslist, getContext());

                rv_orders.setAdapter(order_adapter);
                rv_orders.setLayoutManager(lm);


            }

            // After a rebuild the list scrolls to its last line, where createOrderList appends.
            lm.scrollToPosition(PosUtils.orderslist.size() - 1);
            order_adapter.setOnDataChangeListener(new OrderRecyclerAdapter.OnDataChangeListener() {
                @Override
                public void onDataChanged() {

                    // A negative total, for example lines of 20 with a discount of 25, clears the
                    // discount text, so the next gettotalamount call returns the undiscounted 20
                    // again.
                    if (gettotalamount() < 0.0) {
                        tv_disc.setText("");
                    }

                    // totalNoofItems is refreshed by the gettotalamount call in the line above, so
                    // the count shown next to it is current.
                    amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                    itemcount.setText("" + PosUtils.totalNoofItems);


                    if (PosUtils.orderslist != null && PosUtils.orderslist.size() > 0) {
                        tv_disc.setEnabled(true);
                    } else {

                        tv_disc.setEnabled(false);

                    }

                }


                @Override
                public void onChangeAmount(int positton, OrderModel om) {


                    // The line and its position are kept in statics for amountUpdate, which runs
                    // later when the button or Done is pressed.
                    PosUtils.ordertochangeamtqty = om;
                    PosUtils.amtqtyPosition = positton;


                    linear_amtqty.setVisibility(View.VISIBLE);

                    linear_amtqty.bringToFront();

                    Double unitprice;

                    // ItemPrice holds the line total, so the unit price is taken from the last
                    // price set by amountUpdate when it is above zero, else from the original
                    // price.
                    if(om.getItemPrice_last_changed()>0.0){
                        unitprice = om.getItemPrice_last_changed();
                    }else{
                        unitprice = om.getItemPrice_original();
                    }

                    // The panel is switched to amount mode: the amount field and button are shown
                    // and the quantity ones hidden.
                    tv_current_value.setText("Unit Price : "+ new CustomUtils().roundedstring(unitprice,2));
                    bt_newamt.setVisibility(View.VISIBLE);
                    bt_newqty.setVisibility(View.GONE);

                    et_newamt.setVisibility(View.VISIBLE);
                    et_newqty.setVisibility(View.GONE);




                }

                @Override
                public void onChangeQty(int positton, OrderModel om) {



                    // Same bookkeeping as onChangeAmount, but the panel is switched to quantity
                    // mode for quantityUpdate.
                    PosUtils.ordertochangeamtqty = om;
                    PosUtils.amtqtyPosition = positton;


                    linear_amtqty.setVisibility(View.VISIBLE);
                    linear_amtqty.bringToFront();

                    tv_current_value.setText("Current Quantity : "+ om.getQuantity());
                    bt_newqty.setVisibility(View.VISIBLE);
                    bt_newamt.setVisibility(View.GONE);

                    et_newqty.setVisibility(View.VISIBLE);
                    et_newamt.setVisibility(View.GONE);


                }


            });
            // These summary views are written only when orderslist is not null; otherwise they
            // keep their old text.
            tablesel.setText("" + PosUtils.tableid);
            amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
            itemcount.setText("" + PosUtils.totalNoofItems);
        }


    }

    /**
     * Sums the line totals in orderslist, subtracts the discount, adds VAT on the result when
     * enabled, and rounds to two places; as a side effect it sets PosUtils.totalNoofItems and,
     * with VAT, PosUtils.vat_amount and tv_amtrec.
     */
    public double gettotalamount() {

        double val = 0;
        int quantity = 0;
        double discount = 0;

        // VAT applies only when "vat_enabled" is true and "vat_percent" is above zero; with the
        // defaults it is off.
        SharedPreferences vatprefs =  getActivity().getSharedPreferences("vat", getActivity().MODE_PRIVATE);
        boolean venabled = vatprefs.getBoolean("vat_enabled",false);
        int vatpercent = vatprefs.getInt("vat_percent",0);

        // The discount is a flat amount typed into tv_disc; text that is not a number, such as
        // ".", makes parseDouble throw.
        if (tv_disc.getText().length() != 0) {
            discount = Double.parseDouble(tv_disc.getText().toString());
        }

        if (tv_disc.getText().length() != 0) {
            discount = Double.parseDouble(tv_disc.getText().toString());
        }

        // ItemPrice is already the line total after quantity and amount edits, so it is added
        // without multiplying; quantities are summed separately for the item count.
        if (PosUtils.orderslist != null && PosUtils.orderslist.size() > 0) {
            for (OrderModel om : PosUtils.orderslist) {
                double amt = om.getItemPrice();
                int qty = om.getQuantity();
                val = val + amt;
                quantity = quantity + qty;
            }
        }

        // Example: lines of 10.00 and 15.00 with a discount of 5 give 20.00; at 5% VAT the VAT is
        // 1.00 and the result 21.00.
        val=val-discount;

        // Without VAT, tv_amtrec and PosUtils.vat_amount keep whatever an earlier call wrote.
        if(vatpercent>0 & venabled) {

            double vat_amt = (val / 100) * vatpercent;

            val = val + vat_amt;

            tv_amtrec.setText("" + new CustomUtils().roundedstring(vat_amt,2));
            PosUtils.vat_amount = vat_amt;

        }

        // The item count is the sum of quantities, not the number of lines, so a line with
        // quantity 3 counts as 3.
        PosUtils.totalNoofItems = quantity;

        double realval = round(val, 2);

        return realval;
    }

    /**
     * Rounds half up to the given number of decimal places; a negative count throws
     * IllegalArgumentException.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Example with two places: 12.3456 times 100 is 1234.56, Math.round gives 1235, and
        // dividing by 100 yields 12.35.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    /**
     * Loads the modifiers for productselected's barcode into PosUtils.modifierlist, then continues
     * in modifierSucces: directly offline, or from GetModifiers' onPostExecute online.
     */
    private void fetchModifiers() {

        SharedPreferences kotprefs =  getContext().getSharedPreferences("serverType", getContext().MODE_PRIVATE);
        boolean isonline = kotprefs.getBoolean("isOnline", false);

        if (!isonline) {

            PosUtils.modifierlist = new SqliteOperations(getContext()).getModifiers(productselected.getBarcode());
            modifierSucces();

        } else {
            GetModifiers getModifiers = new GetModifiers();
            getModifiers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Runs the modifier query off the UI thread; the result goes into PosUtils.modifierlist rather
     * than being returned.
     */
    public class GetModifiers extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        /**
         * A clickable view consumes touches, so the visible bar stops taps reaching the views
         * behind it while the query runs.
         */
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
                modifierSucces();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            ConnectionClass connectionClass = new ConnectionClass();
            // try-with-resources closes the connection when the block ends, whether it succeeds or
            // throws.
            try (Connection con = connectionClass.CONN()) {
                // A null connection leaves isSuccess false, so onPostExecute only hides the bar
                // and no line is added.
                if (con == null) {

                } else {

                    // The barcode is bound as the query's single parameter; each row gives one
                    // modifier from its Rate, Barcode and ModName columns.
                    PreparedStatement psModifiers = con.prepareStatement(SqlQueryUtils.selectModifier);
                    psModifiers.setString(1, productselected.getBarcode());
                    ResultSet rs = psModifiers.executeQuery();
                    ArrayList<Modifiers> modifiers = new ArrayList<>();

                    while (rs.next()) {

                        Modifiers modifier = new Modifiers();

                        Double itemrate = rs.getDouble("Rate");
                        modifier.setAmount(itemrate);
                        modifier.setBarcode(rs.getString("Barcode"));
                        modifier.setModName(rs.getString("ModName"));
                        modifiers.add(modifier);
                    }

                    // The list is published through the static field; onPostExecute runs on the UI
                    // thread and reads it through modifierSucces.
                    PosUtils.modifierlist = modifiers;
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
     * Chooses between the modifier panel and a plain line: any loaded modifier opens the panel,
     * none adds productselected at its selling price with quantity 1.
     */
    private void modifierSucces() {

        if (PosUtils.modifierlist != null && PosUtils.modifierlist.size() >= 1) {

            // The product is captured here so the panel's OK, cancel and single-tap handlers build
            // the line for this product even if productselected changes while the panel is open.
            PosUtils.promodelmodified = productselected;

            //Create recycler for modifier
            ll_modifiers.setVisibility(View.VISIBLE);
            ll_modifiers.bringToFront();

            loadModifierrecycler(PosUtils.modifierlist);


        } else {
            //Call Regular Function

            OrderModel om = new OrderModel();
            om.setItemId(productselected.getId());
            om.setBarcode(productselected.getBarcode());
            om.setQuantity(1);
            om.setItemName(productselected.getName());
            om.setItemPrice(Double.parseDouble(productselected.getSellingPrice()));
            om.setItemPrice_original(Double.parseDouble(productselected.getSellingPrice()));
            om.setOrderId(0);
            om.setColorId(productselected.getColorId());
            om.setArabicname(productselected.getArabicname());
            createOrderList(om);

        }
    }

    /**
     * Loads every stored kitchen note into the kitchenNotes field, then shows the panel through
     * KitchenNotesSuccess, directly offline or after GetKitchenNotes online.
     */
    private void fetchKitchenNotes() {

        SharedPreferences kotprefs =  getContext().getSharedPreferences("serverType", getContext().MODE_PRIVATE);
        boolean isonline= kotprefs.getBoolean("isOnline",false);
        if(!isonline) {

             kitchenNotes = new SqliteOperations(getContext()).getKitchenRemarks();
            KitchenNotesSuccess();


        }else
        {
            GetKitchenNotes kitchenNotes = new GetKitchenNotes();
              kitchenNotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

    }

    /**
     * Shows the note panel, preselects the chosen line's current notes and fills the list with
     * unique notes sorted ignoring case.
     */
    private void KitchenNotesSuccess() {


        ll_kitchen_note.setVisibility(View.VISIBLE);
        ll_kitchen_note.bringToFront();

        OrderModel changeom = PosUtils.selectedOrderModelForKot;
        // A fresh empty selection is set first, so with no existing note and no pending text
        // nothing starts checked.
        KitchenNoteAdapter.selectedModifier = new ArrayList<String>();
        String knote;
        String[] val;

            // The stored note is newline-separated with a trailing newline, as the close button
            // and modifier handlers write it.
            if (changeom != null && changeom.getKitchenNote() != null && changeom.getKitchenNote().length() > 0) {
                 // Example: "Spicy\nNo ice\n" becomes "Spicy,No ice," and the substring drops the
                 // last character, giving "Spicy,No ice" for both the selection and the text
                 // field.
                 knote = changeom.getKitchenNote().replaceAll("\\n", ",");
                knote = knote.substring(0, knote.length() - 1);
                 val = knote.split(",");
                ArrayList<String> klist = new ArrayList<String>();
                for (String v : val) {
                    klist.add(v);
                }

                KitchenNoteAdapter.selectedModifier = klist;
                et_customKitchensel.setText(knote);
            } else {
                // With no note on the line, any text already in the selection field is used as the
                // preselection.
                if (et_customKitchensel.getText().length() > 0) {
                     val = et_customKitchensel.getText().toString().split(",");
                    ArrayList<String> klist = new ArrayList<String>();
                    for (String v : val) {
                        klist.add(v);
                    }
                    KitchenNoteAdapter.selectedModifier = klist;
                }


            }

        // The HashSet removes duplicates, which also loses the order; the sort then puts the list
        // in a fixed case-insensitive order, so ["b","A","b"] becomes ["A","b"].
        if (kitchenNotes != null) {
            Set<String> hs = new HashSet<>();
            hs.addAll(kitchenNotes);
            kitchenNotes.clear();
            kitchenNotes.addAll(hs);

            Collections.sort(kitchenNotes, new Comparator<String>() {

                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
            loadKrecycler(kitchenNotes);
        }


    }

    /**
     * Binds the note list; each change of checked notes rewrites et_customKitchensel, which the
     * close button later turns into the line's note.
     */
    private void loadKrecycler(ArrayList<String> knotes) {

        KitchenNoteAdapter adapter = new KitchenNoteAdapter(knotes,getContext());

        kitchen_recycler.setAdapter(adapter);
        kitchen_recycler.setLayoutManager(new LinearLayoutManager(ll_kitchen_note_rec.getContext()));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        kitchen_recycler.setItemAnimator(itemAnimator);

        adapter.setOnDataChangeListener(new KitchenNoteAdapter.OnDataChangeListener(){
            @Override
            public void onDataChanged(ArrayList<String> pm){

                // Joins the checked notes with commas and no trailing comma, for example
                // ["Spicy","No ice"] becomes "Spicy,No ice".
                String temp = "";
                for (String p : pm) {
                    if (temp.length() == 0) {
                        temp = p;
                    } else {
                        temp = temp + "," + p;
                    }
                }
                et_customKitchensel.setText(temp);
            }
        });
    }

    /**
     * Reads every note from the PKitchenremarks table into kitchenNotes in the background; the
     * panel opens only on success.
     */
    public class GetKitchenNotes extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {

                KitchenNotesSuccess();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con = connectionClass.CONN()) {
                if (con == null) {

                } else {

                    String query = "select * from PKitchenremarks";
                    PreparedStatement psKitchenRemark = con.prepareStatement(query);
                    ResultSet rs = psKitchenRemark.executeQuery();
                    // The field gets a new list on the worker thread; onPostExecute reads it on
                    // the UI thread after doInBackground has returned.
                    kitchenNotes = new ArrayList<>();

                    while (rs.next()) {
                        String name = rs.getString("description");
                        kitchenNotes.add(name);
                    }

                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = ex.toString();
            }

            return z;
        }


    }

    private void AddKnoteSuccess() {

        et_customKitchen.setText("");
        fetchKitchenNotes();

    }

    /**
     * Inserts the note text and barcode held in PosUtils.knotetoadd and PosUtils.knotebarcodetoadd
     * into PKitchenremarks.
     */
    public class AddKitchenNotes extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

        }

        /**
         * Clears the input and refetches the list once the insert succeeded; a failure is shown as
         * a toast and the input is kept.
         */
        @Override
        protected void onPostExecute(String r) {

            if (isSuccess) {
                AddKnoteSuccess();
            } else {
                Toast.makeText(getContext(), r, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con = connectionClass.CONN()) {

                // A null connection gives the result "SQLERROR", which onPostExecute shows as a
                // toast.
                if (con == null) {
                    z = "SQLERROR";
                } else {

                    // Both values are bound as parameters rather than joined into the SQL text.
                    String query = "INSERT INTO PKitchenremarks(description,barcode)VALUES(?,?)";
                    PreparedStatement psKitchenRemark = con.prepareStatement(query);
                    psKitchenRemark.setString(1, PosUtils.knotetoadd);
                    psKitchenRemark.setString(2, PosUtils.knotebarcodetoadd);
                    psKitchenRemark.executeUpdate();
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
     * Loads the products of category mPage from the remote database into the products field and
     * fills the grid on success; a failure shows the exception text as a toast.
     */
    public class GetProducts extends AsyncTask<String, String, String> {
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
                if (products != null && products.size() >= 1) {
                    loadRecycler(products);

                }
            } else {
                Toast.makeText(getContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con = connectionClass.CONN()) {
                if (con == null) {

                } else {

                    // mPage is bound as the query's single parameter.
                    PreparedStatement pstable = con.prepareStatement(SqlQueryUtils.pItems_select_query);
                    pstable.setInt(1, mPage);

                    ResultSet rs = pstable.executeQuery();
                    products = new ArrayList<>();

                    while (rs.next()) {
                        ProductModel wm = new ProductModel();
                        wm.setName(rs.getString("Name"));
                        wm.setId(rs.getInt("Id"));
                        // The price arrives as BigDecimal and is stored as text, which the
                        // add-to-order handlers parse with Double.parseDouble.
                        wm.setSellingPrice(String.valueOf(rs.getBigDecimal("SellingPrice")));
                        wm.setCategoryId(rs.getInt("CategoryId"));
                        wm.setImagePath(rs.getString("imagepath"));
                        wm.setBarcode(rs.getString("Barcode"));
                        wm.setColorId(rs.getInt("ColorId"));
                        wm.setArabicname(rs.getString("arabicname"));
                        products.add(wm);
                    }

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
     * Sets a new quantity on the line at PosUtils.amtqtyPosition and recomputes its total from its
     * current unit price.
     */
    private void quantityUpdate() {

        if (et_newqty.getText().length() == 0) {
            et_newqty.setError("Enter Quantity");
        } else {
            String val = et_newqty.getText().toString().trim();

            int qty;

            // Accepts an optional minus sign followed by digits, so "3" and "-2" pass while "2.5"
            // or "+3" get an error.
            if (val.matches("^-?[0-9]+")) {
                qty = Integer.parseInt(val);

                // Zero is refused; a negative quantity is accepted and yields a negative line
                // total.
                if (qty != 0) {


                    Double pprice;

                    ArrayList<OrderModel> orderModels = new ArrayList<>();

                    orderModels = PosUtils.orderslist;
                    OrderModel om = orderModels.get(PosUtils.amtqtyPosition);

                    // The unit price is the last price set by amountUpdate when above zero, else
                    // the original price; example: original 4.5 and quantity 3 give a line total
                    // of 13.5.
                    if(om.getItemPrice_last_changed()>0.0){
                        pprice = om.getItemPrice_last_changed();
                    }else{
                        pprice = om.getItemPrice_original();
                    }

                    Double namt = pprice * qty;
                    orderModels.get(PosUtils.amtqtyPosition).setQuantity(qty);
                    orderModels.get(PosUtils.amtqtyPosition).setItemPrice(namt);

                    PosUtils.orderslist = orderModels;

                    // The rebuild jumps to the last line, so the scroll that follows brings the
                    // edited line back into view.
                    loadOrderRecycler();

                    lm.scrollToPosition(PosUtils.amtqtyPosition);

                    et_newqty.setText("");
                    et_newamt.setText("");
                    hideKeyBoard();
                    linear_amtqty.setVisibility(View.GONE);


                } else {
                    et_newqty.setError("Enter Quantity");


                }
            } else {
                et_newqty.setError("Enter Valid Quantity");
            }


        }

    }

    /**
     * Sets a new unit price on the line at PosUtils.amtqtyPosition and recomputes its total from
     * the line's current quantity.
     */
    private void amountUpdate(){

        if (et_newamt.getText().length() == 0) {
            et_newamt.setError("Enter amount");
        } else {
            String val = et_newamt.getText().toString().trim();
            // The accepted number format comes from StringUtils.pattern(); text that does not
            // match it gets an error and changes nothing.
            String dpattern = StringUtils.pattern();
            if (Pattern.matches(dpattern, val)) {

                final Double price = Double.parseDouble(val);

                // Only prices above zero are applied; zero or negative values get the same "Enter
                // amount" error.
                if (price > 0.0) {

                    ArrayList<OrderModel> orderModels = new ArrayList<>();

                    orderModels = PosUtils.orderslist;
                    OrderModel om = orderModels.get(PosUtils.amtqtyPosition);
                    // Example: a price of 6 on a line with quantity 2 sets the line total to 12.
                    int qty = om.getQuantity();
                    Double namt = price * qty;
                    orderModels.get(PosUtils.amtqtyPosition).setItemPrice(namt);

                    // The unit price is remembered so later quantity edits and the amount panel
                    // use it instead of the original price.
                    orderModels.get(PosUtils.amtqtyPosition).setItemPrice_last_changed(price);
                    PosUtils.orderslist = orderModels;

                    loadOrderRecycler();
                    lm.scrollToPosition(PosUtils.amtqtyPosition);
                    et_newqty.setText("");
                    et_newamt.setText("");
                    hideKeyBoard();
                    linear_amtqty.setVisibility(View.GONE);


                } else {
                    et_newamt.setError("Enter amount");
                }
            } else {
                et_newamt.setError("Enter amount");
            }
        }

    }

    private void hideKeyBoard() {

        // With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly stays open; only one shown
        // implicitly is hidden.
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // no focused view means there is no window token to hide the keyboard from
        inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null :
                getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
