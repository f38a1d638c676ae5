/*
 * Carries one flight search or selection: the dari and ke codes with their full names and
 * provinces, the dewasa, anak and bayi counts, the pergi and pulang dates, a round-trip flag, and
 * the airline, number, price, time and image fields of a result. Getters and setters expose each
 * field without checks. writeToParcel and the private Parcel constructor share one fixed field
 * order, which is the only contract between them, and toString joins the route into a single
 * display line.
 */
package indonesia.flight.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DataFlight implements Parcelable {
    private String flight_id = "", airlines_name = "", flight_number = "", is_active = "", price_string = "", simple_departure_time = "", simple_arrival_time = "", image = "", dari = "", ke = "";
    private String dariFull = "", keFull = "";
    /**
     * New objects start with one dewasa and zero anak and bayi; the setters accept any int,
     * including negatives.
     */
    private int dewasa = 1, anak = 0, bayi = 0;
    private Long price_value = 0L;
    private boolean pulangPergi = false;
    private String dariProvince = "", keProvince = "";
    /**
     * datePergi has no default and stays null until setDatePergi is called; writeToParcel calls
     * getTime on it, so it must be set before the object is parceled, while datePulang may stay
     * null.
     */
    private Date datePergi, datePulang;

    public String getDariFull() {
        return dariFull;
    }

    public void setDariFull(String dariFull) {
        this.dariFull = dariFull;
    }

    public String getKeFull() {
        return keFull;
    }

    public void setKeFull(String keFull) {
        this.keFull = keFull;
    }

    public int getDewasa() {
        return dewasa;
    }

    public void setDewasa(int dewasa) {
        this.dewasa = dewasa;
    }

    public int getAnak() {
        return anak;
    }

    public void setAnak(int anak) {
        this.anak = anak;
    }

    public int getBayi() {
        return bayi;
    }

    public void setBayi(int bayi) {
        this.bayi = bayi;
    }

    public String getDariProvince() {
        return dariProvince;
    }

    public void setDariProvince(String dariProvince) {
        this.dariProvince = dariProvince;
    }

    public String getKeProvince() {
        return keProvince;
    }

    public void setKeProvince(String keProvince) {
        this.keProvince = keProvince;
    }

    public String getDari() {
        return dari;
    }

    public void setDari(String dari) {
        this.dari = dari;
    }

    public String getKe() {
        return ke;
    }

    public void setKe(String ke) {
        this.ke = ke;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(flight_id);
        out.writeString(airlines_name);
        out.writeString(flight_number);
        out.writeString(is_active);
        out.writeString(price_string);
        out.writeString(simple_departure_time);
        out.writeString(simple_arrival_time);
        out.writeString(image);
        out.writeString(dari);
        out.writeString(ke);
        out.writeString(dariFull);
        out.writeString(keFull);
        out.writeInt(dewasa);
        out.writeInt(anak);
        out.writeInt(bayi);
        out.writeString(dariProvince);
        out.writeString(keProvince);
        out.writeLong(datePergi.getTime());
        // A missing return date is written as the sentinel -1L, which the reader turns back into
        // null.
        out.writeLong(datePulang != null ? datePulang.getTime() : -1L);
        // The round-trip flag is sent as 1 or 0; the reader treats only 1 as true.
        out.writeInt(pulangPergi ? 1 : 0);
    }

    public static final Parcelable.Creator<DataFlight> CREATOR = new Parcelable.Creator<DataFlight>() {
        // Delegates to the private Parcel constructor, the only code that reads this format.
        public DataFlight createFromParcel(Parcel in) {
            return new DataFlight(in);
        }

        public DataFlight[] newArray(int size) {
            return new DataFlight[size];
        }
    };

    /**
     * Field initializers run before this body, so any field not read here keeps its declared
     * default.
     */
    private DataFlight(Parcel in) {
        flight_id = in.readString();
        airlines_name = in.readString();
        flight_number = in.readString();
        is_active = in.readString();
        price_string = in.readString();
        simple_departure_time = in.readString();
        simple_arrival_time = in.readString();
        image = in.readString();
        dari = in.readString();
        ke = in.readString();
        dariFull = in.readString();
        keFull = in.readString();
        dewasa = in.readInt();
        anak = in.readInt();
        bayi = in.readInt();
        dariProvince = in.readString();
        keProvince = in.readString();
        // datePergi always comes back as a non-null Date, because the writer never emits a
        // sentinel for it.
        datePergi = new Date(in.readLong());
        long returnTime = in.readLong();
        // Undoes the -1L sentinel from writeToParcel, so a round trip without a return date gives
        // null again.
        datePulang = returnTime != -1L ? new Date(returnTime) : null;
        pulangPergi = in.readInt() == 1;
    }

    /**
     * Leaves every default in place: empty strings, one dewasa, price_value 0L and both dates
     * null.
     */
    public DataFlight() {

    }

    public String getFlight_id() {
        return flight_id;
    }

    public void setFlight_id(String flight_id) {
        this.flight_id = flight_id;
    }

    public String getAirlines_name() {
        return airlines_name;
    }

    public void setAirlines_name(String airlines_name) {
        this.airlines_name = airlines_name;
    }

    public String getFlight_number() {
        return flight_number;
    }

    public void setFlight_number(String flight_number) {
        this.flight_number = flight_number;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public String getPrice_string() {
        return price_string;
    }

    public void setPrice_string(String price_string) {
        this.price_string = price_string;
    }

    public String getSimple_departure_time() {
        return simple_departure_time;
    }

    public void setSimple_departure_time(String simple_departure_time) {
        this.simple_departure_time = simple_departure_time;
    }

    public String getSimple_arrival_time() {
        return simple_arrival_time;
    }

    public void setSimple_arrival_time(String simple_arrival_time) {
        this.simple_arrival_time = simple_arrival_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Long getPrice_value() {
        return price_value;
    }

    public void setPrice_value(Long price_value) {
        this.price_value = price_value;
    }

    /**
     * Uses the get prefix rather than is, so code or tools that look for isPulangPergi will not
     * find it.
     */
    public boolean getPulangPergi() {
        return pulangPergi;
    }

    public void setPulangPergi(boolean pulangPergi) {
        this.pulangPergi = pulangPergi;
    }

    public Date getDatePergi() {
        return datePergi;
    }

    public void setDatePergi(Date datePergi) {
        this.datePergi = datePergi;
    }

    public Date getDatePulang() {
        return datePulang;
    }

    public void setDatePulang(Date datePulang) {
        this.datePulang = datePulang;
    }

    @Override
    public String toString() {
        return dariFull + " (" + dari + ")" + " - " +
                keFull + " (" + ke + ")";
    }
}
