/*
 * Builds the client protocol stack and runs it on a background thread. The constructor creates the
 * TPKT, X.224, MCS, security, fast-path, RDP and licensing layers and links each to its
 * neighbours. The GUI then supplies a drawing engine and a local desktop size. A protocol thread
 * then resets the layers and receives until an exception ends it. Failures are reported by
 * runnables posted to the GUI thread, which clear the connected and running flags; input events
 * reach the RDP layer only while connected.
 */
package com.fenreto.rdplib;

import com.fenreto.rdplib.filesystem.Device;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;
import com.fenreto.rdplib.licensing.LicenseLayer;
import com.fenreto.rdplib.licensing.LicenseManagerInterface;
import com.fenreto.rdplib.mcs.McsLayer;
import com.fenreto.rdplib.security.SecurityLayer;
import com.fenreto.rdplib.sound.SoundParameters;
import com.fenreto.rdplib.sound.SoundVirtualChannel;
import com.fenreto.rdplib.tpkt.TpktLayerInterface;
import com.fenreto.rdplib.x224.X224Layer;

import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.security.cert.CertificateException;

public class RdpClientEngine {

	private DrawingEngineInterface mDrawingEngine = null;
	public Thread mProtocolThread = null;
	/**
	 * Set on the caller's thread when a protocol thread starts, and cleared by
	 * interruptProtocolThread or by a runnable on the GUI thread. A cleared flag stops those
	 * runnables from showing a dialog.
	 */
	private boolean mProtocolThreadIsRunning = false;
	/**
	 * True from onConnected until a stopping runnable runs; every send method checks it.
	 */
	private boolean mConnected = false;
	private final GuiProviderInterface mGuiProviderInterface;
	private final TpktLayerInterface mTpktLayer;
	private final X224Layer mX224Layer;
	private final McsLayer mMcsLayer;
	private final SecurityLayer mSecurityLayer;
	private final FastPathLayer mFastPathLayer;
	private final RdpLayer mRdpLayer;
	private final SoundVirtualChannel mSoundVirtualChannel;
	private final LicenseLayer mLicenseLayer;

	public RdpClientEngine(GuiProviderInterface guiProviderInterface, TransportLayer transportLayer, TpktLayerInterface tpktLayerInterface, String clientHostName, String domain, String username, String password, 
			int preferredBitsPerPixel, int preferedRemoteDesktopWidth, int preferredRemoteDesktopHeight,
			LicenseManagerInterface licenseManager, int platformId, byte[] hardwareId, boolean enable_compression, int inputLocaleIdentifier, int keyboardType, int keyboardSubType, int keyboardNumberOfFuntionKeys, ServerAutoReconnectPacket serverAutoReconnectPacket, 
			boolean playAudioInRemoteConsole, boolean connectToConsole, boolean disableCursorShadow, boolean disableCursorBlinking, boolean disableFullWindowDrag,		
			boolean disableMenuAnimations, boolean disableTheming, boolean disableWallpaper, boolean enableClipboardRedirection, boolean mouseHasAWheel,
			SoundParameters soundParameters, Device[] filesystemDevices) throws GeneralSecurityException {

		mGuiProviderInterface = guiProviderInterface;
		mTpktLayer = tpktLayerInterface;
		mX224Layer = new X224Layer(mTpktLayer);
		// Each layer is built on the one below and then handed back to it with a setter, so
		// neighbouring layers can reach each other in both directions.
		mTpktLayer.SetX224Layer(mX224Layer);
		mMcsLayer = new McsLayer(mX224Layer, inputLocaleIdentifier, keyboardType, keyboardSubType, keyboardNumberOfFuntionKeys, connectToConsole);
		// A single compression engine, or null when compression is off, is shared by the
		// fast-path, RDP and virtual-channel objects.
		NativeCompressionEngine compressionEngine = null;
		if (enable_compression)
			compressionEngine = new NativeCompressionEngine();
		mX224Layer.SetMcsLayer(mMcsLayer);
		mSecurityLayer = new SecurityLayer(mMcsLayer);
		mFastPathLayer = new FastPathLayer(mSecurityLayer, compressionEngine);
		mTpktLayer.setFastPathLayer(mFastPathLayer);
		mMcsLayer.SetSecurityLayer(mSecurityLayer);		
		mRdpLayer = new RdpLayer(this, mSecurityLayer, compressionEngine, inputLocaleIdentifier, serverAutoReconnectPacket, playAudioInRemoteConsole, 
				connectToConsole, disableCursorShadow, disableCursorBlinking, disableFullWindowDrag,		
				disableMenuAnimations, disableTheming, disableWallpaper, mouseHasAWheel);
		mSecurityLayer.mRdpLayer = mRdpLayer;
        mFastPathLayer.setRdpLayer(mRdpLayer);        
		ArrayList<StaticVirtualChannel> virtualChannels = new ArrayList<StaticVirtualChannel>(); 
		FileSystemVirtualChannel fileSystemVirtualChannel = null;
		if (filesystemDevices != null) {
			fileSystemVirtualChannel = new FileSystemVirtualChannel(mRdpLayer, compressionEngine, filesystemDevices);				
			virtualChannels.add(fileSystemVirtualChannel);
		}
		
		// Requesting sound also adds a file-system channel, with no devices if none were given, so
		// a sound channel never appears in the list without one ahead of it.
		if ( soundParameters != null) {
			if ( fileSystemVirtualChannel == null) {
				fileSystemVirtualChannel = new FileSystemVirtualChannel(mRdpLayer, compressionEngine);
				virtualChannels.add(fileSystemVirtualChannel);				
			}
			mSoundVirtualChannel = new SoundVirtualChannel(mRdpLayer, compressionEngine, soundParameters);							
			virtualChannels.add(mSoundVirtualChannel);
		}
		else {
			mSoundVirtualChannel = null;
		}
		
		// The MCS and RDP layers share this same array, ordered file system first, then sound.
		mMcsLayer.mStaticVirtualChannels = virtualChannels.toArray(new StaticVirtualChannel[0]);
		mRdpLayer.mStaticVirtualChannels = mMcsLayer.mStaticVirtualChannels;
		mMcsLayer.mServerBitsPerPyxel = preferredBitsPerPixel;
		mMcsLayer.mHostname = clientHostName;
		
		mLicenseLayer = new LicenseLayer(mSecurityLayer, licenseManager, platformId, hardwareId);
		mLicenseLayer.mUsername = username;
		mLicenseLayer.mHostname = mMcsLayer.mHostname;
		mSecurityLayer.setLicenseLayer(mLicenseLayer);
		
		mRdpLayer.mDomain = domain;
		mRdpLayer.mUsername = username;
		mRdpLayer.mPassword = password;
		// A size of zero or less leaves the MCS value unchanged, so onNewLocalDesktopSize can
		// supply the local size later.
		if (preferedRemoteDesktopWidth > 0)
			mMcsLayer.mDesktopWidth = preferedRemoteDesktopWidth;
		if (preferredRemoteDesktopHeight > 0)
			mMcsLayer.mDesktopHeight = preferredRemoteDesktopHeight;		
	}

