// Stand-in for the channel's web API, the GeoQ resource links and the Twitter API: one small HTTP(S) server on 127.0.0.1 working on stubs/apiserver/data.json.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Channel API on any host: GET /api (Entradas keyed by id) and /api/ (Entradas as an array);
 * POST /app/usuarios/{alta,autenticar}, /app/verdespois and /app/verdespois/{engadir,eliminar,
 * visto,favorito}; GET /imagenes/[thumb/]NAME for every archivo of the data; files.example/NAME
 * answers the stored query of "ficheiros". GET /1.0/resource/ID gives a stored link. Host
 * api.twitter.com: the OAuth 1.0a token calls and POST /1.1/statuses/update.json.
 */
public class ApiServer {

	private static boolean started;
	private static JsonObject data;
	private static final Map<String, JsonObject> usuarios = new LinkedHashMap<>();
	private static final Map<String, String> requestTokens = new HashMap<>();
	private static final Set<String> tweets = new HashSet<>();
	private static final AtomicLong ids = new AtomicLong(1000);
	private static final Collator collator = Collator.getInstance(Locale.ROOT);

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("ApiServer listening on 127.0.0.1:80" + (System.getProperty("test.tls.keystore") != null ? " and :443" : ""));
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM; later calls return at once. */
	public static synchronized void start() {
		if (started)
			return;
		try (InputStream in = new FileInputStream(System.getProperty("apiserver.data", "stubs/apiserver/data.json"))) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for (JsonElement u : data.getAsJsonArray("usuarios"))
				usuarios.put(u.getAsJsonObject().get("usuario").getAsString().toLowerCase(), u.getAsJsonObject().deepCopy());
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "apiserver");
				t.setDaemon(true);
				return t;
			});
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			// Serves plain HTTP on port 80 for every host, including the Twitter routes, unlike
			// api.twitter.com, which answers only over HTTPS; this stub opens port 443 only when
			// test.tls.keystore is set.
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
			String ks = System.getProperty("test.tls.keystore");
			HttpsServer https = null;
			if (ks != null) {
				char[] pw = System.getProperty("test.tls.password", "").toCharArray();
				KeyStore k = KeyStore.getInstance("PKCS12");
				try (InputStream kin = new FileInputStream(ks)) {
					k.load(kin, pw);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(k, pw);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			}
			for (HttpServer s : new HttpServer[] {http, https}) {
				if (s == null)
					continue;
				s.createContext("/", ApiServer::handle);
				s.setExecutor(pool);
				s.start();
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("ApiServer could not start: " + e, e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			JsonObject ficheiros = data.getAsJsonObject("ficheiros");
			JsonObject conta;
			byte[] png;
			if (host.equals("api.twitter.com")) {
				twitter(ex, path, q);
			} else if (path.equals("/api") || path.equals("/api/")) {
				json(ex, 200, entradas(q, path.equals("/api")));
			} else if (host.equals("files.example") && ficheiros.has(path)) {
				json(ex, 200, entradas(form(ficheiros.get(path).getAsString()), false));
			} else if (path.startsWith("/app/") && "POST".equals(ex.getRequestMethod())
					&& (conta = cuentas(path.substring(5), q)) != null) {
				json(ex, 200, conta);
			} else if (path.startsWith("/1.0/resource/") && data.getAsJsonObject("recursos").has(path.substring(14))) {
				String link = data.getAsJsonObject("recursos").get(path.substring(14)).getAsString();
				if ("true".equals(q.get("linkAsText"))) {
					send(ex, 200, "text/plain; charset=UTF-8", link.getBytes(StandardCharsets.UTF_8));
				} else {
					ex.getResponseHeaders().set("Location", link);
					send(ex, 302, "text/plain", new byte[0]);
				}
			} else if (path.startsWith("/imagenes/") && (png = imagen(path.substring(10))) != null) {
				send(ex, 200, "image/png", png);
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IllegalArgumentException e) {
			send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Applies seccion/idseccion, categoria, filtros, orden, orden_direccion, limite and metadatos. */
	private static JsonObject entradas(Map<String, String> q, boolean keyed) {
		String sec = q.containsKey("idseccion") ? q.get("idseccion") : q.get("seccion");
		JsonObject seccion = null;
		for (JsonElement s : data.getAsJsonArray("secciones"))
			if (sec != null && (sec.equalsIgnoreCase(text(s, "id")) || sec.equalsIgnoreCase(text(s, "seo_url"))))
				seccion = s.getAsJsonObject();
		List<JsonObject> res = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("entradas")) {
			JsonObject o = e.getAsJsonObject();
			if (sec != null && (seccion == null || !text(seccion, "id").equals(text(o, "idseccion"))))
				continue;
			if (q.get("categoria") != null && !enCategoria(o, q.get("categoria")))
				continue;
			if (q.get("filtros") != null && !filtro(o, q.get("filtros")))
				continue;
			res.add(o);
		}
		String orden = q.get("orden");
		if (orden != null) {
			Comparator<JsonObject> c = (a, b) -> comparar(campo(a, orden), campo(b, orden));
			res.sort("DESC".equalsIgnoreCase(q.get("orden_direccion")) ? c.reversed() : c);
		}
		int total = res.size();
		int limite = Integer.parseInt(q.getOrDefault("limite", "0"));
		if (limite > 0 && total > limite)
			res = res.subList(0, limite);
		JsonObject mapa = new JsonObject();
		JsonArray lista = new JsonArray();
		for (JsonObject o : res) {
			JsonObject c = expandir(o, "true".equalsIgnoreCase(q.get("metadatos")));
			mapa.add(text(o, "id"), c);
			lista.add(c);
		}
		JsonObject paginacion = new JsonObject();
		paginacion.addProperty("nentradas", total);
		paginacion.addProperty("npaginas", limite > 0 ? (total + limite - 1) / limite : Math.min(total, 1));
		JsonObject r = new JsonObject();
		r.add("Seccion", seccion == null ? JsonNull.INSTANCE : seccion);
		r.add("Entradas", keyed ? mapa : lista);
		r.add("Paginacion", paginacion);
		return r;
	}

	private static boolean enCategoria(JsonObject o, String categoria) {
		for (JsonElement id : o.getAsJsonArray("categorias"))
			for (JsonElement c : data.getAsJsonArray("categorias"))
				if (id.getAsString().equals(text(c, "id"))
						&& (categoria.equalsIgnoreCase(text(c, "id")) || categoria.equalsIgnoreCase(text(c, "seo_url"))))
					return true;
		return false;
	}

	/** "Field:EQ:value" or "Field:IN:[a,b]"; Metadatodata.x is metadata field x. */
	private static boolean filtro(JsonObject o, String f) {
		String[] p = f.split(":", 3);
		if (p.length < 3)
			throw new IllegalArgumentException("Bad filter " + f);
		String v = campo(o, p[0]);
		if (p[1].equalsIgnoreCase("EQ"))
			return p[2].equalsIgnoreCase(v);
		if (!p[1].equalsIgnoreCase("IN"))
			throw new IllegalArgumentException("Bad filter operator " + p[1]);
		for (String a : p[2].replaceAll("^\\[|\\]$", "").split(","))
			if (a.trim().equalsIgnoreCase(v))
				return true;
		return false;
	}

	/** The value of a field ("Entrada." prefix optional), names matched without regard to case. */
	private static String campo(JsonObject o, String nombre) {
		String n = nombre.replaceFirst("(?i)^Entrada\\.", "");
		if (n.regionMatches(true, 0, "Metadatodata.", 0, 13)) {
			o = o.has("Metadatodata") ? o.getAsJsonObject("Metadatodata") : new JsonObject();
			n = n.substring(13);
		}
		for (String k : o.keySet())
			if (k.equalsIgnoreCase(n) && o.get(k).isJsonPrimitive())
				return o.get(k).getAsString();
		return null;
	}

	private static int comparar(String a, String b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : 1) : -1;
		if (a.matches("-?\\d{1,18}") && b.matches("-?\\d{1,18}"))
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		return collator.compare(a, b);
	}

	/** The entry as the API gives it: Categorias keyed by id, its page url, Metadatodata only if asked. */
	private static JsonObject expandir(JsonObject o, boolean metadatos) {
		JsonObject c = o.deepCopy();
		JsonObject categorias = new JsonObject();
		for (JsonElement id : c.remove("categorias").getAsJsonArray())
			for (JsonElement cat : data.getAsJsonArray("categorias"))
				if (id.getAsString().equals(text(cat, "id")))
					categorias.add(id.getAsString(), cat);
		c.add("Categorias", categorias);
		c.addProperty("url", "http://www.tvchannel.example/videos/" + text(c, "seo_url"));
		if (!metadatos)
			c.remove("Metadatodata");
		return c;
	}

	private static JsonObject entrada(String id) {
		for (JsonElement e : data.getAsJsonArray("entradas"))
			if (text(e, "id").equals(id))
				return e.getAsJsonObject();
		return null;
	}

	/** Accounts and saved videos; null for an unknown action. */
	private static JsonObject cuentas(String accion, Map<String, String> q) {
		synchronized (usuarios) {
			String nome = q.getOrDefault("usuario", "").trim();
			String clave = q.getOrDefault("clave", "");
			JsonObject u = usuarios.get(nome.toLowerCase());
			if (accion.equals("usuarios/alta")) {
				if (nome.isEmpty() || clave.isEmpty())
					return resposta(0, "Faltan o usuario ou o contrasinal", null);
				if (u != null)
					return resposta(0, "O usuario " + nome + " xa existe", null);
				u = new JsonObject();
				u.addProperty("usuario", nome);
				u.addProperty("clave", clave);
				u.addProperty("correo", q.getOrDefault("correo", ""));
				u.addProperty("autorizacion_codigo", UUID.randomUUID().toString());
				u.add("videos", new JsonArray());
				usuarios.put(nome.toLowerCase(), u);
				return resposta(1, "Usuario rexistrado", datosUsuario(u));
			}
			if (accion.equals("usuarios/autenticar")) {
				if (u == null || !clave.equals(text(u, "clave")))
					return resposta(0, "Usuario ou contrasinal incorrectos", null);
				return resposta(1, "Sesión iniciada", datosUsuario(u));
			}
			if (!accion.equals("verdespois") && !accion.matches("verdespois/(engadir|eliminar|visto|favorito)"))
				return null;
			u = null;
			for (JsonObject x : usuarios.values())
				if (text(x, "autorizacion_codigo").equals(q.get("codigo")))
					u = x;
			if (u == null)
				return resposta(0, "Código de autorización descoñecido", null);
			JsonArray videos = u.getAsJsonArray("videos");
			if (accion.equals("verdespois")) {
				JsonArray lista = new JsonArray();
				for (JsonElement v : videos) {
					if ("1".equals(q.get("favoritos")) && !"1".equals(text(v, "favorito")))
						continue;
					JsonObject e = expandir(entrada(text(v, "id")), true);
					e.addProperty("favorito", Integer.parseInt(text(v, "favorito")));
					e.addProperty("visto", Integer.parseInt(text(v, "visto")));
					e.addProperty("url_video", campo(e, "Metadatodata.ruta_ios"));
					lista.add(e);
				}
				JsonObject d = new JsonObject();
				d.add("videos", lista);
				return resposta(1, lista.size() + " vídeos", d);
			}
			String id = q.getOrDefault("idvideo", "");
			JsonObject v = null;
			for (JsonElement x : videos)
				if (text(x, "id").equals(id))
					v = x.getAsJsonObject();
			if (accion.endsWith("engadir")) {
				if (entrada(id) == null)
					return resposta(0, "Vídeo descoñecido", null);
				if (v == null) {
					v = new JsonObject();
					v.addProperty("id", Long.parseLong(id));
					v.addProperty("favorito", 0);
					v.addProperty("visto", 0);
					videos.add(v);
				}
				return resposta(1, "Vídeo engadido", null);
			}
			if (v == null)
				return resposta(0, "O vídeo non está na lista", null);
			if (accion.endsWith("eliminar"))
				videos.remove(v);
			else if (accion.endsWith("visto"))
				v.addProperty("visto", 1);
			else
				v.addProperty("favorito", "1".equals(q.get("favorito")) ? 1 : 0);
			return resposta(1, "Feito", null);
		}
	}

	private static JsonObject datosUsuario(JsonObject u) {
		JsonObject d = new JsonObject();
		d.addProperty("usuario", text(u, "usuario"));
		d.addProperty("autorizacion_codigo", text(u, "autorizacion_codigo"));
		return d;
	}

	private static JsonObject resposta(int code, String message, JsonObject d) {
		JsonObject ret = new JsonObject();
		ret.addProperty("code", code);
		ret.addProperty("message", message);
		JsonObject r = new JsonObject();
		r.add("return", ret);
		if (d != null)
			r.add("data", d);
		return r;
	}

	/** A PNG for NAME or thumb/NAME when NAME is an archivo of the data, else null. */
	private static byte[] imagen(String ruta) throws IOException {
		boolean thumb = ruta.startsWith("thumb/");
		String nome = thumb ? ruta.substring(6) : ruta;
		boolean existe = false;
		for (JsonElement e : data.getAsJsonArray("entradas"))
			existe |= !nome.isEmpty() && nome.equals(text(e, "archivo"));
		if (!existe)
			return null;
		int w = thumb ? 96 : 480, h = w * 9 / 16, cor = nome.hashCode() & 0xFFFFFF;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? cor : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** OAuth 1.0a token calls and status updates; every call needs an OAuth Authorization header. */
	private static void twitter(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Only the "OAuth " prefix is checked: the consumer key, token, nonce, timestamp and
		// signature go unverified, unlike Twitter, which answers 401 when the OAuth 1.0a signature
		// does not match.
		if (auth == null || !auth.startsWith("OAuth ")) {
			twitterError(ex, 401, 32, "Could not authenticate you.");
			return;
		}
		Map<String, String> oauth = new HashMap<>();
		for (String p : auth.substring(6).split(",")) {
			String[] kv = p.trim().split("=", 2);
			if (kv.length == 2)
				oauth.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8));
		}
		String token = oauth.get("oauth_token");
		String secret = UUID.randomUUID().toString().replace("-", "");
		// Never reads oauth_callback and always answers oauth_callback_confirmed=true, whereas
		// Twitter's request_token requires an oauth_callback.
		if (path.equals("/oauth/request_token")) {
			String t = "rt" + ids.incrementAndGet();
			synchronized (requestTokens) {
				requestTokens.put(t, secret);
			}
			send(ex, 200, "text/plain", ("oauth_token=" + t + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/oauth/access_token")) {
			synchronized (requestTokens) {
				if (token == null || requestTokens.remove(token) == null) {
					twitterError(ex, 401, 89, "Invalid or expired token.");
					return;
				}
			}
			long user = ids.incrementAndGet();
			send(ex, 200, "text/plain", ("oauth_token=" + user + "-" + secret + "&oauth_token_secret=" + secret + "&user_id=" + user
					+ "&screen_name=proba" + user).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/1.1/statuses/update.json") && "POST".equals(ex.getRequestMethod())) {
			String status = q.get("status");
			// Accepts any oauth_token, even one it never issued, and does not check the status
			// length, unlike Twitter, which answers code 89 for an unknown token and rejects
			// statuses over 280 characters.
			if (token == null || status == null) {
				twitterError(ex, token == null ? 401 : 400, token == null ? 89 : 170, token == null ? "Invalid or expired token." : "Missing required parameter: status.");
				return;
			}
			synchronized (tweets) {
				if (!tweets.add(token + "\n" + status)) {
					twitterError(ex, 403, 187, "Status is a duplicate.");
					return;
				}
			}
			// Takes the user from the digits before the first '-' of the token, or "1" when there
			// are none; Twitter's user object instead describes the account that owns the token
			// and carries many more fields.
			String userId = token.matches("\\d+-.*") ? token.substring(0, token.indexOf('-')) : "1";
			SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			String now = f.format(new Date());
			JsonObject user = new JsonObject();
			user.addProperty("id", Long.parseLong(userId));
			user.addProperty("id_str", userId);
			user.addProperty("name", "Proba " + userId);
			user.addProperty("screen_name", "proba" + userId);
			user.addProperty("created_at", now);
			JsonObject st = new JsonObject();
			// Status ids come from the same counter as request tokens and users, so they are small
			// and sequential from 1001 upward, unlike Twitter's 64-bit time-based ids.
			long id = ids.incrementAndGet();
			st.addProperty("id", id);
			st.addProperty("id_str", String.valueOf(id));
			st.addProperty("text", status);
			st.addProperty("created_at", now);
			st.addProperty("source", "web");
			st.addProperty("truncated", false);
			st.add("user", user);
			json(ex, 200, st);
		} else {
			twitterError(ex, 404, 34, "Sorry, that page does not exist.");
		}
	}

	private static void twitterError(HttpExchange ex, int http, int code, String message) throws IOException {
		JsonObject e = new JsonObject();
		e.addProperty("code", code);
		e.addProperty("message", message);
		JsonArray a = new JsonArray();
		a.add(e);
		JsonObject r = new JsonObject();
		r.add("errors", a);
		json(ex, http, r);
	}

	private static String text(JsonElement o, String k) {
		JsonElement v = o.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String p : s.split("&"))
				if (!p.isEmpty())
					m.put(URLDecoder.decode(p.replaceFirst("=.*", ""), StandardCharsets.UTF_8),
							p.contains("=") ? URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8) : "");
		return m;
	}

	private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
