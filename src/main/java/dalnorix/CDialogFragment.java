/*
 * Shows a bottom-docked, full-width AlertDialog whose title, message, buttons and optional text
 * field come from Bundle arguments written by Builder.Show, so onCreateDialog rebuilds the same
 * dialog when the fragment is recreated. Results go to a Callback resolved at attach time from the
 * parent fragment, or else the activity. A button press or the Enter key dismisses the dialog and
 * calls OnDialogSucceeded with the button id. A cancel calls OnDialogCancelled and then
 * OnDialogSucceeded with BUTTON_NEGATIVE. The text field is kept on the activity as m_editText,
 * where other code reads the typed text.
 */
package dalnorix;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.fz.gamesdk.extend.util.ResourceUtil;

public class CDialogFragment extends DialogFragment {

    private Callback m_Callback;

    public interface Callback {
		void OnDialogSucceeded(int RequestCode, int Which, Bundle Params);
		void OnDialogCancelled(int RequestCode, Bundle Params);
	}

	/**
	 * A parent fragment is cast without a type check, so one that is not a Callback fails with
	 * ClassCastException; with no parent, the activity must implement Callback or
	 * IllegalStateException is thrown.
	 */
	private void onAttachCB() {
        Object arg = getParentFragment();
        if (null == arg) {
        	arg = getActivity();
        	if (null == arg || !(arg instanceof Callback)) {
        		throw new IllegalStateException();
        	}
        }
        m_Callback = (CDialogFragment.Callback)arg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onAttachCB();
	}

	/**
	 * Both overloads resolve the callback so it is set whichever one the platform calls; running
	 * twice only assigns it again.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachCB();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		m_Callback = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Shared by both buttons; which is the id the platform passes, e.g. BUTTON_POSITIVE is -1
		// and BUTTON_NEGATIVE is -2. Params is null when the builder never got one.
		DialogInterface.OnClickListener Listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dismiss();
				 m_Callback.OnDialogSucceeded(GetRequestCode(), which, getArguments().getBundle("Params"));
			}
		};

		String Title = getArguments().getString("Title");
		String Message = getArguments().getString("Message");
		String PositiveMess = getArguments().getString("PositiveMess");
		String NegativeMess = getArguments().getString("NegativeMess");
		// The builder default is false, which also disables touch-outside cancel in onStart.
		setCancelable(getArguments().getBoolean("Cancel"));
		Boolean isEditText = getArguments().getBoolean("EditText");
		String EditTextMess = getArguments().getString("EditTextMess");
		int MaxLength = getArguments().getInt("MaxLength");
		boolean isInputOnlyNum = getArguments().getBoolean("InputOnlyNum");

		// 0 keeps AlertDialog.Builder on its default theme; only a dialog with neither title nor
		// message gets TextInputDialogTheme, looked up by name.
		int DialogResId = 0;
		if (TextUtils.isEmpty(Title) && TextUtils.isEmpty(Message)) {
			DialogResId = ResourceUtil.getStyleId(spActivity.ms_spActivity, "TextInputDialogTheme");
		}

		AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(getActivity(), DialogResId);

		// TextUtils.isEmpty treats null and "" alike, so each element is added only when its text
		// is non-empty.
		if (!TextUtils.isEmpty(Title)) {
			DialogBuilder.setTitle(Title);
		}
		if (!TextUtils.isEmpty(Message)) {
			DialogBuilder.setMessage(Message);
		}
		if (!TextUtils.isEmpty(PositiveMess)) {
			DialogBuilder.setPositiveButton(PositiveMess, Listener);
		}
		if (!TextUtils.isEmpty(NegativeMess)) {
			DialogBuilder.setNegativeButton(NegativeMess, Listener);
		}
		if ( isEditText ){

			// A new EditText replaces the activity's m_editText each time a dialog with a field is
			// built, so readers see the field of the most recent one.
			spActivity.ms_spActivity.m_editText = new EditText(spActivity.ms_spActivity);
			if ( isInputOnlyNum ){
				spActivity.ms_spActivity.m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else {
				spActivity.ms_spActivity.m_editText.setInputType(InputType.TYPE_CLASS_TEXT);
			}

			//EditTextでエンターが押された時の制御
			spActivity.ms_spActivity.m_editText.setOnKeyListener(new android.view.View.OnKeyListener() {
				@Override
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter on key down reports -1, the same value as BUTTON_POSITIVE, so the
					// callback cannot tell Enter from the positive button; other keys return false
					// and pass on.
					if( event.getAction() == KeyEvent.ACTION_DOWN
			            	&& keyCode == KeyEvent.KEYCODE_ENTER) {
			    		dismiss();
						m_Callback.OnDialogSucceeded(GetRequestCode(), -1, getArguments().getBundle("Params"));
				        return true;
			        }
			        return false;
			    }
			});

			// With MaxLength 0 or below, neither the length limit nor the emoji filter is
			// installed; MaxLength 8 installs CEmojiFilter and a LengthFilter of 8.
			if( MaxLength > 0) {
				//文字数制限処理 追加 ( + 絵文字も制限 )
				InputFilter[] inputFilters = {
					new CEmojiFilter(),
					new InputFilter.LengthFilter(MaxLength),
				};
				spActivity.ms_spActivity.m_editText.setFilters(inputFilters);
			}

			//デフォルトテキスト表示 追加
			if( !TextUtils.isEmpty(EditTextMess)) {
				spActivity.ms_spActivity.m_editText.setText(EditTextMess);
			}

			DialogBuilder.setView(spActivity.ms_spActivity.m_editText);
		}
		return DialogBuilder.create();
	}
	@Override
	public void onStart() {
		super.onStart();

		// Done in onStart because the dialog window exists by then.
		final WindowManager.LayoutParams lp	= getDialog().getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(lp);

		// Touch-outside cancel follows the Cancel setting, since turning it on makes the dialog
		// cancelable.
		getDialog().setCanceledOnTouchOutside(isCancelable());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		m_Callback.OnDialogCancelled(GetRequestCode(), getArguments().getBundle("Params"));
		// Receivers that handle only OnDialogSucceeded thus see a cancel as the negative button.
		m_Callback.OnDialogSucceeded(GetRequestCode(), DialogInterface.BUTTON_NEGATIVE, getArguments().getBundle("Params"));
	}

	private int GetRequestCode() {
		// Show always stores RequestCode, -1 unless RequestCode was called, so
		// getTargetRequestCode is reached only when the arguments were set some other way.
		if (getArguments().containsKey("RequestCode")) {
			return getArguments().getInt("RequestCode");
		} else {
			return getTargetRequestCode();
		}
	}

	/**
	 * Settings travel as Bundle arguments rather than fragment fields so they survive recreation;
	 * unset strings are stored as null.
	 */
	public static class Builder {
		final Activity	m_Activity;
		String			m_Title;
		String			m_Message;
		String			m_PositiveMessage;
		String			m_NegativeMessage;
		String			m_Tag = "Default";
		boolean		 	m_bCancel = false;
		int				m_iRequestCode = -1;
		Bundle			m_Params;
		boolean		 	m_bEditText = false;
		String			m_EditTextMess;
		int				m_MaxLength = 0;
		boolean			m_bInputOnlyNum = false;

