/*
 * Base activity for the SDK's screens. It applies a stored locale and installs SplitCompat when
 * the base context is attached, then sets up the window as content and views are inflated. The
 * locale comes from shared preferences, while screenshot blocking and the session token come from
 * intent extras. Failures reach the caller through onResult as a cancelled result, and onCreate
 * and onResume both make sure TalbevoSDK is initialized before subclasses use it.
 */
package io.talbevo.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import io.talbevo.sdk.core.TalbevoSDK
import java.util.Locale

open class BaseActivity : AppCompatActivity(), ScreenResultListener {

    val token: String
        get() {
            return intent?.extras?.getString("key_token") ?: ""
        }

    override fun attachBaseContext(newBase: Context?) {
        // Stays as newBase unless a locale is stored and the API level allows a configuration
        // context; any exception in this block leaves it unchanged.
        var context = newBase
        try {
            // set locale if it is necessary
            val locale = newBase?.let {
                val preferences =
                    it.getSharedPreferences("talbevo_preferences", Context.MODE_PRIVATE)
                preferences?.getString("key_locale", null)
            }?.run {
                // The stored string is passed whole as the language argument of Locale, so it
                // carries no separate country part.
                Locale(this)
            }

            locale?.let {
                val config = newBase!!.resources.configuration
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList.setDefault(LocaleList(it))
                    config.setLocales(LocaleList(it))
                } else {
                    @Suppress("DEPRECATION")
                    config.locale = it
                }
                // From API 25 the locale lives in a new context that is passed to super; below
                // that, the existing resources are updated in place and newBase itself is
                // attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    context = newBase.createConfigurationContext(config)
                } else {
                    @Suppress("DEPRECATION")
                    newBase.resources.updateConfiguration(config, newBase.resources.displayMetrics)
                }
            }
        } catch (e: Exception) {
            Logger.error(message = e.message.toString(), throwable = e)
        }

        super.attachBaseContext(context)

        try {
            // Loaded by reflection so the activity also runs without Play Core; if the class or
            // method is missing, the exception is swallowed and the install is skipped. It runs
            // after super.attachBaseContext and receives the localized context.
            val splitInstallHelperClass =
                Class.forName("com.google.android.play.core.splitcompat.SplitCompat")
            val splitInstallHelperMethod =
                splitInstallHelperClass.getMethod("install", Context::class.java)
            splitInstallHelperMethod.invoke(null, context)
        } catch (e: Exception) {
            // ignore if google play core library doesn't exist
        }
    }

    // default implementation of interface ScreenResultListener
    override fun onResult(
        success: Boolean,
        errorCode: ErrorResponseCode,
        message: String?
    ) {
        // Success is left to subclasses; a failure ends the screen with RESULT_CANCELED and passes
        // the error code and message back to the caller as extras.
        if (success.not()) {
            val resultIntent = Intent()
            resultIntent.putExtra("key_error", errorCode)
            resultIntent.putExtra("key_error_message", message)
            setResult(Activity.RESULT_CANCELED, resultIntent)
            finish()
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // disable screenshots
        intent?.getBooleanExtra("key_secure_window_enabled", true)?.let {
            if (it) window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        // update the status bar text color according to current uiMode value
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // Runs for every inflated view. Night mode gets light status-bar icons, while day and
            // undefined modes get dark icons, and all three use the same bar color; any other
            // value changes nothing.
            when (resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    ViewCompat.getWindowInsetsController(decorView)?.isAppearanceLightStatusBars = false
                    window.statusBarColor =
                        ContextCompat.getColor(this@BaseActivity, R.color.uq_status_bar_color)
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    ViewCompat.getWindowInsetsController(decorView)?.isAppearanceLightStatusBars = true
                    window.statusBarColor =
                        ContextCompat.getColor(this@BaseActivity, R.color.uq_status_bar_color)
                }
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    ViewCompat.getWindowInsetsController(decorView)?.isAppearanceLightStatusBars = true
                    window.statusBarColor =
                        ContextCompat.getColor(this@BaseActivity, R.color.uq_status_bar_color)
                }
            }
        }
        return super.onCreateView(parent, name, context, attrs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initialize talbevoSdk
        if (!TalbevoSDK.isSDKInitialized())
            TalbevoSDK.init(applicationContext)
    }

    override fun onResume() {
        super.onResume()

        // initialize talbevoSdk
        if (!TalbevoSDK.isSDKInitialized())
            TalbevoSDK.init(applicationContext)
    }
}
