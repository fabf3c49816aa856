/*
 * Builds the tag content URI by appending "tag" to the task authority.
 */
package app.tasks.provider;

import android.net.Uri;

public final class TagContract  {

	public static final Uri TAG_URI = TaskContract.AUTHORITY_URI.buildUpon().appendPath("tag").build();

}
