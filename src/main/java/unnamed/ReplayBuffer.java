package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message that copies all remaining bytes of an input and later replays them
 * to the KeyHandler it was created for.
 */
final class ReplayBuffer extends Message implements KeyHandler {

	private ByteArrayOutputStream buffer;

	public ReplayBuffer(KeyHandler handler) {
		super(handler);
	}

	@Override
	public final void readState(DataInput inputStream) throws IOException {
		boolean endOfStream = false;
		DataOutputStream dos = null;
		try {
			buffer = new ByteArrayOutputStream();
			dos = new DataOutputStream(buffer);
			while (!endOfStream) {
				try {
					dos.writeByte(inputStream.readByte());
				} catch (IOException ioex) {
					endOfStream = true;
				}
			}
		} finally {
			if (null != buffer) {
				buffer.close();
			}
			if (null != dos) {
				dos.close();
			}
		}
	}
	
	@Override
	public final void execute() {
		KeyHandler host = (KeyHandler) getPayload();
		if (null != buffer) {
			byte[] bufferBytes = buffer.toByteArray();
			ByteArrayInputStream bis = null;
			DataInputStream dis = null;
			try {
				bis = new ByteArrayInputStream(bufferBytes);
				dis = new DataInputStream(bis);
				// This message will send the data properly to the input
				// handling component that needs it.
				host.readState(dis);
			} catch (IOException ioex) {
			} finally {
				try {
					if (null != bis) {
						bis.close();
					}
				} catch (IOException ioex2) {
				}
				try {
					if (null != dis && null != dis) {
						dis.close();
					}
				} catch (IOException ioex3) {
				}
			}
		}
	}

}
