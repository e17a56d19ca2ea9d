/*
 * Models a saved connection entry and moves it between Java objects and the "servers" SQLite
 * table. loadAll and loadById query the table with columnNames and hand each row to fromCursor,
 * which reads the type and protocolType columns to pick one of four concrete classes and passes
 * the other values by column index. save writes the shared fields through toContentValues: it
 * inserts when mRowId is -1, keeps the new row id, and otherwise updates the row with that _id.
 * Subclasses supply session parameters, launching, list-row text, copying and ordering through the
 * abstract methods.
 */
package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DatabaseHelper;
import unnamed.ServerParameterTabs;

public abstract class Server implements Serializable {
	
	private static final long serialVersionUID = 7510252505325739800L;
	/**
	 * Database _id of the row; -1 means not yet stored, which makes save insert rather than
	 * update.
	 */
	public long mRowId;
	public String mDescription;
	public String mUserName;
	public String mPassword;
	public String mDomain;
	public int mScreenWidth;
	public int mScreenHeight;
	public int mColorDepth;
	public int mSoundOption;
	public boolean mConnectToConsole;
	public int mNetworkConnectionType;
	public boolean mEnableCompression;
	public boolean mDisableCursorShadow;
	public boolean mDisableCursorBlinking;
	public boolean mDisableFullWindowDrag;
	public boolean mDisableMenuAnimations;
	public boolean mDisableTheming;
	public boolean mDisableWallpaper;
	public boolean mDisableFontSmoothing;
	public boolean mEnableDiskRedirection;
	public boolean mEnableClipboardRedirection;
	public boolean mEnableMicrophoneRedirection;
	public int mSecurityLayerOption;
	public String mAlternateShell;
	public String mWorkingDir;
	public int mInputLocale;
	public boolean mSwitchLeftRightMouseButtons;
	public boolean mUseRail;
	public String mRailApplicationName;
	public String mRailWorkingDir;
	public String mRailArguments;
	public boolean mDisableDesktopSharing;
	public boolean mDisableRemoteFx;
	
	

	/**
	 * fromCursor reads by position in this array: 35 is type, 38 protocolType, 40
	 * networkConnectionType and 41 disableRemoteFx. Inserting a name anywhere but the end shifts
	 * every later index there. The 42 names cover the shared settings plus the host, port, gateway
	 * and EzConnect columns, which the constructors here do not take.
	 */
	private static String [] columnNames = {
		"_id", 
        "description",
        "host",
        "port",
        "userName",
        "password",
        "domain",
        "colorDepth",
        "soundOption",
        "connectToConsole",
        "networkSpeedOption",
        "enableCompression",
        "disableCursorShadow",
        "disableCursorBlinking",
        "fullWindowDrag",
        "disableMenuAnimations",
        "disableTheming",
        "disableWallpaper",
        "enableDiskRedirection",
        "enableClipboardRedirection",
        "securityLayerOption",
        "screenWidth",
        "screenHeight",
        "gateway_id",
        "useServerCredentialsForGateway",
        "alternateShell",
        "workingDir",
        "inputLocale",
        "switchLeftRightMouseButtons",
        "disableFontSmoothing",
        "useRail",
        "railApplicationName",
        "railWorkingDir",
        "railArguments",
        "enableMicrophoneRedirection",
        "type",
        "ezConnectServerId",
        "ezConnectServerName",
        "protocolType",
        "disableDesktopShare",
        "networkConnectionType",
        "disableRemoteFx" 
	};
	
