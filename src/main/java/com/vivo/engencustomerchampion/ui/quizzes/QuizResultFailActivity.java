/*
 * Shows the score of a failed quiz and offers a button that reopens the submodule's lessons.
 * Module, submodule and quiz ids come from the intent, each defaulting to -1. The score is rounded
 * from the stored result, and is 0 when there is no result or its total is zero or less; for
 * example 3 correct of 8 gives 37.5, shown as 38. Without a logged-in user the activity finishes
 * at once.
 */
package com.vivo.engencustomerchampion.ui.quizzes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.TrainingData.Submodule;
import com.vivo.engencustomerchampion.data.api.QuizResults.QuizResult;
import com.vivo.engencustomerchampion.data.api.UserData;
import com.vivo.engencustomerchampion.ui.training.LessonPagerActivity;

import manager.DataManager;
import base.BaseActivity;

public class QuizResultFailActivity extends BaseActivity
{
	private int moduleId;
	private int submoduleId;

	@Override protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		UserData userData = DataManager.getInstance().getCurrentUser();
		if(userData==null)
		{
			finish();// user must be logged in
			return;
		}

		setContentLayout(R.layout.activity_quiz_result_fail);

		this.moduleId = getIntent().getIntExtra("module_id", -1);
		DataManager.getInstance().getModule(this.moduleId);
		this.submoduleId = getIntent().getIntExtra("submodule_id", -1);
		Submodule submodule = DataManager.getInstance().getSubmodule(this.moduleId, this.submoduleId);
		int quizId = getIntent().getIntExtra("quiz_id", -1);
		QuizResult quizResult = DataManager.getInstance().getQuizResult(quizId, userData.userId);
		int quizPercent = quizResult==null || quizResult.total <= 0? 0 : Math.round(100.0f*quizResult.correctCount/quizResult.total);


		TextView text = findViewById(R.id.tvQuizResultFailPercent);
		text.setText(getString(R.string.format_quiz_result, quizPercent));

		Toolbar toolbar = findViewById(R.id.toolbar);
		if(toolbar!=null)
		{
			if(submodule!=null)
				toolbar.setTitle(submodule.title);
			setSupportActionBar(toolbar);
			// Up is hidden, so leaving this screen goes through the button or Back.
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	/** User clicked the 'review the submodule' button */
	public void onQuizResultFailClick(View view)
	{
		// The lesson pager is opened for the same module and submodule the quiz belonged to.
		Intent intent = new Intent(this, LessonPagerActivity.class);
		intent.putExtra("module_id", this.moduleId);
		intent.putExtra("submodule_id", this.submoduleId);
		launchIntent(intent);
	}
}
