/*
 * Shows the new_store layout as this fragment's view, with no further logic.
 */
package mam.reader.ipusnas.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mam.reader.ipusnas.R;

public class NewStoreFragment extends Fragment {


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return LayoutInflater.from(getActivity()).inflate(R.layout.new_store, null);
  }
}
