/*
 * Stores a CustomAccessNumber in one Room text column as JSON: fromObject serializes with Gson
 * when Room writes, fromString parses the text back when it reads.
 */
package com.drarenex.spikko_sdk.room_database_components.user_info.converters;

import androidx.room.TypeConverter;

import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumber;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CustumeAccessNumberConverter {

    @TypeConverter

    public static CustomAccessNumber  fromString(String value) {
        Type listType = new TypeToken<CustomAccessNumber>() {
        }.getType();
        // Malformed JSON makes Gson throw out of the Room read.
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter

    public static String fromObject(CustomAccessNumber  accessNumber) {
        Gson gson = new Gson();
        String json = gson.toJson(accessNumber);
        return json;
    }


}
