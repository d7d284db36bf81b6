package com.dalvedor.fspackage.customui;

import android.app.Dialog;

public interface DialogButtonClicked {

    /**
     * buttonIndex is Constant.DIALOG_BUTTON_CANCEL for the negative button and
     * Constant.DIALOG_BUTTON_OK for the positive one, matching what showDialog passes.
     */
    void DialogButtonClicked(Dialog dialog, int buttonIndex);
}
