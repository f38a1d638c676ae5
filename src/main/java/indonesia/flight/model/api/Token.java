/*
 * Token response: result holds the tokens, the token type, and expired and created_at as longs.
 */
package indonesia.flight.model.api;

public class Token extends CabinApiMain {

    public Result result;

    public class Result {

        public String token;
        public String token_type;
        public String token_tiket;
        public long expired;
        public long created_at;
    }
}
