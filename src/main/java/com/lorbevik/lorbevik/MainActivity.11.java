package com.lorbevik.lorbevik;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * Static, so the value is shared by every instance of the activity.
     */
    public static boolean GIFABIERTO;                                                               // Indica si el gif se está mostrando
    private ProgressDialog pDialog;                                                                 // Diálogo mientras se procesa el gif

    FloatingActionButton fabCamara = null;                                                          // Para mostrar/ocultar el botón flotante de cámara

    // EVENTO
    // ------
    Eventos evento = new Eventos();                                                                 // Evento actual

    //          GIF
    //          ---
    Bitmap[] miniFotosFinales = new Bitmap[NMINIFOTOS*2];                                           // Fotos con las que se genera el gif
    GifView gifImageViewNueva;                                                               // Vista donde se muestra el gif
    /**
     * Crea el archivo Gif (sólo la primera vez) y lo muestra por pantalla.
     */
    private class dibujaGIFAsincrono extends AsyncTask<Boolean, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {

            boolean haGenerarGif = params[0];                                                       // Si se debe mostrar el Gif o no

            // The file is built only once per activity instance; later runs reuse gifUri and just
            // show it again.
            if (!gifGenerado) {                                                                // Crea el archivo gif (sólo la primera vez)
                cargarGIF(miniFotosFinales);
                gifGenerado = true;
            }

            if (haGenerarGif) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                if (evento.isHay_fotoMatonVertical()) {
                    int botonera = findViewById(R.id.botonera).getWidth();
                }
                final boolean esVertical = evento.isHay_fotoMatonVertical();

                final Uri gifEnPantalla = gifUri;

                // Al pulsar en el gif se oculta y se vuelve a mostrar la foto
                gifImageViewNueva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GIFABIERTO = false;
                        gifImageViewNueva.setVisibility(View.GONE);
                        findViewById(R.id.foto).setVisibility(View.VISIBLE);                        // Mostramos la foto
                    }
                });        // OnClickListener
                // Esto ya se tiene que hacer en el UIThread de la Activity ...
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the visibility change so that other code sees the gif as open
                        // as soon as it is on screen.
                        GIFABIERTO = true;                                                          // El gif queda abierto
                        if (gifUri != null) {                                                       // Sólo modificamos la imagen si hay algo que mostrar
                            gifImageViewNueva.setVisibility(View.VISIBLE);
                            gifImageViewNueva.setGifImageUri(gifUri);                               // El gif en el GifImageView
                            }
                        findViewById(R.id.foto).setVisibility(View.GONE);                           // O sea, ocultamos la foto en el ImageView y ponemos el GifImageView
                        fabCamara.show();
                    } // run
                });

            }   // if (haGenerarGif)
            return true;
        }    // doInBackground


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getString(R.string.procesando));
            // Not cancelable, so the user cannot act while the gif is being built.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean valorRetorno) {
            // doInBackground always returns true, so the dialog is dismissed whenever the task
            // ends normally.
            if (valorRetorno) {
                pDialog.dismiss();
            }
        }    // onPostExecute

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Nada a actualizar de momento
        }    // onProgressUpdate


        @Override
        protected void onCancelled() {
            Toast.makeText(MainActivity.this, R.string.tarea_cancelada, Toast.LENGTH_SHORT).show();
        }    // onCancelled


    }    // dibujaGIFAsincrono

    /**
     * Instance field, so a new activity instance builds the file again.
     */
    boolean gifGenerado = false;                                                            // Para que sólo se genere el archivo Gif la primera vez

    private Uri gifUri = null;                                                    // Uri del gif generado

    // Stream que cuenta los bytes leídos directamente
    private static class SimpleTrackingInputStream extends TrackingInputStream {
        /**
         * Only grows; it is never reset, so it holds the total since construction.
         */
        private long bytesRead = 0L;

        public SimpleTrackingInputStream(InputStream stream) {
            super(stream);
        }

        // Suma los bytes leídos salvo al llegar al final del stream (-1)
        private int updateBytesRead(int leidos) {
            if (leidos != -1) {
                bytesRead += (long) leidos;
            }
            return leidos;
        }

        @Override
        public int read() throws IOException {
            return updateBytesRead(super.read());
        }

        @Override
        public int read(byte[] buffer, int offset, int longitud) throws IOException {
            // Adds the count actually returned, which may be less than longitud, and adds nothing
            // at end of stream.
            return updateBytesRead(super.read(buffer, offset, longitud));
        }

        @Override
        public long getTotalRawBytesRead() {
            return bytesRead;
        }
    }    // SimpleTrackingInputStream

    // Stream GZIP que devuelve los bytes comprimidos leídos según su Inflater
    private static class TrackingGZIPInputStream extends TrackingInputStream {
        private ExposedGZIPInputStream gzin;

        /**
         * Keeps its own typed reference to the same stream because the field inherited from
         * FilterInputStream is only an InputStream.
         */
        public TrackingGZIPInputStream(ExposedGZIPInputStream gzin) throws IOException {
            super(gzin);
            this.gzin = gzin;
        }

        @Override
        public long getTotalRawBytesRead() {
            // Inflater.getBytesRead counts compressed bytes consumed by the inflater, so the gzip
            // header, which GZIPInputStream reads itself, is not included, and neither are bytes
            // still waiting in its buffer.
            return gzin.getInflater().getBytesRead();
        }
    }    // TrackingGZIPInputStream

    // GZIPInputStream que da acceso a su Inflater
    private static class ExposedGZIPInputStream extends GZIPInputStream {
        public ExposedGZIPInputStream(InputStream stream) throws IOException {
            super(stream);
        }

        /**
         * Exposes the protected Inflater of InflaterInputStream so the compressed byte count can
         * be read from outside.
         */
        public Inflater getInflater() {
            return inf;
        }
    }    // ExposedGZIPInputStream

    // Stream que informa del total de bytes sin procesar leídos
    private abstract static class TrackingInputStream extends FilterInputStream {
        public TrackingInputStream(InputStream stream) {
            super(stream);
        }

        /**
         * Reports input bytes before any decoding, for progress against a raw length such as a
         * file size.
         */
        public abstract long getTotalRawBytesRead();
    }    // TrackingInputStream


}
