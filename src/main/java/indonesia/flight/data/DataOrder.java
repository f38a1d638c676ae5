/*
 * Carries one flight booking between Android components as a Parcelable: outbound and return
 * flight ids, contact name, phone, email and salutation code, three passenger counts, and three
 * lists of DataOrderChild, DataOrderInfant and DataOrderParent records. The private Parcel
 * constructor reads back exactly the sequence writeToParcel emits, and CREATOR exposes that
 * constructor to the framework. Each list element is written and rebuilt by its own type's
 * writeToParcel and CREATOR, so those classes must also keep their read and write orders in step.
 * Nothing ties the counts to the list sizes, so callers set both.
 */
package indonesia.flight.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DataOrder implements Parcelable {

    private String flight_id = "";
    private String conFirstName = "" ;
    private String conPhone = "";
    private String conEmailAddress = "";
    private String ret_flight_id = "";
    /**
     * The three lists stay null until their setters run, and writeTypedList and
     * createTypedArrayList carry a null list through as null.
     */
    private List<DataOrderParent> dataParent;
    private List<DataOrderChild> dataChild;
    private List<DataOrderInfant> datainfant;
    /**
     * Counts default to one, zero and zero, and the setters accept any int without checks.
     */
    private int dewasa=1, anak=0, bayi=0;
    private int conSalutation = 0;

    public DataOrder() {
    }

    /**
     * Reads in the same order as writeToParcel: id, three counts, three lists, salutation, three
     * contact strings, then the return id. A field added to one side but not the other shifts
     * every later read.
     */
    private DataOrder(Parcel in) {
        this.flight_id = in.readString();
        this.dewasa = in.readInt();
        this.anak = in.readInt();
        this.bayi = in.readInt();
        // Each call uses the element type's CREATOR, which runs that class's private Parcel
        // constructor once per element.
        this.dataParent = in.createTypedArrayList(DataOrderParent.CREATOR);
        this.dataChild = in.createTypedArrayList(DataOrderChild.CREATOR);
        this.datainfant = in.createTypedArrayList(DataOrderInfant.CREATOR);
        this.conSalutation = in.readInt();
        this.conFirstName= in.readString();
        this.conPhone = in.readString();
        this.conEmailAddress = in.readString();
        this.ret_flight_id = in.readString();
    }

    public String getFlight_id() {
        return flight_id;
    }

    public void setFlight_id(String flight_id) {
        this.flight_id = flight_id;
    }
  public String getConFirstName() {
    return conFirstName;
  }
  public void setConFirstName(String conFirstName) {
    this.conFirstName = conFirstName;
  }
  public String getConPhone() {
    return conPhone;
  }
  public void setConPhone(String conPhone) {
    this.conPhone = conPhone;
  }
  public String getConEmailAddress() {
    return conEmailAddress;
  }
  public void setConEmailAddress(String conEmailAddress) {
    this.conEmailAddress = conEmailAddress;
  }

    public List<DataOrderParent> getDataParent() {
        return dataParent;
    }

    public void setDataParent(List<DataOrderParent> dataParent) {
        this.dataParent = dataParent;
    }

    public List<DataOrderChild> getDataChild() {
        return dataChild;
    }

    public void setDataChild(List<DataOrderChild> dataChild) {
        this.dataChild = dataChild;
    }

    public List<DataOrderInfant> getDatainfant() {
        return datainfant;
    }

    public void setDatainfant(List<DataOrderInfant> datainfant) {
        this.datainfant = datainfant;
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

    public static final Parcelable.Creator<DataOrder> CREATOR = new Parcelable.Creator<DataOrder>() {
        public DataOrder createFromParcel(Parcel in) {
            return new DataOrder(in);
        }

        public DataOrder[] newArray(int size) {
            return new DataOrder[size];
        }
    };



    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
  }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flight_id);
        dest.writeInt(this.dewasa);
        dest.writeInt(this.anak);
        dest.writeInt(this.bayi);
        dest.writeTypedList(this.dataParent);
        dest.writeTypedList(this.dataChild);
        dest.writeTypedList(this.datainfant);
        dest.writeInt(this.conSalutation);
        dest.writeString(this.conFirstName);
        dest.writeString(this.conPhone);
        dest.writeString(this.conEmailAddress);
        dest.writeString(this.ret_flight_id);
    }

    public int getConSalutation() {
        return conSalutation;
    }

    public void setConSalutation(int conSalutation) {
        this.conSalutation = conSalutation;
    }


    public String getRet_flight_id() {
        return ret_flight_id;
    }

    public void setRet_flight_id(String ret_flight_id) {
        this.ret_flight_id = ret_flight_id;
    }
}
