/*
 * Sends every request through one handler that splits the path and picks a route by its segments,
 * and any RuntimeException there becomes a 500 whose body is the exception text. Each request that
 * needs an event rereads its JSON file with a small parser that reads only string and integer
 * values. Placeholder backgrounds and frames take their size from the event's resolucion and
 * formato_foto fields. Uploads are cut from the multipart body and written to the event's folder,
 * with a numbered suffix when a name is taken. Print counts are kept in memory per event code,
 * start from nimpresiones_hechas on the event's first upload, and are lost when the process ends;
 * the upload and registration handlers are synchronized, so they never run at the same time.
 */
package com.lorbevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Servidor de eventos: the small working replacement of the app's event server, for tests and
 * tries (the real one can't be had). JDK only; it binds 127.0.0.1 and serves what the app asks
 * when the event code is typed as CODE#127.0.0.1:PORT:
 *   GET  /conf/evento.php?evento=CODE   {"todo":[{...}]} from datos/eventos/CODE.json, "url_" values
 *                                       made absolute from the server's own address; unknown: {"todo":[]}
 *   GET  /FONDOS/CODE/fondoN.jpg, /MARCOS/CODE/marcoN.png, /imagenes/CODE/NAME (the event's url_ images)
 *                                       placeholder art drawn here, only for what the event's data names
 *   POST /conf/upload.php               multipart file[] + form headers; stores the files, counts prints
 *   POST /conf/registro.php             checks correoe, fecha, nombre, cp; status 201 or 412 with errors
 *   GET  /galerias/galeria.php?evento=CODE[&tipo=gif], /subidas/CODE/FILE   the event's uploads
 *   GET  /textos/FILE                   static pages from datos/textos
 * Uploads go to a fresh temporary folder per run, removed by parar() (and on exit when run alone).
 * Start: java stubs/java/com/lorbevik/stubs/ServidorEventos.java [port=8080] [datos=stubs/data]
 */
public class ServidorEventos {

    private final HttpServer servidor;
    private final File datos;
    private final File subidas;
    /** Per event code: {prints made, print jobs}. */
    private final Map<String, int[]> impresiones = new HashMap<>();

    private ServidorEventos(int puerto, File datos) throws IOException {
        this.datos = datos;
        this.subidas = Files.createTempDirectory("lorbevik-subidas").toFile();
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public static ServidorEventos iniciar(int puerto, File datos) throws IOException {
        return new ServidorEventos(puerto, datos);
    }

    public int getPuerto() { return servidor.getAddress().getPort(); }

    public File getSubidas() { return subidas; }

    public void parar() {
        servidor.stop(0);
        borrar(subidas);
    }

    public static void main(String[] args) throws IOException {
        ServidorEventos s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::parar));
        System.out.println("Servidor de eventos en http://127.0.0.1:" + s.getPuerto() + "/ (datos: "
                + s.datos.getAbsolutePath() + ", subidas: " + s.subidas + ")");
    }

    //--------------------------------------------------------------
    // Rutas
    //--------------------------------------------------------------
    private void atender(HttpExchange ex) throws IOException {
        try {
            String[] ruta = ex.getRequestURI().getPath().replaceFirst("^/+", "").split("/");
            Map<String, String> p = parametros(ex);
            String inicio = ruta[0];
            if (ruta.length == 2 && inicio.equals("conf") && ruta[1].equals("evento.php")) {
                Map<String, Object> ev = cargarEvento(p.get("evento"));
                List<Object> todo = new ArrayList<>();
                if (ev != null) todo.add(absolutas(ev, ex));
                responder(ex, 200, "application/json", json(Map.of("todo", todo)));
            } else if (ruta.length == 2 && inicio.equals("conf") && ruta[1].equals("upload.php")) {
                subir(ex);
            } else if (ruta.length == 2 && inicio.equals("conf") && ruta[1].equals("registro.php")) {
                registrar(ex, p);
            } else if (ruta.length == 3 && (inicio.equals("FONDOS") || inicio.equals("MARCOS") || inicio.equals("imagenes"))) {
                byte[] img = dibujar(inicio, codigo(ruta[1]), ruta[2]);
                if (img == null) noEncontrado(ex);
                else responder(ex, 200, ruta[2].endsWith(".png") ? "image/png" : "image/jpeg", img);
            } else if (ruta.length == 2 && inicio.equals("galerias") && ruta[1].equals("galeria.php")) {
                galeria(ex, p);
            } else if (ruta.length == 3 && inicio.equals("subidas") && !codigo(ruta[1]).isEmpty()
                    && nombreSeguro(ruta[2]) && ruta[2].matches(".*\\.(jpe?g|png|gif)")) {
                servirFichero(ex, new File(new File(subidas, codigo(ruta[1])), ruta[2]));
            } else if (ruta.length == 2 && inicio.equals("textos") && nombreSeguro(ruta[1])) {
                servirFichero(ex, new File(new File(datos, "textos"), ruta[1]));
            } else {
                noEncontrado(ex);
            }
        } catch (RuntimeException e) {
            responder(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The query and, for a form body, its fields. */
    private static Map<String, String> parametros(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodificar(ex.getRequestURI().getRawQuery(), p);
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded"))
            decodificar(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decodificar(String cadena, Map<String, String> p) {
        if (cadena == null || cadena.isEmpty()) return;
        for (String par : cadena.split("&")) {
            int i = par.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** The event code as the app sends it: a stored code comes as CODE#host:port. */
    private static String codigo(String valor) {
        String c = valor == null ? "" : valor.split("#")[0].trim().toUpperCase(Locale.ROOT);
        return c.matches("[A-Z0-9_-]{1,40}") ? c : "";
    }

    private Map<String, Object> cargarEvento(String valor) throws IOException {
        String c = codigo(valor);
        File f = new File(datos, "eventos/" + c + ".json");
        if (c.isEmpty() || !f.isFile()) return null;
        return leerJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** A copy of the event with its relative url_ values made absolute from this server's address. */
    private Map<String, Object> absolutas(Map<String, Object> ev, HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("[A-Za-z0-9.:\\[\\]-]+")) host = "127.0.0.1:" + getPuerto();
        Map<String, Object> copia = new LinkedHashMap<>(ev);
        for (Map.Entry<String, Object> e : copia.entrySet())
            if (e.getKey().startsWith("url_") && e.getValue() instanceof String) {
                String v = (String) e.getValue();
                if (!v.isEmpty() && !v.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
                    e.setValue("http://" + host + "/" + v.replaceFirst("^/+", ""));
            }
        return copia;
    }

    //--------------------------------------------------------------
    // Imágenes de relleno: una forma lisa cada una
    //--------------------------------------------------------------
    private static final int[] COLORES_FONDOS = {0x4FC3F7, 0xFFB74D, 0xBA68C8, 0xF06292, 0xFFF176, 0x90A4AE};
    private static final int[] COLORES_MARCOS = {0xD32F2F, 0x1976D2, 0xFFA000, 0x212121, 0xFAFAFA, 0xC2185B};

    private byte[] dibujar(String carpeta, String c, String nombre) throws IOException {
        Map<String, Object> ev = cargarEvento(c);
        if (ev == null) return null;
        double proporcion = new double[]{1, 1.5, 4.0 / 3, 5.0 / 4}[Math.min(3, Math.max(0, entero(ev, "formato_foto")))];
        boolean apaisado = entero(ev, "hay_fotoMaton") != 0 && entero(ev, "hay_fotoMatonVertical") == 0;
        int ancho = Math.max(300, entero(ev, "resolucion"));
        int alto = (int) Math.round(apaisado ? ancho / proporcion : ancho * proporcion);
        if (carpeta.equals("FONDOS") || carpeta.equals("MARCOS")) {
            boolean fondo = carpeta.equals("FONDOS");
            String n = nombre.replaceFirst(fondo ? "^fondo([1-6])\\.jpg$" : "^marco([1-6])\\.png$", "$1");
            if (n.equals(nombre) || texto(ev, (fondo ? "texto_fondo" : "texto_marco") + n).isEmpty()) return null;
            int i = Integer.parseInt(n) - 1;
            return fondo ? imagen(ancho, alto, COLORES_FONDOS[i], "lleno", false)
                    : imagen(ancho, alto, COLORES_MARCOS[i], "marco", true);
        }
        String relativa = "imagenes/" + c + "/" + nombre, clave = null;
        for (Map.Entry<String, Object> e : ev.entrySet())
            if (e.getKey().startsWith("url_") && relativa.equals(String.valueOf(e.getValue()).replaceFirst("^/+", "")))
                clave = e.getKey();
        boolean png = nombre.endsWith(".png");
        if (clave == null || !(png || nombre.endsWith(".jpg"))) return null;
        switch (clave) {
            case "url_logo": return imagen(600, 200, 0x0D47A1, "redondeado", png);
            case "url_logo_tira": return imagen(600, 200, 0x6A1B9A, "elipse", png);
            case "url_fondo_tira": return imagen(600, 1800, 0xFFF8E1, "lleno", png);
            case "url_fondo_app": return apaisado ? imagen(1800, 1200, 0x263238, "lleno", png) : imagen(1200, 1800, 0x263238, "lleno", png);
            case "url_salvaPantalla": return imagen(1200, 1800, 0xFF7043, "lleno", png);
            default: return null;
        }
    }

    private static byte[] imagen(int ancho, int alto, int rgb, String forma, boolean png) throws IOException {
        BufferedImage img = new BufferedImage(ancho, alto, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        int borde = Math.min(ancho, alto) / 20;
        switch (forma) {
            case "marco":
                g.fillRect(0, 0, ancho, alto);
                g.setComposite(java.awt.AlphaComposite.Clear);
                g.fillRect(borde, borde, ancho - 2 * borde, alto - 2 * borde);
                break;
            case "elipse": g.fillOval(borde, borde, ancho - 2 * borde, alto - 2 * borde); break;
            case "redondeado": g.fillRoundRect(borde, borde, ancho - 2 * borde, alto - 2 * borde, alto / 3, alto / 3); break;
            default: g.fillRect(0, 0, ancho, alto);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpg", out);
        return out.toByteArray();
    }

    //--------------------------------------------------------------
    // Subida de fotos e impresiones
    //--------------------------------------------------------------
    private synchronized void subir(HttpExchange ex) throws IOException {
        com.sun.net.httpserver.Headers h = ex.getRequestHeaders();
        String c = codigo(h.getFirst("id_evento"));
        Map<String, Object> ev = cargarEvento(c);
        if (ev == null) { responder(ex, 404, "text/plain", ("Evento desconocido: " + c).getBytes(StandardCharsets.UTF_8)); return; }
        String tipo = String.valueOf(h.getFirst("Content-Type"));
        int b = tipo.indexOf("boundary=");
        List<Object[]> partes = b < 0 ? List.of() : partes(ex.getRequestBody().readAllBytes(), tipo.substring(b + 9).replace("\"", "").trim());
        if (partes.isEmpty()) { responder(ex, 400, "text/plain", "Sin ficheros".getBytes(StandardCharsets.UTF_8)); return; }

        File carpeta = new File(subidas, c);
        carpeta.mkdirs();
        String base = String.valueOf(h.getFirst("nombrefichero")).replaceAll("[^A-Za-z0-9_-]", "");
        List<String> guardados = new ArrayList<>();
        for (Object[] parte : partes) {
            String ext = ((String) parte[0]).replaceFirst("^.*\\.", "").toLowerCase(Locale.ROOT);
            if (!ext.matches("[a-z0-9]{1,5}")) ext = "bin";
            File f = new File(carpeta, (base.isEmpty() ? "foto" : base) + "." + ext);
            for (int n = 2; f.exists(); n++) f = new File(carpeta, (base.isEmpty() ? "foto" : base) + "_" + n + "." + ext);
            Files.write(f.toPath(), (byte[]) parte[1]);
            guardados.add(f.getName());
        }

        StringBuilder respuesta = new StringBuilder();
        if (entero(ev, "hay_impresion") != 0) {
            int[] cuenta = impresiones.computeIfAbsent(c, k -> new int[]{entero(ev, "nimpresiones_hechas"), 0});
            int pedidas = Math.max(0, enteroDe(h.getFirst("impresiones")));
            int quedaban = entero(ev, "nimpresiones_max") - cuenta[0];
            int hechas = Math.min(pedidas, Math.max(0, quedaban));
            cuenta[0] += hechas;
            if (hechas > 0) respuesta.append('%').append(++cuenta[1]).append('%');
            // -1: no prints were left before this photo; photos can still be taken.
            respuesta.append('€').append(quedaban <= 0 ? -1 : quedaban - hechas).append('€');
        }
        List<String> correos = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            String e = h.getFirst("email" + i);
            if (e != null && !e.trim().isEmpty()) correos.add(e.trim());
        }
        if (!correos.isEmpty() && !"0".equals(h.getFirst("hayCorreo"))) {
            respuesta.append("e-mail enviado a: ").append(String.join(", ", correos));
            // No mail server here: the message is kept in the event's outbox.
            anotar(new File(carpeta, "correos.txt"), ahora() + ";" + String.join(",", correos) + ";"
                    + URLDecoder.decode(String.valueOf(h.getFirst("asunto")), StandardCharsets.UTF_8) + ";" + String.join(",", guardados));
        }
        responder(ex, 200, "text/plain", respuesta.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The multipart parts as {file name, content}. */
    private static List<Object[]> partes(byte[] cuerpo, String limite) {
        List<Object[]> lista = new ArrayList<>();
        byte[] delim = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
        int pos = buscar(cuerpo, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= cuerpo.length) {
            int cab = pos + delim.length;
            if (cuerpo[cab] == '-' && cuerpo[cab + 1] == '-') break;
            int finCab = buscar(cuerpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cab);
            if (finCab < 0) break;
            String cabeceras = new String(cuerpo, cab, finCab - cab, StandardCharsets.UTF_8);
            int sig = buscar(cuerpo, ("\r\n--" + limite).getBytes(StandardCharsets.ISO_8859_1), finCab + 4);
            if (sig < 0) break;
            int fin = sig;
            // The app writes an extra line end before the closing boundary; image data never ends in one.
            if (fin - 2 >= finCab + 4 && cuerpo[fin - 2] == '\r' && cuerpo[fin - 1] == '\n') fin -= 2;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(cabeceras);
            if (m.find() && cabeceras.contains("name=\"file[]\""))
                lista.add(new Object[]{m.group(1), Arrays.copyOfRange(cuerpo, finCab + 4, fin)});
            pos = sig + 2;
        }
        return lista;
    }

    private static int buscar(byte[] datos, byte[] patron, int desde) {
        fuera:
        for (int i = Math.max(0, desde); i <= datos.length - patron.length; i++) {
            for (int j = 0; j < patron.length; j++) if (datos[i + j] != patron[j]) continue fuera;
            return i;
        }
        return -1;
    }

    //--------------------------------------------------------------
    // Registro
    //--------------------------------------------------------------
    private synchronized void registrar(HttpExchange ex, Map<String, String> p) throws IOException {
        List<Object> errores = new ArrayList<>();
        String correo = p.getOrDefault("correoe", "").trim(), fecha = p.getOrDefault("fecha", "").trim();
        String nombre = p.getOrDefault("nombre", "").trim(), cp = p.getOrDefault("cp", "").trim();
        if (!correo.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            errores.add(error("Correo electrónico no válido", "«" + correo + "» no es una dirección de correo."));
        if (!fechaValida(fecha))
            errores.add(error("Fecha no válida", "«" + fecha + "» no es una fecha dd/MM/aaaa."));
        if (nombre.isEmpty())
            errores.add(error("Falta el nombre", "El nombre es obligatorio."));
        if (!cp.matches("\\d{5}"))
            errores.add(error("Código postal no válido", "«" + cp + "» no tiene 5 cifras."));
        Map<String, Object> resultado = new LinkedHashMap<>();
        resultado.put("status", errores.isEmpty() ? 201 : 412);
        if (errores.isEmpty())
            anotar(new File(subidas, "registros.txt"), ahora() + ";" + correo + ";" + nombre + ";"
                    + p.getOrDefault("apellidos", "") + ";" + cp + ";" + fecha + ";" + p.getOrDefault("genero", ""));
        else resultado.put("errors", errores);
        // HTTP 200 either way: the app reads the status from the body.
        responder(ex, 200, "application/json", json(Map.of("todo", Map.of("result", resultado))));
    }

    private static Map<String, Object> error(String mensaje, String detalles) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("message", mensaje);
        e.put("details", detalles);
        return e;
    }

    private static boolean fechaValida(String fecha) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        f.setLenient(false);
        try {
            return fecha.matches("\\d{2}/\\d{2}/\\d{4}") && f.parse(fecha) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    //--------------------------------------------------------------
    // Galería del evento
    //--------------------------------------------------------------
    private void galeria(HttpExchange ex, Map<String, String> p) throws IOException {
        String c = codigo(p.get("evento"));
        Map<String, Object> ev = cargarEvento(c);
        if (ev == null) { noEncontrado(ex); return; }
        boolean soloGif = "gif".equalsIgnoreCase(p.get("tipo"));
        File[] ficheros = new File(subidas, c).listFiles((d, n) -> n.matches(soloGif ? ".*\\.gif" : ".*\\.(jpe?g|png|gif)"));
        if (ficheros == null) ficheros = new File[0];
        Arrays.sort(ficheros, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Galería</title></head><body><h1>")
                .append(html(texto(ev, "descripcion"))).append(soloGif ? " · GIF" : "").append("</h1>\n");
        if (ficheros.length == 0) html.append("<p>Todavía no hay fotos.</p>\n");
        for (File f : ficheros) {
            String url = "/subidas/" + c + "/" + f.getName();
            html.append("<a href=\"").append(url).append("\"><img src=\"").append(url)
                    .append("\" alt=\"").append(f.getName()).append("\" style=\"width:100%\"></a>\n");
        }
        responder(ex, 200, "text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    //--------------------------------------------------------------
    // Utilidades
    //--------------------------------------------------------------
    private static boolean nombreSeguro(String n) { return n.matches("[A-Za-z0-9_.-]+") && !n.startsWith("."); }

    private void servirFichero(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) { noEncontrado(ex); return; }
        String n = f.getName().toLowerCase(Locale.ROOT);
        String tipo = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.matches(".*\\.jpe?g") ? "image/jpeg" : n.endsWith(".html") ? "text/html" : "application/octet-stream";
        responder(ex, 200, tipo, Files.readAllBytes(f.toPath()));
    }

    private static void noEncontrado(HttpExchange ex) throws IOException {
        responder(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange ex, int estado, String tipo, String cuerpo) throws IOException {
        responder(ex, estado, tipo, cuerpo.getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", tipo.startsWith("image/") || tipo.startsWith("application/o") ? tipo : tipo + "; charset=UTF-8");
        ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(cuerpo); }
    }

    private static void anotar(File f, String linea) throws IOException {
        Files.write(f.toPath(), (linea + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String ahora() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static int entero(Map<String, Object> ev, String clave) {
        Object v = ev.get(clave);
        return v instanceof Long ? ((Long) v).intValue() : 0;
    }

    private static int enteroDe(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static String texto(Map<String, Object> ev, String clave) {
        Object v = ev.get(clave);
        return v instanceof String ? (String) v : "";
    }

    private static void borrar(File f) {
        File[] hijos = f.listFiles();
        if (hijos != null) for (File h : hijos) borrar(h);
        f.delete();
    }

    //--------------------------------------------------------------
    // JSON plano: objetos de cadenas y enteros (los datos de un evento)
    //--------------------------------------------------------------
    static Map<String, Object> leerJson(String s) {
        Map<String, Object> m = new LinkedHashMap<>();
        int[] i = {s.indexOf('{') + 1};
        while (true) {
            saltar(s, i);
            if (s.charAt(i[0]) == '}') return m;
            if (s.charAt(i[0]) == ',') { i[0]++; continue; }
            String clave = cadena(s, i);
            saltar(s, i);
            if (s.charAt(i[0]++) != ':') throw new IllegalArgumentException("Falta ':' tras " + clave);
            saltar(s, i);
            if (s.charAt(i[0]) == '"') { m.put(clave, cadena(s, i)); continue; }
            int ini = i[0];
            while (i[0] < s.length() && "-0123456789".indexOf(s.charAt(i[0])) >= 0) i[0]++;
            m.put(clave, Long.parseLong(s.substring(ini, i[0])));
        }
    }

    private static void saltar(String s, int[] i) {
        while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
    }

    private static String cadena(String s, int[] i) {
        if (s.charAt(i[0]++) != '"') throw new IllegalArgumentException("Se esperaba una cadena en " + i[0]);
        StringBuilder sb = new StringBuilder();
        for (char ch; (ch = s.charAt(i[0]++)) != '"'; ) {
            if (ch != '\\') { sb.append(ch); continue; }
            char e = s.charAt(i[0]++);
            if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; }
            else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
        }
        return sb.toString();
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object v : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(v));
            return sb.append(']').toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : ((String) o).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
