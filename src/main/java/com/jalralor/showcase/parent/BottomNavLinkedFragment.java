/*
 * Fragment base that forwards deeper navigation to its host activity and carries a flag, true by
 * default, for whether its enter animation should play.
 */
package com.jalralor.showcase.parent;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments shown in a bottom-navigation tab. Opening a deeper screen in the same tab
 * goes through the host activity, which implements DeepLevelNavigator.
 */
public class BottomNavLinkedFragment extends Fragment {

    public interface DeepLevelNavigator {
        void deepLevelNavigate(Fragment fragment, String title);
    }

    private boolean displayEnterAnimation = true;

    public void deepLevelNavigate(Fragment fragment, String title) {
        // When the fragment is detached or the host does not implement the interface, the
        // instanceof check fails and the request is dropped without any error.
        if (getActivity() instanceof DeepLevelNavigator) {
            ((DeepLevelNavigator) getActivity()).deepLevelNavigate(fragment, title);
        }
    }

    public boolean isDisplayEnterAnimation() {
        return displayEnterAnimation;
    }

    public void setDisplayEnterAnimation(boolean displayEnterAnimation) {
        this.displayEnterAnimation = displayEnterAnimation;
    }
}
