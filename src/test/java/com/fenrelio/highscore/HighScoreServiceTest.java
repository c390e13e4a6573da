/*
 * Exercises the high-score client and service. One test starts a stub server that requires a newer
 * protocol version than the client connects with, then checks the message that a failed submit
 * posts to a main-looper Handler. The other feeds JSON strings straight into the service's board
 * parser. The client test finds the stub through the speedx.highscore.url system property, and its
 * finally block disconnects, stops the stub and clears the property so later tests start clean.
 */
package com.fenrelio.highscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrelio.stubs.HighScoreServer;
import com.fenrelio.testing.GLTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(GLTestRunner.class)
public class HighScoreServiceTest {

    @Test
    public void versionErrorReachesHandlerAsMinusThree() throws Exception {
        HighScoreServer server = new HighScoreServer("YOUR_HIGHSCORE_KEY");
        // The stub requires version 4, one above the 3 passed to connect below, so the submit has
        // to be refused.
        server.minVersion = 4;
        // start returns the port the stub listens on, and url turns it into the address the client
        // reads from the property.
        System.setProperty("speedx.highscore.url", server.url(server.start(0)));
        Context app = RuntimeEnvironment.getApplication();
        // Slot 0 receives msg.what and slot 1 receives msg.arg1; an array is used because the
        // anonymous handler cannot assign a captured local.
        int[] got = new int[2];
        try {
            HighScoreClient.disconnect(app); // a connection an earlier test's app left behind
            HighScoreClient client = HighScoreClient.connect(app, "speedx", 3, "YOUR_HIGHSCORE_KEY");
            // Idling runs whatever connect posted to the main looper, so the submit goes out over
            // a finished connection.
            shadowOf(Looper.getMainLooper()).idle();
            client.submitScore("easy", 10, "Me", "PL", new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    got[0] = msg.what;
                    got[1] = msg.arg1;
                }
            });
            // The loop stops once a non-zero what has arrived, or after about 1000 × 10 ms = 10 s.
            for (int i = 0; i < 1000 && got[0] == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(100002, got[0]);
            assertEquals(-3, got[1]);
        } finally {
            HighScoreClient.disconnect(app);
            server.stop();
            System.clearProperty("speedx.highscore.url");
        }
    }

    @Test
    public void parseBoardsReadsNewBlockAndOptionalFields() throws Exception {
        HighScoreService service = Robolectric.setupService(HighScoreService.class);
        // With androidId "me", the second row (aid "me") is the player's own and the first (aid
        // "x") is not.
        service.androidId = "me";
        HighScore[] boards = service.parseBoards("{\"alltime\":{\"new\":{\"place\":2,\"percents\":50},\"table\":["
                + "{\"aid\":\"x\",\"name\":\"A\",\"score\":9,\"comment\":\"DE\",\"date\":5},"
                + "{\"aid\":\"me\",\"name\":\"B\",\"score\":7}]}}");
        HighScore.Entry a = boards[0].getEntries()[0], b = boards[0].getEntries()[1];
        assertEquals(2, boards[0].getPlace());
        assertEquals(50, boards[0].getPercents());
        // One joined string checks three fields at once: comment, date and the mine flag of a row
        // from another player.
        assertEquals("DE 5 false", a.comment + " " + a.date + " " + a.mine);
        // The JSON carries no rank, so rank 2 comes from the row's place in the table.
        assertEquals(2, b.rank);
        assertNull(b.comment);
        // Missing fields read as defaults: no comment gives null and no date gives -1.
        assertEquals(-1L, b.date);
        assertTrue(b.mine);
        // A board without a "new" block gives place -1 and percents 0.
        boards = service.parseBoards("{\"daily\":{\"table\":[]}}");
        assertEquals(-1, boards[0].getPlace());
        assertEquals(0, boards[0].getPercents());
    }
}
