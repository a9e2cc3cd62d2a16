package com.rs.waterdrinking.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app store's page server, which cannot be reached here. It listens on this
 * machine and answers each details request: for the package it publishes, a page with the version
 * line that WDCheckAppVersionInMarketClient reads; for any other id, the not-found text. Point the
 * app at it with the system property "waterdrinking.store.url" set to getDetailsUrl().
 */
public class StorePageServer {
    private final String packageName;
    private final String version;
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public StorePageServer(String packageName, String version) {
        this.packageName = packageName;
        this.version = version;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/store/apps/details", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The details address without the id, as the client takes it. */
    public String getDetailsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    public int getRequestCount() {
        return requests.get();
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        exchange.getRequestBody().readAllBytes();
        // The not-found text comes with status 200: the client reads it from the page's body.
        String page = ("id=" + packageName).equals(exchange.getRequestURI().getQuery())
                ? "<html><body>\n<div class=\"details\"><div itemprop=\"softwareVersion\"> " + version + "  </div> </div>\n</body></html>\n"
                : "<html><body>\nWe're sorry, the requested URL was not found on this server.\n</body></html>\n";
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
