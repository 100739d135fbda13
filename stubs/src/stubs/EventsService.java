/*
 * Stand-in for the events service (SERVERS.md section 4), on all four events hosts. It serves
 * stubs/data/eventsservice/events.json as the app's Conn reads it: the active programs (full, or
 * "reduced" without images), the categories, the cities, and the update check, which compares the
 * client's "since" time with the data file's modification time. The data has one language, served
 * for every asked one. Instance dates in the file are day offsets from the day of the request;
 * allDay instances run from 00:00 of day to 23:59:59 of endDay.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

public class EventsService implements Handler {

    private final File data = new File(StubServer.dataDir("eventsservice"), "events.json");

    @Override
    public StubServer.Reply handle(StubServer.Request r) throws Exception {
        if (isEmpty(r.params.get("group_id")) || isEmpty(r.params.get("api_key"))) {
            return new StubServer.Reply(401, "text/plain", "group_id and api_key are required".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        if (r.path.endsWith("/programs/all-active")) {
            for (JsonElement e : all.getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                if ("1".equals(r.params.get("reduced"))) {
                    event.remove("images");
                }
                JsonArray instances = new JsonArray();
                for (JsonElement i : event.getAsJsonArray("instances")) {
                    instances.add(dated(i.getAsJsonObject()));
                }
                event.add("instances", instances);
            }
            return StubServer.Reply.json(all.get("events").toString());
        }
        if (r.path.endsWith("/programs/categories")) {
            return StubServer.Reply.json(all.get("categories").toString());
        }
        if (r.path.endsWith("/cities")) {
            return StubServer.Reply.json(all.get("cities").toString());
        }
        if (r.path.endsWith("/programs/updated")) {
            long since = Long.parseLong(r.params.containsKey("since") ? r.params.get("since") : "0");
            JsonObject answer = new JsonObject();
            answer.addProperty("updated", since < data.lastModified());
            answer.addProperty("modified", data.lastModified());
            return StubServer.Reply.json(answer.toString());
        }
        return new StubServer.Reply(404, "text/plain", ("unknown path " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    /** An instance with its day offset and local times turned into start and end in ms. */
    private static JsonObject dated(JsonObject i) {
        LocalDate day = LocalDate.now().plusDays(i.get("day").getAsInt());
        LocalDate endDay = i.has("endDay") ? LocalDate.now().plusDays(i.get("endDay").getAsInt()) : day;
        boolean allDay = i.has("allDay") && i.get("allDay").getAsInt() == 1;
        LocalTime start = allDay ? LocalTime.MIDNIGHT : LocalTime.parse(i.get("start").getAsString());
        LocalTime end = allDay ? LocalTime.of(23, 59, 59) : LocalTime.parse(i.get("end").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("eventInstanceId", i.get("eventInstanceId").getAsInt());
        out.addProperty("start", millis(LocalDateTime.of(day, start)));
        out.addProperty("end", millis(LocalDateTime.of(endDay, end)));
        out.addProperty("allDay", allDay ? 1 : 0);
        return out;
    }

    private static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