	/**
	 * setDrawingEngine must be called first, because mDrawingEngine starts null. The local size
	 * becomes the remote desktop size only while either dimension is still 0. A positive preferred
	 * size from the constructor therefore wins, and later calls only update the drawing engine.
	 */
	public void onNewLocalDesktopSize(int width, int height) {
		mDrawingEngine.setPhysicalLocalDesktopSize(width, height);
		if (mMcsLayer.mDesktopWidth == 0 || mMcsLayer.mDesktopHeight == 0) {
			mMcsLayer.mDesktopWidth = width;
			mMcsLayer.mDesktopHeight = height;			
			startProtocolThreadIfPossible();
		}
	}

	public void startProtocolThreadIfPossible() {
		// Does nothing unless both dimensions are positive and no thread is marked running, so
		// repeated size callbacks start at most one thread.
		if (!mProtocolThreadIsRunning && mMcsLayer.mDesktopWidth > 0 && mMcsLayer.mDesktopHeight > 0) {
			mGuiProviderInterface.showConnectionProgressDialog();
			startProtocolThread();
		}
	}
	
	private void startProtocolThread() {
		// Joins any earlier thread first, so two threads never drive the layers at once. The
		// running flag is set only after start() returns.
		if (mProtocolThread != null)
			waitThreadIsStopped();
		mProtocolThread = new ProtocolThread();
		mProtocolThread.start();
		mProtocolThreadIsRunning = true;
	}

	/**
	 * Fails if no thread was ever started. Clearing the flag here makes the thread's stopping
	 * runnable find it false, so a stop the caller requested shows no dialog.
	 */
	public void interruptProtocolThread() {
		mProtocolThread.interrupt();
		mProtocolThreadIsRunning = false;
	}

