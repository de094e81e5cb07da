/*
 * Shows an about screen whose back button closes it and whose two text links each open
 * WebViewActivity. onCreate inflates the layout, then initFind binds the views, sets the version
 * label and registers this activity as their click listener; onClick dispatches by view id.
 */
package com.renravia.gfruser.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renravia.gfruser.R
import com.renravia.gfruser.base.BaseActivity
import com.renravia.gfruser.utils.UrlUtils

/**
 * Implementing the listener lets one onClick serve every registered view.
 */
class AboutActivity : BaseActivity(), View.OnClickListener {

    private lateinit var backClose: ImageView
    private lateinit var appIcon: ImageView
    private lateinit var appName: TextView
    private lateinit var appVersion: TextView
    private lateinit var userText: TextView
    private lateinit var privateText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Must run after setContentView, otherwise findViewById finds none of these views.
        initFind()

    }

    /**
     * Both BaseActivity status-bar hooks answer false for this screen.
     */
    override fun shouldMakeStatusBarContentBlack(): Boolean {
        return false
    }

    override fun shouldMakeStatusBarView(): Boolean {
        return false
    }

    @SuppressLint("SetTextI18n")
    private fun initFind() {
        backClose = findViewById(R.id.back_close)
        appIcon = findViewById(R.id.app_icon)
        appName = findViewById(R.id.app_name)
        appVersion = findViewById(R.id.app_version)
        appVersion.text = "Version 2.1.1(d35381a)"
        userText = findViewById(R.id.user_text)
        privateText = findViewById(R.id.private_text)

        // Only these three views get the listener; appIcon and appName stay non-clickable.
        backClose.setOnClickListener(this)
        userText.setOnClickListener(this)
        privateText.setOnClickListener(this)
    }

    override fun onClick(v: View) {

        // Any other id falls through with no action.
        when (v.id) {
            R.id.back_close -> {
                finish()
            }
            R.id.user_text -> {
                val intent = Intent(this, WebViewActivity::class.java)
                // Both link branches send the same extra keys, differing only in address and
                // title.
                intent.putExtra("uri", UrlUtils.AGREEMENT_URL)
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }
            R.id.private_text -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("uri", UrlUtils.PRIVACY_URL)
                intent.putExtra("title", "隐私政策")
                startActivity(intent)
            }
        }
    }

}
