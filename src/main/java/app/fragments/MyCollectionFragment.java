/*
 * Lists the png and jpg files of the collection folder that NetworkHelper names, newest first, in
 * a two-column grid of file paths. onCreateView builds the views and hides the network-only
 * progress bar and retry button. Each onResume reads the folder again, sorts it, filters it and
 * installs a new MyCollectionAdapter, then switches between grid and a "no collection" message.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.MyCollectionAdapter;

import com.galbebex.utils.NetworkHelper;
import com.galbebex.versiculos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The saved quote images (png and jpg files of the collection folder), newest first, in a
 * two-column grid. The folder is read again on every resume, so images saved or deleted elsewhere
 * show on return.
 */
public class MyCollectionFragment extends Fragment {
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
        root.findViewById(R.id.pb_latest).setVisibility(View.GONE);
        recyclerView = root.findViewById(R.id.rv_latest);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCollection();
    }

    private void loadCollection() {
        // listFiles returns null when the folder does not exist or cannot be read. That case is
        // handled below as an empty collection.
        File[] files = new NetworkHelper(getActivity()).getCollectionDir().listFiles();
        ArrayList<String> paths = new ArrayList<>();

        if (files != null) {
            // Sorting happens before filtering, so the kept paths come out in the same
            // newest-first order.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are reversed for descending order. With a modified at 100 and
                    // b at 200, the result is positive, so b comes first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Lower-casing lets ".PNG" or ".JPG" match too. Other extensions such as ".jpeg"
                // are skipped.
                String name = file.getName().toLowerCase();
                // isFile drops sub-folders even when their names end in an image extension.
                if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }

        // Adapter and list are built anew on each resume, so deleted files disappear.
        recyclerView.setAdapter(new MyCollectionAdapter(getActivity(), paths));

        if (paths.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(getString(R.string.no_collection));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
