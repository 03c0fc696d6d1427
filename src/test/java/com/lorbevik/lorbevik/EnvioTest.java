/*
 * Covers the path from a taken photo to its upload. MainActivity starts PreimpresionActivity or
 * EnvioActivity for a result, and the test builds those activities from the recorded intents and
 * fills in and checks the form. It then hands the result back, so MainActivity uploads to the
 * server from Escenario.servidor() and shows its reminder. Other tests call the form's and the
 * reply parser's methods directly, and drive PreimpresionActivity with events read from the
 * server's JSON files. The server is started before each test and stopped after it.
 */
package com.lorbevik.lorbevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevik.stubs.ServidorEventos;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EnvioTest {
    private ServidorEventos servidor;

    @Before
    public void antes() throws Exception {
        servidor = Escenario.servidor();
    }

    @After
    public void despues() {
        servidor.parar();
    }

    // Fotomatón: la tira, el botón de imprimir, el número de copias, el formulario con sus avisos,
    // la subida de la tira y del GIF, y el recordatorio con el número y el mensaje del servidor.
    // Sin servidor, el recordatorio dice que falló la conexión y la lista de fotos se conserva.
    @Test
    public void imprimeYEnviaLaTira() throws Exception {
        MainActivity actividad = Escenario.conFoto("FOTOMATON", servidor);

        actividad.pedirNImpresiones();                         // the older copies popup, with no view focused
        assertTrue(Escenario.ultimoPopup().isShowing());
        // Dismissed so that the popup read next is the one the print button opens.
        Escenario.ultimoPopup().dismiss();
        View imprimir = actividad.findViewById(R.id.buttonImprimirPrincipal);
        imprimir.performClick();
        // tira: el tercer botón son dos copias
        Escenario.ultimoPopup().getContentView().findViewById(R.id.buttonPedirImpresion3).performClick();
        ShadowActivity.IntentForResult pedida = shadowOf(actividad).getNextStartedActivityForResult();
        // The form is asked for under ENVIO_REQUEST_CODE, the code its result must come back with.
        assertEquals(MainActivity.ENVIO_REQUEST_CODE, pedida.requestCode);
        EnvioActivity envio = Robolectric.buildActivity(EnvioActivity.class, pedida.intent).setup().get();
        View enviar = envio.findViewById(R.id.buttonImprimir);
        // The checks run in order: first the unticked policy box, then the name, then an e-mail
        // whose domain has no dot. Only when all three are right does the form finish.
        enviar.performClick();
        assertEquals(envio.getString(R.string.debesaceptar), ShadowToast.getTextOfLatestToast());
        ((CheckBox) envio.findViewById(R.id.checkBoxAceptoPolitaEnvio)).setChecked(true);
        enviar.performClick();
        assertEquals(envio.getString(R.string.nombreincorrecto), ShadowToast.getTextOfLatestToast());
        escribir(envio, R.id.editTextNombre1, "Ana");
        escribir(envio, R.id.editTextEmail1, "ana@correo");
        enviar.performClick();
        assertEquals(envio.getString(R.string.emailincorrecto), ShadowToast.getTextOfLatestToast());
        escribir(envio, R.id.editTextEmail1, "ana@correo.es");
        enviar.performClick();
        assertTrue(envio.isFinishing());

        devolver(actividad, pedida.intent, envio);
        // Uploads land in a folder named after the event code, as files named by
        // getCODIGOCONTADOR() with .jpg and .gif.
        File carpeta = new File(servidor.getSubidas(), "FOTOMATON");
        String base = actividad.evento.getCODIGOCONTADOR();
        // The uploaded JPG is byte for byte the local file at nameFoto.
        assertArrayEquals(Files.readAllBytes(new File(actividad.nameFoto).toPath()),
                Files.readAllBytes(new File(carpeta, base + ".jpg").toPath()));
        // Read as ISO-8859-1 so that every byte maps to one char and the GIF signature can be
        // compared as text.
        assertTrue(Files.readString(new File(carpeta, base + ".gif").toPath(), StandardCharsets.ISO_8859_1).startsWith("GIF89a"));
        assertTrue(Files.readString(new File(carpeta, "correos.txt").toPath()).contains("ana@correo.es"));
        // The typed name is also kept in the MisPreferencias preferences under MINOMBRE.
        assertEquals("Ana", actividad.getSharedPreferences("MisPreferencias", 0).getString("MINOMBRE", ""));
        // By the reply format checked in leeElNumeroYLasImpresionesQueQuedan, this reply carries
        // print number 1 and 198 prints left.
        assertTrue(actividad.evento.getRespuesta().startsWith("%1%€198€"));
        View aviso = Escenario.ultimoPopup().getContentView();
        // The reminder shows the print number taken from that reply.
        assertTrue(texto(aviso, R.id.textViewNFoto).startsWith(actividad.getString(R.string.tufototieneelnumero) + " 1."));
        assertEquals(actividad.getString(R.string.emailenvaidoa) + " ana@correo.es", texto(aviso, R.id.textViewRespuesta));
        assertEquals("1.", actividad.evento.getListadoDeFotos());

        // With the server stopped, the same result is delivered again. The reminder now shows
        // errorenconexion, and the photo list keeps its single entry.
        servidor.parar();
        devolver(actividad, pedida.intent, envio);
        aviso = Escenario.ultimoPopup().getContentView();
        assertEquals(actividad.getString(R.string.errorenconexion), texto(aviso, R.id.textViewNFoto));
        assertEquals("1.", actividad.evento.getListadoDeFotos());
    }

    // Boda: "Siguiente" → preimpresión → formulario con registro (412 con los errores del
    // servidor, luego 201) → subida, y el recordatorio con las impresiones que quedan.
    @Test
    public void registraYEnviaLaFoto() throws Exception {
        MainActivity actividad = Escenario.conFoto("BODA", servidor);

        // The toolbar's next item asks for PreimpresionActivity.
        shadowOf(actividad).clickMenuItem(R.id.action_siguiente);
        ShadowActivity.IntentForResult pedida = shadowOf(actividad).getNextStartedActivityForResult();
        PreimpresionActivity pre = Robolectric.buildActivity(PreimpresionActivity.class, pedida.intent).setup().get();
        pre.findViewById(R.id.textViewAdelantePre).performClick();
        // Going forward with nothing chosen only gives the debes_seleccionar toast.
        assertEquals(pre.getString(R.string.debes_seleccionar), ShadowToast.getTextOfLatestToast());
        pre.findViewById(R.id.imageViewImprimirPre).performClick();
        pre.findViewById(R.id.textViewAdelantePre).performClick();
        assertTrue(pre.isFinishing());
        Intent siguiente = shadowOf(pre).getNextStartedActivity();
        // The next activity carries FLAG_ACTIVITY_FORWARD_RESULT, so the form's result goes to
        // MainActivity's original request. That is why devolver pairs pedida.intent with the
        // form's result.
        assertTrue((siguiente.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        EnvioActivity envio = Robolectric.buildActivity(EnvioActivity.class, siguiente).setup().get();
        ((CheckBox) envio.findViewById(R.id.checkBoxAceptoPolitaEnvio)).setChecked(true);
        escribir(envio, R.id.editTextNombre1, "Ana");
        escribir(envio, R.id.editTextApellidos1, "Ruiz");
        escribir(envio, R.id.editTextEmail1, "ana@correo.es");
        // Four digits in this postal-code field give cpincompleto.
        escribir(envio, R.id.editTextCampoOpcional1, "2800");
        envio.findViewById(R.id.buttonImprimir).performClick();
        assertEquals(envio.getString(R.string.cpincompleto), ShadowToast.getTextOfLatestToast());
        envio.findViewById(R.id.editTextCampoOpcional2).performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based, so index 4 shows as 05. The field text is
        // day/month/year with a two-digit day and month.
        calendario.updateDate(1990, 4, 7);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the work queued by the dialog button before the field is read.
        Escenario.esperar();
        assertEquals("07/05/1990", texto(envio.getWindow().getDecorView(), R.id.editTextCampoOpcional2));
        ((Spinner) envio.findViewById(R.id.spinnerGenero)).setSelection(1);
        escribir(envio, R.id.editTextCampoOpcional1, "280010");
        // A six-digit code passes the local check, but the server answers with an error, shown as
        // a toast that quotes the value, and the form stays open.
        envio.findViewById(R.id.buttonImprimir).performClick();
        Escenario.esperar();
        assertFalse(envio.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Código postal no válido\n«280010»"));
        escribir(envio, R.id.editTextCampoOpcional1, "28001");
        // Five digits pass: the form finishes with RESULT_OK, and the evento it returns holds the
        // code in campoopcional1.
        envio.findViewById(R.id.buttonImprimir).performClick();
        Escenario.esperar();
        assertTrue(envio.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(envio).getResultCode());
        Eventos datos = shadowOf(envio).getResultIntent().getParcelableExtra("evento");
        assertEquals("28001", datos.getCampoopcional1());
        // The server's registros.txt gets a line ending in the e-mail, first name, surname, postal
        // code, date and 1, in that order.
        assertTrue(Files.readString(new File(servidor.getSubidas(), "registros.txt").toPath())
                .endsWith(";ana@correo.es;Ana;Ruiz;28001;07/05/1990;1\n"));

        devolver(actividad, pedida.intent, envio);
        // Exactly one JPG sits in the event's upload folder after the result is handed back.
        assertEquals(1, new File(servidor.getSubidas(), "BODA").list((d, n) -> n.endsWith(".jpg")).length);
        String nfoto = texto(Escenario.ultimoPopup().getContentView(), R.id.textViewNFoto);
        // The reminder reports that 49 more prints are allowed.
        assertTrue(nfoto, nfoto.contains(actividad.getString(R.string.aunpuedesimprimir) + " 49 "
                + actividad.getString(R.string.fotosmas)));
    }

    // Las comprobaciones del formulario, en su orden, hasta que todo vale.
    @Test
    public void elFormularioCompruebaCadaCampo() throws Exception {
        Eventos evento = evento("BODA");
        // Gender is off, address is on, and optional field 1 has type 0, which makes it plain
        // text.
        evento.setPido_genero(false);
        evento.setPido_direccion(true);
        evento.setCampoopcional1_tipo(0);
        EnvioActivity envio = Robolectric.buildActivity(EnvioActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), EnvioActivity.class)
                .putExtra("evento", evento).putExtra("image", "")).setup().get();
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) envio.findViewById(R.id.editTextCampoOpcional1)).getInputType());
        assertEquals(InputType.TYPE_CLASS_DATETIME, ((EditText) envio.findViewById(R.id.editTextCampoOpcional2)).getInputType());
        ((CheckBox) envio.findViewById(R.id.checkBoxAceptoPolitaEnvio)).setChecked(true);
        // Each row types one value, clicks print and expects one toast. Each value fixes the
        // previous complaint and exposes the next, so the rows follow the order of the checks.
        // That order is: a one-letter name, the e-mail, locality, street, postal code (four digits
        // still incomplete), the required optional field 1, and finally a date in optional field 2
        // for a day February lacks.
        Object[][] pasos = {
                {R.id.editTextNombre1, "A", R.string.nombreincorrecto},
                {R.id.editTextNombre1, "Ana", R.string.emailincorrecto},
                {R.id.editTextEmail1, "ana@correo.es", R.string.localidadincompleta},
                {R.id.editTextLocalidad, "Madrid", R.string.direccionincompleta},
                {R.id.editTextCalle, "Sol 1", R.string.cpincompleto},
                {R.id.editTextCP, "2800", R.string.cpincompleto},
                {R.id.editTextCP, "28001", R.string.campoObligatorio},
                {R.id.editTextCampoOpcional1, "Rosa", R.string.campoObligatorio},
                {R.id.editTextCampoOpcional2, "31/02/2020", R.string.fecha_incorrecta},
        };
        for (Object[] paso : pasos) {
            escribir(envio, (Integer) paso[0], (String) paso[1]);
            envio.findViewById(R.id.buttonImprimir).performClick();
            // The typed text is the failure message, so a failure names the row that broke.
            assertEquals((String) paso[1], envio.getString((Integer) paso[2]), ShadowToast.getTextOfLatestToast());
            assertFalse(envio.isFinishing());
        }
        // A leap-day date passes the last check, so the form ends with RESULT_OK.
        escribir(envio, R.id.editTextCampoOpcional2, "29/02/2020");
        envio.findViewById(R.id.buttonImprimir).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(envio).getResultCode());
        Eventos datos = shadowOf(envio).getResultIntent().getParcelableExtra("evento");
        // The returned evento holds every value typed; they are joined here with '|' for one
        // comparison.
        assertEquals("Madrid|Sol 1|28001|Rosa|29/02/2020", datos.getLocalidad() + "|" + datos.getDireccion()
                + "|" + datos.getCP() + "|" + datos.getCampoopcional1() + "|" + datos.getCampoopcional2());

        // optional field 1 off, its type still the postal code's: the hidden field is not checked
        evento.setHay_campoopcional1(false);
        evento.setCampoopcional1_tipo(3);
        envio = Robolectric.buildActivity(EnvioActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EnvioActivity.class).putExtra("evento", evento).putExtra("image", "")).setup().get();
        ((CheckBox) envio.findViewById(R.id.checkBoxAceptoPolitaEnvio)).setChecked(true);
        // Every row's value is typed in one go, including a word in the hidden field 1, whose type
        // 3 gives a number input per tipoCampo(3, 1). The form still finishes.
        for (Object[] paso : pasos) escribir(envio, (Integer) paso[0], (String) paso[1]);
        escribir(envio, R.id.editTextCampoOpcional2, "29/02/2020");
        envio.findViewById(R.id.buttonImprimir).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(envio).getResultCode());
    }

    @Test
    public void tiposDeCampoYCorreos() {
        // Only built, not set up: the methods called here run without the activity's views.
        EnvioActivity envio = Robolectric.buildActivity(EnvioActivity.class).get();
        // tipoCampo takes a type and a field number. Type 3 is numeric in field 1 and a date in
        // field 2, type 1 in field 2 is numeric, and type 2 in field 1 is text.
        assertEquals(InputType.TYPE_CLASS_NUMBER, envio.tipoCampo(1, 2));
        assertEquals(InputType.TYPE_CLASS_NUMBER, envio.tipoCampo(3, 1));
        assertEquals(InputType.TYPE_CLASS_DATETIME, envio.tipoCampo(3, 2));
        assertEquals(InputType.TYPE_CLASS_TEXT, envio.tipoCampo(2, 1));
        assertTrue(EnvioActivity.isEmailValid("ana.ruiz-g@mail.correo.es"));
        assertTrue(EnvioActivity.isEmailValid("ANA_1@CORREO.INFO"));
        // The rejects are a domain with no dot, a one-letter top-level part, a space, an empty
        // local part, a double '@' and the empty string.
        for (String malo : new String[]{"ana@correo", "ana@correo.e", "ana ruiz@correo.es", "@correo.es", "ana@@correo.es", ""})
            assertFalse(malo, EnvioActivity.isEmailValid(malo));
    }

    // La respuesta del servidor: número de impresión entre '%', impresiones que quedan entre '€'.
    @Test
    public void leeElNumeroYLasImpresionesQueQuedan() {
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).get();
        // The print number is the integer between the pair of '%', and the prints left are the
        // integer between the pair of '€'.
        assertEquals(12, actividad.devolverNumeroImpresion("%12%€3€e-mail enviado a: a@b.es"));
        assertEquals(3, actividad.devolverImpresionesRestantes("%12%€3€e-mail enviado a: a@b.es"));
        // -1 is both a value the reply can carry and the result when the pair is missing; a reply
        // of zero between the markers gives 0.
        assertEquals(-1, actividad.devolverImpresionesRestantes("%12%€-1€"));
        assertEquals(0, actividad.devolverImpresionesRestantes("€0€"));
        // With a marker missing, or a non-number between the markers, each parser returns -1.
        for (String sin : new String[]{"", "€3€", "%5", "%x%", "e-mail enviado a: a@b.es"})
            assertEquals(sin, -1, actividad.devolverNumeroImpresion(sin));
        for (String sin : new String[]{"", "%3%", "€5", "€x€"})
            assertEquals(sin, -1, actividad.devolverImpresionesRestantes(sin));
    }

    // Preimpresión: sin nada que elegir salta al formulario; un permiso obligatorio sin marcar lo
    // retiene; elegir solo la galería lo lleva al formulario sin imprimir.
    @Test
    public void laPreimpresionSaltaOReenvia() throws Exception {
        // With the gallery and every share off, only printing is left, so the screen finishes at
        // once and starts EnvioActivity.
        Eventos soloImprimir = evento("BODA");
        soloImprimir.setHay_galeria(false);
        soloImprimir.setCompartir_whatsapp(false);
        soloImprimir.setCompartir_e_mail(false);
        soloImprimir.setCompartir_otros(false);
        PreimpresionActivity pre = preimpresion(soloImprimir);
        assertTrue(pre.isFinishing());
        assertEquals(EnvioActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());

        Eventos conPermiso = evento("BODA");
        conPermiso.setHay_impresion(false);
        conPermiso.setHay_galeria(false);
        conPermiso.setEmail_face("fotos@evento.es");
        conPermiso.setPermisoobligatoriorrss(true);
        pre = preimpresion(conPermiso);
        // No click is made: right after setup the screen has already tried to move on, and the
        // unticked mandatory social-media box holds it with debesaceptarRRSS.
        assertFalse(pre.isFinishing());
        assertEquals(pre.getString(R.string.debesaceptarRRSS), ShadowToast.getTextOfLatestToast());
        ((CheckBox) pre.findViewById(R.id.checkBoxPermisoRRSSpre)).setChecked(true);
        // Once the box is ticked, going forward finishes the screen, and the evento handed on has
        // permisoFace 1.
        pre.findViewById(R.id.textViewAdelantePre).performClick();
        assertTrue(pre.isFinishing());
        Eventos enviado = shadowOf(pre).getNextStartedActivity().getParcelableExtra("evento");
        assertEquals(1, enviado.getPermisoFace());

        pre = preimpresion(evento("BODA"));
        // Choosing only the gallery sets permisoGaleria to 1 and soloGaleriaDelEvento to true.
        pre.findViewById(R.id.textViewGaleriaPre).performClick();
        pre.findViewById(R.id.textViewAdelantePre).performClick();
        enviado = shadowOf(pre).getNextStartedActivity().getParcelableExtra("evento");
        assertEquals(1, enviado.getPermisoGaleria());
        assertTrue(enviado.isSoloGaleriaDelEvento());
    }

    /** The event of the server's data, read as the app reads it. */
    private static Eventos evento(String codigo) throws Exception {
        // The path stubs/data/eventos/<code>.json is relative to the working directory the tests
        // run in.
        return new Eventos().llenar(new JSONObject(Files.readString(
                new File("stubs/data/eventos/" + codigo + ".json").toPath())));
    }

    private static PreimpresionActivity preimpresion(Eventos evento) {
        // The image path is empty; these tests never look at the photo.
        return Robolectric.buildActivity(PreimpresionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PreimpresionActivity.class).putExtra("evento", evento).putExtra("image", "")).setup().get();
    }

    private static void escribir(Activity actividad, int id, String texto) {
        ((EditText) actividad.findViewById(id)).setText(texto);
    }

    private static String texto(View vista, int id) {
        // Trimmed, so whitespace or newlines around the view's text do not affect the comparisons.
        return ((TextView) vista.findViewById(id)).getText().toString().trim();
    }

    /** Android hands the form's result to MainActivity, which uploads the photo. */
    private static void devolver(MainActivity actividad, Intent pedida, Activity formulario) {
        // Escenario.esperar() lets the upload finish before the caller asserts. Delivering the
        // same result twice, as imprimeYEnviaLaTira does, makes the upload run again.
        shadowOf(actividad).receiveResult(pedida, shadowOf(formulario).getResultCode(),
                shadowOf(formulario).getResultIntent());
        Escenario.esperar();
    }

    /** Enters the event and takes its photo(s): the camera app answers each shot CameraActivity asks for. */
}
