package talverix.android.model;

import com.google.a.t;
import com.google.a.u;
import com.google.a.v;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Turns the JSON value into a Date as milliseconds since the epoch, matching DateSerializer.
 */
final class DateDeserializer implements u<Date> {
    @SuppressWarnings("ConstantConditions")
    @Override
    public Date b(final v json, final Type typeOfT, final t context) {
        final long ms = json.m().d();
        return new Date(ms);
    }

}
