/*
 * Stand-in for the Bmob backend SDK (cn.bmob.v3), the game's server, which no registry serves.
 * The tables (question bank, online config, orders, app versions) are held here, keyed by class
 * name and loaded from the JSON file that the system property "bmob.data" names: an object with an
 * array of rows for each table. A file address that is not absolute ({"url": "stills/1.png"})
 * is taken from the folder of that file. Queries run on these rows; results reach the listeners
 * on the main thread, later, as with the real SDK.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class Bmob {

    public static final String DATA_PROPERTY = "bmob.data";

    static final Gson GSON = new Gson();
    private static final Map<String, List<JsonObject>> sTables = new HashMap<>();
    private static Context sContext;
    private static Handler sHandler;
    private static int sNextId;

    /**
     * The applicationId is ignored here, whereas the real SDK uses it to reach the app's own
     * tables on the server.
     */
    public static synchronized void initialize(Context context, String applicationId) {
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
        sTables.clear();
        String path = System.getProperty(DATA_PROPERTY);
        if (path == null) {
            return;
        }
        File file = new File(path);
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            for (Entry<String, JsonElement> table : data.entrySet()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    rows.add(resolveFiles(row.getAsJsonObject(), file.getAbsoluteFile().getParentFile()));
                }
                sTables.put(table.getKey(), rows);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    private static JsonObject resolveFiles(JsonObject row, File folder) {
        for (Entry<String, JsonElement> field : row.entrySet()) {
            if (field.getValue().isJsonObject() && field.getValue().getAsJsonObject().has("url")) {
                JsonObject bmobFile = field.getValue().getAsJsonObject();
                String url = bmobFile.get("url").getAsString();
                if (!url.contains("://")) {
                    bmobFile.addProperty("url", new File(folder, url).toURI().toString());
                }
            }
        }
        return row;
    }

    static Context getContext() {
        return sContext;
    }

    /**
     * The rows of a table, or null when the server has no such table.
     */
    static synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = sTables.get(name);
        return rows == null ? null : new ArrayList<>(rows);
    }

    static synchronized JsonObject insert(String table, JsonObject row) {
        String now = now();
        row.addProperty("objectId", String.format(Locale.US, "%010x", ++sNextId + System.nanoTime()));
        row.addProperty("createdAt", now);
        row.addProperty("updatedAt", now);
        List<JsonObject> rows = sTables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            sTables.put(table, rows);
        }
        rows.add(row);
        return row;
    }

    static synchronized boolean update(String table, String objectId, JsonObject fields) {
        List<JsonObject> rows = sTables.get(table);
        if (rows != null) {
            for (JsonObject row : rows) {
                if (row.has("objectId") && row.get("objectId").getAsString().equals(objectId)) {
                    for (Entry<String, JsonElement> field : fields.entrySet()) {
                        row.add(field.getKey(), field.getValue());
                    }
                    row.addProperty("updatedAt", now());
                    return true;
                }
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }
}
