package com.zalnorex.tools.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnorex.tools.R;

import java.io.IOException;
import java.util.List;

/**
 * Gestion de la géolocalisation
 */
public class GeoTask extends AsyncTask<String, Void, List<Address>> implements DialogInterface.OnClickListener {

    /**
	 * Listener appelé quand la géolocalisation est terminée
	 */
	public static interface OnAddressFoundListener{
		/**
		 * Appelé quand la géolocalisation est terminée et qu'un résultat a été trouvé.
		 * @param address L'adresse trouvée
		 */
		void onAddressFound(Address address);
		/**
		 * Appelé quand la géolocalisation est terminée et qu'aucun résultat n'a été trouvé.
		 */
		void onNoAddressFound();
	}
    /**
     * Passed to getString as a resource id when the choice dialog is built: the dialog's title.
     */
    public static final int CHOICE_POPUP_TITLE_RESOURCE = R.string.geotask_choice_title;
	private Context mContext;
	private int mMaxResults;
	private OnAddressFoundListener mListener;
	
	/**
	 * Constructeur
	 * @param c Le contexte
	 * @param listener Le listener appelé quand la géolocalisation est terminée
	 * @param maxResults Le nombre maximum de résultats (Si > 1 affiche une popup de choix)
	 */
	public GeoTask(Context c, OnAddressFoundListener listener, int maxResults){
		mContext = c;
		mMaxResults = maxResults;
		mListener = listener;
	}
	
	@Override
	protected List<Address> doInBackground(String... params) {
		// Runs off the UI thread; the listener is only called later from onPostExecute on the UI
		// thread.
		Geocoder geo = new Geocoder(mContext);
		List<Address> addr = null;
		try {
			// Only the first parameter is used as the place name; further strings passed to
			// execute are ignored.
			addr = geo.getFromLocationName(params[0], mMaxResults);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addr;
	}
	
	@Override
	protected void onPostExecute(List<Address> result) {
		if(result == null || result.size() == 0){
			mListener.onNoAddressFound();
		}
		else if(result.size() == 1){
			mListener.onAddressFound(result.get(0));
		}
		else{
			// Reached only with two or more results, so the user picks one from a dialog instead
			// of getting a callback straight away.
			ArrayAdapter<Address> adapter = new ArrayAdapter<Address>(mContext, android.R.layout.simple_list_item_1, result){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView v = (TextView)super.getView(position, convertView, parent);
					// The single-line marquee setup is applied only to freshly inflated rows;
					// recycled views already carry it.
					if(convertView == null){
						v.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						v.setSingleLine();
					}
					
					v.setText(getAddressFormat(getItem(position)));
					return v;
				}
			};
			new AlertDialog.Builder(mContext).setAdapter(adapter, this)
			.setTitle(mContext.getString(CHOICE_POPUP_TITLE_RESOURCE))
			.show();
		}
	}
	/**
	 * Permet d'obtenir le format d'une adresse
	 * @param addr L'adresse à intepréter
	 * @return Le formatage d'une adresse
	 */
	protected String getAddressFormat(Address addr) {
		StringBuilder b = new StringBuilder();
		// The bound is inclusive because getMaxAddressLineIndex returns the last index, or -1 when
		// there are no lines, which gives an empty string.
		for(int i = 0; i <= addr.getMaxAddressLineIndex(); ++i){
			b.append(addr.getAddressLine(i));
			if(i < addr.getMaxAddressLineIndex()){
				b.append(" ");
			}
		}
		return b.toString();
	}
	/**
	 * Called when a row of the choice dialog is tapped; which is the row index in the adapter
	 * built in onPostExecute.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		mListener.onAddressFound((Address)((AlertDialog)dialog).getListView().getAdapter().getItem(which));
		dialog.dismiss();
	}
}
