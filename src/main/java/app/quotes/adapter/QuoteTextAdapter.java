/*
 * Shows a list of quote rows with native ad rows mixed in, one ad row after each block of
 * AppConfig.nativeAdInterval quotes. The constructor builds this padded list. Every position used
 * here, in the detail screen intent and in the like toggle, indexes the padded list rather than
 * the caller's list. A tap goes through NetworkHelper back into itemClickListener. A like runs a
 * StatusTask whose callback updates the quote, saves it to QuoteCache and rebinds the row.
 */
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.task.StatusTask;

import com.galbebex.ad.AdManager;
import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.QuoteCache;
import com.galbebex.versiculos.QuoteDetailsText;
import com.galbebex.versiculos.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import app.quotes.callback.LikeCallback;
import app.quotes.callback.QuoteClickCallback;
import app.quotes.model.Quote;

import java.util.ArrayList;

/**
 * Recycler View Adapter to display quotes list
 */
public class QuoteTextAdapter extends RecyclerView.Adapter<QuoteTextAdapter.QuoteTextHolder> {

    /**
     * Holds a copy of the caller's quotes with Quote(true) entries inserted for ad rows; the
     * binding and view-type code branch on isAd().
     */
    private ArrayList<Quote> quotes;
    public Context context;
    private NetworkHelper networkHelper;
    private QuoteCache quoteStore;

    class QuoteTextHolder extends RecyclerView.ViewHolder {
        LinearLayout textLayout, shareLayout, likeLayout;
        ImageView likeIcon, viewsIcon;
        TextView quoteText, likeCountText, viewsCountText;

