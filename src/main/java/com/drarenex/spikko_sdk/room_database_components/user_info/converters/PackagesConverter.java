/*
 * Keeps a PackagesItem list in one Room text column as a JSON array, written by fromArrayList and
 * parsed by fromString.
 */
package com.drarenex.spikko_sdk.room_database_components.user_info.converters;

import androidx.room.TypeConverter;

import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PackagesConverter {

    @TypeConverter
    public static ArrayList<PackagesItem> fromString(String value) {
        // The TypeToken carries the element type; without it Gson would fill the list with maps,
        // not PackagesItem objects.
        Type listType = new TypeToken<ArrayList<PackagesItem>>() {
        }.getType();
        return  new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromArrayList(ArrayList<PackagesItem> packages) {
        Gson gson = new Gson();
        String json = gson.toJson(packages);
        return json;
    }


}
