package cn.fenletro.hrbp.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Description: null转""
 */
public class StringNullAdapter extends TypeAdapter<String> {

    @Override
    public String read(JsonReader reader) throws IOException {
        return readString(reader);
    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        writeString(writer, value);
    }
    /**
     * Reads one JSON string value; a JSON null is converted to an empty string.
     */
    public String readString(JsonReader reader) throws IOException {
        // A JSON null is read as "", so String fields parsed with this adapter are never null.
        // Numbers come back as their text, and other tokens make nextString throw.
        JsonToken peek = reader.peek();
        if(peek == JsonToken.NULL){
            reader.nextNull();
            return "";
        }
        return reader.nextString();
    }

    /**
     * Writes a string value to {@code writer}.
     */
    public void writeString(JsonWriter writer, String value) throws IOException {
        // Null is still written as JSON null, which reads back as "" rather than null.
        if(value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value);
    }
}
