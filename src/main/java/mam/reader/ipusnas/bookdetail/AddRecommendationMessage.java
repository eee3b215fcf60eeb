/*
 * Collects a message to go with a recommendation to the users named in the "users" extra. The text
 * goes back to the caller as the "message" extra with RESULT_OK, and back ends the screen with
 * RESULT_CANCELED.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoTextView;

public class AddRecommendationMessage extends Activity {
	
	EditText etMsg;
	MocoTextView tvUsers;
	String[] userNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_recommendation_message);
		userNames = getIntent().getStringArrayExtra("users");
		tvUsers = (MocoTextView) findViewById(R.id.add_recommendation_message_tvUsers);
		etMsg = (EditText) findViewById(R.id.add_recommendation_message_etMsg);
		
		// The text is cleared first because the loop below builds it with append. An empty array
		// leaves it blank.
		tvUsers.setText("");
		if(userNames.length==1){
			tvUsers.setText(userNames[0]);
		}else{
			for(int i=0;i<userNames.length;i++){
				// Every name except the last gets a trailing ", ", so ["Ana", "Budi", "Citra"]
				// becomes "Ana, Budi, Citra".
				if(i!=userNames.length-1) {
					tvUsers.append(userNames[i]+", ");
				} else{
					tvUsers.append(userNames[i]);
				}
			}
		}
	}

	public void back(View v){
		setResult(RESULT_CANCELED);
		finish();
	}

	public void send(View v){
		// If the field is empty, nothing happens and the screen stays open, so the caller never
		// receives an empty message.
		if(etMsg.getText().toString().length()>0){
			Intent baru = new Intent();
			baru.putExtra("message", etMsg.getText().toString());
			setResult(RESULT_OK, baru);
			finish();
		}
	}
}
