/*
 * Builds one shared Gson on first use and returns it on every later call. It handles Date as epoch
 * milliseconds in both directions and drops an "m_" prefix from field names. For this package's
 * own non-enum classes it adds an adapter that reads an empty JSON object as null.
 */
package talverix.android.model;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

public class GsonFactory {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
            gsonBuilder.registerTypeAdapterFactory(new NullSafeAdapterFactory());
            gsonBuilder.setFieldNamingStrategy(new FieldNamePrefixStrategy());
            gson = gsonBuilder.create();
        }
        return gson;
    }

    static class FieldNamePrefixStrategy implements FieldNamingStrategy {
        @Override
        public String translateName(Field f) {
            String name = f.getName();
            // For example, a field "m_name" maps to JSON key "name", while "mName" stays as it is.
            if (name.startsWith("m_"))
                return name.substring(2);
            return name;
        }
    }

    public static class NullSafeAdapterFactory implements TypeAdapterFactory {
        @Override
        public TypeAdapter create(Gson gson, com.google.gson.reflect.TypeToken type) {
            final Package t = GsonFactory.class.getPackage();
            // Applies only to classes in GsonFactory's own package, leaving enums out. Returning
            // null lets Gson fall back to its other adapters for every other type.
            if (t != null && t.equals(type.getRawType().getPackage()) && !type.getRawType().isEnum()) {
                // getDelegateAdapter skips this factory, which stops it from wrapping its own
                // result again and again.
                TypeAdapter delegate = gson.getDelegateAdapter(this, type);
                TypeAdapter elementAdapter =
                        gson.getAdapter(JsonElement.class);
                // nullSafe makes a JSON null read as null and a null value write as null without
                // calling the wrapped adapter.
                return (new NullSafeAdapter(delegate, elementAdapter)).nullSafe();
            }
            return null;
        }
    }

    public static class NullSafeAdapter extends TypeAdapter {

            private final TypeAdapter delegate;
            private final TypeAdapter elementAdapter;

            public NullSafeAdapter(TypeAdapter delegate, TypeAdapter elementAdapter) {
                this.delegate = delegate;
                this.elementAdapter = elementAdapter;
            }

            @Override
            public void write(com.google.gson.stream.JsonWriter out, Object value) throws IOException {
                // Writing is left to the normal reflective adapter, so output does not change.
                delegate.write(out, value);
            }

            // An empty JSON object is read as null
            @Override
            public Object read(com.google.gson.stream.JsonReader reader) throws IOException {
                // Reads the whole value as a tree first. A value that is not an object, such as an
                // array, makes getAsJsonObject throw. For example, {} gives null, while
                // {"code":"x"} is handed to the delegate.
                JsonObject obj = ((JsonElement) elementAdapter.read(reader)).getAsJsonObject();
                return obj.entrySet().isEmpty() ? null : delegate.fromJsonTree(obj);
            }
        }
}
