-- Rows a fresh POSCAFE needs before the app can open a day and log in.

-- the open day (PCurrentday Status 1) and its day-open record, which the reports join on
INSERT INTO PCurrentday (DayOpenId, CurDate, Status, CCode) VALUES (1, GETDATE(), 1, 1);
INSERT INTO PDailyOp (Id, DDate, DType, CCode) VALUES (1, GETDATE(), 1, 1);

-- the counter: Name is the device id the app sends (Settings.Secure.ANDROID_ID cut or padded with 5s to
-- 15 characters; 012345678912345 when the device gives none)
INSERT INTO pcountermaster (Id, Name, TabName) VALUES (1, '012345678912345', 'COUNTER 1');

-- the cashier who logs in (Admin / 123), and the admin password the masters screen asks for
INSERT INTO AcUser (UserID, UserName, Password, StOrSdorOt) VALUES (1, 'Admin', '123', 0);

-- the bill printer
INSERT INTO PPrinter (printerId, printerIP, printerPort, printerName) VALUES (0, '127.0.0.1', 9100, 'counter');

-- rooms and tables to sell at; a room whose caption holds Delivery takes delivery orders
INSERT INTO PRoom (RoomId, RmCaption, Taballowed) VALUES (1, 'Dine I', 1);
INSERT INTO PRoom (RoomId, RmCaption, Taballowed) VALUES (2, 'Delivery', 1);
INSERT INTO PTable (Tableid, RoomId, caption) VALUES (1, 1, 'T1');
INSERT INTO PTable (Tableid, RoomId, caption) VALUES (2, 1, 'T2');
INSERT INTO PTable (Tableid, RoomId, caption) VALUES (3, 1, 'T3');
INSERT INTO PTable (Tableid, RoomId, caption) VALUES (4, 1, 'T4');
INSERT INTO PTable (Tableid, RoomId, caption) VALUES (5, 2, 'D1');
INSERT INTO PTable (Tableid, RoomId, caption) VALUES (6, 2, 'D2');
