/*
 * Splash screen that waits 500 ms after each start, asks SplashViewmodel whether a user is logged
 * in, and opens MainActivity if so or LoginActivity otherwise.
 */
package com.dalsalia.tangoreportesmobile.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.dalsalia.tangoreportesmobile.R
import com.dalsalia.tangoreportesmobile.viewmodels.SplashViewmodel

class SplashActivity : AppCompatActivity() {

    private val viewModel: SplashViewmodel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onStart() {
        super.onStart()
        // The delayed task is posted to the main looper on every onStart, so returning to this
        // activity schedules another check.
        Handler(Looper.getMainLooper()).postDelayed({
            viewModel.isUserLoged {
                if(it)
                    startActivity(Intent(this, MainActivity::class.java))
                else
                    startActivity(Intent(this, LoginActivity::class.java))
            }
            // finish() is called as soon as isUserLoged returns, so the splash leaves the back
            // stack and Back from the next screen does not return here.
            finish()
        }, 500)
    }
}
