package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Views of a vehicle card (fragment_vehicle) and its variables: the vehicle id and the listener a
 * tap on the card reports it to. FragmentVehicleBinding builds it.
 */
public abstract class ItemCarBinding extends ViewDataBinding {

    public final CardView vehicleCard;
    public final SimpleDraweeView thumbnail;
    public final SimpleDraweeView vehicleImage;
    public final TextView vehicleName;
    public final ImageView actionIcon;

    protected String mVehicleId;
    protected CarViewHolder.ItemListener mListener;

    protected ItemCarBinding(Object bindingComponent, View root, int localFieldCount, CardView vehicleCard,
                             SimpleDraweeView thumbnail, TextView vehicleName, ImageView actionIcon) {
        super(bindingComponent, root, localFieldCount);
        this.vehicleCard = vehicleCard;
        this.thumbnail = thumbnail;
        this.vehicleImage = thumbnail;
        this.vehicleName = vehicleName;
        this.actionIcon = actionIcon;
    }

    public abstract void setVehicleId(String vehicleId);

    public abstract void setListener(CarViewHolder.ItemListener listener);
}
