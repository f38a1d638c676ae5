/*
 * Plain holder of one Order detail row, with every field, including times and date, kept as a
 * string.
 */
package indonesia.flight.data;

public class OrderDetail {
  public String order_detail_id;
  public String order_id;
  public String order_name_detail;
  public String order_photo;
  public String destination;
  public String dep_time;
  public String arr_time;
  public String flight_date;

}
