/*
 * Declares the storage operations the app relies on: users and login checks, day and counter
 * opening, categories, items with their modifiers, employees, printers, sales and kitchen tickets,
 * tables, payments, customer addresses and sales reports. Callers depend only on these signatures,
 * so the implementation decides how ids are produced and which record counts as the current one.
 */
package com.dortaro.dao;

import com.dortaro.model.AcUserModel;
import com.dortaro.model.AddressModel;
import com.dortaro.model.CategoryModel;
import com.dortaro.model.CategorySaleModel;
import com.dortaro.model.DeliveryPayment;
import com.dortaro.model.ItemSoldModel;
import com.dortaro.model.Modifiers;
import com.dortaro.model.OrderModel;
import com.dortaro.model.PCounterOpModel;
import com.dortaro.model.PItemMaster;
import com.dortaro.model.PPrinterModel;
import com.dortaro.model.PaymentModel;
import com.dortaro.model.ProductModel;
import com.dortaro.model.RoomModel;
import com.dortaro.model.SModel;
import com.dortaro.model.TableModel;

import java.util.ArrayList;
import java.util.Date;

public interface SqliteDao {

    /**
     * Returns nothing, so any report it builds has to be delivered as a side effect.
     */
    void getXreport();
    boolean checkUser(String userName,String passWord);
    void insertAdmin();
    void insertToPDailyOP(Date dayOpen);
    AcUserModel getUserDet(String userName);
    /**
     * Takes no argument, so the implementation alone chooses which day-open record's id is
     * returned after insertToPDailyOP.
     */
    int getDayOpenID();
    void insertToCounterOpen(PCounterOpModel counterOpen);
    PCounterOpModel getCounterOpenDetails();
    String getCashierName();
    int updateUser (AcUserModel userModel);
    int insertUsers(AcUserModel userModel);
    /**
     * getusers and getUsers differ only in letter case. This one returns name strings and the next
     * returns AcUserModel objects.
     */
    ArrayList<String> getusers();
    ArrayList<AcUserModel> getUsers();
    void deleteUser(int userId);
    /**
     * The category id is passed next to the model rather than read from it.
     */
    int updateCategory(CategoryModel category, int categoryId);
    int insertCategory(CategoryModel category);
    CategoryModel getCategorybyName(String Name);
    int getCatID();
    CategoryModel getCategorybyID(int Id);
    String getCategoryName(int Id);
    int deleteCategory(CategoryModel category);
    ArrayList<String> getCategoryNames();
    ArrayList<CategoryModel> getCategory();
    PItemMaster getItemByName( String itemname);
    /**
     * An item and its modifier list are saved in one call; the update form below is keyed by the
     * itemID string.
     */
    void inserttoItemMaster(PItemMaster pItemMaster, ArrayList<Modifiers> modifiersList);
    void updateItemmaster(PItemMaster pItemMaster, ArrayList<Modifiers> modifiersList, String itemID);
    void deleteModifier(String barcode, String modifierName);
    ArrayList<Modifiers> getModifiers(String itemId) ;
    void deleteModifierbyBarcode(String itemId);
    void deleteItemMasterbyID(String itemId);
    /**
     * A sale is stored against a table and sub-table pair, the same pair that orderbyStore takes
     * to read orders back.
     */
    void insertSales(Double totalAmount, int tableId, int subTableId, ArrayList<OrderModel> orders);
	int insertKot(PPrinterModel printer);
    /**
     * Takes only an amount, so the caller cannot say through this signature which sale it changes.
     */
    void updateSales( Double totalAmount);
    int getEmpId();
    int updatePrinter(PPrinterModel printer);
    /**
     * Printers can be looked up here by numeric id, or by name with getPrinterIpbyName.
     */
    PPrinterModel getPrinterIp(int id);
    String getEmployeename(String empId);
    ArrayList<String> getEmployees();
    int getEmpDet(String empName);
    void deleteEmp(int empId);
    int updateEmp(String empName, int empId);
    int insertEmployee(String empName);
    int getPrinterId();
    ArrayList<PPrinterModel> getPrinters();
    ArrayList<String> getPrinterNames();
    String getDayopenDate();
    ArrayList<ProductModel> getAllProducts();
    ArrayList<ProductModel> getproductsbycat(int catid);
    PPrinterModel getPrinterIpbyName(String printerName);
    void updatePrinterbyName(PPrinterModel printer);
    ArrayList<OrderModel> orderbyStore(int tableId, int tableSubNo);
    void counterClose(PCounterOpModel coModel);
    boolean orderExist();
    SModel checkSubTable(int tableno);
    /**
     * The payment mode is a plain int code whose values are agreed with the implementation.
     */
    void updatePayment(PaymentModel paymentModel,int invoiceNo,int paymentMode);
    void AddKitchenNote(String note,String barcode);
    ArrayList<String> getKitchenRemarks();
    String getDayopenDateFormatted();
    /**
     * The VAT total of the lines of the given invoice.
     */
    double getVatamt(int invoiceNo);
    void updateAddress(String phone,AddressModel model);
    AddressModel getCustomer(String number);
    PaymentModel getPaymentDetails(int receiptno);
    ArrayList<DeliveryPayment> getPenndingDeliveryOrders();
    /**
     * Despite its name, it returns rooms; the tables of one room come from fetchTablesbyRoom.
     */
    ArrayList<RoomModel> fetchTables();
    ArrayList<TableModel> fetchTablesbyRoom(String roomCaption,int Id);
    /**
     * Dates and the dine, delivery and takeaway filters are plain strings, so their format is a
     * convention with the implementation, not something the types check.
     */
    ArrayList<CategorySaleModel> daywiseSalesReport(String fromdate, String todate, String dine, String delivery, String takeaway);
    ArrayList<CategorySaleModel> categorywiseSalesReport(String fromdate, String todate, String dine, String delivery, String takeaway);
    ArrayList<CategorySaleModel> itemwiseSalesReport(String fromdate, String todate, String dine, String delivery, String takeaway );
    /**
     * This is the date-range form. getReports takes no dates, while categryWiseReport and
     * itemWiseReport each take a single date.
     */
    ArrayList<ItemSoldModel> getReportsbyDate(String fromdate, String todate);
	ArrayList<CategorySaleModel> categryWiseReport(String date);
    ArrayList<CategorySaleModel> itemWiseReport(String date);
    ArrayList<ItemSoldModel> getReports();
    ArrayList<AddressModel> getCustomerAddress();
    void deletePrinter(int printerId);
    void deleteSales( int salesId);
    ArrayList<String> getItemNames();
    /**
     * Returns sub-table numbers as an Integer list, the same element type that SubTableRvAdapter
     * displays.
     */
    ArrayList<Integer> getSubtables(int tabNo);
}
