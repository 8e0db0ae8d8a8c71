package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.microemu.app.ui.Message;

import tubeserver.StubServer;

/**
 * Test helper: the stand-in server (stubs/tubeserver) on a copy of its data folder, which a test
 * may change; the URLs the program hands to the phone (platformRequest, which MicroEmulator reports
 * as a message).
 */
final class Server {
	static File data;
	static StubServer server;
	static final Vector urls = new Vector();

	private Server() {
	}

	static void start() throws IOException {
		if (null == data) {
			data = Files.createTempDirectory("stub").toFile();
			for (File file : new File("stubs/tubeserver/data").listFiles()) {
				Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			server = new StubServer(data, new File(data, "registrations.txt"));
			Message.addListener((level, title, text, e) -> {
				if (null != text) {
					urls.addElement(text.substring(text.lastIndexOf(' ') + 1));
				}
			});
		}
		server.start();
	}

	static void stop() {
		server.stop();
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
	}

	static void write(String name, String text) throws IOException {
		Files.write(new File(data, name).toPath(), text.getBytes("UTF-8"));
	}

	/** The server's version.txt: this version, downloaded from url. */
	static void version(String version, String url) throws IOException {
		write("version.txt", "version:" + version + "\nurl:" + url + "\n");
	}

	/** Removes a data file (the server then answers the requests that need it with HTTP 500). */
	static void remove(String name) {
		new File(data, name).delete();
	}
}
