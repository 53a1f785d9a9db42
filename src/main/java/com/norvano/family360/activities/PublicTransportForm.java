/*
 * Records a public-transport trip (start, destination, vehicle type and number) as a new entry
 * under the user's selected circle in Firebase Realtime Database. It also offers SMS shortcuts for
 * checking or registering the vehicle number. The spinner listener sets vehicleType, the number
 * label and two mode flags, and those flags decide which dialog the info button opens and whether
 * validate() demands a five-digit train number. validate() copies the text fields into String
 * fields that updateCloud() reads, so it runs before it on both send paths. Both send paths finish
 * the activity right after starting the write.
 */
package com.norvano.family360.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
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

public class PublicTransportForm extends AppCompatActivity {

    private static final String TAG = PublicTransportForm.class.getSimpleName();
    private FirebaseAuth mAuth;

    RobotoRegularEditText fromField;


    RobotoRegularEditText toField;
    RobotoRegularEditText vehicleNumberField;
    Button sendButton;
    String fromLocation;
    String toLocation;
    String vehicleNumber;
    Spinner vehicleTypeSpinner;
    String vehicleType;
    TextView vehicleNumberLabel;
    ImageView infoButton;

    /**
     * Set only by the spinner listener: Taxi, AutoRickshaw, Bus and Other set useMumbaiNumberInfo,
     * and Train sets trainNumberMode. Both start false, so before any selection the info button
     * opens the general verification dialog.
     */
    Boolean useMumbaiNumberInfo = false;
    Boolean trainNumberMode = false;


