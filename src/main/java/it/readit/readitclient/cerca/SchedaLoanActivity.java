/*
 * Shows the details of the loan and edition selected in AppState: title, inventory, location,
 * library, contact buttons, opening hours and loan state. onCreate reads the shared selection and
 * fills each view through setDetail, which hides views with no content. It then wires one click
 * listener per button, each launching an external intent or showing a dialog. For an allowed loan
 * whose status is not loaded yet, AsyncStatus loads availability off the UI thread and calls
 * populateLoanState again on the UI thread with async disabled. The send button opens a dialog
 * whose address feeds AsyncEmail, which fills an HTML template and sends it over SMTP.
 */
package it.readit.readitclient.cerca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.readit.readitclient.AbstractActivity;
import it.readit.readitclient.AppState;
import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.R;
import it.readit.readitclient.domain.Library;
import it.readit.readitclient.domain.Loan;
import it.readit.readitclient.domain.LoanStatus;
import it.readit.readitclient.utils.NetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

public class SchedaLoanActivity extends AbstractActivity{
	
	/**
	 * Loan read from AppState in onCreate; every listener and populateLoanState read it, so it has
	 * to be set before any of them runs.
	 */
	private Loan selectedLoan;
	
	/**
	 * Send-details button, looked up in attachListenerToSendDetailsButton.
	 */
	private Button sendEmail;
	
	// Address button label
	private String indirizzoText = "";
	
