/*
 * Holds one infant passenger, with an extra int parenti alongside title, name, birth date and
 * passport data, and flattens it into a Parcel for DataOrder's infant list. Reading mirrors
 * writing field for field. Here titlei comes after the birth date, unlike in DataOrderChild, so
 * the two classes' streams are not interchangeable. Dates travel as epoch milliseconds.
 */
package indonesia.flight.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DataOrderInfant implements Parcelable {
	
	/**
	 * parenti defaults to 0, and its setter does no range check.
	 */
	private int parenti;
	private int titlei=0;
	/**
	 * Unlike the child and adult classes, firstnamei has no initializer and stays null until set;
	 * writeString and readString carry null through.
	 */
	private String firstnamei;
	private Date birthdatei;
    private Date passportExpiredDate;
    private String negara = "", kewarganegaraan = "", noPassport = "";
    private Date passportIssuedDate;

	public DataOrderInfant() {
	}

	/**
	 * Order here is parenti, name, birth date, title, passport expiry, three strings, then
	 * passport issue. writeToParcel must keep the same sequence, or every later field is misread.
	 */
	private DataOrderInfant(Parcel in) {
		this.parenti = in.readInt();
		this.firstnamei = in.readString();
		this.birthdatei = new Date(in.readLong());
        this.titlei = in.readInt();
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

    public int getParenti() {
        return parenti;
    }

    public void setParenti(int parenti) {
        this.parenti = parenti;
    }

    public String getFirstnamei() {
        return firstnamei;
    }

    public void setFirstnamei(String firstnamei) {
        this.firstnamei = firstnamei;
    }

    public Date getBirthdatei() {
        return birthdatei;
    }

    public void setBirthdatei(Date birthdatei) {
        this.birthdatei = birthdatei;
    }

    /**
     * Used by DataOrder's createTypedArrayList for the infant list.
     */
    public static final Parcelable.Creator<DataOrderInfant> CREATOR = new Parcelable.Creator<DataOrderInfant>() {
		public DataOrderInfant createFromParcel(Parcel in) {
			return new DataOrderInfant(in);
		}

		public DataOrderInfant[] newArray(int size) {
			return new DataOrderInfant[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.parenti);
		dest.writeString(this.firstnamei);
		// getTime is called on birthdatei, passportExpiredDate and passportIssuedDate, so all
		// three must be non-null before writing.
		dest.writeLong(this.birthdatei.getTime());
        dest.writeInt(this.titlei);
        dest.writeLong(this.passportExpiredDate.getTime());
        dest.writeString(this.negara);
        dest.writeString(this.kewarganegaraan);
        dest.writeString(this.noPassport);
        dest.writeLong(this.passportIssuedDate.getTime());
	}

	public int getTitlei() {
		return titlei;
	}

	public void setTitlei(int titlei) {
		this.titlei = titlei;
	}
}
