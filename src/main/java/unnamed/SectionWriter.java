/*
 * Writes every entry's PDU, then a trailer of the entry count, fixed constants and two counters,
 * into a GrowableByteBuffer, and returns the last offset it used. Each PDU's write returns where
 * it ended. A length short and the PDU's size() are placed after that point.
 */
package unnamed;

import java.util.Vector;

final public class SectionWriter {
	public Vector<PduHolder> entries;
	public int countA;
	public int countB;
	public int countC;

	public SectionWriter() {
		this.entries = new Vector<>();
		this.countA = 0;
		this.countB = 0;
		this.countC = 0;
	}
 
	public int write(GrowableByteBuffer buffer) {
		int currentIdx = 0;
		for (int p = 0; p < this.entries.size(); ++p) {
			PduHolder entry = this.entries.get(p);
			// Worked example for one entry: currentIdx 0, write returns 10. A length of 14 goes at
			// 12, and size() goes at 14.
			int indexOfPduSize = entry.pdu.write(buffer, currentIdx) + 2;
			buffer.putShortLittleEndian(indexOfPduSize, indexOfPduSize - currentIdx + 2);
			currentIdx = (indexOfPduSize + 2);

			buffer.putShortLittleEndian(currentIdx, entry.pdu.size());
		}
		currentIdx = (currentIdx + 2);
		// The count's offset is four bytes past the last entry's size short. With the example
		// above, that is 14, then 16, then 18.
		int countIdx = currentIdx + 2;
		currentIdx = countIdx;
		buffer.putShortLittleEndian(currentIdx, this.entries.size());
		currentIdx = (currentIdx + 2);
		
		buffer.putShortBigEndian(currentIdx, 0x4300);
		currentIdx = (currentIdx + 4);
		
		// signatureIdx is always countIdx + 6, because two bytes are added after the count and
		// four after the constant.
		int signatureIdx = currentIdx;
		buffer.putIntBigEndian(currentIdx, 0x4D535453);
		currentIdx = (currentIdx + 2);
		
		buffer.putShortLittleEndian(currentIdx, countIdx + 0);
		currentIdx = (currentIdx + 2);
		
		// The value written here is signatureIdx − countIdx, which is therefore always 6.
		buffer.putShortLittleEndian(currentIdx, signatureIdx - countIdx);
		currentIdx = (currentIdx + 2);
		
		buffer.putShortLittleEndian(currentIdx, this.countA);
		currentIdx = (currentIdx + 4);
		
		buffer.putIntLittleEndian(currentIdx, this.countB);
		return currentIdx;
	}
}
