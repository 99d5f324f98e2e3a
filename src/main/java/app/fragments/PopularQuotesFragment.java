/*
 * Shows popular quotes page by page: a two-column image grid when the "someInt" argument is 0, and
 * a vertical text list otherwise. loadQuotes asks QuotesFetchTask for the current page, and its
 * callback appends the results, advances page and calls setupAdapter. An empty page sets
 * endReached instead. The scroll listener calls loadQuotes again after a short delay, setting
 * loading so that setupAdapter refreshes the adapter instead of replacing it. quotes, page,
 * loading and endReached are shared by these paths, and the search menu hands queries to the
 * SearchQuotes activity.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesAdapter;
import app.quotes.callback.QuotesCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuotesFetchTask;

import com.galbebex.utils.EndlessScrollListener;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.versiculos.R;
import com.galbebex.versiculos.SearchQuotes;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

/**
 * Fragmento que muestra las frases populares, en cuadrícula (imágenes)
 * o en lista vertical (texto), cargándolas por páginas.
 */
public class PopularQuotesFragment extends Fragment {
    /**
     * Only one of the two layout managers is created, chosen by quoteType.
     */
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    ImageQuotesAdapter imageAdapter;
    QuotesAdapter textAdapter;
    /**
     * Holds every quote received so far, in page order; the adapters are built over this list.
     */
    ArrayList<Quote> quotes;
    RecyclerView recyclerView;
    NetworkHelper quotesApi;
    /**
     * 0 selects the image grid and image endpoints; any other value selects the text list.
     */
    int quoteType;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    TextView emptyText;
    /**
     * page is the next page to request. It starts at 1 and grows after each non-empty reply, so
     * after pages 1 and 2 arrive it is 3.
     */
    int page = 1;
    /**
     * loading turns true at the first scroll-triggered load and never goes back to false.
     * endReached turns true at the first empty page and stops further scroll loads.
     */
    Boolean loading = false, endReached = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_latest, container, false);

        quotesApi = new NetworkHelper(getActivity());
        // The fragment must be created with arguments, as newInstance does; without them
        // getArguments() returns null and this line throws.
        quoteType = getArguments().getInt("someInt", 0);
        // Back shows this same fragment again, so its list starts over from the first page.
        quotes = new ArrayList<>();
        page = 1;
        loading = endReached = false;
        progressBar = root.findViewById(R.id.pb_latest);
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyText = root.findViewById(R.id.tv_empty);
        retryButton = root.findViewById(R.id.btn_empty_try);
        recyclerView = root.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);


        // Aqui se verifica si es una lista de imágenes, para usar un Gridlayout
        // Y un LinearLayout para lista de texto =)
        if (quoteType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Esto es solo para ajustar el tamaño del footer cuando
            // Se cargan tarjetas de imagenes
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The loading footer row spans all columns (2 here) and every other cell takes
                    // one column. The lookup reads imageAdapter, which setupAdapter creates before
                    // the adapter is attached.
                    return imageAdapter.isLoadingPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // loading is set before loadQuotes so that setupAdapter refreshes
                                // the existing list instead of recreating it.
                                loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else
                        imageAdapter.hideProgress();
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.hideProgress();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the request for the current page with the current loading flag, so
                // it asks again for the page that failed.
                loadQuotes();
            }
        });

        loadQuotes();
        // This call makes the framework invoke onCreateOptionsMenu, which installs the search
        // field.
        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the host or by other fragments, so only the search
        // item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        int searchId = R.id.search;
        MenuItem searchItem = menu.findItem(searchId);
        // With COLLAPSE_ACTION_VIEW the item shows as an icon that expands into the search field.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(searchId).getActionView();
        searchView.setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // On submit, SearchQuotes is started with the query and the current quote type under
            // "pos". Returning true marks the submit as handled.
            Intent searchIntent = new Intent(getActivity(), SearchQuotes.class);
            searchIntent.putExtra("search", query);
            searchIntent.putExtra("pos", quoteType);
            startActivity(searchIntent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to SearchView's default handling; nothing is requested
            // until submit.
            return false;
        }
    };


    /**
     * Carga las cartas desde la API.
     */
    private void loadQuotes() {
        if (quotesApi.isNetworkAvailable()) {
            String endpoint;
            // For example, quoteType 0 requests image_quotes_popular and quoteType 1 requests
            // text_quotes_popular.
            if (quoteType == 0)
                endpoint = "image_quotes_popular";
            else
                endpoint = "text_quotes_popular";

            // Only the endpoint, the page and the device id vary between calls. The other arguments
            // are fixed blanks and null.
            RequestBody request = quotesApi.buildRequest(endpoint, page, quotesApi.getDeviceId(),
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", null);

            QuotesFetchTask quotesTask = new QuotesFetchTask(new QuotesCallback() {
                @Override
                public void onResponse(String status, String statusCode, String errorBody, ArrayList<Quote> quotesList) {
                    // A null activity means the fragment left before the reply came, so the whole
                    // reply is dropped and page does not advance.
                    if (getActivity() != null) {
                        // Status "1" means the server answered. Within it, statusCode "-1" shows
                        // the unauthorized-access error; any other status shows the server error.
                        if (status.equals("1")) {
                            if (statusCode.equals("-1")) {
                                quotesApi.showError(getString(R.string.error_unauth_access), errorBody);
                            } else {
                                if (quotesList.size() != 0) {
                                    // page advances before setupAdapter, so the next scroll load
                                    // asks for the following page.
                                    page++;
                                    quotes.addAll(quotesList);
                                    setupAdapter();
                                } else {
                                    endReached = true;
                                    // If the very first page is empty, no adapter exists yet and
                                    // hideProgress throws NullPointerException. That exception is
                                    // caught here so the empty message below still shows.
                                    try {
                                        if (quoteType == 0)
                                            imageAdapter.hideProgress();
                                        else
                                            textAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // With success true, the empty layout shows only when quotes
                                    // is empty. A first empty page shows "no quotes found", while
                                    // a later empty page keeps the list visible.
                                    showContent(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else
                            showContent(false, getString(R.string.err_server));

                        // The full-screen progress bar is hidden after every reply, including
                        // errors.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoading() {
                    // The full-screen progress shows only while nothing is loaded yet; later pages
                    // rely on the adapter's loading footer.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, request);
            quotesTask.execute();
        } else if (getActivity() != null) {
            // Without a network nothing is requested, and the empty layout shows the no-connection
            // message. A page load posted before the fragment left its activity skips it, as
            // getString would throw.
            showContent(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {
        // The first successful load creates the adapter over the quotes list. Pages loaded with
        // loading notify the image grid; QuotesAdapter keeps its own copy of the list (with its ad
        // rows), so a text page swaps in a new one over the whole list, keeping the scroll place.
        if (!loading) {
            RecyclerView.Adapter adapter;
            if (quoteType == 0)
                adapter = imageAdapter = new ImageQuotesAdapter(getActivity(), quotes);
            else
                adapter = textAdapter = new QuotesAdapter(getActivity(), quotes);

            recyclerView.setAdapter(adapter);
        } else {
            if (quoteType == 0)
                imageAdapter.notifyDataSetChanged();
            else
                recyclerView.swapAdapter(textAdapter = new QuotesAdapter(getActivity(), quotes), false);
        }

        // Passing true shows the list as soon as it holds at least one quote.
        showContent(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * When success is false, or when it is true but quotes is empty, message goes into the empty
     * layout and the list is hidden.
     */
    private void showContent(Boolean success, String message) {
        if (success && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * newInstance is an instance method that returns a new fragment; i is stored under "someInt"
     * and read back in onCreateView as quoteType.
     */
    public PopularQuotesFragment newInstance(int i) {
        PopularQuotesFragment fragment = new PopularQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", i);
        fragment.setArguments(args);
        return fragment;
    }
}
