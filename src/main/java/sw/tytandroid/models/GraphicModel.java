/*
 * Holds the graph's columns in insertion order and passes them all as one parcel.
 */
package sw.tytandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The columns of the temperature graph, handed to the landscape screen as an Intent extra.
 */
public class GraphicModel implements Parcelable {
	private ArrayList<GraphicColumModel> graphic = new ArrayList<GraphicColumModel>();

	public GraphicModel() {
	}

	/**
	 * Returns the live list, so columns added through it land in the model.
	 */
	public ArrayList<GraphicColumModel> getGraphic() { return graphic; }

	public void addGraphicColumn(GraphicColumModel column) {
		graphic.add(column);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each column is written through GraphicColumModel's own writeToParcel.
		dest.writeTypedList(graphic);
	}

	public static final Parcelable.Creator<GraphicModel> CREATOR = new Parcelable.Creator<GraphicModel>() {
		public GraphicModel createFromParcel(Parcel in) {
			GraphicModel model = new GraphicModel();
			// Rebuilds the columns in their written order into the fresh model's list, using
			// GraphicColumModel.CREATOR.
			in.readTypedList(model.graphic, GraphicColumModel.CREATOR);
			return model;
		}

		public GraphicModel[] newArray(int size) {
			return new GraphicModel[size];
		}
	};
}