		public Builder(@NonNull Activity Activity) {
			m_Activity = Activity;
		}
		public Builder Title(@NonNull String Title) {
			m_Title = Title;
			return this;
		}
		public Builder Message(@NonNull String Message) {
			m_Message = Message;
			return this;
		}
		public Builder PositiveMess(@NonNull String PositiveMess) {
			m_PositiveMessage = PositiveMess;
			return this;
		}
		public Builder NegativeMess(@NonNull String NegativeMess) {
			m_NegativeMessage = NegativeMess;
			return this;
		}
		public Builder Tag(String Tag) {
			m_Tag = Tag;
			return this;
		}
		public Builder Cancel(boolean bCancel) {
			m_bCancel = bCancel;
			return this;
		}
		public Builder RequestCode(int RequestCode) {
			m_iRequestCode =RequestCode;
			return this;
		}
		public Builder Param(Bundle Params) {
			// Copies the caller's Bundle, so later puts on that Bundle do not reach the dialog.
			m_Params = new Bundle(Params);
			return this;
		}
		public Builder EditText(boolean bEditText) {
			m_bEditText = bEditText;
			return this;
		}
		public Builder EditTextMess(@NonNull String EditTextMess) {
			m_EditTextMess = EditTextMess;
			return this;
		}
		public Builder MaxLength(int MaxLength) {
			m_MaxLength = MaxLength;
			return this;
		}
		public Builder InputOnlyNum(boolean bNum) {
			m_bInputOnlyNum = bNum;
			return this;
		}
		public void Show() {
			// These keys must match the reads in onCreateDialog, onCancel and GetRequestCode; a
			// mismatched key yields null, false or 0 there.
			Bundle args = new Bundle();
			args.putString("Title", m_Title);
			args.putString("Message", m_Message);
			args.putString("PositiveMess", m_PositiveMessage);
			args.putString("NegativeMess", m_NegativeMessage);
			args.putBoolean("Cancel", m_bCancel);
			if (null != m_Params) {
				args.putBundle("Params", m_Params);
			}

			args.putBoolean("EditText",m_bEditText);
			args.putBoolean("InputOnlyNum",m_bInputOnlyNum);
			args.putString("EditTextMess", m_EditTextMess);
			args.putInt("MaxLength",m_MaxLength);

			CDialogFragment Dialog = new CDialogFragment();
			args.putInt("RequestCode", m_iRequestCode);
			Dialog.setArguments(args);
			// m_Tag names the fragment in the activity's FragmentManager; builders that never call
			// Tag use Default.
			Dialog.show(m_Activity.getFragmentManager(), m_Tag);
		}
	}
}
