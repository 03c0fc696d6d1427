package com.lorbevik.lorbevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.FileInputStream;

/**
 * Main screen. It handles drawer selections, croma seek bars and swipe logging, and shows popups
 * through one shared popupWindow.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener
         {
    /**
     * Event state that every popup reads and updates.
     */
    Eventos evento=new Eventos();
    private NavigationView navigationView;

    ImageView imageViewLogoBarCodeLateral;

    static String LOG_TAG="FUNEVENTDEPURANDO";

      /*
     *VARIABLES GENERERALES BOTONES
      */
    Button btn_quiero_entrar_en_el_evento;
      /*
    * VARIABLES COMUNES
    */
    PopupWindow popupWindow;
    LayoutInflater layoutInflater;




    Bitmap QRBitmap=null;





    String nombreQRcode="barcode.png";
    Bitmap fondoAppfotomaton=null;
    /**
     * Set only after the code dialog's check succeeds.
     */
    private boolean PERMISO_CAMBIO_CODIGO=false;

    void pedirCodigo(final String copiaantiguo){

        // Saves the caller's orientation because the popup forces full-sensor rotation. onDismiss
        // puts the saved orientation back.
        final int orientaciónAnterior = getRequestedOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        layoutInflater= getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.popup_peticion_codigo, null);
        // Reset before each new popup so that a previous successful entry cannot suppress the
        // reopen in onDismiss.
        quieroEntrar=false;
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setRequestedOrientation(orientaciónAnterior);
                String aux=((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).getText().toString().toUpperCase();
				// Dismissing without a stored event code and without pressing an enter control
				// reopens this popup, so back or an outside touch cannot skip the code request.
				// Both enter handlers set quieroEntrar before dismiss() for exactly this reason.
				if ( evento.codigo.length()==0 && quieroEntrar==false){
                    pedirCodigo(copiaantiguo);
                }

            }
        });

        String auxIP="";
        if (evento.getIPLOCAL()!=null){
            auxIP="#"+evento.getIPLOCAL();
        }
        // Prefills the field with the code and any stored local IP in the same "CODE#IP" form the
        // enter handlers split, so an unchanged submit keeps both.
        String codigoConIP=copiaantiguo+auxIP;
        ((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).setText(codigoConIP);
        ((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).setVisibility(View.VISIBLE);
        ((TextView)popupView.findViewById(R.id.textView2)).setVisibility(View.VISIBLE);

       btn_quiero_entrar_en_el_evento = (Button) (popupView.findViewById(R.id.button_quiero_entrar));
        Typeface plain = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");
        btn_quiero_entrar_en_el_evento.setTypeface(plain,Typeface.BOLD);
        btn_quiero_entrar_en_el_evento.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                evento.setPermisoPrivacidad(((CheckBox)popupView.findViewById(R.id.checkBoxPermisoPrivacidad)).isChecked());
                // Entry requires the privacy checkbox. Otherwise a toast is shown, focus moves to
                // the box and the popup stays open.
                if (evento.isPermisoPrivacidad()==false){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.debesaceptar), Toast.LENGTH_LONG).show();
                    ((CheckBox)popupView.findViewById(R.id.checkBoxPermisoPrivacidad)).requestFocus();

                }else{
                    String aux=((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).getText().toString().toUpperCase();
                    String codigo="";
                    String[] parts = aux.split("#");
                    codigo=parts[0];
                    evento.setIPLOCAL(parts.length>1?parts[1]:null);
                    quieroEntrar=true;
                    popupWindow.dismiss();
                    // This control passes the code as both arguments. The forward arrow below
                    // passes an empty second argument instead.
                    new GetAsync().execute(codigo,codigo);
                }
            }
        });

       TextView textViewVerTerminosVPrivacidad = (TextView) (popupView.findViewById(R.id.textViewVerTerminosVPrivacidad));
        textViewVerTerminosVPrivacidad.setTypeface(plain,Typeface.BOLD);
        textViewVerTerminosVPrivacidad.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                lanzarWeb(evento.getUrl_privacidad());
            }
        });


        ((ImageView)popupView.findViewById(R.id.imageViewAtrasQuieroEntrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                popupWindow.dismiss();
            }
        });
        ((TextView)popupView.findViewById(R.id.textViewAdelanteQuieroEntrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                evento.setPermisoPrivacidad(((CheckBox)popupView.findViewById(R.id.checkBoxPermisoPrivacidad)).isChecked());
                if (evento.isPermisoPrivacidad()==false){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.debesaceptar), Toast.LENGTH_LONG).show();
                    ((CheckBox)popupView.findViewById(R.id.checkBoxPermisoPrivacidad)).requestFocus();
                }else{
                    String aux=((EditText)popupView.findViewById(R.id.editTextCodigoEvento)).getText().toString().toUpperCase();
                    String codigo="";
                    String[] parts = aux.split("#");
                    codigo=parts[0];
                    quieroEntrar=true;
                    popupWindow.dismiss();
                    evento.setIPLOCAL(parts.length>1?parts[1]:null);
                    new GetAsync().execute(codigo,"");
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background lets an outside touch and the back key dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(findViewById(R.id.drawer_layout), Gravity.NO_GRAVITY, 0, 0);


    }
    EditText editTextCodigoComprobacion;
    AlertDialog.Builder devolverDialogoPeticionCodigo(final MenuItem item){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);


        View view=getLayoutInflater().inflate(R.layout.comprobar_codigo,null);

        builder.setView(view);
        editTextCodigoComprobacion=(EditText)view.findViewById(R.id.editTextCodigoComprobacion);
