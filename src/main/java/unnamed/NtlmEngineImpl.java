/*
 * Adapts NtlmV2Context to the Apache HttpClient NTLMEngine interface, with one context per engine
 * used by both calls. The type-1 message is built from a fixed flag word plus domain and
 * workstation; the type-3 message is built by Base64-decoding the server challenge and passing it
 * with the credentials to processChallenge. Both results are returned as Base64 text.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.impl.auth.NTLMEngine;

public final class NtlmEngineImpl implements NTLMEngine {
    private final NtlmV2Context ntlm = new NtlmV2Context();

    NtlmEngineImpl() {
    }

    public final String generateType1Msg(String domain, String workstation) {
        try {
            return new String(Base64Util.encode(ntlm.createNegotiateMessage(0x20088000, domain, workstation)), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public final String generateType3Msg(String username, String password, String domain, String workstation, String challenge) {
        try {
            byte[] decodedChallenge = Base64Util.decode(challenge.getBytes("UTF-8"));

            return new String(Base64Util.encode(ntlm.processChallenge(decodedChallenge, domain, username, password, workstation)), "UTF-8");
        } catch (final InvalidKeyException ex) {
            throw new RuntimeException(ex);
        } catch (final UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } catch (final NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }
}
