/*
 * Fetches JSON from the channel's content API and its account service, and turns it into
 * ContenidoAPI lists or reply beans with one shared Gson. Every request goes through leer, which
 * sends a blocking GET when no form is given and a form-encoded POST otherwise. getElementos picks
 * the bean class from the shape of "Entradas" and then sorts by modo. The account methods read the
 * "return" code, and only code 1 counts as success. Content errors become an empty list, while
 * account calls let IOException reach the caller.
 */
package com.pelmerio.reader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmerio.beans.ContenidoAPI;
import com.pelmerio.beans.ResultadoACartaJSON;
import com.pelmerio.beans.ResultadoJSON;
import com.pelmerio.beans.ResultadoJSONPost;
import com.pelmerio.beans.usuarios.RespuestaProcesoUsuario;
import com.pelmerio.util.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the channel's API: content lists (GET) and the user account and "ver despois" calls
 * (POST, answered with {"return":{"code","message"},"data":...}, code 1 = done). All calls block.
 */
public class JSONReader {

	/**
	 * These are the values for getElementos' modo argument. Only values 1 and 2 change its result,
	 * because they choose the sort; every other value only shows up in the debug log.
	 */
	public static final int MODO_INFORMATIVO = 0;
	public static final int MODO_ACARTA_ALFABETICO = 1;
	public static final int MODO_ACARTA_CATEGORIAS = 2;
	public static final int MODO_ACARTA_PROGRAMA_LISTA = 3;
	public static final int MODO_ACARTA_PROGRAMA_VIDEO = 4;
	public static final int MODO_VERDESPUES = 5;
	public static final int MODO_VERDESPUES_FAVORITOS = 6;

	/** All programmes of the catalogue (section 297). */
	public static String urlACartaAlfabetico = "https://www.tvchannel.example/api/?key=YOUR_ACARTA_API_KEY&idseccion=297&idioma=glg&metadatos=true&limite=0&orden=titulo&orden_direccion=ASC";
	/** Episodes of one programme: the programme id is appended. */
	public static String urlACartaPrograma = "https://www.tvchannel.example/api/?key=YOUR_ACARTA_API_KEY&idseccion=298&idioma=glg&metadatos=true&limite=0&orden=fecha_publicacion&orden_direccion=DESC&filtros=Metadatodata.programa_tvg:EQ:";

	/**
	 * The base query ends in "&", so the constants below append their own parameters directly,
	 * giving for example "...orden_direccion=DESC&limite=40&categoria=mundo".
	 */
	private static final String URL_INFORMATIVOS = "http://www.tvchannel.example/api?key=YOUR_INFORMATIVOS_API_KEY&seccion=informativos&metadatos=true&orden=Entrada.fecha_publicacion&orden_direccion=DESC&";
	/** Latest newscasts of every programme FENRERIX.getStrIDPrograma names. */
	private static final String URL_ULTIMOS = URL_INFORMATIVOS + "limite=20&filtros=Metadatodata.programa_tvg:IN:[33624,33742,34240,34252,35128,48051]";
	private static final String URL_ACTUALIDADE = URL_INFORMATIVOS + "limite=40&categoria=mundo";
	/**
	 * Each account call appends its path to this base, such as "usuarios/alta" or
	 * "verdespois/engadir".
	 */
	private static final String URL_CUENTAS = "http://www.fenrerix.es/app/";

