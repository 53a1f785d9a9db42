// Stand-in for Google Places SDK (com.google.android.libraries.places.api.model.Place): a found place, holding only the
// fields that were asked for.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.maps.model.LatLng;

/**
 * Only the ID, NAME and LAT_LNG fields exist; the SDK's Place has many more, such as ADDRESS, and
 * is abstract with a builder.
 */
public final class Place implements Parcelable {
    public enum Field { ID, NAME, LAT_LNG }

    private final String id;
    private final String name;
    private final LatLng latLng;

    public Place(String id, String name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public LatLng getLatLng() { return latLng; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeInt(latLng == null ? 0 : 1);
        if (latLng != null) {
            out.writeDouble(latLng.latitude);
            out.writeDouble(latLng.longitude);
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override public Place createFromParcel(Parcel in) {
            String id = in.readString(), name = in.readString();
            return new Place(id, name, in.readInt() == 0 ? null : new LatLng(in.readDouble(), in.readDouble()));
        }

        @Override public Place[] newArray(int size) { return new Place[size]; }
    };
}
