/*
 * Shows text quotes as cards with the quote, like and view counts, and tappable text, share and
 * like areas. Tapping the text goes through helper.handleClick with the tag "list". Through the
 * listener the helper was built with, that opens QuoteDetailsText with the quote id, its index and
 * the whole list. The share area builds a plain-text share chooser directly. Tapping like sends a
 * toggle request through StatusTask; on a success reply the adapter updates the count and liked
 * flag in the list, saves the quote to QuoteCache and rebinds the row.
 */
package app.quotes.adapter;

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
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.QuoteCache;

import app.quotes.callback.QuoteClickCallback;
import app.quotes.callback.LikeCallback;
import app.quotes.model.Quote;
import app.quotes.task.StatusTask;

import java.util.ArrayList;

/**
 * Declared with the raw adapter type, so onBindViewHolder receives a plain ViewHolder and casts
 * it. Every holder is a TextQuoteViewHolder because onCreateViewHolder ignores viewType.
 */
public class TextQuotesAdapter extends RecyclerView.Adapter {
    public Context context;
    private QuoteCache database;
    private NetworkHelper helper;
    private ArrayList<Quote> quotes;

    /**
     * Decodes the tag as a string switch would. "list" maps to 0 and opens the detail screen,
     * "share" maps to 1 and opens the share chooser, and any other tag stays 65535 and does
     * nothing.
     */
    QuoteClickCallback listener = new QuoteClickCallback() {
        @Override
        public void onClick(int position,  String type) {
            char action = 65535;
            switch (type.hashCode()) {
                case 3322014:
                    if (type.equals("list")) {
                        action = 0;
                        break;
                    }
                    break;
                case 109400031:
                    if (type.equals("share")) {
                        action = 1;
                        break;
                    }
                    break;
            }
            switch (action) {
                case 0:
                    Intent intent = new Intent(context, QuoteDetailsText.class);
                    intent.putExtra("id", quotes.get(position).getId());
                    intent.putExtra("pos", position);
                    intent.putExtra("arr", quotes);
                    context.startActivity(intent);
                    return;
                case 1:
                    // The shared text is the quote, a blank line, the app name, a dash, and the
                    // store listing address built from the package name. createChooser makes the
                    // user pick a target app each time.
                    context.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.share_via)).putExtra("android.intent.extra.TEXT", quotes.get(position).getText() + "\n\n" + context.getResources().getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName()), context.getResources().getString(R.string.share_via)));
                    return;
                default:
                    return;
            }
        }
    };

    public TextQuotesAdapter(Context context, ArrayList<Quote> quotes) {
        this.quotes = quotes;
        this.context = context;
        this.helper = new NetworkHelper(context, this.listener);
        this.database = new QuoteCache(context);
    }

    @Override
    public int getItemCount() {
        return this.quotes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextQuoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecyclerView.ViewHolder viewHolder = holder;
        TextQuoteViewHolder quoteHolder = (TextQuoteViewHolder) viewHolder;
        quoteHolder.viewsIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
        // Counts are kept as strings and parsed here to a double for formatNumber; a string that
        // is not a number throws NumberFormatException while binding.
        quoteHolder.likeCountText.setText(this.helper.formatNumber(Double.parseDouble(this.quotes.get(position).getLikes())));
        quoteHolder.viewCountText.setText(this.helper.formatNumber(Double.parseDouble(this.quotes.get(position).getViews())));
        quoteHolder.quoteText.setText(this.quotes.get(position).getText());
        // The liked state picks the highlighted or the plain heart. Both branches set an image,
        // which matters because a recycled view would otherwise keep the icon from its previous
        // row.
        if (this.quotes.get(holder.getAdapterPosition()).isLiked()) {
            quoteHolder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
        } else {
            quoteHolder.likeIcon.setImageResource(R.mipmap.ic_like_grey);
        }
        // Click handlers read getAdapterPosition through viewHolder at tap time, so they act on
        // whatever quote the recycled row holds at that moment.
        quoteHolder.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleClick(viewHolder.getAdapterPosition(), "list");
                AdManager.showInterstitial();
            }
        });
        quoteHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.share_via)).putExtra("android.intent.extra.TEXT", quotes.get(viewHolder.getAdapterPosition()).getText() + "\n\n" + context.getResources().getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName()), context.getResources().getString(R.string.share_via)));
            }
        });
        quoteHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLike(helper.getDeviceId(), quotes.get(viewHolder.getAdapterPosition()).getId(), viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Posts a like toggle only when the network is up; otherwise it shows the not-connected toast.
     * The request sends "1" when the quote is not yet liked and "0" when it is, and the reply's
     * count tells which way the server went. Example: with likes "12" and not liked, the request
     * sends "1"; a reply with status "1" and count "1" sets likes to "13" and liked to true, while
     * any other count sets "11" and false.
     */
    private void loadLike(String token, String quoteId, final int position) {
        if (this.helper.isNetworkAvailable()) {
            new StatusTask(new LikeCallback() {
                @Override
                public void onResult( String status,  String count, String message) {
                    String likes;
                    // Any status other than "1" leaves the quote, the cache and the row untouched
                    // and shows no message.
                    if (status.equals("1")) {
                        if (count.equals("1")) {
                            likes = String.valueOf(Integer.parseInt(quotes.get(position).getLikes()) + 1);
                            quotes.get(position).setLiked(true);
                        } else {
                            likes = String.valueOf(Integer.parseInt(quotes.get(position).getLikes()) - 1);
                            quotes.get(position).setLiked(false);
                        }
                        quotes.get(position).setLikes(likes);
                        // The changed quote is written to QuoteCache before notifyItemChanged
                        // rebinds the row with the new count and icon. Position is the index taken
                        // at tap time.
                        TextQuotesAdapter.this.database.updateQuote(quotes.get(position));
                        TextQuotesAdapter.this.notifyItemChanged(position);
                        TextQuotesAdapter.this.helper.showToast(message);
                    }
                }

                @Override
                public void onStart() {
                }
            }, this.helper.buildRequest("get_text_like", 0, token, quoteId, "", this.quotes.get(position).isLiked() ? "0" : "1", "", "", "", "", "", "", "", "", null)).execute();
            return;
        }
        this.helper.showToast(this.context.getString(R.string.err_internet_not_conn));
    }

    class TextQuoteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout likeLayout;
        TextView likeCountText;
        ImageView likeIcon;
        TextView quoteText;
        LinearLayout shareLayout;
        LinearLayout textLayout;
        TextView viewCountText;
        ImageView viewsIcon;

        TextQuoteViewHolder(View itemView) {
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
