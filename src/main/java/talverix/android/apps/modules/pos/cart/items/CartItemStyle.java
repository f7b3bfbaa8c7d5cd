/*
 * Lists the display styles a cart item view can be drawn in.
 */
package talverix.android.apps.modules.pos.cart.items;

public enum CartItemStyle
{
	STD_ITEM_COMPACT_SIMPLE,
	STD_ITEM_COMPACT_PRICE,
	STD_ITEM_COMPACT_PRICE_OVERLAY,
	STD_ITEM_COMPACT_FULL,
	STD_ITEM_COMPACT_FULL_VERTICAL,
	NES_ITEM_COLOR_SIZES
}
