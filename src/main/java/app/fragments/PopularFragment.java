package app.fragments;

import androidx.fragment.app.Fragment;

/**
 * The popular screen: CategoryFragment2's two tabs with popular image and text quotes.
 */
public class PopularFragment extends CategoryFragment2 {

    @Override
    Fragment newPage(int i) {
        return new PopularQuotesFragment().newInstance(i);
    }
}
