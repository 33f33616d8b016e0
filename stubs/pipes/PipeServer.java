/*
 * Stand-in for the video feed at pipes.yahoo.com, which can't be had. It serves GET
 * /pipes/pipe.run on 127.0.0.1:80 and looks the "id" parameter up in stubs/videos.tsv (id, title
 * and description, split by tabs; read on each request). It answers
 * {"value":{"items":[{"title":...,"description":...}]}}, with no item for an unknown id.
 */
package pipes;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipeServer {
    private final HttpServer server;

    public PipeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/pipes/pipe.run", exchange -> {
            String id = "";
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (pair.startsWith("id=")) {
                    id = URLDecoder.decode(pair.substring(3), "UTF-8");
                }
            }
            JSONArray items = new JSONArray();
            byte[] body;
            try {
                for (String line : Files.readAllLines(Paths.get("stubs/videos.tsv"), StandardCharsets.UTF_8)) {
                    String[] fields = line.split("\t", 3);
                    if (fields.length == 3 && fields[0].equals(id)) {
                        items.put(new JSONObject().put("title", fields[1]).put("description", fields[2]));
                        break;
                    }
                }
                body = new JSONObject().put("value", new JSONObject().put("items", items)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
