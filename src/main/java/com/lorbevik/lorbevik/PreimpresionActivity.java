/*
 * Shows the pre-print choice screen for one event. From the Eventos object passed in the intent,
 * it decides which print, gallery and social-permission controls appear. It then either moves on
 * to EnvioActivity or finishes with a share or cancel result. onCreate reads the event flags once
 * into local booleans, picks one layout case from them, and may jump straight to EnvioActivity
 * when there is nothing to choose. Click listeners write the user's choices back into the shared
 * evento field. Every forward path goes through lanzarActividadEnvio, which checks the mandatory
 * permissions before starting the next screen and finishing this one.
 */
package com.lorbevik.lorbevik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;

/**
 * Needs two intent extras: "evento", a Parcelable Eventos, and "image", a file name in app-private
 * storage that is empty when there is no logo. The caller gets back RESULT_CANCELED, one of the
 * MainActivity share codes, or whatever EnvioActivity returns.
 */
public class PreimpresionActivity extends Activity {
    /**
     * Holds the event settings read in onCreate and changed by the choices made here. The same
     * object is put into the EnvioActivity intent, so these changes reach the next screen through
     * that extra.
     */
    Eventos evento;
    /**
     * Stays false until the layout case has been chosen in onCreate. It is set to true before any
     * click can be handled, so every click listener passes true to lanzarActividadEnvio.
     */
    boolean hayPantallaDeEnvio = false;
    /**
     * True when a social upload target is configured: a Facebook email longer than three
     * characters, or Instagram upload turned on. It also gates the mandatory-RRSS check in
     * lanzarActividadEnvio.
     */
    boolean rrss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        Bundle extras = intent.getExtras();

        // The launching code must supply extras with "evento". If either is missing, a
        // NullPointerException is thrown here or on the next line.
        evento = (Eventos)extras.getParcelable("evento");
        // Photo-booth events are locked to landscape; all other events are locked to portrait.
        setRequestedOrientation(evento.isHay_fotoMaton()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.preimpresion_layout);
        // True if at least one of the six share targets is enabled. It decides whether the header
        // text is shown and, in one printing case, whether this screen is skipped.
        boolean compartir = (evento.isCompartir_facebook() || evento.isCompartir_twitter()
                || evento.isCompartir_instagram() || evento.isCompartir_whatsapp()
                || evento.isCompartir_e_mail() || evento.isCompartir_otros());
        // Starts false each time the screen opens. Only the print checkbox and the gallery image
        // and label below can change it.
        evento.setSoloGaleriaDelEvento(false);
        // Turns a null Facebook email into an empty string so the length() checks below cannot
        // throw.
        evento.setEmail_face(evento.getEmail_face()==null?"":evento.getEmail_face());

