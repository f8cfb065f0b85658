/*
 * Runs as a short-lived foreground service that binds to a separate key package, asks it for an
 * int over a raw Binder transaction, and stores that int on the App singleton. It then refreshes
 * the launcher and stops itself. onCreate first posts a minimal-importance notification on Oreo
 * and newer so the service can run in the foreground, then binds, with this object acting as the
 * ServiceConnection. The query happens in the connection callback, and connectionState ensures
 * unbindService is called only after a bind succeeded.
 */
package projekt.launcher.providers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.RemoteInput
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils

import com.android.launcher3.Utilities

import app.drawer.folder.ActionBundles
import app.drawer.folder.LauncherKeyInterface
import app.drawer.folder.SpannableCompat
import androidx.core.app.NotificationCompat.Action as NotificationAction
import androidx.core.app.RemoteInput as RemoteInputSpec

import projekt.launcher.App
import projekt.launcher.R

class LauncherKeyService : Service(), ServiceConnection {

    /**
     * Shared by onCreate and onDestroy and exposed as a plain Java field; it starts as
     * NOT_INITIALIZED so that a fresh instance attempts to bind.
     */
    @JvmField
    var connectionState = ConnectionState.NOT_INITIALIZED

    enum class ConnectionState { CONNECTED, DISCONNECTED, NOT_INITIALIZED }

    /**
     * Called after a query finishes or after binding throws, so the launcher picks up whatever
     * value App.check now holds.
     */
    fun resetAppState() {
        App.refreshLauncher()
    }

    /**
     * Returns null, so clients cannot bind to this service; it can only be started.
     */
    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Treats a dead binding like destruction, so the CONNECTED state is cleared and the connection
     * is released.
     */
    override fun onBindingDied(name: ComponentName) = onDestroy()

