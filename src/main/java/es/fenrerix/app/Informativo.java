/*
 * Shows one news or video item taken from FENRERIX's current element. onCreate fills in the title,
 * date, image and HTML body, then wires listeners for play, share, watch-later, favourite and
 * delete. The last three call JSONReader with the authorisation code read from default
 * preferences. Play goes through abrirVideo, which asks the web API for a better video address
 * through getUrlOk and retrieveStream. It then marks the item as seen and hands the address to an
 * external player. onStart sends a Firebase screen-view event built from the item title.
 */
package es.fenrerix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelmerio.beans.ContenidoAPI;
import com.pelmerio.beans.ResultadoACartaJSON;
import com.pelmerio.reader.JSONReader;
import com.pelmerio.util.ZLog;

import greendroid.widget.AsyncImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Every field is set in onCreate. The listeners and onStart read them later, so onCreate must run
 * first.
 */
public class Informativo extends Activity {
	
	ContenidoAPI noticia;
	ImageView btnPlay;
	ImageButton btnVerDespues;
	ImageButton btnEliminar;
	ImageButton btnFavorito;
	
	/**
	 * Chosen by the "verdespues" intent extra. False, the default, shows only the
	 * add-to-watch-later button. True shows the delete and favourite buttons instead.
	 */
	boolean verDespues = false;
	
	/**
	 * Read from default preferences under "txtAutorizacion". It is null when the key was never
	 * saved, and it is passed as it is to every JSONReader call.
	 */
	String codigo_autorizacion;

	JSONReader reader;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the outer block throws, the exception is only printed. The activity then stays open
		// with whatever was set up so far.
		try {
			setContentView(R.layout.informativo);
			
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			
			ZLog.d("Informativo.class");
			
			try {
				// The item comes from the shared current element in FENRERIX. Every later step and
				// listener reads this same reference.
				noticia = FENRERIX.getElementoActual();
				
				btnPlay = (ImageView)findViewById(R.id.imageButtonPlay);
				btnEliminar =  (ImageButton)findViewById(R.id.btnEliminar);
				btnFavorito =  (ImageButton)findViewById(R.id.btnFavorito);
				btnVerDespues =  (ImageButton)findViewById(R.id.btnVerDespues);
				
				verDespues = getIntent().getBooleanExtra("verdespues", false);
				
				if (!verDespues) {
					btnVerDespues.setVisibility(View.VISIBLE);
					btnEliminar.setVisibility(View.GONE);
					btnFavorito.setVisibility(View.GONE);
				}
				else {
					btnVerDespues.setVisibility(View.GONE);
					btnEliminar.setVisibility(View.VISIBLE);
					btnFavorito.setVisibility(View.VISIBLE);
					
					// The favourite icon starts from the stored flag. Only the value 1 counts as
					// favourite.
					if (noticia.getFavorito() == 1)
						btnFavorito.setImageResource(R.drawable.ico_favorito_on);
					else
						btnFavorito.setImageResource(R.drawable.ico_favorito_off);
				}
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				
				codigo_autorizacion = sp.getString("txtAutorizacion", null);
				
				reader = new JSONReader();
				
				// Imaxe grande do elemento, se ten arquivo
				AsyncImageView img = (AsyncImageView)findViewById(R.id.btnAbrir);
				
				// A null or empty archivo leaves the image view with no URL. It still opens the
				// video when tapped.
				if (noticia.archivo != null && noticia.archivo.length()>0) {
					
					String url = getResources().getString(R.string.urlImagen)+noticia.archivo;
					
					ZLog.d("Estableciendo imagen grande " + url);
					
					img.setUrl(url);
					
				}
				else ZLog.d("No hay imagen...");
				
				// Listener boton abrir
				OnClickListener clickListenerBtnPlay = new OnClickListener() {
					public void onClick(View v) {						
						abrirVideo();
					}
				};
				// The large image and the play button share one listener, so both start
				// abrirVideo.
				img.setOnClickListener(clickListenerBtnPlay);
				btnPlay.setOnClickListener(clickListenerBtnPlay);
				
				// Listener boton compartir
				OnClickListener clickListenerBtnCompartir = new OnClickListener() {
					public void onClick(View v) {						
						String url = "";
						// The share text prefers Extra.url and falls back to getUrl().
						if (noticia.Extra != null && noticia.Extra.url != null)
							url = noticia.Extra.url;
						else
							url = noticia.getUrl();
						
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.compartirtitulo));
						intent.putExtra(Intent.EXTRA_TEXT, url);
						startActivity(Intent.createChooser(intent, getResources().getString(R.string.compartirtitulo)));
					}
				};
				ImageButton bc = (ImageButton)findViewById(R.id.btnCompartir);
				bc.setOnClickListener(clickListenerBtnCompartir);				
				
