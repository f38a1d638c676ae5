/*
 * Plain holder for a stored order and its list of OrderDetail rows.
 */
package indonesia.flight.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Order {
  public String order_id;
  public String email;
  public Date add_time;
  public int type_transaction;
  public boolean isPaid;
  public String output_json;
  public List<OrderDetail> detail_order = new ArrayList<>();
  public void clearDetail(){
    // Guards against callers having set the public list to null.
    if(detail_order!=null)
      detail_order.clear();

  }
}
