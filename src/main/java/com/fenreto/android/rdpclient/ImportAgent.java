/*
 * Imports remote desktop server definitions into the local database, from an XML document of
 * server elements or from a colon-separated text file first turned into such an element. importXml
 * parses the whole document, then opens one transaction and passes each server element to
 * importServer. importServer builds a server with readServer and links it to a gateway. Gateways
 * are looked up by address in a map that is loaded from the database once per import and shared
 * across all servers through a one-slot array. readServer maps each known attribute onto a field,
 * and values that are missing, unparsable or out of range leave that field's default.
 */
package com.fenreto.android.rdpclient;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.keyboard.KeyboardMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Scanner;

import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import unnamed.ActivityStateSaver;
import unnamed.AppUtils;
import unnamed.BerCodec;
import unnamed.DatabaseHelper;
import unnamed.GrowableByteBuffer;
import unnamed.HostPortParser;

/**
 * Imports server definitions into the local DB.
 */

public final class ImportAgent
{
	/**
	 * Stays null when the no-argument constructor is used, so importXml needs it set first.
	 */
	public DatabaseHelper database;
	/**
	 * Maps a gateway address to its Gateway so servers sharing a gateway host reuse one row.
	 */
	@SuppressWarnings("serial")
	public class HashMapStringGateway extends HashMap<String, Gateway> {}

	/**
	 * Opens the helper for the database named "main".
	 */
	ImportAgent ( App app) {
		database = new DatabaseHelper ( app, "main", new ActivityStateSaver ( app ) );
	}
	
	ImportAgent () {
		
	}

	/*
	 * Writes a given value into a given buffer that is filled from its end.
	 * The value is written as a single byte if it is not above 255,
	 * otherwise as two bytes.
	 * Afterwards, writes the prefix with tag 2 and the number of bytes
	 * written before the value.
	 */
	public static int writeLengthPrefixed(GrowableByteBuffer buffer,
			int valueEnd, int value) {
		// Offsets count back from the end of the buffer: with valueEnd 10 and value 300, the value
		// takes offsets 11 and 12 and the prefix length written is 2; with value 7 it takes offset
		// 11 and the length is 1.
		int valueStart;
		if ( value > 255 ) {
			valueStart = valueEnd + 2;
			buffer.putShortBigEndian( valueStart, value );
		} else {
			valueStart = valueEnd + 1;
			// Growing the buffer moves its end, so the absolute index is computed only after
			// capacity - valueStart is known to be valid.
			buffer.ensureCapacity( valueStart );
			buffer.buffer.put( buffer.buffer.capacity() - valueStart, (byte)value );
		}
		
		int prefixEnd = BerCodec.writeLength( buffer, valueStart, 2, valueStart - valueEnd );

		return prefixEnd;
	}
	
	public final void importXml ( FileInputStream fis, App app, SecretKey key ) throws RdplibException, IOException, SAXException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Imported files must not pull in external entities
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch ( final ParserConfigurationException pce )
		{
			// the parser doesn't support these features
		}
		DocumentBuilder parser;
		try {
			parser = factory.newDocumentBuilder();
		}
		catch ( final ParserConfigurationException pce )
		{
			// A parser that cannot be configured is a setup failure, so it is rethrown unchecked
			// instead of as a declared exception.
			throw new RuntimeException(pce);
		}
		final Document document;
		try {
			// The stream is closed whether parsing succeeds or throws.
			document = parser.parse ( fis );
		} finally {
			fis.close();
		}
		
		final Element root = document.getDocumentElement();
		final NodeList servers = root.getElementsByTagName ( "server" );
		
		// A one-slot holder lets importServer build the gateway cache lazily and keep it for the
		// remaining servers of this import.
		final HashMapStringGateway[] gateways = new HashMapStringGateway[1];
			