        //cargamos la imagen del logo
        Bitmap logoempresa = null;
        // The extra must be present, because a null name would throw at length(). An empty name
        // means no logo.
        String file_name = getIntent().getStringExtra("image");
        if (file_name.length() > 0) {
            // Any open, decode or close failure is only logged. logoempresa then stays null and
            // the logo view shows no image.
            try {
                FileInputStream fis = openFileInput(file_name);
                logoempresa = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean permitir_imprimir= evento.isHay_impresion();
        // Only -1 means no prints are left. Any other count, including 0, counts as available
        // here.
        boolean hayimpresionesdisponibles = evento.getImpresionesRestantes() != -1;

        boolean hay_envio_galeria = evento.isHay_galeria();

        rrss = evento.getEmail_face().length()>3 || evento.isHay_subidaInstagram();

        // True when the event asks the guest for any details. When printing and gallery are also
        // off, this sends the user straight to EnvioActivity further down.
        boolean introducirdatosparacompartir = evento.isHay_email() || evento.isHay_habitacion() ||
                evento.isHay_campoopcional1() || evento.isHay_campoopcional2();

        if (introducirdatosparacompartir) {
            ((TextView) findViewById(R.id.textView60)).setText(R.string.compartir);
        } else {
            ((TextView) findViewById(R.id.textView60)).setText(evento.getMensaje_motivacion());
        }

        //preparamos textos ..

        final ImageView imageviewImprimirPre = (ImageView) findViewById(R.id.imageViewImprimirPre);
        final TextView textviewImprimir = (TextView) findViewById(R.id.textViewImprimirPre);
        final ImageView imageviewGaleria = (ImageView) findViewById(R.id.imageViewGaleriaPre);
        final TextView textviewGaleria = (TextView) findViewById(R.id.textViewGaleriaPre);
        final TextView textviewAdelante = (TextView) findViewById(R.id.textViewAdelantePre);
        final CheckBox checkBoxPermisoRRSSpre = (CheckBox) findViewById(R.id.checkBoxPermisoRRSSpre);
        final CheckBox checkBoxImprimirpre = (CheckBox) findViewById(R.id.checkBoxImprimirPre);
        final CheckBox checkBoxComparteGaleriaPre = (CheckBox) findViewById(R.id.checkBoxComparteGaleriaPre);

        // Hidden by default. Only the layout cases below that offer a gallery choice make it
        // visible again.
        checkBoxComparteGaleriaPre.setVisibility(View.GONE);

        // Photo-booth mode enlarges these labels to 25sp and makes them wrap their content.
        if (evento.isHay_fotoMaton()) {
            textviewImprimir.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
            // This LayoutParams object is then assigned to the gallery label and the RRSS checkbox
            // as well. All three views share one instance, so any later change to it affects all
            // of them.
            ViewGroup.LayoutParams params = textviewImprimir.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textviewImprimir.setLayoutParams(params);
            textviewGaleria.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
            textviewGaleria.setLayoutParams(params);
            checkBoxPermisoRRSSpre.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
            checkBoxPermisoRRSSpre.setLayoutParams(params);
            textviewAdelante.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);

        }

        // Picks the permission wording: Facebook only, Instagram only, or generic when both or
        // neither are configured. For example, a long email plus Instagram upload falls through to
        // the generic text.
        if (evento.getEmail_face().length() > 3 && !evento.isHay_subidaInstagram()) {
            checkBoxPermisoRRSSpre.setText(R.string.permiso_RRSS_face);
        } else
        if (evento.getEmail_face().length() <= 3 && evento.isHay_subidaInstagram()) {
            checkBoxPermisoRRSSpre.setText(R.string.permiso_RRSS_instagram);
        } else {
            checkBoxPermisoRRSSpre.setText(R.string.permiso_RRSS);
        }

        // The RRSS checkbox is visible exactly when rrss is true. That is why lanzarActividadEnvio
        // can test rrss instead of the checkbox's visibility.
        checkBoxPermisoRRSSpre.setVisibility(rrss ? View.VISIBLE : View.GONE);

        //foticos y evento de galeria
        if (!permitir_imprimir && hay_envio_galeria && rrss) {
            // The chain picks one branch from four flags: print allowed (P), prints available (A),
            // gallery (G) and rrss (R); the first match wins. This branch is !P, G, R: no print
            // controls, the gallery offered as an opt-in checkbox, and a forward button labelled
            // share. When !P, !G and !R all hold, no branch matches and the layout's default
            // visibility stays.
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.GONE);
            textviewImprimir.setVisibility(View.GONE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.VISIBLE);
            imageviewGaleria.setVisibility(View.VISIBLE);
            textviewGaleria.setVisibility(View.VISIBLE);
            textviewAdelante.setText(R.string.compartir);
        } else if (!permitir_imprimir && !hay_envio_galeria && rrss) {
            // Case !P, !G, R: only the RRSS checkbox is left to choose, and the forward button
            // reads next.
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.GONE);
            textviewImprimir.setVisibility(View.GONE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.GONE);
            imageviewGaleria.setVisibility(View.GONE);
            textviewGaleria.setVisibility(View.GONE);
            textviewAdelante.setText(R.string.siguiente);
        } else if (!permitir_imprimir && hay_envio_galeria && !rrss) {
            // Case !P, G, !R: the gallery image and label are shown without a checkbox, so tapping
            // either forwards in gallery-only mode.
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.GONE);
            textviewImprimir.setVisibility(View.GONE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.GONE);
            imageviewGaleria.setVisibility(View.VISIBLE);
            textviewGaleria.setVisibility(View.VISIBLE);
            // Gallery permission is granted without asking. No checkbox is visible in this case,
            // so the forward click skips the block that would reset this value from the checkbox
            // state.
            evento.setPermisoGaleria(1);
            textviewAdelante.setText(R.string.compartir);
        } else if (permitir_imprimir && !hayimpresionesdisponibles && !hay_envio_galeria && !rrss) {
            // Case P with no prints left, no gallery and no RRSS: everything, including the
            // forward button, is hidden, leaving only the share targets to tap.
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.GONE);
            textviewImprimir.setVisibility(View.GONE);
            textviewImprimir.setText(R.string.nopuedesimprimirperopuedescompartir);
            checkBoxComparteGaleriaPre.setVisibility(View.GONE);
            imageviewGaleria.setVisibility(View.GONE);
            textviewGaleria.setVisibility(View.GONE);
            textviewAdelante.setVisibility(View.GONE);
        } else if (permitir_imprimir && !hayimpresionesdisponibles && !hay_envio_galeria && rrss) {
            // Case P with no prints left, no gallery, and R: the print label stays visible to show
            // the cannot-print-but-can-share message.
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.GONE);
            textviewImprimir.setVisibility(View.VISIBLE);
            textviewImprimir.setText(R.string.nopuedesimprimirperopuedescompartir);
            checkBoxComparteGaleriaPre.setVisibility(View.GONE);
            imageviewGaleria.setVisibility(View.GONE);
            textviewGaleria.setVisibility(View.GONE);
            textviewAdelante.setText(R.string.compartir);
        } else if (permitir_imprimir && !hayimpresionesdisponibles && !hay_envio_galeria && !rrss) {
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.GONE);
            textviewImprimir.setVisibility(View.VISIBLE);
            textviewImprimir.setText(R.string.nopuedesimprimirperopuedescompartir);
            checkBoxComparteGaleriaPre.setVisibility(View.GONE);
            imageviewGaleria.setVisibility(View.GONE);
            textviewGaleria.setVisibility(View.GONE);
            textviewAdelante.setText(R.string.compartir);
        } else if (permitir_imprimir && hayimpresionesdisponibles && hay_envio_galeria && rrss) {
            // Case P, A, G, R: every choice is offered. The next branch gives the same layout when
            // R is false.
            checkBoxImprimirpre.setVisibility(View.VISIBLE);
            imageviewImprimirPre.setVisibility(View.VISIBLE);
            textviewImprimir.setVisibility(View.VISIBLE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.VISIBLE);
            imageviewGaleria.setVisibility(View.VISIBLE);
            textviewGaleria.setVisibility(View.VISIBLE);
            textviewAdelante.setText(R.string.siguiente);
        } else if (permitir_imprimir && hayimpresionesdisponibles && hay_envio_galeria && !rrss) {
            checkBoxImprimirpre.setVisibility(View.VISIBLE);
            imageviewImprimirPre.setVisibility(View.VISIBLE);
            textviewImprimir.setVisibility(View.VISIBLE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.VISIBLE);
            imageviewGaleria.setVisibility(View.VISIBLE);
            textviewGaleria.setVisibility(View.VISIBLE);
            textviewAdelante.setText(R.string.siguiente);
        } else if (permitir_imprimir && hayimpresionesdisponibles && !hay_envio_galeria && !rrss) {
            // Case P, A, !G, !R: the print checkbox is hidden, so the print image and label act as
            // direct print buttons that forward at once.
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.VISIBLE);
            textviewImprimir.setVisibility(View.VISIBLE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.GONE);
            imageviewGaleria.setVisibility(View.GONE);
            textviewGaleria.setVisibility(View.GONE);
            textviewAdelante.setText(R.string.imprimir);
            // Example: printing allowed with prints left, no gallery, no RRSS and all six share
            // flags off goes straight to EnvioActivity, since there is nothing to pick here.
            if (!compartir) lanzarActividadEnvio(true);
        } else if (permitir_imprimir && hayimpresionesdisponibles && !hay_envio_galeria && rrss) {
            // Case P, A, !G, R: the print checkbox sits beside the RRSS checkbox, so the forward
            // button requires at least one of them to be checked.
            checkBoxImprimirpre.setVisibility(View.VISIBLE);
            imageviewImprimirPre.setVisibility(View.VISIBLE);
            textviewImprimir.setVisibility(View.VISIBLE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.GONE);
            imageviewGaleria.setVisibility(View.GONE);
            textviewGaleria.setVisibility(View.GONE);
            textviewAdelante.setText(R.string.imprimir);
        } else if (!hayimpresionesdisponibles && hay_envio_galeria && rrss) {
            // Reached only with P true, because every !P case with G matched earlier. No prints
            // are left, so only the gallery checkbox and the RRSS checkbox are offered.
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.GONE);
            textviewImprimir.setVisibility(View.GONE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.VISIBLE);
            imageviewGaleria.setVisibility(View.VISIBLE);
            textviewGaleria.setVisibility(View.VISIBLE);
            textviewAdelante.setText(R.string.compartir);
        } else if (!hayimpresionesdisponibles && hay_envio_galeria && !rrss) {
            // Case P with no prints left, G, !R: the gallery is shown without a checkbox, so a
            // gallery tap forwards in gallery-only mode.
            checkBoxImprimirpre.setVisibility(View.GONE);
            imageviewImprimirPre.setVisibility(View.GONE);
            textviewImprimir.setVisibility(View.GONE);
            textviewImprimir.setText(R.string.imprimir);
            checkBoxComparteGaleriaPre.setVisibility(View.GONE);
            imageviewGaleria.setVisibility(View.VISIBLE);
            textviewGaleria.setVisibility(View.VISIBLE);
            textviewAdelante.setText(R.string.compartir);
        }

        // With no printing and no gallery but details to enter, this skips straight to
        // EnvioActivity. The mandatory-permission checks still apply: with rrss and mandatory
        // RRSS, the unchecked box produces a toast and the screen stays. finish() does not end
        // onCreate, so the setup below still runs.
        if (!permitir_imprimir && !hay_envio_galeria && introducirdatosparacompartir) {
            lanzarActividadEnvio(true);
        }

        hayPantallaDeEnvio = true;

        ((ImageView) findViewById(R.id.imageViewLogoEmpresaPre)).setImageBitmap(logoempresa);
        final ImageView imageviewatras = (ImageView) findViewById(R.id.imageViewAtrasPre);


        textviewAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When any of the three checkboxes is visible, at least one must be checked, and
                // their states become the permission flags. When none is visible, the flags set
                // earlier, such as the automatic gallery grant, are left unchanged.
                if (checkBoxImprimirpre.getVisibility() == View.VISIBLE || checkBoxComparteGaleriaPre.getVisibility() == View.VISIBLE || checkBoxPermisoRRSSpre.getVisibility() == View.VISIBLE ) {
                    if (!checkBoxImprimirpre.isChecked() && !checkBoxComparteGaleriaPre.isChecked() && !checkBoxPermisoRRSSpre.isChecked()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.debes_seleccionar), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Example: gallery checked and RRSS unchecked give permisoGaleria 1 and
                    // permisoFace 0. The checked state is read even from a box that is hidden.
                    evento.setPermisoGaleria(checkBoxComparteGaleriaPre.isChecked() ? 1 : 0);
                    evento.setPermisoFace(checkBoxPermisoRRSSpre.isChecked() ?  1 : 0);
                    if (checkBoxImprimirpre.getVisibility() == View.VISIBLE) {
                        // An unchecked print box that is visible means gallery only. When the box
                        // is hidden, the value from onCreate or from a gallery tap is kept.
                        evento.setSoloGaleriaDelEvento(!checkBoxImprimirpre.isChecked());
                    }
                }

                lanzarActividadEnvio(hayPantallaDeEnvio);
            }
        });

        ((ImageView) findViewById(R.id.imageViewImprimirPre)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the print checkbox is shown, tapping the image only toggles it. Otherwise
                // the tap forwards at once with the current settings; the print label below
                // behaves the same way.
                if (checkBoxImprimirpre.getVisibility() == View.VISIBLE) {
                    checkBoxImprimirpre.setChecked(!checkBoxImprimirpre.isChecked());
                    return;
                }

                lanzarActividadEnvio(hayPantallaDeEnvio);
            }
        });

        ((TextView) findViewById(R.id.textViewImprimirPre)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBoxImprimirpre.getVisibility() == View.VISIBLE) {
                    checkBoxImprimirpre.setChecked(!checkBoxImprimirpre.isChecked());
                    return;
                }

                lanzarActividadEnvio(hayPantallaDeEnvio);
            }

        });

        ((ImageView) findViewById(R.id.imageViewGaleriaPre)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the gallery checkbox when it is shown. Otherwise the gallery is offered
                // without a choice, so the tap forwards in gallery-only mode; the gallery label
                // below behaves the same way.
                if (checkBoxComparteGaleriaPre.getVisibility() == View.VISIBLE) {
                    checkBoxComparteGaleriaPre.setChecked(!checkBoxComparteGaleriaPre.isChecked());
                    return;
                }

                evento.setSoloGaleriaDelEvento(true);
                lanzarActividadEnvio(hayPantallaDeEnvio);

            }
        });

        ((TextView) findViewById(R.id.textViewGaleriaPre)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBoxComparteGaleriaPre.getVisibility() == View.VISIBLE) {
                    checkBoxComparteGaleriaPre.setChecked(!checkBoxComparteGaleriaPre.isChecked());
                    return;
                }

                evento.setSoloGaleriaDelEvento(true);
                lanzarActividadEnvio(hayPantallaDeEnvio);

            }
        });


        imageviewatras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back gives the caller RESULT_CANCELED with an empty intent and leaves without
                // passing through the permission checks.
                Intent result = new Intent();
                setResult(RESULT_CANCELED, result);
                finish();
                // Called after finish() so that the slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });

        // Share buttons finish with MainActivity's share code for the caller. Image and text of
        // each pair behave the same.
        final ImageView imageFace = (ImageView) findViewById(R.id.imageViewFacePre);
        TextView textFace = (TextView) findViewById(R.id.textViewFacePre);
        textFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.FACEBOOK, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        imageFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.FACEBOOK, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });

        // Each share image and label pair is shown only when its event flag is on. The listeners
        // above are attached either way.
        imageFace.setVisibility(evento.isCompartir_facebook() ? View.VISIBLE : View.GONE);
        textFace.setVisibility(evento.isCompartir_facebook() ? View.VISIBLE : View.GONE);


        final ImageView imageTwitter = (ImageView) findViewById(R.id.imageViewTwitterPre);
        imageTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.TWITTER, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        TextView textTwitter = (TextView) findViewById(R.id.textViewTwitterPre);
        textTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.TWITTER, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        imageTwitter.setVisibility(evento.isCompartir_twitter() ? View.VISIBLE : View.GONE);
        textTwitter.setVisibility(evento.isCompartir_twitter() ? View.VISIBLE : View.GONE);


        final ImageView imageInstagram = (ImageView) findViewById(R.id.imageViewInstagramPre);
        imageInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.INSTAGRAM, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        TextView textInstagram = (TextView) findViewById(R.id.textViewInstagramPre);
        textInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.INSTAGRAM, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        imageInstagram.setVisibility(evento.isCompartir_instagram() ? View.VISIBLE : View.GONE);
        textInstagram.setVisibility(evento.isCompartir_instagram() ? View.VISIBLE : View.GONE);

        final ImageView imageWhatsApp = (ImageView) findViewById(R.id.imageViewWhatsAppPre);
        imageWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.WHATSAPP, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        TextView textwhatsapp = (TextView) findViewById(R.id.textViewWhatsappPre);
        textwhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.WHATSAPP, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        imageWhatsApp.setVisibility(evento.isCompartir_whatsapp() ? View.VISIBLE : View.GONE);
        textwhatsapp.setVisibility(evento.isCompartir_whatsapp() ? View.VISIBLE : View.GONE);


        final ImageView imageEmail = (ImageView) findViewById(R.id.imageViewEmailPre);
        imageEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.EMAIL, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        TextView textEmail = (TextView) findViewById(R.id.textViewEmailPre);
        textEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.EMAIL, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        imageEmail.setVisibility(evento.isCompartir_e_mail() ? View.VISIBLE : View.GONE);
        textEmail.setVisibility(evento.isCompartir_e_mail() ? View.VISIBLE : View.GONE);


        final ImageView imageCompartir = (ImageView) findViewById(R.id.imageViewCompartirPre);
        imageCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.COMPARTIR, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        TextView textCompartir = (TextView) findViewById(R.id.textViewCompartirPre);
        textCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                setResult(MainActivity.COMPARTIR, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
            }
        });
        imageCompartir.setVisibility(evento.isCompartir_otros() ? View.VISIBLE : View.GONE);
        textCompartir.setVisibility(evento.isCompartir_otros() ? View.VISIBLE : View.GONE);


        // The header reads share when printing is enabled and shows the event's motivation message
        // otherwise. The next statement hides it completely when no share target is enabled.
        if (evento.isHay_impresion()) {
            ((TextView) findViewById(R.id.textView60)).setText(R.string.compartir);
        } else {
            ((TextView) findViewById(R.id.textView60)).setText(evento.getMensaje_motivacion());
        }

        ((TextView) findViewById(R.id.textView60)).setVisibility(compartir ? View.VISIBLE : View.GONE);

    }

    /**
     * Does nothing when procede is false. While a mandatory permission is unchecked it shows a
     * toast and keeps the user on this screen. Otherwise it starts EnvioActivity with the event
     * and closes this screen.
     */
    private void lanzarActividadEnvio(boolean procede) {
        if (!procede) return;

        // Mandatory RRSS permission: rrss being true means the checkbox is visible, so an
        // unchecked box blocks forwarding.
        if (rrss && evento.isPermisoobligatoriorrss()
                && !((CheckBox) findViewById(R.id.checkBoxPermisoRRSSpre)).isChecked()) {
            Toast.makeText(this,getResources().getString(R.string.debesaceptarRRSS),Toast.LENGTH_LONG).show();
            return;
        }

        // The mandatory gallery permission applies only while its checkbox is on screen. In the
        // cases that show the gallery without a checkbox, this check passes.
        if (evento.isPermisoobligatoriogaleria() && !((CheckBox) findViewById(R.id.checkBoxComparteGaleriaPre)).isChecked()
                && ((CheckBox) findViewById(R.id.checkBoxComparteGaleriaPre)).getVisibility() == View.VISIBLE) {
            Toast.makeText(this,getResources().getString(R.string.debesaceptarRRSS),Toast.LENGTH_LONG).show();
            return;
        }

        Intent intentenvioactivity = new Intent(PreimpresionActivity.this, EnvioActivity.class);
        // EnvioActivity is given the file name logempresa.png here, whatever name this screen
        // received in its own "image" extra.
        intentenvioactivity.putExtra("image", "logempresa.png");
        // The event carries every choice made on this screen, namely permisoGaleria, permisoFace
        // and soloGaleriaDelEvento, to the next screen.
        intentenvioactivity.putExtra("evento", evento);
        //el resultado de EnvioActivity se reenvía a quien abrió esta pantalla
        intentenvioactivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intentenvioactivity);
        // Finishing takes this screen off the back stack, so Back in EnvioActivity does not return
        // here.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
