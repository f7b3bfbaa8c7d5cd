package talverix.android.model;

import com.google.a.ai;
import com.google.a.ak;
import com.google.a.j;
import com.google.a.k;
import com.google.a.q;
import com.google.a.v;
import com.google.a.y;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

public class GsonFactory {

    private static k gson;

    /**
     * Built once and cached in a static field. The check is not synchronized, so racing first
     * calls may each build an instance.
     */
    public static k getGson() {
        if (gson == null) {
            q gsonBuilder = new q();
            gsonBuilder.a(Date.class, new DateDeserializer());
            gsonBuilder.a(Date.class, new DateSerializer());
            gsonBuilder.a(new NullSafeAdapterFactory());
            gsonBuilder.a(new FieldNamePrefixStrategy());
            gson = gsonBuilder.a();
        }
        return gson;
    }

    /**
     * Drops a leading "m_": m_desk_id becomes desk_id. Other names are unchanged.
     */
    static class FieldNamePrefixStrategy implements j {
        @Override
        public String a(Field f) {
            String name = f.getName();
            if (name.startsWith("m_"))
                return name.substring(2);
            return name;
        }
    }

    public static class NullSafeAdapterFactory implements ak {
        @Override
        public ai a(k gson, com.google.a.c.a type) {
            final Class t = getClass().getGenericSuperclass().getClass();
            if (type.a().isAssignableFrom(t.getClass())) {
                ai delegate = gson.a(this, type);
                ai elementAdapter =
                        gson.a(v.class);
                return (new NullSafeAdapter(delegate, elementAdapter)).a();
            }
            return null;
        }
    }

    public static class NullSafeAdapter extends ai {

            private final ai delegate;
            private final ai elementAdapter;

            public NullSafeAdapter(ai delegate, ai elementAdapter) {
                this.delegate = delegate;
                this.elementAdapter = elementAdapter;
            }

            /**
             * Writing goes straight to the delegate; only reading is altered.
             */
            @Override
            public void a(com.google.a.d.d out, Object value) throws IOException {
                delegate.a(out, value);
            }

            // An empty JSON object is read as null
            @Override
            public Object b(com.google.a.d.a reader) throws IOException {
                y obj = ((v) elementAdapter.b(reader)).k();
                return obj.o().isEmpty() ? null : (Object) delegate.a(obj);
            }
        }
}
