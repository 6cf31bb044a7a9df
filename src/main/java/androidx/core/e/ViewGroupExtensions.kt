/*
 * Lets a ViewGroup child be read with brackets, throwing IndexOutOfBoundsException when getChildAt
 * returns null.
 */
@file:JvmName("ViewGroupKt")

package androidx.core.e

import android.view.ViewGroup

operator fun ViewGroup.get(index: Int) = getChildAt(index) ?: throw IndexOutOfBoundsException(
    "Index: $index, Size: $childCount"
)