// Chain together various setter methods to set the dialog characteristics
        builder.setMessage(R.string.introduce_el_codigo)
                .setTitle(R.string.codigo);

// Add the buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                if (editTextCodigoComprobacion.getText().toString().equals(evento.getCodigo())){
                    // The flag must be set before the menu handler runs again, so that the
                    // repeated selection is allowed through.
                    PERMISO_CAMBIO_CODIGO=true;
                    onNavigationItemSelected(item);

                }else{
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.codigoincorrectoomas), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });


        // Returned unshown, so the caller shows it. Each call replaces the shared
        // editTextCodigoComprobacion.
        return builder;
    }

    /**
     * Shared by every popup and replaced on each show. Handlers that read popupView or popupWindow
     * act on the most recent popup.
     */
    View popupView;

    void mostrarCodigoDeBarrasEnMenuLateral(){
        imageViewLogoBarCodeLateral=(ImageView)findViewById(R.id.imageViewLogoBarCodeLateral);
        // The QR image is decoded from internal storage once and cached. On a read failure it
        // stays null and the next call tries again.
        if (QRBitmap==null){
            if (nombreQRcode.length()>0){
                try {
                    FileInputStream fis = openFileInput(nombreQRcode);
                    QRBitmap= BitmapFactory.decodeStream(fis);
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // runOnUiThread runs at once when already on the main thread and posts otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                // Photo-booth events clear the side image even when a QR bitmap is loaded.
                imageViewLogoBarCodeLateral.setImageBitmap(evento.isHay_fotoMaton()?null:QRBitmap);
            }
        });
        imageViewLogoBarCodeLateral.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                mostrarCodigoDeBarras();
            }
        });
    }

    ImageView qrCodeImageview;
    void mostrarCodigoDeBarras() {
        layoutInflater = (LayoutInflater) getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.barcodelayout, null);
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        qrCodeImageview=(ImageView)popupView.findViewById(R.id.imageViewCodigoDeBarras);
        if (QRBitmap==null){
            if (nombreQRcode.length()>0){
                try {
                    FileInputStream fis = openFileInput(nombreQRcode);
                    QRBitmap= BitmapFactory.decodeStream(fis);
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Tapping the code image closes the popup.
        qrCodeImageview.setImageBitmap(QRBitmap);
        qrCodeImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(findViewById(R.id.drawer_layout), Gravity.NO_GRAVITY, 0, 15);


    }




    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The labels are looked up in the current popupView, so the croma seek bars must belong to
        // it. Dragging only updates the labels.
        if (seekBar.getId()==R.id.seekBarCroma1)
            ((TextView)popupView.findViewById(R.id.textViewCroma1)).setText(progress+"");
        if (seekBar.getId()==R.id.seekBarCroma2)
            ((TextView)popupView.findViewById(R.id.textViewCroma2)).setText(progress+"");
        if (seekBar.getId()==R.id.seekBarCroma3)
            ((TextView)popupView.findViewById(R.id.textViewCroma3)).setText(progress+"");
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The H/S/B values are stored and redrawn only when a touch ends. A programmatic
        // setProgress updates labels but stores nothing.
        if (seekBar.getId()==R.id.seekBarCroma1)
            evento.setValor_h(seekBar.getProgress());
        if (seekBar.getId()==R.id.seekBarCroma2)
            evento.setValor_s(seekBar.getProgress());
        if (seekBar.getId()==R.id.seekBarCroma3)
            evento.setValor_b(seekBar.getProgress());
        dibujaGlobal(false,true);
    }
    /**
     * True once the user has chosen to enter, which stops the code popup from reopening when it is
     * dismissed.
     */
    boolean quieroEntrar=false;
             /*
    *TEMA ONTOUCH
    */
    float init_x;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float delta_x;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                init_x = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A positive delta means a leftward swipe. For example, down at 300 and up at 120
                // gives 180, which is left. Equal positions log nothing.
                delta_x = init_x - event.getX();
                if ( delta_x > 0)
                    Log.d(LOG_TAG,"Hacia la izquierda");
                if ( delta_x < 0)
                    Log.d(LOG_TAG,"Hacia la derecha");
                break;
            default:
                break;
        }
        // Passes the event to the activity's own touch handling, not to the touched view's.
        return super.onTouchEvent(event);
    }

    /**
     * Muestra el popup de recordatorio tras la foto, con las opciones de compartir y el número de impresión.
     * @param realmentedescargadookno si la respuesta del servidor corresponde a una foto realmente recibida
     */
    void lanzarPupupTeRecordamos(final boolean realmentedescargadookno)
    {

        layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = LayoutInflater.from(MainActivity.this).inflate(R.layout
                .popupterecordamos, null);
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        if (fondoAppfotomaton!=null ){
            ScrollView scrollVPopupTeRecordamos=(ScrollView)popupView.findViewById(R.id.scrollVPopupTeRecordamos);
            scrollVPopupTeRecordamos.setBackground(new BitmapDrawable(fondoAppfotomaton));

        }
        ImageView imageViewAtrasTeRecordamos=((ImageView)popupView.findViewById(R.id.imageViewAtrasTeRecordamos));

        ImageView buttonWhatsAppPopupTeRecordamos=(ImageView)popupView.findViewById(R.id.imageButtonWhatsappPopupTeRecordamos);


        if (evento.isHay_whatsappConNumero()){
            Button buttonWhatsAppPrincipal=(Button)findViewById(R.id.buttonWhatsAppPrincipal);
            // Copies the main-screen WhatsApp button's size so both buttons match.
            ViewGroup.LayoutParams aux=buttonWhatsAppPrincipal.getLayoutParams();
            ViewGroup.LayoutParams aux2=buttonWhatsAppPopupTeRecordamos.getLayoutParams();
            aux2.height=aux.height;
            aux2.width=aux.width;
            buttonWhatsAppPopupTeRecordamos.setLayoutParams(aux2);
            buttonWhatsAppPopupTeRecordamos.setVisibility(View.VISIBLE);
            buttonWhatsAppPopupTeRecordamos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    popupWindow.dismiss();
                    compartirPorWhatsAppsinNúmero();
                }
            });
        }else{
            buttonWhatsAppPopupTeRecordamos.setVisibility(View.INVISIBLE);
        }
        // The back arrow is offered only in photo-booth mode.
        if (evento.isHay_fotoMaton()){
            imageViewAtrasTeRecordamos.setVisibility(View.VISIBLE);
            imageViewAtrasTeRecordamos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }else{
            imageViewAtrasTeRecordamos.setVisibility(View.INVISIBLE);
        }

        ((Button)popupView.findViewById(R.id.buttonOKRecuerda)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // In photo-booth mode OK goes back to the camera before closing.
                if (evento.isHay_fotoMaton()){
                    camara();
                    popupWindow.dismiss();
                }else{
                    popupWindow.dismiss();
                }

            }
        });







        ImageView imageButtonFace=(ImageView)popupView.findViewById(R.id.imageButtonFace);
        imageButtonFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Share codes used here: 1 Facebook, 2 Twitter, 3 Instagram, 4 e-mail, 5 WhatsApp,
                // 6 other. Each icon and its label use the same code and the same visibility.
                compartirFoto(1);
            }
        });
        imageButtonFace.setVisibility(evento.isCompartir_facebook()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewFacePre2)).setVisibility(evento.isCompartir_facebook()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewFacePre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(1);
            }
        });

        ImageView imageButtoninstagram=(ImageView)popupView.findViewById(R.id.imageButtoninstagram);
        imageButtoninstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(3);
            }
        });
        imageButtoninstagram.setVisibility(evento.isCompartir_instagram()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewInstagramPre2)).setVisibility(evento.isCompartir_instagram()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewInstagramPre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(3);
            }
        });

        ImageView imageButtontwitter=(ImageView)popupView.findViewById(R.id.imageButtontwitter);
        imageButtontwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(2);
            }
        });
        imageButtontwitter.setVisibility(evento.isCompartir_twitter()?View.VISIBLE:View.GONE);
        TextView textViewTwitterPre2=(TextView)popupView.findViewById(R.id.textViewTwitterPre2);
        textViewTwitterPre2.setVisibility(evento.isCompartir_twitter()?View.VISIBLE:View.GONE);
        textViewTwitterPre2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(2);
            }
        });

        ImageView imageButtonemail=(ImageView)popupView.findViewById(R.id.imageButtonemail);
        imageButtonemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(4);
            }
        });
        imageButtonemail.setVisibility(evento.isCompartir_e_mail()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewEmailPre2)).setVisibility(evento.isCompartir_e_mail()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewEmailPre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(4);
            }
        });

        ImageView imageButtonWhatsapp=(ImageView)popupView.findViewById(R.id.imageButtonWhatsapp);
        imageButtonWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(5);
            }
        });
        imageButtonWhatsapp.setVisibility(evento.isCompartir_whatsapp()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewWhatsappPre2)).setVisibility(evento.isCompartir_whatsapp()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewWhatsappPre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(5);
            }
        });

        ImageView imageButtonCompartir=(ImageView)popupView.findViewById(R.id.imageButtonCompartir);
        imageButtonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(6);
            }
        });
        imageButtonCompartir.setVisibility(evento.isCompartir_otros()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewCompartirPre2)).setVisibility(evento.isCompartir_otros()?View.VISIBLE:View.GONE);
        ((TextView)popupView.findViewById(R.id.textViewCompartirPre2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                compartirFoto(6);
            }
        });

        // The whole share block is hidden when no share channel is enabled.
        if (evento.isCompartir_otros()||evento.isCompartir_e_mail()||evento.isCompartir_whatsapp()||evento.isCompartir_instagram()||evento.isCompartir_twitter()||evento.isCompartir_facebook())
            ((RelativeLayout)popupView.findViewById(R.id.relativeLayoutComparte)).setVisibility(View.VISIBLE);
        else
            ((RelativeLayout)popupView.findViewById(R.id.relativeLayoutComparte)).setVisibility(View.GONE);

        ImageView imageViewLogoEmpresaRecuerda = (ImageView) popupView.findViewById(R.id.imageViewLogoEmpresaRecuerda);
        imageViewLogoEmpresaRecuerda.setImageBitmap(evento.getLogoEmpresa());
        // -1 means the response carried no photo number. In that case the list is not extended and
        // no number line is written.
        int numfoto=devolverNumeroImpresion(evento.getRespuesta());
        int impresiones_restantes=devolverImpresionesRestantes(evento.getRespuesta());
        if (numfoto!=-1 && realmentedescargadookno){
            // Rebuilds the photo list so only the last joiner is the R.string.y word. Existing
            // joiners become ", ", the trailing "." becomes the joiner, and the new number plus
            // "." is appended. With the word Y: "" then 5 gives "5.", and "5." then 8 gives "5 Y
            // 8.".
            evento.setListadoDeFotos(evento.getListadoDeFotos().replace(getString(R.string.y),", "));
            evento.setListadoDeFotos(evento.getListadoDeFotos().replace(".",  " "+  getString(R.string.y)+" "    )   );
            evento.setListadoDeFotos(evento.getListadoDeFotos()+numfoto+".");
        }
        String aux="";
        if (evento.isHay_impresion()){

            if (numfoto!=-1 && realmentedescargadookno){
                aux=getString(R.string.tufototieneelnumero)+" <font color=\"" + "#3388cc" + "\"> "+ numfoto+"</font>.<br>";
            }else
                aux=aux+"<br>";

            if (!evento.isHay_fotoMaton()){
                // One remaining print uses the singular word and more than one the plural. Zero or
                // a negative count shows its message once and then stores -1.
                if (impresiones_restantes>=1 )
                {
                    aux=aux+getString(R.string.aunpuedesimprimir)+" "+impresiones_restantes+ ( (impresiones_restantes==1)?(" "+getString(R.string.fotomas)):(" "+getString(R.string.fotosmas) ))+"<br>";
                }else	if (impresiones_restantes==0){
                    aux=aux+getString(R.string.estaeslaultimafoto);
                    //DESACTIVAMOS LAS IMPRESIONES RESTANTES PARA QUE NO MUESTRE MÁS TODO ESTO
                    evento.setImpresionesRestantes(-1);
                }
                else		{
                    aux=aux+getString(R.string.Puedes_seguir_haciendo);
                    evento.setImpresionesRestantes(-1);
                }
            }
            // Length above 1 already holds for a single entry such as "5.". The literal "y" test
            // below selects the plural wording.
            if (evento.getListadoDeFotos().length()>1  ){
                if (evento.getListadoDeFotos().indexOf("y")>0)
                    aux=aux+getString(R.string.tufotostienenlosnumeros)+" <font color=\"" + "#3388cc" + "\"> "+ evento.getListadoDeFotos()+"</font>";
                else if (numfoto==-1 || !realmentedescargadookno) {
                    aux=aux+getString(R.string.tufototieneelnumero)+" <font color=\"" + "#3388cc" + "\"> "+ evento.getListadoDeFotos()+"</font><br>";
                }

            }


            aux=aux+evento.getMensaje_recogida()+"<br>";
        }else{
            aux=getString(R.string.Puedes_seguir_haciendo);
        }
        ((TextView)popupView.findViewById(R.id.textViewNFoto)).setText(Html.fromHtml((evento.getRespuesta().equals(getString(R.string.errorenconexion)))?evento.getRespuesta():aux));
        TextView texviewrespuesta=(TextView)popupView.findViewById(R.id.textViewRespuesta);
        // Shows the response from its first "e" past index 0, opening a blue font at each colon
        // and closing it once at the end.
        if (evento.getRespuesta().indexOf("e")>0 && realmentedescargadookno && !(evento.getRespuesta().equals(getString(R.string.errorenconexion)))){
            texviewrespuesta.setText(Html.fromHtml(evento.getRespuesta().substring(evento.getRespuesta().indexOf("e")).replace(":", ":<font color=\"" + "#3388cc" + "\">").replace("e-mail enviado a:",getString(R.string.emailenvaidoa))+"</font>"));

        }else{
            texviewrespuesta.setText("");
        }

        // Persists the updated photo list before the menu entry for it is made visible.
        guardarDatos();
        if (evento.getListadoDeFotos().length()>1  )
            navigationView.getMenu().findItem(R.id.nav_tus_fotos_del_evento).setVisible(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);


    }


}
