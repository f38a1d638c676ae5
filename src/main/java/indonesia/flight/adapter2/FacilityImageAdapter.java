/*
 * Shows drawable resource images in a RecyclerView, one per list entry. onCreateViewHolder
 * inflates an item layout into an ImageViewHolder, which finds its ImageView once, and
 * onBindViewHolder takes the id at that position and has Picasso load that resource into the
 * holder's ImageView.
 */
package indonesia.flight.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import indonesia.flight.R;

import java.util.ArrayList;

public class FacilityImageAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself is kept, so later changes to it show once the adapter is notified.
     */
    private ArrayList<Integer> imageIds;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindImage((ImageViewHolder) viewHolder, position);
    }

    public FacilityImageAdapter(Context context, ArrayList<Integer> ids) {
        this.imageIds = ids;
        this.context = context;
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so no parent layout params are applied to the item root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_hotel_facility, null);
        return new ImageViewHolder(view);
    }

    public void bindImage(final ImageViewHolder mHolder, final int position) {

        final Integer imageId = imageIds.get(position);

        // A null entry loads nothing and leaves the ImageView as it was.
        if (imageId != null)
            Picasso.with(context).load(imageId.intValue()).into(mHolder.image);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return imageIds != null ? imageIds.size() : 0;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{

        protected ImageView image;

        public ImageViewHolder(View view) {

            super(view);
            image = (ImageView) view.findViewById(R.id.itemImage);
        }
    }
}
