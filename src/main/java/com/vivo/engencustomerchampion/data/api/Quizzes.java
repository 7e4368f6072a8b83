/*
 * Gson model of every quiz. DataManager filters quizzes by submoduleId, and QuizSession scores one
 * quiz by comparing each chosen index with correctIndex.
 */
package com.vivo.engencustomerchampion.data.api;

import java.util.ArrayList;
import java.util.List;

/** The quizzes as the server sends them; each belongs to a submodule. */
public class Quizzes {
    public List<Quiz> quizzes = new ArrayList<>();

    public static class Quiz {
        public int id;
        public int submoduleId;
        public String title;
        /** The rounded percent of right answers that passes the quiz. */
        public int passingPercent;
        public List<QuizQuestion> questions = new ArrayList<>();
    }

    public static class QuizQuestion {
        public int id;
        public String question;
        public List<String> choices = new ArrayList<>();
        /**
         * Zero-based index into choices; the question page adds its radio buttons in this same
         * order, so a button's index compares directly with it.
         */
        public int correctIndex;
    }
}