	/**
	 * Starting values for a new, unsaved entry; mRowId -1 makes its first save an insert.
	 */
	public Server()
	{
		mRowId = -1;
		mDescription = "";
		mUserName = "";
		mPassword = "";
		mDomain = "";
		mScreenWidth = 1280;
		mScreenHeight = 1024;
		mColorDepth = 200;
		mSoundOption = 2;
		mConnectToConsole = false;
		mNetworkConnectionType = 2;
		mEnableCompression = true;
		mDisableCursorShadow = true;
		mDisableCursorBlinking = true;
		mDisableFullWindowDrag = true;
		mDisableMenuAnimations = true;
		mDisableTheming = true;
		mDisableWallpaper = true;
		mDisableFontSmoothing = true;
		mEnableDiskRedirection = true;
		mEnableClipboardRedirection = true;
		mEnableMicrophoneRedirection = true;
		mSecurityLayerOption = 0;
		mAlternateShell = "";
		mWorkingDir = "";
		mInputLocale = 1033;
		mSwitchLeftRightMouseButtons = false;
		mUseRail = false;
		mRailApplicationName = "";
		mRailWorkingDir = "";
		mRailArguments = "";
		mDisableDesktopSharing = false;
		mDisableRemoteFx = false;
	}
	
	/**
	 * Used for rows read back from the database. alternateShell and workingDir turn null into an
	 * empty string, while the description, credentials and RAIL strings are stored as passed, null
	 * included. Host, port and gateway values are not parameters here.
	 */
	Server(
		long rowId,
		String description,
		String userName,
		String password,
		String domain,	
		int colorDepth,
		int soundOption,
		boolean connectToConsole,
		int networkConnectionType,
		boolean enableCompression,
		boolean disableCursorShadow,
		boolean disableCursorBlinking,
		boolean disableFullWindowDrag,
		boolean disableMenuAnimations,
		boolean disableTheming,
		boolean disableWallpaper,
		boolean enableDiskRedirection,
		boolean enableClipboardRedirection,
		int securityLayerOption, 
		int screenWidth,
		int screenHeight,
		String alternateShell,
		String workingDir,
		int inputLocale,
		boolean switchLeftRightMouseButtons,
		boolean disableFontSmoothing,
		boolean useRail,
		String railApplicationName,
		String railWorkDir,
		String railArguments,
		boolean enableMicrophoneRedirection,
		boolean disableDesktopSharing,
		boolean disableRemoteFx
	)
	{
		
		mRowId = rowId;
		mDescription = description;
		mUserName = userName;
		mPassword = password;
		mDomain = domain;
		mColorDepth = colorDepth;
		mSoundOption = soundOption;
		mConnectToConsole = connectToConsole;
		mNetworkConnectionType = networkConnectionType;
		mEnableCompression = enableCompression;
		mDisableCursorShadow = disableCursorShadow;
		mDisableCursorBlinking = disableCursorBlinking;
		mDisableFullWindowDrag= disableFullWindowDrag;
		mDisableMenuAnimations = disableMenuAnimations;
		mDisableTheming = disableTheming;
		mDisableWallpaper = disableWallpaper;
		mEnableDiskRedirection = enableDiskRedirection;
		mEnableClipboardRedirection = enableClipboardRedirection;
		mEnableMicrophoneRedirection = enableMicrophoneRedirection;
		mSecurityLayerOption = securityLayerOption;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mAlternateShell = alternateShell != null ? alternateShell : "";
		mWorkingDir = workingDir != null ? workingDir : "";
		mInputLocale = inputLocale;
		mSwitchLeftRightMouseButtons = switchLeftRightMouseButtons;
		mDisableFontSmoothing = disableFontSmoothing;
		mUseRail = useRail;
		mRailApplicationName = railApplicationName;
		mRailWorkingDir = railWorkDir;
		mRailArguments = railArguments;
		mDisableDesktopSharing = disableDesktopSharing;
		mDisableRemoteFx = disableRemoteFx;
	}
	
