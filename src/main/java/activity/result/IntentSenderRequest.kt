/*
 * Bundles an IntentSender with an optional fill-in Intent and two flag integers as a Parcelable,
 * so the request can travel in a Parcel and be rebuilt by CREATOR from the same four values in the
 * same order.
 */
package activity.result

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

// A Parcelable carrying an IntentSender plus a fill-in intent and flags.
class IntentSenderRequest(
    @JvmField val intentSender: IntentSender,
    @JvmField val fillInIntent: Intent?,
    @JvmField val flagsMask: Int,
    @JvmField val flagsValues: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> =
            object : Parcelable.Creator<IntentSenderRequest> {
                // Reads back in write order: the sender is forced non-null with !!, while the
                // fill-in Intent may come back null, matching its nullable field.
                @Suppress("DEPRECATION")
                override fun createFromParcel(source: Parcel): IntentSenderRequest =
                    IntentSenderRequest(
                        source.readParcelable(IntentSender::class.java.classLoader)!!,
                        source.readParcelable(Intent::class.java.classLoader),
                        source.readInt(),
                        source.readInt()
                    )

                override fun newArray(size: Int): Array<IntentSenderRequest?> =
                    arrayOfNulls(size)
            }
    }
}
