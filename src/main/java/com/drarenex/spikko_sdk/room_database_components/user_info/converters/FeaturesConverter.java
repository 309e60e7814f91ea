/*
 * Stores a Features object in one Room text column as Gson JSON, serialized by fromObject on write
 * and rebuilt by fromString on read.
 */
package com.drarenex.spikko_sdk.room_database_components.user_info.converters;

import androidx.room.TypeConverter;

import com.drarenex.spikko_sdk.api.models.user.Features;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FeaturesConverter {

    @TypeConverter
    public static Features fromString(String value) {
        Type listType = new TypeToken<Features>() {
        }.getType();
        return  new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromObject(Features features) {
        // Serializing null gives the four-letter text null, which fromString turns back into null.
        Gson gson = new Gson();
        String json = gson.toJson(features);
        return json;
    }


}
