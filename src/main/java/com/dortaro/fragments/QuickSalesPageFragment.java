/*
 * Shows one page of products in a two-column grid and turns taps into order lines in a cart held
 * in static fields of PosUtils. Products, modifiers and kitchen notes come from the local SQLite
 * store when the "isOnline" preference is false. Otherwise they come over JDBC in AsyncTasks,
 * whose onPostExecute callbacks continue the same flow on the UI thread. A picked product (from
 * the grid or the search box) has its modifiers fetched: with none it goes straight into the cart,
 * with some the modifier panel opens and its buttons or a modifier tap build the line. Each cart
 * change rebuilds the order list and recomputes the total with discount and VAT, while the kitchen
 * note and quantity/amount panels act on the line the order adapter last reported.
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
 * Most controls it drives belong to the host activity's layout, not to items_view, so the activity
 * must contain the modifier, kitchen note and quantity/amount panels, the progress bar, the
 * ordered-items list and the total labels with the ids looked up below.
 */
public class QuickSalesPageFragment extends Fragment {

    /**
     * Overlay panels and their controls, all bound in onCreateView before any listener that uses
     * them can fire.
     */
    LinearLayout ll_modifiers, ll_modifiers_rec, ll_kitchen_note, ll_kitchen_note_rec, linear_amtqty;
    RecyclerView modifier_recycler, kitchen_recycler;
    Button modifierOk, modifierCancel, kitchen_note_add,
            kitchen_note_close, bt_knote, bt_newqty, bt_newamt, bt_qtyamtcancel;
    EditText et_customKitchen, et_customKitchensel, et_newqty, et_newamt, tv_disc;
    TextView tv_amtrec, tv_current_value, tv_selected_cat;
    /**
     * Layout manager of the activity's ordered-items list; loadOrderRecycler reattaches this same
     * instance to each new adapter, and the scroll calls after cart edits go through it.
     */
    LinearLayoutManager lm;
    /**
     * Product search box in the activity; picking a suggestion starts the same modifier lookup as
     * a grid tap.
     */
    AutoCompleteTextView searchProd;

    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPage;

    /**
     * Returns a new instance of this fragment for the given page number.
     */
    public static QuickSalesPageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        QuickSalesPageFragment fragment = new QuickSalesPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public QuickSalesPageFragment() {
        // Required empty public constructor
    }

    ProgressBar pbbar;
    LinearLayout cart_recycler_holder;
    /**
     * Products of this page, filled synchronously from SQLite or by GetProducts on a worker thread
     * before loadRecycler shows them on the UI thread.
     */
    ArrayList<ProductModel> products;
    private RecyclerView recyclerView;
    /**
     * Product being added to the cart, set by a grid tap or search pick and read by
     * fetchModifiers, modifierSucces and GetModifiers; the modifier callbacks reset it from
     * PosUtils.promodelmodified.
     */
    ProductModel productselected;
    ProductModel productSearched;
    /**
     * Currency prefix for the total labels, read once in onCreateView with a trailing space, e.g.
     * "AED " when the preference is unset.
     */
    String currency;
    /**
     * Known kitchen remarks; each fetch replaces the list, and KitchenNotesSuccess then
     * deduplicates and sorts it in place.
     */
    ArrayList<String> kitchenNotes;
    /**
     * Shared by GetProducts, AddKitchenNotes and GetKitchenNotes; GetModifiers builds its own
     * instance instead.
     */
    ConnectionClass connectionClass;
    OrderRecyclerAdapter order_adapter;
    LinearLayout order_recycler_holder;

