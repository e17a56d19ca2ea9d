/*
 * Lets the Apache HTTP client authenticate with NTLM, giving each new NTLMScheme its own
 * NtlmEngineImpl.
 */
package unnamed;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public final class NtlmSchemeFactory implements AuthSchemeFactory
{
	public final AuthScheme newInstance(HttpParams params)
	{
		return new NTLMScheme(new NtlmEngineImpl());
	}
}
