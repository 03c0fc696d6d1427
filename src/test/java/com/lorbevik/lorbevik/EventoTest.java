package com.lorbevik.lorbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorbevik.stubs.ServidorEventos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventoTest {
    private ServidorEventos servidor;

    @Before
    public void antes() throws Exception {
        servidor = Escenario.servidor();
    }

    @After
    public void despues() {
        servidor.parar();
    }

    @Test
    public void entraEnElEventoDelCodigo() {
        MainActivity actividad = Escenario.arrancar();
        Escenario.entrar("FOTOMATON", servidor);
        assertEquals("FOTOMATON", actividad.evento.getCodigo());
        assertTrue(actividad.evento.isHay_fotoMaton());
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.buttonGIF).getVisibility());
        assertNotNull(actividad.marcosBitmap[0]);
    }
}
