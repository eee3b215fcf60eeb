/*
 * Shows a one-button intro dialog with a fixed informational text; when OK is tapped it closes
 * itself and notifies the host through ScanQRIntroDialogListener. The listener comes from the
 * attached context or, failing that, the activity, so the host must implement the interface or the
 * cast throws ClassCastException.
 */
package mam.reader.ipusnas.landingpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoButton;
import mam.reader.ipusnas.view.MocoTextView;

public class ScanQRIntroDialog extends DialogFragment {
  
  public interface ScanQRIntroDialogListener {
    public void onScanQRIntroOk();
  }
  
  ScanQRIntroDialogListener listener;
  
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    
    // Keeps a listener that is already set and falls back to the host only when there is none.
    if ( listener == null ) {
      listener = (ScanQRIntroDialogListener) context;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if ( listener == null ) {
      listener = (ScanQRIntroDialogListener) getActivity();
    }
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    
    View v = inflater.inflate(R.layout.scanqr_intro, null);
    builder.setView(v);
    
    MocoTextView tvText = (MocoTextView) v.findViewById(R.id.scanqr_intro_tvText);
    MocoButton btnOk = (MocoButton) v.findViewById(R.id.scanqr_intro_btnOk);
    
    tvText.setText(getString(R.string.get_dls_books_information));
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismisses before the callback, so the dialog is already closing when the host reacts.
        dismiss();
        listener.onScanQRIntroOk();
      }
    });
    
    return builder.create();
  }
  
}
