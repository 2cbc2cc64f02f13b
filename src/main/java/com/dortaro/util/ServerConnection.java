package com.dortaro.util;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Connection to the licence server (database RestaurantPos) over jTDS. Its address is read from the
 * Java system properties licence.host, licence.port, licence.db, licence.user and licence.password,
 * whose defaults point at this machine (127.0.0.1:1433, RestaurantPos, sa, empty password).
 */
public class ServerConnection {

    String classs = "net.sourceforge.jtds.jdbc.Driver";

    @SuppressLint("NewApi")
    public Connection CONN() throws Exception {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Class.forName(classs);
        String ConnURL = "jdbc:jtds:sqlserver://" + System.getProperty("licence.host", "127.0.0.1") + ":"
                + System.getProperty("licence.port", "1433") + "/" + System.getProperty("licence.db", "RestaurantPos")
                + ";user=" + System.getProperty("licence.user", "sa")
                + ";password=" + System.getProperty("licence.password", "") + ";";
        return DriverManager.getConnection(ConnURL);
    }
}
