/*
 * Stand-in for the app's web API server, which can't be had here. It serves, on loopback:
 *   Authenticate/MobileLogin/      form UserName, Password, DeviceName, IMEI -> JSON Message, UID, DeviceId
 *   PacketReciever/RecievePacket   form UID, DeviceId, Latitude, Longitude, EmergencyAlert, ShutDown:
 *                                  refused unless UID and DeviceId were handed out at login; else stored,
 *                                  printed and answered with the stored packet and the device's packet count.
 * Start: java stubs/server/com/example/dharmandar/myservice/server/WebApiServer.java PORT EMAIL=PASSWORD...
 * and run the app with -Dstepguard.server=http://localhost:PORT/
 */
package com.example.dharmandar.myservice.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class WebApiServer {
    private final Map<String, String> accounts;
    private final Map<String, String> devices = new HashMap<>(); // UID -> DeviceId handed out at login
    public final List<Map<String, String>> packets = Collections.synchronizedList(new ArrayList<>());

    public WebApiServer(int port, Map<String, String> accounts) throws IOException {
        this.accounts = accounts;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Authenticate/MobileLogin/", exchange -> answer(exchange, login(form(exchange))));
        server.createContext("/PacketReciever/RecievePacket", exchange -> answer(exchange, packet(form(exchange))));
        server.start();
    }

    private synchronized Map<String, String> login(Map<String, String> form) {
        Map<String, String> reply = new LinkedHashMap<>();
        String password = accounts.get(form.get("UserName"));
        boolean match = password != null && password.equals(form.get("Password"));
        String uid = match ? String.valueOf(devices.size() + 1) : "";
        String deviceId = match ? UUID.randomUUID().toString() : "";
        if (match)
            devices.put(uid, deviceId);
        reply.put("Message", match ? "Success" : "Invalid credentials");
        reply.put("UID", uid);
        reply.put("DeviceId", deviceId);
        return reply;
    }

    private synchronized Map<String, String> packet(Map<String, String> form) {
        Map<String, String> reply = new LinkedHashMap<>();
        String deviceId = devices.get(form.get("UID"));
        if (deviceId == null || !deviceId.equals(form.get("DeviceId"))) {
            reply.put("Message", "Refused: unknown device");
            return reply;
        }
        packets.add(form);
        System.out.println("packet " + form);
        int count = 0;
        for (Map<String, String> stored : packets)
            if (stored.get("UID").equals(form.get("UID")))
                count++;
        reply.put("Message", "Success");
        reply.putAll(packets.get(packets.size() - 1));
        reply.put("Packets", String.valueOf(count));
        return reply;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2)
                form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, Map<String, String> reply) throws IOException {
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> entry : reply.entrySet())
            json.append(json.length() == 0 ? "{" : ",").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String value) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : value.toCharArray())
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return quoted.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++)
            accounts.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        new WebApiServer(Integer.parseInt(args[0]), accounts);
        System.out.println("listening on http://localhost:" + args[0] + "/");
    }
}
