/*
 * Push registration record of an id, a device id and an email, each defaulting to empty.
 */
package indonesia.flight.gson.push;

public class registerPush {

    public String registeredId = "";

    public String deviceId = "";

    public String email = "";

}
