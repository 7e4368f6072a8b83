/*
 * Unit-tests QuizSession's scoring without screens or server. session() builds one question per
 * selected index, with ids from 10 upward and correct index 1 for each, so a selection of 1 is
 * right, 0 is wrong and -1 is unanswered.
 */
package com.vivo.engencustomerchampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.engencustomerchampion.data.api.Quizzes.QuizQuestion;
import com.vivo.engencustomerchampion.ui.quizzes.QuizSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QuizSessionTest {

    private static QuizSession session(int passingPercent, int... selected) {
        List<QuizQuestion> questions = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            QuizQuestion question = new QuizQuestion();
            question.id = 10 + i;
            question.correctIndex = 1;
            questions.add(question);
        }
        QuizSession session = new QuizSession(7, passingPercent, questions);
        for (int i = 0; i < selected.length; i++) {
            session.answers.get(10 + i).selectedIndex = selected[i];
        }
        return session;
    }

    @Test
    public void thePercentIsRoundedAndUnansweredQuestionsCountWrong() {
        assertTrue(session(67, 1, 1, 0).isPassed()); // 66.67 rounds to 67
        // The same two-of-three answers miss a pass mark of 68, so a pass needs the rounded
        // percent to reach the mark.
        assertFalse(session(68, 1, 1, 0).isPassed());
        // One right out of three is about 33%, with both -1 answers counted wrong, which is below
        // 60.
        assertFalse(session(60, 1, -1, -1).isPassed());
        assertEquals(1, session(60, 1, -1, -1).getCorrectCount());
        assertFalse(session(1).isPassed()); // no questions: 0%
    }
}
