// Stand-in for the app's backend, which these machines cannot reach: a small HTTP server on the
// loopback address that answers the SDK's calls from stubs/backend-data.json.
package stubbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Routes under /api: users/sign_in, users/sign_out, teams, teams/{id}, cars, cars/{id},
 * cars/{id}/availability_slots, parkings, vehicle_categories, car_features, bookings (the user's
 * bookings that have not ended), app_user_notifications, discovery/pois and places (the search
 * behind the Places stand-in). Sign-out needs no valid session: it ends the one it names, if any. Lists take Graphiti parameters: fields[type], extra_fields[type],
 * filter[name] and filter[resource][name], sort (distance from filter[center_position]),
 * page[size], page[number] and stats[total]=count.
 */
public final class StubBackend {
    private static final ObjectMapper JSON = new ObjectMapper();
    /** Attributes returned only when extra_fields asks for them, per type. */
    private static final Map<String, Set<String>> EXTRA_FIELDS = Map.of(
            "cars", Set.of("car_model_name", "location", "location_details", "distance", "available", "next_available_slot", "pricing"),
            "teams", Set.of("flags"),
            "parkings", Set.of("locatable_cars_count"),
            "pois", Set.of("offers"));
    /** Stored attributes that are never sent. */
    private static final Set<String> INTERNAL = Set.of("password", "team_ids", "team_id", "user_id", "bookings", "scopes",
            "max_distance", "car_feature_ids");

    private final JsonNode mData;
    private final Map<String, JsonNode> mSessions = new ConcurrentHashMap<>();
    private HttpServer mServer;

    public StubBackend(Path dataFile) throws IOException {
        mData = JSON.readTree(dataFile.toFile());
    }

    /** Starts on 127.0.0.1 at the port given, or a free one for 0; returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend-data.json");
        StubBackend backend = new StubBackend(data);
        backend.start(port);
        System.out.println("Stub backend at " + backend.baseUrl());
    }

    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode body;
        try {
            body = route(exchange);
        } catch (HttpError e) {
            status = e.status;
            body = JSON.createObjectNode().put("error_message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = JSON.createObjectNode().put("error_message", String.valueOf(e.getMessage()));
        }
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonNode route(HttpExchange exchange) throws HttpError, IOException {
        String method = exchange.getRequestMethod();
        List<String> path = Arrays.asList(exchange.getRequestURI().getPath().substring("/api/".length()).split("/"));
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        boolean byId = path.size() >= 2 && (path.get(0).equals("teams") || path.get(0).equals("cars"));
        String route = method + " " + (byId ? path.get(0) + "/{id}" + (path.size() > 2 ? "/" + path.get(2) : "") : String.join("/", path));

        if (route.equals("POST users/sign_in")) {
            return signIn(JSON.readTree(exchange.getRequestBody()));
        }
        if (route.equals("GET places")) {
            return places(query.getOrDefault("query", ""));
        }
        if (route.equals("GET discovery/pois")) {
            return list("pois", iterable(mData.get("pois")), query, (name, value) -> commonFilter("pois", name, value), null);
        }
        if (route.equals("DELETE users/sign_out")) {
            mSessions.remove(token(exchange));
            return JSON.createObjectNode();
        }
        JsonNode user = authenticate(exchange);
        if (route.equals("GET app_user_notifications")) {
            return list("app_user_notifications", select(mData.get("app_user_notifications"), n -> n.get("user_id").equals(user.get("id"))),
                    query, (name, value) -> commonFilter("app_user_notifications", name, value), null);
        }
        if (route.equals("GET bookings")) {
            return list("bookings", currentBookings(user), query, (name, value) -> item -> true, null);
        }
        List<JsonNode> teams = teamsOf(user);
        if (route.equals("GET teams")) {
            return list("teams", teams, query, (name, value) -> t -> !name.equals("id") || ids(value).contains(t.get("id").asInt()), null);
        }
        if (route.equals("GET teams/{id}")) {
            return fields("teams", find(teams, path.get(1)), query);
        }
        JsonNode team = requestTeam(exchange, teams);
        exchange.getResponseHeaders().set("X-Team-Etag", team.get("etag").asText());
        List<JsonNode> cars = select(mData.get("cars"), c -> c.get("team_id").equals(team.get("id")));
        switch (route) {
            case "GET cars":
                return list("cars", cars, query, (name, value) -> commonFilter("cars", name, value), CarScope.of(query, ""));
            case "GET cars/{id}":
                return car(find(cars, path.get(1)), query);
            case "GET cars/{id}/availability_slots":
                return list("availability_slots", availabilitySlots(find(cars, path.get(1)), query), query, (name, value) -> item -> true, null);
            case "GET vehicle_categories":
            case "GET car_features": {
                String type = path.get(0);
                return list(type, select(mData.get(type), item -> item.get("team_id").equals(team.get("id"))), query, (name, value) -> commonFilter(type, name, value), null);
            }
            case "GET parkings": {
                List<JsonNode> parkings = select(mData.get("parkings"), p -> p.get("team_id").equals(team.get("id")));
                return list("parkings", parkings, query, (name, value) -> commonFilter("parkings", name, value), CarScope.of(query, "[cars]"), cars);
            }
            default:
                throw new HttpError(404, "No route " + route);
        }
    }

    // Sign-in and the session

    private JsonNode signIn(JsonNode credentials) throws HttpError {
        for (JsonNode user : iterable(mData.get("users"))) {
            if (user.get("email").asText().equalsIgnoreCase(credentials.path("email").asText())
                    && user.get("password").asText().equals(credentials.path("password").asText())) {
                String token = UUID.randomUUID().toString();
                mSessions.put(token, user);
                ObjectNode response = JSON.createObjectNode();
                response.put("jwt", token);
                response.set("current_user", strip(user));
                ArrayNode teams = response.putArray("available_teams");
                teamsOf(user).forEach(t -> teams.add(strip(t)));
                return response;
            }
        }
        throw new HttpError(401, "Invalid email or password");
    }

    private List<JsonNode> teamsOf(JsonNode user) {
        return select(mData.get("teams"), t -> contains(user.get("team_ids"), t.get("id").asInt()));
    }

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring("Bearer ".length()) : "";
    }

    private JsonNode authenticate(HttpExchange exchange) throws HttpError {
        JsonNode user = mSessions.get(token(exchange));
        if (user == null) {
            throw new HttpError(401, "Not signed in");
        }
        return user;
    }

    /** The team named in X-Team-Id, which must be one of the user's; else the user's first. */
    private static JsonNode requestTeam(HttpExchange exchange, List<JsonNode> teams) throws HttpError {
        String teamId = exchange.getRequestHeaders().getFirst("X-Team-Id");
        if (teamId == null) {
            if (teams.isEmpty()) throw new HttpError(403, "No team");
            return teams.get(0);
        }
        return find(teams, teamId);
    }

