/*
 * Gson model of the server's promotions answer, filled field by field from the JSON keys. getDate
 * turns the yyyy-MM-dd date into the device's short date format for display.
 */
package com.vivo.engencustomerchampion.data.api;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.List;

/** The promotions as the server sends them. */
public class Promotions {
    public List<Promotion> promotions;

    public static class Promotion {
        public int id;
        public String title;
        /** The short description shown in the list. */
        public String description;
        public String longDescription;
        public String imageUrl;
        /** The day the promotion starts, as yyyy-MM-dd. */
        public String date;

        public String getDate(Context context) {
            // java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d and throws
            // IllegalArgumentException for anything else, a null date included.
            return DateFormat.getDateFormat(context).format(java.sql.Date.valueOf(date));
        }
    }
}
