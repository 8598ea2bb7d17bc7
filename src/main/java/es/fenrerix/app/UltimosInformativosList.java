/*
 * Shows the latest news items inside a parent activity. onCreate attaches an empty adapter and
 * starts a background thread that fetches items through JSONReader. The thread then posts
 * returnRes to the UI thread, which copies the items into the adapter. Tapping a row builds a
 * video URL from the item's metadata, records the item on FENRERIX and opens Informativo. A long
 * press offers to share the item's web link or open it. The agenda field ties these steps
 * together: row taps and the context menu index into it by list position.
 */
package es.fenrerix.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmerio.beans.ContenidoAPI;
import com.pelmerio.reader.JSONReader;
import com.pelmerio.util.ZLog;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class UltimosInformativosList extends ListActivity {
	/**
	 * Item ids given to the context menu entries and matched again in onContextItemSelected.
	 */
	private static final int SHARE = 0;
	private static final int VIEW = 1;

	/**
	 * Dismissed by returnRes when the fetch succeeds, or by obtenerElementos or the row click
	 * handler when they fail.
	 */
	private ProgressDialog dialog;

	private ElementosAdapter adaptador;

	private Runnable cargarElementos;

	/**
	 * Starts as the empty list the adapter wraps, then obtenerElementos points it at the fetched
	 * list. adaptador.add copies each fetched item, in order, into the original empty list. So row
	 * positions still equal indexes in the new agenda.
	 */
	private List<ContenidoAPI> agenda = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Shown on the parent activity, since this list runs inside another one. A failure
			// here is only printed, which leaves dialog null; the steps below then skip it.
			dialog = ProgressDialog.show(
					UltimosInformativosList.this.getParent(), getString(R.string.recuperando_informacion),
					getString(R.string.espere), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		getListView().setBackgroundColor(Color.parseColor("#E8E7E8"));
		getListView().setCacheColorHint(Color.TRANSPARENT);
		agenda = new ArrayList<ContenidoAPI>();
		this.adaptador = new ElementosAdapter(this,
				R.layout.elemento_lista_informativos, agenda);
		getListView().setAdapter(this.adaptador);

		cargarElementos = new Runnable() {
			public void run() {
				UltimosInformativosList.this.obtenerElementos();
			}
		};
		// The fetch runs on its own thread, named ParseRutas, so the network read stays off the UI
		// thread. Its results come back through runOnUiThread.
		Thread thread = new Thread(null, cargarElementos, "ParseRutas");
		thread.start();

		getListView().setClickable(true);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx,
					long id) {

				try {
					// idx is the row position, used directly as an index into agenda. If
					// Metadatodata is null, building the URL throws, and the catch below shows the
					// error toast instead of opening the video.
					ContenidoAPI elemento = UltimosInformativosList.this.agenda
							.get(idx);

					String url = getResources()
							.getString(R.string.url_video_1)
							+ elemento.Metadatodata.ruta_ios;

					ZLog.i("ZADIA", "Abriendo URL " + url);

					Intent i = new Intent(
							UltimosInformativosList.this,
							Informativo.class);

					// These are set on the shared FENRERIX statics before the activity starts.
					FENRERIX.tituloAnalytics = "Informativos";
					FENRERIX.setEventoAgenda(elemento);

					i.putExtra(InformativosList.PARAM_URL, url);
					startActivity(i);
				} catch (Exception e) {
					if (dialog != null)
						dialog.dismiss();
					e.printStackTrace();
					Toast.makeText(UltimosInformativosList.this,
							UltimosInformativosList.this.getResources().getString(
									R.string.habidoerror), Toast.LENGTH_LONG).show();
				}
			}
		});

		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes agenda the same way the row click does, so the header is the
		// long-pressed item's title.
		menu.setHeaderTitle(this.agenda.get(info.position).titulo);
		menu.add(Menu.NONE, UltimosInformativosList.SHARE, 0,
				R.string.compartirtitulo);
		menu.add(Menu.NONE, UltimosInformativosList.VIEW, 1,
				R.string.abrirweb);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Built before the switch, so both actions use the seo_url appended to the urlCompartir
		// prefix. Without a seo_url there is no link.
		String seo_url = this.agenda.get(info.position).seo_url;
		String url = getResources().getString(R.string.urlCompartir)
				+ seo_url;
		// Both actions, and any unknown item id, return true, so the selection is always reported
		// as handled.
		switch (item.getItemId()) {
		case UltimosInformativosList.SHARE:
			if ((seo_url == null) || (seo_url.length() == 0)) {
				return true;
			}
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.compartirtitulo));

			i.putExtra(Intent.EXTRA_TEXT, url);

			UltimosInformativosList.this.startActivity(Intent
					.createChooser(
							i,
							getResources().getString(
									R.string.compartirtitulo)));
			return true;

		case UltimosInformativosList.VIEW:
			if ((seo_url == null) || (seo_url.length() == 0)) {
				return true;
			}
			Intent viewWeb = new Intent(Intent.ACTION_VIEW);
			viewWeb.setData(Uri.parse(url));
			startActivity(viewWeb);
			return true;
		}
		return true;
	}

	private void obtenerElementos() {
		try {
			JSONReader parser = new JSONReader();
			
			// agenda is replaced on this background thread and read afterwards on the UI thread in
			// returnRes. If an exception is thrown here, the catch only closes the dialog and
			// logs, so the list stays empty.
			agenda = parser.getUltimosInformativos();

			ZLog.i("ZADIA", "InformativosList - Elementos recibidos:" + agenda.size());

			runOnUiThread(this.returnRes);
		} catch (Exception e) {
			if (dialog != null)
				dialog.dismiss();
			ZLog.e("Agenda - Error obteniendo elementos: " + e.getMessage());
		}
	}

	private Runnable returnRes = new Runnable() {
		public void run() {
			ZLog.d("ReturnRes. Procesando...");

			try {
				if (dialog != null)
					dialog.dismiss();

				// Each fetched item is appended in order. With none, the dialog still closes and
				// the list stays empty.
				if ((agenda != null) && (agenda.size() > 0)) {
					for (int i = 0; i < agenda.size(); i++) {
						ZLog.d("Añadido " + agenda.get(i).titulo + "(" + i + ")");
						adaptador.add(agenda.get(i));
					}
				} else {
					ZLog.d("ReturnRes. No hay elementos");
				}

				adaptador.notifyDataSetChanged();
			} catch (Exception e) {
				ZLog.d("Error: " + e.getMessage());
			}
		}
	};

	/**
	 * Fills each elemento_lista_informativos row from a ContenidoAPI, reusing convertView when the
	 * list passes one in and inflating a new row otherwise.
	 */
	private class ElementosAdapter extends ArrayAdapter<ContenidoAPI> {

		private List<ContenidoAPI> items;

		public ElementosAdapter(Context context, int textViewResourceId,
				List<ContenidoAPI> items) {
			super(context, textViewResourceId, items);
			// Holds the same list given to super, which is the list that adaptador.add appends to.
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZLog.d("ElementosAdapter: getView(" + position + ")");

			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.elemento_lista_informativos, null);
			}

			ContenidoAPI elemento = this.items.get(position);
			if (elemento != null) {
				TextView titulo = (TextView) view.findViewById(R.id.toptext);
				if (titulo != null) {
					titulo.setText(elemento.titulo);
				}
				
				TextView fecha = (TextView) view
						.findViewById(R.id.elementoFecha);
				// The date needs Metadatodata to be set. A missing publication date writes an
				// empty string.
				if ((fecha != null) && (elemento.Metadatodata != null)) {
					if (elemento.getFecha_publicacion() != null)
						fecha.setText(elemento.getFecha_publicacionStr());
					else
						fecha.setText("");
				}
				
				TextView categoria = (TextView) view
						.findViewById(R.id.elementoCategoria);
				if (categoria != null) {
					// The category text comes from the programa_tvg id through
					// FENRERIX.getStrIDPrograma, or is empty when the item has no metadata.
					categoria.setText(elemento.Metadatodata != null ? FENRERIX.getStrIDPrograma(
							elemento.getMetadatodata().programa_tvg) : "");
				}

				final AsyncImageView imagenprog = (AsyncImageView) view
						.findViewById(R.id.imagen_listado);

				// A non-empty archivo loads a thumbnail from the urlImagenThumb prefix. An empty
				// one clears the image a recycled row may still show. A null one shows the default
				// image.
				if (elemento.archivo != null && elemento.archivo.length() > 0) {
					String url = getResources().getString(
							R.string.urlImagenThumb)
							+ elemento.archivo;
					imagenprog.setUrl(url);
					ZLog.d("Estableciendo imagen " + url);
				} else if (elemento.archivo != null) {
					String url = getResources().getString(
							R.string.urlImagenThumb)
							+ elemento.archivo;
					ZLog.d("No se establece imagen " + url);
					imagenprog.setUrl(null);
				} else {
					ZLog.d("Imagen " + position + " null");
					imagenprog.setDefaultImageDrawable(
							getResources().getDrawable(R.drawable.default_image));
					imagenprog.setImageDrawable(getResources().getDrawable(
							R.drawable.default_image));
				}

			}
			return view;
		}
	}
}
