/*
 * Answers the disk redirection's volume size queries for a local directory by reading the file
 * system under mFile with StatFs, building a fresh answer on every call. Both results count space
 * in the file system's own blocks, each described as a fixed 512-byte sector size times a
 * per-block sector count.
 */
package com.fenreto.android.rdpclient;

import android.os.StatFs;

import com.fenreto.rdplib.filesystem.FileFsFullSizeInformation;
import com.fenreto.rdplib.filesystem.FileFsSizeInformation;
import com.fenreto.rdplib.filesystem.RdpDiskFile;

public class AndroidRdpDiskFile extends RdpDiskFile {
	private static final int SECTOR_SIZE = 512;
	
	public AndroidRdpDiskFile(String pathToRoot) {
		super(pathToRoot);
	}

	@Override
	protected FileFsSizeInformation getFileFsSizeInformation() {
		final FileFsSizeInformation fileFsSizeInformation = new FileFsSizeInformation();
        final StatFs statFs = new StatFs(mFile.getPath());
        fileFsSizeInformation.mTotalAllocationUnits = statFs.getBlockCount();
        fileFsSizeInformation.mActualAvailableAllocationUnits = statFs.getAvailableBlocks();
        // Integer division: a 4096-byte block gives 8 sectors per unit, and a block smaller than
        // 512 bytes would give 0.
        fileFsSizeInformation.mSectorsPerAllocationUnit = statFs.getBlockSize() / SECTOR_SIZE;
        fileFsSizeInformation.mBytesPerSector = SECTOR_SIZE;
        return fileFsSizeInformation;
	}

	@Override
	protected FileFsFullSizeInformation getFileFsFullSizeInformation() {
		final FileFsFullSizeInformation fileFsFullSizeInformation = new FileFsFullSizeInformation();
        final StatFs statFs = new StatFs(mFile.getPath());
        fileFsFullSizeInformation.mTotalAllocationUnits = statFs.getBlockCount();
        fileFsFullSizeInformation.mActualAvailableAllocationUnits = statFs.getAvailableBlocks();
        // No per-caller quota is read, so the caller-available count equals the actual available
        // count.
        fileFsFullSizeInformation.mCallerAvailableAllocationUnits = fileFsFullSizeInformation.mActualAvailableAllocationUnits;
        fileFsFullSizeInformation.mSectorsPerAllocationUnit = statFs.getBlockSize() / SECTOR_SIZE;
        fileFsFullSizeInformation.mBytesPerSector = SECTOR_SIZE;
        return fileFsFullSizeInformation;
	}
	
}
