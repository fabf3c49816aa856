/*
 * Shows the quick actions in a vertical RecyclerView backed by a QuickActionAdapter, which is
 * built from the activity and the section manager's personalizer. On tablets a SpacingDecoration
 * puts a bottom gap under every row but the last; on other devices the rows sit flush.
 */
package app.launchpad.profile;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.section.LaunchSectionManager;
import launcher.util.UiUtils;
import app.launchpad.ui.QuickActionAdapter;

import com.solmetro.launcher.R;

public class CreateNewFragment extends Fragment {
    /**
     * Set in onCreateView; SpacingDecoration reads its item count, so offsets can only be computed
     * once it exists.
     */
    public QuickActionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.launchpad_createnew_fragment, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.create_new_recycler_view);
        // Tells RecyclerView that adapter changes do not change its own size, so it need not lay
        // itself out again.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new QuickActionAdapter(getActivity(), LaunchSectionManager.instance.personalizer);

        recyclerView.setAdapter(adapter);

        if (UiUtils.isTablet(getContext())) {
            int bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.launchpad_right_quick_action_padding);
            SpacingDecoration decoration = new SpacingDecoration(bottomPadding);
            recyclerView.addItemDecoration(decoration);
        }
        return rootView;
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        public final int bottomPadding;

        public SpacingDecoration(int bottomPadding) {
            this.bottomPadding = bottomPadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
            // With 5 actions, positions 0 to 3 get bottomPadding and position 4 gets none; a
            // missing holder counts as -1 and is padded whenever the list is not empty.
            int position = vh != null ? vh.getLayoutPosition() : -1;
            if (position < adapter.getItemCount() - 1) {
                outRect.bottom = bottomPadding;
            }
        }
    }

}
