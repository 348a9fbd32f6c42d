/*
 * Decides where a launch goes after the splash screen: back to a login splash, to language
 * selection, straight on, or through an immediate in-app update check first. onCreate picks the
 * branch from stored preferences, and in the update branch it registers a result launcher, queues
 * a delayed fallback and asks the update manager for update info. The public handle methods take
 * check, resume and flow results and either start the update flow or move on. Post-check
 * navigation goes through navigateToCallDirectoryActivityIfNeeded, whose navigated flag lets only
 * one navigation runnable be posted, and each handler first checks that the activity is still
 * alive.
 */
package com.evvoro.app

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType

@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : BaseCallActivity() {
    private var appUpdateManager: AppUpdateManager? = null
    private var updateLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set while an update flow is being started; checkNavigationAfterDelay and
     * handleResumeUpdateInfo then hold back navigation.
     */
    private var updateFlowStarted = false
    /**
     * Once true, no further navigation runnable is posted, and onResume stops re-checking for
     * updates.
     */
    private var navigated = false
    /**
     * Set in onDestroy before callbacks are removed, so late callbacks treat the activity as dead
     * even before isDestroyed turns true.
     */
    private var destroyed = false

    private fun checkForAppUpdate() {
        val listener = SplashTaskListener(this, 0)
        appUpdateManager!!.appUpdateInfo
            .addOnSuccessListener(listener)
            .addOnFailureListener(listener)
    }

    private fun isUiAlive(): Boolean = !destroyed && !isFinishing && !isDestroyed

    fun handleAppUpdateInfo(info: AppUpdateInfo) {
        if (!isUiAlive()) return
        // For availability 2 with immediate updates allowed, the flow starts; any other case, or a
        // throw while starting, falls through to navigation.
        if (info.updateAvailability() == 2) {
            if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                runCatching {
                    updateFlowStarted = true
                    startAppUpdate(info)
                }.onFailure {
                    updateFlowStarted = false
                    navigateToCallDirectoryActivityIfNeeded()
                }
                return
            }
        }
        navigateToCallDirectoryActivityIfNeeded()
    }

    fun handleUpdateCheckFailure(e: Exception) {
        if (!isUiAlive()) return
        SafeToast.makeText(this, "Failed to check for update: " + e.message, Toast.LENGTH_SHORT).show()
        navigateToCallDirectoryActivityIfNeeded()
    }

    fun navigateHomeOrFinish() {
        if (!isUiAlive()) return
        MyApplication.clearStaleRunningCallState("splash_navigate")
        if (MyApplication.hasValidRunningCall()) {
            runCatching { finish() }
        } else {
            MyApplication.openHome(this)
        }
    }

    fun handleUpdateFlowResult(result: ActivityResult) {
        if (!isUiAlive()) return
        // Only a result code other than -1 reacts here, with a toast and navigation; a result of
        // -1 leaves the screen as it is.
        if (result.resultCode != -1) {
            SafeToast.makeText(this, "Update flow failed! Result code: " + result.resultCode, Toast.LENGTH_SHORT).show()
            navigateToCallDirectoryActivityIfNeeded()
        }
    }

    fun handleResumeUpdateInfo(info: AppUpdateInfo) {
        if (!isUiAlive()) return
        // On resume, availability 3 with immediate updates allowed restarts the flow; otherwise
        // navigation happens only if no flow was marked as started.
        if (info.updateAvailability() == 3) {
            if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                updateFlowStarted = true
                startAppUpdate(info)
                return
            }
        }
        if (!updateFlowStarted) {
            navigateToCallDirectoryActivityIfNeeded()
        }
    }

    fun handleResumeFailure(e: Exception) {
        if (!isUiAlive()) return
        navigateToCallDirectoryActivityIfNeeded()
    }

    fun startAndFinish(intent: Intent) {
        if (!isUiAlive()) return
        // Each step is wrapped separately, so a failing startActivity still lets finish run.
        runCatching { startActivity(intent) }
        runCatching { finish() }
    }

    fun checkNavigationAfterDelay() {
        if (!isUiAlive() || updateFlowStarted) return
        navigateToCallDirectoryActivityIfNeeded()
    }

    private fun navigateToCallDirectoryActivityIfNeeded() {
        // Checks and sets navigated before posting, so repeated calls from the timer, failures and
        // results post at most one runnable.
        if (!navigated && isUiAlive()) {
            navigated = true
            mainHandler.post(SplashRunnable(this, 1))
        }
    }

    private fun postStartAndFinish(intent: Intent) {
        mainHandler.post(ReceiptShareRunnable(4, this, intent))
    }

    private fun scheduleNavigation() {
        // Fallback runnable posted FALLBACK_NAV_DELAY_MS (800 ms) later; onDestroy removes it if
        // it is still pending.
        mainHandler.postDelayed(SplashRunnable(this, 0), FALLBACK_NAV_DELAY_MS)
    }

    private fun startAppUpdate(info: AppUpdateInfo) {
        if (!isUiAlive()) return
        runCatching {
            // Fails when no update manager is available, which falls back to navigation
            val appUpdateManager = this.appUpdateManager!!
            val updateLauncher = this.updateLauncher
            if (updateLauncher != null) {
                appUpdateManager.startUpdateFlowForResult(
                    info, updateLauncher, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
            }
        }.onFailure {
            // Any throw clears the started flag and moves on, so the splash screen is not left
            // waiting.
            updateFlowStarted = false
            navigateToCallDirectoryActivityIfNeeded()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        val view = findViewById<View>(R.id.main)
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, GenericCallbackForwarder(20))
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // A user without LOGIN_STATUS "1" has any stored favourite cleared and is sent to Splash
        // without history, skipping the update check.
        if ("1" != preferences.getString("LOGIN_STATUS", "")) {
            if (!preferences.getString("favourite", "")!!.isEmpty()) {
                preferences.edit().putString("favourite", "").apply()
            }
            postStartAndFinish(Intent(this, Splash::class.java).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY))
            return
        }
        // Language selection opens in a fresh task and carries the stored city as the region
        // extra.
        if (KarmaLocaleManager.needsInitialSelection(this)) {
            val languageSelectIntent = Intent(this, LanguageSelectionActivity::class.java)
            languageSelectIntent.putExtra("region", preferences.getString("MY_CITY", ""))
            postStartAndFinish(languageSelectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            return
        }
        // Outside production the update check is skipped and navigation happens at once.
        if (!KarmaEnvironment.isProduction()) {
            navigateToCallDirectoryActivityIfNeeded()
            return
        }
        appUpdateManager = runCatching { AppUpdateManagerFactory.create(this) }.getOrNull()
        // Registered during onCreate, since the result API requires registration before the
        // activity reaches the started state.
        updateLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult(), SplashTaskListener(this, 0)
        )
        // Queued before the check, so a delayed navigation is already pending while update info is
        // fetched.
        scheduleNavigation()
        if (appUpdateManager != null) {
            runCatching { checkForAppUpdate() }.onFailure { navigateToCallDirectoryActivityIfNeeded() }
        } else {
            navigateToCallDirectoryActivityIfNeeded()
        }
    }

    public override fun onDestroy() {
        destroyed = true
        // Clearing all pending posts keeps queued navigation or start-and-finish runnables from
        // running after destruction.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    public override fun onResume() {
        super.onResume()
        val appUpdateManager = this.appUpdateManager
        // Skipped once navigation has been posted, or when no update manager exists, as outside
        // production or after create failed.
        if (appUpdateManager == null || navigated) return
        runCatching {
            val listener = SplashTaskListener(this, 1)
            appUpdateManager.appUpdateInfo
                .addOnSuccessListener(listener)
                .addOnFailureListener(listener)
        }.onFailure {
            navigateToCallDirectoryActivityIfNeeded()
        }
    }

    companion object {
        private const val FALLBACK_NAV_DELAY_MS = 800L

        @JvmStatic
        fun applyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
            val i = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the view by the system bar insets and returns the insets unchanged, so they
            // still pass on to other handling.
            view.setPadding(i.left, i.top, i.right, i.bottom)
            return windowInsets
        }
    }
}
