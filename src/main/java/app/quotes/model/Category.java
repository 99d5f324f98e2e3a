/*
 * One category: its id, display name and thumbnail address, fixed at construction. The id is what
 * CategoriesFragment passes on as "cid".
 */
package app.quotes.model;

public class Category {
    private String id, name, image, thumb;

    public Category(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getThumb() { return thumb; }
}
