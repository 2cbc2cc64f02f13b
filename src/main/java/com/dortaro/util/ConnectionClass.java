/*
 * Opens a jTDS JDBC connection to SQL Server from the static host, port, database and login in
 * PosUtils, read fresh on each call. Callers must fill those statics first, as SubTableActivity
 * does through checkSQLCredentials.
 */
package com.dortaro.util;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConnectionClass {

 String classs = "net.sourceforge.jtds.jdbc.Driver";


    @SuppressLint("NewApi")
    public Connection CONN() throws Exception {

        // permitAll lifts StrictMode checks such as network-on-main-thread for the calling thread,
        // and that policy stays in place after the call returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection conn;
        String ConnURL;
        Class.forName(classs);
       // A numeric port connects by port, anything else is taken as a named instance
       if(PosUtils.port.matches("[0-9]+")) {
           // A port such as 1433 gives //host:1433/db; any non-numeric value is passed as
           // ;instance=value with no port in the URL.
           ConnURL = "jdbc:jtds:sqlserver://" + PosUtils.ip + ":" + PosUtils.port + "/" + PosUtils.db + ";user=" + PosUtils.un + ";password=" + PosUtils.password + ";";
       }
       else {
           ConnURL = "jdbc:jtds:sqlserver://" + PosUtils.ip + "/" + PosUtils.db + ";instance=" + PosUtils.port + ";user=" + PosUtils.un + ";password=" + PosUtils.password + ";";
       }


        conn = DriverManager.getConnection(ConnURL);

        return conn;
    }
}
