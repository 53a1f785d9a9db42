// Stand-in for the Firebase Cloud Messaging send endpoint (legacy HTTP API): a small HTTP/1.1 server on
// 127.0.0.1. It accepts POST {"to":"/topics/<name>","data":{...},"notification":{"title":..,"body":..}},
// answers 200 {"message_id":n}, and when this process is subscribed to <name> hands the message to the
// app's FirebaseMessagingService on the main looper.
// Setting: system property fcm.local.port (unset or 0: any free port); url() starts the server on first use.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Unlike the real send endpoint, no Authorization header is checked, and a message with a
 * notification still reaches onMessageReceived, where Firebase would show it in the system tray
 * for an app in the background.
 */
public final class LocalFcmServer {
    public static final String PORT_PROPERTY = "fcm.local.port";
    private static ServerSocket server;
    private static long messageId;

    private LocalFcmServer() {
    }

    /** The send URL, "http://127.0.0.1:<port>/fcm/send". */
    public static synchronized String url() {
        if (server == null) {
            try {
                server = new ServerSocket(Integer.getInteger(PORT_PROPERTY, 0), 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException("Local FCM endpoint could not start", e);
            }
            Thread t = new Thread(LocalFcmServer::serve, "local-fcm");
            t.setDaemon(true);
            t.start();
        }
        return "http://127.0.0.1:" + server.getLocalPort() + "/fcm/send";
    }

    private static void serve() {
        while (true) {
            try (Socket s = server.accept()) {
                handle(s.getInputStream(), s.getOutputStream());
            } catch (IOException e) {
                Log.w("LocalFcmServer", e);
            }
        }
    }

    private static void handle(InputStream in, OutputStream out) throws IOException {
        String request = line(in);
        int length = 0;
        for (String h = line(in); !h.isEmpty(); h = line(in))
            if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(body, n, length - n);
            if (r < 0) throw new IOException("body cut short");
            n += r;
        }
        int status = 200;
        String answer;
        try {
            // Only the method is checked; the request path is ignored, so a POST to any path is
            // handled as a send.
            if (!request.startsWith("POST ")) throw new IllegalArgumentException("POST only");
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String to = json.getString("to");
            Map<String, String> data = new HashMap<>();
            JSONObject d = json.optJSONObject("data");
            if (d != null) for (Iterator<String> k = d.keys(); k.hasNext(); ) {
                String key = k.next();
                data.put(key, d.getString(key));
            }
            JSONObject n = json.optJSONObject("notification");
            RemoteMessage message = new RemoteMessage(data, n == null ? null
                    : new RemoteMessage.Notification(n.optString("title", null), n.optString("body", null)));
            // The subscription is looked up on the main looper: this thread must not wait for an Application
            // (a request arriving after a Robolectric test, while the next one creates its Application).
            new Handler(Looper.getMainLooper()).post(() -> {
                // A target other than /topics/<name> is still answered 200 with a message_id but
                // is delivered nowhere, while the real endpoint also sends to device tokens.
                if (to.startsWith("/topics/") && FirebaseMessaging.getInstance().isSubscribed(to.substring(8))) deliver(message);
            });
            synchronized (LocalFcmServer.class) {
                answer = "{\"message_id\":" + (++messageId) + "}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] a = answer.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + a.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(a);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString("ISO-8859-1");
    }

    /** Creates each service of this app that handles com.google.firebase.MESSAGING_EVENT and gives it the message. */
    private static void deliver(RemoteMessage message) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo r : context.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                Class<?> c = Class.forName(r.serviceInfo.name, true, LocalFcmServer.class.getClassLoader());
                ((FirebaseMessagingService) c.getDeclaredConstructor().newInstance()).dispatch(context, message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + r.serviceInfo.name, e);
            }
        }
    }
}
