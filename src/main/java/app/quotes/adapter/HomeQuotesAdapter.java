/*
 * Binds a list of Quote records to image cards on the home screen, each card showing the quote's
 * picture and its like, view and download counts. The adapter keeps the caller's list as is and
 * reads it on every bind, so changes to that list appear only after the owner calls a notify
 * method. A NetworkHelper built from the same Context formats the counts and builds the image
 * address.
 */
package app.quotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.versiculos.R;
import com.galbebex.utils.NetworkHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.quotes.model.Quote;

import java.util.ArrayList;

public class HomeQuotesAdapter extends RecyclerView.Adapter<HomeQuotesAdapter.HomeQuoteViewHolder> {
    public Context context;
    private ArrayList<Quote> quotes;
    private NetworkHelper helper;

    public HomeQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        this.helper = new NetworkHelper(context);
    }

    @Override
    public int getItemCount() {
        return this.quotes.size();
    }

    @Override
    public HomeQuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeQuoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_qutoes_home, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeQuoteViewHolder holder, int position) {
        // Each count is stored as a string, parsed to a double and passed to helper.formatNumber
        // for display; a string that is not a number makes Double.parseDouble throw
        // NumberFormatException during binding.
        holder.likeCount.setText(this.helper.formatNumber(Double.parseDouble(this.quotes.get(holder.getAdapterPosition()).getLikes())));
        holder.viewCount.setText(this.helper.formatNumber(Double.parseDouble(this.quotes.get(holder.getAdapterPosition()).getViews())));
        holder.downloadCount.setText(this.helper.formatNumber(Double.parseDouble(this.quotes.get(holder.getAdapterPosition()).getDownloads())));
        // Picasso loads the address the helper builds from the image name and the home string
        // resource. fit waits for the view's size and resizes to it, centerCrop crops the image to
        // fill the rounded view, and the placeholder shows until the load finishes.
        RequestCreator requestCreator = Picasso.get().load(this.helper.getImageUrl(this.quotes.get(position).getImage(), this.context.getString(R.string.home)));
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder( R.drawable.placeholder);
        requestCreator.into(holder.image);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HomeQuoteViewHolder extends RecyclerView.ViewHolder {
        TextView downloadCount;
        RoundedImageView image;
        TextView likeCount;
        TextView viewCount;

        HomeQuoteViewHolder(View itemView) {
            super(itemView);
            this.image = (RoundedImageView) itemView.findViewById(R.id.iv_quotes_home);
            this.likeCount = (TextView) itemView.findViewById(R.id.tv_home_like);
            this.viewCount = (TextView) itemView.findViewById(R.id.tv_home_views);
            this.downloadCount = (TextView) itemView.findViewById(R.id.tv_home_download);
        }
    }
}
