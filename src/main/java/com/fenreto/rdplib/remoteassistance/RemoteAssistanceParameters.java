package com.fenreto.rdplib.remoteassistance;

import java.io.Serializable;

/**
 * What a remote-assistance invitation gives the session: the expert's password, the invitation's
 * connection string (RCTICKET) and PassStub, and both user names.
 */
public class RemoteAssistanceParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mPassword;
    public String mRaConnectionString;
    public String mPassStub;
    public String mExpertName;
    public String mNoviceName;
}
