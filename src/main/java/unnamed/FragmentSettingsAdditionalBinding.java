/*
 * Abstract holder of five views that a subclass constructor passes in, rather than looking them up
 * here. It extends ViewDataBinding directly and declares no variables, so every call to
 * setVariable is refused.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Views of fragment_settings_additional that the code reads: the feedback, FAQ, privacy policy and
 * terms rows. SettingsViewBinding builds it.
 */
public abstract class FragmentSettingsAdditionalBinding extends ViewDataBinding {

    public final ImageView hec;
    public final RelativeLayout sendFeedbackCard;
    public final RelativeLayout faqCard;
    public final RelativeLayout privacyPolicyCard;
    public final RelativeLayout termsCard;

    /**
     * localFieldCount goes straight to ViewDataBinding, which uses it to size its tracking of
     * observed fields.
     */
    protected FragmentSettingsAdditionalBinding(Object bindingComponent, View root, int localFieldCount, ImageView hec,
                                                RelativeLayout sendFeedbackCard, RelativeLayout faqCard,
                                                RelativeLayout privacyPolicyCard, RelativeLayout termsCard) {
        super(bindingComponent, root, localFieldCount);
        this.hec = hec;
        this.sendFeedbackCard = sendFeedbackCard;
        this.faqCard = faqCard;
        this.privacyPolicyCard = privacyPolicyCard;
        this.termsCard = termsCard;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always false: this binding has no variables, so any id and value are rejected.
        return false;
    }
}
