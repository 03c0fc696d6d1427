/*
 * Shows a three-column grid of recent photos and returns the one touched. onCreate converts DATE
 * to milliseconds, fills the shared fotos list through the recursive buscarFotos, sorts it newest
 * first and builds the grid. The adapter decodes a downsampled thumbnail for each cell it shows.
 * The click listener puts the chosen file's URI in a one-element list under MULTIPLEFILENAMES. The
 * list is filled completely before the adapter first reads it.
 */
package com.lorbevik.lorbevik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Galería local: las fotos de la carpeta pública de imágenes (y sus subcarpetas) modificadas desde
 * DATE (segundos; 0 = todas), de la más nueva a la más antigua. Al tocar una se devuelve
 * RESULT_OK con MULTIPLEFILENAMES (su URI file://); atrás devuelve RESULT_CANCELED.
 */
public class MultiImageChooserActivity extends Activity {

    private static final int COLUMNAS = 3;
    /**
     * Grid positions index this list directly, so it must not change after the adapter is set.
     */
    final List<File> fotos = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DATE arrives in seconds and is compared with lastModified in milliseconds; when the
        // extra is missing it is 0, so every file qualifies.
        long desde = getIntent().getLongExtra("DATE", 0) * 1000;
        buscarFotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), desde);
        Collections.sort(fotos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts in descending order, so the most recent modification
                // comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        // Square cells a third of the screen width wide: on a 1080-pixel-wide screen each cell is
        // 360 by 360.
        final int lado = getResources().getDisplayMetrics().widthPixels / COLUMNAS;
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNAS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return fotos.size();
            }

            @Override
            public Object getItem(int position) {
                return fotos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its size and crop mode and only gets a new bitmap.
                ImageView miniatura = (ImageView) convertView;
                if (miniatura == null) {
                    miniatura = new ImageView(MultiImageChooserActivity.this);
                    miniatura.setLayoutParams(new AbsListView.LayoutParams(lado, lado));
                    miniatura.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // The thumbnail is decoded again on every getView call, including for recycled
                // cells.
                miniatura.setImageBitmap(dameMiniatura(fotos.get(position), lado));
                return miniatura;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> elegidas = new ArrayList<String>();
                elegidas.add(Uri.fromFile(fotos.get(position)).toString());
                Intent resultado = new Intent();
                resultado.putStringArrayListExtra("MULTIPLEFILENAMES", elegidas);
                setResult(RESULT_OK, resultado);
                finish();
            }
        });
        setContentView(grid);
    }

    // Recorre la carpeta y sus subcarpetas guardando las fotos recientes.
    void buscarFotos(File carpeta, long desde) {
        File[] ficheros = carpeta.listFiles();
        // listFiles gives null for an unreadable folder or a non-directory, which is then skipped.
        if (ficheros == null) return;
        for (File f : ficheros) {
            // Lower-casing lets .JPG and .Png match the extension checks.
            String nombre = f.getName().toLowerCase();
            if (f.isDirectory()) {
                // Subfolders are searched whatever their own date; only the files themselves are
                // filtered by date.
                buscarFotos(f, desde);
            } else if ((nombre.endsWith(".jpg") || nombre.endsWith(".jpeg") || nombre.endsWith(".png"))
                    && f.lastModified() >= desde) {
                fotos.add(f);
            }
        }
    }

    // Decodifica la foto reducida a potencias de 2 hasta algo más que el lado de la celda.
    static Bitmap dameMiniatura(File foto, int lado) {
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(foto.getPath(), opciones);
        int muestra = 1;
        // Doubles the sample size while the halved image still covers the cell. For a 4000x3000
        // photo and side 360, sizes 2000x1500, 1000x750 and 500x375 pass, and 250 fails, so
        // muestra is 8 and the decoded image is 500x375.
        while (opciones.outWidth / (muestra * 2) >= lado && opciones.outHeight / (muestra * 2) >= lado) {
            muestra *= 2;
        }
        // Fresh options, so inJustDecodeBounds is false again and the second pass decodes real
        // pixels.
        opciones = new BitmapFactory.Options();
        opciones.inSampleSize = muestra;
        return BitmapFactory.decodeFile(foto.getPath(), opciones);
    }
}
