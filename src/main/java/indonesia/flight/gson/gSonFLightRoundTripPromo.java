/*
 * Holds a round-trip promo result: a diagnostic block plus results. Each result pairs one
 * departure FlightInfo with a list of return FlightInfo entries that carry prices, currency and a
 * roundtrip_discount flag.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonFLightRoundTripPromo {
    public gSonDiagnostic diagnostic;
    public List<Result> results;

    public class Result{
        public FlightInfo departure;
        public List<FlightInfo> returns;
    }

    public class FlightInfo{
        public String flight_id;
        public String flight_number;
        public String airlines_name;
        public double total_price_adult;
        public double total_price_value;
        public double airline_price_adult;
        public double airline_price_value;
        public boolean roundtrip_discount;

        public String currency;
    }
}