	/**
	 * The cursor must sit on a row from a query using columnNames, since every value is read by
	 * position. Type 0 rows become RdpDirectServer or VncDirectServer and type 1 rows become
	 * RdpSimpleConnectServer or VncSimpleConnectServer, with protocol type 0 or 1 choosing between
	 * the two in each case.
	 */
	private final static Server fromCursor(Cursor cursor)
	{
		int serverType = cursor.getInt(35);
		switch (serverType)
		{
		case 0: // direct server
			{
				int protocolType = cursor.getInt(38);
				switch (protocolType)
				{
				// RDP rows take networkConnectionType from column 40 and disableRemoteFx from 41,
				// and column 10 is never read. The VNC rows below take neither and pass
				// disableDesktopShare from column 39 instead.
				case 0: // RDP
					{
						return new RdpDirectServer(
								cursor.getLong(0), //_ID
								cursor.getString(1), //description
								cursor.getString(2), //host
								cursor.getInt(3), //port
								cursor.getString(4), //username
								cursor.getString(5), //password
								cursor.getString(6), //domain
								cursor.getInt(7), //color depth
								cursor.getInt(8), //sound option
								cursor.getInt(9) != 0, //connect to console
								cursor.getInt(40), //network connection type
								cursor.getInt(11) != 0, //enable compression
								cursor.getInt(12) != 0, //disable cursor shadow
								cursor.getInt(13) != 0, //disable cursor blinking
								cursor.getInt(14) != 0, //disable full window drag
								cursor.getInt(15) != 0, //disable menu animations
								cursor.getInt(16) != 0, //disable theming
								cursor.getInt(17) != 0, //disable wallpaper
								cursor.getInt(18) != 0, //enable disk redirection
								cursor.getInt(19) != 0, //enable clipboard redirection
								cursor.getInt(20), //security layer option
								cursor.getInt(21), //screen width
								cursor.getInt(22), //screen height
								cursor.getLong(23), //gateway id
								cursor.getInt(24) != 0, //use server credentials for gateway
								cursor.getString(25), //alternate shell
								cursor.getString(26), //working dir
								cursor.getInt(27), //input locale
								cursor.getInt(28) != 0, //switch left right mouse buttons
								cursor.getInt(29) != 0, //disable font smoothing
								cursor.getInt(30) != 0, //use rail
								cursor.getString(31), //rail application name
								cursor.getString(32), //rail working dir
								cursor.getString(33), //rail arguments
								cursor.getInt(34) != 0, //enable microphone redirection
								cursor.getInt(41) != 0 //disable remote fx
								);
					}
				case 1: // VNC
					{
						return new VncDirectServer(
								cursor.getLong(0), //_ID
								cursor.getString(1), //description
								cursor.getString(2), //host
								cursor.getInt(3), //port
								cursor.getString(4), //username
								cursor.getString(5), //password
								cursor.getString(6), //domain
								cursor.getInt(7), //color depth
								cursor.getInt(8), //sound option
								cursor.getInt(9) != 0, //connect to console
								cursor.getInt(11) != 0, //enable compression
								cursor.getInt(12) != 0, //disable cursor shadow
								cursor.getInt(13) != 0, //disable cursor blinking
								cursor.getInt(14) != 0, //disable full window drag
								cursor.getInt(15) != 0, //disable menu animations
								cursor.getInt(16) != 0, //disable theming
								cursor.getInt(17) != 0, //disable wallpaper
								cursor.getInt(18) != 0, //enable disk redirection
								cursor.getInt(19) != 0, //enable clipboard redirection
								cursor.getInt(20), //security layer option
								cursor.getInt(21), //screen width
								cursor.getInt(22), //screen height
								cursor.getLong(23), //gateway id
								cursor.getInt(24) != 0, //use server credentials for gateway
								cursor.getString(25), //alternate shell
								cursor.getString(26), //working dir
								cursor.getInt(27), //input locale
								cursor.getInt(28) != 0, //switch left right mouse buttons
								cursor.getInt(29) != 0, //disable font smoothing
								cursor.getInt(30) != 0, //use rail
								cursor.getString(31), //rail application name
								cursor.getString(32), //rail working dir
								cursor.getString(33), //rail arguments
								cursor.getInt(34) != 0, //enable microphone redirection
								cursor.getInt(39) != 0 //disable desktop sharing
								);
					}
				
				// An unknown protocol breaks only the inner switch and falls through into the type
				// 1 block. That block tests the same protocol value, fails again and leaves the
				// outer switch, so control reaches the exception at the end.
				default:
					break;
				}
			}
		case 1: // EzConnect server
			{
				int protocolType = cursor.getInt(38);
				switch (protocolType)
				{
				// Simple-connect rows pass no host, port or gateway columns, but add
				// ezConnectServerId and ezConnectServerName from columns 36 and 37.
				case 0: // RDP
					{
						return new RdpSimpleConnectServer(
								cursor.getLong(0), //_ID
								cursor.getString(1), //description
								cursor.getString(4), //username
								cursor.getString(5), //password
								cursor.getString(6), //domain
								cursor.getInt(7), //color depth
								cursor.getInt(8), //sound option
								cursor.getInt(9) != 0, //connect to console
								cursor.getInt(40), //network connection type
								cursor.getInt(11) != 0, //enable compression
								cursor.getInt(12) != 0, //disable cursor shadow
								cursor.getInt(13) != 0, //disable cursor blinking
								cursor.getInt(14) != 0, //disable full window drag
								cursor.getInt(15) != 0, //disable menu animations
								cursor.getInt(16) != 0, //disable theming
								cursor.getInt(17) != 0, //disable wallpaper
								cursor.getInt(18) != 0, //enable disk redirection
								cursor.getInt(19) != 0, //enable clipboard redirection
								cursor.getInt(20), //security layer option
								cursor.getInt(21), //screen width
								cursor.getInt(22), //screen height
								cursor.getString(25), //alternate shell
								cursor.getString(26), //working dir
								cursor.getInt(27), //input locale
								cursor.getInt(28) != 0, //switch left right mouse buttons
								cursor.getInt(29) != 0, //disable font smoothing
								cursor.getInt(30) != 0, //use rail
								cursor.getString(31), //rail application name
								cursor.getString(32), //rail working dir
								cursor.getString(33), //rail arguments
								cursor.getInt(34) != 0, //enable microphone redirection
								cursor.getInt(41) != 0, //disable remote fx
								cursor.getString(36), //ezConnectServerId
								cursor.getString(37) //ezConnectServerName
								);
					}
				
				case 1: // VNC
					{
						return new VncSimpleConnectServer(
								cursor.getLong(0), //_ID
								cursor.getString(1), //description
								cursor.getString(4), //username
								cursor.getString(5), //password
								cursor.getString(6), //domain
								cursor.getInt(7), //color depth
								cursor.getInt(8), //sound option
								cursor.getInt(9) != 0, //connect to console
								cursor.getInt(11) != 0, //enable compression
								cursor.getInt(12) != 0, //disable cursor shadow
								cursor.getInt(13) != 0, //disable cursor blinking
								cursor.getInt(14) != 0, //disable full window drag
								cursor.getInt(15) != 0, //disable menu animations
								cursor.getInt(16) != 0, //disable theming
								cursor.getInt(17) != 0, //disable wallpaper
								cursor.getInt(18) != 0, //enable disk redirection
								cursor.getInt(19) != 0, //enable clipboard redirection
								cursor.getInt(20), //security layer option
								cursor.getInt(21), //screen width
								cursor.getInt(22), //screen height
								cursor.getString(25), //alternate shell
								cursor.getString(26), //working dir
								cursor.getInt(27), //input locale
								cursor.getInt(28) != 0, //switch left right mouse buttons
								cursor.getInt(29) != 0, //disable font smoothing
								cursor.getInt(30) != 0, //use rail
								cursor.getString(31), //rail application name
								cursor.getString(32), //rail working dir
								cursor.getString(33), //rail arguments
								cursor.getInt(34) != 0, //enable microphone redirection
								cursor.getInt(39) != 0, //disable desktop sharing
								cursor.getString(36), //ezConnectServerId
								cursor.getString(37) //ezConnectServerName
								);
					}
				default:
					break;
				}
			}
		}
		
		// Reached for a type or protocol other than 0 or 1; RuntimeException is not a
		// SQLException, so loadAll does not catch it.
		throw new RuntimeException();
		
	}
	
