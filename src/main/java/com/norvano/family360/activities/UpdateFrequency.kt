/*
 * Lets the user pick how often updates run, choosing 2, 3, 5, 10, 15, 20, 25 or 30, through a
 * radio group whose selection is stored with Utils. onCreate calls radioClick, which first checks
 * the button for the stored value and only then attaches the listener, so the initial check writes
 * nothing. An unknown stored value shows as 2.
 */
package com.norvano.family360.activities

import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.norvano.family360.R
import com.norvano.family360.other.Utils

class UpdateFrequency : AppCompatActivity() {


    private fun getDurationViewId():Int{
        var duration:Int = Utils.getUpdateDuration()
        return when(duration){
            2 -> R.id.two
            3 -> R.id.three
            5 -> R.id.five
            10 -> R.id.ten
            15 -> R.id.fifteen
            20 -> R.id.twenty
            25 -> R.id.twentyfive
            30 -> R.id.thirty
            else ->R.id.two
        }
    }


    private fun radioClick(){
        val radioGroup: RadioGroup = findViewById(R.id.radioGroup)
        radioGroup.check(getDurationViewId())
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.two -> setDuration(2)
                R.id.three -> setDuration(3)
                R.id.five -> setDuration(5)
                R.id.ten -> setDuration(10)
                R.id.fifteen -> setDuration(15)
                R.id.twenty-> setDuration(20)
                R.id.twentyfive -> setDuration(25)
                R.id.thirty -> setDuration(30)
                else -> setDuration(2)
            }
        }
    }

    /**
     * Every change is written twice, through setUpdateDuration and lastUpdateDurationSet.
     */
    private fun setDuration(duration:Int){
        Utils.setUpdateDuration(duration)
        Utils.lastUpdateDurationSet(duration)
    }


    /**
     * Back starts MainActivity in a new task and closes this screen.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_frequency)
        radioClick()
    }
}
