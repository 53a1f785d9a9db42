// Stand-in for Google Maps SDK (com.google.android.gms.maps.CameraUpdateFactory), with Web Mercator fitting of bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only four factories exist; the SDK also offers zoomIn, zoomTo, scrollBy and newCameraPosition.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((cur, w, h, d) -> new CameraPosition(latLng, cur.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((cur, w, h, d) -> new CameraPosition(latLng, GoogleMap.clampZoom(zoom)));
    }

    /** Needs the map laid out, as the SDK does. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((cur, w, h, d) -> {
            if (w <= 0 || h <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, w, h, padding, d);
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((cur, w, h, d) -> fit(bounds, width, height, padding, d));
    }

    /** The centre of the bounds at the largest zoom whose 256 dp tiles show them inside the padded size. */
    private static CameraPosition fit(LatLngBounds b, int width, int height, int padding, float density) {
        double x1 = GoogleMap.mercatorX(b.southwest.longitude), x2 = GoogleMap.mercatorX(b.northeast.longitude);
        double y1 = GoogleMap.mercatorY(b.northeast.latitude), y2 = GoogleMap.mercatorY(b.southwest.latitude);
        double spanX = x2 >= x1 ? x2 - x1 : x2 + 1 - x1;
        double availW = Math.max(1, width - 2 * padding) / density, availH = Math.max(1, height - 2 * padding) / density;
        double zoom = Math.min(Math.log(availW / (256 * spanX)) / Math.log(2), Math.log(availH / (256 * (y2 - y1))) / Math.log(2));
        LatLng centre = GoogleMap.fromMercator(x1 + spanX / 2, (y1 + y2) / 2);
        return new CameraPosition(centre, GoogleMap.clampZoom((float) zoom));
    }
}
