// Stand-in for SQL Server (a test/dev replacement): one client connection speaking TDS 7.1 to jTDS, backed by an HSQLDB session.
package tdsstub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Serves pre-login, login7, SQL batches and the RPCs jTDS sends (sp_prepare, sp_execute, sp_unprepare,
 * sp_executesql, batched RPCs for executeBatch). Results go back as COLMETADATA/ROW/DONE tokens, failures
 * as ERROR tokens, which jTDS turns into SQLExceptions.
 */
final class TdsSession implements Runnable {

    private static final Charset UCS2 = StandardCharsets.UTF_16LE;
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final LocalDate BASE = LocalDate.of(1900, 1, 1);
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10;
    private static final Pattern CONTROL = Pattern.compile(
            "(?is)\\s*(SET\\s+.*|IF\\s+@@TRANCOUNT\\s*>\\s*0\\s+(COMMIT|ROLLBACK)\\s+TRAN(SACTION)?\\s*|SELECT\\s+@@\\w+\\s*|USE\\s+\\S+\\s*|BEGIN\\s+TRAN(SACTION)?\\s*|COMMIT(\\s+TRAN(SACTION)?)?\\s*|ROLLBACK(\\s+TRAN(SACTION)?)?\\s*)");

    private final TdsServer server;
    private final Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private int packetSize = 4096;
    private TdsServer.Database db;
    private Connection conn;
    private final Map<Integer, String> prepared = new HashMap<>();
    private int nextHandle = 1;
    private ByteArrayOutputStream resp = new ByteArrayOutputStream();

