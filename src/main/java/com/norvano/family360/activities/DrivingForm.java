/*
 * Collects a driving trip (start, destination and an optional companion) and posts it as a new
 * entry under the user's selected circle in Firebase Realtime Database. The send button and the
 * keyboard's send action both run validate() first. validate() copies the three fields into the
 * String fields, and updateCloud() then reads those copies, so the order matters. updateCloud
 * finishes the activity once the write succeeds, while the keyboard path also finishes right away.
 */
package com.norvano.family360.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.norvano.family360.R;
import com.norvano.family360.customfonts.RobotoRegularEditText;
import com.norvano.family360.dataModels.ModelSpace;
import com.norvano.family360.other.Constants;
import com.norvano.family360.other.Utils;

import java.util.HashMap;

public class DrivingForm extends AppCompatActivity {

    private FirebaseAuth mAuth;
    /**
     * Input views are found in setUpViews; the matching String fields below hold their text as
     * captured by the last validate() call.
     */
    RobotoRegularEditText drivingFromField;


    RobotoRegularEditText drivingToField;
    RobotoRegularEditText drivingWithField;
    Button sendButton;
    String drivingFrom;
    String drivingTo;
    String drivingWith;


    /**
     * Method called to find views involved in the activity.
     * Also used to set on-click listeners to
     * the same.
     */


    private void setUpViews() {


        drivingFromField = findViewById(R.id._editTextDrivingForm);
        drivingToField = findViewById(R.id._editTextDrivingTo);
        drivingWithField = findViewById(R.id._editTextDrivingWith);

        sendButton = findViewById(R.id._fabSend);
        // An invalid form gets no message on this path, and the activity stays open until
        // updateCloud's write succeeds and calls finish().
        sendButton.setOnClickListener(view -> {

            if (validate()) {

                updateCloud();
            }

        });

        // Only IME_ACTION_SEND is consumed; returning false for other actions leaves them to the
        // field's default handling. Here finish() runs straight after updateCloud starts the
        // asynchronous write, so the screen closes even if no circle is selected or the write
        // later fails.
        drivingWithField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    if (validate()) {
                        updateCloud();
                        finish();
                    } else {
                        Toast.makeText(DrivingForm.this, R.string.incomplete_info, Toast.LENGTH_SHORT).show();
                    }
                    ret = true;
                }

                return ret;
            }
        });
    }

    /**
     * Method called to send data to cloud.
     * Data is received from the text fields filled in by the user.
     */
    private void updateCloud() {

        // With no signed-in user getUid() is null and nothing is written or shown; a non-null uid
        // also means getCurrentUser() below returns the signed-in user.
        if (mAuth.getUid() != null) {

            // The chosen circle id is stored per user under "selectedCircle" plus the uid; null
            // means the user has not picked a circle.
            String circlePushId = Utils.getPrefs().getString("selectedCircle" + mAuth.getUid(), null);
            if (circlePushId != null) {
                // push() creates a new unique child key under this circle's spaces node, so each
                // post is added rather than overwriting an earlier one.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                        .getReference()
                        .child(Constants.firebase_circleSpaces)
                        .child(circlePushId)
                        .push();


                String displayName = mAuth.getCurrentUser().getDisplayName();

                String photoUrl = (mAuth.getCurrentUser().getPhotoUrl() != null) ? mAuth.getCurrentUser().getPhotoUrl().toString() : null;

                HashMap<String, Object> timestampCreatedObj = new HashMap<>();
                // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own
                // time when the value is written.
                timestampCreatedObj.put(Constants.firebase_update_timestamp, ServerValue.TIMESTAMP);

                // Add more info here if needed from firebase table
                // Or add a new param in firebase table

                String eventDescriptionStr = getString(R.string.driving_from)
                        + drivingFrom
                        + getString(R.string.to)
                        + drivingTo;


                // The companion clause is appended only when that field is non-empty; e.g. from
                // "Home", to "Office", with "" gives the driving_from text, "Home", the to text
                // and "Office", with no with-clause.
                if (drivingWith.length() != 0)
                    eventDescriptionStr = eventDescriptionStr + getString(R.string.with) + drivingWith;


                final ModelSpace space = new ModelSpace(
                        displayName,
                        photoUrl,
                        eventDescriptionStr,
                        timestampCreatedObj,
                        mAuth.getUid(),

                        null,
                        4
                );
                // Utils.sendToAll and finish() run only in the success listener, so a failed write
                // leaves the form open with no message.
                databaseReference
                        .setValue(space)
                        .addOnSuccessListener(o -> {
                            Utils.sendToAll(space, circlePushId, false, null, null);
                            finish();
                        });
            } else {
                Toast.makeText(this, R.string.join_a_circle_first, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Copies all three fields into the String fields that updateCloud reads. It requires start and
     * destination to have at least 3 characters each, while the companion may be empty. E.g. from
     * "Pune", to "NY" fails because "NY" has length 2.
     */
    private boolean validate() {

        drivingFrom = drivingFromField.getText().toString();
        drivingTo = drivingToField.getText().toString();
        drivingWith = drivingWithField.getText().toString();

        if (drivingTo.length() < 3 || drivingFrom.length() < 3)
            return false;
        else return true;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status-bar colour calls exist only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.tw__composer_black));
        }

        setContentView(R.layout.activity_driving_form);

        mAuth = FirebaseAuth.getInstance();

        // setUpViews must follow setContentView, because its findViewById calls need the inflated
        // layout.
        setUpViews();


        ImageView imageView = findViewById(R.id.back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrivingForm.this.finish();
            }
        });
    }
}
