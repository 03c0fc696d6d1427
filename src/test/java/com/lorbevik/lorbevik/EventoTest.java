/*
 * Robolectric tests that run MainActivity and Eventos against a local event server, started before
 * each test and stopped after it, so each test reaches its own server through getPuerto. The UI
 * tests go through Escenario: arrancar, then entrar, elegir or a stored code, then esperar until
 * the background tasks end, before they check views, drawer items, toasts, started activities and
 * stored preferences. The other tests build Eventos by hand from the server's JSON, edited with
 * put, and check llenar, the frame and background fallbacks, the language texts and the parcel
 * round trip.
 */
package com.lorbevik.lorbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorbevik.stubs.ServidorEventos;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

/** Jobs 1 (start and enter an event), 17 (change event) and 20 ("YO"), and the event's rules. */
@RunWith(RobolectricTestRunner.class)
public class EventoTest {
    /**
     * One server per test: antes creates it and despues stops it, and its port is part of every
     * code typed, stored or expected in a URL.
     */
    private ServidorEventos servidor;

    @Before
    public void antes() throws Exception {
        servidor = Escenario.servidor();
    }

    @After
    public void despues() {
        // Stopping here keeps the next test from reaching this test's server.
        servidor.parar();
    }

    private static Menu cajon(MainActivity actividad) {
        // The drawer's menu, whose items the tests check with isVisible.
        return ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu();
    }

    private static int visible(MainActivity actividad, int id) {
        // Compared against View.VISIBLE, View.INVISIBLE or View.GONE.
        return actividad.findViewById(id).getVisibility();
    }

    // The event as the server answers it to the app.
    private JSONObject datos(String codigo) throws Exception {
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("evento", codigo);
        return new JSONParser().makeHttpRequest("http://127.0.0.1:" + servidor.getPuerto() + "/conf/evento.php",
                "GET", parametros).getJSONArray("todo").getJSONObject(0);
    }

    // Popup → code → photo-booth event: its buttons, drawer, logo, background, then the camera.
    // The screen-saver countdown runs while resumed and stops on pause.
    @Test
    public void entraEnElEventoDelCodigo() {
        // No code is stored yet, so starting shows the code popup.
        MainActivity actividad = Escenario.arrancar();
        assertTrue(Escenario.ultimoPopup().isShowing());
        Escenario.entrar("FOTOMATON", servidor);

        assertEquals("FOTOMATON", actividad.evento.getCodigo());
        assertFalse(Escenario.ultimoPopup().isShowing());
        // A photo-booth event shows all six of these, where BODA hides some of them.
        for (int boton : new int[]{R.id.buttonGIF, R.id.buttonWhatsAppPrincipal, R.id.buttonImprimirPrincipal,
                R.id.buttonEmailPrincipal, R.id.textViewFondos, R.id.textViewMarcos}) {
            assertEquals(View.VISIBLE, visible(actividad, boton));
        }
        Menu cajon = cajon(actividad);
        assertTrue(cajon.findItem(R.id.nav_contactos).isVisible());
        assertTrue(cajon.findItem(R.id.nav_croma).isVisible());
        assertTrue(cajon.findItem(R.id.nav_galeria_gif_del_evento).isVisible());
        assertFalse(cajon.findItem(R.id.nav_codigo_de_usuario).isVisible());
        assertNotNull(((ImageView) actividad.findViewById(R.id.toolbar_title)).getDrawable());
        // assertSame: the background shows the very bitmap held in fondoAppfotomaton.
        assertSame(actividad.fondoAppfotomaton,
                ((BitmapDrawable) actividad.findViewById(R.id.fondoApp).getBackground()).getBitmap());
        assertNotNull(actividad.fondosBitmap[2]);
        assertNotNull(actividad.marcosBitmap[2]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, actividad.getRequestedOrientation());
        // Entering asks for the camera permission; the test never answers it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(actividad).getLastRequestedPermission().requestedPermissions[0]);

        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Pausing first stops any countdown already running, so the single active task awaited
        // next comes from this onResume.
        actividad.onPause();
        actividad.onResume();
        // The countdown starts on the pool, not at once, hence the wait until exactly one task is
        // active.
        Escenario.esperarHasta(() -> tareas.getActiveCount() == 1);
        assertEquals(1, tareas.getActiveCount());
        actividad.onPause();
        // esperar returns only when no task is active and the queue is empty, so the count below
        // is 0 only if the pause ended the countdown.
        Escenario.esperar();
        assertEquals(0, tareas.getActiveCount());
    }

