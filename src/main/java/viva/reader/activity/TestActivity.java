/*
 * Shows a test layout whose back view, when clicked, toasts a small JSON array.
 */
package viva.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;

import solnorix.reader.R;

public class TestActivity extends Activity implements View.OnClickListener{

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        
        findViewById(R.id.back).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// put with a String stores a JSON string, not an object, so the toast reads
		// ["{name:sample}","{name:sample}","{name:sample}"].
		JSONArray array = new JSONArray();
		array.put("{name:sample}");
		array.put("{name:sample}");
		array.put("{name:sample}");
		Toast.makeText(this, array.toString(), Toast.LENGTH_LONG).show();
	}
}
