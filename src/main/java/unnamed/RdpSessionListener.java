/*
 * Receives remote-assistance events and forwards each one to the UI by posting a matching Runnable
 * on the session view's handler. That work then runs on the handler's thread, and the event call
 * returns at once. Each task is given this listener and reaches the activity through it. A static
 * lookup also turns numeric RPC status codes into message text.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

public final class RdpSessionListener implements RemoteAssistanceChannel.RemoteAssistanceListener {

	/**
	 * Package-private so the posted tasks can read it. If it is null, every event method throws a
	 * NullPointerException when it reaches sessionView.
	 */
	SessionActivity activity;

	/**
	 * Leaves activity null, so activity must be set before any event arrives.
	 */
	public RdpSessionListener() {
	}

	/**
	 * Stores the activity whose session view handler receives every posted task.
	 */
	public RdpSessionListener(SessionActivity activity) {
		this.activity = activity;
	}

	/**
	 * A connect event (the novice took control back) posts ActivityStopTask, which calls
	 * SessionActivity.disableShareControl with this listener's activity.
	 */
	@Override
	public final void onConnect() {
		SessionActivity activity = this.activity;
		Runnable task = new ActivityStopTask(this);
		activity.sessionView.handler.post(task);
	}

	@Override
	public final void onLogin() {
		// Only queues LoginTask; nothing login-related happens before the handler runs it.
		SessionActivity activity = this.activity;
		Runnable task = new LoginTask(this);
		activity.sessionView.handler.post(task);
	}

	@Override
	public final void onDisconnect() {
		// Queues DisconnectTask; tasks posted earlier on the same handler run before it.
		SessionActivity activity = this.activity;
		Runnable task = new DisconnectTask(this);
		activity.sessionView.handler.post(task);
	}

	@Override
	public final void onError() {
		// Queues ErrorTask without passing any error detail, since onError receives none.
		SessionActivity activity = this.activity;
		Runnable task = new ErrorTask(this);
		activity.sessionView.handler.post(task);
	}

	@Override
	public final void onSessionStart() {
		// The session-start event is handled by SessionUpdateRunnable.
		SessionActivity activity = this.activity;
		Runnable task = new SessionUpdateRunnable(this);
		activity.sessionView.handler.post(task);
	}

	@Override
	public final void onSessionEnd() {
		// Queues SessionEndTask on the same handler as the other events.
		SessionActivity activity = this.activity;
		Runnable task = new SessionEndTask(this);
		activity.sessionView.handler.post(task);
	}


	/**
	 * Returns fixed text for each listed code and null for any other code, so callers must handle
	 * null. The cases are matched exactly, with no ranges.
	 */
	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
		// The first block runs from 1700 to 1929 with gaps. Codes such as 1731, 1738, 1776, 1784
		// to 1790 and 1900 to 1912 are not listed, so they return null.
		case 1700:
			return "RPC_S_INVALID_STRING_BINDING";
		case 1701:
			return "The binding handle is not the correct type.";
		case 1702:
			return "The binding handle is invalid.";
		case 1703:
			return "The RPC protocol sequence is not supported.";
		case 1704:
			return "The RPC protocol sequence is invalid.";
		case 1705:
			return "The string universal unique identifier (UUID) is invalid.";
		case 1706:
			return "The endpoint format is invalid.";
		case 1707:
			return "The network address is invalid.";
		case 1708:
			return "No endpoint was found.";
		case 1709:
			return "The timeout value is invalid.";
		case 1710:
			return "The object universal unique identifier (UUID) was not found.";
		case 1711:
			return "The object universal unique identifier (UUID) has already been registered.";
		case 1712:
			return "The type universal unique identifier (UUID) has already been registered.";
		case 1713:
			return "The RPC server is already listening.";
		case 1714:
			return "No protocol sequences have been registered.";
		case 1715:
			return "The RPC server is not listening.";
		case 1716:
			return "The manager type is unknown.";
		case 1717:
			return "The interface is unknown.";
		case 1718:
			return "There are no bindings.";
		case 1719:
			return "There are no protocol sequences.";
		case 1720:
			return "The endpoint cannot be created.";
		case 1721:
			return "Not enough resources are available to complete this operation.";
		case 1722:
			return "The RPC server is unavailable.";
		case 1723:
			return "The RPC server is too busy to complete this operation.";
		case 1724:
			return "The network options are invalid.";
		case 1725:
			return "There are no remote procedure calls active on this thread.";
		case 1726:
			return "The remote procedure call failed.";
		case 1727:
			return "The remote procedure call failed and did not execute.";
		case 1728:
			return "A remote procedure call (RPC) protocol error occurred.";
		case 1729:
			return "Access to the HTTP proxy is denied.";
		case 1730:
			return "The transfer syntax is not supported by the RPC server.";
		// 1731 has no case and returns null.
		case 1732:
			return "The universal unique identifier (UUID) type is not supported.";
		case 1733:
			return "The tag is invalid.";
		case 1734:
			return "The array bounds are invalid.";
		case 1735:
			return "The binding does not contain an entry name.";
		case 1736:
			return "The name syntax is invalid.";
		case 1737:
			return "The name syntax is not supported.";
		// 1738 has no case and returns null.
		case 1739:
			return "No network address is available to use to construct a universal unique identifier (UUID).";
		case 1740:
			return "The endpoint is a duplicate.";
		case 1741:
			return "The authentication type is unknown.";
		case 1742:
			return "The maximum number of calls is too small.";
		case 1743:
			return "The string is too long.";
		case 1744:
			return "The RPC protocol sequence was not found.";
		case 1745:
			return "The procedure number is out of range.";
		case 1746:
			return "The binding does not contain any authentication information.";
		case 1747:
			return "The authentication service is unknown.";
		case 1748:
			return "The authentication level is unknown.";
		case 1749:
			return "The security context is invalid.";
		case 1750:
			return "The authorization service is unknown.";
		case 1751:
			return "The entry is invalid.";
		case 1752:
			return "The server endpoint cannot perform the operation.";
		case 1753:
			return "There are no more endpoints available from the endpoint mapper.";
		case 1754:
			return "No interfaces have been exported.";
		case 1755:
			return "The entry name is incomplete.";
		case 1756:
			return "The version option is invalid.";
		case 1757:
			return "There are no more members.";
		case 1758:
			return "There is nothing to unexport.";
		case 1759:
			return "The interface was not found.";
		case 1760:
			return "The entry already exists.";
		case 1761:
			return "The entry is not found.";
		case 1762:
			return "The name service is unavailable.";
		case 1763:
			return "The network address family is invalid.";
		case 1764:
			return "The requested operation is not supported.";
		case 1765:
			return "No security context is available to allow impersonation.";
		case 1766:
			return "An internal error occurred in a remote procedure call (RPC).";
		case 1767:
			return "The RPC server attempted an integer division by zero.";
		case 1768:
			return "An addressing error occurred in the RPC server.";
		case 1769:
			return "A floating-point operation at the RPC server caused a division by zero.";
		case 1770:
			return "A floating-point underflow occurred at the RPC server.";
		case 1771:
			return "A floating-point overflow occurred at the RPC server.";
		case 1772:
			return "The list of RPC servers available for the binding of auto handles has been exhausted.";
		case 1773:
			return "Unable to open the character translation table file.";
		case 1774:
			return "The file containing the character translation table has fewer than 512 bytes.";
		case 1775:
			return "A null context handle was passed from the client to the host during a remote procedure call.";
		// 1776 has no case and returns null.
		case 1777:
			return "The context handle changed during a remote procedure call.";
		case 1778:
			return "The binding handles passed to a remote procedure call do not match.";
		case 1779:
			return "The stub is unable to get the remote procedure call handle.";
		case 1780:
			return "A null reference pointer was passed to the stub.";
		case 1781:
			return "The enumeration value is out of range.";
		case 1782:
			return "The byte count is too small.";
		case 1783:
			return "The stub received bad data.";
		// Codes 1784 to 1790 and 1792 to 1805 have no case; 1791 is followed directly by 1806.
		case 1791:
			return "A remote procedure call is already in progress for this thread.";
		case 1806:
			return "There are no more bindings.";
		case 1817:
			return "No interfaces have been registered.";
		case 1818:
			return "The remote procedure call was cancelled.";
		case 1819:
			return "The binding handle does not contain all required information.";
		case 1820:
			return "A communications failure occurred during a remote procedure call.";
		case 1821:
			return "The requested authentication level is not supported.";
		case 1822:
			return "No principal name registered.";
		case 1823:
			return "The error specified is not a valid Windows RPC error code.";
		case 1824:
			return "A UUID that is valid only on this computer has been allocated.";
		case 1825:
			return "A security package specific error occurred.";
		case 1826:
			return "Thread is not canceled.";
		case 1827:
			return "Invalid operation on the encoding/decoding handle.";
		case 1828:
			return "Incompatible version of the serializing package.";
		case 1829:
			return "Incompatible version of the RPC stub.";
		case 1830:
			return "The RPC pipe object is invalid or corrupted.";
		case 1831:
			return "An invalid operation was attempted on an RPC pipe object.";
		case 1832:
			return "Unsupported RPC pipe version.";
		// The listed codes jump from 1832 to 1898.
		case 1898:
			return "The group member was not found.";
		case 1899:
			return "The endpoint mapper database entry could not be created.";
		case 1900:
			return "The object universal unique identifier (UUID) is the nil UUID.";
		case 1913:
			return "Some data remains to be sent in the request buffer.";
		case 1914:
			return "Invalid asynchronous remote procedure call handle.";
		// 1915 returns the same text as 1914.
		case 1915:
			return "Invalid asynchronous remote procedure call handle.";
		case 1916:
			return "The RPC pipe object has already been closed.";
		case 1917:
			return "The RPC call completed before all pipes were processed.";
		case 1918:
			return "No more data is available from the RPC pipe.";
		case 1922:
			return "The entry is not of the expected type.";
		case 1923:
			return "Not all object UUIDs could be exported to the specified entry.";
		case 1924:
			return "Interface could not be exported to the specified entry.";
		case 1925:
			return "The specified profile entry could not be added.";
		case 1926:
			return "The specified profile element could not be added.";
		case 1927:
			return "The specified profile element could not be removed.";
		case 1928:
			return "The group element could not be added.";
		case 1929:
			return "The group element could not be removed.";
		// The larger codes start here. Many of them return lower-case symbolic names rather than
		// sentences, so the text may not suit direct display.
		case 469762049:
			return "nca_s_fault_int_div_by_zero";
		case 469762050:
			return "nca_s_fault_addr_error";
		case 469762051:
			return "nca_s_fault_fp_div_zero";
		case 469762052:
			return "nca_s_fault_fp_underflow";
		case 469762053:
			return "nca_s_fault_fp_overflow";
		case 469762054:
			return "nca_s_fault_invalid_tag";
		case 469762055:
			return "nca_s_fault_invalid_bound";
		case 469762056:
			return "The server does not support the RPC protocol.";
		case 469762057:
			return "The request is being rejected for unspecified reasons.";
		case 469762058:
			return "The server has no state corresponding to the activity identifier in the message.";
		case 469762059:
			return "The Conversation Manager callback failed.";
		case 469762060:
			return "The server manager routine has not been entered and executed.";
		case 469762061:
			return "nca_s_fault_cancel";
		// This code returns an empty string, not null, so a caller that tests only for null would
		// show blank text.
		case 469762062:
			return "";
		case 469762063:
			return "nca_s_fault_fp_error";
		case 469762064:
			return "nca_s_fault_int_overflow";
		// Codes 469762065 to 469762067 and 469762078 have no case and return null.
		case 469762068:
			return "nca_s_fault_pipe_empty";
		case 469762069:
			return "nca_s_fault_pipe_closed";
		case 469762070:
			return "nca_s_fault_pipe_order";
		case 469762071:
			return "nca_s_fault_pipe_discipline";
		case 469762072:
			return "nca_s_fault_pipe_comm_error";
		case 469762073:
			return "nca_s_fault_pipe_memory";
		case 469762074:
			return "nca_s_fault_context_mismatch";
		case 469762075:
			return "nca_s_fault_remote_no_memory";
		case 469762076:
			return "Invalid presentation context ID.";
		case 469762077:
			return "The server did not support the requested authentication level.";
		case 469762079:
			return "Invalid checksum.";
		case 469762080:
			return "Invalid CRC.";
		case 469762081:
			return "ncs_s_fault_user_defined";
		case 469762082:
			return "nca_s_fault_tx_open_failed";
		case 469762083:
			return "nca_s_fault_codeset_conv_error";
		case 469762084:
			return "nca_s_fault_object_not_found";
		case 469762085:
			return "nca_s_fault_no_client_stub";
		// The second large group is sparse; only the eight codes listed here return text.
		case 469827586:
			return "The operation number passed in the request PDU is greater than or equal to the number of operations in the interface.";
		case 469827587:
			return "The server does not export the requested interface.";
		case 469827590:
			return "The server boot time passed in the request PDU does not match the actual server boot time.";
		case 469827593:
			return "A restarted server called back a client.";
		case 469827595:
			return "The RPC client or server protocol has been violated.";
		case 469827603:
			return "The output parameters of the operation exceed their declared maximum size.";
		case 469827604:
			return "The server is too busy to handle the call.";
		case 469827607:
			return "The server does not implement the requested operation for the type of the requested object.";
		// Every unlisted code, including negative numbers and zero, ends up here.
		default:
			return null;
		}
	}
}
