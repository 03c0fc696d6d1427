/*
 * Holds one event's settings for a photo app, plus the data gathered during a session. llenar
 * copies a server JSON object into the fields, and the rest of the app reads them back through
 * getters. Several getters work out their result instead of returning the stored value.
 * Multilingual texts keep one section per language and are resolved when read through
 * devuelveTextoIdioma, trying the device language, then a fixed default language, then the raw
 * text. The object travels between Android components as a Parcelable, so writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. setIPLOCAL sets LOCAL and
 * rebuilds the path arrays that getRutasMarcosCamara picks from with LOCAL.
 */
package com.lorbevik.lorbevik;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields with no access modifier are package-private and are assigned directly by llenar and by
 * the Parcel code. Parcelable support comes from CREATOR, describeContents and writeToParcel
 * further down.
 */
public class Eventos implements Parcelable {
    /**
     * ip is separate from IPLOCAL and has no effect on the download paths. It is not written to
     * the Parcel, so a copy rebuilt from a Parcel has it null.
     */
    public String ip=null;
    public String getIp()
    {
        return ip;
    }

    /**
     * Stores the value as given, null included; LOCAL and the path arrays are not touched.
     */
    public void setIp(String ipaux)
    {
        ip=ipaux;
    }


    /**
     * permisoRRSS and permisoPrivacidad are not read by llenar. They change only through their
     * setters or a Parcel, where they are the first two bytes of the layout.
     */
    boolean permisoRRSS = false;
    public boolean isPermisoRRSS() {
        return permisoRRSS;
    }
    public void setPermisoRRSS(boolean p)
    {
        permisoRRSS=p;
    }

    boolean permisoPrivacidad= false;
    public boolean isPermisoPrivacidad() {
        return permisoPrivacidad;
    }
    public void setPermisoPrivacidad(boolean p)
    {
        permisoPrivacidad=p;
    }




    //--------------------------------------------------------------
    // Para descargas en local
    //--------------------------------------------------------------
    String IPLOCAL=null;
    /**
     * The public no-argument constructor does not fill CODIGOALEATORIO, so it stays empty until
     * nuevoCODIGOALEATORIO, setCODIGOALEATORIO or the Eventos() method runs.
     */
    String CODIGOALEATORIO = "";
    /**
     * CONTADOR is appended to the code by getCODIGOCONTADOR and changes only through sumarCONTADOR
     * or setCONTADOR. llenar reads "contador" into the lowercase field, which is a separate value.
     */
    int CONTADOR=0;
    /**
     * Each path array holds the remote base at index 0 and the local-server base at index 1, and
     * LOCAL picks between them. The local entry is built from IPLOCAL as it is when the field
     * initializer runs, which for a new object is null, so index 1 holds the text null until
     * setIPLOCAL calls actualizarRutas.
     */
    String[]  SCRIPTSPHP = new String []{"https://www.fiesta-fotos.example/app/conf/","http://"+IPLOCAL+"/conf/"};
    String[]  RUTAFONDOS = new String[]{"https://www.fiesta-fotos.example/app/FONDOS/","http://"+IPLOCAL+"/FONDOS/"};
    String[]  RUTAMARCOS = new String[]{"https://www.fiesta-fotos.example/app/MARCOS/","http://"+IPLOCAL+"/MARCOS/"};
    /**
     * 0 picks the remote base, 1 the local one. setIPLOCAL sets 1 for any non-empty address and 0
     * otherwise; the Parcel constructor restores it as it was written.
     */
    int LOCAL = 0;
    /**
     * The arrays have seven slots so that frame and background numbers 1 to 6 index them directly.
     * llenar never writes slot 0, so it stays false unless a Parcel restores it otherwise. A slot
     * is true when the matching texto_marcoN or texto_fondoN is non-empty.
     */
    boolean[] MARCOSACTIVOS = new boolean[7];
    boolean[] FONDOSACTIVOS = new boolean[7];
    /**
     * email_face and url_privacidad start as empty strings, not null, so getUrl_privacidad returns
     * the default address even before llenar has run.
     */
    String email_face="";
    String url_privacidad="";
    String url_logo;
    String  url_privacidadFace="";
    String  url_privacidadGaleria="";
    String texto_url_aviso_legal="";
    String texto_url_aviso_legal_2="";
    String url_fondo_app;

    /**
     * llenar fills url_logo_tira, url_salvaPantalla, url_fondo_tira and url_fondo_app, but
     * writeToParcel does not write them, so a Parcel copy has them null. segundosSalvaPantalla is
     * written.
     */
    String url_logo_tira;
    String url_salvaPantalla;
    int segundosSalvaPantalla=0;
    String url_fondo_tira;

    String inicioevento;
    String finevento;


    public String getCODIGOALEATORIO()
    {
        return CODIGOALEATORIO;
    }

    /**
     * The left operand is a String, so the char '-' and the int are joined as text: code "3FA09C"
     * with CONTADOR 4 gives "3FA09C-4". getTexto_face puts this value in place of $CODIGO.
     */
    public String getCODIGOCONTADOR()
    {
        return CODIGOALEATORIO+'-'+ CONTADOR;
    }



    /**
     * Replaces the code with six fresh characters from getID. CONTADOR is not reset, so the
     * counter keeps counting across codes.
     */
    public String nuevoCODIGOALEATORIO()
    {

        setCODIGOALEATORIO(getID(6));
        return CODIGOALEATORIO;
    }

    /**
     * Increments first and returns the new value, so the first call on a fresh object returns 1.
     */
    public int sumarCONTADOR()
    {
        CONTADOR++;
        return CONTADOR;
    }

    /**
     * Replaces only the code. CONTADOR keeps its value, so the next getCODIGOCONTADOR pairs the
     * new code with the old count.
     */
    public void setCODIGOALEATORIO(String cod)
    {
        CODIGOALEATORIO=cod;
    }

    public int getCONTADOR()
    {
        return CONTADOR;
    }

    /**
     * After setCONTADOR(cont), the next sumarCONTADOR returns cont + 1.
     */
    public void setCONTADOR(int cont)
    {
        CONTADOR=cont;
    }
    /**
     * Builds a string of longitud characters, each picked from a 16-character alphabet.
     * Math.random() is in [0, 1), so index falls in [0, 16) and its floor, 0 to 15, is always a
     * valid position: a draw of 0.99 gives 15.84, floor 15, the last character. A longitud of 0 or
     * less returns an empty string.
     */
    String getID(int longitud)

    {

        String randomString = "";

        String characters = "ABCDEF0123456789";



        int charactersLength = characters.length();

        for (int i = 0; i < longitud; i++) {

            double index = Math.random() * charactersLength;

            randomString += characters.charAt( (int)Math.floor(index));

        }

        return randomString;

    }


    /**
     * The hay_ and pido_ flags below come from JSON integers in llenar, where any non-zero value
     * means true. Each is stored as one byte in the Parcel.
     */
    String id_evento ;
    String  descripcion ;
    String  codigo ;
    boolean hay_codigo ;
    boolean hay_email ;
    boolean hay_rotar ;
    boolean hay_croma ;
    boolean hay_sms ;
    boolean hay_marco ;
    boolean hay_fotopeque ;
    boolean hay_fotoMaton ;
    boolean bloquearMenu ;
    boolean hay_face ;
    boolean hay_secuencia ;
    boolean hay_impresion ;
    boolean hay_twitter ;
    boolean hay_instagram ;
    String texto_instagram ;
    boolean hay_textoboton ;
    boolean hay_galeria ;
    boolean hay_galeria_limitada ;
    boolean hay_habitacion ;

    boolean hay_tira ;
    boolean hay_tira10x15 ;
    boolean hay_fotoMatonVertical ;
    boolean hay_MarcosDiferentes ;
    boolean hay_gif ;
    boolean hay_whatsappConNumero ;
    boolean esprincipalgif ;

    String id_face ;
    /**
     * Plain numbers copied from the JSON by llenar; their getters return them unchanged.
     */
    int nimpresiones ;
    int valorsecuencia ;
    String texto_face ;
    String texto_twitter ;
    String textoboton ;
    String  texto_fondo1,texto_fondo2,texto_fondo3,texto_fondo4,texto_fondo5,texto_fondo6;
    String  texto_marco1,texto_marco2,texto_marco3,texto_marco4,texto_marco5,texto_marco6;
    /**
     * Stored as received. getValor_s and getValor_b scale values above 100 down by ten when read,
     * while getValor_h returns valor_h unchanged.
     */
    int valor_h ;
    int valor_s ;
    int valor_b ;
    int croma_x ;
    int croma_y ;
    String servidor_local ;
    int ncorreos ;
    /**
     * Stored raw from the JSON and written raw to the Parcel. getResolucion maps it to one of four
     * fixed values.
     */
    int resolucion ;
    int calidad ;
    int tamaniotexto ;
    String colordeltexto ;
    String plantillacorreo ;
    String asuntocorreo ;
    /**
     * hay_contador is an int, not a boolean like the other hay_ fields, and getHay_contador
     * returns it as stored.
     */
    int contador ;
    int hay_contador ;
    int contador_x ;
    int contador_y ;
    int contador_tamaniotexto ;

    boolean pido_nombre ;
    boolean pido_genero ;
    boolean pido_apellidos ;
    boolean pido_telefono ;
    boolean pido_email ;
    boolean pido_direccion ;



    String mensaje_recogida ;
    String mensaje_bienvenida ;
    String mensaje_motivacion ;
    /**
     * Mail settings read by llenar and carried through the Parcel in the same order they appear
     * here.
     */
    String email_host ;
    int email_port ;
    String email_password ;
    String email_envio ;
    String email_respuesta ;
    String mensaje_pre_face ;
    boolean hay_subidaInstagram ;
    String usuarioInstagram ;
    String claveInstagram ;
    String texto_sms ;
    String remitente_sms ;
    int nimpresiones_max ;
    int nimpresiones_hechas ;
    int nsms ;
    int nsms_hechos ;
    int formato_foto ;
    int id_gestor ;
    int tipo_efecto ;
    int valor_efecto ;
    boolean impresionmultiple ;
    boolean permisoobligatoriorrss ;
    boolean permisoobligatoriogaleria ;

    /**
     * Second language tried by the multilingual getters, after the device language. It is public
     * static and not final, so changing it affects every instance.
     */
    public static String LENGUA_POR_DEFECTO="en";

    /**
     * Returned by getUrl_privacidad when the stored url_privacidad is empty.
     */
    public static   String URL_PRIVACIDAD_POR_DEFECTO="https://www.fiesta-fotos.example/app/textos/condicionesdeuso.html";

