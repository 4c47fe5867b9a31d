package com.pririrex.libs.commons.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.pririrex.libs.commons.R;
import com.pririrex.libs.commons.utils.Views;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

/**
 * A {@link Fad7} that asks user to enter a text. The entered text has the id {@value #ID_VALUE_TEXT}.
 * <p/>
 * <b>Notice:</b> To create a new instance, you <b>must</b> call {@link #newInstance(MessengerProvider, CharSequence)}.
 */
public class FragmentTextInput extends Fad7 {
    private static final String CLASSNAME = FragmentTextInput.class.getName();

    ////////////////////////////////////////////////////////////////
    // PUBLIC IDENTIFIERS //////////////////////////////////////////

    /**
     * The id of the text you've entered.
     *
     * @see #getCharSequenceValue(int)
     */
    public static final int ID_VALUE_TEXT = 0;

    ////////////////////////////////////////////////////////////////
    // PUBLIC EXTRAS ///////////////////////////////////////////////

    /**
     * The input's initial text.
     */
    public static final String EXTRA_INITIAL_TEXT = CLASSNAME + ".INITIAL_TEXT";

    /**
     * The hint of the input field.
     */
    public static final String EXTRA_HINT = CLASSNAME + ".HINT";

    ////////////////////////////////////////////////////////////////
    // VIEWS ///////////////////////////////////////////////////////

    /**
     * The edittext to enter your text. Initialized in {@link #onCreateDialog(Bundle)}.
     */
    private EditText mEditInput;

    /**
     * The {@link TextInputLayout} for the {@link #mEditInput}. Initialized in {@link #onCreateDialog(Bundle)}.
     */
    private TextInputLayout mTextInputLayout;

