/*
 * Describes one linked resource (id, name, type, image, title, text and target URL) that Gson can
 * read under two key spellings and that can be passed through a Parcel.
 */
package com.qualeza.sindex.model.common

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ResourceBean() : Parcelable {
    /**
     * Gson accepts resourceable_id or resource_id here, and the same two-name scheme covers name,
     * type and image.
     */
    @SerializedName(value = "resourceable_id", alternate = ["resource_id"])
    var resourceable_id = "" // 资源id
    @SerializedName(value = "resourceable_name", alternate = ["resource_name"])
    var resourceable_name: String? = "" // 资源名称
    @SerializedName(value = "resourceable_type", alternate = ["resource_type"])
    var resourceable_type: String? = "" // 资源类型
    @SerializedName(value = "image", alternate = ["image_url"])
    var image = "" // 图片地址
    var title = "" // 标题
    var content = "" // 标题描述
    var url = "" // 跳转地址

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null string becomes empty,
     * except name and type, which stay nullable.
     */
    constructor(parcel: Parcel) : this() {
        resourceable_id = parcel.readString() ?: ""
        resourceable_name = parcel.readString()
        resourceable_type = parcel.readString()
        image = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        content = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
    }

    /**
     * A new field must be written here and read in the Parcel constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceable_id)
        parcel.writeString(resourceable_name)
        parcel.writeString(resourceable_type)
        parcel.writeString(image)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it.
     */
    companion object CREATOR : Parcelable.Creator<ResourceBean> {
        override fun createFromParcel(parcel: Parcel): ResourceBean {
            return ResourceBean(parcel)
        }

        override fun newArray(size: Int): Array<ResourceBean?> {
            return arrayOfNulls(size)
        }
    }
}
