/*
 * Turns a JSON text into plain Java values: fromJson runs the shared Gson instance, whose Object
 * adapter is this class, and wraps the top-level map in a ResponseObject. deserialize walks the
 * tree recursively, mapping JSON null, strings, numbers, booleans, arrays and objects to null,
 * String, Number, Boolean, Object[] and HashMap.
 */
package com.rentavik.lib.util;

import com.rentavik.lib.network.ResponseObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

final class ResponseDeserializer implements JsonDeserializer<Object> {

  /**
   * Built once when the class loads and shared by every fromJson call.
   */
  private static final Gson GENERAL_GSON = new GsonBuilder()
  .registerTypeAdapter(Object.class, new ResponseDeserializer())
  .disableHtmlEscaping()
  .create();

  private ResponseDeserializer() {
  }

  /**
   * Parses a JSON body into a response object.
   *
   * @param json
   *          String with JSON body
   * @return ResponseObject wrapping the parsed JSON body
   * @throws JsonParseException
   *           if json not valid JSON
   */
  static ResponseObject fromJson(String json) throws JsonParseException {
    // The cast checks only for Map at run time, so a top-level JSON array, string, number or
    // boolean throws ClassCastException rather than JsonParseException.
    return new ResponseObject((Map<String, Object>) GENERAL_GSON.fromJson(json, Object.class));
  }

  @Override
  public Object deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {
    Object node;

    if (json.isJsonNull()) {
      node = null;
    } else if (json.isJsonPrimitive()) {
      JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
      if (jsonPrimitive.isString()) {
        node = jsonPrimitive.getAsString();
      } else if (jsonPrimitive.isNumber()) {
        node = jsonPrimitive.getAsNumber();
      } else if (jsonPrimitive.isBoolean()) {
        node = jsonPrimitive.getAsBoolean();
      } else {
        node = null;
      }
    } else if (json.isJsonArray()) {
      JsonArray jsonArray = json.getAsJsonArray();
      // Sized from the JSON array up front; i advances in iteration order, so element order is
      // kept.
      Object[] array = new Object[jsonArray.size()];
      int i = 0;
      for (JsonElement jsonElement : jsonArray) {
        // Recurses directly rather than through context, so nested values get the same conversion;
        // the type argument is never read.
        Object arrayElement = deserialize(jsonElement, null, context);
        array[i] = arrayElement;
        i++;
      }

      node = array;
    } else if (json.isJsonObject()) {
      JsonObject jsonObject = json.getAsJsonObject();
      // HashMap does not keep the key order of the JSON object.
      Map<String, Object> map = new HashMap<String, Object>();
      for (Map.Entry<String, JsonElement> entry : jsonObject
          .entrySet()) {
        Object value = deserialize(entry.getValue(), null, context);
        map.put(entry.getKey(), value);
      }
      node = map;
    } else {
      throw new JsonParseException("Unknown JSON type for JsonElement "
          + json.toString());
    }
    return node;
  }
}
