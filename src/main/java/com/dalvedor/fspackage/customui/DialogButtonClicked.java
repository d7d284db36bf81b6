package com.dalvedor.fspackage.customui;

import android.app.Dialog;

public interface DialogButtonClicked {

    /**
     * buttonIndex is 0 for the negative button and 1 for the positive one, matching what
     * showDialog passes.
     */
    void DialogButtonClicked(Dialog dialog, int buttonIndex);
}
