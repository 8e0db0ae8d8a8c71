package unnamed;

import java.io.DataOutput;
import java.io.IOException;

/** Interface for models that write themselves to streams. */
public interface DataWritable {
    /** Write yourself to the output. */
    void writeTo(DataOutput output) throws IOException;
}
