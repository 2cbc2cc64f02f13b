/*
 * Holds SQL text constants written for SQL Server (ISNULL, OUTER APPLY, TOP, alias = expression),
 * plus one SQLite variant. Callers prepare them and bind each ? in order. Many restrict rows to
 * the current business day through a scalar subquery on PCurrentday with Status = 1, which matches
 * nothing when no such row exists and fails when several do.
 */
package com.dortaro.util;

public class SqlQueryUtils
{
   /**
    * Returns one row even for an empty table, with BillNo null.
    */
   public static String getInvoicefromBill="SELECT BillNo =MAX(BillNo) FROM PBillTable";
  /**
   * Binds ten values in order: SlNo, InvNo, Barcode, Qty, Rate, CCode, kitchenNote, kotstatus,
   * kotordertime and typecaption. Unitid and Discount are fixed at 0 and BatchNo at ''.
   */
  public static String insertToSalesDetails="INSERT INTO PSalesDetails(SlNo,InvNo,Barcode,Qty,Unitid,Rate,Discount,CCode,BatchNo,kitchenNote,kotstatus,kotordertime,typecaption) " +
          "VALUES(?,?,?,?,0,?,0,?,'',?,?,?,?)";
   /**
    * Null when the invoice has no lines yet.
    */
   public static String getLastserialnoSales="SELECT SlNo =MAX(SlNo) FROM PSalesDetails where InvNo =?";

    public static String gettotalamountfromsmaster="SELECT TotAmount FROM PSalesMaster WHERE InvNo=?";

   /**
    * Binds ten values in order: InvNo, InvDate, InvTime, TotAmount, HoldFlag, CCode, DayOpenId,
    * NationalityCode, TableNo and tablesubno. CounterId, CashierId and CounterOpId are fixed at 1,
    * ResetNo at 0, and the rest at 0 or ''.
    */
   public static String insertSalesMaster="INSERT INTO PSalesMaster(InvNo,InvDate,InvTime,CounterId,CashierId,CounterOpId," +
           "TotAmount,TotCash,TotCredit,TotCreditCard,CreditCardNo,TotAltCurrency,AltCurrencyId,TransNo,Discount," +
           "ConvRate,AmountReceived,ExchangeRate ,HoldFlag,SalesType,CustomerId,ResetNo,CCode,Balance,DayOpenId,TotalCredit," +
           "CustomerCode,TotalGiftVoucher,GiftVoucherNo,NationalityCode,TableNo,TakeAway,Delivery,Name,Address,PhoneNo," +
           "Merged,Split,cuptype,company,idno,PAX,tablesubno)" +
           "VALUES(?,?,?,1,1,1,?,0,0,0,'',0,0,0,0,0,0,0,?,0,0,0," +
           "?,0,?,0,0,0,'',?,?,0,0,'','','',0,0,0,'','',0,?)";

   public static String updateSalesMaster="UPDATE PSalesMaster SET TotAmount=? WHERE InvNo=?";

   public static String updateSalesDetailsQuantity="UPDATE PSalesDetails SET Qty=? WHERE SlNo=? and Barcode =? and InvNo =?";


   public static String insertBill="INSERT INTO PBillTable(BillNo,ValidFlag,CCode) VALUES(?,?,?)";

   /**
    * Returns every table in one room. For each, it gives the count of held invoices today as
    * tablesubno, their highest ResetNo, their lowest sub-table as stbno, and the HoldFlag of the
    * held invoice with the highest sub-table. OUTER APPLY keeps tables without held invoices, with
    * a count of 0 and nulls elsewhere.
    */
   public static String table_select_query="SELECT C.Tableid,C.RoomId,C.caption,m.tablesubno,m.ResetNo,m.stbno,j.HoldFlag FROM PTable C " +
           "OUTER APPLY(SELECT  tablesubno=COUNT(M.tablesubno),ResetNo=max(M.ResetNo),stbno=min(M.tablesubno) FROM PSalesMaster M " +
           "WHERE M.TableNo = C.Tableid and M.HoldFlag!=0 and M.DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1) ) " +
           "m OUTER APPLY(SELECT TOP 1 *FROM PSalesMaster J WHERE J.TableNo = C.Tableid and J.HoldFlag!=0 and J.DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1) ORDER BY J.tablesubno DESC)j " +
           "WHERE C.RoomId =?";

   /**
    * Same columns as table_select_query but across all rooms, keeping only tables with at least
    * one held invoice today.
    */
   public static String ordered_tables_select_query="SELECT C.Tableid,C.RoomId,C.caption,m.tablesubno,m.ResetNo,m.stbno,j.HoldFlag FROM PTable C " +
           "OUTER APPLY(SELECT  tablesubno=COUNT(M.tablesubno),ResetNo=max(M.ResetNo),stbno=min(M.tablesubno) FROM PSalesMaster M " +
           "WHERE M.TableNo = C.Tableid and M.HoldFlag!=0 and M.DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1) ) " +
           "m OUTER APPLY(SELECT TOP 1 *FROM PSalesMaster J WHERE J.TableNo = C.Tableid " +
           "and J.HoldFlag!=0 and J.DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1) ORDER BY J.tablesubno DESC)j " +
           " where m.tablesubno >0";

