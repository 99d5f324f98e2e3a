/*
 * Holds the app details as ten strings, all set by the constructor in a fixed order and read back
 * through getters. There are no setters.
 */
package app.quotes.model;

/**
 * The app details that get_app_details returns, shown on the settings screen.
 */
public class AppInfo {
    private String name, logo, description, version, author, contact, email, website, privacyPolicy, developedBy;

    /**
     * All parameters are Strings, so passing two of them in swapped order still compiles. The
     * order here must match each caller's.
     */
    public AppInfo(String name, String logo, String description, String version, String author, String contact,
                   String email, String website, String privacyPolicy, String developedBy) {
        this.name = name;
        this.logo = logo;
        this.description = description;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacyPolicy = privacyPolicy;
        this.developedBy = developedBy;
    }

    public String getName() { return name; }
    public String getLogo() { return logo; }
    public String getDescription() { return description; }
    public String getVersion() { return version; }
    public String getAuthor() { return author; }
    public String getContact() { return contact; }
    public String getEmail() { return email; }
    public String getWebsite() { return website; }
    public String getPrivacyPolicy() { return privacyPolicy; }
    public String getDevelopedBy() { return developedBy; }
}
