/*
 * Shown after a passed quiz: it names the quiz, module and submodule, then checks every quiz of
 * the submodule to pick a badge and the button's next step. If any quiz is still below its passing
 * percent or was never taken, the partial badge shows and the button reopens the first such quiz;
 * otherwise the complete badge shows and the button returns to the submodule list. computeBadge
 * runs in onCreate and must finish before the badge image and click handler read the fields it
 * sets.
 */
package com.vivo.engencustomerchampion.ui.quizzes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.TrainingData.Module;
import com.vivo.engencustomerchampion.data.api.TrainingData.Submodule;
import com.vivo.engencustomerchampion.data.api.QuizResults.QuizResult;
import com.vivo.engencustomerchampion.data.api.Quizzes.Quiz;
import com.vivo.engencustomerchampion.data.api.UserData;
import com.vivo.engencustomerchampion.ui.training.SubmoduleListActivity;

import manager.DataManager;
import base.BaseActivity;

import java.util.List;

/** The user passes the quiz here. Note that this page is not shown if they do not pass. */
public class QuizResultPassActivity extends BaseActivity
{
	private @Nullable UserData userData;

	private int moduleId;
	private int submoduleId;
	/**
	 * -1 means every quiz of the submodule is passed; otherwise the first failing quiz in list
	 * order.
	 */
	private int firstFailedQuizId;
	private int badgeResId;

	private void computeBadge()
	{
		firstFailedQuizId = -1;
		boolean allQuizzesOnSubmoduleWerePassed = true;

		@NonNull List<Quiz> quizzes = DataManager.getInstance().getQuizzes(this.submoduleId);
		for(int i=0; i<quizzes.size(); i++)
		{
			Quiz quiz = quizzes.get(i);

			QuizResult quizResult = DataManager.getInstance().getQuizResult(quiz.id, userData.userId);
			int quizPercent = quizResult==null || quizResult.total <= 0? 0 : Math.round(100.0f * quizResult.correctCount / quizResult.total);
			// A quiz never taken scores -1, which fails any non-negative passing percent.
			if(quizResult==null)
				quizPercent = -1;

			boolean quizWasPassed = quizPercent>=quiz.passingPercent;
			// Only the first failing quiz is kept, so later failures do not overwrite it.
			if(!quizWasPassed && firstFailedQuizId==-1)
				firstFailedQuizId=quiz.id;
			allQuizzesOnSubmoduleWerePassed = allQuizzesOnSubmoduleWerePassed && quizWasPassed;
		}
		// A single failing or untaken quiz is enough to choose the partial badge.
		badgeResId = allQuizzesOnSubmoduleWerePassed? R.drawable.badge_quiz_result_success_complete:R.drawable.badge_quiz_result_success_1_of_2;
	}

	private void openFailedQuiz()
	{
		launchQuizPager(moduleId, submoduleId, firstFailedQuizId);
	}

	private void openSubmoduleList()
	{
		Intent intent = new Intent(this, SubmoduleListActivity.class);
		// If SubmoduleListActivity is already in the task, the screens above it are closed and
		// that existing instance gets the intent instead of a new one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("module_id", this.moduleId);
		launchIntent(intent);
	}

	/** User clicked the 'back to submodules' or 'next quiz' button */
	public void onQuizResultPassClick(View view)
	{
		// The same -1 sentinel set by computeBadge selects between the two buttons' actions.
		if(this.firstFailedQuizId!=-1)
		{
			openFailedQuiz();
		}
		else
		{
			openSubmoduleList();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		userData = DataManager.getInstance().getCurrentUser();
		if(userData==null)
		{
			finish();// user must be logged in
			return;
		}

		setContentLayout(R.layout.activity_quiz_result_pass);

		this.moduleId = getIntent().getIntExtra("module_id", -1);
		Module module = DataManager.getInstance().getModule(this.moduleId);
		this.submoduleId = getIntent().getIntExtra("submodule_id", -1);
		Submodule submodule = DataManager.getInstance().getSubmodule(this.moduleId, this.submoduleId);
		int quizId = getIntent().getIntExtra("quiz_id", -1);
		Quiz quiz = DataManager.getInstance().getQuiz(quizId);

		// Must run before the badge image is set below, since it sets badgeResId.
		computeBadge(); // determines the quiz to tell the user to go back to and reward badge

		TextView text = findViewById(R.id.tvQuizResultPass);
		// Fallback texts stand in when the quiz, module or submodule lookup returns null.
		text.setText(getString(R.string.format_quiz_result_pass,
				(quiz!=null? quiz.title : "the quiz"),
				(module!=null? module.title : "Submodule"),
				(submodule!=null? submodule.title : "" )));

		ImageView badgeImage = findViewById(R.id.ivQuizResultPass);
		badgeImage.setImageResource(this.badgeResId);

		Toolbar toolbar = findViewById(R.id.toolbar);
		if(toolbar!=null)
		{
			if(submodule!=null)
				toolbar.setTitle(submodule.title);
			setSupportActionBar(toolbar);
			// Up is hidden, so the user moves on through the result button.
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

}
