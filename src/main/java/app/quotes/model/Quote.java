package app.quotes.model;

import java.io.Serializable;

/**
 * One quote, image or text. Counts are kept as the text the server sends. Quote(true) is an ad row
 * that the lists and pagers put between quotes.
 */
public class Quote implements Serializable {
    private String id = "", text = "", image = "", type = "", categoryId = "", categoryName = "";
    private String likes = "0", views = "0", downloads = "0";
    private boolean liked, premium, ad;

    public Quote(boolean ad) {
        this.ad = ad;
    }

    public Quote(String id, String text, String image, String type, String categoryId, String categoryName,
                 String likes, String views, String downloads, boolean liked, boolean premium) {
        this.id = id;
        this.text = text;
        this.image = image;
        this.type = type;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.likes = likes;
        this.views = views;
        this.downloads = downloads;
        this.liked = liked;
        this.premium = premium;
    }

    public boolean isAd() { return ad; }
    public String getId() { return id; }
    public String getText() { return text; }
    /**
     * The image address as the server gives it.
     */
    public String getImage() { return image; }
    public String getImageUrl() { return image.replace(" ", "%20"); }
    public String getCategoryId() { return categoryId; }
    public String getCategoryName() { return categoryName; }
    public String getLikes() { return likes; }
    public void setLikes(String likes) { this.likes = likes; }
    public String getViews() { return views; }
    public void setViews(String views) { this.views = views; }
    public String getDownloads() { return downloads; }
    public boolean isLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }
    public boolean isPremium() { return premium; }
}