    override fun onCreate() {
        super.onCreate()

        // Below Oreo no channel or notification is created and startForeground is never called.
        if (Utilities.ATLEAST_OREO) {
            val title = getString(R.string.pro_key_service)
            NotificationChannel(
                "LauncherKeyService",
                title,
                NotificationManager.IMPORTANCE_MIN
            ).apply {
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(this)
            }
            val actions = ArrayList<NotificationAction>()
            val invisibleActions = ArrayList<NotificationAction>()
            // A blank Notification supplies default field values, such as icon, sound and flags,
            // that are copied into the builder below; only its timestamp is set.
            val notification = Notification().apply { `when` = System.currentTimeMillis() }
            notification.audioStreamType = -1
            val people = ArrayList<String>()
            val contentTitle = SpannableCompat.limitLength(getString(R.string.pro_key_service))
            val contentText = SpannableCompat.limitLength(getString(R.string.pro_key_service_text))
            val extras = Bundle()
            // The channel id here must match the channel created above so the notification is
            // posted to that minimal-importance channel.
            val builder =
                if (Build.VERSION.SDK_INT >= 26) {
                    Notification.Builder(this, "LauncherKeyService")
                } else {
                    Notification.Builder(this)
                }
            // Each flag test derives a boolean from the blank notification's flags; with flags of
            // 0, ongoing, only-alert-once and auto-cancel all come out false.
            builder.setWhen(notification.`when`)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(
                    notification.ledARGB, notification.ledOnMS,
                    notification.ledOffMS
                )
                .setOngoing(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
                .setOnlyAlertOnce(notification.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
                .setAutoCancel(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo(null)
                .setContentIntent(null)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(
                    null,
                    notification
                        .flags and Notification.FLAG_HIGH_PRIORITY != 0
                )
                .setLargeIcon(null as Bitmap?)
                .setNumber(0)
                .setProgress(0, 0, false)
            builder.setSubText(null).setUsesChronometer(false).setPriority(0)
            for (action in actions) {
                val actionBuilder = Notification.Action.Builder(
                    action.icon,
                    action.title, action.actionIntent
                )
                val remoteInputSpecs = action.remoteInputs
                if (remoteInputSpecs != null) {
                    val remoteInputs = arrayOfNulls<RemoteInput>(
                        remoteInputSpecs.size
                    )
                    if (remoteInputSpecs.size > 0) {
                        val firstSpec: RemoteInputSpec? = remoteInputSpecs[0]
                        throw NullPointerException()
                    }
                    for (remoteInput in remoteInputs) {
                        actionBuilder.addRemoteInput(remoteInput)
                    }
                }
                val actionExtras: Bundle
                // Copies the action's extras into a new Bundle so the compat keys below are added
                // without altering the action's own bundle.
                actionExtras = if (action.extras != null) {
                    Bundle(action.extras)
                } else {
                    Bundle()
                }
                // The compat keys go into the extras on every API level, while the matching
                // builder setters run only where the platform has them, N for generated replies
                // and P for semantic action.
                actionExtras
                    .putBoolean(
                        "android.support.allowGeneratedReplies",
                        action.allowGeneratedReplies
                    )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBuilder.setAllowGeneratedReplies(action.allowGeneratedReplies)
                }
                actionExtras
                    .putInt(
                        "android.support.action.semanticAction",
                        action.semanticAction
                    )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    actionBuilder.setSemanticAction(action.semanticAction)
                }
                actionExtras
                    .putBoolean(
                        "android.support.action.showsUserInterface",
                        action.showsUserInterface
                    )
                actionBuilder.addExtras(actionExtras)
                builder.addAction(actionBuilder.build())
            }
            builder.setShowWhen(true)
            builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null)
            builder.setCategory(null).setColor(0).setVisibility(0).setPublicVersion(null)
                .setSound(
                    notification.sound, notification.audioAttributes
                )
            for (person in people) {
                builder.addPerson(person)
            }
            // Invisible actions are serialised into a car-extensions bundle keyed by their index
            // as a string, for example the first under "0" and the second under "1".
            val carExtras: Bundle?
            if (invisibleActions.size > 0) {
                carExtras = Bundle()
                val newExtras = carExtras.getBundle("android.car.EXTENSIONS") ?: Bundle()
                val invisibleExtras = Bundle()
                for (i in 0 until invisibleActions.size) {
                    invisibleExtras.putBundle(i.toString(), ActionBundles.toBundle(invisibleActions[i]))
                }
                newExtras.putBundle("invisible_actions", invisibleExtras)
                carExtras.putBundle("android.car.EXTENSIONS", newExtras)
                // The same car bundle is also copied into extras so the pre-24 branch further down
                // can attach it.
                extras.putBundle("android.car.EXTENSIONS", newExtras)
            } else {
                carExtras = null
            }
            // On API 24 and above, extras are set from carExtras, which is null when there are no
            // invisible actions.
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setExtras(carExtras).setRemoteInputHistory(null as Array<CharSequence>?)
            }
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setBadgeIconType(0)
                    .setShortcutId(null)
                    .setTimeoutAfter(0)
                    .setGroupAlertBehavior(0)
                // On API 26 and above, sound, lights, vibration and defaults are cleared on the
                // builder, leaving the channel to govern them.
                if (!TextUtils.isEmpty("LauncherKeyService")) {
                    builder.setSound(null).setDefaults(0)
                        .setLights(0, 0, 0).setVibrate(null)
                }
            }
            val sdkInt = Build.VERSION.SDK_INT
            // Only below API 24 is the extras bundle attached directly to the builder.
            if (sdkInt < 26 && sdkInt < 24) {
                builder.setExtras(extras)
            }
            val builtNotification = builder.build()
            // Id 1 identifies this foreground notification, which stopForeground(true) removes on
            // each exit path below.
            startForeground(1, builtNotification)
        }

        // Setting the package makes the intent target only the key app, which bindService requires
        // for service intents on Android 5 and later.
        val launcherKeyIntent = Intent("projekt.launcher.launcherkey.INITIALIZE").apply {
            `package` = "projekt.launcher.launcherkey"
        }

        try {
            if (connectionState == ConnectionState.NOT_INITIALIZED) {
                val connected = bindService(
                    launcherKeyIntent,
                    this,
                    BIND_AUTO_CREATE
                )

                // bindService returns false when no matching service is found; the service then
                // tears itself down without refreshing the launcher.
                if (!connected) {
                    connectionState = ConnectionState.DISCONNECTED
                    stopSelf()
                    @Suppress("DEPRECATION")
                    stopForeground(true)
                } else {
                    connectionState = ConnectionState.CONNECTED
                }
            }
        } catch (e: Exception) {
            // Any exception from binding stops the service and removes the notification, and
            // unlike the false-return path it also refreshes the launcher.
            stopSelf()
            @Suppress("DEPRECATION")
            stopForeground(true)
            resetAppState()
        }
    }

    /**
     * Unbinds only after a successful bind; resetting the state to NOT_INITIALIZED first means a
     * second call, such as onBindingDied followed by the system's own onDestroy, does not unbind
     * twice.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (connectionState == ConnectionState.CONNECTED) {
            connectionState = ConnectionState.NOT_INITIALIZED
            unbindService(this)
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // asInterface yields null for a null binder, in which case the query is skipped but the
        // launcher is still refreshed and the service stopped.
        LauncherKeyInterface.Stub
            .asInterface(binder)?.run {
                try {
                    val app: App = App.get()
                    // The proxy exposes the remote binder, so the transaction can be built by hand
                    // instead of through a generated method.
                    val proxy = this as LauncherKeyInterface.Stub.Proxy
                    // Calls transaction 1 of the launcher key interface and reads back its int result
                    val data = Parcel.obtain()
                    val reply = Parcel.obtain()
                    val result: Int
                    try {
                        // The token must match the descriptor the remote Stub checks, or the call
                        // is rejected on the other side.
                        data.writeInterfaceToken("projekt.launcher.launcherkey.ILauncherKeyInterface")
                        proxy.remote.transact(1, data, reply, 0)
                        // readException rethrows any exception the remote side wrote, before the
                        // int result is read.
                        reply.readException()
                        result = reply.readInt()
                    } finally {
                        // Both parcels are recycled whether transact succeeds or throws.
                        reply.recycle()
                        data.recycle()
                    }
                    // Stored only when the call completes; on RemoteException, App.check keeps its
                    // previous value.
                    app.check = result
                } catch (e: RemoteException) {
                }
            }

        // Runs after every connection, whether or not the query succeeded, so the service lives
        // for a single check; stopping it leads to onDestroy, which unbinds.
        resetAppState()
        stopSelf()
        @Suppress("DEPRECATION")
        stopForeground(true)
    }

    /**
     * Delegates to onDestroy so the binding is released and the state reset when the key app's
     * process goes away.
     */
    override fun onServiceDisconnected(name: ComponentName) = onDestroy()
}
