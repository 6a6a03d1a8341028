/*
 * A Fragment base that fixes its FragType at construction, holds the hosting Activity from
 * onAttach to onDetach, and tracks whether both view and activity exist. onResume always calls
 * initUI, which subclasses override to refresh their views. On attach it also keeps any parent
 * fragment as mDialog.
 */
package com.intel.android.widi.app.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.intel.android.widi.app.InlineUtil;

public abstract class FragBase extends Fragment{
	public static final String TAG = FragBase.class.getSimpleName();
	/**
	 * Number of FragType constants, four here.
	 */
	public static final int FRAG_TYPE_COUNT = FragType.values().length;
	/**
	 * Cached values() array, so a FragType can be looked up by its ordinal.
	 */
	static FragType[] sFragTypeArray = FragType.values();

	public enum FragType {
		UNKOWN,
		LIST,
		PIN,
		CONNECTED,
	}

	/**
	 * MediaRouteChooserDialogFragment uses this type's name as the tag for the child fragment
	 * transaction.
	 */
	public FragBase(FragType type) {
		mFragType = type;
	}

	Activity mActivity;

	DialogFragment mDialog = null;
	
	/**
	 * Set true in onActivityCreated and false again in onDestroyView.
	 */
	boolean mViewAndActivityCreated = false;

	protected View mView;

	private FragType mFragType;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
		checkParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mViewAndActivityCreated = true;
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// initUI runs on every resume, before super.onResume. The base version only logs.
		initUI();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		mViewAndActivityCreated = false;
		// Cleared here so that mView does not outlive the view hierarchy.
		mView = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		InlineUtil.Leg.d(TAG, "onDetach");
		mActivity = null;
		super.onDetach();
	}

	public void initUI() {
		InlineUtil.Leg.d(TAG, "initUI() should not be here");
	}

	public FragType getFragType() {
		return mFragType;
	}

	/**
	 * Keeps a reference to the hosting dialog when this fragment is nested in one.
	 */
	void checkParentFragment() {
		Fragment parentFrg = getParentFragment();
		if( parentFrg != null){
			mDialog  = (DialogFragment) getParentFragment();
		}
	}
}
