/*
 * One page of a quiz pager, showing a question with its choices. Only its position is stored in
 * the arguments. The hosting activity must implement QuestionListener, which supplies the question
 * and saved answer for that position and receives the choice, and also
 * LockableViewPager.OnPageLockListener, because requireActivity is cast to both. Choosing an
 * answer reports it and then unlocks the pager so the user can swipe on.
 */
package com.vivo.engencustomerchampion.ui.quizzes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.Quizzes.QuizQuestion;
import com.vivo.engencustomerchampion.lib.ui.widget.LockableViewPager;

/** One question of a quiz with its answer choices; its activity holds the question and the answer given. */
public class QuizQuestionFragment extends Fragment {

    public interface QuestionListener {
        QuizQuestion getQuestion(int position);

        QuizSession.Answer getAnswer(int position);

        void onAnswerSelected(int inViewQuestionIndex, int selectedIndex);
    }

    /**
     * Keeping only the position in the arguments means a recreated page asks the activity again
     * for its question and its saved answer.
     */
    public static QuizQuestionFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        QuizQuestionFragment fragment = new QuizQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = requireArguments().getInt("position");
        // Throws ClassCastException if the host activity does not implement QuestionListener.
        QuestionListener listener = (QuestionListener) requireActivity();
        QuizQuestion question = listener.getQuestion(position);
        // Null means the activity has no answer for this position; the check loop below then
        // leaves every button unchecked.
        QuizSession.Answer answer = listener.getAnswer(position);

        View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);
        ((TextView) view.findViewById(R.id.tvQuizQuestion)).setText(question.question);
        RadioGroup choices = view.findViewById(R.id.rgQuizChoices);
        for (int i = 0; i < question.choices.size(); i++) {
            RadioButton choice = new RadioButton(requireContext());
            // A RadioGroup tracks its single checked button by view id, so each dynamic button
            // needs a distinct id; generateViewId gives one that cannot clash with aapt-generated
            // ids.
            choice.setId(View.generateViewId());
            choice.setText(question.choices.get(i));
            choices.addView(choice);
            // Checking after addView lets the group record this as its checked button. The change
            // listener is attached only afterwards, so restoring a saved answer does not report it
            // again or unlock the pager.
            choice.setChecked(answer != null && answer.selectedIndex == i);
        }
        choices.setOnCheckedChangeListener((group, checkedId) -> {
            // The answer index comes from child position, not from the generated id. Buttons were
            // added in choice order, so choosing the third button reports 2, which is the same
            // numbering correctIndex uses.
            listener.onAnswerSelected(position, group.indexOfChild(group.findViewById(checkedId)));
            ((LockableViewPager.OnPageLockListener) requireActivity()).unlockPager();
        });
        return view;
    }
}
