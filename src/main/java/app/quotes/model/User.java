package app.quotes.model;

/**
 * The logged-in user. The token is the user id the server gave at login.
 */
public class User {
    private String token, name, email, mobile;

    public User(String token, String name, String email, String mobile) {
        this.token = token;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
    }

    public String getToken() { return token; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
}
