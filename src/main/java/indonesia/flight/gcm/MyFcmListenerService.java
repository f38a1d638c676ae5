/*
 * Turns incoming Firebase data messages into system notifications, unless the
 * "ActivePushNotification" preference is off. onMessageReceived reads title, type, message and
 * enmessage from the data map and branches on type to one show method. Each show method picks the
 * English or the other text by device language, wraps a target Intent in a PendingIntent, and
 * posts through a builder made by buildNotificationWithImage. Images are fetched synchronously
 * with Picasso and can be attached to a share action, for which saveBitmapToUri writes the picture
 * to storage. Message, article and promo notifications share ID 997, so each replaces the last;
 * links use 996 and updates use 1.
 */
package indonesia.flight.gcm;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import indonesia.flight.ArticleDetailActivity;
import indonesia.flight.PromoActivity;
import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * FirebaseMessagingService calls this on a background thread, so the blocking image downloads
     * in the show methods are allowed here. Fields that are absent or empty fall back to defaults:
     * title becomes "Travel App" and the other fields become "". A type that is empty or not one
     * of the five handled values shows nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String,String> message = remoteMessage.getData();
        // Reads the default SharedPreferences. A missing key counts as enabled, so notifications
        // show until the user explicitly turns them off.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ActivePushNotification",true)){
            AnalyticsApplication analyticsApplication = (AnalyticsApplication) getApplication();
            Map<String, String> mapParams = new HashMap<String, String>();

            String title = "Travel App";
            // Example: {"title":""} keeps "Travel App", because an empty value is treated the same
            // as a missing one.
            if (message.containsKey("title")&&!message.get("title").isEmpty()){
                title = message.get("title");
            }

            String type = "";
            if (message.containsKey("type")&&!message.get("type").isEmpty()){
                type = message.get("type");
            }

            String messageString = "";
            if (message.containsKey("message")&&!message.get("message").isEmpty()){
                messageString = message.get("message");
            }

            String enmessage = "";
            if (message.containsKey("enmessage")&&!message.get("enmessage").isEmpty()){
                enmessage = message.get("enmessage");
            }

            if (type.equals("send_message")){
                mapParams.put(AppConstants.PushType.pushType, "appmessage");
                String imageUrl = "";
                if (message.containsKey("image_url")){
                    imageUrl = message.get("image_url");
                }

                if (messageString!= null && enmessage!= null) {
                    // Only one of the two texts is needed to pass this check.
                    // showMessageNotification then requires both, so a payload carrying only
                    // "message" passes here but still shows nothing.
                    if (!messageString.equals("") || !enmessage.equals("")) {
                        showMessageNotification(getApplicationContext(), messageString, enmessage, imageUrl, title);
                    }
                }
            }else if (type.equals("send_appupdate")){
                mapParams.put(AppConstants.PushType.pushType, "appupdate");
                try {
                    String versionCode = message.get("version_code");

                    if (versionCode != null && !versionCode.equals("") ) {
                        // Integer.valueOf throws NumberFormatException on a non-numeric
                        // version_code. The catch below swallows it and no notification is shown.
                        Integer versionCodeTarget = Integer.valueOf(versionCode);

                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        Integer versionCodeCurrent = pInfo.versionCode;

                        // Example: version_code "42" with installed versionCode 40 shows the
                        // update prompt. A target of 40 or lower shows nothing.
                        if (versionCodeTarget > versionCodeCurrent) {

                            String versionName = message.get("version_name");

                            showAppUpdateNotification(getApplicationContext(), messageString, enmessage, title);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (type.equals("send_applink")){
                mapParams.put(AppConstants.PushType.pushType, "applink");
                // linkurl has no default, unlike the text fields. A missing key leaves it null,
                // and the null check below then skips the notification.
                String linkUrl = message.get("linkurl");
                if (messageString!= null && enmessage!= null && linkUrl!=null) {
                    if (!messageString.equals("") || !enmessage.equals("") || !linkUrl.equals("")) {
                        showAppLinkNotification(getApplicationContext(), messageString, enmessage, linkUrl, title);
                    }
                }
            }else if (type.equals("send_article")){
                mapParams.put(AppConstants.PushType.pushType, "apparticle");
                // A missing image_url gives a text-only notification, as an empty one does.
                String imageUrl = message.get("image_url");

                String uri = message.get("uri");
                if (messageString!= null && enmessage!= null) {
                    if (!messageString.equals("") || !enmessage.equals("")) {
                        showArticleNotification(getApplicationContext(), messageString, enmessage, imageUrl, uri, title);
                    }
                }
            }else if (type.equals("send_promo_page")){
                // Promo pushes are tagged with the same push type value as articles.
                mapParams.put(AppConstants.PushType.pushType, "apparticle");
                // As with articles, a missing image_url gives a text-only notification.
                String imageUrl = message.get("image_url");
                String uri = message.get("uri");
                if (messageString!= null && enmessage!= null) {
                    if (!messageString.equals("") || !enmessage.equals("")) {
                        showPromoNotification(getApplicationContext(), messageString, enmessage, imageUrl, uri, title);
                    }
                }
            }
        }

    }

    /**
     * Text-only variant. Passing a null bitmap makes buildNotificationWithImage skip the
     * big-picture style.
     */
    private NotificationCompat.Builder buildNotification(int smallIcon, String contentTitle,String contentText, PendingIntent pendingContentIntent, int priority){
        return buildNotificationWithImage(smallIcon,contentTitle,contentText,pendingContentIntent,null,priority);
    }

    /**
     * Membuat builder notifikasi dengan image
     * @param bitmap Image dari url, boleh null
     */
    private NotificationCompat.Builder buildNotificationWithImage(int smallIcon, String contentTitle,String contentText, PendingIntent pendingContentIntent, Bitmap bitmap, int priority){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);

        // setDefaults(-1) is DEFAULT_ALL, so sound, vibration and lights follow the system
        // defaults. Auto-cancel removes the notification once it is tapped. Callers pass priority
        // 1 (PRIORITY_HIGH) or 2 (PRIORITY_MAX).
        mBuilder.setAutoCancel(true)
                .setDefaults(-1)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(pendingContentIntent)
                .setSmallIcon(smallIcon)
                .setPriority(priority);


        if (bitmap!=null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            mBuilder.setStyle(bigPictureStyle);
        }

        // The accent colour is applied only on API 21 and above.
        if ( android.os.Build.VERSION.SDK_INT >= 21) mBuilder.setColor(ContextCompat.getColor(getApplicationContext(),R.color.primary));

        return mBuilder;
    }

    /**
     * Opens TiketTabActivity with image_url, title and the chosen text as extras. If the URL is
     * empty, the image load throws, or the load returns null, it posts a big-text notification. If
     * the image loads, it posts the picture as a big picture and attaches it to the share action.
     * Every branch adds Share and Open actions.
     */
    private void showMessageNotification(Context context,String message, String enMessage,String imageurl, String contentTitle){
        if (!message.equals("")&&!enMessage.equals("")) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, TiketTabActivity.class);
            intent.putExtra("image_url",imageurl);
            intent.putExtra("title",contentTitle);
            String contentText;
            // Only the language code is compared. Any English locale, such as en_US or en_GB,
            // takes enMessage; every other language takes message.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                intent.putExtra("message", enMessage);
                contentText = enMessage;
            } else {
                intent.putExtra("message", message);
                contentText = message;
            }

            // CLEAR_TOP with SINGLE_TOP reuses an existing TiketTabActivity on top of the task and
            // delivers the new intent to it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // add activity stack
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(intent);

            // Uses request code 0 with FLAG_UPDATE_CURRENT. A later notification that also targets
            // TiketTabActivity replaces the extras of this pending intent, just as the
            // notification itself is replaced under ID 997.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            // A missing image_url was already turned into "" by the caller, so this equals call
            // always has a non-null receiver.
            if (imageurl.equals("")){
                NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(contentText)
                        .build());
            }else {
                try {
                    // Picasso get() downloads and decodes on the calling thread. The notification
                    // therefore appears only after the image arrives or fails. Any exception drops
                    // to the text-only path in the catch.
                    Bitmap bitmap = Picasso.with(context)
                            .load(imageurl)
                            .get();
                    DebugLog.logInfo("zz",Picasso.with(context).getSnapshot().toString());
                    if (bitmap!= null) {
                        NotificationCompat.Builder mBuilder = buildNotificationWithImage(R.drawable.notif_icon, contentTitle,contentText, pendingIntent, bitmap,1);
                        mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntentWithImage(contentTitle,contentText ,bitmap));
                        mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                        // The big-picture style is applied again here, this time with summary
                        // text, so the expanded view shows the message under the picture.
                        mNotificationManager.notify(997, new NotificationCompat.BigPictureStyle(mBuilder)
                                .bigPicture(bitmap)
                                .setSummaryText(contentText)
                                .build());
                        DebugLog.logInfo("zz","selesai show notif");
                    }else {
                        NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                        mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                        mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                        mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                                .bigText(contentText)
                                .build());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Posts the same text-only notification as the empty-URL branch, so a broken
                    // image URL still delivers the message.
                    NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                    mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                    mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                    mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                            .bigText(contentText)
                            .build());
                }
            }

        }
    }

    /**
     * Returns a shareable Uri for the bitmap, or null on any exception. With storage permission
     * (always granted before M), the image is inserted into the MediaStore gallery and the
     * returned content URI string is parsed. Without it, the bitmap is JPEG-encoded into a file
     * named by the current millis under the app's own external DCIM directory. That file is then
     * exposed through the "indonesia.flight.fileprovider" authority.
     */
    private Uri saveBitmapToUri(Context context,Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = "";
        try {
            if (hasStoragePermission()) {
                // The gallery entry's title is the current time in millis, and its description is
                // null.
                path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "" + System.currentTimeMillis(), null);
            }else{
                 path = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" +System.currentTimeMillis()+ ".png";
                File mypath=new File(path);
                OutputStream fOut = new BufferedOutputStream(new FileOutputStream(mypath));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
                path = FileProvider.getUriForFile(context, "indonesia.flight.fileprovider", mypath).toString();
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        DebugLog.logInfo("zz","Image store in : " + path);
        // If storage fails (or insertImage gives null), null is returned and the share is text only.
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Runtime permission checks exist only from API 23 (M). Older versions report true and take
     * the MediaStore path.
     */
    public boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a chooser PendingIntent for ACTION_SEND whose text is notification_share_detail
     * formatted with the title and body. A null bitmap, or a failed save, gives a text/plain
     * share. Otherwise the image Uri goes into EXTRA_STREAM with a read grant, so the receiving
     * app can open a FileProvider Uri.
     */
    private PendingIntent createShareIntentWithImage(String contentTitle , String messagebody , Bitmap bitmap){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,getString(R.string.notification_share_detail,contentTitle,messagebody));

        Uri imageUri = bitmap == null ? null : saveBitmapToUri(getApplicationContext(),bitmap);
        if (imageUri == null ){
            share.setType("text/plain");
        }else{
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("*/*");
        }
        // Every share action built here uses request code 0 and a chooser intent of the same
        // shape. With FLAG_UPDATE_CURRENT, the newest notification's share content replaces the
        // extras held by older share actions.
        PendingIntent pendingShareIntent = PendingIntent.getActivity(getBaseContext(), 0,
                Intent.createChooser(share, "Share With"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingShareIntent;
    }

    private PendingIntent createShareIntent(String contentTitle , String messagebody ){
        return createShareIntentWithImage(contentTitle,messagebody,null);
    }

    private void showAppUpdateNotification(Context context, String messagebody, String messagebodyen, String contentTitle){
        if (!messagebody.isEmpty()&&!messagebodyen.isEmpty()) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=indonesia.flight"));
            String contentText;

            if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                contentText = messagebodyen;
            } else {
                contentText = messagebody;
            }

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(intent);
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,2);

            mNotificationManager.notify(1, new NotificationCompat.BigTextStyle(mBuilder)
                    .bigText(contentText)
                    .build());
        }
    }

    private void showAppLinkNotification(Context context, String messagebody, String messagebodyen, String linkUrl, String contentTitle){
        try {
            if (!messagebody.isEmpty() && !messagebodyen.isEmpty() && !linkUrl.isEmpty()) {
                DebugLog.logInfo("zz", context.getResources().getConfiguration().locale.getLanguage());
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(linkUrl));
                if (linkUrl.startsWith("http")||linkUrl.startsWith("https")) {
                    intent.setData(Uri.parse(linkUrl));
                }else {
                    intent.setData(Uri.parse("http://" + linkUrl));
                }

                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addNextIntent(intent);
                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                String contentText;
                if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                    contentText = linkUrl.toLowerCase() + "\n" + "\n" + messagebodyen;
                } else {
                    contentText = linkUrl.toLowerCase() + "\n" + "\n" + messagebody;
                }

                NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon, contentTitle, contentText, pendingIntent,1);
                // ID 996 keeps link notifications separate from message notifications, but each
                // new link notification replaces the previous one.
                mNotificationManager.notify(996, new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(contentText)
                        .build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showMessageNotification, but it opens ArticleDetailActivity with the uri as
     * "detail_article"; a null imageurl counts as no image.
     */
    private void showArticleNotification(Context context, String message, String enMessage,String imageurl, String uri, String contentTitle){
        if (!message.equals("")&&!enMessage.equals("")) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("detail_article",uri);
            String contentText;
            if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                intent.putExtra("message", enMessage);
                contentText = enMessage;
            } else {
                intent.putExtra("message", message);
                contentText = message;
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // add activity stack
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(intent);

            // This pending intent targets ArticleDetailActivity, so despite the shared request
            // code 0 it does not overwrite the TiketTabActivity or PromoActivity intents. The
            // notification itself still replaces any other posted under ID 997.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            if ("".equals(imageurl)){
                NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(contentText)
                        .build());
            }else {
                try {
                    // Blocking download, as in showMessageNotification. A failure or exception
                    // falls back to the text-only notification with Share and Open actions.
                    Bitmap bitmap = Picasso.with(context)
                            .load(imageurl)
                            .get();
                    DebugLog.logInfo("zz",Picasso.with(context).getSnapshot().toString());
                    if (bitmap!= null) {
                        NotificationCompat.Builder mBuilder = buildNotificationWithImage(R.drawable.notif_icon, contentTitle,contentText, pendingIntent, bitmap,1);
                        mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntentWithImage(contentTitle,contentText ,bitmap));
                        mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                        mNotificationManager.notify(997, new NotificationCompat.BigPictureStyle(mBuilder)
                                .bigPicture(bitmap)
                                .setSummaryText(contentText)
                                .build());
                        DebugLog.logInfo("zz","selesai show notif");
                    }else {
                        NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                        mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                        mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                        mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                                .bigText(contentText)
                                .build());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                    mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                    mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                    mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                            .bigText(contentText)
                            .build());
                }
            }
        }
    }


    /**
     * Same flow as showArticleNotification, but it opens PromoActivity with the uri as
     * "promo_uri"; a null imageurl counts as no image.
     */
    private void showPromoNotification(Context context, String message, String enMessage,String imageurl, String uri, String contentTitle){
        if (!message.equals("")&&!enMessage.equals("")) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, PromoActivity.class);
            intent.putExtra("promo_uri",uri);
            String contentText;
            if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                intent.putExtra("message", enMessage);
                contentText = enMessage;
            } else {
                intent.putExtra("message", message);
                contentText = message;
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // add activity stack
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(intent);

            // Matches only other PromoActivity pending intents, so a newer promo replaces this
            // one's promo_uri and message extras.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            if ("".equals(imageurl)){
                NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(contentText)
                        .build());
            }else {
                try {
                    // Blocking download, with the same null and exception fallbacks as the article
                    // flow.
                    Bitmap bitmap = Picasso.with(context)
                            .load(imageurl)
                            .get();
                    DebugLog.logInfo("zz",Picasso.with(context).getSnapshot().toString());
                    if (bitmap!= null) {
                        NotificationCompat.Builder mBuilder = buildNotificationWithImage(R.drawable.notif_icon, contentTitle,contentText, pendingIntent, bitmap,1);
                        mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntentWithImage(contentTitle,contentText ,bitmap));
                        mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                        mNotificationManager.notify(997, new NotificationCompat.BigPictureStyle(mBuilder)
                                .bigPicture(bitmap)
                                .setSummaryText(contentText)
                                .build());
                        DebugLog.logInfo("zz","selesai show notif");
                    }else {
                        NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                        mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                        mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                        mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                                .bigText(contentText)
                                .build());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    NotificationCompat.Builder mBuilder = buildNotification(R.drawable.notif_icon,contentTitle,contentText,pendingIntent,1);
                    mBuilder.addAction(R.drawable.ic_share_notif, getString(R.string.notification_share), createShareIntent(contentTitle,contentText));
                    mBuilder.addAction(R.drawable.ic_open, getString(R.string.notification_open), pendingIntent);
                    mNotificationManager.notify(997, new NotificationCompat.BigTextStyle(mBuilder)
                            .bigText(contentText)
                            .build());
                }
            }
        }
    }


}
