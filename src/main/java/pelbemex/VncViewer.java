/*
 * Parses the optional host[:port] and UI type, connects, and then runs the reader loop on the main
 * thread. It exits with 2 on a usage error, 1 on a failed connection or a connection that ends
 * with an error, and 0 when run() returns after close().
 */
package pelbemex;

import java.io.IOException;

/**
 * The start: java -jar pelbemex.jar [host[:port]] [uiType], defaults localhost, 5900 and 2.
 */
public class VncViewer
{
    public static void main(String[] args)
    {
        String host = "localhost";
        int port = 5900;
        int uiType = 2;
        try {
            if (args.length > 2) {
                // More than two arguments take the same usage path as a bad number.
                throw new NumberFormatException();
            }
            if (args.length > 0) {
                // The last colon splits host from port: "scope:5901" gives host "scope" and port
                // 5901, while "localhost:x" fails to parse and prints the usage.
                int colon = args[0].lastIndexOf(':');
                host = (colon < 0) ? args[0] : args[0].substring(0, colon);
                if (colon >= 0) {
                    port = Integer.parseInt(args[0].substring(colon + 1));
                }
            }
            if (args.length > 1) {
                uiType = Integer.parseInt(args[1]);
            }
            if (uiType < 0 || uiType > 2) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            System.err.println("usage: java -jar pelbemex.jar [host[:port]] [uiType 0|1|2]");
            System.exit(2);
        }

        CConn conn = null;
        try {
            conn = new CConn(host, port, uiType);
        } catch (IOException e) {
            System.err.println("cannot connect to " + host + ":" + port + ": " + e.getMessage());
            System.exit(1);
        }
        // Called after the handshake has succeeded and before the reader loop starts.
        FrontPanelUtils.Instance().Init(conn);
        try {
            conn.run();
        } catch (IOException e) {
            System.err.println("connection to " + host + ":" + port + " ended: " + e.getMessage());
            System.exit(1);
        }
        System.exit(0);
    }
}
