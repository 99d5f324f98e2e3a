/*
 * Loads the category list from the server with CategoryTask and shows it as a two-column grid, or
 * an empty layout with a message and a retry button. onCreateView wires the views and starts
 * loadCategories. The task callback refills the categories list, which the adapter holds by
 * reference, notifies the adapter and calls showContent to choose between grid and empty layout. A
 * tap looks the position up in that same list and hands MainActivity a CategoryFragment carrying
 * the category's "cid".
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.callback.CategoryCallback;
import app.quotes.model.Category;
import app.quotes.task.CategoryTask;

import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.RecyclerClickListener;
import com.galbebex.versiculos.MainActivity;
import com.galbebex.versiculos.R;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The categories in a two-column grid. Tapping one shows the latest quotes of that category
 * (CategoryFragment with the "cid" argument its pages read).
 */
public class CategoriesFragment extends Fragment {
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    /**
     * Shared with the adapter. It is only cleared and refilled in place, never reassigned, so the
     * adapter keeps seeing the current data.
     */
    ArrayList<Category> categories;
    NetworkHelper networkHelper;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the fragment_latest layout, so the ids below are that layout's progress bar,
        // empty block, retry button and list.
        View root = inflater.inflate(R.layout.fragment_latest, container, false);

        networkHelper = new NetworkHelper(getActivity());
        categories = new ArrayList<>();

        progressBar = root.findViewById(R.id.pb_latest);
        emptyLayout = root.findViewById(R.id.ll_empty);
        emptyText = root.findViewById(R.id.tv_empty);
        retryButton = root.findViewById(R.id.btn_empty_try);
        recyclerView = root.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        adapter = new CategoryAdapter(categories);
        recyclerView.setAdapter(adapter);

        // The tapped position indexes categories directly. This holds because CategoryAdapter adds
        // no extra rows, so adapter positions equal list indexes.
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getActivity(), new RecyclerClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openCategory(categories.get(position));
            }
        }));

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry runs the whole load again. Its onStart hides the empty layout and shows
                // the progress bar.
                loadCategories();
            }
        });

        // Runs each time the view is created. The list starts empty, so the grid is hidden until a
        // reply arrives.
        loadCategories();

        return root;
    }

    /**
     * Shows the two-tab latest screen limited to the category; the toolbar title is its name.
     */
    private void openCategory(Category category) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", category.getId());
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).showFragment(fragment, category.getName());
    }

    private void loadCategories() {
        // Offline, no task is started. The empty layout shows the no-internet message and the
        // progress bar is hidden.
        if (networkHelper.isNetworkAvailable()) {
            new CategoryTask(new CategoryCallback() {
                @Override
                public void onStart() {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String result, String status, String message, ArrayList<Category> list) {
                    // The answer can come after the fragment has left its activity.
                    if (getActivity() != null) {
                        // Any result other than "1" is shown as a server error, and the list is
                        // left unchanged.
                        if (result.equals("1")) {
                            // A status of "-1" shows an error with the server's message and puts
                            // that message in the empty layout. Old categories stay in the list
                            // but are hidden.
                            if (status.equals("-1")) {
                                networkHelper.showError(getString(R.string.error_unauth_access), message);
                                showContent(false, message);
                            } else {
                                // The list is replaced rather than appended to, so a retry never
                                // duplicates cards. An empty reply list makes showContent fall
                                // into its empty branch with the no-categories message.
                                categories.clear();
                                categories.addAll(list);
                                adapter.notifyDataSetChanged();
                                showContent(true, getString(R.string.err_no_categories));
                            }
                        } else {
                            showContent(false, getString(R.string.err_server));
                        }
                        // Hidden after every branch, but only while attached. A reply arriving
                        // after detach leaves the views untouched.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, networkHelper.buildRequest("get_category", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            showContent(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The grid is shown only when success is true and the list has items. For example, success
     * true with 0 categories still shows the message, and success false always does.
     */
    private void showContent(Boolean success, String message) {
        if (success && categories.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * One card per category: its thumbnail and its name. Taps are handled by the fragment's
     * RecyclerClickListener.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        /**
         * The same list object as the fragment's field, so size and get reflect each refill after
         * notifyDataSetChanged.
         */
        private ArrayList<Category> categories;

        CategoryAdapter(ArrayList<Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            Category category = categories.get(position);
            holder.name.setText(category.getName());
            // Picasso shows the placeholder drawable until the thumbnail arrives.
            Picasso.get().load(category.getThumb()).placeholder(R.drawable.placeholder).into(holder.image);
        }

        static class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView name;

            CategoryViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_category);
                name = itemView.findViewById(R.id.tv_category_name);
            }
        }
    }
}
