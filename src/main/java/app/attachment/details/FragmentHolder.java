/*
 * Keeps a headless fragment whose extras map outlives activity recreation, and reaches it only
 * through a weak reference.
 */
package app.attachment.details;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FragmentHolder {
    public WeakReference<RetainedFragment> fragmentRef;

    public static class RetainedFragment extends Fragment {
        public Map<String, Object> extras = new HashMap<>(1);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the extras map across configuration changes.
            setRetainInstance(true);
        }
    }
}
