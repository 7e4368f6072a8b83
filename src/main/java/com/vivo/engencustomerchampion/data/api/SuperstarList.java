/*
 * Gson model of the superstars list. DataManager caches it and counts the ids not yet seen;
 * getRewardDate formats the yyyy-MM-dd date in the device's short date format.
 */
package com.vivo.engencustomerchampion.data.api;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.List;

/** The superstars as the server sends them. */
public class SuperstarList {
    /**
     * Has no initializer, so it stays null when the JSON lacks the key.
     */
    public List<Superstar> superstars;

    public static class Superstar {
        public int id;
        public String name;
        public String description;
        /** The day of the reward, as yyyy-MM-dd. */
        public String date;

        public String getRewardDate(Context context) {
            return DateFormat.getDateFormat(context).format(java.sql.Date.valueOf(date));
        }
    }
}