   // Room id is appended by the caller
   public static String table_select_query_sqlite="SELECT C.Tableid,C.RoomId,C.caption,IFNULL(m.tablesubno,0) as tablesubno,IFNULL(m.ResetNo,0) as ResetNo," +
           "IFNULL(m.stbno,0) as stbno,1 FROM PTable C LEFT OUTER Join(SELECT  COUNT(M.tablesubno) as tablesubno,max(M.ResetNo) as ResetNo,min(M.tablesubno) as stbno,TableNo" +
           " FROM PSalesMaster M " +
           "WHERE  M.HoldFlag!=0 and M.DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1) group by TableNo" +
           " ) " +
           "m  on m.TableNo = C.Tableid "+
           "  WHERE C.RoomId =";



   /**
    * Deletes only the line matching all three of serial, barcode and invoice.
    */
   public static String del_from_sales="DELETE FROM PSalesDetails WHERE SlNo=? and Barcode =? and InvNo =?";

   /**
    * Inner joins drop any sales line whose barcode has no PItemMaster row.
    */
   public static String getOrdersbystore="select a.InvNo,TableNo,TotAmount,b.SlNo,b.Qty,b.Rate,c.Name,c.Barcode,CategoryId,SellingPrice,imagepath," +
           "ColorId,a.Address,a.PhoneNo,a.Name as pName,ISNULL(c.arabicname,'') as arabicname " +
           "from PSalesMaster a " +
           "inner join PSalesDetails b " +
           "on a.InvNo = b.InvNo " +
           "inner join PItemMaster c " +
           "on b.Barcode = c.Barcode " +
           "where a.TableNo =? and a.tablesubno=? and a.HoldFlag=1 and a.DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1)";

   /**
    * Keeps only HoldFlag exactly 1, unlike the !=0 filter in the other held-invoice queries;
    * SubTableActivity reads tablesubno from each row.
    */
   public static String sub_table_select="select * from PSalesMaster where TableNo =? " +
           "and HoldFlag=1 and DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1)";

   /**
    * Nulls become '' or 0, and imagepath is always ''.
    */
   public static String pItems_select_query="select ISNULL(Name,'') as Name,ISNULL(Id,0) as Id,ISNULL(SellingPrice,0) as SellingPrice,ISNULL(CategoryId,0) as CategoryId," +
                                        "'' as imagepath,ISNULL(Barcode,'') as Barcode,ISNULL(ColorId,0) as ColorId,ISNULL(arabicname,'') as arabicname from ItemSearchview where CategoryId=?";
   public static String pItems_selectAll_query="select * from PItemMaster";

   public static String selectModifier="select * from pItemModifier where Barcode=?";

   /**
    * Has no business-day filter, so held invoices from any day match.
    */
   public static String order_by_sub_table="select a.InvNo,TableNo,TotAmount,b.SlNo,b.Qty,c.Name,c.Barcode,CategoryId,SellingPrice," +
           "imagepath from PSalesMaster a inner join PSalesDetails b on a.InvNo = b.InvNo inner join PItemMaster c " +
           "on b.Barcode = c.Barcode where a.TableNo =? and a.tablesubno=?  and a.HoldFlag=1";


   public static String checkHoldFlag = "SELECT  HoldFlag,ResetNo FROM PSalesMaster  WHERE TableNo = ? " +
                                        "and HoldFlag!=0 and DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1)";


   public static String checktablesub = "SELECT stcount =COUNT(tablesubno), stmin =min(tablesubno) FROM PSalesMaster  WHERE TableNo = ? and HoldFlag!=0 and DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1)";

   /**
    * resetsum is null when today has no rows.
    */
   public static String newEntrCheck="select totalrows = COUNT(*),resetsum=SUM(ResetNo) from PSalesMaster  where DayOpenId =(SELECT DayOpenId FROM PCurrentday WHERE Status =1)";


   /**
    * Binds Id and Name; Code, Imagepath and groupedunderid are 0 and showinmenu is 1.
    */
   public static String insertCategory="INSERT INTO PCategoryMaster(Id,Name,Code,Imagepath,groupedunderid,showinmenu)VALUES(?,?,0,0,0,1)";

   /**
    * Inserts by column position with no column list: eight bound values followed by zeros, so the
    * value count and order must match PItemMaster's columns.
    */
   public static String insertItemmaster="INSERT INTO PItemMaster    VALUES(?,?,?,?,?,?,?,?,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0)";

}
