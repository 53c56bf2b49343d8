/*
 * Keeps the views of the vehicle overview screen as final fields, along with the view model that a
 * subclass binds to them. The constructor stores each view it is given once. It also fills the two
 * alias fields from the same arguments, so each alias and its partner are one view object. Data
 * binding passes the model to setVariable, which routes it to the abstract setViewModel that the
 * concrete binding implements.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Views of fragment_vehicle_overview that the code reads, and its view model variable;
 * VehicleDetailsBinding binds them. The mileage button and the "last verified" text are also
 * known by their layout names (verifyMileageBtn, digitalGloveboxVehicleLastVerifiedLabel).
 */
public abstract class VehicleOverviewBinding extends ViewDataBinding {

    public final ImageView actionIcon;
    public final TextView digitalGloveboxVehicleChassisLabel;
    public final TextView detailsSecondary;
    /**
     * Not a separate view: the constructor sets it to the same TextView as detailsSecondary. Text
     * or visibility set through either name shows in that one view.
     */
    public final TextView digitalGloveboxVehicleLastVerifiedLabel;
    public final TextView digitalGloveboxVehicleVinLabel;
    public final ImageView imageView5;
    public final ImageView licensPlatePencil;
    public final RelativeLayout actionRow;
    public final TextView licenseLabel;
    public final LinearLayout vehicleAttributes;
    public final TextView vehicleChassis;
    public final TextView detailsPrimary;
    public final TextView detailsHeader;
    public final SimpleDraweeView vehicleImage;
    public final PercentRelativeLayout vehicleImageWrapper;
    public final CardView vehicleInnerCard;
    public final TextView vehicleDescription;
    public final CardView vehicleMileageCard;
    public final RelativeLayout vehicleMileageWrapper;
    public final TextView vehicleTitle;
    public final TextView vehicleSubtitle;
    public final TextView vehicleSummary;
    public final Button actionButton;
    /**
     * The same Button as actionButton. A View holds only one OnClickListener, so a listener
     * attached through one name replaces any listener attached through the other.
     */
    public final Button verifyMileageBtn;

    /**
     * getViewModel reads this field. It is left for the subclass to set, since setViewModel is
     * abstract here.
     */
    protected VehicleOverviewViewModel mViewModel;

    /**
     * There are no parameters for the two alias fields. Callers pass the views in the listed
     * order: detailsSecondary also fills the last-verified label, and the last argument fills both
     * actionButton and verifyMileageBtn.
     */
    protected VehicleOverviewBinding(Object bindingComponent, View root, int localFieldCount,
                                     ImageView actionIcon, TextView digitalGloveboxVehicleChassisLabel,
                                     TextView detailsSecondary, TextView digitalGloveboxVehicleVinLabel,
                                     ImageView imageView5, ImageView licensPlatePencil, RelativeLayout actionRow,
                                     TextView licenseLabel, LinearLayout vehicleAttributes, TextView vehicleChassis,
                                     TextView detailsPrimary, TextView detailsHeader, SimpleDraweeView vehicleImage,
                                     PercentRelativeLayout vehicleImageWrapper, CardView vehicleInnerCard,
                                     TextView vehicleDescription, CardView vehicleMileageCard,
                                     RelativeLayout vehicleMileageWrapper, TextView vehicleTitle,
                                     TextView vehicleSubtitle, TextView vehicleSummary, Button actionButton) {
        super(bindingComponent, root, localFieldCount);
        this.actionIcon = actionIcon;
        this.digitalGloveboxVehicleChassisLabel = digitalGloveboxVehicleChassisLabel;
        this.detailsSecondary = detailsSecondary;
        this.digitalGloveboxVehicleLastVerifiedLabel = detailsSecondary;
        this.digitalGloveboxVehicleVinLabel = digitalGloveboxVehicleVinLabel;
        this.imageView5 = imageView5;
        this.licensPlatePencil = licensPlatePencil;
        this.actionRow = actionRow;
        this.licenseLabel = licenseLabel;
        this.vehicleAttributes = vehicleAttributes;
        this.vehicleChassis = vehicleChassis;
        this.detailsPrimary = detailsPrimary;
        this.detailsHeader = detailsHeader;
        this.vehicleImage = vehicleImage;
        this.vehicleImageWrapper = vehicleImageWrapper;
        this.vehicleInnerCard = vehicleInnerCard;
        this.vehicleDescription = vehicleDescription;
        this.vehicleMileageCard = vehicleMileageCard;
        this.vehicleMileageWrapper = vehicleMileageWrapper;
        this.vehicleTitle = vehicleTitle;
        this.vehicleSubtitle = vehicleSubtitle;
        this.vehicleSummary = vehicleSummary;
        this.actionButton = actionButton;
        this.verifyMileageBtn = actionButton;
    }

    public VehicleOverviewViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(VehicleOverviewViewModel viewModel);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts by type, whatever variableId is. A null or a VehicleOverviewViewModel goes to
        // setViewModel and returns true; any other object returns false and leaves the model
        // unchanged.
        if (variable == null || variable instanceof VehicleOverviewViewModel) {
            setViewModel((VehicleOverviewViewModel) variable);
            return true;
        }
        return false;
    }
}
