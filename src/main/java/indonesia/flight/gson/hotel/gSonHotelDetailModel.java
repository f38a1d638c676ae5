/*
 * Holds one hotel's detail data (location breadcrumb, room offers with prices, photos, facilities,
 * nearby attractions, policies, reviews, and address and coordinates) and lets the whole tree be
 * flattened into an Android Parcel and rebuilt from it. The outer writeToParcel walks its fields
 * in a fixed order and hands each nested object to Parcel.writeValue or a list writer; each nested
 * class then writes its own fields in turn. The Parcel constructors read the same fields back in
 * the same order, and each CREATOR is what the platform calls to rebuild an object of its class.
 * Reading and writing must stay in lockstep: adding, removing or reordering a field on one side
 * only shifts every later read and corrupts the rest of the object.
 */
package indonesia.flight.gson.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import indonesia.flight.gson.gSonDiagnostic;

import java.util.ArrayList;
import java.util.List;

public class gSonHotelDetailModel implements Parcelable {

    public gSonDiagnostic diagnostic;
    public String output_type;
    public String primaryPhotos;
    public Breadcrumb breadcrumb;
    public gSonTripAdvisorRating tripadvisor_avg_rating;
    public Results results;
    public Addinfos addinfos;
    public AllPhoto all_photo;
    public String primaryPhotos_large;
    public AvailFacilities avail_facilities;
    public NearbyAttractions nearby_attractions;
    /**
     * Starts null. A null list is written as a single 0x00 byte with no list data, so it comes
     * back null rather than empty.
     */
    public List<Policy> policy = null;
    public List<ListInternalReview> list_internal_review = null;
    public SummaryInternalReview summary_internal_review;
    public General general;
    public String login_status;
    public String token;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each nested object comes
     * from readValue, which reads the type tag that writeValue wrote and finds that class's
     * CREATOR through the given class loader; if null was written there, null comes back.
     */
    protected gSonHotelDetailModel(Parcel in) {
        diagnostic = (gSonDiagnostic) in.readValue(gSonDiagnostic.class.getClassLoader());
        output_type = in.readString();
        primaryPhotos = in.readString();
        breadcrumb = (Breadcrumb) in.readValue(Breadcrumb.class.getClassLoader());
        tripadvisor_avg_rating = (gSonTripAdvisorRating) in.readValue(gSonTripAdvisorRating.class.getClassLoader());
        results = (Results) in.readValue(Results.class.getClassLoader());
        addinfos = (Addinfos) in.readValue(Addinfos.class.getClassLoader());
        all_photo = (AllPhoto) in.readValue(AllPhoto.class.getClassLoader());
        primaryPhotos_large = in.readString();
        avail_facilities = (AvailFacilities) in.readValue(AvailFacilities.class.getClassLoader());
        nearby_attractions = (NearbyAttractions) in.readValue(NearbyAttractions.class.getClassLoader());
        // Presence byte, where 0x01 means a list follows. Example: two policies are written as
        // 0x01, then the list with size 2 and both items. A null list is written as 0x00 alone, so
        // here the field is left null and nothing more is read for it.
        if (in.readByte() == 0x01) {
            // readList appends into the list it is given, so the list has to be created before the
            // call.
            policy = new ArrayList<Policy>();
            in.readList(policy, Policy.class.getClassLoader());
        } else {
            policy = null;
        }
        if (in.readByte() == 0x01) {
            list_internal_review = new ArrayList<ListInternalReview>();
            in.readList(list_internal_review, ListInternalReview.class.getClassLoader());
        } else {
            list_internal_review = null;
        }
        summary_internal_review = (SummaryInternalReview) in.readValue(SummaryInternalReview.class.getClassLoader());
        general = (General) in.readValue(General.class.getClassLoader());
        login_status = in.readString();
        token = in.readString();
    }

