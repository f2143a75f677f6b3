/*
 * Template for dialog fragments: subclasses supply the layout id, fill the inflated view in
 * initView, and may override location to dock the dialog at the bottom. onCreateView inflates the
 * layout and passes it to initView before returning it. onCreateDialog registers the fragment as
 * the dialog's show listener. onStart resizes the window once the dialog exists.
 */
package cn.ralvino.taichi.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 对话框基类：加载 layoutId() 的布局，交给 initView，按 location() 摆放窗口
 */
public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    public enum DialogLocation {
        center, bottom
    }

    protected abstract void initView(View view);

    protected abstract int layoutId();

    /**
     * Centre is the default and leaves the window attributes as the platform set them.
     */
    protected DialogLocation location() {
        return DialogLocation.center;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        View view = inflater.inflate(layoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is shown as a plain embedded fragment, hence the
        // null checks.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null && location() == DialogLocation.bottom) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width plus bottom gravity gives a sheet along the screen's lower edge; the
            // height keeps its layout value.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    /**
     * Empty hook that subclasses can override to act once the dialog is on screen.
     */
    @Override
    public void onShow(DialogInterface dialog) {
    }
}