	public void waitThreadIsStopped() {
		boolean retry;
		if (mProtocolThread != null) {
			retry = true;
			// Retries join after each InterruptedException, so it returns only once the thread has
			// ended. The caller's interrupt is consumed rather than kept.
			while (retry) {
				try {
					mProtocolThread.join();
					retry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ProtocolThread extends Thread {

		public void run() {
			try {
				// Resetting layer state before initialize lets a restarted thread begin a fresh
				// session.
				mX224Layer.reset();
				mMcsLayer.reset();
				mSecurityLayer.reset();
				mLicenseLayer.reset();
				mRdpLayer.reset();
				mTpktLayer.initialize();

				// The receive loop has no exit and ends only through an exception.
				while (true) {
					mTpktLayer.receive(); 
				}
			} catch (InterruptedException e) {
				// An interrupt alone stops quietly. A dialog is posted only if the TPKT layer
				// holds an exception from its sending side.
				Exception sendingThreadException = mTpktLayer.retrieveException();
				if (sendingThreadException != null)
					postToMainThread(new ProtocolThreadIsStoppingRunnable(sendingThreadException.getMessage()));
				e.printStackTrace(System.out);
			} catch (ClosedByInterruptException e) {
				Exception sendingThreadException = mTpktLayer.retrieveException();
				if (sendingThreadException != null)
					postToMainThread(new ProtocolThreadIsStoppingRunnable(sendingThreadException.getMessage()));
				e.printStackTrace(System.out);
			} catch (RdplibException e) {
				postToMainThread(new ProtocolThreadIsStoppingRunnable(e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				postToMainThread(new ProtocolThreadIsStoppingRunnable(e.getMessage()));
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				postToMainThread(new ProtocolThreadIsStoppingRunnable(e.getMessage()));
				e.printStackTrace();
			} catch(CertificateException e) {
				postToMainThread(new ProtocolThreadIsStoppingRunnable(e.getMessage()));
				e.printStackTrace();
			} catch(RuntimeException e) {
				// toString is used here so the exception class is shown even when the message is
				// null.
				postToMainThread(new ProtocolThreadIsStoppingRunnable(e.toString()));
				e.printStackTrace();
			} catch(OutOfMemoryError e) {
				// Posts its own runnable, which shows the out-of-memory dialog instead of the
				// connection-closed one.
				postToMainThread(new Runnable() {									
					@Override
					public void run() {
						mConnected = false;
						if (mProtocolThreadIsRunning) {
							mProtocolThreadIsRunning = false;
							mGuiProviderInterface.showOutOfMemoryErrorDialog();
						}						
					}
				});
				e.printStackTrace();
			}
			// Reached after every caught exception, to stop sound and release the transport.
			if (mSoundVirtualChannel != null)
				mSoundVirtualChannel.stop();
			mTpktLayer.uninitialize();
		}
	}

	public class ProtocolThreadIsStoppingRunnable implements Runnable {
		String mMessage = null;
		
		public ProtocolThreadIsStoppingRunnable(String message) {
			mMessage = message;
		}
		
		@Override
		public void run() {
			mConnected = false;
			if (mProtocolThreadIsRunning) {
				mProtocolThreadIsRunning = false;
				mGuiProviderInterface.showConnectionClosedDialog(mMessage);
			}
		}

	}

	public class OutOfMemoryErrorRunnable implements Runnable {		
		public OutOfMemoryErrorRunnable() {			
		}
		
		@Override
		public void run() {
			mConnected = false;
			if (mProtocolThreadIsRunning) {
				mProtocolThreadIsRunning = false;
				mGuiProviderInterface.showConnectionClosedDialog("");
			}
		}

	}
	
	/**
	 * Enables the send methods below and informs the GUI.
	 */
	void onConnected() {
		mConnected = true;
		mGuiProviderInterface.onConnected();
	}

	void postToMainThread(Runnable runnable) {
		mGuiProviderInterface.postToGuiThread(runnable);
	}

	/**
	 * Events arriving before connection, or after a stopping runnable has run, are dropped without
	 * error.
	 */
	public void sendLeftMouseButtonState(boolean down) throws IOException, RdplibException, InterruptedException {
		if (mConnected)
			mRdpLayer.sendLeftMouseButtonState(down);
	}

	public void sendRightMouseButtonState(boolean down) throws IOException, RdplibException, InterruptedException {
		if (mConnected)
			mRdpLayer.sendRightMouseButtonState(down);		
	}
	
	public void sendMouseWheelRotation(int rotation) throws IOException, RdplibException, InterruptedException {
		if (mConnected)
			mRdpLayer.sendMouseWheelRotation(rotation);
	}
	
	void sendScanCode(int scanCode, int flags) throws IOException, RdplibException, InterruptedException {
		if (mConnected)
			mRdpLayer.sendScanCode(scanCode, flags);		
	}
	
	void sendUnicode(int unicodeCode) throws IOException, RdplibException, InterruptedException {
		if (mConnected)
			mRdpLayer.sendUnicode(unicodeCode);		
	}
	
	public void sendPointerPositionUpdate(RdpPoint position) throws IOException, RdplibException, InterruptedException {
		if (mConnected)
			mRdpLayer.sendPointerPosition(position);		
	}

	/**
	 * The position is not forwarded; only the drawing engine is notified.
	 */
	public void onPointerPositionChanged(RdpPoint position) throws IOException, RdplibException, InterruptedException {
		mDrawingEngine.onPointerPositionChanged();
	}

	boolean isUnicodeKeyboardSupported() {
		return mRdpLayer.mUnicodeKeyboardEventsSupported; 
	}
	
	public void setPointer(PointerInterface pointer) {
		mRdpLayer.mPointer = pointer;
	}
	
	public void setDrawingEngine(DrawingEngineInterface drawingEngine) {
		mDrawingEngine = drawingEngine;
		mRdpLayer.setDrawingEngine(mDrawingEngine);
	}

	public RdpLayer getRdpLayer() {
		return mRdpLayer;
	}

	public ServerAutoReconnectPacket getServerAutoReconnectPacket() {
		return mRdpLayer.mServerAutoReconnectPacket;
	}

}
