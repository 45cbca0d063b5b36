/*
 * Robolectric tests that walk the notes screens from subjects to categories to a note list to a
 * single note, and check the syllabus screen, each test starting after ContentServer.sync. The
 * helpers start an activity through its full setup, read the toolbar title, lay out a RecyclerView
 * so a row can be checked and tapped, and return the intent that the tap started; that intent then
 * starts the next screen. ShadowPageWebView stands in for every WebView so that loadUrl really
 * fetches the page and fires the load callbacks, which lets the syllabus tests inspect the fetched
 * HTML and count reloads. views posts the same request the note screen sends and reads the
 * server's view count, so the test can see the note screen's own post.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registering the shadow here applies it to every WebView built in these tests, including the one
 * inside SyllabusActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotesScreensTest.ShadowPageWebView.class)
public class NotesScreensTest {

    /**
     * The application context, used to build intents and read string resources in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A WebView that GETs its page as a browser would and answers the page's title. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        /**
         * Body of the most recent loadUrl fetch, read as UTF-8; getTitle searches it.
         */
        String page;
        /**
         * Counts loadUrl calls; the pull-to-refresh test expects 2, one from the screen's first
         * load and one from the refresh.
         */
        int loads;

        @Implementation
        protected void loadUrl(String url) {
            // Counted before the fetch, so a load that fails still shows up in the count.
            loads++;
            // A fetch error becomes an AssertionError, so a broken server fails the test instead
            // of leaving an empty page.
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Fires the WebViewClient callbacks a finished load would fire, so the screen's own
            // load handling runs as it would on a device.
            performSuccessfulPageLoadClientCallbacks();
            // The parent records the URL, which is what getLastLoadedUrl returns.
            super.loadUrl(url);
        }

        @Implementation
        protected String getTitle() {
            // The non-greedy group takes the first title; without DOTALL, a title that spans lines
            // is not matched and null is returned.
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
            return title.find() ? title.group(1) : null;
        }
    }

    @Before
    public void syncFromTheServer() throws Exception {
        // Runs before each test, so every test sees content freshly synced from the server.
        ContentServer.sync(context);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives create, start, resume and visible, so views and menus exist before the test
        // touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String title(Activity activity) {
        // Reads the Toolbar's title rather than the activity title, since these screens set their
        // heading on the toolbar.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** Checks row `position` of the screen's list and taps it; answers the screen it starts. */
    private static Intent tapRow(Activity activity, int position, String name) {
        // Lets posted work run first, so the adapter holds its loaded rows before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // RecyclerView creates no view holders until it is measured and laid out; a 480 by 1600
        // box holds the first rows, and a position outside it would give a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Rows show a 1-based number, so position 1 named "Speed and Velocity" must read "2 Speed
        // and Velocity".
        assertEquals(position + 1 + " " + name, ((TextView) row.findViewById(R.id.textViewNumber)).getText() + " "
                + ((TextView) row.findViewById(R.id.textViewCategory)).getText());
        row.performClick();
        // Takes the intent off the shadow's queue; it is null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertSharesTheApp(Activity activity) {
        // Consumes the next started intent, so it must be called straight after the share action
        // and before anything else starts a screen.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=rk.physicsinhindi"));
    }

    /** Tells the server that note `id` was viewed, as the note screen does, and answers its count. */
    private int views(int id) {
        // Same fields the note screen sends; each call is itself a view post, so it raises the
        // server's count too.
        Map<String, String> params = new HashMap<>();
        params.put("type", "daily_questions");
        params.put("notes_id", String.valueOf(id));
        params.put("p_num", context.getString(R.string.p_num));
        params.put("category_code", ContentServer.CATEGORY);
        try {
            // The response is a JSON object whose views field is the count; any network or parse
            // error fails the test.
            return new JSONObject(ContentServer.post(context, "notes_view.php", params)).getInt("views");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void notesLeadFromSubjectsToANoteThatTheServerCounts() {
        Activity subjects = start(PracticeNotesSubjectsActivity.class, new Intent(context,
                PracticeNotesSubjectsActivity.class).putExtra("title", context.getString(R.string.home_notes)));
        // The title comes from the "title" extra, here the home_notes string.
        assertEquals("Notes", title(subjects));
        // The share menu item must start a send intent for the app before the list is used.
        shadowOf(subjects).clickMenuItem(R.id.action_share);
        assertSharesTheApp(subjects);

        // Each tap checks a row's label and returns the intent that starts the next screen, so the
        // chain follows the app's own extras.
        Activity categories = start(PracticeNotesCategoryActivity.class, tapRow(subjects, 0, "यांत्रिकी (Mechanics)"));
        assertEquals("यांत्रिकी (Mechanics)", title(categories));
        Activity list = start(PracticeNotesSubCategoryActivity.class, tapRow(categories, 0, "Kinematics"));
        assertEquals("Kinematics", title(list));
        // Row 1 is the second note, the one whose id the views calls below use.
        Intent open = tapRow(list, 1, "Speed and Velocity");

        // Read before the note screen opens; this call is a view post of its own.
        int before = views(2);
        Activity note = start(PracticeNotesActivity.class, open);
        assertEquals("Speed and Velocity", title(note));
        assertEquals("Speed = distance / time. Velocity = displacement / time.",
                ((TextView) note.findViewById(R.id.textViewDescription)).getText().toString().trim());
        int[] polls = {0};
        // Each poll posts a view too, so on poll k the count must be before + k + 1, the extra one
        // being the note screen's post; with before 7, the first poll expects 9.
        ContentServer.idleUntil(() -> views(2) == before + ++polls[0] + 1);

        note.findViewById(R.id.imageViewShare).performClick();
        assertSharesTheApp(note);
        // Next finishes this note and starts the following one, which the test opens itself.
        note.findViewById(R.id.imageViewNext).performClick();
        Intent next = shadowOf(note).getNextStartedActivity();
        assertTrue(note.isFinishing());
        Activity third = start(PracticeNotesActivity.class, next);
        assertEquals("गति के समीकरण", title(third));
        // Previous from the third note must lead back to the second.
        third.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals("Speed and Velocity", title(start(PracticeNotesActivity.class,
                shadowOf(third).getNextStartedActivity())));

        // Up on the category screen finishes it.
        shadowOf(categories).clickMenuItem(android.R.id.home);
        assertTrue(categories.isFinishing());
    }

    @Test
    public void aSingleNoteOpensAtOnceAndTheEndsOfACategoryDoNotStepFurther() {
        // Category 5 holds one note, so the list screen starts that note directly and finishes
        // itself.
        Activity list = start(PracticeNotesSubCategoryActivity.class, new Intent(context,
                PracticeNotesSubCategoryActivity.class).putExtra("categoryId", 5).putExtra("categoryTitle", "Magnetic Effects"));
        assertTrue(list.isFinishing());
        Activity single = start(PracticeNotesActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Magnetic Field of a Wire", title(single));
        // With a single note, neither step button is enabled.
        assertFalse(single.findViewById(R.id.imageViewPrevious).isEnabled());
        assertFalse(single.findViewById(R.id.imageViewNext).isEnabled());

        // Without categoryStart the first note of category 1 opens; categoryStart 2 below opens
        // its last one.
        Intent first = new Intent(context, PracticeNotesActivity.class).putExtra("categoryId", 1);
        Activity firstNote = start(PracticeNotesActivity.class, first);
        assertFalse(firstNote.findViewById(R.id.imageViewPrevious).isEnabled());
        // performClick runs the listener even on a disabled view, so these taps check that the
        // screen itself refuses to step past either end.
        firstNote.findViewById(R.id.imageViewPrevious).performClick();
        // Copying the intent keeps categoryId and adds only the start position.
        Activity lastNote = start(PracticeNotesActivity.class, new Intent(first).putExtra("categoryStart", 2));
        assertFalse(lastNote.findViewById(R.id.imageViewNext).isEnabled());
        lastNote.findViewById(R.id.imageViewNext).performClick();
        assertNull(shadowOf(firstNote).getNextStartedActivity());
        assertNull(shadowOf(lastNote).getNextStartedActivity());
        // A refused step must also leave both screens open.
        assertFalse(firstNote.isFinishing() || lastNote.isFinishing());
    }

    @Test
    public void aNoteScreenStopsItsRequestThreadsWhenItCloses() {
        // Counts dispatcher threads alive before the note screen exists, so threads from other
        // queues are not charged to it.
        long before = dispatchers();
        ActivityController<PracticeNotesActivity> note = Robolectric.buildActivity(PracticeNotesActivity.class,
                new Intent(context, PracticeNotesActivity.class).putExtra("categoryId", 1)).setup();
        // The note screen's request queue starts dispatcher threads of its own.
        assertTrue(dispatchers() > before);

        // Destroy must stop them; they end on their own threads, so the check polls instead of
        // asserting once.
        note.pause().stop().destroy();
        ContentServer.idleUntil(() -> dispatchers() == before);
    }

    /** The live network threads of Volley's request queues. */
    private static long dispatchers() {
        // Scans every live thread in the process and counts those that are Volley
        // NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void syllabusShowsTheServersPageAndReloadsOnPull() throws Exception {
        Activity activity = start(SyllabusActivity.class, new Intent(context, SyllabusActivity.class));
        WebView webView = activity.findViewById(R.id.webView);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        ShadowPageWebView page = Shadow.extract(webView);
        // The screen loads syllabus.php under the server base URL.
        assertEquals(ContentServer.URL + "syllabus.php", page.getLastLoadedUrl());
        // The shadow fetched the real page, so its body can be checked for content.
        assertTrue(page.page.contains("Unit 2: Kinematics"));
        // Lets the posted load callbacks finish before checking that the WebView shows and the
        // spinner has stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(refresh.isRefreshing());

        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh must load the page again: one initial load plus one reload.
        assertEquals(2, page.loads);
    }

    @Test
    public void syllabusOfflineSaysSoAndStopsTheSpinner() {
        // A null active network makes the screen treat the device as offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity activity = start(SyllabusActivity.class, new Intent(context, SyllabusActivity.class));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh)).isRefreshing());
        // Offline, the screen must load no URL at all.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
