/*
 * Inflates whatever layout id its creator passed as the "layout_id" argument, so one class serves
 * every intro page; that argument must be set.
 */
package mam.reader.ipusnas.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class IntroFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments().getInt("layout_id");
        return inflater.inflate(layoutId, null);
    }
}
