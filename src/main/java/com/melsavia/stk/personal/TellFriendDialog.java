/*
 * A bottom sheet with one button that shares promotional text, with the app's store address
 * appended, as a plain-text send intent. The intent is aimed at whichever of two packages
 * WhitelistChecker finds installed. The sheet dismisses itself after the click whether or not
 * sharing started.
 */
package com.melsavia.stk.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class TellFriendDialog extends BottomSheetDialogFragment {

    public static TellFriendDialog newInstance() {
        return new TellFriendDialog();
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tell_friend_text) + "\nhttps://play.google.com/store/apps/details?id=com.example.stickerpacks");
        String packageName;

        // whatsappPackage wins when both packages are present. With neither installed, a toast is
        // shown and no intent is launched.
        if (WhitelistChecker.isWhatsAppInstalled(getContext())) {
            packageName = WhitelistChecker.whatsappPackage;
        } else if (WhitelistChecker.isW4bInstalled(getContext())) {
            packageName = WhitelistChecker.w4bPackage;
        } else {
            ToastHelper.showToast(getContext(), getString(R.string.need_install_whatsapp), Toast.LENGTH_LONG);
            return;
        }

        intent.setPackage(packageName);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tell_friend, container, false);
        view.findViewById(R.id.tell_friend).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareApp();
                dismiss();
            }
        });
        return view;
    }
}
