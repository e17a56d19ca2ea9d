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
		this.generalParameters = new ArrayList<>();
		this.advancedParameters = new ArrayList<>();
	}

	/**
	 * General parameters
	 */
	public ArrayList generalParameters;

	/**
	 * Advanced parameters
	 */
	public ArrayList advancedParameters;
}
