/*
 * Response holding the full airport list under result.airport. It inherits the shared status,
 * currency, error code and message from CabinApiMain.
 */
package indonesia.flight.model.api;

import java.util.List;

public class AllAirportListData extends CabinApiMain{
    public Result result;

    public class Result{
        public List<Airport> airport;
    }

    public class Airport{
        public String airport_code;
        public String airport_name;
        public String airport_tz;
        public String city_name;
        public String country_id;
        public List<String> images = null;
    }
}
