package talverix.android.model;

import com.google.a.aa;
import com.google.a.ab;
import com.google.a.ac;
import com.google.a.v;

import java.lang.reflect.Type;
import java.util.Date;

final class DateSerializer implements ac<Date> {
    @Override
    public v a(final Date src, final Type typeOfSrc, final ab context) {
        // A null date gives null, and no value is written for it.
        if(src == null)
            return null;
        // getTime() gives epoch milliseconds, the same unit DateDeserializer reads back.
        return new aa(src.getTime());
    }
}