	/**
	 * Orders by description with empty ones last. "" against "Office" gives 1, and "Office"
	 * against "" gives -1. Two non-empty or two empty descriptions fall to String.compareTo, which
	 * is case-sensitive, so "Zed" sorts before "alpha". A null description throws
	 * NullPointerException.
	 */
	protected final int compareDescription(Server other)
	{
		boolean thisEmpty = this.mDescription.isEmpty();
		boolean otherEmpty = other.mDescription.isEmpty();
		if (thisEmpty && !otherEmpty)
			return 1;
		else if (!thisEmpty && otherEmpty)
			return -1;
		return this.mDescription.compareTo(other.mDescription);
	}
	
	/**
	 * Returns every row as a Server in cursor order. When map1 or map2 is non-null, it also groups
	 * RDP or VNC simple-connect entries into lists keyed by mServerId, appending to lists already
	 * in the maps. A SQLException is swallowed: one from the query leaves the result null, and a
	 * later one returns the partly filled list.
	 */
	public final static ArrayList loadAll(SQLiteDatabase db, HashMap map1, HashMap map2)
	{
		ArrayList result = null;
		try {
	        Cursor cursor = db.query(
	        		"servers", columnNames, null, null, null, null, null
	    	        );
	        int count = cursor.getCount();
	        result = new ArrayList(); 
	        if (count > 0)
	        {
	        	cursor.moveToFirst();
	        	// Rows are walked by count from moveToFirst with moveToNext; the return values of
	        	// the moves are not checked.
	        	for (int i = 0; i < count; i++)
	        	{
	        		Server server = null;
	        		server = Server.fromCursor(cursor);
	        		result.add(server);

        			if (map1 != null && server instanceof RdpSimpleConnectServer)
        			{
        				RdpSimpleConnectServer simpleServer = (RdpSimpleConnectServer)server;
	        			// Entries sharing one mServerId end up in one list, e.g. two RDP entries
	        			// with server id "A" give map1 {"A" -> [first, second]}.
	        			ArrayList list = (ArrayList)map1.get(simpleServer.mServerId);
	        			if (list == null)
	        			{
	        				list = new ArrayList<RdpSimpleConnectServer>();
	        				map1.put(simpleServer.mServerId, list);
	        			}

	        			list.add(simpleServer);
        			}

        			if (map2 != null && server instanceof VncSimpleConnectServer)
        			{
        				VncSimpleConnectServer simpleServer = (VncSimpleConnectServer)server;
	        			ArrayList list = (ArrayList)map2.get(simpleServer.mServerId);
	        			if (list == null)
	        			{
	        				list = new ArrayList<VncSimpleConnectServer>();
	        				map2.put(simpleServer.mServerId, list);
	        			}

	        			list.add(simpleServer);
        			}

        			
	        		cursor.moveToNext();
	        	}
	        }
	        cursor.close();
		}
		catch (SQLException e) {}
		return result;
	}
	
