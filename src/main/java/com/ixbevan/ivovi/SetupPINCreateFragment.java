/*
 * First page of the PIN setup pager. A valid six-character entry is stored in
 * MyWalletFragment.DialogFragmentWindow, and the pager moves to page 1, where
 * SetupPINConfirmFragment compares the re-entry against it. Back closes the whole setup dialog.
 */
package com.ixbevan.ivovi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class SetupPINCreateFragment extends Fragment {

    private Button mConfirm, mBack;
    private String pinNo;
    private EditText mPinNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_pin_create_popup, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mConfirm = view.findViewById(R.id.mConfirm);
        mPinNo = view.findViewById(R.id.mPinNo);
        mBack = view.findViewById(R.id.mBack);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    // The PIN is stored before the page switch, so the confirm page reads the new
                    // value when it checks.
                    MyWalletFragment.DialogFragmentWindow.setPinNo(pinNo);
                    MyWalletFragment.DialogFragmentWindow.setCurrentItem(1);
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWalletFragment.DialogFragmentWindow.closeDialog();
            }
        });
    }

    /**
     * Stores the field text in pinNo even when it is invalid, but only a valid value is passed on.
     * An empty text gets the blank-PIN error and any other length than 6 gets the length error;
     * for example, "1234567" fails. Only the length is checked.
     */
    private boolean checkInput() {
        boolean check = true;
        pinNo = mPinNo.getText().toString();
        if (pinNo.length() == 0) {
            check = false;
            mPinNo.setError(getString(R.string.err_blank_pin));
        }

        if (check && pinNo.length() != 6) {
            check = false;
            mPinNo.setError(getString(R.string.err_wrong_pin_length));
        }

        return check;
    }
}
