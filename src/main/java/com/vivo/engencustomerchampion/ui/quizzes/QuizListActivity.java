/*
 * Builds a flat list of text rows inside a LinearLayout: each module row is followed by its
 * submodule rows, and each submodule row by its quiz rows with the user's score. The whole list is
 * rebuilt from DataManager in every onResume, so coming back from a quiz shows fresh scores. A
 * submodule gets a completion icon only when each of its quizzes has a recorded score at or above
 * that quiz's passing percent. Without a logged-in user the activity finishes before building
 * anything.
 */
package com.vivo.engencustomerchampion.ui.quizzes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.TrainingData.Module;
import com.vivo.engencustomerchampion.data.api.TrainingData.Submodule;
import com.vivo.engencustomerchampion.data.api.QuizResults.QuizResult;
import com.vivo.engencustomerchampion.data.api.Quizzes.Quiz;
import com.vivo.engencustomerchampion.data.api.UserData;

import manager.DataManager;
import base.BaseActivity;

import java.util.List;

/** Quiz List with list of text items. Tapping on one of the quiz items starts the quiz. */
public class QuizListActivity extends BaseActivity
{
	private @Nullable UserData userData;
	private LinearLayout nestedList;
	private boolean hasSubmoduleDetail;

//*****************************************************************************
// Menu
//*****************************************************************************

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home: {
			// Up behaves like Back, returning to whatever screen opened this list.
			onBackPressed();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setWrappedContent(int contentLayoutId,  int wrapperLayoutId)
	{
		// The wrapper layout's root must be a RelativeLayout or this cast throws.
		RelativeLayout wrapper = (RelativeLayout)getLayoutInflater().inflate(wrapperLayoutId, null);
		View content = getLayoutInflater().inflate(contentLayoutId, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Index 0 puts the content beneath the wrapper's own children in drawing order, and the
		// params make it fill the wrapper.
		wrapper.addView(content, 0, layoutParams);
		setContentView(wrapper);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		userData = DataManager.getInstance().getCurrentUser();
		// The early return keeps the rest of onCreate from running without a user; finishing in
		// onCreate also skips onResume, so refreshQuizList never runs with nestedList unset.
		if(userData==null)
		{
			finish();// user must be logged in
			return;
		}

		setContentView(R.layout.activity_quiz_list);
		this.nestedList = findViewById(R.id.layoutQuizNestedList);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		this.hasSubmoduleDetail = findViewById(R.id.submodule_detail_container)!=null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilt on every resume so results from a quiz just taken are reflected.
		refreshQuizList();
	}

	/** The quiz list is just a series of text items: the modules, their submodules and the quizzes of each submodule. Tapping on a
	 * quiz item starts the quiz. */
	private void refreshQuizList()
	{
		DataManager dataManager = DataManager.getInstance();

		// Cleared first, otherwise each resume would append a second copy of every row.
		this.nestedList.removeAllViews();
		List<Module> modules = dataManager.getModules();
		for(Module module : modules)
		{
			addModuleView(module);
			List<Submodule> submodules = dataManager.getSubmodules(module.id);
			for(Submodule submodule : submodules)
			{
				View submoduleView = addSubmoduleView(submodule);
				// Starts true, so a submodule with no quizzes is shown as completed.
				boolean submoduleCompleted = true;
				List<Quiz> quizzes = dataManager.getQuizzes(submodule.id);
				for(int i=0; i<quizzes.size(); i++)
				{
					Quiz quiz = quizzes.get(i);

					QuizResult quizResult = DataManager.getInstance().getQuizResult(quiz.id, userData.userId);
					// Rounded score; for example 7 correct of 9 gives 100*7/9 = 77.8, shown as 78,
					// and a total of zero or less gives 0.
					int quizPercent = quizResult==null || quizResult.total <= 0? 0 : Math.round(100.0f*quizResult.correctCount/quizResult.total);
					// -1 marks a quiz never taken: it fails any non-negative passing percent and
					// leaves the score text blank.
					if(quizResult==null)
						quizPercent = -1;
					submoduleCompleted = submoduleCompleted && quizPercent>=quiz.passingPercent;
					addQuizView(module.id, submodule.id, quiz, quizPercent);
				}
				setSubmoduleCompleted(submoduleView, submoduleCompleted);
			}
		}
	}

	private View addModuleView(Module module)
	{
		// Inflated without a parent, so the row root's layout params from XML are not applied.
		View view = getLayoutInflater().inflate(R.layout.quiz_list_module_content, null);
		TextView text = view.findViewById(R.id.tvQuizModuleTitle);
		text.setText(module.getTitle());
		text.setCompoundDrawablesWithIntrinsicBounds(module.getIconRes(), 0, 0, 0);
		this.nestedList.addView(view);
		return view;
	}

	private View addSubmoduleView(Submodule submodule)
	{
		View view = getLayoutInflater().inflate(R.layout.quiz_list_submodule_content, null);
		TextView text = view.findViewById(R.id.tvQuizSubmoduleTitle);
		text.setText(submodule.title);
		this.nestedList.addView(view);
		return view;
	}

	private View addQuizView(final int moduleId, final int submoduleId, final Quiz quiz, int quizPercent)
	{
		View view = getLayoutInflater().inflate(R.layout.quiz_list_quiz_content, null);
		TextView text = view.findViewById(R.id.tvQuizQuizTitle);
		text.setText(quiz.title);

		TextView percent = view.findViewById(R.id.tvQuizQuizPercent);
		// Only a recorded score is shown; -1 clears the text.
		if(quizPercent>=0)
			percent.setText(getString(R.string.format_quiz_result, quizPercent));
		else
			percent.setText(null);

		/*  tap on view to launch quiz and update our views when we get the result back in onResume() */
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				launchQuizPager(moduleId, submoduleId, quiz.id);
			}
		});

		this.nestedList.addView(view);
		return view;
	}

	/** Sets the completed icon */
	private void setSubmoduleCompleted(View view, boolean completed)
	{
		// The red circle is always on the left; the reward icon on the right appears only when
		// completed, and 0 removes it.
		TextView text = view.findViewById(R.id.tvQuizSubmoduleTitle);
		text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_red_16dp, 0,
				completed? R.drawable.ic_reward_quiz_completion : 0, 0);
	}

}
