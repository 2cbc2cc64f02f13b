/*
 * Opens the app's local SQLite database "restposdb" through SQLiteOpenHelper, which calls onCreate
 * when no database exists yet and onUpgrade when a stored one is older than version 3.
 */
package com.dortaro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortaro.util.TableScripts;

public class RestPosDB extends SQLiteOpenHelper
{
        private static final int version = 3;
        private static final String name = "restposdb";

        public RestPosDB(Context context)
        {
            super(context, name,null,version);
        }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // A new database gets every table at the version 3 layout straight away, so onUpgrade does
        // not run for it.
        db.execSQL(TableScripts.createTable_AcUser);
        db.execSQL(TableScripts.createTable_PDailyOP);
        db.execSQL(TableScripts.createTable_PBillTable);
        db.execSQL(TableScripts.createTable_PCategoryMaster);
        db.execSQL(TableScripts.createTable_PCounterOp);
        db.execSQL(TableScripts.createTable_PCurrentday);
        db.execSQL(TableScripts.createTable_PItemMaster);
        db.execSQL(TableScripts.createTable_PPrinter);
        db.execSQL(TableScripts.createTable_PSalesDetails);
        db.execSQL(TableScripts.createTable_PSalesMaster);
        db.execSQL(TableScripts.createTable_Pnationality);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only moves to exactly version 3 change anything: from version 1 both the Pnationality
        // table and the TotVatAmt column are added, and from version 2 only the column is added.
        if(oldVersion==1 && newVersion==3 ){

            db.execSQL(TableScripts.createTable_Pnationality);
            String upgradeQuery = "ALTER TABLE PSalesMaster ADD COLUMN TotVatAmt REAL";
            db.execSQL(upgradeQuery);
        }
        if(oldVersion==2 && newVersion==3){
            String upgradeQuery = "ALTER TABLE PSalesMaster ADD COLUMN TotVatAmt REAL";
            db.execSQL(upgradeQuery);
        }
    }


}
