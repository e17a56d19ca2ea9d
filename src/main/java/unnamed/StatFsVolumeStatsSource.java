/*
 * Fills fixed-size volume and size records with StatFs figures for the wrapped file's path,
 * counting space in blocks that are split into 512-byte units.
 */
package unnamed;

import android.os.StatFs;

/** Access to the volume stats of a volume using {@link StatFs}. */
public final class StatFsVolumeStatsSource extends LocalFileSystemDevice {
    /** @param path a path to the local volume to access */
    public StatFsVolumeStatsSource(String path) {
        super(path);
    }

    @Override
    public final FixedSizeRecord24 createVolumeInformation() {
        final FixedSizeRecord24 volumeInfo = new FixedSizeRecord24();
        // A new StatFs is created on each call, so the figures describe the volume at the time of
        // the call.
        final StatFs statFs = new StatFs(file.getPath());
        volumeInfo.secondLong = statFs.getBlockCount();
        volumeInfo.firstLong = statFs.getAvailableBlocks();
        // Units per block is the block size divided by 512, so 4096-byte blocks give 8; a block
        // size under 512 gives 0.
        volumeInfo.secondInt = statFs.getBlockSize() / 512;
        volumeInfo.firstInt = 512;
        return volumeInfo;
    }

    @Override
    public final FixedSizeRecord32 createSizeInformation() {
        final FixedSizeRecord32 sizeInfo = new FixedSizeRecord32();
        final StatFs statFs = new StatFs(file.getPath());
        sizeInfo.thirdLong = statFs.getBlockCount();
        sizeInfo.firstLong = statFs.getAvailableBlocks();
        // secondLong repeats the available block count, so both available fields hold the same
        // value.
        sizeInfo.secondLong = sizeInfo.firstLong;
        sizeInfo.secondInt = statFs.getBlockSize() / 512;
        sizeInfo.firstInt = 512;
        return sizeInfo;
    }
}
