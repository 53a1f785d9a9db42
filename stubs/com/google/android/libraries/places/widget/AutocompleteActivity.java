// Stand-in for Google Places SDK (com.google.android.libraries.places.widget.AutocompleteActivity): a small search
// screen built in code. The typed text is looked up with android.location.Geocoder (its listener form on API 33+);
// tapping a result returns it as a Place with the asked-for fields (id "geo:lat,lng", name the first address line). A lookup failure returns
// RESULT_ERROR with a Status; back returns RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private final List<Address> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) return false;
            search(query);
            return true;
        });
        ListView results = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        results.setAdapter(adapter);
        results.setOnItemClickListener((parent, view, position, id) -> choose(found.get(position)));
        root.addView(query, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(results, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void search(EditText query) {
        String text = query.getText().toString().trim();
        if (text.isEmpty()) return;
        // Unlike the SDK screen, which does not block, the lookup below API 33 runs as a blocking
        // call on the UI thread; from API 33 the listener answers on another thread, so both
        // callbacks hop back to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            new Geocoder(this).getFromLocationName(text, 5, new Geocoder.GeocodeListener() {
                @Override public void onGeocode(List<Address> addresses) { runOnUiThread(() -> show(query, addresses)); }
                @Override public void onError(String message) { runOnUiThread(() -> fail(message)); }
            });
            return;
        }
        try {
            show(query, new Geocoder(this).getFromLocationName(text, 5));
        } catch (IOException | IllegalArgumentException e) {
            fail(e.getMessage());
        }
    }

    private void fail(String message) {
        // Every lookup failure is reported as NETWORK_ERROR carrying the Geocoder's message,
        // whatever its cause, unlike the SDK's varied status codes.
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.NETWORK_ERROR, message)));
        finish();
    }

    private void show(EditText query, List<Address> addresses) {
        found.clear();
        adapter.clear();
        for (Address a : addresses == null ? new ArrayList<Address>() : addresses) {
            if (!a.hasLatitude() || !a.hasLongitude()) continue;
            found.add(a);
            adapter.add(name(a));
        }
        if (found.isEmpty()) query.setError("No results");
    }

    private static String name(Address a) {
        return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
    }

    private void choose(Address a) {
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        LatLng latLng = new LatLng(a.getLatitude(), a.getLongitude());
        Place place = new Place(
                fields.contains(Place.Field.ID.name()) ? "geo:" + latLng.latitude + "," + latLng.longitude : null,
                fields.contains(Place.Field.NAME.name()) ? name(a) : null,
                fields.contains(Place.Field.LAT_LNG.name()) ? latLng : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }
}