	// Private fields (Metadatodata's date formatters) are not part of the JSON.
	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.PRIVATE).create();

	/**
	 * Entradas keyed by id ("/api") come sorted newest first; an array ("/api/") keeps the API's
	 * order. The A carta modes then sort by title, or by categories and title. Empty on failure.
	 */
	public List<ContenidoAPI> getElementos(String url, int modo) {
		// The same list is returned on failure too; the catch clears it, so a partly filled list
		// never reaches the caller.
		List<ContenidoAPI> lista = new ArrayList<ContenidoAPI>();
		try {
			// A null form makes leer send a GET. A non-200 reply, bad JSON or a root that is not
			// an object throws, and the catch below handles it.
			JsonObject raiz = JsonParser.parseString(leer(url, null)).getAsJsonObject();
			JsonElement entradas = raiz.get("Entradas");
			// The array form maps to ResultadoACartaJSON and keeps the server's order. The object
			// form maps to ResultadoJSON, whose Entradas values are sorted by the reverse of
			// ContenidoAPI's natural order. If "Entradas" is missing or has any other type, the
			// list stays empty and no error is raised.
			if (entradas != null && entradas.isJsonArray()) {
				lista.addAll(gson.fromJson(raiz, ResultadoACartaJSON.class).Entradas);
			} else if (entradas != null && entradas.isJsonObject()) {
				lista.addAll(gson.fromJson(raiz, ResultadoJSON.class).Entradas.values());
				Collections.sort(lista, Collections.reverseOrder());
			}
			// The Collator follows the default locale's rules, so "Ánxel" sorts before "Brais".
			// Comparing by char code would put it after, because 'Á' is U+00C1 and 'B' is U+0042.
			final Collator collator = Collator.getInstance();
			if (modo == MODO_ACARTA_ALFABETICO || modo == MODO_ACARTA_CATEGORIAS) {
				final boolean categorias = modo == MODO_ACARTA_CATEGORIAS;
				Collections.sort(lista, new Comparator<ContenidoAPI>() {
					public int compare(ContenidoAPI a, ContenidoAPI b) {
						// In category mode the category strings decide first, and the title only
						// breaks a tie. texto turns a null title into "", so such entries sort
						// first instead of making the collator throw.
						int c = categorias ? collator.compare(a.getStringCategorias(), b.getStringCategorias()) : 0;
						return c != 0 ? c : collator.compare(texto(a.titulo), texto(b.titulo));
					}
				});
			}
		} catch (Exception e) {
			// Any exception lands here, including parse and Gson errors as well as network
			// failures.
			ZLog.e("JSONReader - Error obteniendo elementos de " + url + ": " + e);
			lista.clear();
		}
		ZLog.d("JSONReader - " + lista.size() + " elementos (modo " + modo + ")");
		return lista;
	}

	/**
	 * With MODO_INFORMATIVO no title sort is applied, so the order is whatever getElementos gives
	 * for the reply's shape.
	 */
	public List<ContenidoAPI> getUltimosInformativos() {
		return getElementos(URL_ULTIMOS, MODO_INFORMATIVO);
	}

	public List<ContenidoAPI> getActualidadeInformativos() {
		return getElementos(URL_ACTUALIDADE, MODO_INFORMATIVO);
	}

	/**
	 * Null values are left out of the form by leer. The caller must check getReturn().getCode()
	 * itself, because a refused sign-up still comes back as a normal reply.
	 */
	public RespuestaProcesoUsuario altaUsuario(String usuario, String clave, String correo) throws IOException {
		return gson.fromJson(leer(URL_CUENTAS + "usuarios/alta",
				new String[] {"usuario", usuario, "clave", clave, "correo", correo}), RespuestaProcesoUsuario.class);
	}

	public RespuestaProcesoUsuario autenticarUsuario(String usuario, String clave) throws IOException {
		return gson.fromJson(leer(URL_CUENTAS + "usuarios/autenticar",
				new String[] {"usuario", usuario, "clave", clave}), RespuestaProcesoUsuario.class);
	}

	/**
	 * The user's saved videos (only favourites if asked), newest first. Empty without a code or
	 * when the server refuses it.
	 */
	public List<ContenidoAPI> getVerDespois(String codigo, boolean soloFavoritos) throws IOException {
		List<ContenidoAPI> lista = new ArrayList<ContenidoAPI>();
		// Without an authorization code there is no request at all.
		if (codigo == null)
			return lista;
		ResultadoJSONPost r = gson.fromJson(leer(URL_CUENTAS + "verdespois",
				new String[] {"codigo", codigo, "favoritos", soloFavoritos ? "1" : "0"}), ResultadoJSONPost.class);
		// A missing "return", a code other than 1 or missing data all give an empty list rather
		// than an exception. The lists under every data key are merged and then sorted together.
		if (r != null && r.getCodigo() != null && r.getCodigo().getCode() == 1 && r.getData() != null) {
			for (List<ContenidoAPI> l : r.getData().values())
				lista.addAll(l);
			Collections.sort(lista, Collections.reverseOrder());
		}
		return lista;
	}

	/**
	 * The four actions share verDespues. Only verDespuesFavorito passes a favorito value; the
	 * others pass null, which leer drops from the form.
	 */
	public boolean verDespuesAdd(String codigo, int idvideo) throws IOException {
		return verDespues("engadir", codigo, idvideo, null);
	}

	public boolean verDespuesEliminar(String codigo, int idvideo) throws IOException {
		return verDespues("eliminar", codigo, idvideo, null);
	}

	public boolean verDespuesMarcarVisto(String codigo, int idvideo) throws IOException {
		return verDespues("visto", codigo, idvideo, null);
	}

	public boolean verDespuesFavorito(String codigo, int idvideo, boolean favorito) throws IOException {
		return verDespues("favorito", codigo, idvideo, favorito ? "1" : "0");
	}

	private boolean verDespues(String accion, String codigo, int idvideo, String favorito) throws IOException {
		ResultadoJSONPost r = gson.fromJson(leer(URL_CUENTAS + "verdespois/" + accion,
				new String[] {"codigo", codigo, "idvideo", String.valueOf(idvideo), "favorito", favorito}), ResultadoJSONPost.class);
		// Returns true only when the server answered with code 1. A null reply or a null "return"
		// counts as refused.
		return r != null && r.getCodigo() != null && r.getCodigo().getCode() == 1;
	}

	private static String texto(String s) {
		return s == null ? "" : s;
	}

	/**
	 * GET url, or POST the name/value pairs of form (null values left out). Anything but 200 is
	 * an IOException.
	 */
	private String leer(String url, String[] form) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			if (form != null) {
				StringBuilder sb = new StringBuilder();
				// The form is read in name/value pairs, and a trailing name without a value is
				// ignored. For example, {"codigo","abc","idvideo","5","favorito",null} becomes
				// "codigo=abc&idvideo=5". Only the values are URL-encoded.
				for (int i = 0; i + 1 < form.length; i += 2) {
					if (form[i + 1] == null)
						continue;
					if (sb.length() > 0)
						sb.append('&');
					sb.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
				}
				// setDoOutput makes HttpURLConnection send a POST. It has to be set before
				// getOutputStream is called.
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = con.getOutputStream();
				os.write(sb.toString().getBytes("UTF-8"));
				os.close();
			}
			// getResponseCode sends the request and waits for the reply. Any status other than 200
			// throws before the body is read, and that includes other 2xx codes.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + con.getResponseCode() + " " + url);
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The body is collected as raw bytes in 8 KB chunks and decoded once at the end. This
			// way a UTF-8 character split across two chunks is still decoded correctly.
			for (int n; (n = is.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
			is.close();
			return bytes.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including the timeouts set above, which surface as
			// IOException.
			con.disconnect();
		}
	}
}
