/*
 * Runs one quiz as a pager with one QuizQuestionFragment per question; fragments use the
 * QuestionListener methods here to read their question and answer and to report a selection. The
 * QuizSession built in onCreate keeps answers keyed by question id, while answeredQuestions counts
 * distinct answered questions to drive the progress bar. When every question has an answer the bar
 * is replaced by the submit button. Swiping is locked on any page whose question is still
 * unanswered, and unlockPager is the listener entry that re-enables it. Submitting hands the
 * session to DataManager and opens the pass or fail screen with the module, submodule and quiz
 * ids.
 */
package com.vivo.engencustomerchampion.ui.quizzes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.TrainingData.Submodule;
import com.vivo.engencustomerchampion.data.api.Quizzes.Quiz;
import com.vivo.engencustomerchampion.data.api.Quizzes.QuizQuestion;
import com.vivo.engencustomerchampion.data.api.UserData;
import com.vivo.engencustomerchampion.lib.ui.widget.LockableViewPager;

import manager.DataManager;
import base.BaseActivity;

import java.util.Hashtable;
import java.util.List;

/** Pager containing a list of questions for a quiz. */
public class QuizPagerActivity extends BaseActivity implements LockableViewPager.OnPageLockListener, QuizQuestionFragment.QuestionListener
{
	/**
	 * Questions in page order; a pager position indexes this list directly.
	 */
	private List<QuizQuestion> quizItems;
	private LockableViewPager pager;
	private ProgressBar progressBar;
	private Button submitButton;
	private UserData userData;
	private QuizSession quizSession;
	private int moduleId;
	private int submoduleId;
	private int quizId;
	/**
	 * Keyed by question id, so reselecting an answer on the same question does not raise the
	 * count; its size is the number answered.
	 */
	private Hashtable<Integer, Boolean> answeredQuestions; // questions that have been answered

//*****************************************************************************
// Public interface
//*****************************************************************************

	/** Unlocks the viewpager so the user can swipe between questions. */
	@Override
	public void unlockPager()
	{
		if(pager!=null)
			pager.unlock();
	}

	public void lockPager()
	{
		if(pager!=null)
			pager.lock();
	}

	@Override public QuizQuestion getQuestion(int position)
	{
		// Positions at or past the end give null instead of throwing.
		if(quizItems==null || quizItems.size()<=position)
			return null;
		return quizItems.get(position);
	}

	@Override public QuizSession.Answer getAnswer(int position)
	{
		if(quizSession==null)
			return null;
		QuizQuestion question = getQuestion(position);
		if(question==null)
			return null;
		// Answers are looked up by question id, not by page position.
		return quizSession.answers.get(question.id);
	}

	/** Called from QuizQuestionFragment when the user selects an answer
	 * @param selectedIndex the index of the answer choice that was selected
	 */
	@Override public void onAnswerSelected(int inViewQuestionIndex, int selectedIndex)
	{
		if(quizSession==null)
			return;
		QuizQuestion question = getQuestion(inViewQuestionIndex);
		if(question==null)
			return;
		// When an Answer exists its selection is changed in place; the put stores the same object
		// back under the same key.
		QuizSession.Answer answer = quizSession.answers.get(question.id);
		if(answer!=null)
		{
			answer.selectedIndex = selectedIndex;
			quizSession.answers.put(question.id, answer);
		}
		// Marked even when the session holds no Answer for this question.
		this.answeredQuestions.put(question.id, true);
		updateProgress(); // show number of answers so far & visibility of submit button
	}

	private void updateProgress()
	{
		if(quizSession==null)
			return;
		// Example: with 5 questions the bar's max is 5, and the fifth distinct answered question
		// hides the bar and shows submit; nothing here hides submit again.
		int numAnswered = this.answeredQuestions.size();
		this.progressBar.setProgress(numAnswered);
		if(numAnswered==progressBar.getMax())
		{
			// all questions answered so show submit button
			progressBar.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
		}
	}

//*****************************************************************************
// Inner classes
//*****************************************************************************

