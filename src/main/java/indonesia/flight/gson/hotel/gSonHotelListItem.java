/*
 * Holds one page of hotel listing data (the search criteria sent back, the list of hotel items,
 * paging figures and login fields) and passes it between Android components as a Parcel. The outer
 * writeToParcel writes each part in a fixed order, and the Parcel constructor reads the parts back
 * in that same order. The nested SearchQueries, Results and Pagination classes do the same for
 * their own fields. Any field that is added, removed or reordered must be changed on both sides
 * together, or every later value is read from the wrong position.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import indonesia.flight.gson.gSonDiagnostic;

import java.util.ArrayList;

public class gSonHotelListItem implements Parcelable{

    public gSonDiagnostic diagnostic;
    public String output_type;
    public SearchQueries search_queries;
    public Results results;
    public Pagination pagination;
    public String login_status;
    public String token;

    /**
     * Lets the object be created with all fields null and filled in afterwards, outside the Parcel
     * path.
     */
    public gSonHotelListItem(){

    }

    /**
     * Reads in exactly the order writeToParcel writes: diagnostic, output_type, search_queries,
     * results, pagination, login_status, token. When null was written, readValue returns null, so
     * absent parts come back as null.
     */
    public gSonHotelListItem(Parcel in) {
        diagnostic = (gSonDiagnostic) in.readValue(gSonDiagnostic.class.getClassLoader());
        output_type = in.readString();
        search_queries = (SearchQueries) in.readValue(SearchQueries.class.getClassLoader());
        results = (Results) in.readValue(Results.class.getClassLoader());
        pagination = (Pagination) in.readValue(Pagination.class.getClassLoader());
        login_status = in.readString();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before the object, and readValue needs that tag plus the
        // class loader to rebuild it, so nested objects here go through writeValue and readValue
        // as a pair.
        dest.writeValue(diagnostic);
        dest.writeString(output_type);
        dest.writeValue(search_queries);
        dest.writeValue(results);
        dest.writeValue(pagination);
        dest.writeString(login_status);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<gSonHotelListItem> CREATOR = new Creator<gSonHotelListItem>() {
        @Override
        public gSonHotelListItem createFromParcel(Parcel in) {
            return new gSonHotelListItem(in);
        }

        @Override
        public gSonHotelListItem[] newArray(int size) {
            return new gSonHotelListItem[size];
        }
    };

    /**
     * Wraps the hotel item list. writeTypedList stores a count and then each item, and
     * createTypedArrayList uses gSonHotelItem.CREATOR to rebuild them. A null list comes back null
     * and an empty list comes back empty.
     */
    public static class Results implements Parcelable {
        public ArrayList<gSonHotelItem> result;

        public Results() {
        }

        protected Results(Parcel in) {
            result = in.createTypedArrayList(gSonHotelItem.CREATOR);
        }

        public static final Creator<Results> CREATOR = new Creator<Results>() {
            @Override
            public Results createFromParcel(Parcel in) {
                return new Results(in);
            }

            @Override
            public Results[] newArray(int size) {
                return new Results[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(result);
        }
    }

    /**
     * Untuk Pagination
     */
    public static class Pagination implements Parcelable {

        /**
         * total_found and lastPage are ints, so they can never be null and default to 0;
         * current_page and offset are strings and may be null.
         */
        public int total_found;
        public String current_page;
        public String offset;
        public int lastPage;

        /**
         * The read order must match writeToParcel below: int, string, string, int.
         */
        protected Pagination(Parcel in) {
            total_found = in.readInt();
            current_page = in.readString();
            offset = in.readString();
            lastPage = in.readInt();
        }

        public static final Creator<Pagination> CREATOR = new Creator<Pagination>() {
            @Override
            public Pagination createFromParcel(Parcel in) {
                return new Pagination(in);
            }

            @Override
            public Pagination[] newArray(int size) {
                return new Pagination[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(total_found);
            dest.writeString(current_page);
            dest.writeString(offset);
            dest.writeInt(lastPage);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }


    /**
     * Untuk Search Queries
     */
    public static class SearchQueries implements Parcelable {
        public String q;
        public String uid;
        public String startdate;
        public String enddate;
        public String night;
        /**
         * The fields mix String and int, so each position must use the matching readString or
         * readInt on both sides. For example, room is the sixth value and uses readInt; changing
         * only its type would shift every value after it.
         */
        public int room;
        public String adult;
        public int child;
        public String sort;
        public int minstar;
        public int maxstar;
        public String minprice;
        public String maxprice;
        public int distance;

        protected SearchQueries(Parcel in) {
            q = in.readString();
            uid = in.readString();
            startdate = in.readString();
            enddate = in.readString();
            night = in.readString();
            room = in.readInt();
            adult = in.readString();
            child = in.readInt();
            sort = in.readString();
            minstar = in.readInt();
            maxstar = in.readInt();
            minprice = in.readString();
            maxprice = in.readString();
            distance = in.readInt();
        }

        public static final Creator<SearchQueries> CREATOR = new Creator<SearchQueries>() {
            @Override
            public SearchQueries createFromParcel(Parcel in) {
                return new SearchQueries(in);
            }

            @Override
            public SearchQueries[] newArray(int size) {
                return new SearchQueries[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes all fourteen fields in declaration order, which mirrors the constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(q);
            dest.writeString(uid);
            dest.writeString(startdate);
            dest.writeString(enddate);
            dest.writeString(night);
            dest.writeInt(room);
            dest.writeString(adult);
            dest.writeInt(child);
            dest.writeString(sort);
            dest.writeInt(minstar);
            dest.writeInt(maxstar);
            dest.writeString(minprice);
            dest.writeString(maxprice);
            dest.writeInt(distance);
        }
    }
}
