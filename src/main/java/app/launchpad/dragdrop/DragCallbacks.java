/*
 * Empty interface; DragDropListener and DragCallback cast its holder to LaunchPadActivity.
 */
package app.launchpad.dragdrop;

public interface DragCallbacks {
}
