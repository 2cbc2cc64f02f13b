/*
 * Stores and reads the data of a table and counter sales system through Android's SQLite: users,
 * staff names kept in Pnationality, printers, categories, items with modifiers, held and settled
 * sales, counter sessions, day opening and reports. Every public method wraps its work in openDb
 * and closeDb, which borrow a shared handle from DatabaseManager and keep it in the sqdb field.
 * Many methods also read or write static fields of PosUtils, so call order matters: orderbyStore
 * sets the invoice and delivery details that updateSales and insertSales later read, and
 * counterClose or getXreport fill report totals that other code reads afterwards. The current
 * business day is the DayOpenId of the PCurrentday row with Status 1, and an order stays open
 * while its PSalesMaster HoldFlag is 1.
 */
package com.dortaro.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortaro.dao.SqliteDao;
import com.dortaro.database.DatabaseManager;
import com.dortaro.database.RestPosDB;
import com.dortaro.model.AcUserModel;
import com.dortaro.model.AddressModel;
import com.dortaro.model.CategoryModel;
import com.dortaro.model.CategorySaleModel;
import com.dortaro.model.CounterSalesModelForReport;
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
import com.dortaro.model.WaiterModel;
import com.dortaro.util.PosUtils;
import com.dortaro.util.SqlQueryUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each instance keeps only the Context; the database handle is fetched again by every call, so
 * instances hold no cached rows and can be created freely.
 */
public class SqliteOperations implements SqliteDao{
	private Context context;
	/**
	 * Set by openDb at the start of each public method and still pointing at the last opened
	 * database after closeDb; it is only meant to be used between those two calls.
	 */
	private SQLiteDatabase sqdb;
	private RestPosDB restPosDB;
	public SqliteOperations(Context context) {
		 this.context = context;
	}
	/**
	 * Asks DatabaseManager for an open database; if that throws, it initialises the singleton with
	 * a new RestPosDB for this Context and tries again, so the first caller in a process sets the
	 * manager up.
	 */
	private void openDb() {
		try {
			sqdb = DatabaseManager.getInstance().openDatabase();
		}catch (Exception e){
			DatabaseManager.initializeInstance(new RestPosDB(context));
			openDb();
		}
	}
	/**
	 * Releases the handle through DatabaseManager; every public method calls it once before
	 * returning, including early returns such as the one in insertAdmin.
	 */
	private void closeDb() {
		DatabaseManager.getInstance().closeDatabase();
	}
	
