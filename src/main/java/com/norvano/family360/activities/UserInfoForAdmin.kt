/*
 * An admin lookup screen where three input fields each run a query when the keyboard's search
 * action fires. A user ID reads three database paths under that ID, and a circle ID reads one
 * member-list path. Each result is shown as pretty-printed JSON. A number typed in the timestamp
 * field is turned into relative-time text. The Presenter callbacks return independently and each
 * writes only to its own text view, so the order in which they arrive does not matter.
 */
package com.norvano.family360.activities

import android.os.Bundle
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.google.firebase.database.FirebaseDatabase
import com.google.gson.GsonBuilder
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.dataModels.ModelLocation
import com.norvano.family360.dataModels.ModelUser
import com.norvano.family360.databinding.UserInfoBinding
import com.norvano.family360.other.Constants
import com.norvano.family360.other.UserValidation

class UserInfoForAdmin : AppCompatActivity() {


    /**
     * Assigned in onCreate before any listener is attached, so every listener below can use it
     * without a null check.
     */
    lateinit var binding : UserInfoBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_info_for_admin)


        // Returning true consumes the search action; any other action returns false so the field
        // keeps its default handling.
        binding.enterUID.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // All three references use the same key, read from the field when search is
                // pressed, so the three views describe one user.
                val userRef = FirebaseDatabase.getInstance().reference.child("UsersInfo").child(binding.enterUID.text.toString())
                val groupsRef = FirebaseDatabase.getInstance().reference.child("groupsOwnedByUsers").child(binding.enterUID.text.toString())
                val locationRef = FirebaseDatabase.getInstance().reference.child("users_location_info").child(binding.enterUID.text.toString())

                // The callback's second String argument is ignored. A null user becomes the text
                // "null", because Gson serializes null that way.
                Presenter.taskForGETRequest(userRef,ModelUser::class.java){ user: ModelUser?, _: String? ->

                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val prettyJson = gson.toJson(user)

                    binding.userInfoJSON.text = prettyJson

                }

                // Any::class.java lets whatever structure is stored at this path be serialized
                // without a dedicated model class.
                Presenter.taskForGETRequest(groupsRef,Any::class.java){ groupsOwned: Any?, _: String? ->

                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val prettyJson = gson.toJson(groupsOwned)

                    binding.groupsOwnedJSON.text = prettyJson

                }

                Presenter.taskForGETRequest(locationRef,ModelLocation::class.java){ location: ModelLocation?, _: String? ->

                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val prettyJson = gson.toJson(location)

                    binding.userLocationJSON.text = prettyJson

                }




                true
            }
            else{
                false
            }
        }

        binding.circleId.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // Unlike the user lookup, the root node name comes from Constants and the key is
                // the circle ID typed by the admin.
                val membersListRef = FirebaseDatabase.getInstance().reference.child(Constants.populateMemberListNavigation).child(binding.circleId.text.toString())

                Presenter.taskForGETRequest(membersListRef,Any::class.java){ membersList: Any?, _: String? ->

                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val prettyJson = gson.toJson(membersList)
                    binding.populateMemberListJSON.text = prettyJson
                }

                true
            }
            else{
                false
            }
        }

        binding.timeStamp.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is read only when search is pressed, so editing the field alone changes
                // nothing.
                val timeStampText = binding.timeStamp.text.toString()
                // Empty or non-numeric input shows no time.
                val timeAgo = timeStampText.toLongOrNull()?.let { UserValidation.getTimeAgo(it) }
                binding.time.text = timeAgo
                true
            }
            else{
                false
            }
        }


    }
}
