// Stand-in for the grid-patrol web server of the hybrid app (the location-track upload of
// LocTimingService and the dynamic-form service of TableActivity), which cannot be had: a small HTTP
// server on 127.0.0.1 that keeps what it is sent and answers from it. The app names the server by
// fixed addresses; a run points them here with the JVM's proxy setting (http.proxyHost=127.0.0.1,
// http.proxyPort=the port of this server), so requests arrive with the full URL and only the path
// counts.
package com.zendetro.cloud.gsmanagement.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridPatrolServer {

    private final HttpServer server;
    /** The "para" value of each track point uploaded, in order. */
    public final List<String> trackPoints = Collections.synchronizedList(new ArrayList<String>());
    /** Each form submission accepted, as its JSON object. */
    public final List<JSONObject> submissions = Collections.synchronizedList(new ArrayList<JSONObject>());
    private volatile JSONObject form;

    public GridPatrolServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/qkwg/Grid_Patrol/userLocusEidt", this::track);
        server.createContext("/t_rgbd/findRbdByCode", this::findForm);
        server.createContext("/t_rgbd/submitRgbd", this::submit);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The form the server hands out (id, templateVos), as its administrator set it up. */
    public void setForm(JSONObject form) {
        this.form = form;
    }

    public void stop() {
        server.stop(0);
    }

    private void track(HttpExchange ex) throws IOException {
        String body = read(ex);
        String para = null;
        for (String pair : body.split("&")) {
            if (pair.startsWith("para=")) {
                para = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        if (para == null) {
            answer(ex, 400, "{\"code\":-1,\"msg\":\"no para\"}");
            return;
        }
        trackPoints.add(para);
        answer(ex, 200, "{\"code\":0,\"msg\":\"saved " + trackPoints.size() + "\"}");
    }

    private void findForm(HttpExchange ex) throws IOException {
        read(ex);
        JSONObject f = form;
        try {
            JSONObject reply = new JSONObject().put("code", f == null ? -1 : 0).put("msg", f == null ? "no form" : JSONObject.NULL)
                    .put("data", f == null ? JSONObject.NULL : f);
            answer(ex, 200, reply.toString());
        } catch (Exception e) {
            answer(ex, 500, "");
        }
    }

    /** Code 0 = saved, 2 = no answers in it, -1 = not a form of this server or not JSON. */
    private void submit(HttpExchange ex) throws IOException {
        String body = read(ex);
        int code;
        try {
            JSONObject sub = new JSONObject(body);
            JSONArray answers = sub.optJSONArray("templateSubmitVos");
            JSONObject f = form;
            if (f == null || !f.optString("id").equals(sub.optString("rgbdId"))) {
                code = -1;
            } else if (answers == null || answers.length() == 0) {
                code = 2;
            } else {
                submissions.add(sub);
                code = 0;
            }
        } catch (Exception e) {
            code = -1;
        }
        answer(ex, 200, "{\"code\":" + code + ",\"msg\":null,\"data\":null}");
    }

    private static String read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
