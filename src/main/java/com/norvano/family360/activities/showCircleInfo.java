/*
 * Shows the name and join code of one circle, read from the circleInfo node in Firebase Realtime
 * Database. The circle id comes from the "circlePushId" intent extra, and the screen lets the user
 * share the code. setUpData registers a value listener whose callbacks fill the toolbar title,
 * randomCode and its text view, and the share buttons read randomCode. onDestroy removes that
 * listener.
 */
package com.norvano.family360.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norvano.family360.R;
import com.norvano.family360.dataModels.ModelGroup;

public class showCircleInfo extends AppCompatActivity {

    private static final String TAG = showCircleInfo.class.getSimpleName();

    /**
     * Key of the circle under circleInfo, taken from the intent extra; null when the extra is
     * missing, in which case setUpData is never called.
     */
    private String circlePushId;

    private ModelGroup group;
    private TextView circleNameInToolbar;
    private String randomCode;
    TextView randomCodeView;
    private DatabaseReference databaseReference;
    private ValueEventListener circleListener;


    private void setUpData() {


        // Assigned only in setUpData, so it is null exactly when circleListener is, which is why
        // onDestroy tests circleListener before using it.
        databaseReference = FirebaseDatabase
                .getInstance()
                .getReference()
                .child("circleInfo")
                .child(circlePushId);

        // A value listener fires once with the current data and again on every change, so the name
        // and code stay current until onDestroy detaches it.
        circleListener = databaseReference
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A missing node yields a null ModelGroup, and then the views keep what
                        // they show.
                        group = dataSnapshot.getValue(ModelGroup.class);

                        if (group != null) {
                            // A null name leaves the title that the layout already shows.
                            if (group.getGroupName() != null)
                                circleNameInToolbar.setText(group.getGroupName());

                            // This code is inserted into both share messages. Until the first
                            // snapshot arrives it is null, and the share buttons do nothing.
                            randomCode = group.getRandomIdentifier();

                            randomCodeView.setText(randomCode);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_circle_info);

        Intent intent = getIntent();

        View backView =findViewById(R.id.back);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCircleInfo.this.finish();
            }
        });

        circlePushId = intent.getStringExtra("circlePushId");

        Log.e(TAG, "The circlePushKey is " + circlePushId);
        circleNameInToolbar = findViewById(R.id.circleNameToolbar);

        // Without the extra nothing loads, and there is no code to share.
        if (circlePushId != null)
            setUpData();

        // Firebase delivers snapshots asynchronously on the main thread after onCreate returns, so
        // this view is assigned before the listener writes to it.
        randomCodeView = findViewById(R.id._randomCodeTextView);

        ImageView imageView = findViewById(R.id.back);
        // This is the same back view as backView; setting this listener replaces the one set above.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCircleInfo.this.finish();
            }
        });

        Button share = findViewById(R.id.share);
        // Fills the install_this_app text with app_link and the code, and offers it to any app
        // through a chooser titled "Share via".
        share.setOnClickListener(view -> {
            if (randomCode == null) return;

            // intent without package
            Intent shareIntent = new Intent(Intent.ACTION_SEND, null);

            shareIntent.setType("text/plain");
            String msg = getString(R.string.install_this_app, getString(R.string.app_link), randomCode);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        });

        // setPackage limits this intent to one app; if it is not installed, startActivity throws
        // ActivityNotFoundException, which is caught to show a toast.
        findViewById(R.id.whatsapp).setOnClickListener(view -> {
            if (randomCode == null) return;
            // intent for whatsapp
            Intent shareIntent = new Intent(Intent.ACTION_SEND, null);

            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.whatsapp");
            String msg = getString(R.string.install_this_app, getString(R.string.app_link), randomCode);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.whatsapp_has_not_been, Toast.LENGTH_SHORT).show();
            }
        });
        // The done button closes the screen the same way as the back view.
        findViewById(R.id.done).setOnClickListener(view -> finish());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only when setUpData ran; removing it stops updates to the views of
        // this finished screen.
        if (circleListener != null) databaseReference.removeEventListener(circleListener);
    }

}
