/*
 * Fragment that inflates nothing: onCreateView returns the layout field as it stands, and while
 * that field is null the fragment has no view.
 */
package mam.reader.ipusnas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class UserBooks extends Fragment {
	View layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return layout;
	}
}
