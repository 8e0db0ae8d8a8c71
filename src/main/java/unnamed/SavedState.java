package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Message that combines a RecordBuffer snapshot of its payload, used for
 * writing, with a ReplayBuffer for its payload, used for reading.
 */
final class SavedState extends Message implements DataWritable, KeyHandler {

	private RecordBuffer snapshot = null;
	private ReplayBuffer replay = null;

	public SavedState(Object mainCanvas) {
		super(mainCanvas);
		snapshot = new RecordBuffer((DataWritable) mainCanvas);
		replay = new ReplayBuffer((KeyHandler) mainCanvas);
	}

	@Override
	public final void writeTo(DataOutput output) throws IOException {
		snapshot.writeTo(output);
	}

	@Override
	public final void readState(DataInput input) throws IOException {
		replay.readState(input);
	}

	@Override
	public final void execute() {
		replay.execute();
	}

}
