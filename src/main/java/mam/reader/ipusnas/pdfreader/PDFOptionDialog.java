/*
 * Shows a modal dialog with a list of options and an on/off switch, both taken from the fragment
 * arguments, and forwards each choice to the attaching activity through PDFOptionDialogListener.
 * Tapping a row reports its position and closes the dialog. Toggling the switch reports the new
 * state and leaves the dialog open.
 */
package mam.reader.ipusnas.pdfreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import mam.reader.ipusnas.R;

public class PDFOptionDialog extends DialogFragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	public interface PDFOptionDialogListener{
		void onListItemClicked(int listNo);
		void onSwitch(boolean isChecked);
	}
	
	/**
	 * Set in onAttach from the host activity. If the activity does not implement the interface,
	 * the cast failure is only printed and the field stays null.
	 */
	PDFOptionDialogListener listener;
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		listener.onSwitch(isChecked);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			listener = (PDFOptionDialogListener) activity;
		} catch (ClassCastException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pdf_option, null);
        builder.setView(view);
		
        ListView lvList = (ListView) view.findViewById(R.id.pdf_option_lvView);
		
		// The arguments must carry a string list under "items" and a boolean under "switched". A
		// row's position in this list is the value later passed to onListItemClicked.
		ArrayList<String> items = getArguments().getStringArrayList("items");

		lvList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_text_large, R.id.simple_text_text, items));
		lvList.setOnItemClickListener(this);
		
		Switch aSwitch = (Switch) view.findViewById(R.id.pdf_option_switch);
		aSwitch.setChecked(getArguments().getBoolean("switched"));
		aSwitch.setOnCheckedChangeListener(this);
		
		builder.setView(view);
		
		return builder.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long dontcare) {
		listener.onListItemClicked(which);
		dismiss();
	}
	
}
