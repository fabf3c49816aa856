/*
 * A ready listener that calls save on the editor it was built with, ignoring the onReady argument.
 */
package app.editor.fields;

public class LoaderReloadListener implements ContentEditor.EditorReadyListener {
    public final ContentEditor owner;

    @Override
    public void onReady(ContentEditor contentEditor) {
        this.owner.save();
    }

    public LoaderReloadListener(ContentEditor owner) {
        super();
        this.owner = owner;
    }
}
