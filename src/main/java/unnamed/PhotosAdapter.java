/*
 * Binds each file path to an ImageView, decoding the file downsampled on every bind and falling
 * back to a placeholder when the file cannot be decoded.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

import java.util.List;

/** Thumbnails of a report's photos, read from their files. */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoHolder> {

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PhotoHolder(ImageView view) {
            super(view);
            image = view;
        }
    }

    private final List<String> paths;

    public PhotosAdapter(List<String> paths) {
        this.paths = paths;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item_photo layout's root must itself be an ImageView, or this cast fails.
        return new PhotoHolder((ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Thumbnails only: a quarter of the size in each direction.
        options.inSampleSize = 4;
        // decodeFile gives null for a missing, unreadable or non-image file. The placeholder then
        // replaces whatever bitmap the recycled holder showed before.
        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position), options);
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageResource(R.drawable.uib_placeholder_icon);
        }
    }

    @Override
    public int getItemCount() {
        // The list is kept as passed, so a change to it needs a notify call before the count is
        // read again.
        return paths.size();
    }
}
