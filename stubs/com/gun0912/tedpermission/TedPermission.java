// Stand-in for TedPermission's TedPermission (library not served): checks permissions, asks for the missing ones through a headless fragment of the calling activity, and reports on the main looper.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private boolean gotoSettingButton;
    private String gotoSettingButtonText = "Settings";
    private String deniedCloseButtonText = "Close";
    private String deniedMessage;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setGotoSettingButton(boolean show) {
        this.gotoSettingButton = show;
        return this;
    }

    public TedPermission setGotoSettingButtonText(String text) {
        this.gotoSettingButtonText = text;
        return this;
    }

    public TedPermission setDeniedCloseButtonText(String text) {
        this.deniedCloseButtonText = text;
        return this;
    }

    public TedPermission setDeniedMessage(String message) {
        this.deniedMessage = message;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> denied = deniedOf(context, permissions);
        // Below Android 6.0 each permission is still checked, so one missing from the manifest is
        // reported denied, unlike TedPermission, which reports granted at once on those versions.
        if (!denied.isEmpty() && context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
            RequestFragment fragment = new RequestFragment();
            fragment.request = this;
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "ted_permission").commitAllowingStateLoss();
        } else {
            deliver(denied);
        }
    }

    static ArrayList<String> deniedOf(Context context, String[] permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    void deliver(final ArrayList<String> denied) {
        // With no listener the result is dropped without error, unlike TedPermission, whose
        // check() throws when no listener or no permissions are set.
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (denied.isEmpty()) listener.onPermissionGranted();
                else listener.onPermissionDenied(denied);
            }
        });
    }

    /** Asks for the missing permissions in the calling activity, then reports and removes itself. */
    public static class RequestFragment extends Fragment {
        TedPermission request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            ArrayList<String> denied = deniedOf(getActivity(), request.permissions);
            requestPermissions(denied.toArray(new String[denied.size()]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            final Activity activity = getActivity();
            TedPermission r = request;
            request = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (r == null || activity == null) return;
            ArrayList<String> denied = deniedOf(activity, r.permissions);
            r.deliver(denied);
            if (denied.isEmpty() || r.deniedMessage == null) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(r.deniedMessage)
                    .setNegativeButton(r.deniedCloseButtonText, null);
            if (r.gotoSettingButton) {
                builder.setPositiveButton(r.gotoSettingButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                });
            }
            builder.show();
        }
    }
}
