/*
 * Shows the favourite quotes stored locally by QuoteCache as a vertical list, or a "no favourites"
 * message when there are none. onCreateView builds the views once and hides the progress bar and
 * retry button, since nothing is fetched over the network. Each onResume reads the favourites
 * again and installs a fresh TextQuotesAdapter.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.TextQuotesAdapter;
import app.quotes.model.Quote;

import com.galbebex.utils.QuoteCache;
import com.galbebex.versiculos.R;

import java.util.ArrayList;

/**
 * The favourite quotes kept in QuoteCache, as a vertical list. The list is read again on every
 * resume, so a favourite removed on the details screen is gone on return.
 */
public class FavouritesFragment extends Fragment {
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_latest, container, false);

        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyText = root.findViewById(R.id.tv_empty);
        // Nothing to retry: the list is local.
        root.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        // No progress bar: the read is synchronous and local.
        root.findViewById(R.id.pb_latest).setVisibility(View.GONE);
        recyclerView = root.findViewById(R.id.rv_latest);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreateView is what picks up favourites changed on
        // another screen.
        loadFavourites();
    }

    private void loadFavourites() {
        // A new QuoteCache reads the stored favourites each time. The adapter is replaced, not
        // notified, because a new list object comes back on each call.
        ArrayList<Quote> quotes = new QuoteCache(getActivity()).getFavourites();
        recyclerView.setAdapter(new TextQuotesAdapter(getActivity(), quotes));

        // Empty favourites show the no_fav message instead of a blank list.
        if (quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(getString(R.string.no_fav));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
