/*
 * Adapts a list of image quotes to a grid of cards showing the image and like, view and download
 * counts, plus a loading row at the end while more pages may come. getItemCount and
 * getItemViewType both depend on showProgress and on the loading row sitting at index
 * quotes.size(). Tapping a card opens QuoteDetailsImage with the tapped quote's id, its position
 * and the whole list, then shows an interstitial ad.
 */
package app.quotes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quotes.model.Quote;

import com.galbebex.ad.AdManager;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.versiculos.QuoteDetailsImage;
import com.galbebex.versiculos.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Image quotes in a grid, with a loading row after the last card until hideProgress is called.
 * The list is kept by reference, so pages added to it show after notifyDataSetChanged.
 */
public class ImageQuotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Two row kinds: a quote card, and the single loading row after the last quote.
     */
    private static final int TYPE_QUOTE = 0, TYPE_LOADING = 1;
    private Context context;
    private ArrayList<Quote> quotes;
    private NetworkHelper helper;
    /**
     * Starts true, so the loading row is present from the first layout until hideProgress.
     */
    private boolean showProgress = true;

    public ImageQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.context = context;
        this.quotes = quotes;
        this.helper = new NetworkHelper(context);
    }

    /**
     * With 10 quotes the loading row is position 10. Once the row is hidden, the item count equals
     * the list size, so this position is no longer bound.
     */
    public boolean isLoadingPosition(int position) {
        return position == quotes.size();
    }

    /**
     * Guarded, so repeated calls notify only once. The removed row is at quotes.size(), the index
     * it occupied.
     */
    public void hideProgress() {
        if (showProgress) {
            showProgress = false;
            notifyItemRemoved(quotes.size());
        }
    }

    @Override
    public int getItemCount() {
        return quotes.size() + (showProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingPosition(position) ? TYPE_LOADING : TYPE_QUOTE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            // RecyclerView.ViewHolder is abstract, so the loading row uses an empty anonymous
            // subclass. It holds no views to bind.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_loading, parent, false)) {
            };
        }
        return new ImageHolder(inflater.inflate(R.layout.layout_qutoes_home, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows have nothing to fill in.
        if (!(viewHolder instanceof ImageHolder)) {
            return;
        }
        final ImageHolder holder = (ImageHolder) viewHolder;
        Quote quote = quotes.get(position);
        // Counts arrive as text and are parsed as doubles before formatting. A non-numeric count
        // throws NumberFormatException here.
        holder.likeCount.setText(helper.formatNumber(Double.parseDouble(quote.getLikes())));
        holder.viewCount.setText(helper.formatNumber(Double.parseDouble(quote.getViews())));
        holder.downloadCount.setText(helper.formatNumber(Double.parseDouble(quote.getDownloads())));
        Picasso.get().load(quote.getImageUrl()).placeholder(R.drawable.placeholder).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not taken from onBindViewHolder, because
                // rows can shift after binding.
                int pos = holder.getAdapterPosition();
                Intent intent = new Intent(context, QuoteDetailsImage.class);
                intent.putExtra("id", quotes.get(pos).getId());
                intent.putExtra("pos", pos);
                // The whole list goes along as a Serializable extra, with pos, so the details
                // screen knows where the tapped quote is in it.
                intent.putExtra("arr", quotes);
                context.startActivity(intent);
                // The ad is requested after the details activity has been started.
                AdManager.showInterstitial();
            }
        });
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView likeCount, viewCount, downloadCount;

        ImageHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_quotes_home);
            likeCount = (TextView) itemView.findViewById(R.id.tv_home_like);
            viewCount = (TextView) itemView.findViewById(R.id.tv_home_views);
            downloadCount = (TextView) itemView.findViewById(R.id.tv_home_download);
        }
    }
}
