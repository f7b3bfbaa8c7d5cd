package talverix.android.apps.modules.pos.characteristics;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talverix.android.apps.modules.pos.cart.CartActivity;

/**
 * {@link Fragment} that wraps the {@link CharacteristicsView}.<br>
 * @see CharacteristicsView
 * @see CharacteristicsAdapter
 */
public class CharacteristicsFragment extends Fragment {
	
	private CharacteristicsView adapter;
	/**
	 * The family code travels in the arguments Bundle, so it is still available when the framework
	 * recreates the fragment.
	 */
	public static CharacteristicsFragment newInstance(String codfam) {
      Bundle args = new Bundle();
      args.putString("codfam", codfam);
      CharacteristicsFragment fragment = new CharacteristicsFragment();
      fragment.setArguments(args);
      return fragment;
  }
	@Override
	public void onDestroyView() {
	  super.onDestroyView();
	  //Detach the adapter from the grid
	  adapter.getGridView().setAdapter(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		CartActivity activity;
		CharacteristicsAdapter adapter;
		String codfam;
		// The host must be a CartActivity; any other host throws ClassCastException here.
		activity=(CartActivity)getActivity();
		adapter=activity.getCharacteristicsAdapter();
		codfam=getArguments().getString("codfam");
		// The field named adapter holds the CharacteristicsView itself, not the local
		// CharacteristicsAdapter.
		this.adapter=new CharacteristicsView(activity,adapter,codfam);
		return this.adapter;
	}
	/**
	 * Hide the action bar while this fragment is attached.
	 */
	@Override
    public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  activity.getActionBar().hide();
    }
	
	/**
	 * Revert changes performed in {@link CharacteristicsFragment#onAttach(Activity)} 
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().getActionBar().show();
	}
}
