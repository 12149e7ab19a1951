/*
 * Gson-mapped device and SDK description. Its mutable fields default to empty strings, except
 * devicePlatform ("Android") and sdkType ("KYC_MOBILE"). SerializedName keeps JSON keys equal to
 * property names.
 */
package io.talbevo.sdk

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("deviceModel") var deviceModel: String = "",
    @SerializedName("devicePlatform") var devicePlatform: String = "Android",
    @SerializedName("deviceVersion") var deviceVersion: String = "",
    @SerializedName("deviceManufacturer") var deviceManufacturer: String = "",
    @SerializedName("deviceNfcAvailable") var deviceNfcAvailable: String = "",
    @SerializedName("sdkVersion") var sdkVersion: String = "",
    @SerializedName("sdkType") var sdkType: String = "KYC_MOBILE"
)
