/*
 * Lets Room keep a CustomAuthNumber in one text column as JSON: Gson writes it in fromObject and
 * reads it back in fromString, so the two must stay in step.
 */
package com.drarenex.spikko_sdk.room_database_components.user_info.converters;

import androidx.room.TypeConverter;

import com.drarenex.spikko_sdk.api.models.user.CustomAuthNumber;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CustomAuthNumberConverter {

    @TypeConverter

    public static CustomAuthNumber fromString(String value) {
        Type listType = new TypeToken<CustomAuthNumber>() {
        }.getType();
        // A null column yields a null object.
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter

    public static String fromObject(CustomAuthNumber  authNumber) {
        Gson gson = new Gson();
        String json = gson.toJson(authNumber);
        return json;
    }


}
