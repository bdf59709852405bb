// Stand-in for the game's timestamp server: answers GET /android/timestamp.aspx on loopback
// with the current epoch seconds as "seconds#date#zone", the form the receiver splits on '#'.
// Start: java stubs/server/timestamp/TimestampServer.java PORT
package timestamp;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

public class TimestampServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/android/timestamp.aspx", exchange -> {
            Instant now = Instant.now();
            byte[] body = (now.getEpochSecond() + "#" + now + "#UTC").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("timestamp server on http://127.0.0.1:" + port + "/android/timestamp.aspx");
    }
}
