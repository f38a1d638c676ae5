/*
 * Shows activity_qrcode_page and creates a ScanQrHomeFragment for its main_frame_layout container,
 * passing it with that id to the transaction's replace before calling commit.

 */
package indonesia.flight;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

public class QRCodeHomeActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_page);
        frameLayout=(FrameLayout)findViewById(R.id.main_frame_layout);
        ScanQrHomeFragment scanQRCodeHomeFragment=new ScanQrHomeFragment();
        fragmentTransaction= getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_layout, scanQRCodeHomeFragment);
        fragmentTransaction.commit();
    }



    FragmentTransaction fragmentTransaction;
    FrameLayout frameLayout;
}
