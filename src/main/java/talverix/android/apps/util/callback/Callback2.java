/*
 * Abstract callback whose subclasses receive one key and value per handle call.
 */
package talverix.android.apps.util.callback;

public abstract class Callback2 {
  public abstract void handle( Object key, Object value );

}
