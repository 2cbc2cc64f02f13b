// stand-in for an ESC/POS network printer
package printerstub;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on 127.0.0.1 (port from args[0], default 9100); each connection is one ticket. Its text,
 * with the ESC/POS commands stripped, is appended to the file args[1], or printed to stdout.
 * Usage: java printerstub.StandInPrinter [port] [file]
 */
public class StandInPrinter {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.err.println("stand-in printer on 127.0.0.1:" + port);
        while (true) {
            Socket s = server.accept();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                raw.write(buf, 0, n);
            s.close();
            byte[] text = strip(raw.toByteArray());
            OutputStream out = args.length > 1 ? new FileOutputStream(args[1], true) : System.out;
            out.write(text);
            out.write("\n".getBytes());
            out.flush();
            if (out != System.out)
                out.close();
        }
    }

    /** Drops ESC x n / ESC @ / GS x n / GS V m [n] and other control bytes, keeps newlines. */
    static byte[] strip(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if (c == 0x1b)
                i += (i + 1 < b.length && b[i + 1] == '@') ? 1 : 2;
            else if (c == 0x1d)
                i += (i + 2 < b.length && b[i + 1] == 'V' && (b[i + 2] == 65 || b[i + 2] == 66)) ? 3 : 2;
            else if (c == '\n' || c >= 0x20)
                out.write(c);
        }
        return out.toByteArray();
    }
}