    @Test
    public void codigoDesconocidoAvisaYVuelveAPedirlo() {
        MainActivity actividad = Escenario.arrancar();
        // Kept only to compare by identity with the popup shown after the error.
        Object primero = Escenario.ultimoPopup();
        Escenario.entrar("NOEXISTE", servidor);

        assertEquals(actividad.getString(R.string.codigoincorrectoomas), ShadowToast.getTextOfLatestToast());
        // A new popup instance, not the first one shown again.
        assertNotSame(primero, Escenario.ultimoPopup());
        assertTrue(Escenario.ultimoPopup().isShowing());
        // A failed code leaves the event code empty.
        assertEquals("", actividad.evento.getCodigo());
    }

    // A stored code loads its event with no popup and keeps its data; a new code clears them and
    // is stored with its server for the next start.
    @Test
    public void codigoGuardadoCargaSinPopupYOtroCodigoBorraSusDatos() {
        // Committed before start so the activity reads code, server, accepted terms and the photo
        // list "5." when it is created.
        Escenario.guardado("BODA", servidor).putString("LISTADODEFOTOS", "5.").commit();
        MainActivity actividad = Escenario.arrancar();

        // null: no popup at all was shown during this start.
        assertNull(Escenario.ultimoPopup());
        assertEquals("BODA", actividad.evento.getCodigo());
        assertEquals("5.", actividad.evento.getListadoDeFotos());
        // BODA is not a photo booth: these three buttons are GONE, while the backgrounds view
        // below is only INVISIBLE.
        for (int boton : new int[]{R.id.buttonGIF, R.id.buttonWhatsAppPrincipal, R.id.buttonImprimirPrincipal}) {
            assertEquals(View.GONE, visible(actividad, boton));
        }
        assertEquals(View.VISIBLE, visible(actividad, R.id.textViewGaleria));
        assertEquals(View.INVISIBLE, visible(actividad, R.id.textViewFondos));
        Menu cajon = cajon(actividad);
        assertTrue(cajon.findItem(R.id.nav_codigo_de_usuario).isVisible());
        assertTrue(cajon.findItem(R.id.nav_galeria_del_evento).isVisible());
        assertFalse(cajon.findItem(R.id.nav_contactos).isVisible());
        assertFalse(cajon.findItem(R.id.nav_croma).isVisible());
        assertNotNull(((ImageView) actividad.findViewById(R.id.toolbar_title)).getDrawable());
        assertNull(actividad.fondoAppfotomaton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, actividad.getRequestedOrientation());

        // job 17: the drawer gives the code popup, filled with the code and server in use
        Escenario.elegir(actividad, R.id.nav_codigo_del_evento);
        // The popup from the drawer comes filled as CODE#IP:PORT from what is in use.
        EditText campo = Escenario.ultimoPopup().getContentView().findViewById(R.id.editTextCodigoEvento);
        assertEquals("BODA#127.0.0.1:" + servidor.getPuerto(), campo.getText().toString());
        Escenario.entrar("FOTOMATON", servidor);

        assertEquals("FOTOMATON", actividad.evento.getCodigo());
        // Both the event and the stored preference end as "", not null, after the code changes.
        assertEquals("", actividad.evento.getListadoDeFotos());
        assertEquals("", actividad.getSharedPreferences("MisPreferencias", 0).getString("LISTADODEFOTOS", null));

        // the code and server entered by the popup load at the next start, with no popup
        PopupWindow entrada = Escenario.ultimoPopup();
        // A second start on the same application, with the stored FOTOMATON code.
        MainActivity otra = Escenario.arrancar();
        // The latest popup is still the one from the first activity, so this start opened none.
        assertSame(entrada, Escenario.ultimoPopup());
        assertEquals("FOTOMATON", otra.evento.getCodigo());
        assertNotNull(otra.fondoAppfotomaton);
    }