    // Lists

    private interface FilterFactory {
        Predicate<JsonNode> filter(String name, String value) throws HttpError;
    }

    private JsonNode list(String type, List<JsonNode> items, Map<String, String> query, FilterFactory filters,
                          CarScope scope) throws HttpError {
        return list(type, items, query, filters, scope, null);
    }

    private JsonNode list(String type, List<JsonNode> items, Map<String, String> query, FilterFactory filters,
                          CarScope scope, List<JsonNode> cars) throws HttpError {
        List<JsonNode> result = new ArrayList<>(items);
        for (Map.Entry<String, String> param : query.entrySet()) {
            String key = param.getKey();
            // Only a plain filter[name] is applied; an operator form such as filter[name][eq],
            // which Graphiti accepts, is skipped without an error here.
            if (key.startsWith("filter[") && key.indexOf(']') == key.length() - 1) {
                result.removeIf(filters.filter(key.substring(7, key.length() - 1), param.getValue()).negate());
            }
        }
        if (scope != null && "true".equals(query.get("filter[available]"))) {
            result.removeIf(car -> !scope.available(car));
        } else if (scope != null && "false".equals(query.get("filter[available]"))) {
            result.removeIf(scope::available);
        }
        JsonNode center = query.containsKey("filter[center_position]") ? parse(query.get("filter[center_position]")) : null;
        String sort = query.getOrDefault("sort", "id");
        // Only distance can be sorted on, and only with filter[center_position]; any other sort
        // falls back to id order, while Graphiti sorts by the named attribute and accepts several
        // comma-separated ones.
        Comparator<JsonNode> order = sort.endsWith("distance") && center != null
                ? Comparator.comparingDouble(item -> distance(center, position(item)))
                : Comparator.comparingInt(item -> item.get("id").asInt());
        result.sort(sort.startsWith("-") ? order.reversed() : order);

        int size = Integer.parseInt(query.getOrDefault("page[size]", "20"));
        int number = Integer.parseInt(query.getOrDefault("page[number]", "1"));
        ObjectNode response = JSON.createObjectNode();
        ArrayNode data = response.putArray("data");
        result.stream().skip((long) (number - 1) * size).limit(size).forEach(item -> {
            ObjectNode computed = item.deepCopy();
            if (center != null && position(item) != null) {
                computed.put("distance", Math.round(distance(center, position(item))));
            }
            if (scope != null && type.equals("cars")) {
                computed.put("available", scope.available(item));
                withParking((ObjectNode) computed.get("location_details"));
            }
            if (type.equals("parkings") && cars != null) {
                computed.put("locatable_cars_count", cars.stream().filter(car -> car.at("/location_details/parking_id").equals(item.get("id"))
                        && scope.matches(car) && scope.available(car)).count());
            }
            data.add(fields(type, computed, query));
        });
        if ("count".equals(query.get("stats[total]"))) {
            response.putObject("stats").putObject("total").put("count", result.size());
        }
        return response;
    }

