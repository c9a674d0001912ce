/*
 * setStyle in onCreate drops the title bar, and onStart reshapes the window every time the dialog
 * starts, because the window only exists once the dialog has been created.
 */
package com.caldalix.salesandmarket.ui.common.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出、横向铺满的对话框。窗口背景透明，底色由各对话框自己的布局提供。
 */
public class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets the style pick the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown as a plain fragment, and then there is no
        // window to shape.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The default background is an inset drawable; replacing it removes the side margins.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With the transparent background, MATCH_PARENT width spans the full screen, WRAP_CONTENT
        // height follows the layout, and BOTTOM gravity pins the dialog to the lower edge.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }
}
