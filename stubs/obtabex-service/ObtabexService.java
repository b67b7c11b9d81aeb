/*
 * Stand-in for the Obtabex service, which can't be had here. Start it with
 *   java stubs/obtabex-service/ObtabexService.java PORT DATA_FOLDER
 * config.php?act=load&appid=A answers DATA_FOLDER/config/A.json, report.php?param=P records the decoded report,
 * sdks/load.php?...&file=F answers DATA_FOLDER/sdks/F; a missing file is a 404.
 */
package com.obtabex.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers config and sdks requests with the data-folder file named by the appid or file query
 * value, or with a 404 if there is no such file, and keeps each decoded report param in reports.
 */
public class ObtabexService {

    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ObtabexService(int port, final File data) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/obtabex/api/config.php",
                exchange -> answerFile(exchange, new File(data, "config/" + query(exchange, "appid") + ".json")));
        server.createContext("/obtabex/sdks/load.php",
                exchange -> answerFile(exchange, new File(data, "sdks/" + query(exchange, "file"))));
        server.createContext("/obtabex/api/report.php", exchange -> {
            String report = query(exchange, "param");
            reports.add(report);
            System.out.println("report: " + report);
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The first matching pair is used, and a missing query or name gives an empty string.
     */
    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void answerFile(HttpExchange exchange, File file) throws IOException {
        System.out.println(exchange.getRequestURI());
        if (file.isFile()) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new ObtabexService(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Obtabex service stand-in on port " + args[0]);
    }
}
