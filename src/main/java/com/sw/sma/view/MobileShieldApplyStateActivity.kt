/*
 * Shows the status of a mobile shield application, chosen from the integer extra failCode, and
 * lets the user go back to MobileShieldApplyActivity with a matching activityState. onResume
 * decides which of three clickable rows, or a plain text message, is visible. Each row's listener
 * relaunches the apply screen with state 3, 4 or 5. Entering the screen uses a right-in/left-out
 * slide, and leaving uses the reverse pair.
 */
package com.sw.sma.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R

class MobileShieldApplyStateActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int? = R.layout.activity_mobile_shield_apply_state
    override fun initViewModel(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun initView() {
        // Each row sends its own activityState: applyStating sends 3, applyStateY sends 4 and
        // applyStateN sends 5.
        findViewById<LinearLayout>(R.id.applyStating).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context: Context = v.context
                val intent = Intent(context, MobileShieldApplyActivity::class.java)
                // If MobileShieldApplyActivity is already in the task, CLEAR_TOP removes every
                // activity above it, this screen included. SINGLE_TOP then hands the intent to
                // that instance through onNewIntent instead of creating a new one.
                intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("activityState",3)
                startActivity(intent)
            }
        })
        findViewById<LinearLayout>(R.id.applyStateY).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context: Context = v.context
                val intent = Intent(context, MobileShieldApplyActivity::class.java)
                intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("activityState",4)
                startActivity(intent)

            }
        })
        findViewById<LinearLayout>(R.id.applyStateN).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context: Context = v.context
                val intent = Intent(context, MobileShieldApplyActivity::class.java)
                intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("activityState",5)
                startActivity(intent)

            }
        })
    }
    override fun onResume() {
        super.onResume()
        // The extra comes from the intent that launched this activity. A missing extra falls back
        // to -1, which lands in the else branch.
        val code = intent.getIntExtra("failCode",-1)
        // Every branch sets all four views explicitly, so exactly one of them is visible whatever
        // the earlier state was. For example, code 202 shows only applyStateY, and tapping it
        // sends activityState 4.
        when (code) {
            // Code 0 shows only the normal-status text, with all three rows hidden, so nothing on
            // this screen can be tapped.
            0 -> {
                val text = findViewById<TextView>(R.id.applyStateText)
                text.setText("状态正常！")
                findViewById<TextView>(R.id.applyStateText).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.applyStating).visibility= View.GONE
                findViewById<LinearLayout>(R.id.applyStateY).visibility= View.GONE
                findViewById<LinearLayout>(R.id.applyStateN).visibility= View.GONE
            }
            // Codes 201, 202 and 203 each reveal one row, which keeps the shown row paired with
            // the state it sends: 201 with 3, 202 with 4 and 203 with 5.
            201 -> {
                findViewById<LinearLayout>(R.id.applyStating).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.applyStateY).visibility= View.GONE
                findViewById<LinearLayout>(R.id.applyStateN).visibility= View.GONE
                findViewById<TextView>(R.id.applyStateText).visibility= View.GONE
            }
            202 -> {
                findViewById<LinearLayout>(R.id.applyStateY).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.applyStating).visibility= View.GONE
                findViewById<LinearLayout>(R.id.applyStateN).visibility= View.GONE
                findViewById<TextView>(R.id.applyStateText).visibility= View.GONE
            }
            203 -> {
                findViewById<LinearLayout>(R.id.applyStateN).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.applyStating).visibility= View.GONE
                findViewById<LinearLayout>(R.id.applyStateY).visibility= View.GONE
                findViewById<TextView>(R.id.applyStateText).visibility= View.GONE
            }
            else -> {
                val text = findViewById<TextView>(R.id.applyStateText)
                text.setText("状态异常！")
                findViewById<TextView>(R.id.applyStateText).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.applyStating).visibility= View.GONE
                findViewById<LinearLayout>(R.id.applyStateY).visibility= View.GONE
                findViewById<LinearLayout>(R.id.applyStateN).visibility= View.GONE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The slide-in transition is applied both on first start and on restart. finish applies
        // the reverse pair.
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out)
    }

    override fun onRestart() {
        super.onRestart()
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out)
    }
    /**
     * The pair is set after super.finish() so that it replaces the default exit animation for this
     * close.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out)
    }
    override fun onDestroy() {
        super.onDestroy()
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out)
    }

    override fun initLiveData() {

    }
}
