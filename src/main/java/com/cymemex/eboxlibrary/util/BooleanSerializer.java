/*
 * Gson adapter that writes booleans as the numbers 1 and 0 and reads them back.
 */
package com.cymemex.eboxlibrary.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements  JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context) throws JsonParseException {
        // Only 1 reads as true; any other number, such as 2 or -1, reads as false.
        return json.getAsInt() == 1;
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        // src is unboxed, so this must only receive non-null values.
        return new JsonPrimitive(src ? 1 : 0);
    }

}
