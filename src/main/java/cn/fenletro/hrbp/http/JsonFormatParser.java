/*
 * Gson deserializer for the server's reply envelope. It copies code, defaulting to 0 when absent,
 * and msg, left null when absent or JSON null. It then reads the data node as the class given to
 * the constructor: a JSON array becomes a list of that class, an object becomes one instance, and
 * missing or null data stays unset.
 */
package cn.fenletro.hrbp.http;

import cn.fenletro.hrbp.bean.BaseEntity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a reply envelope into a BaseEntity, its data node as the given class.
 */
public class JsonFormatParser implements JsonDeserializer<BaseEntity> {

    /**
     * A raw Class, so each element is read as this single type whatever generic type the caller
     * declared.
     */
    private final Class clazz;

    public JsonFormatParser(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public BaseEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        BaseEntity entity = new BaseEntity();
        // A code that is not a number makes getAsInt throw, and that exception ends
        // deserialisation.
        entity.code = object.has("code") ? object.get("code").getAsInt() : 0;
        entity.msg = object.has("msg") && !object.get("msg").isJsonNull() ? object.get("msg").getAsString() : null;
        JsonElement data = object.get("data");
        if (data == null || data.isJsonNull()) {
            return entity;
        }
        if (data.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray()) {
                // Each element goes back through the context, so adapters registered for clazz are
                // applied element by element.
                list.add(context.deserialize(element, clazz));
            }
            entity.data = list;
        } else {
            entity.data = context.deserialize(data, clazz);
        }
        return entity;
    }
}
