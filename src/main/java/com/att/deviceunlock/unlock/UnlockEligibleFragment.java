/*
 * Shows the screen for a device that can be unlocked and hands its user actions to the host
 * through UnlockEligibleFragmentListener. onAttach stores the host context as the listener. The
 * click handlers built in onCreateView then call fragLaunchDeviceUnlockPolicyActivity for the
 * privacy policy text and fragStartUnlockProcess for the start button. The status image is drawn
 * locked, tinted colorPrimaryLight, on the status_default_1 background.
 */
package com.att.deviceunlock.unlock;

import android.content.Context;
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UnlockEligibleFragmentListener} interface
 * to handle interaction events.
 * Use the {@link UnlockEligibleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UnlockEligibleFragment extends BaseFragment {
    public FrameLayout unlockImageStatusContainer;
    public ImageView unlockImageStatus;
    public TextView devicePrivacyPolicy;
    public Button startUnlockButton;

    /**
     * onAttach assigns this before onCreateView runs, so the listener is in place before any click
     * handler here can fire.
     */
    private UnlockEligibleFragmentListener mCallback;

    public static UnlockEligibleFragment newInstance() {
        UnlockEligibleFragment fragment = new UnlockEligibleFragment();
        return fragment;
    }
    /**
     * The framework needs this no-argument constructor to recreate the fragment after it is
     * destroyed and restored.
     */
    public UnlockEligibleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time rather than later
            // on a button tap.
            mCallback = (UnlockEligibleFragmentListener) context;
        } catch (ClassCastException e) {
            // The rethrown message starts with the host's toString, so the error names the
            // offending activity.
            throw new ClassCastException(context.toString()
                    + " must implement UnlockEligibleFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_unlock_eligible, container, false);

        fragmentTitle = fragmentView.findViewById(R.id.fragmentTitle);
        announceFragmentTitle();

        this.unlockImageStatusContainer = fragmentView.findViewById(R.id.imageStatusContainer);
        this.unlockImageStatusContainer.setBackgroundColor(getResources().getColor(R.color.status_default_1));
        this.unlockImageStatus = fragmentView.findViewById(R.id.imageStatus);
        this.unlockImageStatus.setImageDrawable(getResources().getDrawable(R.drawable.locked));
        this.unlockImageStatus.setColorFilter(getResources().getColor(R.color.colorPrimaryLight));

        this.devicePrivacyPolicy = fragmentView.findViewById(R.id.devicePrivacyPolicy);
        this.devicePrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.fragLaunchDeviceUnlockPolicyActivity();
            }
        });
        this.startUnlockButton = fragmentView.findViewById(R.id.startUnlockButton);
        this.startUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.fragStartUnlockProcess();
            }
        });

        return fragmentView;
    }

    /**
     * Implemented by the hosting activity; the cast in onAttach requires all three methods to be
     * present on it.
     */
    public interface UnlockEligibleFragmentListener {
        void fragDisplayError(String message);
        void fragStartUnlockProcess();
        void fragLaunchDeviceUnlockPolicyActivity();
    }
}
