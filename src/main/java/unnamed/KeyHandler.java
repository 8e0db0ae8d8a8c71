package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Interface for classes that may be initialized 
 * from the contents of a file.
 * 
 */
public interface KeyHandler 
{
	/**
	 * Fills this object from the stream; read errors are passed on to the caller.
	 */
	public void readState( DataInput is )
            throws IOException;
}
