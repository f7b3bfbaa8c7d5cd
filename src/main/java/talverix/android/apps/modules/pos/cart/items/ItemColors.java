/*
 * Holds the colors of one item as three parallel lists of code, hex value and description. add
 * appends to all three together, so one index addresses the same color in each list. Getters throw
 * IndexOutOfBoundsException outside 0 to size()-1.
 */
package talverix.android.apps.modules.pos.cart.items;

import java.util.ArrayList;

public class ItemColors
{
	private String m_item_code;
	private ArrayList  m_item_color_code;
	private ArrayList  m_item_color_hexa;
	private ArrayList  m_item_color_desc;
	
	public ItemColors(String item)
	{
		super();
		m_item_color_code = new ArrayList();
		m_item_color_hexa = new ArrayList();
		m_item_color_desc = new ArrayList();
		m_item_code = item;

	}
	
	public void add(String codigo, String hexa, String descripcion)
	{
		m_item_color_code.add(codigo);
		m_item_color_hexa.add(hexa);
		m_item_color_desc.add(descripcion);
	}
	public int size()
	{
		return m_item_color_code.size();
	}
	
	public String getItemCode()
	{
		return m_item_code;
	}
	
	public String getColorCode(int intent)
	{
		return (String)m_item_color_code.get(intent);
	}
	public String getColorHex(int intent)
	{
		return (String)m_item_color_hexa.get(intent);
	}
	public String getColorDesc(int intent)
	{
		return (String)m_item_color_desc.get(intent);
	}
	
	
	@Override
	public String toString()
	{
		return "********"+" ItemColors"+" m_item_code = "+m_item_code+"      m_item_color_code= "+m_item_color_code+"     m_item_color_hexa = "+m_item_color_hexa+"     m_item_color_desc = "+m_item_color_desc;
	}
}
