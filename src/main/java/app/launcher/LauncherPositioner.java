/*
 * Turns a dragged point into the launcher's position inside its container and persists it. The
 * container size and offset are read from stored configuration at construction. Each
 * updatePosition clamps the point, stores the position as fractions of the container, writes
 * position and container values back to config, and reports the new point to the listener.
 */
package app.launcher;

import geometry.Point2;
import geometry.Size;
import geometry.SizeF;

public class LauncherPositioner {

    /**
     * Listener that ignores every change, for callers that need no callback.
     */
    public static final PositionListener NO_OP_LISTENER = new PositionListener() {
        @Override
        public void onPositionChanged(Point2 position, boolean changed) {
        }
    };

    /**
     * Sentinel (-1, -1) meaning no position has been set; isPositionChanged compares against it.
     */
    public static final SizeF NO_POSITION = new SizeF(-1.0F, -1.0F);
    public final PositionListener positionListener;

    /**
     * Missing config values give 0 for both the container size and the offset.
     */
    public LauncherPositioner(SizeF position, int rows, int margin, int columns, PositionListener listener, Object access) {
        this.position = position;
        containerSize = new Size(LauncherConfig.config.getInt("launcherContainerWidth", 0), LauncherConfig.config.getInt("launcherContainerHeight", 0));
        containerOffset = new Size(LauncherConfig.config.getInt("launcherContainerOffsetWidth", 0), LauncherConfig.config.getInt("launcherContainerOffsetHeight", 0));
        this.margin = margin;
        positionListener = listener;
        this.columns = columns;
        this.rows = rows;
    }

    public boolean isPositionChanged() {
        return !position.equals(NO_POSITION);
    }

    public final void updatePosition(Point2 point) {
        int offsetX = containerOffset.width;
        int offsetY = containerOffset.height;
        int maxX = containerOffset.width + container.width;
        int maxY = containerOffset.height + container.height;
        // keep the point inside the container
        int x = Math.min(Math.max(offsetX, point.x), maxX);
        int y = Math.min(Math.max(offsetY, point.y), maxY);
        float left = (float) (x - containerOffset.width) / container.width;
        position = new SizeF(left, (float) (y - containerOffset.height) / container.height);
        launcherRect = new Point2(x + margin, y + margin);
        // The second value of each pair is written only when the write of the first reports
        // success.
        if (LauncherConfig.config.putSerializable("launcherPositionPartLeft", left)) {
            LauncherConfig.config.putSerializable("launcherPositionPartTop", position.height);
        }

        if (LauncherConfig.config.putSerializable("launcherContainerWidth", containerSize.width)) {
            LauncherConfig.config.putSerializable("launcherContainerHeight", containerSize.height);
        }

        if (LauncherConfig.config.putSerializable("launcherContainerOffsetWidth", containerOffset.width)) {
            LauncherConfig.config.putSerializable("launcherContainerOffsetHeight", containerOffset.height);
        }

        // The listener receives the margin-shifted point and whether position now differs from
        // NO_POSITION.
        positionListener.onPositionChanged(launcherRect, isPositionChanged());
    }

    public SizeF position;
    public int rows, columns;

    public Size containerSize;
    public Size container;

    public Size containerOffset;

    public int margin;

    public Point2 launcherRect;

    public interface PositionListener {
        void onPositionChanged(Point2 position, boolean changed);
    }

}
