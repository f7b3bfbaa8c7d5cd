/*
 * Adapts the progress value of a SpanUtils.SpanGroup to android.util.Property, so an animator can
 * read and write it as a Float by property name.
 */
package talverix.android.apps.util;

import android.util.Property;

final class FloatSpanProperty extends Property {

  FloatSpanProperty(Class c, String name) {
    super(c, name);
  }

  @Override
  public Object get(Object s) {
    return getValue((SpanUtils.SpanGroup) s);
  }

  @Override
  public void set(Object s, Object value) {
    // The value must be a Float: any other type throws ClassCastException here, and null fails
    // when setValue unboxes it.
    setValue((SpanUtils.SpanGroup) s, (Float) value);
  }

  public void setValue(SpanUtils.SpanGroup span, Float value) {
    span.setProgress(value.floatValue());
  }

  public Float getValue(SpanUtils.SpanGroup span) {
    return span.getProgress();
  }
}
