// Stand-in for SQL Server (a test/dev replacement): a small TDS server for the jTDS driver, with HSQLDB doing the SQL.
package tdsstub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves two databases, chosen by the login's database name (case-insensitive): POSCAFE, the app's
 * server database, loaded from poscafe.sql and poscafe-seed.sql, and RestaurantPos, the licence server's,
 * whose requests are never approved. Each start gets fresh in-memory databases; each connection gets its
 * own HSQLDB session on them.
 * <p>
 * Start: {@code java -cp <classes>:hsqldb.jar tdsstub.TdsServer [port] [sqlDir]} (port 1433 or
 * -Dtdsstub.port, sqlDir src/main/sql or -Dtdsstub.sql), or {@link #start(int)} from a test.
 */
public class TdsServer {

    private static final AtomicInteger INSTANCES = new AtomicInteger();

    /**
     * The licence server's table, from what LicencerActivity reads and writes. Triggers force IsApproved to 0
     * whatever is written, and clients connect as a user that may only read and write rows, not drop them.
     */
    private static final String[] LICENCE_SCHEMA = {
        "CREATE TABLE RestaurantPos (ID INT IDENTITY(1,1) PRIMARY KEY, IMEI NVARCHAR(50), ClientName NVARCHAR(100),"
            + " Address NVARCHAR(250), Phone NVARCHAR(50), Remarks NVARCHAR(250), CreatedDate DATETIME,"
            + " ModifiedDate DATETIME, IsApproved BIT)",
        "CREATE TRIGGER RestaurantPosNew BEFORE INSERT ON RestaurantPos REFERENCING NEW ROW AS n FOR EACH ROW"
            + " SET n.IsApproved = FALSE",
        "CREATE TRIGGER RestaurantPosEdit BEFORE UPDATE ON RestaurantPos REFERENCING NEW ROW AS n FOR EACH ROW"
            + " SET n.IsApproved = FALSE",
        "CREATE USER CLIENT PASSWORD ''",
        "GRANT SELECT, INSERT, UPDATE, DELETE ON RestaurantPos TO CLIENT",
    };

    private final ServerSocket serverSocket;
    private final Map<String, Database> databases = new HashMap<>();
    private final List<TdsSession> sessions = new ArrayList<>();
    private final boolean debug = Boolean.getBoolean("tdsstub.debug");
    private volatile boolean running = true;

    /** One served database: an in-memory HSQLDB in MSS syntax mode. */
    static final class Database {
        final String name;
        final String url;
        /** the HSQLDB user client sessions run as */
        String sessionUser = "SA";
        /** upper-case identifier -> the case the schema gives it */
        final Map<String, String> names = new HashMap<>();
        /** upper-case table -> its columns without the identity one, for INSERT without a column list */
        final Map<String, String> identityInserts = new HashMap<>();

        Database(String name) {
            this.name = name;
            this.url = "jdbc:hsqldb:mem:tdsstub" + INSTANCES.incrementAndGet() + "_" + System.nanoTime() + name
                + ";sql.syntax_mss=true;sql.ignore_case=true";
        }

        Connection connect() throws SQLException {
            return DriverManager.getConnection(url, sessionUser, "");
        }

        void load(List<String> statements) throws SQLException {
            try (Connection c = connect(); Statement st = c.createStatement()) {
                st.execute("SET DATABASE TRANSACTION CONTROL MVCC");
                for (String s : statements) {
                    SqlRewrite.learnNames(s, names);
                    try {
                        st.execute(SqlRewrite.rewrite(s, identityInserts));
                    } catch (SQLException e) {
                        throw new SQLException(e.getMessage() + " in: " + s, e);
                    }
                    if (s.trim().toUpperCase().startsWith("CREATE TABLE")) {
                        identityColumns(c);
                    }
                }
            }
        }

        private void identityColumns(Connection c) throws SQLException {
            identityInserts.clear();
            Map<String, StringBuilder> cols = new HashMap<>();
            Set<String> hasIdentity = new HashSet<>();
            try (ResultSet rs = c.createStatement().executeQuery("SELECT TABLE_NAME, COLUMN_NAME, IS_IDENTITY"
                    + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME, ORDINAL_POSITION")) {
                while (rs.next()) {
                    String t = rs.getString(1);
                    if ("YES".equals(rs.getString(3))) {
                        hasIdentity.add(t);
                        continue;
                    }
                    StringBuilder sb = cols.computeIfAbsent(t, k -> new StringBuilder());
                    sb.append(sb.length() > 0 ? "," : "").append(rs.getString(2));
                }
            }
            for (String t : hasIdentity) {
                identityInserts.put(t, cols.containsKey(t) ? cols.get(t).toString() : "");
            }
        }
    }

    private TdsServer(int port, String sqlDir) throws IOException, SQLException {
        try {
            Class.forName("org.hsqldb.jdbc.JDBCDriver");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Database poscafe = new Database("POSCAFE");
        List<String> script = statements(new File(sqlDir, "poscafe.sql"));
        script.addAll(statements(new File(sqlDir, "poscafe-seed.sql")));
        poscafe.load(script);
        databases.put("poscafe", poscafe);
        Database licence = new Database("RestaurantPos");
        licence.load(Arrays.asList(LICENCE_SCHEMA));
        licence.sessionUser = "CLIENT";
        databases.put("restaurantpos", licence);
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "tdsstub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server with fresh databases on the port (0 = any free port), loading the scripts from src/main/sql. */
    public static TdsServer start(int port) throws IOException, SQLException {
        return start(port, System.getProperty("tdsstub.sql", "src/main/sql"));
    }

    /** Starts a server with fresh databases on the port (0 = any free port), loading the scripts from sqlDir. */
    public static TdsServer start(int port, String sqlDir) throws IOException, SQLException {
        return new TdsServer(port, sqlDir);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Client connections not closed yet. */
    public int openSessions() {
        synchronized (sessions) {
            return sessions.size();
        }
    }

    /** Closes the listener and every connection, and drops the in-memory databases. */
    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        List<TdsSession> open;
        synchronized (sessions) {
            open = new ArrayList<>(sessions);
        }
        for (TdsSession s : open) {
            s.close();
        }
        for (Database d : databases.values()) {
            try (Connection c = DriverManager.getConnection(d.url, "SA", "")) {
                c.createStatement().execute("SHUTDOWN");
            } catch (SQLException ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("tdsstub.port", 1433);
        TdsServer server = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("SQL Server stand-in listening on 127.0.0.1:" + server.getPort() + " (POSCAFE, RestaurantPos)");
        Thread.currentThread().join();
    }

    Database database(String name) {
        return databases.get(name.toLowerCase());
    }

    void sessionEnded(TdsSession s) {
        synchronized (sessions) {
            sessions.remove(s);
        }
    }

    void debug(String s) {
        if (debug) {
            System.err.println("[tdsstub] " + s);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                TdsSession session = new TdsSession(this, s);
                synchronized (sessions) {
                    sessions.add(session);
                }
                Thread t = new Thread(session, "tdsstub-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    debug("accept failed: " + e);
                }
            }
        }
    }

    /** A T-SQL script: statements end with ';' at the end of a line (or a GO line); '--' comments are dropped. */
    private static List<String> statements(File f) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (!t.startsWith("--")) {
                sb.append(t.equalsIgnoreCase("GO") ? ";" : line).append('\n');
            }
        }
        List<String> out = new ArrayList<>();
        for (String s : sb.toString().split(";\\s*\n")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }
}
