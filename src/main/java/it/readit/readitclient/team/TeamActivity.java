/*
 * Shows the about screen. onCreate inflates the team layout and fills three text views with
 * HTML-formatted Italian sections: what the app does, its data sources and license, and who built
 * it. It then wires three views to open external pages. Each click handler builds an ACTION_VIEW
 * intent for its page, marks it no-history and launches it through a chooser. onResume sets the
 * shared help text on HomeActivity each time this screen returns to the foreground.
 */
package it.readit.readitclient.team;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.readit.readitclient.AbstractActivity;
import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.R;

public class TeamActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, otherwise those lookups
		// return null and the casts and setText calls fail.
		setContentView(R.layout.activity_team);
		
		TextView cosa = (TextView) findViewById(R.id.cosa);
		StringBuffer cosaText = new StringBuffer();
		cosaText.append("<h4>COSA</h4>");
		cosaText.append("<b><i>ReadIt</i></b> e' un motore di ricerca dei libri delle biblioteche lombarde. "
				+ "Con ReadIt e' possibile ricercare un volume e verificarne la disponibilita' in tutte le biblioteche lombarde "
				+ "indicizzate con il sistema OPAC. Inoltre <b><i>ReadIt</i></b> offre anche la possibilita' di acquistare "
				+ "i libri tramite Google Play Store o di condividere i volumi ricercati sui principali social networks<br/>");
		// Html.fromHtml turns the h4, b, i and br tags into styled spans, so the heading and the
		// bold-italic app name render as formatting rather than as literal tags.
		cosa.setText(Html.fromHtml(cosaText.toString()));
		
		
		TextView come = (TextView) findViewById(R.id.come);
		StringBuffer comeText = new StringBuffer();
		comeText.append("<h4>COME</h4>");
		comeText.append("<b><i>ReadIt</i></b> utilizza varie fonti di dati (Licenzianti) che elenchiamo qui di seguito. "
				+ "I dati sui libri e le copertine sono forniti dalle Google Books API Family, "
				+ "i dati sulla disponibilita' delle bilioteche sono estratti dal catalogo OPAC della Regione Lombardia (vedi link sottostante). "
				+ "Infine i dettagli delle singole biblioteche sono ottneuti tramite il dataset delle biblioteche di Regione Lombardia (vedi link sottostante). "
				+ "I dati prodotti da <b><i>ReadIt</i></b> sono rilasciati con licenza IODL 2.0 (vedi link sottostante).<br/>");
		come.setText(Html.fromHtml(comeText.toString()));
		
		TextView chi = (TextView) findViewById(R.id.chi);
		StringBuffer chiText = new StringBuffer();
		chiText.append("<h4>CHI</h4>");
		
		chiText.append("<b><i>Marco Bianchi</i></b> (Software Engineer)<br/>");
		chiText.append("marco.bianchi@mail.example<br/><br/>");
		
		chiText.append("<b><i>Luca Verdi</i></b> (Software Engineer)<br/>");
		chiText.append("luca.verdi@mail.example<br/><br/>");
		
		chiText.append("<b><i>Paolo Neri</i></b> (Software Engineer)<br/>");
		chiText.append("paolo.neri@mail.example<br/><br/>");
		
		chiText.append("<b><i>Sara Gialli</i></b> (Art Director)<br/>");
		chiText.append("sara.gialli@mail.example<br/><br/>");
		
		// Each person gets a bold-italic name line with a role, then a contact line and two line
		// breaks, which leave a blank gap between entries.
		chi.setText(Html.fromHtml(chiText.toString()));
		
		// Listeners are attached only after the layout is inflated, because each one looks up its
		// view by id.
		attachIODLListener();
		attachRegioneListener();
		attachOpacListener();
	}
	
	private void attachIODLListener() {
		ImageView iodl = (ImageView) findViewById(R.id.iodl);
		iodl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://www.dati.gov.it/iodl/2.0/";
				Intent openUrlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				// FLAG_ACTIVITY_NO_HISTORY keeps the launched viewer out of the back stack once
				// the user leaves it.
				openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// createChooser asks the user which app should open the page on every click, even
				// when a default browser is set.
				startActivity(Intent.createChooser(openUrlIntent, "Apri il link con:"));
			}
		});
	}
	
	private void attachRegioneListener() {
		TextView regione = (TextView) findViewById(R.id.regione);
		regione.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "https://dati.lombardia.it/";
				Intent openUrlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(Intent.createChooser(openUrlIntent, "Apri il link con:"));
			}
		});
	}

	private void attachOpacListener() {
		TextView opac = (TextView) findViewById(R.id.opac);
		opac.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://www.biblioteche.regione.lombardia.it/OPACRL/cat/SF";
				Intent openUrlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(Intent.createChooser(openUrlIntent, "Apri il link con:"));
			}
		});
	}
	
	/**
	 * Results from activities started from this screen are received here and ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume, not only on creation, resets the help text whenever the user
		// returns from another tab or from the opened page.
		HomeActivity.setHelpMessage("Leggi attentamente questa sezione dell'app e contattaci sei hai domande.");
	}
}
