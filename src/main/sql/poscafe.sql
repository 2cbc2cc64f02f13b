-- POSCAFE: the SQL Server database the app uses in multiple-device mode (util.ConnectionClass).
-- Plain T-SQL; tables the code inserts into without a column list keep the order the code gives.

CREATE TABLE PCurrentday (DayOpenId INT NOT NULL, CurDate DATETIME, Status INT, CCode INT NOT NULL,
    PRIMARY KEY (DayOpenId, CCode));

CREATE TABLE PDailyOp (Id INT NOT NULL, DDate DATETIME, DType INT, CCode INT NOT NULL,
    PRIMARY KEY (Id, CCode));

CREATE TABLE pcountermaster (Id INT NOT NULL PRIMARY KEY, Name NVARCHAR(50), TabName NVARCHAR(50));

CREATE TABLE PCounterOp (Id INT NOT NULL, CounterId INT, dayOpenId INT, CnDate DATETIME, CnTime DATETIME,
    CnType INT, CashierId INT, SessionId INT, CCode INT NOT NULL, StartCash FLOAT,
    PRIMARY KEY (Id, CCode));


-- INSERT INTO AcUser VALUES (UserID, UserName, Password, StOrSdorOt)
CREATE TABLE AcUser (UserID INT NOT NULL PRIMARY KEY, UserName NVARCHAR(50), Password NVARCHAR(50), StOrSdorOt INT);

-- the cashiers who log in are the users the Users screen keeps
CREATE VIEW PEmployeeMaster AS SELECT UserID AS Id, UserName AS Name FROM AcUser;

CREATE VIEW pcashiermaster AS SELECT UserID AS EmployeeId, Password AS PassWord FROM AcUser;

-- INSERT INTO Pnationality VALUES (id, name): the delivery staff
CREATE TABLE Pnationality (id INT NOT NULL PRIMARY KEY, name NVARCHAR(100));

CREATE TABLE PCategoryMaster (Id INT NOT NULL PRIMARY KEY, Name NVARCHAR(100), Code NVARCHAR(50),
    Imagepath NVARCHAR(250), groupedunderid INT, showinmenu INT);

CREATE TABLE PItemMaster (Id INT NOT NULL PRIMARY KEY, Name NVARCHAR(100), ShortName NVARCHAR(100), CategoryId INT,
    UnitId INT, SellingPrice FLOAT, CostPrice FLOAT, Barcode NVARCHAR(50), ReorderLevel FLOAT, ReorderQty FLOAT,
    SupplierItemCode NVARCHAR(50), DepartmentId INT, FirstcategoryId INT, SecondCategoryid INT, ColorId INT,
    Sizeid INT, NonStockItem INT, WeighingScaleItem INT, imagepath NVARCHAR(250), LabourCost FLOAT, Cost1 FLOAT,
    Cost2 FLOAT, Cost3 FLOAT, ItemType INT, AvgConsumption FLOAT, StockHoldingDays INT, arabicname NVARCHAR(100));

CREATE TABLE pItemModifier (Barcode NVARCHAR(50), ModName NVARCHAR(100), Rate FLOAT, ccode INT);

CREATE TABLE PKitchenremarks (description NVARCHAR(250), barcode NVARCHAR(50));

-- INSERT INTO PPrinter VALUES (printerId, printerIP, printerPort, printerName): id is skipped as IDENTITY
CREATE TABLE PPrinter (id INT IDENTITY(1,1) PRIMARY KEY, printerId INT, printerIP NVARCHAR(50), printerPort INT,
    printerName NVARCHAR(100));

CREATE TABLE PRoom (RoomId INT NOT NULL PRIMARY KEY, RmCaption NVARCHAR(100), Taballowed INT);

CREATE TABLE PTable (Tableid INT NOT NULL PRIMARY KEY, RoomId INT, caption NVARCHAR(50));

CREATE TABLE PBillTable (BillNo INT NOT NULL, ValidFlag INT, CCode INT NOT NULL, PRIMARY KEY (BillNo, CCode));

CREATE TABLE PSalesMaster (InvNo INT NOT NULL, InvDate DATETIME, InvTime DATETIME, CounterId INT, CashierId INT,
    CounterOpId INT, TotAmount FLOAT, TotCash FLOAT, TotCredit FLOAT, TotCreditCard FLOAT, CreditCardNo NVARCHAR(50),
    TotAltCurrency FLOAT, AltCurrencyId INT, TransNo INT, Discount FLOAT, ConvRate FLOAT, AmountReceived FLOAT,
    ExchangeRate FLOAT, HoldFlag INT, SalesType INT, CustomerId INT, ResetNo INT, CCode INT NOT NULL, Balance FLOAT,
    DayOpenId INT, TotalCredit FLOAT, CustomerCode INT, TotalGiftVoucher FLOAT, GiftVoucherNo NVARCHAR(50),
    NationalityCode INT, TableNo INT, TakeAway INT, Delivery INT, Name NVARCHAR(100), Address NVARCHAR(250),
    PhoneNo NVARCHAR(50), Merged INT, Split INT, cuptype INT, company NVARCHAR(100), idno NVARCHAR(50), PAX INT,
    tablesubno INT, TotVatAmt FLOAT,
    PRIMARY KEY (InvNo, CCode));

CREATE TABLE PSalesDetails (SlNo INT NOT NULL, InvNo INT NOT NULL, Barcode NVARCHAR(50), Qty FLOAT, Unitid INT,
    Rate FLOAT, Discount FLOAT, CCode INT NOT NULL, BatchNo NVARCHAR(50), kitchenNote NVARCHAR(250), kotstatus INT,
    kotordertime DATETIME, typecaption NVARCHAR(100),
    PRIMARY KEY (SlNo, InvNo, CCode));

-- the items the order screens list, per category
CREATE VIEW ItemSearchview AS
    SELECT Id, Name, SellingPrice, CategoryId, imagepath, Barcode, ColorId, arabicname FROM PItemMaster;