    /** The attributes fields[type] names plus those extra_fields[type] asks for. */
    private static JsonNode fields(String type, JsonNode item, Map<String, String> query) {
        Set<String> wanted = query.containsKey("fields[" + type + "]") ? new HashSet<>(split(query.get("fields[" + type + "]"))) : null;
        Set<String> extra = new HashSet<>(split(query.getOrDefault("extra_fields[" + type + "]", "")));
        ObjectNode out = JSON.createObjectNode();
        item.fields().forEachRemaining(field -> {
            String name = field.getKey();
            boolean isExtra = EXTRA_FIELDS.getOrDefault(type, Set.of()).contains(name);
            if (!INTERNAL.contains(name) && (name.equals("id") || extra.contains(name)
                    || (!isExtra && (wanted == null || wanted.contains(name))))) {
                out.set(name, field.getValue());
            }
        });
        return out;
    }

    /** Filters every list shares; the car scope filters act in CarScope. */
    private Predicate<JsonNode> commonFilter(String type, String name, String value) throws HttpError {
        switch (name) {
            case "id":
                return item -> ids(value).contains(item.get("id").asInt());
            case "parking_id":
                return item -> ids(value).contains(item.at("/location_details/parking_id").asInt());
            case "bounding_box": {
                JsonNode box = parse(value);
                return item -> {
                    JsonNode p = position(item);
                    return p != null && p.get("lat").asDouble() <= box.get("ne_lat").asDouble()
                            && p.get("lat").asDouble() >= box.get("sw_lat").asDouble()
                            && p.get("lng").asDouble() <= box.get("ne_lng").asDouble()
                            && p.get("lng").asDouble() >= box.get("sw_lng").asDouble();
                };
            }
            case "is_private":
            case "planned_distance":
            case "vehicle_category_id":
            case "car_feature_id":
                if (type.equals("cars")) {
                    return car -> new CarScope(Map.of(name, value)).matches(car);
                }
                break;
            case "from":
            case "until":
            case "available":
            case "center_position":
                return item -> true;
        }
        throw new HttpError(400, "Unknown filter " + name + " for " + type);
    }

    // Cars

    /** The scope, range and car filters of a request; the range is the next hour unless named. */
    private static final class CarScope {
        final Map<String, String> filters;
        final OffsetDateTime from;
        final OffsetDateTime until;

        CarScope(Map<String, String> filters) {
            this.filters = filters;
            from = filters.containsKey("from") ? OffsetDateTime.parse(filters.get("from")) : OffsetDateTime.now(ZoneOffset.UTC);
            until = filters.containsKey("until") ? OffsetDateTime.parse(filters.get("until")) : from.plusHours(1);
        }

        /** The filters under a prefix such as "[cars]": filter[cars][from] is "from". */
        static CarScope of(Map<String, String> query, String prefix) {
            Map<String, String> filters = new HashMap<>();
            query.forEach((key, value) -> {
                if (key.startsWith("filter" + prefix + "[")) filters.put(key.substring(("filter" + prefix).length() + 1, key.length() - 1), value);
            });
            return new CarScope(filters);
        }

