/*
 * Turns a sequence of Bitmaps into an animated GIF written to a caller's stream. start stores the
 * stream and clears the encoder. The first addFrame fixes the canvas size and builds the
 * GifEncoder, and every frame is then handed over as ARGB pixels. finish closes the GIF and
 * flushes the stream. repeat is read only when the encoder is built, so it must be set before the
 * first frame, while delay and quality are read again for each frame.
 */
package com.lorbevik.lorbevik;

import android.graphics.Bitmap;

import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.NearestColorDitherer;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

/**
 * GIF animado a partir de Bitmaps: start(salida), addFrame por cada fotograma y finish(). La
 * codificación la hace com.squareup.gifencoder. El tamaño del GIF es el del primer fotograma; los
 * demás se escalan a ese tamaño.
 */
public class AnimatedGifEncoder {

    private OutputStream salida;
    private GifEncoder encoder;
    private int ancho, alto;
    private int quality = 10;   // 1 = mejor calidad; por encima de 10 se prima la velocidad
    private int delay = 0;      // milisegundos por fotograma
    private int repeat = 0;     // 0 = bucle infinito

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setDelay(int ms) {
        this.delay = ms;
    }

    public void setRepeat(int iter) {
        this.repeat = iter;
    }

    public void start(OutputStream os) {
        salida = os;
        // Clearing the encoder makes the next addFrame start a new GIF with its own size; start
        // must come before addFrame, or the encoder is built while salida is still unset.
        encoder = null;
    }

    public void addFrame(Bitmap im) {
        try {
            if (encoder == null) {
                ancho = im.getWidth();
                alto = im.getHeight();
                // The first frame's width and height become the size of every later frame.
                encoder = new GifEncoder(salida, ancho, alto, repeat);
            }
            if (im.getWidth() != ancho || im.getHeight() != alto) {
                // Scaling ignores aspect ratio: with a 640x480 first frame, a later 1280x720 frame
                // is stretched to 640x480.
                im = Bitmap.createScaledBitmap(im, ancho, alto, true);
            }
            // One ARGB int per pixel, filled row by row with stride ancho.
            int[] pixeles = new int[ancho * alto];
            im.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
            ImageOptions opciones = new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS);
            // Quality 11 or more takes the faster uniform palette without dithering; 10 or less,
            // including the default 10, takes median cut with Floyd-Steinberg dithering.
            if (quality > 10) {
                opciones.setColorQuantizer(UniformQuantizer.INSTANCE).setDitherer(NearestColorDitherer.INSTANCE);
            } else {
                opciones.setColorQuantizer(MedianCutQuantizer.INSTANCE).setDitherer(FloydSteinbergDitherer.INSTANCE);
            }
            encoder.addImage(pixeles, ancho, opciones);
        } catch (IOException e) {
            // Wrapped as unchecked so callers of addFrame and finish need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    public void finish() {
        try {
            // With no frames added nothing is encoded, but the stream is still flushed, so start
            // must have been called.
            if (encoder != null) encoder.finishEncoding();
            salida.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
