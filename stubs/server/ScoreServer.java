/*
 * Stand-in for the global score server, which can't be had: a small server on the JDK's built-in
 * HTTP server that keeps the entries in memory while it runs. It is no part of the MIDlet jar.
 *   GET /scores?name=N&score=S  adds an entry
 *   GET /scores                 answers the entries, a "name score" line each, best first
 * Start it with: java stubs/server/ScoreServer.java [port]   (port 8040 unless given)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class ScoreServer {

    public static HttpServer start(int port) throws IOException {
        final List<Object[]> entries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/scores", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            StringBuilder body = new StringBuilder();
            int status = 200;
            synchronized (entries) {
                if (query == null) {
                    for (Object[] entry : entries) {
                        body.append(entry[0]).append(' ').append(entry[1]).append('\n');
                    }
                } else {
                    String name = null;
                    Integer score = null;
                    try {
                        for (String pair : query.split("&")) {
                            String[] parts = pair.split("=", 2);
                            String value = URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8");
                            if (parts[0].equals("name")) {
                                name = value;
                            } else if (parts[0].equals("score")) {
                                score = Integer.valueOf(value);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        name = null;
                    }
                    if (name == null || score == null) {
                        status = 400;
                        body.append("name and a whole-number score are needed\n");
                    } else {
                        int i = 0;
                        while (i < entries.size() && (Integer) entries.get(i)[1] >= score) {
                            i++;
                        }
                        entries.add(i, new Object[] {name, score});
                        body.append("added\n");
                    }
                }
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8040;
        start(port);
        System.out.println("Score server at http://localhost:" + port + "/scores");
    }
}
