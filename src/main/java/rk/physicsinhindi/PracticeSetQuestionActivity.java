/*
 * Runs a practice test as swipeable pages of multiple-choice questions, then scores it and hands
 * the totals to a result screen. onCreate loads the set's questions from DatabaseHelper into
 * parallel lists and, if any exist, calls setupViews to wire the footer buttons and the pager.
 * QuestionPagerAdapter builds one page per list index, and each option tap goes through
 * selectOption, which records one answer per question and colours the options. The footer's next
 * button on the last page, or the result text, asks for confirmation before submitTest counts
 * right, wrong and unattempted answers. Bookmarks are kept by question number, both in
 * bookmarkedIds and in the database, and are toggled from the footer.
 */
package rk.physicsinhindi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class PracticeSetQuestionActivity extends AppCompatActivity {

	// for database
	DatabaseHelper database;
	/**
	 * Question numbers, not ids, of the saved questions; it is compared with questionNumbers
	 * whenever the bookmark icon is chosen.
	 */
	List<String> bookmarkedIds;

	/**
	 * Both are read from the launching intent's extras in onCreate; the id selects which questions
	 * are loaded.
	 */
	String practiceSetName;
	int practiceSetId;

	// display information
	private Menu optionsMenu;

	// for implementing google AdMob
	private AdView adView;

	// Define dialog box
	AlertDialog.Builder dialogBuilder;

	// action buttons
	ImageView imageViewPrevious;
	/**
	 * These footer buttons are bound in setupViews, which only runs when at least one question was
	 * loaded.
	 */
	ImageView imageViewNext;
	ImageView imageViewBookmark;
	ImageView imageViewReport;
	ImageView imageViewShare;

	// page view
	ViewPager viewPager = null;

	// For animation
	Animation animation;

	// Define a list
	List<String> questionTexts = new ArrayList<>();
	/**
	 * With questionTexts above, these lists are parallel: index i of every list describes the
	 * question on pager page i, and all are filled together in onCreate. selectedAnswers starts at
	 * "S" for each question and takes one letter A to D once answered.
	 */
	List<String> optionATexts = new ArrayList<>();
	List<String> optionBTexts = new ArrayList<>();
	List<String> optionCTexts = new ArrayList<>();
	List<String> optionDTexts = new ArrayList<>();
	List<String> correctAnswers = new ArrayList<>();
	List<String> explanations = new ArrayList<>();
	List<String> selectedAnswers = new ArrayList<>();
	List<String> questionIds = new ArrayList<>();
	List<String> questionNumbers = new ArrayList<>();

	//to display advertisement
	private void loadAd(){
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	//to check Data Connection/Internet 
	private boolean isNetworkConnected() {
		// Connectivity is read from the application context, so it does not hold a reference to
		// this activity.
		ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and reports itself connected; with no active
		// network the first check is false and the second call is skipped.
		return cm.getActiveNetworkInfo() != null &&  cm.getActiveNetworkInfo().isConnected();
	}

	// select option
	public void selectOption(View view, String option){
		// The pager's current item is the index into every parallel list, so the answer is
		// recorded for the page on screen.
		int currentIndex=viewPager.getCurrentItem();
		
		// "S" marks an unanswered question; only then is a selection accepted, so each answer is
		// locked after the first tap.
		if(selectedAnswers.get(currentIndex).equals("S")){

			// Define right option_background
			GradientDrawable option_background=new GradientDrawable();
			option_background.setColor(Color.parseColor("#82E0AA"));
			option_background.setStroke(2, Color.parseColor("#82E0AA"));
			option_background.setCornerRadius(50);
			
			// Define wrong option background
			GradientDrawable option_background_wrong=new GradientDrawable();
			option_background_wrong.setColor(Color.parseColor("#F1948A"));
			option_background_wrong.setStroke(2, Color.parseColor("#F1948A"));
			option_background_wrong.setCornerRadius(50);

			// Any value other than A to D leaves the question at "S", so it still counts as
			// unattempted and can be answered later.
			switch(option){
			case "A":
				selectedAnswers.set(currentIndex,"A");
				break;
			case "B":
				selectedAnswers.set(currentIndex,"B");
				break;
			case "C":
				selectedAnswers.set(currentIndex,"C");
				break;
			case "D":
				selectedAnswers.set(currentIndex,"D");
				break;
			default :
				selectedAnswers.set(currentIndex,"S");
				break;
			}
			// highlight right  and wrong answers
			for(int i=0;i<questionIds.size();i++){

				// The loop visits every question but only touches views when i is the current
				// page, since view is only that page's layout.
				if(selectedAnswers.get(i).equals(correctAnswers.get(i))){
					if(currentIndex==i){
						// The view id is built from the letter; a correct answer of "C" looks up
						// textViewOptionC in this page.
						TextView textView=(TextView)view.findViewById(getResources().getIdentifier("textViewOption"+correctAnswers.get(i), "id", getPackageName()));
						textView.setBackground(option_background);
						// blink animation
						textView.startAnimation(createBlinkAnimation());
					}
				}else{
					// A wrong, non-empty answer colours the tapped option with the wrong
					// background and still marks and blinks the correct one, so both are visible.
					if(!selectedAnswers.get(i).equals("S")){
						if(currentIndex==i){
							TextView textViewOptionWrong=(TextView)view.findViewById(getResources().getIdentifier("textViewOption"+option, "id", getPackageName()));
							textViewOptionWrong.setBackground(option_background_wrong);

							TextView textView=(TextView)view.findViewById(getResources().getIdentifier("textViewOption"+correctAnswers.get(i), "id", getPackageName()));
							textView.setBackground(option_background);
							// blink animation
							textView.startAnimation(createBlinkAnimation());
						}
					}
				}

			}
		}else{
			Toast.makeText(this, "You cannot change your answer.", Toast.LENGTH_SHORT).show();
		}

	}

	public void setupViews(){
		// get ViewPager  from layout
		viewPager = (ViewPager)findViewById(R.id.viewPager);

		// action buttons
		imageViewPrevious=(ImageView)findViewById(R.id.imageViewPrevious);
		imageViewPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Animation
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				imageViewPrevious.startAnimation(animation);

				//current page index
				int currentIndex=viewPager.getCurrentItem();

				// Page 0 has no earlier page, so a message is shown instead of moving.
				if(currentIndex!=0){
					viewPager.setCurrentItem(currentIndex-1, true);
				}else{
					Toast.makeText(PracticeSetQuestionActivity.this, "There is no previous questions.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		imageViewNext=(ImageView)findViewById(R.id.imageViewNext);
		imageViewNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Animation
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				imageViewNext.startAnimation(animation);

				//current page index
				int currentIndex=viewPager.getCurrentItem();

				// if current page is not last page
				if(currentIndex!=questionIds.size()-1){
					viewPager.setCurrentItem(currentIndex+1, true);
				}else{

					// Animation
					animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

					//Display dialog box
					dialogBuilder = new AlertDialog.Builder(PracticeSetQuestionActivity.this);
					// Not cancelable, so only YES or No closes the dialog; No passes no listener
					// and just dismisses it.
					dialogBuilder.setCancelable(false);
					dialogBuilder.setMessage("Do you want to submit the test ?");
					dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitTest(); //to submit test
						}
					});
					dialogBuilder.setNegativeButton("No", null );
					dialogBuilder.show();
				}
			}
		});


		imageViewBookmark=(ImageView)findViewById(R.id.imageViewBookmark);
		imageViewBookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Animation
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				imageViewBookmark.startAnimation(animation);

				toggleBookmark();	
			}
		});

		//set appropriate image as bookmark
		if(bookmarkedIds.contains(questionNumbers.get(0))){
			imageViewBookmark.setImageResource(R.drawable.ic_bookmark_white_24dp);
		}else{
			imageViewBookmark.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
		}

		imageViewReport=(ImageView)findViewById(R.id.imageViewReport);
		imageViewReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Animation
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				imageViewReport.startAnimation(animation);

				reportQuestion();	
			}
		});


		imageViewShare=(ImageView)findViewById(R.id.imageViewShare);
		imageViewShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Animation
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				imageViewShare.startAnimation(animation);

				shareQuestion();	
			}
		});


		// set adapter to view pager
		viewPager.setAdapter(new QuestionPagerAdapter());
		// The limit equals the question count, so every page stays instantiated; highlights set by
		// selectOption survive paging because instantiateItem would not redraw them.
		viewPager.setOffscreenPageLimit(questionIds.size());

		// set pager change listener
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {	

				//current page index
				int currentIndex=viewPager.getCurrentItem();

				// set header text
				String headerText=(currentIndex+1)+" / "+questionIds.size();
				// optionsMenu is assigned in onCreateOptionsMenu, so this listener relies on the
				// menu existing before the first page change. Moving to index 2 of 10 shows "3 /
				// 10".
				optionsMenu.findItem(R.id.action_submit_quiz).setTitle(headerText);

				//set appropriate image as bookmark
				if(bookmarkedIds.contains(questionNumbers.get(currentIndex))){
					imageViewBookmark.setImageResource(R.drawable.ic_bookmark_white_24dp);
				}else{
					imageViewBookmark.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
				}

			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});	

	}

	public void submitTest(){
		String quizStatus="";
		int quiz_right_answer=0;
		int quiz_wrong_answer=0;
		int quiz_un_attempt_question=0;
		String quiz_question_ids;
		String quiz_given_answers;

		// An answer equal to the stored correct letter is right; any other letter is wrong, and
		// "S" is left uncounted.
		for(int i=0;i<questionIds.size();i++){

			//count total right answers
			if(selectedAnswers.get(i).equals(correctAnswers.get(i))){
				quiz_right_answer+=1;
			}else{
				if(!selectedAnswers.get(i).equals("S")){
					quiz_wrong_answer+=1;
				}
			}

		}

		// count total un-attempt questions
		quiz_un_attempt_question=questionIds.size()-(quiz_right_answer+quiz_wrong_answer);

		//get question ids and their selected answers
		quiz_question_ids=questionIds.toString();
		quiz_given_answers=selectedAnswers.toString();

		//SEND DATA TO RESULT ACTIVITY
		Intent intent = new Intent(PracticeSetQuestionActivity.this, QuizResultActivity.class);

		Bundle bundle=new Bundle();
		bundle.putString("quiz_status", quizStatus);
		bundle.putInt("quiz_right_answer", quiz_right_answer);
		bundle.putInt("quiz_wrong_answer", quiz_wrong_answer);
		bundle.putInt("quiz_un_attempt_question", quiz_un_attempt_question);
		bundle.putString("quiz_question_ids", quiz_question_ids);
		bundle.putString("quiz_given_answers", quiz_given_answers);
		intent.putExtras(bundle);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// This activity is finished before the result screen starts, and transitions are set to
		// zero on both sides, so back navigation from the result does not return to the test.
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);

	}

	// report a question via email
	public void reportQuestion(){
		int currentIndex=viewPager.getCurrentItem();

		Intent intent=new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto: report@quizapp.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Report on question from "+getString(R.string.app_name)+" App");
		// The report names the question by its question number, the same key used for bookmarks.
		intent.putExtra(Intent.EXTRA_TEXT, "I report on Question Number - "+questionNumbers.get(currentIndex));
		startActivity(Intent.createChooser(intent, "Send Mail"));
	}

	// share question
	public void shareQuestion(){

		int currentIndex=viewPager.getCurrentItem();
		// The shared text carries the question and the four options but not the correct answer or
		// explanation.
		String dataString=questionTexts.get(currentIndex)+"\n"+"A). "+optionATexts.get(currentIndex)+"\n"+"B). "+optionBTexts.get(currentIndex)
				+"\n"+"C). "+optionCTexts.get(currentIndex)+"\n"+"D). "+optionDTexts.get(currentIndex)
				+"\n\n"+"To check answer please download app. Link :"+"\n"+"http://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, dataString);
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, "Share using"));
	}

	//This will create blink animation
	public Animation createBlinkAnimation(){
		// Alpha runs from fully opaque to transparent over 350 ms, then one reversed repeat brings
		// it back, so a blink lasts about 700 ms and ends visible.
		Animation animation     =   new AlphaAnimation(1, 0.0f);              
		animation.setDuration(350);                                               
		animation.setInterpolator(new LinearInterpolator());                                         
		animation.setRepeatCount(1);                                            
		animation.setRepeatMode(Animation.REVERSE);                                 

		return animation;
	}


	@Override
	public void onBackPressed(){
		// Back closes this screen directly, without a submit prompt, so no result is produced.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_set_question);

		// Find the toolbar view inside the activity layout
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Enable the Up button
		android.support.v7.app.ActionBar actionbar=getSupportActionBar();

		//for navigation up
		if(actionbar!=null){
			actionbar.setDisplayHomeAsUpEnabled(true);
		}

		database = new DatabaseHelper(this);
		// The database is opened and closed once before any query is made through the helper.
		database.openCopiedDatabase().close();
		bookmarkedIds=database.loadMyQuestionIds();

		//Get key values from different activity
		Bundle bundle=getIntent().getExtras();
		practiceSetId=bundle.getInt("practiceSetId");
		practiceSetName=bundle.getString("practiceSetName");
		int  totalQuestions=bundle.getInt("totalQuestions");

		//Set title
		setTitle(practiceSetName);

		// ChapterItem fields are reused for question data: title is the question, subtitle,
		// description, url and author are options A to D, imageUrl the correct letter, date the
		// explanation, level the id and position the question number.
		List<ChapterItem> questions=database.loadQuestionsPaged(practiceSetId, totalQuestions);

		for(ChapterItem question:questions){
			questionTexts.add(question.getTitle());
			optionATexts.add(question.getSubtitle());
			optionBTexts.add(question.getDescription());
			optionCTexts.add(question.getUrl());
			optionDTexts.add(question.getAuthor());
			correctAnswers.add(question.getImageUrl());
			explanations.add(question.getDate());
			selectedAnswers.add("S");
			questionIds.add(String.valueOf(question.getLevel()));
			questionNumbers.add(String.valueOf(question.getPosition()));
		}

		//Hide footer if there is no any question
		if(questionIds.size()==0){
			LinearLayout linearLayoutFooter=(LinearLayout)findViewById(R.id.layoutQuizFooter);
			linearLayoutFooter.setVisibility(View.GONE);
			Toast.makeText(this, "No Questions", Toast.LENGTH_SHORT).show();
			return;
		}else{
			//call method to initialize all views
			setupViews();		
		}

		//Display advertisement if its connected
		if(isNetworkConnected()){
			adView=(AdView)findViewById(R.id.banner_AdView);
			adView.setVisibility(View.VISIBLE);

			loadAd();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper created in onCreate.
		database.close();
	}

	// Initialize the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so the page-change listener can update the position title later.
		optionsMenu=menu;
		// Inflate the menu options from the XML file
		getMenuInflater().inflate(R.menu.menu_quiz_page, menu);

		// Display the menu
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// set header text
		String title="";
		if(questionIds.size()!=0){
			// The first page is always shown first, so the title starts at "1 / n"; with no
			// questions it is left empty.
			title="1 / "+questionIds.size();
		}
		menu.findItem(R.id.action_submit_quiz).setTitle(title);

		return true;
	}

	// This will be called on bookmark button click
	public void toggleBookmark(){

		int currentIndex=viewPager.getCurrentItem();
		String displayText;

		// The icon, the in-memory list and the database are changed together, so later page
		// changes show the state just stored.
		if(bookmarkedIds.contains(questionNumbers.get(currentIndex))){
			imageViewBookmark.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
			bookmarkedIds.remove(questionNumbers.get(currentIndex));
			database.deleteMyQuestion(questionNumbers.get(currentIndex));
			displayText="Question removed";
		}else{
			imageViewBookmark.setImageResource(R.drawable.ic_bookmark_white_24dp);
			bookmarkedIds.add(questionNumbers.get(currentIndex));
			database.saveMyQuestion(questionNumbers.get(currentIndex));
			displayText="Question saved";
		}

		Toast.makeText(PracticeSetQuestionActivity.this, displayText, Toast.LENGTH_SHORT).show();

	}

	// Adapter for the view pager
	class QuestionPagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {	
			// One page per loaded question; with zero questions the pager is never given this
			// adapter.
			return questionIds.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return view == object;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {		

			View itemView = LayoutInflater.from(PracticeSetQuestionActivity.this).inflate(R.layout.question_list_view, container, false);

			//set question text
			TextView textViewQuestion=(TextView)itemView.findViewById(R.id.textViewQuestion);
			// Pages are numbered from 1, and the text is rendered as HTML, so stored markup is
			// displayed rather than shown raw.
			textViewQuestion.setText(Html.fromHtml((position+1)+". "+questionTexts.get(position)));

			//set option A
			final TextView textViewOptionA=(TextView)itemView.findViewById(R.id.textViewOptionA);
			textViewOptionA.setText(Html.fromHtml(optionATexts.get(position)));
			textViewOptionA.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The whole page view is passed so selectOption can find any of the four
					// options on this page, not just the one tapped.
					selectOption(itemView,"A");
				}
			});

			//set option B
			final TextView textViewOptionB=(TextView)itemView.findViewById(R.id.textViewOptionB);
			textViewOptionB.setText(Html.fromHtml(optionBTexts.get(position)));
			textViewOptionB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectOption(itemView,"B");	
				}
			});

			//set option C
			final TextView textViewOptionC=(TextView)itemView.findViewById(R.id.textViewOptionC);
			textViewOptionC.setText(Html.fromHtml(optionCTexts.get(position)));
			textViewOptionC.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectOption(itemView,"C");		
				}
			});

			//set option D
			final TextView textViewOptionD=(TextView)itemView.findViewById(R.id.textViewOptionD);
			textViewOptionD.setText(Html.fromHtml(optionDTexts.get(position)));
			textViewOptionD.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectOption(itemView,"D");	
				}
			});

			//set Solution
			TextView textViewSolution=(TextView)itemView.findViewById(R.id.textViewSolution);

			// A null or empty explanation shows a fixed "Not available" line instead of a blank
			// one.
			if(explanations.get(position)==null || explanations.get(position).equals("")){
				textViewSolution.setText(Html.fromHtml("Explanation : Not available"));
			}else{
				textViewSolution.setText(Html.fromHtml("Explanation : "+explanations.get(position)));
			}

			//at end of a  page
			final TextView textViewResult=(TextView)itemView.findViewById(R.id.textViewResult);
			// The result text is made visible only on the page at position 9, the tenth question;
			// on every other page it keeps the visibility it was inflated with.
			if(position==9){
				textViewResult.setVisibility(View.VISIBLE);
			}
			
			// submit the test from the result text
			textViewResult.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Animation
					animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
					textViewResult.startAnimation(animation);

					//Display dialog box
					dialogBuilder = new AlertDialog.Builder(PracticeSetQuestionActivity.this);
					dialogBuilder.setCancelable(false);
					dialogBuilder.setMessage("Do you want to submit the test ?");
					dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitTest(); //to submit test
						}
					});
					dialogBuilder.setNegativeButton("No", null );
					dialogBuilder.show();
				}
			});			


			// The page is added to the container before it is returned, as PagerAdapter expects of
			// instantiateItem.
			container.addView(itemView, 0);
			return itemView;
		}

		// remove the page view from the container
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object here is the view returned by instantiateItem, so it can be removed
			// directly.
			container.removeView((View)object);
		}

	}




}
