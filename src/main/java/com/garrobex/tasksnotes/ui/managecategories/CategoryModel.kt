package com.garrobex.tasksnotes.ui.managecategories

import android.os.Parcel
import android.os.Parcelable

open class CategoryModel(val categoryId: Long, val name: String, val position: Int, val type: String) :
    Parcelable {

    /**
     * Constructor used by [CREATOR] factory to reconstruct the model from a parcel
     */
    private constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString() as String,
        parcel.readInt(), parcel.readString() as String)

    override fun describeContents() = 0

    /**
     * Write this model to a parcel, so it can later be re-created by
     * [CategoryModel.CREATOR]
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order must match the parcel constructor: long, string, int, string. Changing one side
        // alone misreads every later field.
        with(parcel) {
            writeLong(categoryId)
            writeString(name)
            writeInt(position)
            writeString(type)
        }
    }

    /**
     * Object used to create [CategoryModel] objects from parcels
     */
    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel = CategoryModel(parcel)

        /**
         * Slots start null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<CategoryModel?> = arrayOfNulls(size)
    }
}
