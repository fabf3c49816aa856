/*
 * Attachment loader base that makes sure its query projection includes the "dirty" column. In
 * initViews it registers a value binding on that column with the field editors. The projection is
 * fixed up before the superclass constructor receives it.
 */
package app.attachments.ui;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import app.editor.fields.FieldBinding;
import app.attachments.subscription.view.AttachmentLoaderBase;

import java.util.Arrays;

public abstract class DirtyColumnsLoader extends AttachmentLoaderBase {
    public static final String TAG = "a";
    public FieldBinding.ValueFieldBinding dirtyFilter;

    public DirtyColumnsLoader(AppCompatActivity context, LoaderManager loaderManager, Uri contentUri, Uri batchContentUri, String[] projection, Long entityAccountId, View rootView) {
        // withDirtyColumn is static so it can run inside the super call, before this object is
        // constructed.
        super(context, loaderManager, contentUri, batchContentUri, withDirtyColumn(projection), entityAccountId, rootView);
    }

    /** Returns the projection with the "dirty" column appended if it is missing. */
    private static String[] withDirtyColumn(String[] projection) {
        String[] result = projection;

        // "dirty" is appended only when absent. For example, {"_id","name"} becomes a new array
        // {"_id","name","dirty"}, while a projection that already has it passes through as the
        // same array. A null projection throws NullPointerException.
        boolean hasDirtyColumn = Arrays.stream(projection).anyMatch(column -> "dirty".equals(column));
        if (!hasDirtyColumn) {
            result = Arrays.copyOf(projection, projection.length + 1);
            result[result.length - 1] = "dirty";
        }
        return result;
    }

    @Override
    public void initViews(final View rootView) {
        // Only the dirty binding is registered here; rootView is not used.
        dirtyFilter = new FieldBinding.ValueFieldBinding("dirty");
        fieldEditors.add(dirtyFilter);
    }
}
