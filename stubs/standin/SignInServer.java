// Stand-in for the sign-in service (a server of the app's maker, not rebuilt): answers the app's
// POST Account/AppUserLogin on this machine with a LoginModel JSON. Every account is answered as
// signed in but not paid; only a test's own call to setPaid may make it answer paid.
// Start: java -cp <app classes and nanohttpd> standin.SignInServer [port], then point the app's
// setting api.base_url at http://127.0.0.1:<port>/.
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class SignInServer extends NanoHTTPD {
    private volatile boolean paid = false;

    public SignInServer(int port) {
        super("127.0.0.1", port);
    }

    /** For tests only. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !session.getUri().endsWith("/Account/AppUserLogin")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        try {
            session.parseBody(new HashMap<String, String>());
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        Map<String, String> form = session.getParms();
        String email = form.get("Email");
        String json;
        if (email == null || email.isEmpty() || form.get("Password") == null || form.get("Password").isEmpty()) {
            json = "{\"IsSuccess\":false,\"error\":\"Email and password are required.\"}";
        } else {
            json = "{\"IsSuccess\":true,\"AuthToken\":\"local-" + Math.abs(email.hashCode()) + "\",\"ApplicationUserId\":1,"
                    + "\"ApplicationUseFirstName\":\"" + email.split("@")[0].replace("\"", "") + "\",\"IsVerified\":true,"
                    + "\"IsUnlocked\":" + paid + ",\"IsPaid\":" + paid + "}";
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", json);
    }

    public static void main(String[] args) throws IOException {
        SignInServer server = new SignInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Sign-in stand-in on http://127.0.0.1:" + server.getListeningPort() + "/");
    }
}
