/*
 * Stand-in for ZXing's camera scanner, a device that can't be had here. The person types the
 * code; "OK" returns it as the SCAN_RESULT extra with RESULT_OK, and back gives RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText code = new EditText(this);
		code.setHint("Codice a barre");
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only SCAN_RESULT is returned; ZXing's activity also adds extras such as
				// SCAN_RESULT_FORMAT.
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(code);
		layout.addView(ok);
		setContentView(layout);
	}
}
