package com.lorbevik.lorbevik;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import java.io.FileOutputStream;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    private Menu menu;
    Eventos evento = new Eventos();
    Button buttonEmailPrincipal = null;
    Button buttonGIF = null;
    LayoutInflater layoutInflater;
    PopupWindow popupWindow;
    View popupView;


    /**
     * Returns the MD5 of the platform-default-charset bytes as 32 lowercase hex digits, or null if
     * the runtime has no MD5 digest.
     */
    public String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits so substring(1, 3) keeps a zero-padded
                // pair: byte 0x0A gives "10a", which becomes "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(
                        1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Reads the integer between the first two '%' signs: "foto%3%x" gives 3. Gives -1 when there
     * is no '%', the closing one is missing or the text between them is not a number.
     */
    int devolverNumeroImpresion(String texto) {
        int salida = -1;
        try {
            int intInicio = texto.indexOf("%");
            if (intInicio != -1) {
                int intFin = texto.indexOf("%", intInicio + "%".length());
                salida = Integer.parseInt(texto.substring(
                        intInicio + "%".length(), intFin));
                String parteIzq = texto.substring(0, intInicio);
                String parteDer = texto
                        .substring(intFin + "%".length());
                texto = parteIzq + parteDer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return salida;
    }

    /**
     * Same rule as devolverNumeroImpresion but with '€' as the delimiter: "a€12€" gives 12, and
     * anything unparsable gives -1.
     */
    int devolverImpresionesRestantes(String texto) {
        int salida = -1;
        try {
            int intInicio = texto.indexOf("€");
            if (intInicio != -1) {
                int intFin = texto.indexOf("€", intInicio + "€".length());
                salida = Integer.parseInt(texto.substring(
                        intInicio + "€".length(), intFin));
                String parteIzq = texto.substring(0, intInicio);
                String parteDer = texto
                        .substring(intFin + "€".length());
                texto = parteIzq + parteDer;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return salida;
    }

    void lanzarWebview(String _url) {
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        Intent intent = new Intent(MainActivity.this, webViewActivity.class);
        intent.putExtra("url", _url);

        // Eventos travels as an Intent extra, so it must stay Serializable or Parcelable.
        intent.putExtra("evento", evento);
        super.onResume();
        // Request code 4 marks a return from the web view in onActivityResult.
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);


    }

    void lanzarActividadDePreEnvio() {
        boolean hayImpresion = evento.isHay_impresion();
        int impresionesRestantes = evento.getImpresionesRestantes();
        // -1 from getImpresionesRestantes means there is no remaining-prints count.
        boolean hayImpresiones = (impresionesRestantes != -1);
        boolean hay_galeria = evento.isHay_galeria();
        // An email_face longer than three characters counts as wanting the image.
        boolean hayInteresEnRecibirImagen = (evento.getEmail_face().length() > 3 || evento.isHay_subidaInstagram());
        boolean compartirterceros = ( evento.isHay_email() || evento.isHay_habitacion() ||
                evento.isHay_campoopcional1() || evento.isHay_campoopcional2() );
        boolean compartiralgo = ( evento.isCompartir_facebook() || evento.isCompartir_twitter() ||
                evento.isCompartir_instagram() || evento.isCompartir_whatsapp() ||
                evento.isCompartir_e_mail() || evento.isCompartir_otros() );
        if (!evento.isHay_fotoMaton()) {
            ActionMenuItemView next_item = (ActionMenuItemView) findViewById(R.id.action_siguiente);

            // menu must already be set here, or this dereference fails when there is no photo
            // booth.
            MenuItem next_item2 = (MenuItem) MainActivity.this.menu
                    .findItem(R.id.action_siguiente);
            String strSiguiente = getResources().getString(
                    R.string.siguiente);
            next_item2.setTitle(strSiguiente);
            applyFontToMenuItem(next_item2);
            // Only printing is wanted: skip the pre-send screen and print directly
            if (hayImpresion && hayImpresiones && (!hay_galeria) && (!hayInteresEnRecibirImagen) && (!compartirterceros) &&(!compartiralgo)) {


                String strImprimir = getResources().getString(
                        R.string.imprimir);
                next_item2.setTitle(strImprimir);
                applyFontToMenuItem(next_item2);

                // Reuses request code 2, the code PreimpresionActivity returns with, so that
                // handler must accept null data.
                onActivityResult(2, RESULT_OK, null);
                return;
            }
        }


        Intent intent = new Intent(MainActivity.this,
                PreimpresionActivity.class);
        if (evento.getLogoEmpresa() != null) {

            try {
                // Mode 0 is private and overwrites the file. Only the file name goes in the
                // Intent, which keeps the bitmap out of the extras.
                FileOutputStream fs = openFileOutput("logempresa.png", 0);
                evento.getLogoEmpresa().compress(Bitmap.CompressFormat.PNG, 100,
                        fs);
                // If compressing or writing throws, this extra is never added.
                intent.putExtra("image", "logempresa.png");
                fs.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent.putExtra("image", "");
        }
        intent.putExtra("evento", evento);
        startActivityForResult(intent,
                2);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    void lanzarActividadDeEnvio() {

        Intent intent = new Intent(MainActivity.this, EnvioActivity.class);
        if (evento.getLogoEmpresa() != null) {

            try {
                FileOutputStream fs = openFileOutput("logempresa.png", 0);
                evento.getLogoEmpresa().compress(Bitmap.CompressFormat.PNG, 100,
                        fs);
                intent.putExtra("image", "logempresa.png");
                fs.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent.putExtra("image", "");
        }
        intent.putExtra("evento", evento);
        // Shares request code 2 with the pre-send screen, so both come back through the same
        // onActivityResult branch.
        startActivityForResult(intent,
                2);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    void pedirNImpresiones() {

        layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);


        popupView = LayoutInflater.from(this).inflate(R.layout.nimpresiones_layout, null);
        // Focusable, so it takes input until dismissed.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button buttonOK = (Button) popupView.findViewById(R.id.buttonOKNimpresiones);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
                int posicionNImpresiones = ((Spinner) popupView.findViewById(R.id.spinnerNimpresiones)).getSelectedItemPosition();
                // Spinner positions are zero-based: position 0 means one print.
                evento.setImpresiones(posicionNImpresiones + 1);
                lanzarActividadDeEnvio()  ;

            }


        });
        Button buttonCancelar = (Button) popupView.findViewById(R.id.buttonCancelarNimpresiones);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        popupWindow.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);

    }

    void pedirNImpresionesNuevo() {
        // Get the screen width
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Width is the larger of half the screen and 300dp: at 1080 px and density 3, 300dp is 900
        // px, which beats 540.
        final int popWindowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        int anchuraVentana = screenWidth / 2;
        if (anchuraVentana < popWindowWidth) {
            anchuraVentana = popWindowWidth;
        } // Get the screen height
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Half the screen height, e.g. 1920 px gives 960.
        int altuarVentana = (int) (float) (screenHeight / 2);

        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_pedir_numero_impresiones, null);


        final PopupWindow popup_pedir_numero_impresiones = new PopupWindow(popupView, anchuraVentana, altuarVentana, true);
        Button buttonPedirImpresion1 = (Button) popupView.findViewById(R.id.buttonPedirImpresion1);
        Button buttonPedirImpresion2 = (Button) popupView.findViewById(R.id.buttonPedirImpresion2);
        Button buttonPedirImpresion3 = (Button) popupView.findViewById(R.id.buttonPedirImpresion3);
        Button buttonPedirImpresion4 = (Button) popupView.findViewById(R.id.buttonPedirImpresion4);
        Button buttonPedirImpresion5 = (Button) popupView.findViewById(R.id.buttonPedirImpresion5);
        Button buttonPedirImpresion6 = (Button) popupView.findViewById(R.id.buttonPedirImpresion6);
        LinearLayout linearComparteEnGaleria = (LinearLayout) popupView.findViewById(R.id.linearLayoutComparteEnGaleria);

        boolean hay_galeria = evento.isHay_galeria();
        if(hay_galeria){linearComparteEnGaleria.setVisibility(View.VISIBLE);}
        else { linearComparteEnGaleria.setVisibility(View.GONE);}
        // Its state is stored as permisoGaleria even when the gallery row is hidden.
        final CheckBox checkBoxComparteGaleriaPre2 = (CheckBox) popupView.findViewById(R.id.checkBoxComparteGaleriaPre2);



            // Each button always stores the count first. The popup only closes and moves on once
            // any required gallery permission is ticked, otherwise it stays open with a toast.
            buttonPedirImpresion1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                evento.setImpresiones(1);


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // For strips other than 10x15, buttons 1 to 6 map to 1, 1, 2, 2, 3, 3 prints.
                // Otherwise the count equals the button number.
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(1);
                } else {
                    evento.setImpresiones(2);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                       lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(2);
                } else {
                    evento.setImpresiones(3);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(2);
                } else {
                    evento.setImpresiones(4);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(3);
                } else {
                    evento.setImpresiones(5);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }


        });
        buttonPedirImpresion6.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((evento.isHay_tira()) && !(evento.isHay_tira10x15())) {
                    evento.setImpresiones(3);
                } else {
                    evento.setImpresiones(6);
                }


                evento.setPermisoGaleria((checkBoxComparteGaleriaPre2.isChecked()) ? 1 : 0);
                if (evento.permisoobligatoriogaleria && (evento.getPermisoGaleria() != 1)) {
                    Toast.makeText(MainActivity.this, getText(R.string.debesaceptarRRSS), Toast.LENGTH_LONG).show();
                } else {
                    popup_pedir_numero_impresiones.dismiss();

                    lanzarActividadDeEnvio()  ;
                }
            }
        });


        // Anchored to the window of the currently focused view.
        popup_pedir_numero_impresiones.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);

    }

    /**
     * Loads the font from assets on every call and spans the whole title, so the title must be set
     * before this runs.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/futura.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0,
                mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }


    private void modicarTamanosBotonesFotomaton() {
        final ConstraintLayout layoutBotonera = (ConstraintLayout) findViewById(R.id.botonera);
        final CoordinatorLayout fondoapp = (CoordinatorLayout) findViewById(R.id.fondoApp);
        System.out.println("Ancho Botonera: " + layoutBotonera.getWidth() + " Alto: " + fondoapp.getHeight());
        int altoDispositivo;
        // Takes the shorter screen side whatever the orientation.
        if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
            altoDispositivo = getResources().getDisplayMetrics().heightPixels;
        } else {
            altoDispositivo = getResources().getDisplayMetrics().widthPixels;
        }
        System.out.println("Alto dispositivo botonera: " + altoDispositivo);


        int margen = ((getResources().getDisplayMetrics().widthPixels) - (((getResources().getDisplayMetrics().widthPixels) * 3) / 4)) / 2;



        // Each of the four buttons becomes a square of one 5.5th of that side: 1080 px gives 196
        // px.
        int anchoLayoutBotones = (int) (altoDispositivo / 5.5f);
        System.out.println("Ancho Botones: " + anchoLayoutBotones);


        buttonGIF = (Button) findViewById(R.id.buttonGIF);
        Button whatsapp = (Button) findViewById(R.id.buttonWhatsAppPrincipal);
        Button buttonImprimir = (Button) findViewById(R.id.buttonImprimirPrincipal);
        buttonEmailPrincipal = (Button) findViewById(R.id.buttonEmailPrincipal);
        ViewGroup.LayoutParams params = buttonGIF.getLayoutParams();
        params.height = anchoLayoutBotones;
        params.width = anchoLayoutBotones;
        buttonGIF.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = whatsapp.getLayoutParams();
        params2.height = anchoLayoutBotones;
        params2.width = anchoLayoutBotones;
        whatsapp.setLayoutParams(params2);
        ViewGroup.LayoutParams params3 = buttonImprimir.getLayoutParams();
        params3.height = anchoLayoutBotones;
        params3.width = anchoLayoutBotones;
        buttonImprimir.setLayoutParams(params3);
        ViewGroup.LayoutParams params4 = buttonEmailPrincipal.getLayoutParams();
        params4.height = anchoLayoutBotones;
        params4.width = anchoLayoutBotones;
        buttonEmailPrincipal.setLayoutParams(params4);

    }

    /**
     * U and V are used as signed offsets around zero: no 128 is subtracted here.
     */
    private static int dameColor(int _YValue, int _UValue, int _VValue) {
        int Color = 0;
        int YValue = _YValue;
        int UValue = _UValue;
        int VValue = _VValue;
        // YCbCr to RGB conversion
        int Red = 0;
        int Green = 0;
        int Blue = 0;
        Red = YValue + VValue;
        Green = YValue - (int) (0.344f * UValue + 0.714f * VValue);
        // Each channel is clamped to 0..255. For example, Y=200, V=100 gives Red 300, stored as
        // 255.
        Blue = YValue + UValue;
        if (Red > 255) {
            Red = 255;
        } else if (Red < 0) {
            Red = 0;
        }
        if (Green > 255) {
            Green = 255;
        } else if (Green < 0) {
            Green = 0;
        }
        if (Blue > 255) {
            Blue = 255;
        } else if (Blue < 0) {
            Blue = 0;
        }
        // Red lands in the low byte and Blue in bits 16–23. Y=100 with U=V=0 gives 0xff646464.
        Color = 0xff000000 | (Blue << 16) | (Green << 8) | Red;
        return Color;
    }


    /**
     * Always returns an empty string.
     */
    String getEmailAsociado() {
        String posibleEmail = "";
        return posibleEmail;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always true, so the options menu is always shown.
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }


    @Override
    public boolean onTouchEvent(MotionEvent even) {
        // Never consumes the touch.
        return false;
    }

    // Background countdown of the screen-saver seconds
    class SalvaPantalla extends AsyncTask<Object, Integer, Boolean> {

        /**
         * Private, so only MainActivity can create it.
         */
        private SalvaPantalla() {
        }

        protected Boolean doInBackground(Object... params) {
            // The limit is reread every pass. A value of zero or less ends the task at once.
            for (int i = 0; i < evento.getSegundosSalvaPantalla(); i++) {
                try {

                    // Cancellation is noticed only after each one-second sleep. An interruption is
                    // swallowed, and the loop goes on until the next isCancelled check.
                    Thread.sleep(1000);
                    System.out.println("SALVAPANTALLA :" + i);
                    if (isCancelled()) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        protected void onProgressUpdate(Integer... progress) {
            int i = progress[0];
            Toast.makeText(MainActivity.this, "Cuenta: " + i, Toast.LENGTH_SHORT).show();
        }

        protected void onPostExecute(Boolean result) {
            if (isCancelled()) {
                return;
            }
            super.onPostExecute(result);
        }
    }


}
