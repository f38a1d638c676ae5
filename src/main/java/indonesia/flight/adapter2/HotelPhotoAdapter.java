/*
 * Binds a list of hotel photos to image rows. Each bind loads the image from its file name with
 * ".s" replaced by ".room". Tapping a row opens the image preview screen with the tapped position
 * and the full photo set given at construction.
 */
package indonesia.flight.adapter2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonPhotoHotelDetail;
import indonesia.flight.hotel.HotelImageListActivity;
import indonesia.flight.hotel.HotelImagePreviewActivity;
import indonesia.flight.util.AppUtils2;

import java.util.List;

public class HotelPhotoAdapter extends RecyclerView.Adapter<HotelPhotoAdapter.PhotoViewHolder> {
    /**
     * Rows come from this list, but taps pass allPhoto, so the position sent to the preview
     * indexes this list while the photos sent come from allPhoto.
     */
    List<gSonPhotoHotelDetail> photos;
    Context context;
    gSonHotelDetailModel.AllPhoto allPhoto;

    public HotelPhotoAdapter(Context context, List<gSonPhotoHotelDetail> photos, gSonHotelDetailModel.AllPhoto allPhoto){
        this.photos = photos;
        this.context = context;
        this.allPhoto = allPhoto;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hoteldetail_listdetail, parent, false);
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
        return photoViewHolder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder photoViewHolder, final int position) {
        final gSonPhotoHotelDetail photo = photos.get(position);

        // String.replace changes every ".s" in the name, not only a suffix.
        AppUtils2.loadImage(context, photo.file_name.replace(".s", ".room"), photoViewHolder.image);
        // The layout is made visible on every bind, so a recycled row is always shown.
        photoViewHolder.imageLayout.setVisibility(View.VISIBLE);
        photoViewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,HotelImagePreviewActivity.class);
                // position is the one captured when the row was bound.
                intent.putExtra(HotelImageListActivity.positionExtra,position);
                intent.putExtra(HotelImageListActivity.imageExtra,allPhoto);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // photos must not be null, since its size is read directly.
        return photos.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout imageLayout;
        TextView caption;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.layout_image);
            image = (ImageView) itemView.findViewById(R.id.iv_detail);
            caption = (TextView) itemView.findViewById(R.id.textViewImagedetail);
        }
    }
}
