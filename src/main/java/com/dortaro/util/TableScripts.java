/*
 * Holds SQLite create and drop statements for the user, nationality, printer, day, counter,
 * category, item and sales tables as public static strings. Each table has a matching pair of
 * strings. The create statements have no IF NOT EXISTS, so running one against an existing table
 * fails unless its drop string runs first. The fields are not final, so any caller can reassign
 * them.
 */
package com.dortaro.util;

public class TableScripts {

	/**
	 * UserID uses AUTOINCREMENT, so SQLite never reuses the id of a deleted user.
	 */
	public static String createTable_AcUser= "CREATE TABLE AcUser(UserID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "UserName TEXT,Password TEXT,StOrSdorOt INTEGER)";
	/**
	 * IF EXISTS lets this drop run on a fresh database without raising an error.
	 */
	public static String dropTable_AcUser = "drop table if exists AcUser";
	
	public static String createTable_Pnationality= "CREATE TABLE Pnationality(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT)";
	public static String dropTable_Pnationality= "drop table if exists Pnationality";

	/**
	 * The composite key (Id, CCode) lets the same Id appear once for each CCode value. The table
	 * name is PDailyOp, unlike the field name.
	 */
	public static String createTable_PDailyOP= "CREATE TABLE PDailyOp(Id INTEGER,DDate NUMERIC,DType INTEGER,CCode INTEGER,PRIMARY KEY(Id,CCode))";
	public static String dropTable_PDailyOP= "drop table if exists PDailyOp";

	public static String createTable_PBillTable= "CREATE TABLE PBillTable(BillNo INTEGER,ValidFlag INTEGER ,CCode INTEGER ,PRIMARY KEY(BillNo,CCode))";
	public static String dropTable_PBillTable= "drop table if exists PBillTable";

	/**
	 * Id INTEGER PRIMARY KEY without AUTOINCREMENT becomes the rowid alias. Inserts may then
	 * supply their own ids, and omitted ids are filled with the next rowid.
	 */
	public static String createTable_PCategoryMaster= "CREATE TABLE PCategoryMaster(Id INTEGER PRIMARY KEY,Name TEXT,"
			+ "Code TEXT ,Imagepath TEXT ,groupedunderid INTEGER,showinmenu INTEGER)";
	public static String dropTable_PCategoryMaster= "drop table if exists PCategoryMaster";

	public static String createTable_PCounterOp= "CREATE TABLE PCounterOp(Id INTEGER,CounterId INTEGER,dayOpenId INTEGER,"
			+ "CnDate TEXT ,CnTime TEXT ,CnType INTEGER,CashierId INTEGER ,SessionId INTEGER ,CCode INTEGER,StartCash REAL,"
			+ "PRIMARY KEY(Id ,CCode ))";
	public static String dropTable_PCounterOp= "drop table if exists PCounterOp";

	public static String createTable_PCurrentday= "CREATE TABLE PCurrentday(DayOpenId INTEGER,CurDate TEXT,Status INTEGER,"
			+ "CCode INTEGER,PRIMARY KEY(DayOpenId,CCode))";
	public static String dropTable_PCurrentday= "drop table if exists PCurrentday";

	/**
	 * Id is supplied by the inserter or taken from the rowid. ItemType is declared as int, which
	 * SQLite gives the same integer affinity as INTEGER.
	 */
	public static String createTable_PItemMaster= "CREATE TABLE PItemMaster(Id INTEGER PRIMARY KEY,Name TEXT,ShortName TEXT,"
			+ "CategoryId INTEGER ,UnitId INTEGER,SellingPrice REAL,CostPrice REAL,Barcode TEXT,ReorderLevel REAL,"
			+ "ReorderQty REAL,SupplierItemCode TEXT,DepartmentId INTEGER,FirstcategoryId INTEGER,SecondCategoryid INTEGER,"
			+ "ColorId INTEGER,Sizeid INTEGER,NonStockItem INTEGER,WeighingScaleItem INTEGER,imagepath TEXT,LabourCost REAL,"
			+ "Cost1 REAL,Cost2 REAL,Cost3 REAL,ItemType int,AvgConsumption REAL,StockHoldingDays INTEGER,arabicname TEXT)";
	public static String dropTable_PItemMaster= "drop table if exists PItemMaster";

	public static String createTable_PPrinter= "CREATE TABLE PPrinter(id INTEGER PRIMARY KEY AUTOINCREMENT,printerId INTEGER,"
			+ "printerIP TEXT,printerPort INTEGER,printerName TEXT)";
	public static String dropTable_PPrinter= "drop table if exists PPrinter";

	/**
	 * Each line is keyed by (SlNo, InvNo, CCode). A sales line is therefore unique per invoice and
	 * CCode, and SlNo can restart for every invoice.
	 */
	public static String createTable_PSalesDetails= "CREATE TABLE PSalesDetails(SlNo INTEGER,InvNo INTEGER,Barcode TEXT,Qty REAL,Unitid INTEGER," 
			+ "Rate REAL,Discount REAL,CCode INTEGER,PSlno TEXT,batchno TEXT,COSTPRICE REAL,locid INTEGER," 
			+ "PRIMARY KEY(SlNo ,InvNo ,CCode ))";
	public static String dropTable_PSalesDetails= "drop table if exists PSalesDetails";

	/**
	 * InvNo is unique only together with CCode. Invoices for different CCode values may share a
	 * number.
	 */
	public static String createTable_PSalesMaster= "CREATE TABLE PSalesMaster(InvNo INTEGER,InvDate TEXT,InvTime TEXT,"
			+ "CounterId INTEGER,CashierId INTEGER,CounterOpId INTEGER,TotAmount REAL,TotCash REAL,TotCredit REAL,"
			+ "TotCreditCard REAL,CreditCardNo TEXT ,TotAltCurrency REAL,AltCurrencyId INTEGER,TransNo INTEGER," 
			+ "Discount REAL,ConvRate REAL,AmountReceived REAL,ExchangeRate REAL,HoldFlag INTEGER,SalesType INTEGER," 
			+ "CustomerId INTEGERName,ResetNo INTEGER,CCode INTEGER,Balance REAL," 
			+ "DayOpenId INTEGER,TotalCredit REAL,CustomerCode INTEGER,TotalGiftVoucher REAL," 
			+ "GiftVoucherNo TEXT ,NationalityCode INTEGER,AirMilesCardNo TEXT,IssueOutType INTEGER,RefNo TEXT," 
			+ "CreditPeriod INTEGER ,Salesman TEXT ,STATUS INTEGER ,ORDERNO INTEGER,DELIVERY INTEGER,ROUNDAMT REAL," 
			+ "locid INTEGER,TotVatAmt REAL," 
			+ "PRIMARY KEY (InvNo,CCode))";
	public static String dropTable_PSalesMaster= "drop table if exists PSalesMaster";
}
