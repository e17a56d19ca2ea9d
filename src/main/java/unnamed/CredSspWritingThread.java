/*
 * Writes one TsRequest to the ASN.1 stream on a separate thread and flushes it, leaving any
 * IOException in slot 0 of the shared holder for the owner to inspect.
 */
package unnamed;

import java.io.IOException;

final class CredSspWritingThread implements Runnable
{
	private CredSspClient owner;
	private CredSspClient.TsRequest channel;
	private Asn1OutputStream outputStream;
	private IOException[] errorHolder;

	CredSspWritingThread(CredSspClient owner, CredSspClient.TsRequest input, Asn1OutputStream output, IOException[] holder)
	{
		this.owner = owner;
		channel = input;
		outputStream = output;
		errorHolder = holder;
	}

	@Override
	public final void run()
	{
		// Wakes any thread waiting on this object for the writer to begin.
		synchronized (this)
		{
			this.notifyAll();
		}

		if(AppGlobals.debugEnabled)
			System.out.println("Starting CredSSP Writing Thread");

		try
		{
			CredSspClient.writeTsRequest(channel, outputStream);
			outputStream.flush();
		}
		catch (IOException e)
		{
			errorHolder[0] = e;

			if(AppGlobals.debugEnabled)
				e.printStackTrace(System.out);
		}

		if(AppGlobals.debugEnabled)
			System.out.println("Finishing CredSSP Writing Thread");

		// The flag is set and signalled under the owner's writingThread monitor, so a waiter
		// holding that lock sees writeDone.
		synchronized (owner.writingThread)
		{
			owner.writeDone = true;
			owner.writingThread.notifyAll();
		}
	}
}
