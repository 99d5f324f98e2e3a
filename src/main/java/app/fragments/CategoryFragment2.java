/*
 * Shows a two-page ViewPager under two tab labels, image and text, and keeps the highlighted label
 * in step with the visible page whether the user swipes or taps a label. Each page is a
 * TopLikesFragment built with its position as the quote type, so page 0 lists image quotes and
 * page 1 lists text quotes. It also asks NetworkHelper to load a banner into the ad container.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galbebex.utils.NetworkHelper;
import com.galbebex.versiculos.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryFragment2 extends Fragment {
    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    NetworkHelper apiHelper;

    /**
     * Position 0 highlights imageTab and any other value highlights textTab. The highlighted label
     * gets gradient_color_1 text on the selected background; the other gets white text on the
     * unselected one.
     */
    private void selectTab(int pos) {
        if (pos == 0) {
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);

        apiHelper = new NetworkHelper(getActivity());

        viewPager = root.findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so both pages stay attached and switching tabs
        // does not rebuild either one.
        viewPager.setOffscreenPageLimit(3);
        imageTab = root.findViewById(R.id.tv_tab_image);
        textTab = root.findViewById(R.id.tv_tab_text);
        progressBar = root.findViewById(R.id.pb_cat);
        emptyLayout = root.findViewById(R.id.ll_empty);
        // The progress bar and empty layout start hidden; each page shows its own progress and
        // empty state.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // Actualiza las pestañas al cambiar de página
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // ViewPager calls onPageSelected for swipes and for setCurrentItem, so the label
                // style follows the page whichever way it changed.
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The child fragment manager makes the pages children of this fragment, so they are
        // removed with it.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTab is called directly because onPageSelected does not fire when the
                // tapped page is already the current one.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        //publicidad
        LinearLayout adElement = root.findViewById(R.id.ll_adView);
        // The banner goes into the ll_adView container of this layout.
        apiHelper.loadBanner(adElement);
        return root;
    }

    /**
     * The page for tab i. PopularFragment gives popular pages instead.
     */
    Fragment newPage(int i) {
        // newInstance is an instance method, so a throwaway fragment is created only to build the
        // real page. That page stores i as "someInt", which it reads as its quote type.
        TopLikesFragment topLikesFrag = new TopLikesFragment();
        return topLikesFrag.newInstance(i);
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count matches the two tab labels; selectTab and the click listeners handle only
            // positions 0 and 1.
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position, so each page is built once per child fragment manager.
            return newPage(i);
        }
    }
}
