// Stand-in for AWS's Cognito Identity and SNS, which can't be had here: written from the app's
// calls (CognitoCachingCredentialsProvider's GetId and GetCredentialsForIdentity, then SNS
// CreatePlatformEndpoint) and the AWS Android SDK 2.2.22's wire format, not from AWS's servers.
// The app's https calls to *.amazonaws.com reach it as plain http on 127.0.0.1 with the same path
// and query.
package aws;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start(int)} (0 picks a free port). Cognito requests (JSON with an
 * X-Amz-Target header) make identities and issue temporary access keys; SNS requests (form
 * posts) must be signed with such a key, and CreatePlatformEndpoint makes one endpoint per
 * application and push token, whose ARN {@link #endpointArn(String)} gives back.
 */
public class AwsStandIn {

    /** An error answer: the status and the AWS error code and message. */
    private static final class AwsError extends RuntimeException {
        final int status;
        final String code;

        AwsError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final String TARGET_PREFIX = "AWSCognitoIdentityService.";
    private static final String SNS_NS = "http://sns.amazonaws.com/doc/2010-03-31/";
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Set<String> identities = ConcurrentHashMap.newKeySet();
    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();
    private final Map<String, String> arnByToken = new ConcurrentHashMap<>();

    private AwsStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "aws");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AwsStandIn start(int port) throws IOException {
        return new AwsStandIn(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The ARN of the SNS endpoint made for that push token (the latest one), or null. */
    public String endpointArn(String token) {
        return arnByToken.get(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            String requestId = UUID.randomUUID().toString();
            ex.getResponseHeaders().set("x-amzn-RequestId", requestId);
            if (target != null) {
                JsonObject out;
                try {
                    out = cognito(target, body);
                } catch (AwsError e) {
                    ex.getResponseHeaders().set("x-amzn-ErrorType", e.code + ":");
                    out = new JsonObject();
                    out.addProperty("__type", e.code);
                    out.addProperty("message", e.getMessage());
                    send(ex, e.status, "application/x-amz-json-1.1", out.toString());
                    return;
                }
                send(ex, 200, "application/x-amz-json-1.1", out.toString());
            } else {
                try {
                    send(ex, 200, "text/xml", sns(ex, body, requestId));
                } catch (AwsError e) {
                    send(ex, e.status, "text/xml", "<ErrorResponse xmlns=\"" + SNS_NS + "\"><Error><Type>Sender</Type>"
                            + "<Code>" + esc(e.code) + "</Code><Message>" + esc(e.getMessage()) + "</Message></Error>"
                            + "<RequestId>" + requestId + "</RequestId></ErrorResponse>");
                }
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject cognito(String target, String body) {
        JsonObject in;
        try {
            JsonElement e = body.isBlank() ? new JsonObject() : new JsonParser().parse(body);
            if (!e.isJsonObject()) throw new JsonParseException("not an object");
            in = e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new AwsError(400, "SerializationException", "The request body is not a JSON object.");
        }
        String op = target.startsWith(TARGET_PREFIX) ? target.substring(TARGET_PREFIX.length()) : target;
        JsonObject out = new JsonObject();
        if (op.equals("GetId")) {
            String poolId = str(in, "IdentityPoolId");
            int colon = poolId == null ? -1 : poolId.indexOf(':');
            // Any IdentityPoolId with text before a colon gets an identity whose id starts with
            // that text. The pool itself is never looked up, unlike Cognito, which answers
            // ResourceNotFoundException for a pool that does not exist.
            if (colon <= 0) throw new AwsError(400, "InvalidParameterException", "1 validation error detected: IdentityPoolId");
            String identityId = poolId.substring(0, colon) + ":" + UUID.randomUUID();
            identities.add(identityId);
            out.addProperty("IdentityId", identityId);
        } else if (op.equals("GetCredentialsForIdentity")) {
            String identityId = str(in, "IdentityId");
            if (identityId == null || !identities.contains(identityId)) {
                throw new AwsError(400, "ResourceNotFoundException", "Identity '" + identityId + "' not found.");
            }
            String accessKey = "ASIA" + random(16);
            issuedKeys.add(accessKey);
            JsonObject creds = new JsonObject();
            creds.addProperty("AccessKeyId", accessKey);
            creds.addProperty("SecretKey", random(40));
            creds.addProperty("SessionToken", random(120));
            // The SDK's DateJsonUnmarshaller reads a number of seconds since the epoch.
            creds.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            out.addProperty("IdentityId", identityId);
            out.add("Credentials", creds);
        } else {
            throw new AwsError(400, "UnknownOperationException", "Unknown operation " + target);
        }
        return out;
    }

    private String sns(HttpExchange ex, String body, String requestId) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = CREDENTIAL.matcher(auth == null ? "" : auth);
        // Only the access key in the Credential part of the Authorization header is checked
        // against the keys issued above. The signature and session token are not verified, unlike
        // SNS, which rejects a request whose Signature Version 4 signature does not match.
        if (!m.find() || !issuedKeys.contains(m.group(1))) {
            throw new AwsError(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
        }
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(body));
        // CreatePlatformEndpoint is the only action served. Every other action, which SNS itself
        // supports, gets InvalidAction here.
        if (!"CreatePlatformEndpoint".equals(p.get("Action"))) {
            throw new AwsError(400, "InvalidAction", "The action " + p.get("Action") + " is not valid for this endpoint.");
        }
        String appArn = p.get("PlatformApplicationArn");
        String token = p.get("Token");
        if (appArn == null || appArn.isEmpty()) throw new AwsError(400, "InvalidParameter", "Invalid parameter: PlatformApplicationArn");
        if (token == null || token.isEmpty()) throw new AwsError(400, "InvalidParameter", "Invalid parameter: Token");
        String[] parts = appArn.split(":", 6);
        if (parts.length < 6 || !appArn.startsWith("arn:aws:sns:")) {
            throw new AwsError(400, "InvalidParameter", "Invalid parameter: PlatformApplicationArn Reason: not an SNS ARN");
        }
        // The platform application in the ARN is never checked to exist, so any well-formed SNS
        // application ARN gets an endpoint, while SNS answers NotFound for an unknown application.
        String app = parts[5].replaceFirst("^(app|endpoint)/", "");
        UUID id = UUID.nameUUIDFromBytes((appArn + token).getBytes(StandardCharsets.UTF_8));
        String arn = String.join(":", parts[0], parts[1], parts[2], parts[3], parts[4], "endpoint/" + app + "/" + id);
        arnByToken.put(token, arn);
        String shortToken = token.length() > 24 ? token.substring(0, 24) + "..." : token;
        System.out.println("[aws] SNS endpoint " + arn + " for token " + shortToken);
        return "<CreatePlatformEndpointResponse xmlns=\"" + SNS_NS + "\"><CreatePlatformEndpointResult>"
                + "<EndpointArn>" + esc(arn) + "</EndpointArn></CreatePlatformEndpointResult>"
                + "<ResponseMetadata><RequestId>" + requestId + "</RequestId></ResponseMetadata>"
                + "</CreatePlatformEndpointResponse>";
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(UUID.randomUUID().toString().replace("-", "").toUpperCase());
        return sb.substring(0, length);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
