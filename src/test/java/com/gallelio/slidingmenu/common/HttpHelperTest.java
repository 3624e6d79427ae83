package com.gallelio.slidingmenu.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpHelperTest {

    private HttpServer server;
    private String base;
    /** What the server saw last: method, token header and body. */
    private volatile String seen;

    @Before
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seen = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("token") + "|"
                        + read(exchange.getRequestBody());
                reply(exchange, 200, "{\"status\":1}");
            }
        });
        server.createContext("/fail", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 500, "{\"status\":0}");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getSendsTokenHeaderAndReturnsReply() {
        String reply = HttpHelper.doGet(null, base + "/echo", Collections.singletonMap("token", "t1"));
        assertEquals("{\"status\":1}", reply);
        assertEquals("GET|t1|", seen);
    }

    @Test
    public void postSendsTokenHeaderAndFormBody() {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("type", 2);
        data.put("jsonStr", "[{\"a\":\"张 三\"}]");
        data.put("md5", null);
        String reply = HttpHelper.doPost(null, base + "/echo", data, Collections.singletonMap("token", "t2"));
        assertEquals("{\"status\":1}", reply);
        assertEquals("POST|t2|type=2&jsonStr=%5B%7B%22a%22%3A%22%E5%BC%A0+%E4%B8%89%22%7D%5D", seen);
    }

    @Test
    public void non200AnswerGivesNull() {
        assertNull(HttpHelper.doGet(null, base + "/fail", null));
    }

    @Test
    public void refusedConnectionGivesNull() throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        assertNull(HttpHelper.doPost(null, "http://127.0.0.1:" + port + "/echo", null, null));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