    // Photo booth with a locked menu: each item asks for the event code first.
    @Test
    public void menuBloqueadoPideElCodigoDelEvento() {
        MainActivity actividad = Escenario.arrancar();
        Escenario.entrar("FOTOMATON", servidor);
        // Drops what was started earlier, so the null check below sees only what the menu starts.
        shadowOf(actividad).clearNextStartedActivities();

        Escenario.elegir(actividad, R.id.nav_galeria_gif_del_evento);
        // A valid code of another event is still refused, and nothing is opened.
        contestar("BODA");
        assertEquals(actividad.getString(R.string.codigoincorrectoomas), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(actividad).getNextStartedActivity());

        Escenario.elegir(actividad, R.id.nav_galeria_gif_del_evento);
        contestar("FOTOMATON");
        Intent web = shadowOf(actividad).getNextStartedActivity();
        assertEquals(webViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // Only the start and end of the URL are checked; whatever the app puts between them is
        // left open.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + servidor.getPuerto() + "/galerias/galeria.php?evento=FOTOMATON&"));
        assertTrue(url, url.endsWith("&tipo=gif"));
    }

    private static void contestar(String codigo) {
        // The dialog opened by the locked menu item, with its own code field.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.editTextCodigoComprobacion)).setText(codigo);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs only the main looper, without waiting for background tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laDifusionYORecargaLosDatosYElEvento() {
        Escenario.guardado("FOTOMATON", servidor).commit();
        MainActivity actividad = Escenario.arrancar();
        assertEquals("FOTOMATON", actividad.evento.getCodigo());

        // The stored code is changed under the running activity; only the broadcast makes it read
        // it again.
        Escenario.guardado("BODA", servidor).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("YO"));
        Escenario.esperar();

        assertEquals("BODA", actividad.evento.getCodigo());
        // BODA's layout is applied too, not only its code.
        assertEquals(View.GONE, visible(actividad, R.id.buttonGIF));
    }

    // llenar: a background or frame is active when it has a text; counts are not added up on a
    // second llenar; any non-zero flag is true.
    @Test
    public void llenarMarcaFondosYMarcosActivosYLosCuenta() throws Exception {
        // Worked case: texto_marco2 emptied and texto_marco5 given a text leave frames 1, 3 and 5
        // active, so 3 frames; hay_gif 2 is non-zero, so true.
        JSONObject datos = datos("FOTOMATON").put("texto_marco2", "").put("texto_marco5", "Plata").put("hay_gif", 2);
        // llenar twice on the same data must still give 3 frames and 3 backgrounds, not 6.
        Eventos evento = new Eventos().llenar(datos).llenar(datos);

        assertEquals(3, evento.getNMARCOS());
        assertEquals(Arrays.toString(new boolean[]{false, true, false, true, false, true, false}),
                Arrays.toString(evento.MARCOSACTIVOS));
        assertEquals(3, evento.getNFONDOS());
        assertTrue(evento.isHay_gif());
        assertTrue(evento.isBloquearMenu());
        assertEquals(60, evento.getSegundosSalvaPantalla());
    }

    // getMARCO/getFONDO fall back to an active one; the camera's frame routes follow setIPLOCAL.
    @Test
    public void marcoYFondoSinElegirYRutasDelServidorLocal() throws Exception {
        Eventos boda = new Eventos().llenar(datos("BODA"));
        // 3 is not an active BODA frame, so getMARCO falls back to frame 1; no background is
        // active, so getFONDO gives 0.
        boda.setMARCO(3);
        assertEquals(1, boda.getMARCO());
        assertEquals(0, boda.getFONDO());
        boda.setIPLOCAL("127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/MARCOS/BODA/marco1.png,vertical.png", boda.getRutasMarcosCamara());
        // An empty IPLOCAL is kept as null, and the frame routes go back to the https server.
        boda.setIPLOCAL("");
        assertNull(boda.getIPLOCAL());
        assertTrue(boda.getRutasMarcosCamara().startsWith("https://"));

        // With frame 1 and background 1 emptied, the fallbacks move to 2, while 3 stays active and
        // can be chosen.
        JSONObject datos = datos("FOTOMATON").put("texto_marco1", "").put("texto_fondo1", "");
        Eventos fotomaton = new Eventos().llenar(datos);
        assertEquals(2, fotomaton.getMARCO());
        fotomaton.setMARCO(3);
        assertEquals(3, fotomaton.getMARCO());
        assertEquals(2, fotomaton.getFONDO());
        fotomaton.setFONDO(3);
        assertEquals(3, fotomaton.getFONDO());
        // hay_marco 0 turns frames off: getMARCO gives 0 whatever was chosen.
        fotomaton.llenar(datos.put("hay_marco", 0));
        assertEquals(0, fotomaton.getMARCO());
    }

