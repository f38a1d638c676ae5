/*
 * Holds one adult passenger, with an extra string ida, and flattens it into a Parcel for
 * DataOrder's adult list. Passport dates travel as epoch milliseconds through writeLong, while the
 * birth date goes through Java serialization, which is how it can be null. The private Parcel
 * constructor, reached through CREATOR, mirrors writeToParcel step for step.
 */
package indonesia.flight.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Parcelable adult passenger. The Parcel stream holds titlea, firstnamea, ida, the passport
 * fields, and then birthdatea.
 */
public class DataOrderParent implements Parcelable {
	
	private int titlea = 0;
	/**
	 * Name and ida default to empty strings, so they are null only if a setter passes null.
	 */
	private String firstnamea = "";
    private String ida = "";
    /**
     * birthdatea is written to and read from the Parcel after the passport fields, and may be
     * null.
     */
    private Date birthdatea;
    /**
     * Both passport dates start null and must be set before writing, because writeToParcel calls
     * getTime on each.
     */
    private Date passportExpiredDate;
    private String negara = "", kewarganegaraan = "", noPassport = "";
    private Date passportIssuedDate;
	
	public DataOrderParent() {}

	/**
	 * birthdatea is read last here, which matches writeToParcel. Reading it on only one side
	 * would throw off every later field.
	 */
	private DataOrderParent(Parcel in) {
		this.titlea = in.readInt();
		this.firstnamea = in.readString();
		this.ida = in.readString();
        // A Date rebuilt from the written millisecond value equals the original to the
        // millisecond.
        this.passportExpiredDate= new Date(in.readLong());
        this.negara = in.readString();
        this.kewarganegaraan = in.readString();
        this.noPassport = in.readString();
        this.passportIssuedDate= new Date(in.readLong());
        // readSerializable returns null when null was written, and the cast passes null through,
        // so an unset birth date round-trips as null.
        this.birthdatea = (Date) in.readSerializable();
	}

    public Date getBirthdatea() {
        return birthdatea;
    }

    public void setBirthdatea(Date birthdatea) {
        this.birthdatea = birthdatea;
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

    public int getTitlea() {
		return titlea;
	}

	public void setTitlea(int titlea) {
		this.titlea = titlea;
	}

	public String getFirstnamea() {
		return firstnamea;
	}

	public void setFirstnamea(String firstnamea) {
		this.firstnamea = firstnamea;
	}

	public String getIda() {
		return ida;
	}

	public void setIda(String ida) {
		this.ida = ida;
	}

	/**
	 * DataOrder's createTypedArrayList calls this once per adult element.
	 */
	public static final Parcelable.Creator<DataOrderParent> CREATOR = new Parcelable.Creator<DataOrderParent>() {
		public DataOrderParent createFromParcel(Parcel in) {
			return new DataOrderParent(in);
		}

		public DataOrderParent[] newArray(int size) {
			return new DataOrderParent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints and strings go first, then the passport block, then the serialized birth date.
		// Changing this order requires the same change in the Parcel constructor.
		dest.writeInt(this.titlea);
		dest.writeString(this.firstnamea);
		dest.writeString(this.ida);
        dest.writeLong(this.passportExpiredDate.getTime());
        dest.writeString(this.negara);
        dest.writeString(this.kewarganegaraan);
        dest.writeString(this.noPassport);
        dest.writeLong(this.passportIssuedDate.getTime());
        dest.writeSerializable(this.birthdatea);
	}
}