    /**
     * Zero means the parceled data carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(diagnostic);
        dest.writeString(output_type);
        dest.writeString(primaryPhotos);
        dest.writeValue(breadcrumb);
        dest.writeValue(tripadvisor_avg_rating);
        dest.writeValue(results);
        dest.writeValue(addinfos);
        dest.writeValue(all_photo);
        dest.writeString(primaryPhotos_large);
        dest.writeValue(avail_facilities);
        dest.writeValue(nearby_attractions);
        if (policy == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(policy);
        }
        if (list_internal_review == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(list_internal_review);
        }
        dest.writeValue(summary_internal_review);
        dest.writeValue(general);
        dest.writeString(login_status);
        dest.writeString(token);
    }

    /**
     * Wraps a list of plain strings. createStringArrayList and writeStringList are a matched pair,
     * so a null list comes back null and an empty one comes back empty.
     */
    public static class Addinfos implements Parcelable {

        public List<String> addinfo;

        protected Addinfos(Parcel in) {
            addinfo = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(addinfo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Addinfos> CREATOR = new Creator<Addinfos>() {
            @Override
            public Addinfos createFromParcel(Parcel in) {
                return new Addinfos(in);
            }

            @Override
            public Addinfos[] newArray(int size) {
                return new Addinfos[size];
            }
        };

    }

    /**
     * The photo list is written with writeTypedList, which writes each element's fields without a
     * class name. The reader therefore has to name the element type through
     * gSonPhotoHotelDetail.CREATOR.
     */
    public static class AllPhoto implements Parcelable {

        public List<gSonPhotoHotelDetail> photo = null;

        public AllPhoto(Parcel in) {
            photo = in.createTypedArrayList(gSonPhotoHotelDetail.CREATOR);
        }

        /**
         * Builds an empty holder in code; photo then stays null until it is assigned.
         */
        public AllPhoto() {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(photo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AllPhoto> CREATOR = new Creator<AllPhoto>() {
            @Override
            public AllPhoto createFromParcel(Parcel in) {
                return new AllPhoto(in);
            }

            @Override
            public AllPhoto[] newArray(int size) {
                return new AllPhoto[size];
            }
        };

    }

    /**
     * Holds the facility list as a typed list of AvailFacilitiy, which is read back through that
     * class's CREATOR.
     */
    public static class AvailFacilities implements Parcelable {

        public List<AvailFacilitiy> avail_facilitiy = null;

        protected AvailFacilities(Parcel in) {
            avail_facilitiy = in.createTypedArrayList(AvailFacilitiy.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(avail_facilitiy);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AvailFacilities> CREATOR = new Creator<AvailFacilities>() {
            @Override
            public AvailFacilities createFromParcel(Parcel in) {
                return new AvailFacilities(in);
            }

            @Override
            public AvailFacilities[] newArray(int size) {
                return new AvailFacilities[size];
            }
        };

    }

    /**
     * One facility entry, written and read as two strings: type first, then name.
     */
    public static class AvailFacilitiy implements Parcelable {

        public String facility_type;
        public String facility_name;

        protected AvailFacilitiy(Parcel in) {
            facility_type = in.readString();
            facility_name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(facility_type);
            dest.writeString(facility_name);
        }

        public static final Creator<AvailFacilitiy> CREATOR = new Creator<AvailFacilitiy>() {
            @Override
            public AvailFacilitiy createFromParcel(Parcel in) {
                return new AvailFacilitiy(in);
            }

            @Override
            public AvailFacilitiy[] newArray(int size) {
                return new AvailFacilitiy[size];
            }
        };

    }

    /**
     * Location path from the business up through area, kelurahan, kecamatan, city, province and
     * country to continent, plus a star rating. All 23 fields are strings and are parceled in
     * declaration order.
     */
    public static class Breadcrumb implements Parcelable {

        public String business_id;
        public String business_uri;
        public String business_name;
        public String area_id;
        public String area_name;
        public String kelurahan_id;
        public String kelurahan_name;
        public String kecamatan_id;
        public String kecamatan_name;
        public String city_id;
        public String city_name;
        public String province_id;
        public String province_name;
        public String country_id;
        public String country_name;
        public String continent_id;
        public String continent_name;
        public String kelurahan_uri;
        public String kecamatan_uri;
        public String province_uri;
        public String country_uri;
        public String continent_uri;
        public String star_rating;

        /**
         * business_name read here is the value that writeToParcel already unescaped.
         */
        protected Breadcrumb(Parcel in) {
            business_id = in.readString();
            business_uri = in.readString();
            business_name = in.readString();
            area_id = in.readString();
            area_name = in.readString();
            kelurahan_id = in.readString();
            kelurahan_name = in.readString();
            kecamatan_id = in.readString();
            kecamatan_name = in.readString();
            city_id = in.readString();
            city_name = in.readString();
            province_id = in.readString();
            province_name = in.readString();
            country_id = in.readString();
            country_name = in.readString();
            continent_id = in.readString();
            continent_name = in.readString();
            kelurahan_uri = in.readString();
            kecamatan_uri = in.readString();
            province_uri = in.readString();
            country_uri = in.readString();
            continent_uri = in.readString();
            star_rating = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(business_id);
            dest.writeString(business_uri);
            // The business name is unescaped on write: "Hotel A &amp; B" becomes "Hotel A & B". So
            // a copy read from the parcel has the unescaped name, while the original object keeps
            // the escaped one. The null check keeps replace from throwing on a missing name.
            dest.writeString(business_name == null ? null : business_name.replace("&amp;", "&"));
            dest.writeString(area_id);
            dest.writeString(area_name);
            dest.writeString(kelurahan_id);
            dest.writeString(kelurahan_name);
            dest.writeString(kecamatan_id);
            dest.writeString(kecamatan_name);
            dest.writeString(city_id);
            dest.writeString(city_name);
            dest.writeString(province_id);
            dest.writeString(province_name);
            dest.writeString(country_id);
            dest.writeString(country_name);
            dest.writeString(continent_id);
            dest.writeString(continent_name);
            dest.writeString(kelurahan_uri);
            dest.writeString(kecamatan_uri);
            dest.writeString(province_uri);
            dest.writeString(country_uri);
            dest.writeString(continent_uri);
            dest.writeString(star_rating);
        }

        public static final Parcelable.Creator<Breadcrumb> CREATOR = new Parcelable.Creator<Breadcrumb>() {
            @Override
            public Breadcrumb createFromParcel(Parcel in) {
                return new Breadcrumb(in);
            }

            @Override
            public Breadcrumb[] newArray(int size) {
                return new Breadcrumb[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * Category and value pair held in SummaryInternalReview.detail. Because it is a non-static
     * inner class, each instance is tied to an enclosing gSonHotelDetailModel.
     */
    public class Detail {

        public String category;
        public String value;

    }

    /**
     * Address and description strings, with coordinates held as boxed Double.
     */
    public static class General implements Parcelable {

        public String address;
        public String description;
        public Double latitude;
        public Double longitude;

        protected General(Parcel in) {
            address = in.readString();
            description = in.readString();
            // readDouble returns a primitive that is boxed into the Double fields. The order
            // (address, description, latitude, longitude) matches the write.
            latitude = in.readDouble();
            longitude = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeString(description);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        }

        public static final Creator<General> CREATOR = new Creator<General>() {
            @Override
            public General createFromParcel(Parcel in) {
                return new General(in);
            }

            @Override
            public General[] newArray(int size) {
                return new General[size];
            }
        };

    }

    /**
     * One guest review. rating is a string, while max_rating is an int written with writeInt, so
     * the read side has to call readInt at that same position.
     */
    public static class ListInternalReview implements Parcelable {

        public String avatar;
        public String person;
        public String nationality_flag;
        public String nationality;
        public String rating;
        public int max_rating;
        public String testimonial_text;

        protected ListInternalReview(Parcel in) {
            avatar = in.readString();
            person = in.readString();
            nationality_flag = in.readString();
            nationality = in.readString();
            rating = in.readString();
            max_rating = in.readInt();
            testimonial_text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avatar);
            dest.writeString(person);
            dest.writeString(nationality_flag);
            dest.writeString(nationality);
            dest.writeString(rating);
            dest.writeInt(max_rating);
            dest.writeString(testimonial_text);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ListInternalReview> CREATOR = new Creator<ListInternalReview>() {
            @Override
            public ListInternalReview createFromParcel(Parcel in) {
                return new ListInternalReview(in);
            }

            @Override
            public ListInternalReview[] newArray(int size) {
                return new ListInternalReview[size];
            }
        };

    }

    /**
     * Two tier strings carried inside Result through writeValue. It has the same shape as Policy
     * but without a name.
     */
    public static class ListPromoPolicy implements Parcelable {

        public String tier_one;
        public String tier_two;

        protected ListPromoPolicy(Parcel in) {
            tier_one = in.readString();
            tier_two = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tier_one);
            dest.writeString(tier_two);
        }

        public static final Creator<ListPromoPolicy> CREATOR = new Creator<ListPromoPolicy>() {
            @Override
            public ListPromoPolicy createFromParcel(Parcel in) {
                return new ListPromoPolicy(in);
            }

            @Override
            public ListPromoPolicy[] newArray(int size) {
                return new ListPromoPolicy[size];
            }
        };

    }

    /**
     * The list sits behind a presence byte. writeList writes each element through writeValue, and
     * reading resolves the elements with gSonHotelDearbyModel's class loader.
     */
    public static class NearbyAttractions implements Parcelable {

        public List<gSonHotelDearbyModel> nearby_attraction = null;

        protected NearbyAttractions(Parcel in) {
            if (in.readByte() == 0x01) {
                nearby_attraction = new ArrayList<gSonHotelDearbyModel>();
                in.readList(nearby_attraction, gSonHotelDearbyModel.class.getClassLoader());
            } else {
                nearby_attraction = null;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (nearby_attraction == null) {
                dest.writeByte((byte) (0x00));
            } else {
                dest.writeByte((byte) (0x01));
                dest.writeList(nearby_attraction);
            }
        }

        public static final Creator<NearbyAttractions> CREATOR = new Creator<NearbyAttractions>() {
            @Override
            public NearbyAttractions createFromParcel(Parcel in) {
                return new NearbyAttractions(in);
            }

            @Override
            public NearbyAttractions[] newArray(int size) {
                return new NearbyAttractions[size];
            }
        };

    }

    /**
     * One policy, written as name, then tier_one, then tier_two.
     */
    public static class Policy implements Parcelable {

        public String name;
        public String tier_one;
        public String tier_two;

        protected Policy(Parcel in) {
            name = in.readString();
            tier_one = in.readString();
            tier_two = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(tier_one);
            dest.writeString(tier_two);
        }

        public static final Creator<Policy> CREATOR = new Creator<Policy>() {
            @Override
            public Policy createFromParcel(Parcel in) {
                return new Policy(in);
            }

            @Override
            public Policy[] newArray(int size) {
                return new Policy[size];
            }
        };

    }

    /**
     * One room offer. Prices, counts and flags are kept as strings, the two string lists each sit
     * behind a presence byte, and the promo policy is a nested object handled through writeValue.
     */
    public static class Result implements Parcelable {

        public String id;
        public String room_available;
        public String ext_source;
        public String room_id;
        public String currency;
        public String minimum_stays;
        public String with_breakfasts;
        public List<String> all_photo_room = null;
        public String photo_url;
        public String room_name;
        public String value_added;
        public String promo_title;
        public ListPromoPolicy list_promo_policy;
        public String oldprice;
        public String price;
        public String bookUri;
        public List<String> room_facility = null;
        public String room_description;
        public String max_occupancy;
        public String additional_surcharge_currency;

        protected Result(Parcel in) {
            id = in.readString();
            room_available = in.readString();
            ext_source = in.readString();
            room_id = in.readString();
            currency = in.readString();
            minimum_stays = in.readString();
            with_breakfasts = in.readString();
            // Presence byte for the room photos. readList uses the String class loader because
            // every element is a plain string.
            if (in.readByte() == 0x01) {
                all_photo_room = new ArrayList<String>();
                in.readList(all_photo_room, String.class.getClassLoader());
            } else {
                all_photo_room = null;
            }
            photo_url = in.readString();
            room_name = in.readString();
            value_added = in.readString();
            promo_title = in.readString();
            // Comes back null if null was written in writeToParcel.
            list_promo_policy = (ListPromoPolicy) in.readValue(ListPromoPolicy.class.getClassLoader());
            oldprice = in.readString();
            price = in.readString();
            bookUri = in.readString();
            if (in.readByte() == 0x01) {
                room_facility = new ArrayList<String>();
                in.readList(room_facility, String.class.getClassLoader());
            } else {
                room_facility = null;
            }
            room_description = in.readString();
            max_occupancy = in.readString();
            additional_surcharge_currency = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(room_available);
            dest.writeString(ext_source);
            dest.writeString(room_id);
            dest.writeString(currency);
            dest.writeString(minimum_stays);
            dest.writeString(with_breakfasts);
            if (all_photo_room == null) {
                dest.writeByte((byte) (0x00));
            } else {
                dest.writeByte((byte) (0x01));
                dest.writeList(all_photo_room);
            }
            dest.writeString(photo_url);
            dest.writeString(room_name);
            dest.writeString(value_added);
            dest.writeString(promo_title);
            dest.writeValue(list_promo_policy);
            dest.writeString(oldprice);
            dest.writeString(price);
            dest.writeString(bookUri);
            // Same presence-byte scheme as all_photo_room: 0x00 alone for null, or 0x01 followed
            // by the list.
            if (room_facility == null) {
                dest.writeByte((byte) (0x00));
            } else {
                dest.writeByte((byte) (0x01));
                dest.writeList(room_facility);
            }
            dest.writeString(room_description);
            dest.writeString(max_occupancy);
            dest.writeString(additional_surcharge_currency);
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

    }

    /**
     * Typed list of Result. Each element is written by Result.writeToParcel without a class name
     * and read back through Result.CREATOR.
     */
    public static class Results implements Parcelable {

        public List<Result> result = null;

        protected Results(Parcel in) {
            result = in.createTypedArrayList(Result.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(result);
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

    }

    /**
     * Review summary with average as a string and max_rating as an int.
     */
    public static class SummaryInternalReview implements Parcelable {

        public List<Detail> detail = null;
        public String average;
        public int max_rating;

        /**
         * Reads average and then max_rating, the order writeToParcel uses.
         */
        protected SummaryInternalReview(Parcel in) {
            average = in.readString();
            max_rating = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(average);
            dest.writeInt(max_rating);
        }

        public static final Creator<SummaryInternalReview> CREATOR = new Creator<SummaryInternalReview>() {
            @Override
            public SummaryInternalReview createFromParcel(Parcel in) {
                return new SummaryInternalReview(in);
            }

            @Override
            public SummaryInternalReview[] newArray(int size) {
                return new SummaryInternalReview[size];
            }
        };

    }

    /**
     * Entry point the platform uses to rebuild the model. newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Parcelable.Creator<gSonHotelDetailModel> CREATOR = new Parcelable.Creator<gSonHotelDetailModel>() {
        @Override
        public gSonHotelDetailModel createFromParcel(Parcel in) {
            return new gSonHotelDetailModel(in);
        }

        @Override
        public gSonHotelDetailModel[] newArray(int size) {
            return new gSonHotelDetailModel[size];
        }
    };

}
