/*
 * Scores one run of a quiz. The constructor creates an unanswered Answer for each question, keyed
 * by question id; pages set selectedIndex as the user chooses; getCorrectCount and isPassed read
 * these answers. DataManager.submitQuiz copies answers.size() and the correct count into a result.
 */
package com.vivo.engencustomerchampion.ui.quizzes;

import com.vivo.engencustomerchampion.data.api.Quizzes.QuizQuestion;

import java.util.Hashtable;
import java.util.List;

/** The answers given in one run of a quiz, and its score. */
public class QuizSession {
    public final int quizId;
    public final int passingPercent;
    /** One answer per question, keyed by question id. */
    public final Hashtable<Integer, Answer> answers = new Hashtable<>();

    public QuizSession(int quizId, int passingPercent, List<QuizQuestion> questions) {
        this.quizId = quizId;
        this.passingPercent = passingPercent;
        for (QuizQuestion question : questions) {
            // Questions that share an id collapse into one entry, with the later question's
            // correct index winning, so the total can be smaller than the question list.
            answers.put(question.id, new Answer(question.correctIndex));
        }
    }

    public int getCorrectCount() {
        int count = 0;
        for (Answer answer : answers.values()) {
            // An unanswered -1 never matches a correct index that points into the choices, so a
            // skipped question counts as wrong.
            if (answer.selectedIndex == answer.correctIndex) {
                count++;
            }
        }
        return count;
    }

    /** Rounded as the result screens round, e.g. 2 of 3 right is 67%. */
    public boolean isPassed() {
        int total = answers.size();
        // Divides in float before rounding: 2 of 3 gives 66.67, which rounds to 67. A quiz with no
        // questions scores 0 and passes only when passingPercent is 0 or less.
        int percent = total > 0 ? Math.round(100.0f * getCorrectCount() / total) : 0;
        return percent >= passingPercent;
    }

    public static class Answer {
        /**
         * Set only through the package-private constructor, so Answers are created only within
         * this package; pages change just selectedIndex.
         */
        private final int correctIndex;
        /** -1 until a choice is made. */
        public int selectedIndex = -1;

        Answer(int correctIndex) {
            this.correctIndex = correctIndex;
        }

        public boolean isAnswered() {
            return selectedIndex >= 0;
        }
    }
}
