/*
 * Shows saved images, given as local file paths, as cards with open, share and delete actions.
 * Taps on the image or the share button go to helper.handleClick with the tag "list" or "share".
 * The helper is built with the listener below, which switches on those same tags to open
 * MyCollectionDetail at the tapped index or to share the file. Delete asks for confirmation first,
 * then removes the file from storage and the path from the list. The list passed in is the one
 * that is changed, so the caller sees deletions.
 */
package app.quotes.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.ad.AdManager;
import com.galbebex.versiculos.MyCollectionDetail;
import com.galbebex.versiculos.R;
import com.galbebex.utils.NetworkHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.quotes.callback.QuoteClickCallback;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.MyQuoteViewHolder> {
    public Context context;
    public NetworkHelper helper;
    private ArrayList<String> quotes;

    /**
     * Maps a tag to an action. The hashCode switch picks a candidate and equals confirms it, so
     * "list" becomes 0 and "share" becomes 1. Any other tag, or a hash match with different text,
     * leaves 65535 and reaches the default branch, which does nothing.
     */
    QuoteClickCallback listener = new QuoteClickCallback() {
        @Override
        public void onClick(int index, String tag) {
            char action = 65535;
            switch (tag.hashCode()) {
                case 3322014:
                    if (tag.equals("list")) {
                        action = 0;
                        break;
                    }
                    break;
                case 109400031:
                    if (tag.equals("share")) {
                        action = 1;
                        break;
                    }
                    break;
            }
            switch (action) {
                case 0:
                    Intent intent = new Intent(context, MyCollectionDetail.class);
                    intent.putExtra("pos", index);
                    intent.putExtra("array", quotes);
                    context.startActivity(intent);
                    return;
                case 1:
                    helper.shareImage(quotes.get(index));
                    return;
                default:
                    return;
            }
        }
    };

    public MyCollectionAdapter(Context context, ArrayList<String> quotes) {
        this.quotes = quotes;
        this.context = context;
        helper = new NetworkHelper(context, listener);
    }

    @Override
    public int getItemCount() {
        return this.quotes.size();
    }

    @Override
    public MyQuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyQuoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_my, parent, false));
    }

    @Override
    public void onBindViewHolder(MyQuoteViewHolder holder, int position) {
        // Listeners are set on every bind and read getAdapterPosition when tapped, so a click uses
        // the item's current index, not the position captured at bind time, even after earlier
        // rows were deleted.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleClick(holder.getAdapterPosition(), "list");
                AdManager.showInterstitial();
            }
        });
        RequestCreator requestCreator = Picasso.get().load("file://" + quotes.get(position));
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder( R.drawable.placeholder);
        requestCreator.into(holder.image);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleClick(holder.getAdapterPosition(), "share");
                AdManager.showInterstitial();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(holder.getAdapterPosition());
            }
        });
    }

    /**
     * The index is fixed when the delete button is tapped. Cancel only closes the dialog, and
     * Delete runs deleteQuote with that index.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.AlertDialogTheme);
        builder.setMessage(this.context.getString(R.string.sure_delete));
        builder.setPositiveButton(this.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteQuote(position);
            }
        });
        builder.setNegativeButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * deleteQuietly returns false instead of throwing when the file is missing or cannot be
     * removed, so the row leaves the list either way. The entry must be removed from the list
     * before notifyItemRemoved, so that the item count matches what RecyclerView is told.
     */
    private void deleteQuote(int position) {
        FileUtils.deleteQuietly(new File(this.quotes.get(position)));
        this.quotes.remove(position);
        notifyItemRemoved(position);
    }

    class MyQuoteViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        RoundedImageView image;
        ImageView shareButton;

        MyQuoteViewHolder(View itemView) {
            super(itemView);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.iv_my_delete);
            this.shareButton = (ImageView) itemView.findViewById(R.id.iv_my_share);
            this.image = (RoundedImageView) itemView.findViewById(R.id.iv_my);
        }
    }
}
