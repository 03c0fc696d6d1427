package com.lorbevik.lorbevik;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    public static boolean GIFABIERTO;
    Bitmap tiraFinal;
    Eventos evento = new Eventos();
    Bitmap[] miniFotosFinales = new Bitmap[NMINIFOTOS * 2];
    boolean gifGenerado = false;
    String nameFoto = "";
    private Uri gifUri = null;
    private Uri imageUri;
    /**
     * Shares the current photo to the app chosen by red: 1 Facebook, 2 Twitter, 3 Instagram, 4
     * Gmail, 5 WhatsApp, 6 any app that accepts ACTION_SEND. Any other value leaves taskId empty
     * and behaves like 6.
     */
    void compartirFoto(final int red){
        String taskId="";
        switch (red){
            case 1: taskId="com.facebook.katana";break;
            case 2:  taskId="com.twitter.android";break;
            case 3: taskId="com.instagram.android";break;
            case 4: taskId="com.google.android.gm"; break;
            // In photo booth mode WhatsApp goes through the contact-based flow instead of the
            // generic share below.
            case 5:{
                taskId="com.whatsapp";
                if(evento.isHay_fotoMaton()){
                    compartirPorWhatsAppsinNúmero();
                    return;
                }
                break;
            }
            case 6: taskId="";break;
        }
        Intent sendIntent =null;
        // getLaunchIntentForPackage returns null when the package is not installed, which leads to
        // the toast below. This intent is only an existence check; openApp is what gets started.
        if(taskId.length()>0) sendIntent = getPackageManager().getLaunchIntentForPackage(taskId);
        else sendIntent = new Intent(Intent.ACTION_SEND);


        if (sendIntent != null) {
            Intent openApp = new Intent();
            openApp.setAction(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(taskId.length()>0) openApp.setPackage(taskId);
            // The GIF is sent only when it has been generated, the event has a GIF as its main
            // output and the GIF view is open. Instagram (red 3) always gets the PNG.
            if((gifGenerado)&&(evento.isHay_gif())&&(evento.isEsprincipalgif()) &&(GIFABIERTO) && (red!=3)) {
                openApp.putExtra(Intent.EXTRA_STREAM, gifUri);
                openApp.setType("image/*");
            }else {
                openApp.putExtra(Intent.EXTRA_STREAM, imageUri);
                openApp.setType("image/png");
            }
            openApp.putExtra(Intent.EXTRA_TEXT, evento.getTexto_face());
            // Gmail in photo booth mode sends the PNG and the GIF together. This replaces the
            // single stream, the action and the plain text set above with the HTML mail template
            // and a subject.
            if((red==4)&& (evento.isHay_fotoMaton())){
                openApp.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(evento.getPlantillacorreo()));
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(imageUri);
                uris.add(gifUri);
                openApp.setAction(Intent.ACTION_SEND_MULTIPLE);
                openApp.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
                openApp.setType("image/*");
                openApp.putExtra(Intent.EXTRA_SUBJECT, evento.getAsuntocorreo());
            }
                // Extra read by SMS apps, which do not use EXTRA_TEXT.
                openApp.putExtra("sms_body", evento.getTexto_face());
                startActivity(openApp);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Toast.makeText(this,R.string.laaplicacionnoexiste,Toast.LENGTH_LONG).show();
        }
    }

    private String codigoInicial="";

    private ProgressDialog pDialog;
    private boolean PERMISO_CAMBIO_CODIGO = false;

    /**
     * Needs contact access because the number is saved as a contact before WhatsApp is opened.
     * Without permission it requests read and write access with request code 5 and shares nothing
     * on this call.
     */
    void compartirFotoWhatsAppPidoPermisoAgenda(final String telefono){

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CONTACTS)) {
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS},
                        5);

            }
        } else {
            // The dialog cannot be cancelled, so the user cannot act while the share is prepared.
            // compartirFotoWhatsApp dismisses it.
            pDialog = new ProgressDialog(this);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(getString(R.string.procesando));
            pDialog.setCancelable(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
            // Runs on a worker thread because compartirFotoWhatsApp sleeps for four seconds and
            // saves files.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    compartirFotoWhatsApp(telefono);
                }
            }).start();
        }
    }

    boolean compartirFotoWhatsApp(String telefono){
        // Strips plus signs, spaces and hyphens, e.g. "+34 600-111-222" becomes "34600111222".
        // This form is used as the contact name and in the jid.
        String telefonosinmas=telefono.replace("+","").replace(" ","").replace("-","");
        addContact(telefonosinmas,telefono);
        // Must run before imageUri is read below, because guardarFoto sets it.
        guardarFoto();
        // The GIF is built at most once. gifGenerado stays true for later shares.
        if((!gifGenerado)&&(evento.isHay_gif())&&(evento.isEsprincipalgif())){
            cargarGIF(miniFotosFinales);
            gifGenerado=true;
        }
        try {
            // Fixed four-second wait after the contact, photo and GIF steps and before WhatsApp is
            // opened.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        pDialog.dismiss();
        Intent openApp = new Intent("android.intent.action.MAIN");
        String fotoinstalando="";
        if((gifGenerado)&&(evento.isHay_gif())&&(evento.isEsprincipalgif()) && (GIFABIERTO)) {
            fotoinstalando=gifUri.getPath();
            openApp.putExtra(Intent.EXTRA_STREAM, gifUri);
            openApp.setType("image/gif");
        } else {
            openApp.putExtra(Intent.EXTRA_STREAM, imageUri);
            fotoinstalando=imageUri.getPath();
            openApp.setType("image/png");
        }
        openApp.setAction(Intent.ACTION_SEND);
        openApp.putExtra("jid", telefonosinmas + "@s.whatsapp.net");
        openApp.putExtra(Intent.EXTRA_TEXT, evento.getTexto_face());
        PackageManager packageManager=getPackageManager();
        Intent whatsaap = packageManager.getLaunchIntentForPackage("com.whatsapp");
        Intent whatsaapbusines = packageManager.getLaunchIntentForPackage("com.whatsapp.w4b");
        // WhatsApp Business is preferred when both apps are installed.
        if(whatsaapbusines!=null) {
            openApp.setPackage("com.whatsapp.w4b");
        }else{
            openApp.setPackage("com.whatsapp");
        }
        // The share is logged only when one of the two apps exists. Otherwise nothing is recorded
        // and false is returned.
        if((whatsaap!=null)||(whatsaapbusines!=null)) {

            ManejoBaseDatos manejoBaseDatos=new ManejoBaseDatos();
            // Record fields are separated by semicolons: timestamp, first name (only if names are
            // asked for), phone as typed, an empty field, file path, and a trailing separator.
            String respuesta= ""+new SimpleDateFormat("HH:mm:ss - dd/MM/yyyy").format(new Date())+";"
                    +(evento.isPido_nombre() ? evento.NOMBRES[0]:"")+";"
                    +telefono+";"
                    +""+";"
                    +fotoinstalando+";";
            manejoBaseDatos.insertarDatos(this,evento.getCodigo(),respuesta,""+new SimpleDateFormat("HH:mm:ss - dd/MM/yyyy").format(new Date()));
            manejoBaseDatos.listarDatos(this,evento.getCodigo());
            startActivityForResult(openApp, 100, null);

        }else return false;
        return true;
    }


    /**
     * Deletes the first contact whose number matches phone and whose display name equals name,
     * ignoring case. Returns false when no such contact exists or the lookup throws.
     */
    public boolean deleteContact(String name, String phone) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = this.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)).equalsIgnoreCase(name)) {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        this.getContentResolver().delete(uri, null, null);
                        return true;
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        } finally {
            cursor.close();
        }
        return false;
    }
    /**
     * Uses the legacy People provider. It inserts the person first, then adds the number as a
     * mobile phone under that person's "phones" sub-URI, so the second insert depends on the URI
     * returned by the first.
     */
    private void addContact(String name,String number ) {

        ContentValues values = new ContentValues();
        values.put(Contacts.People.NUMBER, number);
        values.put(Contacts.People.TYPE, 0);
        values.put(Contacts.People.LABEL, name);
        values.put(Contacts.People.NAME, name);
        Uri dataUri = getContentResolver().insert(Contacts.People.CONTENT_URI, values);
        Uri updateUri = Uri.withAppendedPath(dataUri, "phones");
        values.clear();
        values.put(Contacts.People.Phones.TYPE, Contacts.People.TYPE_MOBILE);
        values.put(Contacts.People.NUMBER, number);
        getContentResolver().insert(updateUri, values);
    }

    void compartirFotoWhatsApp3(String numero) {
        try {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://api.whatsapp.com/send?phone="+ numero +"&text=" + URLEncoder.encode("Mensaje Test", "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    Bitmap bitmapFinal;
    boolean guardarFoto(){
        boolean hayTira=evento.isHay_tira();
        String nombre="";

        // Path kind 3 is used for a strip and 2 for a single photo. guardarFotoVisualizada uses 1.
        nombre=getPicturesPath((hayTira ? 3:2));
        try {
            OutputStream fOut = null;
            File file = new File(nombre);
            file.createNewFile();
            fOut = new FileOutputStream(file);
            // The strip bitmap is written only when photo booth mode and strips are both on.
            // Otherwise bitmapFinal is written.
            if((evento.isHay_fotoMaton())&&(hayTira)) {
                // PNG is lossless, so Bitmap.compress ignores the quality value here.
                tiraFinal.compress(Bitmap.CompressFormat.PNG, evento.getCalidad(), fOut);
            }else {
                bitmapFinal.compress(Bitmap.CompressFormat.PNG, evento.getCalidad(), fOut);
            }
            imageUri=Uri.fromFile(file);
            fOut.close();
            refreshGallery(imageUri);
            nameFoto=nombre;
        } catch ( Exception e) {
            e.printStackTrace();
        }
        // Always returns true, even when writing fails. In that case imageUri and nameFoto keep
        // their previous values.
        return true;

    }



    /**
     * Saves exactly what the ImageView currently shows, taken from its drawing cache, not the
     * source bitmap.
     */
    boolean guardarFotoVisualizada(){
        ImageView imagen = findViewById(R.id.foto);
        imagen.setDrawingCacheEnabled(true);
        imagen.buildDrawingCache();
        Bitmap bmp = imagen.getDrawingCache();
        String nombre=getPicturesPath(1);
        try {
            OutputStream fOut = null;
            File file = new File(nombre);
            file.createNewFile();
            fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, evento.getCalidad(), fOut);
            fOut.close();
            imagen.setDrawingCacheEnabled(true);
            imagen.destroyDrawingCache();
            nameFoto=nombre;
            if(bmp!=null)  bmp.isRecycled();
        } catch ( Exception e) {
            imagen.setDrawingCacheEnabled(true);
            e.printStackTrace();
        }
        return true;

    }

    void lanzarGaleriaLocal(){
        Intent intent = new Intent(this, MultiImageChooserActivity.class);
        long inicioevento = 0;
        try {
            // Expects inicioevento as "yyyy-MM-dd HH:mm:ss". If it is missing or malformed, the
            // start stays 0.
            String fecha = evento.getInicioevento().split(" ")[0];
            String hora = evento.getInicioevento().split(" ")[1];
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parse the string
            inicioevento = (sdf.parse(fecha+" "+hora).getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("MAX_IMAGES",1);
        intent.putExtra("WIDTH",0);
        intent.putExtra("HEIGHT",0);
        intent.putExtra("QUALITY",100);
        // 0 means no date limit. The event start is passed only when the gallery is limited to the
        // event.
        intent.putExtra("DATE",evento.isHay_galeria_limitada()?inicioevento:0);
        intent.putExtra("evento",evento);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    View popupView;
    PopupWindow popupWindow;
    Button btn_Cerrar;
    LayoutInflater layoutInflater;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        if(((evento.isHay_fotoMaton())&&(!PERMISO_CAMBIO_CODIGO)&&((item.getItemId()!=R.id.nav_politica_de_privacidad)&&(evento.isBloquearMenu())))||((item.getItemId()==R.id.nav_contactos)&&(!PERMISO_CAMBIO_CODIGO))){
            devolverDialogoPeticionCodigo(item).show();
            return true;
        }else{
            PERMISO_CAMBIO_CODIGO=false;
        }
        int id = item.getItemId();

        if (id == R.id.nav_tus_fotos_del_evento) {
            lanzarPupupTeRecordamos(false);
        } else if (id == R.id.nav_ayuda) {
            lanzarWebview("http://fiesta-galeria.example/");
        } else if (id == R.id.nav_galeria_del_evento) {
            Random rand = new Random();
            long seed = System.currentTimeMillis();
            rand = new Random(seed);
            int al = rand.nextInt();
            String random = encripta(evento.getUUID());
            // The "al" value is both numbers appended as text, not their sum, because the left
            // side is already a String. Without a local IP the public host is used.
            lanzarWebview((evento.getIPLOCAL()==null?"https://www.fiesta-galeria.example/app":evento.getIPLOCAL())+"/galerias/galeria.php?evento=" + evento.getCodigo() + "&al="+evento.aleatorio()+al + "&identificador=" + evento.getUUID() + "&random=" + random);

        } else if (id == R.id.nav_galeria_gif_del_evento) {
            Random rand = new Random();
            long seed = System.currentTimeMillis();
            rand = new Random(seed);
            int al = rand.nextInt();
            String random = encripta(evento.getUUID());
            lanzarWebview((evento.getIPLOCAL()==null?"https://www.fiesta-galeria.example/app":evento.getIPLOCAL())+"/galerias/galeria.php?evento=" + evento.getCodigo() + "&al="+evento.aleatorio()+al + "&identificador=" + evento.getUUID() + "&random=" + random + "&tipo=gif");
        } else if (id == R.id.nav_salirApp){
            moveTaskToBack(true);
        }else if(id==R.id.nav_galeria_local) {
            lanzarGaleriaLocal();
        }else if(id==R.id.nav_croma){
            layoutInflater = (LayoutInflater) getLayoutInflater();
            popupView = layoutInflater.inflate(R.layout.popup_croma, null);
            // The popup is 90% of the screen width and 50% of its height.
            int ancho= getResources().getDisplayMetrics().widthPixels;
            int alto= getResources().getDisplayMetrics().heightPixels;
            popupWindow = new PopupWindow(
                    popupView,(int)(ancho*0.9),(int)(alto*0.5), true);
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).setProgress(evento.getValor_h());
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).setProgress(evento.getValor_s());
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).setProgress(evento.getValor_b());
            ((TextView)popupView.findViewById(R.id.textViewCroma1)).setText(""+evento.getValor_h());
            ((TextView)popupView.findViewById(R.id.textViewCroma2)).setText(""+evento.getValor_s());
            ((TextView)popupView.findViewById(R.id.textViewCroma3)).setText(""+evento.getValor_b());
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).setOnSeekBarChangeListener(this);
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).setOnSeekBarChangeListener(this);
            ((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).setOnSeekBarChangeListener(this);
            ((Button)popupView.findViewById(R.id.buttonMenosCroma1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor= ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).getProgress();
                    // Hue steps are kept within 0..360. Saturation and brightness below stay
                    // within 0..100. Each step redraws the preview.
                    if(valor>0) valor--;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).setProgress(valor);
                    evento.setValor_h(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMasCroma1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).getProgress();
                    if(valor<360) valor++;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma1)).setProgress(valor);
                    evento.setValor_h(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMenosCroma2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).getProgress();
                    if(valor>0) valor--;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).setProgress(valor);
                    evento.setValor_s(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMasCroma2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).getProgress();
                    if(valor<100) valor++;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma2)).setProgress(valor);
                    evento.setValor_s(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMenosCroma3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).getProgress();
                    if(valor>0) valor--;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).setProgress(valor);
                    evento.setValor_b(valor);
                    dibujaGlobal(false,true);
                }
            });
            ((Button)popupView.findViewById(R.id.buttonMasCroma3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int valor=((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).getProgress();
                    if(valor<100) valor++;
                    ((SeekBar)popupView.findViewById(R.id.seekBarCroma3)).setProgress(valor);
                    evento.setValor_b(valor);
                    dibujaGlobal(false,true);
                }
            });
            btn_Cerrar=(Button)popupView.findViewById(R.id.button_cerrar_croma);
            btn_Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Setting a background drawable lets the outside-touch setting dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);
        }else if(id==R.id.nav_codigo_del_evento) {
            pedirCodigo(codigoInicial);
        }else if(id==R.id.nav_politica_de_privacidad) {
            lanzarWeb(evento.getUrl_privacidad());
        }else if(id==R.id.nav_codigo_de_usuario) {
            mostrarCodigoDeBarras();
        }else if(id==R.id.nav_contactos) {
            compartirBD();
        }

        // Every item that gets past the code check closes the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Builds a CODE_128 barcode of 1000x500 pixels in the app's black and white colours. Returns
     * null when the text cannot be encoded in CODE_128.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.CODE_128, 1000, 500, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? getResources().getColor(R.color.negro):getResources().getColor(R.color.blanco);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride of 1000 must equal w, because each row of pixels starts at y * w.
        bitmap.setPixels(pixels, 0, 1000, 0, 0, w, h);
        return bitmap;
    }
    void lanzarWeb(String url){
        // An empty URL opens nothing.
        if(url.length()==0) return;
        Intent i= new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
}