    // A text per language: the device's, then the default language, then the whole text.
    @Test
    public void textoSegunElIdioma() {
        Eventos evento = new Eventos();
        assertEquals("Hello", evento.devuelveTextoIdioma("es{Hola}en{Hello}", "en"));
        assertEquals("Hola", evento.devuelveTextoIdioma("es{Hola}en{Hello}", "es"));
        // No text for the language or for English gives "", not the whole text.
        assertEquals("", evento.devuelveTextoIdioma("es{Hola}", "fr"));
        // An unclosed last brace still yields the text up to the end.
        assertEquals("Hello", evento.devuelveTextoIdioma("es{Hola}en{Hello", "en"));    // not closed
        assertEquals("", evento.devuelveTextoIdioma(null, "es"));

        Locale antes = Locale.getDefault();
        try {
            // French has no text here, so the English one is used; a text with no language tags
            // comes back whole.
            Locale.setDefault(Locale.FRENCH);
            evento.setMensaje_recogida("es{Recógela}en{Pick it up}");
            assertEquals("Pick it up", evento.getMensaje_recogida());
            evento.setMensaje_recogida("Recoge tu foto");
            assertEquals("Recoge tu foto", evento.getMensaje_recogida());
        } finally {
            // The default locale is shared across the JVM, hence the restore even when an assert
            // fails.
            Locale.setDefault(antes);
        }
    }

    // Fields that writeToParcel leaves out, as the class says.
    private static final List<String> NO_VIAJAN = Arrays.asList("ip", "logoEmpresa", "url_logo_tira",
            "url_salvaPantalla", "url_fondo_tira", "url_fondo_app");

    // Every field that travels comes back into the same field: strings and numbers are unique per
    // field, and booleans follow one bit of their position per round, so no two stay alike.
    @Test
    public void elParcelDevuelveCadaCampoEnSuSitio() throws Exception {
        List<Field> campos = new ArrayList<>();
        for (Field campo : Eventos.class.getDeclaredFields()) {
            // Static fields and the six in NO_VIAJAN are left out; every other field must travel.
            if (!Modifier.isStatic(campo.getModifiers()) && !NO_VIAJAN.contains(campo.getName())) {
                campo.setAccessible(true);
                campos.add(campo);
            }
        }
        // Eight rounds: a boolean field i takes bit number "round" of i, so field 5 (101) is true
        // in rounds 0 and 2 and false in round 1; two fields with indices below 256 differ in some
        // round.
        for (int bit = 0; bit < 8; bit++) {
            Eventos original = new Eventos();
            for (int i = 0; i < campos.size(); i++) {
                Field campo = campos.get(i);
                Class<?> tipo = campo.getType();
                boolean b = ((i >> bit) & 1) == 1;
                Object valor = tipo == String.class ? campo.getName() + bit
                        : tipo == int.class ? (Object) (i * 10 + bit)
                        : tipo == double.class ? (Object) (i + 0.5)
                        : tipo == boolean.class ? (Object) b
                        : tipo == String[].class ? new String[]{campo.getName(), "" + bit}
                        : tipo == boolean[].class ? new boolean[]{b, !b, b, b, !b, i % 2 == 0, bit % 2 == 0}
                        : null;
                // A field of a type not listed above has no value and fails here by name.
                assertNotNull(campo.getName() + ": " + tipo, valor);
                campo.set(original, valor);
            }
            Parcel parcel = Parcel.obtain();
            original.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Eventos copia = Eventos.CREATOR.createFromParcel(parcel);
            // The reader must consume exactly the bytes writeToParcel wrote, no more and no fewer.
            assertEquals(parcel.dataSize(), parcel.dataPosition());
            for (Field campo : campos) {
                // deepEquals compares the String and boolean arrays by content.
                assertTrue(campo.getName(), Objects.deepEquals(campo.get(original), campo.get(copia)));
            }
            parcel.recycle();
        }
    }
}
