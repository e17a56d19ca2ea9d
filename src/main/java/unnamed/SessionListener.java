package unnamed;

public interface SessionListener
{
	public void onStart();

	public void onStop();
}
