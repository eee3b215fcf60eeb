/*
 * Shows the service-rules screen and, when its agree button is pressed, tells the hosting activity
 * through AturanLayananListener.OnFinish. The fragment only passes on the click and keeps no state
 * of its own.
 */
package mam.reader.ipusnas.opac;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoButton;

public class AturanLayanan extends Fragment implements View.OnClickListener{

    AturanLayananListener listener;
    AksaramayaApp app;

    MocoButton btnSelanjutnya;

    public interface AturanLayananListener {
        public void OnFinish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host activity to implement AturanLayananListener; attaching this
        // fragment to any other context throws ClassCastException here.
        listener = (AturanLayananListener) context;
        app = (AksaramayaApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.aturan_layanan, null);
        btnSelanjutnya = (MocoButton) v.findViewById(R.id.aturan_layanan_btnMenyetujui);
        btnSelanjutnya.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Every click that reaches this method comes from the agree button, because it is the only
        // view registered with this listener.
        listener.OnFinish();
    }
}
