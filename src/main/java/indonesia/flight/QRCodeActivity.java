/*
 * Shows activity_qrcode_page and creates a QRCodePromoFragment for its main_frame_layout
 * container, passing the fragment and the container id to the transaction's replace and then
 * calling commit.

 */
package indonesia.flight;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import indonesia.flight.util.DebugLog;

public class QRCodeActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_page);
        DebugLog.logInfo("zz", "masuk qrcode activity");
        frameLayout = (FrameLayout) findViewById(R.id.main_frame_layout);
        QRCodePromoFragment qrCodeFragment = new QRCodePromoFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_layout, qrCodeFragment);
        fragmentTransaction.commit();
    }

    /**
     * Only delegates to super; the system calls this overload instead of the one-argument version
     * only for activities declared to persist across reboots.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    FragmentTransaction fragmentTransaction;
    FrameLayout frameLayout;
}
