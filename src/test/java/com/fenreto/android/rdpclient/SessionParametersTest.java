package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;

import com.fenreto.android.rdpclient.api.RdpParameters;
import com.fenreto.rdplib.RdplibException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionParametersTest {
	@Test
	public void fromIntentApi() throws Exception {
		RdpParameters p = new RdpParameters();
		p.mAddress = "host.example.test:3390";
		p.mUserName = "alice";
		SessionParameters sp = new SessionParameters(RuntimeEnvironment.getApplication(), p);
		assertEquals(SessionParameters.ProtocolType.RDP, sp.mProtocolType);
		assertEquals("host.example.test", sp.mAddresses[0].mHost);
		assertEquals(3390, sp.mAddresses[0].mPort);
		assertEquals("alice", sp.mUserName);

		p.mAddress = "host.example.test";
		assertEquals(3389, new SessionParameters(RuntimeEnvironment.getApplication(), p).mAddresses[0].mPort);
	}

	@Test(expected = RdplibException.class)
	public void fromIntentApiRejectsEmptyAddress() throws Exception {
		new SessionParameters(RuntimeEnvironment.getApplication(), new RdpParameters());
	}

	@Test
	public void fromStoredServerWithGateway() {
		RdpDirectServer server = new RdpDirectServer();
		server.mHost = "host.example.test";
		server.mColorDepth = 300;
		server.mSecurityLayerOption = 1;
		server.mSoundOption = 1;
		Gateway gateway = new Gateway();
		gateway.mAddress = "gw.example.test";
		SessionParameters sp = server.createSessionParameters(gateway, true);
		assertEquals(3389, sp.mAddresses[0].mPort);
		assertEquals(24, sp.mPreferredBitsPerPixel);
		assertEquals(0, sp.mSupportedSecurityProtocols);
		assertTrue(sp.mPlayAudioInRemoteConsole);
		assertFalse(sp.mPlayAudioOnClient);
		assertTrue(sp.mUseTsg);
		assertEquals("gw.example.test", sp.mTsgAddress);
		assertTrue(sp.mPassordIsEncrypted);
	}
}
