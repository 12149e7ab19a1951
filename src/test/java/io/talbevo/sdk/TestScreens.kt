package io.talbevo.sdk

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Looper
import android.view.View
import io.talbevo.camera.StandInCamera
import io.talbevo.chip.StandInPassportChip
import io.talbevo.sdk.face.tech5.ui.FacialRecognitionFragment
import io.talbevo.sdk.face.tech5.ui.VerificationActivity
import io.talbevo.sdk.reader.passport.view.NFCActivity
import io.talbevo.sdk.scanner.view.CameraFragment
import io.talbevo.sdk.scanner.view.ScannerActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the main looper, 20 ms at a time, until [condition] holds.
 */
fun waitFor(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not reached")
}

fun faceFragment(activity: VerificationActivity) =
    activity.supportFragmentManager.findFragmentByTag("FacialRecognitionFragment") as FacialRecognitionFragment?

/**
 * Opens the verification screen for [intent], camera permission granted, and waits until its face
 * fragment has bound the camera.
 */
fun openVerification(intent: Intent): VerificationActivity {
    val activity = Robolectric.buildActivity(VerificationActivity::class.java, intent).setup().get()
    activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (faceFragment(activity)?.view?.findViewById<View>(R.id.view_stub) == null) return activity
        Thread.sleep(20)
    }
    return activity
}

/**
 * Taps start and hands the camera the frames in turn until the screen finishes.
 */
fun captureFace(activity: VerificationActivity, frames: List<ByteArray>) {
    faceFragment(activity)!!.requireView().findViewById<View>(R.id.btnStart).performClick()
    var frame = 0
    repeat(600) {
        if (activity.isFinishing) return
        StandInCamera.deliver(frames[frame++ % frames.size])
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Runs the scanner started with [intent]: past its help page if it shows one, then the camera
 * sees the one of [frames] (front, back) for the side the screen asks for, until the scanner
 * finishes or [done] holds.
 */
fun scanWithCamera(intent: Intent, frames: List<ByteArray>, done: (ScannerActivity) -> Boolean = { it.isFinishing }): ScannerActivity {
    val scanner = Robolectric.buildActivity(ScannerActivity::class.java, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    scanner.findViewById<View>(R.id.scanButton)?.takeIf { it.visibility == View.VISIBLE }?.performClick()
    repeat(1500) {
        if (done(scanner)) return scanner
        val camera = scanner.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<CameraFragment>().firstOrNull()
        StandInCamera.deliver(frames[minOf(camera?.documentFacing?.ordinal ?: 0, frames.size - 1)])
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
    }
    throw AssertionError("the scan did not end")
}

/**
 * Lays [chip] on the reader: the tag arrives at the reading screen.
 */
fun ActivityController<NFCActivity>.tap(chip: StandInPassportChip) {
    val id = byteArrayOf(1, 2, 3, 4)
    ShadowPassportIsoDep.chips[id.toList()] = chip
    val tag = Tag.createMockTag(id, intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0)
    newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
}
