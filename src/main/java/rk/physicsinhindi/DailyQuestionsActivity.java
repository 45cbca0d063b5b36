/*
 * Shows a month calendar of daily questions. Picking today or a past day opens
 * DailyQuestionDetailActivity for that date, and on start the activity posts today's date to a
 * server script and shows the first returned question with a Show Answer link. Both the calendar
 * tap and the Show Answer tap bump one shared clickCount and may show an interstitial first, in
 * which case the detail screen opens from the ad's close callback. The fetch runs on a lazily
 * created Volley queue and reports failures in a non-cancelable alert whose Try Again button calls
 * fetchDailyQuestions again. The share menu sends either the loaded question's text or a stock
 * message, followed by a store link.
 */
package rk.physicsinhindi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyQuestionsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_questions);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// The helper's copied database is opened and closed at once here; the fetch later calls
		// getCategoryExtra and getCategoryName on this same helper, and onDestroy closes it.
		database = new DatabaseHelper(DailyQuestionsActivity.this);
		database.openCopiedDatabase().close();

		connectionDetector = new ConnectivityChecker(getApplicationContext());

		// Ads are set up only if a network is present at creation. Otherwise interstitialAd stays
		// null, which both tap handlers test before showing it.
		if (connectionDetector.hasNetwork()) {
			bannerAdView = (AdView) findViewById(R.id.banner_AdView);
			bannerAdView.setVisibility(View.VISIBLE);
			loadBannerAd();

			interstitialAd = createInterstitialAd();
			loadInterstitialAd();
		}

		// Both views stay hidden until a fetch returns at least one question.
		questionTextView = (TextView) findViewById(R.id.textViewQuestion);
		questionTextView.setVisibility(View.GONE);

		this.showAnswerView = (TextView) findViewById(R.id.textViewShowAnswer);
		this.showAnswerView.setVisibility(View.GONE);

		calendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
		Calendar currentCal = Calendar.getInstance(Locale.getDefault());

		// Weeks start on Monday; the calendar is drawn for the current month.
		this.calendarView.setFirstDayOfWeek(Calendar.MONDAY);
		this.calendarView.refreshCalendar(currentCal);

		this.calendarView.setCalendarListener(new com.stacktips.view.CalendarListener() {
			@Override
			public void onDateSelected(Date date) {
				Calendar todaysCal = Calendar.getInstance();
				SimpleDateFormat yyyyMMddSdf = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());
				SimpleDateFormat dayMonthDateFormat = new SimpleDateFormat(
						"dd-MMM-yyyy", Locale.getDefault());
				// Both dates are reduced to yyyy-MM-dd strings so the time of day drops out, and a
				// tap on today at any hour matches todaysYMDDate. Today is accepted by that match
				// whatever isPastDay returns for it.
				String todaysYMDDate = yyyyMMddSdf.format(todaysCal.getTime());
				String selectedYMDDate = yyyyMMddSdf.format(date);

				if (todaysYMDDate.equals(selectedYMDDate)
						|| com.stacktips.view.utils.CalendarUtils.isPastDay(date)) {
					// The first format is the machine date passed on as questionDate; the second
					// spells the month as text for display in the detail screen.
					questionDate = yyyyMMddSdf.format(date);
					questionDateString = dayMonthDateFormat.format(date);

					// The interstitial is skipped on the first and third opening
					clickCount++;
					// The counter is shared with the Show Answer taps and never reset, so across
					// both paths open 1 and 3 go straight to the detail screen, while 2 and every
					// later one show the interstitial whenever the checks pass. In that case the
					// detail screen is opened only from the ad listener's onAdClosed() callback, not here.
					if (clickCount != 1
							&& clickCount != 3
							&& connectionDetector.hasNetwork()
							&& interstitialAd != null
							&& interstitialAd.isLoaded()) {

						// Only the ad is shown here; openQuestionDetail runs later from onAdClosed
						// using the questionDate fields set just above.
						showInterstitialAd();
					} else {
						openQuestionDetail();
					}

				} else {
					// Days after today are refused with a toast and open nothing.
					Toast.makeText(DailyQuestionsActivity.this,
							"Selected date is disabled.", Toast.LENGTH_SHORT)
							.show();

				}

			}

			@Override
			public void onMonthChanged(Date date) {

			}

		});

		// Decorators are set after the first refreshCalendar, so the calendar is refreshed again
		// below to draw the current month with them applied.
		List<com.stacktips.view.DayDecorator> decorators = new ArrayList<>();
		decorators.add(new DisabledDayDecorator());
		this.calendarView.setDecorators(decorators);

		this.calendarView.refreshCalendar(currentCal);

		/*
		 * Fetching the data from server if there is network else show an alert
		 * dialog .
		 */
		fetchDailyQuestions();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// requestQueue exists only once a fetch has run with a network, hence the null check;
		// stopping it ends the queue's processing as the screen goes away.
		if (requestQueue != null)
			requestQueue.stop();
		database.close();
	}

	/**
	 * Sends the two date fields as extras under the keys questionDate and questionDateString, so
	 * callers must set both first, as both tap handlers do.
	 */
	private void openQuestionDetail() {
		Intent i = new Intent(DailyQuestionsActivity.this,
				DailyQuestionDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("questionDate", questionDate);
		b.putString("questionDateString", questionDateString);
		i.putExtras(b);
		startActivity(i);
	}

	/**
	 * Uses the same today-or-past test as the calendar listener and leaves those days untouched;
	 * only days after today are restyled.
	 */
	private class DisabledDayDecorator implements
			com.stacktips.view.DayDecorator {
		@Override
		public void decorate(DayView dayView) {

			Calendar todaysCal = Calendar.getInstance();
			SimpleDateFormat yyyyMMddSdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			String todaysYMDDate = yyyyMMddSdf.format(todaysCal.getTime());
			String selectedYMDDate = yyyyMMddSdf.format(dayView.getDate());

			if (todaysYMDDate.equals(selectedYMDDate)
					|| com.stacktips.view.utils.CalendarUtils.isPastDay(dayView.getDate())) {
			} else {

				// Future days get a pale background.
				final int color = Color.parseColor("#f4f7f9");
				dayView.setBackgroundColor(color);
				// The click handler only reapplies the same pale background, so tapping a future
				// day keeps its look.
				dayView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dayView.setBackgroundColor(color);

					}
				});

			}
		}
	}

	/**
	 * The listener keeps the ad flow going: the detail screen is reached through onAdClosed() once an
	 * interstitial has been shown.
	 */
	private InterstitialAd createInterstitialAd() {
		InterstitialAd interstitialAd = new InterstitialAd(
				DailyQuestionsActivity.this);
		interstitialAd
				.setAdUnitId(getString(R.string.ad_id_interstitial));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
				// The next ad is requested before the detail screen opens, so one can be ready for
				// a later qualifying tap. Until it loads, isLoaded is false and taps go straight
				// to the detail screen.
				loadInterstitialAd();
				openQuestionDetail();
			}
		});
		return interstitialAd;
	}

	private void showInterstitialAd() {

		// Rechecks the load state because the callers' check and this call are separate steps.
		if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
			this.interstitialAd.show();
		}
	}

	private void loadInterstitialAd() {

		AdRequest adRequest = new AdRequest.Builder().build();
		// Dereferences interstitialAd without a check, so it may only be called once
		// createInterstitialAd has set the field, as in onCreate and onAdClosed.
		interstitialAd.loadAd(adRequest);

	}

	private void loadBannerAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		bannerAdView.loadAd(adRequest);

	}

	TextView questionTextView, showAnswerView;
	private InterstitialAd interstitialAd;
	private AdView bannerAdView;
	CustomCalendarView calendarView;
	/**
	 * currentDate is today's yyyy-MM-dd, set at the start of each fetch; questionDate and
	 * questionDateString are whatever the last tap chose and feed openQuestionDetail.
	 */
	String currentDate, questionDate, questionDateString;
	DatabaseHelper database;
	RequestQueue requestQueue;
	/**
	 * Parallel lists: index i of each describes the same question from the server's results array.
	 */
	List<String> questions, optionsA, optionsB, optionsC, optionsD, answers,
			solutions, types, questionIds, questionIdsCopy;
	/**
	 * Stays empty until a fetch yields at least one question; shareApp tests it to decide whether
	 * index 0 of the lists exists.
	 */
	String currentQuestionId = "";
	/**
	 * Shared by both tap handlers and never reset, so its value decides when an interstitial may
	 * appear.
	 */
	int clickCount = 0;
	ConnectivityChecker connectionDetector;
	/**
	 * Created on the first fetch with a network and reused by later retries.
	 */
	Dialog progressDialog;
	/**
	 * Rebuilt on every fetch call, so buttons set by an earlier attempt do not carry over.
	 */
	AlertDialog.Builder alertBuilder;

	/**
	 * Posts today's date and the category to the server and fills the question lists from the
	 * reply. Each failure path dismisses the progress dialog and shows an alert.
	 */
	public void fetchDailyQuestions() {

		Calendar todaysCal = Calendar.getInstance();
		SimpleDateFormat yyyyMMddSdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		currentDate = yyyyMMddSdf.format(todaysCal.getTime());

		alertBuilder = new AlertDialog.Builder(DailyQuestionsActivity.this);
		alertBuilder.setCancelable(false);

		if (connectionDetector.hasNetwork()) {
			// The progress dialog is created once and shown again by later retries. Tapping outside
			// can cancel it, and every outcome below dismisses it if it exists.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(
						DailyQuestionsActivity.this, "", "Please wait...");

				progressDialog.setCanceledOnTouchOutside(true);
			} else {
				progressDialog.show();
			}

			// The endpoint is the category prefix stored in the database followed by the script
			// name.
			String categoryExtra = database.getCategoryExtra();
			String URL = categoryExtra + "daily_questions.php";
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URL,

					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject rootJsonObject = new JSONObject(
										response);
								String status = rootJsonObject
										.getString("status");
								String message = rootJsonObject
										.getString("message");

								// Any status other than Success or NoQuestions is treated as a
								// server error, and its message is shown with a Try Again button.
								if (status.equals("Success")) {

									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									// Fresh lists replace any from an earlier fetch, so a retry
									// never appends duplicates.
									questions = new ArrayList<String>();
									optionsA = new ArrayList<String>();
									optionsB = new ArrayList<String>();
									optionsC = new ArrayList<String>();
									optionsD = new ArrayList<String>();
									answers = new ArrayList<String>();
									solutions = new ArrayList<String>();
									types = new ArrayList<String>();
									questionIds = new ArrayList<String>();
									questionIdsCopy = new ArrayList<String>();

									JSONArray jsonResultArray = rootJsonObject
											.getJSONArray("results");
									// getString throws JSONException if any item lacks a key,
									// which falls to the catch below and shows the error alert,
									// leaving the lists partly filled.
									for (int j = 0; j < jsonResultArray.length(); j++) {
										JSONObject insideJsonObject = jsonResultArray
												.getJSONObject(j);
										questions.add(insideJsonObject
												.getString("question"));
										optionsA.add(insideJsonObject
												.getString("option_a"));
										optionsB.add(insideJsonObject
												.getString("option_b"));
										optionsC.add(insideJsonObject
												.getString("option_c"));
										optionsD.add(insideJsonObject
												.getString("option_d"));
										answers.add(insideJsonObject
												.getString("answer"));
										solutions.add(insideJsonObject
												.getString("solution"));
										// Each question is tagged S.
										types.add("S");
										questionIds.add(insideJsonObject
												.getString("question_id"));
										questionIdsCopy.add(insideJsonObject
												.getString("question_id"));

									}

									// A Success reply with an empty results array gets only a
									// toast, and the question views stay hidden.
									if (questionIds.size() == 0) {
										Toast.makeText(
												DailyQuestionsActivity.this,
												"No Questions",
												Toast.LENGTH_SHORT).show();

									} else {
										// Only the first question is shown and later shared, even
										// if the server returns several.
										currentQuestionId = questionIds.get(0);
										// The question text is rendered as HTML, so tags from the
										// server become formatting.
										questionTextView
												.setText(Html
														.fromHtml(questions
																.get(0)));
										questionTextView
												.setVisibility(View.VISIBLE);
										showAnswerView
												.setVisibility(View.VISIBLE);

										// One loaded animation object drives both views so they
										// slide in together.
										Animation slideDown = AnimationUtils
												.loadAnimation(
														getApplicationContext(),
														R.anim.daily_question_slide_down);
										questionTextView
												.startAnimation(slideDown);
										showAnswerView
												.startAnimation(slideDown);

										showAnswerView
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View btn) {

														Calendar todaysCal = Calendar
																.getInstance();
														SimpleDateFormat displaySdf = new SimpleDateFormat(
																"dd-MMM-yyyy",
																Locale.getDefault());

														// Show Answer always targets today's question,
														// whatever date was last tapped on the calendar.
														questionDate = currentDate;
														questionDateString = displaySdf
																.format(todaysCal
																		.getTime());

														// The interstitial is skipped on the first and third opening
														clickCount++;
														if (clickCount != 1
																&& clickCount != 3
																&& connectionDetector
																		.hasNetwork()
																&& interstitialAd != null
																&& interstitialAd
																		.isLoaded()) {

															showInterstitialAd();
														} else {

															openQuestionDetail();
														}
													}
												});

									}

								} else if (status.equals("NoQuestions")) {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									// Unlike the error branches, this alert offers only an Ok
									// button and no retry.
									alertBuilder.setMessage("No Questions");

									alertBuilder.setNegativeButton("Ok", null);
									// Showing a dialog on an activity that is finishing can fail
									// because its window is gone, so the alert is skipped then.
									if (!isFinishing()) {
										alertBuilder.show();
									}
								} else {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									// Concatenating with an empty string turns a null message into
									// the text null instead of passing null to setMessage.
									alertBuilder.setMessage("" + message);
									alertBuilder.setPositiveButton("Try Again",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													fetchDailyQuestions();
												}
											});
									alertBuilder.setNegativeButton("No",
											null);
									if (!isFinishing()) {
										alertBuilder.show();
									}

								}

							} catch (JSONException e) {
								// Malformed JSON or a missing key lands here; dismissing a dialog
								// that Success already dismissed is harmless.
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								alertBuilder
										.setMessage("An error occurred while fetching data from the server.");
								alertBuilder.setPositiveButton("Try Again",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												fetchDailyQuestions();
											}
										});
								alertBuilder.setNegativeButton("No", null);
								if (!isFinishing()) {
									alertBuilder.show();
								}

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Volley reports network failures, timeouts and error HTTP statuses
							// here, all with the same generic alert.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							alertBuilder
									.setMessage("An error occurred while fetching data from the server.");
							alertBuilder.setPositiveButton("Try Again",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											fetchDailyQuestions();
										}
									});
							alertBuilder.setNegativeButton("No", null);
							if (!isFinishing()) {
								alertBuilder.show();
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// Volley calls this to build the form-encoded POST body; getCategoryName is
					// read from the database when the request is sent.
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "daily_questions");
					// currentDate is already a String, so valueOf only guards against a null
					// value.
					params.put("questionDate", String.valueOf(currentDate));
					params.put("p_num", getResources().getString(R.string.p_num));
					params.put("category_code", database.getCategoryName());

					return params;
				}
			};
			// One queue is created on the first network fetch and reused by retries; onDestroy
			// stops it.
			if (requestQueue == null)
				requestQueue = Volley.newRequestQueue(DailyQuestionsActivity.this);
			requestQueue.add(stringRequest);
		} else {
			// With no network nothing is sent, and Try Again simply reruns the whole check.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			alertBuilder.setMessage("Please check your internet connection.");
			alertBuilder.setPositiveButton("Try Again",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							fetchDailyQuestions();
						}
					});
			alertBuilder.setNegativeButton("No",
					null);
			if (!isFinishing()) {
				alertBuilder.show();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle presses on the action bar items
		int itemId = item.getItemId();
		// The share item builds a share intent; the Up arrow finishes this screen and returns to
		// the previous one.
		switch (itemId) {
		case R.id.action_share:
			shareApp();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	public void shareApp() {

		String currQuesCopy = "";

		// With a loaded question, shares the first question and its four options followed by a
		// prompt to download; otherwise shares the stock text from resources.
		if (!currentQuestionId.equals("")) {
			currQuesCopy = questions.get(0) + "\n" + "A). " + optionsA.get(0)
					+ "\n" + "B). " + optionsB.get(0) + "\n" + "C). "
					+ optionsC.get(0) + "\n" + "D). " + optionsD.get(0)
					+ "\n\n" + "To check answer please download app. Link" + " :"
					+ "\n";
		} else {
			currQuesCopy = getResources().getString(R.string.share_app);
		}

		// The link is built from the running app's package name, so it follows the package rather
		// than a fixed id.
		String appLink = "http://play.google.com/store/apps/details?id="
				+ getApplicationContext().getPackageName();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, currQuesCopy + appLink);
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

}
