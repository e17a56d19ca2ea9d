/*
 * Reads one CredSSP TsRequest from a DER stream on a separate thread and reports back through
 * single-slot arrays shared with the caller. results[0] receives the request and errors[0]
 * receives any IOException. When finished, it sets owner.readDone and wakes the threads waiting on
 * owner.readingThread.
 */
package unnamed;

import java.io.IOException;

final class CredSspReadTask implements Runnable
{
    private CredSspClient owner;
    private DerParser stream;
    private IOException[] errors;
    private CredSspClient.TsRequest[] results;

    CredSspReadTask(CredSspClient session, CredSspClient.TsRequest[] results, DerParser stream, IOException[] errors)
    {
        this.owner   = session;
        this.results = results;
        this.stream  = stream;
        this.errors = errors;
    }

    @Override
    public final void run() 
    {
        // Notify the process to make sure we are running
        synchronized(this)
        {
            this.notifyAll();
        }

        if (AppGlobals.debugEnabled)
        {
            System.out.println("Starting CredSSP Reading Thread");
        }
        
        try {
            synchronized(results)
            {
                // Holding the results lock during the read makes another thread that locks results
                // wait until the read completes or fails.
                results[0] = CredSspClient.readTsRequest(stream);
            }
        } catch (IOException e) {
            errors[0] = e;
    
            if (AppGlobals.debugEnabled)
            {
                e.printStackTrace(System.out);
            }
        }

        if (AppGlobals.debugEnabled)
        {
            System.out.println("Finishing CredSSP Reading Thread");
        }

        // Notify the session that we are done
        synchronized(owner.readingThread)
        {
            // readDone is set under the same monitor used for notifyAll, so a waiter that checks
            // the flag under that lock cannot miss the wake-up.
            owner.readDone = true;
            owner.readingThread.notifyAll();
        }
    }
}
