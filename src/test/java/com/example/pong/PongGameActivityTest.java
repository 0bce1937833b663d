package com.example.pong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayStandIn.class)
public class PongGameActivityTest {

    private ActivityController<PongGameActivity> mController;
    private ViewGroup mContent;
    private SurfaceView mGame;
    private DisplayStandIn mDisplay;

    @Before
    public void startFromLauncher() {
        // setup() takes the activity through create, start and resume, and the intent comes from
        // the package manager, so the test also checks that a launcher entry exists.
        mController = Robolectric.buildActivity(PongGameActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.example.pong")).setup();
        mContent = mController.get().findViewById(android.R.id.content);
        // The game view is child 0 of the content layout and the score text is child 1.
        mGame = (SurfaceView) mContent.getChildAt(0);
        mDisplay = Shadow.extract(mGame);
    }

    @After
    public void stop() {
        // Pausing stops drawing, as the pause test shows, so frames are not added after the test
        // is done.
        mController.pause();
    }

    @Test
    public void startsFromTheLauncherOnTheGameScreen() {
        PongGameActivity activity = mController.get();
        assertEquals("com.example.pong", activity.getPackageName());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getActionBar());
        assertEquals(mContent.getWidth(), mGame.getWidth());
        assertEquals(mContent.getHeight(), mGame.getHeight());
        assertEquals("Score: 0", score());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFrameShowsTheBallAndTheCentredPaddleOnBlack() throws Exception {
        ShadowCanvas frame = shadowOf(frame(0));
        assertEquals("Bitmap (320 x 470)draw color " + Color.BLACK, frame.getDescription());
        assertBall(0, 165, 240);
        assertEquals(20f, frame.getDrawnCircle(0).radius, 0);
        assertEquals(Color.WHITE, frame.getDrawnCircle(0).paint.getColor());
        // A 150-wide paddle centred on width 320 spans 85 to 235.
        assertEquals(new RectF(85, 370, 235, 390), frame.getDrawnRect(0).rect);
        assertEquals(Color.WHITE, frame.getDrawnRect(0).paint.getColor());
    }

    @Test
    public void theBallMovesTurnsAtTheWallsAndTheTopAndAPaddleHitScores() throws Exception {
        touch(300);
        // The ball moves 5 in x and y each frame: 165 + 5 = 170 and 240 + 5 = 245.
        assertBall(1, 170, 245);
        // The paddle, now from 225 to 375, meets the ball as it passes its top edge.
        assertBall(27, 300, 375);
        // The paddle hit reverses y: 375 - 5 = 370.
        assertBall(28, 305, 370);
        waitFor(() -> score().equals("Score: 1"));
        // After four more frames x has passed the right edge at 325, so frame 33 turns back to
        // 320.
        assertBall(32, 325, 350);
        assertBall(33, 320, 345);
        // x falls to -5 by frame 98 and climbs back to 20, while y goes from 345 to -5 and then
        // turns.
        assertBall(103, 20, -5);
        assertBall(104, 25, 0);
    }

    @Test
    public void thePaddleFollowsATouchAndSentBackABallPastItsTop() throws Exception {
        frame(27);
        int drawn = touch(300);
        // A touch at x 300 centres the paddle: 300 - 75 = 225 to 375.
        assertEquals(new RectF(225, 370, 375, 390), shadowOf(frame(drawn + 1)).getDrawnRect(0).rect);
        // The ball rising 10 over two frames shows that the paddle sent it back.
        assertEquals(ball(drawn + 7).centerY - 10, ball(drawn + 9).centerY, 0);
    }

    @Test
    public void theGameIsOverOnceTheBallPassesTheBottom() throws Exception {
        // With no touch, the ball at x 300 misses the paddle and keeps falling.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game Over!", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The pause allows time for any further frame, and none may appear after the last one.
        Thread.sleep(100);
        assertEquals(48, mDisplay.frames.size());
        // y = 240 + 47 * 5 = 475 is past the bottom at 470, while x came back from 325 to 250.
        assertBall(47, 250, 475);
        assertEquals("Score: 0", score());
    }

    @Test
    public void nothingIsDrawnWhilePausedAndTheGameGoesOnAfterResume() throws Exception {
        frame(2);
        mController.pause();
        int drawn = mDisplay.frames.size();
        Thread.sleep(100);
        assertEquals(drawn, mDisplay.frames.size());
        mController.resume();
        CirclePaintHistoryEvent last = ball(drawn - 1);
        // After resume, the ball continues one step on from where it stopped.
        assertBall(drawn, last.centerX + 5, last.centerY + 5);
    }

    @Test
    public void nothingIsDrawnOnASurfaceThatIsNotValidUntilItIsAgain() throws Exception {
        frame(1);
        mDisplay.valid = false;
        // This wait lets a frame already in progress finish before counting.
        Thread.sleep(50);
        int drawn = mDisplay.frames.size();
        Thread.sleep(100);
        assertEquals(drawn, mDisplay.frames.size());
        mDisplay.valid = true;
        // The ball kept moving while nothing was drawn, so it jumped more than one step.
        assertTrue(ball(drawn).centerY > ball(drawn - 1).centerY + 5);
    }

    private String score() {
        return ((TextView) mContent.getChildAt(1)).getText().toString();
    }

    private int touch(float x) {
        // The return value is the frame count at the moment of the touch, so callers can check the
        // frames that come after it.
        mGame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 400, 0));
        return mDisplay.frames.size();
    }

    private void assertBall(int index, float x, float y) throws Exception {
        assertEquals("ball in frame " + index, x + ", " + y, ball(index).centerX + ", " + ball(index).centerY);
    }

    private CirclePaintHistoryEvent ball(int index) throws Exception {
        return shadowOf(frame(index)).getDrawnCircle(0);
    }

    private Canvas frame(int index) throws Exception {
        waitFor(() -> mDisplay.frames.size() > index);
        return mDisplay.frames.get(index);
    }

    /**
     * Polls every 5 ms and idles the main looper so that posted UI work such as the score and
     * dialog runs, failing after 5 seconds.
     */
    private void waitFor(BooleanSupplier shown) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!shown.getAsBoolean()) {
            assertTrue("not shown in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
