package com.lorbevik.lorbevik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Toma la foto con la aplicación de cámara del dispositivo (ACTION_IMAGE_CAPTURE), una toma por
 * fichero: una foto en el fichero de EXTRA_OUTPUT o, en fotomatón con tira, cuatro (la primera en
 * EXTRA_OUTPUT y las demás a su lado). Devuelve RESULT_OK con NOMBRE_FOTO (las rutas separadas por
 * ';') y el evento; si se cancela una toma, RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

    private static final int TOMAR_FOTO = 1;

    Eventos evento;
    String[] rutas;     // un fichero por foto
    int actual = 0;     // foto que se está tomando

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evento = getIntent().getParcelableExtra("evento");
        Uri salida = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        int nfotos = (evento.isHay_fotoMaton() && evento.isHay_tira()) ? 4 : 1;
        File primera = new File(salida.getPath());
        String nombre = primera.getName();
        int punto = nombre.lastIndexOf('.');
        String base = punto > 0 ? nombre.substring(0, punto) : nombre;
        String extension = punto > 0 ? nombre.substring(punto) : "";
        rutas = new String[nfotos];
        rutas[0] = primera.getPath();
        for (int i = 1; i < nfotos; i++) {
            rutas[i] = new File(primera.getParentFile(), base + "_" + (i + 1) + extension).getPath();
        }

        // Si la actividad se recrea mientras la cámara está abierta, se sigue por la misma foto
        if (savedInstanceState != null) {
            actual = savedInstanceState.getInt("actual");
        } else {
            tomarFoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("actual", actual);
    }

    void tomarFoto() {
        Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camara.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rutas[actual])));
        try {
            startActivityForResult(camara, TOMAR_FOTO);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TOMAR_FOTO) return;
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (++actual < rutas.length) {
            tomarFoto();
            return;
        }
        Intent resultado = new Intent();
        resultado.putExtra("NOMBRE_FOTO", TextUtils.join(";", rutas));
        resultado.putExtra("evento", evento);
        setResult(RESULT_OK, resultado);
        finish();
    }
}