    /**
     * getProporcion overwrites this on every call. writeToParcel writes the last computed value,
     * so a Parcel made before any call carries 1.0.
     */
    double PROPORCION = 1.0;
    String respuesta = "";
    String UUID = "";
    boolean hay_campoopcional1 ;
    boolean hay_campoopcional2 ;
    String campoopcional1_texto;
    /**
     * genero starts empty, and getGenero also turns a null set later into "".
     */
    String genero = "";
    String campoopcional2_texto;
    int campoopcional1_tipo;
    int campoopcional2_tipo;

    String campoopcional1;
    String campoopcional2;
    /**
     * Six empty slots each. The setters store the caller's array reference and the getters return
     * the internal array, so changes on either side are shared.
     */
    String[] NOMBRES =   {"","","","","",""};
    String[] APELLIDOS = {"","","","","",""};
    String[] EMAILS =    {"","","","","",""};
    String[] TELEFONOS = {"","","","","",""};
    String movil ;
    String direccion ;
    String CP ;
    String localidad ;

    /**
     * Not written to the Parcel, so the logo is lost when the object is rebuilt from a Parcel.
     */
    Bitmap logoEmpresa=null ;

    public Bitmap getLogoEmpresa() {
        return logoEmpresa;
    }

    public void setLogoEmpresa(Bitmap logoEmpresa) {
        this.logoEmpresa = logoEmpresa;
    }

    String emailInterno="" ;


    String numHabitacion ;
    String modelo ;
    int permisoFace ;
    int permisoInstagram ;
    int permisoGaleria ;
    String identificador ;
    /**
     * impresiones defaults to one. MARCO and FONDO 0 mean no choice yet; getFONDO turns 0 into the
     * first active background, and getMARCO checks MARCO against the active frames.
     */
    int impresiones =1;
    int MARCO = 0;
    int FONDO = 0;
    String listadoDeFotos = "";
    /**
     * Starts at 100 until set or restored from a Parcel; nothing in this class decrements it.
     */
    int impresionesRestantes = 100;

    // Método (no constructor) que genera un nuevo código aleatorio
    public void Eventos() {
        // new Eventos() runs the empty constructor further down, not this method, so a caller that
        // needs a code must call it, or nuevoCODIGOALEATORIO, after creating the object.
        nuevoCODIGOALEATORIO();
    }

    public int getImpresionesRestantes() {
        return impresionesRestantes;
    }

    public void setImpresionesRestantes(int impresionesRestantes)
    {
        this.impresionesRestantes = impresionesRestantes;
    }

    public String getEmailInterno()
    {
        return emailInterno;
    }
    public void setEmailInterno(String email)
    {
        emailInterno=email;
    }
    /**
     * Returned exactly as stored, and carried through the Parcel as one string.
     */
    public String getListadoDeFotos()
    {
        return listadoDeFotos;
    }
    /**
     * Maps formato_foto to a ratio and also stores it in PROPORCION. Example: 2 gives 4/3, about
     * 1.333; 3 gives 1.25; 1 gives 1.5; any value outside 0 to 3 falls back to 1.
     */
    public double getProporcion()
    {
        switch (formato_foto)
        {
            case 0:
                PROPORCION=1;
                break;
            case 1:
                PROPORCION=1.5;
                break;
            case 2:
                PROPORCION=4.0/3;
                break;
            case 3:
                PROPORCION=5.0/4.0;
                break;
            default:
                PROPORCION=1;
                break;
        }
        return PROPORCION;
    }

    /**
     * NMARCOS holds the number of frames 1 to 6 that had non-empty text at the last llenar.
     * setTexto_marcoN updates neither it nor MARCOSACTIVOS.
     */
    int NMARCOS = 0;

    public int getNMARCOS()
    {
        return NMARCOS;
    }
    /**
     * Replaces the whole list text; nothing here parses or checks it.
     */
    public void setListadoDeFotos(String listado)
    {
        listadoDeFotos=listado;
    }
    public int getImpresiones() {
        return impresiones;
    }

    public void setImpresiones(int impresiones) {
        this.impresiones = impresiones;
    }

    /**
     * Returns 0 whenever frames are switched off, whatever MARCO holds. Otherwise it keeps MARCO
     * if that slot is active, or else returns 1 when frame 1 is active and 2 otherwise; slot 2 is
     * returned without a check. Example: hay_marco true, MARCO 0 (slot 0 is never set by llenar)
     * and frame 1 empty gives 2. MARCO itself is not changed.
     */
    public int getMARCO() {
        if (isHay_marco()) {
            if (!MARCOSACTIVOS[MARCO]) {   //SI NO ESTA ACTIVO EL MARCO ELEGIDO SE USA EL PRIMERO O, SI NO, EL SEGUNDO
                if (MARCOSACTIVOS[1]) {
                    return 1;
                } else {
                    return 2;
                }
            } else {
                return MARCO;
            }
        }
        else{
            return 0;
        }
    }

    /**
     * Stored without a check; getMARCO checks it against MARCOSACTIVOS on each read.
     */
    public void setMARCO(int MARCO) {
        this.MARCO = MARCO;
    }

    /**
     * When no background is chosen (FONDO 0), scans slots 1 to 6 and stores the first active one
     * in FONDO, so later calls return it directly. Example: backgrounds 1 and 2 empty and 3 set
     * makes FONDO 3. With none active FONDO stays 0, and a non-zero FONDO is returned without a
     * check.
     */
    public int getFONDO() {
        if (FONDO==0)
        {
            for (int i=1;i<7;i++)
            {
                if (FONDOSACTIVOS[i])
                {
                    FONDO=i;
                    break;
                }
            }
        }
        return FONDO;
    }

    /**
     * A non-zero value set here is returned by getFONDO as is, even if that slot is inactive.
     */
    public void setFONDO(int FONDO) {
        this.FONDO = FONDO;
    }

    /**
     * Numbers 1 to 6 return the stored text for that frame, which is null until llenar or a setter
     * fills it; any other number returns "".
     */
    String getTextoMarco(int numero)
    {
        String aux="";
        switch (numero)
        {
            case 1:
                aux=getTexto_marco1();
                break;
            case 2:
                aux=getTexto_marco2();
                break;
            case 3:
                aux=getTexto_marco3();
                break;
            case 4:
                aux=getTexto_marco4();
                break;
            case 5:
                aux=getTexto_marco5();
                break;
            case 6:
                aux=getTexto_marco6();
                break;
            default:
                break;
        }
        return aux;
    }

    /**
     * Same mapping as getTextoMarco but for backgrounds: 1 to 6 pick texto_fondoN, any other
     * number gives "".
     */
    String getTextoFondo(int numero)
    {
        String aux="";
        switch (numero)
        {
            case 1:
                aux=getTexto_fondo1();
                break;
            case 2:
                aux=getTexto_fondo2();
                break;
            case 3:
                aux=getTexto_fondo3();
                break;
            case 4:
                aux=getTexto_fondo4();
                break;
            case 5:
                aux=getTexto_fondo5();
                break;
            case 6:
                aux=getTexto_fondo6();
                break;
            default:
                break;
        }
        return aux;
    }

    /**
     * Counts active backgrounds in slots 1 to 6 from FONDOSACTIVOS on each call, unlike NMARCOS,
     * which llenar counts once and stores.
     */
    int getNFONDOS()
    {
        int total=0;
        for (int i=1;i<7;i++)
        {
            if (FONDOSACTIVOS[i])
            {
                total++;
            }
        }
        return total;
    }

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getCP() {
        return CP;
    }

