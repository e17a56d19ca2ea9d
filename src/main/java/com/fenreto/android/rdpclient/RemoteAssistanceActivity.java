/*
 * Opens a Remote Assistance invitation passed in as a content URI, parses its XML, checks the
 * ticket fields and shows the inviting user, expiry time and addresses. onCreate fills the
 * userName, raTicket, passStub, addresses and workingDir fields, and onOptionsItemSelected reads
 * them later to build SessionParameters for SessionActivity. Every validation failure throws an
 * RdplibException with the same invalid-invitation text, and one catch turns any exception into an
 * error dialog in place of the invitation view. A non-empty PassStub makes connect ask for a
 * password first; otherwise the session starts at once and this activity finishes.
 */
package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.keyboard.UsKeyboardMapper;
import com.fenreto.rdplib.remoteassistance.RemoteAssistanceParameters;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.ActivityFinishOnClickListener;
import unnamed.AppUtils;
import unnamed.HostPortParser;
import unnamed.RemoteAssistanceCancelListener;
import unnamed.RemoteAssistanceClickListener;
import unnamed.RemoteAssistanceCancelListener2;
import unnamed.RemoteAssistanceOkListener;

public class RemoteAssistanceActivity extends Activity {

	/**
	 * Filled from the invitation in onCreate and read when the connect action builds the session;
	 * a field keeps its default if parsing stops before reaching it.
	 */
	private String userName;
	private String raTicket;
	private String passStub;
	private ArrayList<NetworkAddress> addresses;
	private String workingDir;
	
	
	@Override
	   public void onCreate(Bundle savedInstanceState) {

           super.onCreate(savedInstanceState);
           
           

           // Parse errors, number format errors and the explicit rejections below all end in the
           // single catch at the end, so on any failure the invitation layout is never set.
           try {

        	   Intent intent = RemoteAssistanceActivity.this.getIntent();
       		// Only content URIs are accepted; a null scheme makes this call throw, and the catch
       		// below reports that too.
       		if (!intent.getScheme().equals("content"))
       			throw new RdplibException(getString(R.string.incorrect_ra_invitation));
       			
        	   InputStream ist = getContentResolver().openInputStream(intent.getData());
	   		   DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	   		   try {
	   			   // reject document type declarations so that no external entities are resolved
	   			   dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	   		   } catch (ParserConfigurationException e) {
	   			   // the parser does not support this feature
	   		   }
	   		   DocumentBuilder db;
	   		   Document doc;
	   		   // The stream is closed in finally, so it is released whether parsing succeeds or
	   		   // throws.
	   		   try {
	   			   db = dbf.newDocumentBuilder();
	   			   doc = db.parse(ist);
	   		   } finally {
	   			   ist.close();
	   		   }
	   		   

	   		   // Only the first UPLOADDATA element found below the root is read, and the
	   		   // invitation is rejected if there is none.
	   		   NodeList objects = doc.getDocumentElement().getElementsByTagName("UPLOADDATA");
	   		   if (objects.getLength() > 0)
	   		   {
	   			   Node uploadDataNode = objects.item(0);
		   		   if ((uploadDataNode.getNodeType() == Node.ELEMENT_NODE))
		   		   {
		   			   Element uploadDataElem = (Element) uploadDataNode;
		   			   // getAttribute returns an empty string for a missing attribute, so USERNAME
		   			   // may come out blank and is not checked, while RCTICKET, DtStart and
		   			   // DtLength must be non-empty.
		   			   userName = uploadDataElem.getAttribute("USERNAME");
		   			   
		   			   raTicket = uploadDataElem.getAttribute("RCTICKET");
		   			   if (raTicket.length() == 0)
		   				   throw new RdplibException(getString(R.string.incorrect_ra_invitation));

		   			   String dateTimeStr = uploadDataElem.getAttribute("DtStart");
		   			   if (dateTimeStr.length() == 0)
		   				   throw new RdplibException(getString(R.string.incorrect_ra_invitation));

		   			   // Long.decode also accepts hex and octal forms; text that is not a number
		   			   // throws NumberFormatException, which the outer catch reports.
		   			   Long dateTime = Long.decode(dateTimeStr);
		   			   
		   			   String expiryTimeStr = uploadDataElem.getAttribute("DtLength");
		   			   if (expiryTimeStr.length() == 0)
		   				   throw new RdplibException(getString(R.string.incorrect_ra_invitation));

		   			   Long expiryTime = Long.decode(expiryTimeStr);

		   			   // PassStub may be empty, and in that case connect skips the password
		   			   // prompt.
		   			   passStub = uploadDataElem.getAttribute("PassStub");
		   			   
		   			   // The ticket must split into exactly eight comma-separated fields;
		   			   // String.split drops trailing empty strings, so a ticket ending in empty
		   			   // fields yields fewer than eight and is rejected.
		   			   String [] args = raTicket.split(",");
		   			   if (args.length != 8)
		   				   throw new RdplibException(getString(R.string.incorrect_ra_invitation));
		   			   
		   			   // Only a ticket whose first field is "65538" and whose second field is "1"
		   			   // gets past here; any other value is rejected.
		   			   if (args[0].equals("65538"))
		   			   {
		   				   if (args[1].equals("1"))
		   				   {
		   					   addresses = new ArrayList<NetworkAddress>();

		   					   // Field 2 holds semicolon-separated address entries; HostPortParser
		   					   // fills the one-element arrays as output parameters, and AppUtils
		   					   // checks its return code before the entry is used.
		   					   String [] netAddresses = args[2].split(";");
		   					   for (String netAddress : netAddresses)
		   					   {
		   						   String [] hostBuffer = new String[1];
		   						   int [] portBuffer = new int[1];
		   						   int rc = HostPortParser.parseHostPort(netAddress, hostBuffer, portBuffer);
		   						   AppUtils.validateErrorCode(this, rc);
		   						   // A port of -1 from the parser is replaced with 3389, the
		   						   // standard RDP port.
		   						   if (portBuffer[0] == -1)
		   							   portBuffer[0] = 3389;
		   						  addresses.add(new NetworkAddress(hostBuffer[0], portBuffer[0]));
		   					   }

		   					   if (addresses.size() <= 0)
									throw new RdplibException(getString(R.string.incorrect_ra_invitation));
		   					   
		   					   
		   					   // Field 4 becomes the session working directory and must not be
		   					   // empty.
		   					   workingDir = args[4];
		   					   if (workingDir.length() == 0)
									throw new RdplibException(getString(R.string.incorrect_ra_invitation));
		   				   }
		   				   else {
				   			    throw new RdplibException(getString(R.string.incorrect_ra_invitation));		   					   
		   				   }
		   			   } else {
		   				    throw new RdplibException(getString(R.string.incorrect_ra_invitation));
		   			   }

		   				// The layout is set only after every check passes, so a rejected
		   				// invitation shows only the error dialog.
		   				setContentView(R.layout.ra_invitation);
		   				
		   				TextView remoteUserNameTextView = (TextView)this.findViewById(R.id.remote_user_name);
		   				remoteUserNameTextView.setText(userName);

		   				TextView expirationTimeTextView = (TextView)this.findViewById(R.id.expiration_time);
		   				// DtStart is scaled by 1000 and DtLength by 60*1000, i.e. read as seconds
		   				// and minutes; DtStart 100 and DtLength 360 give 100000 + 21600000 =
		   				// 21700000 ms, the instant shown as the expiry.
		   				expirationTimeTextView.setText(new Date(dateTime*1000+expiryTime*60*1000).toLocaleString());
		   				
		   				StringBuilder addrTextBuilder = new StringBuilder();
		   				// Addresses are listed one per line, and each call to
		   				// AppUtils.formatHostPort gets 3389 as the default port.
		   				for (NetworkAddress networkAddr : addresses)
		   				{
		   					if (addrTextBuilder.length() > 0)
		   						addrTextBuilder.append("\n");
		   					addrTextBuilder.append(AppUtils.formatHostPort(networkAddr.mHost, networkAddr.mPort, 3389));
		   				}
		   				
		   				TextView addressesTextView = (TextView)this.findViewById(R.id.addresses);
		   				addressesTextView.setText(addrTextBuilder.toString());
		   				
		   				
	   		        } else {
	   		        	throw new RdplibException(getString(R.string.incorrect_ra_invitation));
	   			    }

	   				
	   		   } else {
	   			 throw new RdplibException(getString(R.string.incorrect_ra_invitation));
		   			   }
		   		   
		   		   
           	} catch (Exception e) {
           		// The dialog uses whatever message the exception carries, null included.
           		String message = e.getMessage();
           		
           	 AlertDialog.Builder errorBuilder = new AlertDialog.Builder(RemoteAssistanceActivity.this);
    		 errorBuilder.setTitle("Failed to open the Remote Assistance invitation")
    		 .setMessage(message)
    		 .setIconAttribute(android.R.attr.alertDialogIcon)
    		 .setPositiveButton(android.R.string.ok, new ActivityFinishOnClickListener(RemoteAssistanceActivity.this))
    		 .setOnCancelListener(new RemoteAssistanceCancelListener2(this))
    		.show();
           		e.printStackTrace();
           	}

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ra_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles only the connect action: it builds SessionParameters from the fields filled in
     * onCreate, then either prompts for the assistance password or starts SessionActivity
     * directly. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.ra_action_connect:
            	SessionParameters src = new SessionParameters();
            	src.mKeyboardMapper = new UsKeyboardMapper();
            	// The user name, password and alternate shell are fixed literals rather than
            	// values from the invitation; the invitation's own data goes into
            	// mRemoteAssistanceParameters.
            	src.mUserName = "HelpAssistant";
            	src.mPassword = "*";
            	src.mAlternateShell = "*";
            	src.mRemoteAssistanceParameters = new RemoteAssistanceParameters();
            	src.mRemoteAssistanceParameters.mExpertName = "Remote Assistant";
              	src.mRemoteAssistanceParameters.mNoviceName = userName;
            	src.mAddresses = addresses.toArray(new NetworkAddress[0]);
            	src.mConnectionTimeout = 10*1000;
            	src.mWorkingDir = workingDir;
            	
            	
            	
            	src.mRemoteAssistanceParameters.mRaConnectionString = raTicket;
            	src.mRemoteAssistanceParameters.mPassStub = passStub;
            	
            	 src.mSupportedSecurityProtocols = 0;
                 src.mEnableCompression = true;
 
            	// The intent is built before the branch so both paths use it; the password
            	// dialog's OK listener receives src, the password field and this intent.
            	Intent intent = new Intent(RemoteAssistanceActivity.this, SessionActivity.class);
            	intent.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", src);

            	// An empty PassStub, which is what getAttribute yields when the attribute is
            	// absent, skips the password dialog.
            	if (src.mRemoteAssistanceParameters.mPassStub.length() > 0)
        		{
        			View view = LayoutInflater.from(RemoteAssistanceActivity.this).inflate(R.layout.ra_password_dialog_view, null);
               		
        			EditText passwordEditor = (EditText)view.findViewById(R.id.password_edit);
        			
        			new AlertDialog.Builder(RemoteAssistanceActivity.this)
        	    	.setTitle(R.string.literal_remote_assistance_password)
        	    	.setView(view)
        	    	.setPositiveButton(android.R.string.ok, new RemoteAssistanceOkListener(this, src, passwordEditor, intent))
        	    	.setNegativeButton(android.R.string.cancel,  new RemoteAssistanceClickListener(this))
        	    	.setOnCancelListener(new RemoteAssistanceCancelListener(this))
        	    	.show();
        		}
        		else
        		{
        			startActivity(intent);
        			// Finishing after startActivity removes the invitation screen from the back
        			// stack.
        			finish();
        		}

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	

}
