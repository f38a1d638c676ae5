/*
 * Shows the outcome of a QR promo scan, using one of two layouts chosen from the arguments. A
 * successful redeem fills in the title, the picture and the merchant code. Any other result hides
 * the code and picture and shows a state title with the server's message. The two factory methods
 * write different argument keys, and bindResult tells them apart by whether "merchantCode" is
 * present. onCreateView looks up every view before calling bindResult, so binding can rely on them
 * being set.
 */
package indonesia.flight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Result of a QR promo: either the redeemed product with the code to show the merchant
 * (newInstance), or a promo state such as claimed or over with the server's message (setTitles).
 */
public class QRCodeRedeemFragment extends BaseFragment {

    private ImageView imageView;
    private TextView titleView;
    private TextView messageView;
    private TextView merchantCodeView;

    /**
     * A null merchantCode sends bindResult down the state branch, because that key alone decides
     * the layout.
     */
    public static QRCodeRedeemFragment newInstance(String productName, String productImage, String merchantCode) {
        QRCodeRedeemFragment fragment = new QRCodeRedeemFragment();
        Bundle b = new Bundle(3);
        b.putString("productName", productName);
        b.putString("productImage", productImage);
        b.putString("merchantCode", merchantCode);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The type is null when the redeem itself failed; the message comes from the server.
     */
    public static QRCodeRedeemFragment setTitles(String type, String message) {
        QRCodeRedeemFragment fragment = new QRCodeRedeemFragment();
        Bundle b = new Bundle(2);
        b.putString("type", type);
        b.putString("message", message);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qrcode_redeem, container, false);
        setupToolbarWithTitle(v, getString(R.string.page_scan_qr_detail));
        imageView = (ImageView) v.findViewById(R.id.imgView);
        titleView = (TextView) v.findViewById(R.id.textViewTitle);
        messageView = (TextView) v.findViewById(R.id.textViewDescription);
        merchantCodeView = (TextView) v.findViewById(R.id.textViewPromoCode);
        bindResult(getArguments());
        return v;
    }

    /**
     * A bundle from setTitles has no "merchantCode", so getString returns null here and the state
     * branch runs.
     */
    private void bindResult(Bundle args) {
        String merchantCode = args.getString("merchantCode");
        if (merchantCode != null) {
            titleView.setText(args.getString("productName"));
            messageView.setText(R.string.qrcode_redeem_show_code);
            merchantCodeView.setText(merchantCode);
            String image = args.getString("productImage");
            // A null or empty image leaves the layout's own image in the view.
            if (image != null && !image.isEmpty()) {
                Picasso.with(getContext()).load(image).placeholder(R.drawable.banner_bg).into(imageView);
            }
            return;
        }

        String type = args.getString("type");
        // Any type other than the three names matched below, null included, keeps the failed
        // title. Matching ignores case, so "CLAIMED" still gives the claimed title.
        int title = R.string.qrcode_redeem_failed;
        if ("claimed".equalsIgnoreCase(type)) {
            title = R.string.qrcode_redeem_claimed;
        } else if ("over".equalsIgnoreCase(type)) {
            title = R.string.qrcode_redeem_over;
        } else if ("overfortoday".equalsIgnoreCase(type)) {
            title = R.string.qrcode_redeem_overfortoday;
        }
        titleView.setText(title);
        messageView.setText(args.getString("message"));
        // This branch has no code and no picture, so both views are removed from the layout.
        merchantCodeView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }
}
