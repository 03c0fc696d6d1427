package com.lorbevik.lorbevik;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorbevik.stubs.ServidorEventos;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** What the tests share: the event server replacement and the app started as Android does. */
final class Escenario {

    static {
        // Android's URLConnection.getContent() gives an image's body as an InputStream, which the
        // app decodes; the JVM's own image handlers would give an ImageProducer instead.
        try {
            URLConnection.setContentHandlerFactory(tipo -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection conexion) throws IOException {
                    return conexion.getInputStream();
                }
            });
        } catch (Error yaPuesta) {
            // set once per JVM, by the first sandbox that loads this class
        }
    }

    private Escenario() {
    }

    /** The replacement of the event server, with the events of stubs/data, on a free port. */
    static ServidorEventos servidor() throws IOException {
        return ServidorEventos.iniciar(0, new File("stubs/data"));
    }

    /** Starts MainActivity as the launcher does, on a device that has its ANDROID_ID. */
    static MainActivity arrancar() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar();
        return actividad;
    }

    static PopupWindow ultimoPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types CODE#127.0.0.1:PORT in the code popup, accepts the privacy and enters. */
    static void entrar(String codigo, ServidorEventos servidor) {
        View vista = ultimoPopup().getContentView();
        ((EditText) vista.findViewById(R.id.editTextCodigoEvento))
                .setText(codigo + "#127.0.0.1:" + servidor.getPuerto());
        ((CheckBox) vista.findViewById(R.id.checkBoxPermisoPrivacidad)).setChecked(true);
        vista.findViewById(R.id.button_quiero_entrar).performClick();
        esperar();
    }

    /** Runs the main looper until the app's background tasks are done. */
    static void esperar() {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        esperarHasta(() -> tareas.getActiveCount() == 0 && tareas.getQueue().isEmpty());
    }

    /** Runs the main looper until the condition holds twice in a row (30 s at most). */
    static void esperarHasta(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 30000;
        int seguidas = 0;
        while (seguidas < 2 && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            seguidas = condicion.getAsBoolean() ? seguidas + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An event code stored as guardarDatos stores it, so that the next start loads that event. */
    static android.content.SharedPreferences.Editor guardado(String codigo, ServidorEventos servidor) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", 0).edit()
                .putString("id_evento", codigo).putString("IPLOCAL", "127.0.0.1:" + servidor.getPuerto())
                .putBoolean("ACEPTATERMINOS", true);
    }

    /** Taps the drawer item, as the side menu hands it to the activity. */
    static void elegir(MainActivity actividad, int item) {
        ((android.support.design.widget.NavigationView) actividad.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(item, 0);
        esperar();
    }

    /**
     * Android's own MediaStore.Images.Media.getBitmap (the picture the URI holds); Robolectric's
     * shadow answers a blank 100x100 bitmap. Use with @Config(shadows = Escenario.ImagenesReales.class).
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ImagenesReales {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream entrada = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(entrada);
            }
        }
    }

    /** The camera app's pictures: green, with the subject of each shot in the left third. */
    static final int VERDE = 0xFF00FF00;
    static final int[] SUJETOS = {Color.BLUE, Color.MAGENTA, Color.YELLOW, Color.BLACK};

    /** Plays the camera app for every shot CameraActivity asks, then hands its result back. */
    static String[] fotografiar(MainActivity main, int orientacion) throws IOException {
        IntentForResult pedida = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), pedida.intent.getComponent().getClassName());
        CameraActivity camara = Robolectric.buildActivity(CameraActivity.class, porParcel(pedida.intent)).setup().get();
        IntentForResult toma;
        int n = 0;
        // newest first: the permission requests lie under the shots
        while ((toma = shadowOf(camara).getNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(toma.intent.getAction())) {
            Uri salida = toma.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            jpeg(new File(salida.getPath()), 1600, 1000, orientacion, SUJETOS[n++]);
            shadowOf(camara).receiveResult(toma.intent, Activity.RESULT_OK, null);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(camara).getResultCode());
        Intent resultado = porParcel(shadowOf(camara).getResultIntent());
        shadowOf(main).receiveResult(pedida.intent, Activity.RESULT_OK, resultado);
        esperar();
        return resultado.getStringExtra("NOMBRE_FOTO").split(";");
    }

    /** Android's answer to the app's last permission request. */
    static void responder(Activity a, String permiso, int codigo, int respuesta) {
        PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        assertEquals(codigo, p.requestCode);
        assertEquals(permiso, p.requestedPermissions[0]);
        if (respuesta == PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permiso);
        }
        a.onRequestPermissionsResult(codigo, new String[]{permiso}, new int[]{respuesta});
        esperar();
    }

    /** Android hands intents between activities as parcels. */
    static Intent porParcel(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copia.setExtrasClassLoader(Eventos.class.getClassLoader());
        return copia;
    }

    static void jpeg(File f, int ancho, int alto, int orientacion, int sujeto) throws IOException {
        Bitmap b = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        b.eraseColor(VERDE);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, ancho / 3, alto);
        c.drawColor(sujeto);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientacion));
        exif.saveAttributes();
    }

    /** The event entered on a device that grants the camera's permissions. */
    static MainActivity conPermisos(String codigo, ServidorEventos servidor) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity actividad = arrancar();
        entrar(codigo, servidor);
        return actividad;
    }

    /** The event entered and its photo taken (four shots in a strip event). */
    static MainActivity conFoto(String codigo, ServidorEventos servidor) throws IOException {
        MainActivity actividad = conPermisos(codigo, servidor);
        fotografiar(actividad, ExifInterface.ORIENTATION_NORMAL);
        return actividad;
    }
}
