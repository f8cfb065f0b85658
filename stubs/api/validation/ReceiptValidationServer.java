// Stand-in for the receipt validation server (POST /v1/launcher/validate, JSON {receipt, signature}), listening on
// 127.0.0.1 only. It answers {"code":1} when the signature is the Play Store's over the receipt and the receipt is a
// completed purchase, {"code":0} otherwise, and HTTP 400 for a request without a receipt or signature.
package api.validation;

import android.content.Context;
import android.util.Base64;

import com.android.launcher3.Utilities;
import com.android.vending.billing.PlayStoreBilling;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Signature;

public final class ReceiptValidationServer {
    /** Starts the server and points the launcher's validation setting at it. */
    public static HttpServer install(Context context) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/launcher/validate", ReceiptValidationServer::validate);
        server.start();
        Utilities.getSuperPrefs(context).edit()
                .putString("validation_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        return server;
    }

    static void validate(HttpExchange exchange) {
        int status = 400;
        String answer = "{}";
        try {
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            if ("POST".equals(exchange.getRequestMethod()) && request.has("receipt") && request.has("signature")) {
                String receipt = request.get("receipt").getAsString();
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(PlayStoreBilling.publicKey());
                verifier.update(receipt.getBytes(StandardCharsets.UTF_8));
                boolean valid = verifier.verify(Base64.decode(request.get("signature").getAsString(), Base64.DEFAULT))
                        && JsonParser.parseString(receipt).getAsJsonObject().get("purchaseState").getAsInt() == 0;
                status = 200;
                answer = "{\"code\":" + (valid ? 1 : 0) + "}";
            }
        } catch (Exception badRequest) {
            status = 400;
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            out.write(body);
        } catch (Exception ignored) {
            // the client went away
        }
    }
}
