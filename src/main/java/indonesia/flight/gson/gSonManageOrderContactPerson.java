/*
 * Holds a contact person's first and last name and two phone numbers.
 */
package indonesia.flight.gson;

public class gSonManageOrderContactPerson
{
    public String contact_first_name;
    public String contact_last_name;
    public String contact_other_phone;
    public String contact_phone;
}
