/*
 * Drives the splash screen, the home screen and the drawer's destinations under Robolectric,
 * checking which activities they start, which extras and dialog messages they produce, and what
 * ends up in the local database. Most tests first fill the database through ContentServer.sync
 * (via startHome), so the home screen opens on synced content; the first-start tests instead start
 * ContentServer and let SplashScreen fetch the data itself. Asynchronous work is awaited by idling
 * the main looper and then polling ContentServer.idleUntil, through nextStarted and dialogMessage,
 * while click presses a button on the latest AlertDialog and runs the work it posts. Dialog and
 * toast checks always read the most recent one, so the order of steps in each test matters.
 */
package rk.physicsinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start (SplashScreen, MainActivity) and the drawer's screens. Its first test is also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {

    /**
     * Application context used for system services, string resources and every DatabaseHelper the
     * tests create.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartSyncsEveryTableFromTheServerAndOpensHome() throws Exception {
        // The server is started before the splash screen is built, so the fetch the splash screen
        // begins has something to reach; right after setup() the stored category row already holds
        // ContentServer.URL and CATEGORY.
        ContentServer.start();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        DatabaseHelper database = new DatabaseHelper(context);
        assertEquals(ContentServer.URL, database.getCategoryExtra());
        assertEquals(ContentServer.CATEGORY, database.getCategoryName());

        // nextStarted waits until the splash screen has finished syncing and launched its next
        // screen; by then the progress bar must read 100, all 50 questions must be stored and the
        // splash screen must be finishing.
        Intent home = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar2)).getProgress());
        assertEquals(50, database.countQuestions());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the intent the splash screen sent, so it keeps that intent's
        // extras; the screenshot waits until the message layout is visible, so it shows server
        // content.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ContentServer.idleUntil(() -> main.findViewById(R.id.layoutMessage).getVisibility() == View.VISIBLE);
        saveScreen(main.getWindow().getDecorView(), new File("target/screens/home.png"));
    }

    @Test
    public void aFailedFirstStartShowsItsDialogAndTriesAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later; setting a null active
        // network makes the splash screen take the offline path.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Please check your internet connection.", dialogMessage(Duration.ofSeconds(1)));
        // The negative button closes the splash screen instead of retrying.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(offline.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ContentServer.start();
        SplashScreen refused = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Row 1 of category_list gets an unknown code while the splash screen is running, and the
        // dialog that follows reports that code.
        setCategoryList("category_code", "unknown");
        assertEquals("Unknown category code: unknown", dialogMessage(Duration.ofSeconds(1)));

        // The address is pointed at port 1 on loopback, where the connection fails, and the code
        // is set back, so the retry fails only on the connection and shows the generic fetch
        // error.
        setCategoryList("wu", "http://127.0.0.1:1/");
        setCategoryList("category_code", ContentServer.CATEGORY);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("An error occurred while fetching data from the server.", dialogMessage(Duration.ofSeconds(1)));

        // With the real address restored, the next retry succeeds and the splash screen reaches
        // MainActivity.
        setCategoryList("wu", ContentServer.URL);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(refused).getComponent().getClassName());
    }

    @Test
    public void aLaterStartGoesStraightHome() throws Exception {
        // The tables are synced without starting the server; the test expects MainActivity to be
        // started within 1.5 s of main-looper time.
        ContentServer.sync(context);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachHomeTileOpensItsScreenWithItsExtras() throws Exception {
        MainActivity main = startHome();
        // The first GridLayout in a depth-first walk of the decor view is taken as the tile grid.
        GridLayout tiles = find(main.getWindow().getDecorView(), GridLayout.class);
        // Each row holds the tile label, the simple name of the activity it opens, and the
        // expected string extras as key=value pairs joined by ';' (empty when none are checked);
        // rows are matched to grid children by index, so their order must follow the grid.
        String[][] expected = {
                {"Practice", "PracticeActivity", "categoryName=Practice"},
                {"Category", "ParametersActivity", "title=Category"},
                {"Level Quiz", "QuizLevelActivity", "categoryName=Choose Level"},
                {"Mock Test", "MockTestListActivity", ""},
                {"Daily Quiz", "DailyQuizActivity", ""},
                {"Daily Questions", "DailyQuestionsActivity", ""},
                {"Current Affairs", "CurrentAffairsActivity", "title=Current Affairs"},
                {"Notes", "PracticeNotesSubjectsActivity", "title=Notes"},
                {"One Liner", "PracticeSetListActivity", "categoryName=One Liner;practiceType=Single"},
                {"Tricks", "PracticeTrickSubjectActivity", "title=Tricks;page_type=category"},
                {"Syllabus", "SyllabusActivity", ""}};
        for (int i = 0; i < expected.length; i++) {
            Button tile = (Button) tiles.getChildAt(i);
            assertEquals(expected[i][0], tile.getText().toString());
            tile.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("rk.physicsinhindi." + expected[i][1], intent.getComponent().getClassName());
            // Example: "title=Tricks;page_type=category" gives two pairs; each key is looked up in
            // the intent and rebuilt as key=value, so a missing extra fails as "title=null"
            // against "title=Tricks".
            for (String extra : expected[i][2].split(";")) {
                if (!extra.isEmpty()) {
                    assertEquals(extra, extra.split("=")[0] + "=" + intent.getStringExtra(extra.split("=")[0]));
                }
            }
        }
        // The child just after the eleven listed tiles opens a market search URI rather than an
        // activity, so only its data string is compared.
        tiles.getChildAt(expected.length).performClick();
        assertEquals("market://search?q=pub:example_publisher", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeMessagesComeFromTheServerAndANewShareTextAsksToShare() throws Exception {
        MainActivity first = startHome();
        TextView message = first.findViewById(R.id.textViewMessage);
        // The message is filled asynchronously, so the test polls until it has any text before
        // reading it.
        ContentServer.idleUntil(() -> message.getText().length() > 0);
        assertTrue(message.getText().toString().startsWith("Welcome to Physics in Hindi!"));
        // Duration.ZERO skips the fixed idle, so dialogMessage only polls until the share prompt
        // is showing.
        assertEquals("Share this app with your friends.", dialogMessage(Duration.ZERO));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SEND, shadowOf(first).getNextStartedActivity().getAction());

        // The dialog count taken here must be unchanged after a second home screen opens: with the
        // same share text already offered, no new prompt may appear, while the message text shown
        // differs from the first one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView laterMessage = later.findViewById(R.id.textViewMessage);
        ContentServer.idleUntil(() -> laterMessage.getText().length() > 0);
        assertTrue(laterMessage.getText().toString().startsWith("आज का सुझाव"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The first back press only shows a toast and keeps the activity open; the second one
        // finishes it.
        later.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(later.isFinishing());
        later.onBackPressed();
        assertTrue(later.isFinishing());
    }

    @Test
    public void refreshAsksThenSyncsAgainOrShowsTheOfflineDialog() throws Exception {
        MainActivity main = startHome();
        // Removing category 1's questions means the count is back at 50 only if the refresh really
        // synced again.
        new DatabaseHelper(context).getWritableDatabase().delete("question_master", "category_id = ?", new String[]{"1"});
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_data));
        assertEquals("Do you want to synchronize data ?", dialogMessage(Duration.ZERO));
        click(DialogInterface.BUTTON_POSITIVE);
        // The limit of 30000 is passed to idleUntil, as nextStarted does for the splash screen's
        // sync.
        ContentServer.idleUntil(() -> "Data has synchronized successfully.".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(50, new DatabaseHelper(context).countQuestions());

        // With no active network, confirming the refresh shows the offline dialog instead of
        // syncing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_data));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please check your internet connection.", dialogMessage(Duration.ZERO));
    }

    @Test
    public void theDrawerOpensTheStoreShareBookmarksSubmitAndTheGroups() throws Exception {
        MainActivity main = startHome();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        String store = "market://details?id=";
        // Each entry pairs a drawer item id with what its intent must show: the component class
        // for in-app screens, otherwise the data URI, otherwise the action (share has only
        // ACTION_SEND).
        Object[][] expected = {
                {R.id.nav_update, store + "rk.physicsinhindi"}, {R.id.nav_rate, store + "rk.physicsinhindi"},
                {R.id.nav_share, Intent.ACTION_SEND}, {R.id.nav_my_apps, "market://search?q=pub:example_publisher"},
                {R.id.nav_sub1, store + context.getString(R.string.subject1_link)},
                {R.id.nav_sub2, store + context.getString(R.string.subject2_link)},
                {R.id.nav_sub3, store + context.getString(R.string.subject3_link)},
                {R.id.nav_bookmark, BookmarkQuestionActivity.class.getName()},
                {R.id.nav_submit_question, ComingSoonActivity.class.getName()},
                {R.id.nav_join_telegram, context.getString(R.string.join_group1_link)},
                {R.id.nav_join_facebook, context.getString(R.string.join_group2_link)}};
        for (Object[] item : expected) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Precedence is component, then data, then action, so an intent with an explicit
            // component is always compared by its class name.
            String seen = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.getData() != null ? intent.getDataString() : intent.getAction();
            assertEquals(item[1], seen);
            // The submit item opens ComingSoonActivity; building it from that intent checks that
            // it shows the "Submit Question" title.
            if (item[0].equals(R.id.nav_submit_question)) {
                Activity soon = Robolectric.buildActivity(ComingSoonActivity.class, intent).setup().get();
                assertEquals("Submit Question", soon.getTitle().toString());
            }
        }
    }

    @Test
    public void bookmarksSavedInAQuestionScreenAreListedAndCanBeRemoved() throws Exception {
        // The synced database is kept so bookmarks can be counted directly while the screens
        // change them.
        DatabaseHelper database = ContentServer.sync(context);
        Activity empty = Robolectric.buildActivity(BookmarkQuestionActivity.class).setup().get();
        assertEquals("No Questions", ShadowToast.getTextOfLatestToast());

        // The solution screen receives ids and answers as list-style strings (questions 3 and 4,
        // answers A and S); bookmarking the page it shows stores exactly one id.
        Intent solutions = new Intent(context, QuizSolutionActivity.class)
                .putExtra("quiz_question_ids", "[3, 4]").putExtra("quiz_given_answers", "[A, S]");
        Activity solution = Robolectric.buildActivity(QuizSolutionActivity.class, solutions).setup().get();
        solution.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals(1, database.loadMyQuestionIds().size());

        Activity bookmarks = Robolectric.buildActivity(BookmarkQuestionActivity.class).setup().get();
        assertEquals("Bookmarks", bookmarks.getTitle().toString());
        // The first ViewPager child is read as the shown page: its question is numbered from "1. "
        // and its explanation is visible.
        ViewGroup page = (ViewGroup) ((android.support.v4.view.ViewPager) bookmarks.findViewById(R.id.viewPager)).getChildAt(0);
        assertTrue(((TextView) page.findViewById(R.id.textViewQuestion)).getText().toString().startsWith("1. "));
        TextView explanation = page.findViewById(R.id.textViewSolution);
        assertEquals(View.VISIBLE, explanation.getVisibility());
        assertEquals("Explanation : Distance per unit time is speed.", explanation.getText().toString());
        // The bookmark icon on the bookmarks screen removes the question again, leaving no saved
        // ids.
        bookmarks.findViewById(R.id.imageViewBookmark).performClick();
        assertEquals("Question removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, database.loadMyQuestionIds().size());
    }

    /**
     * Syncs before building MainActivity, so the home screen opens on filled tables without going
     * through the splash screen.
     */
    private MainActivity startHome() throws Exception {
        ContentServer.sync(context);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idles one second of looper time for delayed posts, then polls (limit 30000) until an
     * activity has been started; getNextStartedActivity removes the intent it returns, so the
     * one-element array keeps it from inside the lambda.
     */
    private static Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent[] started = new Intent[1];
        ContentServer.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 30000);
        return started[0];
    }

    /**
     * Idles for the given wait to let delayed dialogs appear, polls until the latest dialog is
     * showing, then reads its standard message view.
     */
    private static String dialogMessage(Duration wait) {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        ContentServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The latest dialog must be a support AlertDialog; idling after the click runs the work its
     * handler posts before the next assertion.
     */
    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: returns the view itself if it matches, otherwise the first match among
     * its children in index order, or null when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test is part of the loop condition, so the loop never runs for a leaf
        // view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Changes one column of row id 1 only; the failing-start test uses this to steer the splash
     * screen's next fetch.
     */
    private void setCategoryList(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        new DatabaseHelper(context).getWritableDatabase().update("category_list", values, "id = ?", new String[]{"1"});
    }

    /** Saves a picture of the screen reached and prints the texts on it. */
    private static void saveScreen(View root, File file) throws Exception {
        // The bitmap takes the root's laid-out size, so the root must have been measured and laid
        // out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens if missing; the relative path is resolved against the working
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath() + "; its texts:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Prints only shown, non-empty TextViews in depth-first order; Buttons are TextViews, so
        // tile labels are printed too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
