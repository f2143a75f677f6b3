/*
 * Bottom dialog offering gallery, camera or cancel, reporting the choice to a
 * PictureSelectListener. isCancel starts true and the gallery and camera clicks clear it before
 * dismissing, so onDismiss calls cancel only when the dialog closed any other way, such as the
 * cancel button.
 */
package cn.ralvino.taichi.view;

import android.content.DialogInterface;
import android.view.View;

import cn.ralvino.taichi.R;

public class PictureSelectDialog extends BaseDialogFragment {

    private PictureSelectListener listener;
    private boolean isCancel = true;

    /** Used when the system recreates the dialog; it then has no listener. */
    public PictureSelectDialog() {
    }

    public PictureSelectDialog(PictureSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.tvPicture).setOnClickListener(v -> {
            // Without a listener the click does nothing and the dialog stays open, as after system
            // recreation.
            if (listener != null) {
                listener.loadPicture();
                isCancel = false;
                dismiss();
            }
        });
        view.findViewById(R.id.tvCamera).setOnClickListener(v -> {
            if (listener != null) {
                listener.loadCamera();
                isCancel = false;
                dismiss();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int layoutId() {
        return R.layout.dlg_picture_select;
    }

    @Override
    protected DialogLocation location() {
        return DialogLocation.bottom;
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal path, so this flag is what tells a pick apart from a cancel.
        if (isCancel) {
            if (listener != null) {
                listener.cancel();
            }
        }
        super.onDismiss(dialog);
    }

    public interface PictureSelectListener {
        void loadPicture();

        void loadCamera();

        void cancel();
    }
}
