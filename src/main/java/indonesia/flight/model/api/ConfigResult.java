/*
 * Configuration response: query_String echoes the requested config name, and result holds the
 * name, the value and the per-app detail entries.
 */
package indonesia.flight.model.api;

import java.util.List;

public class ConfigResult extends CabinApiMain {

    /**
     * Spelled query_String with a capital S, unlike query_string in SearchFlightResultSocket.
     */
    public QueryString query_String;
    public Result result;

    public class QueryString {

        public String config_name;
    }

    public class Result {

        public String config_name;
        public String config_value;
        public List<AppsDetail> apps_detail;
    }

    public class AppsDetail {

        public String type;
        public String version_code;
        public String version_name;
        public String update_url;
        public int force_update;
        public int hotel_active;
    }
}
