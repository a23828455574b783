/*
 * Runs status checks and unlocks for the view on AsyncTask background threads and turns each
 * outcome into MainView calls on the UI thread. checkSsuStatus asks the SSU service for a status;
 * a 0 saves "SSU" and shows the eligible screen, and a 1 shows the already-unlocked screen.
 * startUnlock reads the saved status and runs either SsuUnlockTask or RsuUnlockTask; the RSU task
 * passes the device and subscriber IDs to RsuProtocolHandler. startServerUnlock is a separate
 * Retrofit request whose status string goes through handleServerResult.
 */
package com.att.deviceunlock.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.att.deviceunlock.base.BasePresenter;
import com.att.deviceunlock.pojo.MockUnlockStatus;
import com.att.deviceunlock.service.MockableService;
import com.att.deviceunlock.unlock.RsuProtocolHandler;
import com.att.deviceunlock.unlock.exception.HttpCommunicationException;
import com.att.deviceunlock.unlock.exception.MalformedResponseException;
import com.att.deviceunlock.unlock.SimLockException;
import com.att.deviceunlock.unlock.http.CertificateWrapper;
import com.att.deviceunlock.utils.Constants;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UnlockPresenter extends BasePresenter implements MainContract.MainPresenter {

    public static final String TAG = "DeviceUnlock";
    MainContract.MainView view;
    com.samsung.ssu.service.b_2 ssuService;
    /**
     * These strings are returned in place of a real ID; RsuUnlockTask compares against the first
     * and third to skip the unlock call and then reports the string itself as its message.
     */
    private String permissionDeniedMessage = "ReadPhoneStatePermissionNotGranted";
    private String successMessage = "UnlockSuccess";
    private String unknownImeiMessage = "UnknownImei";

    public UnlockPresenter(MainContract.MainView view) {
        this.view = view;
        setView(view);
    }

    @Override
    public void startServerUnlock(){
        // The loader is shown and old errors are cleared before the request; both callbacks hide
        // the loader again.
        view.showLoadingIndicator("");
        view.clearError();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.UNLOCK_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MockableService unlockApi = retrofit.create(MockableService.class);

        Call<MockUnlockStatus> call = unlockApi.unlock();
        call.enqueue(new Callback<MockUnlockStatus>() {

            @Override
            public void onResponse(Call<MockUnlockStatus> call, Response<MockUnlockStatus> response) {
                MockUnlockStatus unlockResponse = response.body();
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                // Retrofit gives a null body for an unsuccessful HTTP status, and that case is
                // mapped to "error" so handleServerResult shows a generic error.
                handleServerResult(unlockResponse != null ? unlockResponse.getStatus() : "error");
                view.hideLoadingIndicator();
            }

            @Override
            public void onFailure(Call<MockUnlockStatus> call, Throwable throwable) {
                // onFailure means no response arrived at all, which is reported as a connection
                // error.
                view.showConnectionError();
                view.hideLoadingIndicator();
            }
        });
    }

    @Override
    public void checkSsuStatus() {
        new SsuStatusTask().execute();
    }

    @Override
    public void startUnlock() {
        // Any saved value other than exactly "SSU", including the empty default, takes the RSU
        // path.
        if (view.getSavedUnlockStatus().equals("SSU")) {
            SsuUnlockTask ssuUnlockTask = new SsuUnlockTask();
            ssuUnlockTask.execute();

        } else {
            RsuUnlockTask rsuUnlockTask = new RsuUnlockTask();
            rsuUnlockTask.execute();
        }
    }

    @Override
    public void setSsuService(com.samsung.ssu.service.b_2 ssuService) {
        this.ssuService = ssuService;
    }

    private String getDeviceIdOrDefault(Context context) {
        String imei;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Below Android 10 the permission is checked first and a denial yields the permission
            // sentinel; from Android 10 on, getDeviceId is called directly and any exception it
            // throws falls into the catch.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                int readStateResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

                if (readStateResult != PackageManager.PERMISSION_GRANTED) {
                    imei = permissionDeniedMessage;
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            } else {
                imei = telephonyManager.getDeviceId();
            }

        } catch (Exception e) {
            imei = unknownImeiMessage;
        }

        // A null device ID becomes unknownImeiMessage, so the caller always gets a non-null
        // string.
        return imei != null ? imei : unknownImeiMessage;
    }

    private String getSubscriberIdOrDefault(Context context) {
        String imsi;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                int readStateResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

                if (readStateResult != PackageManager.PERMISSION_GRANTED) {
                    imsi = permissionDeniedMessage;
                } else {
                    imsi = telephonyManager.getSubscriberId();
                }
            } else {
                imsi = telephonyManager.getSubscriberId();
            }

        } catch (Exception e) {
            // This uses the same unknown sentinel as the device ID, but a null subscriber ID is
            // returned as is.
            imsi = unknownImeiMessage;
        }

        return imsi;
    }

    private void handleSsuResult(int ssuStatus) {
        // 0 saves "SSU" and shows the eligible screen, and 1 shows already-unlocked; any other
        // value, including the -1 from a failed query, changes nothing on screen.
        if (ssuStatus == 0) {
            view.saveUnlockStatus("SSU");
            view.showUnlockEligibleFragment();
        }

        if (ssuStatus == 1) {
            view.showAlreadyUnlockedFragment();
        }
    }

    public void handleServerResult(String serverResult) {
        // Matching is exact and case-sensitive; an unrecognised status falls to default and leaves
        // the screen as it is.
        switch (serverResult) {
            case "success":
                view.onUnlockSucceeded();
                break;
            case "fail":
                view.showUnlockIneligibleFragment();
                break;
            case "error":
                view.showErrorMessage("Error");
                break;
            default:
                break;
        }
    }

    public class RsuUnlockTask extends AsyncTask<String, String, String> {

        /**
         * Set only when a SimLockException is caught; 0 means the failure carried no code.
         */
        int errorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, and onPostExecute hides
            // this indicator again.
            view.showLoadingIndicator("Checking lock status, please wait");
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on the worker thread; the view's context is used only to reach the telephony
            // service.
            String imeiOrError = getDeviceIdOrDefault(view.getContext());
            String imsi = getSubscriberIdOrDefault(view.getContext());

            ArrayList<CertificateWrapper> certificateWrapperArrayList = new ArrayList<>();
            String message = imeiOrError;

            try {
                // When the device ID is a sentinel no unlock is attempted and message keeps that
                // sentinel, so onPostExecute reports, for example, "UnknownImei" as an error.
                if (!imeiOrError.equals(permissionDeniedMessage) && !imeiOrError.equals(unknownImeiMessage)) {
                    RsuProtocolHandler rsuProtocolHandler = new RsuProtocolHandler(Constants.UNLOCK_URL, certificateWrapperArrayList);
                    rsuProtocolHandler.performUnlock(imeiOrError, imsi);
                    // Success is recorded only when performUnlock returns without throwing.
                    message = successMessage;
                }
            } catch (KeyManagementException | CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | SimLockException | MalformedResponseException | HttpCommunicationException e) {
                if (e instanceof SimLockException) {
                    errorCode = ((SimLockException) e).getCode();
                }

                e.printStackTrace();
                // Falls back to toString when the exception has no message, so message is never
                // null.
                message = e.getMessage() != null ? e.getMessage() : e.toString();
            }

            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            view.hideLoadingIndicator();
            // A boolean resource chooses between two ways of reporting failures.
            boolean rsuAlwaysShowErrors = view.getContext().getResources().getBoolean(Constants.SHOW_RSU_ERROR_MESSAGE);
            if (rsuAlwaysShowErrors) {
                // In this mode any non-success message is shown raw through showError and no
                // fragment is changed.
                if (!message.equals(successMessage)) {
                    view.showError(message);
                    return;
                }
            } else {
                if (!message.equals(successMessage)) {
                    // Example: a SimLockException with code 7 and message "X" shows the ineligible
                    // screen plus "7: X"; code 255 shows the ineligible screen alone; a failure
                    // with no code shows only its message and keeps the current fragment.
                    if (errorCode != 0) {
                        view.showUnlockIneligibleFragment();

                        if (errorCode == 255) {
                            return;
                        }

                        view.showErrorMessage(errorCode + ": " + message);
                        return;
                    }

                    view.showErrorMessage(message);
                    return;
                }
            }
            // Reached only when message equals successMessage, in either reporting mode.
            view.onUnlockSucceeded();
        }
    }

    public class SsuStatusTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays -1 when any step throws, including when ssuService was never set, and
            // handleSsuResult ignores -1.
            int response = -1;
            Log.d(TAG, "[SSU LOG] doInBackground:");
            try {
                ssuService.f();
                // f is called first and e last, and the value n returns becomes the status handed
                // to handleSsuResult.
                response = ssuService.n();
                ssuService.e();
            } catch (Exception error) {
                Log.d(TAG, "[SSU LOG] Error: " + error.getMessage());
                error.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            Log.d("SsuStatus", "[SSU LOG] SSU Status: " + response);

            handleSsuResult(response);

        }
    }

    public class SsuUnlockTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view.showLoadingIndicator("Checking lock status, please wait");
        }

        @Override
        protected Integer doInBackground(String... strings) {
            ssuService.f();
            return ssuService.unlock();
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            view.hideLoadingIndicator();
            Log.d("SsuUnlock", "onPostExecute: response => " + response);
            // 1 is success and 255 is ineligible, and both clear any old error first; 2 to 5 show
            // the code with a label; any other value only hides the loader.
            switch (response) {
                case 1:
                    view.clearError();
                    view.onUnlockSucceeded();
                    break;
                case 255:
                    view.clearError();
                    view.showUnlockIneligibleFragment();
                    break;
                case 3:
                    view.showErrorMessage(response + ": ERROR_CODE_CREATE_MESSAGE");
                    break;
                case 4:
                    view.showErrorMessage(response + ": ERROR_CODE_SERVER_COMMUNICATION");
                    break;
                case 5:
                    view.showErrorMessage(response + ": ERROR_CODE_SERVER_RESPONSE_INTERNALS");
                    break;
                case 2:
                    view.showErrorMessage(response + ": ERROR_CODE_INVALID_OPERATION");
                    break;
                default:
                    break;
            }
        }
    }

}
