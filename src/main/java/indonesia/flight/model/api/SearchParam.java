/*
 * Search parameters: passenger counts by age group, d, a, date, token and redisKey.
 */
package indonesia.flight.model.api;

public class SearchParam {
    public int adult;
    public int child;
    public int infant;
    public String d;
    public String a;
    public String date;
    public String token;
    public String redisKey;
}
