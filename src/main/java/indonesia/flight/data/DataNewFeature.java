/*
 * Plain holder for a title, a description and an int image_id.
 */
package indonesia.flight.data;

public class DataNewFeature {
    public String description;
    public int image_id;
    public String title;
}
