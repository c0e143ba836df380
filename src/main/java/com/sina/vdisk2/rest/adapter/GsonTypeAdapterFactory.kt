/*
 * A Gson factory that wraps the adapter for primitives, boxed numbers and Boolean. Non-string
 * tokens go straight to the usual adapter. Quoted values are trimmed and then parsed here. For any
 * other type create returns null, so Gson keeps looking for another factory.
 */
package com.sina.vdisk2.rest.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Lets numbers and booleans of the API arrive as JSON strings ("12", "", "true", "1"); an empty
 * string reads as null, so a Kotlin default or 0 stays.
 */
class GsonTypeAdapterFactory private constructor() : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        // char is primitive but is excluded on the next line. Character is neither a Number nor a
        // Boolean, and String fails every test, so both fall through to other adapters.
        val lenient = raw.isPrimitive || Number::class.java.isAssignableFrom(raw) || raw == java.lang.Boolean::class.java
        if (!lenient || raw == Char::class.javaPrimitiveType) return null
        // getDelegateAdapter skips this factory, so the wrapped adapter is Gson's own and the
        // lookup doesn't loop back here.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

            override fun read(reader: JsonReader): T? {
                // Real numbers, booleans and nulls are left to Gson's adapter unchanged.
                if (reader.peek() != JsonToken.STRING) return delegate.read(reader)
                val text = reader.nextString().trim()
                if (text.isEmpty()) return null
                val value: Any = when (raw) {
                    // Only "1" or "true" in any case gives true. Any other text, such as "0",
                    // "yes" or "false", gives false.
                    java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> text == "1" || text.equals("true", true)
                    else -> return delegate.fromJson("\"$text\"")
                }
                @Suppress("UNCHECKED_CAST")
                return value as T
            }
        }
    }

    companion object {
        /**
         * The constructor is private, so this one shared instance is the only one.
         */
        @JvmStatic
        val instance = GsonTypeAdapterFactory()
    }
}
