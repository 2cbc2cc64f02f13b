/*
 * Holds process-wide state that screens and helpers share through public static fields. This
 * covers SQL Server connection settings read by ConnectionClass, session and counter identifiers,
 * running bill and payment totals, print buffers and texts, order and product lists, USB and
 * Bluetooth printer handles, and the rounding setting. Nothing is synchronized, and values last
 * only as long as the process, starting again from these initializers in a new one.
 */
package com.dortaro.util;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dortaro.model.AcUserModel;
import com.dortaro.model.AddressModel;
import com.dortaro.model.CounterSalesModelForReport;
import com.dortaro.model.Modifiers;
import com.dortaro.model.OrderModel;
import com.dortaro.model.PaymentModel;
import com.dortaro.model.ProductModel;
import com.dortaro.model.WaiterModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PosUtils {

    /**
     * These defaults hold until checkSQLCredentials overwrites them from saved settings;
     * ConnectionClass reads all five on every CONN call.
     */
    public static String ip ="192.168.0.57";
    /**
     * Kept as a String because ConnectionClass accepts either digits or an instance name here.
     */
    public static String port ="1433";
    public static String db ="POSCAFE";
    public static String un ="sa";
    public static String password ="YOUR_DB_PASSWORD";

    public static int counterId;
    public static int deviceId=1;
    public static int waiterId;
    public static String counter_nme;
    public static String waiterName="Admin";
    public static int cCode=1;
    public static String imagePath="none";



    public static int tableid=0;
    public static int invoiceNo=0;
    public static int salesSno=0;
    public static int dayopenId=0;
    public static int sessionid=0;
    public static int counteropId=0;
    public static boolean updatetable=false;
    public static int updateInvoice=0;
    public static int salesmastercount=987654123;
    public static int resetnosum=99999999;


    public static WaiterModel waiterselected;

    public static AcUserModel aum;
    public static PaymentModel pmutil;
    public static String cName="no";
    public static String cNameArabic="no";
    public static String cAddress="no";
    public static String cAddressArabic="no";
    public static String cphone="";
    public static AddressModel selectedAddress;

    public static int payment_mode;

    public static double cash;
    public static double recievedamount;
    public static double creditcard;
    public static double vat_amount;
    public static double balanceamont;
    public static double actamount;
    public static double discountAmt;
    public static double holdcash;
    public static int holdcount;

    public static double printlastamt;
    public static double printlastamtrecieved;
    public static double printlastbalamt;


    public static int amtqtyPosition;
    public static int printcount;
    public static int activitycode;
    public static int totalNoofItems;
    public static int ptype;
    public static int fromDelivery;


    public static double totGrossAmt;
    public static double totDiscount;
    public static double GrandGrossAmt;
    public static double totVatAmt;

    public static ByteArrayOutputStream poutbill;
    public static ByteArrayOutputStream poutorder;


    public static String companyName;

    public static BluetoothDevice device_selected;



    /**
     * Object and list fields start null, so callers must assign a list before adding to it.
     */
    public static ArrayList<CounterSalesModelForReport> countersalesreport;

    public static boolean ommm=false;

    public static ArrayList<ProductModel> searchProductList;

    public static ArrayList<String> insertKitchenList;
    public static ArrayList<Modifiers> modifierlist;
    public static ArrayList<Modifiers> insertModifierList;



    public static String IMEI_NO;

    public static ArrayList<OrderModel> orderslist;
    public static ArrayList<OrderModel> updateorderslist;

    public static ArrayList<OrderModel> om_b;
    public static ArrayList<OrderModel> om_b2;

    public static ArrayList<OrderModel> printlast;

    public static OrderModel ordertochangeamtqty;




    public static UsbManager mUsbManager;	//Manages all the USB devices and has a device list to keep track of devices
    public static UsbInterface mInterface;	//This interface represents a set of endpoints and the connection to our device
    public static UsbDeviceConnection mConnection;	//The connection to our device
    public static UsbEndpoint mEndPoint;

    public static String printvalues;
    public static String printvalues2;
    public static String printvaluesfoot1;
    public static String printvaluesfoot2;
    public static String dopdate;
    public static String roomCaption;
    public static  String total_qty_amt="";
    public static String totalarabic="";
    public static String discountarabic="";
    public static String grandtotalarabic="";
    public static String balanceamtarabic="";
    public static String casharabic="";
    public static String vatarabic="";
    public static String cardarabic="";
    public static String footarabic="";


    public static ProductModel promodelmodified;

    public static int orderPositionKnote=0;


    /**
     * Decimal places for CustomUtils.roundedstring. The default 0 means unset and defers to the
     * caller's place, so zero decimals cannot be requested through this field.
     */
    public static int roundoff;

    public static String knotebarcodetoadd;
    public static String knotetoadd;

    public static OrderModel selectedOrderModelForKot=null;

    public static ArrayList<OrderModel> jobtoPrint;

    public static boolean cleared =false;

    public static boolean loadingcCompleted =false;

}
