/*
 * Checks that connecting starts the car's camera stream and that the stream is asked for again
 * after the home screen and after a player error. It also checks that an unplayable content type
 * is reported.
 */
package org.talvero.frank.xqrcontroler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends AppTestBase {

    /**
     * The line the Car prints for a request: path, query and User-Agent.
     */
    private static final String STREAM_REQUEST = "GET /stream?topic=/camera_node/image_raw&type=vp8"
            + " User-Agent: ExoPlayerDemo/1.0 (Linux;Android 15)";

    @Test
    public void playsTheCarsCameraAndAgainAfterLeaving() throws Exception {
        car.serveStream("video/webm");
        connect();
        await(() -> count(STREAM_REQUEST) == 1, "the stream request");

        app.pause().stop();
        app.start().resume();
        await(() -> count(STREAM_REQUEST) == 2, "the stream asked for again");
        assertEquals(CONNECTED_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preparesAgainAfterAPlayerError() throws Exception {
        connect();
        Start.settle(500);
        // The server starts only now, so the player's first load, made with nothing on port 8080,
        // fails; the reconnect then prepares again.
        car.serveStream("video/webm");
        press("btn_reconnect");
        press("确认");
        press("btn_reconnect");
        await(() -> count(STREAM_REQUEST) == 1, "the stream asked for after the error");
    }

    @Test
    public void saysWhenTheVideoCannotPlay() throws Exception {
        car.serveStream("video/mp4");
        connect();
        await(() -> "不支持的视频格式".equals(ShadowToast.getTextOfLatestToast()), "the unplayable video toast");
    }
}
