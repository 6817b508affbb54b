package jallevel.android.premiersoft.net.jallevel

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest
import java.util.Base64

/**
 * Stand-in for Google Play services' instance-id service, the device's part that can't be had
 * here: the package com.google.android.gms (with the c2dm SEND permission), and the service that
 * firebase-iid binds with com.google.android.c2dm.intent.REGISTER, answered by a Messenger as the
 * library's MessengerIpcClient talks to it. A token request gets a registration token made for
 * this install (from the instance id and sender it names), so the same install gets the same token.
 */
object PlayServices {

    private const val GMS = "com.google.android.gms"

    fun install(app: Application) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = GMS
            versionCode = 12_451_000
            requestedPermissions = arrayOf("com.google.android.c2dm.permission.SEND")
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            applicationInfo = ApplicationInfo().apply { packageName = GMS }
        })
        val service = Messenger(Handler(Looper.getMainLooper()) { request ->
            val data = Bundle().apply { putString("registration_id", token(request.data.getString("pkg"), request.data.getBundle("data") ?: Bundle())) }
            request.replyTo.send(Message.obtain(null, request.what, request.arg1, 0).apply { this.data = Bundle().apply { putBundle("data", data) } })
            true
        })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GMS), ComponentName(GMS, "$GMS.gcm.GcmService"), service.binder)
    }

    private fun token(pkg: String?, asked: Bundle): String {
        val digest = MessageDigest.getInstance("SHA-256").digest("$pkg|${asked.getString("appid")}|${asked.getString("sender")}".toByteArray())
        return "${asked.getString("appid")}:APA91b" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
    }
}
