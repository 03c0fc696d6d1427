/*
 * Calls MainActivity's image methods directly on bitmaps built in the test and checks exact sizes
 * and chosen pixels. The methods covered are colour effects and the thermal palette, chroma-key
 * removal, cropping to 3:2, scaling, and the strip and collage layouts. Each test starts an
 * activity through Escenario.arrancar() and changes fields of its evento between calls to pick
 * each case. The static helpers at the end build and read the bitmaps.
 */
package com.lorbevik.lorbevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules that taking and composing photos rest on: effects, chroma, crop, scale and layouts. */
@RunWith(RobolectricTestRunner.class)
public class EfectosTest {
    /**
     * Rows of MainActivity.filtros are palettes indexed from 0; the tests read entries up to 99,
     * brightest first.
     */
    private static final int[][] PALETAS = MainActivity.filtros;
    private MainActivity main;

    @Before
    public void antes() {
        // Reset because the flag is static and would otherwise carry over from an earlier test.
        MainActivity.GIFABIERTO = false;
        main = Escenario.arrancar();
    }

    @Test
    public void efectosDanSusPixeles() {
        // Left half one colour and right half another, so one call checks two inputs, read at x 10
        // and x 290.
        Bitmap foto = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.rgb(250, 200, 150));                   // grey 207
        for (int x = 150; x < 300; x++)
            for (int y = 0; y < 200; y++) foto.setPixel(x, y, Color.rgb(200, 100, 50));   // grey 118
        // Each row is the effect type, the expected left pixel and the expected right pixel. The
        // greys follow Rec. 709 weights: 0.2126·250 + 0.7152·200 + 0.0722·150 ≈ 207. Sepia keeps
        // that grey in red and green and about 0.8 of it in blue (207 → 166, 118 → 94). Mirroring
        // swaps the halves.
        int[][] esperados = {
                {2, Color.rgb(207, 207, 207), Color.rgb(118, 118, 118)},     // grayscale
                {3, Color.WHITE, Color.BLACK},                               // black and white at 128
                {4, Color.rgb(207, 207, 166), Color.rgb(118, 118, 94)},      // sepia
                {6, Color.rgb(200, 100, 50), Color.rgb(250, 200, 150)}};     // mirror
        for (int[] e : esperados) {
            main.evento.setTipo_efecto(e[0]);
            Bitmap b = main.aplicarEfecto(foto);
            assertTrue(e[0] + "", FotoTest.cerca(e[1], b.getPixel(10, 100), 2) && FotoTest.cerca(e[2], b.getPixel(290, 100), 2));
        }
        // thermal: palette valor_efecto / 3 (out of 0..8: 0); not 3:2 → 1200x800
        main.evento.setTipo_efecto(7);
        Bitmap blanca = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        blanca.eraseColor(Color.WHITE);                              // Y 235 - 1 → colour 9 of 100
        for (int[] e : new int[][]{{4, 1}, {8, 2}, {9, 0}}) {
            main.evento.setValor_efecto(e[0]);
            // The 9 case gets a 100x100 copy, so one call covers both the palette fallback and the
            // resize of a non-3:2 input.
            Bitmap b = main.aplicarEfecto(e[0] == 9 ? Bitmap.createScaledBitmap(blanca, 100, 100, false) : blanca);
            assertEquals(e[0] == 9 ? 1200 : 300, b.getWidth());
            assertEquals(PALETAS[e[1]][9], b.getPixel(50, 50));
        }
    }

    @Test
    public void termalRecorreLosBloquesYEligeColor() {
        // 4x4 in YUV420SP: Y plane, then one V,U pair per 2x2 block; white and black blocks
        byte[] yuv = new byte[24];
        int[] y = {255, 255, 0, 0, 255, 255, 0, 0, 0, 0, 255, 255, 0, 0, 255, 255};
        for (int i = 0; i < 16; i++) yuv[i] = (byte) y[i];
        // Bytes 16 to 23 are the four V,U pairs; 128 is neutral chroma, so only Y decides the
        // colour.
        Arrays.fill(yuv, 16, 24, (byte) 128);
        // A 4x4 frame, palette row 2 and algorithm 0: Y 255 takes palette entry 0 and Y 0 takes
        // entry 99.
        int[] rgb = MainActivity.calculaPixelesEnTermal(yuv, new int[16], 4, 4, 2, 0, 0);
        int b = PALETAS[2][0], n = PALETAS[2][99];                  // brightest first
        assertArrayEquals(new int[]{b, b, n, n, b, b, n, n, n, n, b, b, n, n, b, b}, rgb);

        // Y 100 with V +100: (R 200, G 66, B 100); Rec. 601 110, Rec. 709 97, mean 122
        byte[] color = new byte[12];
        Arrays.fill(color, 0, 8, (byte) 100);
        // A 4x2 frame: 8 Y bytes, then two V,U pairs with V 228 (128 + 100) and U 128.
        for (int i = 8; i < 12; i += 2) {
            color[i] = (byte) 228;
            color[i + 1] = (byte) 128;
        }
        int[] indices = {57, 62, 53};
        // Algorithms 0, 1 and 2 give indices 57, 62 and 53. The brighter value gives the lower
        // index, so the mean of 122 lands on 53 and Rec. 709's 97 on 62. rgb[5] is x 1, y 1, and
        // every pixel is alike.
        for (int algoritmo = 0; algoritmo < 3; algoritmo++) {
            rgb = MainActivity.calculaPixelesEnTermal(color, new int[8], 4, 2, 1, algoritmo, 0);
            assertEquals(PALETAS[1][indices[algoritmo]], rgb[5]);
        }
    }

    @Test
    public void quitarFondo() {
        main.evento.setHay_croma(true);
        // Both hay_croma and background 1 are switched on before removal.
        main.evento.FONDOSACTIVOS[1] = true;
        // backdrop, near backdrop, subject, dark green (brightness 61 points off)
        Bitmap foto = fila(Color.GREEN, Color.rgb(40, 230, 40), Color.BLUE, Color.rgb(0, 100, 0));
        Bitmap b = main.quitarFondo(foto, 30, 40, 40, Color.GREEN, false);
        // The green and the near green become 0, fully transparent. The blue and the dark green,
        // whose brightness is too far from the key, stay.
        assertArrayEquals(new int[]{0, 0, Color.BLUE, Color.rgb(0, 100, 0)}, pixeles(b));
        main.evento.setTipo_efecto(5);                               // mask: backdrop white, rest black
        b = main.quitarFondo(foto, 30, 40, 40, Color.GREEN, false);
        assertArrayEquals(new int[]{Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK}, pixeles(b));
        main.evento.setTipo_efecto(0);
        // With the third argument 0 and no effect set, the input bitmap itself is returned.
        assertSame(foto, main.quitarFondo(foto, 30, 0, 40, Color.GREEN, false));
        // the pixel-by-pixel way, on a bitmap as decoded (immutable)
        b = main.quitarFondoLento(foto.copy(Bitmap.Config.ARGB_8888, false), 30, 40, 40, Color.GREEN);
        // The copy is immutable, where setPixel throws, yet the slow path gives the same pixels as
        // the fast one, so it builds its result in another bitmap.
        assertArrayEquals(new int[]{0, 0, Color.BLUE, Color.rgb(0, 100, 0)}, pixeles(b));
        // a new background reuses the differences already worked out, with the new thresholds
        Bitmap azul = fila(Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE);
        // Passing true reuses the distances from the green row. With 70 instead of 40, the
        // dark-green position is now cleared as well, so the all-blue bitmap keeps only its third
        // pixel.
        b = main.quitarFondo(azul, 30, 40, 70, Color.GREEN, true);
        assertArrayEquals(new int[]{0, 0, Color.BLUE, 0}, pixeles(b));
    }

    @Test
    public void recortarBitmap() {
        main.evento.setFormato_foto(1);                              // 3:2, a red line marks the cut
        // 1600x1000 loses 100 columns. The red column at x 50 lands at x 0, so 50 go from each
        // side.
        comprobar(main.recortarBitmap(marcada(1600, 1000, 50, -1), 0), 1500, 1000, new int[][]{{0, 500, Color.RED}});
        // 1200x1000 loses 200 rows, and red row 100 moves to 0, so 100 go from the top and 100
        // from the bottom. Likewise the portrait below drops 50 rows from the top to reach
        // 1000x1500.
        comprobar(main.recortarBitmap(marcada(1200, 1000, -1, 100), 0), 1200, 800, new int[][]{{600, 0, Color.RED}});
        // a portrait that is not to be turned stays portrait, 2:3
        comprobar(main.recortarBitmap(marcada(1000, 1600, -1, 50), 0), 1000, 1500, new int[][]{{500, 0, Color.RED}});
    }

    @Test
    public void scaleBitmap() {
        main.evento.setResolucion(60);                               // level 50..74 → 1200 px
        // Each case is input width and height, the size argument, then the expected size. With -1,
        // the long side goes to the 1200 of the resolution level: 1600x1000 → 1200x750. With 800,
        // the long side is 800: 1000x1600 → 500x800, and a square → 800x800.
        int[][] casos = {{1600, 1000, -1, 1200, 750}, {1000, 1600, 800, 500, 800}, {1000, 1000, 800, 800, 800}};
        for (int[] c : casos) {
            Bitmap b = main.scaleBitmap(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888), c[2]);
            comprobar(b, c[3], c[4], new int[0][]);
        }
        Bitmap igual = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Argument 0 on a 10x10 bitmap returns the same object.
        assertSame(igual, main.scaleBitmap(igual, 0));
    }

    // The photo-booth flags pick the layout; where each of the four photos lands.
    @Test
    public void tirasYCollages() {
        main.evento.setHay_fotoMaton(true);
        main.evento.setHay_tira(true);
        int[] colores = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            // Each mini photo is a solid colour, so the layout can be read from single pixels.
            main.miniFotos[i] = Bitmap.createBitmap(1000, 666, Bitmap.Config.ARGB_8888);
            main.miniFotos[i].eraseColor(colores[i]);
        }
        main.dibujaGlobal(false, false);                             // 4 photos 576x383, 6 px apart
        // Photo centres sit 389 apart (383 + 6): 227, 616, 1005, 1394. Point y 422 falls in the
        // first 6 px gap, and x 5 in the 12 px side margin that 576 of 600 leaves.
        comprobar(main.tiraFinal, 600, 1800, new int[][]{{300, 227, Color.RED}, {300, 616, Color.GREEN},
                {300, 1005, Color.BLUE}, {300, 1394, Color.YELLOW}, {300, 422, Color.WHITE}, {5, 227, Color.WHITE}});
        main.evento.setHay_fotoMatonVertical(true);                  // 3 photos, 500 high from y 25
        main.dibujaGlobal(false, false);
        // Photos 500 high from y 25 with 25 px gaps centre at 275, 800 and 1325. Point y 537 is in
        // a gap, and y 1700 lies below the last photo, which ends at 1575.
        comprobar(main.tiraFinal, 600, 1800, new int[][]{{300, 275, Color.RED}, {300, 800, Color.GREEN},
                {300, 1325, Color.BLUE}, {300, 537, Color.WHITE}, {300, 1700, Color.WHITE}});
        main.evento.setHay_fotoMatonVertical(false);
        main.evento.setHay_tira10x15(true);                          // 2x2 of 596x396 from (249, 200)
        main.dibujaGlobal(false, false);
        // Columns centre at 249 + 298 = 547 and 547 + 706 = 1253 (596 + 110 apart); rows centre at
        // 200 + 198 = 398 and 398 + 416 = 814. Point x 900 lies between the columns, and (100,
        // 100) lies outside the grid.
        comprobar(main.tiraFinal, 1800, 1200, new int[][]{{547, 398, Color.RED}, {1253, 398, Color.GREEN},
                {547, 814, Color.BLUE}, {1253, 814, Color.YELLOW}, {900, 398, Color.WHITE}, {100, 100, Color.WHITE}});
        main.evento.setLayout_foto(1);                               // the fourth photo alone
        main.dibujaGlobal(false, false);
        // Opposite corners are both yellow, so the fourth photo fills the whole 1800x1200.
        comprobar(main.tiraFinal, 1800, 1200, new int[][]{{10, 10, Color.YELLOW}, {1790, 1190, Color.YELLOW}});
    }

    //----------------------------------------------------------------------------------------------

    static void comprobar(Bitmap b, int ancho, int alto, int[][] puntos) {
        assertEquals(ancho, b.getWidth());
        assertEquals(alto, b.getHeight());
        // The "x,y" message names the failing point.
        for (int[] p : puntos) assertEquals(p[0] + "," + p[1], p[2], b.getPixel(p[0], p[1]));
    }

    static Bitmap fila(int... colores) {
        Bitmap b = Bitmap.createBitmap(colores.length, 1, Bitmap.Config.ARGB_8888);
        // A one-row bitmap with the given colours from left to right.
        b.setPixels(colores, 0, colores.length, 0, 0, colores.length, 1);
        return b;
    }

    static int[] pixeles(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** Grey, with a red column x or a red row y (-1: none). */
    static Bitmap marcada(int ancho, int alto, int x, int y) {
        Bitmap b = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        // The x >= 0 and y >= 0 tests in the loop conditions make -1 draw nothing.
        for (int i = 0; x >= 0 && i < alto; i++) b.setPixel(x, i, Color.RED);
        for (int i = 0; y >= 0 && i < ancho; i++) b.setPixel(i, y, Color.RED);
        return b;
    }

}
