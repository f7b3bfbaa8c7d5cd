/*
 * Holds the sizes of one item as parallel lists of size code and description, filled in pairs by
 * add so one index reads both; getters throw IndexOutOfBoundsException outside 0 to size()-1.
 */
package talverix.android.apps.modules.pos.cart.items;

import java.util.ArrayList;

public class ItemSizes
{
	private String m_item_code;
	private ArrayList  m_item_size_code;
	private ArrayList  m_item_size_desc;
	
	public ItemSizes(String item)
	{
		super();
		m_item_size_code = new ArrayList();
		m_item_size_desc= new ArrayList();
		m_item_code = item;

	}
	
	public void add(String codigo, String descripcion)
	{
		m_item_size_code.add(codigo);
		m_item_size_desc.add(descripcion);
		
	}
	public int size()
	{
		return m_item_size_code.size();
	}
	
	public String getSizeCode(int intent)
	{
		return (String)m_item_size_code.get(intent);
	}
	
	public String getSizeDesc(int intent)
	{
		return (String)m_item_size_desc.get(intent);
	}
}
