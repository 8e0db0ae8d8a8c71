package unnamed;

/** Test-only MIDlet until TubeApp compiles: loads the English texts and nothing else. */
public class TestMidlet extends AppMidlet {
	public void init() {
		loadTexts("/locale_en.bin");
	}
}
