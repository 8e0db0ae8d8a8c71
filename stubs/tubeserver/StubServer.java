/*
 * Stand-in for the app maker's HTTP server, which can't be had: a small working replacement for
 * the update check, registration, live line status (with an advert pack: a plain stand-in for the
 * ad service) and line detail. It listens on localhost on the port, and answers on the paths, that
 * the app's own /buildInfo.txt (upgradeURI) and /s.dat (slots 2, 3 and 11) name, reads its answers
 * from the files of its data folder and appends each registration to a file.
 */
package tubeserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Data folder: version.txt (version:, url:), lines.txt (one operating line a row:
 * name|status|detail caption), advert.png and advert.txt (link:, text:).
 */
public final class StubServer {
    private final File data;
    private final File registrations;
    private HttpServer server;

    public StubServer(File data, File registrations) {
        this.data = data;
        this.registrations = registrations;
    }

    /** Args: [data folder [registrations file]]. */
    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(new File(args.length > 0 ? args[0] : "stubs/tubeserver/data"),
                new File(args.length > 1 ? args[1] : "target/registrations.txt"));
        stub.start();
        System.out.println("Stand-in server on " + stub.server.getAddress() + ", data " + stub.data
                + ", registrations " + stub.registrations);
    }

    public void start() throws IOException {
        URI upgrade = URI.create(resourceValue("/buildInfo.txt", "upgradeURI"));
        String[] slots = resourceLines("/s.dat");
        URI status = URI.create(afterColon(slots[2]));
        String detailPrefix = pathAndQuery(URI.create(afterColon(slots[3])));
        server = HttpServer.create(new InetSocketAddress("localhost", upgrade.getPort()), 0);
        server.createContext(upgrade.getPath(), handler(this::update));
        server.createContext(status.getPath(), handler(this::status));
        server.createContext(URI.create(afterColon(slots[3])).getPath(),
                handler(x -> detail(x, detailPrefix)));
        server.createContext(URI.create(afterColon(slots[11])).getPath(), handler(this::register));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Reply {
        byte[] answer(HttpExchange exchange) throws Exception;
    }

    /** A reply of null is an empty 200; any failure is answered with 500 and its message. */
    private HttpHandler handler(Reply reply) {
        return exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            int code = 200;
            byte[] body;
            try {
                body = reply.answer(exchange);
            } catch (Exception e) {
                code = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        };
    }

    /** Reply: UTF download URL when the server's version is newer than the request's ver, else "". */
    private byte[] update(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Map<String, String> file = keyValues("version.txt");
        boolean newer = compareVersions(file.get("version"), query.get("ver")) > 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(newer ? file.get("url") : "");
        return bytes.toByteArray();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Reply: int length, then ";name,status;..." for each line of lines.txt; with ad=y that list
     * comes inside a banner block (see banner), followed by an advert section: int count, then
     * (int 4, int length, pack) unless the request body's type-4 frame names the pack the app
     * already holds.
     */
    private byte[] status(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String held = heldPackName(readAll(exchange.getRequestBody()));
        StringBuilder list = new StringBuilder();
        for (String[] line : lines()) {
            list.append(';').append(line[0]).append(',').append(line[1]);
        }
        boolean ad = "y".equals(query.get("ad"));
        byte[] text = ad ? banner(true, list.toString()) : list.toString().getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(text.length);
        out.write(text);
        if (ad) {
            byte[] pack = advertPack();
            boolean send = !packName(pack).equals(held);
            out.writeInt(send ? 1 : 0);
            if (send) {
                out.writeInt(4);
                out.writeInt(pack.length);
                out.write(pack);
            }
        }
        return bytes.toByteArray();
    }

    /** The pack name of the first type-4 frame (int 4, byte, int length, int code, UTF name). */
    private static String heldPackName(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        int end = body.length < 4 ? 0 : in.readInt() + 4;
        for (int at = 4; at < end; ) {
            int type = in.readInt();
            in.readByte();
            int length = in.readInt();
            if (type == 4) {
                in.readInt();
                return in.readUTF();
            }
            in.skipBytes(length);
            at += 9 + length;
        }
        return "";
    }

    /** Pack: UTF name, int 1, then the slot: UTF ref, UTF link, int image length, image. */
    private byte[] advertPack() throws IOException {
        byte[] image = Files.readAllBytes(new File(data, "advert.png").toPath());
        String link = keyValues("advert.txt").get("link");
        CRC32 crc = new CRC32();
        crc.update(image);
        crc.update(link.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("ad" + Long.toHexString(crc.getValue()));
        out.writeInt(1);
        out.writeUTF("advert");
        out.writeUTF(link);
        out.writeInt(image.length);
        out.write(image);
        return bytes.toByteArray();
    }

    private static String packName(byte[] pack) throws IOException {
        return new DataInputStream(new java.io.ByteArrayInputStream(pack)).readUTF();
    }

    /**
     * The line name is what follows slot 3's path and query, up to the next '&'. Reply: the banner
     * block with the line's detail caption.
     */
    private byte[] detail(HttpExchange exchange, String prefix) throws IOException {
        String request = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
        String rest = request.substring(prefix.length());
        String name = URLDecoder.decode(rest.split("&")[0], "ISO-8859-1");
        String caption = null;
        for (String[] line : lines()) {
            if (line[0].equals(name)) {
                caption = line.length > 2 ? line[2] : line[1];
            }
        }
        if (caption == null) {
            throw new IOException("unknown line " + name);
        }
        return banner("y".equals(query(rest).get("ad")), caption);
    }

    /**
     * Banner block: byte hasImage, short, short, int image length, UTF link, UTF text, UTF caption,
     * image; the image, link and text are the advert's with ad, else empty.
     */
    private byte[] banner(boolean ad, String caption) throws IOException {
        byte[] image = ad ? Files.readAllBytes(new File(data, "advert.png").toPath()) : new byte[0];
        Map<String, String> advert = ad ? keyValues("advert.txt") : new HashMap<String, String>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(ad ? 1 : 0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(image.length);
        out.writeUTF(ad ? advert.get("link") : "");
        out.writeUTF(ad && advert.containsKey("text") ? advert.get("text") : "");
        out.writeUTF(caption);
        out.write(image);
        return bytes.toByteArray();
    }

    /** Appends the time and the query of each registration as one line; replies 200, no body. */
    private byte[] register(HttpExchange exchange) throws IOException {
        synchronized (this) {
            File parent = registrations.getAbsoluteFile().getParentFile();
            parent.mkdirs();
            try (Writer out = new FileWriter(registrations, true)) {
                out.write(System.currentTimeMillis() + " " + exchange.getRequestURI().getRawQuery() + "\n");
            }
        }
        return null;
    }

    private List<String[]> lines() throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String row : Files.readAllLines(new File(data, "lines.txt").toPath(), StandardCharsets.UTF_8)) {
            if (row.trim().length() > 0) {
                rows.add(row.split("\\|"));
            }
        }
        return rows;
    }

    private Map<String, String> keyValues(String fileName) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String row : Files.readAllLines(new File(data, fileName).toPath(), StandardCharsets.UTF_8)) {
            if (row.indexOf(':') > 0) {
                values.put(row.substring(0, row.indexOf(':')).trim(), afterColon(row));
            }
        }
        return values;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
        }
        return values;
    }

    private static String pathAndQuery(URI uri) {
        return uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private static String afterColon(String line) {
        return line.substring(line.indexOf(':') + 1).trim();
    }

    /** The app's own resource files, from the class path (target/classes after mvn compile). */
    private static String[] resourceLines(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " not on the class path: run mvn compile first");
            }
            return new String(readAll(in), StandardCharsets.UTF_8).split("\n");
        }
    }

    private static String resourceValue(String name, String key) throws IOException {
        for (String line : resourceLines(name)) {
            if (line.startsWith(key + ":")) {
                return afterColon(line);
            }
        }
        throw new IOException(key + " missing in " + name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