	/**
	 * Runs on every resume, not only after creation, so the shared help text is set again each
	 * time this screen becomes active.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Show help message
		HomeActivity.setHelpMessage("In questa sezione ai accesso a tutti i dettagli del libro scelto e della biblioteca, puoi salvarli spedendoli via mail con l'apposito tasto. Torna indietro con il bottone back del telefono.");
	}
	
	/**
	 * Finishes straight away when either the selected loan or the selected edition is missing,
	 * since the title comes from the edition and every other detail from the loan.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_scheda_loan);
        
        // Need the selected loan to create the details page 
        if(AppState.getInstance().getSelectedLoan() != null && AppState.getInstance().getSelectedEdition() != null)
        {
        	// Get the current selected loan
        	selectedLoan = AppState.getInstance().getSelectedLoan();
			// Hide loan state only if the loan is allowed
			TextView stato = (TextView)findViewById(R.id.stato);
			// If the loan has a deny message
			if(!selectedLoan.isLoanAllowed())
			{
				// Set the performed details and show
				String state = "<b>Stato:</b> " + selectedLoan.getLoanCondition();
				// A denied loan shows its condition text here and never starts the availability
				// task.
				setDetail(state, stato);
			}
			// The loan is allowed
			else
			{
				// Hide loan state
				stato.setVisibility(View.GONE);
				// Force book availability population
				populateLoanState(true);
			}
        	
        	// Address button
        	Button indirizzo = (Button)findViewById(R.id.indirizzo);
        	// Builds the label as "address; cap city", skipping null parts; e.g. address "Via Roma
        	// 1", cap "20100", city "Milano" gives "Via Roma 1; 20100 Milano". If the address is
        	// null but the cap is set, the label starts with "; ". The same string is later used
        	// as the map query.
        	if(selectedLoan.getAddress() != null)
        	{
        		this.indirizzoText = selectedLoan.getAddress();
        	}
        	if(selectedLoan.getCap() != null)
        	{
        		indirizzoText += "; " + selectedLoan.getCap();
        	}
        	if(selectedLoan.getCity() != null)
        	{
        		indirizzoText += " " + selectedLoan.getCity();
        	}
        	// Empty only when address, cap and city are all null, in which case the button is
        	// hidden.
        	if("".equals(indirizzoText))
        	{
        		indirizzo.setVisibility(View.GONE);
        	}
        	else
        	{
        		indirizzo.setText(indirizzoText);
        		indirizzo.setVisibility(View.VISIBLE);
        	}
        	
        	// Title
			TextView titolo = (TextView)findViewById(R.id.titolo);
			setDetail(AppState.getInstance().getSelectedEdition().getTitle(), titolo);
        	
        	// Inventory
			TextView inventario = (TextView)findViewById(R.id.inventario);
			setDetail("<b>Inventario:</b> " + selectedLoan.getSerieInventory(), inventario);
			
			// Location
			TextView collocazione = (TextView)findViewById(R.id.collocazione);
			setDetail("<b>Collocazione:</b> " + selectedLoan.getCollocation(), collocazione);
			
			// Without a section, the library name moves into the section view and the library view
			// is hidden because setDetail gets null; e.g. name "Centrale" and section null show
			// only "Centrale" in the section view. A building, when present, is appended on a new
			// line.
			String nomeBiblioteca = selectedLoan.getLibrary().getName();
			String sectionBiblioteca = selectedLoan.getLibrary().getSection();
			if(sectionBiblioteca == null)
			{
				sectionBiblioteca = nomeBiblioteca;
				nomeBiblioteca = null;
			}
			if(selectedLoan.getBuilding() != null)
			{
				sectionBiblioteca += "<br/>" + selectedLoan.getBuilding();
			}
			
			// Library
			TextView biblioteca = (TextView)findViewById(R.id.biblioteca);
			setDetail(nomeBiblioteca, biblioteca);
			
			// Section
			TextView section = (TextView)findViewById(R.id.section);
			setDetail(sectionBiblioteca, section);
			
	        // Set detail for website button 
	        Button www = (Button)findViewById(R.id.www);
	        // URL, phone and email buttons are hidden when their value is empty, so their click
	        // listeners can only be reached when a value was shown.
	        setDetail(selectedLoan.getUrl(), www);
        	
	        // Phone button
        	Button telefono = (Button)findViewById(R.id.telefono);
        	setDetail(selectedLoan.getPhone(), telefono);
	        
	        // Email button
        	Button email = (Button)findViewById(R.id.email);
        	setDetail(selectedLoan.getEmail(), email);
        	
        	// Listeners are attached after the views are filled; the time button also sets its own
        	// visibility from the opening hours.
        	attachListenerToSendDetailsButton();
            attachListenerToCallButton();
            attachListenerToEmailButton();
            attachListenerToWWWButton();
            attachListenerToAddressButton();
            attachListenerToTimeButton();            
        }
        else
        {
        	// Back Home
        	finish();
        }
    }
	
	/**
	 * Results from the launched intents are not used.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// nothing to do
	}
	
	/**
	 * Writes the "Stato" line. With a loaded status it shows the description plus any additional
	 * description on a second line. With no status and shouldAsync true it starts AsyncStatus and
	 * returns without touching the view. With no status and shouldAsync false it falls back to the
	 * loan condition text; AsyncStatus calls this path, so a load that leaves the status null
	 * cannot start another task in a loop.
	 */
	private void populateLoanState(boolean shouldAsync)
	{
		TextView stato = (TextView)findViewById(R.id.stato);
		
		// Format output with the right state 
		String state = "<b>Stato:</b> ";
		boolean availabilityLoaded = false;
		
		LoanStatus status = selectedLoan.getStatus();
		if(status == null)
		{
			// The availability is not loaded yet: load it in background
			// and populate the state again once done.
			if(shouldAsync)
			{
				// Set async task
	        	AsyncStatus asyncStatus = new AsyncStatus();
	        	asyncStatus.execute();
	        	
	        	return;
			}
		}
		else
		{
			availabilityLoaded = true;
		}
		
		if(availabilityLoaded)
		{
			// Add to the details the loan current state (available/occupied)
			state += selectedLoan.getStatus().getDescription();
			
			if(selectedLoan.getStatus().getAdditionalDescription() != null)
			{
				state += "<br/>" + selectedLoan.getStatus().getAdditionalDescription();
			}
		}
		else
		{
			state += selectedLoan.getLoanCondition();
		}
		
		// Set the performed details and show
		setDetail(state, stato);
	}
	
	/**
	 * Treats null, blank and the literal string "null" as empty and hides the view with GONE so it
	 * takes no space; otherwise the text is parsed as HTML so the <b> and <br/> tags built by
	 * callers render.
	 */
	private void setDetail(String detail, TextView element)
	{
		// Show "detail" only if it has some content
		if(detail != null && detail.trim().length() > 0 && !"null".equals(detail))
		{
			element.setText(Html.fromHtml(detail));
			element.setVisibility(View.VISIBLE);
		}
		// Hide this detail
		else
		{
			element.setVisibility(View.GONE);
		}
	}
	
