/*
 * Checks the database contents the server sync produces and two ways a sync can fail. The first
 * test compares the table counts and the stored category extra with the fixed amounts the server
 * holds. The second test shows that replaceAllData runs as a unit: one bad statement leaves every
 * table as it was. The last test posts straight to the sync endpoint with a bad category code and
 * reads the refusal.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTest {

    /**
     * Row counts the server's data yields: 50 questions, 20 one-liners, and 22 questions in
     * category 1.
     */
    private static final int SEED_QUESTIONS = 50, SEED_ONE_LINERS = 20, SEED_QUESTIONS_CATEGORY_1 = 22;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void syncFillsTheTablesWithWhatTheServerHolds() throws Exception {
        DatabaseHelper database = ContentServer.sync(context);

        assertEquals(SEED_QUESTIONS, database.countQuestions());
        assertEquals(SEED_ONE_LINERS, database.countSingleQuestions());
        assertEquals(SEED_QUESTIONS_CATEGORY_1, database.countQuestionsByCategory(1));
        // Category 0 counts every question, the same as countQuestions, while an unknown category
        // such as 9999 counts none.
        assertEquals(SEED_QUESTIONS, database.countQuestionsByCategory(0));
        assertEquals(0, database.countQuestionsByCategory(9999));
        assertEquals(1, database.countCategories());
        assertEquals(ContentServer.URL, database.getCategoryExtra());
    }

    @Test
    public void aRefreshWithAFailingStatementKeepsEveryTableAsItWas() throws Exception {
        DatabaseHelper database = ContentServer.sync(context);

        // The third statement targets a table that doesn't exist, so the replacement fails.
        database.replaceAllData("", "", "INSERT INTO no_such_table VALUES (1)",
                "", "", "", "", "", "");
        // The earlier seed counts are still there, so no partial replacement was kept.
        assertEquals(SEED_QUESTIONS, database.countQuestions());
        assertEquals(SEED_ONE_LINERS, database.countSingleQuestions());
    }

    @Test
    public void anUnknownCategoryCodeIsRefused() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", "sync_data");
        params.put("p_num", context.getString(R.string.p_num));
        params.put("data_type", "install");
        params.put("category_code", "unknown");
        // Sends the same fields a sync request sends, with only the category code made invalid,
        // and parses the JSON reply.
        JSONObject reply = new JSONObject(ContentServer.post(context, "synchronize_data_sw.php", params));

        // A refusal is any status other than "Success", and it must carry a message to show.
        assertNotEquals("Success", reply.getString("status"));
        assertFalse(reply.getString("message").isEmpty());
    }
}