	/** The pager adapter, which provides the pages to the view pager widget. */
	public class QuizPagerAdapter extends FragmentStatePagerAdapter
	{
		QuizPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override public CharSequence getPageTitle(int position)
		{
			// Page titles are one-based, so position 0 is titled "1".
			return String.valueOf(position+1);
		}

		@Override public Fragment getItem(int position)
		{
			// The fragment is given only its position; the question and answer are available to it
			// through getQuestion and getAnswer.
			return QuizQuestionFragment.newInstance(position);
		}

		@Override public int getCount()
		{
			// Zero pages until quizItems has been loaded in onCreate.
			return quizItems!=null? quizItems.size() : 0;
		}


	}

//*****************************************************************************
// UI events
//*****************************************************************************

	/** User clicked the submit button        */
	public void onSubmitQuizClick(View view)
	{
		DataManager dataManager = DataManager.getInstance();
		dataManager.clearQuizSession();
		dataManager.submitQuiz(quizSession, userData.userId);
		// pass the module, submodule and quiz IDs so the result screen can look up the quiz result

		Intent intent = new Intent();
		intent.putExtra("module_id", this.moduleId);
		intent.putExtra("submodule_id", this.submoduleId);
		intent.putExtra("quiz_id", this.quizId);
		// The session decides pass or fail; both screens receive the same three extras.
		if(quizSession.isPassed())
			intent.setClass(this, QuizResultPassActivity.class);
		else
			intent.setClass(this, QuizResultFailActivity.class);
		launchIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		userData = DataManager.getInstance().getCurrentUser();
		if(userData==null)
		{
			finish();// user must be logged in
			return;
		}

		setContentView(R.layout.activity_quiz_pager);

		// Missing extras become -1; a missing submodule only leaves the default title, while a
		// missing quiz ends the activity.
		this.moduleId = getIntent().getIntExtra("module_id", -1);
		this.submoduleId = getIntent().getIntExtra("submodule_id", -1);
		Submodule submodule = DataManager.getInstance().getSubmodule(this.moduleId, this.submoduleId);
		this.quizId = getIntent().getIntExtra("quiz_id", -1);
		Quiz quiz = DataManager.getInstance().getQuiz(this.quizId);
		if(quiz==null)
		{
			finish();
			return;
		}
		quizItems = DataManager.getInstance().getQuizQuestions(this.quizId);
		// The session takes the quiz's passing percent and the question list used for the pages.
		quizSession = new QuizSession(quizId, quiz.passingPercent, quizItems);
		// Sized to the question count, which is the most entries it can hold.
		answeredQuestions = new Hashtable<>(quizItems.size());

		Toolbar toolbar = findViewById(R.id.toolbar);
		if(toolbar!=null)
		{
			if(submodule!=null)
				toolbar.setTitle(submodule.title);
			setSupportActionBar(toolbar);
			// Only valid after setSupportActionBar has installed the toolbar.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		QuizPagerAdapter pagerAdapter = new QuizPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.container);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int state)
			{
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			public void onPageSelected(int position)
			{
				// Lock swiping when the question on the selected page has no answer yet.
				QuizSession.Answer answer = getAnswer(position);
				// This listener only locks; moving away from a page needs an answer first.
				if(answer==null || !answer.isAnswered())
				{
					lockPager();
				}
			}
		});
		// Page one starts locked here rather than through the page listener.
		this.lockPager(); // disable swiping until an answer is selected
		progressBar = findViewById(R.id.progressQuizQuestions);
		// The max equals the question count, which updateProgress compares against to reveal
		// submit.
		progressBar.setMax(quizItems.size());
		progressBar.setVisibility(View.VISIBLE);
		submitButton = findViewById(R.id.btnQuizSubmit);
		submitButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==android.R.id.home)
		{
			// After triggering Back the call still falls through to super, so the return value
			// comes from the base class rather than true.
			onBackPressed();
		}
        return super.onOptionsItemSelected(item);
	}

}
