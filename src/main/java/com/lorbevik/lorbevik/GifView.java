/*
 * Plays a GIF file on a loop inside an ImageView. setGifImageUri picks the path by API level. From
 * Android 9 it decodes an AnimatedImageDrawable, starts it and leaves the drawing to ImageView. On
 * older versions it keeps a Movie, and onDraw draws the current frame and invalidates itself, so
 * each draw schedules the next. movie and inicioMovie are the state the two methods share.
 */
package com.lorbevik.lorbevik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Vista que reproduce en bucle el GIF de un fichero (setGifImageUri). Desde Android 9 lo anima
 * AnimatedImageDrawable; antes, Movie dibujado fotograma a fotograma en onDraw.
 */
public class GifView extends ImageView {

    private Movie movie = null;
    private long inicioMovie = 0;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageUri(Uri uri) {
        // Clearing movie first means an Android 9+ load or a failed load sends onDraw down the
        // plain ImageView path.
        movie = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The URI's path is read directly as a file path here, while the older branch
                // opens the URI through the ContentResolver.
                Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(uri.getPath())));
                setImageDrawable(gif);
                if (gif instanceof AnimatedImageDrawable) ((AnimatedImageDrawable) gif).start();
            } else {
                InputStream is = getContext().getContentResolver().openInputStream(uri);
                movie = Movie.decodeStream(is);
                is.close();
                // Zero means not started yet; the first onDraw takes its own time as the start.
                inicioMovie = 0;
                setImageDrawable(null);
                setLayerType(LAYER_TYPE_SOFTWARE, null);   // Movie no se dibuja con aceleración
                invalidate();
            }
        } catch (IOException e) {
            Log.e(MainActivity.LOG_TAG, "No se pudo abrir el gif " + uri + ": " + e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        long ahora = SystemClock.uptimeMillis();
        if (inicioMovie == 0) inicioMovie = ahora;
        int duracion = movie.duration();
        // Elapsed time modulo duration gives the loop: duration 1000 ms and 2500 ms elapsed give
        // time 500. A duration of 0 always shows time 0.
        movie.setTime(duracion > 0 ? (int) ((ahora - inicioMovie) % duracion) : 0);
        // Escalado para caber en la vista, centrado
        float escala = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.scale(escala, escala);
        // Offsets are in scaled units: a 400x300 view and a 200x200 movie give scale 1.5, x offset
        // (266.7 - 200) / 2 = 33.3 and y offset 0.
        movie.draw(canvas, (getWidth() / escala - movie.width()) / 2, (getHeight() / escala - movie.height()) / 2);
        canvas.restore();
        // Requesting another draw here keeps the animation running for as long as movie is set.
        invalidate();
    }
}
