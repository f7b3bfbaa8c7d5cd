/*
 * Gson deserializer that reads a Date from a JSON number of epoch milliseconds. A non-primitive
 * element, such as an object or array, makes getAsJsonPrimitive throw.
 */
package talverix.android.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

final class DateDeserializer implements JsonDeserializer<Date> {
    @SuppressWarnings("ConstantConditions")
    @Override
    public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final long ms = json.getAsJsonPrimitive().getAsLong();
        return new Date(ms);
    }

}
