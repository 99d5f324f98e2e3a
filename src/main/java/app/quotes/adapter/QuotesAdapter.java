package app.quotes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.versiculos.QuoteDetailsText;
import com.galbebex.versiculos.R;
import com.galbebex.ad.AdManager;
import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.QuoteCache;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import app.quotes.callback.QuoteClickCallback;
import app.quotes.callback.LikeCallback;
import app.quotes.model.Quote;
import app.quotes.task.StatusTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.QuoteViewHolder> {
    public Context context;
    private QuoteCache database;
    private ArrayList<Quote> quotes;
    private NetworkHelper utils;

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private static CircularProgressBar progressBar;

        protected ProgressHolder() {
            super(null);
        }
    }
    QuoteClickCallback listener = new QuoteClickCallback() {
        @Override
        public void onClick(int index, String tag) {
            char action = '\uffff';
            switch (tag.hashCode()) {
                case 3322014:
                    if (tag.equals("list")) {
                        action = '\u0001';
                        break;
                    }
                    break;
                case 109400031:
                    if (tag.equals("share")) {
                        action = '\u0000';
                        break;
                    }
                    break;
            }
            switch (action) {
                case 0:
                    context.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.share_via)).putExtra("android.intent.extra.TEXT", quotes.get(index).getText() + "\n\n" + context.getResources().getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName()), context.getResources().getString(R.string.share_via)));
                    return;
                case 1:
                    Intent intent = new Intent(context, QuoteDetailsText.class);
                    intent.putExtra("id", quotes.get(index).getId());
                    intent.putExtra("pos", index);
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    };


    public QuotesAdapter(Context context, ArrayList<Quote> quotes) {
        ArrayList<Quote> listWithAds = new ArrayList<>();
        int index = 0;
        // an ad placeholder follows every nativeAdInterval quotes
        while (index < quotes.size()) {
            listWithAds.add(quotes.get(index));
            if ((index + 1) % AppConfig.nativeAdInterval == 0) {
                listWithAds.add(new Quote(true));
            }
            index++;
        }
        this.quotes = listWithAds;
        this.context = context;
        this.database = new QuoteCache(context);
        this.utils = new NetworkHelper(context, this.listener);
    }

    @Override
    public int getItemCount() {
        return this.quotes.size();
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return new QuoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_text, parent, false));
        }
        return new QuoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_native_ad_small, parent, false));
    }

    @Override
    public void onBindViewHolder(final QuoteViewHolder holder, int position) {
        if (this.quotes.get(position).isAd()) {
            AdManager.loadNativeAd((Activity) this.context, AppConfig.nativeAdId, holder.itemView.findViewById(R.id.native_ad), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    holder.itemView.findViewById(R.id.loader).setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    holder.itemView.findViewById(R.id.loader).setVisibility(View.GONE);
                }
            }).loadAd(new AdRequest.Builder().build());
            return;
        }
        holder.viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
        holder.likeCountText.setText(this.utils.formatNumber(Double.parseDouble(this.quotes.get(position).getLikes())));
        holder.viewCountText.setText(this.utils.formatNumber(Double.parseDouble(this.quotes.get(position).getViews())));
        holder.quoteText.setText(this.quotes.get(position).getText());
        if (this.quotes.get(holder.getAdapterPosition()).isLiked()) {
            holder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
        } else {
            holder.likeIcon.setImageResource(R.mipmap.ic_like_grey);
        }
        holder.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.handleClick(holder.getAdapterPosition(), "list");
                AdManager.showInterstitial();
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.share_via)).putExtra("android.intent.extra.TEXT", quotes.get(holder.getAdapterPosition()).getText() + "\n\n" + context.getResources().getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName()), context.getResources().getString(R.string.share_via)));
            }
        });
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLike(utils.getDeviceId(), quotes.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return this.quotes.get(position).isAd() ? 1 : 2;
    }

    private void loadLike(String token, String quoteId, final int position) {
        if (this.utils.isNetworkAvailable()) {
            new StatusTask(new LikeCallback() {
                @Override
                public void onResult(String status, String count, String message) {
                    String likes;
                    if (status.equals("1")) {
                        if (count.equals("1")) {
                            likes = String.valueOf(Integer.parseInt(quotes.get(position).getLikes()) + 1);
                            quotes.get(position).setLiked(true);
                        } else {
                            likes = String.valueOf(Integer.parseInt(quotes.get(position).getLikes()) - 1);
                            quotes.get(position).setLiked(false);
                        }
                        quotes.get(position).setLikes(likes);
                        QuotesAdapter.this.database.updateQuote(quotes.get(position));
                        QuotesAdapter.this.notifyItemChanged(position);
                        QuotesAdapter.this.utils.showToast(message);
                    }
                }

                @Override
                public void onStart() {
                }
            }, this.utils.buildRequest("get_text_like", 0, token, quoteId, "", this.quotes.get(position).isLiked() ? "0" : "1", "", "", "", "", "", "", "", "", null)).execute();
            return;
        }
        this.utils.showToast(this.context.getString(R.string.err_internet_not_conn));
    }

    public void hideProgress() {
        if (ProgressHolder.progressBar != null) {
            ProgressHolder.progressBar.setVisibility(View.GONE);
        }
    }

    class QuoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout likeLayout;
        TextView likeCountText;
        ImageView likeIcon;
        TextView quoteText;
        LinearLayout shareLayout;
        LinearLayout textLayout;
        TextView viewCountText;
        ImageView viewsIcon;

        QuoteViewHolder(View itemView) {
            super(itemView);
            this.textLayout = (LinearLayout) itemView.findViewById(R.id.ll_text);
            this.shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_share);
            this.likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_like);
            this.likeIcon = (ImageView) itemView.findViewById(R.id.iv_like_text);
            this.viewsIcon = (ImageView) itemView.findViewById(R.id.iv_views_text);
            this.quoteText = (TextView) itemView.findViewById(R.id.tv_quote);
            this.likeCountText = (TextView) itemView.findViewById(R.id.tv_like_text);
            this.viewCountText = (TextView) itemView.findViewById(R.id.tv_views_text);
        }
    }
}
