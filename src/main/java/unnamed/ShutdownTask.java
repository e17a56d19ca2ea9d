/*
 * Runnable that asks the target handler's session to refresh its server list.
 */
package unnamed;

final class ShutdownTask implements Runnable
{
	private P2pStateHandler target;

	ShutdownTask(P2pStateHandler _target)
	{
		target = _target;
	}

    @Override
    public final void run()
    {
        target.session.refreshServerList();
    }
}
