/*
 * Decodes a whole GIF into a Movie and redraws it on every animation frame while the view is
 * visible, picking the frame from elapsed time. setMovieReByInput restarts playback, and onDraw
 * scales the movie uniformly and centres it.
 */
package app.raldelin.io.append;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * 循环播放 GIF 动图, 按比例缩放到控件中间
 */
public class GifView extends View {
    private Movie movie;
    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie 只能在软件绘制下显示
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 从流中读入 GIF 并开始播放, 读完关闭流
     */
    public void setMovieReByInput(InputStream in) {
        try (BufferedSource source = Okio.buffer(Okio.source(in))) {
            // The whole stream is read into memory because Movie.decodeByteArray needs a byte
            // array.
            byte[] data = source.readByteArray();
            movie = Movie.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Zero means not started yet; the next onDraw records its own time as the start.
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A zero duration, as with a single-frame GIF, falls back to a 1000 ms loop so the modulo
        // never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Elapsed time wraps by the duration, e.g. 2100 ms into an 800 ms GIF shows the frame at
        // 500 ms.
        movie.setTime((int) ((now - movieStart) % duration));
        // Fits the whole movie inside the view: a 100x100 movie in a 300x200 view scales by 2 and
        // is shifted 50 px right and 0 down.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Only a visible view schedules the next frame, so a hidden view stops animating until it
        // is invalidated again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