    public void setCP(String CP) {
        this.CP = CP;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getNumHabitacion() {
        return numHabitacion;
    }

    public void setNumHabitacion(String numHabitacion) {
        this.numHabitacion = numHabitacion;
    }

    public int getPermisoFace() {
        return permisoFace;
    }

    public void setPermisoFace(int permisoFace) {
        this.permisoFace = permisoFace;
    }

    public int getPermisoInstagram() {
        return permisoInstagram;
    }

    public void setPermisoInstagram(int permisoInstagram) {
        this.permisoInstagram = permisoInstagram;
    }

    public int getPermisoGaleria() {
        return permisoGaleria;
    }

    public void setPermisoGaleria(int permisoGaleria) {
        this.permisoGaleria = permisoGaleria;
    }

    public String[] getNOMBRES() {
        return NOMBRES;
    }

    public void setNOMBRES(String[] NOMBRES) {
        this.NOMBRES = NOMBRES;
    }

    public String[] getAPELLIDOS() {
        return APELLIDOS;
    }

    public void setAPELLIDOS(String[] APELLIDOS) {
        this.APELLIDOS = APELLIDOS;
    }

    public String[] getEMAILS() {
        return EMAILS;
    }

    public void setEMAILS(String[] EMAILS) {
        this.EMAILS = EMAILS;
    }

    public String[] getTELEFONOS() {
        return TELEFONOS;
    }

    public void setTELEFONOS(String[] TELEFONOS) {
        this.TELEFONOS = TELEFONOS;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }



    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    /**
     * Copies the server's event object into this instance and returns this for chaining. getString
     * and getInt throw JSONException when a key is missing or cannot be converted. The catch only
     * prints the trace, so fields assigned before the failing key keep their new values and later
     * ones keep their old ones; the caller gets the object back either way.
     */
    Eventos  llenar(JSONObject elemen)
    {
        // Reset before the try so a reload counts from zero. If parsing fails before the frame
        // loop, NMARCOS stays 0.
        NMARCOS=0;

        try {
            asuntocorreo=elemen.getString("asuntocorreo");
            id_evento=elemen.getString("id_evento");
            descripcion=elemen.getString("descripcion");
            setCodigo(elemen.getString("codigo"));
            texto_instagram=elemen.getString("texto_instagram");
            email_face=elemen.getString("email_face");
            id_face=elemen.getString("id_face");
            inicioevento=elemen.getString("inicioevento");
            finevento=elemen.getString("finevento");
            texto_face=elemen.getString("texto_face");
            texto_twitter=elemen.getString("texto_twitter");
            textoboton=elemen.getString("textoboton");
            texto_fondo1=elemen.getString("texto_fondo1");
            // A background slot is active exactly when its text is non-empty: texto_fondo1 "" and
            // texto_fondo2 "playa" leave slot 1 off and slot 2 on.
            FONDOSACTIVOS[1]=!(texto_fondo1.length()==0);
            texto_fondo2=elemen.getString("texto_fondo2");
            FONDOSACTIVOS[2]=!(texto_fondo2.length()==0);
            texto_fondo3=elemen.getString("texto_fondo3");
            FONDOSACTIVOS[3]=!(texto_fondo3.length()==0);
            texto_fondo4=elemen.getString("texto_fondo4");
            FONDOSACTIVOS[4]=!(texto_fondo4.length()==0);
            texto_fondo5=elemen.getString("texto_fondo5");
            FONDOSACTIVOS[5]=!(texto_fondo5.length()==0);
            texto_fondo6=elemen.getString("texto_fondo6");
            FONDOSACTIVOS[6]=!(texto_fondo6.length()==0);

            texto_marco1=elemen.getString("texto_marco1");
            // Frames follow the same rule as backgrounds: non-empty text switches the slot on, and
            // slot 0 is left alone.
            MARCOSACTIVOS[1]=!(texto_marco1.length()==0);
            texto_marco2=elemen.getString("texto_marco2");
            MARCOSACTIVOS[2]=!(texto_marco2.length()==0);
            texto_marco3=elemen.getString("texto_marco3");
            MARCOSACTIVOS[3]=!(texto_marco3.length()==0);
            texto_marco4=elemen.getString("texto_marco4");
            MARCOSACTIVOS[4]=!(texto_marco4.length()==0);
            texto_marco5=elemen.getString("texto_marco5");
            MARCOSACTIVOS[5]=!(texto_marco5.length()==0);
            texto_marco6=elemen.getString("texto_marco6");
            MARCOSACTIVOS[6]=!(texto_marco6.length()==0);

            // Runs only after all six frame texts are read. Example: texts for frames 1, 2 and 5
            // give NMARCOS 3, which makes getRutasMarcosCamara use the form where both entries
            // name one frame.
            for(int i=1;i<7;i++){
                if(MARCOSACTIVOS[i])
                {
                    NMARCOS++;
                }
            }
            // servidor_local is kept only as text; it changes neither IPLOCAL nor LOCAL nor the
            // path arrays, which only setIPLOCAL changes.
            servidor_local=elemen.getString("servidor_local");


            plantillacorreo=elemen.getString("plantillacorreo");
            asuntocorreo=elemen.getString("asuntocorreo");
            mensaje_recogida=elemen.getString("mensaje_recogida");
            mensaje_bienvenida=elemen.getString("mensaje_bienvenida");
            mensaje_motivacion=elemen.getString("mensaje_motivacion");
            email_host=elemen.getString("email_host");
            email_password=elemen.getString("email_password");
            email_envio=elemen.getString("email_envio");
            email_respuesta=elemen.getString("email_respuesta");
            mensaje_pre_face=elemen.getString("mensaje_pre_face");

            url_privacidad=elemen.getString("url_privacidad");
            url_privacidadFace=elemen.getString("url_privacidadFace");

            url_privacidadGaleria=elemen.getString("url_privacidadGaleria");
            url_logo=elemen.getString("url_logo");
            url_logo_tira=elemen.getString("url_logo_tira");

            url_salvaPantalla=elemen.getString("url_salvaPantalla");
            url_fondo_tira=elemen.getString("url_fondo_tira");

            texto_url_aviso_legal=elemen.getString("texto_url_aviso_legal");
            texto_url_aviso_legal_2=elemen.getString("texto_url_aviso_legal_2");
            url_fondo_app=elemen.getString("url_fondo_app");
            usuarioInstagram=elemen.getString("usuarioInstagram");
            claveInstagram=elemen.getString("claveInstagram");
            texto_sms=elemen.getString("texto_sms");
            remitente_sms=elemen.getString("remitente_sms");


            // From here on, numeric keys use getInt, so a key whose value cannot be read as a
            // number stops the rest of the copy.
            nimpresiones=elemen.getInt("nimpresiones");
            valorsecuencia=elemen.getInt("valorsecuencia");
            valor_h=elemen.getInt("valor_h");
            valor_s=elemen.getInt("valor_s");
            valor_b=elemen.getInt("valor_b");
            croma_x=elemen.getInt("croma_x");
            croma_y=elemen.getInt("croma_y");
            contador=elemen.getInt("contador");
            hay_contador=elemen.getInt("hay_contador");
            contador_x=elemen.getInt("contador_x");
            contador_y=elemen.getInt("contador_y");
            contador_tamaniotexto=elemen.getInt("contador_tamaniotexto");
            email_port=elemen.getInt("email_port");
            ncorreos=elemen.getInt("ncorreos");
            resolucion=elemen.getInt("resolucion");
            calidad=elemen.getInt("calidad");
            tamaniotexto=elemen.getInt("tamaniotexto");
            colordeltexto=elemen.getString("colordeltexto");
            nimpresiones_max=elemen.getInt("nimpresiones_max");
            nimpresiones_hechas=elemen.getInt("nimpresiones_hechas");
            nsms=elemen.getInt("nsms");
            nsms_hechos=elemen.getInt("nsms_hechos");
            formato_foto=elemen.getInt("formato_foto");
            id_gestor=elemen.getInt("id_gestor");
            tipo_efecto=elemen.getInt("tipo_efecto");
            valor_efecto=elemen.getInt("valor_efecto");

            // Integer flags become booleans by != 0, so 1, 2 or -1 all enable the option and only
            // 0 disables it.
            impresionmultiple=(elemen.getInt("impresionmultiple")!=0);
            permisoobligatoriorrss=(elemen.getInt("permisoobligatoriorrss")!=0);
            permisoobligatoriogaleria=(elemen.getInt("permisoobligatoriogaleria")!=0);
            hay_subidaInstagram=(elemen.getInt("hay_subidaInstagram")!=0);

            pido_nombre=(elemen.getInt("pido_nombre")!=0);
            pido_genero=(elemen.getInt("pido_genero")!=0);
            pido_apellidos=(elemen.getInt("pido_apellidos")!=0);
            pido_telefono=(elemen.getInt("pido_telefono")!=0);
            pido_email=(elemen.getInt("pido_email")!=0);
            pido_direccion=(elemen.getInt("pido_direccion")!=0);

            hay_textoboton=(elemen.getInt("hay_textoboton")!=0);
            hay_galeria=(elemen.getInt("hay_galeria")!=0);
            hay_galeria_limitada=(elemen.getInt("hay_galeria_limitada")!=0);
            hay_habitacion=(elemen.getInt("hay_habitacion")!=0);
            hay_tira=(elemen.getInt("hay_tira")!=0);
            hay_tira10x15=(elemen.getInt("hay_tira10x15")!=0);
            hay_fotoMatonVertical=(elemen.getInt("hay_fotoMatonVertical")!=0);
            hay_MarcosDiferentes=(elemen.getInt("hay_MarcosDiferentes")!=0);
            hay_gif=(elemen.getInt("hay_gif")!=0);
            hay_whatsappConNumero=(elemen.getInt("hay_whatsappConNumero")!=0);

            esprincipalgif=(elemen.getInt("esprincipalgif")!=0);
            hay_codigo=(elemen.getInt("hay_codigo")!=0);
            hay_email=(elemen.getInt("hay_email")!=0);
            hay_rotar=(elemen.getInt("hay_rotar")!=0);
            hay_croma=(elemen.getInt("hay_croma")!=0);
            hay_sms=(elemen.getInt("hay_sms")!=0);
            hay_marco=(elemen.getInt("hay_marco")!=0);
            hay_fotopeque=(elemen.getInt("hay_fotopeque")!=0);
            hay_fotoMaton=(elemen.getInt("hay_fotoMaton")!=0);
            bloquearMenu=(elemen.getInt("bloquearMenu")!=0);
            hay_face=(elemen.getInt("hay_face")!=0);
            hay_secuencia=(elemen.getInt("hay_secuencia")!=0);
            hay_impresion=(elemen.getInt("hay_impresion")!=0);
            hay_twitter=(elemen.getInt("hay_twitter")!=0);
            hay_instagram=(elemen.getInt("hay_instagram")!=0);

            // The two optional fields each have an on flag, a label text and a type number, all
            // from the JSON. The values the user enters go into campoopcional1 and campoopcional2,
            // which llenar does not touch.
            hay_campoopcional1=(elemen.getInt("hay_campoopcional1")!=0);
            hay_campoopcional2=(elemen.getInt("hay_campoopcional2")!=0);

            campoopcional1_texto=elemen.getString("campoopcional1_texto");
            campoopcional2_texto=elemen.getString("campoopcional2_texto");
            campoopcional1_tipo=elemen.getInt("campoopcional1_tipo");
            campoopcional2_tipo=elemen.getInt("campoopcional2_tipo");

            // Sharing flags are read here, but soloGaleriaDelEvento is not; it only changes
            // through its setter or a Parcel.
            compartir_facebook=(elemen.getInt("compartir_facebook")!=0);
            compartir_twitter=(elemen.getInt("compartir_twitter")!=0);
            compartir_instagram=(elemen.getInt("compartir_instagram")!=0);
            compartir_whatsapp=(elemen.getInt("compartir_whatsapp")!=0);
            compartir_e_mail=(elemen.getInt("compartir_e_mail")!=0);
            compartir_otros=(elemen.getInt("compartir_otros")!=0);

            // segundos and layout_foto are declared near the end of the class. They are read last
            // here, and together with segundosSalvaPantalla they are also the last three values in
            // the Parcel.
            segundos=elemen.getInt("segundos");

            segundosSalvaPantalla=elemen.getInt("segundosSalvaPantalla");
            layout_foto=elemen.getInt("layout_foto");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Leaves every field at its initializer. llenar is what fills an instance, and CODIGOALEATORIO
     * stays empty until set.
     */
    public Eventos()
    {

    }
    // Lee los campos en el mismo orden en que los escribe writeToParcel
    protected Eventos(Parcel in) {
        // Each readByte matches a writeByte of 1 or 0, so != 0 rebuilds the boolean. IPLOCAL is
        // assigned directly, not through setIPLOCAL, so LOCAL and the path arrays come from the
        // Parcel as written instead of being rebuilt.
        permisoRRSS = in.readByte() != 0;
        permisoPrivacidad = in.readByte() != 0;
        IPLOCAL = in.readString();
        CODIGOALEATORIO = in.readString();
        CONTADOR = in.readInt();
        // createStringArray and createBooleanArray build arrays of whatever length was written, so
        // MARCOSACTIVOS and FONDOSACTIVOS keep seven slots only because writeToParcel wrote seven.
        SCRIPTSPHP = in.createStringArray();
        RUTAFONDOS = in.createStringArray();
        RUTAMARCOS = in.createStringArray();
        LOCAL = in.readInt();
        MARCOSACTIVOS = in.createBooleanArray();
        FONDOSACTIVOS= in.createBooleanArray();
        id_evento = in.readString();
        descripcion = in.readString();
        codigo = in.readString();
        hay_codigo = in.readByte() != 0;
        hay_email = in.readByte() != 0;
        hay_rotar = in.readByte() != 0;
        hay_croma = in.readByte() != 0;
        hay_sms = in.readByte() != 0;
        hay_marco = in.readByte() != 0;
        hay_fotopeque = in.readByte() != 0;
        hay_fotoMaton = in.readByte() != 0;
        bloquearMenu= in.readByte() != 0;
        hay_face = in.readByte() != 0;
        hay_secuencia = in.readByte() != 0;
        hay_impresion = in.readByte() != 0;
        hay_twitter = in.readByte() != 0;
        hay_instagram = in.readByte() != 0;
        texto_instagram = in.readString();
        hay_textoboton = in.readByte() != 0;
        hay_galeria = in.readByte() != 0;
        hay_galeria_limitada = in.readByte() != 0;
        hay_habitacion = in.readByte() != 0;
        hay_tira = in.readByte() != 0;
        hay_tira10x15 = in.readByte() != 0;
        hay_fotoMatonVertical = in.readByte() != 0;
        hay_MarcosDiferentes = in.readByte() != 0;
        hay_gif = in.readByte() != 0;
        hay_whatsappConNumero = in.readByte() != 0;
        esprincipalgif = in.readByte() != 0;
        email_face = in.readString();
        id_face = in.readString();
        nimpresiones = in.readInt();
        valorsecuencia = in.readInt();
        inicioevento = in.readString();
        finevento = in.readString();
        texto_face = in.readString();
        texto_twitter = in.readString();
        textoboton = in.readString();
        texto_fondo1 = in.readString();
        texto_fondo2 = in.readString();
        texto_fondo3 = in.readString();
        texto_fondo4 = in.readString();
        texto_fondo5 = in.readString();
        texto_fondo6 = in.readString();
        texto_marco1 = in.readString();
        texto_marco2 = in.readString();
        texto_marco3 = in.readString();
        texto_marco4 = in.readString();
        texto_marco5 = in.readString();
        texto_marco6 = in.readString();
        // The legal-notice texts come right after the six frame texts in both methods. Moving them
        // on one side only would shift every later read.
        texto_url_aviso_legal=in.readString();
        texto_url_aviso_legal_2=in.readString();
        valor_h = in.readInt();
        valor_s = in.readInt();
        valor_b = in.readInt();
        croma_x = in.readInt();
        croma_y = in.readInt();
        servidor_local = in.readString();
        ncorreos = in.readInt();
        resolucion = in.readInt();
        calidad = in.readInt();
        tamaniotexto = in.readInt();
        colordeltexto = in.readString();
        plantillacorreo = in.readString();
        asuntocorreo = in.readString();
        contador = in.readInt();
        hay_contador = in.readInt();
        contador_x = in.readInt();
        contador_y = in.readInt();
        contador_tamaniotexto = in.readInt();
        pido_nombre = in.readByte() != 0;
        pido_genero = in.readByte() != 0;
        pido_apellidos = in.readByte() != 0;
        pido_telefono = in.readByte() != 0;
        pido_email = in.readByte() != 0;
        pido_direccion=in.readByte() != 0;
        mensaje_recogida = in.readString();
        mensaje_bienvenida = in.readString();
        mensaje_motivacion = in.readString();
        email_host = in.readString();
        email_port = in.readInt();
        email_password = in.readString();
        email_envio = in.readString();
        email_respuesta = in.readString();
        mensaje_pre_face = in.readString();
        url_privacidad = in.readString();
        url_privacidadFace = in.readString();
        url_privacidadGaleria = in.readString();
        url_logo = in.readString();
        hay_subidaInstagram = in.readByte() != 0;
        usuarioInstagram = in.readString();
        claveInstagram = in.readString();
        texto_sms = in.readString();
        remitente_sms = in.readString();
        nimpresiones_max = in.readInt();
        nimpresiones_hechas = in.readInt();
        nsms = in.readInt();
        nsms_hechos = in.readInt();
        formato_foto = in.readInt();
        id_gestor= in.readInt();
        tipo_efecto= in.readInt();
        valor_efecto= in.readInt();

        impresionmultiple= in.readByte() != 0;
        permisoobligatoriorrss= in.readByte() != 0;
        permisoobligatoriogaleria= in.readByte() != 0;

        // PROPORCION is restored as it was last computed; getProporcion recomputes it from
        // formato_foto on its next call anyway.
        PROPORCION=in.readDouble();

        respuesta=in.readString();

        UUID= in.readString();
        hay_campoopcional1= (in.readByte() != 0);
        hay_campoopcional2= (in.readByte() != 0);

        campoopcional1_texto=in.readString();

        // genero sits between the two optional-field texts in both the reader and writeToParcel;
        // the two must keep that exact position.
        genero=in.readString();
        campoopcional2_texto=in.readString();
        campoopcional1_tipo=in.readInt();
        campoopcional2_tipo=in.readInt();
        campoopcional1=in.readString();
        campoopcional2=in.readString();
        NOMBRES=in.createStringArray();
        APELLIDOS=in.createStringArray();
        EMAILS=in.createStringArray();
        TELEFONOS=in.createStringArray();
        movil=in.readString();

        emailInterno=in.readString();

        direccion=in.readString();
        CP=in.readString();
        localidad=in.readString();

        numHabitacion=in.readString();
        modelo=in.readString();
        permisoFace=in.readInt();
        permisoInstagram=in.readInt();
        permisoGaleria=in.readInt();
        identificador=in.readString();
        impresiones=in.readInt();
        MARCO=in.readInt();
        FONDO=in.readInt();
        listadoDeFotos=in.readString();
        impresionesRestantes=in.readInt();
        // NMARCOS is restored as stored, not recounted from MARCOSACTIVOS.
        NMARCOS=in.readInt();


        compartir_facebook= (in.readByte() != 0);
        compartir_twitter= (in.readByte() != 0);
        compartir_instagram= (in.readByte() != 0);
        compartir_whatsapp= (in.readByte() != 0);
        compartir_e_mail= (in.readByte() != 0);
        compartir_otros= (in.readByte() != 0);

        // Read between the sharing flags and segundos, matching the order writeToParcel writes
        // them.
        soloGaleriaDelEvento=(in.readByte() != 0);

        segundos=in.readInt();

        segundosSalvaPantalla=in.readInt();
        layout_foto=in.readInt();

    }
    /**
     * Android uses this static field to rebuild instances from a Parcel, each through the
     * protected constructor; newArray only allocates an array whose elements are null.
     */
    public static final Creator<Eventos> CREATOR = new Creator<Eventos>() {
        @Override
        public Eventos createFromParcel(Parcel in) {
            return new Eventos(in);
        }

        @Override
        public Eventos[] newArray(int size) {
            return new Eventos[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the Parcel content holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Covers the event settings from id_evento to permisoobligatoriogaleria. It leaves out the
        // sharing flags, segundos, layout_foto, the participant arrays, the random code and the
        // counters.
        return "Eventos{" +
                "id_evento='" + id_evento + '\'' +
                ", descripcion='" + descripcion + '\'' +
                ", codigo='" + codigo + '\'' +
                ", hay_codigo=" + hay_codigo +
                ", hay_email=" + hay_email +
                ", hay_rotar=" + hay_rotar +
                ", hay_croma=" + hay_croma +
                ", hay_sms=" + hay_sms +
                ", hay_marco=" + hay_marco +
                ", hay_fotopeque=" + hay_fotopeque +
                ", hay_face=" + hay_face +
                ", hay_secuencia=" + hay_secuencia +
                ", hay_impresion=" + hay_impresion +
                ", hay_twitter=" + hay_twitter +
                ", hay_instagram=" + hay_instagram +
                ", texto_instagram='" + texto_instagram + '\'' +
                ", hay_textoboton=" + hay_textoboton +
                ", hay_galeria=" + hay_galeria +
                ", hay_galeria_limitada=" + hay_galeria_limitada +
                ", hay_habitacion=" + hay_habitacion +
                ", email_face='" + email_face + '\'' +
                ", id_face='" + id_face + '\'' +
                ", nimpresiones=" + nimpresiones +
                ", valorsecuencia=" + valorsecuencia +
                ", inicioevento='" + inicioevento + '\'' +
                ", finevento='" + finevento + '\'' +
                ", texto_face='" + texto_face + '\'' +
                ", texto_twitter='" + texto_twitter + '\'' +
                ", textoboton='" + textoboton + '\'' +
                ", texto_fondo1='" + texto_fondo1 + '\'' +
                ", texto_fondo2='" + texto_fondo2 + '\'' +
                ", texto_fondo3='" + texto_fondo3 + '\'' +
                ", texto_fondo4='" + texto_fondo4 + '\'' +
                ", texto_fondo5='" + texto_fondo5 + '\'' +
                ", texto_fondo6='" + texto_fondo6 + '\'' +
                ", texto_marco1='" + texto_marco1 + '\'' +
                ", texto_marco2='" + texto_marco2 + '\'' +
                ", texto_marco3='" + texto_marco3 + '\'' +
                ", texto_marco4='" + texto_marco4 + '\'' +
                ", texto_marco5='" + texto_marco5 + '\'' +
                ", texto_marco6='" + texto_marco6 + '\'' +
                ", valor_h=" + valor_h +
                ", valor_s=" + valor_s +
                ", valor_b=" + valor_b +
                ", croma_x=" + croma_x +
                ", croma_y=" + croma_y +
                ", servidor_local='" + servidor_local + '\'' +
                ", ncorreos=" + ncorreos +
                ", resolucion=" + resolucion +
                ", calidad=" + calidad +
                ", tamaniotexto=" + tamaniotexto +
                ", colordeltexto=" + colordeltexto +
                ", plantillacorreo='" + plantillacorreo + '\'' +
                ", asuntocorreo='" + asuntocorreo + '\'' +
                ", contador=" + contador +
                ", hay_contador=" + hay_contador +
                ", contador_x=" + contador_x +
                ", contador_y=" + contador_y +
                ", contador_tamaniotexto=" + contador_tamaniotexto +
                ", pido_nombre=" + pido_nombre +
                ", pido_genero=" + pido_genero +
                ", pido_apellidos=" + pido_apellidos +
                ", pido_telefono=" + pido_telefono +
                ", pido_email=" + pido_email +
                ", pido_direccion=" + pido_direccion +
                ", mensaje_recogida='" + mensaje_recogida + '\'' +
                ", mensaje_bienvenida='" + mensaje_bienvenida + '\'' +
                ", mensaje_motivacion='" + mensaje_motivacion + '\'' +
                ", email_host='" + email_host + '\'' +
                ", email_port=" + email_port +
                ", email_password='" + email_password + '\'' +
                ", email_envio='" + email_envio + '\'' +
                ", email_respuesta='" + email_respuesta + '\'' +
                ", mensaje_pre_face='" + mensaje_pre_face + '\'' +
                ", url_privacidad='" + url_privacidad + '\'' +
                ", url_privacidadFace='" + url_privacidadFace + '\'' +
                ", url_privacidadGaleria='" + url_privacidadGaleria + '\'' +
                ", url_logo='" + url_logo + '\'' +
                ", hay_subidaInstagram=" + hay_subidaInstagram +
                ", usuarioInstagram='" + usuarioInstagram + '\'' +
                ", claveInstagram='" + claveInstagram + '\'' +
                ", texto_sms='" + texto_sms + '\'' +
                ", remitente_sms='" + remitente_sms + '\'' +
                ", nimpresiones_max=" + nimpresiones_max +
                ", nimpresiones_hechas=" + nimpresiones_hechas +
                ", nsms=" + nsms +
                ", nsms_hechos=" + nsms_hechos +
                ", formato_foto=" + formato_foto +
                ", id_gestor=" + id_gestor +
                ", tipo_efecto=" + tipo_efecto +
                ", valor_efecto=" + valor_efecto +
                ", impresionmultiple=" + impresionmultiple +
                ", permisoobligatoriorrss=" + permisoobligatoriorrss +
                ", permisoobligatoriogaleria=" + permisoobligatoriogaleria +
                '}';
    }

    public String getId_evento() {
        return id_evento;
    }

    public void setId_evento(String id_evento) {
        this.id_evento = id_evento;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * The code set here is also used as the folder name in the frame paths built by
     * getRutasMarcosCamara.
     */
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public boolean isHay_codigo() {
        return hay_codigo;
    }

    public void setHay_codigo(boolean hay_codigo) {
        this.hay_codigo = hay_codigo;
    }

    public boolean isHay_email() {
        return hay_email;
    }

    public void setHay_email(boolean hay_email) {
        this.hay_email = hay_email;
    }

    public boolean isHay_rotar() {
        return hay_rotar;
    }

    public void setHay_rotar(boolean hay_rotar) {
        this.hay_rotar = hay_rotar;
    }

    public boolean isHay_croma() {
        return hay_croma;
    }

    public void setHay_croma(boolean hay_croma) {
        this.hay_croma = hay_croma;
    }

    public boolean isHay_sms() {
        return hay_sms;
    }

    public void setHay_sms(boolean hay_sms) {
        this.hay_sms = hay_sms;
    }

    public boolean isHay_marco() {
        return hay_marco;
    }

    public void setHay_marco(boolean hay_marco) {
        this.hay_marco = hay_marco;
    }

    public boolean isHay_fotopeque() {
        return hay_fotopeque;
    }


    public boolean isHay_fotoMaton() {
        return hay_fotoMaton;
    }

    public boolean isBloquearMenu() {
        return bloquearMenu;
    }

    public void setHay_fotopeque(boolean hay_fotopeque) {
        this.hay_fotopeque = hay_fotopeque;
    }

    public void setHay_fotoMaton(boolean hay_fotoMaton) {
        this.hay_fotoMaton = hay_fotoMaton;
    }

    public boolean isHay_face() {
        return hay_face;
    }

    public void setHay_face(boolean hay_face) {
        this.hay_face = hay_face;
    }

    public boolean isHay_secuencia() {
        return hay_secuencia;
    }

    public void setHay_secuencia(boolean hay_secuencia) {
        this.hay_secuencia = hay_secuencia;
    }

    public boolean isHay_impresion() {
        return hay_impresion;
    }

    public void setHay_impresion(boolean hay_impresion) {
        this.hay_impresion = hay_impresion;
    }

    public boolean isHay_twitter() {
        return hay_twitter;
    }

    public void setHay_twitter(boolean hay_twitter) {
        this.hay_twitter = hay_twitter;
    }

    public boolean isHay_instagram() {
        return hay_instagram;
    }

    public void setHay_instagram(boolean hay_instagram) {
        this.hay_instagram = hay_instagram;
    }

    public String getTexto_instagram() {
        // Fallback in three steps: the device-language section, then the LENGUA_POR_DEFECTO
        // section, then the whole stored text. Example: "es{Hola}en{Hi}" on a French device finds
        // no "fr{", so "" comes back and the "en" section gives "Hi". A text with no sections
        // fails both lookups and is returned whole.
        String aux=devuelveTextoIdioma(texto_instagram,getLenguaje());
        if (aux.length()==0 )
        {
            aux=devuelveTextoIdioma(texto_instagram,LENGUA_POR_DEFECTO);
        }
        // An empty section such as "en{}" also yields "" here, so it falls through to the raw text
        // as well.
        if (aux.length()==0 )
        {
            aux=texto_instagram;
        }
        return aux;
    }

    public void setTexto_instagram(String texto_instagram) {
        this.texto_instagram = texto_instagram;
    }

    public boolean isHay_textoboton() {
        return hay_textoboton;
    }

    public void setHay_textoboton(boolean hay_textoboton) {
        this.hay_textoboton = hay_textoboton;
    }

    public boolean isHay_galeria() {
        return hay_galeria;
    }

    public void setHay_galeria(boolean hay_galeria) {
        this.hay_galeria = hay_galeria;
    }

    public boolean isHay_galeria_limitada() {
        return hay_galeria_limitada;
    }

    public void setHay_galeria_limitada(boolean hay_galeria_limitada) {
        this.hay_galeria_limitada = hay_galeria_limitada;
    }

    public boolean isHay_habitacion() {
        return hay_habitacion;
    }
    public boolean isHay_tira() {
        return hay_tira;
    }

    public boolean isHay_tira10x15() {
        return hay_tira10x15;
    }

    public boolean isHay_fotoMatonVertical() {
        return hay_fotoMatonVertical;
    }

    public boolean isHay_MarcosDiferentes() {
        return hay_MarcosDiferentes;
    }

    public boolean isHay_gif() {
        return hay_gif;
    }

    public boolean isHay_whatsappConNumero() {
        return hay_whatsappConNumero;
    }

    public boolean isEsprincipalgif() {
        return esprincipalgif;
    }


    public void setHay_habitacion(boolean hay_habitacion) {
        this.hay_habitacion = hay_habitacion;
    }
    public void setHay_tira(boolean hay_tira) {
        this.hay_tira = hay_tira;
    }

    public void setHay_tira10x15(boolean hay_tira10x15) {
        this.hay_tira10x15 = hay_tira10x15;
    }

    public void setHay_fotoMatonVertical(boolean hay_fotoMatonVertical) {
        this.hay_fotoMatonVertical = hay_fotoMatonVertical;
    }

    public void setHay_MarcosDiferentes(boolean hay_MarcosDiferentes) {
        this.hay_MarcosDiferentes = hay_MarcosDiferentes;
    }

    public void setHay_gif(boolean hay_gif) {
        this.hay_gif = hay_gif;
    }

    public void setHay_whatsappConNumero(boolean hay_whatsappConNumero) {
        this.hay_whatsappConNumero = hay_whatsappConNumero;
    }

    public void setEsprincipalgif(boolean esprincipalgif) {
        this.esprincipalgif = esprincipalgif;
    }

    public String getEmail_face() {
        return email_face;
    }

    public void setEmail_face(String email_face) {
        this.email_face = email_face;
    }

    public String getId_face() {
        return id_face;
    }

    public void setId_face(String id_face) {
        this.id_face = id_face;
    }

    public int getNimpresiones() {
        return nimpresiones;
    }

    public void setNimpresiones(int nimpresiones) {
        this.nimpresiones = nimpresiones;
    }

    public int getValorsecuencia() {
        return valorsecuencia;
    }

    public void setValorsecuencia(int valorsecuencia) {
        this.valorsecuencia = valorsecuencia;
    }

    public String getInicioevento() {
        return inicioevento;
    }

    public void setInicioevento(String inicioevento) {
        this.inicioevento = inicioevento;
    }

    public String getFinevento() {
        return finevento;
    }

    public void setFinevento(String finevento) {
        this.finevento = finevento;
    }

    public String getTexto_face() {
        // Same language fallback as getTexto_instagram, then each "<br>" becomes a newline and
        // each "$CODIGO" becomes getCODIGOCONTADOR. Example: "es{Foto<br>$CODIGO}" on a Spanish
        // device, with code "3FA09C" and CONTADOR 2, gives "Foto", a newline, then "3FA09C-2".
        String aux=devuelveTextoIdioma(texto_face,getLenguaje());
        if (aux.length()==0 )
        {
            aux=devuelveTextoIdioma(texto_face,LENGUA_POR_DEFECTO);
        }
        if (aux.length()==0 )
        {
            aux=texto_face;
        }
        aux=aux.replace("<br>","\n");
        aux=aux.replace("$CODIGO",getCODIGOCONTADOR());
        return aux;
    }

    public void setTexto_face(String texto_face) {
        this.texto_face = texto_face;
    }

    /**
     * Returns the raw stored text, with any language sections and markers left in, unlike
     * getTexto_face.
     */
    public String getTexto_twitter() {
        return texto_twitter;
    }

    public void setTexto_twitter(String texto_twitter) {
        this.texto_twitter = texto_twitter;
    }

    /**
     * Raw text; no language lookup applies here.
     */
    public String getTextoboton() {
        return textoboton;
    }

    public void setTextoboton(String textoboton) {
        this.textoboton = textoboton;
    }

    public String getTexto_fondo1() {
        return texto_fondo1;
    }

    public void setTexto_fondo1(String texto_fondo1) {
        this.texto_fondo1 = texto_fondo1;
    }

    public String getTexto_fondo2() {
        return texto_fondo2;
    }

    public void setTexto_fondo2(String texto_fondo2) {
        this.texto_fondo2 = texto_fondo2;
    }

    public String getTexto_fondo3() {
        return texto_fondo3;
    }

    public void setTexto_fondo3(String texto_fondo3) {
        this.texto_fondo3 = texto_fondo3;
    }

    public String getTexto_fondo4() {
        return texto_fondo4;
    }

    public void setTexto_fondo4(String texto_fondo4) {
        this.texto_fondo4 = texto_fondo4;
    }

    public String getTexto_fondo5() {
        return texto_fondo5;
    }

    public void setTexto_fondo5(String texto_fondo5) {
        this.texto_fondo5 = texto_fondo5;
    }

    public String getTexto_fondo6() {
        return texto_fondo6;
    }

    public void setTexto_fondo6(String texto_fondo6) {
        this.texto_fondo6 = texto_fondo6;
    }

    public String getTexto_marco1() {
        return texto_marco1;
    }

    public void setTexto_marco1(String texto_marco1) {
        this.texto_marco1 = texto_marco1;
    }

    public String getTexto_marco2() {
        return texto_marco2;
    }

    public void setTexto_marco2(String texto_marco2) {
        this.texto_marco2 = texto_marco2;
    }

    public String getTexto_marco3() {
        return texto_marco3;
    }

    public void setTexto_marco3(String texto_marco3) {
        this.texto_marco3 = texto_marco3;
    }

    public String getTexto_marco4() {
        return texto_marco4;
    }

    public void setTexto_marco4(String texto_marco4) {
        this.texto_marco4 = texto_marco4;
    }

    public String getTexto_marco5() {
        return texto_marco5;
    }

    public void setTexto_marco5(String texto_marco5) {
        this.texto_marco5 = texto_marco5;
    }

    public String getTexto_marco6() {
        return texto_marco6;
    }

    public void setTexto_marco6(String texto_marco6) {
        this.texto_marco6 = texto_marco6;
    }

    public int getValor_h() {
        return valor_h;
    }

    public void setValor_h(int valor_h) {
        this.valor_h = valor_h;
    }

    public int getValor_s() {
        // Values above 100 are scaled down by integer division: 250 gives 25 and 101 gives 10.
        // Values of 100 or less are returned as stored, and the field itself never changes.
        if (valor_s>100)
        {
            return valor_s/10;
        }
        return valor_s;
    }

    public void setValor_s(int valor_s) {
        this.valor_s = valor_s;
    }

    public int getValor_b() {
        // Same scaling rule as getValor_s, applied to valor_b.
        if (valor_b>100)
        {
            return valor_b/10;
        }
        return valor_b;
    }

    public void setValor_b(int valor_b) {
        this.valor_b = valor_b;
    }

    public int getCroma_x() {
        return croma_x;
    }

    public void setCroma_x(int croma_x) {
        this.croma_x = croma_x;
    }

    public int getCroma_y() {
        return croma_y;
    }

    public void setCroma_y(int croma_y) {
        this.croma_y = croma_y;
    }

    public String getServidor_local() {
        return servidor_local;
    }

    public void setServidor_local(String servidor_local) {
        this.servidor_local = servidor_local;
    }

    public int getNcorreos() {
        return ncorreos;
    }

    public void setNcorreos(int ncorreos) {
        this.ncorreos = ncorreos;
    }

    public int getResolucion() {
        // Maps the raw value to four levels: below 25 gives 400, 25 to 49 gives 800, 50 to 74
        // gives 1200, and 75 or more gives 1800. Example: 60 gives 1200; negative values land in
        // the first level.
        int aux=400;
        if(resolucion<25)
        {
            aux=400;
        }
        else if(resolucion>=25 && resolucion<50)
        {
            aux=800;
        }
        else if(resolucion>=50 && resolucion<75)
        {
            aux=1200;
        }
        else{
            aux=1800;
        }
        return aux;
    }

    public void setResolucion(int resolucion) {
        this.resolucion = resolucion;
    }

    public int getCalidad() {
        return calidad;
    }

    public void setCalidad(int calidad) {
        this.calidad = calidad;
    }

    public int getTamaniotexto() {
        return tamaniotexto;
    }

    public void setTamaniotexto(int tamaniotexto) {
        this.tamaniotexto = tamaniotexto;
    }

    public String getColordeltexto() {
        return colordeltexto;
    }

    public void setColordeltexto(String colordeltexto) {
        this.colordeltexto = colordeltexto;
    }

    public String getPlantillacorreo() {
        return plantillacorreo;
    }

    public void setPlantillacorreo(String plantillacorreo) {
        this.plantillacorreo = plantillacorreo;
    }

    public String getAsuntocorreo() {
        return asuntocorreo;
    }

    public void setAsuntocorreo(String asuntocorreo) {
        this.asuntocorreo = asuntocorreo;
    }

    public int getContador() {
        return contador;
    }

    public void setContador(int contador) {
        this.contador = contador;
    }

    /**
     * hay_contador is returned as stored from the JSON; this class does not read it as a boolean.
     */
    public int getHay_contador() {
        return hay_contador;
    }

    public void setHay_contador(int hay_contador) {
        this.hay_contador = hay_contador;
    }

    public int getContador_x() {
        return contador_x;
    }

    public void setContador_x(int contador_x) {
        this.contador_x = contador_x;
    }

    public int getContador_y() {
        return contador_y;
    }

    public void setContador_y(int contador_y) {
        this.contador_y = contador_y;
    }

    public int getContador_tamaniotexto() {
        return contador_tamaniotexto;
    }

    public void setContador_tamaniotexto(int contador_tamaniotexto) {
        this.contador_tamaniotexto = contador_tamaniotexto;
    }

    public boolean isPido_nombre() {
        return pido_nombre;
    }
    public boolean isPido_genero() {
        return pido_genero;
    }

    public void setPido_nombre(boolean pido_nombre) {
        this.pido_nombre = pido_nombre;
    }


    public void setPido_genero(boolean gen) {
        this.pido_genero = gen;
    }



    public boolean isPido_apellidos() {
        return pido_apellidos;
    }

    public void setPido_apellidos(boolean pido_apellidos) {
        this.pido_apellidos = pido_apellidos;
    }

    public boolean isPido_telefono() {
        return pido_telefono;
    }

    public void setPido_telefono(boolean pido_telefono) {
        this.pido_telefono = pido_telefono;
    }

    public boolean isPido_email() {
        return pido_email;
    }

    public void setPido_email(boolean pido_email) {
        this.pido_email = pido_email;
    }

    public String getMensaje_recogida() {
        // Same three-step language fallback as getTexto_instagram, with no marker replacement.
        String aux=devuelveTextoIdioma(mensaje_recogida,getLenguaje());
        if (aux.length()==0 )
        {
            aux=devuelveTextoIdioma(mensaje_recogida,LENGUA_POR_DEFECTO);
        }
        if (aux.length()==0 )
        {
            aux=mensaje_recogida;
        }
        return aux;
    }

    public void setMensaje_recogida(String mensaje_recogida) {
        this.mensaje_recogida = mensaje_recogida;
    }

    public String getMensaje_bienvenida() {
        // Returns the raw text with any language sections still in it, unlike the recogida and
        // motivacion getters.
        return mensaje_bienvenida;
    }

    public void setMensaje_bienvenida(String mensaje_bienvenida) {
        this.mensaje_bienvenida = mensaje_bienvenida;
    }

    public String getMensaje_motivacion() {
        // Same three-step language fallback as getMensaje_recogida.
        String aux=devuelveTextoIdioma(mensaje_motivacion,getLenguaje());
        if (aux.length()==0 )
        {
            aux=devuelveTextoIdioma(mensaje_motivacion,LENGUA_POR_DEFECTO);
        }
        if (aux.length()==0 )
        {
            aux=mensaje_motivacion;
        }
        return aux;
    }

    public String getLenguaje()
    {
        // Reads the default Locale on every call, so a locale change shows up in the next lookup.
        // The result is a language code such as "es", used as the first section key.
        String aux= Locale.getDefault().getLanguage();
        return aux;
    }

    // Devuelve el texto entre "lang{" y la siguiente "}" (o el final, si no se cierra), o "" si no
    // hay texto para ese idioma
    public String devuelveTextoIdioma(String mensaje, String lang)
    {
        // Either argument null returns "". Example: for "es{Hola}en{Hello}" and lang "en", "en{"
        // is found at 8 and the prefix length is 3, so the substring starts at 11 and gives
        // "Hello}"; cutting at the first "}" leaves "Hello".
        String aux="";
        if(mensaje!=null && lang!=null)
        {
            int longitudPrefijo=lang.length()+1;
            int posicion = mensaje.indexOf(lang+"{");
            if (posicion == -1)
            {
                return aux;
            }

            aux=mensaje.substring(longitudPrefijo+ posicion);

            posicion = aux.indexOf("}");
            if (posicion != -1)
                aux=aux.substring(0,posicion);
        }
        return aux;
    }

    public void setMensaje_motivacion(String mensaje_motivacion) {
        this.mensaje_motivacion = mensaje_motivacion;
    }

    public String getEmail_host() {
        return email_host;
    }

    public void setEmail_host(String email_host) {
        this.email_host = email_host;
    }

    public int getEmail_port() {
        return email_port;
    }

    public void setEmail_port(int email_port) {
        this.email_port = email_port;
    }

    public String getEmail_password() {
        return email_password;
    }

    public void setEmail_password(String email_password) {
        this.email_password = email_password;
    }

    public String getEmail_envio() {
        return email_envio;
    }

    public void setEmail_envio(String email_envio) {
        this.email_envio = email_envio;
    }

    public String getEmail_respuesta() {
        return email_respuesta;
    }

    public void setEmail_respuesta(String email_respuesta) {
        this.email_respuesta = email_respuesta;
    }

    /**
     * Returned raw, with no language lookup.
     */
    public String getMensaje_pre_face() {
        return mensaje_pre_face;
    }

    public void setMensaje_pre_face(String mensaje_pre_face) {
        this.mensaje_pre_face = mensaje_pre_face;
    }

    public String getUrl_privacidad() {
        // An empty stored address falls back to URL_PRIVACIDAD_POR_DEFECTO. url_privacidadFace and
        // url_privacidadGaleria have no such fallback.
        if (url_privacidad.length()==0)
        {
            return URL_PRIVACIDAD_POR_DEFECTO;
        }
        else {
            return url_privacidad;
        }
    }

    public void setUrl_privacidad(String url_privacidad) {
        this.url_privacidad = url_privacidad;
    }

    public String getUrl_privacidadFace() {
        return url_privacidadFace;
    }

    public void setUrl_privacidadFace(String url_privacidadFace) {
        this.url_privacidadFace = url_privacidadFace;
    }

    public String getUrl_privacidadGaleria() {
        return url_privacidadGaleria;
    }

    public void setUrl_privacidadGaleria(String url_privacidadGaleria) {
        this.url_privacidadGaleria = url_privacidadGaleria;
    }



    public String getUrl_logo() {
        return url_logo;
    }
    public String getUrl_logo_tira() {
        return url_logo_tira;
    }

    public String getUrl_fondo_app() {
        return url_fondo_app;
    }
    public String getUrl_fondo_tira() {
        return url_fondo_tira;
    }
    public String getTexto_url_aviso_legal() {        return texto_url_aviso_legal;    }


    public   String getTexto_url_aviso_legal_2()
    {
        return texto_url_aviso_legal_2;
    }
    public void setUrl_logo(String url_logo) {
        this.url_logo = url_logo;
    }
    /**
     * url_logo_tira and the other tira and app URLs are not in the Parcel, so values set here are
     * lost when the object is rebuilt from one.
     */
    public void setUrl_logo_tira(String url)
    {         url_logo_tira=url;    }

    public void setUrl_fondo_app(String url_fondo_app) {     this.url_fondo_app = url_fondo_app;  }
    public void setUrl_fondo_tira(String url) {     url_fondo_tira=url;  }
    public void setTexto_url_aviso_legal(String url_aviso_legal) {
        this.texto_url_aviso_legal = url_aviso_legal;
    }
    public void setTexto_url_aviso_legal_2(String texto_url_aviso_legal_2) {
        this.texto_url_aviso_legal_2 = texto_url_aviso_legal_2;
    }
    public boolean isHay_subidaInstagram() {
        return hay_subidaInstagram;
    }

    public void setHay_subidaInstagram(boolean hay_subidaInstagram) {
        this.hay_subidaInstagram = hay_subidaInstagram;
    }

    public String getUsuarioInstagram() {
        return usuarioInstagram;
    }

    public void setUsuarioInstagram(String usuarioInstagram) {
        this.usuarioInstagram = usuarioInstagram;
    }

    public String getClaveInstagram() {
        return claveInstagram;
    }

    public void setClaveInstagram(String claveInstagram) {
        this.claveInstagram = claveInstagram;
    }

    public String getTexto_sms() {
        return texto_sms;
    }

    public void setTexto_sms(String texto_sms) {
        this.texto_sms = texto_sms;
    }

    public String getRemitente_sms() {
        return remitente_sms;
    }

    public void setRemitente_sms(String remitente_sms) {
        this.remitente_sms = remitente_sms;
    }

    public int getNimpresiones_max() {
        return nimpresiones_max;
    }

    public void setNimpresiones_max(int nimpresiones_max) {
        this.nimpresiones_max = nimpresiones_max;
    }

    public int getNimpresiones_hechas() {
        return nimpresiones_hechas;
    }

    public void setNimpresiones_hechas(int nimpresiones_hechas) {
        this.nimpresiones_hechas = nimpresiones_hechas;
    }

    public int getNsms() {
        return nsms;
    }

    public int getSegundos() {
        return segundos;
    }
    public int getLayout_foto()
    {
        return layout_foto;
    }

    public void setNsms(int nsms) {
        this.nsms = nsms;
    }
    public void setSegundos(int segundos)
    {
        this.segundos=segundos;
    }
    public void setLayout_foto(int layout_foto)
    {
        this.layout_foto=layout_foto;
    }
    public int getNsms_hechos() {
        return nsms_hechos;
    }

    public void setNsms_hechos(int nsms_hechos) {
        this.nsms_hechos = nsms_hechos;
    }

    public int getFormato_foto() {
        return formato_foto;
    }

    public void setFormato_foto(int formato_foto) {
        this.formato_foto = formato_foto;
    }

    public int getId_gestor() {
        return id_gestor;
    }

    public void setId_gestor(int id_gestor) {
        this.id_gestor = id_gestor;
    }

    public int getTipo_efecto() {
        return tipo_efecto;
    }

    public void setTipo_efecto(int tipo_efecto) {
        this.tipo_efecto = tipo_efecto;
    }

    public int getValor_efecto() {
        return valor_efecto;
    }

    public void setValor_efecto(int valor_efecto) {
        this.valor_efecto = valor_efecto;
    }

    public boolean isImpresionmultiple() {
        return impresionmultiple;
    }

    public void setImpresionmultiple(boolean impresionmultiple) {
        this.impresionmultiple = impresionmultiple;
    }

    public boolean isPermisoobligatoriorrss() {
        return permisoobligatoriorrss;
    }

    public boolean isPermisoobligatoriogaleria() {
        return permisoobligatoriogaleria;
    }

    public void setPermisoobligatoriorrss(boolean permisoobligatoriorrss) {
        this.permisoobligatoriorrss = permisoobligatoriorrss;
    }

    public void setPermisoobligatoriogaleria(boolean permisoobligatoriogaleria) {
        this.permisoobligatoriogaleria = permisoobligatoriogaleria;
    }



    void actualizarRutas()
    {
        // Rebuilds all three path arrays from the current IPLOCAL. In this class only setIPLOCAL
        // calls it, so assigning IPLOCAL any other way leaves the index 1 entries as they were.
        SCRIPTSPHP  = new String []{"https://www.fiesta-fotos.example/app/conf/","http://"+IPLOCAL+"/conf/"};
        RUTAFONDOS=new String[]{"https://www.fiesta-fotos.example/app/FONDOS/","http://"+IPLOCAL+"/FONDOS/"};
        RUTAMARCOS=new String[]{"https://www.fiesta-fotos.example/app/MARCOS/","http://"+IPLOCAL+"/MARCOS/"};
    }
    public void setBloquearMenu(boolean bloquearMenu)     {          this.bloquearMenu = bloquearMenu;   }

    public int getSegundosSalvaPantalla() {
        return segundosSalvaPantalla;
    }

    public void setSegundosSalvaPantalla(int segundosSalvaPantalla) {
        this.segundosSalvaPantalla = segundosSalvaPantalla;
    }

    public String getUrl_salvaPantalla() {
        return url_salvaPantalla;
    }

    public void setUrl_salvaPantalla(String url_salvaPantalla) {
        this.url_salvaPantalla = url_salvaPantalla;
    }

    public boolean isPido_direccion() {
        return pido_direccion;
    }

    public void setPido_direccion(boolean pido_direccion) {
        this.pido_direccion = pido_direccion;
    }

    public boolean isHay_campoopcional1()
    {
        return hay_campoopcional1;
    }
    public void setHay_campoopcional1(boolean p)
    {
        hay_campoopcional1=p;
    }
    public boolean isHay_campoopcional2()
    {
        return hay_campoopcional2;
    }
    public void setHay_campoopcional2(boolean p)
    {
        hay_campoopcional2=p;
    }

    public String getCampoopcional1_texto() {
        return campoopcional1_texto;
    }

    public void setCampoopcional1_texto(String campoopcional1_texto) {
        this.campoopcional1_texto = campoopcional1_texto;
    }
    public String getGenero() {
        // Hides a null genero from callers, so they always get a string back.
        if(genero==null){return  "";}
        return genero;
    }

    /**
     * Accepts null; getGenero turns it into "" on read, while writeToParcel writes it as given.
     */
    public void setGenero(String  val) {
         this.genero=val;
    }
    public String getCampoopcional2_texto() {
        return campoopcional2_texto;
    }

    public void setCampoopcional2_texto(String campoopcional2_texto) {
        this.campoopcional2_texto = campoopcional2_texto;
    }
    public int getCampoopcional1_tipo()
    {
        return campoopcional1_tipo;
    }


    public void setCampoopcional1_tipo(int p)
    {
        campoopcional1_tipo=p;
    }
    public int getCampoopcional2_tipo()
    {
        return campoopcional2_tipo;
    }

    public void setCampoopcional2_tipo(int p)
    {
         campoopcional2_tipo=p;
    }



    public String getCampoopcional1() {
        return campoopcional1;
    }

    public void setCampoopcional1(String campoopcional1) {
        this.campoopcional1 = campoopcional1;
    }

    public String getCampoopcional2() {
        return campoopcional2;
    }

    public void setCampoopcional2(String campoopcional2) {
        this.campoopcional2 = campoopcional2;
    }

    /**
     * soloGaleriaDelEvento defaults to false. segundos and layout_foto are declared here but used
     * by llenar and the Parcel code above, which Java allows because field order inside a class
     * does not affect visibility.
     */
    boolean soloGaleriaDelEvento           = false;
    int segundos;
    int layout_foto;

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Defines the layout the Parcel constructor reads back, in this exact order: booleans as
        // one byte each, plus strings, ints, a double and arrays. A new field must be written and
        // read at the same position in both places, or every later value is read at the wrong
        // offset. ip, logoEmpresa, url_logo_tira, url_fondo_app, url_fondo_tira and
        // url_salvaPantalla are not written.
        dest.writeByte((byte) (permisoRRSS ? 1 : 0));
        dest.writeByte((byte) (permisoPrivacidad ? 1 : 0));

        dest.writeString( IPLOCAL);
        dest.writeString( CODIGOALEATORIO);
        dest.writeInt(CONTADOR);
        dest.writeStringArray(SCRIPTSPHP);
        dest.writeStringArray(RUTAFONDOS);
        dest.writeStringArray(RUTAMARCOS);
        dest.writeInt(LOCAL);
        // Boolean arrays are written with their length, so the reader rebuilds them at the same
        // size of seven.
        dest.writeBooleanArray(MARCOSACTIVOS);
        dest.writeBooleanArray(FONDOSACTIVOS);


        dest.writeString(id_evento);
        dest.writeString(descripcion);
        dest.writeString(codigo);
        dest.writeByte((byte) (hay_codigo ? 1 : 0));
        dest.writeByte((byte) (hay_email ? 1 : 0));
        dest.writeByte((byte) (hay_rotar ? 1 : 0));
        dest.writeByte((byte) (hay_croma ? 1 : 0));
        dest.writeByte((byte) (hay_sms ? 1 : 0));
        dest.writeByte((byte) (hay_marco ? 1 : 0));
        dest.writeByte((byte) (hay_fotopeque ? 1 : 0));
        dest.writeByte((byte) (hay_fotoMaton ? 1 : 0));
        dest.writeByte((byte) (bloquearMenu ? 1 : 0));
        dest.writeByte((byte) (hay_face ? 1 : 0));
        dest.writeByte((byte) (hay_secuencia ? 1 : 0));
        dest.writeByte((byte) (hay_impresion ? 1 : 0));
        dest.writeByte((byte) (hay_twitter ? 1 : 0));
        dest.writeByte((byte) (hay_instagram ? 1 : 0));
        dest.writeString(texto_instagram);
        dest.writeByte((byte) (hay_textoboton ? 1 : 0));
        dest.writeByte((byte) (hay_galeria ? 1 : 0));
        dest.writeByte((byte) (hay_galeria_limitada ? 1 : 0));
        dest.writeByte((byte) (hay_habitacion ? 1 : 0));
        dest.writeByte((byte) ( hay_tira ? 1 : 0));
        dest.writeByte((byte) ( hay_tira10x15 ? 1 : 0));
        dest.writeByte((byte) ( hay_fotoMatonVertical ? 1 : 0));
        dest.writeByte((byte) ( hay_MarcosDiferentes ? 1 : 0));

        dest.writeByte((byte) ( hay_gif ? 1 : 0));
        dest.writeByte((byte) ( hay_whatsappConNumero ? 1 : 0));
        dest.writeByte((byte) ( esprincipalgif ? 1 : 0));


        dest.writeString(email_face);
        dest.writeString(id_face);
        dest.writeInt(nimpresiones);
        dest.writeInt(valorsecuencia);
        dest.writeString( inicioevento);
        dest.writeString( finevento);
        dest.writeString( texto_face);
        dest.writeString( texto_twitter);
        dest.writeString( textoboton);
        dest.writeString( texto_fondo1);
        dest.writeString( texto_fondo2);
        dest.writeString( texto_fondo3);
        dest.writeString( texto_fondo4);
        dest.writeString( texto_fondo5);
        dest.writeString( texto_fondo6);
        dest.writeString( texto_marco1);
        dest.writeString( texto_marco2);
        dest.writeString( texto_marco3);
        dest.writeString( texto_marco4);
        dest.writeString( texto_marco5);
        dest.writeString( texto_marco6);
        dest.writeString( texto_url_aviso_legal);
        dest.writeString( texto_url_aviso_legal_2);
        dest.writeInt(valor_h);
        dest.writeInt(valor_s);
        dest.writeInt(valor_b);
        dest.writeInt(croma_x);
        dest.writeInt(croma_y);
        dest.writeString(servidor_local);
        dest.writeInt(ncorreos);
        dest.writeInt(resolucion);
        dest.writeInt(calidad);
        dest.writeInt(tamaniotexto);
        dest.writeString(colordeltexto);
        dest.writeString(plantillacorreo);
        dest.writeString(asuntocorreo);
        dest.writeInt(contador);
        dest.writeInt(hay_contador);
        dest.writeInt(contador_x);
        dest.writeInt(contador_y);
        dest.writeInt(contador_tamaniotexto);
        dest.writeByte((byte) (pido_nombre ? 1 : 0));
        dest.writeByte((byte) (pido_genero ? 1 : 0));
        dest.writeByte((byte) (pido_apellidos ? 1 : 0));
        dest.writeByte((byte) (pido_telefono ? 1 : 0));
        dest.writeByte((byte) (pido_email ? 1 : 0));
        dest.writeByte((byte) (pido_direccion ? 1 : 0));
        dest.writeString(mensaje_recogida);
        dest.writeString(mensaje_bienvenida);
        dest.writeString(mensaje_motivacion);
        dest.writeString(email_host);
        dest.writeInt(email_port);
        dest.writeString(email_password);
        dest.writeString(email_envio);
        dest.writeString(email_respuesta);
        dest.writeString(mensaje_pre_face);
        dest.writeString(url_privacidad);
        dest.writeString(url_privacidadFace);
        dest.writeString(url_privacidadGaleria);
        dest.writeString(url_logo);
        dest.writeByte((byte) (hay_subidaInstagram ? 1 : 0));
        dest.writeString(usuarioInstagram);
        dest.writeString(claveInstagram);
        dest.writeString(texto_sms);
        dest.writeString(remitente_sms);
        dest.writeInt(nimpresiones_max);
        dest.writeInt(nimpresiones_hechas);
        dest.writeInt(nsms);
        dest.writeInt(nsms_hechos);
        dest.writeInt(formato_foto);
        dest.writeInt(id_gestor);
        dest.writeInt(tipo_efecto);
        dest.writeInt(valor_efecto);

        dest.writeByte((byte) (impresionmultiple ? 1 : 0));
        dest.writeByte((byte) (permisoobligatoriorrss ? 1 : 0));
        dest.writeByte((byte) (permisoobligatoriogaleria ? 1 : 0));
        // Writes PROPORCION as last computed by getProporcion, not recomputed from formato_foto
        // here.
        dest.writeDouble( PROPORCION);
        dest.writeString(respuesta);
        dest.writeString(UUID);

        dest.writeByte((byte) (hay_campoopcional1 ? 1 : 0));
        dest.writeByte((byte) (hay_campoopcional2 ? 1 : 0));

        dest.writeString(campoopcional1_texto);
        dest.writeString(genero);
        dest.writeString(campoopcional2_texto);
        dest.writeInt(campoopcional1_tipo);
        dest.writeInt(campoopcional2_tipo);
        dest.writeString(campoopcional1);
        dest.writeString(campoopcional2);
        dest.writeStringArray(NOMBRES);
        dest.writeStringArray(APELLIDOS);
        dest.writeStringArray(EMAILS);
        dest.writeStringArray(TELEFONOS);
        dest.writeString(movil);
        dest.writeString(emailInterno); //emailinterno
        dest.writeString(direccion);
        dest.writeString(CP);
        dest.writeString(localidad);
        dest.writeString(numHabitacion); //numhabitacion
        dest.writeString(modelo); //modelo
        dest.writeInt(permisoFace);
        dest.writeInt(permisoInstagram);
        dest.writeInt(permisoGaleria);
        dest.writeString(identificador);
        dest.writeInt(impresiones); //impresiones
        dest.writeInt(MARCO); //MARCO
        dest.writeInt(FONDO); //FONDO
        dest.writeString(listadoDeFotos); //listadoDeFotos
        dest.writeInt(impresionesRestantes); //impresionesRestantes
        dest.writeInt(NMARCOS);

        dest.writeByte((byte) (compartir_facebook ? 1 : 0));
        dest.writeByte((byte) (compartir_twitter ? 1 : 0));
        dest.writeByte((byte) (compartir_instagram ? 1 : 0));
        dest.writeByte((byte) (compartir_whatsapp ? 1 : 0));
        dest.writeByte((byte) (compartir_e_mail ? 1 : 0));
        dest.writeByte((byte) (compartir_otros ? 1 : 0));
        // soloGaleriaDelEvento comes after the six sharing flags, and segundos,
        // segundosSalvaPantalla and layout_foto close the layout.
        dest.writeByte((byte) (soloGaleriaDelEvento ? 1 : 0));

        dest.writeInt(segundos);
        dest.writeInt(segundosSalvaPantalla);
        dest.writeInt(layout_foto);


    }


    public String getIPLOCAL()
    {
        // Any non-null value shorter than five characters, such as "" or "1.2", is thrown away by
        // setting IPLOCAL to null. LOCAL and the path arrays keep the values they had.
        if(IPLOCAL!=null && IPLOCAL.length()<5)
            IPLOCAL=null;

        return IPLOCAL;
    }
    public void setIPLOCAL(String ip)
    {


        // null or "" picks the remote base (LOCAL 0) and any other string the local one (LOCAL 1).
        // In both cases the path arrays are rebuilt, so their index 1 entries embed the new text,
        // or the text null when the address is null.
        IPLOCAL=ip;
        if(IPLOCAL!=null && !IPLOCAL.equals(""))
            LOCAL = 1;
        else
            LOCAL = 0;
        actualizarRutas();
    }



    public String aleatorio ()
    {
        // Takes a random double in [0, 10000) and appends "1" to its decimal text: 1234.5678
        // becomes "1234.56781". It does not use or change the event code.
        double p1=Math.random() * 10000;
        return p1+"1";
    }

    public String getRutasMarcosCamara()
    {
        // Returns two frame image paths joined by a comma, using RUTAMARCOS[LOCAL] plus the event
        // code as the folder. getMARCO decides which frame counts as chosen, so the hay_marco flag
        // and the active slots both affect the result.
        String separador=",";
        int marcoOriginal=getMARCO();
        String cadena="";
        // When getMARCO gives 0 or more than two frames are active, both entries name the same
        // file. Example: code "ABC", frames 1, 2 and 5 active and MARCO 5 give NMARCOS 3 and
        // "<base>ABC/marco5.png" twice. With frames switched off both entries name marco0.png.
        if(marcoOriginal==0 || NMARCOS>2)
        {
            cadena=RUTAMARCOS[LOCAL] + getCodigo() + "/marco" + marcoOriginal + ".png"+separador+RUTAMARCOS[LOCAL]+ getCodigo() + "/marco" + marcoOriginal + ".png";
        }
        else
        {
            // With at most two frames active, the first entry is frame 1 and the second is frame
            // 2, each replaced by a bare file name when inactive. Example: only frame 2 active
            // gives "horizontal.png,<base>ABC/marco2.png".
            if (MARCOSACTIVOS[1])
            {
                cadena+= RUTAMARCOS[LOCAL] + getCodigo() + "/marco1.png"+separador;
            }
            else
            {
                cadena+="horizontal.png"+separador;
            }
            if (MARCOSACTIVOS[2])
            {
                cadena+= RUTAMARCOS[LOCAL] + getCodigo() + "/marco2.png";
            }
            else
            {
                cadena+="vertical.png";
            }
        }

        return cadena;
    }


    /**
     * The sharing flags are read by llenar from integer keys and written as one byte each in the
     * Parcel, right after NMARCOS.
     */
    boolean compartir_facebook;
    public boolean isCompartir_facebook() {
        return compartir_facebook;
    }

    public void setCompartir_facebook(boolean compartir_facebook) {
        this.compartir_facebook = compartir_facebook;
    }

    public boolean isCompartir_twitter() {
        return compartir_twitter;
    }

    public void setCompartir_twitter(boolean compartir_twitter) {
        this.compartir_twitter = compartir_twitter;
    }

    public boolean isCompartir_instagram() {
        return compartir_instagram;
    }

    public void setCompartir_instagram(boolean compartir_instagram) {
        this.compartir_instagram = compartir_instagram;
    }

    public boolean isCompartir_whatsapp() {
        return compartir_whatsapp;
    }

    public void setCompartir_whatsapp(boolean compartir_whatsapp) {
        this.compartir_whatsapp = compartir_whatsapp;
    }

    public boolean isCompartir_e_mail() {
        return compartir_e_mail;
    }

    public void setCompartir_e_mail(boolean compartir_e_mail) {
        this.compartir_e_mail = compartir_e_mail;
    }

    public boolean isCompartir_otros() {
        return compartir_otros;
    }

    public void setCompartir_otros(boolean compartir_otros) {
        this.compartir_otros = compartir_otros;
    }

    boolean compartir_twitter;
    boolean compartir_instagram;
    boolean compartir_whatsapp;
    boolean compartir_e_mail;
    boolean compartir_otros;
    /**
     * llenar never sets this flag; it changes only through the setter below or a Parcel.
     */
    public boolean isSoloGaleriaDelEvento() {
        return soloGaleriaDelEvento;
    }

    public void setSoloGaleriaDelEvento(boolean soloGaleriaDelEvento) {
        this.soloGaleriaDelEvento = soloGaleriaDelEvento;
    }

}
