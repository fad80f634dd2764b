/*
 * Shows a splash layout, reads a fromNotification flag from the launching intent, then asks for
 * four permissions through Dexter. Whatever the report says, a launch of MainActivity is posted on
 * a main-looper handler 2.5 seconds later, carrying the flag on. The launch also finishes the
 * splash. onDestroy clears the handler, which cancels a launch not yet run.
 */
package com.belvidor

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.belvidor.Utils.SharedPref
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class SplashScreen : AppCompatActivity() {
    private var sharedPref: SharedPref? = null
    // Holds the posted launch, so that a splash closed within the delay launches nothing.
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Written once in onCreate and read inside the posted launch, so the launch forwards the value
     * from the splash's own intent.
     */
    var fromNotification = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        sharedPref = SharedPref(applicationContext)
        // Resolves the splash's own launching intent and reads the extra only when it resolves to
        // this app's package.
        val toCheck: ComponentName = intent.resolveActivity(packageManager)
        if (toCheck.packageName == BuildConfig.APPLICATION_ID) {
            // Defaults to false when the extra is absent.
            fromNotification = intent?.getBooleanExtra("fromNotification", false)!!
        }
        // Four permissions are requested, but the outcome does not gate navigation: exactly one
        // branch below posts the same launch of MainActivity.
        Dexter.withContext(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA
        ).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                if (report.areAllPermissionsGranted()) {
                    // Runs 2500 ms later on the main looper; the target is resolved again and
                    // started only if it belongs to this app's package.
                    handler.postDelayed({
                        val intent = Intent(this@SplashScreen, MainActivity::class.java)
                        val toCheck: ComponentName = intent.resolveActivity(packageManager)
                        if (toCheck.packageName == BuildConfig.APPLICATION_ID) {
                            intent.putExtra("fromNotification", fromNotification)
                            // These flags make an existing MainActivity on the back stack receive
                            // the intent instead of a second instance being created.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            // Finishing removes the splash, so Back from MainActivity does not
                            // return here.
                            finish()
                        }
                    }, 2500)
                }else if (!report.isAnyPermissionPermanentlyDenied) {
                    handler.postDelayed({
                        val intent = Intent(this@SplashScreen, MainActivity::class.java)
                        val toCheck: ComponentName = intent.resolveActivity(packageManager)
                        if (toCheck.packageName == BuildConfig.APPLICATION_ID) {
                            intent.putExtra("fromNotification", fromNotification)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            finish()
                        }
                    }, 2500)
                }
                // A separate if rather than an else, but it is true only when neither branch above
                // ran.
                if (report.isAnyPermissionPermanentlyDenied) {
                    handler.postDelayed({
                        val intent = Intent(this@SplashScreen, MainActivity::class.java)
                        val toCheck: ComponentName = intent.resolveActivity(packageManager)
                        if (toCheck.packageName == BuildConfig.APPLICATION_ID) {
                            intent.putExtra("fromNotification", fromNotification)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            finish()
                        }
                    }, 2500)
                }
            }

            // Continues straight to the system prompt without showing any rationale of its own.
            override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                token.continuePermissionRequest()
            }
        }).onSameThread().check()
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message, including any queued launch.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
