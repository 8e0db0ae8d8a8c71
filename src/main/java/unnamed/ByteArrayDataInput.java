/*
 * Reads typed big-endian values from an in-memory byte array. The class is itself the byte stream,
 * and a DataInputStream wrapped around this same instance does the decoding. Every typed read
 * therefore advances the inherited pos field, and rewindTo moves that same position back to the
 * start.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public final class ByteArrayDataInput extends ByteArrayInputStream implements DataInput {
    /**
     * Reads from this object, so its reads and the inherited pos share one cursor.
     */
    private DataInputStream dataInput;
    /**
     * Byte count given to the superclass; from the public constructor it equals data.length.
     */
    private int length;
    /**
     * Start of the readable data; the constructor always sets it to 0.
     */
    private int offset;

    public ByteArrayDataInput(byte[] data) {
        this(data, 0, data.length);
    }

    private ByteArrayDataInput(byte[] data, int offset, int length) {
        super(data, 0, length);
        dataInput = new DataInputStream(this);
        this.offset = 0;
        this.length = length;
    }

    public final boolean rewindTo(int n) {
        boolean result = false;
        // An empty array leaves pos at offset+length, which is 0, and returns false; any non-empty
        // array puts pos back at offset and returns true.
        if (this.length <= 0) {
            this.pos = this.offset + this.length;
        } else {
            this.pos = this.offset;
            result = true;
        }
        return result;
    }

    public final boolean readBoolean() throws IOException {
        return dataInput.readBoolean();
    }

    public final byte readByte() throws IOException {
        return dataInput.readByte();
    }

    public final char readChar() throws IOException {
        return dataInput.readChar();
    }

    public final void readFully(byte[] b) throws IOException {
        dataInput.readFully(b);
    }

    public final void readFully(byte[] b, int off, int len) throws IOException {
        dataInput.read(b, off, len);
    }

    public final int readInt() throws IOException {
        return dataInput.readInt();
    }

    public final long readLong() throws IOException {
        return  dataInput.readLong();
    }

    public final short readShort() throws IOException {
        return dataInput.readShort();
    }

    public final int readUnsignedByte() throws IOException {
        return dataInput.readUnsignedByte();
    }

    public final int readUnsignedShort() throws IOException {
        return dataInput.readUnsignedShort();
    }

    public final String readUTF() throws IOException {
        return dataInput.readUTF();
    }

	public final int skipBytes(int n) throws IOException {
		// Skipping goes through the DataInputStream, which moves the same shared position as the
		// other reads.
		return this.dataInput.skipBytes(n);
	}
	
    public final float readFloat() { // not implemented, always 0
		return 0.0F;
	}

	public final double readDouble() { // not implemented, always 0
		return 0.0D;
	}

	public final String readLine() { // not in CLDC's DataInput; not implemented, always null
		return null;
	}
}
