/*
 * Gson model of the sign-in answer. DataManager keeps it as the current user, and userId selects
 * that user's quiz results.
 */
package com.vivo.engencustomerchampion.data.api;

/** The signed-in user, as the server answers a sign-in. */
public class UserData {
    public int userId;
    public String name;
}
