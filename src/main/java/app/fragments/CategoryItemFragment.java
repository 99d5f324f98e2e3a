package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The latest image (0) or text (1) quotes: TopLikesFragment's paged list asking for "latest".
 * Under a category's screen (a "cid" argument on the parent) it lists only that category.
 */
public class CategoryItemFragment extends TopLikesFragment {

    public CategoryItemFragment() {
        listName = "latest";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getParentFragment().getArguments() != null) {
            categoryId = getParentFragment().getArguments().getString("cid", "");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CategoryItemFragment newInstance(int i) {
        CategoryItemFragment fragment = new CategoryItemFragment();
        fragment.setArguments(super.newInstance(i).getArguments());
        return fragment;
    }
}
