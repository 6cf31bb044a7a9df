/*
 * Holds ID-card recognition output: a map of recognized word entries plus image status, number
 * type, path, name and number. Only path, name and number go through a Parcel.
 */
package com.qualeza.sindex.model.personal.withdraw

import android.os.Parcel
import android.os.Parcelable

import androidx.collection.ArrayMap

class IdCardOcrRsp() : Parcelable {
    var words_result: ArrayMap<String, WordsRsp>? = null
    var image_status: String? = ""
    var idcard_number_type: String? = ""
    var image_path: String? = ""
    /**
     * 姓名 名字
     */
    var name: String? = ""
    /**
     * 证件号码
     */
    var number: String? = ""

    /**
     * Reads path, name and number in the same order writeToParcel writes them. The map, status and
     * number type keep their defaults.
     */
    constructor(parcel: Parcel) : this() {
        image_path = parcel.readString()
        name = parcel.readString()
        number = parcel.readString()
    }

    /**
     * As an inner class, each instance keeps a reference to its outer IdCardOcrRsp.
     */
    inner class WordsRsp {
        var words: String? = ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image_path)
        parcel.writeString(name)
        parcel.writeString(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IdCardOcrRsp> {
        override fun createFromParcel(parcel: Parcel): IdCardOcrRsp {
            return IdCardOcrRsp(parcel)
        }

        override fun newArray(size: Int): Array<IdCardOcrRsp?> {
            return arrayOfNulls(size)
        }
    }
}
