/*
 * Shows a titled list of strings from the arguments, highlights one row, and reports the tapped
 * row's position together with the action code. onCreateDialog fills the list and registers
 * onItemClick only when items are given. onItemClick dismisses first. If no listener was set
 * through setListener, it tries the host activity and then the parent fragment.
 */
package mam.reader.ipusnas.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.adapter.SimpleAdapterWithHighlight;
import mam.reader.ipusnas.view.MocoTextView;

public class ListDialogFragment extends DialogFragment implements OnItemClickListener{
	public static String TITLE = "title";
	public static String ACTION = "action";
	public static String ITEMS = "items";
	public static String SELECTED_POSITION = "selected_position";
	String title;
	int action;
	ArrayList<String> items;
	int selectedPos; //row to highlight
	ListDialogListener listener;
	
	public interface ListDialogListener{
		public void onListSelected(int action, int position);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		
		if(listener == null){
			//kalau listener belum di set ini akan throw nullpointer exception
			try{
				// If the activity does not implement ListDialogListener, the ClassCastException
				// moves the lookup on to the parent fragment. An exception there is only printed.
				listener = (ListDialogListener)getActivity();
			}catch(ClassCastException e){
				try{
					listener = (ListDialogListener)getParentFragment();
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
		}
		listener.onListSelected(action, position);
	}
	
	public void setListener(ListDialogListener listener){
		this.listener = listener;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		
		//Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		//Inflate and set the layout for the dialog
		View dialogView = inflater.inflate(R.layout.list_dialog, null);
		
		MocoTextView tvTitle = (MocoTextView) dialogView.findViewById(R.id.list_dialog_tvMainTitle);
		ListView lv = (ListView) dialogView.findViewById(R.id.list_dialog_lv);
		
		dialogBuilder.setView(dialogView);
		
		Bundle bundle = getArguments();
		// getInt returns 0 when ACTION is absent, so action defaults to 0 like the other optional
		// keys.
		action = bundle.getInt(ACTION);
		
		if(bundle.containsKey(TITLE)){
			title = bundle.getString(TITLE);
			tvTitle.setText(title);
		}
		
		if(bundle.containsKey(SELECTED_POSITION)){
			selectedPos = bundle.getInt(SELECTED_POSITION);
		}
		
		if(bundle.containsKey(ITEMS)){
			items = bundle.getStringArrayList(ITEMS);
			
			SimpleAdapterWithHighlight adapter = new SimpleAdapterWithHighlight(getActivity(), 
					R.layout.simple_text_large, R.id.simple_text_text, items);
			lv.setAdapter(adapter);
			// selectedPos is 0 when SELECTED_POSITION is missing, and it is passed to the adapter
			// as is.
			adapter.setSelected(selectedPos);
			
			// Without ITEMS the list has no adapter and no item listener, so the dialog never
			// calls back.
			lv.setOnItemClickListener(this);
		}
		
		Dialog dialog = dialogBuilder.create();
		return dialog;
		
	}
}
