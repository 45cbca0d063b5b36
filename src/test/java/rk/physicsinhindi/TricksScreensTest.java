/*
 * Checks the tricks screens: the subject list, a subject's tricks and a single trick's view,
 * together with favourites, copy and share. Every test begins from content synced by
 * ContentServer.sync, and keeps that database for direct checks. Screens are chained the way a
 * user taps through them: open clicks a row, checks which activity was started and builds it from
 * that same intent, and rows reads the labels of the visible list rows. When a test changes
 * favourites while a list screen is behind another screen, it stops and restarts that list's
 * controller and then reads the list again.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TricksScreensTest {

    /**
     * This subject label shows up both as a subject row and as the title of a trick screen.
     */
    private static final String OPTICS = "प्रकाश (Optics)";

    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper database;

    @Before
    public void syncContent() throws Exception {
        // Runs before every test, so each one starts from synced content and has its own database
        // handle.
        database = ContentServer.sync(context);
    }

    /** Starts the subject list the way MainActivity.openPendingPage does for "Home_Tricks". */
    private ActivityController<PracticeTrickSubjectActivity> subjects(String title, String pageType) {
        // title sets the screen's title, and page_type picks the list: "category" lists all
        // subjects, "favourite" only those with saved tricks.
        Intent intent = new Intent(context, PracticeTrickSubjectActivity.class)
                .putExtra("title", title).putExtra("page_type", pageType);
        return Robolectric.buildActivity(PracticeTrickSubjectActivity.class, intent).setup();
    }

    private static List<String> rows(Activity activity) {
        // Idles 100 ms so the adapter's rows get laid out; only attached children are read, so
        // rows off screen are not counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewCategory)).getText().toString());
        }
        return names;
    }

    /** Taps a row and answers the screen that it starts. */
    private static <T extends Activity> ActivityController<T> open(Activity activity, int row, Class<T> next) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The row index counts attached RecyclerView children, so the row must be laid out and
        // visible before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(row).findViewById(R.id.layoutCategory).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup();
    }

    private PracticeTrickViewActivity openColoursTrick() {
        // Opens the second subject and then its first trick, the one with id 4 in the later
        // checks.
        Activity list = subjects(context.getString(R.string.home_tricks), "category").get();
        Activity tricks = open(list, 1, PracticeTrickActivity.class).get();
        return open(tricks, 0, PracticeTrickViewActivity.class).get();
    }

    /**
     * Posts to trick_view.php itself and returns the "views" count from the JSON reply, so each
     * call also adds one view.
     */
    private int viewsCountedFor(int trickId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("trick_id", String.valueOf(trickId));
        params.put("category_code", ContentServer.CATEGORY);
        return new JSONObject(ContentServer.post(context, "trick_view.php", params)).getInt("views");
    }

    private static int iconOf(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource behind the icon, which tells the empty
        // heart from the filled one.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void browsingShowsSubjectsTheirTricksAndATrickAndReportsTheView() throws Exception {
        Activity list = subjects(context.getString(R.string.home_tricks), "category").get();
        assertEquals("[मात्रक एवं विमाएँ (Units), " + OPTICS + "]", rows(list).toString());
        Activity tricks = open(list, 1, PracticeTrickActivity.class).get();
        assertEquals("[Colours of the spectrum, Mirror and lens formula]", rows(tricks).toString());

        Activity trick = open(tricks, 0, PracticeTrickViewActivity.class).get();
        assertEquals(OPTICS, trick.getTitle().toString());
        assertEquals("Colours of the spectrum", text(trick, R.id.textViewTrickTitle));
        assertEquals("Tricks:- VIBGYOR", text(trick, R.id.textViewTrickHint));
        assertEquals("Violet, Indigo, Blue, Green, Yellow, Orange, Red", text(trick, R.id.textViewTrickDesc));

        // Each poll adds a view of its own. Example: if the screen's report has not arrived, the
        // first poll returns 1 and ++posts is 1, so polling goes on; once the report has arrived,
        // views is one more than posts, and the assertion posts + 1 == views holds; polling stops
        // after 25 tries.
        int posts = 0, views;
        do { // the screen's report travels on its own queue: count until it has arrived
            Thread.sleep(200);
            views = viewsCountedFor(4);
        } while (views == ++posts && posts < 25);
        assertEquals("the screen's report and the test's", posts + 1, views);
    }

    @Test
    public void theHeartSavesAndUnsavesATrickAndFavouritesListThem() {
        PracticeTrickViewActivity trick = openColoursTrick();
        // Trick 4 is not saved yet, so the heart starts out empty.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, iconOf(trick, R.id.imageViewBookmark));
        trick.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Added to Favourite List", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_white_24dp, iconOf(trick, R.id.imageViewBookmark));
        assertTrue(database.isTrickSaved(4));
        assertTrue(trick.findViewById(R.id.imageViewBookmark).getAnimation() != null);
        // Trick 5 is saved directly, so the favourite list holds two tricks under the same
        // subject.
        database.saveMyTrick("5");

        Activity list = subjects(context.getString(R.string.home_tricks), "category").get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_practice_trick));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("favourite", intent.getStringExtra("page_type"));
        Activity favourites = Robolectric.buildActivity(PracticeTrickSubjectActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.home_favourite_tricks), favourites.getTitle().toString());
        assertEquals("[" + OPTICS + "]", rows(favourites).toString());

        // The controller is kept so this list can be stopped and restarted around the unsave.
        ActivityController<PracticeTrickActivity> saved = open(favourites, 0, PracticeTrickActivity.class);
        assertEquals("[Colours of the spectrum, Mirror and lens formula]", rows(saved.get()).toString());
        PracticeTrickViewActivity first = open(saved.get(), 0, PracticeTrickViewActivity.class).get();
        // The list is stopped as if it were behind the trick screen; after the unsave and a
        // restart it must show only trick 5.
        saved.pause().stop();
        first.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Removed from Favourite List", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_border_white_24dp, iconOf(first, R.id.imageViewBookmark));
        assertFalse(database.isTrickSaved(4));
        saved.restart().start().resume();
        assertEquals("[Mirror and lens formula]", rows(saved.get()).toString());
    }

    @Test
    public void removingTheLastSavedTrickEmptiesTheFavouriteLists() {
        // Only trick 4 is saved, so removing it empties both favourite lists.
        database.saveMyTrick("4");
        ActivityController<PracticeTrickSubjectActivity> favourites =
                subjects(context.getString(R.string.home_favourite_tricks), "favourite");
        ActivityController<PracticeTrickActivity> saved = open(favourites.get(), 0, PracticeTrickActivity.class);
        assertEquals(1, rows(saved.get()).size());
        PracticeTrickViewActivity trick = open(saved.get(), 0, PracticeTrickViewActivity.class).get();
        // Both list screens are stopped, standing in for screens left behind the trick view.
        favourites.pause().stop();
        saved.pause().stop();
        trick.findViewById(R.id.imageViewBookmark).performClick();

        saved.restart().start().resume();
        assertEquals("[]", rows(saved.get()).toString());
        // The emptied trick list reports it with a "No Tricks." toast when it comes back.
        assertEquals("No Tricks.", ShadowToast.getTextOfLatestToast());
        favourites.restart().start().resume();
        assertEquals("[]", rows(favourites.get()).toString());
    }

    @Test
    public void copyAndShareGiveTheTricksText() {
        PracticeTrickViewActivity trick = openColoursTrick();
        // Title, hint and description are separated by blank lines, then three newlines, the
        // share_app string and a store link built from the package name; copy and share must both
        // produce exactly this text.
        String expected = "Colours of the spectrum\n\nTricks:- VIBGYOR\n\nViolet, Indigo, Blue, Green, Yellow, Orange, Red"
                + "\n\n\n" + context.getString(R.string.share_app)
                + "http://play.google.com/store/apps/details?id=" + context.getPackageName();

        View copy = trick.findViewById(R.id.imageViewCopy);
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());
        // A click on copy also starts an animation on the icon.
        assertTrue(copy.getAnimation() != null);

        trick.findViewById(R.id.imageViewShare).performClick();
        // The share intent must carry the same text as plain text through EXTRA_TEXT.
        Intent share = shadowOf(trick).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(expected, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
