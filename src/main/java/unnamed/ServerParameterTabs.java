/*
 * Fills the general and advanced parameter lists inherited from ParameterTabs, choosing the set by
 * which of four server types the constructor receives. Every parameter is built around the same
 * server instance, and the order of the add calls sets the order of entries in each list. The
 * direct variants add DirectServerParameter, which the simple-connect variants leave out. The RDP
 * variants get far more settings than the VNC ones.
 */
package unnamed;

import com.fenreto.android.rdpclient.RdpDirectServer;
import com.fenreto.android.rdpclient.RdpSimpleConnectServer;
import com.fenreto.android.rdpclient.VncDirectServer;
import com.fenreto.android.rdpclient.VncSimpleConnectServer;

public final class ServerParameterTabs extends ParameterTabs
{
	/**
	 * Fullest set: ten general and ten advanced entries, including the gateway entry found in no
	 * other constructor.
	 */
	public ServerParameterTabs(RdpDirectServer server)
	{
		super();
		
		generalTabParms.add(new DirectServerParameter(server));
		generalTabParms.add(new UserNameParameter(server));
		generalTabParms.add(new DescriptionParameter(server));
		generalTabParms.add(new PasswordParameter(server));
		generalTabParms.add(new DomainParameter(server));
		generalTabParms.add(new ScreenResolutionParameter(server));
		generalTabParms.add(new ColorDepthOptionProvider(server));
		generalTabParms.add(new ConsoleModeParameter(server));
		generalTabParms.add(new KeyboardLayoutParameter(server));

		advancedTabParms.add(new SecurityLayerParameter(server));
		advancedTabParms.add(new SoundParameter(server));
		advancedTabParms.add(new DiskRedirectionParameter(server));
		advancedTabParms.add(new ClipboardRedirectionParameter(server));
		advancedTabParms.add(new MicrophoneRedirectionParameter(server));
		advancedTabParms.add(new ConnectionOptionsParameter(server));
		// Only the direct RDP server gets this entry; the simple-connect RDP list goes straight
		// from connection options to RAIL.
		advancedTabParms.add(new GatewaySpinnerParameter(server));
		advancedTabParms.add(new RailParameter(server));
		advancedTabParms.add(new SwitchMouseButtonsParameter(server));
		advancedTabParms.add(new DisableRemoteFxParameter(server));
	}
	
	/**
	 * Same lists as the direct RDP constructor minus DirectServerParameter and
	 * GatewaySpinnerParameter.
	 */
	public ServerParameterTabs(RdpSimpleConnectServer server)
	{
		super();
		
		generalTabParms.add(new UserNameParameter(server));
		generalTabParms.add(new DescriptionParameter(server));
		generalTabParms.add(new PasswordParameter(server));
		generalTabParms.add(new DomainParameter(server));
		generalTabParms.add(new ScreenResolutionParameter(server));
		generalTabParms.add(new ColorDepthOptionProvider(server));
		generalTabParms.add(new ConsoleModeParameter(server));
		generalTabParms.add(new KeyboardLayoutParameter(server));

		advancedTabParms.add(new SecurityLayerParameter(server));
		advancedTabParms.add(new SoundParameter(server));
		advancedTabParms.add(new DiskRedirectionParameter(server));
		advancedTabParms.add(new ClipboardRedirectionParameter(server));
		advancedTabParms.add(new MicrophoneRedirectionParameter(server));
		advancedTabParms.add(new ConnectionOptionsParameter(server));
		advancedTabParms.add(new RailParameter(server));
		advancedTabParms.add(new SwitchMouseButtonsParameter(server));
		advancedTabParms.add(new DisableRemoteFxParameter(server));
	}
	
	/**
	 * VNC servers use ColorDepthOptions rather than the ColorDepthOptionProvider built for RDP
	 * servers.
	 */
	public ServerParameterTabs(VncDirectServer server)
	{
		super();
		
		generalTabParms.add(new DirectServerParameter(server));
		generalTabParms.add(new DescriptionParameter(server));
		generalTabParms.add(new PasswordParameter(server));
		generalTabParms.add(new ColorDepthOptions(server));

		advancedTabParms.add(new SwitchMouseButtonsParameter(server));
	}

	/**
	 * Adds nothing to the advanced list; the mouse-button switch goes into the general list
	 * instead.
	 */
	public ServerParameterTabs(VncSimpleConnectServer server)
	{
		super();
		
		generalTabParms.add(new DescriptionParameter(server));
		generalTabParms.add(new PasswordParameter(server));
		generalTabParms.add(new ColorDepthOptions(server));
		generalTabParms.add(new SwitchMouseButtonsParameter(server));
	}
}
