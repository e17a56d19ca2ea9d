/*
 * Contract for volume information classes, numbered by the listed class constants, that parse and
 * write themselves at a buffer offset and have a beProcessed step that takes an RdpFile and
 * returns an int.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public interface VolumeInformationData {
	int FileFsVolumeInformation = 1;
	int FileFsLabelInformation = 2;
	int FileFsSizeInformation = 3;
	int FileFsDeviceInformation = 4;
	int FileFsAttributeInformation = 5;
	int FileFsFullSizeInformation = 7;

	int parse(ReceivingBuffer buffer, int offset);

	int apply(SendingBuffer buffer, int offset);

	int beProcessed(RdpFile file);
}
