package unnamed

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF

import java.io.Serializable

/**
 * Creates a new [Bundle] using [pairs] as the initial mappings.
 *
 * The bundle initially has capacity for as many elements as there are [pairs].
 *
 * All elements are inserted in order, i.e. elements in the pair with a bigger index take
 * precedence.
 *
 * Currently supported are:
 * * primitive numbers (`Int`, `Double`, `Float`, `Long`, `Short`, `Byte`),
 * * `Char`, `Boolean`
 * * `String`, `CharSequence`
 * * `Bundle`
 * * [Parcelable], [Serializable]
 * * primitive number arrays (`IntArray`, `DoubleArray`, `FloatArray`, `LongArray`, `ShortArray`,
 * `ByteArray`)
 * * `CharArray`, `BooleanArray`
 * * Object arrays extending `Parcelable` or `Serializable` or containing `String` or `CharSequence`
 * type elements
 * * [IBinder]
 * * [Size]
 * * [SizeF]
 *
 * Attempting to insert an unsupported value throws an [IllegalArgumentException].
 *
 * @param pairs key/value pairs to be inserted in the output [Bundle].
 *
 * @return a new [Bundle] containing the mappings defined by [pairs].
 */
public fun pairsToBundle(vararg pairs: Pair2<String, Any?>): Bundle = Bundle(pairs.size).apply {
    for ((first, second) in pairs) {
        // Branch order matters. Bundle is checked before Parcelable because Bundle implements it.
        // Array<*> is checked before Serializable because all arrays are serializable.
        when (second) {
            null -> putString(first, null) // Any nullable type will suffice.

            // Scalars
            is Boolean -> putBoolean(first, second)
            is Byte -> putByte(first, second)
            is Char -> putChar(first, second)
            is Double -> putDouble(first, second)
            is Float -> putFloat(first, second)
            is Int -> putInt(first, second)
            is Long -> putLong(first, second)
            is Short -> putShort(first, second)

            // References
            is Bundle -> putBundle(first, second)
            is CharSequence -> putCharSequence(first, second)
            is Parcelable -> putParcelable(first, second)

            // Scalar arrays
            is BooleanArray -> putBooleanArray(first, second)
            is ByteArray -> putByteArray(first, second)
            is CharArray -> putCharArray(first, second)
            is DoubleArray -> putDoubleArray(first, second)
            is FloatArray -> putFloatArray(first, second)
            is IntArray -> putIntArray(first, second)
            is LongArray -> putLongArray(first, second)
            is ShortArray -> putShortArray(first, second)

            // Reference arrays
            is Array<*> -> {
                // Array<*> is always backed by a Java array class, so componentType is non-null.
                // The declared component type decides the branch, not the elements. An Array<Any?>
                // holding only strings is an Object[], matches no branch and throws.
                val componentType = second::class.java.componentType!!
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    // String is checked before CharSequence so that string arrays use
                    // putStringArray. Serializable comes last because String[] elements are
                    // serializable too.
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        putParcelableArray(first, second as Array<Parcelable>)
                    }
                    String::class.java.isAssignableFrom(componentType) -> {
                        putStringArray(first, second as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        putCharSequenceArray(first, second as Array<CharSequence>)
                    }
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        // Arrays of other serializable elements are stored as one Serializable
                        // value, not element by element.
                        putSerializable(first, second as Serializable)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$first\"")
                    }
                }
            }

            // Last resort. Also we must check this after Array<*> as all arrays are serializable.
            is Serializable -> putSerializable(first, second)

            else -> {
                // IBinder, Size and SizeF are reached only when the value is not Serializable. An
                // IBinder that is also Serializable is therefore stored as a Serializable.
                val valueType = second::class.java.canonicalName
                when {
                    second is IBinder -> {
                        BundleBinderSupport.putBinder(this, first, second)
                    }
                    second is Size -> {
                        BundleSizeSupport.putSize(this, first, second)
                    }
                    second is SizeF -> {
                        BundleSizeSupport.putSizeF(this, first, second)
                    }
                    else -> throw IllegalArgumentException(
                        "Illegal value type $valueType for key \"$first\"")
                }
            }
        }
    }
}
