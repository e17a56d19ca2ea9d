package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Send-only: decode and accept throw.
 */
public final class ClientExecutePdu extends BaseHandshakePdu {
	
	private final int pduType;
	
	/**
	 * A Unicode string that specifies the executable file path of the remote application that
	 * the client requests to be loaded by the server.
	 */
	private final String exeOrFile;
	
	/**
	 * A Unicode string that specifies the working directory of the remote application that the
	 * client requests to be loaded by the server. This parameter is optional.
	 */
	private final String workingDir;
	
	/**
	 * A Unicode string that specifies the command-line arguments of the remote application that
	 * the client requests to be loaded by the server. This parameter is optional.
	 */
	private final String arguments;
	
	ClientExecutePdu(String exeOrFile, String workingDir, String arguments) {
		this.pduType = 0x0009;
		this.exeOrFile = exeOrFile;
		this.workingDir = workingDir;
		this.arguments = arguments;
	}
	
	@Override
	public final int getId() {
		return 0x00000001;
	}
	
	/**
	 * Offsets count back from the end, so the front order is pduType, the three lengths in reverse
	 * order, then exeOrFile, workingDir and arguments bytes.
	 */
	@Override
	public int write(GrowableByteBuffer writer) {
		final int MAX_ARGUMENTS_LENGTH = 16000;
		final int MAX_WORKING_DIR_LENGTH = 520;
		final int MAX_EXE_OR_FILE_LENGTH = 520;

		int offset = 0;
		
		int argumentsLength = 0;
		// Null or empty strings write no bytes and a length of 0.
		if (null != arguments) {
			byte[] bytes;
			try {
				bytes = arguments.getBytes("UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			argumentsLength = bytes.length;
			if (argumentsLength > 0) {
				if (argumentsLength > MAX_ARGUMENTS_LENGTH) {
					System.err.println("ClientExecutePdu: Arguments field length " + argumentsLength + "exceeds " + MAX_ARGUMENTS_LENGTH + ", tuncated.");
					// The capped length is also the one written into the header, so header and
					// payload agree.
					argumentsLength = MAX_ARGUMENTS_LENGTH;
				}
				offset += argumentsLength;
				writer.putBytes(offset, bytes, 0, argumentsLength);
			}
		}

		int workingDirLength = 0;
		if (null != workingDir) {
			byte[] bytes;
			try {
				bytes = workingDir.getBytes("UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			workingDirLength = bytes.length;
			if (workingDirLength > 0) {
				if (workingDirLength > MAX_WORKING_DIR_LENGTH) {
					System.err.println("ClientExecutePdu: WorkingDir field length " + workingDirLength + "exceeds " + MAX_WORKING_DIR_LENGTH + ", tuncated.");
					workingDirLength = MAX_WORKING_DIR_LENGTH;
				}
				offset += workingDirLength;
				writer.putBytes(offset, bytes, 0, workingDirLength);
			}
		}

		int exeOrFileLength = 0;
		if (null != exeOrFile) {
			byte[] bytes;
			try {
				bytes = exeOrFile.getBytes("UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			exeOrFileLength = bytes.length;
			if (exeOrFileLength > 0) {
				if (exeOrFileLength > MAX_EXE_OR_FILE_LENGTH) {
					System.err.println("ClientExecutePdu: ExeOrFile field length " + exeOrFileLength + "exceeds " + MAX_EXE_OR_FILE_LENGTH + ", tuncated.");
					exeOrFileLength = MAX_EXE_OR_FILE_LENGTH;
				}
				offset += exeOrFileLength;
				writer.putBytes(offset, bytes, 0, exeOrFileLength);
			}
		}		

		// Lengths are UTF-16LE byte counts. Example: "a.exe" alone is 10 bytes, so 10 + 8 = 18 is
		// returned.
		offset += 2;
		writer.putShortLittleEndian(offset, argumentsLength);
		offset += 2;
		writer.putShortLittleEndian(offset, workingDirLength);
		offset += 2;
		writer.putShortLittleEndian(offset, exeOrFileLength);
		offset += 2;
		writer.putShortLittleEndian(offset, pduType);
		return offset;
	}

	@Override
	public int read(ReceivingBuffer reader, int offset) {
		throw new RuntimeException();
	}

	@Override
	public void handle(RailChannel rail) {
		throw new RuntimeException();
	}
}
