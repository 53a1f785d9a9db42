/*
 * Lets the signed-in user edit their display name, contact number and profile picture. onCreate
 * fills the form from the Firebase Auth profile and wires two paths: submit validates input,
 * updates the display name, writes the contact to the database and opens RequestPermission on
 * success. Tapping the image runs pick, then square crop, then upload to Firebase Storage, then
 * fetches the download URL and sets it as the profile photo. The snackbar, the loading indicator
 * and displayPicsRef are shared across these callbacks, and the storage reference must be set
 * before an upload starts.
 */
package com.norvano.family360.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.soundcloud.android.crop.Crop
import com.norvano.family360.R
import com.norvano.family360.databinding.EditUserInfoBinding
import com.norvano.family360.other.Utils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class EditUserInfo : AppCompatActivity() {

    /**
     * Assigned in onCreate; every view access below goes through it, so no listener may run before
     * setContentView.
     */
    lateinit var binding: EditUserInfoBinding
    /**
     * Created once in onCreate and shown when a cropped image starts uploading; each completion
     * path dismisses it only if it is still showing.
     */
    lateinit var snackbar: Snackbar
    /**
     * Assigned in uploadDp; its success listener chains on this same task to get the download URL.
     */
    lateinit var uploadTask: UploadTask

    var storageRef = FirebaseStorage.getInstance().reference
    /**
     * Set in handleCrop from userId, e.g. uid "abc" gives Display_Pics/abc/dp.jpg, so every upload
     * for a user replaces the same object.
     */
    lateinit var displayPicsRef: StorageReference

    private val connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
    /**
     * onStop removes this listener only when it is non-null.
     */
    private var connectionListener: ValueEventListener? = null

    /**
     * Copied from the signed-in user's uid in onCreate and used to build the storage path.
     */
    var userId: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_user_info)
        val mAuth = FirebaseAuth.getInstance()
        val currentUser = mAuth.currentUser
        // finish() does not return from onCreate, so the code below still runs; the safe calls
        // keep it from reading a null user.
        if (currentUser == null) {
            this.finish()
        }

        if (currentUser?.uid != null) {
            userId = currentUser.uid
        }

        Utils.putValue("FirestoreUser", true)

        val name: String? = currentUser?.displayName
        val dp: Uri? = currentUser?.photoUrl
        val contact: String? = currentUser?.phoneNumber

        // Each field is filled only when the profile holds a value; otherwise the layout's default
        // stays.
        if (name != null) {
            binding.userName.setText("$name")
        }
        if (dp != null) {
            Glide.with(binding.userImage.context)
                    .load(dp)
                    .into(binding.userImage)
        }

        if (contact != null) {
            binding.number.setText(contact)
        }

        snackbar = Snackbar.make(findViewById(R.id.rl), getString(R.string.uploading_image), Snackbar.LENGTH_LONG)
        // Passing null makes checkConnectionAndProceed take the image branch.
        binding.imageContainer.setOnClickListener {
            checkConnectionAndProceed(null)
        }
        binding.submit.setOnClickListener {
            showProgress()
            val enteredName = binding.userName.text.toString()
            val enteredContact = binding.number.text.toString()
            // Checks run in order, so "Al" fails the name rule and the contact is not checked. The
            // name is updated only when it differs from the profile name read at start; the
            // contact write always runs, and the two requests are not ordered.
            if (enteredName.length < 3) {
                binding.userName.error = "Name must contain at least 3 characters"
                hideProgress()
            } else if (enteredContact.length < 5) {
                binding.number.error = "Please enter valid contact number"
                hideProgress()
            } else {
                if (enteredName != name) {
                    updateUserName(enteredName)
                }
                checkConnectionAndProceed(enteredContact)
            }
        }
    }

    /**
     * Fades the overlay in over 200 ms; a missing overlay is ignored through the safe calls.
     */
    private fun showProgress() {
        val progressOverlay = findViewById<FrameLayout>(R.id.progressBarHolder)
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 200
        progressOverlay?.animation = anim
        progressOverlay?.visibility = View.VISIBLE
    }

    /**
     * Fades the overlay out and re-enables submit, which updateContactNumber disabled.
     */
    private fun hideProgress() {
        val progressOverlay = findViewById<FrameLayout>(R.id.progressBarHolder)
        val anim = AlphaAnimation(1.0f, 0.0f)
        anim.duration = 200
        progressOverlay?.animation = anim
        progressOverlay?.visibility = View.GONE
        binding.submit.isEnabled = true
    }

    /**
     * While the overlay is visible, back only hides it; otherwise leaving needs a confirmed
     * dialog, and only "yes" calls the default back handling.
     */
    override fun onBackPressed() {
        val progressOverlay = findViewById<FrameLayout>(R.id.progressBarHolder)
        if (progressOverlay.visibility == View.VISIBLE) {
            hideProgress()
        } else {
            MaterialAlertDialogBuilder(this)
                    .setTitle("Leave this page?")
                    .setMessage("All details will be lost")
                    .setPositiveButton(android.R.string.yes) { _, _ ->
                        super.onBackPressed()
                    }
                    .setNegativeButton(android.R.string.no, null)
                    .show()
        }
    }

    /**
     * Sets the Auth display name; on success it clears the snackbar and loading indicator, and a
     * failed update leaves the UI as it is.
     */
    private fun updateUserName(enteredName: String) {

        val mAuth = FirebaseAuth.getInstance()
        val currentUser = mAuth.currentUser

        val profileUpdates = UserProfileChangeRequest.Builder()
                .setDisplayName(enteredName)
                .build()

        currentUser?.updateProfile(profileUpdates)
                ?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        if (snackbar.isShown) {
                            snackbar.dismiss()
                        }
                        binding.loadingImage.visibility = View.GONE
                    }
                }
    }

    /**
     * A non-null contact means submit; null means the image was tapped.
     */
    private fun checkConnectionAndProceed(contact: String?) {
        if (contact != null) {
            updateContactNumber(contact)
        } else {
            changeImage()
        }
    }

    /**
     * Writes the contact under contactsDictionary/<uid>. Submit is disabled first so a second tap
     * cannot start another write; nothing is written when no user is signed in.
     */
    private fun updateContactNumber(contact: String) {
        val mAuth = FirebaseAuth.getInstance()
        val uid = mAuth.uid
        binding.submit.isEnabled = false
        if (uid != null) {
            val firebaseDB = FirebaseDatabase.getInstance()
            val cDRef = firebaseDB.reference.child("contactsDictionary").child(uid)
            // The next screen opens only after the write succeeds, with "newUser" set to true. A
            // failed write hides the overlay, re-enables submit and says why.
            cDRef.setValue(contact).addOnSuccessListener {
                val intent = Intent(this@EditUserInfo, RequestPermission::class.java)
                intent.putExtra("newUser", true)
                this@EditUserInfo.startActivity(intent)
            }.addOnFailureListener {
                hideProgress()
                Toast.makeText(this@EditUserInfo, it.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun changeImage() {
        // Opens the picker with Crop.REQUEST_PICK; the result comes back through onActivityResult.
        Crop.pickImage(this)
        // Shown before the picker returns. It is hidden by a cancelled pick, a cancelled or failed
        // crop, an upload error, or a completed profile update.
        binding.loadingImage.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful pick starts the crop; any other request code, including a cancelled pick,
        // hides the indicator.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(data?.data!!)
        } else if (requestCode == Crop.REQUEST_CROP) {
            // A cancelled or failed crop hides the indicator. A crop result with no data is not
            // handled further.
            if (resultCode != Activity.RESULT_OK) binding.loadingImage.visibility = View.GONE
            if (data != null) {
                handleCrop(resultCode, data)
            }
        } else {
            binding.loadingImage.visibility = View.GONE
        }
    }

    /**
     * The crop always goes to the same cache file, so each crop overwrites the last; asSquare
     * forces a 1:1 result, returned under Crop.REQUEST_CROP.
     */
    private fun beginCrop(source: Uri) {
        val destination = Uri.fromFile(File(cacheDir, "cropped"))
        Crop.of(source, destination).asSquare().start(this)
    }

    /**
     * Decodes the cropped file to a bitmap, previews it, shows the snackbar and uploads. An
     * IOException while decoding is only printed, and nothing is uploaded.
     */
    private fun handleCrop(resultCode: Int, result: Intent) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Crop.getOutput(result))
                // Must be set before uploadDp, which reads it for both the upload and the download
                // URL.
                displayPicsRef = storageRef.child("Display_Pics/$userId/dp.jpg")
                binding.userImage.setImageURI(Crop.getOutput(result))
                snackbar.show()
                this@EditUserInfo.uploadDp(bitmap)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 30 in memory and uploads the bytes. On success it
     * asks for the download URL and hands it to uriUpdateDb; a failure at either step dismisses
     * the snackbar, shows a toast and hides the indicator.
     */
    fun uploadDp(bitmap: Bitmap) {

        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos)
        val data = baos.toByteArray()
        uploadTask = displayPicsRef.putBytes(data)
        uploadTask.addOnFailureListener {
            if (snackbar.isShown) {
                snackbar.dismiss()
            }
            Toast.makeText(applicationContext, "Some Error Occurred, try later", Toast.LENGTH_LONG).show()
            binding.loadingImage.visibility = View.GONE
        }.addOnSuccessListener {
            // The upload has already succeeded here, so the continuation just yields the download
            // URL task for the same reference.
            uploadTask.continueWithTask(Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
                return@Continuation displayPicsRef.downloadUrl
            }).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val downloadUri = task.result
                    // A successful task with a null URI does nothing further.
                    if (downloadUri != null) {
                        val url = downloadUri.toString()
                        uriUpdateDb(url)
                    }
                } else {
                    if (snackbar.isShown) {
                        snackbar.dismiss()
                    }
                    Toast.makeText(applicationContext, "Some Error Occurred, try later", Toast.LENGTH_LONG).show()
                    binding.loadingImage.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Stores the uploaded image's URL as the Auth photo URI; success clears the snackbar and
     * indicator.
     */
    private fun uriUpdateDb(url: String) {

        val mAuth = FirebaseAuth.getInstance()
        val currentUser = mAuth.currentUser

        val profileUpdates = UserProfileChangeRequest.Builder()
                .setPhotoUri(Uri.parse(url))
                .build()

        currentUser?.updateProfile(profileUpdates)
                ?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        if (snackbar.isShown) {
                            snackbar.dismiss()
                        }
                        binding.loadingImage.visibility = View.GONE
                    }
                }
    }

    private fun showSnackbar() {
        // Hides the overlay before showing the connectivity message so the two are never on screen
        // together.
        hideProgress()
        val s = Snackbar.make(findViewById(R.id.rl), "Unable to connect right now, please ensure proper connectivity!", Snackbar.LENGTH_LONG)
        s.show()
    }

    /**
     * Detaches the connection listener when the screen stops, if one was registered.
     */
    override fun onStop() {
        super.onStop()
        connectionListener?.let {
            connectedRef.removeEventListener(it)
        }
    }
}
