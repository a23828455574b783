/*
 * Shows the screen used when the phone-state permission is missing. onCreateView inflates the
 * layout, announces the title, and draws the locked image on the status_error background. It also
 * makes the allowPermission text clickable. A click requests READ_PHONE_STATE through
 * ActivityCompat.requestPermissions, tagged with UnlockActivity.PERMISSION_REQUEST_CODE, so the
 * hosting activity's onRequestPermissionsResult receives the answer under that code.
 */
package com.att.deviceunlock.unlock;

import android.Manifest;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.deviceunlock.R;
import com.att.deviceunlock.base.BaseFragment;
import com.att.deviceunlock.main.UnlockActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PermissionRequiredFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PermissionRequiredFragment extends BaseFragment {

    public FrameLayout unlockImageStatusContainer;
    public ImageView unlockImageStatus;

    public static PermissionRequiredFragment newInstance() {
        PermissionRequiredFragment fragment = new PermissionRequiredFragment();
        return fragment;
    }
    /**
     * The framework recreates fragments through this no-argument constructor, for example after a
     * configuration change; newInstance uses it as well.
     */
    public PermissionRequiredFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_permission_required, container, false);

        fragmentTitle = fragmentView.findViewById(R.id.fragmentTitle);
        announceFragmentTitle();

        this.unlockImageStatusContainer = fragmentView.findViewById(R.id.imageStatusContainer);
        this.unlockImageStatusContainer.setBackgroundColor(getResources().getColor(R.color.status_error));
        this.unlockImageStatus = fragmentView.findViewById(R.id.imageStatus);
        this.unlockImageStatus.setImageDrawable(getResources().getDrawable(R.drawable.locked));
        this.unlockImageStatus.setColorFilter(getResources().getColor(R.color.colorAccent));

        TextView allowPermission = fragmentView.findViewById(R.id.allowPermission);
        allowPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the activity rather than this fragment routes the permission result to
                // the activity's callback, not to the fragment's.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        UnlockActivity.PERMISSION_REQUEST_CODE);
            }
        });

        return fragmentView;
    }

}
