// Stand-in for the company reporting server that dloc talks to; the real one is not on these
// machines. Run from the project folder: java stubs/CompanyServer.java <port> (0 picks a free
// one). It listens on 127.0.0.1, and the app reaches it when the domain typed in is
// 127.0.0.1:<port>. It answers from stubs/company.txt (users and settings), checks each posted
// user name and password itself, and prints one line per request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CompanyServer {
    static final Map<String, String> settings = new HashMap<>();
    // user name -> password, inactive flag, message, the 23 session fields joined by '~'
    static final Map<String, String[]> users = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs", "company.txt"))) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("user"))
                users.put(fields[1], Arrays.copyOfRange(fields, 2, fields.length));
            else
                settings.put(fields[0], fields[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", CompanyServer::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String name = form.get("userName");
        String[] user = users.get(name);
        boolean valid = user != null && user[0].equals(form.get("password"));
        boolean active = valid && user[1].equals("0");
        String type = "text/plain; charset=utf-8";
        String answer;
        String note = "";

        switch (path.toLowerCase()) {
            case "/m/mobileapp/login.aspx":
                answer = !valid ? "Kindly check User Name and Password.!" : !active ? "Kindly Contact Admin!" : user[3];
                if ("1".equals(form.get("locationOff")))
                    note = " locationOff=1";
                break;
            case "/m/android/companywebsiteurl.aspx":
                answer = settings.get("website") + "^" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "^" + settings.get("message");
                break;
            case "/m/android/indexmessageurl.aspx":
                answer = active ? user[2] : "";
                break;
            case "/m/android/devicelogin.aspx":
                type = "text/html; charset=utf-8";
                answer = active
                        ? "<html><head><script>function getAndroidLocation(lat, lon, accuracy, provider, mock, address) {"
                          + " document.getElementById('place').innerText = lat + ', ' + lon + ' ' + address; }</script></head>"
                          + "<body><h3>Welcome " + name + "</h3><p id=\"place\"></p>"
                          + "<button onclick=\"DreyReceiver.getLocation('')\">Mark my location</button></body></html>"
                        : "<html><body>Kindly check User Name and Password.! <a href=\"/m/login.aspx\">Log in again</a></body></html>";
                break;
            case "/m/android/managerlocationnew.aspx":
                answer = active ? "Location saved" : "Kindly check User Name and Password.!";
                if (active)
                    note = " fix latitude=" + form.get("latitude") + " longitude=" + form.get("longitude") + " accuracy=" + form.get("accuracy")
                            + " provider=" + form.get("provider") + " gls=" + form.get("gls") + " mock=" + form.get("mock");
                break;
            case "/m/android/logout.aspx":
                answer = valid ? "Logged out" : "";
                break;
            case "/images/mobile_toolbar_logo.png":
                byte[] logo = Files.readAllBytes(Path.of("stubs", "mobile_toolbar_logo.png"));
                System.out.println(exchange.getRequestMethod() + " " + path + " -> " + logo.length + " bytes");
                send(exchange, 200, "image/png", logo);
                return;
            default:
                System.out.println(exchange.getRequestMethod() + " " + path + " -> 404");
                send(exchange, 404, type, new byte[0]);
                return;
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " user=" + name + note + " -> " + answer.replace('\n', ' '));
        send(exchange, 200, type, answer.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
