package talverix.android.apps.modules.pos.cart.items;

import android.util.LruCache;

import talverix.android.apps.util.BitmapWrapper;

/**
 * Cache of item images keyed by item code, sized by each image's byte size.
 */
class ImageLruCache extends LruCache<String, BitmapWrapper>
{

	final CartItemLoader owner;
	/**
	 * maxMemory caps the sum of sizeOf values; least recently used entries are evicted beyond it.
	 */
	ImageLruCache (CartItemLoader owner, int maxMemory) {
		super(maxMemory);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(String key, BitmapWrapper value)
	{
		// Each entry counts as its bitmap's byte size rather than as one.
		return byteSize(key, value);
	}
	
	/**
	 * Obtains byte size of bitmap
	 */
	protected int byteSize(String key, BitmapWrapper value)
	{
		return value.getByteSize();
	}
	

}
