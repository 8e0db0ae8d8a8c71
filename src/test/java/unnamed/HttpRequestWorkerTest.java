package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tubeserver.StubServer;

/**
 * The app's requests as its screens send them, through EventBus and HttpRequestWorker, against the
 * stand-in server: the update check (AppMidlet.fetch -> UpdateInfo), registration (slot 11 with
 * UrlBuilder's common query) and the line status whose reply carries the advert pack.
 */
public class HttpRequestWorkerTest {
    private static File data;
    private static StubServer server;
    private static EventBus bus;

    /** Plays the caller: registered on the bus while its request runs. */
    private static class Caller implements ResultHandler, ResponseListener, KeyHandler {
        UpdateInfo response;
        SendResult result;
        boolean done;
        boolean read;

        public void onDismiss() {
        }

        public void onResult(Object data, SendResult result) {
            this.result = result;
            done = true;
            bus.onRemoved(this);
        }

        public void onResponse(UpdateInfo info) {
            response = info;
        }

        public void readState(DataInput input) throws IOException {
            read = true;
        }
    }

    /** Sends and reads the line status as AdBanner does: status list, then the advert section. */
    private static final class LineStatus extends Caller implements DataWritable {
        String list;

        public void writeTo(DataOutput output) throws IOException {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            AdvertManager.getInstance().writeMxPack(new DataOutputStream(frames), 100);
            output.writeInt(frames.size());
            output.write(frames.toByteArray());
        }

        public void readState(DataInput input) throws IOException {
            list = new String(AdvertManager.readBytes(input, input.readInt()));
            AdvertManager.getInstance().load(input);
        }
    }

    @BeforeClass
    public static void start() throws IOException {
        Emu.start("unnamed.TestMidlet");
        UserSettings.loadRecords(UserSettings.dataFilePath);
        data = Files.createTempDirectory("stub").toFile();
        for (File file : new File("stubs/tubeserver/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new StubServer(data, new File(data, "registrations.txt"));
        server.start();
        HttpRequestWorker worker = new HttpRequestWorker(null);
        // what VisibilityNotifier does when the canvas is shown
        worker.stop();
        bus = new EventBus(worker);
    }

    @AfterClass
    public static void end() {
        server.stop();
    }

    private static Caller send(Caller caller, String url) {
        bus.onAdded(caller);
        if (null == url) {
            AppMidlet.getInstance().fetch(bus, caller, AppMidlet.getInstance().getUpgradeUri());
        } else {
            bus.onValueChanged(url, caller);
        }
        for (int i = 0; i < 500 && !caller.done; i++) {
            bus.processNext();
            Emu.pause(20);
        }
        assertTrue(caller.done);
        return caller;
    }

    private static void serverVersion(String version) throws IOException {
        Files.write(new File(data, "version.txt").toPath(),
                ("version:" + version + "\nurl:http://localhost:18080/new.jad\n").getBytes("UTF-8"));
    }

    @Test
    public void updateCheckGivesTheNewerVersionsUrlOrNone() throws IOException {
        serverVersion(AppMidlet.getInstance().getVersion() + ".1");
        Caller caller = send(new Caller(), null);
        assertNull(caller.result);
        assertTrue(caller.response.isUpdateAvailable());
        assertEquals("http://localhost:18080/new.jad", caller.response.getUrl());

        serverVersion(AppMidlet.getInstance().getVersion());
        caller = send(new Caller(), null);
        assertNull(caller.result);
        assertFalse(caller.response.isUpdateAvailable());
    }

    @Test
    public void failuresReachTheCallerAsResultsWithoutResponse() throws IOException {
        new File(data, "version.txt").delete();
        Caller caller = send(new Caller(), null);
        assertNull(caller.response);
        assertEquals(2, caller.result.reason);
        assertEquals("Http-Response-Code:500", caller.result.exception.getMessage());

        server.stop();
        try {
            caller = send(new Caller(), null);
            assertNull(caller.response);
            assertEquals(2, caller.result.reason);
        } finally {
            server.start();
        }
    }

    @Test
    public void registrationSendsTheCommonQuery() throws IOException {
        UserSettings.setGender(77);
        UserSettings.setAge(2);
        UserSettings.setStation(4);
        Caller caller = send(new Caller(), UrlBuilder.buildUrl(UserSettings.getSlotEleven()));
        assertNull(caller.result);
        assertTrue(caller.read);
        String kept = new String(Files.readAllBytes(new File(data, "registrations.txt").toPath()), "UTF-8");
        assertTrue(kept, kept.contains("&version=" + AppMidlet.getInstance().getVersion()
                + "&brand=" + AppMidlet.getInstance().getChannel() + "&gender=1&age=3&station=4&platform=1&store=0"));
    }

    @Test
    public void lineStatusCarriesTheAdvertPack() {
        LineStatus status = (LineStatus) send(new LineStatus(), UserSettings.getSlotTwo() + "?ad=y");
        assertNull(status.result);
        assertTrue(status.list, status.list.startsWith(";Red Line,Good service;Blue Line,"));
        Item advert = AdvertManager.getInstance().getAdvert();
        assertEquals("http://localhost:18080/advert", advert.getLabel());
        assertEquals(200, advert.getIcon().getWidth());
    }
}