    int previousPage;
    /**
     * False until the first loadOrderRecycler call with a non-null cart; only that first call
     * installs the item animator on the order list.
     */
    boolean orderLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must come from newInstance; the page number is what getproductsbycat
        // receives offline and what GetProducts binds as its query parameter online.
        mPage = getArguments().getInt(ARG_PAGE);
        connectionClass = new ConnectionClass();

    }

    private Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_view, container, false);

        recyclerView = view.findViewById(R.id.prod_recycler);
        // The progress bar and the panels below are looked up through getActivity() because they
        // sit in the activity's layout, outside this fragment's view.
        pbbar = getActivity().findViewById(R.id.progressbar);
        cart_recycler_holder = view.findViewById(R.id.ll_rec);

        ll_modifiers = getActivity().findViewById(R.id.ll_modifiers);
        ll_modifiers_rec = getActivity().findViewById(R.id.ll_modifiers_rec);
        modifier_recycler = getActivity().findViewById(R.id.modifier_recycler);
        modifierCancel = getActivity().findViewById(R.id.bt_cancel);
        modifierOk = getActivity().findViewById(R.id.bt_mod_ok);

        et_customKitchen = getActivity().findViewById(R.id.et_kitchen_note);
        et_customKitchensel = getActivity().findViewById(R.id.et_kitchen_note_sel);
        ll_kitchen_note = getActivity().findViewById(R.id.ll_KitchenNote);
        linear_amtqty = getActivity().findViewById(R.id.ll_qtyamt);
        ll_kitchen_note_rec = getActivity().findViewById(R.id.ll_knote_rec);
        kitchen_note_add = getActivity().findViewById(R.id.bt_kitchen_add);
        kitchen_note_close = getActivity().findViewById(R.id.bt_kitchen_close);
        kitchen_recycler = getActivity().findViewById(R.id.kitchen_recycler);
        bt_knote = getActivity().findViewById(R.id.bt_knotee);
        bt_newqty = getActivity().findViewById(R.id.bt_newqty);
        order_recycler_holder = getActivity().findViewById(R.id.ll_rec);
        // The layout manager is built once from the activity's ll_rec context and reused for every
        // order list rebuild.
        lm = new LinearLayoutManager(order_recycler_holder.getContext());
        bt_newamt = getActivity().findViewById(R.id.bt_newamt);
        bt_qtyamtcancel = getActivity().findViewById(R.id.bt_qtyamtcancel);
        tv_amtrec = getActivity().findViewById(R.id.tv_amtrec);
        et_newqty = getActivity().findViewById(R.id.et_newqty);
        et_newamt = getActivity().findViewById(R.id.et_newamt);
        tv_disc = getActivity().findViewById(R.id.tv_disc);
        tv_current_value = getActivity().findViewById(R.id.tv_current_value);

        searchProd = getActivity().findViewById(R.id.et_suplier_Auto);
        tv_selected_cat = getActivity().findViewById(R.id.tv_selected_cat);

        // Currency code comes from the "compnyDetails" preferences, falling back to "AED".
        SharedPreferences cuprefs = getContext().getSharedPreferences("compnyDetails", Context.MODE_PRIVATE);
        currency = cuprefs.getString("currency", "AED") + " ";

        // The "serverType"/"isOnline" flag picks the data source and defaults to local SQLite; it
        // is read again at each fetch, so a change applies from the next action on.
        SharedPreferences cprefs = getContext().getSharedPreferences("serverType", Context.MODE_PRIVATE);
        boolean isonline = cprefs.getBoolean("isOnline", false);
        if (!isonline) {
            products = new SqliteOperations(getContext()).getproductsbycat(mPage);
            // With no local products the grid gets no adapter and stays empty.
            if (products != null && products.size() >= 1) {
                loadRecycler(products);
                ProductModel model = products.get(0);

            }
        } else {
            // executeOnExecutor on the thread pool lets this run beside other AsyncTasks instead
            // of queuing behind them; the empty string argument is not read by doInBackground.
            GetProducts loadprod = new GetProducts();
            loadprod.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        // Cancel still adds the product, as one unit at its plain selling price with no kitchen
        // note, and then empties PosUtils.insertModifierList.
        modifierCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // promodelmodified was set by modifierSucces when the panel opened, so the line is
                // built for the product the panel was opened for.
                productselected = PosUtils.promodelmodified;
                OrderModel om = new OrderModel();
                om.setItemId(productselected.getId());
                om.setBarcode(productselected.getBarcode());
                om.setQuantity(1);
                om.setItemName(productselected.getName());
                // getSellingPrice returns text, and Double.parseDouble throws
                // NumberFormatException for text that is not a number.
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

        // Adds one line priced at the selling price plus every modifier amount in
        // PosUtils.insertModifierList, with the modifier names as a newline-terminated kitchen
        // note; e.g. a 10.00 item with modifiers A at 2.00 and B at 1.50 gives 13.50 and the note
        // "A\nB\n".
        modifierOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productselected = PosUtils.promodelmodified;
                Double itempr = Double.parseDouble(productselected.getSellingPrice());
                Double modprice = itempr;
                String modname = "";
                if (PosUtils.insertModifierList != null && PosUtils.insertModifierList.size() >= 1) {

                    for (Modifiers m : PosUtils.insertModifierList) {
                        modprice += m.getAmount();
                        modname += m.getModName() + "\n";

                    }
                }
                OrderModel om = new OrderModel();
                om.setItemId(productselected.getId());
                om.setBarcode(productselected.getBarcode());
                om.setQuantity(1);
                om.setItemName(productselected.getName());
                om.setItemPrice(modprice);
                // The original price also takes the summed value, so a later quantity change
                // multiplies 13.50 in that example rather than the bare 10.00.
                om.setItemPrice_original(modprice);
                om.setKitchenNote(modname);
                om.setOrderId(0);
                om.setColorId(productselected.getColorId());
                om.setArabicname(productselected.getArabicname());
                createOrderList(om);
                // Emptied so the next product starts with no modifiers chosen.
                PosUtils.insertModifierList = new ArrayList<>();
                ll_modifiers.setVisibility(View.GONE);


            }
        });

        // Opens the kitchen note panel only for a line picked in the order list: no line or a
        // blank barcode brings up a prompt, and a line with negative quantity is refused.
        bt_knote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PosUtils.selectedOrderModelForKot == null
                        || PosUtils.selectedOrderModelForKot.getBarcode() == null
                        || PosUtils.selectedOrderModelForKot.getBarcode().equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Select Item..");
                    alertDialog.setMessage("Please select an Item From Order");
                    alertDialog.setNeutralButton("CLOSE",
                            new DialogInterface.OnClickListener() {
                                // The empty handler leaves only the dialog's own dismissal, so
                                // CLOSE just hides it.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alertDialog.show();
                } else if (PosUtils.selectedOrderModelForKot.getQuantity() < 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Select valid Order..");
                    alertDialog.setMessage("Please select an valid order");
                    alertDialog.setNeutralButton("CLOSE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alertDialog.show();
                } else {
                    fetchKitchenNotes();

                }
            }
        });


        // Saves a typed note of at least two non-blank characters against the picked line's
        // barcode, then reloads the remark list; offline both happen at once, online
        // AddKitchenNotes saves and calls AddKnoteSuccess when it finishes.
        kitchen_note_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_customKitchen.getText().toString().trim().length() < 2) {
                    et_customKitchen.setError("Enter valid note");
                } else {
                    // Kept in PosUtils statics because AddKitchenNotes reads them on its worker
                    // thread instead of taking parameters.
                    PosUtils.knotetoadd = et_customKitchen.getText().toString().trim();
                    PosUtils.knotebarcodetoadd = PosUtils.selectedOrderModelForKot.getBarcode();
                    SharedPreferences cprefs = getContext().getSharedPreferences("serverType", Context.MODE_PRIVATE);
                    boolean isonline = cprefs.getBoolean("isOnline", false);
                    if (!isonline) {
                        new SqliteOperations(getContext()).AddKitchenNote(PosUtils.knotetoadd, PosUtils.knotebarcodetoadd);
                        AddKnoteSuccess();
                    } else {
                        AddKitchenNotes kitchenNotes = new AddKitchenNotes();
                        kitchenNotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }


                }
            }
        });

        // Writes the comma-separated selection in et_customKitchensel to the picked line as a
        // newline-terminated note, e.g. "Spicy,No ice" becomes "Spicy\nNo ice\n", then clears the
        // selection state and hides the panel.
        kitchen_note_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OrderModel changeom = PosUtils.selectedOrderModelForKot;
                // String.split on an empty field gives one empty element, so an empty selection
                // writes a note made of a single newline.
                String[] val = et_customKitchensel.getText().toString().split(",");
                ArrayList<String> klist = new ArrayList<String>();
                for (String v : val) {
                    klist.add(v);

                }
                PosUtils.insertKitchenList = klist;
                String modname = "";
                if (PosUtils.insertKitchenList != null && PosUtils.insertKitchenList.size() >= 1) {

                    for (String m : PosUtils.insertKitchenList) {
                        modname += m + "\n";

                    }
                }
                ArrayList<OrderModel> oms = new ArrayList<>();
                oms = PosUtils.orderslist;
                // indexOf compares with equals, so the line is found when selectedOrderModelForKot
                // is that list element or equal to it.
                int position = oms.indexOf(changeom);
                OrderModel toupdate = oms.get(position);
                toupdate.setKitchenNote(modname);
                loadOrderRecycler();
                // The rebuild scrolls to the last line, so this scrolls back to
                // PosUtils.orderPositionKnote to keep the edited line in view.
                lm.scrollToPosition(PosUtils.orderPositionKnote);
                PosUtils.selectedOrderModelForKot = null;
                PosUtils.insertKitchenList = new ArrayList<>();
                et_customKitchensel.setText("");
                et_customKitchen.setText("");
                KitchenNoteAdapter.selectedModifier = null;
                ll_kitchen_note.setVisibility(View.GONE);

                hideKeyBoard();

            }
        });

        // Closes the quantity/amount panel without changing the line and empties both inputs.
        bt_qtyamtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_newqty.setText("");
                et_newamt.setText("");
                hideKeyBoard();
                linear_amtqty.setVisibility(View.GONE);
            }
        });

        // The button and the keyboard Done action both go through quantityUpdate and amountUpdate,
        // so input checks live in one place.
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

        // Returning true only for IME_ACTION_DONE consumes that action; any other action falls
        // back to default handling.
        et_newamt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    amountUpdate();
                    b = true;
                }
                return b;
            }
        });

        et_newqty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    quantityUpdate();
                    b = true;
                }
                return b;
            }
        });

        // A picked suggestion follows the grid path: it becomes productselected and fetchModifiers
        // chooses between adding it directly and opening the modifier panel.
        searchProd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int pos, long id) {
                try {
                    // The cast expects the suggestion adapter to hold ProductModel items.
                    productSearched = (ProductModel) parent.getAdapter().getItem(pos);
                    searchProd.setText("");
                    productselected = productSearched;
                    hideKeyBoard();
                    fetchModifiers();
                } catch (Exception ex) {
                    // Any exception, such as a failed cast, is written into the search box with
                    // the position instead of propagating.
                    searchProd.setText(ex + ":" + pos);
                    hideKeyBoard();
                }


            }
        });


        return view;
    }


    /**
     * Shows the products in a two-column vertical staggered grid; a product tap reported by
     * ProductRecyclerAdapter makes it productselected and starts the modifier lookup.
     */
    private void loadRecycler(ArrayList<ProductModel> products) {
        ProductRecyclerAdapter adapter = new ProductRecyclerAdapter(products, getContext());
        recyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Add and remove animations last 1000 ms, the same as on the modifier, kitchen note and
        // order lists.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);

        adapter.setOnDataChangeListener(new ProductRecyclerAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged(ProductModel prod) {
                productselected = prod;
                fetchModifiers();

            }
        });

    }

    /**
     * Lists the product's modifiers; a tap on one adds the product at once with only that
     * modifier, apart from the OK button path that sums PosUtils.insertModifierList.
     */
    private void loadModifierrecycler(ArrayList<Modifiers> mod) {
        ModifierRecyclerAdapter adapter = new ModifierRecyclerAdapter(mod, getContext());
        modifier_recycler.setAdapter(adapter);
        modifier_recycler.setLayoutManager(new LinearLayoutManager(ll_modifiers_rec.getContext()));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        modifier_recycler.setItemAnimator(itemAnimator);
        adapter.setOnDataChangeListener(new ModifierRecyclerAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged(Modifiers pm) {
                productselected = PosUtils.promodelmodified;
                OrderModel om = new OrderModel();
                om.setItemId(productselected.getId());
                om.setBarcode(productselected.getBarcode());
                om.setQuantity(1);
                om.setItemName(productselected.getName());
                Double itempr = Double.parseDouble(productselected.getSellingPrice());
                // The second setItemPrice_original below replaces this value, so the stored
                // original ends up as price plus modifier, e.g. 10.00 + 2.00 = 12.00, which
                // quantityUpdate later multiplies.
                om.setItemPrice_original(itempr);
                Double modprice = itempr + pm.getAmount();
                om.setItemPrice(modprice);
                om.setItemPrice_original(modprice);
                // The kitchen note is the modifier name alone, without the trailing newline the OK
                // button adds.
                om.setKitchenNote(pm.getModName());
                om.setOrderId(0);
                om.setColorId(productselected.getColorId());
                om.setArabicname(productselected.getArabicname());
                createOrderList(om);
                ll_modifiers.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Appends the line to PosUtils.orderslist, starting a new list when it is null or empty; while
     * PosUtils.updatetable is set, the same object is also appended to PosUtils.updateorderslist,
     * which so collects the lines added while that flag is on.
     */
    private void createOrderList(OrderModel om) {
        ArrayList<OrderModel> uoms = new ArrayList<>();
        if (PosUtils.updatetable) {
            if (PosUtils.updateorderslist != null && PosUtils.updateorderslist.size() >= 1) {
                // Both lists receive the same OrderModel instance, so a later quantity or price
                // edit through orderslist shows in updateorderslist too.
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
                // A non-null but empty list is replaced by a fresh one rather than appended to.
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
        // Every append ends in a full rebuild of the order list and totals.
        loadOrderRecycler();


    }

    /**
     * Rebuilds the activity's order list from PosUtils.orderslist with a new OrderRecyclerAdapter
     * each time, then refreshes the table, total and item-count labels and hooks the adapter
     * callbacks that update totals and open the quantity/amount panel.
     */
    private void loadOrderRecycler() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("selOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor orderPrefs = sharedPreferences.edit();
        // Each rebuild wipes every "selOrder" preference, so nothing stored there outlives a cart
        // change.
        orderPrefs.clear();
        orderPrefs.commit();
        RecyclerView rv_orders = getActivity().findViewById(R.id.ordered_items);
        TextView itemcount = getActivity().findViewById(R.id.tv_titems);
        TextView amount = getActivity().findViewById(R.id.tv_tamount);
        TextView tablesel = getActivity().findViewById(R.id.tv_ttable);
        // The discount field is editable only while the cart has at least one line.
        if (PosUtils.orderslist != null && PosUtils.orderslist.size() > 0) {
            tv_disc.setEnabled(true);
        } else {
            tv_disc.setEnabled(false);
        }
        // A null cart leaves the list and the labels as they were.
        if (PosUtils.orderslist == null) {
        } else {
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
            // Scrolls to the last line so a newly added item is visible; callers that edit an
            // existing line scroll back to it afterwards.
            lm.scrollToPosition(PosUtils.orderslist.size() - 1);


            // Called by the adapter after it changes the cart. A negative total clears the
            // discount before the total is read again, e.g. lines of 5.00 with a discount of 10
            // give -5.00, the field is emptied and 5.00 is shown (VAT off).
            OrderRecyclerAdapter.OnDataChangeListener listener = new OrderRecyclerAdapter.OnDataChangeListener() {
                @Override
                public void onDataChanged() {

                    if (gettotalamount() < 0) {
                        tv_disc.setText("");
                    }
                    amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
                    // totalNoofItems is refreshed inside gettotalamount, which has just run, so
                    // this label needs that call to come first.
                    itemcount.setText("" + PosUtils.totalNoofItems);
                    if (PosUtils.orderslist != null && PosUtils.orderslist.size() > 0) {
                        tv_disc.setEnabled(true);
                    } else {
                        tv_disc.setEnabled(false);
                    }
                }

                @Override
                public void onChangeAmount(int positton, OrderModel om) {
                    // open change amount dialogue.
                    PosUtils.ordertochangeamtqty = om;
                    PosUtils.amtqtyPosition = positton;
                    linear_amtqty.setVisibility(View.VISIBLE);
                    linear_amtqty.bringToFront();
                    Double unitprice;
                    // A unit price set through amountUpdate wins over the original; zero means
                    // none has been set.
                    if (om.getItemPrice_last_changed() > 0) {
                        unitprice = om.getItemPrice_last_changed();
                    } else {
                        unitprice = om.getItemPrice_original();
                    }
                    tv_current_value.setText("Unit Price : " + new CustomUtils().roundedstring(unitprice, 2));
                    bt_newamt.setVisibility(View.VISIBLE);
                    bt_newqty.setVisibility(View.GONE);
                    et_newamt.setVisibility(View.VISIBLE);
                    et_newqty.setVisibility(View.GONE);
                }

                @Override
                public void onChangeQty(int positton, OrderModel om) {
                    // Both panel callbacks store the line and its position in PosUtils, where
                    // quantityUpdate and amountUpdate read them back, and show only the matching
                    // input and button.
                    PosUtils.ordertochangeamtqty = om;
                    PosUtils.amtqtyPosition = positton;
                    linear_amtqty.setVisibility(View.VISIBLE);
                    linear_amtqty.bringToFront();
                    tv_current_value.setText("Current Quantity : " + om.getQuantity());
                    bt_newqty.setVisibility(View.VISIBLE);
                    bt_newamt.setVisibility(View.GONE);
                    et_newqty.setVisibility(View.VISIBLE);
                    et_newamt.setVisibility(View.GONE);

                }
            };

            order_adapter.setOnDataChangeListener(listener);
            tablesel.setText("" + PosUtils.tableid);
            amount.setText(currency + new CustomUtils().roundedstring(gettotalamount(), 2));
            // As in onDataChanged, the item count is read after gettotalamount has updated it.
            itemcount.setText("" + PosUtils.totalNoofItems);
        }
    }


    /**
     * Sums getItemPrice of every line, which already holds unit price times quantity, subtracts
     * the discount typed in tv_disc, adds VAT on the result when enabled and rounds to two places;
     * along the way it writes the VAT label, PosUtils.vat_amount and PosUtils.totalNoofItems.
     */
    public double gettotalamount() {
        double val = 0;
        int quantity = 0;
        double discount = 0;
        SharedPreferences prefs = getActivity().getSharedPreferences("vat", Context.MODE_PRIVATE);
        boolean venabled = prefs.getBoolean("vat_enabled", false);
        int vatpercent = prefs.getInt("vat_percent", 0);
        // Discount text that is not a number makes Double.parseDouble throw NumberFormatException.
        if (tv_disc.getText().length() != 0) {
            discount = Double.parseDouble(tv_disc.getText().toString());
        }
        if (PosUtils.orderslist != null && PosUtils.orderslist.size() > 0) {

            for (OrderModel om : PosUtils.orderslist) {
                double amt = om.getItemPrice();
                int qty = om.getQuantity();
                val += amt;
                quantity += qty;
            }
        }
        val -= discount;
        if ((vatpercent > 0) & venabled) {
            double vat_amt = (val / 100) * vatpercent;
            val = val + vat_amt;
            tv_amtrec.setText("" + new CustomUtils().roundedstring(vat_amt, 2));
            PosUtils.vat_amount = vat_amt;
        }
        PosUtils.totalNoofItems = quantity;

        double realval = round(val, 2);
        // A total below zero (a discount above the lines, or return lines) is returned as it is,
        // so the cart clears such a discount.
        return realval;
    }

    /**
     * Rounds to the given decimals by scaling with 10^places and Math.round, whose halves go
     * toward positive infinity, e.g. 1.125 at two places gives 112.5, then 113, then 1.13;
     * negative places are rejected.
     */
    private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    /**
     * Loads the selected product's modifiers by barcode into PosUtils.modifierlist and hands over
     * to modifierSucces; offline this happens at once, online GetModifiers calls it from
     * onPostExecute only when the query succeeded.
     */
    private void fetchModifiers() {
        SharedPreferences cprefs = getContext().getSharedPreferences("serverType", Context.MODE_PRIVATE);
        boolean isonline = cprefs.getBoolean("isOnline", false);
        if (!isonline) {
            PosUtils.modifierlist = new SqliteOperations(getContext()).getModifiers(productselected.getBarcode());
            modifierSucces();
        } else {
            GetModifiers getModifiers = new GetModifiers();
            getModifiers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

    }

    /**
     * With one or more modifiers, remembers the product in promodelmodified and opens the modifier
     * panel; with none, adds one unit at the plain selling price straight to the cart.
     */
    private void modifierSucces() {
        if (PosUtils.modifierlist != null && PosUtils.modifierlist.size() >= 1) {
            // The panel's buttons and modifier taps read the product from here, since
            // productselected can be replaced by another pick before they fire.
            PosUtils.promodelmodified = productselected;
            ll_modifiers.setVisibility(View.VISIBLE);
            ll_modifiers.bringToFront();

            loadModifierrecycler(PosUtils.modifierlist);
        } else {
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
     * Online, GetKitchenNotes fills kitchenNotes on a worker thread and calls KitchenNotesSuccess
     * only when the query succeeded.
     */
    private void fetchKitchenNotes() {
        SharedPreferences cprefs = getContext().getSharedPreferences("serverType", Context.MODE_PRIVATE);
        boolean isonline = cprefs.getBoolean("isOnline", false);
        if (!isonline) {
            kitchenNotes = new SqliteOperations(getContext()).getKitchenRemarks();
            KitchenNotesSuccess();
        } else {
            GetKitchenNotes kitchenNotes = new GetKitchenNotes();
            kitchenNotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

    }

    /**
     * Opens the note panel with the picked line's current note preselected, turned back into the
     * comma form the panel edits, e.g. "Spicy\nNo ice\n" becomes "Spicy,No ice"; then shows the
     * remark list, deduplicated and sorted ignoring case.
     */
    private void KitchenNotesSuccess() {
        ll_kitchen_note.setVisibility(View.VISIBLE);
        ll_kitchen_note.bringToFront();
        OrderModel changeom = PosUtils.selectedOrderModelForKot;
        // Reset first so a line without a note and an empty selection field show nothing
        // preselected.
        KitchenNoteAdapter.selectedModifier = new ArrayList<>();
        if (changeom!=null&&changeom.getKitchenNote() != null && changeom.getKitchenNote().length() > 0) {
            String kx = changeom.getKitchenNote().replaceAll("\\n", ",");
            // drop the trailing separator left by the newline-terminated note
            String knote = kx.endsWith(",") ? kx.substring(0, kx.length() - 1) : kx;
            String[] val = knote.split(",");
            ArrayList<String> klist = new ArrayList<String>();
            for (String v : val) {
                klist.add(v);

            }
            KitchenNoteAdapter.selectedModifier = klist;
            et_customKitchensel.setText(knote);
        } else {
            // When the line has no note yet, a selection already in the field is kept, which
            // matters when AddKnoteSuccess comes back through here after a new remark is saved.
            if (et_customKitchensel.getText().length() > 0) {
                String[] val = et_customKitchensel.getText().toString().split(",");
                ArrayList<String> klist = new ArrayList<String>();
                for (String v : val) {
                    klist.add(v);

                }
                KitchenNoteAdapter.selectedModifier = klist;
            }
        }
        if (kitchenNotes != null) {
            // The HashSet drops exact duplicates but loses order, hence the sort after it; e.g.
            // [b, A, b] becomes [A, b], while "Tea" and "tea" both stay because the set is
            // case-sensitive.
            Set<String> hs = new HashSet();
            hs.addAll(kitchenNotes);
            kitchenNotes.clear();
            kitchenNotes.addAll(hs);
            Collections.sort(kitchenNotes, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });


            loadKrecycler(kitchenNotes);
        }
    }

    /**
     * Whenever the adapter reports its current selection, the items are joined with commas into
     * et_customKitchensel, e.g. [Spicy, No ice] gives "Spicy,No ice"; kitchen_note_close applies
     * that text to the line.
     */
    private void loadKrecycler(ArrayList<String> knotes) {
        KitchenNoteAdapter adapter = new KitchenNoteAdapter(knotes, getContext());
        kitchen_recycler.setAdapter(adapter);
        kitchen_recycler.setLayoutManager(new LinearLayoutManager(ll_kitchen_note_rec.getContext()));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        kitchen_recycler.setItemAnimator(itemAnimator);
        adapter.setOnDataChangeListener(new KitchenNoteAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged(ArrayList<String> pm) {

                String temp = "";
                for (String p : pm) {
                    // The first item goes in without a leading comma; an empty selection leaves
                    // the field empty.
                    if (temp.length() == 0) {
                        temp = p;
                    } else {
                        temp += "," + p;
                    }

                }
                et_customKitchensel.setText(temp);
            }
        });

    }


    /**
     * Clears the typed note and reloads the remarks so a newly saved one appears in the list.
     */
    private void AddKnoteSuccess() {
        et_customKitchen.setText("");
        fetchKitchenNotes();

    }

    /**
     * Loads the page's products over JDBC on a worker thread into the products field;
     * onPostExecute, on the UI thread, hides the progress bar and shows the grid, or toasts the
     * returned text when isSuccess is false.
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
                } else {
                }
            } else {
                Toast.makeText(getContext(), r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection when the block ends, whether the query
            // succeeds or throws.
            try (Connection con = connectionClass.CONN()) { // Connect to database
                if (con == null) {
                } else {
                    String query = SqlQueryUtils.pItems_select_query;
                    PreparedStatement pstable = con.prepareStatement(query);

                    // The query's single parameter is this fragment's page number.
                    pstable.setInt(1, mPage);

                    ResultSet rs = pstable.executeQuery();
                    // Assigned on the worker thread and read only in onPostExecute, which runs
                    // after doInBackground returns.
                    products = new ArrayList<ProductModel>();
                    while (rs.next()) {

                        ProductModel wm = new ProductModel();
                        wm.setName(rs.getString("Name"));
                        wm.setId(rs.getInt("Id"));
                        // The decimal price is stored as text, which the cart code turns back into
                        // a double with Double.parseDouble.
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
     * Queries the modifiers for productselected's barcode into PosUtils.modifierlist; on success
     * onPostExecute continues with modifierSucces, otherwise it only hides the progress bar and
     * nothing is added.
     */
    public class GetModifiers extends AsyncTask<String, String, String> {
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
                modifierSucces();

            } else {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            ConnectionClass connectionClass = new ConnectionClass();
            try (Connection con = connectionClass.CONN()) {
                if (con == null) {
                } else {
                    String query = SqlQueryUtils.selectModifier;
                    PreparedStatement psModifiers = con.prepareStatement(query);
                    psModifiers.setString(1, productselected.getBarcode());
                    ResultSet rs = psModifiers.executeQuery();
                    ArrayList<Modifiers> modifiers = new ArrayList<Modifiers>();
                    while (rs.next()) {
                        Modifiers modifier = new Modifiers();
                        // Rate becomes the amount the modifier adds to the item price.
                        Double itemrate = rs.getDouble("Rate");
                        modifier.setAmount(itemrate);
                        modifier.setBarcode(rs.getString("Barcode"));
                        modifier.setModName(rs.getString("ModName"));
                        modifiers.add(modifier);

                    }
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
     * Accepts an optionally negative whole number other than zero as the line's new quantity and
     * recomputes the line total from the effective unit price, e.g. unit 12.50 with 3 gives 37.50
     * and with -1 gives -12.50; blank, 0 or "1.5" only set an error on the field.
     */
    private void quantityUpdate() {
        if (et_newqty.getText().length() == 0) {
            et_newqty.setError("Enter Quantity");
        } else {
            String val = et_newqty.getText().toString().trim();
            if (val.matches("^-?[0-9]+")) {
                int qty = Integer.parseInt(val);
                if (qty != 0) {
                    ArrayList<OrderModel> oms = PosUtils.orderslist;
                    // Works on the line at PosUtils.amtqtyPosition, stored by onChangeQty when the
                    // panel opened.
                    OrderModel om = oms.get(PosUtils.amtqtyPosition);
                    Double pprice;
                    // The unit price is the last one set through amountUpdate if any, else the
                    // original, matching what onChangeAmount displays.
                    if (om.getItemPrice_last_changed() > 0) {
                        pprice = om.getItemPrice_last_changed();
                    } else {
                        pprice = om.getItemPrice_original();
                    }
                    Double namt = pprice.doubleValue() * qty;
                    oms.get(PosUtils.amtqtyPosition).setQuantity(qty);
                    oms.get(PosUtils.amtqtyPosition).setItemPrice(namt);
                    PosUtils.orderslist = oms;
                    loadOrderRecycler();
                    // Scrolls back to the edited line, since the rebuild leaves the list at its
                    // end.
                    lm.scrollToPosition(PosUtils.amtqtyPosition);
                    et_newqty.setText("");
                    et_newamt.setText("");
                    hideKeyBoard();
                    linear_amtqty.setVisibility(View.GONE);
                } else {
                    et_newqty.setError("Enter Quantity");
                }
            } else {
                et_newqty.setError("Enter Quantity");
            }
        }

    }

    /**
     * Accepts a positive number matching StringUtils.pattern() as the new unit price, keeps it as
     * the last changed price and sets the line total to it times the current quantity, e.g. 4.00
     * with quantity 3 gives 12.00; zero, negatives and non-matching text only set an error.
     */
    private void amountUpdate() {
        if (et_newamt.getText().length() == 0) {
            et_newamt.setError("Enter amount");
        } else {
            String val = et_newamt.getText().toString().trim();
            String dpattern = StringUtils.pattern();
            if (Pattern.matches(dpattern, val)) {
                Double price = Double.parseDouble(val);
                if (price > 0) {
                    ArrayList<OrderModel> oms = PosUtils.orderslist;
                    OrderModel om = oms.get(PosUtils.amtqtyPosition);
                    int qty = om.getQuantity();
                    Double calPrice = price * qty;
                    oms.get(PosUtils.amtqtyPosition).setItemPrice(calPrice);
                    // Storing the unit price lets a later quantity change multiply it instead of
                    // the original price.
                    oms.get(PosUtils.amtqtyPosition).setItemPrice_last_changed(price);
                    PosUtils.orderslist = oms;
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

    /**
     * Hides the soft keyboard for the focused view; with nothing focused there is no window token,
     * so it returns early, and HIDE_IMPLICIT_ONLY keeps a keyboard the user opened explicitly.
     */
    private void hideKeyBoard() {
        InputMethodManager inputManager =
                (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getActivity().getCurrentFocus();
        if (focused == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    /**
     * Inserts PosUtils.knotetoadd and knotebarcodetoadd as a new PKitchenremarks row;
     * onPostExecute runs AddKnoteSuccess whatever isSuccess is, clearing the input and reloading
     * the remarks.
     */
    public class AddKitchenNotes extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onPostExecute(String r) {
            AddKnoteSuccess();
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) { // Connect to database
                if (con == null) {
                } else {
                    String query = "INSERT INTO PKitchenremarks(description,barcode)VALUES(?,?)";
                    PreparedStatement psKitchenRemark = con.prepareStatement(query);
                    // Both values were set by the add button just before this task started.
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
     * Reads the description of every PKitchenremarks row into kitchenNotes; only when the query
     * succeeded does onPostExecute open the note panel through KitchenNotesSuccess.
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
            } else {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = connectionClass.CONN()) { // Connect to database
                if (con == null) {
                } else {
                    String query = "select * from PKitchenremarks";
                    PreparedStatement psKitchenRemark = con.prepareStatement(query);
                    ResultSet rs = psKitchenRemark.executeQuery();
                    // The field is replaced before the rows are read, so KitchenNotesSuccess
                    // receives exactly the rows of this query.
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


}
