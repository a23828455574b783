/*
 * Shows the screen for a device that is already unlocked. onCreateView inflates the layout,
 * announces the title, and draws the unlocked image on the status_default_2 background. It then
 * wires two buttons: one calls rebootDevice on the hosting UnlockActivity, the other closes the
 * app's activities through finishAffinity. When the boolean resource named by
 * Constants.IS_DEBUG_BUILD is true, it also shows a reset button. That button asks
 * DeviceUnlockManager to reset the modem and then calls onUnlockFailed on the activity. The debug
 * check casts getActivity() during view creation, so this fragment works only inside
 * UnlockActivity.
 */
package com.att.deviceunlock.unlock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.deviceunlock.R;
import com.att.deviceunlock.base.BaseFragment;
import com.att.deviceunlock.main.UnlockActivity;
import com.att.deviceunlock.utils.Constants;

public class AlreadyUnlockedFragment extends BaseFragment {
    public FrameLayout unlockImageStatusContainer;
    public ImageView unlockImageStatus;


    public Button restartNowButton;
    public Button restartLaterButton;

    public static AlreadyUnlockedFragment newInstance() {
        AlreadyUnlockedFragment alreadyUnlockedFragment = new AlreadyUnlockedFragment();

        return alreadyUnlockedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_already_unlocked, container, false);

        // Sets the inherited fragmentTitle field from this layout before announceFragmentTitle is
        // called.
        fragmentTitle = fragmentView.findViewById(R.id.fragmentTitle);
        announceFragmentTitle();


        this.unlockImageStatusContainer = fragmentView.findViewById(R.id.imageStatusContainer);
        this.unlockImageStatusContainer.setBackgroundColor(getResources().getColor(R.color.status_default_2));
        this.unlockImageStatus = fragmentView.findViewById(R.id.imageStatus);
        this.unlockImageStatus.setImageDrawable(getResources().getDrawable(R.drawable.unlocked));
        this.unlockImageStatus.setColorFilter(getResources().getColor(R.color.colorAccent));

        this.restartNowButton = fragmentView.findViewById(R.id.restartNowButton);
        this.restartNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UnlockActivity) getActivity()).rebootDevice();
            }
        });

        this.restartLaterButton = fragmentView.findViewById(R.id.restartLaterButton);
        this.restartLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity ends this activity together with the activities below it in the
                // current task that share its affinity, not only the current screen.
                getActivity().finishAffinity();
            }
        });

        //Hide button if Release build
        boolean isDebugBuild = ((UnlockActivity) getActivity()).getContext().getResources().getBoolean(Constants.IS_DEBUG_BUILD);
        // When the flag is false, the reset button keeps the visibility its layout gives it and
        // gets no click listener.
        if (isDebugBuild) {
            fragmentView.findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // onUnlockFailed runs only if resetModem returns without throwing; on a
                        // SimLockException the catch reports the error instead.
                        DeviceUnlockManager.getInstance().resetModem();
                        ((UnlockActivity) getActivity()).onUnlockFailed();
                    } catch (SimLockException e) {
                        // The message joins the code and text, e.g. code 5 with message "x" gives
                        // "SimLockException - Error Code: 5 - x".
                        e.printStackTrace();
                        ((UnlockActivity) getActivity()).setError("SimLockException - " + "Error Code: " + e.getCode() + " - " + e.getMessage());
                    }
                }
            });
            fragmentView.findViewById(R.id.reset_button).setVisibility(View.VISIBLE);
        }

        return fragmentView;
    }

}