    /**
     * Method to send vehicle details to the sms service of parivahan.
     * mumbaiHelpline = true indicates a mumbai number call.
     */
    private void SendSmsAndCheck(String vehicleNumber, boolean mumbaiHelpline) {

        // Both branches open the user's SMS app through ACTION_SENDTO with an "smsto:" URI and a
        // prefilled body; nothing is sent without the user. The helpline branch sends the number
        // as typed, while the other prefixes "VAHAN ", so "MH01AB1234" becomes "VAHAN MH01AB1234".
        if (mumbaiHelpline) {
            Uri smsUri = Uri.parse("smsto:" + getResources().getString(R.string.mumbai_women_helpline));
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
                    smsUri);
            smsIntent.putExtra("sms_body",
                    vehicleNumber);
            startActivity(smsIntent);
        } else {
            Uri smsUri = Uri.parse("smsto:" + getResources().getString(R.string.parivahan_sewa_number));
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
                    smsUri);
            smsIntent.putExtra("sms_body",
                    "VAHAN " + vehicleNumber);
            startActivity(smsIntent);
        }
    }

    /**
     * Method called to find views involved in the activity.
     * Also used to set on-click listeners to
     * the same.
     */


    private void setUpViews() {


        fromField = findViewById(R.id._editTextDrivingForm);
        toField = findViewById(R.id._editTextDrivingTo);


        // This view, despite its id, holds the vehicle number that validate, updateCloud and the
        // info dialogs read.
        vehicleNumberField = findViewById(R.id._editTextDrivingWith);

        sendButton = findViewById(R.id._fabSend);
        // A valid form closes immediately: finish() does not wait for the write started in
        // updateCloud, whose success listener still runs Utils.sendToAll afterwards. An invalid
        // form stays open with a toast.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {

                    updateCloud();
                    PublicTransportForm.this.finish();


                } else {
                    Toast.makeText(PublicTransportForm.this, "Incomplete Information I guess!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the send button but only for IME_ACTION_SEND; other actions return false so
        // the field keeps its default handling.
        vehicleNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    if (validate()) {
                        updateCloud();
                        finish();
                    } else {
                        Toast.makeText(PublicTransportForm.this, "Incomplete Information I guess!", Toast.LENGTH_SHORT).show();
                    }
                    ret = true;
                }

                return ret;
            }
        });

        infoButton = findViewById(R.id.info_vehicle_number);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // useMumbaiNumberInfo is checked before trainNumberMode; with neither set, as
                // before the first spinner selection, the general verification dialog opens.
                if (useMumbaiNumberInfo) {
                    showMumbaiNumberInfo();
                } else if (trainNumberMode)
                    showTrainNumberInfo();
                else
                    showInfoDialog();

            }
        });
    }

    /**
     * Initialises the Spinner by populating data from string array
     */

    private void setupSpinner() {

        // Items come from R.array.vehicle_types, and selecting position 0 makes the first item the
        // initial choice.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.vehicle_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        vehicleTypeSpinner.setAdapter(adapter);
        vehicleTypeSpinner.setSelection(0);
        vehicleTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The item text is matched exactly against five labels; an item matching none
                // leaves vehicleType, the label and both flags unchanged. "Other" is stored as
                // "Vehicle", which is the word that then appears in the event text.
                String selectedItem = (String) adapterView.getItemAtPosition(position);
                if (!TextUtils.isEmpty(selectedItem)) {
                    if (selectedItem.equals("Taxi")) {

                        vehicleType = "Taxi";
                        vehicleNumberLabel.setText("Taxi's Number");
                        useMumbaiNumberInfo = true;
                        trainNumberMode = false;
                    } else if (selectedItem.equals("AutoRickshaw")) {

                        vehicleType = "AutoRickshaw";
                        vehicleNumberLabel.setText("Auto's Number");
                        useMumbaiNumberInfo = true;
                        trainNumberMode = false;
                    } else if (selectedItem.equals("Bus")) {

                        vehicleType = "Bus";
                        vehicleNumberLabel.setText("Bus's Number");
                        useMumbaiNumberInfo = true;
                        trainNumberMode = false;
                    } else if (selectedItem.equals("Train")) {

                        vehicleType = "Train";
                        vehicleNumberLabel.setText("Train's Number");
                        useMumbaiNumberInfo = false;
                        trainNumberMode = true;
                    } else if (selectedItem.equals("Other")) {
                        vehicleType = "Vehicle";
                        useMumbaiNumberInfo = true;
                        vehicleNumberLabel.setText("Vehicle's Number");
                        trainNumberMode = false;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // This fallback sets only vehicleType; the label and both flags keep their
                // previous values.
                vehicleType = "AutoRickshaw";
            }
        });
    }

    /**
     * If infoButton clicked, this method would pop up a dialog informing
     * the user about the details needed to build an alert to send to
     * PARIVAHAN
     */

    private void showInfoDialog() {

        // The neutral button reads the number field at click time and opens a prefilled SMS
        // through SendSmsAndCheck with mumbaiHelpline false; an empty field shows a toast instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Vehicle Number");
        builder.setMessage(getString(R.string.vehicle_number_message));
        builder.setCancelable(true);
        builder.setNeutralButton("Verify Vehicle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vehicleNumber = vehicleNumberField.getText().toString();

                if (vehicleNumber != null && !vehicleNumber.isEmpty()) {
                    SendSmsAndCheck(vehicleNumber, false);

                } else {
                    Toast.makeText(PublicTransportForm.this, "Hey! I think you forgot to put the vehicle number", Toast.LENGTH_SHORT).show();
                }
            }
        }).setIcon(R.drawable.ic_action_info);
        builder.create().show();
    }

    /**
     * If infoButton clicked, this method would pop up a dialog informing
     * the user about the mumbai emergency number that they need to use
     */

    private void showMumbaiNumberInfo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Vehicle Number");
        builder.setMessage(getString(R.string.mumbai_helpline_info_message));
        builder.setCancelable(true);
        builder.setNeutralButton("Register Vehicle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vehicleNumber = vehicleNumberField.getText().toString();
                Log.e(TAG, "The value of vehicle number is" + vehicleNumber + "test");
                // Only the empty string matches "", so an empty field shows the toast, while any
                // other text, even spaces, opens the helpline SMS.
                if (!vehicleNumber.matches("")) {

                    SendSmsAndCheck(vehicleNumber, true);

                } else {
                    Toast.makeText(PublicTransportForm.this, "Hey! I think you forgot to put the vehicle number", Toast.LENGTH_SHORT).show();
                }
            }
        }).setIcon(R.drawable.ic_action_info);
        builder.create().show();
    }


    /**
     * If infoButton clicked, this method would pop up a dialog informing the user about format
     * information
     */

    private void showTrainNumberInfo() {

        // Only shows the expected train-number format; its button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Train Number");
        builder.setMessage(getString(R.string.train_number_info));
        builder.setCancelable(true);
        builder.setPositiveButton("GOT IT!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }


    /**
     * Method called to send data to cloud.
     * Data is received using editText entered info.
     */
    private void updateCloud() {

        // With no signed-in user nothing is written or shown; a non-null uid also means
        // getCurrentUser() below returns the signed-in user.
        if (mAuth.getUid() != null) {

            // The selected circle id is stored per user under "selectedCircle" plus the uid; null
            // means no circle has been picked.
            String circlePushId = Utils.getPrefs().getString("selectedCircle" + mAuth.getUid(), null);
            if (circlePushId != null) {
                // push() adds a new unique child under this circle's spaces node, so each trip
                // becomes a separate entry.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                        .getReference()
                        .child(Constants.firebase_circleSpaces)
                        .child(circlePushId)
                        .push();


                String displayName = mAuth.getCurrentUser().getDisplayName();

                String photoUrl = (mAuth.getCurrentUser().getPhotoUrl() != null) ? mAuth.getCurrentUser().getPhotoUrl().toString() : null;

                HashMap<String, Object> timestampObj = new HashMap<>();
                // ServerValue.TIMESTAMP is replaced by the server's own time when the value is
                // written.
                timestampObj.put(Constants.firebase_update_timestamp, ServerValue.TIMESTAMP);

                // Add more info here if needed from firebase table
                // Or add a new param in firebase table

                String eventDescription = "Boarded a "
                        + vehicleType
                        + " with "
                        + vehicleType
                        + " number "
                        + vehicleNumber
                        + " from "
                        + fromLocation
                        + " to "
                        + toLocation;

                // The vehicle number goes into ModelSpace and into the description. E.g. Bus,
                // "MH01AB1234", "Dadar", "Worli" gives "Boarded a Bus with Bus number MH01AB1234
                // from Dadar to Worli".
                final ModelSpace modelSpace = new ModelSpace(
                        displayName,
                        photoUrl,
                        eventDescription,
                        timestampObj,
                        mAuth.getUid(),
                        vehicleNumber,
                        4
                );

                // The success listener only forwards the saved entry and circle id to
                // Utils.sendToAll; finishing the activity is left to the callers.
                databaseReference
                        .setValue(modelSpace)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                Utils.sendToAll(modelSpace, circlePushId, false, null, null);
                            }
                        });
            } else {
                // With no circle selected this toast appears, but both callers still finish the
                // activity right after.
                Toast.makeText(this, getString(R.string.join_a_circle_first), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks to see if there are any issues with the data
     * entered which would make it unsuitable for passing on
     * to the database.
     */

    private boolean validate() {

        // In train mode the number must be exactly five digits; in every other mode any number
        // passes this check. All modes then need start and destination of at least 3 characters
        // and a number longer than 3. E.g. train "12951" passes and "1295" fails; bus "MH1" fails
        // (length 3) and "MH01" passes.
        Boolean vehicleNumberValidity = false;

        fromLocation = fromField.getText().toString();
        toLocation = toField.getText().toString();
        vehicleNumber = vehicleNumberField.getText().toString();


        if (trainNumberMode) {
            if (vehicleNumber.matches("\\d{5}"))
                vehicleNumberValidity = true;
            else vehicleNumberValidity = false;
        } else if (!trainNumberMode)
            vehicleNumberValidity = true;



        if (toLocation.length() < 3 || fromLocation.length() < 3 || vehicleNumber.length() <= 3 || !vehicleNumberValidity) {
            return false;
        } else return true;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.tw__composer_black));
        }

        setContentView(R.layout.activity_public_transport_form);

        // Both views must be found before setupSpinner, because it configures vehicleTypeSpinner
        // and its listener writes vehicleNumberLabel.
        vehicleTypeSpinner = findViewById(R.id._spinner);
        vehicleNumberLabel = findViewById(R.id._vehicleNumberTextView);

        setupSpinner();
        // mAuth is read only in updateCloud, which runs on user input after onCreate, so assigning
        // it here is early enough.
        mAuth = FirebaseAuth.getInstance();

        setUpViews();

        ImageView imageView = findViewById(R.id.back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicTransportForm.this.finish();
            }
        });
    }


    /**
     * Sends an SMS message to another device
     *
     * @param phoneNumber The phoneNumber to send the message to
     * @param message     The text to send in the message
     */
    public void sendSMS(String phoneNumber, String message) {
        // Sends directly through SmsManager without opening an SMS app and with no sent or
        // delivery intents. Any exception's message is shown in a long toast, and its stack trace
        // is printed.
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

}
