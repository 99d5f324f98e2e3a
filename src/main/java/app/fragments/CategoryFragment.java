/*
 * Shows a swipeable pager of two pages with two tab labels above it, and keeps the labels in step
 * with the page through updateTabs, which recolors the selected and the unselected label. Swiping
 * reaches updateTabs through the page change listener, and tapping a label calls it directly
 * before moving the pager. The optional "from" argument picks the starting page: "text" opens page
 * 1, and any other value or no value leaves page 0. Each page is a CategoryItemFragment made by
 * the nested adapter from its position, and a banner is loaded into the ad layout through
 * NetworkHelper.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import com.galbebex.utils.NetworkHelper;
import com.galbebex.versiculos.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryFragment extends Fragment {

    ViewPager pager;
    TextView imageTab, textTab;
    CategoryPagerAdapter adapter;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    NetworkHelper networkHelper;

    /**
     * Starts empty and becomes the "from" argument when one is passed; Bundle.getString returns
     * null when the key is absent, which the check before setCurrentItem covers.
     */
    String sourceType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        networkHelper = new NetworkHelper(getActivity());

        // getArguments returns null when the fragment was created without a bundle, as the latest
        // button on the home screen does; the NullPointerException is caught and printed, so the
        // screen still opens on page 0.
        try {
            Bundle b = getArguments();
            sourceType = b.getString("from");
        } catch (Exception e) {
            e.printStackTrace();
        }

        pager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive, so with two pages both
        // fragments stay created while swiping.
        pager.setOffscreenPageLimit(3);
        imageTab = (TextView) view.findViewById(R.id.tv_tab_image);
        textTab = (TextView) view.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        // The pager is the only view shown; nothing in this class shows the progress bar or the
        // empty layout again.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);

        // Attach a page change listener that keeps the tabs in sync with the pager
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });

        adapter = new CategoryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // The starting page is chosen after setAdapter, because ViewPager has no pages to move to
        // before it has an adapter.
        if (sourceType != null) {
            if (sourceType.equals("text")) {
                // The labels are colored for page 1 right away, so they match the page the screen
                // opens on.
                updateTabs(1);
                pager.setCurrentItem(1);
            }
        }

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are recolored at once, and when the page actually changes,
                // onPageSelected repeats the same recoloring with the same position.
                updateTabs(0);
                pager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabs(1);
                pager.setCurrentItem(1);
            }
        });

        LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ll_adView);
        networkHelper.loadBanner(adLayout);

        return view;
    }

    /**
     * Serves exactly two pages; FragmentPagerAdapter calls getItem only when the child fragment
     * manager holds no fragment for that position yet.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment returned by newInstance is the one used, not the instance this
            // expression creates.
            return new CategoryItemFragment().newInstance(position);
        }

    }

    /**
     * Any position other than 0 selects the text label, e.g. 1 or any larger value; the selected
     * label gets gradient_color_1 text on the selected background, and the other gets white text
     * on the unselected background.
     */
    private void updateTabs(int position) {
        if (position == 0) {
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }
}
