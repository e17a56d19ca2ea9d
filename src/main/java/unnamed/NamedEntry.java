package unnamed;

/**
 * A named record with a type and optional content
 */
public final class NamedEntry {
	
	public int type = 0;
	
	public String name;
	public String path;
	public String comment;
	
	public byte[] content = null;
	
}
