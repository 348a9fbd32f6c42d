/*
 * Wraps an activity's result code and optional data Intent as a Parcelable, writing and reading
 * the same fields in matching order so a value survives a trip through a Parcel.
 */
package activity.result

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

// Result of an activity launch: the result code plus the optional data Intent.
class ActivityResult(@JvmField val data: Intent?, @JvmField val resultCode: Int) :
    Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The layout is the result code, then a 1 or 0 marker, then the Intent only when the
        // marker is 1; createFromParcel must read in exactly this order.
        dest.writeInt(resultCode)
        if (data != null) {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
    }

    override fun toString(): String = "ActivityResult{" +
        "resultCode=" + when (resultCode) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> resultCode.toString()
        } + ", data=" + data + '}'

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> = object : Parcelable.Creator<ActivityResult> {
            override fun createFromParcel(source: Parcel): ActivityResult {
                val resultCode = source.readInt()
                val hasData = source.readInt() != 0
                val data = if (hasData) Intent.CREATOR.createFromParcel(source) else null
                return ActivityResult(data, resultCode)
            }
            override fun newArray(size: Int): Array<ActivityResult?> = arrayOfNulls(size)
        }
    }
}
