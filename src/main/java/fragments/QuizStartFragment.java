/*
 * Last page of a submodule's lessons. newInstance stores the ids and titles as arguments, and the
 * view shows the two titles. When the button is clicked, it looks up the submodule's quizzes in
 * DataManager at that moment and asks the hosting BaseActivity to open the quiz pager on the first
 * one.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.BaseActivity;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.Quizzes;

import java.util.List;

import manager.DataManager;

/** The last page of the lessons: the module and submodule, and a button that starts the submodule's quiz. */
public class QuizStartFragment extends Fragment {

    /**
     * Values go into arguments rather than fields, because arguments are restored when the system
     * recreates the fragment.
     */
    public static QuizStartFragment newInstance(int moduleId, String moduleTitle, int submoduleId, String submoduleTitle) {
        Bundle args = new Bundle();
        args.putInt("module_id", moduleId);
        args.putString("module_title", moduleTitle);
        args.putInt("submodule_id", submoduleId);
        args.putString("submodule_title", submoduleTitle);
        QuizStartFragment fragment = new QuizStartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.fragment_quiz_start, container, false);
        ((TextView) view.findViewById(R.id.tvQuizStartModule)).setText(args.getString("module_title"));
        ((TextView) view.findViewById(R.id.tvQuizStartSubmodule)).setText(args.getString("submodule_title"));
        // The quiz lookup happens at click time, so quizzes fetched after this page was built are
        // still found.
        view.findViewById(R.id.btnQuizStart).setOnClickListener(v -> startQuiz(args));
        return view;
    }

    /** Starts the submodule's first quiz; a submodule without quizzes has none to start. */
    private void startQuiz(Bundle args) {
        int submoduleId = args.getInt("submodule_id");
        // getQuizzes returns a fresh list that is never null; it is empty while quizzes are not
        // yet loaded, and the click then does nothing.
        List<Quizzes.Quiz> quizzes = DataManager.getInstance().getQuizzes(submoduleId);
        if (!quizzes.isEmpty()) {
            ((BaseActivity) requireActivity()).launchQuizPager(args.getInt("module_id"), submoduleId, quizzes.get(0).id);
        }
    }
}
