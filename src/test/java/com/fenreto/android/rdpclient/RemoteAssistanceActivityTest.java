package com.fenreto.android.rdpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class RemoteAssistanceActivityTest {
	@Test
	public void invitationShownAndConnectBuildsParameters() throws Exception {
		String xml = "<?xml version=\"1.0\"?><RCTICKET><UPLOADINFO TYPE=\"Escalated\">"
				+ "<UPLOADDATA USERNAME=\"novice\" RCTICKET=\"65538,1,ra.example.test:3390;ra2.example.test,*,/work,*,*,*\""
				+ " PassStub=\"\" DtStart=\"1700000000\" DtLength=\"360\"/></UPLOADINFO></RCTICKET>";
		Uri uri = Uri.parse("content://invitations/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		RemoteAssistanceActivity a = Robolectric.buildActivity(RemoteAssistanceActivity.class, intent).setup().get();
		assertEquals("novice", ((TextView) a.findViewById(R.id.remote_user_name)).getText().toString());
		assertEquals("ra.example.test:3390\nra2.example.test", ((TextView) a.findViewById(R.id.addresses)).getText().toString());

		a.onOptionsItemSelected(new RoboMenuItem(R.id.ra_action_connect));
		Intent next = shadowOf(a).getNextStartedActivity();
		SessionParameters sp = (SessionParameters) next.getSerializableExtra("com.fenreto.android.rdpclient.extra.session_parameters");
		assertEquals(2, sp.mAddresses.length);
		assertEquals(3389, sp.mAddresses[1].mPort);
		assertEquals("/work", sp.mWorkingDir);
		assertNotNull(sp.mRemoteAssistanceParameters);
		assertEquals(SessionParameters.ProtocolType.RDP, sp.mProtocolType);
	}
}
