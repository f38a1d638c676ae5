/*
 * Holds one payment method string under the field name Metode.
 */
package indonesia.flight.gson;

public class gsonManageOrderPayment {
    public String Metode;
}
