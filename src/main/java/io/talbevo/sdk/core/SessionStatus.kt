/*
 * Carries a face-session outcome across intents as a Parcelable, writing the two enums by constant
 * name, followed by the data string.
 */
package io.talbevo.sdk.core

import android.os.Parcel
import android.os.Parcelable

data class SessionStatus(
    var sessionStatusCode: SessionStatusCode,
    var sessionTask: SessionTask,
    var data: String? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SessionStatus> {
        /**
         * Reads the strings in the same order writeToParcel writes them. valueOf throws on a name
         * that no constant matches.
         */
        override fun createFromParcel(parcel: Parcel) = SessionStatus(
            SessionStatusCode.valueOf(parcel.readString()!!),
            SessionTask.valueOf(parcel.readString()!!),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<SessionStatus?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the constant name is written, so the message held on the SessionStatusCode is not
        // carried across the parcel.
        parcel.writeString(sessionStatusCode.name)
        parcel.writeString(sessionTask.name)
        parcel.writeString(data)
    }
}
