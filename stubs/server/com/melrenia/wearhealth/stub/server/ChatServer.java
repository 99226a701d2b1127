// Stand-in for the app maker's chat server, which service/ChatService reaches with Apache MINA
// over UTF-8 text lines: binds a connection to a uid on "rM", relays or stores "sM" messages,
// and sends the "0x11" heartbeat that the app answers with "0x12".
package com.melrenia.wearhealth.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Line-based chat relay on 127.0.0.1, one thread per connection. */
final class ChatServer {

    private final ServerSocket server;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final Map<String, Conn> online = new HashMap<>();
    /** Messages (ChatInfo objects) waiting for an addressee who is not connected. */
    private final Map<String, List<JSONObject>> waiting = new HashMap<>();

    ChatServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept, "chat-server").start();
        ScheduledExecutorService beat = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "chat-heartbeat"));
        beat.scheduleAtFixedRate(() -> {
            for (Conn c : conns) {
                c.send("0x11");
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    /** Drops stored messages and closes every connection. */
    synchronized void reset() {
        waiting.clear();
        online.clear();
        for (Conn c : conns) {
            c.close();
        }
    }

    private void accept() {
        while (true) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                daemon(c::read, "chat-connection").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized void onLine(Conn c, String line) {
        if (line.isEmpty() || line.equals("0x12")) {
            return;
        }
        try {
            JSONObject req = new JSONObject(line);
            JSONObject d = req.optJSONObject("data");
            String m = req.optString("m");
            if ("rM".equals(m) && d != null) {
                String uid = d.optString("c_uid");
                online.put(uid, c);
                List<JSONObject> stored = waiting.remove(uid);
                if (stored != null) {
                    c.send(new JSONObject().put("result", "1").put("data", new JSONArray(stored)).toString());
                }
            } else if ("sM".equals(m) && d != null) {
                JSONObject msg = new JSONObject();
                for (String k : new String[]{"c_from", "c_from_nme", "c_to", "c_message", "c_crt_tm"}) {
                    msg.put(k, d.optString(k));
                }
                c.send("{\"result\":\"1\"}");
                Conn to = online.get(msg.getString("c_to"));
                if (to == null || !to.send(msg.toString())) {
                    waiting.computeIfAbsent(msg.getString("c_to"), k -> new ArrayList<>()).add(msg);
                }
            } else {
                c.send("{\"result\":\"0\",\"msg\":\"unknown request\"}");
            }
        } catch (JSONException e) {
            c.send("{\"result\":\"0\",\"msg\":\"bad request\"}");
        }
    }

    private synchronized void closed(Conn c) {
        conns.remove(c);
        online.values().remove(c);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** One client connection. */
    private final class Conn {
        private final Socket socket;
        private final Writer out;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    onLine(this, line.trim());
                }
            } catch (IOException e) {
                // The connection ended.
            }
            close();
            closed(this);
        }

        /** Writes one line; false when the connection is gone. */
        boolean send(String line) {
            synchronized (out) {
                try {
                    out.write(line + "\n");
                    out.flush();
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }
}
