/*
 * Shows a data-entry form for up to six people, filled from an Eventos object passed in the
 * launching Intent, and returns that object, updated with what was typed, through setResult.
 * onCreate reads the Intent, builds the layout and calls ocultaMuestra, which shows, hides and
 * pre-fills fields according to the event's flags. When the main button is pressed, guardarCampo
 * copies every field back into evento and, unless the override checkbox is ticked, validates it.
 * The result is then either returned at once or first posted to a server by an AsyncTask, which
 * finishes the activity only when the server reports status 201. When the event asks for none of
 * email, room, or optional fields one or two, onCreate fills and returns evento without waiting
 * for any input.
 */
package com.lorbevik.lorbevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvioActivity extends Activity{
    /**
     * Shared state for every method here; it is read from the launching Intent in onCreate,
     * changed by guardarCampo and the print button, and sent back as the "evento" extra of the
     * result.
     */
    Eventos evento;
    /**
     * Kept as a field so that the date picker callback in obtenerFecha can write the chosen date
     * into it.
     */
    EditText campoopcional2;
    /**
     * Filled by ocultaMuestra only when optional field one is a country picker; guardarCampo
     * indexes it with the spinner position, so that order must be called first.
     */
    String[] isoCountryCodes = null;
    String[] paises = null;
    /**
     * Type codes for the optional fields, compared against getCampoopcional1_tipo and
     * getCampoopcional2_tipo. Code 3 is read as a postcode check on field one and as a date on
     * field two, matching the per-slot branch in tipoCampo.
     */
    private static final int TIPO_PAIS=2;
    private static final int TIPO_FECHA=3;
    private static final int TIPO_CP=3;
    /**
     * The device's default country code, taken when the activity object is built; it is used to
     * preselect that country in the country spinner.
     */
    String paisActual = Locale.getDefault().getCountry();


    /**
     * Shows or hides every input according to evento's flags, then pre-fills the first person's
     * block. With the photo-booth flag only the name and phone are filled; with exactly one person
     * the name, surname, phone, email, address and room are filled too. Optional field one is
     * shown either as a typed EditText or as the country spinner, never both. The number of
     * visible person blocks follows getNcorreos.
     */
    void ocultaMuestra() {
        EditText editNombre;
        EditText editApellidos;
        EditText editMovil;
        EditText editEmail;
        editNombre = (EditText) findViewById(R.id.editTextNombre1);
        EditText editNombre2 = (EditText) findViewById(R.id.editTextNombre2);
        EditText editNombre3 = (EditText) findViewById(R.id.editTextNombre3);
        EditText editNombre4 = (EditText) findViewById(R.id.editTextNombre4);
        EditText editNombre5 = (EditText) findViewById(R.id.editTextNombre5);
        EditText editNombre6 = (EditText) findViewById(R.id.editTextNombre6);
        editNombre.setVisibility(evento.isPido_nombre() ? View.VISIBLE : View.GONE);





        editNombre2.setVisibility(evento.isPido_nombre() ? View.VISIBLE : View.GONE);
        editNombre3.setVisibility(evento.isPido_nombre() ? View.VISIBLE : View.GONE);
        editNombre4.setVisibility(evento.isPido_nombre() ? View.VISIBLE : View.GONE);
        editNombre5.setVisibility(evento.isPido_nombre() ? View.VISIBLE : View.GONE);
        editNombre6.setVisibility(evento.isPido_nombre() ? View.VISIBLE : View.GONE);

        editApellidos = (EditText) findViewById(R.id.editTextApellidos1);
        EditText editApellidos2 = (EditText) findViewById(R.id.editTextApellidos2);
        EditText editApellidos3 = (EditText) findViewById(R.id.editTextApellidos3);
        EditText editApellidos4 = (EditText) findViewById(R.id.editTextApellidos4);
        EditText editApellidos5 = (EditText) findViewById(R.id.editTextApellidos5);
        EditText editApellidos6 = (EditText) findViewById(R.id.editTextApellidos6);

        editApellidos.setVisibility(evento.isPido_apellidos() ? View.VISIBLE : View.GONE);
        editApellidos2.setVisibility(evento.isPido_apellidos() ? View.VISIBLE : View.GONE);
        editApellidos3.setVisibility(evento.isPido_apellidos() ? View.VISIBLE : View.GONE);
        editApellidos4.setVisibility(evento.isPido_apellidos() ? View.VISIBLE : View.GONE);
        editApellidos5.setVisibility(evento.isPido_apellidos() ? View.VISIBLE : View.GONE);
        editApellidos6.setVisibility(evento.isPido_apellidos() ? View.VISIBLE : View.GONE);

        editMovil = (EditText) findViewById(R.id.editTextMovil1);



        EditText editMovil2 = (EditText) findViewById(R.id.editTextMovil2);
        EditText editMovil3 = (EditText) findViewById(R.id.editTextMovil3);
        EditText editMovil4 = (EditText) findViewById(R.id.editTextMovil4);
        EditText editMovil5 = (EditText) findViewById(R.id.editTextMovil5);
        EditText editMovil6 = (EditText) findViewById(R.id.editTextMovil6);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Si el SDK >= 21 le añade la máscara
            editMovil.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.getDefault().getCountry()));
        }
        // Puts the cursor after any existing text so typing continues at the end.
        editMovil.setSelection(editMovil.getText().length());
        editMovil.setVisibility(evento.isPido_telefono() ? View.VISIBLE : View.GONE);
        editMovil2.setVisibility(evento.isPido_telefono() ? View.VISIBLE : View.GONE);
        editMovil3.setVisibility(evento.isPido_telefono() ? View.VISIBLE : View.GONE);
        editMovil4.setVisibility(evento.isPido_telefono() ? View.VISIBLE : View.GONE);
        editMovil5.setVisibility(evento.isPido_telefono() ? View.VISIBLE : View.GONE);
        editMovil6.setVisibility(evento.isPido_telefono() ? View.VISIBLE : View.GONE);

        editEmail = (EditText) findViewById(R.id.editTextEmail1);
        EditText editEmail2 = (EditText) findViewById(R.id.editTextEmail2);
        EditText editEmail3 = (EditText) findViewById(R.id.editTextEmail3);
        EditText editEmail4 = (EditText) findViewById(R.id.editTextEmail4);
        EditText editEmail5 = (EditText) findViewById(R.id.editTextEmail5);
        EditText editEmail6 = (EditText) findViewById(R.id.editTextEmail6);


        editEmail.setVisibility(evento.isHay_email() ? View.VISIBLE : View.GONE);
        editEmail2.setVisibility(evento.isHay_email() ? View.VISIBLE : View.GONE);
        editEmail3.setVisibility(evento.isHay_email() ? View.VISIBLE : View.GONE);
        editEmail4.setVisibility(evento.isHay_email() ? View.VISIBLE : View.GONE);
        editEmail5.setVisibility(evento.isHay_email() ? View.VISIBLE : View.GONE);
        editEmail6.setVisibility(evento.isHay_email() ? View.VISIBLE : View.GONE);


        ((EditText) findViewById(R.id.editTextCalle)).setVisibility(evento.isPido_direccion() ? View.VISIBLE : View.GONE);
        ((EditText) findViewById(R.id.editTextLocalidad)).setVisibility(evento.isPido_direccion() ? View.VISIBLE : View.GONE);
        ((EditText) findViewById(R.id.editTextCP)).setVisibility(evento.isPido_direccion() ? View.VISIBLE : View.GONE);



        if (evento.isHay_fotoMaton()) {
            editNombre.setText(evento.getNOMBRES()[0]);
            // A stored phone of three characters or fewer is treated as empty, and the
            // country-based value from Iso2Phone for the device country is shown instead.
            editMovil.setText(evento.TELEFONOS[0].length() > 3 ? evento.TELEFONOS[0] : Iso2Phone.getPhone(Locale.getDefault().getCountry()));
        }


        if (evento.getNcorreos()==1 && !evento.isHay_fotoMaton() )
        {
            editNombre.setText(evento.getNOMBRES()[0]);
            editApellidos.setText(evento.getAPELLIDOS()[0]);
            editMovil.setText(evento.TELEFONOS[0].length() > 3 ? evento.TELEFONOS[0] : Iso2Phone.getPhone(Locale.getDefault().getCountry()));
            // The typed email takes priority; the internal email is only used when the first email
            // is empty.
            if (evento.getEMAILS()[0].length()>0){editEmail.setText(evento.getEMAILS()[0]);}
            else if (evento.getEmailInterno().length()>0){editEmail.setText(evento.getEmailInterno());}
            ((EditText) findViewById(R.id.editTextCalle)).setText(evento.getDireccion());
            ((EditText) findViewById(R.id.editTextLocalidad)).setText(evento.getLocalidad());
            ((EditText) findViewById(R.id.editTextCP)).setText(evento.getCP());
        }

        // Replaces a null value with an empty string, so later length checks on it do not meet
        // null.
        evento.setEmail_face(evento.getEmail_face() == null ? "" : evento.getEmail_face());

        // In photo-booth mode the room field is shown empty instead of pre-filled.
        if (evento.isHay_habitacion())
        {
            ((EditText) findViewById(R.id.editTextHabitacion)).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.editTextHabitacion)).setText(evento.isHay_fotoMaton() ? "" : evento.getNumHabitacion());
        }
        else
        {
            ((EditText) findViewById(R.id.editTextHabitacion)).setVisibility(View.GONE);
        }

        Spinner spinnerPaises = (Spinner) findViewById(R.id.spinnerPaises);
        Spinner spinnerGenero = (Spinner) findViewById(R.id.spinnerGenero);

        // A country-type field one is handled by the spinner further down, so the EditText is
        // hidden in that case. Its keyboard type comes from tipoCampo with slot number 1.
        if (evento.isHay_campoopcional1() && evento.getCampoopcional1_tipo() != TIPO_PAIS)
        {
            ((EditText) findViewById(R.id.editTextCampoOpcional1)).setText(evento.isHay_fotoMaton() ? "" : evento.getCampoopcional1());
            ((EditText) findViewById(R.id.editTextCampoOpcional1)).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.editTextCampoOpcional1)).setHint(evento.getCampoopcional1_texto());
            ((EditText) findViewById(R.id.editTextCampoOpcional1)).setInputType(tipoCampo(evento.getCampoopcional1_tipo(),1));
        }
        else
        { ((EditText) findViewById(R.id.editTextCampoOpcional1)).setVisibility(View.GONE);}

        if (evento.isPido_genero()){
            spinnerGenero.setVisibility(View.VISIBLE);
            // The order matters: guardarCampo stores "2" for position 0 and "1" for any other
            // position.
            String[] opciones = {"Hombre", "Mujer"};
            ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, opciones);
            spinnerGenero.setAdapter(adaptador);
        } else {spinnerGenero.setVisibility(View.GONE);}


        if (evento.isHay_campoopcional1() && evento.getCampoopcional1_tipo() == TIPO_PAIS)
        {
            spinnerPaises.setVisibility(View.VISIBLE);
            // Country names are built in the same order as isoCountryCodes, so a spinner position
            // maps straight back to a code. If the device country is not in the list, posicionPais
            // stays 0 and the first country is selected.
            isoCountryCodes = Locale.getISOCountries();

            String[] nombresPaises = new String[isoCountryCodes.length];
            int i = 0;
            int posicionPais = 0;
            for (String countryCode : isoCountryCodes) {
                Locale locale = new Locale("", countryCode);
                // Si el código es la última ubicación nos guarda la posición, para que aparezca seleccionado.
                if(countryCode.equals(paisActual)){posicionPais=i;}
                nombresPaises[i]=locale.getDisplayCountry();
                i++;
            }
            ArrayAdapter<String> adaptador1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nombresPaises);
            spinnerPaises.setAdapter(adaptador1);
            // Seleccionamos el país de la ubicación actual
            spinnerPaises.setSelection(posicionPais);
        }
        else
        {
            spinnerPaises.setVisibility(View.GONE);
        }



        campoopcional2= (EditText) findViewById(R.id.editTextCampoOpcional2);

        if (evento.isHay_campoopcional2())
        {
            campoopcional2.setText(evento.isHay_fotoMaton() ? "" : evento.getCampoopcional2());
            campoopcional2.setVisibility(View.VISIBLE);
            campoopcional2.setHint(evento.getCampoopcional2_texto());
            campoopcional2.setInputType(tipoCampo(evento.getCampoopcional2_tipo(),2));
            // For a date-type field two, a tap opens the date picker instead of relying on typing
            // alone.
            if (evento.getCampoopcional2_tipo()==TIPO_FECHA){ // Calendario
                campoopcional2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        obtenerFecha();
                    }
                });
            }
        }
        else
        {
            // Clears any date listener set by an earlier call, so a hidden field has no click
            // action left.
            campoopcional2.setOnClickListener(null);
            ((EditText) findViewById(R.id.editTextCampoOpcional2)).setVisibility(View.GONE);}

        LinearLayout layoutUsuario1 = (LinearLayout) findViewById(R.id.layoutusuario1);
        LinearLayout layoutUsuario2 = (LinearLayout) findViewById(R.id.layoutusuario2);
        LinearLayout layoutUsuario3 = (LinearLayout) findViewById(R.id.layoutusuario3);
        LinearLayout layoutUsuario4 = (LinearLayout) findViewById(R.id.layoutusuario4);
        LinearLayout layoutUsuario5 = (LinearLayout) findViewById(R.id.layoutusuario5);
        LinearLayout layoutUsuario6 = (LinearLayout) findViewById(R.id.layoutusuario6);



        // Shows exactly n person blocks for n from 0 to 6. Any other count, such as 8 or a
        // negative number, falls into default and shows all six.
        switch (evento.getNcorreos()) {
            case 0:
                layoutUsuario1.setVisibility(View.GONE);
                layoutUsuario2.setVisibility(View.GONE);
                layoutUsuario3.setVisibility(View.GONE);
                layoutUsuario4.setVisibility(View.GONE);
                layoutUsuario5.setVisibility(View.GONE);
                layoutUsuario6.setVisibility(View.GONE);
                break;
            case 1:
                layoutUsuario1.setVisibility(View.VISIBLE);
                layoutUsuario2.setVisibility(View.GONE);
                layoutUsuario3.setVisibility(View.GONE);
                layoutUsuario4.setVisibility(View.GONE);
                layoutUsuario5.setVisibility(View.GONE);
                layoutUsuario6.setVisibility(View.GONE);
                break;
            case 2:
                layoutUsuario1.setVisibility(View.VISIBLE);
                layoutUsuario2.setVisibility(View.VISIBLE);
                layoutUsuario3.setVisibility(View.GONE);
                layoutUsuario4.setVisibility(View.GONE);
                layoutUsuario5.setVisibility(View.GONE);
                layoutUsuario6.setVisibility(View.GONE);
                break;
            case 3:
                layoutUsuario1.setVisibility(View.VISIBLE);
                layoutUsuario2.setVisibility(View.VISIBLE);
                layoutUsuario3.setVisibility(View.VISIBLE);
                layoutUsuario4.setVisibility(View.GONE);
                layoutUsuario5.setVisibility(View.GONE);
                layoutUsuario6.setVisibility(View.GONE);
                break;
            case 4:
                layoutUsuario1.setVisibility(View.VISIBLE);
                layoutUsuario2.setVisibility(View.VISIBLE);
                layoutUsuario3.setVisibility(View.VISIBLE);
                layoutUsuario4.setVisibility(View.VISIBLE);
                layoutUsuario5.setVisibility(View.GONE);
                layoutUsuario6.setVisibility(View.GONE);
                break;
            case 5:
                layoutUsuario1.setVisibility(View.VISIBLE);
                layoutUsuario2.setVisibility(View.VISIBLE);
                layoutUsuario3.setVisibility(View.VISIBLE);
                layoutUsuario4.setVisibility(View.VISIBLE);
                layoutUsuario5.setVisibility(View.VISIBLE);
                layoutUsuario6.setVisibility(View.GONE);
                break;
            case 6:
                layoutUsuario1.setVisibility(View.VISIBLE);
                layoutUsuario2.setVisibility(View.VISIBLE);
                layoutUsuario3.setVisibility(View.VISIBLE);
                layoutUsuario4.setVisibility(View.VISIBLE);
                layoutUsuario5.setVisibility(View.VISIBLE);
                layoutUsuario6.setVisibility(View.VISIBLE);
                break;
            default:
                layoutUsuario1.setVisibility(View.VISIBLE);
                layoutUsuario2.setVisibility(View.VISIBLE);
                layoutUsuario3.setVisibility(View.VISIBLE);
                layoutUsuario4.setVisibility(View.VISIBLE);
                layoutUsuario5.setVisibility(View.VISIBLE);
                layoutUsuario6.setVisibility(View.VISIBLE);
                break;
        }

    }

    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,10}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }


    /**
     * Copies all six person rows, the address, room and optional fields into evento whatever their
     * visibility, then validates only when comprueba is true. It returns false at the first
     * failing check, after showing a toast and focusing the field. When it fails the postcode
     * check on field one, it returns before EMAILS and field two are copied, so those keep their
     * old values in evento.
     */
    boolean guardarCampo(boolean comprueba)
    {
        evento.NOMBRES[0] = ((EditText) findViewById(R.id.editTextNombre1)).getText().toString();
        evento.NOMBRES[1] = ((EditText) findViewById(R.id.editTextNombre2)).getText().toString();
        evento.NOMBRES[2] = ((EditText) findViewById(R.id.editTextNombre3)).getText().toString();
        evento.NOMBRES[3] = ((EditText) findViewById(R.id.editTextNombre4)).getText().toString();
        evento.NOMBRES[4] = ((EditText) findViewById(R.id.editTextNombre5)).getText().toString();
        evento.NOMBRES[5] = ((EditText) findViewById(R.id.editTextNombre6)).getText().toString();

        evento.APELLIDOS[0] = ((EditText) findViewById(R.id.editTextApellidos1)).getText().toString();
        evento.APELLIDOS[1] = ((EditText) findViewById(R.id.editTextApellidos2)).getText().toString();
        evento.APELLIDOS[2] = ((EditText) findViewById(R.id.editTextApellidos3)).getText().toString();
        evento.APELLIDOS[3] = ((EditText) findViewById(R.id.editTextApellidos4)).getText().toString();
        evento.APELLIDOS[4] = ((EditText) findViewById(R.id.editTextApellidos5)).getText().toString();
        evento.APELLIDOS[5] = ((EditText) findViewById(R.id.editTextApellidos6)).getText().toString();

        evento.TELEFONOS[0] = ((EditText) findViewById(R.id.editTextMovil1)).getText().toString();
        evento.TELEFONOS[1] = ((EditText) findViewById(R.id.editTextMovil2)).getText().toString();
        evento.TELEFONOS[2] = ((EditText) findViewById(R.id.editTextMovil3)).getText().toString();
        evento.TELEFONOS[3] = ((EditText) findViewById(R.id.editTextMovil4)).getText().toString();
        evento.TELEFONOS[4] = ((EditText) findViewById(R.id.editTextMovil5)).getText().toString();
        evento.TELEFONOS[5] = ((EditText) findViewById(R.id.editTextMovil6)).getText().toString();

        evento.setLocalidad(((EditText) findViewById(R.id.editTextLocalidad)).getText().toString());
        evento.setDireccion(((EditText) findViewById(R.id.editTextCalle)).getText().toString());
        evento.setCP(((EditText) findViewById(R.id.editTextCP)).getText().toString());


        evento.setNumHabitacion(((EditText) findViewById(R.id.editTextHabitacion)).getText().toString());

        // A country-type field stores the ISO code at the spinner's position; this relies on
        // ocultaMuestra having filled isoCountryCodes. A postcode-type field shorter than 5
        // characters is rejected only when comprueba is set; for example "2800" fails and "28001"
        // passes.
        if (evento.getCampoopcional1_tipo() == TIPO_PAIS  && evento.isHay_campoopcional1())
        {
            evento.setCampoopcional1(isoCountryCodes[((Spinner) findViewById(R.id.spinnerPaises)).getSelectedItemPosition()]);
        } else if (evento.getCampoopcional1_tipo() == TIPO_CP && evento.isHay_campoopcional1() && ((EditText) findViewById(R.id.editTextCampoOpcional1)).getText().toString().length() <5 && comprueba) {
            Toast.makeText(this, getResources().getString(R.string.cpincompleto), Toast.LENGTH_LONG).show();
            ((EditText) findViewById(R.id.editTextCampoOpcional1)).requestFocus();
            return false;
        } else {
            evento.setCampoopcional1(((EditText) findViewById(R.id.editTextCampoOpcional1)).getText().toString());
        }
        if(evento.isPido_genero()){
            // Position 0 in the spinner stores "2" and any other position stores "1".
            evento.setGenero(((Spinner) findViewById(R.id.spinnerGenero)).getSelectedItemPosition() == 0 ? "2" : "1");
        }


        evento.setCampoopcional2(((EditText) findViewById(R.id.editTextCampoOpcional2)).getText().toString());

        evento.EMAILS[0] = ((EditText) findViewById(R.id.editTextEmail1)).getText().toString();
        evento.EMAILS[1] = ((EditText) findViewById(R.id.editTextEmail2)).getText().toString();
        evento.EMAILS[2] = ((EditText) findViewById(R.id.editTextEmail3)).getText().toString();
        evento.EMAILS[3] = ((EditText) findViewById(R.id.editTextEmail4)).getText().toString();
        evento.EMAILS[4] = ((EditText) findViewById(R.id.editTextEmail5)).getText().toString();
        evento.EMAILS[5] = ((EditText) findViewById(R.id.editTextEmail6)).getText().toString();


        // Without validation every value has already been saved, so the caller always gets true
        // here.
        if (!comprueba) return true;

        // Per-field checks run only for a single person, and each one only when its field is
        // visible. Names need at least 2 characters, locality and street at least 2, and the
        // postcode at least 5.
        if(evento.getNcorreos() == 1 ) {

            if (evento.getNOMBRES()[0].length()<2 && ((EditText) findViewById(R.id.editTextNombre1)).getVisibility()==View.VISIBLE)
            {
                Toast.makeText(this, getResources().getString(R.string.nombreincorrecto), Toast.LENGTH_LONG).show();
                ((EditText) findViewById(R.id.editTextNombre1)).requestFocus();
                return false;
            }

            if (!isEmailValid(evento.EMAILS[0]) && ((EditText) findViewById(R.id.editTextEmail1)).getVisibility()==View.VISIBLE)
            {
                Toast.makeText(this, getResources().getString(R.string.emailincorrecto), Toast.LENGTH_LONG).show();
                ((EditText) findViewById(R.id.editTextEmail1)).requestFocus();
                return false;
            }


            if (evento.getLocalidad().length()<2 && ((EditText) findViewById(R.id.editTextLocalidad)).getVisibility()==View.VISIBLE)
            {
                Toast.makeText(this, getResources().getString(R.string.localidadincompleta), Toast.LENGTH_LONG).show();
                ((EditText) findViewById(R.id.editTextLocalidad)).requestFocus();
                return false;
            }

            if (evento.getDireccion().length()<2 && ((EditText) findViewById(R.id.editTextCalle)).getVisibility()==View.VISIBLE)
            {
                Toast.makeText(this, getResources().getString(R.string.direccionincompleta), Toast.LENGTH_LONG).show();
                ((EditText) findViewById(R.id.editTextCalle)).requestFocus();
                return false;
            }

            if (evento.getCP().length()<5 && ((EditText) findViewById(R.id.editTextCP)).getVisibility()==View.VISIBLE)
            {
                Toast.makeText(this, getResources().getString(R.string.cpincompleto), Toast.LENGTH_LONG).show();
                ((EditText) findViewById(R.id.editTextCP)).requestFocus();
                return false;
            }
        }

        // Applies to a country-type field one as well; there the value is an ISO code, so the
        // check does not fail.
        if (evento.isHay_campoopcional1() && evento.getCampoopcional1().length()<1)
        {
            Toast.makeText(this, getResources().getString(R.string.campoObligatorio), Toast.LENGTH_LONG).show();
            ((EditText) findViewById(R.id.editTextCampoOpcional1)).requestFocus();
            return false;
        }

        if (evento.isHay_campoopcional2())
        {
            if (evento.getCampoopcional2().length()<1) {
                Toast.makeText(this, getResources().getString(R.string.campoObligatorio), Toast.LENGTH_LONG).show();
                ((EditText) findViewById(R.id.editTextCampoOpcional2)).requestFocus();
                return false;
            }
            if (evento.getCampoopcional2_tipo()==TIPO_FECHA){ // Comprobamos que es una fecha correcta
                // Strict parsing rejects dates that do not exist. For example "31/02/2020" throws
                // ParseException here, while a lenient parser would roll it over into March.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                dateFormat.setLenient(false);
                try {
                    dateFormat.parse(evento.getCampoopcional2());
                    } catch (ParseException e) {
                        Toast toast=Toast.makeText(this,R.string.fecha_incorrecta, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                        ((EditText) findViewById(R.id.editTextCampoOpcional2)).requestFocus();
                    return false;
                    }
            }
        }





        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent must carry a Parcelable "evento" extra; everything below reads from it.
        evento = (Eventos) getIntent().getExtras().getParcelable("evento");
        // Photo-booth events are fixed to landscape and all others to portrait.
        setRequestedOrientation(evento.isHay_fotoMaton()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must run before any findViewById call below, including the calls made inside
        // ocultaMuestra and guardarCampo.
        setContentView(R.layout.envio_layout);

        Typeface futuraFont = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");

        TextView textViewVerTerminosVPrivacidadEnvio = (TextView) findViewById(R.id.textViewVerTerminosVPrivacidadEnvio);
        // The default link text from the layout is kept when the event gives no text.
        if (evento.getTexto_url_aviso_legal().length()>0){
            textViewVerTerminosVPrivacidadEnvio.setText(evento.getTexto_url_aviso_legal());
        }
        textViewVerTerminosVPrivacidadEnvio.setTypeface(futuraFont, Typeface.BOLD);
        textViewVerTerminosVPrivacidadEnvio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanzarWeb(evento.getUrl_privacidad());
            }
        });


        ((CheckBox) findViewById(R.id.checkBoxImprimoFoto)).setVisibility(evento.isHay_fotoMaton()?View.VISIBLE:View.GONE);
        ((LinearLayout) findViewById(R.id.funcionesExtras)).setVisibility(evento.isHay_fotoMaton()?View.VISIBLE:View.GONE);




        final LinearLayout linearLayoutPoliticaPrivacidadRRSS = (LinearLayout) findViewById(R.id.linearLayoutPoliticaPrivacidadRRSS);
        // The second privacy block and its checkbox appear only when the event has a second
        // privacy URL. The print button's acceptance check reads this block's visibility.
        if (evento.getUrl_privacidadFace().length() > 0){
            linearLayoutPoliticaPrivacidadRRSS.setVisibility(View.VISIBLE);

            TextView textViewVerTerminosVPrivacidadEmpresa = (TextView) findViewById(R.id.textViewVerTerminosVPrivacidadEmpresa);
            if (evento.getTexto_url_aviso_legal_2().length()>0){
                textViewVerTerminosVPrivacidadEmpresa.setText(evento.getTexto_url_aviso_legal_2());
            }
            textViewVerTerminosVPrivacidadEmpresa.setTypeface(futuraFont, Typeface.BOLD);
            textViewVerTerminosVPrivacidadEmpresa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The block is shown for any non-empty URL, but the link only opens when the
                    // URL is longer than 3 characters.
                    if (evento.getUrl_privacidadFace().length()>3) {
                        lanzarWeb(evento.getUrl_privacidadFace());
                    }
                }
            });

        }else{linearLayoutPoliticaPrivacidadRRSS.setVisibility(View.GONE);}





        // When the event asks for none of these four inputs, nothing needs typing. The fields are
        // filled and saved without checks, and evento is returned as RESULT_OK straight away.
        if (!evento.isHay_email() && !evento.isHay_habitacion() && !evento.isHay_campoopcional1() && !evento.isHay_campoopcional2())
        {

                ocultaMuestra(); guardarCampo(false);

                ocultarTeclado();
            Intent resultado = new Intent();
            resultado.putExtra("evento", evento);
            setResult(RESULT_OK, resultado);
            finish();
            return;
        }



        // lanzamos la imagen miniatura de la foto del evento

        Bitmap imagenBitMapa = null;
        // The "image" extra names a file in the app's private storage. An empty name, or any
        // failure while reading, leaves the bitmap null, so the ImageView shows no image.
        String fichero = getIntent().getStringExtra("image");
        if (fichero.length()>0){
        try
        {
            FileInputStream fis = openFileInput(fichero);
            imagenBitMapa = BitmapFactory.decodeStream(fis) ;
            fis.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }}

        ImageView imageViewLogoEmpresa = (ImageView) findViewById(R.id.imageViewLogoEmpresa);
        imageViewLogoEmpresa.setImageBitmap(imagenBitMapa);




        TextView MotivacionView = (TextView) findViewById(R.id.textViewMotivacion);
        MotivacionView.setText(evento.getMensaje_motivacion());

        ocultaMuestra();








        // Leaving returns RESULT_CANCELED with no evento extra, so nothing typed here is handed
        // back.
        final Button bSalir = (Button) findViewById(R.id.buttonSalir);
        bSalir.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent resultado = new Intent();
                setResult(RESULT_CANCELED, resultado);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);

            }
        });
        final CheckBox checkBoxAceptoPolitaEnvio = (CheckBox) findViewById(R.id.checkBoxAceptoPolitaEnvio);
        final CheckBox checkBoxAceptoPolitaEmpresa = (CheckBox) findViewById(R.id.checkBoxAceptoPolitaEmpresa);




        final Button bImprimir = (Button) findViewById(R.id.buttonImprimir);
        bImprimir.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The override checkbox skips both acceptance checks and all validation in
                // guardarCampo, although the values are still copied into evento.
                boolean bMaster = ((CheckBox) findViewById(R.id.checkBoxNoComprobar)).isChecked();
                if (!checkBoxAceptoPolitaEnvio.isChecked() && !bMaster) {
                    Toast.makeText(EnvioActivity.this,R.string.debesaceptar,Toast.LENGTH_SHORT).show();
                    return;
                }

                if (linearLayoutPoliticaPrivacidadRRSS.getVisibility()==View.VISIBLE && !checkBoxAceptoPolitaEmpresa.isChecked() && !bMaster) {
                    Toast.makeText(EnvioActivity.this,R.string.debesaceptar,Toast.LENGTH_SHORT).show();
                    return;
                }



                // Validation failure keeps the activity open, with the toast and focus already set
                // by guardarCampo.
                if (!guardarCampo(!bMaster)) return;

                ocultarTeclado();

                // Ticking this checkbox sets the event's print count to 0 before evento is
                // returned.
                if (((CheckBox) findViewById(R.id.checkBoxImprimoFoto)).isChecked())
                {
                    evento.setImpresiones(0);
                }

                // Si está relleno el campo de correo electrónico, hay campo opcional, genero y 2º campo relleno asumimos que es esta promo
                boolean bPernod;
                // The server registration runs only when email, both optional fields and gender
                // are all requested and the override is off. Otherwise evento goes back at once.
                bPernod = (evento.isHay_email() && evento.isHay_campoopcional1() && evento.isHay_campoopcional2() && evento.isPido_genero() && !bMaster);

                if (bPernod){

                    new RegistrarPernodAsincrono().execute();

                }

                else {
                    Intent resultado = new Intent();
                    resultado.putExtra("evento", evento);
                    setResult(RESULT_OK, resultado);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
                }
            }});


        // Labels depend on the output mode. With no prints left (-1), printing off, or
        // gallery-only mode, the screen offers sharing if a gallery exists and email otherwise. In
        // every other case it offers printing.
        if (evento.getImpresionesRestantes()==-1 || !evento.isHay_impresion() || evento.isSoloGaleriaDelEvento() ){
            if (evento.isHay_galeria()){
                bSalir.setText(R.string.salirsincompartir);
                bImprimir.setText(R.string.compartir);
                MotivacionView.setText(R.string.compartetufotoengaleria);
            } else{
                bSalir.setText(R.string.salir_sin_enviar_por_email);
                MotivacionView.setText("");
                bImprimir.setText(R.string.enviar_por_email);}
        }
        else{
            bSalir.setText(R.string.salir_sin_imprimir);
            bImprimir.setText(R.string.imprimir);
        }


    }

    /**
     * Hands the URL to whichever installed app handles ACTION_VIEW for it.
     */
    void lanzarWeb (String url){
        Intent intent   = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    /**
     * Only acts when a view holds focus, since the window token is taken from that view.
     */
    void ocultarTeclado(){
        if(this.getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }


    private void obtenerFecha(){
        // The picker opens on 1 February 2000, because DatePickerDialog months start at 0. The
        // callback adds 1 to the month and pads day and month to two digits, so 5 March 1990
        // becomes "05/03/1990", the dd/MM/yyyy form that guardarCampo parses.
        DatePickerDialog recogerFecha = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                //Esta variable lo que realiza es aumentar en uno el mes ya que comienza desde 0 = enero
                final int mesActual = month + 1;
                //Formateo el día obtenido: antepone el 0 si son menores de 10
                String diaFormateado = (dayOfMonth < 10)? "0" + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                String mesFormateado = (mesActual < 10)? "0" + String.valueOf(mesActual):String.valueOf(mesActual);
                //Muestro la fecha con el formato deseado
                campoopcional2.setText(diaFormateado + "/" + mesFormateado + "/" + year);
            }
        },2000,1,1);
        //Muestro el widget
        recogerFecha.show();

    }





    /**
     * Maps a field type code to an Android input type. Code 1 gives a numeric keyboard. Code 3
     * gives a numeric keyboard for slot 1 and a date/time keyboard for slot 2, matching the
     * postcode and date checks in guardarCampo. Any other code, including the country code 2,
     * gives plain text.
     */
    public int tipoCampo(int tipo, int numero){

        switch (tipo){
            case 1:
                return InputType.TYPE_CLASS_NUMBER;
            case 3:
                return (numero==1 ? InputType.TYPE_CLASS_NUMBER: InputType.TYPE_CLASS_DATETIME ); // Calendario
            default:return InputType.TYPE_CLASS_TEXT;

        }

    }



    /**
     * Posts the first person's data to the registration endpoint on a background thread, while a
     * non-cancelable progress dialog blocks the form. The activity finishes only when the server
     * reports status 201.
     */
    class RegistrarPernodAsincrono extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;
        JSONParser jsonParser = new JSONParser();
        /**
         * Built when the task object is created: a fixed HTTPS base when the event has no local
         * IP, otherwise plain HTTP to that IP, followed by "/conf/registro.php" in both cases.
         */
        private String LOGIN_URL = (evento.getIPLOCAL()== null?"https://www.servidor.example/app":"http://"+evento.getIPLOCAL())+"/conf/registro.php";

        private static final String TAG_SUCCESS = "success";
        private static final String TAG_MESSAGE = "message";
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(EnvioActivity.this);
            pDialog.setMessage(getResources().getString(R.string.procesando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Sends the registration data in background thread
         * */
        protected JSONObject doInBackground(String... params) {

            try {
                // Building Parameters
                HashMap<String, String> parametros = new HashMap<String, String>();
                // Every value sent here was saved by guardarCampo(true) just before this task
                // started: the first email, name and surname, field two as a dd/MM/yyyy date,
                // field one, and the gender code.
                parametros.put("correoe",evento.getEMAILS()[0]);
                parametros.put("fecha",evento.getCampoopcional2());
                parametros.put("nombre", evento.getNOMBRES()[0]);
                parametros.put("apellidos", evento.getAPELLIDOS()[0]);
                parametros.put("cp", evento.getCampoopcional1());
                parametros.put("genero", evento.getGenero());
                parametros.put("ale", evento.aleatorio());
                Log.d(MainActivity.LOG_TAG, "starting");
                // sending the data by making HTTP request
                JSONObject json = jsonParser.makeHttpRequest(
                        LOGIN_URL, "POST", parametros);

                // check your log for json response
                if(json != null)Log.d(MainActivity.LOG_TAG, json.toString());
                // Any exception is logged and turned into a null result, which onPostExecute
                // treats as a connection error.
                return json;


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }



        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(JSONObject resultado) {
            int status=0;
            String error = "";
            // dismiss the dialog once got all details
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (resultado != null) {
                    status= resultado.getJSONObject("todo").getJSONObject("result").getInt("status");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 201 is taken as success: evento is returned as RESULT_OK and the activity closes.
            if (status == 201)
            {
                Intent resultado2=new Intent();
                resultado2.putExtra("evento",evento);
                setResult(RESULT_OK,resultado2);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);

                return;
            }
            else if(status == 412){
                // For 412, each entry in the errors array adds its message and its details on
                // separate lines. For example, two errors give four lines. If parsing fails
                // partway, only the lines gathered so far are shown.
                try {
                    JSONArray errors= resultado.getJSONObject("todo").getJSONObject("result").getJSONArray("errors");
                    for (int i=0; i<errors.length();i++){
                        error+=errors.getJSONObject(i).getString("message")+"\n";
                        error+=errors.getJSONObject(i).getString("details")+"\n";
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Toast toast=Toast.makeText(EnvioActivity.this,error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                toast.show();
                Log.d(MainActivity.LOG_TAG, "");
            }
            else {
                // No answer the form knows (no connection, a server error): the user is told.
                Toast.makeText(EnvioActivity.this, R.string.errorenconexion, Toast.LENGTH_LONG).show();
            }
        }

    }


}