				// Título
		        ((TextView)findViewById(R.id.txtTitulo)).setText(noticia.titulo);
		        
		        // Fecha
		        TextView txt = (TextView)findViewById(R.id.txtFecha);
		        // The season date-and-hour string wins when it is non-empty. Otherwise the
		        // publication date is used when it is not null. If both are missing, the text view
		        // keeps its layout text.
		        if (noticia.getTemporadaFecha_publicacionHoraStr()!=null && noticia.getTemporadaFecha_publicacionHoraStr().length()>0)
		        	txt.setText(noticia.getTemporadaFecha_publicacionHoraStr());
		        else if (noticia.getFecha_publicacionStr()!=null) 
		        	txt.setText(noticia.getFecha_publicacionStr());
				
		        // Texto
		        WebView webView = (WebView)findViewById(R.id.webView1);
		        
		        // Wraps the content in a UTF-8 page. Null contenido leaves an empty body. The page is
		        // loaded as it is, with a base URL, so a '#' in it (a colour) does not cut it short.
		        String prehtml = "<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'/></head><body style='background-color:#e8e7e8'>";
		        if (noticia.contenido!=null) prehtml = prehtml + noticia.contenido;
		        prehtml = prehtml + "</body></html>";
		        
		        ZLog.d("Cargando HTML: "+prehtml);
		        
		        webView.loadDataWithBaseURL(null, prehtml, "text/html", "UTF-8", null);
		        
