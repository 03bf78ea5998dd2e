/*
 * start makes a certificate for api-test.example and serves TLS with it. It points the JVM's https
 * proxy at the server and makes HttpsURLConnection trust that certificate. Each HTTPS request
 * therefore comes first as a CONNECT, which dispatch records and accepts, and then as the
 * tunnelled request. That request is answered from the answers queued for its path, or else
 * echoed. Tests read the lists and the map while server threads write them, so all of them are
 * concurrent collections.
 */
package com.rallalia.ludocafe;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The game's API server's stand-in for the example and the tests: okhttp's MockWebServer over
 * TLS as api-test.example, reached through the JVM's https proxy setting, so that HttpUtil's
 * fixed roots stay. Unless answers are queued for a path, it echoes a GET's path with its query
 * and a POST's form fields, a "name=value" line each.
 */
public class ApiServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /** The targets of the proxy tunnels opened, such as "api-test.example:443". */
    public final List<String> tunnels = new CopyOnWriteArrayList<>();
    /** Every request sent through a tunnel. */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Keys are encoded paths with the leading slash and no query, such as "/news".
     */
    private final Map<String, Queue<MockResponse>> answers = new ConcurrentHashMap<>();

    public static ApiServer start() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api-test.example").build();
        ApiServer api = new ApiServer();
        api.server.setDispatcher(api);
        // true makes the server act as a tunnel proxy: plain CONNECT first, TLS after it.
        api.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                .sslSocketFactory(), true);
        api.server.start();
        // These properties are global to the JVM, hold for every later https connection in the
        // run, and are not cleared by shutdown.
        System.setProperty("https.proxyHost", api.server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(api.server.getPort()));
        // Built without the platform roots, so only this certificate is trusted by default.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        return api;
    }

    /** Queues answers for requests to path, given in turn before the echo. */
    public void answer(String path, MockResponse... responses) {
        // Repeated calls for one path append to its queue.
        answers.computeIfAbsent(path, p -> new ArrayDeque<>()).addAll(Arrays.asList(responses));
    }

    @Override
    public MockResponse peek() {
        // Tells the server to switch the connection to TLS once the CONNECT has been answered,
        // which is what makes the tunnel.
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) {
            // The request line reads like "CONNECT api-test.example:443 HTTP/1.1", so the second
            // word is the target.
            tunnels.add(request.getRequestLine().split(" ")[1]);
            return new MockResponse();
        }
        requests.add(request);
        // Matched on the path alone, so a queue for "/rank" also serves "/rank?top=3".
        Queue<MockResponse> queued = answers.get(request.getRequestUrl().encodedPath());
        if (queued != null && !queued.isEmpty()) {
            return queued.poll();
        }
        if (!request.getMethod().equals("POST")) {
            // getPath keeps the query, so a GET of "rank?top=3" echoes "/rank?top=3".
            return new MockResponse().setBody(request.getPath());
        }
        StringBuilder echo = new StringBuilder();
        String boundary = MediaType.get(request.getHeader("Content-Type")).parameter("boundary");
        // Reads a clone so the tests can still read the recorded body afterwards.
        try (MultipartReader reader = new MultipartReader(request.getBody().clone(), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = part.headers().get("Content-Disposition");
                // Keeps only the quoted name: a part headed form-data; name="score" with body 120
                // adds "score=120\n".
                echo.append(disposition.replaceAll(".*name=\"([^\"]*)\".*", "$1"))
                        .append('=').append(part.body().readUtf8()).append('\n');
            }
        } catch (IOException e) {
            // A body that does not parse as multipart gets a 400 with the exception text.
            return new MockResponse().setResponseCode(400).setBody(e.toString());
        }
        return new MockResponse().setBody(echo.toString());
    }
}
