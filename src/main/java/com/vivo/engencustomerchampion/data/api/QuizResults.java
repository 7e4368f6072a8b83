/*
 * Gson model of a user's stored quiz results. DataManager reads and replaces these entries and
 * also sends a single QuizResult as a request body.
 */
package com.vivo.engencustomerchampion.data.api;

import java.util.ArrayList;
import java.util.List;

/** A user's quiz results, as the server keeps them. */
public class QuizResults {
    /**
     * Gson builds the object through its no-argument constructor, so a key missing from the JSON
     * leaves this empty list in place.
     */
    public List<QuizResult> results = new ArrayList<>();

    public static class QuizResult {
        public int quizId;
        public int userId;
        /** The number of questions in the quiz. */
        public int total;
        public int correctCount;
    }
}
