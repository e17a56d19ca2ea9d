/*
 * Enumerates the ids of the valid SSL sessions from an iterator and skips invalid ones.
 * hasMoreElements looks ahead and caches the next valid session, and nextElement returns that
 * session's id and clears the cache. The iterator is consumed as the enumeration advances.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.net.ssl.SSLSession;

import org.conscrypt.AbstractSessionContext;

public final class SessionIdEnumeration implements Enumeration<byte[]>
{
    private AbstractSessionContext sessionContext;
    private Iterator sessions;
    private SSLSession nextSession;

    public SessionIdEnumeration(AbstractSessionContext context, Iterator iterator)
    {
        sessionContext = context;
        sessions = iterator;
    }
    @Override
    public final byte[] nextElement()
    {
        if( !hasMoreElements() )
            throw new NoSuchElementException();
        byte[] id = nextSession.getId();
        // Clearing the cache makes the next call look further ahead.
        nextSession = null;
        return id;
    }
    @Override
    public final boolean hasMoreElements()
    {
        // A cached session means repeated calls do not advance the iterator.
        if( nextSession != null )
            return true;
        while( sessions.hasNext() )
        {
            // The iterator must yield SSLSession objects. Anything else fails the cast.
            SSLSession session = (SSLSession) sessions.next();
            if( session.isValid() )
            {
                nextSession = session;
                return true;
            }
        }
        nextSession = null;
        return false;
    }
}