	/**
	 * Returns null when no row has this id and throws RuntimeException when more than one does;
	 * otherwise it builds the single row through fromCursor.
	 */
	public final static Server loadById(SQLiteDatabase db, long serverId) {
        Cursor cursor = db.query(
        		"servers", columnNames, "_id=" + serverId, null, null, null, null
    	        );

		Server server = null;
        int count = cursor.getCount();
        if (count > 0)
        {
        	if (count > 1)
        		throw new RuntimeException();
        	cursor.moveToFirst();
        	server = Server.fromCursor(cursor);
        }
        cursor.close();
        
        return server;
	}
	
	
	public abstract ServerParameterTabs createBinder();
	
	/**
	 * When mRowId is -1 the row is inserted and its new id kept. An insert that returns -1 leaves
	 * mRowId at -1, so the next save tries to insert again. Otherwise the existing row with this
	 * _id is updated.
	 */
	public final void save(DatabaseHelper.DatabaseWrapper wrapper)
	{
		if (-1 == mRowId)
		{
			mRowId = wrapper.insert("servers", toContentValues()); 
			if (-1 == mRowId)
				return;
			
		} else {
			wrapper.update("servers", toContentValues(), "_id=" + mRowId);
		}
		
	}
	
	/**
	 * Maps fields to column names, writing booleans as 1 or 0. The row id, host, port, gateway,
	 * type, protocol type, EzConnect and networkSpeedOption columns are not written here.
	 * mDisableFullWindowDrag goes to fullWindowDrag and mDisableDesktopSharing to
	 * disableDesktopShare, the names fromCursor reads back at indexes 14 and 39.
	 */
	protected ContentValues toContentValues()
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("description", mDescription); 
	    contentValues.put("userName", mUserName); 
	    contentValues.put("password", mPassword); 
	    contentValues.put("domain", mDomain); 
	    contentValues.put("colorDepth", mColorDepth);
	    contentValues.put("soundOption", mSoundOption);
	    contentValues.put("connectToConsole", mConnectToConsole ? 1 : 0); 
	    contentValues.put("networkConnectionType", mNetworkConnectionType); 
	    contentValues.put("enableCompression", mEnableCompression ? 1 : 0);
	    contentValues.put("disableCursorShadow", mDisableCursorShadow ? 1 : 0); 
	    contentValues.put("disableCursorBlinking", mDisableCursorBlinking ? 1 : 0);
	    contentValues.put("fullWindowDrag", mDisableFullWindowDrag ? 1 : 0);
	    contentValues.put("disableMenuAnimations", mDisableMenuAnimations ? 1 : 0);
	    contentValues.put("disableTheming", mDisableTheming ? 1 : 0);
	    contentValues.put("disableWallpaper", mDisableWallpaper ? 1 : 0);
	    contentValues.put("enableDiskRedirection", mEnableDiskRedirection ? 1 : 0);
	    contentValues.put("enableClipboardRedirection", mEnableClipboardRedirection ? 1 : 0);
	    contentValues.put("securityLayerOption", mSecurityLayerOption);
	    contentValues.put("screenWidth", mScreenWidth);
	    contentValues.put("screenHeight", mScreenHeight);
	    contentValues.put("alternateShell", mAlternateShell);
	    contentValues.put("workingDir", mWorkingDir);
	    contentValues.put("inputLocale", mInputLocale);
	    contentValues.put("switchLeftRightMouseButtons", mSwitchLeftRightMouseButtons ? 1 : 0); 
	    contentValues.put("disableFontSmoothing", mDisableFontSmoothing ? 1 : 0);
	    contentValues.put("useRail", mUseRail ? 1 : 0);
	    contentValues.put("railApplicationName", mRailApplicationName);
	    contentValues.put("railWorkingDir", mRailWorkingDir);
	    contentValues.put("railArguments", mRailArguments);
	    contentValues.put("enableMicrophoneRedirection", mEnableMicrophoneRedirection ? 1 : 0);
	    contentValues.put("disableDesktopShare", mDisableDesktopSharing ? 1 : 0);
	    contentValues.put("disableRemoteFx", mDisableRemoteFx ? 1 : 0);
		
	    return contentValues;
	}
	
	/**
	 * compareTo takes any Server, while compareToDirect and compareToEzConnect take a DirectServer
	 * or an EzConnectServer as the other side.
	 */
	abstract public SessionParameters createSessionParameters(Gateway gateway, boolean useServerCredentialsForGateway);
	abstract public void launch(Activity activity, SQLiteDatabase db);
	abstract public void describe(ViewHolder viewHolder);
	abstract public Server duplicate();
	abstract public String getDisplayAddress();
	abstract protected int compareToDirect(DirectServer server);
	abstract protected int compareToEzConnect(EzConnectServer server);
	abstract public int compareTo(Server server);

	/**
	 * Copies through duplicate rather than Object.clone, so the copy is whatever the subclass's
	 * duplicate builds.
	 */
	@Override
	public Object clone()
	{
		return duplicate();
	}

	
	/**
	 * Holds the title, subtitle and icon views of one list row; describe is handed one to fill in.
	 */
	public static final class ViewHolder	{
	    public TextView titleView;
	    public TextView subtitleView;
	    public ImageView iconView;
	}

	
}
