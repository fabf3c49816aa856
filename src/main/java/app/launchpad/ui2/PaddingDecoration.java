/*
 * Gives every RecyclerView item the same left and right offsets, which stay zero until the public
 * fields are set; top and bottom are left alone.
 */
package app.launchpad.ui2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PaddingDecoration extends RecyclerView.ItemDecoration {
    public int leftPadding = 0;
    public int rightPadding = 0;

    @Override
    public void getItemOffsets(Rect outRect, View view,
                                          RecyclerView parent, RecyclerView.State state) {
        outRect.right = rightPadding;
        outRect.left = leftPadding;
    }
}
