/*
 * Shows the screen for a device that cannot be unlocked. onCreateView inflates the layout,
 * announces the title, and draws the locked image on the status_error background. It then wires
 * the support button to openSupportScreen on the hosting activity. The handler casts getActivity()
 * to UnlockActivity only when the button is tapped, so another host would fail at that moment
 * rather than at creation.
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

public class UnlockIneligibleFragment extends BaseFragment {

    public FrameLayout unlockImageStatusContainer;
    public ImageView unlockImageStatus;
    public Button supportButton;

    /**
     * No arguments are set on the fragment, so every instance shows the same fixed content.
     */
    public static UnlockIneligibleFragment newInstance() {
        UnlockIneligibleFragment unlockIneligibleFragment = new UnlockIneligibleFragment();
        return unlockIneligibleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_unlock_ineligible, container, false);

        fragmentTitle = fragmentView.findViewById(R.id.fragmentTitle);
        announceFragmentTitle();

        this.unlockImageStatusContainer = fragmentView.findViewById(R.id.imageStatusContainer);
        this.unlockImageStatusContainer.setBackgroundColor(getResources().getColor(R.color.status_error));
        this.unlockImageStatus = fragmentView.findViewById(R.id.imageStatus);
        this.unlockImageStatus.setImageDrawable(getResources().getDrawable(R.drawable.locked));
        this.unlockImageStatus.setColorFilter(getResources().getColor(R.color.colorAccent));

        this.supportButton = fragmentView.findViewById(R.id.supportButton);
        // The listener is attached each time the view is created, since a new view and button are
        // inflated on every call.
        this.supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UnlockActivity) getActivity()).openSupportScreen();
            }
        });

        return fragmentView;
    }
}