        boolean matches(JsonNode car) {
            String isPrivate = filters.get("is_private");
            if (isPrivate != null && !contains(car.get("scopes"), Boolean.parseBoolean(isPrivate) ? "private" : "commercial")) {
                return false;
            }
            String distance = filters.get("planned_distance");
            if (distance != null && car.get("max_distance").asInt() < Integer.parseInt(distance)) {
                return false;
            }
            String categories = filters.get("vehicle_category_id");
            if (categories != null && !ids(categories).contains(car.get("vehicle_category_id").asInt())) {
                return false;
            }
            String features = filters.get("car_feature_id");
            return features == null || ids(features).stream().allMatch(f -> contains(car.get("car_feature_ids"), f));
        }

        boolean available(JsonNode car) {
            for (OffsetDateTime[] booked : bookedSpans(car)) {
                if (booked[0].isBefore(until) && booked[1].isAfter(from)) {
                    return false;
                }
            }
            return true;
        }

        /** The first free span from the start of the range that is as long as the range. */
        ObjectNode nextAvailableSlot(JsonNode car) {
            Duration length = Duration.between(from, until);
            OffsetDateTime start = from;
            OffsetDateTime end = null;
            for (OffsetDateTime[] booked : bookedSpans(car)) {
                OffsetDateTime bookedFrom = booked[0];
                OffsetDateTime bookedUntil = booked[1];
                if (!bookedUntil.isAfter(start)) continue;
                if (bookedFrom.isBefore(start.plus(length))) {
                    start = bookedUntil;
                } else {
                    end = bookedFrom;
                    break;
                }
            }
            ObjectNode slot = JSON.createObjectNode().put("from", start.toString());
            return end != null ? slot.put("until", end.toString()) : slot.putNull("until");
        }
    }

    private JsonNode car(JsonNode car, Map<String, String> query) throws HttpError {
        CarScope scope = new CarScope(query);
        if (!scope.matches(car)) {
            throw new HttpError(404, "Car " + car.get("id") + " is not offered for this scope");
        }
        boolean available = scope.available(car);
        if (!available && !"true".equals(query.get("include_unavailable_cars"))) {
            throw new HttpError(404, "Car " + car.get("id") + " is not available");
        }
        ObjectNode out = (ObjectNode) strip(car);
        out.put("available", available);
        if ("true".equals(query.get("include_next_available_slot"))) {
            out.set("next_available_slot", scope.nextAvailableSlot(car));
        }
        return out;
    }

    /** A vehicle's location details gain its parking's name, centre and radius. */
    private void withParking(ObjectNode details) {
        if (details == null || !details.hasNonNull("parking_id")) return;
        for (JsonNode parking : iterable(mData.get("parkings"))) {
            if (parking.get("id").equals(details.get("parking_id"))) {
                details.set("name", parking.get("name"));
                details.put("center_lat", parking.at("/center/lat").asDouble());
                details.put("center_lng", parking.at("/center/lng").asDouble());
                details.set("radius", parking.get("radius"));
            }
        }
    }

    /** The user's bookings that end after now, with their car. */
    private List<JsonNode> currentBookings(JsonNode user) {
        List<JsonNode> bookings = new ArrayList<>();
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        for (JsonNode car : iterable(mData.get("cars"))) {
            for (JsonNode booking : iterable(car.get("bookings"))) {
                if (booking.get("user_id").equals(user.get("id")) && OffsetDateTime.parse(booking.get("until").asText()).isAfter(now)) {
                    bookings.add(JSON.createObjectNode().put("id", booking.get("id").asInt()).put("car_id", car.get("id").asInt())
                            .put("car_label", car.get("label").asText()).put("from", booking.get("from").asText()).put("until", booking.get("until").asText()));
                }
            }
        }
        return bookings;
    }

    /** Parkings and points of interest whose name or town holds the text, as {name, lat, lng}. */
    private JsonNode places(String text) {
        ObjectNode response = JSON.createObjectNode();
        ArrayNode data = response.putArray("data");
        Set<String> names = new HashSet<>();
        List<JsonNode> candidates = iterable(mData.get("parkings"));
        candidates.addAll(iterable(mData.get("pois")));
        for (JsonNode item : candidates) {
            String name = item.get("name").asText() + (item.has("town") ? ", " + item.get("town").asText() : "");
            if (!text.isBlank() && name.toLowerCase().contains(text.toLowerCase().trim()) && names.add(name)) {
                data.addObject().put("name", name).put("lat", position(item).get("lat").asDouble()).put("lng", position(item).get("lng").asDouble());
            }
        }
        return response;
    }