	private void attachListenerToCallButton()
    {
        Button call = (Button)findViewById(R.id.telefono);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedLoan.getPhone()));
            	// NO_HISTORY keeps the launched activity off the back stack once the user leaves
            	// it; the other intent listeners set it too.
            	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            	startActivity(intent, R.string.call_intent_not_available);
            }
        });
    }
	
	private void attachListenerToTimeButton()
	{
		Button orari = (Button)findViewById(R.id.orari);
		// If no hours for that library
		final String[] openings = selectedLoan.getOpenings();
		// Null openings hide the button; otherwise the array is read at indexes 0 to 6, Monday to
		// Sunday, so it needs at least seven entries.
		if(openings == null)
		{
			// Just hide it
			orari.setVisibility(View.GONE);
		}
		else
		{
			// Make the button visible
			orari.setVisibility(View.VISIBLE);
			
			// Show timetables on click
			orari.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
		            // Get layout item
		            LayoutInflater factory = LayoutInflater.from(getParent());
		            // Inflater and dialog builder use getParent(), the hosting activity, rather
		            // than this activity.
		            final View textEntryView = factory.inflate(R.layout.dialog_orari, null);
		            
		            // Show alert with activity context
		    		AlertDialog.Builder alert = new AlertDialog.Builder(getParent());
		    		
		    		alert.setView(textEntryView);
		    		
		    		// Monday
	    			TextView lunedi = (TextView)textEntryView.findViewById(R.id.lunedi);
	    			lunedi.setText("Lun.: " + openings[0]);
	    			
			    	// Tuesday
	    			TextView martedi = (TextView)textEntryView.findViewById(R.id.martedi);
	    			martedi.setText("Mar.: " + openings[1]);
	    			
	    			// Wednesday
	    			TextView mercoledi = (TextView)textEntryView.findViewById(R.id.mercoledi);
	    			mercoledi.setText("Mer.: " + openings[2]);
	    			
	    			// Thursday
	    			TextView giovedi = (TextView)textEntryView.findViewById(R.id.giovedi);
	    			giovedi.setText("Gio.: " + openings[3]);
	    			
	    			// Friday
	    			TextView venerdi = (TextView)textEntryView.findViewById(R.id.venerdi);
	    			venerdi.setText("Ven.: " + openings[4]);
	    			
	    			// Saturday
	    			TextView sabato = (TextView)textEntryView.findViewById(R.id.sabato);
	    			sabato.setText("Sab.: " + openings[5]);
	    			
	    			// Sunday
	    			TextView domenica = (TextView)textEntryView.findViewById(R.id.domenica);
	    			domenica.setText("Dom.: " + openings[6]);
		    		
		    		// The empty handler is enough: a button set on an AlertDialog.Builder
		    		// dismisses the dialog when pressed.
		    		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    			}
		    		});
		    		
		    		alert.show();
	            }
			});
		}
	}
	
	private void attachListenerToEmailButton()
    {
        Button email = (Button)findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_SEND);
            	// The message/rfc822 type targets email apps; only the recipient is prefilled.
            	intent.setType("message/rfc822");
            	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { selectedLoan.getEmail() });
            	
                startActivity(intent, R.string.email_intent_not_available);
            }
        });
    }
	
	private void attachListenerToWWWButton()
    {
        Button www = (Button)findViewById(R.id.www);
        www.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String website = selectedLoan.getUrl();
            	if(!website.startsWith("https://") && ! website.startsWith("http://")){
            	    website = "http://" + website;
            	}
            	
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
            	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent, R.string.url_intent_not_available);
            }
        });
    }
	
	private void attachListenerToAddressButton()
    {
        Button address = (Button)findViewById(R.id.indirizzo);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Latitude and longitude needed for Google Maps intent
                String geoUri = "geo:" + selectedLoan.getLatitude() + "," + selectedLoan.getLongitude() + "?q=" + indirizzoText;
                // The geo URI carries the coordinates and uses the address label built in onCreate
                // as the query text.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent, R.string.map_intent_not_available);
            }
        });
    }
	
	private void attachListenerToSendDetailsButton(){
		sendEmail = (Button) findViewById(R.id.spediscimi);
		sendEmail.setOnClickListener(new View.OnClickListener() {
				// Listener fields: title is read once when the listener is created, while address
				// is reassigned on every click to the field in the newly inflated dialog.
				EditText address;
				String title = AppState.getInstance().getSelectedEdition().getTitle();
				
				public void onClick(View arg0) {
		            // Get layout item
		            LayoutInflater factory = LayoutInflater.from(getParent());
		            final View textEntryView = factory.inflate(R.layout.dialog, null);
		            
		            // Show alert with activity context
		    		AlertDialog.Builder alert = new AlertDialog.Builder(getParent());
		    		
		    		alert.setView(textEntryView);
		    		
		    		address = (EditText) textEntryView.findViewById(R.id.address);
		    		// Prefills the address from AppState; the user can edit it before pressing
		    		// Invia.
		    		address.setText(AppState.getInstance().getPredefinedOrSystemEmail(getParent()));
		    		
		    		alert.setPositiveButton("Invia", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				AsyncEmail asyncEmail = new AsyncEmail();
		    				// The field is read when Invia is pressed and passed as passing[0],
		    				// with the title as passing[1], the order doInBackground expects.
		    				asyncEmail.execute(address.getText().toString(), title);
		    			}
		    		});
		    		alert.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				dialog.cancel();
		    			}
		    		});
		    		
		    		alert.show();
		            
				}
		});
	}
	
	/**
	 * Sends the details mail off the UI thread. failed is set in doInBackground and read in
	 * onPostExecute, which AsyncTask runs on the UI thread afterwards, so the success toast shows
	 * only when no EmailException was thrown.
	 */
	private class AsyncEmail extends AsyncTask<String, Void, Void> {
		
		// Set when the mail could not be sent
		private boolean failed;
		
		@Override
        protected void onPreExecute()
		{
            HomeActivity.showBusyIndicator();
		}
		
		@Override
		protected Void doInBackground(final String... passing)
		{	

			// Placeholders of the form $name$ are filled below with String.replace, which swaps
			// every occurrence of each one.
			String emailBodyTemplate =			
			"<html>" +
		    	"<head><title>ReadIt</title></head>" +
		    	"<body style=\"padding:10px;background-color:#FCFCFC;font-family: 'Trebuchet MS', sans-serif;color:#000000;border-radius: 15px;\">" +
		    		"<div style=\"margin-bottom:10px;font-size:20px;\"><img style=\"width:50px;\" src=\"https://lh6.ggpht.com/nTWLRPndBvaJxPjnRSDESggbtF86OjN56CGuRk3-pnJd1v8hjrKKb_rpQtiwpNou6KAT=w124\"> ReadIt App</div>" +
		    		"<div><label style=\"font-size:16px;font-weight:bold;\">Dettagli del libro</label></div>" +
		    		"<div><label style=\"font-size:14px;font-weight:bold;\" >Nome:</label><label style=\"font-size:14px;margin-left:5px;\">$nome_libro$</label></div>" +
		    		"<div><label style=\"font-size:14px;font-weight:bold;\">Stato del $giorno$:</label><label style=\"font-size:14px;margin-left:5px;\">$stato$</label></div>" +
		    		"<div><label style=\"font-size:14px;font-weight:bold;\" >Collocazione:</label><label style=\"font-size:14px;margin-left:5px;\">$collocazione$</label></div>" +
		    		"<div><label style=\"font-size:14px;font-weight:bold;\" >Inventario:</label><label style=\"font-size:14px;margin-left:5px;\">$inventario$</label></div>" +
		    		"<div><label style=\"font-size:14px;font-weight:bold;\" >Biblioteca:</label><label style=\"font-size:14px;margin-left:5px;\">$nome_biblioteca$</label></div>" +
		    			"<div><label style=\"font-size:14px;font-weight:bold;margin-left:10px;\" >Indirizzo:</label><label style=\"font-size:14px;margin-left:5px;\">$indirizzo_biblioteca$</label></div>" +
		    			"<div><label style=\"font-size:14px;font-weight:bold;margin-left:10px;\" >Telefono:</label><label style=\"font-size:14px;margin-left:5px;\">$telefono_biblioteca$</label></div>" +
		    		"<div style=\"margin-top:10px;margin-bottom:10px;font-size:13px;\">Scarica <b><a href=\"https://play.google.com/store/apps/details?id=it.readit.readitclient\">ReadIt</a></b> dal Google Play Store!</div>" +
		    		"<div><a href=\"https://t.co/oqOLln2N\"><img src=\"http://www.android.com/images/brand/get_it_on_play_logo_small.png\" alt=\"Google Play store page\"></a></div>" +
		    	"</body>" +
			"</html>";
			
			Loan loan = AppState.getInstance().getSelectedLoan();

			emailBodyTemplate = emailBodyTemplate.replace("$nome_libro$", passing[1]);
			// The sending day fills the "Stato del" label, formatted as two-digit day, month
			// abbreviation in the default locale and four-digit year.
			emailBodyTemplate = emailBodyTemplate.replace("$giorno$", new SimpleDateFormat("dd-MMM-yyyy").format(new Date()));
			emailBodyTemplate = emailBodyTemplate.replace("$stato$", loan.getFullStatus());
			emailBodyTemplate = emailBodyTemplate.replace("$collocazione$", loan.getCollocation());
			emailBodyTemplate = emailBodyTemplate.replace("$inventario$", loan.getSerieInventory());
			Library library = loan.getLibrary();
			String name;
			// Section null gives only the library name; otherwise the label reads "section -
			// name".
			if(library.getSection() == null)
			{
				name = library.getName();
			}
			else
			{
				name = library.getSection() + " - " + library.getName();
			}
			emailBodyTemplate = emailBodyTemplate.replace("$nome_biblioteca$", name);
			// A missing address or phone prints "-"; the address test checks getAddress but the
			// text written is getFullAddress.
			emailBodyTemplate = emailBodyTemplate.replace("$indirizzo_biblioteca$", (loan.getAddress() == null) ? "-" : loan.getFullAddress());
			emailBodyTemplate = emailBodyTemplate.replace("$telefono_biblioteca$", (loan.getPhone() == null) ? "-" : loan.getPhone());
			
			String subject = "ReadIt - Dettagli del libro: " + passing[1];
			
			HtmlEmail email = new HtmlEmail(); 

			// Port 587 together with setTLS(true) below sends over STARTTLS; server, sender and
			// credentials all come from NetUtils.
			email.setSmtpPort(587);
			email.setAuthenticator(new DefaultAuthenticator(NetUtils.getReadItEmailCredentials()[0], NetUtils.getReadItEmailCredentials()[1]));
			email.setDebug(false);
			
			email.setHostName(NetUtils.getReadItEmailServer());
		    
			try {
		    	email.addTo(passing[0]);
				email.setFrom(NetUtils.getReadItEmail(), "ReadIt App");
				email.setSubject(subject);
				email.setHtmlMsg(emailBodyTemplate);
				
				email.setTLS(true);
				email.send(); 
				
			} catch (EmailException e) {
				failed = true;
				// Toast has to be shown from the UI thread, so the failure message is posted there
				// from the background thread.
				getParent().runOnUiThread(new Runnable() {
		    		
		    	    public void run() {
		    	    	Toast.makeText(SchedaLoanActivity.this, "Impossibile invivare la mail, riprova piu tardi", Toast.LENGTH_LONG).show();
		    	    }
		    	});
				e.printStackTrace();
		    }
			
			return null;
		}
		
		@Override
        protected void onPostExecute(Void myvoid)
		{
            HomeActivity.hideBusyIndicator();
			if(!failed)
			{
				Toast.makeText(SchedaLoanActivity.this, "Mail inviata con successo.", Toast.LENGTH_LONG).show();
			}
        }
    		
    }
	
	/**
	 * Loads availability only if it is still missing, then redraws the state line on the UI thread
	 * with shouldAsync false; the busy indicator is shown before the work and hidden after it.
	 */
	private class AsyncStatus extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute()
		{
			// Show "loading" circle
	        HomeActivity.showBusyIndicator();
		}
		
		@Override
		protected Void doInBackground(Void...args)
		{
			Loan loan = AppState.getInstance().getSelectedLoan();
			// Load availability
			LoanStatus status = selectedLoan.getStatus();
        	if(status == null)
        	{
        		loan.loadAvailability();
        	}
        	
        	// Populate the book state again in the GUI thread
        	// now that the availability is set.
        	Activity parent = getParent();
        	
        	// Views may only be changed on the UI thread, so the redraw is posted there instead of
        	// being called from the background thread.
        	parent.runOnUiThread(new Runnable() {
        		public void run() {
        			// Populate loans state
        			populateLoanState(false);
        		}
        	});
        	
        	return null;
		}
		
		@Override
		protected void onPostExecute(Void myvoid)
		{
			// Hide "loading" circle               
            HomeActivity.hideBusyIndicator();
		}  
	}
}