		// Imports are serialized against any other code that locks the same shared object.
		synchronized ( DatabaseHelper.EMPTY_ARRAY )
		{
			DatabaseHelper.DatabaseWrapper dw = database.openDatabase();
			try
			{
				// All servers go into one transaction: if any importServer call throws,
				// setTransactionSuccessful is skipped, and endTransaction in the finally block
				// closes the transaction without marking it successful.
				dw.database.beginTransaction();
				for ( int i = 0; i < servers.getLength(); i++ )
				{
					final Node serverNode = servers.item(i);
					serverNode.getNodeType();
					// getElementsByTagName yields only element nodes, so this cast holds.
					final Element server = (Element) serverNode;
					importServer ( server, dw, gateways, app, key );
				}
				dw.database.setTransactionSuccessful();
				
				// The cipher state is saved only after every server has been imported and the
				// transaction marked successful.
				if ( DatabaseHelper.getCipher(dw.helper) != null )
					DatabaseHelper.getCipher(dw.helper).save();
			}
			finally
			{
				dw.database.endTransaction();
				dw.database.close();
			}
			
			
		}

	}
	
	/**
	 * Reads "name:type:value" lines, for example "full address:s:host:3389", into the attributes
	 * of one server element under a new servers root. That element can then be passed to
	 * importServer.
	 */
	public static Element convertTextToServerElement ( InputStreamReader isr )
	{
		
		
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser;
		try {
			parser = factory.newDocumentBuilder();
		}
		catch ( final ParserConfigurationException pce )
		{
			throw new RuntimeException(pce);
		}
		Document doc = parser.newDocument();
		Element servers = doc.createElement( "servers" );
		doc.appendChild( servers );
	
		Element server = doc.createElement( "server");
		servers.appendChild( server );
		
		final Scanner scanner = new Scanner( isr );
		try
		{
			while ( scanner.hasNextLine() )
			{
				String line = scanner.nextLine();
				// Lines with fewer than two colon-separated tokens are skipped.
				Scanner lineScanner = new Scanner ( line );
				lineScanner.useDelimiter(":");
				if ( !lineScanner.hasNext() )
					continue;
				String field = lineScanner.next();
				if ( !lineScanner.hasNext() )
					continue;
				// Discards the type token.
				lineScanner.next();
				String value ="";
				if ( lineScanner.hasNext() )
				 value = lineScanner.nextLine().substring(1);
				
				// Whitespace becomes '-', so "full address" becomes the attribute "full-address"
				// that readServer looks for.
				server.setAttribute(  field.trim().replaceAll("\\s", "-"), value );
			}
		}
		finally
		{
			scanner.close();
		}
		return server;
	}
	
	/**
	 * Each setting is copied from its attribute. The values are checked case by case, so an odd
	 * entry in one attribute does not stop the rest of the import.
	 */
	private static RdpDirectServer readServer (NamedNodeMap attrs, App app, SecretKey key )
	{
		final RdpDirectServer server = new RdpDirectServer ();
		Attr attr;
	
		if ( ( attr = (Attr)attrs.getNamedItem( "full-address" ) ) != null )
		{
			String hostPort = attr.getValue();
			try
			{
				String[] hostParts = new String[1];
				int[] portParts = new int[1];
				// An error code from the parser is raised as an RdplibException, caught below.
				AppUtils.validateErrorCode( app, HostPortParser.parseHostPort( hostPort, hostParts, portParts ) );
				String host = hostParts[0];
				int port = portParts[0];
				server.mHost = host;
				// A port of -1 means the address had no port.
				if ( port != -1 )
					server.mPort = port;
				else
					server.mPort = server.getDefaultPort();
			}
			catch ( RdplibException rdpe )
			{
				// keep the defaults for an unparsable address
			}					
		}
		// An explicit server-port overrides any port taken from full-address.
		server.mPort = getIntAttribute ( attrs, "server-port", server.mPort );
		
		if ( ( attr = (Attr)attrs.getNamedItem( "username" ) ) != null )
		{
			server.mUserName = attr.getValue();
		}
		if ( ( attr = (Attr)attrs.getNamedItem( "xtr-password" ) ) != null )
		{
			// Without a key the password is stored as given. If encryption fails, the password
			// keeps its default.
			if ( key == null )
				server.mPassword = attr.getValue();
			else
			{
				try {
					server.mPassword = app.encrypt( attr.getValue(), key );
				}
				catch ( IOException ioe )
				{
					ioe.printStackTrace();
				}
				catch ( GeneralSecurityException gse ) {
					gse.printStackTrace();
				}
			}
		}
		if ( ( attr = (Attr)attrs.getNamedItem( "domain" ) ) != null )
		{
			server.mDomain = attr.getValue();
		}
		server.mScreenWidth = getIntAttribute(attrs, "desktopwidth", server.mScreenWidth);
		server.mScreenHeight = getIntAttribute(attrs, "desktopheight", server.mScreenHeight);
		
		if ( ( attr = (Attr)attrs.getNamedItem( "session-bpp" ) ) != null )
		{
			String value = attr.getValue();
			try
			{
				int colorDepthReal = Integer.parseInt(value);
				// File bit depths map to internal codes: 8 becomes 100, 15 and 16 become 200, 24
				// becomes 300 and 32 becomes 400. Other depths leave the default.
				switch ( colorDepthReal )
				{
					case 8:
						server.mColorDepth = 100;
						break;
					case 15:
					case 16:
						server.mColorDepth = 200;
						break;
					case 24:
						server.mColorDepth = 300;
						break;
					case 32:
						server.mColorDepth = 400;
						break;
				}
			}
			catch ( NumberFormatException nfe )
			{
				// problems with the data file, forget 'em
			}
		}
		
		if ( ( attr = (Attr)attrs.getNamedItem( "audiomode" ) ) != null )
		{
			String value = attr.getValue();
			try
			{
				int soundChoiceReal = Integer.parseInt(value);
				// The file's audio mode numbering is reversed here: 0 becomes 2, 1 stays 1 and 2
				// becomes 0.
				switch ( soundChoiceReal )
				{
					case 0:
						server.mSoundOption = 2;
						break;
					case 1:
						server.mSoundOption = 1;
						break;
					case 2:
						server.mSoundOption = 0;
						break;
				}
			}
			catch ( NumberFormatException nfe )
			{
				// problems with the data file, forget 'em
			}
		}
		
		server.mConnectToConsole = getBooleanAttribute(attrs, "connect-to-console", server.mConnectToConsole);
		
		server.mEnableCompression = getBooleanAttribute(attrs, "compression", server.mEnableCompression);
		
		server.mDisableCursorBlinking = getBooleanAttribute(attrs, "disable-cursor-setting", server.mDisableCursorBlinking);
		server.mDisableFullWindowDrag = getBooleanAttribute(attrs, "disable-full-window-drag", server.mDisableFullWindowDrag);
		server.mDisableMenuAnimations = getBooleanAttribute(attrs, "disable-menu-anims", server.mDisableMenuAnimations);
		server.mDisableTheming = getBooleanAttribute(attrs, "disable-themes", server.mDisableTheming);
		server.mDisableWallpaper = getBooleanAttribute(attrs, "disable-wallpaper", server.mDisableWallpaper);
		// The file stores the opposite of the field, so both the default and the result are
		// inverted.
		server.mDisableFontSmoothing = ! getBooleanAttribute(attrs, "allow-font-smoothing", ! server.mDisableFontSmoothing);
		
		server.mEnableDiskRedirection = getBooleanAttribute(attrs, "redirectdrives", server.mEnableDiskRedirection);
		server.mEnableClipboardRedirection = getBooleanAttribute(attrs, "redirectclipboard", server.mEnableClipboardRedirection);
		server.mEnableMicrophoneRedirection = getBooleanAttribute(attrs, "audiocapturemode", server.mEnableMicrophoneRedirection);
		
		int connType = getIntAttribute(attrs, "connection-type", server.mNetworkConnectionType);
		// Only types 1 to 7 are kept. Any other number leaves the existing value.
		switch ( connType )
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				server.mNetworkConnectionType = connType;
			break;
		}
		
		if ( (attr = (Attr)attrs.getNamedItem("alternate-shell") ) != null )
			server.mAlternateShell = attr.getValue();
				
		if ( (attr = (Attr)attrs.getNamedItem("shell-working-directory") ) != null )
			server.mWorkingDir = attr.getValue();

		if ( (attr = (Attr)attrs.getNamedItem("xtr-description")) != null )
			server.mDescription = attr.getValue();
		
		// xtr-security-layer
		
		if ( (attr = (Attr)attrs.getNamedItem("xtr-security-layer")) != null ) 
		{
			try
			{
				int layerOption = Integer.parseInt(attr.getValue());
				switch ( layerOption )
				{
					case 0:
					case 1:
					case 2:
						server.mSecurityLayerOption = layerOption;
						break;
				}
			}
			catch ( NumberFormatException nfe )
			{
				// problems with the data file, forget 'em
			}

		}
		
		server.mUseServerCredentialsForGateway = getBooleanAttribute ( attrs, "xtr-use-server-creds-for-gateway", server.mUseServerCredentialsForGateway );

		// The layout id is passed through KeyboardMapper and its locale id is stored in place of
		// the raw number.
		server.mInputLocale = KeyboardMapper.forLayoutId ( getIntAttribute(attrs, "xtr-input-locale", server.mInputLocale ) ).getLocaleId();

		server.mSwitchLeftRightMouseButtons = getBooleanAttribute(attrs, "xtr-switch-mouse-buttons", server.mSwitchLeftRightMouseButtons );
		
		
		server.mUseRail = getBooleanAttribute ( attrs, "remoteapplicationmode", server.mUseRail );
		if ( (attr = (Attr)attrs.getNamedItem("remoteapplicationprogram") ) != null )
			server.mRailApplicationName = attr.getValue();
		if ( ( attr = (Attr)attrs.getNamedItem("remoteapplicationcmdline") ) != null )
			server.mRailArguments = attr.getValue();
		
		return server;
	}
	
	/**
	 * Only "0" and "1" change the value. Other numbers, text, or a missing attribute return the
	 * given default.
	 */
	private static boolean getBooleanAttribute ( NamedNodeMap attrs, String name, boolean value )
	{
		Attr attr;
		if ( (attr = (Attr)attrs.getNamedItem( name ) ) != null )
		{
			String attrValue = attr.getValue();
			try {
				switch ( Integer.parseInt(attrValue) )
				{
					case 0:
						value = false;
						break;
					case 1:
						value = true;
						break;
				}
			}
			catch ( NumberFormatException nfe )
			{}
		}
		return value;
	}
	
	/**
	 * Returns the given default when the attribute is missing or not a number.
	 */
	private static int getIntAttribute ( NamedNodeMap attrs, String name, int value )
	{
		Attr attr;
		if ( (attr = (Attr)attrs.getNamedItem( name ) ) != null )
		{
			String attrValue = attr.getValue();
			try {
				value = Integer.parseInt(attrValue);
			}
			catch ( NumberFormatException nfe )
			{}
		}
		return value;
	}

	public final void importServer ( Element server, DatabaseHelper.DatabaseWrapper dw, HashMapStringGateway[] gateways, App app, SecretKey key ) throws RdplibException
	{
		final NamedNodeMap attrs = server.getAttributes();
		final DirectServer rdp = readServer( attrs, app, key );
		
		int gatewayMethod = 0;
		
		// Only usage method 1 turns the gateway on. Every other value imports the server with no
		// gateway.
		switch ( getIntAttribute ( attrs, "gatewayusagemethod", 0 ) )
		{
			case 1:
				gatewayMethod = 1;
				break;
		}
		boolean changed = false;
		Gateway gateway = null;
		if ( gatewayMethod != 0 )
		{
			Attr attr;
			
			if ( ( attr = (Attr)attrs.getNamedItem("gatewayhostname") ) != null )
			{
				String address= attr.getValue();
				
				// The first server that needs a gateway fills the cache from every gateway already
				// stored.
				if ( gateways[0] == null )
				{
					gateways[0] = new HashMapStringGateway();
					for ( final Gateway gw : Gateway.loadAll ( dw.database ) )
					{
						gateways[0].put(gw.mAddress, gw );
					}
				}
				gateway = gateways[0].get(address);
				if ( gateway == null )
				{
					// A gateway not found by address is new and must be saved before its row id
					// can be used.
					changed = true;
					gateway = new Gateway();
					gateway.mAddress = address;
				}
			}
			else
				throw new RdplibException ( "The RD gateway is enabled but gateway hostname is not specified in the configuration file" );
		}
		if ( changed )
		{
			gateway.save( dw );
			// Caching the new gateway makes later servers in the same import reuse it rather than
			// insert a duplicate.
			gateways[0].put( gateway.mAddress, gateway );
		}
		// Gateway id 0 means no gateway.
		rdp.mGatewayId = gateway == null ? 0 : gateway.mRowId;
		rdp.save(dw);	
	}
}
// vim: ai:ts=4:sw=4:noet
