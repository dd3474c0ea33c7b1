package wenu.comunicationService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ComunicationService implements Serializable {

    private final String user_agent="Mozilla/5.0";
    /**
     * The pool gets one thread per available processor, counted when the instance is created. It
     * is not serialized; a deserialized instance makes its own on its first request.
     */
    private final int THREADS = Runtime.getRuntime().availableProcessors();
    private transient ExecutorService executor = Executors.newFixedThreadPool(THREADS);

    private static final String BASE_URL = "https://api.energy-meter.example/api/v1/";
    private static final int TIMEOUT_SECONDS = 15;


    public ComunicationService() {
    }

    /**
     * With the system property wenu.server set (e.g. http://127.0.0.1:8080), replaces the scheme and
     * host of the URL with it, keeping path and query; unset, the URL is returned as is.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("wenu.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return path < 0 ? server : server + url.substring(path);
    }

    /**
     * Calls BASE_URL + path on the executor and waits for it. Returns null when the server can't be
     * reached in time; otherwise the JSON body (empty if it is not a JSON object) with the HTTP
     * status added as the string "responseCode".
     */
    protected JSONObject request(final String method, String path, final String token, final JSONObject body) {
        final String url = rewriteUrl(BASE_URL + path);
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREADS);
        }
        Future<JSONObject> future = executor.submit(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws IOException, JSONException {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_SECONDS * 1000);
                    connection.setReadTimeout(TIMEOUT_SECONDS * 1000);
                    connection.setRequestProperty("User-Agent", user_agent);
                    connection.setRequestProperty("Accept", "application/json");
                    if (token != null) {
                        connection.setRequestProperty("token", token);
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    JSONObject response;
                    try {
                        response = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    } catch (JSONException e) {
                        response = new JSONObject();
                    }
                    response.put("responseCode", String.valueOf(status));
                    return response;
                } finally {
                    connection.disconnect();
                }
            }
        });
        try {
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            return null;
        } catch (InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            return null;
        }
    }

    /**
     * A JSON body from alternating keys and values.
     */
    protected static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }
}
