/*
 * Runs a one-player Pong game in a full-screen activity, with a score label laid over it. A worker
 * thread in the inner view moves the ball, bounces it off the walls and the paddle, and draws each
 * frame onto the surface holder. Touch events on the UI thread move the paddle. Score updates and
 * the game-over dialog are posted through a handler so they run on the main thread. onResume
 * starts a fresh worker, and onPause stops it and waits for it to end.
 */
package com.example.pong;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class PongGameActivity extends Activity {

    private PongView mPongView;
    private TextView mScoreView;
    /**
     * Created while the activity is constructed on the main thread, so runnables that the game
     * thread posts here run on the main thread.
     */
    private final Handler mHandler = new Handler();
    private int mScore = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ukryj pasek statusu i tytuł
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inicjalizacja widoku gry
        mPongView = new PongView(this);
        setContentView(mPongView);

        // Inicjalizacja widoku wyniku
        mScoreView = new TextView(this);
        mScoreView.setTextColor(Color.WHITE);
        mScoreView.setTextSize(24);
        mScoreView.setText("Score: " + mScore);
        // addContentView places the label on top of the game view, whereas a second setContentView
        // would replace it.
        addContentView(mScoreView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPongView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPongView.resume();
    }

    // Klasa PongView obsługuje rysowanie i logikę gry
    private class PongView extends SurfaceView implements Runnable {

        private Thread mThread;
        /**
         * Volatile so that the game loop sees the flag as soon as pause clears it from the UI
         * thread.
         */
        private volatile boolean mRunning = false;
        private int mWidth, mHeight;
        private int mBallX, mBallY, mBallSpeedX = 5, mBallSpeedY = 5;
        private int mPaddleX, mPaddleY, mPaddleWidth = 150, mPaddleHeight = 20;
        private Paint mPaint = new Paint();

        public PongView(PongGameActivity context) {
            super(context);
            mPaint.setColor(Color.WHITE);
        }

        @Override
        public void run() {
            while (mRunning) {
                // onResume starts this thread before the first layout: the game waits for its size.
                if (mHeight > 0) {
                    update();
                    draw();
                }
                try {
                    // Each pass sleeps 20 ms, so at a speed of 5 the ball moves at most about 250
                    // pixels a second on each axis.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void update() {
            // Update piłki
            mBallX += mBallSpeedX;
            mBallY += mBallSpeedY;

            // Kolizje z bokami
            if (mBallX < 0 || mBallX > mWidth) {
                mBallSpeedX = -mBallSpeedX;
            }
            if (mBallY < 0) {
                mBallSpeedY = -mBallSpeedY;
            }

            // Kolizje z paletą
            if (mBallSpeedY > 0 && mBallY > mPaddleY && mBallX > mPaddleX && mBallX < mPaddleX + mPaddleWidth) {
                mBallSpeedY = -mBallSpeedY;
                mScore++;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScoreView.setText("Score: " + mScore);
                    }
                });
            }

            // Koniec gry
            if (mBallY > mHeight) {
                mRunning = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getContext())
                                .setMessage("Game Over!")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                });
            }
        }

        private void draw() {
            // Frames are skipped while the surface is not valid, for example before it has been
            // created.
            if (getHolder().getSurface().isValid()) {
                Canvas canvas = getHolder().lockCanvas();
                canvas.drawColor(Color.BLACK);
                canvas.drawCircle(mBallX, mBallY, 20, mPaint);
                canvas.drawRect(mPaddleX, mPaddleY, mPaddleX + mPaddleWidth, mPaddleY + mPaddleHeight, mPaint);
                getHolder().unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Zaktualizuj pozycję paletki na podstawie dotyku użytkownika
            mPaddleX = (int) event.getX() - mPaddleWidth / 2;
            return true;
        }

        public void pause() {
            mRunning = false;
            try {
                // Blocks until the loop exits, which happens after the current update, draw and 20
                // ms sleep.
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void resume() {
            mRunning = true;
            // A new Thread is created on each resume, because a thread that has finished cannot be
            // started again.
            mThread = new Thread(this);
            mThread.start();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Resets the ball and the paddle on every size change. A 1080x1920 view puts the ball
            // at (540, 960) and the paddle at x 465, y 1820.
            mWidth = w;
            mHeight = h;
            mBallX = mWidth / 2;
            mBallY = mHeight / 2;
            mPaddleX = mWidth / 2 - mPaddleWidth / 2;
            mPaddleY = mHeight - 100;
        }
    }
}
