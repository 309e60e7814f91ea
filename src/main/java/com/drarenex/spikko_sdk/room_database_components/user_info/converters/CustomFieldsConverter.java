/*
 * Stores a CustomFields in one Room text column as Gson JSON, written by fromObject and parsed
 * back by fromString when Room reads the row.
 */
package com.drarenex.spikko_sdk.room_database_components.user_info.converters;

import androidx.room.TypeConverter;

import com.drarenex.spikko_sdk.api.models.user.CustomFields;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CustomFieldsConverter {

    @TypeConverter
    public static CustomFields fromString(String value) {
        // The token only names CustomFields, so passing CustomFields.class would behave alike.
        Type listType = new TypeToken<CustomFields>() {
        }.getType();
        return  new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromObject(CustomFields customfields) {
        Gson gson = new Gson();
        String json = gson.toJson(customfields);
        return json;
    }


}
