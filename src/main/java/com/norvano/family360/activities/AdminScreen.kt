/*
 * Admin menu that inflates its layout through data binding and gives each of three buttons a click
 * listener. Each listener starts SubscribersList, GiveFreeAccess or UserInfoForAdmin with a plain
 * intent that carries no extras.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.norvano.family360.R
import com.norvano.family360.databinding.AdminBinding

class AdminScreen : AppCompatActivity() {

    /**
     * Assigned in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: AdminBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_admin_screen)
        binding.seeSubscribers.setOnClickListener {
            val intent = Intent(this, SubscribersList::class.java)
            startActivity(intent)
        }
        binding.giveFreeAccess.setOnClickListener {
            val intent = Intent(this, GiveFreeAccess::class.java)
            startActivity(intent)
        }
        binding.getUserInfo.setOnClickListener {
            val intent = Intent(this, UserInfoForAdmin::class.java)
            startActivity(intent)
        }
    }
}
