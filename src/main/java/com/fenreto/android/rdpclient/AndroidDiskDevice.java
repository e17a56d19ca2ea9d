/*
 * Makes a DiskDevice whose file objects are AndroidRdpDiskFile instances bound to the device path
 * kept in mPath.
 */
package com.fenreto.android.rdpclient;

import com.fenreto.rdplib.filesystem.DiskDevice;
import com.fenreto.rdplib.filesystem.RdpFile;

public class AndroidDiskDevice extends DiskDevice {
    
    public AndroidDiskDevice(String path, String name) {
        super(path, name);
    }
    
    @Override
    protected RdpFile createFileObject() {
        return new AndroidRdpDiskFile(mPath);
    }

}
