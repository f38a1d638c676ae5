/*
 * Holds string values for one detail entry plus an Integer position, which may be null; it has no
 * logic.
 */
package indonesia.flight.gson.hotel;

public class gSonHotelDetailListDetailModel {

    public String header;
    public String facility;
    public String image_desc;
    public String description_tittle;
    public String image_link;
    public String from;
    public String description_detail;
    public Integer position;

}
