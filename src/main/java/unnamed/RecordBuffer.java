package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message that creates a byte array when the constructor is called. It will be
 * written back to a stream later when writeTo is called.
 */
final class RecordBuffer extends Message implements DataWritable {
	
	private ByteArrayOutputStream buffer = null;


	public RecordBuffer(DataWritable saver) {
		super(saver);
		buffer = new ByteArrayOutputStream();
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(buffer);
			saver.writeTo(dos);
		} catch (Exception ex) {
		} finally {
			try {
				if (null != dos) {
					dos.close();
				}
			} catch (Exception ex2) {
			}
			try {
				if (null != buffer) {
					buffer.close();
				}
			} catch (Exception ex3) {
			}
		}	
	}
	
	@Override
	public final void writeTo(DataOutput output) throws IOException {
		if (null != buffer) {
			output.write(buffer.toByteArray());
		}
	}

	@Override
	public final void execute() {
	}

};
