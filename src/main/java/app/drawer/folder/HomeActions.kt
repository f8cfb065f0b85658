/*
 * Maps a home-screen gesture's stored preference value to a launcher action and then decides
 * whether to play the gesture haptic. performHomeAction reads the action name for a preference key
 * and dispatches to workspace, state-manager, popup or intent code. It also calls the helpers
 * below for screen locking, assistant, status bar panels and search. Most paths need the running
 * launcher from LauncherAppState.INSTANCE.mLauncher and do nothing when it is null. Failures such
 * as a missing activity are swallowed or only printed, so a gesture never throws to its caller.
 */
package app.drawer.folder

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.views.OptionsPopupView
import projekt.launcher.App
import projekt.launcher.activities.SettingsActivity
import projekt.launcher.fragments.behaviour.GesturesFragment
import java.io.IOException
import java.lang.reflect.InvocationTargetException

object HomeActions {

    /**
     * Sends a voice-command intent through the launcher in a new task. It does nothing if no
     * launcher is running or no activity handles the intent.
     */
    fun launchAssistant() {
        val launcher = LauncherAppState.INSTANCE.mLauncher
        if (launcher != null) {
            try {
                val assistantIntent = Intent(Intent.ACTION_VOICE_COMMAND)
                assistantIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                launcher.startActivity(assistantIntent)
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

    fun lockScreen(context: Context) {
        // The mode comes from preferences and defaults to device admin. An unrecognised mode falls
        // into the empty else branch and the screen stays unlocked.
        when (App.getPreferences()!!.getString("pref_lock_screen_mode", "screen_lock_device_admin")!!) {
            "screen_lock_accessibility" ->
                // Requires Android Pie and an enabled accessibility service
                if (Utilities.ATLEAST_P && GesturesFragment.ensureAccessibilityEnabled(context))
                    App.getInstance().accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)
            "screen_lock_rooted" ->
                try { // Emulate pressing power button
                    // Runs the input tool as root through su. An IOException, for example when su
                    // cannot be started, is ignored, and the call does not wait for the process to
                    // finish.
                    Runtime.getRuntime().exec(arrayOf("su", "-c", "/system/bin/input", "keyevent", KeyEvent.KEYCODE_POWER.toString()))
                } catch (ignored: IOException) {
                }
            "screen_lock_device_admin" -> {
                // Using Device Admin policy
                val launcher = LauncherAppState.INSTANCE.mLauncher
                if (launcher != null) {
                    val mDPM = launcher.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                    // lockNow is called only after ensureDeviceAdminEnabled reports the admin as
                    // active.
                    if (GesturesFragment.ensureDeviceAdminEnabled(launcher))
                        mDPM.lockNow()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Uses reflection to load StatusBarManager, look up a public no-argument method by name and
     * invoke it on the "statusbar" system service. Every reflection failure is declared and passed
     * up, so callers must catch it.
     */
    @SuppressLint("WrongConstant", "PrivateApi")
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun invokeStatusBarMethod(context: Context, method: String) {
        with(Class.forName("android.app.StatusBarManager")) {
            getMethod(method).invoke(context.getSystemService("statusbar"))
        }
    }

    /**
     * Ordinary actions return early when hapticFeedback is true, so gestureHaptic runs only when
     * it is false. For example, pref_home_down_action with system haptics on runs the action and
     * returns silently. Any other key, or haptics off, reaches gestureHaptic.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun performHomeAction(
            context: Context,
            key: String, defaultValue: String,
            swipePackage: String, isAllAppsVisible: Boolean,
            touchPoint: PointF
    ) {
        // True only for pref_home_down_action while haptic feedback is enabled in system settings
        val hapticFeedback = key == "pref_home_down_action" &&
                Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1

        // An unknown or missing action value hits else and returns before any haptic.
        when (App.getPreferences()!!.getString(key, defaultValue)) {
            "show_iconpack" -> {
                // A throwaway View built from the context is enough for the popup handler to get a
                // context.
                OptionsPopupView.onIconPackClicked(View(context))
                if (hapticFeedback) return
            }
            "default_page" -> {
                LauncherAppState.INSTANCE.mLauncher?.run {
                    workspace.moveToDefaultScreen()
                }
                if (hapticFeedback) return
            }
            "lock_screen" -> {
                lockScreen(context)
                if (hapticFeedback) return
            }
            "assistant" -> {
                launchAssistant()
                if (hapticFeedback) return
            }
            "edit_page" -> {
                // No early return here, so edit_page always reaches gestureHaptic, whatever
                // hapticFeedback is.
                OptionsPopupView.onEditPageClicked(View(context))
            }
            "hide_content" -> {
                val launcher = LauncherAppState.INSTANCE.mLauncher
                if (launcher != null) {
                    // Toggles each page's shortcuts-and-widgets layer on its own state. A hidden
                    // layer is shown and an opaque one is hidden. Only the current page animates,
                    // while the other pages change at once.
                    launcher.workspace.apply {
                        (0 until childCount).forEach { screen ->
                            with((getPageAt(screen) as CellLayout).shortcutsAndWidgets) {
                                val isCurrentPage = currentPage == screen

                                when {
                                    // A layer that is not visible or is fully transparent counts
                                    // as hidden, so it is made visible again.
                                    visibility != View.VISIBLE || alpha == 0f -> {
                                        setPageItemsHidden(true)
                                        visibility = View.VISIBLE
                                        if (isCurrentPage) {
                                            alpha = 0f
                                            animate().alpha(1f).start()
                                        } else
                                            alpha = 1f
                                    }
                                    // Non-visible layers are already caught above, so in practice
                                    // this branch runs only for visible layers at alpha 1.
                                    visibility != View.VISIBLE || alpha == 1f -> {
                                        if (isCurrentPage)
                                            // HideEndAction gets the layer and the workspace and
                                            // runs when the fade to 0 ends.
                                            animate().alpha(0f).withEndAction(HideEndAction(this, this@apply)).start()
                                        else {
                                            alpha = 0f
                                            visibility = View.GONE
                                            setPageItemsHidden(false)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (hapticFeedback) return
            }
            "launcher_settings" -> {
                context.startActivity(Intent(context, SettingsActivity::class.java))
                if (hapticFeedback) return
            }
            "show_overview" -> {
                val launcher = LauncherAppState.INSTANCE.mLauncher
                if (launcher != null) {
                    AbstractFloatingView.closeAllOpenViews(launcher, true)
                    OptionsPopupView.showDefaultOptions(launcher, touchPoint.x, touchPoint.y)
                }
                if (hapticFeedback) return
            }
            "all_apps" -> {
                // When all apps is already showing, this returns before any work or haptic.
                if (isAllAppsVisible) return
                val launcher = LauncherAppState.INSTANCE.mLauncher
                if (launcher != null) {
                    launcher.stateManager.run { goToState(LauncherState.ALL_APPS) }
                }
                if (hapticFeedback) return
            }
            "custom_app" -> {
                // swipePackage is a preference key whose stored value is the package name.
                // getLaunchIntentForPackage returns null when that package has no launchable
                // activity.
                with(context.packageManager.getLaunchIntentForPackage(App.getPreferences()!!.getString(swipePackage, "")!!)) {
                    if (this != null) {
                        // CLEAR_TASK is added to the launch intent before it is passed to
                        // launchActivity.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        Utilities.launchActivity(context, this.component, null, LaunchCallback(context, this))
                    } else
                        App.getPreferences()!!.edit()
                                .remove(key)
                                .remove(swipePackage)
                                .apply()
                    if (hapticFeedback) return
                }
            }
            "qs_pulldown" -> {
                expandNotifications()
                if (hapticFeedback) return
            }
            "qs_expand" -> {
                expandQuickSettings()
                if (hapticFeedback) return
            }
            "google_search" -> {
                launchGoogleSearch()
                if (hapticFeedback) return
            }
            "sesame_search" -> {
                launchSesameSearch()
                if (hapticFeedback) return
            }
            "google_page" -> {
                LauncherAppState.INSTANCE.mLauncher?.run {
                    workspace.scrollToOverlay()
                }
                if (hapticFeedback) return
            }
            "app_search" -> {
                // The drawer opens only if its search bar preference is on, which is the default.
                // The transition animates only while the launcher is started and not forced
                // invisible. AllAppsStateCallback gets the launcher for the end of the state
                // change.
                if (App.getPreferences()!!.getBoolean("pref_show_drawer_search_bar", true)) {
                    val launcher = LauncherAppState.INSTANCE.mLauncher
                    if (launcher != null) {
                        launcher.stateManager.run {
                            goToState(
                                    LauncherState.ALL_APPS,
                                    !launcher.isForceInvisible && launcher.isStarted,
                                    AllAppsStateCallback(launcher)
                            )
                        }
                    }
                }
                if (hapticFeedback) return
            }
            else -> return
        }

        // Reached only when hapticFeedback is false, or for edit_page.
        Utilities.gestureHaptic()
    }

    /**
     * Opens the notification shade through the reflective StatusBarManager call. Any exception is
     * printed and ignored.
     */
    fun expandNotifications() {
        val launcher = LauncherAppState.INSTANCE.mLauncher
        if (launcher != null) {
            try {
                invokeStatusBarMethod(launcher, "expandNotificationsPanel")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same as expandNotifications, but it calls the method that opens the quick settings panel.
     */
    fun expandQuickSettings() {
        val launcher = LauncherAppState.INSTANCE.mLauncher
        if (launcher != null) {
            try {
                invokeStatusBarMethod(launcher, "expandSettingsPanel")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun launchGoogleSearch() {
        val launcher = LauncherAppState.INSTANCE.mLauncher
        if (launcher != null) {
            try {
                val searchIntent = Intent(Intent.ACTION_WEB_SEARCH)
                // An explicit component is used, so if that app is missing the resulting
                // ActivityNotFoundException is ignored.
                searchIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")
                launcher.startActivity(searchIntent)
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

    fun launchSesameSearch() {
        val launcher = LauncherAppState.INSTANCE.mLauncher
        if (launcher != null) {
            try {
                // The custom action is limited to one package. Without that package installed,
                // launching fails silently.
                val searchIntent = Intent("ninja.sesame.app.action.OPEN_SEARCH")
                searchIntent.setPackage("ninja.sesame.app.edge")
                launcher.startActivity(searchIntent)
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }
}
