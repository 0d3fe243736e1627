/*
 * Stand-in for the Dropbox Core SDK v1's RESTUtility, which no registry here serves: only the
 * date parser for the "modified" text of DropboxAPI.Entry.
 */
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RESTUtility {

    /** The date form of Entry.modified, e.g. "Sat, 12 Jan 2008 23:10:10 +0000". */
    static final String DATE_FORMAT = "EEE, dd MMM yyyy kk:mm:ss ZZZZZ";

    /** Returns the date, or null if the text is not in the form above. */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
