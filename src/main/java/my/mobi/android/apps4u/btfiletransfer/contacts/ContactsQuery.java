package my.mobi.android.apps4u.btfiletransfer.contacts;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import my.mobi.android.apps4u.fileutils.Utils;

/**
 * Column names and indexes for the contacts list query, meant for use with a CursorLoader.
 */
public interface ContactsQuery {

	// An identifier for the loader
	final static int QUERY_ID = 1;

	// A content URI for the Contacts table
	final static Uri CONTENT_URI = Contacts.CONTENT_URI;

	// The search/filter query Uri
	final static Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;

	// The selection clause for the CursorLoader query. The search criteria
	// defined here restrict results to contacts that have a display name
	// and are linked to visible groups.
	@SuppressLint("InlinedApi")
	final static String SELECTION = buildSelection();

	/**
	 * Built at interface initialisation; the result filters out empty display names and keeps only
	 * contacts in visible groups.
	 */
	private static String buildSelection() {
		StringBuilder builder = new StringBuilder();
		// Excludes contacts that don't have a display name.
		return builder.append(Contacts.DISPLAY_NAME).append("<>''").append(" AND ")
				.append(Contacts.IN_VISIBLE_GROUP).append("=1")
				.toString();
	}

	// Sorts by the sort key where available, otherwise by display name
	@SuppressLint("InlinedApi")
	final static String SORT_ORDER = Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY
			: Contacts.DISPLAY_NAME;
	@SuppressLint("InlinedApi")
	final static String[] PROJECTION = buildProjection();

	/**
	 * Order matters: the index constants below must match these positions, so moving a column
	 * means renumbering them.
	 */
	private static String[] buildProjection() {
		return new String[] {

		Contacts._ID, Contacts.LOOKUP_KEY,

		// Uses Contacts.DISPLAY_NAME_PRIMARY on Honeycomb and later
				Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY
						: Contacts.DISPLAY_NAME,

				Utils.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI
						: Contacts._ID,

				SORT_ORDER };
	}

	// The query column numbers which map to each value in the projection
	final static int ID = 0;
	final static int LOOKUP_KEY = 1;
	final static int DISPLAY_NAME = 2;
	/**
	 * Before Honeycomb, position 3 repeats _ID, so PHOTO_THUMBNAIL_DATA then reads the contact id,
	 * not a photo URI.
	 */
	final static int PHOTO_THUMBNAIL_DATA = 3;
	/**
	 * The sort column is appended last so the sort key can be read from the cursor.
	 */
	final static int SORT_KEY = 4;
}
