package com.norvano.family360.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.firebase.ui.database.FirebaseListAdapter
import com.firebase.ui.database.FirebaseListOptions
import com.google.firebase.auth.FirebaseAuth
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelGroup
import com.norvano.family360.databinding.ProfileBinding
import com.norvano.family360.other.UserValidation

/**
 * The signed-in user's own profile (name, email, contact, photo; edited on EditUserInfo), the
 * circles they belong to (a tap opens that circle's settings) and the deletion of their data.
 */
class ProfileAndCircleSettings : AppCompatActivity() {

    lateinit var binding: ProfileBinding
    private var adapter: FirebaseListAdapter<ModelGroup>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_and_circle_settings)
        binding.back.setOnClickListener { finish() }
        val user = FirebaseAuth.getInstance().currentUser ?: return finish()
        binding.UserName.text = user.displayName
        binding.email.text = user.email
        user.photoUrl?.let { Glide.with(binding.userImage.context).load(it).into(binding.userImage) }
        Presenter.taskForGETRequest(References.getUrl(References.contactInfo(user.uid)), String::class.java) { contact, _ ->
            binding.loadingImage.visibility = View.GONE
            binding.contactNumber.text = contact
        }
        val edit = View.OnClickListener { startActivity(Intent(this, EditUserInfo::class.java)) }
        binding.editName.setOnClickListener(edit)
        binding.userImage.setOnClickListener(edit)
        binding.contactIcon.setOnClickListener(edit)

        val options = FirebaseListOptions.Builder<ModelGroup>()
            .setQuery(References.getUrl(References.groupsOwnedByUsers(user.uid)), ModelGroup::class.java)
            .setLayout(R.layout.circles_name_layout)
            .build()
        adapter = object : FirebaseListAdapter<ModelGroup>(options) {
            override fun populateView(v: View, model: ModelGroup, position: Int) {
                v.findViewById<TextView>(android.R.id.text1).text = model.groupName
                v.findViewById<View>(R.id.linearLayoutTouch).setOnClickListener {
                    startActivity(Intent(this@ProfileAndCircleSettings, CircleSettings::class.java)
                        .putExtra("selectedCircle", getRef(position).key))
                }
            }
        }
        binding.listview.emptyView = binding.emptyView
        binding.listview.adapter = adapter

        binding.deleteData.setOnClickListener {
            UserValidation.showAlert(this, getString(R.string.delete_my_data),
                getString(R.string.delete_my_data_message), null, true) { yes ->
                if (yes) UserValidation.deleteUserData(user.uid) { success ->
                    if (success) {
                        FirebaseAuth.getInstance().signOut()
                        startActivity(Intent(this, LoginActivity::class.java))
                        finishAffinity()
                    } else UserValidation.showAlert(this, getString(R.string.try_again), getString(R.string.failed_to_delete_account))
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        adapter?.startListening()
    }

    override fun onStop() {
        super.onStop()
        adapter?.stopListening()
    }
}
