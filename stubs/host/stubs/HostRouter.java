/*
 * Stand-in for the network's name lookup: sends the fixed https hosts that the code names to the
 * stand-in servers on 127.0.0.1. The routes live in system properties, so every Robolectric
 * sandbox sees the one factory that the JVM allows.
 */
package stubs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public final class HostRouter {
    private static final String PREFIX = "stubs.route.";

    private HostRouter() {
    }

    public static synchronized void route(String host, int port) {
        System.setProperty(PREFIX + host, Integer.toString(port));
        if (System.getProperty(PREFIX + "installed") == null) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
            System.setProperty(PREFIX + "installed", "true");
        }
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String port = System.getProperty(PREFIX + url.getHost());
            if (port == null) {
                throw new UnknownHostException(url.getHost());
            }
            // This gives a plain HTTP connection, where the JDK gives an HttpsURLConnection for
            // https.
            return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
        }
    }
}
