/*
 * Holds one child passenger (title code, first name, birth date, passport dates and strings) and
 * flattens it into a Parcel so DataOrder can carry it in its typed list. The Parcel constructor
 * reads fields in the same sequence writeToParcel writes them, and the three dates travel as epoch
 * milliseconds. Strings start empty and dates start null.
 */
package indonesia.flight.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DataOrderChild implements Parcelable {
	
	/**
	 * Title is an int code, 0 by default.
	 */
	private int titlec = 0;
	private String firstnamec = "";
	private Date birthdatec;
    private Date passportExpiredDate;
    private String negara = "", kewarganegaraan = "", noPassport = "";
    private Date passportIssuedDate;

	public DataOrderChild() {
	}

	/**
	 * Field order must match writeToParcel exactly, or every later value is misread. Each date is
	 * rebuilt from its millisecond value, so the restored Date equals the written one to the
	 * millisecond.
	 */
	private DataOrderChild(Parcel in) {
		this.titlec = in.readInt();
		this.firstnamec = in.readString();
		this.birthdatec = new Date(in.readLong());
        this.passportExpiredDate= new Date(in.readLong());
        this.negara = in.readString();
        this.kewarganegaraan = in.readString();
        this.noPassport = in.readString();
        this.passportIssuedDate= new Date(in.readLong());
	}

    public Date getPassportExpiredDate() {
        return passportExpiredDate;
    }

    public void setPassportExpiredDate(Date passportExpiredDate) {
        this.passportExpiredDate = passportExpiredDate;
    }

    public Date getPassportIssuedDate() {
        return passportIssuedDate;
    }

    public void setPassportIssuedDate(Date passportIssuedDate) {
        this.passportIssuedDate = passportIssuedDate;
    }

    public String getNegara() {
        return negara;
    }

    public void setNegara(String negara) {
        this.negara = negara;
    }

    public String getKewarganegaraan() {
        return kewarganegaraan;
    }

    public void setKewarganegaraan(String kewarganegaraan) {
        this.kewarganegaraan = kewarganegaraan;
    }

    public String getNoPassport() {
        return noPassport;
    }

    public void setNoPassport(String noPassport) {
        this.noPassport = noPassport;
    }

    public int getTitlec() {
        return titlec;
    }

    public void setTitlec(int titlec) {
        this.titlec = titlec;
    }

    public String getFirstnamec() {
        return firstnamec;
    }

    public void setFirstnamec(String firstnamec) {
        this.firstnamec = firstnamec;
    }
    public Date getBirthdatec() {
        return birthdatec;
    }

    public void setBirthdatec(Date birthdatec) {
        this.birthdatec = birthdatec;
    }

    /**
     * The framework and DataOrder's createTypedArrayList find this instance through the CREATOR
     * field.
     */
    public static final Parcelable.Creator<DataOrderChild> CREATOR = new Parcelable.Creator<DataOrderChild>() {
		public DataOrderChild createFromParcel(Parcel in) {
			return new DataOrderChild(in);
		}

		public DataOrderChild[] newArray(int size) {
			return new DataOrderChild[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.titlec);
		dest.writeString(this.firstnamec);
		// getTime is called on all three dates, so birthdatec, passportExpiredDate and
		// passportIssuedDate must hold non-null values before the object is written.
		dest.writeLong(this.birthdatec.getTime());
        dest.writeLong(this.passportExpiredDate.getTime());
        dest.writeString(this.negara);
        dest.writeString(this.kewarganegaraan);
        dest.writeString(this.noPassport);
        dest.writeLong(this.passportIssuedDate.getTime());
	}
}