    /**
     * This {@link android.widget.TextView.OnEditorActionListener} is for
     * {@link #mEditInput}. When user presses the soft keyboard "Done" key or Enter, this listener will
     * act like a user touches the "Positive" button.
     */
    private final TextView.OnEditorActionListener mEditInputOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL covers the hardware Enter key; both it and Done click the positive button
            // so the dialog's normal OK path runs.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                final Button button = getButton(DialogInterface.BUTTON_POSITIVE);
                // The button can be null while the dialog is not yet shown, so the key is still
                // consumed but nothing happens.
                if (button != null) {
                    button.performClick();
                }
                return true;
            }
            return false;
        }
    };

    ////////////////////////////////////////////////////////////////
    // PUBLIC METHODS //////////////////////////////////////////////

    /**
     * Creates a new instance of this class.
     *
     * @param messengerProvider see {@link MessengerProvider}.
     * @param initialText       see {@link #setInitialText(CharSequence)}.
     * @return the new instance of this class.
     */
    public static final FragmentTextInput newInstance(MessengerProvider<? extends Fad7> messengerProvider,
                                                      CharSequence initialText) {
        // Messenger providers and arguments must be set before showing, which is why this factory
        // is required.
        final FragmentTextInput result = new FragmentTextInput();
        result.addMessengerProviders(messengerProvider);
        result.setInitialText(initialText);
        return result;
    }

    ////////////////////////////////////////////////////////////////
    // CONSTRUCTORS ////////////////////////////////////////////////

    /**
     * Default constructor.
     * <p/>
     * Note: If you want to create a new instance, you <b>must</b> call
     * {@link #newInstance(MessengerProvider, CharSequence)}.
     */
    public FragmentTextInput() {
        super();

        // The buttons are set in the constructor so that every instance, including one recreated
        // by the system, has OK and Cancel.
        setPositiveButton(android.R.string.ok);
        setNegativeButton(android.R.string.cancel);
    }

    ////////////////////////////////////////////////////////////////
    // GETTERS & SETTERS ///////////////////////////////////////////

    /**
     * Sets the initial text for the input field. It's safe to call this method before displaying the dialog.
     *
     * @param initialText the value you want.
     * @return this instance (for cascade pattern).
     * @see #EXTRA_INITIAL_TEXT
     */
    @NonNull
    public FragmentTextInput setInitialText(CharSequence initialText) {
        getArguments().putCharSequence(EXTRA_INITIAL_TEXT, initialText);
        return this;
    }

    /**
     * Sets the hint of the field.
     *
     * @param value the value you want.
     * @return this instance (for cascade pattern).
     * @see #setHint(int)
     * @see #EXTRA_HINT
     */
    @NonNull
    public FragmentTextInput setHint(CharSequence value) {
        getArguments().putCharSequence(EXTRA_HINT, value);
        return this;
    }

    /**
     * Sets the hint of the field.
     *
     * @param res the resource id of the string.
     * @return this instance (for cascade pattern).
     * @see #setHint(CharSequence)
     * @see #EXTRA_HINT
     */
    @NonNull
    public FragmentTextInput setHint(int res) {
        // Shares the key with the text variant; the last setter called wins, and updateHint tells
        // the two apart by type.
        getArguments().putInt(EXTRA_HINT, res);
        return this;
    }

    ////////////////////////////////////////////////////////////////
    // INTERNAL METHODS ////////////////////////////////////////////

    /**
     * Updates the {@link #mEditInput}'s hint with the value in {@link #EXTRA_HINT}.
     *
     * @return this instance (for cascade pattern).
     */
    @NonNull
    protected FragmentTextInput updateHint() {
        // Returns early before the views exist; onCreateDialog calls this again once they do.
        if (mTextInputLayout == null && mEditInput == null) {
            return this;
        }
        final Object hint = getArguments().get(EXTRA_HINT);
        if (mTextInputLayout != null) {
            // Integer hints are taken as string resource ids. Any other value, including null, is
            // cast to CharSequence, and null clears the hint.
            if (hint instanceof Integer) {
                mTextInputLayout.setHint(getString((Integer) hint));
            } else {
                mTextInputLayout.setHint((CharSequence) hint);
            }
        }
        if (mEditInput != null) {
            if (hint instanceof Integer) {
                mEditInput.setHint((Integer) hint);
            } else {
                mEditInput.setHint((CharSequence) hint);
            }
        }
        return this;
    }

    ////////////////////////////////////////////////////////////////
    // OVERRIDDEN METHODS //////////////////////////////////////////

    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dlg = super.onCreateDialog(savedInstanceState);

        final View v = dlg.getLayoutInflater().inflate(R.layout.nw_commons__fragment_text_input, null, false);
        dlg.setView(v);

        mTextInputLayout = v.findViewById(R.id.nw_commons__text_input_layout);

        mEditInput = v.findViewById(R.id.nw_commons__edit);
        mEditInput.setText(getArguments().getCharSequence(EXTRA_INITIAL_TEXT));
        // The initial text is preselected so typing replaces it.
        mEditInput.selectAll();
        mEditInput.setOnEditorActionListener(mEditInputOnEditorActionListener);
        updateHint();

        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted so focus and the soft keyboard are requested after the dialog window is laid out;
        // it only shows if focus was taken.
        mEditInput.post(new Runnable() {
            @Override
            public void run() {
                if (mEditInput.requestFocus()) {
                    Views.showSoftInputFromView(getActivity(), mEditInput);
                }
            }
        });
    }

    @Override
    public CharSequence getCharSequenceValue(int id) {
        switch (id) {
            case ID_VALUE_TEXT:
                // Returns null before the view exists.
                CharSequence result = (mEditInput != null ? mEditInput.getText() : null);

                if (result != null) {
                    // The value is trimmed, and blank or empty input gives null, so callers only
                    // need a null check.
                    result = result.toString().trim();
                }

                if (TextUtils.isEmpty(result)) {
                    result = null;
                }

                return result;

            default:
                return super.getCharSequenceValue(id);
        }
    }
}
