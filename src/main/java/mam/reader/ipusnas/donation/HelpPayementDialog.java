/*
 * A dialog that shows how to pay into a virtual account. If the "bank_tutorial" argument is
 * present, it is rendered as HTML. Otherwise a built-in plain-text guide is shown, covering ATM
 * and internet-banking steps for several banks.
 */
package mam.reader.ipusnas.donation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.view.MocoTextView;

public class HelpPayementDialog extends DialogFragment{
	/**
	 * Fallback guide, set as plain text and not passed through Html.fromHtml. Its "\n" characters
	 * therefore show as line breaks, whereas HTML rendering would collapse them into spaces. The
	 * guide is grouped first by ATM and then by internet banking, with one numbered list of steps
	 * per bank.
	 */
	String help = "ATM Bersama\n\n"
			    + "1. Pilih menu TRANSFER kemudian pilih REKENING yang akan didebit\n"
			    + "2. Pilih tujuan transaksi ke REKENING BANK LAIN, kemudian masukan kode bank dan nomor Virtual Account berdasarkan jenis pembayarannya\n"
			    + "3.Masukan jumlah nominal yang akan ditransfer, setelah muncul konfirmasi, dan jika benar tekan YA\n"
			    + "4. Setelah transaksi berhasil dilakukan, maka bukti pembayaran akan dicetak pada mesin ATM\n"
			    + "ATM Bank BCA\n\n"
			    + "1.Pilih menu “Transaksi Lainnya”.\n"
			    + "2.Pilih menu “Transfer”.\n"
			    + "3.Pilih menu “Ke Rek BCA Virtual Account”.\n"
			    + "4.Masukkan nomor Virtual Account Anda, pilih “Benar”.\n"
			    + "5.Masukkan jumlah nominal yang akan ditransfer, pilih “Benar”.\n"
			    + "6.Pilih “Ya” jika telah setuju dengan konfirmasi pembayaran.\n"
			    + "7.Pastikan semua nomor dan angka yang Anda masukkan adalah benar.\n"
			    + "8.Simpan Slip ATM BCA sebagai bukti pembayaran.\n\n"
				+ "ATM Bank Mandiri\n\n"
				+ "1.Masuklah ke menu utama\n"
				+ "2.PIlih Pembayaran/pembelian\n"
				+ "3.Pilih Multi Payment\n"
				+ "4.Masukkan kode perusahaan yaitu 5 digit pertama dari Virtual Account\n"
				+ "5.Masukkan seluruh kode virtual account\n"
				+ "6.Masukkan jumlah nominal\n"
				+ "7.Kemudian setelah itu akan muncul informasi dari data yang sudah dimasukkan, cek semuanya terlebih dahulu mulai dari nama perusahaan,jumlah nominalnya dan lain-lain, kalau sudah betul masukkan angka/nomor 1 ,lalu pilih ya\n"
				+ "8.Transaksi selesai\n\n"
				+ "ATM Bank BNI\n\n"
				+ "1. Pilih menu transfer kemudian pilih REKENING yang akan didebit\n"
				+ "2. Pilih tujuan transfer ke REKENING BNI, kemudian masukan jumlah nominal yang akan ditransfer\n"
				+ "3. Masukan nomor virtual account, setelah muncul konfirmasi maka jika namanya telah sesuai atau benar silahkan tekan YA\n"
				+ "4. Setelah transaksi berhasil dilakukan, maka bukti pembayaran akan dicetak pada mesin ATM\n\n"
			    + "\nATM Bank Permata\n\n"
			    + "1.Pada menu utama, pilih “Other Transaction”.\n"
			    + "2.Pilih “Payment Transaction”.\n"
			    + "3.Pilih “Other”.\n"
			    + "4.Pilih pembayaran Virtual Account.\n"
			    + "5.Masukan 16 digit Virtual Account\n"
			    + "6.Nomor virtual account dan jumlah yang harus dibayarkan akan muncul pada halaman konfirmasi pembayaran. Pilih “Correct”.\n"
			    + "7.Pilih rekening pembayaran anda, kemudian pilih \"Correct\".\n\n"
			    + "ATM Bank May Bank\n\n"
			    + "1.Pada menu utama, pilih “Pembayaran/Top Up Pulsa”.\n"
			    + "2.Pilih “Virtual Account”.\n"
			    + "3.Masukan 16 digit Virtual Account\n"
			    + "4. Nomor virtual account dan jumlah yang harus dibayarkan akan muncul pada halaman konfirmasi pembayaran. Pilih “Correct”.\n\n"
				+ "Menggunakan iBanking\n\n"
				+ "iBanking Bank BCA\n\n"
				+ "1.Login dengan Password & User ID Anda\n"
				+ "2. Pilih “Transfer Dana”\n"
				+ "3. Pilih “Transfer ke BCA Virtual Akun”\n"
				+ "4. Masukan 16 Digit nomer VA Virtual Akun Klik \n"
				+ "5. Masukan Nominal\n"
				+ "6. Masukan No Respon Key BCA Appli 1\n\n"
				+ "iBanking Bank Mandiri\n\n"
				+ "1.Login dengan Password & User ID Anda\n"
				+ "2.Di Menu Utama silakan pilih Bayar kemudian pilih Multi Payment\n"
				+ "3.Pilih akun anda di Dari Rekening, kemudian di Penyedia Jasa pilih Transferpay\n"
				+ "4.Masukkan nomer virtual akun dan klik Lanjutkan\n"
				+ "5. Pilih (centang) tagihan yang akan dibayar.\n"
				+ "6. Konfirmasi pembayaran anda menggunakan Mandiri Token.\n\n"
				+ "iBanking Bank BNI\n\n"
				+ "1.Login dengan Password & User ID Anda\n"
				+ "2.Di Menu Utama silakan pilih Transfer\n"
				+ "3.Pilih Tambah Rekening Favorit\n"
				+ "4.Atur rekening tujuan “Antar Rekening BNI”\n"
				+ "5. Masukan nama dan 16 Digit nomer VA Virtual Akun Klik \n"
				+ "6. Masukan Kode Token\n"
				+ "7. Setelah nomer rekening berhasil ditambahkan kembali ke menu transfer pili “Transfer antar rekening BNI”\n"
				+ "8. Pilih rekening tujuan dengan data yang telah dibuat\n"
				+ "9. Pilih rekening debit anda dan korfirmasi pembayaran anda melalui kode token\n\n\n"
				+ "iBanking Bank Permata\n\n"
				+ "1.Login dengan Password & User ID Anda\n"
				+ "2. Pilih “Pembayaran Tagihan”\n"
				+ "3. Pilih “ Virtual Akun”\n"
				+ "4. Masukan 16 Digit nomer VA Virtual Akun\n"
				+ "5. Masukan Nominal\n"
				+ "6. Cek Konfirmasi Pembayaran\n"
				+ "7. Masukan Token and a untuk menyelesaikan transaksi\n\n"
				+ "iBanking Bank Maybank\n\n"
				+ "1.Login dengan Password & User ID Anda\n"
				+ "2. Pilih “Fund Transfer”\n"
				+ "3. Pilih “ Virtual Akun”\n"
				+ "4. Pilih Rekening Anda Masukan 16 Digit nomer VA Virtual Akun\n"
				+ "5. Masukan Nominal\n"
				+ "6. Cek Konfirmasi Pembayaran\n"
				+ "7. Masukan SMS Token and a untuk menyelesaikan transaksi";
	
	/**
	 * The fragment must be created with an arguments bundle, because getArguments() is
	 * dereferenced without a null check. A bundle with no "bank_tutorial" key, or with a null
	 * value for it, selects the built-in guide.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with no parent, because the AlertDialog supplies the container once setView is
		// called.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.help_payment_dialog, null);
		builder.setView(view);
		MocoTextView educational = (MocoTextView) view.findViewById(R.id.help_payment_dialaog_content);
		Bundle arguments = getArguments();
		// Any non-null string counts as a tutorial, including an empty one. An empty string
		// produces an empty dialog body rather than the fallback guide.
		if(arguments.getString("bank_tutorial") != null){
			// The tutorial text is interpreted as HTML, so its line breaks need tags such as <br>;
			// plain newlines would be collapsed.
			educational.setText(Html.fromHtml(arguments.getString("bank_tutorial")));
		} else {
			educational.setText(help);
		}
		return builder.create();
	}
}
