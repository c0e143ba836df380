/*
 * Turns a check-in response JSON object into a CheckInInfo by reading errcode, msg, member_bonus
 * and a "data" field that may have several shapes. Each field is read in its own try block, so a
 * missing or mistyped field gets a default (0 for errcode, null for the rest) instead of failing
 * the whole parse. The same data element is tried as a boolean, an object, an int and an integer
 * list. Each read that fits the shape fills its property, and the others are set to null.
 */
package com.sina.vdisk2.rest.checkin

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.sina.vdisk2.rest.pojo.CheckInData
import com.sina.vdisk2.rest.pojo.CheckInInfo
import java.lang.reflect.Type

class CheckInInfoDeserializer : JsonDeserializer<CheckInInfo> {


    /**
     * Subclassing TypeToken keeps the List<Int> type argument at runtime, so Gson knows the
     * element type when it parses data as a list.
     */
    class IntegerListTypeToken : TypeToken<List<Int>>()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CheckInInfo {
        val defaultErrcode = 0
        val checkInInfo = CheckInInfo(defaultErrcode)
        /**
         * A null json gives null for every element below, so each !! throws inside its try and the
         * defaults apply.
         */
        val jsonObject = json?.asJsonObject
        val errCode = jsonObject?.get("errcode")
        val msg = jsonObject?.get("msg")
        val data = jsonObject?.get("data")
        val memberBonus = jsonObject?.get("member_bonus")

        //解析errCode
        try {
            // The !! turns a missing key into an exception, so the catch assigns the default
            // instead.
            checkInInfo.errcode = errCode!!.asInt
        } catch (e: Exception) {
            checkInInfo.errcode = defaultErrcode
        }

        //解析msg
        try {
            checkInInfo.msg = msg!!.asString
        } catch (e: Exception) {
            checkInInfo.msg = null
        }

        //解析member_bonus
        try {
            checkInInfo.memberBonus = memberBonus!!.asString
        } catch (e: Exception) {
            checkInInfo.memberBonus = null
        }

        //解析data,布尔类型
        try {
            val primitive = data!!.asJsonPrimitive
            // A string primitive such as "true" is not isBoolean, so it yields null here.
            checkInInfo.dataBoolean = if (primitive.isBoolean) primitive.asBoolean else null
        } catch (e: Exception) {
            checkInInfo.dataBoolean = null
        }

        //解析data,对象类型
        try {
            // A plain Gson without this deserializer, so nested objects use Gson's default field
            // mapping.
            checkInInfo.dataObject = Gson().fromJson<CheckInData>(data!!.asJsonObject, CheckInData::class.java)
        } catch (e: Exception) {
            checkInInfo.dataObject = null
        }

        //解析data,整数类型
        try {
            // For example, data 7 gives 7 and the string "12" gives 12, while true throws and
            // leaves null.
            checkInInfo.dataInt = data!!.asInt
        } catch (e: Exception) {
            checkInInfo.dataInt = null
        }

        //解析data,列表类型
        try {
            // A non-array data, or a non-integer element, leaves dataIntList null.
            val listType = IntegerListTypeToken().type
            val fromJson = Gson().fromJson<List<Int>>(data!!.asJsonArray, listType)
            checkInInfo.dataIntList = fromJson
        } catch (e: Exception) {
            checkInInfo.dataIntList = null
        }
        return checkInInfo
    }


}