		        // Ver despois
				OnClickListener clickListenerBtnVerdespois = new OnClickListener() {
					public void onClick(View v) {
						ZLog.d("BtnVerdespues (idvideo = " + (int)noticia.id + ")");
						try {
								// The result is true when the server accepts the item. On false,
								// the user gets a toast and is then sent to tab 4 of the main
								// TabActivity, and this screen is closed.
								if (reader.verDespuesAdd(codigo_autorizacion, (int)noticia.id)) {
									ZLog.d("Vídeo añadido OK");
									Toast.makeText(Informativo.this, getResources().getString(R.string.videoengadido), Toast.LENGTH_SHORT).show();
								}
								else {
									ZLog.d("Vídeo no añadido");
									Toast.makeText(Informativo.this, getResources().getString(R.string.videononengadido), Toast.LENGTH_SHORT).show();
									
									try {
										ZLog.d("Cambiando tab 4");
										((TabActivity)TabActivity.getAppContext()).changeTab(4);
										Informativo.this.finish();
									} catch (Exception e) {
										ZLog.e("Error cambiando tab");
										e.printStackTrace();
									}
								}
	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};				
				btnVerDespues.setOnClickListener(clickListenerBtnVerdespois);
				
				// Favorito
				OnClickListener clickListenerBtnFavorito = new OnClickListener() {
					public void onClick(View v) {
						ZLog.d("btnFavorito (idvideo = " + (int)noticia.id + ")");
						try {
							boolean marcarFavorito = true;
							// Toggles the flag. A current value of 1 asks to unmark, and any other
							// value asks to mark.
							if (noticia.getFavorito()==1) marcarFavorito = false;
								if (reader.verDespuesFavorito(codigo_autorizacion, (int)noticia.id, marcarFavorito)) {
									ZLog.d("Vídeo favorito OK");
									Toast.makeText(Informativo.this, getResources().getString(R.string.videoengadido), Toast.LENGTH_SHORT).show();
									
									// The local flag and icon change only after the server
									// confirms. A false result or an exception leaves both as they
									// were.
									noticia.setFavorito(marcarFavorito ? 1 : 0);
									btnFavorito.setImageResource(marcarFavorito ? R.drawable.ico_favorito_on : R.drawable.ico_favorito_off);
								}
								else {
									ZLog.d("Vídeo no favorito");
									Toast.makeText(Informativo.this, getResources().getString(R.string.videononengadido), Toast.LENGTH_SHORT).show();
								}
	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};				
				btnFavorito.setOnClickListener(clickListenerBtnFavorito);
				
				// Eliminar de VerDespues
				OnClickListener clickListenerBtnEliminar = new OnClickListener() {
					public void onClick(View v) {
						ZLog.d("btnEliminar (idvideo = " + (int)noticia.id + ")");
						try {
								// Only a toast reports the result. The buttons and the item stay
								// as they are after deletion.
								if (reader.verDespuesEliminar(codigo_autorizacion, (int)noticia.id)) {
									ZLog.d("Vídeo Eliminar OK");
									Toast.makeText(Informativo.this, getResources().getString(R.string.videoeliminado), Toast.LENGTH_SHORT).show();
								}
								else {
									ZLog.d("Vídeo no eliminado");
									Toast.makeText(Informativo.this, getResources().getString(R.string.videonoeliminado), Toast.LENGTH_SHORT).show();
								}
	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};					
				btnEliminar.setOnClickListener(clickListenerBtnEliminar);
		        
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}        
	}
	
	/**
	 * Picks the video address in priority order: Metadatodata.ruta_ios, then Extra.video_url, then
	 * getUrl_video(). A non-empty address from getUrlOk overrides all three.
	 */
	private void abrirVideo() {
		Intent video = new Intent(Intent.ACTION_VIEW);
		
		String video_url = "";
		if (noticia.Metadatodata != null && noticia.Metadatodata.ruta_ios != null)
			video_url = noticia.Metadatodata.ruta_ios;
		else if (noticia.Extra != null && noticia.Extra.video_url != null)
			video_url = noticia.Extra.video_url;
		else
			video_url = noticia.getUrl_video();
		
		// The address handed to the player comes from getUrlOk when the lookup finds the item; when
		// it finds nothing or fails (""), the address chosen above stays.
		String url_encontrada = getUrlOk(noticia);
		if ((url_encontrada != null && url_encontrada.length() > 0) || video_url == null)
			video_url = url_encontrada;
		
		// Strips any "mp4:" prefix and wraps the path between two resource strings. For example,
		// "mp4:dir/clip.mp4" becomes url_video_1 + "dir/clip.mp4" + url_video_2.
		String url = getResources().getString(R.string.url_video_1) + 
				video_url.replace("mp4:", "") +
				getResources().getString(R.string.url_video_2);
		                                       
		ZLog.d("Abriendo URL video: "+url);
		
		try {
			// The seen mark is sent before the player starts. A false result or an exception is
			// only logged, and the video still opens.
			if (reader.verDespuesMarcarVisto(codigo_autorizacion, (int)noticia.id)) {
				ZLog.d("Vídeo visto OK");
			}
			else {
				ZLog.d("Vídeo visto NO OK");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		video.setData(Uri.parse(url));
		startActivity(Intent.createChooser(video,getString(R.string.reproducir_usando)));
	}
	
	/**
	 * Returns the response body stream only for HTTP 200. Any other status, or an IOException,
	 * gives null, and the caller must handle that. On success the stream stays open for the caller
	 * to read.
	 */
	private InputStream retrieveStream(String url) {
		 
        DefaultHttpClient client = new DefaultHttpClient(); 
        
        HttpGet getRequest = new HttpGet(url);
        
        try {
           
           HttpResponse getResponse = client.execute(getRequest);
           final int statusCode = getResponse.getStatusLine().getStatusCode();
           
           if (statusCode != HttpStatus.SC_OK) { 
              ZLog.w(getClass().getSimpleName(), 
                  "Error " + statusCode + " for URL " + url); 
              return null;
           }
           
           HttpEntity getResponseEntity = getResponse.getEntity();
           return getResponseEntity.getContent();
           
        } 
        catch (IOException e) {
           // Aborting the request frees the connection when execute fails partway.
           getRequest.abort();
           ZLog.w(getClass().getSimpleName(), "Error for URL " + url, e);
        } 
        
        return null;
           
     }     
	
	/**
	 * Queries the API for the item's section and id, newest first, and returns Extra.video_url of
	 * the first result. It returns "" when there are no results or when any step throws. A null
	 * stream from retrieveStream makes the InputStreamReader constructor throw
	 * NullPointerException, which also ends in "".
	 */
	private String getUrlOk(ContenidoAPI elemento) {
		String url = "";
		List<ContenidoAPI> elementos;
		
		try {
			String id_capitulo_buscar = "";
			// Uses the numeric id when it is non-zero. Otherwise it takes the URL text after the
			// last '-': for "…/capitulo-1234" that is "1234". A URL with no '-' gives lastIndexOf
			// -1, so the whole URL is used.
			if (elemento.getId()!=0)
				id_capitulo_buscar = elemento.getId()+"";
			else if (elemento.getUrl() != null)
				id_capitulo_buscar = elemento.getUrl().substring(elemento.getUrl().lastIndexOf("-")+1, elemento.getUrl().length());
			
			InputStream is = retrieveStream("https://www.tvchannel.example/api/?" + 
					"key=YOUR_ACARTA_API_KEY&" + 
					"idseccion="+elemento.idseccion + "&" +
					"idioma=glg&" +
					"metadatos=true&" +
					"limite=0&" +
					"filtros=Metadatodata.idEntrada:EQ:"+id_capitulo_buscar+"&" + 
					"orden=fecha_publicacion&orden_direccion=DESC");
			
	        Reader reader = new InputStreamReader(is);
	        // The date pattern matches dates like "2020-01-31 18:05:00" in the JSON response.
	        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();      
			
			ResultadoACartaJSON lista = gson.fromJson(reader, ResultadoACartaJSON.class);
					
			ZLog.d("GetElementos (ACarta Lista Programa). Obtenido resultado: "+lista.Entradas.size()+" elementos");
					
			elementos = new ArrayList<ContenidoAPI>(lista.Entradas);
			if (elementos.size()>0) {
				return elementos.get(0).Extra.video_url;
			}
			else {
				return "";
			}
		}
		catch (Exception e) { return ""; }   		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_cuenta, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menuItemCuenta is handled here, and it opens Preferencias. Every item still falls
		// through to the superclass result.
		switch (item.getItemId()) {
			case R.id.menuItemCuenta:
				ZLog.d("Abriendo Cuenta...");
				Intent i = new Intent(Informativo.this, Preferencias.class);
				startActivity(i);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Método para analytics
	 * @param activityName
	 */
	public void analytics(String activityName){
		// Each screen view is logged as a VIEW_ITEM event with category "screen" and the given
		// name.
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activityName);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Analytics
			String tag = "";
			// If reading FENRERIX.tituloAnalytics throws, the tag stays "". The event name then
			// starts with " - ".
			try {
				tag = FENRERIX.tituloAnalytics;
			} catch (Exception e) {}

			// Uses the item title loaded in onCreate. If noticia is null, the outer catch skips
			// the event.
			String activityName = tag + " - " + noticia.titulo;
			Log.d("Informativo", "Enviando analytics: " + activityName);
			analytics(activityName);

		} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}	
}
