// Stand-in for UpdateAppUtils' update screen (the library is not served): a dialog with the update's
// title and content; without a cancel button when the update is forced.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class UpdateAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateAppUtils utils = UpdateAppUtils.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(utils.updateTitle)
                .setMessage(utils.updateContent)
                .setCancelable(false)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    utils.download(getApplicationContext());
                    finish();
                });
        if (!utils.updateConfig.isForce()) {
            builder.setNegativeButton(utils.uiConfig.getCancelBtnText(), (dialog, which) -> finish());
        }
        builder.show();
    }
}
