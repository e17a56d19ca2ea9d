/*
 * Holds an ItemArrayHolder array; the reference is stored as given, not copied.
 */
package unnamed;

public final class ItemList
{
	public ItemList(final ItemArrayHolder[] items)
	{
		this.items = items;
	}
	
	public ItemArrayHolder[] items;
}
