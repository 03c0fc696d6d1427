package com.lorbevik.lorbevik;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    class SalvaPantalla extends AsyncTask<Object, Integer, Boolean> {
        private SalvaPantalla() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            Toast.makeText(MainActivity.this,"Cuenta: "+progreso,Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Boolean parcial) {
            if (isCancelled()) return;
            super.onPostExecute(parcial);
        }

        /**
         * Counts up to getSegundosSalvaPantalla() one second at a time. cancel(true) interrupts
         * the sleep, and the interrupt is caught, so the loop stops on the isCancelled check after
         * the next sleep, roughly a second later.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            for (int n=0;n<evento.getSegundosSalvaPantalla();n++) {
                try {
                    Thread.sleep(1*1000);
                    System.out.println("SALVAPANTALLA :"+n);

                    if (isCancelled()) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }



    // TAMAÑO DE LA TIRA ///////////////////////////////////////////////
    static int anchoTira = 600;
    static int altoTira = 1800;

    int NMINIFOTOS = 4;
    boolean gifGenerado = false;

    /**
     * Builds the 600x1800 strip from minis[NMINIFOTOS] to minis[NMINIFOTOS+2], so with NMINIFOTOS
     * = 4 the array needs at least 7 entries. Entries 0..3 go to the GIF instead.
     */
    public Bitmap hacerTiraDe3(Bitmap[] minis) {
        Bitmap bmp = Bitmap.createBitmap(anchoTira, altoTira, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);

        if (fondo_tira != null) {
            // The background is stretched to fill the whole strip, whatever its aspect ratio.
            canvas.drawBitmap(fondo_tira,
                    new Rect(0, 0, fondo_tira.getWidth(), fondo_tira.getHeight()),
                    new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
        }

        // Las tres fotos, una debajo de otra
        Bitmap foto = null;
        // Every source coordinate is divided by this factor; at 1 they pass through unchanged.
        int fotoFactorMult = 1;
        foto = scaleBitmap(minis[0 + NMINIFOTOS], 300 * 3);
        // The source (0,100)-(600,600) is 600x500, the same size as each 500-high slot, so the
        // crop is drawn unscaled. Slots sit at y 25, 550 and 1075 with 25 px gaps, ending at 1575
        // above the logo band.
        canvas.drawBitmap(foto, new Rect(0, 100 / fotoFactorMult, 600 / fotoFactorMult, 600 / fotoFactorMult), new Rect(0, 25, 600, 525), null);

        foto = scaleBitmap(minis[1 + NMINIFOTOS], 300 * 3);
        canvas.drawBitmap(foto, new Rect(0, 100 / fotoFactorMult, 600 / fotoFactorMult, 600 / fotoFactorMult), new Rect(0, 550, 600, 1050), null);

        foto = scaleBitmap(minis[2 + NMINIFOTOS], 300 * 3);
        canvas.drawBitmap(foto, new Rect(0, 100 / fotoFactorMult, 600 / fotoFactorMult, 600 / fotoFactorMult), new Rect(0, 1075, 600, 1575), null);

        // LOGO ABAJO
        Bitmap mLargeIcon = evento.getLogoEmpresa();
        if (mLargeIcon == null) {
            mLargeIcon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            mLargeIcon.setHasAlpha(true);
        }
        // Source rectangle
        Rect src = new Rect(0, 0, mLargeIcon.getWidth(), mLargeIcon.getHeight());
        // Destination rectangle
        Rect dst = new Rect(0, 1600, 600, 1800);
        // logo_tira takes precedence over the event logo. With neither set, the empty 4x4 bitmap
        // is drawn, and a freshly created ARGB_8888 bitmap is fully transparent, so the band keeps
        // the background.
        if (logo_tira == null) {
            canvas.drawBitmap(mLargeIcon, src, dst, null);
        } else {
            canvas.drawBitmap(logo_tira, new Rect(0, 0, logo_tira.getWidth(), logo_tira.getHeight()), dst, null);
            Log.d("Tamaños", "yy TAMAÑO DEL LOGO EN LA TIRA:" + dst.width() + " x " + dst.height());

        }
        return bmp;
    }

    public byte[] generateGIF(Bitmap[] fotos) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();


        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // Frames are fotos[0]..fotos[NMINIFOTOS-1], 350 ms each. With this encoder a repeat of 0
        // makes the GIF loop forever.
        encoder.setQuality(10);
        encoder.setDelay(350);
        encoder.setRepeat(0);
        encoder.start(outStream);
        for (int r = 0; r < NMINIFOTOS; r++) {
            encoder.addFrame(fotos[r]);

        }
        encoder.finish();
        return outStream.toByteArray();
    }

    /**
     * Any failure is only logged. pathgif and gifUri are set before writing, so they may already
     * point to the new file even when the write fails.
     */
    void cargarGIF(Bitmap[] fotos) {
        FileOutputStream out = null;

        // create a File object for the output file

        try {
            pathgif = pathFicheroGif();
            out = new FileOutputStream(pathFicheroGif());
            File f = new File(pathgif);
            gifUri = Uri.fromFile(f);
            out.write(generateGIF(fotos));
            refreshGallery(gifUri);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    Eventos evento = new Eventos();
    static String LOG_TAG = "FUNEVENTDEPURANDO";
    Bitmap logo_tira = null;
    Bitmap fondo_tira = null;
    String nameFoto = "";
    private Uri gifUri = null;//generar gif

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // resultCode 100 and RESULT_CANCELED end handling for every request code before any branch
        // below is reached.
        if (resultCode == 100) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String nameFotos = data.getStringExtra("NOMBRE_FOTO");
                // The current logo is read before evento is replaced by the returned one, then put
                // back, so the returned event keeps the logo the activity already had.
                Bitmap l = evento.getLogoEmpresa();
                if (data != null) {
                    evento = data.getExtras().getParcelable("evento");
                }

                evento.setLogoEmpresa(l);
                gifGenerado = false;

                // NOMBRE_FOTO holds one or more names separated by ';'. More than one means a set
                // of mini photos. Layout 1 then uses c[3] as the main photo, which needs at least
                // 4 names.
                String[] c = nameFotos.split(";");
                if (c.length > 1) {
                    cargarMiniFotos(c);
                    if (evento.getLayout_foto() == 1)
                        cargarFoto(c[3]);
                } else {
                    cargarFoto(c[0]);
                }
                evento.nuevoCODIGOALEATORIO();//Nuevo codigo para cada foto
                if (evento.isHay_fotoMaton()) {
                    evento.NOMBRES[0] = "";
                    evento.TELEFONOS[0] = "";
                }
            } else if (resultCode == 2) {
                Log.d(LOG_TAG, "Salgo de la cámara a la galería");
                lanzarGaleriaLocal();
            }
            Log.d(LOG_TAG, "Verdadero nombre foto:" + nameFoto);
            new dibujaAsincrono().execute();

        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Bitmap l = evento.getLogoEmpresa();
                if (data != null) {
                    evento = data.getExtras().getParcelable("evento");
                }
                evento.setLogoEmpresa(l);

                // Data and photo are saved before the upload starts.
                guardarDatos();
                guardarFoto();
                new FileUploadTask().execute();

            } else if (resultCode == RESULT_CANCELED) {
                Log.d(LOG_TAG, "Vengo de la página de envío y no hago nada.");
            } else if (resultCode == 1 || resultCode == 2 || resultCode == 3 || resultCode == 4 || resultCode == 5 || resultCode == 6) {
                guardarFoto();
                compartirFoto(resultCode);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // Only the first selected entry is used. Entries are URI strings, and the photo is
                // loaded from their path.
                ArrayList<String> strs = data.getStringArrayListExtra("MULTIPLEFILENAMES");
                JSONArray j = new JSONArray(strs);
                try {
                    Log.d(LOG_TAG, "Vengo de la galería" + j.get(0));
                    evento.nuevoCODIGOALEATORIO();
                    cargarFoto(Uri.parse((String) j.get(0)).getPath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new dibujaAsincrono().execute();
            }
        }else if(requestCode == 4){
            if(resultCode == RESULT_OK) {
                return;
            }
        }
    }

    private File createCaptureFile() {
        return new File(getPicturesPath(1));
    }

    private int PERMISOS_CONCEDIDOS = 0;

    /**
     * Checks camera, then storage, then phone state. Each missing permission stops the chain after
     * its own request. Phone state first gets an explanation dialog whose OK button sends request
     * code 4. camaraReal runs only when all three are granted.
     */
    void pedirPermisoCamara() {


        int permisoCamara = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permisoCamara != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int permisoEscritura = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permisoEscritura != PackageManager.PERMISSION_GRANTED) {
                boolean s = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (s) {
                    Toast.makeText(MainActivity.this, "Sin la cámara la aplicación se cerrará.", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int permisoTelefono = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (permisoTelefono != PackageManager.PERMISSION_GRANTED) {
                    //El permiso anterior ya se ha aceptado y le enviamos aquí.
                    mostrarDialogoExplicacionPermisos();
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    camaraReal();
                }
            }
        }
    }

    void pedirPermidoTrasSerInformado() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
    }

    void mostrarDialogoExplicacionPermisos() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(MainActivity.this);
        dialogo1.setTitle(getString(R.string.importante));
        dialogo1.setMessage(getString(R.string.explicacion_permiso));
        dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                pedirPermidoTrasSerInformado();
            }
        });
        AlertDialog alertDialog = dialogo1.create();
        alertDialog.show();
        // Dialog buttons exist only after show(), so the color is set afterwards.
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(getResources().getColor(R.color.verde_permiso));
    }

    void mostrarDialogoNecesitoPermisos() {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(MainActivity.this);
        dialogo.setTitle(getString(R.string.importante));
        dialogo.setMessage(getString(R.string.debesaceptarlospermisos));

        dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                // Opens system settings and finishes this activity, so no result comes back here.
                Intent i = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(i, 0);
                finish();
            }
        });
        AlertDialog alertDialog = dialogo.create();
        alertDialog.show();
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(getResources().getColor(R.color.verde_permiso));
    }

    /**
     * Grants are checked in the order storage, camera, phone, and each call makes at most one
     * request, so the method must be called again to move on. Storage and camera are requested
     * only when no rationale is due. The counter grows only when all three are granted.
     */
    void pedirPermisos() {

        int permisoEscritura = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permisoEscritura != PackageManager.PERMISSION_GRANTED) {
            boolean s = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!s) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            int permisoCamara = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permisoCamara != PackageManager.PERMISSION_GRANTED) {
                boolean s = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                if (!s) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                }
            } else {
                //ya ha pasado por cámara y pedido permiso
                int permisoTelefono = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (permisoTelefono != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
                } else {
                    PERMISOS_CONCEDIDOS++;
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (this.evento.getSegundosSalvaPantalla() != 0) {
            if (this.salvaPantalla == null) {
                salvaPantalla = new SalvaPantalla();
                // Runs on THREAD_POOL_EXECUTOR so the countdown does not queue behind tasks
                // started with execute(), such as dibujaAsincrono and FileUploadTask, which share
                // the serial executor.
                salvaPantalla.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Each resume cancels any running countdown and starts a new one, so the count
                // restarts from zero.
                salvaPantalla.cancel(true);
                salvaPantalla = null;
                salvaPantalla = new SalvaPantalla();
                salvaPantalla.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling on pause stops the countdown while the activity is not visible.
        if (salvaPantalla != null) {
            salvaPantalla.cancel(true);
            salvaPantalla = null;
        }
    }


    private String pathgif;
    private SalvaPantalla salvaPantalla = null;


}
