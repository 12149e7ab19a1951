package io.talbevo.sdk

import androidx.activity.result.contract.ActivityResultContracts

/**
 * The AndroidX, Guava and OpenCV types the code names under other names.
 */
typealias ActivityResult = androidx.activity.result.ActivityResult
typealias ActivityResultLauncher<I> = androidx.activity.result.ActivityResultLauncher<I>
typealias StartActivityForResult = ActivityResultContracts.StartActivityForResult
typealias StartActivityForResultContract = ActivityResultContracts.StartActivityForResult
typealias RequestPermissionContract = ActivityResultContracts.RequestPermission
typealias ListenableFuture<V> = com.google.common.util.concurrent.ListenableFuture<V>
typealias HtmlCompat = androidx.core.text.HtmlCompat
typealias Navigation = androidx.navigation.Navigation
typealias NavigationHelper = androidx.navigation.Navigation
typealias NavigationFinder = androidx.navigation.Navigation
typealias NavAction = androidx.navigation.ActionOnlyNavDirections
typealias ActionOnlyNavDirections = androidx.navigation.ActionOnlyNavDirections
typealias NavArgsLazy<Args> = androidx.navigation.NavArgsLazy<Args>
typealias NavArgsDelegate<Args> = androidx.navigation.NavArgsLazy<Args>
typealias BaseFragmentPagerAdapter = androidx.fragment.app.FragmentPagerAdapter
typealias PermissionRequester = androidx.core.app.ActivityCompat
typealias ImageBytesMat = org.opencv.core.MatOfByte
typealias JpegParams = org.opencv.core.MatOfInt
typealias ScalarValue = org.opencv.core.Scalar

object MatTypes {
    val PIXEL_TYPE = org.opencv.core.CvType.CV_8UC4
}
