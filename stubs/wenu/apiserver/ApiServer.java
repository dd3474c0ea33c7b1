// Replacement of the app's API server for tests and the start: answers every call of the app from in-memory state loaded from a seed.
package wenu.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private static final String PREFIX = "/api/v1/";
    private static final long HOUR_MS = 3600000L;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Meter> meters = new LinkedHashMap<>();
    private final Map<String, JSONArray> hints = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final int oldestAllowedVersion;
    private final int newestVersion;
    private final double pricePerKwh;
    private final double co2GramsPerKwh;
    private int nextDeviceId;
    private HttpServer server;

    private static class Account {
        String email;
        String password;
        String registeredWith;
        String facebookToken;
        String googleToken;
        boolean verified;
        String pin;
    }

    private static class Device {
        int id;
        String name;
        String category;
        /** When the device was plugged in to the meter: the meter measures it only from then on. */
        long pluggedIn;
    }

    private static class Meter {
        int id;
        final Set<String> admins = new LinkedHashSet<>();
        final Set<String> watchers = new LinkedHashSet<>();
        final Map<Integer, Device> devices = new LinkedHashMap<>();
        final Map<String, double[]> profiles = new HashMap<>();

        boolean sees(String email) {
            return admins.contains(email) || watchers.contains(email);
        }
    }

    private static class Reply {
        final int status;
        final JSONObject body;

        Reply(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    public ApiServer(JSONObject seed) {
        try {
            oldestAllowedVersion = seed.getInt("oldestAllowedVersion");
            newestVersion = seed.getInt("newestVersion");
            pricePerKwh = seed.getDouble("pricePerKwh");
            co2GramsPerKwh = seed.getDouble("co2GramsPerKwh");
            JSONArray jsonAccounts = seed.getJSONArray("accounts");
            for (int i = 0; i < jsonAccounts.length(); i++) {
                JSONObject jsonAccount = jsonAccounts.getJSONObject(i);
                Account account = new Account();
                account.email = jsonAccount.getString("email");
                account.password = jsonAccount.has("password") ? jsonAccount.getString("password") : null;
                account.registeredWith = jsonAccount.getString("registeredWith");
                account.facebookToken = jsonAccount.has("facebookToken") ? jsonAccount.getString("facebookToken") : null;
                account.googleToken = jsonAccount.has("googleToken") ? jsonAccount.getString("googleToken") : null;
                account.verified = jsonAccount.getBoolean("verified");
                accounts.put(account.email, account);
            }
            JSONArray jsonMeters = seed.getJSONArray("meters");
            for (int i = 0; i < jsonMeters.length(); i++) {
                JSONObject jsonMeter = jsonMeters.getJSONObject(i);
                Meter meter = new Meter();
                meter.id = jsonMeter.getInt("id");
                JSONArray admins = jsonMeter.getJSONArray("admins");
                for (int j = 0; j < admins.length(); j++) {
                    meter.admins.add(admins.getString(j));
                }
                JSONArray watchers = jsonMeter.getJSONArray("watchers");
                for (int j = 0; j < watchers.length(); j++) {
                    meter.watchers.add(watchers.getString(j));
                }
                JSONArray devices = jsonMeter.getJSONArray("devices");
                for (int j = 0; j < devices.length(); j++) {
                    JSONObject jsonDevice = devices.getJSONObject(j);
                    Device device = new Device();
                    device.id = jsonDevice.getInt("id");
                    device.name = jsonDevice.getString("name");
                    device.category = jsonDevice.getString("category");
                    device.pluggedIn = jsonDevice.has("pluggedInDaysAgo")
                            ? System.currentTimeMillis() - jsonDevice.getLong("pluggedInDaysAgo") * 24 * HOUR_MS
                            : Long.MIN_VALUE;
                    meter.devices.put(device.id, device);
                    nextDeviceId = Math.max(nextDeviceId, device.id + 1);
                }
                JSONObject profiles = jsonMeter.getJSONObject("profiles");
                Iterator<String> categories = profiles.keys();
                while (categories.hasNext()) {
                    String category = categories.next();
                    JSONArray watts = profiles.getJSONArray(category);
                    double[] profile = new double[24];
                    for (int h = 0; h < 24; h++) {
                        profile[h] = watts.getDouble(h);
                    }
                    meter.profiles.put(category, profile);
                }
                meters.put(meter.id, meter);
            }
            JSONObject jsonHints = seed.getJSONObject("hints");
            Iterator<String> categories = jsonHints.keys();
            while (categories.hasNext()) {
                String category = categories.next();
                hints.put(category, jsonHints.getJSONArray(category));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad seed: " + e.getMessage(), e);
        }
    }

    /**
     * A fresh copy of /wenu/apiserver/seed.json on each call.
     */
    public static JSONObject defaultSeed() {
        try {
            InputStream in = ApiServer.class.getResourceAsStream("/wenu/apiserver/seed.json");
            if (in == null) {
                throw new IllegalStateException("/wenu/apiserver/seed.json is not on the classpath");
            }
            try {
                return new JSONObject(read(in));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the seed: " + e.getMessage(), e);
        }
    }

    /**
     * Listens on 127.0.0.1 at a free port.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                            query(exchange.getRequestURI().getRawQuery()),
                            exchange.getRequestHeaders().getFirst("token"), read(exchange.getRequestBody()));
                } catch (JSONException | RuntimeException e) {
                    reply = failure(400, "BadRequest");
                }
                byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /**
     * "http://127.0.0.1:PORT", the value for the wenu.server system property.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The pin "e-mailed" at sign-up to this address, or null.
     */
    public synchronized String getSignUpPin(String email) {
        Account account = accounts.get(email);
        return account == null ? null : account.pin;
    }

    private synchronized Reply route(String method, String path, Map<String, String> query, String headerToken,
                                     String bodyText) throws JSONException {
        if (!path.startsWith(PREFIX)) {
            return failure(404, "NotFound");
        }
        String rest = path.substring(PREFIX.length());
        while (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        String[] parts = rest.split("/");
        JSONObject body = bodyText.trim().isEmpty() ? new JSONObject() : new JSONObject(bodyText);
        String route = method + " " + parts[0];

        switch (route) {
            case "POST login":
                return login(body.getString("email"), body.getString("password"));
            case "POST signUp":
                return signUp(body.getString("email"), body.getString("password"));
            case "POST enterWithFacebook":
                return enterWith("facebook", body.getString("facebookToken"));
            case "POST enterWithGoogle":
                return enterWith("google", body.getString("googleToken"));
            case "GET versionStatus":
                if (parts.length == 3) {
                    int version = Integer.parseInt(parts[2]);
                    JSONObject json = success();
                    json.put("allowed", version >= oldestAllowedVersion);
                    json.put("warnNewer", newestVersion > version);
                    return new Reply(200, json);
                }
                return failure(404, "NotFound");
            default:
                break;
        }

        String token = headerToken;
        if (token == null) {
            token = query.get("token");
        }
        if (token == null && body.has("token")) {
            token = body.getString("token");
        }
        if (token == null) {
            return failure(403, "MissingToken");
        }
        String email = sessions.get(token);
        if (email == null) {
            return failure(403, "UnknownToken");
        }
        Account account = accounts.get(email);

        switch (route) {
            case "POST verifyEmail":
                if (account.pin != null && account.pin.equals(body.getString("pin"))) {
                    account.verified = true;
                    return new Reply(200, success());
                }
                return failure(200, "WrongPin");
            case "POST logout":
                sessions.remove(token);
                return new Reply(200, success());
            case "GET user":
                if (parts.length == 2 && parts[1].equals("meters")) {
                    JSONObject json = success();
                    json.put("meter_watcher", metersOf(email, false));
                    json.put("meter_admin", metersOf(email, true));
                    return new Reply(200, json);
                }
                return failure(404, "NotFound");
            default:
                break;
        }

        if (!parts[0].equals("meter") || parts.length < 3) {
            return failure(404, "NotFound");
        }
        Meter meter;
        try {
            meter = meters.get(Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            meter = null;
        }
        if (meter == null || !meter.sees(email)) {
            return failure(404, "UnknownMeter");
        }
        return meterRoute(method, Arrays.copyOfRange(parts, 2, parts.length), body, email, meter);
    }

    private Reply meterRoute(String method, String[] parts, JSONObject body, String email, Meter meter)
            throws JSONException {
        String route = method + " " + parts[0];
        if ((parts[0].equals("inventory") && parts.length == 3) || (parts[0].equals("users") && parts.length == 2)) {
            route += " " + parts[parts.length - 1];
        }
        long now = System.currentTimeMillis();
        JSONObject json = success();

        switch (route) {
            case "GET power": {
                double power = power(meter, hourOf(now));
                json.put("power", power);
                json.put("money", power / 1000 * pricePerKwh);
                return new Reply(200, json);
            }
            case "POST dailyStats": {
                JSONArray jsonDates = body.getJSONArray("dates");
                long[] dates = new long[jsonDates.length()];
                for (int i = 0; i < dates.length; i++) {
                    dates[i] = jsonDates.getLong(i) / 1000;
                }
                Arrays.sort(dates);
                JSONArray data = new JSONArray();
                for (int i = 0; i + 1 < dates.length; i++) {
                    data.put(totals(energy(meter, dates[i], dates[i + 1])));
                }
                json.put("data", data);
                return new Reply(200, json);
            }
            case "GET monthStats": {
                Calendar monthStart = startOfDay(now);
                monthStart.set(Calendar.DAY_OF_MONTH, 1);
                JSONObject totals = totals(energy(meter, monthStart.getTimeInMillis(), now));
                Iterator<String> keys = totals.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.put(key, totals.get(key));
                }
                return new Reply(200, json);
            }
            case "GET stats":
                return stats(meter, parts[1], now);
            case "GET disaggregated":
                if (parts.length == 3) {
                    return disaggregated(meter, Long.parseLong(parts[1]), Long.parseLong(parts[2]));
                }
                return failure(404, "NotFound");
            case "GET inventory": {
                JSONObject inventory = new JSONObject();
                for (Device device : meter.devices.values()) {
                    JSONObject item = new JSONObject();
                    item.put("id", String.valueOf(device.id));
                    item.put("name", device.name);
                    item.put("category", device.category);
                    inventory.put(String.valueOf(device.id), item);
                }
                json.put("inventory", inventory);
                return new Reply(200, json);
            }
            case "POST inventory": {
                Device device = new Device();
                device.id = nextDeviceId++;
                device.name = body.getString("name");
                device.category = body.getString("category");
                device.pluggedIn = now;
                meter.devices.put(device.id, device);
                json.put("deviceId", device.id);
                return new Reply(200, json);
            }
            case "DELETE inventory":
            case "POST inventory startTraining":
            case "POST inventory endTraining": {
                Device device = meter.devices.get(Integer.parseInt(parts[1]));
                if (device == null) {
                    return failure(200, "UnknownDevice");
                }
                if (method.equals("DELETE")) {
                    meter.devices.remove(device.id);
                }
                return new Reply(200, json);
            }
            case "GET users": {
                JSONArray watchers = new JSONArray();
                for (String user : meter.admins) {
                    watchers.put(user);
                }
                for (String user : meter.watchers) {
                    watchers.put(user);
                }
                json.put("meter_watchers", watchers);
                json.put("meter_admins", new JSONArray(meter.admins));
                return new Reply(200, json);
            }
            case "POST users":
            case "POST users remove": {
                if (!meter.admins.contains(email)) {
                    return failure(200, "NotAdmin");
                }
                String user = body.getString("email");
                String type = body.getString("type");
                if (!type.equals("admin") && !type.equals("watcher")) {
                    return failure(200, "UnknownType");
                }
                if (route.equals("POST users")) {
                    if (!accounts.containsKey(user)) {
                        return failure(200, "UnknownUser");
                    }
                    meter.admins.remove(user);
                    meter.watchers.remove(user);
                    (type.equals("admin") ? meter.admins : meter.watchers).add(user);
                } else {
                    if (!meter.sees(user)) {
                        return failure(200, "NotOnMeter");
                    }
                    meter.admins.remove(user);
                    meter.watchers.remove(user);
                }
                return new Reply(200, json);
            }
            default:
                return failure(404, "NotFound");
        }
    }

    private Reply login(String email, String password) throws JSONException {
        Account account = accounts.get(email);
        if (account == null || account.password == null || !account.password.equals(password)) {
            return failure(200, "WrongLogin");
        }
        return new Reply(200, session(account));
    }

    private Reply signUp(String email, String password) throws JSONException {
        if (accounts.containsKey(email)) {
            return failure(200, "EmailTaken");
        }
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.registeredWith = "email";
        account.verified = false;
        // No mail is sent here: the four-digit pin, for example "0042" from nextInt giving 42, is
        // only kept on the account, where verifyEmail checks it and getSignUpPin reads it back.
        account.pin = String.format("%04d", random.nextInt(10000));
        accounts.put(email, account);
        return new Reply(200, session(account));
    }

    private Reply enterWith(String network, String networkToken) throws JSONException {
        for (Account account : accounts.values()) {
            String known = network.equals("facebook") ? account.facebookToken : account.googleToken;
            if (networkToken.equals(known)) {
                if (!account.registeredWith.equals(network)) {
                    return failure(200, "WrongLogin");
                }
                return new Reply(200, session(account));
            }
        }
        return failure(200, "UnknownToken");
    }

    private JSONObject session(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.email);
        JSONObject json = success();
        json.put("token", token);
        json.put("meterAdmin", metersOf(account.email, true));
        json.put("meterWatcher", metersOf(account.email, false));
        json.put("verified", account.verified);
        return json;
    }

    /**
     * Ids of the meters the user administers, or of all the meters the user sees.
     */
    private JSONArray metersOf(String email, boolean adminOnly) {
        JSONArray ids = new JSONArray();
        for (Meter meter : meters.values()) {
            if (adminOnly ? meter.admins.contains(email) : meter.sees(email)) {
                ids.put(meter.id);
            }
        }
        return ids;
    }

    private Reply stats(Meter meter, String statsType, long now) throws JSONException {
        Calendar current = startOfDay(now);
        int field;
        int count;
        int prevCount;
        Calendar prev;
        switch (statsType) {
            case "daily":
                field = Calendar.HOUR_OF_DAY;
                prev = (Calendar) current.clone();
                prev.add(Calendar.DAY_OF_MONTH, -1);
                count = 24;
                prevCount = 24;
                break;
            case "weekly":
                field = Calendar.DAY_OF_MONTH;
                while (current.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    current.add(Calendar.DAY_OF_MONTH, -1);
                }
                prev = (Calendar) current.clone();
                prev.add(Calendar.DAY_OF_MONTH, -7);
                count = 7;
                prevCount = 7;
                break;
            case "monthly":
                field = Calendar.DAY_OF_MONTH;
                current.set(Calendar.DAY_OF_MONTH, 1);
                prev = (Calendar) current.clone();
                prev.add(Calendar.MONTH, -1);
                count = current.getActualMaximum(Calendar.DAY_OF_MONTH);
                prevCount = prev.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case "annual":
                field = Calendar.MONTH;
                current.set(Calendar.DAY_OF_YEAR, 1);
                prev = (Calendar) current.clone();
                prev.add(Calendar.YEAR, -1);
                count = 12;
                prevCount = 12;
                break;
            default:
                return failure(404, "UnknownStatsType");
        }
        JSONObject data = new JSONObject();
        data.put("current", series(meter, current, field, count));
        data.put("prev", series(meter, prev, field, prevCount));
        JSONObject json = success();
        json.put("data", data);
        return new Reply(200, json);
    }

    private JSONArray series(Meter meter, Calendar start, int field, int count) throws JSONException {
        JSONArray series = new JSONArray();
        Calendar from = (Calendar) start.clone();
        for (int i = 0; i < count; i++) {
            Calendar to = (Calendar) from.clone();
            to.add(field, 1);
            JSONObject entry = new JSONObject();
            entry.put("energy", energy(meter, from.getTimeInMillis(), to.getTimeInMillis()));
            series.put(entry);
            from = to;
        }
        return series;
    }

    private Reply disaggregated(Meter meter, long from, long to) throws JSONException {
        Map<String, Double> byCategory = energyByCategory(meter, from, to);
        double total = 0;
        for (double energy : byCategory.values()) {
            total += energy;
        }
        JSONObject disaggregated = new JSONObject();
        for (Map.Entry<String, Double> entry : byCategory.entrySet()) {
            JSONObject row = new JSONObject();
            row.put("percentage", total > 0 ? entry.getValue() * 100 / total : 0);
            row.put("costMoney", entry.getValue() * pricePerKwh);
            row.put("costEnergy", entry.getValue());
            row.put("hints", hints.containsKey(entry.getKey()) ? hints.get(entry.getKey()) : new JSONArray());
            disaggregated.put(entry.getKey(), row);
        }
        JSONObject json = success();
        json.put("totalEnergy", total);
        json.put("totalMoney", total * pricePerKwh);
        json.put("disaggregated", disaggregated);
        return new Reply(200, json);
    }

    /**
     * {energy (Wh), money (Wh x price per kWh), co2 (g)} of an energy total.
     */
    private JSONObject totals(double energy) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("energy", energy);
        json.put("money", energy * pricePerKwh);
        json.put("co2", energy / 1000 * co2GramsPerKwh);
        return json;
    }

    /**
     * Watts of the meter's devices at the hour of the day.
     */
    private double power(Meter meter, int hour) {
        // Watts are not measured here but summed from the seed's per-category profile for each
        // device on the meter, so a device whose category has no profile adds nothing.
        double watts = 0;
        for (Device device : meter.devices.values()) {
            double[] profile = meter.profiles.get(device.category);
            if (profile != null) {
                watts += profile[hour];
            }
        }
        return watts;
    }

    private double energy(Meter meter, long from, long to) {
        double total = 0;
        for (double energy : energyByCategory(meter, from, to).values()) {
            total += energy;
        }
        return total;
    }

    /**
     * Wh per category of the meter's devices, each device's hourly profile integrated from "from" (or
     * from when it was plugged in, if later) to "to" (not past now: the meter has not measured the
     * future).
     */
    private Map<String, Double> energyByCategory(Meter meter, long from, long to) {
        Map<String, Double> byCategory = new LinkedHashMap<>();
        for (Device device : meter.devices.values()) {
            byCategory.put(device.category, 0.0);
        }
        long end = Math.min(to, System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        long t = from;
        while (t < end) {
            calendar.setTimeInMillis(t);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long next = Math.min(calendar.getTimeInMillis() + HOUR_MS, end);
            for (Device device : meter.devices.values()) {
                double[] profile = meter.profiles.get(device.category);
                long start = Math.max(t, device.pluggedIn);
                if (profile != null && start < next) {
                    byCategory.put(device.category,
                            byCategory.get(device.category) + profile[hour] * (next - start) / HOUR_MS);
                }
            }
            t = next;
        }
        return byCategory;
    }

    private static int hourOf(long instant) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(instant);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private static Calendar startOfDay(long instant) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(instant);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static JSONObject success() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("success", true);
        return json;
    }

    private static Reply failure(int status, String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", false);
            json.put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(status, json);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