    TdsSession(TdsServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            while (true) {
                int[] type = new int[1];
                byte[] msg = readMessage(type);
                if (msg == null) {
                    break;
                }
                resp = new ByteArrayOutputStream();
                try {
                    switch (type[0]) {
                        case 0x12: preLogin(); break;
                        case 0x10: if (!login(msg)) { flush(); return; } break;
                        case 0x01: batch(new String(msg, UCS2)); break;
                        case 0x03: rpc(ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN)); break;
                        case 0x06: done(0xFD, 0x20, 0, 0); break; // attention: acknowledge the cancel
                        default: throw new IllegalArgumentException("Unsupported TDS packet type " + type[0]);
                    }
                } catch (RuntimeException e) {
                    resp = new ByteArrayOutputStream();
                    error(50000, "TDS stand-in: " + e);
                    done(0xFD, DONE_ERROR, 0, 0);
                }
                flush();
            }
        } catch (IOException e) {
            // client went away
        } finally {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        if (conn != null) {
            try {
                conn.rollback();
                conn.close();
            } catch (SQLException ignored) {
            }
        }
        server.sessionEnded(this);
    }

    // ---------------------------------------------------------------- packets

    private byte[] readMessage(int[] type) throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        while (true) {
            byte[] head = new byte[8];
            try {
                in.readFully(head);
            } catch (IOException eof) {
                return null;
            }
            type[0] = head[0] & 0xFF;
            int len = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
            byte[] body = new byte[len - 8];
            in.readFully(body);
            msg.write(body, 0, body.length);
            if ((head[1] & 0x01) != 0) {
                return msg.toByteArray();
            }
        }
    }

    private void flush() throws IOException {
        byte[] data = resp.toByteArray();
        int pos = 0, id = 1;
        do {
            int n = Math.min(packetSize - 8, data.length - pos);
            boolean last = pos + n >= data.length;
            byte[] head = {0x04, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id++, 0};
            out.write(head);
            out.write(data, pos, n);
            pos += n;
        } while (pos < data.length);
        out.flush();
        resp = new ByteArrayOutputStream();
    }

    // ---------------------------------------------------------------- login

    private void preLogin() {
        // VERSION (6 bytes) and ENCRYPTION = 2 (not supported), then the data
        byte[] opts = {0x00, 0x00, 0x0B, 0x00, 0x06, 0x01, 0x00, 0x11, 0x00, 0x01, (byte) 0xFF,
            0x08, 0x00, 0x07, (byte) 0xF7, 0x00, 0x00, 0x02};
        resp.write(opts, 0, opts.length);
    }

    private boolean login(byte[] msg) {
        ByteBuffer b = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
        int requested = b.getInt(8);
        // Only the database name is read from the login. User name and password are never checked
        // in this stub, unlike SQL Server, which refuses a login whose credentials do not match.
        String dbName = loginString(msg, b, 68);
        db = server.database(dbName);
        if (db == null) {
            error(4060, "Cannot open database \"" + dbName + "\" requested by the login. The login failed.");
            done(0xFD, DONE_ERROR, 0, 0);
            return false;
        }
        if (requested >= 512 && requested <= 32767) {
            packetSize = requested;
        }
        try {
            conn = db.connect();
        } catch (SQLException e) {
            error(4060, e.getMessage());
            done(0xFD, DONE_ERROR, 0, 0);
            return false;
        }
        envChange(1, db.name, "master");
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(7);
        t.write(5);
        t.write(COLLATION, 0, 5);
        t.write(0);
        token(0xE3, t.toByteArray());
        envChange(4, String.valueOf(packetSize), String.valueOf(packetSize));
        t = new ByteArrayOutputStream();
        t.write(1);
        t.write(new byte[] {0x71, 0x00, 0x00, 0x01}, 0, 4);
        bvarchar(t, "Microsoft SQL Server");
        t.write(new byte[] {8, 0, 0x07, (byte) 0xF7}, 0, 4);
        token(0xAD, t.toByteArray());
        done(0xFD, 0, 0, 0);
        return true;
    }

    private static String loginString(byte[] msg, ByteBuffer b, int at) {
        int off = b.getShort(at) & 0xFFFF, len = b.getShort(at + 2) & 0xFFFF;
        return new String(msg, off, len * 2, UCS2);
    }

    // ---------------------------------------------------------------- requests

    private void batch(String sql) {
        server.debug("batch: " + sql);
        String[] lines = sql.split("\r?\n");
        boolean allControl = true;
        for (String l : lines) {
            allControl &= l.trim().isEmpty() || CONTROL.matcher(l).matches();
        }
        if (!allControl) {
            execute(sql, new Object[0], 0xFD);
            return;
        }
        List<String> stmts = new ArrayList<>();
        for (String l : lines) {
            if (!l.trim().isEmpty()) {
                stmts.add(l.trim());
            }
        }
        for (int i = 0; i < stmts.size(); i++) {
            control(stmts.get(i), i == stmts.size() - 1 ? 0 : DONE_MORE);
        }
        if (stmts.isEmpty()) {
            done(0xFD, 0, 0, 0);
        }
    }

    /** The SET / transaction / @@ statements jTDS sends on its own. */
    private void control(String s, int more) {
        String u = s.toUpperCase().replaceAll("\\s+", " ");
        try {
            if (u.startsWith("SET IMPLICIT_TRANSACTIONS")) {
                conn.setAutoCommit(u.endsWith("OFF"));
            } else if (u.contains("COMMIT")) {
                if (!conn.getAutoCommit()) {
                    conn.commit();
                }
            } else if (u.contains("ROLLBACK")) {
                if (!conn.getAutoCommit()) {
                    conn.rollback();
                }
            } else if (u.startsWith("BEGIN TRAN")) {
                conn.setAutoCommit(false);
            } else if (u.startsWith("SELECT @@")) {
                // @@TRANCOUNT reads 1 whenever auto-commit is off and 0 otherwise, so nested BEGIN
                // TRAN never counts past 1 here, whereas SQL Server counts each level. Any other
                // @@ variable except MAX_PRECISION reads 0 rather than its real value.
                int v = u.contains("MAX_PRECISION") ? 38 : u.contains("TRANCOUNT") ? (conn.getAutoCommit() ? 0 : 1) : 0;
                resp.write(0x81);
                le(resp, 1, 2); // one column
                le(resp, 0, 4); // user type, flags
                resp.write(0x26);
                resp.write(4);
                resp.write(0); // no name
                resp.write(0xD1);
                resp.write(4);
                le(resp, v, 4);
                done(0xFD, more | DONE_COUNT, 0xC1, 1);
                return;
            }
            // Every other SET statement is only acknowledged and changes nothing here, unlike SQL
            // Server, which applies it to the session.
            done(0xFD, more, 0, 0);
        } catch (SQLException e) {
            error(50000, e.getMessage());
            done(0xFD, more | DONE_ERROR, 0, 0);
        }
    }

    private void rpc(ByteBuffer b) {
        while (b.hasRemaining()) {
            int nameLen = b.getShort() & 0xFFFF;
            String proc;
            if (nameLen == 0xFFFF) {
                proc = "#" + (b.getShort() & 0xFFFF);
            } else {
                proc = str(b, nameLen);
            }
            b.getShort(); // option flags
            List<Object> params = new ArrayList<>();
            while (b.hasRemaining()) {
                int next = b.get(b.position()) & 0xFF;
                if (next == 0x80 || next == 0xFF) {
                    b.get();
                    break;
                }
                str(b, b.get() & 0xFF); // parameter name
                b.get(); // status
                params.add(readValue(b));
            }
            boolean last = !b.hasRemaining();
            server.debug("rpc " + proc + " " + params);
            call(proc, params, last ? 0 : DONE_MORE);
        }
    }

    private void call(String proc, List<Object> p, int more) {
        String name = proc.toLowerCase();
        if (name.equals("#11") || name.equals("sp_prepare")) {
            String sql = SqlRewrite.markers(sql((String) p.get(2)), new ArrayList<Integer>());
            int handle = nextHandle++;
            try {
                conn.prepareStatement(sql).close();
                prepared.put(handle, (String) p.get(2));
                returnValue(handle);
            } catch (SQLException e) {
                error(e);
            }
            returnStatus(0);
            done(0xFE, more, 0, 0);
        } else if (name.equals("#12") || name.equals("sp_execute")) {
            String sql = prepared.get(((Number) p.get(0)).intValue());
            if (sql == null) {
                error(8179, "Could not find prepared statement with handle " + p.get(0) + ".");
                done(0xFE, more | DONE_ERROR, 0, 0);
                return;
            }
            execute(sql, p.subList(1, p.size()).toArray(), 0xFF);
            returnStatus(0);
            done(0xFE, more, 0, 0);
        } else if (name.equals("#15") || name.equals("sp_unprepare")) {
            prepared.remove(((Number) p.get(0)).intValue());
            returnStatus(0);
            done(0xFE, more, 0, 0);
        } else if (name.equals("#10") || name.equals("sp_executesql")) {
            execute((String) p.get(0), p.subList(Math.min(2, p.size()), p.size()).toArray(), 0xFF);
            returnStatus(0);
            done(0xFE, more, 0, 0);
        } else {
            // Only the four prepare, execute and unprepare procedures are known. Any other name
            // gets error 2812, whereas SQL Server runs any procedure the database holds.
            error(2812, "Could not find stored procedure '" + proc + "'.");
            done(0xFE, more | DONE_ERROR, 0, 0);
        }
    }

    private String sql(String tsql) {
        return SqlRewrite.rewrite(tsql, db.identityInserts);
    }

    /** Runs one statement; params are indexed by jTDS's @Pn numbers. */
    private void execute(String tsql, Object[] params, int doneToken) {
        int more = doneToken == 0xFF ? DONE_MORE : 0; // DONEINPROC: the procedure's own tokens follow
        List<Integer> order = new ArrayList<>();
        String sql = SqlRewrite.markers(sql(tsql), order);
        server.debug("  -> " + sql);
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < order.size(); i++) {
                ps.setObject(i + 1, params[order.get(i)]);
            }
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    int rows = results(rs, tsql);
                    done(doneToken, more | DONE_COUNT, 0xC1, rows);
                }
            } else {
                done(doneToken, more | DONE_COUNT, 0xC3, ps.getUpdateCount());
            }
        } catch (SQLException e) {
            server.debug("  !! " + e);
            error(e);
            done(doneToken, more | DONE_ERROR, 0, 0);
        }
    }

    // ---------------------------------------------------------------- results

    private int results(ResultSet rs, String tsql) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] kind = new int[n];
        int[] scale = new int[n];
        Map<String, String> names = new HashMap<>();
        SqlRewrite.learnNames(tsql, names);
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        le(t, n, 2);
        for (int i = 0; i < n; i++) {
            int type = md.getColumnType(i + 1);
            le(t, 0, 2); // user type
            // Every column is marked nullable whatever its definition, while SQL Server reports
            // each column's real nullability.
            le(t, 0x0009, 2); // nullable, updatable unknown
            switch (type) {
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                    kind[i] = 4; t.write(0x26); t.write(4); break;
                case Types.BIGINT:
                    kind[i] = 8; t.write(0x26); t.write(8); break;
                case Types.BIT: case Types.BOOLEAN:
                    kind[i] = 1; t.write(0x68); t.write(1); break;
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                    kind[i] = 'F'; t.write(0x6D); t.write(8); break;
                case Types.DECIMAL: case Types.NUMERIC:
                    kind[i] = 'N';
                    scale[i] = Math.max(0, Math.min(md.getScale(i + 1), 37));
                    // Decimal columns are always declared with precision 38 and keep only their
                    // scale, while SQL Server sends the column's own precision.
                    t.write(0x6C); t.write(17); t.write(38); t.write(scale[i]); break;
                case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
                case Types.TIME_WITH_TIMEZONE: case Types.TIMESTAMP_WITH_TIMEZONE:
                    kind[i] = 'D'; t.write(0x6F); t.write(8); break;
                case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                    kind[i] = 'B'; t.write(0xA5); le(t, 8000, 2); break;
                default:
                    kind[i] = 'S'; t.write(0xE7); le(t, 8000, 2); t.write(COLLATION, 0, 5);
            }
            String label = md.getColumnLabel(i + 1);
            String named = names.get(label.toUpperCase());
            if (named == null) {
                named = db.names.get(label.toUpperCase());
            }
            bvarchar(t, named != null ? named : label.matches("C\\d+") ? "" : label);
        }
        resp.write(0x81);
        resp.write(t.toByteArray(), 0, t.size());
        int rows = 0;
        while (rs.next()) {
            rows++;
            resp.write(0xD1);
            for (int i = 0; i < n; i++) {
                writeValue(rs, i + 1, kind[i], scale[i]);
            }
        }
        return rows;
    }

    private void writeValue(ResultSet rs, int col, int kind, int scale) throws SQLException {
        switch (kind) {
            case 4: case 8: {
                long v = rs.getLong(col);
                if (rs.wasNull()) { resp.write(0); } else { resp.write(kind); le(resp, v, kind); }
                break;
            }
            case 1: {
                boolean v = rs.getBoolean(col);
                if (rs.wasNull()) { resp.write(0); } else { resp.write(1); resp.write(v ? 1 : 0); }
                break;
            }
            case 'F': {
                double v = rs.getDouble(col);
                if (rs.wasNull()) { resp.write(0); } else { resp.write(8); le(resp, Double.doubleToLongBits(v), 8); }
                break;
            }
            case 'N': {
                BigDecimal v = rs.getBigDecimal(col);
                if (v == null) {
                    resp.write(0);
                    break;
                }
                BigInteger u = v.setScale(scale, RoundingMode.HALF_UP).unscaledValue();
                resp.write(17);
                resp.write(u.signum() < 0 ? 0 : 1);
                byte[] mag = u.abs().toByteArray();
                for (int i = 0; i < 16; i++) {
                    resp.write(i < mag.length ? mag[mag.length - 1 - i] : 0);
                }
                break;
            }
            case 'D': {
                Timestamp v = rs.getTimestamp(col);
                if (v == null) {
                    resp.write(0);
                    break;
                }
                LocalDateTime d = v.toLocalDateTime();
                resp.write(8);
                le(resp, ChronoUnit.DAYS.between(BASE, d.toLocalDate()), 4);
                le(resp, Math.round(d.toLocalTime().toNanoOfDay() * 300.0 / 1_000_000_000L), 4);
                break;
            }
            case 'B': {
                byte[] v = rs.getBytes(col);
                if (v == null) { le(resp, 0xFFFF, 2); } else { le(resp, v.length, 2); resp.write(v, 0, v.length); }
                break;
            }
            default: {
                String v = rs.getString(col);
                if (v == null) {
                    le(resp, 0xFFFF, 2);
                } else {
                    // Text longer than 4000 characters is cut to 4000 in this stub, while SQL
                    // Server returns an nvarchar(max) value whole.
                    byte[] s = (v.length() > 4000 ? v.substring(0, 4000) : v).getBytes(UCS2);
                    le(resp, s.length, 2);
                    resp.write(s, 0, s.length);
                }
            }
        }
    }

    // ---------------------------------------------------------------- parameter values

    private static Object readValue(ByteBuffer b) {
        int type = b.get() & 0xFF;
        switch (type) {
            case 0x1F: return null;
            case 0x30: return b.get() & 0xFF;
            case 0x32: return b.get() != 0;
            case 0x34: return (int) b.getShort();
            case 0x38: return b.getInt();
            case 0x7F: return b.getLong();
            case 0x3B: return (double) b.getFloat();
            case 0x3E: return b.getDouble();
            case 0x3D: return datetime(b.getInt(), b.getInt());
            case 0x26: case 0x68: case 0x6D: case 0x6F: case 0x6E: {
                b.get();
                int len = b.get() & 0xFF;
                if (len == 0) {
                    return null;
                }
                if (type == 0x68) return b.get() != 0;
                if (type == 0x6D) return len == 4 ? (double) b.getFloat() : b.getDouble();
                if (type == 0x6F) return len == 4 ? datetime(b.getShort() & 0xFFFF, (b.getShort() & 0xFFFF) * 18000) : datetime(b.getInt(), b.getInt());
                if (type == 0x6E) return BigDecimal.valueOf(len == 4 ? b.getInt() : ((long) b.getInt() << 32) | (b.getInt() & 0xFFFFFFFFL), 4);
                return len == 1 ? (long) (b.get() & 0xFF) : len == 2 ? b.getShort() : len == 4 ? (Object) b.getInt() : (Object) b.getLong();
            }
            case 0x27: case 0x2F: case 0x25: case 0x2D: { // legacy byte-length (var)char / (var)binary
                b.get();
                int len = b.get() & 0xFF;
                if (len == 0) {
                    return null;
                }
                byte[] v = new byte[len];
                b.get(v);
                return type == 0x25 || type == 0x2D ? v : new String(v, StandardCharsets.ISO_8859_1);
            }
            case 0x6A: case 0x6C: {
                b.get();
                b.get();
                int scale = b.get();
                int len = b.get() & 0xFF;
                if (len == 0) {
                    return null;
                }
                boolean positive = b.get() == 1;
                byte[] mag = new byte[len - 1];
                for (int i = mag.length - 1; i >= 0; i--) {
                    mag[i] = b.get();
                }
                BigInteger u = new BigInteger(1, mag);
                return new BigDecimal(positive ? u : u.negate(), scale);
            }
            case 0xE7: case 0xEF: case 0xA7: case 0xAF: case 0xA5: case 0xAD: {
                b.getShort();
                boolean text = type != 0xA5 && type != 0xAD;
                if (text) {
                    b.position(b.position() + 5);
                }
                int len = b.getShort() & 0xFFFF;
                if (len == 0xFFFF) {
                    return null;
                }
                byte[] v = new byte[len];
                b.get(v);
                return !text ? v : new String(v, type == 0xE7 || type == 0xEF ? UCS2 : StandardCharsets.ISO_8859_1);
            }
            case 0x63: case 0x23: case 0x22: {
                b.getInt();
                if (type != 0x22) {
                    b.position(b.position() + 5);
                }
                int len = b.getInt();
                if (len < 0) {
                    return null;
                }
                byte[] v = new byte[len];
                b.get(v);
                return type == 0x22 ? v : new String(v, type == 0x63 ? UCS2 : StandardCharsets.ISO_8859_1);
            }
            default:
                throw new IllegalArgumentException("Unsupported parameter type 0x" + Integer.toHexString(type));
        }
    }

    private static Timestamp datetime(int days, long ticks) {
        long nanos = Math.round(ticks * 1_000_000_000.0 / 300);
        return Timestamp.valueOf(BASE.plusDays(days).atStartOfDay().plusNanos(nanos));
    }

    private static String str(ByteBuffer b, int chars) {
        byte[] v = new byte[chars * 2];
        b.get(v);
        return new String(v, UCS2);
    }

    // ---------------------------------------------------------------- tokens

    private void returnValue(int handle) {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        bvarchar(t, "@handle");
        t.write(1);
        le(t, 0, 4); // user type, flags
        t.write(0x26);
        t.write(4);
        t.write(4);
        le(t, handle, 4);
        token(0xAC, t.toByteArray());
    }

    private void returnStatus(int v) {
        resp.write(0x79);
        le(resp, v, 4);
    }

    private void error(SQLException e) {
        // 2627 (a key or constraint violation) makes jTDS report SQLState 23000, as SQL Server would
        error(String.valueOf(e.getSQLState()).startsWith("23") ? 2627 : 50000, e.getMessage());
    }

    private void error(int number, String message) {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        le(t, number, 4);
        // Every error goes out with severity 16 and state 1, while SQL Server sends each error's
        // own severity; for example, 2627 carries 14 there.
        t.write(1);
        t.write(16);
        byte[] m = String.valueOf(message).getBytes(UCS2);
        le(t, m.length / 2, 2);
        t.write(m, 0, m.length);
        bvarchar(t, "TDSSTUB");
        bvarchar(t, "");
        le(t, 1, 2);
        token(0xAA, t.toByteArray());
    }

    private void envChange(int type, String now, String old) {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(type);
        bvarchar(t, now);
        bvarchar(t, old);
        token(0xE3, t.toByteArray());
    }

    private void done(int token, int status, int cmd, long count) {
        resp.write(token);
        le(resp, status, 2);
        le(resp, cmd, 2);
        le(resp, count, 4);
    }

    private void token(int token, byte[] body) {
        resp.write(token);
        le(resp, body.length, 2);
        resp.write(body, 0, body.length);
    }

    private static void bvarchar(ByteArrayOutputStream t, String s) {
        byte[] v = s.getBytes(UCS2);
        t.write(s.length());
        t.write(v, 0, v.length);
    }

    private static void le(ByteArrayOutputStream t, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            t.write((int) (v >> (8 * i)));
        }
    }
}
