/*
 * Second page of the PIN setup pager, where the user re-enters the PIN chosen on the first page.
 * The PIN stored through MyWalletFragment.DialogFragmentWindow is read on each confirm. When the
 * entry passes all checks, that window is asked to send the PIN update request; Back returns the
 * pager to page 0.
 */
package com.ixbevan.ivovi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class SetupPINConfirmFragment extends Fragment {

    private Button mConfirm, mBack;
    private String pinNo, previousPinNo;
    private EditText mPinNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_pin_confirm_popup, container, false);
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
                    MyWalletFragment.DialogFragmentWindow.callReqUpdatePin();
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWalletFragment.DialogFragmentWindow.setCurrentItem(0);
            }
        });
    }

    /**
     * Runs three checks in order, each only if the previous one passed, so at most one error
     * shows: blank, length other than 6, then mismatch. The match is case-insensitive; for
     * example, "123456" against "123457" gets the mismatch error.
     */
    private boolean checkInput() {
        boolean check = true;
        pinNo = mPinNo.getText().toString();
        // Read on each confirm, so it always holds the latest value saved by the create page.
        previousPinNo = MyWalletFragment.DialogFragmentWindow.getPinNo();
        if (pinNo.length() == 0) {
            check = false;
            mPinNo.setError(getString(R.string.err_blank_pin));
        }

        if (check && pinNo.length() != 6) {
            check = false;
            mPinNo.setError(getString(R.string.err_wrong_pin_length));
        }

        if (check && !pinNo.equalsIgnoreCase(previousPinNo)) {
            check = false;
            mPinNo.setError(getString(R.string.err_pin_not_match));
        }

        return check;
    }
}
