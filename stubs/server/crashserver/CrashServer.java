/*
 * Stand-in for the crash servers (the dump-key query and the sample upload), which can't be had
 * here. Not part of the app's classes: tests and runs start it on this machine and point the app at
 * it with the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort), so it takes request
 * lines in absolute form. It keeps every query it receives and saves every file uploaded in its
 * folder. An upload is answered "0" only when the body holds the timestamp, checker and file parts
 * and the checker is the CRC32 of the timestamp followed by UploadFile.KEY; else "1".
 *
 * Alone: java -cp target/test-classes crashserver.CrashServer PORT FOLDER
 */
package crashserver;

import com.cmcm.style.christmas.utils.UploadFile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class CrashServer {

    private final HttpServer server;
    private final File folder;
    private final List<String> queries = new ArrayList<String>();
    private final List<File> uploads = new ArrayList<File>();

    public CrashServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<String> getQueries() {
        return new ArrayList<String>(queries);
    }

    public synchronized List<File> getUploads() {
        return new ArrayList<File>(uploads);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String uri = exchange.getRequestURI().toString();
        String answer = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else {
            synchronized (this) {
                queries.add(uri);
            }
        }
        System.out.println("crash server: " + exchange.getRequestMethod() + " " + uri + " -> " + answer);
        byte[] out = (answer + "\r\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * Splits the multipart body at its boundary; bytes are kept one to one as ISO-8859-1 text.
     */
    private String upload(String contentType, byte[] body) throws IOException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return "1";
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<String, String>();
        String fileName = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int file = part.indexOf("filename=\"");
            if (file >= 0 && file < end) {
                fileName = new File(part.substring(file + 10, part.indexOf('"', file + 10))).getName();
            }
            fields.put(key, value);
        }
        String timestamp = fields.get("timestamp");
        String checker = fields.get("checker");
        String data = fields.get("file");
        if (timestamp == null || checker == null || data == null || fileName == null) {
            return "1";
        }
        CRC32 crc = new CRC32();
        crc.update((timestamp + UploadFile.KEY).getBytes(StandardCharsets.UTF_8));
        if (!checker.equals(Long.toString(crc.getValue()))) {
            return "1";
        }
        File saved = new File(folder, fileName);
        FileOutputStream fos = new FileOutputStream(saved);
        fos.write(data.getBytes(StandardCharsets.ISO_8859_1));
        fos.close();
        synchronized (this) {
            uploads.add(saved);
        }
        return "0";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        CrashServer server = new CrashServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("crash server on 127.0.0.1:" + server.getPort() + ", files in " + args[1]);
    }
}