    /**
     * The car's calendar from filter[from] (default now) for two weeks: booked spans from its
     * bookings and the free gaps between them; none when it is not offered for filter[is_private].
     */
    private static List<JsonNode> availabilitySlots(JsonNode car, Map<String, String> query) {
        List<JsonNode> slots = new ArrayList<>();
        String isPrivate = query.get("filter[is_private]");
        if (isPrivate != null && !new CarScope(Map.of("is_private", isPrivate)).matches(car)) {
            return slots;
        }
        OffsetDateTime cursor = query.containsKey("filter[from]") ? OffsetDateTime.parse(query.get("filter[from]"))
                : OffsetDateTime.now(ZoneOffset.UTC).withSecond(0).withNano(0);
        OffsetDateTime end = cursor.plusDays(14);
        for (OffsetDateTime[] booked : bookedSpans(car)) {
            OffsetDateTime bookedFrom = booked[0];
            OffsetDateTime bookedUntil = booked[1];
            if (!bookedUntil.isAfter(cursor) || !bookedFrom.isBefore(end)) continue;
            if (bookedFrom.isAfter(cursor)) slots.add(slot(slots.size() + 1, true, cursor, bookedFrom));
            OffsetDateTime bookedEnd = bookedUntil.isBefore(end) ? bookedUntil : end;
            slots.add(slot(slots.size() + 1, false, bookedFrom.isAfter(cursor) ? bookedFrom : cursor, bookedEnd));
            cursor = bookedEnd;
        }
        if (cursor.isBefore(end)) slots.add(slot(slots.size() + 1, true, cursor, end));
        return slots;
    }

    /** The car's bookings as {from, until}, in the order they start. */
    private static List<OffsetDateTime[]> bookedSpans(JsonNode car) {
        List<OffsetDateTime[]> spans = new ArrayList<>();
        for (JsonNode booking : iterable(car.get("bookings"))) {
            spans.add(new OffsetDateTime[] {OffsetDateTime.parse(booking.get("from").asText()), OffsetDateTime.parse(booking.get("until").asText())});
        }
        spans.sort(Comparator.comparing(span -> span[0]));
        return spans;
    }

    private static JsonNode slot(int id, boolean available, OffsetDateTime from, OffsetDateTime until) {
        return JSON.createObjectNode().put("id", id).put("available", available).put("from", from.toString()).put("until", until.toString());
    }

    // Helpers

    private static JsonNode position(JsonNode item) {
        for (String name : new String[]{"location", "center", "position"}) {
            if (item.hasNonNull(name)) return item.get(name);
        }
        return null;
    }

    /** Metres between two {lat, lng} points on the earth. */
    private static double distance(JsonNode a, JsonNode b) {
        if (b == null) return Double.MAX_VALUE;
        double lat1 = Math.toRadians(a.get("lat").asDouble()), lat2 = Math.toRadians(b.get("lat").asDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.get("lng").asDouble() - a.get("lng").asDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JsonNode find(List<JsonNode> items, String id) throws HttpError {
        for (JsonNode item : items) {
            if (item.get("id").asText().equals(id)) return item;
        }
        throw new HttpError(404, "Not found: " + id);
    }

    private static List<JsonNode> select(JsonNode array, Predicate<JsonNode> predicate) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode item : iterable(array)) {
            if (predicate.test(item)) out.add(item);
        }
        return out;
    }

    private static List<JsonNode> iterable(JsonNode array) {
        List<JsonNode> out = new ArrayList<>();
        if (array != null) array.forEach(out::add);
        return out;
    }

    private static boolean contains(JsonNode array, Object value) {
        for (JsonNode item : iterable(array)) {
            if (item.asText().equals(String.valueOf(value))) return true;
        }
        return false;
    }

    private static JsonNode strip(JsonNode item) {
        ObjectNode out = item.deepCopy();
        out.remove(INTERNAL);
        return out;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String part : list.split(",")) {
            if (!part.isEmpty()) out.add(part.trim());
        }
        return out;
    }

    private static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<>();
        split(list).forEach(id -> out.add(Integer.parseInt(id)));
        return out;
    }

    private static JsonNode parse(String json) {
        try {
            return JSON.readTree(json);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not JSON: " + json);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
