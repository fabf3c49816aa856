/*
 * Interface with no methods; DragDropListener casts its host to LaunchPadActivity.
 */
package app.launchpad.dragdrop;

public interface DragHost {

}
