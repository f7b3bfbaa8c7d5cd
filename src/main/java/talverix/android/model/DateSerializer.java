/*
 * Gson serializer that writes a Date as a JSON number of epoch milliseconds, the form
 * DateDeserializer reads back. A null Date gives null.
 */
package talverix.android.model;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

final class DateSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
        if(src == null)
            return null;
        return new JsonPrimitive(src.getTime());
    }
}
