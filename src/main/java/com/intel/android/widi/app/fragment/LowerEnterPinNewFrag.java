/*
 * A fragment that collects a PIN from an on-screen numeric keypad. Every button listed in
 * R.array.numpad_buttons is routed to onClick. onClick passes the id to the inner PinCodeFA, which
 * edits a digit buffer. buttonClicked then copies that buffer into mEtPin and enables OK only when
 * the buffer length equals mPinCodeLength. The done button sets MediaRouteActionProvider.mState to
 * 3 and shows that provider's dialog. The exit link only sets the state to 1.
 */
package com.intel.android.widi.app.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.android.widi.app.R;
import com.intel.android.widi.app.control.PinEditText;
import com.intel.android.widi.mediarouteactionprovider.MediaRouteActionProvider;

import java.util.HashMap;

public class LowerEnterPinNewFrag extends FragBase implements
		View.OnClickListener  {
	private final String TAG = "enterPin:::"+getClass().getSimpleName();
	/**
	 * Maps button ids to key codes, so a digit's value is its key code minus KEYCODE_0.
	 */
	private static final HashMap<Integer, Integer> mDisplayMap = new HashMap<Integer, Integer>();

	/**
	 * OK is enabled only when the buffer holds exactly this many digits. onCreateView gives mEtPin
	 * the same length.
	 */
	int mPinCodeLength = 8;
	
	private PinEditText mEtPin;
	private View mNumPad;
	private Button mBtDone;
	private TextView mExitPin;

	private View mView;

	private PinCodeFA mPinCodeFA = new PinCodeFA();

	public static LowerEnterPinNewFrag newInstance() {
		return new LowerEnterPinNewFrag();
	}

	protected OnPinCodeReadyListener mListener = null;
	private MenuItem mMenuItemOK;
	private MenuItem mMenuItemCancel;

	/**
	 * Interface for listener
	 * 
	 */
	public interface OnPinCodeReadyListener {
	}

	static {
		mDisplayMap.put(R.id.digit1, KeyEvent.KEYCODE_1 );
		mDisplayMap.put(R.id.digit2, KeyEvent.KEYCODE_2);
		mDisplayMap.put(R.id.digit3, KeyEvent.KEYCODE_3);
		mDisplayMap.put(R.id.digit4, KeyEvent.KEYCODE_4);
		mDisplayMap.put(R.id.digit5, KeyEvent.KEYCODE_5);
		mDisplayMap.put(R.id.digit6, KeyEvent.KEYCODE_6);
		mDisplayMap.put(R.id.digit7, KeyEvent.KEYCODE_7);
		mDisplayMap.put(R.id.digit8, KeyEvent.KEYCODE_8);
		mDisplayMap.put(R.id.digit9, KeyEvent.KEYCODE_9);
		mDisplayMap.put(R.id.digit0, KeyEvent.KEYCODE_0);
		mDisplayMap.put(R.id.del, KeyEvent.KEYCODE_DEL);
		mDisplayMap.put(R.id.done, KeyEvent.KEYCODE_ENTER);
	}
	public LowerEnterPinNewFrag() {
		super(FragType.PIN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			Log.d(TAG, "onCreateView()");
		
		mView = inflater.inflate(R.layout.frg_wfd_pin, container, false);
		mEtPin = (PinEditText) mView.findViewById(R.id.enter_pin_dlg_pin);
		mEtPin.mPinCodeLength = mPinCodeLength;
		
		// keep the soft keyboard hidden while still moving the cursor to the end
		mEtPin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inType = mEtPin.getInputType();
				mEtPin.setInputType(InputType.TYPE_NULL);
				mEtPin.onTouchEvent(event);
				mEtPin.setInputType(inType);
				mEtPin.setSelection(mEtPin.getText().length());
				// Returning true consumes the touch, so the default handling does not process it a
				// second time.
				return true;
			}
		});

		mNumPad = mView.findViewById(R.id.numpad);
		mBtDone = (Button) mView.findViewById(R.id.done);
		
		// Ids in the array that are missing from this layout are skipped by the null check in
		// setOnClickListener.
		setupButtonCallback(mView);
		
		mExitPin = (TextView) mView.findViewById(R.id.exit_pin);
		mExitPin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Exit Pin Entry",
						Toast.LENGTH_SHORT).show();
				// Writes the static state shared with MediaRouteActionProvider, but unlike the
				// done key it shows no dialog.
				MediaRouteActionProvider.mState = 1;
			}
		});
		
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void setupButtonCallback(View numpad) {
		TypedArray numpadButtons = getResources().obtainTypedArray(
				R.array.numpad_buttons);
		// An entry that is not a resource reference gives id 0.
		for (int i = 0; i < numpadButtons.length(); i++) {
			setOnClickListener(numpad, numpadButtons.getResourceId(i,
					0));
		}
		// The TypedArray must not be read after recycle, so every id is read in the loop first.
		numpadButtons.recycle();
	}

	void setOnClickListener(View root, int id) {
		if (root != null) {
			View target = root.findViewById(id);
			if (target != null)
				target.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		buttonClicked(view.getId());
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The buffer is edited first, then displayed, then the buttons are updated. Example with
	 * length 8: the eighth digit enables OK, and a following del drops the length to 7 and
	 * disables it again. Cancel is enabled in both cases.
	 */
	private void buttonClicked(int id) {
		mPinCodeFA.onButtonPressed(id);
		mEtPin.setText(mPinCodeFA.getText());
		if (mPinCodeFA.getTextLength() == mPinCodeLength) {
			enableOK(true);
			enableCancel(true);
		} else {
			enableOK(false);
			enableCancel(true);
		}
	}

	/**
	 * Each target is updated only if it has been set.
	 */
	private void enableOK(boolean b) {
		if (mMenuItemOK != null) {
			mMenuItemOK.setEnabled(b);
		}
		if (mBtDone != null) {
			mBtDone.setEnabled(b);
		}
	}

	private void enableCancel(boolean b) {
		if (mMenuItemCancel != null) {
			mMenuItemCancel.setEnabled(b);
		}
	}

	public class PinCodeFA {

		/**
		 * Holds digit characters only; its length stays between 0 and mPinCodeLength.
		 */
		private StringBuffer mTextBuffer = new StringBuffer();

		public String getText() {
			return mTextBuffer.toString();
		}

		public int getTextLength() {
			return mTextBuffer.length();
		}

		public void onButtonPressed(int id) {
			int digit;
			int length = mTextBuffer.length();
			switch (id) {
			case R.id.digit1:
			case R.id.digit2:
			case R.id.digit3:
			case R.id.digit4:
			case R.id.digit5:
			case R.id.digit6:
			case R.id.digit7:
			case R.id.digit8:
			case R.id.digit9:
			case R.id.digit0:
				// Example: digit7 gives KEYCODE_7 minus KEYCODE_0, which is 7. If the buffer is
				// already "12345678", pressing 9 makes it "12345679".
				digit = mDisplayMap.get(id) -KeyEvent.KEYCODE_0;
				// once the pin is full, the last digit is overwritten
				if (length < mPinCodeLength)
					mTextBuffer.append("" + digit);
				else
					mTextBuffer.replace(length - 1, length, "" + digit);
				break;
			case R.id.del:
				// Deleting from an empty buffer does nothing.
				if (length > 0)
					mTextBuffer.deleteCharAt(length - 1);
				break;
			case R.id.done:
				// Done leaves the buffer unchanged; any id without a case also leaves it
				// unchanged.
				Toast.makeText(getActivity(), "Connected",
						Toast.LENGTH_SHORT).show();
				MediaRouteActionProvider.mState = 3;
				MediaRouteActionProvider mcap = new MediaRouteActionProvider(getActivity());
				mcap.showDialog(MediaRouteActionProvider.mState);
				break;
			}
		}
	}

}
