/*
 * Launches a local Python HTTP server as a child process and drives the app's own Volley and
 * DatabaseHelper code against it from Robolectric tests. start() runs at most once per JVM,
 * guarded by a static field plus a system property, and blocks until the process prints a ready
 * line. post() calls start() itself, sends one form POST and turns the main looper through
 * idleUntil until a reply or error string arrives. sync() builds on post() to fetch the
 * install-time query batches and hand them to the database, so each test gets a filled
 * DatabaseHelper.
 */
package rk.physicsinhindi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the content server stand-in (stubs/server) once for the test run, on the port that the
 * build's setting gives, and loads the app's database from it the way the app does.
 */
public final class ContentServer {

    /**
     * Both values can be overridden through system properties. The trailing slash on the URL
     * matters because post() appends the script name directly, as in URL +
     * "synchronize_data_sw.php".
     */
    public static final String URL = System.getProperty("content.server.url", "http://127.0.0.1:18080/");
    public static final String CATEGORY = System.getProperty("category.code", "physics");
    /**
     * Per class loader, so it stays null in every Robolectric sandbox except the one that launched
     * the process.
     */
    private static Process server;

    private ContentServer() {
    }

    /**
     * Starts the server if it is not running yet; it is stopped when the test JVM exits. Robolectric loads this class
     * once per sandbox, so a JVM-wide system property tells whether another sandbox has started it already.
     */
    public static synchronized void start() {
        if (server != null || System.getProperty("content.server.running") != null) {
            return;
        }
        try {
            String port = System.getProperty("content.server.port", "18080");
            // python3 must be on the PATH, and the script path is resolved against the working
            // directory. The port is the script's only argument. Merging stderr into stdout lets
            // the single reader below see all output.
            server = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), port)
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            // readLine blocks, so start() does not return until the process prints exactly
            // "ready". Earlier lines are echoed to the test log. If the process exits first,
            // readLine yields null.
            while ((line = out.readLine()) != null && !line.equals("ready")) {
                System.out.println("content server: " + line);
            }
            if (line == null) {
                throw new IllegalStateException("content server did not start");
            }
            // Set only after "ready" was seen, so a sandbox whose launch failed leaves other
            // sandboxes free to try again.
            System.setProperty("content.server.running", "true");
            // Keeps draining the process output on a background thread so the server never stalls
            // on a full pipe. Read errors after shutdown are ignored.
            new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (Exception ignored) {
                }
            }).start();
        } catch (Exception e) {
            // Wraps I/O failures and the not-started case above into an unchecked exception, so
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (Volley delivers its replies there), for up to 15 s. */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 15000);
    }

    /** Runs the main looper until the condition holds, for up to the given milliseconds. */
    public static void idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the first idle, so a condition that already holds
        // returns at once without touching the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs everything queued on the paused main looper, where Volley's callbacks land. The
            // short sleep that follows gives the network threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** POSTs the params to a script of the server with Volley, as the app's screens do, and answers the reply. */
    public static String post(Context context, String script, final Map<String, String> params) {
        start();
        // A one-element array lets the callbacks, which may only capture effectively final values,
        // write the result. Both callbacks leave it non-null, so the wait below ends on errors
        // too. An error reply then fails JSON parsing in sync().
        final String[] reply = new String[1];
        StringRequest request = new StringRequest(Request.Method.POST, URL + script,
                response -> reply[0] = response, error -> reply[0] = "error: " + error) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };
        // Each call builds its own request queue from the given context.
        Volley.newRequestQueue(context).add(request);
        idleUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** The app's first-start sync: stores the server's address and category, then loads every content table. */
    public static DatabaseHelper sync(Context context) throws Exception {
        DatabaseHelper database = new DatabaseHelper(context);
        // Opened before the category row is written into it.
        database.openCopiedDatabase();
        database.insertCategoryList(CATEGORY, URL);
        Map<String, String> params = new HashMap<>();
        params.put("type", "sync_data");
        params.put("p_num", context.getString(R.string.p_num));
        params.put("data_type", "install");
        // Read back from the database rather than taken from CATEGORY, so the request carries
        // whatever insertCategoryList stored.
        params.put("category_code", database.getCategoryName());
        JSONObject reply = new JSONObject(post(context, "synchronize_data_sw.php", params));
        // getString throws JSONException when any of the nine keys is missing, and the method's
        // throws clause passes that on to the test.
        database.replaceAllData(reply.getString("ProjectsQueries"), reply.getString("CategoriesQueries"),
                reply.getString("QuestionsQueries"), reply.getString("OneLinearQuestionsQueries"),
                reply.getString("NotesSubjectsQueries"), reply.getString("NotesCategoriesQueries"),
                reply.getString("NotesSubCategoriesQueries"), reply.getString("PracticeTrickSubjectQueries"),
                reply.getString("PracticeTricksQueries"));
        return database;
    }
}