        QuoteTextHolder(@NonNull View itemView) {
            super(itemView);
            textLayout = (LinearLayout) itemView.findViewById(R.id.ll_text);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_share);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_like);

            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like_text);
            viewsIcon = (ImageView) itemView.findViewById(R.id.iv_views_text);

            quoteText = (TextView) itemView.findViewById(R.id.tv_quote);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_text);
            viewsCountText = (TextView) itemView.findViewById(R.id.tv_views_text);
        }
    }

    /**
     * For example, with an interval of 5 and 12 quotes, ads follow input indices 4 and 9, giving
     * 14 rows, and the quote at input index 7 sits at row 8. The interval must be non-zero, or the
     * modulo throws ArithmeticException.
     */
    public QuoteTextAdapter(Context context, ArrayList<Quote> quotes) {
        ArrayList<Quote> tempQuotes = new ArrayList<Quote>();
        for (int i = 0; i < quotes.size(); i++) {
            tempQuotes.add(quotes.get(i));

            // a native ad row after every fifth quote
            if ((i + 1) % AppConfig.nativeAdInterval == 0)
                tempQuotes.add(new Quote(true));
        }

        this.quotes = tempQuotes;
        this.context = context;
        // itemClickListener is a field initializer, so it is already set when this line runs and
        // NetworkHelper receives a live callback.
        this.networkHelper = new NetworkHelper(context, itemClickListener);
        this.quoteStore = new QuoteCache(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final QuoteTextHolder holder, final int position) {

        if (quotes.get(position).isAd()) {

            // Ad rows cast the context to Activity, so this adapter must be created with an
            // Activity context. A fresh loader and request are made on every bind of an ad row.
            // Both callbacks hide the loader view whether or not the ad arrives.
            AdLoader adLoader = AdManager.loadNativeAd((Activity) context, AppConfig.nativeAdId, holder.itemView.findViewById(R.id.native_ad), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    holder.itemView.findViewById(R.id.loader).setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    holder.itemView.findViewById(R.id.loader).setVisibility(View.GONE);
                }

            });

            adLoader.loadAd(new AdRequest.Builder().build());

        } else {
            holder.viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));

            // Counts are stored as strings and parsed as doubles before NetworkHelper formats
            // them. A non-numeric value throws NumberFormatException during binding.
            holder.likeCountText.setText(networkHelper.formatNumber(Double.parseDouble(quotes.get(position).getLikes())));
            holder.viewsCountText.setText(networkHelper.formatNumber(Double.parseDouble(quotes.get(position).getViews())));
            holder.quoteText.setText(quotes.get(position).getText());

            // notifyItemChanged in toggleLike rebinds the row, so this is where a changed liked
            // flag becomes visible.
            if (quotes.get(holder.getAdapterPosition()).isLiked())
                holder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            else
                holder.likeIcon.setImageResource(R.mipmap.ic_like_grey);

            // These click handlers read getAdapterPosition() at tap time, so they act on the row's
            // current position rather than the one captured at bind.
            holder.textLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    networkHelper.handleClick(holder.getAdapterPosition(), "list");

                    AdManager.showInterstitial();
                }
            });

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared text is the quote, then the app name and a store link built from
                    // this app's package name. This handler uses the position captured at bind
                    // time.
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.share_via));

                    shareIntent.putExtra("android.intent.extra.TEXT", quotes.get(position).getText()
                            + "\n\n"
                            + context.getResources().getString(R.string.app_name)
                            + " - https://play.google.com/store/apps/details?id="
                            + context.getPackageName());
                    context.startActivity(Intent.createChooser(shareIntent,
                            context.getResources().getString(R.string.share_via)));
                }
            });

            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(networkHelper.getDeviceId(), quotes.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
                }
            });

        }

    }

    // 1 = native ad row, 2 = quote row
    @Override
    public int getItemViewType(int position) {
        return quotes.get(position).isAd() ? 1 : 2;
    }

    @NonNull
    @Override
    public QuoteTextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Any view type other than 1 gets the quote layout, matching the 1 and 2 values from
        // getItemViewType.
        if (viewType != 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_text, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_quotes_native_ad_small, parent, false);
        }
        QuoteTextHolder vh = new QuoteTextHolder(v);
        return vh;
    }

    /**
     * Receives taps routed through NetworkHelper.handleClick and ignores every action but "list".
     * That action opens the detail screen with the quote id, the padded position and the whole
     * padded list, so the list's elements must be serializable to travel in the intent.
     */
    QuoteClickCallback itemClickListener = new QuoteClickCallback() {
        @Override
        public void onClick(int pos, String action) {
            switch (action) {
                case "list":
                    Intent intent = new Intent(context, QuoteDetailsText.class);
                    intent.putExtra("id", quotes.get(pos).getId());
                    intent.putExtra("pos", pos);
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Sends "0" to unlike when the quote is already liked and "1" otherwise. Without a network it
     * only shows a toast.
     */
    private void toggleLike(String device, String qid, final int pos) {
        if (networkHelper.isNetworkAvailable()) {
            String like = (quotes.get(pos).isLiked()) ? "0" : "1";

            LikeCallback fetchCallback = new LikeCallback() {
                @Override
                public void onStart() {
                }

                // Runs on the UI thread after StatusTask ends. Result "1" means the response
                // parsed, and likeString is its success value, which decides the direction. For
                // example, likes "7" with likeString "1" becomes "8" and liked true, while any
                // other likeString subtracts one. The likes string must parse as an int.
                @Override
                public void onResult(String result, String likeString, String msg) {
                    if (result.equals("1")) {
                        String likeCount;
                        if (likeString.equals("1")) {
                            likeCount = String.valueOf(Integer.parseInt(quotes.get(pos).getLikes()) + 1);
                            quotes.get(pos).setLiked(true);
                        } else {
                            likeCount = String.valueOf(Integer.parseInt(quotes.get(pos).getLikes()) - 1);
                            quotes.get(pos).setLiked(false);
                        }
                        quotes.get(pos).setLikes(likeCount);
                        quoteStore.updateQuote(quotes.get(pos));
                        notifyItemChanged(pos);

                        networkHelper.showToast(msg);
                    }

                }
            };

            // The arguments are positional. Besides the action name and the 0, only device, quote
            // id and like flag carry values; the other slots are empty strings and null.
            StatusTask fetchTask = new StatusTask(fetchCallback, networkHelper.buildRequest("get_text_like", 0, device, qid,"",like,"","","","","","","",""
            ,null));
            fetchTask.execute();
        } else {
            networkHelper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

}
