/*
 * Builds the home screen from a single request that returns featured, latest, popular, top and
 * text quotes, each filling its own section: a ViewPager of cards for featured, horizontal lists
 * for latest, popular and top, and a vertical list for text. Taps on the latest, popular and top
 * lists and on a featured image call networkHelper.handleClick with the section label, and an
 * interstitial is shown after each of those taps. The callback given to NetworkHelper turns the
 * label and index into a QuoteDetailsImage launch that carries the whole list. The like button on
 * a featured card sends a status request and, on success, updates the count, the cache and the
 * pager. The "all" buttons open listing fragments through MainActivity, and submitting a search
 * opens SearchQuotes.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quotes.adapter.HomeQuotesAdapter;
import app.quotes.adapter.QuoteTextAdapter;
import app.quotes.callback.HomeCallback;
import app.quotes.callback.LikeCallback;
import app.quotes.callback.QuoteClickCallback;
import app.quotes.model.Quote;
import app.quotes.task.HomeTask;
import app.quotes.task.StatusTask;

import androidx.core.content.ContextCompat;

import com.galbebex.ad.AdManager;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.QuoteCache;
import com.galbebex.utils.RecyclerClickListener;
import com.galbebex.versiculos.MainActivity;
import com.galbebex.versiculos.QuoteDetailsImage;
import com.galbebex.versiculos.R;
import com.galbebex.versiculos.SearchQuotes;
import com.google.android.gms.ads.AdListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;

public class HomeFragment extends Fragment {

    String errorMessage;

    NetworkHelper networkHelper;
    /**
     * Created only in onLoaded after a successful response; toggleLike calls notifyDataSetChanged
     * on it, and it can only be reached from a like button on a page that this adapter created.
     */
    FeaturedPagerAdapter mAdapter;
    LinearLayout latestLayout, popularLayout, topLayout, textLayout, featuredLayout, homeLayout;
    FrameLayout emptyLayout;
    ViewPager homePager;
    CircularProgressBar progressBar;
    RecyclerView latestRecycler, popularRecycler, topRecycler, textRecycler;
    HomeQuotesAdapter latestAdapter, popularAdapter, topAdapter;
    QuoteTextAdapter textAdapter;
    TextView latestCountText, popularCountText, topCountText, textCountText;
    AppCompatButton buttonAllLatest, buttonAllPopular, buttonAllTop, buttonAllText;
    /**
     * New empty lists are made on each onCreateView, and loadHome only appends to them; the click
     * callback, toggleLike and FeaturedPagerAdapter all index these same fields.
     */
    ArrayList<Quote> latestQuotes, popularQuotes, topQuotes, textQuotes;
    ArrayList<Quote> featuredQuotes;
    QuoteCache quoteCache;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The interstitial is requested when the view is built; every list or featured tap below
        // calls AdManager.showInterstitial after handling the click.
        setupAds();

        quoteCache = new QuoteCache(getActivity());

        // Shared click handler for the sections and the featured pager. The from label must equal
        // one of the four string resources that the handleClick callers pass. Any other label
        // returns without starting anything.
        networkHelper = new NetworkHelper(getActivity(), new QuoteClickCallback() {
            @Override
            public void onClick(int pos, String from) {
                Intent i = null;
                ArrayList<Quote> arr = null;
                if (from.equals(getString(R.string.latest))) {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    // pos indexes the list of the tapped section; an index past that list's size
                    // throws IndexOutOfBoundsException.
                    i.putExtra("id", latestQuotes.get(pos).getId());
                    i.putExtra("pos", pos);
                    arr = latestQuotes;
                } else if (from.equals(getString(R.string.popular))) {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("id", popularQuotes.get(pos).getId());
                    i.putExtra("pos", pos);
                    arr = popularQuotes;
                } else if (from.equals(getString(R.string.topliked))) {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("id", topQuotes.get(pos).getId());
                    i.putExtra("pos", pos);
                    arr = topQuotes;
                } else if (from.equals(getString(R.string.featured))) {
                    i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("id", featuredQuotes.get(pos).getId());
                    i.putExtra("pos", pos);
                    arr = featuredQuotes;
                } else {
                    return;
                }
                // The whole source list goes along as "arr" with the tapped index as "pos"; an
                // ArrayList is put as a Serializable extra, so each Quote in it must serialize.
                i.putExtra("arr", arr);
                startActivity(i);
            }
        });

        latestQuotes = new ArrayList<>();
        popularQuotes = new ArrayList<>();
        featuredQuotes = new ArrayList<>();
        topQuotes = new ArrayList<>();
        textQuotes = new ArrayList<>();

        homePager = (ViewPager) view.findViewById(R.id.vp_home);
        // With clipping off, the 100 px side padding leaves room for the neighbouring featured
        // cards to show at the edges, and the 30 px page margin separates them; these values are
        // raw pixels, not scaled by screen density.
        homePager.setClipToPadding(false);
        homePager.setPadding(100, 0, 100, 0);
        homePager.setPageMargin(30);

        homeLayout = (LinearLayout) view.findViewById(R.id.ll_home);
        latestLayout = (LinearLayout) view.findViewById(R.id.ll_home_latest);
        featuredLayout = (LinearLayout) view.findViewById(R.id.ll_home_featured);
        popularLayout = (LinearLayout) view.findViewById(R.id.ll_home_pop);
        textLayout = (LinearLayout) view.findViewById(R.id.ll_home_text);
        topLayout = (LinearLayout) view.findViewById(R.id.ll_home_top);
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        latestCountText = (TextView) view.findViewById(R.id.tv_no_latest);
        popularCountText = (TextView) view.findViewById(R.id.tv_no_pop);
        topCountText = (TextView) view.findViewById(R.id.tv_no_top);
        textCountText = (TextView) view.findViewById(R.id.tv_no_text);
        buttonAllLatest = (AppCompatButton) view.findViewById(R.id.button_all_latest);
        buttonAllPopular = (AppCompatButton) view.findViewById(R.id.button_all_popular);
        buttonAllTop = (AppCompatButton) view.findViewById(R.id.button_all_top);
        buttonAllText = (AppCompatButton) view.findViewById(R.id.button_all_text);

        latestRecycler = (RecyclerView) view.findViewById(R.id.rv_home_latest);
        // Nested scrolling is turned off for each list, so scrolling inside a list is not passed
        // on to a nested-scrolling parent.
        latestRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager latestLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(latestLayoutManager);

        popularRecycler = (RecyclerView) view.findViewById(R.id.rv_home_popular);
        popularRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(popularLayoutManager);

        topRecycler = (RecyclerView) view.findViewById(R.id.rv_home_top);
        topRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager topLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topRecycler.setLayoutManager(topLayoutManager);

        textRecycler = (RecyclerView) view.findViewById(R.id.rv_home_text);
        textRecycler.setNestedScrollingEnabled(false);
        // This layout manager is vertical by default, unlike the three horizontal ones above.
        LinearLayoutManager textLayoutManager = new LinearLayoutManager(getActivity());
        textRecycler.setLayoutManager(textLayoutManager);

        LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The no-internet layout is inflated without a parent and added to emptyLayout by hand;
        // its retry button runs loadHome again.
        View contentView = inflater1.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(contentView);

        contentView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHome();
            }
        });

        //To view category screen (All Latest) when button is clicked
        buttonAllLatest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opened without arguments, so CategoryFragment starts on its first page.
                Fragment frag = new CategoryFragment();
                ((MainActivity) getActivity()).showFragment(frag, getString(R.string.latest));
            }
        });

        //To view category screen (All Text) when button is clicked
        buttonAllText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Fragment frag = null;
                Bundle b = new Bundle();
                // The "from" value "text" makes CategoryFragment open on its second page; the
                // title passed is still the latest label.
                b.putString("from", "text");
                frag = new CategoryFragment();
                frag.setArguments(b);
                ((MainActivity) getActivity()).showFragment(frag, getString(R.string.latest));
            }
        });

        //To view top liked screen (All Top) when button is clicked
        buttonAllTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Fragment frag = new CategoryFragment2();
                ((MainActivity) getActivity()).showFragment(frag, getString(R.string.topliked));
            }
        });

        //To view popular screen (All Popular) when button is clicked
        buttonAllPopular.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Fragment frag = new PopularFragment();
                ((MainActivity) getActivity()).showFragment(frag, getString(R.string.popular));
            }
        });

        // Each section reports taps with its own label; no touch listener is added to the text
        // list here, so its taps do not reach handleClick.
        latestRecycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                networkHelper.handleClick(position, getString(R.string.latest));
                AdManager.showInterstitial();
            }
        }));

        popularRecycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                networkHelper.handleClick(position, getString(R.string.popular));
                AdManager.showInterstitial();
            }
        }));

        topRecycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                networkHelper.handleClick(position, getString(R.string.topliked));
                AdManager.showInterstitial();
            }
        }));

        loadHome();

        // Asks the host to call onCreateOptionsMenu, which adds the search item.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Sends a like or unlike request for featuredQuotes[position]: status "1" asks to like and "0"
     * to unlike, chosen from the current liked flag, so a quote whose flag is true sends "0".
     * Without a network it only shows a toast.
     */
    private void toggleLike(final String deviceId, String quoteId, final int position, Boolean likedStatus) {
        if (networkHelper.isNetworkAvailable()) {

            String status = "1";

            if (likedStatus) {
                status = "0";
            }

            StatusTask likeTask = new StatusTask(new LikeCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String status, String liked, String message) {
                    // The response can arrive after the fragment has left its activity; in that
                    // case nothing is updated or shown.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            String likeCount = null;

                            // The liked flag returned by the server decides the direction, not the
                            // status that was sent: "1" adds one to the stored count and any other
                            // value subtracts one, e.g. "12" becomes "13" or "11". Likes text that
                            // is not an integer throws NumberFormatException here.
                            if (liked.equals("1")) {

                                likeCount = String.valueOf(Integer.parseInt(featuredQuotes.get(position).getLikes()) + 1);
                                featuredQuotes.get(position).setLiked(true);

                            } else {
                                likeCount = String.valueOf(Integer.parseInt(featuredQuotes.get(position).getLikes()) - 1);
                                featuredQuotes.get(position).setLiked(false);
                            }

                            featuredQuotes.get(position).setLikes(likeCount);
                            // The changed quote is written back to QuoteCache, and
                            // notifyDataSetChanged rebuilds every featured page, because
                            // getItemPosition returns POSITION_NONE; this refreshes the icon and
                            // the count.
                            quoteCache.updateQuote(featuredQuotes.get(position));
                            mAdapter.notifyDataSetChanged();

                            networkHelper.showToast(message);
                        }
                    }
                }
            }, networkHelper.buildRequest("get_image_like", 0, deviceId, quoteId, "", status, "", "", "", "", "", "", "", "", null));
            likeTask.execute();
        } else {
            networkHelper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Fetches the whole home payload in one HomeTask when a network is available; onStart hides
     * the content and the retry layout and shows the spinner until onLoaded.
     */
    private void loadHome() {

        if (networkHelper.isNetworkAvailable()) {
            HomeTask loadTask = new HomeTask(new HomeCallback() {
                @Override
                public void onStart() {
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(String status, ArrayList<Quote> featuredArr, ArrayList<Quote> latestArr, ArrayList<Quote> popularArr, ArrayList<Quote> topArr, ArrayList<Quote> textArr) {
                    // Nothing below runs when getActivity() returns null, including hiding the
                    // progress bar.
                    if (getActivity() != null) {

                        // Only status "1" fills the lists; any other status leaves them as they
                        // are, and the sections are then shown or hidden by their sizes.
                        if (status.equals("1")) {
                            try {

                                // The results are appended to the existing lists. If any returned
                                // list is null, addAll throws, and the catch skips every later
                                // step in this block, including the adapters.
                                featuredQuotes.addAll(featuredArr);
                                latestQuotes.addAll(latestArr);
                                popularQuotes.addAll(popularArr);
                                topQuotes.addAll(topArr);
                                textQuotes.addAll(textArr);

                                // Only the latest list is shuffled, so its order changes on each
                                // load while the other sections keep the order from the server.
                                // The adapter and the click callback both read this list after the
                                // shuffle, so a tapped index matches the card shown.
                                Collections.shuffle(latestQuotes);

                                latestCountText.setText(latestQuotes.size() + " " + getString(R.string.quotes));
                                popularCountText.setText(popularQuotes.size() + " " + getString(R.string.quotes));
                                topCountText.setText(topQuotes.size() + " " + getString(R.string.quotes));

                                // The text count leaves out premium quotes, while the text adapter
                                // still gets all of them; e.g. 10 text quotes with 3 premium shows
                                // 7.
                                int textNo = 0;

                                for (Quote quote : textQuotes) {
                                    if (!quote.isPremium()) {
                                        textNo++;
                                    }
                                }

                                textCountText.setText(textNo + " " + getString(R.string.quotes));

                                latestAdapter = new HomeQuotesAdapter(getActivity(), latestQuotes);
                                latestRecycler.setAdapter(latestAdapter);

                                popularAdapter = new HomeQuotesAdapter(getActivity(), popularQuotes);
                                popularRecycler.setAdapter(popularAdapter);

                                topAdapter = new HomeQuotesAdapter(getActivity(), topQuotes);
                                topRecycler.setAdapter(topAdapter);

                                textAdapter = new QuoteTextAdapter(getActivity(), textQuotes);
                                textRecycler.setAdapter(textAdapter);

                                mAdapter = new FeaturedPagerAdapter();
                                homePager.setAdapter(mAdapter);
                                // The featured pager starts on page 1 only when there are at least
                                // three cards, so the visible card has a neighbour on each side;
                                // with one or two cards it stays on page 0.
                                if (mAdapter.getCount() > 2) {
                                    homePager.setCurrentItem(1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs whether or not the request succeeded, so each section follows its
                        // list size; homeLayout is shown even when every section ends up hidden.
                        updateSectionVisibility();

                        homeLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);


                        errorMessage = getString(R.string.err_server);
                    }
                }

            }, networkHelper.buildRequest("get_home", 0, networkHelper.getDeviceId(), "", "", "", "", "", "", "", "", "", "", "", null));
            loadTask.execute();
        } else {
            getString(R.string.err_internet_not_conn);
            // No task starts without a network: the retry layout is shown and the spinner hidden,
            // while homeLayout keeps its current visibility.
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Checks all five sections one by one, hiding each one whose list is empty and showing it
     * otherwise.
     */
    private void updateSectionVisibility() {
        if (latestQuotes.size() == 0) {
            latestLayout.setVisibility(View.GONE);
        } else {
            latestLayout.setVisibility(View.VISIBLE);
        }
        if (popularQuotes.size() == 0) {
            popularLayout.setVisibility(View.GONE);
        } else {
            popularLayout.setVisibility(View.VISIBLE);
        }
        if (topQuotes.size() == 0) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
        if (textQuotes.size() == 0) {
            textLayout.setVisibility(View.GONE);
        } else {
            textLayout.setVisibility(View.VISIBLE);
        }
        if (featuredQuotes.size() == 0) {
            featuredLayout.setVisibility(View.GONE);
        } else {
            featuredLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is shown only when there is room in the bar and can collapse its action
        // view; the same item is looked up again to attach the query listener to its SearchView.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Typing does nothing here; returning false lets the SearchView handle the change
            // itself.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submitted query opens SearchQuotes with the query and position 0, and returning
            // true marks the submit as handled.
            Intent i = new Intent(getActivity(), SearchQuotes.class);
            i.putExtra("search", query);
            i.putExtra("pos", 0);
            HomeFragment.this.startActivity(i);
            return true;
        }
    };

    /**
     * Builds each featured card from featuredQuotes when the pager asks for it; getCount reads the
     * live list size, so the page count follows the list after each notifyDataSetChanged.
     */
    private class FeaturedPagerAdapter extends PagerAdapter {
        /**
         * Read when the adapter is constructed, which happens in onLoaded while the fragment is
         * attached.
         */
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.layout_viewpager_home, view, false);

            RoundedImageView image = (RoundedImageView) imageLayout.findViewById(R.id.iv_vp_home);
            LinearLayout likesButton = (LinearLayout) imageLayout.findViewById(R.id.ll_vp_home_like);
            LinearLayout shareButton = (LinearLayout) imageLayout.findViewById(R.id.ll_vp_home_share);
            ImageView likeImage = (ImageView) imageLayout.findViewById(R.id.iv_vp_home_like);
            TextView likeCount = (TextView) imageLayout.findViewById(R.id.tv_home_vp_like);

            ImageView viewIcon = (ImageView) imageLayout.findViewById(R.id.iv_views);
            viewIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
            TextView viewText = (TextView) imageLayout.findViewById(R.id.tv_home_views);

            // Views and likes are parsed as decimal text for formatNumber. Non-numeric text throws
            // NumberFormatException here.
            viewText.setText(networkHelper.formatNumber(Double.parseDouble(featuredQuotes.get(position).getViews())));
            likeCount.setText(networkHelper.formatNumber(Double.parseDouble(featuredQuotes.get(position).getLikes())));

            // Picasso loads the image into the card asynchronously and shows the placeholder until
            // it arrives.
            RequestCreator requestCreator = Picasso.get().load(featuredQuotes.get(position).getImageUrl());
            requestCreator.placeholder(R.drawable.placeholder);
            requestCreator.into(image);

            // The icon follows the quote's liked flag; after toggleLike changes that flag, the
            // page rebuild draws the icon again.
            if (featuredQuotes.get(position).isLiked()) {
                likeImage.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                likeImage.setImageResource(R.mipmap.ic_like_grey);
            }

            likesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The liked flag is read at click time, so a second tap after a successful
                    // toggle sends the opposite status.
                    toggleLike(networkHelper.getDeviceId(), featuredQuotes.get(position).getId(), position, featuredQuotes.get(position).isLiked());
                }
            });

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    networkHelper.handleClick(position, getString(R.string.featured));
                    AdManager.showInterstitial();
                }
            });

            // The inflated page is added to the container and returned as its key object, which
            // isViewFromObject matches by equals.
            view.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and re-create every live page
            // instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return featuredQuotes.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Requests an interstitial for this activity, passing an AdListener that overrides no
     * callbacks.
     */
    public void setupAds() {
        AdManager.loadInterstitial(getActivity(), true, new AdListener() {
        });
    }
}
