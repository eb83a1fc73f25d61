/*
 * Shows a non-cancelable permission prompt with a title, a body and a confirm label. Its layout,
 * style and view IDs are all resolved by name through PermissionResHelper. newInstance puts the
 * three strings in the arguments bundle but keeps the callback only in a field, so after
 * recreation the texts come back and the callback does not. Tapping confirm calls forwardSetting,
 * tapping the close icon calls close, and both then dismiss the dialog; the back key is swallowed.
 */
package com.tds.common.permission;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.common.utils.NavigationBarUtil;

public class ForwardSettingDialog extends DialogFragment {

    public static final String TAG = ForwardSettingDialog.class.getSimpleName();

    private ForwardSettingCallback mCallback;

    /**
     * The strings go into the arguments, which the framework restores on recreation; the callback
     * is held only in memory.
     */
    public static ForwardSettingDialog newInstance(String title, String content, String confirm, ForwardSettingCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        ForwardSettingDialog dialog = new ForwardSettingDialog();
        dialog.setArguments(bundle);
        dialog.setForwardSettingCallback(callback);
        return dialog;
    }

    public void setForwardSettingCallback(ForwardSettingCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assert getActivity() != null;
        // The dialog theme is looked up by resource name rather than through an R constant.
        setStyle(STYLE_NORMAL, PermissionResHelper.getStyle(getActivity(), "tds_common_permission_dialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        assert getActivity() != null;
        return inflater.inflate(PermissionResHelper.getLayoutId(getActivity(),
                "tds_common_permission_forward_setting"), container, false);
    }

    @Override
    public void onStart() {
        // Neither a touch outside nor a cancel closes the dialog, so only the two buttons dismiss
        // it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so it neither cancels nor dismisses; all
                // other keys fall through to default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;//do nothing;
            }
        });
        // super.onStart shows the dialog window, so the window is made non-focusable before that
        // call and is made focusable again only after the navigation bar is hidden.
        NavigationBarUtil.focusNotAble(getDialog().getWindow());
        super.onStart();
        NavigationBarUtil.hideNavigationBar(getDialog().getWindow());
        NavigationBarUtil.clearFocusNotAble(getDialog().getWindow());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments or an attached activity the views cannot be filled, so the dialog
        // closes at once.
        if (bundle == null || getActivity() == null) {
            dismiss();
            return;
        }
        TextView tvTitle = view.findViewById(PermissionResHelper.getViewId(getActivity(), "tv_permission_title"));
        TextView tvContent = view.findViewById(PermissionResHelper.getViewId(getActivity(), "tv_permission_content"));
        TextView tvConfirm = view.findViewById(PermissionResHelper.getViewId(getActivity(), "tv_permission_setting"));
        tvTitle.setText(bundle.getString("title"));
        tvContent.setText(bundle.getString("content"));
        tvConfirm.setText(bundle.getString("confirm"));
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog restored after recreation has no callback: it only dismisses.
                if (mCallback != null) {
                    mCallback.forwardSetting();
                }
                // The callback runs before dismiss, while the dialog is still showing.
                dismiss();
            }
        });
        view.findViewById(PermissionResHelper.getViewId(getActivity(), "iv_permission_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close works the same way as confirm: the callback runs first if present, then
                // the dialog dismisses.
                if (mCallback != null) {
                    mCallback.close();
                }
                dismiss();
            }
        });
    }
}
