package unnamed;

import java.util.ArrayList;

/**
 * Holds the server parameters shown on the general and advanced tabs.
 */
public abstract class ParameterTabs
{
	/**
	 * Both lists start empty. The tab fragments cast them to ArrayList<ServerParameter>, so only
	 * ServerParameter items belong here.
	 */
	public ParameterTabs()
	{
		super();
		this.generalTabParms = new ArrayList<>();
		this.advancedTabParms = new ArrayList<>();
	}

	/**
	 * General parameters
	 */
	public ArrayList generalTabParms;

	/**
	 * Advanced parameters
	 */
	public ArrayList advancedTabParms;
}