	 /**
	  * Keeps PDailyOp as a log of day opening and closing rows. The loop leaves did and ddate at
	  * the last row the cursor returns. With no rows it writes an opening row (third value 1) with
	  * Id 1 for the given date. If the last stored date is earlier than the given date, it writes
	  * a closing row (third value 0) for that old date and then an opening row for the new one;
	  * otherwise nothing is written. Example: a last row with Id 4 from an earlier day gives a
	  * closing row with Id 5 and an opening row with Id 6.
	  */
	 @Override
	public void insertToPDailyOP(Date current_date) {
		openDb();
		String ddate="";
		Date odate = null,cdate = null ;
		int did=0;
		String dopselect= "select * from PDailyOp";
		Cursor seldate = sqdb.rawQuery(dopselect, null);
		while(seldate.moveToNext())
		{
			did = seldate.getInt(seldate.getColumnIndex("Id"));
			ddate = seldate.getString(seldate.getColumnIndex("DDate"));
		}
		seldate.close();
		int didto = did + 1;
		// Both values use yyyy-MM-dd, so the stored string and the given date parse the same way
		// and before compares whole days, not times of day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dtoins = sdf.format(current_date);
		if(ddate.equals(""))
		{
			String insertq = "insert into PDailyOp values("+(didto)+",'"+dtoins+"',1,"+PosUtils.cCode+")";
			sqdb.execSQL(insertq);
		}else
		{
			try {
				odate = sdf.parse(ddate);
				cdate = sdf.parse(dtoins);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// a new day: close the previous day and open the current one
			if(odate.before(cdate))
			{
				String insertdayclose = "insert into PDailyOp values("+(didto)+",'"+ddate+"',0,"+PosUtils.cCode+")";
				sqdb.execSQL(insertdayclose);
				// The opening row takes the Id after the closing row, so the two inserts never
				// share an Id.
				didto = didto + 1 ;
				String insertq = "insert into PDailyOp values("+(didto)+",'"+dtoins+"',1,"+PosUtils.cCode+")";
				sqdb.execSQL(insertq);
			}
		}
		closeDb();
	}

	/**
	 * Seeds a default Admin account only when no AcUser row has exactly that name; the loop
	 * returns on the first match after closing the cursor and the database, so repeated calls add
	 * nothing.
	 */
	@Override
	public void insertAdmin() {
		openDb();
		String query  = "select * from AcUser where UserName='Admin'";
		Cursor cursor = sqdb.rawQuery(query, null);
		while(cursor.moveToNext())
		{
			cursor.close();
			closeDb();
			return;
		}
		cursor.close();
		// The seeded account gets StOrSdorOt 0 and the password literal below; UserID is not
		// supplied in the insert.
		ContentValues cv = new ContentValues();
		cv.put("UserName", "Admin");
		cv.put("Password", "123");
		cv.put("StOrSdorOt", 0);
		sqdb.insert("AcUser", null, cv);
		closeDb();
	}
	/**
	 * Returns true when a row matches both name and password, compared through bound parameters.
	 * On a match it records the user in PosUtils.waiterselected and waiterName and saves logged,
	 * uName, uPass and userID in the UserDetails preferences. Whether or not the login succeeds,
	 * it then copies the password of the AcUser row with UserID 1 into the AdminDetails
	 * preferences, so that value is refreshed on every attempt.
	 */
	@Override
	 public boolean checkUser(String uname,String pwd)
	 {
		 boolean result = false;
		 openDb();
		 String query = "select * from AcUser where UserName=? and Password = ?";
		 Cursor cursor = sqdb.rawQuery(query, new String[]{String.valueOf(uname), String.valueOf(pwd)});
		 WaiterModel wm = new WaiterModel();
		 if(cursor.moveToNext())
		 {
			 SharedPreferences.Editor editor = context.getSharedPreferences("UserDetails",context.MODE_PRIVATE).edit();
			 String username = cursor.getString(cursor.getColumnIndex("UserName"));
			 int userID = cursor.getInt(cursor.getColumnIndex("UserID"));
			 wm.setUserID(userID);
			 wm.setUserName(username);
			 PosUtils.waiterselected = wm;
			 PosUtils.waiterName = username;
			 editor.putBoolean("logged",true);
			 editor.putString("uName",username);
			 editor.putString("uPass",pwd);
			 editor.putInt("userID",userID);
			 // commit writes the preferences before returning, so code that reads UserDetails
			 // right after login sees the new values.
			 editor.commit();
			 result = true;
		 }
		 cursor.close();
		 String adminpassq = "select Password from AcUser where UserID =1";
		 Cursor csadmin = sqdb.rawQuery(adminpassq, null);
		 while(csadmin.moveToNext())
		 {
			 SharedPreferences.Editor editor = context.getSharedPreferences("AdminDetails", context.MODE_PRIVATE).edit();
			 editor.putString("uPass", csadmin.getString(csadmin.getColumnIndex("Password")));
			 editor.commit();
		 }
		 csadmin.close();
		 closeDb();
		 return result;
	 }
	 
	 /**
	  * Returns every AcUser row with its name, password and id, in the order SQLite returns them;
	  * an empty table gives an empty list.
	  */
	 @Override
	public ArrayList<AcUserModel> getUsers()
	 {
		 ArrayList<AcUserModel> users = new ArrayList<AcUserModel>();
		 String query = "select * from AcUser";
		 openDb();
		 Cursor cursor = sqdb.rawQuery(query, null);
		 while(cursor.moveToNext())
		 {
			  String name  = cursor.getString(cursor.getColumnIndex("UserName"));
			  AcUserModel um = new AcUserModel();
			  um.setUsername(name);
			  um.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
			  um.setUseriD(cursor.getInt(cursor.getColumnIndex("UserID")));
			  users.add(um);
		 }
		 cursor.close();
		 closeDb();
		 return users;
	 }
	 
	 /**
	  * Returns the UserID of an existing user whose name matches ignoring case, or 0 after
	  * inserting a new row, so a caller reads 0 as inserted and any other value as a duplicate. If
	  * several rows match, the last one read is returned.
	  */
	 @Override
	public int insertUsers(AcUserModel acUserModel)
	 {
		 openDb();
		 int userid = 0 ;
		 String query = "select UserID from AcUser where UserName = ? COLLATE NOCASE";
		 Cursor usercs = sqdb.rawQuery(query, new String[]{String.valueOf(acUserModel.getUsername())});
		 while(usercs.moveToNext())
		 {
			 userid = usercs.getInt(0);
		 }
		 usercs.close();
		 if(userid == 0)
		 {
			 ContentValues cv = new ContentValues();
			 cv.put("UserName", acUserModel.getUsername());
			 cv.put("Password", acUserModel.getPassword());
			 cv.put("StOrSdorOt", acUserModel.getStsdot());
			 sqdb.insert("AcUser", null, cv);
		 }
		 closeDb();
		 return userid;
	 }
	 
	 /**
	  * Same insert-unless-present rule as insertUsers, applied to names in Pnationality: returns
	  * the id of a case-insensitive match, or 0 after adding the name.
	  */
	 @Override
	public int insertEmployee(String Name)
	 {
		 openDb();
		 int userid = 0 ;
		 String query = "select id from Pnationality where name = ? COLLATE NOCASE";
		 Cursor usercs = sqdb.rawQuery(query, new String[]{String.valueOf(Name)});
		 while(usercs.moveToNext())
		 {
			 userid = usercs.getInt(0);
		 }
		 usercs.close();
		 if(userid == 0)
		 {
			 ContentValues cv = new ContentValues();
			 cv.put("name", Name);
			 sqdb.insert("Pnationality", null, cv);
		 }
		 closeDb();
		 return userid;
	 }
	 /**
	  * Adds a PPrinter row unless a printer with the same name exists ignoring case; returns that
	  * existing row's id column (not its printerId) or 0 when it inserted.
	  */
	 @Override
	public int insertKot(PPrinterModel ppm)
	 {
		 openDb();
		 String query = "select id from PPrinter where printerName = ? COLLATE NOCASE";
		 Cursor pcs = sqdb.rawQuery(query, new String[]{String.valueOf(ppm.getpName())});
		 int id = 0;
		 while(pcs.moveToNext())
		 {
			 id = pcs.getInt(0);
		 }
		 pcs.close();
		 if(id==0)
		 {
			 ContentValues cv = new ContentValues();
			 cv.put("printerId", ppm.getpID());
			 cv.put("printerPort", ppm.getpPort());
			 cv.put("printerName", ppm.getpName());
			 cv.put("printerIP", ppm.getPrinterIP());
			 sqdb.insert("PPrinter", null, cv);
		 }
		 closeDb();
		 return id;
	 }
	 
	 /**
	  * Lists only rooms whose Taballowed is 1, taking the room name from rmcaption.
	  */
	 @Override
	public ArrayList<RoomModel> fetchTables()
	 {
		 ArrayList<RoomModel> allRooms = new ArrayList<RoomModel>();
		 openDb();
		 String query = "select * from PRoom where Taballowed=1";
		 Cursor cursor = sqdb.rawQuery(query, null);
		 while(cursor.moveToNext())
		 {
			 RoomModel rm = new RoomModel();
			 rm.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
			 rm.setRoomName(cursor.getString(cursor.getColumnIndex("rmcaption")));
			 allRooms.add(rm);
		 }
		 cursor.close();
		 closeDb();
		 return allRooms; 
	 }
	 
	 /**
	  * Builds the table list with counts of open orders. Both branches look only at PSalesMaster
	  * rows of the current day (did, which stays 0 when no PCurrentday row has Status 1). A
	  * non-zero rid lists every table of that room, including tables with no orders; rid 0 lists
	  * only tables, from any room, that have at least one order with HoldFlag 1, and labels them
	  * all with mCaption.
	  */
	 @Override
	public ArrayList<TableModel> fetchTablesbyRoom(String mCaption,int rid)
	 {
		 int did=0;
		 ArrayList<TableModel> tables = new ArrayList<TableModel>();
		 openDb();
		 String dop = "SELECT DayOpenId FROM PCurrentday WHERE Status =1";
		 Cursor cdop = sqdb.rawQuery(dop, null);
		 while(cdop.moveToNext())
		 {
			 did = cdop.getInt(0);
		 }
		 cdop.close();
		 if(rid!=0)
		 {
			 String query = "select Tableid,RoomId,caption from PTable where RoomId = "+rid;
			 Cursor cursor = sqdb.rawQuery(query, null);
			 while(cursor.moveToNext())
			 {
				 int tabsubno = 0,resetno=0;
				 int tableid = cursor.getInt(cursor.getColumnIndex("Tableid"));
				 // The row count of this query is the number of open sub-orders on the table; it
				 // is stored below as TableSubNo.
				 String tb = "SELECT  ResetNo,tablesubno FROM PSalesMaster  WHERE TableNo = "+tableid+" and HoldFlag!=0 and DayOpenId = "+did;
					 Cursor cc = sqdb.rawQuery(tb, null);
					 int tablecount = cc.getCount();
					 cc.close();
					 String csd = "SELECT  tablesubno FROM PSalesMaster  WHERE TableNo = "+tableid+" and HoldFlag!=0 and DayOpenId = "+did+" order by tablesubno desc";
					 Cursor sd = sqdb.rawQuery(csd, null);
					 // Rows come in descending tablesubno, so the loop ends on the smallest one.
					 // Example: sub-orders 3 and 1 leave tabsubno at 1, stored as TableSubMin;
					 // with no orders it stays 0.
					 while(sd.moveToNext())
					 {
						 tabsubno = sd.getInt(0);
					 }
					 sd.close();
					 String csd2 = "SELECT  ResetNo  FROM PSalesMaster  WHERE TableNo = "+tableid+" and HoldFlag!=0 and DayOpenId = "+did+" order by ResetNo asc";
					 Cursor sd2 = sqdb.rawQuery(csd2, null);
					 // Ascending order makes the loop end on the largest ResetNo, which becomes
					 // the table's ResetNo.
					 while(sd2.moveToNext())
					 {
						 resetno = sd2.getInt(0);
					 }
					 sd2.close();
					 int st=0;
					 String csd3 = "SELECT  HoldFlag FROM PSalesMaster  WHERE TableNo = "+tableid+" and HoldFlag!=0 and DayOpenId = "+did+" ORDER BY tablesubno asc";
					 Cursor sd3 = sqdb.rawQuery(csd3, null);
					 // Ends on the HoldFlag of the highest tablesubno; only a value of exactly 1
					 // marks the table as held, so other non-zero flags count toward tablecount
					 // but not toward the hold state.
					 while(sd3.moveToNext())
					 {
						 st = sd3.getInt(0);
					 }
					 sd3.close();
					 TableModel tm = new TableModel();
					 tm.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
					 tm.setTableId(tableid);
					 tm.setTablecaption(cursor.getString(cursor.getColumnIndex("caption")));
					 tm.setRoomCaption(mCaption);
					 boolean sts = false;
					 if(st==1)
					 {
						 sts = true;
					 }
					 tm.setHoldFlag(sts);
					 tm.setTableSubNo(tablecount);
					 tm.setResetNo(resetno);
					 tm.setTableSubMin(tabsubno);
					 tables.add(tm);
			 }
			 cursor.close();
		 }else
		 {
			 // Count, largest ResetNo and smallest tablesubno are computed in SQL per table,
			 // matching what the per-table loop derives in the other branch. Grouping also by
			 // HoldFlag still yields one row per table because the filter keeps only HoldFlag 1.
			 String order_query = "select a.Tableid,a.RoomId,a.caption,count(b.tablesubno) as tablesubno,max(b.ResetNo) as ResetNo,min(b.tablesubno) as stbno,b.HoldFlag  from PTable a inner join PSalesMaster b on  a.Tableid = b.TableNo where b.HoldFlag=1 and b.DayOpenId ="+did+" group by a.Tableid,a.RoomId,a.caption,b.HoldFlag" ;
			 Cursor cursor = sqdb.rawQuery(order_query, null);
			 while(cursor.moveToNext())
			 {
				 TableModel tm = new TableModel();
				 tm.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
				 tm.setTableId(cursor.getInt(cursor.getColumnIndex("Tableid")));
				 tm.setTablecaption(cursor.getString(cursor.getColumnIndex("caption")));
				 tm.setRoomCaption(mCaption);

				 int st = cursor.getInt(cursor.getColumnIndex("HoldFlag"));
				 boolean sts = false;
				 if(st==1)
				 {
					 sts = true;
				 }
				 tm.setHoldFlag(sts);
				 tm.setTableSubNo(cursor.getInt(cursor.getColumnIndex("tablesubno")));
				 tm.setResetNo(cursor.getInt(cursor.getColumnIndex("ResetNo")));
				 tm.setTableSubMin(cursor.getInt(cursor.getColumnIndex("stbno")));
				 tables.add(tm);
			 }
			 cursor.close();
		 }
		 closeDb();
		 return tables;
	 }
	 /**
	  * Returns, for the current day, how many orders on the table have a non-zero HoldFlag and the
	  * smallest tablesubno among them (0 when there are none), using the same descending-order
	  * loop as fetchTablesbyRoom.
	  */
	 @Override
	public SModel checkSubTable(int tableid)
	 {
		 SModel values = new SModel();
		 int stcount=0,stmin=0,did=0;
		 openDb();
		 String dop = "SELECT DayOpenId FROM PCurrentday WHERE Status =1";
		 Cursor cdop = sqdb.rawQuery(dop, null);
		 while(cdop.moveToNext())
			 did = cdop.getInt(cdop.getColumnIndex("DayOpenId"));
		 cdop.close();
		 String query = "SELECT tablesubno FROM PSalesMaster  WHERE TableNo = "+tableid+" and HoldFlag!=0 and DayOpenId = "+did; 
		 Cursor cursor = sqdb.rawQuery(query, null);
		 stcount = cursor.getCount();
		 cursor.close();
		 String csd = "SELECT  tablesubno FROM PSalesMaster  WHERE TableNo = "+tableid+" and HoldFlag!=0 and DayOpenId = "+did+" order by tablesubno desc";
		 Cursor sd = sqdb.rawQuery(csd, null);
		 while(sd.moveToNext())
		 {
			 stmin = sd.getInt(0);
		 }
		 sd.close();
		 values.setTablecount(stcount);
		 values.setMinsub(stmin);
		 closeDb();
		 return values;
	 }

	 
	 /**
	  * Only categories with showinmenu 1 are returned, unlike getCategoryNames which returns all
	  * of them.
	  */
	 @Override
	public ArrayList<CategoryModel> getCategory()
	 {
		 ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();
		 openDb();
			 String query = "select * from PCategoryMaster where showinmenu =1";
			 Cursor  cursor = sqdb.rawQuery(query, null);
			 while(cursor.moveToNext())
			 {
				 CategoryModel wm = new CategoryModel();
				 wm.setName(cursor.getString(cursor.getColumnIndex("Name")));
				 wm.setCode(cursor.getString(cursor.getColumnIndex("Code")));
				 wm.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				 categories.add(wm);
			 }
			 cursor.close();
		 closeDb();
		 return categories;
	 }
	 /**
	  * Reads columns by name from the query in SqlQueryUtils.pItems_selectAll_query, which has to
	  * return Name, Id, SellingPrice, CategoryId, imagepath, Barcode and ColorId. The selling
	  * price is stored in its String form.
	  */
	 @Override
	public ArrayList<ProductModel> getAllProducts()
	 {
		 ArrayList<ProductModel> allproducts = new ArrayList<ProductModel>();
		 openDb();
			 String query = SqlQueryUtils.pItems_selectAll_query;
			 Cursor  cursor = sqdb.rawQuery(query, null);
			 while(cursor.moveToNext())
			 {
				 ProductModel wm = new ProductModel();
				 wm.setName(cursor.getString(cursor.getColumnIndex("Name")));
				 wm.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				 wm.setSellingPrice(String.valueOf(cursor.getDouble(cursor.getColumnIndex("SellingPrice"))));
				 wm.setCategoryId(cursor.getInt(cursor.getColumnIndex("CategoryId")));
				 wm.setImagePath(cursor.getString(cursor.getColumnIndex("imagepath")));
				 wm.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
				 wm.setColorId(cursor.getInt(cursor.getColumnIndex("ColorId")));
				 allproducts.add(wm);
			 }
			 cursor.close();
		 closeDb();
		 return allproducts;
	 }
	 /**
	  * Loads the lines of the open order (HoldFlag 1) for one table and sub-table in the current
	  * day, one OrderModel per PSalesDetails row joined to its item by Barcode. Besides the list
	  * it sets PosUtils.updateInvoice, which updateSales later appends to, and for orders carrying
	  * customer details PosUtils.selectedAddress and fromDelivery. When no row matches, the list
	  * is empty and those fields keep their previous values.
	  */
	 @Override
	public ArrayList<OrderModel> orderbyStore(int tableid,int tablesubno)
	 {
		 ArrayList<OrderModel> orders = new ArrayList<OrderModel>();
		 openDb();
			 String dquery = "SELECT DayOpenId FROM PCurrentday WHERE Status =1";
			 int did =0;
			 Cursor csd = sqdb.rawQuery(dquery, null);
			 while(csd.moveToNext())
			 {
				 did = csd.getInt(0);
			 }
			 csd.close();
			 // TableNo is selected as the constant 0, so every OrderModel gets table id 0 rather
			 // than the stored table number.
			 String query = "select a.InvNo,0 as TableNo,TotAmount,b.SlNo,b.Qty,b.Rate,c.Name,c.Barcode,CategoryId,SellingPrice,imagepath,ColorId,a.Address,a.PhoneNo,a.Name as pName,c.arabicname from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo inner join PItemMaster c on b.Barcode = c.Barcode where a.TableNo = "+tableid+" and a.tablesubno= "+tablesubno+" and a.HoldFlag=1 and a.DayOpenId ="+did;
			 Cursor cursor = sqdb.rawQuery(query, null);
			 while(cursor.moveToNext())
			 {
				 OrderModel om = new OrderModel();
				 om.setTableId(cursor.getInt(cursor.getColumnIndex("TableNo")));
				 // Each line is tagged with the logged-in user from PosUtils.waiterselected, or 0
				 // when nobody is selected or the selected user id is 0.
				 int waiterId = 0;
				 if (PosUtils.waiterselected != null) {
                     if ((PosUtils.waiterselected.getUserID() != 0)) {
                         waiterId = PosUtils.waiterselected.getUserID();
                     }
                 }
				 om.setWaiterId(waiterId);
				 om.setQuantity(cursor.getInt(cursor.getColumnIndex("Qty")));
				 int qty = cursor.getInt(cursor.getColumnIndex("Qty"));
				 Double price = cursor.getDouble(cursor.getColumnIndex("Rate"));
				 // The item price is Rate times Qty, while the unit Rate is kept separately as the
				 // original price. Example: Rate 4.5 and Qty 2 give an item price of 9.0 and an
				 // original price of 4.5.
				 Double total  = price * qty;
				 om.setItemPrice(total);
				 om.setItemPrice_original(cursor.getDouble(cursor.getColumnIndex("Rate")));
				 om.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
				 om.setItemName(cursor.getString(cursor.getColumnIndex("Name")));
				 om.setKotStatus(1);
				 om.setOrderId(cursor.getInt(cursor.getColumnIndex("SlNo")));
				 om.setInvoiceno(cursor.getInt(cursor.getColumnIndex("InvNo")));
				 om.setColorId(cursor.getInt(cursor.getColumnIndex("ColorId")));
				 om.setArabicname(cursor.getString(cursor.getColumnIndex("arabicname")));
				 int tot_qty = cursor.getInt(cursor.getColumnIndex("Qty"));
				 // Overwritten for each row, so the InvNo of the last row read is the one kept.
				 PosUtils.updateInvoice = cursor.getInt(cursor.getColumnIndex("InvNo"));
				 orders.add(om);
				 String addr = cursor.getString(cursor.getColumnIndex("Address"));
				 String nme = cursor.getString(cursor.getColumnIndex("pName"));
				 String phne = cursor.getString(cursor.getColumnIndex("PhoneNo"));
				 // an order carrying customer details is a delivery order
				 if((addr!=null && addr.trim().length()>0) || (nme!=null && nme.trim().length()>0) || (phne!=null && phne.trim().length()>0))
				 {
					 AddressModel am = new AddressModel();
					 am.setAddr(addr);
					 am.setName(nme);
					 am.setPhone(phne);
					 PosUtils.selectedAddress = am;
					 // This is the same marker value insertSales compares against to choose its
					 // insert with customer details.
					 PosUtils.fromDelivery = 916;
				 }
			 }
			 cursor.close();
		 closeDb();
		 return orders;
	 }
	 /**
	  * Same mapping as getAllProducts plus arabicname, restricted to one CategoryId.
	  */
	 @Override
	public ArrayList<ProductModel> getproductsbycat(int cid)
	 {
		 ArrayList<ProductModel> products = new ArrayList<ProductModel>();
		 openDb();
			 String query = "select * from PItemMaster where CategoryId= "+cid;
			 Cursor  cursor = sqdb.rawQuery(query, null);
			 while(cursor.moveToNext())
			 {
				 ProductModel wm = new ProductModel();
				 wm.setName(cursor.getString(cursor.getColumnIndex("Name")));
				 wm.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				 wm.setSellingPrice(String.valueOf(cursor.getDouble(cursor.getColumnIndex("SellingPrice"))));
				 wm.setCategoryId(cursor.getInt(cursor.getColumnIndex("CategoryId")));
				 wm.setImagePath(cursor.getString(cursor.getColumnIndex("imagepath")));
				 wm.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
				 wm.setColorId(cursor.getInt(cursor.getColumnIndex("ColorId")));
				 wm.setArabicname(cursor.getString(cursor.getColumnIndex("arabicname")));
				 products.add(wm);
			 }
			 cursor.close();
		 closeDb();
		 return products;
	 }
	 /**
	  * Modifiers of one item, matched on Barcode through a bound parameter; each carries its Rate
	  * as the amount.
	  */
	 @Override
	public ArrayList<Modifiers> getModifiers(String bcode)
	 {
		 ArrayList<Modifiers> modifierses = new ArrayList<Modifiers>();
		 openDb();
			 String query = "select * from pItemModifier where Barcode= ?";
			 Cursor  cursor = sqdb.rawQuery(query, new String[]{String.valueOf(bcode)});
			 while(cursor.moveToNext())
			 {
				 Modifiers om = new Modifiers();
				 Double itemrate  =  cursor.getDouble(cursor.getColumnIndex("Rate"));
				 om.setAmount(itemrate);
				 om.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
				 om.setModName(cursor.getString(cursor.getColumnIndex("ModName")));
				 modifierses.add(om);
			 }
			 cursor.close();
		 closeDb();
		 return modifierses;
	 }
	 /**
	  * Returns every description in PKitchenremarks, including those stored with a barcode by
	  * AddKitchenNote; the barcode is not used as a filter.
	  */
	 @Override
	public ArrayList<String> getKitchenRemarks()
	 {
		 ArrayList<String> kitchenremarks = new ArrayList<String>();
		 openDb();
			 String query = "select * from PKitchenremarks";
			 Cursor  cursor = sqdb.rawQuery(query, null);
			 while(cursor.moveToNext())
			 {
				 String name = cursor.getString(cursor.getColumnIndex("description"));
				 kitchenremarks.add(name);
			 }
			 cursor.close();
		 closeDb();
		 return kitchenremarks;
	 }
	/**
	 * Stores a kitchen note together with the barcode it was written for; both values are bound,
	 * so quotes in the note are stored as typed.
	 */
	@Override
	public void AddKitchenNote(String knote,String bcode)
	 {
		 openDb();
		 String query = "INSERT INTO PKitchenremarks(description,barcode)VALUES(?,?)";
		 sqdb.execSQL(query, new Object[]{knote, bcode});
		 closeDb();
	 }
	 /**
	  * Creates a new held order. The invoice number is the last BillNo read from PBillTable plus 1
	  * (1 on an empty table), and a PBillTable row is written with it first. The master row gets
	  * HoldFlag 1, the current day, the CounterId of the last PCounterOp row as CounterOpId, and
	  * the given table and sub-table. Each order then becomes a PSalesDetails row numbered from 1.
	  * Example: last BillNo 41 and three orders give invoice 42 with SlNo 1, 2 and 3.
	  */
	 @Override
	public void insertSales(Double totalAmount,int tableid,int subtaleid,ArrayList<OrderModel> orders)
	{
		String billquery = "SELECT BillNo FROM PBillTable";
		int counterid=0;
		int billno = 0;
		openDb();
			Cursor cursor = sqdb.rawQuery(billquery, null);
			while(cursor.moveToNext())
			{
				billno= cursor.getInt(cursor.getColumnIndex("BillNo"));
			}
			cursor.close();
		// PosUtils.invoiceNo holds the previous bill number, not the new one; the new number
		// exists only in the local invoice.
		PosUtils.invoiceNo = billno;
		int invoice= PosUtils.invoiceNo + 1;
		String insertbillq = "INSERT INTO PBillTable(BillNo,ValidFlag,CCode) VALUES("+invoice+",0,1)";
		sqdb.execSQL(insertbillq);
		String dop = "SELECT * FROM PCurrentday WHERE Status =1";
		Cursor dopcs = sqdb.rawQuery(dop, null);

		while(dopcs.moveToNext())
		{
			// PosUtils.dayopenId is updated as a side effect and keeps its old value when no day
			// has Status 1.
			PosUtils.dayopenId = dopcs.getInt(dopcs.getColumnIndex("DayOpenId"));
		}
		dopcs.close();
		String selcounter = "select Id,CounterId,SessionId from PCounterOp";
		Cursor cs = sqdb.rawQuery(selcounter, null);
		while(cs.moveToNext())
		{
			// Column 1 is CounterId; this same value is what counterClose and getXreport later
			// match as CounterOpId.
			counterid = cs.getInt(1);
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		String date = formatter.format(c.getTime());
		// PosUtils.waiterId goes into NationalityCode and DELIVERY is written as 0, so
		// getCustomerAddress, which filters on Delivery not equal to 0, sees only rows written by
		// the other insert with a non-zero delivery value.
		String salesMasterInsert = "INSERT INTO PSalesMaster(InvNo,InvDate,InvTime,CounterId,CashierId,CounterOpId,TotAmount,TotCash,TotCredit,TotCreditCard,CreditCardNo,TotAltCurrency,AltCurrencyId,TransNo,Discount,ConvRate,AmountReceived,ExchangeRate ,HoldFlag,SalesType,CustomerId,ResetNo,CCode,Balance,DayOpenId,TotalCredit,CustomerCode,TotalGiftVoucher,GiftVoucherNo,NationalityCode,AirMilesCardNo,IssueOutType,RefNo,CreditPeriod,Salesman,STATUS,ORDERNO,DELIVERY,ROUNDAMT,locid,TotVatAmt,TableNo,tablesubno)VALUES("+invoice+",'"+date+"','"+date+"',1,1,"+counterid+","+totalAmount+",0,0,0,'',0,0,0,0,0,0,0,1,0,0,0,1,0,"+PosUtils.dayopenId+",0,0,0,'',"+PosUtils.waiterId+",'0',0,'0',0,'',0,0,0,0,1,0,"+tableid+","+subtaleid+")";
		Object[] salesMasterArgs = new Object[0];
		// delivery orders also store the customer details
		if(PosUtils.fromDelivery==916) {
			// This form writes the customer name, address and phone as bound parameters and stores
			// selectedAddress.getDelivery() in Delivery, the value getPenndingDeliveryOrders joins
			// to Pnationality.
			salesMasterInsert = "INSERT INTO PSalesMaster(InvNo,InvDate,InvTime,CounterId,CashierId,CounterOpId,TotAmount,TotCash,TotCredit,TotCreditCard,CreditCardNo,TotAltCurrency,AltCurrencyId,TransNo,Discount,ConvRate,AmountReceived,ExchangeRate ,HoldFlag,SalesType,CustomerId,ResetNo,CCode,Balance,DayOpenId,TotalCredit,CustomerCode,TotalGiftVoucher,GiftVoucherNo,NationalityCode,TableNo,TakeAway,Delivery,Name,Address,PhoneNo,Merged,Split,cuptype,company,idno,PAX,tablesubno)VALUES("+invoice+",'"+date+"','"+date+"',1,1,"+counterid+","+totalAmount+",0,0,0,'',0,0,0,0,0,0,0,1,0,0,0,1,0,"+PosUtils.dayopenId+",0,0,0,'',"+PosUtils.waiterId+","+tableid+",0,"+PosUtils.selectedAddress.getDelivery()+",?,?,?,0,0,0,'',"+"'',0,"+subtaleid+")";
			salesMasterArgs = new Object[]{PosUtils.selectedAddress.getName(), PosUtils.selectedAddress.getAddr(), PosUtils.selectedAddress.getPhone()};

		}

		sqdb.execSQL(salesMasterInsert, salesMasterArgs);
		int slno = 0;
		for(int i =0 ;i < orders.size();i++)
		{
			slno++;
			OrderModel om = orders.get(i);
			Double itemRate ;

			// A changed item price above zero wins over the original rate; a changed price of 0 or
			// less falls back to the original. The chosen rate is also written as COSTPRICE.
			if(om.getItemPrice_last_changed()>0)
				itemRate = om.getItemPrice_last_changed();
			else
				itemRate = om.getItemPrice_original();
			String kitchenNote = null;
			if(om.getKitchenNote()!=null)
				kitchenNote = om.getKitchenNote();
			String insertSalesDet = "INSERT INTO PSalesDetails(SlNo,InvNo,Barcode,Qty,Unitid,Rate,Discount,CCode,PSlno,batchno,COSTPRICE,locid,kitchenNote,typecaption) VALUES("+slno+","+invoice+",?,"+om.getQuantity()+",0,"+itemRate+",0,1,'','',"+itemRate+",1,?,?)";
			// typecaption takes PosUtils.roomCaption, which the category and item reports later
			// group and filter by.
			sqdb.execSQL(insertSalesDet, new Object[]{om.getBarcode(), kitchenNote, PosUtils.roomCaption});
		}

		closeDb();
	}
	/**
	 * Adds the lines in PosUtils.updateorderslist to the invoice in PosUtils.updateInvoice and
	 * sets its TotAmount to tamount. New serial numbers continue after the highest existing SlNo,
	 * found by reading an ascending query to its end. Example: existing SlNo 1 to 3 and two new
	 * lines give SlNo 4 and 5. When the invoice has no detail rows, PosUtils.salesSno keeps
	 * whatever value it held before.
	 */
	@Override
	public void updateSales(Double tamount)
	 {
		 openDb();
		 String getlastserial = "SELECT SlNo FROM PSalesDetails where InvNo = "+PosUtils.updateInvoice+" order by SlNo asc";
		 Cursor serial_cursor = sqdb.rawQuery(getlastserial, null);
		 while(serial_cursor.moveToNext())
		 {
			 PosUtils.salesSno = serial_cursor.getInt(0);
		 }
		 serial_cursor.close();
		 String updateSalesMaster = "UPDATE PSalesMaster SET TotAmount = "+tamount+" WHERE InvNo = "+PosUtils.updateInvoice;
		 sqdb.execSQL(updateSalesMaster);
		 int slno = PosUtils.salesSno;
			 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 Calendar c = Calendar.getInstance();
			 String date = formatter.format(c.getTime());
			 for(int i =0 ;i < PosUtils.updateorderslist.size();i++)
		{
			slno++;
			OrderModel om = PosUtils.updateorderslist.get(i);
			Double itemRate ;

			if(om.getItemPrice_last_changed()>0)
				itemRate = om.getItemPrice_last_changed();
			else
				itemRate = om.getItemPrice_original();
			String kitchenNote = null;
			if(om.getKitchenNote()!=null)
				kitchenNote = om.getKitchenNote();
			String insertSalesDet = "INSERT INTO PSalesDetails(SlNo,InvNo,Barcode,Qty,Unitid,Rate,Discount,CCode,PSlno,batchno,COSTPRICE,locid,kitchenNote,typecaption) VALUES("+slno+","+PosUtils.updateInvoice+",?,"+om.getQuantity()+",0,"+itemRate+",0,1,'','',"+itemRate+",1,?,?)";
			sqdb.execSQL(insertSalesDet, new Object[]{om.getBarcode(), kitchenNote, PosUtils.roomCaption});
		}
		 closeDb();
	 }
	 /**
	  * Returns the tablesubno of each held order on the table in the current day, in query order;
	  * empty when there are none.
	  */
	 @Override
	public ArrayList<Integer> getSubtables(int tableid)
	 {
		 openDb();
		 ArrayList<Integer> stables = new ArrayList<>();
		 int dop =0;
		 String dquery = "SELECT DayOpenId FROM PCurrentday WHERE Status =1";
		 Cursor cs = sqdb.rawQuery(dquery, null);
		 while(cs.moveToNext()) {
			 dop  = cs.getInt(0);
		 }
		 String query = "select * from PSalesMaster where TableNo ="+tableid+" and HoldFlag=1 and DayOpenId = "+dop;
		 Cursor cursor = sqdb.rawQuery(query, null);
		 while(cursor.moveToNext())
		 {
			 int sub = cursor.getInt(cursor.getColumnIndex("tablesubno"));
			 stables.add(sub);
		 }
		 cursor.close();
		 closeDb();
		 return stables;
	 }
	 
	 /**
	  * Returns null when no invoice matches; otherwise discount, amount received and balance of
	  * the last matching row.
	  */
	 @Override
	public PaymentModel getPaymentDetails(int invoiceNo)
	 {
		 PaymentModel pm = null;
		 openDb();
		 String query = "select Discount,AmountReceived,Balance from PSalesMaster where InvNo ="+invoiceNo;
		 Cursor cs = sqdb.rawQuery(query, null);
		 while(cs.moveToNext())
		 {
		 	pm = new PaymentModel();
		 	pm.setDiscountAmount(cs.getDouble(0));
		 	pm.setAmountRecieved(cs.getDouble(1));
		 	pm.setBalanceAmount(cs.getDouble(2));
		 }
		 cs.close();
		 closeDb();
		 return pm;
	 }

	 /**
	  * Settles an order: writes the payment amounts and PosUtils.vat_amount and sets HoldFlag 0,
	  * which drops it from held-order queries and brings it into the counter reports. payment 1
	  * books the received amount as cash and also writes CounterOpId and CashierId from the latest
	  * PCounterOp row; payment 2 books it as card and updates CounterId only. Any other payment
	  * value leaves the row unchanged.
	  */
	 @Override
	public void updatePayment(PaymentModel pm,int invoiceNo,int payment)
	 {
		 openDb();
		 PCounterOpModel pcm = getCounterOpenDetails();
		if(payment==1) {
			String query = "UPDATE PSalesMaster SET AmountReceived="+pm.getAmountRecieved()+",Discount= "+pm.getDiscountAmount()+",Balance="+pm.getBalanceAmount()+",TotCash="+pm.getAmountRecieved()+",CounterId ="+pcm.getCounteropid()+",CounterOpId = "+pcm.getCounteropid()+",CashierId ="+pcm.getCashierId()+",TotVatAmt="+PosUtils.vat_amount+",HoldFlag=0 WHERE InvNo = "+invoiceNo;
			sqdb.execSQL(query);
		} else if(payment==2) {
			String query = "UPDATE PSalesMaster SET AmountReceived="+pm.getAmountRecieved()+",Discount= "+pm.getDiscountAmount()+",Balance="+pm.getBalanceAmount()+",TotCreditCard="+pm.getAmountRecieved()+",CounterId ="+pcm.getCounteropid()+",TotVatAmt="+PosUtils.vat_amount+",HoldFlag=0 WHERE InvNo = "+invoiceNo;
			sqdb.execSQL(query);
		}
		 closeDb();
	 }
	 
	 /**
	  * Looks up by printerId; returns null when nothing matches, otherwise the last matching row.
	  */
	 @Override
	public PPrinterModel getPrinterIp(int id)
	 {
		 PPrinterModel ppm = null;
		 openDb();
		 String query = "select * from PPrinter where printerId = "+id;
		 Cursor cs = sqdb.rawQuery(query, null);
		 while(cs.moveToNext())
		 {
		 	ppm = new PPrinterModel();
		 	ppm.setpID(cs.getInt(cs.getColumnIndex("printerId")));
		 	ppm.setPrinterIP(cs.getString(cs.getColumnIndex("printerIP")));
		 	ppm.setpName(cs.getString(cs.getColumnIndex("printerName")));
		 	ppm.setpPort(cs.getInt(cs.getColumnIndex("printerPort")));
		 }
		 cs.close();
		 closeDb();	 
		 return ppm;
	 }
	 
	 /**
	  * Case-insensitive name lookup; null when no printer has the name.
	  */
	 @Override
	public PPrinterModel getPrinterIpbyName(String pname)
	 {
		 PPrinterModel ppm = null;
		 openDb();
		 String query = "select * from PPrinter where printerName = ? COLLATE NOCASE";
		 Cursor cs = sqdb.rawQuery(query, new String[]{String.valueOf(pname)});
		 while(cs.moveToNext())
		 {
		 	ppm = new PPrinterModel();
		 	ppm.setpID(cs.getInt(cs.getColumnIndex("printerId")));
		 	ppm.setPrinterIP(cs.getString(cs.getColumnIndex("printerIP")));
		 	ppm.setpName(cs.getString(cs.getColumnIndex("printerName")));
		 	ppm.setpPort(cs.getInt(cs.getColumnIndex("printerPort")));
		 }
		 cs.close();
		 closeDb();	
		 return ppm;
		
	 }
	 
	 /**
	  * Returns 1 and changes nothing when a different printerId already uses exactly this name;
	  * otherwise updates IP, port and name of the row with this printerId and returns 0. Unlike
	  * insertKot, this name check is case-sensitive.
	  */
	 @Override
	public int updatePrinter(PPrinterModel ppm)
	 {
		 openDb();
		 String sel_query = "select printerId from PPrinter where printerId !="+ppm.getpID()+" and printerName = ?";
		 Cursor cs = sqdb.rawQuery(sel_query, new String[]{String.valueOf(ppm.getpName())});
		 int id = 0 ;
		 while(cs.moveToNext())
		 {
			 id = 1;
		 }
		 cs.close();
		 if(id ==0)
		 {
			 String query = "UPDATE PPrinter SET printerIP = ?,printerPort = "+ppm.getpPort()+",printerName = ? WHERE printerId = "+ppm.getpID();
			 sqdb.execSQL(query, new Object[]{ppm.getPrinterIP(), ppm.getpName()});
		 }
		 closeDb();
		 return id;
	 }
	 
	 /**
	  * Rewrites every PPrinter row with this name, including its printerId, with no duplicate
	  * check; the name is bound twice, once as the new value and once in the WHERE clause.
	  */
	 @Override
	public void updatePrinterbyName(PPrinterModel ppm)
	 {
		 openDb();
		 String query = "UPDATE PPrinter SET printerId = "+ppm.getpID()+",printerIP = ?,printerPort = "+ppm.getpPort()+",printerName = ? WHERE printerName = ?";
		 sqdb.execSQL(query, new Object[]{ppm.getPrinterIP(), ppm.getpName(), ppm.getpName()});
		 closeDb();
	 }
	 
	 /**
	  * Case-insensitive lookup; null when no category has the name.
	  */
	 @Override
	public CategoryModel getCategorybyName(String name)
	 {
		 CategoryModel cm = null;
		 openDb();
		 String query  = "select * from PCategoryMaster where Name = ? COLLATE NOCASE";
		 Cursor cs = sqdb.rawQuery(query, new String[]{String.valueOf(name)});
		 while(cs.moveToNext())
		 {
		 	cm = new CategoryModel();
		 	cm.setId(cs.getInt(cs.getColumnIndex("Id")));
		 	cm.setName(cs.getString(cs.getColumnIndex("Name")));
		 	cm.setShowinmenu(cs.getInt(cs.getColumnIndex("showinmenu")));
		 }
		 cs.close();
		 closeDb();	 
		 return cm;
	 }
	 
	 /**
	  * Returns null when the id is unknown, otherwise id, name and showinmenu of the last matching
	  * row.
	  */
	 @Override
	public CategoryModel getCategorybyID(int id)
	 {
		 CategoryModel cm = null;
		 openDb();
		 String query  = "select * from PCategoryMaster where Id = "+id;
		 Cursor cs = sqdb.rawQuery(query, null);
		 while(cs.moveToNext())
		 {
		 	cm = new CategoryModel();
		 	cm.setId(cs.getInt(cs.getColumnIndex("Id")));
		 	cm.setName(cs.getString(cs.getColumnIndex("Name")));
		 	cm.setShowinmenu(cs.getInt(cs.getColumnIndex("showinmenu")));
		 }
		 cs.close();
		 closeDb();
		 return cm;
	 }
	 
	 /**
	  * Returns 1 without writing when a category has the given Id or exactly the given name.
	  * Otherwise the new row takes the last Id read plus 1, not cm.getId(), with empty Code and
	  * Imagepath, and 0 is returned. Example: Ids 1, 2 and 5 read in that order give the new
	  * category Id 6.
	  */
	 @Override
	public int insertCategory(CategoryModel cm)
	 {
		 boolean isID = false,isName = false;
		 int insertId = 0;
		 openDb();
		 String query = "select * from PCategoryMaster where Id = "+cm.getId();
		 Cursor cs = sqdb.rawQuery(query, null);
		 while(cs.moveToNext())
		 {
			 isID = true;
		 }
		 cs.close();
		 String query2 = "select * from PCategoryMaster where Name = ?";
		 Cursor cs2 = sqdb.rawQuery(query2, new String[]{String.valueOf(cm.getName())});
		 while(cs2.moveToNext())
		 {
			 isName = true;
		 }
		 cs2.close();
		 if(!isID && !isName)
		 {
			 String cidq = "select Id from PCategoryMaster";
			 Cursor cscid = sqdb.rawQuery(cidq, null);
			 int cid =  0;
			 while(cscid.moveToNext())
			 {
				 cid = cscid.getInt(0);
			 }
			 cid = cid + 1 ;
			 cscid.close();
			 String insertQuery = "INSERT INTO PCategoryMaster (Id,Name,Code,Imagepath,groupedunderid,showinmenu) VALUES ("+cid+",?,'','',0,"+cm.getShowinmenu()+")";
			 sqdb.execSQL(insertQuery, new Object[]{cm.getName()});
		 }else
		 {
			 insertId = 1; 
		 }
		 closeDb();
		 return insertId;	 
	 }
	 
	 /**
	  * Renames the row whose Id is cid and can move it to cm.getId(). If another category already
	  * has exactly the new name, its Id is returned and nothing is updated; 0 means the update
	  * ran.
	  */
	 @Override
	public int updateCategory(CategoryModel cm,int cid)
	 {
		 openDb();
		 int id = 0;
		 String query = "select Id from PCategoryMaster where Id != "+cm.getId()+" and Name = ?";
		 Cursor catcs = sqdb.rawQuery(query, new String[]{String.valueOf(cm.getName())});
		 while(catcs.moveToNext())
		 {
			 id = catcs.getInt(0);
		 }
		 catcs.close();
		 if(id==0)
		 {
			 String updatequery = "UPDATE PCategoryMaster set Name= ?, Id = "+cm.getId()+", showinmenu ="+cm.getShowinmenu()+" where Id ="+cid;
			 sqdb.execSQL(updatequery, new Object[]{cm.getName()});
		 }
		 closeDb();
		 return id;
	 }
	 
	 /**
	  * Deletes only an empty category: returns 1 and keeps the row when any PItemMaster row has
	  * this CategoryId, or 0 after deleting.
	  */
	 @Override
	public int deleteCategory(CategoryModel cm)
	 {
		 openDb();
		 String sel_query = "select * from PItemMaster where CategoryId = "+cm.getId();
		 Cursor check = sqdb.rawQuery(sel_query, null);
		 int id = 0;
		 while(check.moveToNext())
		 {
			 id  = 1;
		 }
		 check.close();
		 if(id==0)
		 {
			 String query = "DELETE FROM PCategoryMaster  where Id ="+cm.getId();
			 sqdb.execSQL(query);
		 }
		 closeDb();
		 return id;
	 }
	 /**
	  * Returns an empty string for an unknown id. The plus sign before the number in the SQL is a
	  * unary plus and leaves the value as it is.
	  */
	 @Override
	public String getCategoryName(int cid)
	 {
		 String cat_name="";
		 openDb();
		 String query = "select Name from PCategoryMaster where Id = +"+cid;
		 Cursor cs = sqdb.rawQuery(query, null);
		 while(cs.moveToNext())
		 {
			 cat_name = cs.getString(0);
		 }
		 cs.close();
		 closeDb();
		 return cat_name;
	 }
	 
	 /**
	  * All printers except the one named counter in any letter case; only name and printerId are
	  * filled in.
	  */
	 @Override
	public ArrayList<PPrinterModel> getPrinters()
	 {
		 openDb();
		 String query = "select * from PPrinter where printerName != 'counter' COLLATE NOCASE";
		 Cursor cs = sqdb.rawQuery(query, null);
		 ArrayList<PPrinterModel> printesr = new ArrayList<PPrinterModel>();
		 while(cs.moveToNext())
		 {
			 PPrinterModel ppm = new PPrinterModel();
			 ppm.setpName(cs.getString(cs.getColumnIndex("printerName")));
			 ppm.setpID(cs.getInt(cs.getColumnIndex("printerId")));
			 printesr.add(ppm);
		 }
		 cs.close();
		 closeDb();
		 return printesr;
	 }
	 
	 /**
	  * Adds an item whose Id is the last Id read plus 1, or 1 on an empty table, and whose Barcode
	  * is that Id as text; Name is stored upper-cased and ShortName as given. Modifiers are then
	  * written under the same barcode. Example: last Id 17 gives Id 18 and barcode "18", and every
	  * modifier is stored with barcode "18".
	  */
	 @Override
	public void inserttoItemMaster(PItemMaster pm,ArrayList<Modifiers> modifierses)
	 {
		 String idquery = "select Id from PItemMaster";
		 int ID = 0;
		 openDb();
		 Cursor idCS = sqdb.rawQuery(idquery, null);
		 while(idCS.moveToNext())
		 {
			 ID = idCS.getInt(0);
		 }
		 idCS.close();
		 if(ID ==0)
			 ID=1;
		else
		 	ID++;
		 String query  = "INSERT INTO PItemMaster (Id, Name, ShortName, CategoryId, UnitId, SellingPrice, CostPrice, Barcode, ReorderLevel, ReorderQty, SupplierItemCode, DepartmentId, FirstcategoryId, SecondCategoryid, ColorId, Sizeid, NonStockItem, WeighingScaleItem, imagepath, LabourCost, Cost1, Cost2, Cost3, ItemType, AvgConsumption, StockHoldingDays, arabicname) VALUES ("+ID+", ?, ?, "+pm.getCategoryId()+", 1, "+pm.getSellingprice()+", "+pm.getCostprice()+", '"+String.valueOf(ID)+"', 0, 0, '010101002', 1, 1, 0, "+pm.getColorid()+", 0, 0, 0, ?, 0, 0, 0, NULL, 1, 0, 0, NULL)";
		 sqdb.execSQL(query, new Object[]{pm.getName().toUpperCase(), pm.getName(), pm.getImgpath()});
		 if(modifierses!=null && modifierses.size()>0)
		 {
			 for(Modifiers m : modifierses)
			 {
				 String modquery = "INSERT INTO pItemModifier (Barcode, ModName, Rate, ccode) VALUES ('"+String.valueOf(ID)+"', ?, "+m.getAmount()+", 1)";
				 sqdb.execSQL(modquery, new Object[]{m.getModName()});
			 }
		 }
		 closeDb();
	 }
	 
	 /**
	  * Exact, case-sensitive name match; null when no user has the name.
	  */
	 @Override
	public AcUserModel getUserDet(String name)
	 {
		 AcUserModel um = null;
		 String query = "select * from AcUser where UserName = ?";
		 openDb();
		 Cursor cs = sqdb.rawQuery(query, new String[]{String.valueOf(name)});
		 while(cs.moveToNext())
		 {
			 um = new AcUserModel();
			 um.setUseriD(cs.getInt(cs.getColumnIndex("UserID")));
			 um.setUsername(cs.getString(cs.getColumnIndex("UserName")));
			 um.setPassword(cs.getString(cs.getColumnIndex("Password")));
			 um.setStsdot(cs.getInt(cs.getColumnIndex("StOrSdorOt")));
		 }
		 cs.close();
		 closeDb();
		 return um;
	 }

	 /**
	  * Returns the Pnationality id for an exact name, or 0 when absent.
	  */
	 @Override
	public int getEmpDet(String name)
	 {
		 int empId = 0;
		 String query = "select id from Pnationality where name = ?";
		 openDb();
		 Cursor cs = sqdb.rawQuery(query, new String[]{String.valueOf(name)});
		 while(cs.moveToNext())
		 {
			 empId = cs.getInt(0);
		 }
		 cs.close();
		 closeDb();
		 return empId;
	 }
	 
	 /**
	  * Returns the UserID of another user whose name matches ignoring case and skips the update; 0
	  * means password and name were updated. StOrSdorOt is not changed here.
	  */
	 @Override
	public int updateUser(AcUserModel um)
	 {
		 openDb();
		 int id = 0;
		 String selquery = "select UserID from AcUser where UserID !="+um.getUseriD()+" and UserName = ? COLLATE NOCASE";
		 Cursor cursor = sqdb.rawQuery(selquery, new String[]{String.valueOf(um.getUsername())});
		 while(cursor.moveToNext())
		 {
			 id = cursor.getInt(0);
		 }
		 cursor.close();
		 if(id == 0)
		 {
			 String query  = "update AcUser set Password = ?,UserName = ? where UserID = "+um.getUseriD();
			 sqdb.execSQL(query, new Object[]{um.getPassword(), um.getUsername()});
		 }
		 closeDb();
		 return id;
	 }
	 
	 /**
	  * Same duplicate check as updateUser for Pnationality: 0 means the name of row eid was
	  * changed.
	  */
	 @Override
	public int updateEmp(String empName,int eid)
	 {
		 openDb();
		 int id = 0;
		 String selquery = "select id from Pnationality where id !="+eid+" and name = ? COLLATE NOCASE";
		 Cursor cursor = sqdb.rawQuery(selquery, new String[]{String.valueOf(empName)});
		 while(cursor.moveToNext())
		 {
			 id = cursor.getInt(0);
		 }
		 cursor.close();
		 if(id == 0)
		 {
			 String query  = "update Pnationality set name = ? where id = "+eid;
			 sqdb.execSQL(query, new Object[]{empName});
		 }
		 closeDb();
		 return id;
	 }
	 
	 /**
	  * Removes only the AcUser row; sales rows are not touched.
	  */
	 @Override
	public void deleteUser(int Id)
	 {
		 String query = "delete from AcUser where UserID = "+Id;
		 openDb();
		 sqdb.execSQL(query);
		 closeDb();
	 }
	 
	 /**
	  * Removes only the Pnationality row; sales that store this id in Delivery keep it, so
	  * getPenndingDeliveryOrders no longer lists them.
	  */
	 @Override
	public void deleteEmp(int Id)
	 {
		 String query = "delete from Pnationality where id = "+Id;
		 openDb();
		 sqdb.execSQL(query);
		 closeDb();
	 }
	 
	 /**
	  * Names of all categories, including those with showinmenu 0 that getCategory leaves out.
	  */
	 @Override
	public ArrayList<String> getCategoryNames()
	 {
		 openDb();
		 String query = "select Name from PCategoryMaster";
		 Cursor cs = sqdb.rawQuery(query, null);
		 ArrayList<String> catnames = new ArrayList<String>();
		 while(cs.moveToNext())
		 {
			 String cname = cs.getString(0);
			 catnames.add(cname);
		 }
		 cs.close();
		 closeDb();
		 return catnames;
	 }

	 /**
	  * Names of every item in PItemMaster, in query order.
	  */
	 @Override
	public ArrayList<String> getItemNames()
	 {
		 openDb();
		 String query = "select Name from PItemMaster";
		 Cursor cs = sqdb.rawQuery(query, null);
		 ArrayList<String> itemnames = new ArrayList<String>();
		 while(cs.moveToNext())
		 {
			 String name = cs.getString(0);
			 itemnames.add(name);
		 }
		 cs.close();
		 closeDb();
		 return itemnames;
	 }
	 
	 /**
	  * Case-insensitive name lookup returning the last match or null; the Id column is not copied
	  * into the model.
	  */
	 @Override
	public PItemMaster getItemByName(String name)
	 {
		 PItemMaster pm = null;
		 openDb();
		 String query = "select * from PItemMaster where Name = ? COLLATE NOCASE";
		 Cursor cs = sqdb.rawQuery(query, new String[]{String.valueOf(name)});
		 while(cs.moveToNext())
		 {
			 pm = new PItemMaster();
			 pm.setCostprice(cs.getDouble(cs.getColumnIndex("CostPrice")));
			 pm.setSellingprice(cs.getDouble(cs.getColumnIndex("SellingPrice")));
			 pm.setColorid(cs.getInt(cs.getColumnIndex("ColorId")));
			 pm.setCategoryId(cs.getInt(cs.getColumnIndex("CategoryId")));
			 pm.setBarcode(cs.getString(cs.getColumnIndex("Barcode")));
			 pm.setName(cs.getString(cs.getColumnIndex("Name")));
			 pm.setShortname(cs.getString(cs.getColumnIndex("ShortName")));
			 pm.setImgpath(cs.getString(cs.getColumnIndex("imagepath")));
		 }
		 cs.close();
		 closeDb();
		 return pm;
	 }

	 /**
	  * Removes only the modifier with this name on this barcode.
	  */
	 @Override
	public void deleteModifier(String bcode, String mname)
	 {
		 openDb();
		 String query = "delete from pItemModifier where Barcode = ? and ModName = ?";
		 sqdb.execSQL(query, new Object[]{bcode, mname});
		 closeDb();
	 }

	 /**
	  * Detail rows are deleted first and the master row second, so no PSalesDetails row refers to
	  * a removed invoice once both statements have run.
	  */
	 @Override
	public void deleteSales(int invoice)
	 {
		 openDb();
		 String del_detail = "delete from PSalesDetails where InvNo ="+invoice;
		 sqdb.execSQL(del_detail);
		 String del_master = "delete from PSalesMaster where InvNo ="+invoice;
		 sqdb.execSQL(del_master);
		closeDb();
	 }
	 
	 /**
	  * Removes every modifier stored under the barcode.
	  */
	 @Override
	public void deleteModifierbyBarcode(String bcode)
	 {
		 openDb();
		 String query = "delete from pItemModifier where Barcode = ?";
		 sqdb.execSQL(query, new Object[]{bcode});
		 closeDb();
	 }
	 
	 /**
	  * Matches the item by Barcode.
	  */
	 @Override
	public void deleteItemMasterbyID(String barcode)
	 {
		 openDb();
		 String query = "delete from PItemMaster where Barcode = ?";
		 sqdb.execSQL(query, new Object[]{barcode});
		 closeDb();
	 }
	 
	 /**
	  * Updates the item identified by bcode, then adds each listed modifier whose name is not yet
	  * stored for that barcode. Modifiers already present keep their old Rate, and stored
	  * modifiers missing from the list stay; deleteModifier handles removals.
	  */
	 @Override
	public void updateItemmaster(PItemMaster pm,ArrayList<Modifiers> modifierses,String bcode)
	 {
		 openDb();
		 String updatequery = "update PItemMaster set Name = ?,ShortName = ?,CategoryId = "+pm.getCategoryId()+",SellingPrice= "+pm.getSellingprice()+",CostPrice = "+pm.getCostprice()+",ColorId = "+pm.getColorid()+",imagepath = ? where Barcode = ?";
		 sqdb.execSQL(updatequery, new Object[]{pm.getName(), pm.getShortname(), pm.getImgpath(), bcode});
		 if(modifierses!=null && modifierses.size()>0)
		 {
			 for(Modifiers mm : modifierses)
			 {
				 boolean exist = false;
				 String mq = "select * from pItemModifier where Barcode = ? and ModName = ?";
				 Cursor mcs = sqdb.rawQuery(mq, new String[]{String.valueOf(bcode), String.valueOf(mm.getModName())});
				 while(mcs.moveToNext())
				 {
					 exist = true;
				 }
				 if(!exist){
					 String modquery = "INSERT INTO pItemModifier (Barcode, ModName, Rate, ccode) VALUES (?, ?, "+mm.getAmount()+", 1)";
					 sqdb.execSQL(modquery, new Object[]{bcode, mm.getModName()});
				 }
				 mcs.close();			 
			 }
		 }
		 closeDb();
	 }

	 /**
	  * Maps the last PCounterOp row, opening or closing alike, into a model, with CounterId stored
	  * as counteropid. Returns null when the table is empty.
	  */
	 @Override
	public PCounterOpModel getCounterOpenDetails()
	 {
		 openDb();
		 PCounterOpModel pcm = null;
		 String query = "select * from PCounterOp";
		 Cursor countercs = sqdb.rawQuery(query, null);
		 while(countercs.moveToNext())
		 {
			pcm = new PCounterOpModel();
			pcm.setCashierId(countercs.getInt(countercs.getColumnIndex("CashierId")));
			pcm.setCcode(countercs.getInt(countercs.getColumnIndex("CCode")));
			pcm.setCntype(countercs.getInt(countercs.getColumnIndex("CnType")));
			pcm.setCounteropid(countercs.getInt(countercs.getColumnIndex("CounterId")));
			pcm.setDayopen(countercs.getInt(countercs.getColumnIndex("dayOpenId")));
			pcm.setSessionId(countercs.getInt(countercs.getColumnIndex("SessionId")));
			pcm.setDate(countercs.getString(countercs.getColumnIndex("CnDate")));
			pcm.setTime(countercs.getString(countercs.getColumnIndex("CnTime")));
			pcm.setStartCash(countercs.getDouble(countercs.getColumnIndex("StartCash")));
		 }
		 countercs.close();
		 closeDb();
		 return pcm;
	 }
	 
	 /**
	  * Opens a counter session from the last PCounterOp row (Id, SessionId) and the last PDailyOp
	  * row (Id, DDate). If pcm carries day 0 it creates the PCurrentday row and starts at session
	  * 1; if pcm's day is older than the last daily row it moves PCurrentday forward and restarts
	  * at session 1; otherwise it takes the next session. The new row uses last Id plus 1 as both
	  * Id and CounterId with CnType 1. Example: last row Id 6, session 2, same day gives Id 7,
	  * CounterId 7, session 3.
	  */
	 @Override
	public void insertToCounterOpen(PCounterOpModel pcm)
	 {
		 openDb();
		 int counterid = 0, sessionId = 1;
		 int pdailyopId = 0;
		 String ddate = "";
		 String selcounter = "select Id,SessionId from PCounterOp";
		 Cursor cs = sqdb.rawQuery(selcounter, null);
		 while(cs.moveToNext())
		 {
			 counterid = cs.getInt(0);
			 sessionId = cs.getInt(1);
		 }
		 cs.close();
		 String dopselect= "select * from PDailyOp";
		 Cursor seldate = sqdb.rawQuery(dopselect, null);
		 while(seldate.moveToNext())
		 {
			 pdailyopId = seldate.getInt(seldate.getColumnIndex("Id"));
			 ddate = seldate.getString(seldate.getColumnIndex("DDate"));
		 }
		 seldate.close();
		 int dOpenId = pcm.getDayopen();
		 if (dOpenId == 0) {
			 // The Status 1 written here is what every current-day query in this class matches.
			 String currentDayInsert = "INSERT INTO PCurrentday (DayOpenId, CurDate, Status, CCode) VALUES ("+pdailyopId+",'"+ddate+"', 1,"+ PosUtils.cCode+")";
			 sqdb.execSQL(currentDayInsert);
			 dOpenId = pdailyopId;
			 sessionId = 1;
		 }else if(dOpenId < pdailyopId){
			 // The existing PCurrentday row is moved to the new day instead of adding one, so the
			 // row count stays the same.
			 String updatePcurrentday = "update PCurrentday set DayOpenId ="+pdailyopId+", CurDate ='"+ddate+"' where DayOpenId ="+dOpenId;
			 sqdb.execSQL(updatePcurrentday);
			 dOpenId = pdailyopId;
			 sessionId = 1;
		 }else
			 sessionId++;
		 counterid=counterid+1;
		 String insertcounter = "INSERT INTO PCounterOp(Id,CounterId,dayOpenId,CnDate,CnTime,CnType,CashierId,SessionId,CCode,StartCash)VALUES("+counterid+","+counterid+","+dOpenId+",?,?,1,"+pcm.getCashierId()+","+sessionId+","+PosUtils.cCode+",0)";
		 sqdb.execSQL(insertcounter, new Object[]{pcm.getDate(), pcm.getTime()});
		 closeDb();
	 }
	 
	 /**
	  * Last DayOpenId in PCurrentday regardless of Status; 0 when the table is empty.
	  */
	 @Override
	public int getDayOpenID()
	 {
		 int id = 0;
		 openDb();
		 String sel_q = "select DayOpenId from PCurrentday";
		 Cursor cs = sqdb.rawQuery(sel_q, null);
		 while(cs.moveToNext())
		 {
			 id = cs.getInt(0);
		 }
		 cs.close();
		 closeDb();
		 return id;
	 }
	 
	 /**
	  * Computes the counter report for the latest session, then writes a closing PCounterOp row.
	  * Sales counted are those with HoldFlag 0 whose CounterOpId equals the CounterId of the last
	  * PCounterOp row; results go into PosUtils fields for later printing. The closing row takes
	  * last Id plus 1, the same CounterId and SessionId, CnType 0, and its day, date, time and
	  * cashier from pcm.
	  */
	 @Override
	public void  counterClose(PCounterOpModel pcm)
	 {
		 openDb();
		 int id = 0,counterid=0,sessionId=1;
		 String selcounter = "select Id,CounterId,SessionId from PCounterOp";
		 Cursor cs = sqdb.rawQuery(selcounter, null);
		 while(cs.moveToNext())
		 {
			 id = cs.getInt(0);
			 counterid = cs.getInt(1);
			 sessionId = cs.getInt(2);
		 }
		 cs.close();
		// Lines are grouped by category, item and rate, and Rate is that rate times the summed
		// quantity. Example: 3 of an item at 2.5 and 1 at 3.0 give two rows of 7.5 and 3.0, for a
		// gross of 10.5.
		String pquery = "select d.Name as category,c.Name,SUM(b.Qty) as Qty,(b.Rate*SUM(b.Qty)) as Rate  from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId where a.CounterOpId = "+counterid+" and a.holdflag = 0 group by d.Name,c.Name,b.Rate";
		 Cursor csp = sqdb.rawQuery(pquery, null);
		double cash = 0,credit=0,discount=0,grossAmt=0,vat_amt=0;
		ArrayList<CounterSalesModelForReport> counterReport = new ArrayList<CounterSalesModelForReport>();
		 while(csp.moveToNext())
		 {
			 CounterSalesModelForReport  csr = new CounterSalesModelForReport();
			 csr.setItemname(csp.getString(csp.getColumnIndex("Name")));
			 csr.setDeptName(csp.getString(csp.getColumnIndex("category")));
			 float qty = csp.getFloat(csp.getColumnIndex("Qty"));
			 csr.setQuantity(qty);
			 double amount = csp.getDouble(csp.getColumnIndex("Rate"));
			 grossAmt = grossAmt + amount;
			 csr.setAmount(amount);
			 counterReport.add(csr);
		 }
		 csp.close();
		 PosUtils.countersalesreport = counterReport;
		 PosUtils.totGrossAmt = grossAmt;
		 String masterquery = "select * from PSalesMaster where CounterOpId = "+counterid+" and holdflag = 0";
		 Cursor mastercs = sqdb.rawQuery(masterquery, null);
		 while(mastercs.moveToNext())
		 {
		 	// Cash adds TotCash and Balance of each settled invoice. Example: TotCash 50 and
		 	// Balance 5 add 55.
		 	cash = cash + mastercs.getDouble(mastercs.getColumnIndex("TotCash")) + mastercs.getDouble(mastercs.getColumnIndex("Balance"));
		 	credit = credit + mastercs.getDouble(mastercs.getColumnIndex("TotCreditCard"));
		 	discount = discount + mastercs.getDouble(mastercs.getColumnIndex("Discount"));
		 	vat_amt = vat_amt + mastercs.getDouble(mastercs.getColumnIndex("TotVatAmt"));
		 }
		 mastercs.close();
		 PosUtils.cash = cash;
		 PosUtils.creditcard = credit;
		 PosUtils.sessionid = sessionId;
		 PosUtils.totDiscount = discount;
		 PosUtils.totVatAmt = vat_amt;
		 SharedPreferences prefs = context.getSharedPreferences("vat", context.MODE_PRIVATE);
		 boolean venabled = prefs.getBoolean("vat_enabled", false);
		 // VAT is added only when the vat preference is on, while discount is always subtracted.
		 // Example: gross 100, VAT 5 and discount 10 give 95 with VAT on and 90 with it off.
		 if(venabled) {
			 PosUtils.GrandGrossAmt = grossAmt + vat_amt - discount;
		 }else
			 PosUtils.GrandGrossAmt = grossAmt - discount;
		 // Held orders are counted over the whole current day, not only this counter, and their
		 // TotAmount is summed into holdcash.
		 int dayOpenId  = getDayOpenID();
		String holdquery = "select * from PSalesMaster where DayOpenId = "+dayOpenId+" and holdflag = 1";
		 Double holdamt = 0.00;
		 Cursor holdcs = sqdb.rawQuery(holdquery, null);
		 int holdcount = holdcs.getCount();
		 while(holdcs.moveToNext())
		 {
			 holdamt = holdamt + holdcs.getDouble(holdcs.getColumnIndex("TotAmount"));
		 }
		 holdcs.close();
		 PosUtils.holdcount = holdcount;
		 PosUtils.holdcash = holdamt;
		 id = id+1;
		 // pcm.getDayopen() is written as given; the day read above only selects the held orders.
		 String insertcounter = "INSERT INTO PCounterOp(Id,CounterId,dayOpenId,CnDate,CnTime,CnType,CashierId,SessionId,CCode,StartCash)VALUES("+id+","+counterid+","+pcm.getDayopen()+",?,?,0,"+pcm.getCashierId()+","+sessionId+","+PosUtils.cCode+",0)";
		 sqdb.execSQL(insertcounter, new Object[]{pcm.getDate(), pcm.getTime()});
		 closeDb();
	 }

	 /**
	  * Fills the same PosUtils report fields as counterClose for the latest counter session but
	  * writes nothing, so it can run any number of times without closing the counter.
	  */
	 @Override
	public void getXreport()
	 {
		 openDb();
		 int id = 0,counterid=0,sessionId=1;
		 String selcounter = "select Id,CounterId,SessionId from PCounterOp";
		 Cursor cs = sqdb.rawQuery(selcounter, null);
		 while(cs.moveToNext())
		 {
			 id = cs.getInt(0);
			 counterid = cs.getInt(1);
			 sessionId = cs.getInt(2);
		 }
		 cs.close();
		 String pquery = "select d.Name as category,c.Name,SUM(b.Qty) as Qty,(b.Rate*SUM(b.Qty)) as Rate from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId where a.CounterOpId = "+counterid+" and a.holdflag = 0 group by d.Name,c.Name,b.Rate";
		 Cursor csp = sqdb.rawQuery(pquery, null);
		 double cash = 0,vat_amt=0;
		 double credit=0,discount=0,grossAmt=0;
		 ArrayList<CounterSalesModelForReport> counterReport = new ArrayList<CounterSalesModelForReport>();
		 while (csp.moveToNext()) {
			 CounterSalesModelForReport csr = new CounterSalesModelForReport();
			 csr.setItemname(csp.getString(csp.getColumnIndex("Name")));
			 csr.setDeptName(csp.getString(csp.getColumnIndex("category")));
			 float qty = csp.getFloat(csp.getColumnIndex("Qty"));
			 csr.setQuantity(qty);
			 double amount = csp.getDouble(csp.getColumnIndex("Rate"));
			 grossAmt = grossAmt + amount;
			 csr.setAmount(amount);
			 counterReport.add(csr);
		 }
		 csp.close();
		 PosUtils.countersalesreport = counterReport;
		 PosUtils.totGrossAmt = grossAmt;
		 String masterquery = "select * from PSalesMaster where CounterOpId = " + counterid + " and holdflag = 0";
		 Cursor mastercs = sqdb.rawQuery(masterquery, null);
		 while (mastercs.moveToNext()) {
			 cash = cash + mastercs.getDouble(mastercs.getColumnIndex("TotCash")) + mastercs.getDouble(mastercs.getColumnIndex("Balance"));
			 credit = credit + mastercs.getDouble(mastercs.getColumnIndex("TotCreditCard"));
			 discount = discount + mastercs.getDouble(mastercs.getColumnIndex("Discount"));
			 vat_amt = vat_amt + mastercs.getDouble(mastercs.getColumnIndex("TotVatAmt"));
		 }
		 mastercs.close();
		 PosUtils.cash = cash;
		 PosUtils.creditcard = credit;
		 PosUtils.sessionid = sessionId;
		 PosUtils.totDiscount = discount;
		 PosUtils.totVatAmt = vat_amt;
		 SharedPreferences prefs = context.getSharedPreferences("vat", context.MODE_PRIVATE);
		 boolean venabled = prefs.getBoolean("vat_enabled", false);
		 if(venabled) {
			 PosUtils.GrandGrossAmt = grossAmt + vat_amt - discount;
		 }else
			PosUtils.GrandGrossAmt = grossAmt - discount;
		 int dayOpenId  = getDayOpenID();
		 String holdquery = "select * from PSalesMaster where DayOpenId = "+dayOpenId+" and holdflag = 1";
		 Double holdamt = 0.00;
		 Cursor holdcs = sqdb.rawQuery(holdquery, null);
		 int holdcount = holdcs.getCount();
		 while(holdcs.moveToNext())
		 {
			 holdamt = holdamt + holdcs.getDouble(holdcs.getColumnIndex("TotAmount"));
		 }
		 holdcs.close();
		 PosUtils.holdcount = holdcount;
		 PosUtils.holdcash = holdamt;
		 closeDb();
	 }

	 /**
	  * Next category id as the last Id read plus 1, the rule insertCategory uses; 1 on an empty
	  * table.
	  */
	 @Override
	public int getCatID() {
		openDb();
		String cidq = "select Id from PCategoryMaster";
		Cursor cscid = sqdb.rawQuery(cidq, null);
		int cid =  0;
		while(cscid.moveToNext())
		{
			cid = cscid.getInt(0);
		}
		cscid.close();
		closeDb();
		return cid+1;
	}

	/**
	 * User names only, unlike getUsers which also returns passwords and ids.
	 */
	@Override
	public ArrayList<String> getusers() {
		openDb();
		String uquery = "select UserName from AcUser";
		Cursor csuser = sqdb.rawQuery(uquery, null);
		ArrayList<String> userList = new ArrayList<String>();
		while(csuser.moveToNext())
		{
			String name= csuser.getString(0);
			userList.add(name);
		}
		csuser.close();
		closeDb();
		return userList;
	}

	 /**
	  * Every name in Pnationality, in query order.
	  */
	 @Override
	public ArrayList<String> getEmployees() {
		 openDb();
		 String uquery = "select name from Pnationality";
		 Cursor csuser = sqdb.rawQuery(uquery, null);
		 ArrayList<String> userList = new ArrayList<String>();
		 while(csuser.moveToNext())
		 {
			 String name= csuser.getString(0);
			 userList.add(name);
		 }
		 csuser.close();
		 closeDb();
		 return userList;
	 }

	 /**
	  * Returns an empty string when no row has this id; the id is bound as text.
	  */
	 @Override
	public String getEmployeename(String id) {
		 openDb();
		 String empName = "";
		 String uquery = "select name from Pnationality where id = ?";
		 Cursor csuser = sqdb.rawQuery(uquery, new String[]{String.valueOf(id)});
		 while(csuser.moveToNext())
		 {
			 empName = csuser.getString(0);
		 }
		 csuser.close();
		 closeDb();
		 return empName;
	 }

	 /**
	  * Raw CurDate of the last PCurrentday row, or null when the table is empty.
	  */
	 @Override
	public String getDayopenDate() {
		String date = null;
		 openDb();
		 String dq = "select CurDate from PCurrentday";
		 Cursor csdp = sqdb.rawQuery(dq, null);
		 while(csdp.moveToNext())
		 {
			 date = csdp.getString(0);
		 }
		 csdp.close();
		 closeDb();
		 return date;
	}

	 /**
	  * Same value as getDayopenDate, reformatted by SQLite strftime as day-month-year; null when
	  * there is no row or CurDate is not a date SQLite can read.
	  */
	 @Override
	public String getDayopenDateFormatted() {
		String date = null;
		 openDb();
		 String dq = "select strftime('%d-%m-%Y',CurDate) from PCurrentday";
		 Cursor csdp = sqdb.rawQuery(dq, null);
		 while(csdp.moveToNext())
		 {
			 date = csdp.getString(0);
		 }
		 csdp.close();
		 closeDb();
		 return date;
	}

	 /**
	  * Looks up the user name for the CashierId of the last PCounterOp row; when no AcUser row
	  * matches, the initial literal is returned.
	  */
	 @Override
	public String getCashierName() {
		String cName ="jsmith";
		openDb();
		String counterOpQuery = "select * from PCounterOp";
		Cursor csdb = sqdb.rawQuery(counterOpQuery, null);
		int cid = 0,cntid=0;
		while(csdb.moveToNext())
		{
			cid = csdb.getInt(csdb.getColumnIndex("CashierId"));
			cntid = csdb.getInt(csdb.getColumnIndex("CounterId"));
		}
		csdb.close();
		String cnameq = "select UserName from AcUser where UserID ="+cid;
		Cursor ccs = sqdb.rawQuery(cnameq, null);
		while(ccs.moveToNext())
		{
			cName = ccs.getString(0);
		}
		ccs.close();
		closeDb();
		return cName;
	}

	/**
	 * One entry per PSalesDetails row of any invoice, held or settled, with the item name found by
	 * barcode; the name stays unset when no item matches. The amount is the unit Rate, not Rate
	 * times Qty.
	 */
	@Override
	public ArrayList<ItemSoldModel> getReports(){
		openDb();
		String query = "select * from PSalesDetails";
		Cursor cs = sqdb.rawQuery(query, null);
		ArrayList<ItemSoldModel> reports = new ArrayList<ItemSoldModel>();
		while(cs.moveToNext())
		{
			ItemSoldModel im = new ItemSoldModel();
			String bcode = cs.getString(cs.getColumnIndex("Barcode"));
			String Iquery = "select Name from PItemMaster where Barcode = ?";
			Cursor  itemCs  = sqdb.rawQuery(Iquery, new String[]{String.valueOf(bcode)});
			while(itemCs.moveToNext())
			{
				im.setItemName(itemCs.getString(0));
			}
			itemCs.close();
			im.setQuantity(cs.getFloat(cs.getColumnIndex("Qty")));
			im.setAmount(cs.getDouble(cs.getColumnIndex("Rate")));
			reports.add(im);
		}
		cs.close();
		closeDb();
		return reports;
	}

	/**
	 * Same per-line entries, limited to invoices whose InvDate day lies between the two bound
	 * dates, both ends included. The dates need SQLite's YYYY-MM-DD form, because the output of
	 * date() is compared as text.
	 */
	@Override
	public ArrayList<ItemSoldModel> getReportsbyDate(String from_date, String to_date) {
		openDb();
		String query = "select InvNo from PSalesMaster where date(InvDate) >= ? and date(InvDate) <= ?";
		Cursor cs = sqdb.rawQuery(query, new String[]{String.valueOf(from_date), String.valueOf(to_date)});
		ArrayList<ItemSoldModel> reports = new ArrayList<ItemSoldModel>();
		while(cs.moveToNext())
		{
			int invno = cs.getInt(0);
			String sdquery = "select * from PSalesDetails where InvNo ="+invno;
			Cursor sdcs = sqdb.rawQuery(sdquery, null);
			while(sdcs.moveToNext()) {
				ItemSoldModel im = new ItemSoldModel();
				String bcode = sdcs.getString(sdcs.getColumnIndex("Barcode"));
				String Iquery = "select Name from PItemMaster where Barcode = ?";
				Cursor itemCs = sqdb.rawQuery(Iquery, new String[]{String.valueOf(bcode)});
				while (itemCs.moveToNext()) {
					im.setItemName(itemCs.getString(0));
				}
				itemCs.close();
				im.setQuantity(sdcs.getFloat(sdcs.getColumnIndex("Qty")));
				im.setAmount(sdcs.getDouble(sdcs.getColumnIndex("Rate")));
				reports.add(im);
			}
			sdcs.close();
		}
		cs.close();
		closeDb();
		return reports;
	}

	/**
	 * Names of every printer, including the counter printer that getPrinters leaves out.
	 */
	@Override
	public ArrayList<String> getPrinterNames() {
		openDb();
		String query = "select printerName from PPrinter";
		Cursor cs = sqdb.rawQuery(query, null);
		ArrayList<String> names = new ArrayList<String>();
		while(cs.moveToNext())
		{
			String name = cs.getString(0);
			names.add(name);
		}
		cs.close();
		closeDb();
		return names;
	}
	/**
	 * Finds the opening PDailyOp row (DType 1) for the given YYYY-MM-DD date, then sums Qty times
	 * Rate of settled sales of that day per category and room caption. When no day opened on that
	 * date, dop stays 0 and only rows with DayOpenId 0 can match.
	 */
	@Override
	public ArrayList<CategorySaleModel> categryWiseReport(String date) {

		openDb();
		int dop=0;
		String dayopenquery = "select Id from PDailyOp where strftime('%Y-%m-%d',DDate) = ? and DType = 1";
		Cursor dcs = sqdb.rawQuery(dayopenquery, new String[]{String.valueOf(date)});
		while(dcs.moveToNext())
		{
			dop = dcs.getInt(0);
		}
		dcs.close();
		String salesquery = "select d.Name as category , b.typecaption as room ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId where a.HoldFlag = 0 and DayOpenId ="+dop+" group by d.Name,b.typecaption";
		Cursor salescs = sqdb.rawQuery(salesquery, null);
		ArrayList<CategorySaleModel> categorysales = new ArrayList<CategorySaleModel>();
		while(salescs.moveToNext())
		{
			 CategorySaleModel csm = new CategorySaleModel();
			 csm.setName(salescs.getString(0));
			 csm.setRoomcaption(salescs.getString(1));
			 csm.setTotalsalesamt(salescs.getDouble(2));
			 categorysales.add(csm);
		}
		closeDb();
		return categorysales;
	}

	 /**
	  * Held orders of the current day whose table belongs to a room with Delivery in its caption.
	  * The inner join on Pnationality keeps only orders whose Delivery value is an existing id
	  * there, and supplies that row's name as the delivery field.
	  */
	 @Override
	public ArrayList<DeliveryPayment> getPenndingDeliveryOrders() {
		openDb();
		int did=0;
		 String dop = "SELECT DayOpenId FROM PCurrentday WHERE Status =1";
		 Cursor cdop = sqdb.rawQuery(dop, null);
		 while(cdop.moveToNext())
		 {
			 did = cdop.getInt(0);
		 }
		 cdop.close();
		 String query = "select a.InvNo,a.Name,a.PhoneNo,a.Address,d.name as delivery,a.TotAmount  from PSalesMaster a inner join PTable b on a.TableNo = b.Tableid inner join PRoom c on b.RoomId = c.RoomId and c.RmCaption like '%Delivery%' inner join Pnationality d on a.Delivery=d.id where a.holdflag =1 and a.DayOpenId ="+did;
		 Cursor pcs = sqdb.rawQuery(query, null);
		 ArrayList<DeliveryPayment> payments = new ArrayList<>();
		 while(pcs.moveToNext()){
		 	DeliveryPayment dm = new DeliveryPayment();
		 	dm.setInvno(pcs.getInt(0));
		 	dm.setName(pcs.getString(1));
		 	dm.setPhone(pcs.getString(2));
		 	dm.setAddress(pcs.getString(3));
		 	dm.setDelivery(pcs.getString(4));
		 	dm.setAmt(pcs.getDouble(5));
		 	payments.add(dm);
		 }
		pcs.close();
		closeDb();
		return payments;
	}

	/**
	 * Per item and room caption totals of settled sales for the day opened on the given date,
	 * which is found as in categryWiseReport.
	 */
	@Override
	public ArrayList<CategorySaleModel> itemWiseReport(String date) {
		openDb();
		int dop=0;
		String dayopenquery = "select Id from PDailyOp where strftime('%Y-%m-%d',DDate) = ? and DType = 1";
		Cursor dcs = sqdb.rawQuery(dayopenquery, new String[]{String.valueOf(date)});
		while(dcs.moveToNext())
		{
			dop = dcs.getInt(0);
		}
		dcs.close();
		String salesquery = "select c.Name as itemName , sum(b.Qty) as Qty ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId where a.HoldFlag = 0 and  DayOpenId ="+dop+" group by c.Name,b.typecaption";
		Cursor salescs = sqdb.rawQuery(salesquery, null);
		ArrayList<CategorySaleModel> categorysales = new ArrayList<CategorySaleModel>();
		while(salescs.moveToNext())
		{
			CategorySaleModel csm = new CategorySaleModel();
			csm.setName(salescs.getString(0));
			csm.setRoomcaption(salescs.getString(1));
			csm.setTotalsalesamt(salescs.getDouble(2));
			categorysales.add(csm);
		}
		closeDb();
		return categorysales;
	}

	/**
	 * Totals quantity and value per item over settled sales whose opening day (PDailyOp DDate)
	 * lies in the inclusive date range. dine, delivery and takeaway are LIKE patterns on
	 * typecaption joined by OR; when all three are empty the filter is dropped. When only some are
	 * empty, an empty pattern matches only an empty typecaption.
	 */
	@Override
	public ArrayList<CategorySaleModel> itemwiseSalesReport(String from_date, String to_date,String dine,String delivery,String takeaway) {
		openDb();
		String salesquery = "select c.Name as itemName , sum(b.Qty) as Qty ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesDetails b inner join  PSalesMaster a on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId inner join PDailyOp p on p.Id = a.DayOpenId  where a.HoldFlag = 0 and strftime('%Y-%m-%d',p.DDate) between ? and ? and (b.typecaption like ? or b.typecaption like ? or b.typecaption like ?)  group by c.Name";
		String[] salesargs = new String[]{String.valueOf(from_date), String.valueOf(to_date), dine, delivery, takeaway};
		if(dine.equals("") && delivery.equals("") && takeaway.equals("")) {
			salesquery = "select c.Name as itemName , sum(b.Qty) as Qty ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesDetails b inner join  PSalesMaster a on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId inner join PDailyOp p on p.Id = a.DayOpenId  where a.HoldFlag = 0 and strftime('%Y-%m-%d',p.DDate) between ? and ?  group by c.Name";
			salesargs = new String[]{String.valueOf(from_date), String.valueOf(to_date)};
		}
		Cursor salescs = sqdb.rawQuery(salesquery, salesargs);
		ArrayList<CategorySaleModel> categorysales = new ArrayList<CategorySaleModel>();
		while(salescs.moveToNext())
		{
			CategorySaleModel csm = new CategorySaleModel();
			csm.setName(salescs.getString(0));
			csm.setRoomcaption(salescs.getString(1));
			csm.setTotalsalesamt(salescs.getDouble(2));
			categorysales.add(csm);
		}
		closeDb();
		return categorysales;
	}

	/**
	 * Same date range and typecaption filter as itemwiseSalesReport, grouped by category and room
	 * caption instead of by item.
	 */
	@Override
	public ArrayList<CategorySaleModel> categorywiseSalesReport(String from_date, String to_date,String dine,String delivery,String takeaway) {
		openDb();
		String salesquery = "select d.Name as category , b.typecaption as room ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesDetails b inner join PSalesMaster a  on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId inner join PDailyOp p on p.Id = a.DayOpenId where a.HoldFlag = 0 and strftime('%Y-%m-%d',p.DDate) between ? and ? and (b.typecaption like ? or b.typecaption like ? or b.typecaption like ?) group by d.Name,b.typecaption";
		String[] salesargs = new String[]{String.valueOf(from_date), String.valueOf(to_date), dine, delivery, takeaway};
		if(dine.equals("") && delivery.equals("") && takeaway.equals("")) {
			salesquery = "select d.Name as category , b.typecaption as room ,sum(b.Qty * b.Rate) as totalsalesamt from PSalesDetails b inner join PSalesMaster a  on a.InvNo = b.InvNo inner join PItemMaster c on c.Barcode = b.Barcode inner join PCategoryMaster d on d.Id = c.CategoryId inner join PDailyOp p on p.Id = a.DayOpenId where a.HoldFlag = 0 and strftime('%Y-%m-%d',p.DDate) between ? and ?  group by d.Name,b.typecaption";
			salesargs = new String[]{String.valueOf(from_date), String.valueOf(to_date)};
		}
		Cursor salescs = sqdb.rawQuery(salesquery, salesargs);
		ArrayList<CategorySaleModel> categorysales = new ArrayList<CategorySaleModel>();
		while(salescs.moveToNext())
		{
			CategorySaleModel csm = new CategorySaleModel();
			csm.setName(salescs.getString(0));
			csm.setRoomcaption(salescs.getString(1));
			csm.setTotalsalesamt(salescs.getDouble(2));
			categorysales.add(csm);
		}
		closeDb();
		return categorysales;
	}

	@Override
	public ArrayList<CategorySaleModel> daywiseSalesReport(String from_date, String to_date, String dine, String delivery, String takeaway) {
		return null;
	}

	/**
	 * True when the current day has at least one order with HoldFlag 1.
	 */
	@Override
	public boolean orderExist() {
		openDb();
		boolean status = false;
		int did=0;
		ArrayList<Integer> stables = new ArrayList<>();
		String dop = "SELECT DayOpenId FROM PCurrentday WHERE Status =1";
		Cursor cdop = sqdb.rawQuery(dop, null);
		while(cdop.moveToNext())
		{
			did = cdop.getInt(0);
		}
		cdop.close();
		String query = "select  * from PSalesMaster where HoldFlag = 1 and DayOpenId = "+did;
		Cursor cursor = sqdb.rawQuery(query, null);
		while(cursor.moveToNext())
			status = true;
		closeDb();
		return status;
	}

	/**
	 * One entry per distinct name, phone, address and delivery id among sales with a non-zero
	 * Delivery.
	 */
	@Override
	public ArrayList<AddressModel> getCustomerAddress() {
		String query = "select Name,Address,PhoneNo,Delivery from PSalesMaster where Delivery!=0 group by Name,PhoneNo,Address,Delivery";
		openDb();
		Cursor cs = sqdb.rawQuery(query, null);
		ArrayList<AddressModel> addresslist = new ArrayList<>();
		while(cs.moveToNext()){
			AddressModel am = new AddressModel();
			am.setName(cs.getString(cs.getColumnIndex("Name")));
			am.setPhone(cs.getString(cs.getColumnIndex("PhoneNo")));
			am.setAddr(cs.getString(cs.getColumnIndex("Address")));
			am.setDelivery(cs.getInt(cs.getColumnIndex("DELIVERY")));
			addresslist.add(am);
		}
		cs.close();
		closeDb();
		return addresslist;
	}

	/**
	 * Matches phone numbers ending with the given digits, because the pattern is a percent sign
	 * followed by phone; when several customers match, the last group returned wins, and null
	 * means none.
	 */
	@Override
	public AddressModel getCustomer(String phone) {
		AddressModel am = null;
		openDb();
		String query = "select Name,Address,PhoneNo,Delivery from PSalesMaster where PhoneNo like ? group by Name,PhoneNo,Address,Delivery";
		Cursor cs = sqdb.rawQuery(query, new String[]{"%" + phone});
		while(cs.moveToNext()){
			am = new AddressModel();
			am.setName(cs.getString(cs.getColumnIndex("Name")));
			am.setPhone(cs.getString(cs.getColumnIndex("PhoneNo")));
			am.setAddr(cs.getString(cs.getColumnIndex("Address")));
			am.setDelivery(cs.getInt(cs.getColumnIndex("DELIVERY")));
		}
		cs.close();
		closeDb();
		return am;
	}

	/**
	 * Rewrites the customer fields on every sale stored under the old phone number, so past orders
	 * show the new details too.
	 */
	@Override
	public void updateAddress(String phno, AddressModel am) {
		openDb();
		String query = "update PSalesMaster set Name=?,Address=?,PhoneNo=?,Delivery="+am.getDelivery()+" where PhoneNo = ?";
		sqdb.execSQL(query, new Object[]{am.getName(), am.getAddr(), am.getPhone(), phno});
		closeDb();
	}

	/**
	 * Sums Qty times Rate over the invoice lines and applies the integer vat_percent from the vat
	 * preferences, or returns 0 when VAT is off. Example: lines worth 200 at 5 percent give 10.0.
	 */
	@Override
	public double getVatamt(int invno) {
		double amt=0,vat_amt=0;
		openDb();
		String sel_query = "select sum(Qty * Rate) as tot_amt from PSalesDetails where InvNo = "+invno;
		Cursor cs = sqdb.rawQuery(sel_query, null);
		while(cs.moveToNext())
		{
			amt = cs.getDouble(0);
		}
		SharedPreferences prefs = context.getSharedPreferences("vat", context.MODE_PRIVATE);
		boolean venabled = prefs.getBoolean("vat_enabled", false);
		int vatpercent = prefs.getInt("vat_percent", 0);
		if(venabled) {
			vat_amt = vatpercent * amt / 100.0;
		}
		closeDb();
		return vat_amt;
	}

	/**
	 * Next printerId to use: the last printerId read plus 1, or 0 when PPrinter has no rows, which
	 * the loop shows by leaving the starting value untouched.
	 */
	@Override
	public int getPrinterId() {
		int id  =999999;
		openDb();
		String query = "select printerId from PPrinter";
		Cursor printercs = sqdb.rawQuery(query, null);
		while (printercs.moveToNext())
		{
			id= printercs.getInt(0);
		}
		printercs.close();
		if(id !=999999) {
			id++;
		}else {
			id = 0;
		}
		closeDb();
		return id;
	}

	/**
	 * Same rule for Pnationality ids, except that an empty table gives 1.
	 */
	@Override
	public int getEmpId() {
		int id  =999999;
		openDb();
		String query = "select id from Pnationality";
		Cursor empCs = sqdb.rawQuery(query, null);
		while (empCs.moveToNext())
		{
			id= empCs.getInt(0);
		}
		empCs.close();
		if(id !=999999)
			id++;
		else
			id=1;
		closeDb();
		return id;
	}

	/**
	 * Removes the printer by printerId, not by the id column that insertKot returns.
	 */
	@Override
	public void deletePrinter(int printerid) {
		openDb();
		String query = "delete from PPrinter where printerId ="+printerid;
		sqdb.execSQL(query);
		closeDb();
	}


}
