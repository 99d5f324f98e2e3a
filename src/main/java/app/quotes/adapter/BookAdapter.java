/*
 * Binds parallel lists of book data to card rows in a RecyclerView and loads each cover image from
 * its URL with Picasso. Row i draws from index i of every list. Tapping a card attaches a
 * PlayStoreDialogListener, which asks for confirmation before openUrl launches a view intent for
 * that row. The dialog code stores its two buttons in this adapter's acceptButton and cancelButton
 * fields.
 */
package app.quotes.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.versiculos.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookHolder> {
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();
    ArrayList<String> quantities = new ArrayList<>();
    ArrayList<String> prices = new ArrayList<>();

    /**
     * PlayStoreDialogListener writes these each time a card is tapped, so they hold only the
     * buttons of the latest dialog.
     */
    Button acceptButton, cancelButton;

    Context context;

    /**
     * Keeps the given lists by reference, so later changes to them show up here. The amazonLinks
     * list fills quantities, which is what the quantity label shows.
     */
    public BookAdapter(Context ctx, ArrayList imageUrls, ArrayList titles, ArrayList stars, ArrayList prices, ArrayList descriptions, ArrayList amazonLinks) {
        this.context = ctx;
        this.imageUrls = imageUrls;
        this.titles = titles;
        this.prices = prices;
        this.descriptions = descriptions;
        this.quantities = amazonLinks;

    }

    @Override
    public BookAdapter.BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.cardveiw_item_book, parent, false);
        BookAdapter.BookHolder holder = new BookAdapter.BookHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookAdapter.BookHolder holder, final int position) {
        holder.titleText.setText(titles.get(position));
        holder.priceText.setText(prices.get(position));
        holder.descriptionText.setText(descriptions.get(position));
        holder.quantityText.setText(quantities.get(position));
        Picasso picasso = Picasso.get();
        String urlPhoto = imageUrls.get(position);
        picasso.load(urlPhoto).into(holder.coverImage);
        // A new listener is built on every bind and captures this bind's position for the dialog.
        holder.cardView.setOnClickListener(new PlayStoreDialogListener(this, position));
    }

    public static class BookHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView priceText;
        TextView descriptionText;
        TextView quantityText;
        ImageView coverImage;
        CardView cardView;

        public BookHolder(View itemView) {
            super(itemView);

            this.titleText = (TextView) itemView.findViewById(R.id.book_title_id);
            this.priceText = (TextView) itemView.findViewById(R.id.lbl_precio);
            this.descriptionText = (TextView) itemView.findViewById(R.id.lbl_descripcion);
            this.quantityText = (TextView) itemView.findViewById(R.id.lbl_cantidad);
            this.coverImage = (ImageView) itemView.findViewById(R.id.book_img_id);
            this.cardView = itemView.findViewById(R.id.cardview_id);
        }
    }

    /**
     * The row count comes from imageUrls alone. Every other list must hold at least as many
     * entries, or onBindViewHolder throws IndexOutOfBoundsException.
     */
    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    /**
     * Treats the entry at position in titles as the URI and hands it to whatever app handles
     * ACTION_VIEW. If no app handles it, startActivity throws ActivityNotFoundException.
     */
    public void openUrl(int position) {
        Uri uri = Uri.parse(titles.get(position));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }


}
