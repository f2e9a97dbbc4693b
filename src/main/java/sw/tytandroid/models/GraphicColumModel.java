/*
 * Column of the temperature graph whose values are set once in the constructor and only read
 * afterwards; the object moves between screens through Parcelable.
 */
package sw.tytandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One column of the temperature graph: hour ("00".."23"), temperature, icon resources and rain in mm.
 */
public class GraphicColumModel implements Parcelable {
	private String hora;
	private int temp;
	private int iconoViento;
	private int iconoMeteo;
	private float rain;

	public GraphicColumModel(String hora, int temp, int iconoViento, int iconoMeteo, float rain) {
		this.hora = hora;
		this.temp = temp;
		this.iconoViento = iconoViento;
		this.iconoMeteo = iconoMeteo;
		this.rain = rain;
	}

	/**
	 * Relies on Java evaluating arguments left to right, so the reads run in the order
	 * writeToParcel writes them: one string, three ints, one float.
	 */
	private GraphicColumModel(Parcel in) {
		this(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readFloat());
	}

	public String getHora() { return hora; }
	public int getTemp() { return temp; }
	public int getIconoViento() { return iconoViento; }
	public int getIconoMeteo() { return iconoMeteo; }
	public float getRain() { return rain; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the parcel constructor; a mismatch shifts every later
		// field.
		dest.writeString(hora);
		dest.writeInt(temp);
		dest.writeInt(iconoViento);
		dest.writeInt(iconoMeteo);
		dest.writeFloat(rain);
	}

	public static final Parcelable.Creator<GraphicColumModel> CREATOR = new Parcelable.Creator<GraphicColumModel>() {
		public GraphicColumModel createFromParcel(Parcel in) {
			return new GraphicColumModel(in);
		}

		public GraphicColumModel[] newArray(int size) {
			return new GraphicColumModel[size];
		}
	};
}
