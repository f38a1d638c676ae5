/*
 * Holds a search key and a token behind plain accessors. Neither setter checks its argument, so a
 * null is stored as given.
 */
package indonesia.flight.model.api;

public class SocketSearchQuery {
    private String search_key;
    private String token;

    public String getSearch_key() {
        return search_key;
    }

    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
